/*
 * Plays an album as a timed slideshow. doShow loads the album's PicInfo list and starts a
 * one-second Swing timer. On each tick, TimerHandler decides whether the next picture is due,
 * loads it, scales it with calcPos and draws it in the image panel. ControlHandler receives the
 * ControlPanel callbacks and only changes fields (paused flag, interval, next index, tags) that
 * later ticks read. stopShow stops the timer and disables the controls; it runs when the pictures
 * run out, on the stop button, or when the dialog window closes.
 */
package garlelia.slideshow;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.StringTokenizer;

import javax.swing.Timer;

import mlib.MAppMsg;

import garlelia.albumgui.AlbumBar;
import garlelia.albumgui.ImagePanel;
import garlelia.albumgui.PicDisplay;
import garlelia.albumgui.PicInfoSummary;
import garlelia.albumgui.PicturePanel;
import garlelia.albumgui.ThumbnailPanel;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.picinfogui.PicInfoPanel;

import swing.ColorPanel;
import swing.Selector;
import swing.StatusBox;

import utilt.ImageIOUtil;
import utilt.Utility;

public class SlideshowPanel extends ColorPanel
{
	private ControlPanel jControlPanel = null;

	private ImagePanel jImagePanel = null;

	private Query iAlbum = null;

	/**
	 * Top-left offset of the scaled picture, written by calcPos and read right after it by the
	 * draw calls.
	 */
	private double iX = 0.0;
	private double iY = 0.0;
	private Image iImage = null;
	private Timer iTimer = null;
	private PicInfo iPics[] = null;
	private int iPicIndex = 0;
	/**
	 * Seconds between pictures, counted in one-second timer ticks.
	 */
	private int iInterval = 5;
	/**
	 * Ticks since the timer started; a picture is due once this reaches iNextPicEnd.
	 */
	private int iTimerCount = 0;
	private int iNextPicEnd = 0;

	private boolean iPaused = false;
	private boolean iTagsOn = false;

	/**
	 * Timer delay in milliseconds, so one tick is one second.
	 */
	private static final int SECTOMS = 1000;

