package swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Entry of a date that may be partly known: day, month, year, an uncertainty of plus or minus
 * some years and, optionally, the hour. Each part is an int, -1 when not given; months are 1 (Jan)
 * to 12 (Dec).
 */
public class DatePanel extends JPanel
{
	/** Month names; MONTHS[m] is month m, MONTHS[0] stands for no month. */
	private static final String[] MONTHS = {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
		"Aug", "Sep", "Oct", "Nov", "Dec"};
	/**
	 * Entry 0 is blank for no uncertainty. The others parse as whole years through number().
	 */
	private static final String[] UNCERS = {"", "1", "2", "3", "4", "5", "10", "15", "20", "25", "50"};
	private static final int NOVALUE = -1;

	/**
	 * A plain set guarded by the DatePanel.class lock, which the constructor and the static
	 * synchronized instances() both take.
	 */
	private static Set<DatePanel> Instances =
		Collections.newSetFromMap(new WeakHashMap<DatePanel, Boolean>());
	private static Font DefFont = null;
	private static Color DefFore = null;
	private static Color DefBack = null;

	private JComboBox<String> iDay = new JComboBox<String>();
	private JComboBox<String> iMonth = new JComboBox<String>(MONTHS);
	private JTextField iYear = new JTextField(4);
	private JComboBox<String> iUncer = new JComboBox<String>(UNCERS);
	private JComboBox<String> iHour = new JComboBox<String>();

	// ---- statics ----

	/**
	 * The date as shown to users: "dd-Mon-yyyy", "Mon-yyyy" without a day, "yyyy" without a month
	 * (a day without a month is left out), e.g. "05-Mar-1998".
	 */
	public static String dateString(int year, int month, int day)
	{
		StringBuilder str = new StringBuilder();
		// A month outside 1 to 12 gives just the year, and a day without a month is dropped. For
		// example (1998, 0, 5) gives "1998".
		if (month >= 1 && month <= 12)
		{
			if (day >= 1)
			{
				if (day < 10)
					str.append('0');
				str.append(day).append('-');
			}
			str.append(MONTHS[month]).append('-');
		}
		str.append(year);
		return str.toString();
	}

	/** The month (1 to 12) named by name ("Mar", "march", ...), or -1. */
	public static int month(String name)
	{
		if (name != null)
		{
			String work = name.trim();
			// Only the first three letters are compared, ignoring case, so "Ma" gives -1 and
			// "march" gives 3.
			if (work.length() >= 3)
				for (int m = 1; m < MONTHS.length; m++)
					if (work.regionMatches(true, 0, MONTHS[m], 0, 3))
						return m;
		}
		return NOVALUE;
	}

	/** True if a picture taken in month picMonth matches the queried month. */
	public static boolean monthsMatch(int picMonth, int queryMonth)
	{
		return picMonth == queryMonth;
	}

	/** Sets the font of all date panels, and of panels created later. */
	public static void putFontAll(Font font)
	{
		DefFont = font;
		for (DatePanel panel : instances())
			panel.applyFont(font);
	}

	/** Sets the background of all date panels and their fields, and of panels created later. */
	public static void putBackColorAll(Color back)
	{
		DefBack = back;
		for (DatePanel panel : instances())
			panel.applyBack(back);
	}

	/** Sets the foreground of all date panels' fields, and of panels created later. */
	public static void putForeColorAll(Color fore)
	{
		DefFore = fore;
		for (DatePanel panel : instances())
			panel.applyFore(fore);
	}

	private static synchronized List<DatePanel> instances()
	{
		// A snapshot, so restyling runs outside the lock and cannot disturb iteration.
		return new ArrayList<DatePanel>(Instances);
	}

	// ---- instance ----

	/**
	 * @param showHour if true an hour field is shown.
	 * @param showPrompt if true the fields are led by a "Date:" label.
	 */
	public DatePanel(boolean showHour, boolean showPrompt)
	{
		setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		// Index 0 is blank in every number box. number() reads it as -1, and putNumber(-1) selects
		// it.
		iDay.addItem("");
		for (int d = 1; d <= 31; d++)
			iDay.addItem(Integer.toString(d));
		iHour.addItem("");
		// hours are rounded to the nearest, so 24 can occur
		for (int h = 0; h <= 24; h++)
			iHour.addItem(Integer.toString(h));
		iDay.setToolTipText("Day");
		iMonth.setToolTipText("Month");
		iYear.setToolTipText("Year");
		iUncer.setToolTipText("Uncertainty of the year, in years");
		iHour.setToolTipText("Hour of the day");

		if (showPrompt)
			add(label("Date:"));
		add(iDay);
		add(iMonth);
		add(label("Year"));
		add(iYear);
		add(label("\u00b1"));
		add(iUncer);
		add(label("years"));
		if (showHour)
		{
			add(label("Hour"));
			add(iHour);
		}

		// Styles are applied after every child is added, because the apply methods touch only
		// existing children.
		if (DefFont != null)
			applyFont(DefFont);
		if (DefBack != null)
			applyBack(DefBack);
		if (DefFore != null)
			applyFore(DefFore);
		synchronized (DatePanel.class)
		{
			Instances.add(this);
		}
	}

