/*
 * Splits a command line into named arguments, each with an optional list of values. parse first
 * normalizes the text through MString in clean and then cuts it into tokens at spaces outside
 * double quotes. Each token goes to Arg.parse, which separates the name from the values at the
 * values prefix and splits the values at the delimiter. The resulting Arguments keeps the tokens
 * in command order and offers lookup by exact name, by name ignoring case, or by position.
 */
package mlib;

import java.util.ArrayList;

public class MCmdParser {
    //-----
    // attributes
    //-----
    private char iValuesPrefix = '=';
    private char iValuesDelim  = ',';

    //-----
    // statics
    //-----
    public static void main(String[] args) {
      String cmd = " aaa bbb=one ccc  =  two ,";
      cmd +=  "three ddd eee =\"four to five\" z=10 ";
      MCmdParser parser = new MCmdParser('=', ',');
      Arguments work = parser.parse(cmd);
      System.out.println(work);
    }

    //-----
    // nested classes
    //-----
    public static class Arguments {
        private ArrayList<Arg> iArgs = new ArrayList<Arg>();

        public void add(Arg arg)
          { iArgs.add(arg); }
        public int numArgs() {
            int num = 0;
            if (iArgs != null) {
                num = iArgs.size();
            }
            return(num);
        }

        /**
         * Returns the first argument whose name matches exactly, or null when none does.
         */
        public Arg arg(String name) {
            Arg arg = null;
            boolean done = false;
            for (int i = 0; (!done) && (i < numArgs()); i++) {
                Arg anArg = iArgs.get(i);
                if (anArg.iName.equals(name)) {
                    arg = anArg;
                    done = true;
                }
            }
            return(arg);
        }
        public Arg argNoCase(String name) {
            Arg arg = null;
            boolean done = false;
            for (int i = 0; (!done) && (i < numArgs()); i++) {
                Arg anArg = iArgs.get(i);
                if (anArg.iName.equalsIgnoreCase(name)) {
                    arg = anArg;
                    done = true;
                }
            }
            return(arg);
        }
        /**
         * Positions count from 0 in command order; a number at or past the count gives null.
         */
        public Arg arg(int number) {
            Arg arg = null;
            if (number < numArgs()) {
                arg = iArgs.get(number);
            }
            return(arg);
        }
        public Arg[] allArgs() {
            Arg[] args = new Arg[numArgs()];
            for (int i = 0; i < args.length; i++) {
                args[i] = iArgs.get(i);
            }
            return(args);
        }
        public String toString() {
            String str = "";
            for (int i = 0; i < iArgs.size(); i++) {
                str += iArgs.get(i).toString() + " ";
            }
            return(str);
        }
    }

    public static class Arg {
        private String iName   = "";
        private String iValues[] = null;

        // parse one token into name and values
        static Arg parse(String token, char valuesPrefix, char valuesDelim) {
            Arg arg = new Arg();
            int pos = token.indexOf(valuesPrefix);
            if (pos <= 0) {
                arg.iName = token;
            }
            else {
                arg.iName = token.substring(0, pos);
                token = token.substring(pos+1);
                // remove double-quotes
                token = token.replace('"', ' ');
                token = token.trim();
                // A token that ends in the prefix, such as "bbb=", keeps null values.
                if (token.length() > 0) {
                    arg.parseValues(token, valuesDelim);
                }
            }
            return(arg);
        }

        public String   getName()   { return(iName);   }
        public String[] getValues() { return(iValues); }

        // two public methods
        public String obtainValue(int number) {
            String value = null;
            if ((iValues != null) && (number >= 0) && (number < iValues.length)) {
                value = iValues[number];
            }
            return(value);
        }
        public void show()
          { System.out.print(this); }

        // split values on the delimiter
        void parseValues(String values, char valuesDelim) {
            ArrayList<String> work = new ArrayList<String>();
            boolean done = false;
            while (!done) {
                // valueEnd <= 0 ends splitting both when no delimiter remains and when the text
                // starts with one, so ",x" stays a single value. "a,b," gives "a" and "b", and the
                // empty rest is dropped below.
                int valueEnd = values.indexOf(valuesDelim);
                if (valueEnd <= 0) {
                    done = true;
                }
                else {
                    String value = values.substring(0, valueEnd);
                    work.add(value);
                    values = values.substring(valueEnd+1);
                }
            }
            if (values.length() > 0) {
                work.add(values);
            }
            // An empty list leaves iValues null rather than an empty array.
            if (work.size() > 0) {
                iValues = new String[work.size()];
                for (int i = 0; i < iValues.length; i++) {
                    iValues[i] = work.get(i);
                }
            }
        }

        public String toString() {
            String str = "name=" + iName;
            if (iValues != null) {
                str += ",values=";
                for (int i = 0; i < iValues.length; i++) {
                    if (i > 0) {
                        str += ",";
                    }
                    str += iValues[i];
                }
            }
            return(str);
        }
    }

    //-----
    // constructors, public methods
    //-----
    public MCmdParser(char valuesPrefix, char valuesDelim) {
         iValuesPrefix = valuesPrefix;
         iValuesDelim  = valuesDelim;
    }
    public Arguments parse(String cmd) {
        cmd = clean(cmd);
        Arguments args = new Arguments();
        if (cmd.length() > 0) {
            boolean inLiteral = false;
            int tokenStart = 0;
            for (int i = 0; i < cmd.length(); i++) {
                char aChar = cmd.charAt(i);
                // Every unquoted space ends a token, so runs of spaces would produce empty tokens;
                // quote characters only toggle the flag and remain in the token for Arg.parse to
                // strip.
                if ((aChar == ' ') && (! inLiteral)) {
                    String token = cmd.substring(tokenStart, i);
                    token = token.trim();
                    args.add(Arg.parse(token, iValuesPrefix, iValuesDelim));
                    tokenStart = i+1;
                }
                else if (aChar == '"') {
                    inLiteral = (! inLiteral);
                }
            }
            // Text after the last unquoted space becomes the final token, because the loop adds a
            // token only when it meets a space.
            String token = cmd.substring(tokenStart);
            args.add(Arg.parse(token, iValuesPrefix, iValuesDelim));
        }
        return(args);
    }

    //-----
    // private methods
    //-----
    private String clean(String cmd) {
        MString work = new MString(cmd);
        // Tabs become spaces before the other MString calls, so the tokenizer in parse only has to
        // look for ' '.
        work.replace('\t', ' ');
        work.trimWhitespace();
        work.replaceRepetition(' ');
        work.removeWhitespaceBefore(iValuesPrefix);
        work.removeWhitespaceAfter(iValuesPrefix);
        work.removeWhitespaceBefore(iValuesDelim);
        work.removeWhitespaceAfter(iValuesDelim);
        return(work.toString());
    }
}