	private class ControlHandler implements ControlListener
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see garlelia.slideshow.ControlListener#pause(java.awt.event.ActionEvent)
		 */
		public void pause(ActionEvent cEvent) {
			iPaused = true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see garlelia.slideshow.ControlListener#resume(java.awt.event.ActionEvent)
		 */
		public void resume(ActionEvent cEvent) {
			iPaused = false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see garlelia.slideshow.ControlListener#stop(java.awt.event.ActionEvent)
		 */
		public void stop(ActionEvent cEvent) {
			stopShow();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see garlelia.slideshow.ControlListener#interval(swing.Selector.Event)
		 */
		public void interval(Selector.Event cEvent) {
			// Takes the number before the space, so "10 sec" gives 10. The new interval applies
			// from the next picture on, because iNextPicEnd is already set.
			StringTokenizer tken = new StringTokenizer(cEvent.getSelection(), " ");
			iInterval = Integer.parseInt(tken.nextToken());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see garlelia.slideshow.ControlListener#nextPic(swing.Selector.Event)
		 */
		public void nextPic(Selector.Event cEvent) {
			// Selections look like " 3", which trims to 3 and becomes index 2. The next due tick
			// shows that picture, and the show continues from there.
			iPicIndex = Integer.parseInt(cEvent.getSelection().trim());
			iPicIndex--;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see garlelia.slideshow.ControlListener#toggleTags(java.awt.event.ActionEvent)
		 */
		public void toggleTags(ActionEvent cEvent) {
			iTagsOn = !iTagsOn;
			jImagePanel.setShowTags(iTagsOn);
		}
	}

	private class TimerHandler implements ActionListener
	{

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent cEvent) {
			// Ticks keep counting while paused, so after a resume an overdue picture shows on the
			// next tick.
			iTimerCount++;
			PicInfo info;
			String pathname = "";
			Image image;
			double scale;

			// With interval 5, the first tick (count 1, end 0) shows picture 0 and sets the end to
			// 6. Ticks 2 to 5 pass without a change, and tick 6 shows picture 1.
			if (!iPaused && iTimerCount >= iNextPicEnd) {
				// Stepping past the last picture, whether by ticks or by a picture choice, ends
				// the show.
				if (iPicIndex >= iPics.length)
					stopShow();
				else {
					info = iPics[iPicIndex];
					pathname = info.picPathname();

					try {
						image = ImageIOUtil.load(pathname);

						// The counter moves even when the image then fails to load.
						jControlPanel.putPicNum(iPicIndex + 1);

						if (image != null) {
							scale = calcPos(image);
							PicDisplay disp = new PicDisplay(info);
							PicturePanel.singleton().setPicDisplay(disp);
							jImagePanel.draw(scale, 1.0, iX, iY, image.getWidth(null),
									image.getHeight(null));
							PicInfoSummary.singleton().put(info);
						} else {
							MAppMsg msg = BpmMsgs.get("unable_display_photo");
							StatusBox.singleton().showMsg(msg.format(info.fileName()),
									msg.isError());
						}
					} catch (Exception xcp) {
						MAppMsg msg = BpmMsgs.get("unable_display_photo");
						StatusBox.singleton().showMsg(
								msg.format(Utility.xcpMsg(xcp)), msg.isError());
					}

					// This also runs after a failed load, so a bad file still takes one interval
					// and the show moves on.
					iNextPicEnd = iTimerCount + iInterval;
					iPicIndex++;
				}
			}
		}
	}

	/**
	 * This is the default constructor
	 */
	public SlideshowPanel()
	{
		super();
		this.setLayout(new BorderLayout());
		ColorPanel panel = new ColorPanel();
		panel.setLayout(new GridLayout(2, 1));
		panel.add(PicInfoSummary.singleton());
		panel.add(getControlPanel());
		this.add(panel, BorderLayout.SOUTH);
		this.add(getImagePanel(), BorderLayout.CENTER);

		getControlPanel().addButtonListener(new ControlHandler());
		iInterval = ProgPreferences.singleton().slideInterval();
		// Shows the preference as a selector label, so 5 becomes "5 sec".
		jControlPanel.putInterval(iInterval + " sec");
	}

	public void doShow(Query cAlbum) {
		iAlbum = cAlbum;
		PicturePanel.singleton().clear();
		PicInfoPanel.singleton().setPicInfo(new PicInfo());
		PicInfoPanel.singleton().setEnabled(false);
		ThumbnailPanel.singleton().clearSelectedItems();

		Collection<PicInfo> con = Database.singleton().selectPicInfos(iAlbum);
		jControlPanel.putNumPics(con.size());
		iPics = con.toArray(new PicInfo[0]);
		iPicIndex = 0;

		MAppMsg msg = BpmMsgs.get("slideshow_started");
		StatusBox.singleton().showMsg(msg.format(), msg.isError());
		// An end of 0 makes the first tick, one second after start, show the first picture.
		iNextPicEnd = 0;
		iTimer = new Timer(SECTOMS, new TimerHandler());
		iTimer.setRepeats(true);
		iTimer.start();
	}

	/**
	 * Can run more than once (stop button, last picture, window closing). Each run stops the
	 * timer, clears the picture, reports the end and disables the controls.
	 */
	public void stopShow() {
		iTimer.stop();
		PicturePanel.singleton().clear();

		MAppMsg msg = BpmMsgs.get("slideshow_ended");
		StatusBox.singleton().showMsg(msg.format(), msg.isError());

		AlbumBar.singleton().enableSlideshow(true);
		jControlPanel.enable(false);
	}

	public void paintComponent(Graphics cGraph) {
		super.paintComponent(cGraph);
		PicDisplay picDisp = PicturePanel.singleton().picDisplay();

		try {
			if (picDisp != null) {
				// The image of the picture shown now (the display keeps it loaded).
				iImage = picDisp.image();

				// Recomputing the scale and offset on every paint keeps the picture fitted and
				// centered after the panel is resized.
				double scale = calcPos(iImage);

				jImagePanel.draw(scale, 1.0, iX, iY, iImage.getWidth(null), iImage
						.getHeight(null));
			}
		} catch (Exception xcp) {
			MAppMsg msg = BpmMsgs.get("unable_display_photo");
			StatusBox.singleton().queueShowMsg(
					msg.format(picDisp.info().picPathname()), msg.isError());
		}
	}

	/**
	 * This method initializes jControlPanel
	 * 
	 * @return garlelia.slideshow.ControlPanel
	 */
	private ControlPanel getControlPanel()
	{
		if (jControlPanel == null)
		{
			jControlPanel = new ControlPanel();
		}
		return jControlPanel;
	}

	/**
	 * This method initializes jImagePanel
	 * 
	 * @return garlelia.albumgui.ImagePanel
	 */
	private ImagePanel getImagePanel()
	{
		if (jImagePanel == null)
		{
			jImagePanel = new ImagePanel();
		}
		return jImagePanel;
	}

	/**
	 * Returns the factor that fits the image plus the margin into the image panel, never above 1,
	 * and stores the centering offset in iX and iY. The height check runs first and shrinks the
	 * width too, so the width check sees the already reduced size. Example: panel 800x600, image
	 * 1000x500, margin 20. Height 520 fits; width 1020 gives 800/1020 ≈ 0.784, so iX ≈ 7.8 and iY
	 * ≈ 103.9.
	 */
	private double calcPos(Image cImage) {
		double pcEnlarge = 1.0;
		int normal = ProgPreferences.singleton().imageMargin();

		double compWidth = (double) jImagePanel.getSize().width;
		double compHeight = (double) jImagePanel.getSize().height;
		double imgWidth = (double) cImage.getWidth(null) + normal;
		double imgHeight = (double) cImage.getHeight(null) + normal;

		if (imgHeight > compHeight) {
			double reduceBy = compHeight / imgHeight;
			imgWidth *= reduceBy;
			pcEnlarge *= reduceBy;
		}

		if (imgWidth > compWidth) {
			double reduceBy = compWidth / imgWidth;
			pcEnlarge *= reduceBy;
		}

		iX = .5 * (compWidth - cImage.getWidth(null) * pcEnlarge);
		iY = .5 * (compHeight - cImage.getHeight(null) * pcEnlarge);

		return pcEnlarge;
	}
}
