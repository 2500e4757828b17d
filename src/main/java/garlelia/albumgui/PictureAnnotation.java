/*
 * Builds a one-row status strip for the picture on screen: an indicator at the left and bordered,
 * centered labels for file name, file size, image size, zoom and tag count. One shared instance is
 * created when the class loads, and callers get it through singleton(). put, putZoom and
 * putNumTags each fill only their own labels, and clear blanks every label and turns the indicator
 * off. Colors and font come from ProgPreferences at construction and are copied onto the
 * PicInfoSummary instance whenever putForeground, putBackground or putFont runs.
 */
package garlelia.albumgui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import garlelia.db.ImageFileInfo;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;

import swing.ColorPanel;
import swing.Indicator;

/**
* Annotations for the image shown on the screen.
*/
public class PictureAnnotation extends JPanel 
{
	private Indicator iIndicator = new Indicator();
	
	private Annotations iAnnots = null;
	private JLabel iFileName = new JLabel(EMPTY);
	private JLabel iFileSize = new JLabel(EMPTY);
	private JLabel iImageSize = new JLabel(EMPTY);
	private JLabel iZoomFactor = new JLabel(EMPTY);
	private JLabel iNumTags = new JLabel(EMPTY);
	
	/**
	 * A single space rather than empty text keeps a blank JLabel one text line high, so the strip
	 * does not collapse.
	 */
	public static final String EMPTY = " ";
	
	private static final DecimalFormat FORMAT
			= new DecimalFormat("0.0");
		
	/**
	 * Static fields initialize in textual order, so FORMAT already exists when this constructor
	 * runs during class loading.
	 */
	private static PictureAnnotation Singleton 
			= new PictureAnnotation();
			
	/**
	* Return an instance.
	*/	
	public static PictureAnnotation singleton()
	{
		return Singleton;
	}
				
	/**
	 * Non-static inner panel that styles the outer labels. GridLayout(1, 0) makes one row with one
	 * equal-width column per added label, in the order name, file size, image size, zoom, tags.
	 */
	private class Annotations extends JPanel
	{
		Annotations()
		{
			Border border = BorderFactory.createEtchedBorder();
			iFileName.setBorder(border);
			iFileName.setToolTipText("File name");
			iImageSize.setBorder(border);
			iImageSize.setToolTipText("Photo size Mp");
			iFileSize.setBorder(border);
			iFileSize.setToolTipText("File size KB");
			iZoomFactor.setBorder(border);
			iZoomFactor.setToolTipText("View zoom factor");
			iNumTags.setBorder(border);
			iNumTags.setToolTipText("Photo tag count");

			iFileName.setHorizontalAlignment(JLabel.CENTER);
			iImageSize.setHorizontalAlignment(JLabel.CENTER);
			iFileSize.setHorizontalAlignment(JLabel.CENTER);
			iZoomFactor.setHorizontalAlignment(JLabel.CENTER);
			iNumTags.setHorizontalAlignment(JLabel.CENTER);
			
			setLayout(new GridLayout(1, 0));
			add(iFileName);
			add(iFileSize);
			add(iImageSize);
			add(iZoomFactor);
			add(iNumTags);		
		}		
	}
	
	/**
	* Constructor.
	*/
	private PictureAnnotation()
	{
		setLayout(new BorderLayout());
		
		// This must come before enableInfoSummary, which adds iAnnots to the layout.
		iAnnots = new Annotations();
		
		// Passing true nests the indicator and labels inside a ColorPanel instead of adding them
		// to this panel directly.
		enableInfoSummary(true);
		
		// JLabels are transparent by default, so without this the colors set by putBackground
		// would not be painted.
		iFileName.setOpaque(true);
		iImageSize.setOpaque(true);
		iFileSize.setOpaque(true);
		iZoomFactor.setOpaque(true);
		iNumTags.setOpaque(true);
		
		ProgPreferences pref = ProgPreferences.singleton();
		putBackground(pref.panelBackColor());
		putForeground(pref.panelForeColor());
		putFont(pref.menuFont());
		
		Singleton = this;
	}
	