	/** @return null if the entered date is valid, otherwise an error text. */
	public String testIfValid()
	{
		String yearText = iYear.getText().trim();
		int year = obtainYear();
		int month = obtainMonth();
		int day = obtainDay();
		// Text that is not a number gives -1 and so fails this range test. For example "abc" or
		// "0" gets this message.
		if (yearText.length() > 0 && (year < 1 || year > 9999))
			return "The year must be a number from 1 to 9999";
		if (year == NOVALUE && (month != NOVALUE || day != NOVALUE || obtainUncer() != NOVALUE))
			return "A year is needed with a month, day or uncertainty";
		if (day != NOVALUE && month == NOVALUE)
			return "A month is needed with a day";
		// The month is known here because of the check above. A day past the month's end fails,
		// e.g. 29 Feb 1900, while 29 Feb 2000 passes.
		if (day != NOVALUE && day > daysIn(month, year))
			return MONTHS[month] + " " + year + " has only " + daysIn(month, year) + " days";
		return null;
	}

	/** @return the year, -1 if none or not a number. */
	public int obtainYear()
	{
		try
		{
			return Integer.parseInt(iYear.getText().trim());
		}
		catch (NumberFormatException xcp)
		{
			return NOVALUE;
		}
	}

	/** @return the uncertainty in years, -1 if none. */
	public int obtainUncer()
	{
		return number(iUncer);
	}

	/** @return the month (1 to 12), -1 if none. */
	public int obtainMonth()
	{
		int index = iMonth.getSelectedIndex();
		// Index 0 is the blank entry, so 1 to 12 map straight to months.
		return (index > 0) ? index : NOVALUE;
	}

	/** @return the day of the month, -1 if none. */
	public int obtainDay()
	{
		return number(iDay);
	}

	/** @return the hour, -1 if none. */
	public int obtainHour()
	{
		return number(iHour);
	}

	public void putYear(int year)
	{
		iYear.setText(year == NOVALUE ? "" : Integer.toString(year));
	}

	public void putUncer(int uncer)
	{
		putNumber(iUncer, uncer);
	}

	public void putMonth(int month)
	{
		// A month outside 1 to 12 selects the blank entry.
		iMonth.setSelectedIndex((month >= 1 && month <= 12) ? month : 0);
	}

	public void putDay(int day)
	{
		putNumber(iDay, day);
	}

	public void putHour(int hour)
	{
		putNumber(iHour, hour);
	}

	/** Blanks all the fields. */
	public void clear()
	{
		iYear.setText("");
		iUncer.setSelectedIndex(0);
		iMonth.setSelectedIndex(0);
		iDay.setSelectedIndex(0);
		iHour.setSelectedIndex(0);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (Component comp : getComponents())
			comp.setEnabled(enabled);
	}

	// ---- private ----

	private JLabel label(String text)
	{
		return new JLabel(text);
	}

	private static int daysIn(int month, int year)
	{
		switch (month)
		{
			case 2:
				// Gregorian rule: 1900 is not a leap year, 2000 is.
				boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
				return leap ? 29 : 28;
			case 4: case 6: case 9: case 11:
				return 30;
			default:
				return 31;
		}
	}

	private static int number(JComboBox<String> box)
	{
		Object sel = box.getSelectedItem();
		if (sel != null && sel.toString().length() > 0)
			return Integer.parseInt(sel.toString());
		return NOVALUE;
	}

	/** Selects value in box, adding it if not listed; -1 selects the blank entry. */
	private static void putNumber(JComboBox<String> box, int value)
	{
		if (value == NOVALUE)
		{
			box.setSelectedIndex(0);
			return;
		}
		String str = Integer.toString(value);
		for (int i = 0; i < box.getItemCount(); i++)
			if (box.getItemAt(i).equals(str))
			{
				box.setSelectedIndex(i);
				return;
			}
		// not listed: insert in numeric order
		int index = 1;
		while (index < box.getItemCount() && Integer.parseInt(box.getItemAt(index)) < value)
			index++;
		box.insertItemAt(str, index);
		box.setSelectedIndex(index);
	}

	private void applyFont(Font font)
	{
		for (Component comp : getComponents())
			comp.setFont(font);
	}

	private void applyBack(Color back)
	{
		// Unlike font and foreground, the panel's own background is also set.
		setBackground(back);
		for (Component comp : getComponents())
			comp.setBackground(back);
	}

	private void applyFore(Color fore)
	{
		for (Component comp : getComponents())
			comp.setForeground(fore);
	}
}
