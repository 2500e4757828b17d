/*
 * Holds a page template as a list of text lines read from a file, with lines that open an HTML
 * comment left out, so that callers can fill it in, prune it and write the result. A field is
 * marked by "$$" plus its name on a table-cell line, and each field takes a block of four lines
 * that removal deletes together. A caller can clone the template, substitute tokens with replace,
 * drop named or unfilled fields and then write it. clone gives the copy its own list of cloned
 * lines, so this sequence can run on the copy.
 */
package garlelia.website;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import mlib.MString;

import utilt.Utility;

public class SubPageTemplate implements Cloneable
{
    /**
     * Lines in file order; every operation edits this list in place.
     */
    private LinkedList<MString> iLines = new LinkedList<MString>();

    public static final String FIELDPREFIX = "$$";

    /**
     * Size of one field block: the line above the cell line, the cell line itself and the two
     * lines below it.
     */
    private static final int LINESPERFIELD = 4;

    public static SubPageTemplate read(String path) throws Exception
    {
        SubPageTemplate temp = new SubPageTemplate();
        LinkedList<String> lines = Utility.readTextFile(path);
        Iterator<String> iter = lines.iterator();
        while (iter.hasNext())
        {
            String line = iter.next();
            // Only the start of the trimmed line is tested, so a comment that spans several lines
            // loses just its first line, and any text after "-->" on that line goes with it.
            String work = line.trim();
            if (!work.startsWith("<!--"))
            {
                temp.iLines.add(new MString(line));
            }
        }

        return temp;
    }

    public void write(String path) throws IOException
    {
        PrintWriter out = new PrintWriter(new FileWriter(path));

        Iterator<MString> iter = iLines.iterator();
        while (iter.hasNext())
        {
            MString line = iter.next();
            out.println(line);
        }
        out.close();
    }

    @Override
    public Object clone()
    {
        SubPageTemplate copy = null;
        try
        {
            copy = (SubPageTemplate) super.clone();
            // super.clone leaves both objects sharing one list, so the copy gets a new list and
            // later edits on it stay out of this template.
            copy.iLines = new LinkedList<MString>();
            Iterator<MString> iter = iLines.iterator();
            while (iter.hasNext())
            {
                MString line = iter.next();
                copy.iLines.add((MString) line.clone());
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
        }
        return copy;
    }

    public void replace(String token, String value)
    {
        // Every line gets the substitution, not only field lines.
        Iterator<MString> iter = iLines.iterator();
        while (iter.hasNext())
        {
            MString line = iter.next();
            line.replace(token, value);
        }
    }

    public void removeFields(List<String> fieldNames) throws Exception
    {
        ListIterator<String> nameIter = fieldNames.listIterator();
        while (nameIter.hasNext())
        {
            String name = nameIter.next();
            // A fresh pass over all lines is made for each name, so one name removes every field
            // block that carries it.
            ListIterator<MString> linesIter = iLines.listIterator();
            while (linesIter.hasNext())
            {
                MString line = linesIter.next();
                if (
                        (line.indexOf("<td") >= 0) &&
                        (line.indexOf(FIELDPREFIX + name) >= 0))
                {
                    // removeField moves the cursor, so the scan goes on with the iterator it
                    // returns.
                    linesIter = removeField(linesIter);
                }
            }
        }
    }

    public void removeEmptyFields()
    {
        ListIterator<MString> iter = iLines.listIterator();
        while (iter.hasNext())
        {
            MString line = iter.next();
            // A cell line that still holds "$$" has a token that was never replaced, and its whole
            // block is dropped.
            if ((line.indexOf("<td") >= 0) &&
                (line.indexOf(FIELDPREFIX) >= 0))
            {
                iter = removeField(iter);
            }
        }
    }

    public boolean hasField(String name)
    {
        boolean found = false;

        // Only the name is lower-cased; the line is searched as it stands, so only fields written
        // in lower case are found.
        name = FIELDPREFIX + name.toLowerCase();

        ListIterator<MString> iter = iLines.listIterator();
        MString line;
        while (!found && iter.hasNext())
        {
            line = iter.next();
            found = (line.indexOf("<td") >= 0) &&
                    (line.indexOf(name) >= 0);
        }

        return found;
    }

    public int numFields()
    {
        int num = 0;

        ListIterator<MString> iter = iLines.listIterator();
        while (iter.hasNext())
        {
            MString line = iter.next();
            // Counts every line holding "$$", with no "<td" test, so tokens outside table cells
            // count too.
            if ((line.indexOf(FIELDPREFIX) >= 0))
            {
                num++;
            }
        }

        return num;
    }

    private static ListIterator<MString> removeField(
            ListIterator<MString> linesIter)
    {
        // The cursor sits just after the matched line; two steps back put it before the line above
        // that one, which must exist or previous() throws NoSuchElementException.
        linesIter.previous();
        linesIter.previous();
        // Trace with lines A, B (matched), C, D, E: A is removed, then the loop steps to and
        // removes B, C and D, and last steps onto E if it exists.
        for (int i = 0; i < LINESPERFIELD; i++)
        {
            linesIter.remove();
            if (i < LINESPERFIELD - 1 || linesIter.hasNext())
            {
                linesIter.next();
            }
        }
        return linesIter;
    }

    private SubPageTemplate()
    {
        // iLines set above
    }
}
