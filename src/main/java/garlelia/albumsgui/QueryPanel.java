package garlelia.albumsgui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import mlib.MAppMsg;
import mlib.MString;

import evnovia.WheelComboBoxDb;

import garlelia.db.Database;
import garlelia.db.PersonGroup;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;

import swing.ColorPanel;
import swing.DatePanel;
import swing.EntryField;
import swing.PanelLabel;
import swing.SwingProgram;
import swing.WheelComboBox;

/**
 * This component is for prompting the user for the query 
 * parameters for a virtual album.
 */
public class QueryPanel extends JPanel {

	//======> Inner Classes

	/**
	 * Show prompts in left side.
	 */
	private class Prompts extends JPanel {

		/**
		 * Constructor.
		 */
		public Prompts() {
			// One column, one row per label; the order here must match the rows added in Fields so
			// each prompt lines up with its entry field.
			setLayout(new GridLayout(0, 1));
			ProgPreferences pref = ProgPreferences.singleton();
			setBackground(pref.dialogColor());
			add(new PanelLabel("Name", ':'));
			add(new PanelLabel("Description", ':'));
			add(new PanelLabel("Category", ':'));
			// One label per display field, in the same iteration order Fields uses to add its
			// combo boxes.
			Iterator<String> iter = pref.dispFields().iterator();
			while (iter.hasNext()) {
				String fieldName = iter.next();
				MString work = new MString(fieldName);
				work.capFirstChar();
				add(new PanelLabel(work.toString(), ':'));
			}
			add(new PanelLabel("Person", ':'));
			// The EXIF row on the right also holds the aspect and order boxes, so it needs only
			// this one prompt.
			add(new PanelLabel("EXIF", ':'));
		}
	}
	
	
	/**
	 * Show entry fields on right side.
	 */
	private class Fields extends JPanel {
		
		
		/**
		 * Replaced by setQuery, so query() writes into and returns the query last shown rather
		 * than a fresh one.
		 */
		private Query iQuery = new Query();
		private TreeMap<String, WheelComboBox> iComboBoxes =
				new TreeMap<String, WheelComboBox>();
		private EntryField iNameField = new EntryField();
		private EntryField iDescField = new EntryField();
		private WheelComboBox iCategoryBox = null;
		private EntryField iExifField = new EntryField();
		private DatePanel iDatePanel = new DatePanel(false, true);
		private WheelComboBox iPersonBox = null;
		private WheelComboBox iOrderBox = null;
		private WheelComboBox iAspectBox = null;
		
		/**
		 * Constructor.
		 */
		public Fields() {
			// Rows must stay in the same order as the labels in Prompts: name, description,
			// category, display fields, person, then the EXIF row.
			setLayout(new GridLayout(0, 1));
			ProgPreferences pref = ProgPreferences.singleton();
			setBackground(pref.dialogColor());
			add(iNameField);
			add(iDescField);
			add(getCategoryBox());
			Iterator<String> iter = pref.dispFields().iterator();
			while (iter.hasNext()) {
				String fieldName = iter.next();
				WheelComboBox box = new WheelComboBox();
				box.setEditable(true);
				WheelComboBoxDb db = Database.singleton().comboDb(
						fieldName);
				// Boxes are keyed by field name so query() and setQuery() can match each one to
				// its PicInfo combo field.
				box.setDb(db, true);
				add(box);
				iComboBoxes.put(fieldName, box); // Store for get method.
			}
			add(getPersonBox());
			ColorPanel botPanel = new ColorPanel();
			botPanel.setBackground(ProgPreferences.singleton().dialogColor());
			botPanel.setLayout(new BoxLayout(botPanel, BoxLayout.X_AXIS));
			botPanel.add(iExifField);
			botPanel.add(new PanelLabel("Aspect", ':'));
			botPanel.add(getAspectBox());
			botPanel.add(new PanelLabel("Order", ':'));
			botPanel.add(getOrderBox());
			add(botPanel);
		}

		
		/**
		 * Obtain the virtual album information.
		 * <p>
		 * This reflects the current values in the text fields.
		 * <p>
		 * @return Virtual album information.
		 */
		public Query query() {
			// Text values are trimmed so stray spaces typed by the user do not reach the query.
			iQuery.setName(iNameField.getText().trim());
			iQuery.setDesc(iDescField.getText().trim());
			iQuery.setExif(iExifField.getText().trim());
			iQuery.setCategory(((String)iCategoryBox.getSelectedItem()));
			// An empty category selection becomes "*" rather than null.
			if (iQuery.category() == null) {
				iQuery.setCategory("*");
			}
			iQuery.setOrdering((String) iOrderBox.getSelectedItem());
			iQuery.setAspect((String) iAspectBox.getSelectedItem());
			PersonGroup person =
					new PersonGroup((String) iPersonBox.getSelectedItem());
			iQuery.setPerson(person);

			// Set fields by iterating over combo boxes.
			PicInfo info = iQuery.picInfo();
			Set<Map.Entry<String, WheelComboBox>> mappings = iComboBoxes
					.entrySet();
			for (Map.Entry<String, WheelComboBox> entry : mappings) {
				PicInfo.ComboField field = info.comboField(entry.getKey());
				// Throws if a display box has no selected item, since trim() is called on a null
				// value.
				String value = ((String) entry.getValue().getSelectedItem())
						.trim();
				field.setValue(value);
			}

			// Set date fields directly.
			info.setYear(iDatePanel.obtainYear());
			info.setUncer(iDatePanel.obtainUncer());
			info.setMonth(iDatePanel.obtainMonth());
			info.setDay(iDatePanel.obtainDay());
			info.setHour(iDatePanel.obtainHour());
			return iQuery;
		}
		
