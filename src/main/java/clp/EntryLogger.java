/*
 * Shows log text in a read-only monospaced area with a command field beneath it, and acts as an
 * MLogging sink. Text typed into the field is trimmed and run through the assigned Clp, with the
 * field disabled until execLine returns; failures go to the status box and are logged as error
 * lines. All output passes through writeln, which filters repeats, adds the prefix and error
 * marker, appends on the event dispatch thread and forwards to any linked logger.
 */
package clp;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import mlib.MLogging;

import swing.ColorPanel;
import swing.EntryField;
import swing.PanelLabel;
import swing.StatusBox;
import swing.StdScrollPane;
import swing.SwingProgram;

import utilt.Utility;

// An EntryLogger is an output logger shown in a text area, with a
// command entry field below it. Commands entered are run by the
// assigned Clp, and log messages written to it are echoed in the area.

public class EntryLogger
    extends ColorPanel
    implements MLogging
{
    /**
     * Stays null until setClp is called; until then every entered command is rejected with a
     * status message and the field is simply cleared.
     */
    private Clp iClp = null;
    private EntryField iCmdField = null;
    private JTextArea iTextArea = new JTextArea();
    private JScrollPane iPane = null;

    // Consider repeat messages only once:
    private boolean iFilterRepeats = true;
    /**
     * Last message actually written, held before the prefix and error marker are added; the
     * comparison ignores case, so with filtering on, "Done" followed by "done" shows only the
     * first.
     */
    private String iPrevMsg = "";

    // Forwards messages to a linked logger;
    private MLogging iLinked = null;

    // Prefixes each message line:
    private String iPrefix = "";

    private static final String CLEARCMD = "clear";

    /**
     * Runs on the event dispatch thread when Enter is pressed; execLine is called synchronously,
     * so the window is blocked until the command returns, and the field is cleared, re-enabled and
     * refocused on every path, including the no-Clp and blank-input cases.
     */
    private class EntryHandler
    implements ActionListener
    {
    public void actionPerformed(ActionEvent event)
        {
        if (iClp == null)
        StatusBox.singleton().showMsg("CLP not selected", true);
        else
        {
            String cmdStr = iCmdField.getText().trim();
            if (cmdStr.length() > 0)
            {
            // Typing clear in any letter case resets the area to a lone ">", unlike clear(), which
            // leaves it empty.
            if (cmdStr.equalsIgnoreCase(CLEARCMD))
                {
                iTextArea.setText(">");
                }
            else
                {
                StatusBox.singleton().showMsg(
                    "Running " + cmdStr + "...", false);

                iCmdField.setEnabled(false);

                try {
                    iClp.execLine(cmdStr);

                    StatusBox.singleton().queueShowMsg(
                    "Completed " + cmdStr, false);

                    }
                catch (Exception xcp)
                    {
                                    // The failure is queued for the status box and also written as
                                    // an error line, so it stays visible in the log.
                                    StatusBox.singleton().queueShowMsg(
                                         Utility.xcpMsg(xcp), true);;
                                    writeln(Utility.xcpMsg(xcp), true);
                    }
                }

            // Only nonblank input reaches the history, whether it succeeded, failed or was the
            // clear command.
            iCmdField.addHistory(cmdStr);
            }
        }
        iCmdField.setText("");
        iCmdField.setEnabled(true);
        iCmdField.requestFocus();
        }
    }

    // Adds text to the text area on the event dispatch thread.

    private class Updater
    extends Thread
    {
    /**
     * Updater is only handed to invokeLater, which calls run on the event dispatch thread; no
     * separate thread is started.
     */
    private String iMsg = null;

    public Updater(String msg)
    {
        iMsg = msg;
    }

    public void run()
    {
        // Append text:
        if (iMsg.length() > 0)
        iTextArea.append(iMsg + "\r\n");

        // Scroll:
        JScrollBar bar = iPane.getVerticalScrollBar();
        // Jumping to the maximum keeps the newest line in view after each append; an empty message
        // still scrolls.
        bar.setValue(bar.getMaximum());
    }
    }

    public EntryLogger()
    {
    // Command entry fields:
    iCmdField = new EntryField(25);

    // Layout:
    Font font = new Font("Monospaced", Font.BOLD, Utility.stdFontSize());
    iTextArea.setFont(font);
    iTextArea.setMargin(new Insets(5, 5, 5, 5));
    iTextArea.setEditable(false);

    setLayout(new BorderLayout());
    iPane = new StdScrollPane(iTextArea);
    add(iPane, BorderLayout.CENTER);

    ColorPanel botPanel = new ColorPanel();
    botPanel.setLayout(new BorderLayout());

    botPanel.add(new PanelLabel("Command: "), BorderLayout.WEST);
    botPanel.add(iCmdField, BorderLayout.CENTER);

    add(botPanel, BorderLayout.SOUTH);
    iCmdField.setBorder(SwingProgram.STDBORDER);

    // Listeners;
    iCmdField.addActionListener(new EntryHandler());
    }

    // Assign a new Clp:

    public void setClp(Clp clp)
    throws Exception
    {
    iClp = clp;
    }

    public void setFilterRepeats(boolean filter)
    {
    iFilterRepeats = filter;
    }

    public void writeln(String msg, boolean error)
    {
    if (msg != null)
        {
        // True when filtering is off or the text differs from the last written message.
        boolean write =
        !iFilterRepeats || !msg.equalsIgnoreCase(iPrevMsg);

        if (write)
        {
        // Updated only when a line is written, so a suppressed repeat leaves the comparison base
        // unchanged.
        iPrevMsg = msg;

        msg = iPrefix + msg;
        if (error)
            msg = "*** " + msg;

        // Swing components may only be touched on the event dispatch thread; callers already on it
        // append at once, others queue an Updater, and invokeLater keeps queued lines in order.
        if (SwingUtilities.isEventDispatchThread())
            {
            // Append text;
            if (msg.length() > 0)
            iTextArea.append(msg + "\r\n");

            // Scroll:
            JScrollBar bar = iPane.getVerticalScrollBar();
            bar.setValue(bar.getMaximum());
                    }
                else
                        {
                        EventQueue.invokeLater(
                new Updater(msg));
                        }
        }

        // Forwarding happens even when the repeat filter suppressed the local write; then the
        // linked logger gets the raw text, otherwise the prefixed and marked text.
        if (linked() != null)
        linked().writeln(msg, error);
        }
    }

    public void writeln(String msg)
    {
    writeln(msg, false);
    }

    /**
     * Delegates to writeln, so every write ends its line.
     */
    public void write(String msg, boolean error)
    {
    // writeln forwards to the linked logger.
    writeln(msg, error);
    }

    public void write(String msg)
    {
    write(msg, false);
    }

    /**
     * Disabling the panel also disables the field and text area.
     */
    public void setEnabled(boolean enable)
    {
    super.setEnabled(enable);
    iCmdField.setEnabled(enable);
    iTextArea.setEnabled(enable);
    }

    // MLogging interface methods:

    // There is no time stamping for EntryLogger;

    public void setIncludeTime(boolean b)
    {
    }

    public boolean isIncludeTime()
    {
    return false;
    }

    // Set line prefix.

    public void setPrefix(String prefix)
    {
        iPrefix = prefix;
    }

    public String prefix()
    {
        return iPrefix;
    }

    // There is no line limit.

    public void setMaxLines(int maxLines)
    {
    }

    public int maxLines()
    {
    return Integer.MAX_VALUE;
    }

    public void clear()
    {
    iTextArea.setText("");
    }

    /**
     * No lines are retained, so each call returns a new empty list.
     */
    public Collection<String> lines()
    {
    return new LinkedList<String>();
    }

    public void close()
    {
    clear();
    }

    public void setLinked(MLogging next)
    {
    iLinked = next;
    }

    public MLogging linked()
    {
    return iLinked;
    }

    // Request selection to command entry field:

    public void requestFocus()
    {
    // Focus is sent to the command field instead of the panel.
    iCmdField.requestFocus();
    }
}
