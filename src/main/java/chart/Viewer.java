package chart;

import filedialog.FileChooser;
import filedialog.FileChooserFilter;
import filedialog.FilePopupObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mlib.MWildcard;

import evnovia.Preferences;

import swing.ColorButton;
import swing.ColorPanel;
import swing.StatusBox;
import swing.StdScrollPane;
import swing.SwingProgram;

import utilt.Utility;

/**
  This class provides a GUI application for viewing <code>Chart</code> objects.
  
  The optional <tt>-d</tt> argument supplies the path of a chart directory;
  all chart(*.cht) files found there are opened at startup.
  
  @see Chart
 */
public class Viewer extends SwingProgram
{
//attributes:

   // STATE:
   /** The tab pane.  Tabs will have names matching the chart titles */				
   private JTabbedPane iTabbedPane = new JTabbedPane();
   
   /** The chart chooser. */   
   private FileChooser iChooser = null;
   
   /** button used to edit current chart. */
   private ColorButton iEditButton = null; 
  
   /** the tab panels. */
   private LinkedList<TabPanel> iPanels = new LinkedList<TabPanel>();

   /** the file each opened chart was read from, for saving it back. */
   private Map<Chart, String> iChartPaths = new java.util.IdentityHashMap<Chart, String>();
   
   /** The program singleton */
   private static Viewer Singleton = null;

   // CONSTANTS:
   
//operations:

   /** 
     Gets the singleton instance.
   */
   public static Viewer singleton()
   {
      // Returns null until the constructor has finished, because Singleton is only assigned at the
      // end of it.
      return Singleton;
   }

   /** 
     Main application.
   */
   public static void main(String[] args)
   {
   	try
   	{
         Viewer app = new Viewer();
         if (app.parseArgs(args))
            app.start();
   	}
   	catch (Exception xcp)
   	{
   		System.out.println(xcp);
   	}
   }

   /**
     Removes a tab's edit panels.
   */
   public void close(AppearancePanel apanel)
   {
   	// Matches by identity and stops at the first tab whose appearance panel is the given one; an
   	// unknown panel leaves every tab unchanged.
   	boolean found = false;
   	Iterator<TabPanel> iter = iPanels.iterator();
   	while (!found && iter.hasNext())
   	{
   		TabPanel panel = iter.next();
   		found = panel.iAppearancePanel == apanel;
   		if (found)
   			panel.reset();
   	}
   }

   /** 
     Constructs and initializes this.
   */
   private Viewer()	throws Exception
   {
      super(PROGTITLE);
      
      // set up application:
      setTitle(PROGNAME);
      // Closing the window ends the whole process through System.exit, so no other shutdown step
      // runs.
      addWindowListener(new WindowHandler());
  		setExtendedState(MAXIMIZED_BOTH);
      StatusBox.singleton().showMsg(Utility.javaEnv(), false);
   	StatusBox.singleton().showMsg(PROGTITLE, false);
      
      // initialize args:
      String curDir = System.getProperty("user.dir");
      // Both default to the working directory, and argSupplied counts a default as supplied, so
      // without -d the working directory is scanned, and the scan always covers child directories.
      progArgs().addArg(DIRARG, "Charts directory", curDir, false, 1, 1);
      progArgs().addArg(RECURSEARG, "Recurse to child directories", curDir, false, 1, 1);
      
      // add GUI:
      getContentPane().add(mainPanel());
      
      // Assigned last, so singleton() never returns a half-built viewer.
      Singleton = this;
   }

   private static final String[] CHARTEXTS = new String[] {".cht"};   
   /** 
     Window listener.
   */
   private class WindowHandler extends WindowAdapter
   { 
      public void windowClosing(WindowEvent evt)
      { 
         System.exit(0);
      }
   }

   /** 
      Edit button handler.
   */
   private class EditHandler implements ActionListener
   {
      /** Handles edit button event.
       * @param evt The event.
      */			
      public void actionPerformed(ActionEvent evt)
      {
      	// getSelectedComponent is null when no tab is open; a null here means the Edit click does
      	// nothing.
      	TabPanel tPanel = (TabPanel)iTabbedPane.getSelectedComponent();
      	if (tPanel != null)
      		tPanel.showAppearance();
      }
   }
  
