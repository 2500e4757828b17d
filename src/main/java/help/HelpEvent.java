/*
 * Event passed to help listeners, carrying its source plus the tree node and title it concerns;
 * both stay null until their setters fill them.
 */
package help;

import java.util.EventObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class HelpEvent extends EventObject {

   private String iNodeTitle = null;
   private DefaultMutableTreeNode iNode = null;

   public HelpEvent(Object source) {
      super(source);
   }

   public void setNode(DefaultMutableTreeNode node) {
      iNode = node;
   }

   public DefaultMutableTreeNode node() {
      return iNode;
   }

   public String nodeTitle() {
      return iNodeTitle;
   }

   public void setNodeTitle(String nodeTitle) {
      this.iNodeTitle = nodeTitle;
   }
}
