/*
 * Base frame for Swing programs: holds the program title, a logger, command-line arguments, an
 * icon manager and the active Preferences. Each constructor calls setupGui, which sets the look
 * and feel, then passes the preference fonts and colors to the static class-wide setters of the
 * component classes, the status box and the tooltip manager. parseArgs checks the command line and
 * sends usage or error text to the logger. center sizes the frame as a fraction of the screen and
 * centers it. showInstructions shows modal help text and can then pass a close event to a window
 * listener.
 */
package swing;

import combo.FifoComboBox;

import dialog.CenteredDialog;
import dialog.MsgDialog;

import help.HelpPrefs;
import help.TaggedText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

import mlib.MLogger;
import mlib.MLogging;
import mlib.MProgArgs;

import evnovia.Preferences;

import popup.PopupPanel;

import utilt.GifIconMgr;

public class SwingProgram extends MainFrame {
	// instance variables
	private String iProgTitle = null;
	/**
	 * Defaults to MLogger.System until setLogger replaces it; parseArgs writes its output here.
	 */
	private MLogging iLogger = new MLogger.System();
	private MProgArgs iProgArgs = new MProgArgs();
	private GifIconMgr iIconMgr = new GifIconMgr(SwingProgram.class, "/icons");
	private Preferences iPref = null;

	// Constants
	public static final Color DIALOGBACKCOLOR = SystemColor.window;
	public static final Color MSGFORECOLOR = Color.blue;
	public static final Color TAB0COLOR = Color.cyan;
	public static final Color TAB1COLOR = Color.yellow;
	public static final Color TAB2COLOR = Color.pink;
	public static final Color TAB3COLOR = Color.orange;
	public static final Color TABFORECOLOR = Color.blue;
	public static final Color TABFADECOLOR = Color.black;

	public static final String EDITCANCELLED = "Edit cancelled";
	public static final String METALLF = "Metal";
	public static final String SYSTEMLF = "System";
	public static final String MOTIFLF = "Motif";

	public static final String[] LFOPTIONS = {METALLF, SYSTEMLF, MOTIFLF};

	public static final Border STDBORDER = BorderFactory.createEtchedBorder();
	public static final Border EMPTYBORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	public static final Border STDGAP = BorderFactory.createEmptyBorder(1, 2, 1, 2);

	// static methods
	public static void putFontAll(Font font) {
		FifoComboBox.putFontAll(font);
		WheelComboBox.putFontAll(font);
		PanelLabel.putFontAll(font);
		EntryField.putFontAll(font);
		ColorPanel.putFontAll(font);
		CenteredDialog.putFontAll(font);
		ColorButton.putFontAll(font);
		DatePanel.putFontAll(font);
		CheckboxPanel.putFontAll(font);
		MenuItem.putFontAll(font);
		NumberSpinner.putFontAll(font);
	}

	/**
	 * Leaves the current look and feel in place when the preference matches none of the three
	 * names. Any exception from UIManager is silently ignored. Components that already exist keep
	 * their old UI.
	 */
	public static void setupLF(Preferences pref) {
		try {
			if (pref.lookAndFeel().equals(SwingProgram.METALLF)) {
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			} else if (pref.lookAndFeel().equals(SwingProgram.MOTIFLF)) {
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
			} else if (pref.lookAndFeel().equals(SwingProgram.SYSTEMLF)) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
		} catch (Exception e) {
		}
	}

	// constructors
	public SwingProgram(String progTitle) {
		// The delegated constructor has already applied default preferences; the title is set
		// afterwards.
		this(1.0, 1.0);
		iProgTitle = progTitle;

		setupGui(new Preferences());
	}

	public SwingProgram(double vertFrac, double horzFrac) {
		super(vertFrac, horzFrac);

		setupGui(new Preferences());
	}

	public SwingProgram() {
		this("");
	}

	public void setProgTitle(String title) {
		iProgTitle = title;
	}

	/**
	 * Arguments are horizontal then vertical, the reverse of the constructor. On a 1920x1080
	 * screen with 0.5 and 0.5, the size is 960x540 at (480, 270), and 960 is returned.
	 */
	public int center(double horzFrac, double vertFrac) {
		Toolkit tKit = Toolkit.getDefaultToolkit();
		Dimension screen = tKit.getScreenSize();

		// set size
		int width = (int) (horzFrac * screen.getWidth() + .5);
		int height = (int) (vertFrac * screen.getHeight() + .5);
		setSize(width, height);

		// set location,
		int x = (int) (screen.getWidth() - width) / 2;
		int y = (int) (screen.getHeight() - height) / 2;
		setLocation(x, y);

		return Math.max(width, height);
	}

