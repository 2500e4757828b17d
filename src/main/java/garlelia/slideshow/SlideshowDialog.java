/*
 * A centered window that hosts a SlideshowPanel and starts the show for the given album as soon as
 * it is built. When the window is closed, it stops the show, re-enables the album bar's slideshow
 * control and restores the date panel colors.
 */
package garlelia.slideshow;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import garlelia.albumgui.AlbumBar;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.Main;

import swing.DatePanel;

public class SlideshowDialog extends CenteredDialog
{
	private SlideshowPanel jPanel = new SlideshowPanel();

	private Query iAlbum = null;

	private class WindowHandler extends WindowAdapter
	{
		public void windowIconified(WindowEvent cEvt) {
		}

		public void windowClosing(WindowEvent cEvt) {
			jPanel.stopShow();
			AlbumBar.singleton().enableSlideshow(true);
			DatePanel.putBackColorAll(ProgPreferences.singleton().dialogColor());
		}
	}

	public SlideshowDialog(Query cAlbum)
	{
		super();
		iAlbum = cAlbum;
		addClientPanel(jPanel);
		int pcSize = ProgPreferences.singleton().slideSizePc();
		// The preference is a percentage turned into a fraction, so 80 gives center(0.8, 0.8).
		center(pcSize * .01, pcSize * .01);
		setBackground(jPanel.getBackground());
		setIconImage(Main.singleton().iconMgr().icon("bpm").getImage());
		removeCancelButton();
		removeAcceptButton();

		setTitle(cAlbum.name());

		addWindowListener(new WindowHandler());
		// The show is started before the dialog is made visible.
		jPanel.doShow(iAlbum);

		setVisible(true);
	}

	public void custom(int cIndex, DialogEvent cEvent) {
	}
}
