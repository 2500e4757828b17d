/*
 * Shows a HelpTree in a single frame whose content is a HelpPanel built from the tree and prefs.
 * create builds a window only when Singleton is null; otherwise it returns the existing one. The
 * windowClosed handler clears Singleton, so the next create builds a fresh window. Registered
 * listeners hear only of closing, while the panel's selections retitle the frame.
 */
package help;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

import swing.MainFrame;

/**
 Opens the actual window (singleton, only one allowed), which contains contents and
 text topics. Occupies 80% of screen.
 */
public class HelpWindow extends MainFrame {
/**
 * Reads HELPFILENAME from the working directory, with no icon and new default prefs; a failure is
 * only printed.
 */
public static void main(String[] args){
	try{
		HelpTree tree = HelpTree.readZip(new File(HelpTree.HELPFILENAME));
		HelpWindow viewer = HelpWindow.create(tree, null, new HelpPrefs());
		viewer.setVisible(true);
		} 
	catch(Exception xcp) {
		System.out.println(xcp);
		}
	}

/**
 * While a window exists, the arguments are ignored.
 */
public static HelpWindow create(HelpTree tree, ImageIcon titleIcon, HelpPrefs prefs){
	if(Singleton == null) Singleton = new HelpWindow(tree, titleIcon, prefs);
	return Singleton;
	}

public static boolean isDisplayed() {
	if(Singleton != null) return true;
	return false;
	}

public void addHelpListener(HelpListener lis) {
	iLis.add(lis);
	}

public HelpPrefs prefs() {
	// Reads this window's own prefs, which stay available after the window has been closed.
	return iPrefs;
	}

/**
 * Built once and wired to HelpHandler, so each topic selection sets the frame title.
 */
private HelpPanel getHelpPanel() {
	if(jHelpPanel == null) {
		jHelpPanel = new HelpPanel(iPrefs);
		jHelpPanel.putTree(iTree);
		jHelpPanel.addHelpListener(new HelpHandler());
		}
	return jHelpPanel;
	}

private HelpWindow(HelpTree tree, ImageIcon titleIcon, HelpPrefs prefs) {
	iTree = tree;
	if(titleIcon != null) this.setIconImage(titleIcon.getImage());
	iPrefs = prefs;
	    // Disposing produces the windowClosed event that resets Singleton.
	    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	
	getContentPane().setLayout(new java.awt.GridLayout(1,0));
	this.setContentPane(getHelpPanel());
	centerRel(0.8, 0.8);
	addWindowListener(new WindowHandler());
	Singleton = this;
	}


private class WindowHandler extends WindowAdapter {
	public void windowOpened(WindowEvent event){
		getHelpPanel().selectFirstTopic();
		}
	public void windowClosed(WindowEvent event) {
		// Cleared before notifying, so a listener can create a new window.
		Singleton = null;
		Iterator<HelpListener> iter = iLis.iterator();
		while(iter.hasNext()) {
			HelpListener lis = iter.next();
			lis.windowClosing(new HelpEvent(HelpWindow.this));
			}
		}
	}

private class HelpHandler implements HelpListener {
//---------------------------------------------  HelpListener
	public void selected(HelpEvent event) {
		HelpWindow.this.setTitle(event.nodeTitle());
		}
	public void ioError(HelpEvent event, Exception xcp) {}
	public void windowClosing(HelpEvent event) {}
	}

private HelpWindow(){}

private HelpTree  	iTree = null;
private HelpPanel 	jHelpPanel = null;
private LinkedList<HelpListener> 	iLis = new LinkedList<HelpListener>();		
private HelpPrefs 	iPrefs = null;

private static HelpWindow 	Singleton = null; // only 1 allowed

}
