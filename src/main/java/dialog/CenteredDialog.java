package dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import evnovia.WindowPos;

import utilt.Utility;

public abstract class CenteredDialog extends JDialog implements DialogListener
{
  /*****************************************************************************************
  *
  * A class from which dialog windows can be derived which provides two buttons ("OK"
  * and "Cancel") along the bottom of the dialog.  The server may tailor the labels of
  * these buttons, enable/disable their use and install a handler for when either is
  * pressed by the user.
  * <P>
  * Subclass methods may also add primary content information in the form of a panel onto
  * the window which is the subclass's responsibility.  Content is normally added using
  * BorderLayout.CENTER.
  * <P>
  * The CenteredDialog reserves for itself the BorderLayout.SOUTH position and
  * that BorderLayout.CENTER belongs to the subclass of CenteredDialog.
  *
  ******************************************************************************************/
  private DialogButtons   jButtons     = new DialogButtons(true, true);
  private Component       iFocusComp   = null;
  private JComponent      jClientPanel = null;
  
  /**
   * This list of registered dialogs is what the *All setters walk over; dialogs created only pick
   * up the current colors and font.
   */
  private static LinkedList<CenteredDialog> Instances = new LinkedList<CenteredDialog>();
  private static Color       AllFore    = SystemColor.windowText;
  private static Color       AllBack    = SystemColor.window;
  private static Font        AllFont    = Utility.stdFont();
  
  //----------- Constructors ---------
  
  /** Default CenteredDialog. */
  public CenteredDialog() 
  { initialize(true);
  }
  
  /** Modal CenteredDialog with 1 arg. */
  public CenteredDialog(Dialog owner) 
  { super(owner);
    initialize(true);
  }
  
  /** Modal CenteredDialog with 1 arg. */
  public CenteredDialog(Frame owner) 
  { super(owner);
    initialize(true);
  }
  
  /** Modal CenteredDialog with 2 args. */
  public CenteredDialog(Frame owner, String title) 
  { super(owner, title);
    initialize(true);
  }

  /** Modal CenteredDialog with 3 args. */
  public CenteredDialog(Frame owner, String title, boolean modal) 
  { super(owner, title, modal);
    initialize(modal);
  }
  
  /** Modal CenteredDialog with 2 args. */
  public CenteredDialog(Frame owner, boolean modal) 
  { super(owner, modal);
    initialize(modal);
  }
  
  /** Adds or replaces the client panel with a new panel. 
    * @param comp Panel to put in place of current client panel.
    */
  public void addClientPanel(JComponent comp) 
  { jClientPanel.removeAll();
    jClientPanel.add(comp);
    jClientPanel.validate();
  }

  //----------- Override containing classes ---------
  
  /** Called by CenteredDialog when "Accept" button pressed. */
  public void accept(DialogEvent event)
    { }

  /** Adds a custom button to a CenteredDialog. 
    * @return custom button ID
    */
  public int addCustomButton(String label, char mnemonic, 
                             ImageIcon icon, String tip)
  { return jButtons.addCustomButton(label, mnemonic, icon, tip); }

  /** Adds a component to the dialog. */
  public int addComp(Component comp) { return jButtons.addComp(comp); }
  
  /** Enables or disables a custom button.
    * id ID of custom button to enable
    * enable Set true to enable the button and false to disable it.
    */
  public void enableCustomButton(int id, boolean enable) 
  { jButtons.enableCustomButton(id, enable); }

  /** Removes a custom button from the CenteredDialog. */
  public void removeCustomButton(int buttonID)
  { jButtons.removeCustomButton(buttonID); }

  /** Called by CenteredDialog when "Cancel" button pressed. */
  public void cancel(DialogEvent event)
  { dispose();
  }

