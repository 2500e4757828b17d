package clp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import mlib.MString;

import evnovia.WindowPos;

import swing.AdjustableDigit;
import swing.ColorButton;
import swing.ColorPanel;
import swing.ControlButton;
import swing.EntryField;
import swing.PanelLabel;
import swing.Selector;
import swing.StatusBox;
import swing.SwingProgram;

import utilt.GifIconMgr;
import utilt.Utility;

/**
  This class executes Clp command scripts in a GUI environment.   
  
  <p>This class should only be used as a base class.
  
  <p>The program usage is as follows:
  <p><tt>prog</tt> [ -u cmdfile ] [ -rootdir path ]
  <pre>
     -u: startup command file.
     -rootdir: set root directory for all Clp data files.
 </pre> 
  
  <p>The GUI is composed of 2 main areas:
   <ul>
   <li>The upper area contains log messages, and has a button which
   toggles the command line display.
   <li>The center area contains either the command line or the
   user-supplied application panel.
   </ul>
   
   Button panels ae provided using the <tt>buttonspanel</tt> parameter.
 */
public abstract class AbstractClpGui extends SwingProgram
{
	// attributes:

	private ColorPanel iContentPane = new ColorPanel(); 
	/**
	 * Stays null when startGui gets no app panel; updateGui then always shows the command line.
	 */
	private ColorPanel iAppPanel = null; 
	private ColorPanel iMsgPanel = new MsgPanel(); 
	private EntryLogger iEntryLogger = new EntryLogger();
	private Clp iClp = null;
	
	// constants
	
	public static final String SETUPCMDFILEARG = "u";
	public static final Color BACKGROUND  = new Color(240, 240, 240);
	public static final Color SELECT = new Color(220, 220, 220);
	public static final String BUTTONSPANELPARM = "buttonspanel";

	private static final float WINSIZE = 0.75f;
	private static final char DELIM = '|';
   /**
    * Icons are looked up relative to this class under "/icons".
    */
   private static final GifIconMgr IconMgr = new GifIconMgr(AbstractClpGui.class, "/icons");

	// operations:
	
	/** 
		Sets up global values used by this app.
	 */
	private static void setup()
	{
		// Sets the shared colors used by each widget class; later lines copy ColorPanel's
		// background, so this line must come first.
		ColorPanel.putBackColorAll(BACKGROUND); 
		ColorButton.putBackColorAll(BACKGROUND); 
		PanelLabel.putBackColorAll(BACKGROUND); 
	 	AdjustableDigit.putSelectionColorAll(SELECT);
		AdjustableDigit.putBackColorAll(ColorPanel.backColorAll());
		Selector.putHilightColorAll(SELECT);
		Selector.putBackColorAll(ColorPanel.backColorAll());
		EntryField.putForeColorAll(PanelLabel.foreColorAll());
		EntryField.putFontAll(PanelLabel.fontAll());
	}

	/** 
		Window listener.
	 */
	private class WindowHandler extends WindowAdapter
	{ 
	  /** Handles the window closing event.
	    @param evt The window event. 	
	   */
	   public void windowClosing(WindowEvent evt)
	   { 
			// The window position is saved only when no security manager is installed. A failed
			// write is ignored so the exit still happens.
			if (System.getSecurityManager() == null)
			{
				String path = System.getProperty("user.dir") + File.separator + "win.pos";
				WindowPos wpos = new WindowPos(AbstractClpGui.this);
				try
				{
					wpos.write(path);
				}
				catch (IOException xcp)
				{
				}
			}
			System.exit(0);
	   }
	}
	
	/** 
		Status message panel
	 */
	private class MsgPanel extends ColorPanel
	{
		private JButton jCmdWinButton = null;
		private boolean iCmdWindowOpen = false;

		/** 
			Toggle command window handler.
		 */
		private class CmdButtonHandler implements ActionListener
		{
			public void actionPerformed(ActionEvent evt)
			{
				// The flag starts false, but startGui shows the command line first, so the first
				// click keeps it shown.
				iCmdWindowOpen = !iCmdWindowOpen;
				updateGui(iCmdWindowOpen);
			}
		}

		/** Constructs the Panel.
		 */
		public MsgPanel()
		{
      	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(StatusBox.singleton());
			add(getCmdWinButton());
		}

