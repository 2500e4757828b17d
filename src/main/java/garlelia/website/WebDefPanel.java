package garlelia.website;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import garlelia.db.ProgPreferences;
import garlelia.db.Website;

import swing.EntryField;
import swing.StdScrollPane;
import swing.SwingProgram;

/**
 * Dialog for specifying default values for a web site.
 */
public class WebDefPanel extends JPanel {
	private JTabbedPane jPane = new JTabbedPane();
	private JProgressBar iProgBar = new JProgressBar();

	/**
	 * The three tab panels are created lazily by their getters, but the constructor calls every
	 * getter, so after construction none of these fields is null and setEnabled can use them
	 * directly.
	 */
	private WebColorsPanel jColorsPanel = null;
	private WebStructPanel jStructPanel = null;
	private WebIdPanel jIdPanel = null;

	/**
	 * Tab indexes follow the order of the addTab calls in the constructor; reordering the tabs
	 * means changing these constants as well.
	 */
	private static final int IDTAB = 0;
	private static final int STRUCTTAB = 1;
	private static final int COLORSTAB = 2;

	/** Highlights the title of the selected tab */
	private class TabHandler implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			int selected = jPane.getSelectedIndex();

			// Every tab is reset to black first so that only the newly selected tab keeps the
			// highlight color.
			jPane.setForegroundAt(STRUCTTAB, Color.black);
			jPane.setForegroundAt(IDTAB, Color.black);
			jPane.setForegroundAt(COLORSTAB, Color.black);

			jPane.setForegroundAt(selected, SwingProgram.TABFORECOLOR);
		}
	}

	/**
	 * Builds the three tabs, each wrapped in a scroll pane, with the identification tab selected
	 * and highlighted.
	 */
	public WebDefPanel() {
		super();

		setBackground(ProgPreferences.singleton().dialogColor());
		setLayout(new BorderLayout());

		jPane.setBackground(ProgPreferences.singleton().dialogColor());
		jPane.addTab(" Identification ", null,
				new StdScrollPane(getIdPanel()), null);
		jPane.addTab(" Structure ", null,
				new StdScrollPane(getStructPanel()), null);
		jPane.addTab(" Colors ", null,
				new StdScrollPane(getColorsPanel()), null);

		jPane.setBackgroundAt(0, SwingProgram.TAB0COLOR);
		jPane.setBackgroundAt(1, SwingProgram.TAB1COLOR);
		jPane.setBackgroundAt(2, SwingProgram.TAB2COLOR);

		// The listener is added before the selection is set, but selecting index 0 does not fire a
		// change while it is already selected, so the highlight is set explicitly on the next
		// line.
		jPane.addChangeListener(new TabHandler());
		jPane.setSelectedIndex(0);
		jPane.setForegroundAt(IDTAB, SwingProgram.TABFORECOLOR);

		Font f = ProgPreferences.singleton().menuFont();
		jPane.setFont(f.deriveFont(Font.BOLD));

		iProgBar.setBackground(SystemColor.control);

		add(jPane, "Center");
		add(iProgBar, "South");

		// Sets the shared entry background before any later lookup of EntryField.backColorAll in
		// this dialog.
		EntryField.putBackColorAll(ProgPreferences.singleton().entryBackColor());
	}

	/**
	 * Removes the text field containing the album name.
	 */
	public void removeAlbumName() {
		jIdPanel.removeAlbumName();
	}

	/**
	 * Puts values from the passed site to this dialog
	 * 
	 * @param site
	 *            site whose web site defaults are to be put to the dialog
	 */
	public void put(Website site) {
		getColorsPanel().put(site);
		getStructPanel().put(site);
		getIdPanel().put(site);
	}

	/**
	 * Extracts values from the dialog and puts them into the passed site
	 * 
	 * @param site
	 *            site whose web site defaults are to be updated
	 */
	public void fill(Website site) {
		getColorsPanel().fill(site);
		getStructPanel().fill(site);
		getIdPanel().fill(site);
	}

	/** Returns the component which should have focus */
	public Component obtainFocusComp() {
		return getIdPanel().obtainFocusComp();
	}

	/**
	 * Puts the passed percent into the progress bar.
	 * 
	 * @param pct
	 *            Percent complete.
	 */
	public void putPercent(int pct) {
		// The bar keeps its default range, so pct is expected to lie in 0 to 100.
		iProgBar.setValue(pct);
	}

	/**
	 * Sets the home page and the date fields from the dates passed as
	 * arguments.
	 */
	public void putDates(Website site, Date lastBuild, Date lastUpload) {
		getIdPanel().putDates(site, lastBuild, lastUpload);
	}

	/**
	 * Enabling the panel also enables or disables each tab panel, because Swing does not pass the
	 * enabled state on to child components.
	 */
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		jColorsPanel.setEnabled(b);
		jStructPanel.setEnabled(b);
		jIdPanel.setEnabled(b);
	}

	private WebColorsPanel getColorsPanel() {
		if (jColorsPanel == null) {
			jColorsPanel = new WebColorsPanel();
		}
		return jColorsPanel;
	}

	private WebStructPanel getStructPanel() {
		if (jStructPanel == null) {
			jStructPanel = new WebStructPanel();
		}
		return jStructPanel;
	}

	private WebIdPanel getIdPanel() {
		if (jIdPanel == null) {
			jIdPanel = new WebIdPanel();
		}
		return jIdPanel;
	}
}
