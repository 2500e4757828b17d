package garlelia.albumgui;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

import mlib.MString;

import garlelia.db.PicInfo;

import swing.PanelLabel;

/**
 * A label for 1 line of summary info about current selected pic.
 * <p>
 * A singleton.
*/
public class PicInfoSummary extends PanelLabel
{
    private static PicInfoSummary  Singleton = new PicInfoSummary();
    /**
     * The list ends with a trailing comma after "date".
     */
    private static String   LabelFields = null;
    private static final String       DELIM = ",";

    static {
        MString labels = new MString();                           // build comma-delimited list of label fields
        labels.concat("town" + DELIM);
        labels.concat("region" + DELIM);
        labels.concat("country" + DELIM);
        labels.concat("place" + DELIM);
        labels.concat("location" + DELIM);
        labels.concat("notes" + DELIM);
        labels.concat("date" + DELIM);
        LabelFields = labels.toString();
    }


    public static PicInfoSummary singleton()
    {
        return(Singleton);
    }


    private PicInfoSummary()
    {
        setBorder(BorderFactory.createEtchedBorder());
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
        setText(" ");                                             // initialize vertical size
        // Redundant with the static initializer, but keeps Singleton pointing at this instance.
        Singleton = this;
    }

    /**
     * Define the summary fields for a pic.
    */
    public void put(PicInfo picInfo)
    {
        // The summary label is limited to 64 characters.
        String label = picInfo.webLabel(LabelFields, 64);
        setText(label);
    }


    /**
     * Clear all pic summary display.
    */
    public void clear()
    {
        setText("");
    }
}