  /** Centers a CenteredDialog window on the computer screen.
    * @param horzFrac horizontal fraction of the screen to use for width
    * @param vertFrac vertical fraction of the screen to use for height
    * @return the larger of actual dialog width or height.
    */
  public int center(double horzFrac, double vertFrac) 
  { Toolkit  tKit   = Toolkit.getDefaultToolkit();
    Dimension screen= tKit.getScreenSize();
    // Adding 0.5 before the cast rounds to the nearest pixel. For example, 0.5 of a 1366 wide
    // screen gives 683.
    int width = (int)(horzFrac * screen.getWidth() + 0.5);
    int height= (int)(vertFrac * screen.getHeight() + 0.5);
    setSize(width, height);
    // The offsets can go negative when the dialog is larger than the screen.
    int x = (int)(screen.getWidth()-width)/2;
    int y = (int)(screen.getHeight()-height)/2;
    setLocation(x, y);
    return Math.max(width, height);
  }
  
  /** Centers a CenteredDialog window on the computer screen.
    * @param horzFrac horizontal fraction of the screen to use for width
    * @param vertFrac vertical fraction of the screen to use for height
    * @param maxWidth maximum x size in pixels
    * @param maxHeight maximum y size in pixels
    * @return the larger of actual dialog width or height.
    */
  public int center(double horzFrac, double vertFrac, int maxWidth, int maxHeight) 
  { Toolkit  tKit   = Toolkit.getDefaultToolkit();
    Dimension screen= tKit.getScreenSize();
    int width = (int)(horzFrac * screen.getWidth() + 0.5);
    int height= (int)(vertFrac * screen.getHeight() + 0.5);
    // The caps are applied after the fractions, so a large screen does not make the dialog bigger
    // than the maximum size.
    if (width > maxWidth) width = maxWidth;
    if (height > maxHeight) height = maxHeight;
    setSize(width, height);
    int x = (int)(screen.getWidth()-width)/2;
    int y = (int)(screen.getHeight()-height)/2;
    setLocation(x, y);
    return Math.max(width, height);
  }
  
  /** Centers a CenteredDialog window on the computer screen using the specified size.
    * @param width dialog width in pixels
    * @param height dialog height in pixels
    * @return the larger of actual dialog width or height.
    */
  public int center(int width, int height)
  { Toolkit  tKit   = Toolkit.getDefaultToolkit();
    Dimension screen= tKit.getScreenSize();
    setSize(width, height);
    int x = (int)(screen.getWidth()-width)/2;
    int y = (int)(screen.getHeight()-height)/2;
    setLocation(x, y);
    return Math.max(width, height);
  }

  /** Positions a CenteredDialog window on the computer screen at the top of the
    * screen, using the full screen width.
    * @param vertFrac vertical fraction of the screen to use for height
    * @return the larger of actual dialog width or height.
    */
  public int centerTop(double vertFrac)
  { Toolkit  tKit   = Toolkit.getDefaultToolkit();
    Dimension screen= tKit.getScreenSize();
    int width = (int)screen.getWidth();
    int height= (int)(vertFrac * screen.getHeight() + 0.5);
    setSize(width, height);
    setLocation(0, 0);
    return Math.max(width, height);
  }
  
  /** Enables or disables all buttons of the CenteredDialog. */
  public void enableButtons(boolean enable) 
  { jButtons.enableButtons(enable);
    jButtons.repaint();
  }

  /** Enables or disables the "Accept" button. */
  public void enableAcceptButton(boolean enable) 
    { jButtons.enableAcceptButton(enable); }

  /** Enables or disables the "Cancel" button. */
  public void enableCancelButton(boolean enable)
    { jButtons.enableCancelButton(enable); }

  /** Overrides the label text and mnemonic for the "Accept" button. */
  public void putAcceptLabel(String newLabel, char mnemonic)
    { jButtons.putAcceptLabel(newLabel, mnemonic); }

  /** Overrides the label text and mnemonic for the "Cancel" button. */
  public void putCancelLabel(String newLabel, char mnemonic)
    { jButtons.putCancelLabel(newLabel, mnemonic); }

  /** Returns the component which will get focus (get keyboard responses) initially. */
  public Component focusComp() { return iFocusComp; }
 
  /** Sets the component which will get focus (get keyboard responses) initially. */
  public void setFocusComp(Component focusComp) { iFocusComp = focusComp; }
  
 
  //----------- Derived class methods ---------
  
  /** Called by CenteredDialog when a custom button pressed. */
  abstract public void custom(int buttonID, DialogEvent event);
  