   /** 
     Tab handler.
   */
   private class TabbedHandler implements ChangeListener
   {
      /** Handles tab change event.
       * @param evt The event.
      */			
      public void stateChanged(ChangeEvent evt)
      {
      	// Switching tabs drops the appearance panel from the newly selected tab, leaving only its
      	// chart.
      	TabPanel tPanel = (TabPanel)iTabbedPane.getSelectedComponent();
      	if (tPanel != null)
      		tPanel.reset();
      }
   }

   /** 
     Close button handler.
   */
   private class CloseHandler implements ActionListener
   {
      /** Handles close button event.
       * @param evt The event.
      */			
      public void actionPerformed(ActionEvent evt)
      {
      	TabPanel tPanel = (TabPanel)iTabbedPane.getSelectedComponent();
      	// Removes only the tab; the TabPanel stays in iPanels, so close() can still find and reset
      	// it.
      	iTabbedPane.remove(tPanel);
      }
   }
  
  	/** 
      File handler.
  	*/
  	private class FileHandler implements ActionListener
  	{
  		/** Handles file open action.
 	 		* @param evt The event.
    	*/			
    	public void actionPerformed(ActionEvent evt)
    	{
      	// set up file chooser:			
			FileChooserFilter filter = new FileChooserFilter(CHARTEXTS, false, true, "chart files");
			Preferences pref = new Preferences();
      	// A new chooser is built on every Open click, and iChooser always holds the latest one.
      	iChooser = new FileChooser(new Preferences(), filter, false, false, false, Viewer.this, false);
      	iChooser.center(0.7, 0.7);
      	iChooser.setFont(pref.menuFont());
      	iChooser.addListener(new ChooserHandler());
      	iChooser.setTitle("Select chart");
      	iChooser.setVisible(true);
      }
     }

     /** 
        Selection chooser listener.
     */
     private class ChooserHandler implements FileChooser.Listener
     {
        /** Handles file selection.
 		   * @param evt The event.
         * @post File is opened.
     	  */			
    	 public void selected(FileChooser.Event evt)
    	 {
      		LinkedList<FilePopupObject> fList = evt.selections();
      		// Only the first selection is opened, even when several files are chosen.
      		if (fList != null && fList.size() > 0)
      		{
        	   FilePopupObject pFile = fList.getFirst();
        	   try
            {
            	// read chart:
            	Chart chart = Chart.read(pFile.getName());
            	iChartPaths.put(chart, pFile.getName());
               StatusBox.singleton().showMsg("Read chart: " + pFile.getName(), false);
               showChart(chart);
            } 
            catch (Exception xcp)
            {
               // A chart that fails to read is reported on the status bar and adds no tab.
               StatusBox.singleton().showMsg(xcp.toString(), true);
            }
      		}
    	 }

       /** Handles chooser messages.
        * @param evt The event.
        * @post Message is displayed on status bar.
       */			
    	 public void message(FileChooser.Event evt)
    	 {
      		StatusBox.singleton().showMsg(evt.msg(), false);  
    	 }
    }
   
    private class TabPanel extends ColorPanel
    {
    	private ChartPanel iChartPanel = null;
    	private AppearancePanel iAppearancePanel = null;
    	
    	public TabPanel(ChartPanel panel)
    	{
    		iChartPanel = panel;
  			setLayout(new BorderLayout());
  			add(panel, BorderLayout.CENTER);
    	}

    	public void showAppearance()
      {
      	// The appearance panel is built once per tab and reused on later Edit clicks.
      	if (iAppearancePanel == null)
  			iAppearancePanel = new AppearancePanel(Viewer.this, iChartPanel, iChartPaths.get(iChartPanel.chart()));
  			// Rebuilds the layout from scratch so repeated Edit clicks never add a second east
  			// panel.
  			removeAll();
  			add(iChartPanel, BorderLayout.CENTER);
  			add(new StdScrollPane(iAppearancePanel), BorderLayout.EAST);
  			validate();
      }
    
