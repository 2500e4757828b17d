/*
 * Search bar for the help panel: an indicator, a text field and Search and Clear buttons, laid out
 * left to right. One FindHandler serves both buttons and Enter in the field, sending the trimmed
 * text to the SelectionPanel's doFind or calling its clearFind. setSelPanel must be called before
 * the first action. The selection panel can report back through putIndicator, which colors and
 * labels the indicator.
 */
package help;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import swing.ColorButton;
import swing.EntryField;
import swing.Indicator;

// search for text functionality for the help panel

class FindPanel extends JPanel {

   private ColorButton jFindButton = null;
   private EntryField jFindField = null;
   private SelectionPanel iSelPanel = null;
   private ColorButton jClearButton = null;
   private Indicator jFindIndicator = null;

   /**
    * Clear empties both the field and the find. Search or Enter runs a find, or clears it when
    * getText returns null. Focus returns to the field after every action so the user can type
    * again.
    */
   private class FindHandler implements ActionListener {

      public void actionPerformed(ActionEvent event) {

         if (event.getSource() != getClearButton()) {
            String toFind = getFindField().getText();
            if (toFind == null) {
               iSelPanel.clearFind();
            } else {
               iSelPanel.doFind(toFind.trim());
            }
         } else {
            iSelPanel.clearFind();
            getFindField().setText("");
         }
         getFindField().requestFocus();
      }
   }

   /**
    * Components are added in this order, which fixes their left-to-right placement.
    */
   FindPanel() {

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(getFindIndicator());
      add(getFindField());
      add(getFindButton());
      add(getClearButton());

      FindHandler handler = new FindHandler();
      getFindButton().addActionListener(handler);
      getClearButton().addActionListener(handler);
      getFindField().addActionListener(handler);
   }

   void putIndicator(Color color, String text) {
      getFindIndicator().setBackground(color);
      getFindIndicator().setText(text);
      getFindField().requestFocus();
      repaint();
   }

   void putTextFont(Font font) {

      getFindField().setFont(font);
      getFindButton().setFont(font);
      getClearButton().setFont(font);
      // The indicator gets a bold monospaced font at the same size as the text font.
      Font indicator = new Font("Monospaced", Font.BOLD, font.getSize());
      getFindIndicator().setFont(indicator);
   }

   void setSelPanel(SelectionPanel newSelPanel) {
      iSelPanel = newSelPanel;
   }

   /**
    * Each getter builds its component on the first call and returns that same instance afterwards.
    */
   private ColorButton getClearButton() {
      if (jClearButton == null) {
         jClearButton = new ColorButton();
         jClearButton.setToolTipText("Clear found");
         jClearButton.setMnemonic('C');
         jClearButton.setText("Clear");
      }
      return jClearButton;
   }

   private ColorButton getFindButton() {
      if (jFindButton == null) {
         jFindButton = new ColorButton();
         jFindButton.setToolTipText("Find text");
         jFindButton.setMnemonic('S');
         jFindButton.setText("Search");
      }
      return jFindButton;
   }

   private EntryField getFindField() {
      if (jFindField == null) {
         jFindField = new EntryField();
         jFindField.setColumns(10);
      }
      return jFindField;
   }

   private Indicator getFindIndicator() {
      if (jFindIndicator == null) {
         jFindIndicator = new Indicator();
         jFindIndicator.setName("FindIndicator");
         jFindIndicator.setAlignmentX(Component.CENTER_ALIGNMENT);
      }
      return jFindIndicator;
   }
}
