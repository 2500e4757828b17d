package dialog;

import help.HelpPrefs;
import help.TaggedText;
import help.TextPanel;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import swing.StdScrollPane;

public class MsgDialog extends CenteredDialog
{
  /*****************************************************************************************
  *
  * A specialized dialog for displaying a message panel.  The client can also choose to
  * remove the "Cancel" button.
  *
  ******************************************************************************************/
  private TextPanel iText = null;
  
  //----------- Constructor -----------
  public MsgDialog(JFrame owner, String title, TaggedText text, HelpPrefs prefs)
  { super(owner, title, true);  // modal=true
    iText = new TextPanel(prefs);
    JScrollPane client = new StdScrollPane(iText);
    addClientPanel(client);
    center(0.4, 0.15);
    // A null text leaves the panel empty; putText can fill it later.
    if (text != null) iText.putText(text);
    setFocusComp(iText);
  }
  
  /**
   * This form uses default help prefs and no initial text.
   */
  public MsgDialog(JFrame owner, String title)
  { this(owner, title, null, new HelpPrefs());    
  }
  
  //------- Other methods ------------
  
  public void putText(TaggedText text) { iText.putText(text); }
  
  //----------- Override containing classes ---------
  
  /** Called by CenteredDialog when "Accept" button pressed. */
  public void accept(DialogEvent event)
  { dispose();
  }
  
  //----------- Override DialogListener method ---------
  
  public void custom(int buttonID, DialogEvent event) { }

  /** Removes the "Cancel" button. */
  public void removeCancelButton() { buttons().removeCancelButton(); }


} // end MsgDialog
