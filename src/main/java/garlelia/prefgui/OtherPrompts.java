/*
 * Builds the label column for the Other preferences tab, one row per setting, in the same
 * top-to-bottom order that OtherFields adds its ten inputs. Most labels are made once by lazy
 * getters and kept in fields. The large-album label is created inline in the constructor and not
 * kept.
 */
package garlelia.prefgui;

import java.awt.GridLayout;

import javax.swing.JPanel;

import garlelia.db.ProgPreferences;

import swing.PanelLabel;

public class OtherPrompts extends JPanel {
    private PanelLabel jAddPicExts    = null;
    private PanelLabel jPrintInfo     = null;
    private PanelLabel jEditorProg    = null;
    private PanelLabel jWebJpegQual   = null;
    private PanelLabel jOtherJpegQual = null;
    private PanelLabel jExtractRename = null;
    private PanelLabel jExtractMaxSize = null;
    private PanelLabel jWriteExif      = null;
    private PanelLabel jResetFields    = null;

    public OtherPrompts() {
        // Zero rows and one column gives a single column that gains one equal-height row for each
        // add, matching the grid in OtherFields so that the rows line up.
        setLayout(new GridLayout(0,1));
        setBackground(ProgPreferences.singleton().dialogColor());
        // This order must stay the same as the add order in the OtherFields constructor, or labels
        // will sit beside the wrong boxes.
        add(getAddPicExts());
        add(getWebJpegQual());
        add(getOtherJpegQual());
        // The threshold label is only added and never used again, so it needs no field; as the
        // fourth row it faces the large-album threshold box, which OtherFields adds fourth.
        add(new PanelLabel("Large album level", ':'));
        add(getPrintInfo());
        add(getExtractRename());
        add(getExtractMaxSize());
        add(getWriteExif());
        add(getResetFields());
        add(getEditorProg());
    }

    private PanelLabel getAddPicExts() {
        // The label is created on the first call and the same instance is returned afterwards.
        if (jAddPicExts == null)
            jAddPicExts = new PanelLabel("Add photo types", ':');
        return jAddPicExts;
    }

    private PanelLabel getPrintInfo() {
        if (jPrintInfo == null)
            jPrintInfo = new PanelLabel("Photo info. print size", ':');
        return jPrintInfo;
    }

    private PanelLabel getWebJpegQual() {
        if (jWebJpegQual == null)
            jWebJpegQual = new PanelLabel("Web page JPEG quality", ':');
        return jWebJpegQual;
    }

    private PanelLabel getOtherJpegQual() {
        if (jOtherJpegQual == null)
            jOtherJpegQual = new PanelLabel("Other JPEG quality", ':');
        return jOtherJpegQual;
    }

    private PanelLabel getExtractRename() {
        if (jExtractRename == null)
            jExtractRename = new PanelLabel("Rename extracted files", ':');
        return jExtractRename;
    }

    private PanelLabel getExtractMaxSize() {
        if (jExtractMaxSize == null)
            jExtractMaxSize = new PanelLabel("Extracted maximum pixels", ':');
        return jExtractMaxSize;
    }

    private PanelLabel getWriteExif() {
        if (jWriteExif == null)
            jWriteExif = new PanelLabel("Write Photo EXIF", ':');
        return jWriteExif;
    }

    private PanelLabel getResetFields() {
        if (jResetFields == null)
            jResetFields = new PanelLabel("Reset ComboBox fields", ':');
        return jResetFields;
    }

    private PanelLabel getEditorProg() {
        if (jEditorProg == null)
            jEditorProg = new PanelLabel("Editor program", ':');
        return jEditorProg;
    }
}