		/**
		 * Return component to focus on when dialog activated.
		 * <p>
		 * @return Component to focus on.
		 */
		public Component focusComp() {
			return iNameField;
		}
		
		/**
		 * Return date panel part of this query panel.
		 * <p>
		 * @return Date panel.
		 * @see DatePanel
		 */
		public DatePanel datePanel() {
			return iDatePanel;
		}
		
		/**
		 * Set query user interface from query information.
		 * <p>
		 * @param enabled True to enable components.
		 * @param query Query information.
		 */
		public void setQuery(boolean enabled, Query query) {
			iQuery = query;

			iNameField.setText(iQuery.name());
			iNameField.setEnabled(enabled);
			iDescField.setText(iQuery.desc());
			iExifField.setText(iQuery.exif());
			
			// The category box is always enabled here, whatever the enabled flag says.
			iCategoryBox.setEnabled(true);
			// The shared category selection box is switched off while the item is set, so
			// selecting the saved category does not act as a user choice; it is switched back on
			// afterwards.
			CategorySelectionBox.singleton().enabled(false);
			iCategoryBox.setSelectedItem(query.category());
			CategorySelectionBox.singleton().enabled(true);

			// Set fields by iterating over combo boxes.
			PicInfo info = iQuery.picInfo();
			Set<Map.Entry<String, WheelComboBox>> mappings = iComboBoxes
					.entrySet();
			for (Map.Entry<String, WheelComboBox> entry : mappings) {
				// Reads from the passed query; this is the same object as iQuery, assigned above.
				PicInfo.ComboField field = query.picInfo().comboField(entry.getKey());
				entry.getValue().setSelectedItem(field.value());
			}
			iOrderBox.setSelectedItem(query.ordering());
			iAspectBox.setSelectedItem(query.aspect());
			iPersonBox.setSelectedItem(query.personGroup().getName());

			// Set date fields directly.
			iDatePanel.putYear(info.year());
			// The date panel is enabled after the year and uncertainty are put and again at the
			// end, so it ends in the requested state after all date values are set.
			iDatePanel.putUncer(info.uncer());
			iDatePanel.setEnabled(enabled);
			iDatePanel.putMonth(info.month());
			iDatePanel.putDay(info.day());
			iDatePanel.putHour(info.hour());
			iDatePanel.setEnabled(enabled);
		}
		