      public void reset()
      {
      	// Leaves only the chart, which hides any appearance panel without discarding it.
      	removeAll();
  			add(iChartPanel, BorderLayout.CENTER);
  			iChartPanel.repaint();
  			validate();
      }
    }  
    
   /** 
     Executes the application.
   */
   private void start() throws Exception
   {
   	setVisible(true);
   
   	// if chart dir provided, add all charts:
   	if (progArgs().argSupplied(DIRARG))
   	{
   		// read all chart files in dir:
    	String dirArg = progArgs().argValue(DIRARG, 0);
      File dirFile = new File(dirArg.trim());
      LinkedList<File> dirs = new LinkedList<File>();
      boolean recurse = progArgs().argSupplied(RECURSEARG);
      // -r has a default, so it always counts as present and the scan covers child directories;
      // its value is not read.
      Utility.obtainFiles(dirs, new MWildcard("*.cht"), dirFile, recurse);
     		
     	// enter charts into an ordered structure, so they can be displayed in reverse order
      TreeMap<String, Chart> chartMap = new TreeMap<String, Chart>(Collections.reverseOrder());
      Iterator<File> i = dirs.iterator();
   		while (i.hasNext())
   		{
   			File f = i.next();
     		// read chart:
     		try
     		{
     			Chart chart = Chart.read(f.getAbsolutePath());
     			iChartPaths.put(chart, f.getAbsolutePath());
     			chartMap.put(chart.title() + "\u0000" + f.getAbsolutePath(), chart);
     	   	StatusBox.singleton().showMsg("Opened: " + f.getAbsolutePath(), false);
     		}
     		catch (Exception xcp)
     		{
     			StatusBox.singleton().showMsg(xcp.toString(), true);
     		}
   		}
   					
    	Iterator<Map.Entry<String, Chart>> iter = chartMap.entrySet().iterator();
    	while(iter.hasNext())
    	{
      	Map.Entry<String, Chart> entry = iter.next();
      	Chart chart = entry.getValue();

      	// show chart:
      	showChart(chart);
      }
 
      // add change listener to the tabs: 
 		iTabbedPane.addChangeListener(new TabbedHandler());
 	}
 }
 
 /**
  * show the chart.
  */
 private void showChart(Chart chart) throws Exception
 {
 	ChartPanel cPanel = new ChartPanel(chart);
   TabPanel tPanel = new TabPanel(cPanel);
   iTabbedPane.addTab(chart.title(), null, tPanel, null);
   iPanels.add(tPanel);
   cPanel.repaint();
   // The Edit button stays disabled until the first chart is shown. Closing tabs does not disable
   // it again.
   iEditButton.setEnabled(true);
  }
                         
  /**
    Constructs and returns the main panel.
   */
   private ColorPanel mainPanel()
   {
   	// north panel to hold buttons:
      ColorPanel mainPanel = new ColorPanel();
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(iTabbedPane, BorderLayout.CENTER);
      
   	ColorButton cbutton = null;
   	ColorPanel top = new ColorPanel();
      top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));

      // open button:
   	cbutton = new ColorButton(" Open ");  	
  		cbutton.addActionListener(new FileHandler());
  		top.add(cbutton);
      
      // edit button:
   	iEditButton = new ColorButton(" Edit ");  	
  		// Disabled until a chart exists; showChart enables it.
  		iEditButton.setEnabled(false);
  		iEditButton.addActionListener(new EditHandler());
  		top.add(iEditButton);
      
      // close button:
   	cbutton = new ColorButton(" Close ");  	
  		cbutton.addActionListener(new CloseHandler());
  		top.add(cbutton);
      
      // status bar:
      top.add(StatusBox.singleton());
      top.setBorder(STDBORDER);
      mainPanel.add(top, BorderLayout.NORTH);
      
      return mainPanel;
   }

   public static final String PROGNAME = "Chart Viewer Program";     
   public static final String VERSION = "5-Apr-2022";     	
   private static final String PROGTITLE = PROGNAME + " version " + VERSION;     	
   private static final String DIRARG = "d";
   private static final String RECURSEARG = "r";
}
