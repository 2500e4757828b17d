/*
 * Top-level help view: a horizontal split with the topic SelectionPanel on the left and the
 * InfoPanel on the right, both styled from one HelpPrefs. The selection panel is given the info
 * panel so a chosen topic can be shown there. Listeners, the tree and node expansion are all
 * forwarded to the selection panel.
 */
package help;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JSplitPane;

import swing.ColorPanel;
import swing.SwingProgram;

/**
 * Help panel
 *
 */
public class HelpPanel extends ColorPanel {

   private JSplitPane jSplitPane = null;
   private InfoPanel jInfoPanel = null;
   private SelectionPanel jSelectionPanel = null;
   private HelpPrefs iPrefs = null;

   public HelpPanel(HelpPrefs prefs) {

      iPrefs = prefs;
      setLayout(new GridLayout(0, 1));
      setBackground( prefs.backColor());

      jInfoPanel = new InfoPanel( prefs);
      jInfoPanel.setBorder( SwingProgram.STDBORDER);

      jSelectionPanel = new SelectionPanel( prefs);
      jSelectionPanel.setInfoPanel(jInfoPanel);
      jSelectionPanel.setBorder( SwingProgram.STDBORDER);

      add(getSplitPane());
   }

   public void addHelpListener(HelpListener lis) {
      jSelectionPanel.addHelpListener(lis);
   }

   public void removeHelpListener(HelpListener lis) {
      jSelectionPanel.removeHelpListener(lis);
   }

   void putTree( HelpTree tree) {
      jSelectionPanel.setTree(tree);
   }

   void expandAllNodes() {
      jSelectionPanel.expandAllNodes();
   }

   /**
    * Selects the first row, then sets the divider to the tree's preferred width, but at least a
    * fifth of the screen, plus 10%. For example, a 1920-pixel screen and a 300-pixel tree give 384
    * plus 38, so 422.
    */
   void selectFirstTopic() {

      jSelectionPanel.topicsTree().setSelectionRow(0);

      Dimension treeSize = jSelectionPanel.topicsTree().getPreferredSize();
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

      int pos = treeSize.width;
      int minWidth = screen.width / 5;
      if (pos < minWidth) {
         pos = minWidth;
      }
      pos = pos + (pos / 10);
      getSplitPane().setDividerLocation(pos);
      jSelectionPanel.clearFind();
   }

   /**
    * Built once, on the first call; the constructor must create both panels before this runs.
    */
   private JSplitPane getSplitPane() {
      if (jSplitPane == null) {
         jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
         jSplitPane.setBackground(iPrefs.backColor());
         jSplitPane.add(jInfoPanel, JSplitPane.RIGHT);
         jSplitPane.add(jSelectionPanel, JSplitPane.LEFT);
      }
      return jSplitPane;
   }

}
