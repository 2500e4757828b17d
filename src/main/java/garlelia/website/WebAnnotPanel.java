/*
 * Shows a row of combo boxes that turn an annotation string, one letter per chosen field, into box
 * selections and back again. putAnnot maps each letter to the first option whose first character
 * matches it. annot reads back the first character of each selection, skipping repeats.
 */
package garlelia.website;

import java.awt.GridLayout;

import javax.swing.JPanel;

import mlib.MString;

import swing.WheelComboBox;

public class WebAnnotPanel extends JPanel
{
    private WheelComboBox[] jBoxes = null;

    /**
     * The blank entry lets a box show no field; "date" appears twice, so its letter always
     * resolves to the first entry.
     */
    private static final String[] FIELDNAMES =
    {
        " ",
        "identifier",
        "date",
        "notes",
        "date",
        "country",
        "region",
        "town",
        "location",
        "place"
    };

    /**
     * The names after capFirstChar; the first character of each entry is the letter that stands
     * for it in an annotation.
     */
    private static final String[] Options = new String[FIELDNAMES.length];
    static
    {
        int i = 0;
        for (String name: FIELDNAMES)
        {
            MString work = new MString(name);
            work.capFirstChar();
            Options[i++] = work.toString();
        }
    }

    //------------------------------------------------------------------------
    //
    // Constructor/initialization

    public WebAnnotPanel(int numComboBoxes)
    {
        jBoxes = new WheelComboBox[numComboBoxes];

        // One row, with one column per box.
        setLayout(new GridLayout(1, 0));
        for (int i = 0; i < jBoxes.length; i++)
        {
            jBoxes[i] = new WheelComboBox();
            jBoxes[i].setEditable(false);
            jBoxes[i].setWheelEnabled(true);
            jBoxes[i].setKeepOrder(true);
            try {
                jBoxes[i].setItems(Options);
            } catch (Exception e) {
                // Can't occur
            }
            this.add(jBoxes[i]);
        }
    }

    //------------------------------------------------------------------------
    //
    // Public methods

    public void putAnnot(String annot)
    {
        for (int i = 0; i < jBoxes.length; i++)
        {
            jBoxes[i].setSelectedItem(" ");
        }

        if (annot != null)
        {
            annot = annot.toUpperCase();
            int box = 0;
            int limit = annot.length();
            // limit counts characters, not boxes: a letter that matches no option uses no box but
            // still counts toward the limit.
            if (jBoxes.length < limit)
            {
                limit = jBoxes.length;
            }
            for (int i = 0; i < limit; i++)
            {
                char chr = annot.charAt(i);
                boolean found = false;
                // Example: "dt" with three boxes selects Date and then Town and leaves the third
                // box blank; "xd" with two boxes skips the x and sets only the first box to Date.
                for (int j = 0; !found && j < Options.length; j++)
                {
                    if (chr == Options[j].charAt(0))
                    {
                        jBoxes[box].setSelectedItem(Options[j]);
                        box++;
                        found = true;
                    }
                }
            }
        }
    }

    public String annot()
    {
        String annot = "";
        for (int i = 0; i < jBoxes.length; i++)
        {
            String sel = (String)jBoxes[i].getSelectedItem();
            // The blank option yields a space, so boxes set to Date, blank and Town give "D T",
            // and putAnnot maps that back because a space matches the blank option.
            if (sel.length() > 0)
            {
                char chr = sel.charAt(0);
                if (annot.indexOf(chr) < 0)
                {
                    annot += chr;
                }
            }
        }
        return annot;
    }

    /**
     * Overrides the old Component.enable(boolean) and changes only the boxes; the panel's own
     * enabled state is left as it was.
     */
    @Override
    public void enable(boolean enable)
    {
        for (int i = 0; i < jBoxes.length; i++)
        {
            jBoxes[i].setEnabled(enable);
        }
    }
}
