/*
 * Shows a find field above a scrollable tree of help topics, searches the topics' text, colours
 * the matching rows, and reports the chosen topic to an InfoPanel and to registered listeners. The
 * constructor builds the find panel and tree lazily through the get methods, and setTree then
 * installs the topic hierarchy. setTree must come before a search, and setInfoPanel before a
 * non-empty search, clearFind or a selection, since these use the root and the info panel without
 * null checks. doFind fills the shared list of found nodes, which the custom renderer reads on
 * every repaint.
 */
package help;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import mlib.MString;

import swing.StdScrollPane;

import utilt.Utility;

/**
  Panel with the find field and the help topics tree.

 **/

class SelectionPanel extends JPanel
{
  private FindPanel                 jFindPanel    = null;

  private JTree                     jHelpTopics   = null ;
  private JScrollPane               jScrollPane   = null ;

  private DefaultMutableTreeNode    iHelpRoot     = null ;
  private InfoPanel                 iInfoPanel    = null ;

  private HelpPrefs                 iPrefs        = null ;
  /**
   * Listeners are notified in the order added; adding one twice notifies it twice, and removal
   * drops only the first occurrence.
   */
  private LinkedList<HelpListener>  iLis          = new LinkedList<HelpListener>();
  /**
   * Stays null until the first non-empty search, and the renderer skips highlighting while it is
   * null; each search makes a new list, while clearFind only empties it.
   */
  private LinkedList<DefaultMutableTreeNode> iNodesFound = null ;

  /**
   * Blank indicator text; a search with no match shows "?" instead.
   */
  private static final String EMPTYSTR   = " ";

  /**
    Default panel layout.

   **/

  SelectionPanel( HelpPrefs prefs )
  {
    iPrefs = prefs ;

    setLayout(new BorderLayout());
    setBackground(iPrefs.backColor());

    add( getFindPanel(), "North" ) ;
    add( getScrollPane(), "Center" ) ;

    // add Java listeners


    TreeSelectionModel selModel = getHelpTopics().getSelectionModel();
    // Single selection lets the handler take the one selection path as the chosen topic.
    selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    getHelpTopics().addTreeSelectionListener(new SelectionHandler());


    // The tree shows nothing until setTree supplies a model.
    getHelpTopics().setModel(null);
    getFindPanel().setSelPanel( this );
  }

  /**
    Add a HelpListener.

   **/

  void addHelpListener( HelpListener lis )
  {
    iLis.add( lis );
  }

  /**
    Return the topics JTree.

   **/
  JTree topicsTree() { return getHelpTopics() ; }

  /**
    Remove a HelpListener.

   **/

  void removeHelpListener( HelpListener lis )
  {
    iLis.remove( lis );
  }

  void setTree( HelpTree tree )
  {
    iHelpRoot = tree.root();

    getHelpTopics().setModel(new DefaultTreeModel(iHelpRoot));
    // The renderer reads the prefs and the found list at paint time, so later searches only need a
    // repaint.
    getHelpTopics().setCellRenderer(new TopicsTreeRenderer());

    validate();
  }

  /**
    Note the InfoPanel.

   **/

  void setInfoPanel( InfoPanel newInfoPanel )
  {
    iInfoPanel = newInfoPanel ;
  }

  /**
    Clear the find operation resuts.

   **/

  void clearFind()
  {
    if ( iNodesFound != null )
      iNodesFound.clear();

    // Resets the indicator and the info panel's highlighting; with the list emptied, the repaint
    // draws no row in the found colour.
    getFindPanel().putIndicator( SystemColor.control, EMPTYSTR );
    iInfoPanel.putFoundText(null);
    getHelpTopics().repaint();
  }

  /**
    Expand all topic nodes.

   **/
  void expandAllNodes()
  {
    Utility.expandOrCollapse( jHelpTopics, true );
  }

  /**
    Find text.

   **/

