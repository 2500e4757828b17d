package clp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.ToolTipManager;

import evnovia.StdColor;

import swing.ColorButton;
import swing.ColorPanel;
import swing.StatusBox;

class ScriptButton
    extends ColorButton
{
    private String iScript = null;
    private Clp iCmdProc = null;
    private String iHoverText = null;
    private ActionListener iActionHandler = new ActionHandler();

    // Active button is stored for a convenient reference:
    private static ScriptButton CurButton = null;
    
    // Buttons by script name:
    private static TreeMap<String, ScriptButton> Buttons =
        new TreeMap<String, ScriptButton>();
    
    // Colors of the active button while its script runs:
    private static final Color ACTIVEFORECOLOR = Color.white;
    private static final Color ACTIVEBACKCOLOR =
        StdColor.LIGHTBLUE.color();

    // Click a button to run associated script:
    
    public static String click(String label)
    {
        String name = null;
        
        ScriptButton button = Buttons.get(label);
        if (button != null)
        {
            // Runs the handler directly with a null event on the calling thread; the handler does
            // not read the event.
            button.iActionHandler.actionPerformed(null);
            name = button.getText();
        }
        else
        {
            String msg = "Button not found: " + label;
            StatusBox.singleton().showMsg(msg, true);

            // With no registered buttons there is no processor to log to, so the message only goes
            // to the status box.
            Iterator<ScriptButton> iter = Buttons.values().iterator();
            if (iter.hasNext())
            {
                button = iter.next();
                button.getCmdProc().logger().writeln(msg, true);
            }
        }
        
        return name;
    }

    // Call when one button has finished or canceled, to restore
    // the button GUI for all.
    
    public static void endCurButton()
    {
        if (CurButton != null)
        {
            // Restore normal colors:
            CurButton.setBackground(ColorPanel.backColorAll());
            CurButton.setForeground(ColorPanel.foreColorAll());
            // Also resets the font, although the handler does not change it.
            CurButton.setFont(fontAll());    
        }
        
        // Enable all buttons.
        for (ScriptButton button : Buttons.values())
        {
            button.setEnabled(true);
            button.setCursor(
                    Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        CurButton = null;
    }

    // Action listener executes a scripted command.
    
    private class ActionHandler
        implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            try {
                // This button is now active:
                CurButton = ScriptButton.this;

                // Disable all other buttons except for this one:
                for (ScriptButton button : Buttons.values())
                {
                    if (button != CurButton)
                        button.setEnabled(false);
                }

                // Highlight the active button:
                setBackground(ACTIVEBACKCOLOR);
                setForeground(ACTIVEFORECOLOR);

                // Show the wait cursor while the script runs:
                setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Runs synchronously, so the other buttons stay disabled until the script returns
                // or throws.
                iCmdProc.execFile(iScript);
                
                String msg = "Did " + CurButton.iScript;
                StatusBox.singleton().queueShowMsg(msg, false);

                // Called on both paths so the buttons are always re-enabled and the cursor reset.
                endCurButton();
                 
                }
            catch (Exception xcp)
                {
                endCurButton();
                
                // Only the exception class name is shown, not its message.
                StatusBox.singleton().queueShowMsg(
                    xcp.getClass().getName(), true);
                }
        }
    }

    // Show and hide mouse hover text as mouse enters and leaves button:
    
    private class MouseHandler
        extends MouseAdapter
    {
        public void mouseEntered(MouseEvent event)
        {
            ToolTipManager.sharedInstance().setEnabled(true);
            
            if (iHoverText != null)
                setToolTipText(iHoverText);
        }
        
        public void mouseExited(MouseEvent event)
        {
            // Disables tooltips for the whole application, which mouseEntered then turns back on.
            ToolTipManager.sharedInstance().setEnabled(false);
        }
    }

    public ScriptButton(String label, String script, 
                         String hoverText,
                         Clp cmdProc)
    {
        super(label);
        
        iScript = script;
        iCmdProc = cmdProc;
        iHoverText = hoverText;

        // Buttons are registered by script, so a second button with the same script replaces the
        // first in the registry, and click finds only the newer one.
        Buttons.put(script, this);
        
        addActionListener(iActionHandler);
        addMouseListener(new MouseHandler());
    }

    public Clp getCmdProc()
    {
        return iCmdProc;
    }
}