  //----------- Protected methods ---------
  
  /** @return the dialog's stock buttons. */
  protected DialogButtons buttons()  
    { return jButtons; }
  
  
  /** Removes the cancel button. */
  public void removeCancelButton() 
    {  jButtons.removeCancelButton(); }
  
  /** Removes the accept button. */
  public void removeAcceptButton() 
    {  jButtons.removeAcceptButton(); }

  /** Sets the primary font for all elements of the Dialog. */
  public void setFont(Font font)
    { super.setFont(font);
      jButtons.setFont(font);
    }

  /** Sets a single custom button label for the Dialog. */
  public void putCustomLabel(String btnLabel, String newLabel)
    { jButtons.putCustomLabel(btnLabel, newLabel); }
  
  /** @return WindowPos to save window size and position recorded from previous 
    * session or null if not used.
    */
  public WindowPos windowPos()   { return null; }
  
  //----------- Class methods ---------
  
  /** @return the color to use for all dialog buttons. */
  public static Color buttonColor()
    { return SystemColor.control; }
  
  /** @return the color to use for backgrounds of all centered dialogs. 
    * @see #putBackColorAll
    */
  public static Color backColorAll()
    { return AllBack; }

  
  /** Sets the background color for all registered centered dialogs as well as new
    * ones which may be created.
    * @param back Background color
    * @see #backColorAll 
    */
  public static void putBackColorAll(Color back)
  { AllBack = back;
    for (CenteredDialog dialog : Instances)
    { dialog.setBackground(AllBack); 
      // The client panel is painted on its own, so it is recolored next to the dialog itself.
      dialog.getClientPanel().setBackground(AllBack);
    }
  }
  
  /** Sets the primary font for all elements of all registered centered dialogs. */
  public static void putFontAll(Font font)
  { AllFont = font;
    for (CenteredDialog dialog : Instances)
      dialog.setFont(AllFont);
  }
  
  /** Sets the foreground color for all registered centered dialogs.
    * @param fore Foreground color
    * @see #backColorAll 
    */
  public static void putForeColorAll(Color fore)
  { AllFore = fore;
    for (CenteredDialog dialog : Instances)
      dialog.setForeground(AllFore);
  }
  
  //----------- Private classes ---------
  
  private class WindowHandler extends WindowAdapter
  { //---- Override WindowAdapter.windowOpened to set focus. -----
    public void windowOpened(WindowEvent event)
    { if (!Instances.contains(CenteredDialog.this)) Instances.add(CenteredDialog.this);
      if (iFocusComp != null) iFocusComp.requestFocus();
    }

    //---- Override WindowAdapter.windowClosed to unregister the disposed dialog. -----
    public void windowClosed(WindowEvent event)
    { Instances.remove(CenteredDialog.this);
    }
  }

  //----------- Private methods ---------
  
  private void initialize(boolean modal)
  { setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); // pressing "x" (close window) closes it
    setModal(modal);
    Instances.add(this);

    getContentPane().setLayout(new BorderLayout());
    setBackground(AllBack);              // may be adjusted later
    // South holds the buttons and center holds the client panel; addClientPanel swaps only what is
    // inside that panel.
    getContentPane().add(jButtons, BorderLayout.SOUTH);
    // getClientPanel creates the panel here, before anything can call addClientPanel, which would
    // fail on a null panel.
    getContentPane().add(getClientPanel(), BorderLayout.CENTER);
    // The default size is half the screen in each direction; subclasses usually call center again
    // with their own size.
    center(.5, .5);
    jButtons.addButtonListener(this);
    // The focus component is asked for focus when the window opens, because a request made before
    // that has no effect.
    addWindowListener(new WindowHandler());
  }
  
  //---- Intializes subcomponent jClientPanel ------
  private JComponent getClientPanel() 
  { if (jClientPanel == null) 
    { GridLayout gridLayout = new GridLayout();
      jClientPanel = new JPanel();
      jClientPanel.setLayout(gridLayout);
      jClientPanel.setBackground(AllBack);
      // A single-row grid makes the one client component fill the whole center area.
      gridLayout.setRows(1);
    }
    return jClientPanel;
  }

}