	/**
	* Turn off the indicator and set empty text.
	*/
	public void clear()
	{
		iIndicator.putOn(false);
		iFileName.setText(EMPTY);
		iImageSize.setText(EMPTY);
		iFileSize.setText(EMPTY);
		iZoomFactor.setText(EMPTY);
		iNumTags.setText(EMPTY);
	}
	
	/**
	* Put in file name, image size and file size for the current picture.
	*/
	public void put(PicInfo picInfo)
	{
		// Only the name, image-size and file-size labels change, and zoom and tag count keep their
		// last text. For example, resMp 12.34 gives "12.3 Mp " and getSizeKB 850 gives "850 KB".
		ImageFileInfo fileInfo
		= picInfo.getFileInfo();
		
		iFileName.setText(picInfo.fileName());
		String size = new StringBuilder().append(FORMAT.format(picInfo.resMp()))
				.append(" Mp ").toString();
		iImageSize.setText(size);
		size = new StringBuilder().append(fileInfo.getSizeKB()).append(" KB").toString();
		iFileSize.setText(size);
	}
	
	/**
	* Turn the indicator on or off.
	*/
	public void putIndicatorOn(boolean on)
	{
		iIndicator.putOn(on);
	}

	/**
	* Show the current zoom percentage and scale.
	*/
	public void putZoom(int percent, int scale)
	{
		// For example, percent 50 and scale 2 give "50(2)%".
		String size = percent + "(" + scale + ")" + "%";
		iZoomFactor.setText(size);
	}
	
	public void putNumTags(int num)
	{
		String text = " tags";
		// Only exactly one tag uses the singular, so 0 gives "0 tags" and 1 gives "1 tag".
		if (num == 1) 
		{
			text = " tag";
		}
		iNumTags.setText(new StringBuilder().append(num).append(text).toString());
	}
		
	private void enableInfoSummary(boolean enable)
	{
		// Removing every child first lets each call rebuild the layout from scratch. validate and
		// repaint then lay out and redraw the new component tree.
		removeAll();
		
		if (enable)
		{
			ColorPanel bottom = new ColorPanel();
			bottom.setLayout(new BorderLayout());
			bottom.add(iIndicator, BorderLayout.WEST);
			bottom.add(iAnnots, BorderLayout.CENTER);
			add(bottom, BorderLayout.CENTER);		}
		else
		{
			add(iIndicator, BorderLayout.WEST);
			add(iAnnots, BorderLayout.CENTER);		}
		
		validate();
		repaint();
	}
	
	/**
	* @see javax.swing.JComponent#setForeground(Color)
	*/
	public void putForeground(Color color)
	{
		super.setForeground(color);
		iFileName.setForeground(color);
		iFileSize.setForeground(color);
		iImageSize.setForeground(color);
		iZoomFactor.setForeground(color);
		iNumTags.setForeground(color);
		PicInfoSummary.singleton().setForeground(color);
	}	

	/**
	* @see javax.swing.JComponent#setBackground(Color)
	*/
	public void putBackground(Color color)
	{
		super.setBackground(color);
		iFileName.setBackground(color);
		iFileSize.setBackground(color);
		iImageSize.setBackground(color);
		iZoomFactor.setBackground(color);
		iNumTags.setBackground(color);
		PicInfoSummary.singleton().setBackground(color);
	}
	
	/**
	* @see javax.swing.JComponent#setFont(Font)
	*/
	public void putFont(Font font)
	{
		// The font goes only to the labels and PicInfoSummary, not to this panel itself.
		iFileName.setFont(font);
		iFileSize.setFont(font);
		iImageSize.setFont(font);
		iZoomFactor.setFont(font);
		iNumTags.setFont(font);
		PicInfoSummary.singleton().setFont(font);
	}
}