		/** 
			Gets the window-command button.
		 */
		private JButton getCmdWinButton()
		{
			if (jCmdWinButton == null)
			{
				ImageIcon icon = IconMgr.icon("list");
				jCmdWinButton = new ControlButton("Toggle command window", icon, 'c');
				jCmdWinButton.setEnabled(true);
				jCmdWinButton.addActionListener(new CmdButtonHandler());
				jCmdWinButton.setToolTipText("Toggle command line display");
			}
			return jCmdWinButton;
		}
	}
	
	/** 
		Panel of rows of Clp script buttons, taken from the <tt>buttonspanel</tt>
		parameter.  A row with a name is shown inside a titled panel.
		
		<p>Each row has the form <tt>[name;]label=script[=tip]|...</tt>.
	 */
	public static class ButtonsPanel extends ColorPanel
	{
		public ButtonsPanel(Clp clp)
		{
  			setLayout(new GridLayout(0, 1));
  			
			// get the panel buttons, if any:
  			LinkedList<MString> buttons = (LinkedList<MString>)clp.state().parm(BUTTONSPANELPARM);
  			if (buttons != null)
  			{
				// process each button row:
				for (MString buttonsStr : buttons)
				{
					String panelName = null;
					StringTokenizer tken = new StringTokenizer(buttonsStr.toString(), ";");
					// Only "name;buttons" gives a title. A row with no ';' is used as plain
					// buttons, and a row with three or more parts takes its buttons from the
					// second part.
					if (tken.countTokens() == 2)
						panelName = tken.nextToken();
					
					// add this row's buttons:
		  			ColorPanel panel = new ColorPanel();	
		  			panel.setLayout(new FlowLayout());
   		
		  			// get this row's buttons:
		   		if (tken.hasMoreTokens())
   				{
   					MString btnStr = new MString(tken.nextToken());
   					// Leading or trailing '|' are dropped so that no empty button entry is
   					// produced.
   					btnStr.trim(DELIM);
		  				String[] btnTokens = Utility.strTokens(btnStr.toString(), DELIM);
		  				for (String btnTokenStr : btnTokens)
		  				{
		  					String[] btnTokenAtts = Utility.strTokens(btnTokenStr, '=');
		  					String label = btnTokenAtts[0];
		  					
   						// get the script as an MString buffer:
   						MString script = new MString(btnTokenAtts[1]);

   						// see if tip message has been supplied:
   						String tip = null;
							if (btnTokenAtts.length == 3)
								tip = btnTokenAtts[2];

		  					// remove .clp from file scripts:
   						script.remove(".clp", 1, 0);
	           		
		  					ScriptButton button = new ScriptButton(label, script.toString(), tip, clp);
   						panel.add(button);
   					}
  					  		
					  	// add this row:
   					if (panelName == null)
   					{
					  		panel.setBorder(SwingProgram.STDBORDER);
   						add(panel);
   					}
   					else
   					{
						  	// add panel within titled panel:
						  	ColorPanel titledPanel = new ColorPanel();	
							titledPanel.setLayout(new BorderLayout());
		  				PanelLabel label = new PanelLabel(" " + panelName + ": ");
  						label.setBackground(ColorPanel.backColorAll());
						label.setMinimumSize(new Dimension(75, 5));
				   	titledPanel.add(label, BorderLayout.WEST);
				   	titledPanel.add(panel, BorderLayout.CENTER);
					  	titledPanel.setBorder(SwingProgram.STDBORDER);
   						add(titledPanel);
   					}
		   	}
		   }
		  }
		}
	}
	
	/** 
		Constructs and initializes this.
	 */
	public AbstractClpGui() throws Exception
	{
   	iContentPane.setLayout(new BorderLayout());
      setContentPane(iContentPane);
   	addWindowListener(new WindowHandler());
	  	setup();

      // initialize some args:
      String curDir = System.getProperty("user.dir");
      // The same argument names as the console version, so both front ends take one command line.
      progArgs().addArg(AbstractClpConsole.CMDFILESROOTARG, "Path of root folder for command files", curDir, false, 1, 1);
      progArgs().addArg(AbstractClpConsole.STARTCMDFILEARG, "Startup command file", null, false, 1, 1);
      progArgs().addArg(AbstractClpConsole.HELPARG, "Show help at startup", null, false, 0, 0);
	}

	/** 
		Sets the Clp object to use.
	 */
	protected void setClp(Clp clp)
	{
		iClp = clp;
	}

	/** 
		Gets the Clp object in use.		
	 */
	protected Clp clp()
	{
		return iClp;
	}