  boolean doFind( String text )
  {
    boolean found = false ;

    // reset the find indicator
    getFindPanel().putIndicator( SystemColor.control, EMPTYSTR);

    // Empty text only resets the indicator and returns false, leaving any earlier found list in
    // place.
    if ( text.length() > 0 )
    {
      getFindPanel().putIndicator( Color.yellow, EMPTYSTR );
      iNodesFound = new LinkedList<DefaultMutableTreeNode>();
      // The search text is tokenized like the help text, so contains compares runs of tokens,
      // case-insensitively, allowing a one-character length difference and trailing punctuation,
      // e.g. "model" matches "Model,".
      TaggedText ttext = TaggedText.parseText( text );

      // search the help tree for nodes that contain the text

      Enumeration<TreeNode> nodes = iHelpRoot.breadthFirstEnumeration();
      // The hidden root's user object is never examined; each other node must hold a HelpNode, and
      // nodes with null text are skipped.
      nodes.nextElement();  // skip over the root node

      while (nodes.hasMoreElements())
      {
        DefaultMutableTreeNode ele       = (DefaultMutableTreeNode)nodes.nextElement();
        HelpNode               node      = (HelpNode)ele.getUserObject();
        TaggedText             helpText  = node.text() ;

        if ( ( helpText != null ) && helpText.contains(ttext) )
          iNodesFound.add( ele );
      }
      // Repaints so the renderer colours the new matches, or clears the old ones when none are
      // found.
      getHelpTopics().repaint();

      if ( iNodesFound.size() > 0 )
      {
        iInfoPanel.putFoundText(ttext);
        getFindPanel().putIndicator( iPrefs.foundColor(), EMPTYSTR);
        found = true;
      }
      else
      {
        iInfoPanel.putFoundText(null);
        getFindPanel().putIndicator( SystemColor.control, "?");
      }
    }
    return found;
  }

  /**
    Size tree row based on image sizes.

   **/

  private void fixTreeRowHeight()
  {
    // Row height is the taller icon, or the font size when there is no icon, plus spacing.
    // Example: no icons, a 12-point font and a screen 1280 wide give 12 + 6 + 3 = 21; 16-pixel
    // icons on a screen 1024 wide give 16 + 3 = 19.
    int iconHeight = 0 ;
    if ( iPrefs.leafIcon() != null )
      iconHeight = iPrefs.leafIcon().getIconHeight();
    if (    (iPrefs.parentIcon() != null )
         && (iPrefs.parentIcon().getIconHeight() > iconHeight) )
    {
      // take the parent icon as the basis
      iconHeight = iPrefs.parentIcon().getIconHeight();
    }
    int rowHeight = iPrefs.textFont().getSize();
    if ( iconHeight > rowHeight )
      rowHeight = iconHeight ;

    int space = 3 ; // space between rows
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    if ( screen.width > 1024 )
    {
      // use more space, this is a higher screen resolution
      space = 6 ;
    }

    // When any icon exists its height is used even if the font is larger.
    if ( iconHeight > 0 )
    {
      // use the icon size
      rowHeight = iconHeight ;
    }
    else
    {
      // use some more space
      space += 3 ;
    }
    getHelpTopics().setRowHeight( rowHeight + space );
  }

  /**
    Implements specialized tree renderer.

   **/

  private class TopicsTreeRenderer implements TreeCellRenderer
  {
    /**
     * Builds a new label for each row: the title, an icon chosen by leaf status, a bold header
     * font (bold italic when selected), and the found colour from hilightFind.
     */
    public Component getTreeCellRendererComponent( JTree tree,
                                                   Object value,
                                                   boolean selected,
                                                   boolean expanded,
                                                   boolean leaf,
                                                   int row,
                                                   boolean hasFocus)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      HelpNode helpNode = (HelpNode)node.getUserObject();
      JLabel renderer = new JLabel( helpNode.title() );

      if (leaf)
      {
        if (iPrefs.leafIcon()!= null )
          renderer.setIcon( iPrefs.leafIcon());
      }
      else
      {
        if ( iPrefs.parentIcon()!=null)
          renderer.setIcon(iPrefs.parentIcon());
      }

      renderer.setOpaque(true);
      renderer.setText(helpNode.title());
      renderer.setBackground( iPrefs.backColor() );
      renderer.setForeground( iPrefs.textColor() );

      if (! selected)
      {
        Font font = iPrefs.headerFont().deriveFont(Font.BOLD );
        renderer.setFont( font );
      }
      else
      {
        // the selected topic is shown bold italic
        Font select = iPrefs.headerFont().deriveFont(Font.ITALIC + Font.BOLD);
        renderer.setFont( select );
      }

      if ( iNodesFound != null )
      {
        hilightFind( node, expanded, renderer );
      }
      return renderer;
    }

    /**
      Highlight help nodes to show found indicators.

     **/

