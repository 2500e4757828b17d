/*
 * Lays out the display preferences tab as a column of labels on the left and the display input
 * fields filling the rest. Showing, saving and focus requests are all forwarded to the fields
 * panel, since the labels hold no preference values.
 */
package garlelia.prefgui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import garlelia.db.ProgPreferences;

/*
 * A tab pane used by the preferences dialog.
 */
public class DisplayTabPanel extends JPanel {

   // --------- Instance variables -----------

    private DisplayFields  jFields  = null;
    private DisplayPrompts jPrompts = null;

    // -------- Contructor method ------------

    public DisplayTabPanel() {
        setBackground(ProgPreferences.singleton().dialogColor());
        setLayout(new BorderLayout());
        add(getFields(),  BorderLayout.CENTER);
        // BorderLayout gives WEST its preferred width and gives CENTER all remaining space, so the
        // labels stay narrow while the fields stretch.
        add(getPrompts(), BorderLayout.WEST);
    }

    // -------- Instance methods -------

    public void showPrefs() {
        getFields().showPrefs();
    }

    public void savePrefs() {
        getFields().savePrefs();
    }

    public Component obtainFocusComp() {
        // This reads jFields directly rather than through getFields; the constructor has already
        // created it, so it is set whenever this method can be called.
        return jFields.obtainFocusComp();
    }

    // ---------- Implementation ------------

    private DisplayFields getFields() {
        if (jFields == null) {
            jFields = new DisplayFields();
        }
        return jFields;
    }

    private DisplayPrompts getPrompts() {
        if (jPrompts == null)
            jPrompts = new DisplayPrompts();
        return jPrompts;
    }
}
