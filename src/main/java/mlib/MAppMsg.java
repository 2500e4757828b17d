/*
 * Named message templates with up to two placeholders, "%1" and "%2", filled in by the format
 * overloads, plus a Database that keeps the templates by name. The constructor counts the
 * placeholders once. Each format overload compares that count with its own number of arguments: on
 * a match it substitutes them, otherwise it returns "Invalid arguments for message: " followed by
 * the message name. Database.add rejects a second message with the same name or the same text, and
 * Database.get never returns null.
 */
package mlib;

import java.io.Serializable;
import java.util.TreeMap;

import utilt.Utility;

public class MAppMsg implements Serializable {
    //-----
    //attributes
    //-----
    private String     iName    = null;
    private String     iMsg     = null;
    /**
     * Number of placeholder markers found in the text, from 0 to 2; each format overload compares
     * it with its own argument count.
     */
    private short      iNumArgs = 0;
    private boolean    iError   = false;

    //-----
    //constants
    //-----
    public static final char SUBSTITUTE  = '%';
    public static final String DEBUGDELIM = " > ";
    private static final String  ARG1     = "%1";
    private static final String  ARG2     = "%2";
    private static final String  ERRORMSG = "Invalid arguments for message: ";

    //-----
    //constructors
    //-----
    public MAppMsg(String name, String msg, boolean error) {
        iName  = name;
        iMsg   = msg;
        iError = error;

        // Each marker that appears adds one, whatever its position and however often it occurs, so
        // "Size %1 of %2" gives 2 and "Done" gives 0.
        int index = msg.indexOf(ARG1);
        if (index >= 0) {
            iNumArgs = (short) (iNumArgs + 1);
        }
        index = iMsg.indexOf(ARG2);
        if (index >= 0) {
            iNumArgs = (short) (iNumArgs + 1);
        }
    }

    //-----
    //public methods
    //-----
    public String name()
      { return(iName); }
    public String msg()
      { return(iMsg); }
    public boolean isError()
      { return(iError); }

    public String format() {
        return(iMsg);
    }
    /**
     * String.replace swaps every occurrence of "%1", so the template "%1 and %1" with "x" gives "x
     * and x".
     */
    public String format(String arg) {
        String format;
        if (iNumArgs == 1) {
            format = iMsg.replace(ARG1, arg);
        }
        else {
            // A mismatch in argument count is not thrown; the caller gets the error text as an
            // ordinary string, for example "Invalid arguments for message: NOTFOUND".
            format = new String(ERRORMSG + iName);
        }
        return(format);
    }
    public String format(String arg1, String arg2) {
        String format;
        if (iNumArgs == 2) {
            // "%1" is replaced before "%2", so any "%2" inside the first argument is also replaced
            // by the second argument.
            format = iMsg.replace(ARG1, arg1);
            format = format.replace(ARG2, arg2);
        }
        else {
            format = new String(ERRORMSG + iName);
        }
        return(format);
    }
    public String format(Exception xcp) {
        String format;
        if (iNumArgs == 1) {
            // The placeholder receives whatever text Utility.xcpMsg produces for the exception.
            format = iMsg.replace(ARG1, Utility.xcpMsg(xcp));
        }
        else {
            format = new String(ERRORMSG + iName);
        }
        return(format);
    }
    public String format(int arg) {
        String format;
        if (iNumArgs == 1) {
            format = iMsg.replace(ARG1, Integer.toString(arg));
        }
        else {
            format = new String(ERRORMSG + iName);
        }
        return(format);
    }
    public String format(int arg1, int arg2) {
        String format;
        if (iNumArgs == 2) {
            format = iMsg.replace(ARG1, Integer.toString(arg1));
            format = format.replace(ARG2, Integer.toString(arg2));
        }
        else {
            format = new String(ERRORMSG + iName);
        }
        return(format);
    }

    //-----
    //   User messages database
    //-----
    public static class Database {
        /**
         * Keyed by message name, so lookups are exact and case-sensitive.
         */
        private TreeMap<String,MAppMsg> iMsgs = new TreeMap<String,MAppMsg>();

        public Database() {}

        public void add(MAppMsg msg)
             throws Exception
            {
            // Names must be unique, and the loop below also keeps message texts unique regardless
            // of case; that scan visits every stored message on each add.
            MAppMsg aMsg = iMsgs.get(msg.name());
            if (aMsg != null) {
                Exception xcp =
                  new Exception("Duplicate UserMsg name: " + msg.name());
                throw(xcp);
            }
            for (MAppMsg iter : iMsgs.values()) {
                if (iter.msg().equalsIgnoreCase(msg.msg())) {
                    Exception xcp =
                      new Exception("Duplicate UserMsg: " + iter.msg());
                    throw(xcp);
                }
            }
            iMsgs.put(msg.name(), msg);
        }
        public MAppMsg get(String name) {
            MAppMsg msg = iMsgs.get(name);
            if (msg == null) {
                // A missing name yields an error-flagged message with an empty name whose text
                // already names the lookup; get("X") gives "Message not found: X". Callers can
                // therefore format the result without a null check.
                String text = new String("Message not found: %1");
                text = text.replace(ARG1, name);
                msg = new MAppMsg("", text.toString(), true);
            }
            return(msg);
        }
        public void add(Database db)
             throws Exception
            {
            // Messages go through add one at a time, so a duplicate throws partway and leaves the
            // earlier messages of db already added here.
            for (MAppMsg aMsg : db.iMsgs.values()) {
                add(aMsg);
            }
        }
    }
}
