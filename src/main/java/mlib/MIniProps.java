/*
 * Loads an INI-style text file into sections, each holding an ordered list of properties with an
 * optional list of string values. read trims each line and passes it to parseLine, which skips
 * blank lines and lines starting with ';', opens a section at '[' and otherwise parses a property
 * into the current section. Properties collect in the shared iCurProps list and are copied into
 * iProps when the next section opens; read stores the last section itself once the lines run out.
 * Section names match exactly and property names ignore case.
 */
package mlib;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import utilt.Utility;

//-----
// INI property class
//-----
public class MIniProps {
    //-----
    //attributes
    //-----
    private TreeMap<String,LinkedList<Prop>> iProps    =
        new TreeMap<String,LinkedList<Prop>>();
    /**
     * The section whose properties are being collected; null until the first header, and a
     * property line before any header throws.
     */
    private String                           iCurSection = null;
    /**
     * Reused for every section; parseSection stores a copy before clearing it.
     */
    private LinkedList<Prop>                 iCurProps   = new LinkedList<Prop>();

    //-----
    //constants
    //-----
    private static final char   SECTIONSTART         = '[';
    private static final char   SECTIONEND           = ']';
    private static final char   COMMENT              = ';';
    private static final String PROPASSIGN           = "=";
    private static final String VALUEDELIM           = ",";

    /**
     * Template with one argument, which throwNotFound fills with the property name.
     */
    private static final MAppMsg PROPNOTFOUND =
          new MAppMsg("NOTFOUND", "Property not found: %1", true);

    //-----
    //statics
    //-----
    public static void main(String[] args) {
        try {
            MIniProps props = MIniProps.read(new File("initest.ini"));
            System.out.println(props);
            String[] value = props.propValue("Section 1", "prop1");
            System.out.println(value[0]);
            value = props.propValue("Section 1", "prop2");
            System.out.println(value.length);
            value = props.propValue("Section 2", "prop1");
            System.out.println(value.length);
        }
        catch (Exception xcp) {
          System.out.println(xcp);
        }
    }

    //-----
    // nestedclasses
    //-----
    public static class Prop {
        public String   Name  = null;
        public String[] Value = null;

    }

    //-----
    // statics
    //-----
    public static MIniProps read(File file)
         throws Exception
        {
        LinkedList<String> lines = Utility.readTextFile(file.getAbsolutePath());
        MIniProps props = new MIniProps();
        Iterator<String> iter = lines.iterator();
        MString line = nextLine(iter);
        while (line != null) {
            props.parseLine(iter, line);
            line = nextLine(iter);
         }
        // parseSection never stores the last section, so without this put its properties would be
        // lost.
        if (props.iCurSection != null) {
            props.iProps.put(props.iCurSection, props.iCurProps);
        }
        return(props);
    }
    static public void throwNotFound(String propName)
         throws Exception
        {
        Utility.throwError(PROPNOTFOUND.format(propName));
    }

    //-----
    //private
    //-----
    private static MString nextLine(Iterator<String> iter) {
        MString nextLine = null;
        if (iter.hasNext()) {
            // Every line is trimmed before parsing, so indented headers and comments are still
            // recognized.
            nextLine = new MString(iter.next()).trimWhitespace();
        }
        return(nextLine);
    }

    //-----
    //constructor
    //-----
    private MIniProps() {}
    //-----
    //public methods
    //-----
    public int numSections()
      { return(iProps.keySet().size());}
    public int numProps() {
        int num = 0;
        for (String section : iProps.keySet()) {
            Collection<Prop> props = iProps.get(section);
            num += props.size();
        }
        return(num);
    }
    /**
     * The section must exist, because its name goes straight to TreeMap.get and the result is used
     * without a check. Property names compare ignoring case and the first match wins; the result
     * is null when nothing matches or when the matching property has no values.
     */
    public String[] propValue(String section, String name) {
        String[]                 value = null;
        Prop                     prop = null;
        Iterator<Prop> iter = iProps.get(section).
              iterator();
        while ((prop == null) && (iter.hasNext())) {
            Prop                   aProp = iter.next();
            boolean                matches = name.equalsIgnoreCase(aProp.Name);
            if (matches) {
                prop = aProp;
            }
        }
        if (prop != null) {
            value = prop.Value;
        }
        return(value);
    }
    public String toString()  {
        String str = numSections() + " sections, " + numProps() + " properties";
        return(str);
    }
    //-----
    //private methods
    //-----
    private void parseLine(Iterator<String> iter, MString line)
         throws Exception
        {
        // Only the first char is tested, so a ';' after other text on the same line does not make
        // it a comment.
        if (line.length() > 0) {
            if (line.charAt(0) != COMMENT) {
                if (line.charAt(0) == SECTIONSTART) {
                    parseSection(iter, line);
                }
                else if (iCurSection == null) {
                    throw new Exception("Invalid line: " + line);
                }
                else {
                    parseProp(line);
                }
            }
        }
    }
    private void parseSection(Iterator<String> iter, MString line)
         throws Exception
        {
        // A copy is stored because iCurProps is cleared next and reused for the new section.
        if (iCurSection != null) {
            LinkedList<Prop>   props = new LinkedList<Prop>();
            props.addAll(iCurProps);
            iProps.put(iCurSection, props);
        }
        iCurSection = null;
        iCurProps.clear();
        line.trim(SECTIONSTART);
        line.trim(SECTIONEND);
        iCurSection = line.toString();
        LinkedList<Prop>        existing = iProps.get(iCurSection);
        // Catches a repeated header because every earlier section, including the one just closed,
        // has already been stored.
        if (existing != null) {
            throw new Exception("Duplicate section: " + iCurSection);
        }
        // parseSection reads all remaining lines itself, and each further header calls
        // parseSection again. The call depth therefore grows by one per section, and the loop in
        // read finds the iterator already exhausted.
        line = nextLine(iter);
        while (line != null) {
            parseLine(iter, line);
            line = nextLine(iter);

        }
    }
    private void parseProp(MString line)
         throws Exception
        {
        Collection<MString> tokens = line.tokenize(PROPASSIGN, true);
        // More than two parts are rejected; a single part gives a property whose Value stays null.
        if ((tokens.size() >= 1) && (tokens.size() <= 2)) {
            MString[]   parts = tokens.toArray(new MString[tokens.size()]);
            Prop        aProp = new Prop();
            aProp.Name = parts[0].trimWhitespace().toString();
            if (parts.length == 2) {
                // The value text is split at commas and each piece is trimmed, so "a, b" gives "a"
                // and "b".
                tokens = parts[1].tokenize(VALUEDELIM, false);
                parts  = tokens.toArray(new MString[tokens.size()]);
                MString[] temp =
                  tokens.toArray(new MString[tokens.size()]);
                aProp.Value = new String[temp.length];
                for (int i = 0; i < temp.length; i++) {
                  aProp.Value[i] = temp[i].trimWhitespace().toString();
                }
            }
            iCurProps.add(aProp);
        }
        else {
            throw new Exception("Invalid property: " + line);
        }
    }
}
