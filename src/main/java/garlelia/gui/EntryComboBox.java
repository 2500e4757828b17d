/*
 * Combo box that takes its entry colors from the program preferences when built and records itself
 * in a static list, so the two static methods can recolor every box created so far in one call.
 */
package garlelia.gui;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;

import garlelia.db.ProgPreferences;

import swing.WheelComboBox;

/**
* A customized combo box, for selecting entries.
* The combo box uses the background and foreground colors selected
* in the preferencs. 
*/
public class EntryComboBox
  extends WheelComboBox
{
    /**
     * Boxes are only added here, never removed, so the list keeps every box created reachable and
     * recolors each one, even boxes no longer on screen.
     */
    private static LinkedList<EntryComboBox> Instances
        = new LinkedList<EntryComboBox>();

    /**
    * Default ctor.
    */
    public EntryComboBox()
    {
        super();

          setBackground(ProgPreferences.singleton().entryBackColor());
          setForeground(ProgPreferences.singleton().entryForeColor());

        Instances.add(this);
    }

    public static void putBackColorAll(Color back)
    {
        Iterator<EntryComboBox> iter = Instances.iterator();
        while (iter.hasNext())
            { 
                EntryComboBox box = iter.next(); 
                box.setBackground(back);
            }
    }

    public static void putForeColorAll(Color fore)
    {
        Iterator<EntryComboBox> iter = Instances.iterator();
        while (iter.hasNext())
            { 
                EntryComboBox box = iter.next(); 
                box.setForeground(fore); 
            }
    }
}
