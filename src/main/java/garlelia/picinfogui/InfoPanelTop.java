package garlelia.picinfogui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import mlib.MString;

import evnovia.WheelComboBoxDb;

import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;

import swing.DatePanel;
import swing.EntryField;
import swing.PanelLabel;
import swing.WheelComboBox;

// Panel with prompts on the left and entry fields on the right.
public class InfoPanelTop extends JPanel
{
    /**
     * One label per display field, in the order of the preferences list, so rows line up with the
     * combo boxes in Fields.
     */
    private class Prompts extends JPanel
    {
    	public Prompts()
    	{
            super();
            // Zero rows with one column lets the grid grow by one row per added component.
            setLayout(new GridLayout(0, 1));
    		ProgPreferences pref = ProgPreferences.singleton();
            Iterator<String> iter = pref.dispFields().iterator();
		
            while (iter.hasNext())
            {
    			String fieldName = iter.next();
    			MString work = new MString(fieldName);
    			// Capitalizes the first letter, e.g. "place" is shown as "Place:".
    			work.capFirstChar();
    			add(new PanelLabel(work.toString(), ':'));
            }
        }
	}
		
    
    /**
     * Combo boxes are keyed by field name in iComboBoxes; the date, notes and link fields are
     * added later by the first put.
     */
    private class Fields extends JPanel
    {
        private EntryField iNotesField = new EntryField();
        private EntryField iLinkField = new EntryField();
        private DatePanel iDatePanel = new DatePanel(true, false);
    	
        public Fields()
        {
    	    super();
            setLayout(new GridLayout(0, 1));

            ProgPreferences pref = ProgPreferences.singleton();
            
    	    // Get enabled entry parameters
            Iterator<String> iter = pref.dispFields().iterator();
            while(iter.hasNext())
            {
                String fieldName = iter.next();

                // Make combobox for entry fields which we can bring down a list of items.
                WheelComboBox box = new WheelComboBox();
                // Each field gets the shared combo list database stored under its own name.
                WheelComboBoxDb db = Database.singleton().comboDb(fieldName);
                box.setDb(db, true);
                add(box);
                iComboBoxes.put(fieldName, box);       	
            }
      	}

        
      	// Set all fields enabled or not.
      	public void setEnabled(boolean enabled)
        {
      	    ProgPreferences pref = ProgPreferences.singleton();
                
      	    // Iterates the shared map, so it also covers every box added by the constructor.
      	    Collection<WheelComboBox> c = iComboBoxes.values();
            Iterator<WheelComboBox> iter = c.iterator();
            
            while (iter.hasNext())
            {
            	WheelComboBox box = iter.next();
            	box.setEnabled(enabled);
            	box.setEditable(enabled);
            }
            
            iNotesField.setEnabled(enabled);
            
            if (enabled)
            {
                iNotesField.setBackground(pref.entryBackColor());
            }
            else 
            {
                // Disabled notes and link fields get a fixed light grey instead of the preference
                // colour.
                iNotesField.setBackground(CustomBack);
            }
            
            iLinkField.setEnabled(enabled);
            
            if (enabled)
            {
                iLinkField.setBackground(pref.entryBackColor());
            }
            else 
            {
                iLinkField.setBackground(CustomBack);
            }
            
            iDatePanel.setEnabled(enabled);
      	}

        
        // Return an error message if one or more of the entry fields are invalid. 
        // If all fields are valid null is returned.
        public String testIfValid()
        {
            return iDatePanel.testIfValid();
        }
        
        
      	// Place the contents of the fields into picInfo
      	private void fill(PicInfo info)
        {
       		// Only fields that PicInfo knows by this name are written; unknown names give null and
       		// are skipped.
       		Collection<Map.Entry<String, WheelComboBox>> c = iComboBoxes.entrySet();
            Iterator<Map.Entry<String, WheelComboBox>> iter = c.iterator();
            
            while (iter.hasNext())
            {
            	Map.Entry<String, WheelComboBox> entry = iter.next();
            	PicInfo.ComboField field = info.comboField(entry.getKey());
            	
            	if (field != null)
                {  
                    // Assumes the box holds a String; a null selection is stored as an empty
                    // value.
                    String value = ((String)entry.getValue().getSelectedItem());
                    value = (value == null) ? "" : value.trim();
                    field.setValue(value);
            	}
            }

        	info.setNotes(iNotesField.getText());
        	info.setLink(iLinkField.getText());
        	info.setYear(iDatePanel.obtainYear());
        	info.setUncer(iDatePanel.obtainUncer());
        	info.setMonth(iDatePanel.obtainMonth());
        	info.setDay(iDatePanel.obtainDay());
        	info.setHour(iDatePanel.obtainHour());
        }
		
        
        // Set the contents of the fields to the values in picInfo.
        private void put(PicInfo picInfo)
        {
            // The static flag makes the extra prompts and fields be added once per run, which
            // keeps the left and right grids in step.
            if (!FieldsAdded)
            {
                // Add prompts for the date, notes and link fields to the left panel.
                iPrompts.add(new PanelLabel("Date",  ':'));
                iPrompts.add(new PanelLabel("Notes", ':'));
                iPrompts.add(new PanelLabel("Link",  ':'));
			
                // Add the date, notes and link fields to the right panel.
                iFields.add(iDatePanel);
			
                JScrollPane spane = new JScrollPane(iNotesField);
                spane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                iFields.add(spane);
			
                iFields.add(iLinkField);
                FieldsAdded = true;
            }		
		
            Collection<Map.Entry<String, WheelComboBox>> c = iComboBoxes.entrySet();
            Iterator<Map.Entry<String, WheelComboBox>> iter = c.iterator();
            
            while (iter.hasNext()) 
            {
                Map.Entry<String, WheelComboBox> entry = iter.next();
                PicInfo.ComboField field = picInfo.comboField(entry.getKey());
            	
                if (field != null) 
                {
                    WheelComboBox box = entry.getValue();
                    // Removes an empty entry and clears the selection before showing the new
                    // value.
                    box.removeItem("");
                    box.setSelectedItem("");
                    String value = field.value().toString();
                    
                    // Compares references, not contents, and the adjusted value is not the one
                    // passed to setSelectedItem.
                    if (value == "")  // "" makes an empty box.
                    {
                        value = " ";
                    }
                    
                    box.setSelectedItem(field.value().toString());
                    //Note the displayed value may change if updated in updateComboBoxes.
                }
            }

            iNotesField.setText(picInfo.notes());
            iLinkField.setText(picInfo.link());
            // The date panel is cleared first so parts missing from picInfo do not keep old
            // values.
            iDatePanel.clear();
            iDatePanel.putYear(picInfo.year());
            iDatePanel.putUncer(picInfo.uncer());
            iDatePanel.putMonth(picInfo.month());
            iDatePanel.putDay(picInfo.day());
            iDatePanel.putHour(picInfo.hour());
      	} // ......................................................................put
    }	// ........................................................................Fields
	

