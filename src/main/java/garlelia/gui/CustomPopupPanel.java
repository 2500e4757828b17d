/*
 * Builds a popup panel whose item spacing scales with the screen and whose item colors and raised
 * bevel border come from the program preferences; its menu hooks do nothing.
 */
package garlelia.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

import garlelia.db.ProgPreferences;

import popup.PopupPanel;

/**
* A PopupPanel using the preference colors. 
*/
public class CustomPopupPanel
  extends PopupPanel
{ 
    public CustomPopupPanel() 
    {
          setHgap(20);
          setVgap(20);

          Toolkit tKit = Toolkit.getDefaultToolkit();
          Dimension screen = tKit.getScreenSize();
          // Both gaps are 1% of the screen width by integer division, e.g. 1920 gives 19,
          // replacing the 20 set above.
          setHgap(  screen.width /100);
          setVgap(   screen.width /100);

          setItemBackColor(ProgPreferences.singleton().panelBackColor());
          setItemForeColor(ProgPreferences.singleton().panelForeColor());

          setItemBorder(BorderFactory.createRaisedBevelBorder());    
    }

    public void handleMenu(String menuCmd) {}
    public JPopupMenu panelMenu() { return null; }
}
