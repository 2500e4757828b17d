/*
 * Lays out the Other preferences tab as a label column on the left and the input fields filling
 * the rest. Show and save requests go only to the fields panel, because the labels hold no values.
 */
package garlelia.prefgui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import garlelia.db.ProgPreferences;

/*
 * A tab pane used by the preferences dialog.
 */
public class OtherTabPanel extends JPanel {

   // --------- Instance variables -----------

    private OtherFields  jFields  = null;
    private OtherPrompts jPrompts = null;

    // ---------- Constructor method --------------

    public OtherTabPanel() {
        setBackground(ProgPreferences.singleton().dialogColor());
        setLayout(new BorderLayout());
        add(getFields(),  BorderLayout.CENTER);
        // BorderLayout gives WEST its preferred width and gives CENTER the remaining space, so the
        // fields widen while the labels do not.
        add(getPrompts(), BorderLayout.WEST);
    }

    // -------- Instance methods ----------

    public void showPrefs() {
        // Loading the stored preferences into the widgets happens entirely inside the fields
        // panel.
        getFields().showPrefs();
    }

    public void savePrefs() {
        getFields().savePrefs();
    }

    // -------- Implementation ---------

    private OtherFields getFields() {
        if (jFields == null) {
            jFields = new OtherFields();
        }
        return jFields;
    }

    private OtherPrompts getPrompts() {
        if (jPrompts == null)
            jPrompts = new OtherPrompts();
        return jPrompts;
    }
}
