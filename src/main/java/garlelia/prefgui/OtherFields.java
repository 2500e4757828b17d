/*
 * Holds the input boxes for the Other preferences tab and moves values between them and the shared
 * preferences singleton. The constructor builds each box once through its lazy getter and stacks
 * them in one column. showPrefs copies stored values into the boxes and enables them, and
 * savePrefs reads the selections back, turning text such as "40%" or "As is" into the numbers the
 * preferences store. Every choice box is non-editable, so a saved value comes from the option
 * lists it was given.
 */
package garlelia.prefgui;

import filedialog.FileChooserFilter;

import java.awt.GridLayout;

import javax.swing.JPanel;

import garlelia.db.ProgPreferences;
import garlelia.gui.Main;
import garlelia.website.WebStructFields;

import swing.FileSelector;
import swing.WheelComboBox;

/*
 * GUI fields in the Other tab.
 */
public class OtherFields extends JPanel {

    // --------------- Instance variables --------------

    private WheelComboBox jAddPicExt        = null;
    /**
     * Each widget stays null until its getter first runs; the constructor calls every getter, so
     * all ten exist after construction.
     */
    private WheelComboBox jLargeAlbumThreshold= null;
    private WheelComboBox jPrintInfo        = null;
    private WheelComboBox jWebJpegQual      = null;
    private WheelComboBox jOtherJpegQual    = null;
    private WheelComboBox jExtractRename    = null;
    private WheelComboBox jExtractMaxSize   = null;
    private WheelComboBox jWriteExif        = null;
    private WheelComboBox jResetFields      = null;
    private FileSelector  jEditorProg       = null;

    // ---------- Class variables ------------

    public static final String[] PRINTINFOSIZEOPTIONS =
        new String[] {"0%", "25%", "30%", "35%", "40%", "45%", "50%"};
    /**
     * Each print size option ends in a percent sign, which savePrefs strips before parsing, so a
     * new entry must keep that form.
     */
    public static final String[] EXTOPTIONS =
        new String[] {"All", "JPG", "GIF", "TIF", "BMP", "PNG"};
    public static final String[] JPEGOPTIONS =
        new String[] {"95", "85", "75", "60", "50"};
    /**
     * Threshold entries must be plain integers, because savePrefs passes the selection straight to
     * Integer.parseInt.
     */
    public static final String[] THRESHOLDOPTIONS =
        new String[] {"50", "100", "250", "500", "1000", "2500", "5000"};
    /**
     * This one list serves the three yes/no boxes, and the selected string itself is what gets
     * stored.
     */
    public static final String[] YESNOOPTIONS =
        new String[] {"Yes", "No"};

    // ---------- Constructor method --------------

    public OtherFields() {
        setLayout(new GridLayout(0,1));
        setBackground(ProgPreferences.singleton().dialogColor());
        // The add order must match the label order in OtherPrompts, which also has ten rows, so
        // that each label sits beside its box.
        add(getAddPicExt());
        add(getWebJpegQual());
        add(getOtherJpegQual());
        add(getLargeAlbumThreshold());
        add(getPrintInfo());
        add(getExtractRename());
        add(getExtractMaxSize());
        add(getWriteExif());
        add(getResetFields());
        add(getEditorProg());
    }

    // ----------- Instance methods ----------------

