/*
 * Base for console programs: it holds the program's argument definitions, its title and the logger
 * it writes to, which starts as MLogger.System. The constructor registers a "?" argument for the
 * parameter list and an "l" argument for the logger. If parseArgs is called before process, a
 * logger requested on the command line is already in place when process writes the title.
 */
package mlib;

//-----
// base class for console applications
//-----
public abstract class MConsoleApp {
    //-----
    // attributes
    //-----
    private MProgArgs  iProgArgs  = new MProgArgs();
    private String     iProgTitle = "";
    private MLogging   iLogger    = new MLogger.System();

    //-----
    // statics
    //-----
    static final String LOGGERARG = "l";
    static final String PARMSARG  = "?";

    //-----
    // constructors
    //-----
    public MConsoleApp(String progTitle)
         throws Exception
        {
        // The title is stored between bars, so "Tool" becomes "|Tool|".
        iProgTitle = "|" + progTitle + "|";
        iProgArgs.addArg(PARMSARG,
          "Parameter list", null, false, 0, 1);
        iProgArgs.addArg(LOGGERARG,
          "Logger (\"null\" if none)", null, false, 1, 1);
    }

    //-----
    // protected methods
    //-----
    protected MProgArgs progArgs()
      {return(iProgArgs);}
    protected void setLogger(MLogging logger)
      {iLogger = logger;}
    protected MLogging logger()
      {return(iLogger);}
    protected String progTitle()
      {return(iProgTitle);}
    protected void setProgTitle(String title)
      {iProgTitle = title;}

    //-----
    // protected methods
    //-----
    protected void process()
         throws Exception
        {
        logger().writeln(iProgTitle, false);
    }

    protected boolean parseArgs(String[] args) {
        boolean status = iProgArgs.parse(args);
        // The checks run in order. A help request prints the descriptions and ends the JVM with
        // status 0. Next comes a command with no arguments when some are required, then a failed
        // parse. The logger is switched only after a successful parse.
        if (progArgs().argSupplied(PARMSARG)) {
            iProgArgs.showDesc(iLogger);
            System.exit(0);
        }
        else if ((iProgArgs.numRequired() > 0) &&
                 (iProgArgs.numFound() == 0)) {
            iLogger.writeln(iProgTitle, false);
            iProgArgs.showDesc(iLogger);
            status = false;
        }
        else if (! status) {
            iLogger.writeln(iProgTitle, false);
            iProgArgs.showFirstError(iLogger);
            iProgArgs.showDesc(iLogger);
        }
        else if (progArgs().argSupplied(LOGGERARG)) {
            String logger = progArgs().argValue(LOGGERARG, 0);
            // "null" in any letter case selects MLogger.Empty; any other value is used as the file
            // name for an MLogger.File.
            if (logger.equalsIgnoreCase("null")) {
                setLogger(new MLogger.Empty());
            }
            else {
                try {
                    MLogger.File fLogger =
                      new MLogger.File(logger, false);
                    setLogger(fLogger);
                }
                catch (Exception xcp) {}
            }
        }
        return(status);
    }
}
