/*
 * Shows one HelpNode per show call and rebuilds the children each time. A node with both text and
 * image gets a split pane, one with only text gets the scroll pane, one with only an image gets
 * the image panel, and one with neither shows nothing. The TextPanel and image panel are reused,
 * while the scroll and split panes are recreated.
 */
package help;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import swing.StdScrollPane;
import swing.ZoomableImagePanel;

/**
 Presents either a TextPanel or an ImagePanel or both.<br>
 */
class InfoPanel extends JPanel {

InfoPanel(HelpPrefs prefs) {
	iPrefs = prefs;
	setLayout(new java.awt.GridLayout(1, 1));
	setBackground(prefs.backColor());
	iTextPanel = new TextPanel(this, iPrefs);
	}

void putFoundText(TaggedText text) { iTextPanel.putFoundText(text); }

void show(HelpNode node) {
	iCurNode = node;
	removeAll();
	iVertSplitPane = null; // not recreated if not used.
	// This pane is created even for image-only nodes, so the scroll reset below and updateSize
	// always have one.
	iScrollPane = new StdScrollPane(iTextPanel,
		StdScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, StdScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	iScrollPane.setBackground(iPrefs.backColor());
	if( (node.textFileName() != null)
	 && (node.imageFileName() != null) ) {
		iVertSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		iImagePanel.showPic(node.image(), false, node.isImageZoomable());
		iTextPanel.putText(node.text());
		if(node.isImageAbove()) {
			iVertSplitPane.setTopComponent(iImagePanel);
			iVertSplitPane.setBottomComponent(iScrollPane);
			}
		else {
			iVertSplitPane.setTopComponent(iScrollPane);
			iVertSplitPane.setBottomComponent(iImagePanel);
			}
		add(iVertSplitPane);
		}
	else if(node.textFileName() != null) {
		iTextPanel.putText(node.text()); add(iScrollPane);
		}
	else if(node.imageFileName() != null) {
		// Zooming is enabled only in the split case.
		iImagePanel.showPic(node.image(), false, false); add(iImagePanel);
		}
	doVertSplit();
	JScrollBar vertBar = iScrollPane.getVerticalScrollBar();
	vertBar.setValue(vertBar.getMinimum());
	this.repaint();
	}

/**
 * Places the divider at imagePercent of the span from the minimum location to the panel height,
 * measured from the top when the image is above. For example, minimum 0, height 500 and 30 with
 * the image below give 70, so loc is 350 and the image gets the bottom 150.
 */
void doVertSplit() {
	if(iVertSplitPane != null) {
		int minSpane = iVertSplitPane.getMinimumDividerLocation();
		int maxSpane = this.getSize().height;
		int imgPercent = iCurNode.imagePercent();
		if(!iCurNode.isImageAbove()) imgPercent = 100 - imgPercent;
		int loc = (int)( (imgPercent * 0.01 * (maxSpane - minSpane)) + minSpane);
		iVertSplitPane.setDividerLocation(loc);
		}
	this.validate();
	}

/**
 Forces ScrollBar vertical sizes to be reset.
 */
void updateSize() { iScrollPane.doLayout(); }

private TextPanel 	iTextPanel = null;
private ZoomableImagePanel iImagePanel = new ZoomableImagePanel();
private JSplitPane 	iVertSplitPane = null;	// if both image & text
private JScrollPane	iScrollPane	   = null;	// for text
private HelpNode  	iCurNode   	   = null;
private HelpPrefs 	iPrefs    	   = null;
}
