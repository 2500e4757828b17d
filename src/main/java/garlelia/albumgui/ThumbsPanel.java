package garlelia.albumgui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.SystemColor;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import swing.Indicator;

/**
 * This is a panel containing the thumbnails panel and a status bar
 * with an indicator and a progress bar.
 */
public class ThumbsPanel extends JPanel
{
	private Indicator iIndicator = new Indicator();
	private JProgressBar iProgBar = new JProgressBar();
	private int iLastPc = -1; // last percent done displayed
	private static ThumbsPanel Singleton = null;

	public static ThumbsPanel singleton()
	{
		if (Singleton == null)
			Singleton = new ThumbsPanel();
		return Singleton;
	}
	
	// Inner classes.
	
	private class StatusPanel extends JPanel
	{
		StatusPanel()
		{
			this.setLayout(new BorderLayout());
			this.add(iIndicator, BorderLayout.WEST);
			this.add(iProgBar, BorderLayout.CENTER);
		}
	}
	
	/**
	 * Despite being a Thread, this is only passed to invokeLater, so the progress bar is updated
	 * on the event thread.
	 */
	class Update extends Thread
	{
		private int iPercent = 0;
		Update(int percent)
		{
			iPercent = percent;
		}
		
		public void run()
		{
			iProgBar.setValue(iPercent);
		}
	}
	
	private ThumbsPanel()
	{
		super();
		this.setLayout(new BorderLayout());
		this.add(ThumbnailPanel.singleton(), BorderLayout.CENTER);
		
		iProgBar.setBackground(SystemColor.control);
		this.add(new StatusPanel(), BorderLayout.SOUTH);
		Singleton = this;
	}

	/**
	 * Turn the indicator on or off.
	 * @param on if true turn on.
	 */
	public void putIndicatorOn(boolean on)
	{
		iIndicator.putOn(on);
	}
	
	/**
	 * Change the percent done indicator.
	 * @param percent the percent done value.
	 */
	public void putPercentDone(int percent)
	{
		// Queues a GUI update only when the value changes, so repeated reports of the same
		// percentage cost nothing. iLastPc starts at -1, so the first value always updates the
		// bar.
		if (percent != iLastPc)
		{
			Update update = new Update(percent);
			EventQueue.invokeLater(update);
		}
		iLastPc = percent;
	}
}