    public void showPrefs() {
        // Every widget is enabled here as well as filled, so after this call all ten accept input.
        ProgPreferences pref = ProgPreferences.singleton();
        getAddPicExt()     .setEnabled(true);
        getAddPicExt()     .setSelectedItem(pref.addPicExt());
        getPrintInfo()     .setEnabled(true);
        // The stored percentage is rebuilt as list text: 35 becomes "35%", which matches an entry
        // of PRINTINFOSIZEOPTIONS.
        String text = new StringBuilder(Integer.toString(pref.printInfoSizePc())).append("%").toString();
        getPrintInfo()     .setSelectedItem(text);
        getEditorProg()    .setText(pref.editorProg());
        getEditorProg()    .setEnabled(true);
        getWebJpegQual()   .setSelectedItem(pref.webJpegQual());
        getWebJpegQual()   .setEnabled(true);
        getOtherJpegQual() .setSelectedItem(pref.otherJpegQual());
        getOtherJpegQual() .setEnabled(true);
        getExtractRename() .setSelectedItem(pref.extractRename());
        getExtractRename() .setEnabled(true);
        // A stored -1 is shown as "As is"; any other size is shown as its decimal text, so 1500
        // becomes "1500".
        int size = pref.extractMaxSize();
        if (size == -1)
            getExtractMaxSize() .setSelectedItem("As is");
        else
            getExtractMaxSize() .setSelectedItem(""+size);
        getExtractMaxSize() .setEnabled(true);
        getLargeAlbumThreshold() .setEnabled(true);
        // The int threshold is turned into list text, so 250 becomes "250".
        text = Integer.toString(pref.largeAlbumThreshold());
        getLargeAlbumThreshold() .setSelectedItem(text);
        getWriteExif()     .setSelectedItem(pref.writeExif());
        getWriteExif()     .setEnabled(true);
        getResetFields()   .setSelectedItem(pref.resetFields());
        getResetFields()   .setEnabled(true);
    }

    public void savePrefs() {
        ProgPreferences pref = ProgPreferences.singleton();
        // The casts hold because every box here is filled from String arrays.
        String selection = (String)getWebJpegQual().getSelectedItem();
        pref.setWebJpegQual(selection);
        selection        = (String)getOtherJpegQual().getSelectedItem();
        pref.setOtherJpegQual(selection);
        selection        = (String)getPrintInfo().getSelectedItem();
        // The last character, the percent sign, is cut off: "45%" has length 3, substring(0,2)
        // gives "45", and that parses to 45.
        int size         = selection.length();
        selection = selection.substring(0,size-1);
        pref.setPrintInfoSizePc(Integer.parseInt(selection));
        selection        = (String)getAddPicExt().getSelectedItem();
        pref.setAddPicExt(selection);
        selection        = (String)getExtractRename().getSelectedItem();
        pref.setExtractRename(selection);
        selection        = (String)getWriteExif().getSelectedItem();
        pref.setWriteExif(selection);
        selection        = (String)getResetFields().getSelectedItem();
        pref.setResetFields(selection);
        selection        = (String)getExtractMaxSize().getSelectedItem();
        // -1 is preset so that a selection that does not parse, such as "As is", falls into the
        // empty catch and is saved as -1, the value showPrefs shows as "As is"; "1500" is saved as
        // 1500.
        size = -1;
        try {
            size = Integer.parseInt(selection);
        } catch (Exception exc) {
        };
        pref.setExtractMaxSize(size);
        // The path text is trimmed so that leading or trailing spaces typed around it are not
        // stored.
        pref.setEditorProg(getEditorProg().getText().trim());
        selection = (String)getLargeAlbumThreshold().getSelectedItem();
        // The selection parses directly, since every threshold option is an integer: "2500" is
        // saved as 2500.
        pref.setLargeAlbumThreshold(Integer.parseInt(selection));
    }

    // ---------- Implementation -------------

    private WheelComboBox getAddPicExt() {
        // The box is created and set up on the first call only; being non-editable, it accepts
        // only entries from EXTOPTIONS.
        if (jAddPicExt == null) {
            jAddPicExt = new WheelComboBox();
            jAddPicExt.setItems(EXTOPTIONS);
            jAddPicExt.setEditable(false);
            jAddPicExt.setWheelEnabled(true);
            jAddPicExt.setKeepOrder(true);
        }
        return jAddPicExt;
    }

    private WheelComboBox getPrintInfo() {
        if (jPrintInfo == null) {
            jPrintInfo = new WheelComboBox();
            jPrintInfo.setItems(PRINTINFOSIZEOPTIONS);
            jPrintInfo.setEditable(false);
            jPrintInfo.setWheelEnabled(true);
            jPrintInfo.setKeepOrder(true);
        }
        return jPrintInfo;
    }

