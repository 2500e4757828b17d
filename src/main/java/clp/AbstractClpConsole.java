package clp;

import java.io.File;

import mlib.MConsoleApp;

/**
  This class executes Clp command scripts in a console environment.
  
  <p>This class should only be used as a base class.
 */
public abstract class AbstractClpConsole extends MConsoleApp
{
	// attributes:

	private Clp iClp = null;
	
	// constants:
	
	static final String CMDFILESROOTARG = "rootdir";
	static final String STARTCMDFILEARG = "startfile";
	static final String HELPARG = "showhelp";

	// operations:
	
	/** 
		Constructs and initializes this.
		
	 @param name app title.
	 @param clp the Clp object to use.
	 */
	public AbstractClpConsole(String name, Clp clp) throws Exception
	{
		super(name);
		iClp = clp;
			
      // initialize args:
      progArgs().removeAllArgs();
      String curDir = System.getProperty("user.dir");
      progArgs().addArg(CMDFILESROOTARG, "Path of root folder for command files", curDir, false, 1, 1);
      progArgs().addArg(STARTCMDFILEARG, "Startup command file", null, false, 1, 1);
      progArgs().addArg(HELPARG, "Show help at startup", null, false, 0, 0);
	}

	/** 
		Gets the Clp object.
	 */
	public Clp clp()
	{
		return iClp;
	}
	
	/** 
		Initializes this.
	 */
	public void setup() throws Exception
	{
		// empty.
	}

	/** 
		Processes all command lines.
	 */
   protected void process() throws Exception
   {
      super.process();
      
      // prepare clp, execute startup command file & enable console:
      String cmdRoot = progArgs().argValue(CMDFILESROOTARG, 0);
      if (cmdRoot == null)
      	cmdRoot = System.getProperty("user.dir");   
   	iClp.setScriptsRoot(new File(cmdRoot));
		// Runs after setScriptsRoot, so the logged Clp state includes the scripts root.
		logger().writeln(iClp.toString(), false);
      
      // execute the init script if provided:
   	iClp.runInitScript();
      if (progArgs().argSupplied(STARTCMDFILEARG))
      {
      	String execFile = progArgs().argValue(STARTCMDFILEARG, 0);
  			iClp.runStartScript(execFile);
      }
  			
      // enable console:
      boolean startupHelp = progArgs().argSupplied(HELPARG);
      // Any exception from the scripts propagates out of process() before the console is enabled.
      iClp.processConsole(startupHelp);
   }
}
