/*
 * Provides a vertical stack of MAXPERSONS combo boxes for person names, each backed by the
 * database's "persons" list. put first clears every box, then places the picture's persons in list
 * order, one box per person. fill walks all boxes in array order and turns every non-null
 * selection into a PersonGroup on the picture. Only one panel exists, reached through singleton().
 */
package garlelia.picinfogui;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import mlib.MAppMsg;

import evnovia.WheelComboBoxDb;

import garlelia.db.Database;
import garlelia.db.PersonGroup;
import garlelia.db.PicInfo;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import swing.WheelComboBox;

import utilt.Utility;

public class PersonsPanel extends JPanel
{
    /**
     * Sized from MAXPERSONS when the instance is created. The static constant already holds 30 at
     * that point because it is a compile-time constant.
     */
    private WheelComboBox[] iPersons = new WheelComboBox[MAXPERSONS];
   
    // Maximum number of persons whose names can be entered.
    public static final int MAXPERSONS = 30;  
  
    // Singleton
    private static PersonsPanel Singleton = null;

    
    public static PersonsPanel singleton()
    {
        if (Singleton == null) 
        {
            Singleton = new PersonsPanel();	
        }

        return Singleton;
    }
 
    
    // Fill in the persons info in picInfo.
    public void fill(PicInfo info)
    {
        LinkedList<PersonGroup> persons = new LinkedList<PersonGroup>();

        for (int i = 0; i < MAXPERSONS; ++i) 
        {
            PersonGroup person = new PersonGroup();
            // Boxes are read in array order, so names keep their on-screen order. An empty-string
            // selection is not null and passes this check.
            String selection = (String)iPersons[i].getSelectedItem();
            
            if (selection != null) 
            {
                person.setName(selection);
                persons.add(person);
            }
        }

        info.setPersons(persons);
    }

    
    // Place the persons information in picInfo into the fields.
    public void put(PicInfo picInfo)
    {
        for (int i = 0; i < MAXPERSONS; ++i) 
        {
            // Resetting every box to "" first means boxes beyond the picture's persons show empty
            // instead of keeping the previous picture's names.
            iPersons[i].setSelectedItem("");
        }

        LinkedList<PersonGroup> persons = picInfo.persons();
        int person = 0;
        Iterator<PersonGroup> iter = persons.iterator();
        
        while (iter.hasNext()) 
        {
            PersonGroup pGroup = iter.next();
            WheelComboBox box = iPersons[person];
            // The name is added to the box's item list before being selected.
            box.addItem(pGroup.getName());
            box.setSelectedItem(pGroup.getName());
            ++person;
        }
    }

    
    // Enable or disable all the fields.
    public void setEnabled(boolean enabled)
    {
        for (int i = 0; i < MAXPERSONS; ++i) 
        {
            iPersons[i].setEnabled(enabled);
            // Enabling and editability are switched together, so a disabled box also cannot be
            // typed into.
            iPersons[i].setEditable(enabled);
        }
    }

    
    // Constuctor
    private PersonsPanel()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        for (int i = 0; i < MAXPERSONS; ++i) 
        {
            WheelComboBox box = new WheelComboBox();
            // Boxes start non-editable; setEnabled(true) makes them editable later.
            box.setEditable(false);
            
            try
            {
                // Each box asks the database for the "persons" list. If this throws, the failure
                // is logged and that box is neither stored in the array nor added to the panel.
                WheelComboBoxDb db = Database.singleton().comboDb("persons");
                box.setDb(db, true);
                iPersons[i] = box;
                add(iPersons[i]);
            }
            
            catch (Exception xcp)
            {
                MAppMsg msg = BpmMsgs.get("startup");
                Main.singleton().logger().writeln(msg.format(Utility.xcpMsg(xcp)));
            } 
        } // for     
    }
}