	  // Singleton
	  private static InfoPanelTop Singleton = null;
	  
	  /**
	   * Lazily created, not synchronized; call from the event thread.
	   */
	  public static InfoPanelTop singleton()
	  {
		  if (Singleton == null) 
		  {
			  Singleton = new InfoPanelTop();	
		  }
		  
		  return Singleton;
	  }

	  
	  // Background of disabled notes and link fields.
	  private static Color CustomBack = new Color(240, 240, 240);
	  
	  private Fields iFields = null;
	  private Prompts iPrompts = null;
	  
	  // The map has tag name/WheelComboBox pairs. 
	  private TreeMap<String, WheelComboBox> iComboBoxes = new TreeMap<String, WheelComboBox>();	
	  /**
	   * Static while the panel is a singleton; a second instance would never get its extra fields.
	   */
	  private static boolean FieldsAdded = false;
	  
	  
	  // Constructor
	  private InfoPanelTop()
	  {
		  super();
		  setBackground(ProgPreferences.singleton().dialogColor());
		  setLayout(new BorderLayout());
		  iPrompts = new Prompts();
	      iFields = new Fields();
	      add(iPrompts, BorderLayout.WEST);
	      add(iFields, BorderLayout.CENTER);
	  }

	  
	  public void clear()
	  {
		  // A fresh PicInfo is used as the empty record to blank every field.
		  PicInfo tmp = new PicInfo();
		  put(tmp);
	  }
	  
	  
	  // Place currently entered data into the PicInfo object provided.
	  public void fill(PicInfo info)
	  {
		  iFields.fill(info);
	  }

	  
	  public void put(PicInfo picInfo)
	  {
		  iFields.put(picInfo);
	  }
	  
	  
	  // Set all fields enabled or not.
	  public void setEnabled(boolean enabled)
	  {
		  iFields.setEnabled(enabled);
	  }

	  
	  // Return an error message if one or more of the entry fields are invalid. 
	  // If all fields are valid null is returned.
	  public String testIfValid()
	  {
		  return iFields.testIfValid();
	  }
	  
	  
	  // Refill all the combo boxes with the non-empty values of the given infos.
	  public void updateComboBoxes(Collection<PicInfo> infos) 
	  {
		  // Clear all the combo boxes. This resets the entries so only current entries are listed.
		  Collection<Map.Entry<String, WheelComboBox>> c = iComboBoxes.entrySet();
		  // Every box is cleared first, so afterwards it lists only values from the given infos.
		  Iterator<Map.Entry<String, WheelComboBox>> iter = c.iterator();
		  
		  while (iter.hasNext())
		  {
			  Map.Entry<String, WheelComboBox> entry = iter.next();
			  WheelComboBox box = entry.getValue();
			  box.clear();
		  }
		  
		  Iterator<PicInfo> iter2 = infos.iterator();
		  
		  while (iter2.hasNext()) 
		  {
			  PicInfo info = iter2.next();
			  c = iComboBoxes.entrySet();
			  iter = c.iterator();
			  
			  while (iter.hasNext()) 
			  {
				  Map.Entry<String, WheelComboBox> entry = iter.next();
				  PicInfo.ComboField field = info.comboField(entry.getKey());
				  
				  if (field != null) 
				  {
					  WheelComboBox box = entry.getValue();
					  MString value = field.mValue();
					  
					  // Empty values are skipped so the lists never get blank entries.
					  if (!value.equals("")) 
					  {
						  // Duplicates are not filtered here; any de-duplication depends on
						  // WheelComboBox.
						  box.addItem(value.toString());
					  }
				  }
			  }
		  }
	  }


}  // ......................................................................InfoPanelTop
