/*
 * Lays out the identification and FTP entry fields of a site in one column and copies values
 * between them and a Website. put loads every field from site.def() and then calls putDates, which
 * shows the last build and upload dates and the home page. fill writes back only the editable text
 * fields, so the album name, dates and home page are never stored. Each field is created once by
 * its getter and reused, so layout, enabling and data transfer all act on the same component.
 */
package garlelia.website;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

import garlelia.db.ProgPreferences;
import garlelia.db.Website;

import swing.EntryField;

/**
 * Entry fields of the identification tab of the web site defaults dialog
 */
public class WebIdFields extends JPanel {
	// Text boxes
	private EntryField jTitleField = null;
	private EntryField jSubtitleField = null;
	private EntryField jCopyrightField = null;
	private EntryField jFooterField = null;
	private EntryField jFtpHostField = null;
	private EntryField jFtpUseridField = null;
	private JPasswordField jFtpPasswordField = null;
	private EntryField jAlbumNameField = null;
	private EntryField jLastBuild = null;
	private EntryField jLastUpload = null;
	private EntryField jFtpDirField = null;
	private EntryField jHomePage = null;
	private EntryField jImageDir = null;

	/**
	 * Text shown in the date and home page fields when there is no date or no build.
	 */
	private static final String NODATE = "";

	public WebIdFields() {
		super();
		initialize();
	}

	/**
	 * Removes the text field containing the album name.
	 */
	public void removeAlbumName() {
		// Uses the field directly, so removeAlbumName assumes initialize has already created it.
		// The grid then loses one row, and validate lays the column out again. The label column
		// must drop its matching row too, or the labels stop lining up with the fields.
		remove(jAlbumNameField);
		validate();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		getAlbumNameField().setEnabled(b);
		getTitleField().setEnabled(b);
		getSubtitleField().setEnabled(b);
		getFooterField().setEnabled(b);
		getCopyrightField().setEnabled(b);
		getFtpHostField().setEnabled(b);
		getFtpDirField().setEnabled(b);
		getFtpUseridField().setEnabled(b);
		getFtpPasswordField().setEnabled(b);
		// Home page and the two dates stay disabled whatever b is, because they only display
		// values set by putDates.
		getHomePage().setEnabled(false);
		getLastBuild().setEnabled(false);
		getLastUpload().setEnabled(false);
		getAlbumNameField().setEnabled(b);
		getImageDirField().setEnabled(b);
	}

	private void initialize() {
		setBackground(ProgPreferences.singleton().dialogColor());
		setLayout(new GridLayout(0, 1));
		// The order of these adds sets the row order. It must match the order of the labels placed
		// beside this panel.
		add(getAlbumNameField());
		add(getTitleField());
		add(getSubtitleField());
		add(getFooterField());
		add(getCopyrightField());
		add(getFtpHostField());
		add(getFtpDirField());
		add(getFtpUseridField());
		add(getFtpPasswordField());
		add(getImageDirField());
		add(getHomePage());
		add(getLastBuild());
		add(getLastUpload());

		// Album name starts disabled. A later setEnabled call applies b to it like the other
		// editable fields.
		getAlbumNameField().setEnabled(false);
	}

	/** Returns the component which should have focus */
	public Component obtainFocusComp() {
		return getTitleField();
	}

	/**
	 * Sets the home page and the date fields from the dates passed as
	 * arguments.
	 */
	public void putDates(Website site, Date lastBuild, Date lastUpload) {
		// Each date is shown with Date.toString, or as NODATE when it is null.
		String s = NODATE;
		if (lastBuild != null) {
			s = lastBuild.toString();
		}
		getLastBuild().setText(s);
		s = NODATE;
		if (lastUpload != null) {
			s = lastUpload.toString();
		}
		getLastUpload().setText(s);

		// The home page depends on the site's own lastBuild, not on the lastBuild argument.
		putHomePage(site);
	}

