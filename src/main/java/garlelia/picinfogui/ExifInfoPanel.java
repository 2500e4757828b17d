/*
 * Shows EXIF tags as a two-column table: tag names on the left and their values filling the rest.
 * Both inner panels walk the same tag collection in iteration order and stack one label per tag
 * vertically. The i-th name therefore sits beside the i-th value, as long as the collection yields
 * the same order both times.
 */
package garlelia.picinfogui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import garlelia.db.ExifTags;

import swing.PanelLabel;
import swing.SwingProgram;

//////////////////////////////////////////////////////////////////////////////////////////////////
// ExifInfoPanel
// Display exif info.
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ExifInfoPanel extends JPanel
{
    //////////////////////////////////////////////////////////////////////////////////////////////
    // ExifNames 
    // Nested class for the tag names. 
    //////////////////////////////////////////////////////////////////////////////////////////////
    private class ExifNames extends JPanel 
    {
        // Constructor
        public ExifNames(Collection<ExifTags.Pair> tags)
        {
            // Initializations
            setBorder(SwingProgram.STDBORDER);      
            setBackground(SwingProgram.DIALOGBACKCOLOR);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            String name;
            PanelLabel pl;
           
            // Put names onto the screen.
            for (ExifTags.Pair tag : tags)
            {
                // Each name is padded with one space on either side. A null name would appear as
                // the text null, since StringBuilder appends null that way.
                name = new StringBuilder().append(" ").append(tag.getName()).append(" ").toString();
                pl = new PanelLabel(name, true); 
                add(pl);
            }
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // ExifValues  
    // Nested class for the values. 
    //////////////////////////////////////////////////////////////////////////////////////////////
    private class ExifValues extends JPanel 
    {
        // Constructor
        public ExifValues(Collection<ExifTags.Pair> tags)
        {
            // Initializations
            setBorder(SwingProgram.STDBORDER);      
            setBackground(SwingProgram.DIALOGBACKCOLOR);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            String value;
            PanelLabel pl;
           
            // Put values onto the screen.
            for (ExifTags.Pair tag : tags)
            {
                // Padded the same way as the names, so both columns keep matching spacing.
                value = new StringBuilder().append(" ").append(tag.getValue()).append(" ").toString();
                pl = new PanelLabel(value, true);      
                // Both settings are needed: the first left-aligns the text inside the label, the
                // second left-aligns the label itself within the vertical BoxLayout.
                pl.setHorizontalAlignment(SwingConstants.LEFT);
                pl.setAlignmentX(Component.LEFT_ALIGNMENT);
                add(pl);
            }
        }
    }
    
   
    //////////////////////////////////////////////////////////////////////////////////////////////
    // ExifInfoPanel 
    // Constructor
    //////////////////////////////////////////////////////////////////////////////////////////////
    public ExifInfoPanel(Collection<ExifTags.Pair> tags)
    {
        super();
        setLayout(new BorderLayout());
        // WEST gives the names column its preferred width, and CENTER gives the values column all
        // remaining width.
        add(new ExifNames(tags), BorderLayout.WEST);
        add(new ExifValues(tags), BorderLayout.CENTER);
    }
}
