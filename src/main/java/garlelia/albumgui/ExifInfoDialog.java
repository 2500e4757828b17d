/*
 * Shows a modal, scrollable two-column list of a picture's EXIF tags, names on the left and values
 * on the right, with a single Close button. The constructor filters the tags and builds both
 * columns from the same list, so the nth name and the nth value belong to the same tag. accept and
 * cancel both just dispose of the dialog.
 */
package garlelia.albumgui;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import garlelia.db.ExifTags;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;

import swing.PanelLabel;
import swing.StdScrollPane;
import swing.SwingProgram;

public class ExifInfoDialog extends CenteredDialog {


/**
 * Both static getters return the fixed fraction 0.75.
 */
public static float horzFrac() { return 0.75f; }


public static float vertFrac() { return 0.75f; }

    
/*****************************************************************************/
/*                                                                           */
/*                              Info Panel                                   */
/*                                                                           */
/*****************************************************************************/


private class ExifInfoPanel extends JPanel {
    
    private class ExifNames extends JPanel {
    
        /**
         * One label per tag, stacked vertically, with a space added on each side of the name.
         */
        public ExifNames(Collection<ExifTags.Pair> tags) {
            setBorder(SwingProgram.STDBORDER);
            setBackground(SwingProgram.DIALOGBACKCOLOR);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            Iterator<ExifTags.Pair> iter = tags.iterator();
            while (iter.hasNext()) {
                ExifTags.Pair tag = iter.next();
                String name = " " + tag.getName() + " ";
                add(new PanelLabel(name, true));
                }
            }
        }
    

    private class ExifValues extends JPanel {
    
        /**
         * Uses the same order as ExifNames; values are left-aligned within their column.
         */
        public ExifValues(Collection<ExifTags.Pair> tags) {
            setBorder(SwingProgram.STDBORDER);
            setBackground(SwingProgram.DIALOGBACKCOLOR);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            Iterator<ExifTags.Pair> iter = tags.iterator();
            while (iter.hasNext()) {
                ExifTags.Pair tag = iter.next();
                String value = " " + tag.getValue() + " ";
                PanelLabel label = new PanelLabel(value, true);
                label.setHorizontalAlignment(SwingConstants.LEFT);
                label.setAlignmentX(Component.LEFT_ALIGNMENT);
                add(label);
                }
            }
        }
    

    public ExifInfoPanel(Collection<ExifTags.Pair> tags) {
        setLayout(new BorderLayout());
        // Names take their preferred width at the west edge, and values fill the remaining center
        // space.
        add(new ExifNames(tags), "West");
        add(new ExifValues(tags), "Center");
        }
    }


public ExifInfoDialog(Frame owner, PicInfo picInfo) {
    super(owner, true); // modal
    Collection<ExifTags.Pair> work = picInfo.exifTags().allTags();

    // leave out the unknown 0x84e0 tag
    LinkedList<ExifTags.Pair> tags = new LinkedList<ExifTags.Pair>();
    Iterator<ExifTags.Pair> iter = work.iterator();
    while (iter.hasNext()) {
        ExifTags.Pair tag = iter.next();
        // An exact name comparison; the tag is kept under any other spelling.
        if (!tag.getName().equals("Unknown tag (0x84e0)"))
            tags.add(tag);
        }
    
    ExifInfoPanel panel = new ExifInfoPanel(tags);

    // With the cancel button removed, Close with mnemonic C is the only button; cancel is still
    // handled and also disposes of the dialog.
    buttons().removeCancelButton();
    setFont(ProgPreferences.singleton().menuFont());
    addClientPanel(new StdScrollPane(panel));
    setFocusComp(panel);
    putAcceptLabel("Close", 'C');
    }

    
/*****************************************************************************/
/*                                                                           */
/*                            accept                                         */
/*                                                                           */
/*****************************************************************************/


/**
* Accept. Dispose dialog.
*/
public void accept(DialogEvent event) {
    dispose();
    }


/**
* Cancel. Dispose dialog.
*/
public void cancel(DialogEvent event) {
    dispose();
    }


/**
* Custom event handler
*/
public void custom(int id, DialogEvent event) {
    }
    
}
