package garlelia.website;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JPanel;

import garlelia.db.ProgPreferences;
import garlelia.db.Website;

import swing.PanelLabel;

/**
 * Contains the identification and FTP tab from the WebDefPanel dialog
 */
public class WebIdPanel extends JPanel {
	/**
	 * The labels go in the west column and the fields in the center column; both use one-column
	 * grids, so each label lines up with the field in the same row.
	 */
	private WebIdPrompts jIdPrompts = new WebIdPrompts();
	private WebIdFields jIdFields = new WebIdFields();

	/**
	 * Contains the labels of the identification tab
	 */
	private class WebIdPrompts extends JPanel {
		private PanelLabel jTitlelLabel = new PanelLabel("Title", ':');
		private PanelLabel jSubtitleLabel = new PanelLabel("Subtitle", ':');
		private PanelLabel jFooterLabel = new PanelLabel("Footer", ':');
		private PanelLabel jCopyrightLabel = new PanelLabel("Copyright", ':');
		private PanelLabel jFtpUrl = new PanelLabel("FTP server", ':');
		private PanelLabel jFtpUserid = new PanelLabel("FTP user id", ':');
		private PanelLabel jFtpPassword = new PanelLabel("FTP password", ':');
		private PanelLabel jAlbumName = new PanelLabel("Album name", ':');
		private PanelLabel jLastBuild = new PanelLabel("Last build", ':');
		private PanelLabel jLastUpload = new PanelLabel("Last upload", ':');
		private PanelLabel jFtpDirectory = new PanelLabel("FTP folder", ':');
		private PanelLabel jHomePage = new PanelLabel("Home page", ':');
		private PanelLabel jImageDir = new PanelLabel("Images folder", ':');

		public WebIdPrompts() {
			super();
			initialize();
		}

		/**
		 * Removes the label of the album name.
		 */
		public void removeAlbumName() {
			remove(jAlbumName);
			validate();
		}

		@Override
		public void setEnabled(boolean b) {
			super.setEnabled(b);
			// Unlike their fields, the home page and date labels follow b.
			jAlbumName.setEnabled(b);
			jTitlelLabel.setEnabled(b);
			jSubtitleLabel.setEnabled(b);
			jFooterLabel.setEnabled(b);
			jCopyrightLabel.setEnabled(b);
			jFtpUrl.setEnabled(b);
			jFtpDirectory.setEnabled(b);
			jFtpUserid.setEnabled(b);
			jFtpPassword.setEnabled(b);
			jImageDir.setEnabled(b);
			jHomePage.setEnabled(b);
			jLastBuild.setEnabled(b);
			jLastUpload.setEnabled(b);
		}

		private void initialize() {
			setLayout(new GridLayout(0, 1));
			setBackground(ProgPreferences.singleton().dialogColor());
			add(jAlbumName);
			add(jTitlelLabel);
			add(jSubtitleLabel);
			add(jFooterLabel);
			add(jCopyrightLabel);
			add(jFtpUrl);
			add(jFtpDirectory);
			add(jFtpUserid);
			add(jFtpPassword);
			add(jImageDir);
			add(jHomePage);
			add(jLastBuild);
			add(jLastUpload);
		}
	}

	public WebIdPanel() {
		super();
		initialize();
	}

	/**
	 * Removes the label and the text field containing the album name.
	 */
	public void removeAlbumName() {
		jIdPrompts.removeAlbumName();
		jIdFields.removeAlbumName();
	}

	/**
	 * Puts values from the passed site to this dialog
	 * 
	 * @param site
	 *            site whose web site defaults are to be put to the dialog
	 */
	public void put(Website site) {
		jIdFields.put(site);
	}

	/**
	 * Extracts values from the dialog and puts them into the passed site
	 * 
	 * @param site
	 *            site whose web site defaults are to be updated
	 */
	public void fill(Website site) {
		jIdFields.fill(site);
	}

	/**
	 * Sets the home page and the date fields from the dates passed as
	 * arguments.
	 */
	public void putDates(Website site, Date lastBuild, Date lastUpload) {
		jIdFields.putDates(site, lastBuild, lastUpload);
	}

	/** Returns the component which should have focus */
	public Component obtainFocusComp() {
		return jIdFields.obtainFocusComp();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		jIdFields.setEnabled(b);
		jIdPrompts.setEnabled(b);
	}

	private void initialize() {
		setBackground(ProgPreferences.singleton().dialogColor());
		setLayout(new BorderLayout());
		add(jIdPrompts, "West");
		add(jIdFields, "Center");
	}
}
