/*
 * Extends the console base with a root-directory argument "d" and a sub-directory flag "s". It
 * fixes the order of the subclass hooks: setup, doBeforeRootDir, doDir on the root, then
 * doAfterLastDir, all sharing one accum object. includeDir filters the root and can be overridden.
 */
package mlib;

import java.io.File;

//-----
// base class for directory recursing console applications
//-----
public abstract class MDirRecurseApp extends MConsoleApp {
    //-----
    // statics
    //-----
    public static final String DIRARG     = "d";
    public static final String SUBDIRFLAG = "s";

    //-----
    // constructors
    //-----
    public MDirRecurseApp(String progTitle)
         throws Exception
        {
        super(progTitle);
        progArgs().addArg(DIRARG,
          "Root directory absolute path", null, true, 1, 1);
        progArgs().addArg(SUBDIRFLAG,
          "Flag for doing sub-directories", null, true, 0, 1);
    }

    //-----
    // abstract methods
    //-----
    protected abstract void setup()
         throws Exception;
    protected abstract boolean doBeforeRootDir(File root, Object accum)
         throws Exception;
    protected abstract void doDir(File dir, Object accum, boolean process)
         throws Exception;
    protected abstract void doAfterLastDir(Object accum)
         throws Exception;

    //-----
    //recursive process
    //-----
    protected void process(Object accum) throws Exception {
        // The title is written first, and setup runs before the "d" value is read.
        super.process();
        setup();
        String rootDir = progArgs().argValue(DIRARG, 0);
        File root = new File(rootDir);
        if (root.exists()) {
            boolean include = includeDir(root);
            // An excluded root skips every remaining hook without a message; doBeforeRootDir
            // returning false skips doDir and doAfterLastDir.
            if (include) {
                boolean proceed = doBeforeRootDir(root, accum);
                if (proceed) {
                    doDir(root, accum, true);
                    doAfterLastDir(accum);
                }
            }
        }
        else {
            // Only a missing root is reported, and no hook after setup runs.
            logger().writeln(rootDir + " does not exist", true);
        }
    }

    //-----
    // pick off directories to ignore (override if desired)
    //-----
    protected boolean includeDir(File dir) throws Exception {
        boolean     include = false;
        String      dirName = dir.getName();
        // The "desktop" test is case-sensitive and matches anywhere in the name, so "mydesktop2"
        // is excluded but "Desktop" is not.
        include = (
                dir.isDirectory() &&
                (! dirName.equals(".")) &&
                (! dirName.equals("..")) &&
                (dirName.indexOf("desktop") < 0)
            );
        return(include);
    }
}
