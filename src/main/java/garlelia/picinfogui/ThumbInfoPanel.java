/*
 * Shows a small info icon beside a two-column table for one picture: fixed prompt labels on the
 * left and matching value labels on the right. Both columns are single-column grids filled in the
 * same order, so each prompt lines up with its value on the same row. The value labels get their
 * text only when setup(PicInfo) is called; the call goes through InfoValues.setup, which reads the
 * file on disk and the picture's stored file info. The prompts never change after construction.
 */
package garlelia.picinfogui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import garlelia.db.ImageFileInfo;
import garlelia.db.PicInfo;
import garlelia.gui.Main;

import swing.PanelLabel;
import swing.SwingProgram;

import utilt.Utility;

public class ThumbInfoPanel extends JPanel
{
    /**
     * Both column panels are built at field initialisation, so they already exist when the
     * constructor places them in the layout.
     */
    private InfoPrompts		jInfoPrompts = new InfoPrompts();
    private InfoValues		jInfoValues  = new InfoValues();

    /**
     * Left column: one label per row, each created lazily by its getter and added exactly once by
     * the constructor.
     */
    private class InfoPrompts	extends JPanel
    {
	private PanelLabel	jFilePath = null;
	private PanelLabel   	jFileSize = null;
	private PanelLabel	jFileDate = null;
	private PanelLabel	jImageSize = null;
	private PanelLabel	jImageNum = null;

	public InfoPrompts()
	{
	    // Rows are added in the same order as in InfoValues; changing one order without the other
	    // puts values next to the wrong prompts.
	    this.setLayout(new GridLayout(0, 1));
	    this.add(getFilePath());
	    this.add(getFileSize());
	    this.add(getFileDate());
	    this.add(getImageSize());
	    this.add(getImageNum());
	}

	private PanelLabel getFilePath()
	{
	    if (jFilePath == null) {
	    	jFilePath = new PanelLabel("File path", ':');
	    }
	    return jFilePath;
	}

	private PanelLabel getFileSize()
	{
	    if (jFileSize == null) {
	    	jFileSize = new PanelLabel("File size", ':');
	    }
	    return jFileSize;
	}

	private PanelLabel getFileDate()
	{
	    if (jFileDate == null) {
		jFileDate = new PanelLabel("File date", ':');
	    }
	    return jFileDate;
	}

	private PanelLabel getImageSize()
	{
	    if (jImageSize == null) {
		jImageSize = new PanelLabel("Image pixels", ':');
	    }
	    return jImageSize;
	}

	private PanelLabel getImageNum()
	{
	    if (jImageNum == null) {
		jImageNum = new PanelLabel("Image number", ':');
	    }
	    return jImageNum;
	}
    }

    private class  InfoValues extends JPanel
    {
	private PanelLabel jFilePath = new PanelLabel();
	private PanelLabel jFileSize = new PanelLabel();
	private PanelLabel jFileDate = new PanelLabel();
	private PanelLabel jImageSize = new PanelLabel();
	private PanelLabel jImageNum = new PanelLabel();

	public InfoValues()
	{
	    this.setLayout(new GridLayout(0, 1));
	    this.add(jFilePath);
	    this.add(jFileSize);
	    this.add(jFileDate);
	    this.add(jImageSize);
	    this.add(jImageNum);
	}

	/**
	 * Fills every value label from one picture; nothing is cached, so calling it again simply
	 * overwrites the text.
	 */
	public void setup(PicInfo picInfo)
	{
	    String name = picInfo.picPathname();
	    File file = new File(name);
	    // File.lastModified returns 0 when the file cannot be read, so a missing file shows the
	    // epoch date rather than failing.
	    Date date = new Date(file.lastModified());
	    this.jFileDate.setText(Utility.DMY.format(date));
	    this.jFilePath.setText(name);

	    ImageFileInfo fileInfo = picInfo.getFileInfo();
	    this.jFileSize.setText(Integer.toString(fileInfo.getSizeKB()) + " KB");
	    // Shown as columns by rows, e.g. 640 columns and 480 rows gives "640 X 480".
	    String imgSize = Integer.toString(fileInfo.getNumCols()) + " X " +
		Integer.toString(fileInfo.getNumRows());
	    this.jImageSize.setText(imgSize);
	    this.jImageNum.setText(picInfo.id().toString());
	}
    }

    public ThumbInfoPanel()
    {
	// Horizontal layout: a 10-pixel gap, the icon, another 10-pixel gap, then the two-column
	// table.
	this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	this.setBackground(SwingProgram.DIALOGBACKCOLOR);

	//The little info image
	ImageIcon icon = Main.singleton().iconMgr().icon("info");
	PanelLabel label = new PanelLabel(icon);
	this.add(Box.createHorizontalStrut(10));
	this.add(label);
	this.add(Box.createHorizontalStrut(10));

	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	panel.setBackground(SwingProgram.DIALOGBACKCOLOR);
	// BorderLayout gives WEST its preferred width and lets CENTER take the rest, so the value
	// column stretches with the panel.
	panel.add(jInfoPrompts, BorderLayout.WEST);
	panel.add(jInfoValues, BorderLayout.CENTER);
	this.add(panel);
    }

    /**
     * Only the values are refreshed; the prompts were fixed at construction.
     */
    public void setup(PicInfo info)
    {
	jInfoValues.setup(info);
    }
}
