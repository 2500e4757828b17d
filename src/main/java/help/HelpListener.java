package help;

import java.util.EventListener;

/**
 * A HelpListener has interest in various actions occurring in the help panel
 *
 */
public interface HelpListener extends EventListener {

   // whenever the user selects an item from the topics tree
   void selected(HelpEvent event);

   // whenever there is a io error loading a help file
   void ioError( HelpEvent event, Exception ex);

   // when the user closes the help window
   void windowClosing( HelpEvent event);
}
