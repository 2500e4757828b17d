package garlelia.prefgui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import garlelia.db.ProgPreferences;

import swing.StdScrollPane;
import swing.SwingProgram;

/*
 * A panel containing tabs; which is the content pane of
 * an options dialog box. The tabs are GUI field groups
 * that affect various preferences which are stored in the
 * database.
 */

public class PrefPanel extends JPanel {
    // --------- Instance variables -----------

    private JTabbedPane     jPane = new JTabbedPane();

    private ColorsTabPanel  jColorsPanel  = null;
    private DisplayTabPanel jDisplayPanel = null;
    private OtherTabPanel   jOtherPanel   = null;

    // -------- Class variables ---------

    // Tab numbers.
    private static final int DISPLAYTAB = 0;
    /**
     * Tab indexes must match the order of the addTab calls below, since setBackgroundAt and
     * setForegroundAt address tabs by position.
     */
    private static final int COLORSTAB  = 1;
    private static final int OTHERTAB   = 2;

    // ---------- Constructor method -----------

    public PrefPanel() {
        setBackground(ProgPreferences.singleton().dialogColor());
        setLayout(new BorderLayout());
        setBackground(ProgPreferences.singleton().dialogColor());

        // Add the tabs.
        jPane.addTab(" Display ", null,
                     new StdScrollPane(getDisplayPanel()), null);
        // Each tab is colored right after it is added, because setBackgroundAt needs that tab
        // index to exist already.
        jPane.setBackgroundAt(DISPLAYTAB, SwingProgram.TAB0COLOR);
        jPane.addTab(" Colors ", null,
                     new StdScrollPane(getColorsPanel()), null);
        jPane.setBackgroundAt(COLORSTAB, SwingProgram.TAB3COLOR);
        jPane.addTab(" Other ", null,
                     new StdScrollPane(getOtherPanel()), null);
        jPane.setBackgroundAt(OTHERTAB, SwingProgram.TAB1COLOR);

        // Display the first panel.
        selectTab(DISPLAYTAB);
        jPane.addChangeListener(new TabHandler());
        // Make the font bold.
        Font font = ProgPreferences.singleton().menuFont();
        jPane.setFont(font.deriveFont(Font.BOLD));

        add(jPane, BorderLayout.CENTER);
    }

    // --------- Instance methods -------------

    public void showPrefs() {
        // The Colors tab is neither shown nor saved here. These calls depend on the constructor
        // having created both panels.
        jDisplayPanel.showPrefs();
        jOtherPanel.showPrefs();
    }

    public void savePrefs() {
        jDisplayPanel.savePrefs();
        jOtherPanel.savePrefs();
    }

    /* Gets the GUI component that will initially have the focus.
     * returns:
     *        The focus component.
     */
    public Component obtainFocusComp() {
        return getDisplayPanel().obtainFocusComp();
    }

    // --------- Implementation ---------------

    /* Responds to the user changing tabs by highlighting the
     * new tab and de-emphasising other tabs.
     * param tab:
     *        Index of tab for foreground.
     */
    private void selectTab(int tab) {
        // Fade all three tabs first, then highlight the chosen one, so exactly one tab is
        // emphasised. An index outside 0 to 2 makes setForegroundAt throw.
        jPane.setForegroundAt(DISPLAYTAB, SwingProgram.TABFADECOLOR);
        jPane.setForegroundAt(COLORSTAB,  SwingProgram.TABFADECOLOR);
        jPane.setForegroundAt(OTHERTAB,   SwingProgram.TABFADECOLOR);
        jPane.setForegroundAt(tab, SwingProgram.TABFORECOLOR);
    }

    private ColorsTabPanel getColorsPanel() {
        if (jColorsPanel == null) {
            jColorsPanel = new ColorsTabPanel();
        }
        return jColorsPanel;
    }

    private DisplayTabPanel getDisplayPanel() {
        if (jDisplayPanel == null)
            jDisplayPanel = new DisplayTabPanel();
        return jDisplayPanel;
    }

    private OtherTabPanel getOtherPanel() {
        if (jOtherPanel == null) {
            jOtherPanel = new OtherTabPanel();
        }
        return jOtherPanel;
    }

    // ---------- Inner class --------

    /* A listener for tab selection events.
     */
    private class TabHandler implements ChangeListener {
        /* Processes a tab change event
         * param event:
         *        ChangeEvent to process.
         */
        @Override
        public void stateChanged(ChangeEvent event) {
            // getSelectedIndex returns -1 if no tab is selected, and selectTab would then throw.
            // With three tabs always present, a selection exists.
            int tab = jPane.getSelectedIndex();
            selectTab(tab);
       }
    }
}