		/**
		 * Test if query is valid.
		 * <p>
		 * @return Error message or <code>null</code> for no problem.
		 */
		public String testIfValid() {
			String result = null;
			// Checks run in order and only the first problem is reported; the EXIF check runs only
			// when nothing earlier failed.
			if (iNameField.getText().length() == 0) {
				MAppMsg msg = BpmMsgs.get("album_name_blank");
				result = msg.format();
			} else if (iNameField.getText().equals("Orphans")) {
				MAppMsg msg = BpmMsgs.get("no_orphan_album");
				result = msg.format();
			} else {
				result = iDatePanel.testIfValid();
			}
			if (result == null && iExifField.getText().length() > 0) {
				// The EXIF text must be a single name=value pair; "a=b" gives two tokens, while
				// "a", "a=b=c" or "=b" do not.
				StringTokenizer tken = new StringTokenizer(
						iExifField.getText(), "=");
				if (tken.countTokens() != 2) {
					// Invalid EXIF format.
					MAppMsg msg = BpmMsgs.get("exif_format");
					result = msg.format();
				}
			}
			return result;
		}
		
		/**
		 * Return category combo box.
		 * <p>
		 * @return Combo box.
		 */
		private WheelComboBox getCategoryBox() {
			iCategoryBox = new WheelComboBox();
			iCategoryBox.setEditable(true);
			WheelComboBoxDb db = Database.singleton().comboDb(
					"category");
			// Unlike the display and person boxes, the category box is set up with false as the
			// second setDb argument.
			iCategoryBox.setDb(db, false);
			return iCategoryBox;
		}

		/**
		 * Return person list combo box.
		 * <p>
		 * @return Combo box.
		 */
		private WheelComboBox getPersonBox() {
			iPersonBox = new WheelComboBox();
			iPersonBox.setEditable(true);
			WheelComboBoxDb db = Database.singleton().comboDb(
					"persons");
			iPersonBox.setDb(db, true);
			return iPersonBox;
		}

		/**
		 * Return order combo box.
		 * <p>
		 * @return Combo box.
		 */
		private WheelComboBox getOrderBox() {
			iOrderBox = new WheelComboBox();
			// Not editable, so ordering is always one of these labels; setKeepOrder keeps them in
			// the listed order.
			String options[] = { "By date", "By region", "By group", "By id",
					"By pixels", "By number" };
			iOrderBox.setItems(options);
			iOrderBox.setEditable(false); // Read-only.
			iOrderBox.setWheelEnabled(true);
			iOrderBox.setKeepOrder(true);
			return iOrderBox;
		}
		
		/**
		 * Return aspect ratio combo box.
		 * <p>
		 * @return Combo box.
		 */
		private WheelComboBox getAspectBox() {
			iAspectBox = new WheelComboBox();
			// Aspect is likewise limited to these fixed labels, kept in this order.
			String options[] = { "Any", "Portrait", "Landscape", "Square" };
			iAspectBox.setItems(options);
			iAspectBox.setEditable(false); // Read-only.
			iAspectBox.setWheelEnabled(true);
			iAspectBox.setKeepOrder(true);
			return iAspectBox;
		}
	}

	
	//==> Private Instance Variables <==
	
	/** Descriptive prompts. */
	private Prompts iPrompts = new Prompts();

	/** Entry fields. */
	private Fields iFields = new Fields();
	
	
	//======> Public Methods

	/**
	 * Constructor.
	 */
	public QueryPanel() {
		setBackground(ProgPreferences.singleton().dialogColor());
		setLayout(new BorderLayout());
		add(iPrompts, BorderLayout.WEST);
		add(iFields, BorderLayout.CENTER);
		// The date panel belongs to Fields but spans the bottom of this panel instead of taking a
		// grid row.
		add(iFields.datePanel(), BorderLayout.SOUTH);

		setEnabled(true);
		setBorder(SwingProgram.STDBORDER);
	}
	
	/**
	 * Obtain the virtual album information.
	 * <p>
	 * This reflects the current values in the text fields.
	 * <p>
	 * @return Virtual album information.
	 */
	public Query query() {
		return iFields.query();
	}

	/**
	 * Return component to focus on when dialog activated.
	 * <p>
	 * @return Component to focus on.
	 */
	public Component focusComp() {
		return iFields.focusComp();
	}
	
	/**
	 * Set query user interface from query information.
	 * <p>
	 * @param enabled True to enable components.
	 * @param query Query information.
	 */
	public void putQuery(boolean enabled, Query query) {
		iFields.setQuery(enabled, query);
	}
		
	/**
	 * Test if query is valid.
	 * <p>
	 * @return Error message or <code>null</code> for no problem.
	 */
	public String testIfValid() {
		return iFields.testIfValid();
	}
}