	/**
	 * Puts values from the passed site to this dialog
	 * 
	 * @param site
	 *            site whose web site defaults are to be put to the dialog
	 */
	public void put(Website site) {
		// For example, album name "Trips" with number 7 is shown as "Trips (7)".
		String s = site.def().albumName() + " (" + site.def().albumNum() + ")";
		getAlbumNameField().setText(s);
		getTitleField().setText(site.def().title());
		getSubtitleField().setText(site.def().subTitle());
		getFooterField().setText(site.def().footer());
		getCopyrightField().setText(site.def().copyright());
		getFtpHostField().setText(site.def().ftpHost());
		getFtpDirField().setText(site.def().ftpDir());
		getFtpUseridField().setText(site.def().ftpUserid());
		getFtpPasswordField().setText(site.def().ftpPassword());
		getImageDirField().setText(site.def().imageDir());
		// put passes the dates stored in the site, so the fields show the saved build and upload
		// state.
		putDates(site, site.lastBuild(), site.lastUpload());
	}

	private void putHomePage(Website site) {
		if (site.lastBuild() != null) {
			// Only a site that has been built gets a home page. For example, path "/web/site"
			// gives "/web/site/bpm.html".
			getHomePage().setText(site.path() + '/' + "bpm.html");
		} else {
			getHomePage().setText(NODATE);
		}
	}

	/**
	 * Extracts values from the dialog and puts them into the passed site
	 * 
	 * @param site
	 *            site whose web site defaults are to be updated
	 */
	public void fill(Website site) {
		site.def().setTitle(getTitleField().getText());
		site.def().setSubTitle(getSubtitleField().getText());
		site.def().setFooter(getFooterField().getText());
		site.def().setCopyright(getCopyrightField().getText());
		site.def().setFtpHost(getFtpHostField().getText());
		site.def().setFtpDir(getFtpDirField().getText());
		site.def().setFtpUserid(getFtpUseridField().getText());
		// getPassword returns a char array, which is turned into a String for storage in the site
		// defaults.
		char[] password = getFtpPasswordField().getPassword();
		site.def().setFtpPassword(new String(password));
		site.def().setImageDir(getImageDirField().getText());
	}

	private EntryField getTitleField() {
		if (jTitleField == null) {
			jTitleField = new EntryField();
		}
		return jTitleField;
	}

	private EntryField getSubtitleField() {
		if (jSubtitleField == null) {
			jSubtitleField = new EntryField();
		}
		return jSubtitleField;
	}

	private EntryField getFooterField() {
		if (jFooterField == null) {
			jFooterField = new EntryField();
		}
		return jFooterField;
	}

	private EntryField getCopyrightField() {
		if (jCopyrightField == null) {
			jCopyrightField = new EntryField();
		}
		return jCopyrightField;
	}

	private EntryField getFtpHostField() {
		if (jFtpHostField == null) {
			jFtpHostField = new EntryField();
		}
		return jFtpHostField;
	}

	private EntryField getFtpUseridField() {
		if (jFtpUseridField == null) {
			jFtpUseridField = new EntryField();
		}
		return jFtpUseridField;
	}

	private JPasswordField getFtpPasswordField() {
		if (jFtpPasswordField == null) {
			jFtpPasswordField = new JPasswordField();
			// The password field is not an EntryField, so it takes the shared entry background
			// color once, when it is created. Later changes to that color do not reach it.
			jFtpPasswordField.setBackground(EntryField.backColorAll());
		}
		return jFtpPasswordField;
	}

	private EntryField getAlbumNameField() {
		if (jAlbumNameField == null) {
			jAlbumNameField = new EntryField();
		}
		return jAlbumNameField;
	}

	private EntryField getLastBuild() {
		if (jLastBuild == null) {
			jLastBuild = new EntryField();
			// Last build is created disabled, like last upload and home page, because it only
			// displays a value.
			jLastBuild.setEnabled(false);
		}
		return jLastBuild;
	}

	private EntryField getLastUpload() {
		if (jLastUpload == null) {
			jLastUpload = new EntryField();
			jLastUpload.setEnabled(false);
		}
		return jLastUpload;
	}

	private EntryField getFtpDirField() {
		if (jFtpDirField == null) {
			jFtpDirField = new EntryField();
		}
		return jFtpDirField;
	}

	private EntryField getHomePage() {
		if (jHomePage == null) {
			jHomePage = new EntryField();
			jHomePage.setEnabled(false);
		}
		return jHomePage;
	}

	private EntryField getImageDirField() {
		if (jImageDir == null) {
			jImageDir = new EntryField();
		}
		return jImageDir;
	}
}
