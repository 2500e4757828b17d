package dialog;

import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import swing.PanelLabel;
import swing.SwingProgram;

public class ConfirmDialog extends CenteredDialog
{
  /*****************************************************************************************
  *
  * A specialized dialog for asking the user for a confirmation of an action about to be
  * initiated.
  *                                                                 
  ******************************************************************************************/
  private JLabel  iMsg      = new JLabel();
  private JPanel  iMsgPanel = new JPanel();
  private boolean iAccepted = false;
  
  //----------- Private classes -----------
  
  private class MsgPanel extends JPanel
  { //---- Constructor --------------
    MsgPanel(Icon icon, String msg) 
    { setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      add(Box.createHorizontalStrut(10));
      add(new JLabel(icon));
    
      add(Box.createHorizontalStrut(10));

      setBackground(backColorAll());

      iMsg.setForeground(SystemColor.windowText); 
      iMsg.setBackground(backColorAll());
      iMsg.setForeground(SystemColor.windowText);
      iMsg.setHorizontalAlignment(SwingConstants.CENTER);
      iMsg.setText(msg);
      iMsg.setOpaque(true);

      add(iMsg);
    }
  }
  
  //----------- Constructor -----------
  public ConfirmDialog(Frame owner, String title, String msg, Icon icon)
  { super(owner, title, true);  // modal=true
    // The panel built in the field initializer is replaced here; only the MsgPanel is shown.
    iMsgPanel = new MsgPanel(icon, msg);
    addClientPanel(iMsgPanel);
    iMsgPanel.setBorder(SwingProgram.STDBORDER);
    center(0.4, 0.15);
    // Setting the font also goes to iMsg through the override, so the buttons and message match.
    setFont(PanelLabel.fontAll());
    setFocusComp(iMsgPanel);
  }
    
  //----------- Override CenteredDialog methods ---------

  public void setFont(Font font)
  { super.setFont(font);
    iMsg.setFont(font);
  }
  
  //----------- Override containing classes ---------
  
  /** Called by CenteredDialog when "Accept" button pressed. */
  public void accept(DialogEvent event)
  { iAccepted = true;
    dispose();
  }
  
  /** Shows the dialog and returns whether the accept button was pressed. */
  public boolean display()
  { iMsg.setFont(getFont());
    // The dialog is modal, so this returns only after it closes, and iAccepted then tells whether
    // Accept was pressed.
    super.setVisible(true);
    return iAccepted;
  }
  
  //----------- Override DialogListener method ---------
  
  public void custom(int buttonID, DialogEvent event) { }
  
  public void putAcceptLabel(String newLabel, char mnemonic)
  { buttons().putAcceptLabel(newLabel, mnemonic); }

} // end ConfirmDialog
