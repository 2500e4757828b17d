package help;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.Frame;

import swing.StdScrollPane;

/**
  Display a simple help window with
  ok button returning to the
  calling window.

 **/

public class SimpleHelpWindow extends CenteredDialog
{

   public SimpleHelpWindow( Frame owner,
                            String title,
                            String helpFile,
                            HelpPrefs prefs) throws Exception
   {
     super( owner, title );
     // The node has an empty title; only its text from the help file is shown.
     HelpNode node = new HelpNode( "", helpFile );

     // Only an Ok button remains, and accepting just closes the dialog.
     removeCancelButton();
     putAcceptLabel("Ok",'O');

     TextPanel panel = new TextPanel( prefs );
     panel.putText( node.text() );
     StdScrollPane pane = new StdScrollPane( panel );
     addClientPanel( pane ) ;
   }

  /**
    Process a dialog accept condition.

   **/

  public void accept( DialogEvent event )
  {
    dispose();
  }

  /**
    Process a custom condition.

   **/

  public void custom( int index, DialogEvent event ) { /* empty method */ }
}