    private boolean hilightFind( DefaultMutableTreeNode node,
                                 boolean expanded,
                                 JLabel renderer )
    {
      boolean done = false ;
      Iterator<DefaultMutableTreeNode> iter = iNodesFound.iterator();

      while (iter.hasNext() && ! done )
      {
        if ( node.equals(iter.next()) )
        {
          renderer.setForeground( iPrefs.foundColor() );
          done = true ;
        }
      }

      // A collapsed parent takes the found colour when any descendant matched, so hidden matches
      // stay visible; an expanded parent does not, since its children show their own colour.
      if ( ! done && ! expanded && childMatches(node) )
      {
        // show foundColor so it's obvious that children match the find
        renderer.setForeground( iPrefs.foundColor() );
      }

      return done ;
    }

    /**
      See if any children match the found result.

     **/

    private boolean childMatches( DefaultMutableTreeNode node )
    {
      // Recursive depth-first walk of the descendants; DefaultMutableTreeNode does not override
      // equals, so matching is by identity against the nodes stored by doFind.
      boolean found = false ;
      Enumeration<TreeNode> children = node.children();

      while ( children.hasMoreElements() && ! found )
      {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
        Iterator<DefaultMutableTreeNode> iter = iNodesFound.iterator();

        while (iter.hasNext() && ! found )
        {
          found = child.equals(iter.next());
        }
        if ( ! found )
        {
          // drill down
          found = childMatches(child);
        }
      }
      return found ;
    }
  }

  /**
    Implements tree selection listener.

   **/

  private class SelectionHandler implements TreeSelectionListener
  {
    /**
     * Shows the chosen node in the info panel, then sends listeners an event carrying the node and
     * its full title path.
     */
    public void valueChanged(TreeSelectionEvent event)
    {
      TreePath selection = getHelpTopics().getSelectionPath();
      // A cleared selection gives a null path and is ignored.
      if ( selection != null )
      {
        Object                 lastComp = selection.getLastPathComponent();
        DefaultMutableTreeNode node     = (DefaultMutableTreeNode)lastComp;
        HelpNode               helpNode = (HelpNode)node.getUserObject();

        iInfoPanel.show( helpNode );  // show the selected help node

        HelpEvent evnt = new HelpEvent( SelectionPanel.this );

        evnt.setNode( node );
        // The path starts at the root, so its title is included even though the root is hidden;
        // root "Help", topic "Tree", child "Find" gives "Help - Tree - Find".
        Object[] treePath = node.getPath();

        MString path = new MString();
        int count = 0;
        for ( Object obj: treePath )
        {
          if ( count > 0 )
            path.concat( " - ");
          DefaultMutableTreeNode anObj = (DefaultMutableTreeNode)obj;
          helpNode = (HelpNode)anObj.getUserObject();
          path.concat( helpNode.title() );
          ++count;
        }
        evnt.setNodeTitle( path.toString() );

        // notify each help listener

        Iterator<HelpListener> iter = iLis.iterator();
        while ( iter.hasNext() )
        {
          HelpListener lis = iter.next();
          lis.selected( evnt );
        }
        // Clearing the font first makes the next setFont a real property change even when the bold
        // font equals the current one.
        jHelpTopics.setFont(null);
        jHelpTopics.setFont(iPrefs.textFont().deriveFont(Font.BOLD));
      }
    } // end method valueChanged
  }

  /**
   * Lazy creators: the constructor calls them in order, and each later call returns the same
   * instance.
   */
  private FindPanel getFindPanel()
  {
    if (jFindPanel == null)
    {
      jFindPanel = new FindPanel();
      jFindPanel.setBackground( iPrefs.backColor() );
      jFindPanel.putTextFont( iPrefs.headerFont() );
    }
    return jFindPanel;
  }

  private JTree getHelpTopics()
  {
    if (jHelpTopics == null)
    {
      jHelpTopics = new JTree();
      jHelpTopics.setBackground( iPrefs.backColor() );
      jHelpTopics.setBounds(0, 0, 160, 120);
      jHelpTopics.setForeground( iPrefs.textColor() );
      jHelpTopics.setRootVisible(false);

      // jHelpTopics is assigned before this call, so the getHelpTopics call inside it returns this
      // tree instead of recursing.
      fixTreeRowHeight();
    }
    return jHelpTopics;
  }

  private JScrollPane getScrollPane()
  {
    if (jScrollPane == null)
    {
      jScrollPane = new StdScrollPane();
      jScrollPane.setBackground( iPrefs.backColor() );
      // jScrollPane is already set here, so this inner call returns the same pane.
      getScrollPane().setViewportView(getHelpTopics());
    }
    return jScrollPane;
  }
}