    private WheelComboBox getWebJpegQual() {
        if (jWebJpegQual == null) {
            jWebJpegQual = new WheelComboBox();
            jWebJpegQual.setItems(JPEGOPTIONS);
            jWebJpegQual.setEditable(false);
            jWebJpegQual.setWheelEnabled(true);
            jWebJpegQual.setKeepOrder(true);
        };
        return jWebJpegQual;
    }

    private WheelComboBox getOtherJpegQual() {
        if (jOtherJpegQual == null) {
            jOtherJpegQual = new WheelComboBox();
            jOtherJpegQual.setItems(JPEGOPTIONS);
            jOtherJpegQual.setEditable(false);
            jOtherJpegQual.setWheelEnabled(true);
            jOtherJpegQual.setKeepOrder(true);
        };
        return jOtherJpegQual;
    }

    private WheelComboBox getLargeAlbumThreshold() {
        if (jLargeAlbumThreshold == null) {
            jLargeAlbumThreshold = new WheelComboBox();
            jLargeAlbumThreshold.setItems(THRESHOLDOPTIONS);
            jLargeAlbumThreshold.setEditable(false);
            jLargeAlbumThreshold.setWheelEnabled(true);
            jLargeAlbumThreshold.setKeepOrder(true);
        }
        return jLargeAlbumThreshold;
    }

    private WheelComboBox getExtractRename() {
        if (jExtractRename == null) {
            jExtractRename = new WheelComboBox();
            jExtractRename.setItems(YESNOOPTIONS);
            jExtractRename.setEditable(false);
            jExtractRename.setWheelEnabled(true);
            jExtractRename.setKeepOrder(true);
            // This starting choice lasts only until showPrefs selects the stored preference.
            jExtractRename.setSelectedItem("No");
        }
        return jExtractRename;
    }

    private WheelComboBox getExtractMaxSize() {
        if (jExtractMaxSize == null) {
            jExtractMaxSize = new WheelComboBox();
            // The sizes offered come from WebStructFields.IMAGEOPTIONS, and "1500" is selected
            // until showPrefs replaces it with the stored value.
            jExtractMaxSize.setItems(WebStructFields.IMAGEOPTIONS);
            jExtractMaxSize.setEditable(false);
            jExtractMaxSize.setWheelEnabled(true);
            jExtractMaxSize.setKeepOrder(true);
            jExtractMaxSize.setSelectedItem("1500");
        }
        return jExtractMaxSize;
    }

    private WheelComboBox getWriteExif() {
        if (jWriteExif == null) {
            jWriteExif = new WheelComboBox();
            jWriteExif.setItems(YESNOOPTIONS);
            jWriteExif.setEditable(false);
            jWriteExif.setWheelEnabled(true);
            jWriteExif.setKeepOrder(true);
            jWriteExif.setSelectedItem("Yes");
        }
        return jWriteExif;
    }

    private WheelComboBox getResetFields() {
        if (jResetFields == null) {
            jResetFields = new WheelComboBox();
            jResetFields.setItems(YESNOOPTIONS);
            jResetFields.setEditable(false);
            jResetFields.setWheelEnabled(true);
            jResetFields.setKeepOrder(true);
            jResetFields.setSelectedItem("No");
        }
        return jResetFields;
    }

    /**
     * The selector is built once, like the boxes; showPrefs sets its text and savePrefs reads it
     * back trimmed.
     */
    private FileSelector getEditorProg() {
        if (jEditorProg == null) {
            String[] exts = null;
            FileChooserFilter filter = new FileChooserFilter(exts,false,true,"files");
            // The selector is given the preferences singleton, the filter built above, and the
            // main window singleton.
            jEditorProg = new FileSelector(ProgPreferences.singleton(),filter,Main.singleton());
        }
        return jEditorProg;
    }
}