	// accessors
	public String progTitleStr() {
		// Wraps the title in bars, so "Demo" gives "|Demo|".
		return new StringBuilder("|").append(iProgTitle).append("|").toString();
	}

	public MProgArgs progArgs() {
		return iProgArgs;
	}

	public MLogging logger() {
		return iLogger;
	}

	public Preferences pref() {
		return iPref;
	}

	public void setLogger(MLogging logger) {
		iLogger = logger;
	}

	public String progTitle() {
		return iProgTitle;
	}

	public GifIconMgr iconMgr() {
		return iIconMgr;
	}

	// other methods
	public void setupGui(Preferences pref) {
		// Stored first so pref() returns these preferences during and after the setup.
		iPref = pref;
		setupLF(pref);

		// use preferences to set fonts
		SwingProgram.putFontAll(pref.menuFont());

		// set combobox colors
		WheelComboBox.putForeColorAll(pref.entryForeColor());
		WheelComboBox.putBackColorAll(pref.entryBackColor());

		// set panel label colors
		PanelLabel.putBackColorAll(pref.dialogColor());

		// set entry field colors
		EntryField.putForeColorAll(pref.entryForeColor());
		EntryField.putBackColorAll(pref.entryBackColor());
		EntryField.putHilightColorAll(pref.entryHilightColor());

		// set color panel colors
		ColorPanel.putBackColorAll(pref.panelBackColor());
		ColorPanel.putForeColorAll(pref.panelForeColor());

		// set popup colors
		PopupPanel.putBackColorAll(pref.panelBackColor());
		PopupPanel.putForeColorAll(pref.panelForeColor());
		PopupPanel.putSelectColorAll(pref.selectionColor());

		// set status bar colors
		StatusBox.singleton().setErrorColor(pref.errorMsgColor());

		// set dialog colors
		CenteredDialog.putBackColorAll(pref.dialogColor());

		// set datefield colors
		DatePanel.putBackColorAll(pref.entryBackColor());
		DatePanel.putForeColorAll(pref.entryForeColor());

		// set AdjustableDigit
		AdjustableDigit.putBackColorAll(pref.panelBackColor());
		// The panel background color is also used here as the selection color.
		AdjustableDigit.putSelectionColorAll(pref.panelBackColor());
		AdjustableDigit.putForeColorAll(pref.panelForeColor());

		// set selection colors
		Selector.putBackColorAll(pref.entryBackColor());
		Selector.putHilightColorAll(pref.entryHilightColor());
		Selector.putForeColorAll(pref.entryForeColor());

		// NumberSpinner
		NumberSpinner.putForeColorAll(pref.entryForeColor());
		NumberSpinner.putBackColorAll(pref.entryBackColor());
		NumberSpinner.putHilightColorAll(pref.entryHilightColor());

		// tool tip font
		UIManager.put("ToolTip.font", new FontUIResource("SansSerif", Font.PLAIN, 14));
		// Tooltips appear after 250 ms and close after 2000 ms.
		ToolTipManager.sharedInstance().setInitialDelay(250);
		ToolTipManager.sharedInstance().setDismissDelay(2000);
		ToolTipManager.sharedInstance().setEnabled(true);
	}

	public void showInstructions(String instr, float widthFrac, float heightFrac,
			boolean undecorated, WindowListener listener, HelpPrefs prefs) {
		TaggedText tagged = TaggedText.parseText(instr);
		MsgDialog dialog = new MsgDialog(this, "Instructions", tagged, prefs);
		if (undecorated) {
			dialog.setUndecorated(true);
		}
		dialog.setModal(true);
		dialog.removeCancelButton();
		dialog.putAcceptLabel("Ok", 'O');
		dialog.center(widthFrac, heightFrac);
		// The dialog is modal, so this call blocks until the user closes it.
		dialog.setVisible(true);
		dialog.requestFocus();

		// kludge to end program
		if (listener != null) {
			// Called directly on the listener with an event whose id is 0, not posted through the
			// event queue.
			listener.windowClosing(new WindowEvent(this, 0));
		}
	}

	protected boolean parseArgs(String[] args) {
		boolean status = iProgArgs.parse(args);
		// Having fewer arguments than required forces a false result and prints only the
		// description, whatever parse returned.
		if (iProgArgs.numFound() < iProgArgs.numRequired()) { // show legal args
			iLogger.writeln(progTitleStr(), false);
			iProgArgs.showDesc(iLogger);
			status = false;
		} else if (!status) { // show error and desc
			iLogger.writeln(progTitleStr(), false);
			iProgArgs.showFirstError(iLogger);
			iProgArgs.showDesc(iLogger);
		}
		return status;
	}
}
