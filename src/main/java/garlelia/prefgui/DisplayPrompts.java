/*
 * Builds the fixed column of labels for the display preferences, one row per setting, for use
 * beside a matching column of input fields. Each label is created once by its own getter and kept
 * in a field. The constructor stacks them top to bottom, so the order of its add calls decides
 * which row each label occupies.
 */
package garlelia.prefgui;

import java.awt.GridLayout;

import javax.swing.JPanel;

import garlelia.db.ProgPreferences;

import swing.PanelLabel;

public class DisplayPrompts extends JPanel {
    /**
     * Each label stays null until its getter first runs; the constructor calls every getter once,
     * so all eleven are set once construction finishes.
     */
    private PanelLabel jFontSize       = null;
    private PanelLabel jZoomStep       = null;
    private PanelLabel jMarkerSize     = null;
    private PanelLabel jBoldFonts      = null;
    private PanelLabel jPictureMargin  = null;
    private PanelLabel jSlideInterval  = null;
    private PanelLabel jSlideSize      = null;
    private PanelLabel jLookAndFeel    = null;
    private PanelLabel jThumbSize      = null;
    private PanelLabel jAlbumThumbSize = null;
    private PanelLabel jAlbumBarLayout = null;

    public DisplayPrompts() {
        // A GridLayout with zero rows and one column gives a single column that grows by one
        // equal-height row for each add.
        setLayout(new GridLayout(0,1));
        // The colour comes from the shared preferences singleton, so this panel takes the same
        // dialog colour as the tab panel that holds it.
        setBackground(ProgPreferences.singleton().dialogColor());
        // Rows appear in add order, so this sequence fixes the row for each label; DisplayTabPanel
        // places this column to the left of the display fields, and moving a call here moves that
        // label to a different row.
        add(getFontSize());
        add(getBoldFonts());
        add(getAlbumBarLayout());
        add(getZoomStep());
        add(getPictureMargin());
        add(getMarkerSize());
        add(getSlideInterval());
        add(getSlideSize());
        add(getThumbSize());
        add(getAlbumThumbSize());
        add(getLookAndFeel());
    }

    private PanelLabel getBoldFonts() {
        // The label is built on the first call only, and later calls return the same instance.
        if (jBoldFonts == null)
            jBoldFonts = new PanelLabel("Use bold fonts", ':');
        return jBoldFonts;
    }

    private PanelLabel getFontSize() {
        if (jFontSize == null)
            jFontSize = new PanelLabel("Font size", ':');
        return jFontSize;
    }

    private PanelLabel getMarkerSize() {
        if (jMarkerSize == null)
            jMarkerSize = new PanelLabel("Tag marker size", ':');
        return jMarkerSize;
    }

    private PanelLabel getZoomStep() {
        if (jZoomStep == null)
            jZoomStep = new PanelLabel("Zoom step %", ':');
        return jZoomStep;
    }

    private PanelLabel getPictureMargin() {
        if (jPictureMargin == null)
            jPictureMargin = new PanelLabel("Image margin", ':');
        return jPictureMargin;
    }

    private PanelLabel getSlideInterval() {
        if (jSlideInterval == null)
            jSlideInterval = new PanelLabel("Slide interval (sec)", ':');
        return jSlideInterval;
    }

    private PanelLabel getSlideSize() {
        if (jSlideSize == null)
            jSlideSize = new PanelLabel("Slide size", ':');
        return jSlideSize;
    }

    private PanelLabel getLookAndFeel() {
        if (jLookAndFeel == null)
            jLookAndFeel = new PanelLabel("Look and feel", ':');
        return jLookAndFeel;
    }

    private PanelLabel getThumbSize() {
        if (jThumbSize == null)
            jThumbSize = new PanelLabel("Photo thumbnail size", ':');
        return jThumbSize;
    }

    private PanelLabel getAlbumThumbSize() {
        if (jAlbumThumbSize == null)
            jAlbumThumbSize = new PanelLabel("Album thumbnail size", ':');
        return jAlbumThumbSize;
    }

    private PanelLabel getAlbumBarLayout() {
        if (jAlbumBarLayout == null)
            jAlbumBarLayout = new PanelLabel("Album bar layout", ':');
        return jAlbumBarLayout;
    }
}
