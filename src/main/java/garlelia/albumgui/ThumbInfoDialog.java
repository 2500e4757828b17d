/*
 * A modal dialog that shows one picture's details in a ThumbInfoPanel and offers only a Close
 * button. Its static fractions let the caller size it against the screen, and both accept and
 * cancel just dispose it.
 */
package garlelia.albumgui;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.picinfogui.ThumbInfoPanel;

public class ThumbInfoDialog extends CenteredDialog
{
	public static float horzFrac() { return 0.5F; }
	public static float vertFrac()
	{
		final int NumLines = 5;
		// Height in pixels for five lines. For example, a font size of 12 gives 5*(12+25)+50 =
		// 235, which on a 1080-pixel-high screen returns about 0.218.
		int pixSize = NumLines * (ProgPreferences.singleton().menuFont().getSize()
				+ 25) + 50;
		Toolkit tKit = Toolkit.getDefaultToolkit();
		Dimension screen = tKit.getScreenSize();
		float vertFrac = ((float)pixSize) / ((float)screen.height);
		return vertFrac;
	}

	public ThumbInfoDialog(Frame owner, PicInfo picInfo)
	{
		super(owner, true); // Dialog is modal.
		ThumbInfoPanel panel = new ThumbInfoPanel();
		panel.setup(picInfo);
		
		buttons().removeCancelButton();
		
		setFont(ProgPreferences.singleton().menuFont());
		addClientPanel(panel);
		setFocusComp(panel);
		putAcceptLabel("Close", 'c');
	}

	//----------------------------------------------------------------------
	// CenteredDialog overrides.

	public void accept(DialogEvent e)
	{
		dispose();
	}

	public void cancel(DialogEvent e)
	{
		dispose();
	}

	public void custom(int id, DialogEvent e)
	{
	}

}