	// operations:

	/** 
		Starts the app.
	 	
	 @param appPanel the application's panel.
	 @param progTitle the program title.
	 */
	public void startGui(ColorPanel appPanel, String progTitle)
	{
		// add button panel, if any:
		if (appPanel != null)
		{
			ColorPanel panel = new ColorPanel();
			panel.setLayout(new BorderLayout());
			panel.add(appPanel, BorderLayout.CENTER);
				
			// add buttons to app panel:
			ButtonsPanel bPanel = new ButtonsPanel(iClp);
			panel.add(bPanel, BorderLayout.SOUTH);
			
			// save app panel:
			iAppPanel = panel;
		}
			
		// show intro messages:
	   StatusBox.singleton().showMsg(Utility.javaEnv(), false);
	   StatusBox.singleton().showMsg(progTitle, false);
	   
	   // show initial gui:
	   updateGui(true);
	   	    	
		// show the gui:
		setVisible(true);
		iEntryLogger.requestFocus();
		iEntryLogger.writeln("startup", false);
		
		// execute the init script:
		try
		{
			// Script failures are shown on the status bar rather than thrown, and the cursor is
			// reset in case a script left it busy.
			clp().runInitScript();

			// execute the start script:
			if (progArgs().argSupplied(AbstractClpConsole.STARTCMDFILEARG))
			{
				String execFile = progArgs().argValue(AbstractClpConsole.STARTCMDFILEARG, 0);
				clp().runStartScript(execFile);
			}
		}
		catch (Exception xcp)
		{
			StatusBox.singleton().showMsg(xcp.toString(), true);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/** 
		Prepares the associated Clp object.	 
	 */
	protected void startClp() throws Exception
	{
		// prepare clp, execute startup command file:
		String cmdRoot = progArgs().argValue(AbstractClpConsole.CMDFILESROOTARG, 0);
		if (cmdRoot == null)
			cmdRoot = System.getProperty("user.dir");   
	   iClp.setScriptsRoot(new File(cmdRoot));

	   // tell the logger about clp:
	   iEntryLogger.setClp(iClp);
	 
	   // install the app specific logger:
	   setLogger(iEntryLogger);
	   // The app and the Clp share one EntryLogger, so script output appears in the GUI.
	   iClp.setLogger(iEntryLogger);
	      
		// log class info:
		logger().writeln(iClp.toString(), false);
					
	   // execute the startup script if provided:
	   String execFile = progArgs().argValue(SETUPCMDFILEARG, 0);
	   // -u runs through execFile during startClp, which is before startGui's init and start
	   // scripts.
	   if (execFile != null)
	 	  iClp.execFile(execFile);
	}
		
	/** 
		Updates the GUI (normally after a command-window toggle event).		
	 * @param cmdLine whether showing the keyboard area.
	 */
	protected void updateGui(boolean cmdLine)
	{
		// remove all components from the content panel:
		iContentPane.removeAll();
		
		// add relevant components to content panel:
		iContentPane.add(iMsgPanel, BorderLayout.NORTH);
		// A non-short-circuit OR; both operands are side-effect free, so it acts like ||.
		if (cmdLine | iAppPanel == null)
		{
			iContentPane.add(iEntryLogger, BorderLayout.CENTER);
			iEntryLogger.write("", false);
		}
		else
		{
			iContentPane.add(iAppPanel, BorderLayout.CENTER);
		}
		
		// set the window size and position:
		// read app configuration, if possible:
		if (System.getSecurityManager() == null)
		{
			String path = System.getProperty("user.dir") + File.separator + "win.pos";
			try
			{
				// Falls back to a centered window at 75% of the screen when no saved position can
				// be restored.
				if (!WindowPos.restore(path, AbstractClpGui.this))					
					centerRel(WINSIZE, WINSIZE);
			}
			catch (Exception xcp)
			{
				centerRel(WINSIZE, WINSIZE);
			}
		}
		else					
			centerRel(WINSIZE, WINSIZE);
		
		validate();
	}

	/** 
		Finds a color in the suite's ColorMap.
	 */
	protected Color findColor(String name)
	{
		// Returns null with no "$colormap" parameter, but blue for a name missing from an existing
		// map.
		Color color = null;
		ColorMap map = (ColorMap)clp().state().parm("$colormap");
		if (map != null)
		{
			color = map.color(name);
			if (color == null)
				color = Color.blue;
		}
		return color;
	}
}
