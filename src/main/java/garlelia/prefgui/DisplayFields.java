/*
 * Preferences form made of eleven wheel combo boxes stacked in one column, covering font, layout,
 * zoom, margin, marker, slideshow, thumbnail and look-and-feel settings. showPrefs reads each
 * value from the ProgPreferences singleton and selects the matching option string. savePrefs does
 * the reverse, reading each selection and converting it back, mostly with Integer.parseInt, before
 * passing it to the matching setter. The boxes are created by lazy getters during construction, so
 * showPrefs and savePrefs always work on the same instances. The option strings must therefore
 * stay in step with these conversions, since both methods translate between stored numbers and
 * display text.
 */
package garlelia.prefgui;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;

import garlelia.db.ProgPreferences;

import swing.SwingProgram;
import swing.WheelComboBox;

public class DisplayFields extends JPanel
{
    private WheelComboBox	jFontSize = null;
    private WheelComboBox	jZoomStep = null;
    private WheelComboBox	jMarkerSize = null;
    private WheelComboBox	jBoldFonts = null;
    private WheelComboBox	jImageMargin = null;
    private WheelComboBox	jSlideInterval = null;
    private WheelComboBox	jSlideSize = null;
    private WheelComboBox	jLookAndFeel = null;
    private WheelComboBox	jThumbSize = null;
    private WheelComboBox	jAlbumThumbSize = null;
    private WheelComboBox	jAlbumBarLayout = null;

    /**
     * Options are stored as strings; the numeric lists are parsed back with Integer.parseInt, so
     * they must contain only digits.
     */
    private static final String[] FONTOPTIONS =
	{ "10", "12", "14", "16", "18", "20", "22", "24" };
    private static final String[] YESNOOPTIONS =
	{ "Yes", "No" };
    private static final String[] BARLAYOUTOPTIONS =
	{ "Grid", "Flow"};
    private static final String[] ZOOMSTEPOPTIONS =
	{ "5", "10", "25", "50", "75", "90" };
    private static final String[] MARKERSIZEOPTIONS =
	{ "4", "8", "12", "16", "20" };
    private static final String[] MARGINOPTIONS =
	{ "0", "5", "10", "25", "50", "75", "100" };
    private static final String[] INTERVALOPTIONS =
	{ "1", "2", "3", "5", "7",  "10", "15", "25", "60" };
    /**
     * The only numeric list with a suffix; savePrefs strips the '%' before parsing it.
     */
    private static final String[] SLIDESIZEOPTIONS =
	{ "50%", "60%", "70%", "80%", "95%" };
    /**
     * Shared by both the picture thumbnail box and the album thumbnail box.
     */
    private static final String[] THUMBOPTIONS =
	{ "36", "48", "64", "96", "128", "196", "256" };

    public DisplayFields()
    {
	this.setLayout(new GridLayout(0, 1));
	this.setBackground(ProgPreferences.singleton().dialogColor());

	this.add(this.getFontSize());
	this.add(this.getBoldFonts());
	this.add(this.getAlbumBarLayout());
	this.add(this.getZoomStep());
	this.add(this.getImageMargin());
	this.add(this.getMarkerSize());
	this.add(this.getSlideInterval());
	this.add(this.getSlideSize());
	this.add(this.getThumbSize());
	this.add(this.getAlbumThumbSize());
	this.add(this.getLookAndFeel());
    }

    /**
     * Returns the field directly; it is never null here because the constructor's getFontSize call
     * has already created it.
     */
    public Component obtainFocusComp()
    {
	return jFontSize;
    }

    public void showPrefs()
    {
	ProgPreferences pref = ProgPreferences.singleton();

	//Font size: pick the option closest to the current menu font
	this.getFontSize().setEnabled(true);
	// The menu font's size need not match a listed option, so the nearest option is chosen
	// instead.
	int fontSize = pref.menuFont().getSize();
	int minDiff = Integer.MAX_VALUE;
	String best = "";
	String size;
	for (String s : FONTOPTIONS) {
	    int diff = Math.abs(Integer.parseInt(s) - fontSize);
	    // The strict comparison keeps the first of two equally close options: for a 15-point font,
	    // "14" and "16" both differ by 1, and "14" wins because it comes first.
	    if (diff < minDiff) {
		minDiff = diff;
		best = s;
	    }
	}
	// Guards the case where the loop set nothing, so the box is never given an empty string.
	if (best.length() == 0) {
	    best = FONTOPTIONS[0];
	}
	this.getFontSize().setSelectedItem(best);

	//Album bar layout
	this.getAlbumBarLayout().setEnabled(true);
	String s = pref.albumBarLayout();
	// Any stored layout other than "Grid", including an unexpected value, is shown as "Flow".
	if (s.equals("Grid")) {
	    this.getAlbumBarLayout().setSelectedItem("Grid");
	}
	else {
	    this.getAlbumBarLayout().setSelectedItem("Flow");
	}

	//Zoom step
	this.getZoomStep().setEnabled(true);
	// The stored number is converted to the same text form as the options, e.g. 25 becomes "25".
	size = Integer.toString(pref.zoomStepSize());
	this.getZoomStep().setSelectedItem(size);

	//Image margin
	this.getImageMargin().setEnabled(true);
	size = Integer.toString(pref.imageMargin());
	this.getImageMargin().setSelectedItem(size);

	//Marker size
	this.getMarkerSize().setEnabled(true);
	this.getMarkerSize().setSelectedItem(Integer.toString(pref.tagMarkerSize()));

	//Bold fonts?
	this.getBoldFonts().setEnabled(true);
	if (pref.useBoldFonts()) {
	    this.getBoldFonts().setSelectedItem("Yes");
	}
	else {
	    this.getBoldFonts().setSelectedItem("No");
	}

	//Slide interval
	this.getSlideInterval().setEnabled(true);
	size = Integer.toString(pref.slideInterval());
	this.getSlideInterval().setSelectedItem(size);

	//Slide size percent
	this.getSlideSize().setEnabled(true);
	// The '%' is added so the text matches the option list, e.g. 80 becomes "80%".
	size = Integer.toString(pref.slideSizePc()) + "%";
	this.getSlideSize().setSelectedItem(size);

	//Look and feel
	this.getLookAndFeel().setEnabled(true);
	String option = pref.lookAndFeel();
	this.getLookAndFeel().setSelectedItem(option);

	//Thumbnail size
	this.getThumbSize().setEnabled(true);
	this.getThumbSize().setSelectedItem(Integer.toString(pref.thumbnailSize()));

	//Album thumbnail size
	this.getAlbumThumbSize().setEnabled(true);
	this.getAlbumThumbSize().setSelectedItem(Integer.toString(pref.albumThumbnailSize()));
    }

    /**
     * Writes every field back in one pass; the combo selections are cast to String because every
     * item list holds strings.
     */
    public void savePrefs()
    {
	ProgPreferences pref = ProgPreferences.singleton();
	String selection;

	//Font size
	selection = (String) this.getFontSize().getSelectedItem();
	pref.setFontSize(Integer.parseInt(selection));

	//Album items layout
	selection = (String) this.getAlbumBarLayout().getSelectedItem();
	pref.setAlbumBarLayout(selection);

	//Zoom step
	selection = (String) this.getZoomStep().getSelectedItem();
	pref.setZoomStepSize(Integer.parseInt(selection));

	//Marker size
	selection = (String) this.getMarkerSize().getSelectedItem();
	pref.setTagMarkerSize(Integer.parseInt(selection));

	//Image margin
	selection = (String) this.getImageMargin().getSelectedItem();
	pref.setImageMargin(Integer.parseInt(selection));

	//Bold fonts?
	selection = (String) this.getBoldFonts().getSelectedItem();
	// Only "Yes" is stored as true; any other selection is stored as false.
	pref.setUseBoldFonts(selection.equals("Yes"));

	//Slide interval
	selection = (String) this.getSlideInterval().getSelectedItem();
	pref.setSlideInterval(Integer.parseInt(selection));

	//Slide size percent
	selection = (String) this.getSlideSize().getSelectedItem();
	// For "80%" the '%' is at index 2, so substring(0, 2) yields "80", which parses to 80.
	int index = selection.indexOf('%');
	String percent = selection.substring(0, index);	//drop % sign
	pref.setSlideSizePc(Integer.parseInt(percent));

	//Look and feel
	selection = (String) this.getLookAndFeel().getSelectedItem();
	// Passed through unchanged as the look-and-feel name, so it must match an entry of
	// SwingProgram.LFOPTIONS.
	pref.setLookAndFeel(selection);

	//Thumbnail size
	selection = (String) this.getThumbSize().getSelectedItem();
	pref.setThumbnailSize(Integer.parseInt(selection));

	//Album thumbnail size
	selection = (String) this.getAlbumThumbSize().getSelectedItem();
	pref.setAlbumThumbnailSize(Integer.parseInt(selection));
    }

    /**
     * Every getter follows the same pattern: build the box once, load its option array, turn off
     * editing, turn on wheel stepping and keep the list order.
     */
    private WheelComboBox getBoldFonts()
    {
	if (jBoldFonts == null) {
	    jBoldFonts = new WheelComboBox();
	    jBoldFonts.setItems(YESNOOPTIONS);
	    jBoldFonts.setEditable(false);
	    jBoldFonts.setWheelEnabled(true);
	    jBoldFonts.setKeepOrder(true);
	}
	return jBoldFonts;
    }

    private WheelComboBox getFontSize()
    {
	if (jFontSize == null) {
	    jFontSize = new WheelComboBox();
	    jFontSize.setItems(FONTOPTIONS);
	    jFontSize.setEditable(false);
	    jFontSize.setWheelEnabled(true);
	    jFontSize.setKeepOrder(true);
	}
	return jFontSize;
    }

    private WheelComboBox getMarkerSize()
    {
	if (jMarkerSize == null) {
	    jMarkerSize = new WheelComboBox();
	    jMarkerSize.setItems(MARKERSIZEOPTIONS);
	    jMarkerSize.setEditable(false);
	    jMarkerSize.setWheelEnabled(true);
	    jMarkerSize.setKeepOrder(true);
	}
	return jMarkerSize;
    }

    private WheelComboBox getZoomStep()
    {
	if (jZoomStep == null) {
	    jZoomStep = new WheelComboBox();
	    jZoomStep.setItems(ZOOMSTEPOPTIONS);
	    jZoomStep.setEditable(false);
	    jZoomStep.setWheelEnabled(true);
	    jZoomStep.setKeepOrder(true);
	}
	return jZoomStep;
    }

    private WheelComboBox getImageMargin()
    {
	if (jImageMargin == null) {
	    jImageMargin = new WheelComboBox();
	    jImageMargin.setItems(MARGINOPTIONS);
	    jImageMargin.setEditable(false);
	    jImageMargin.setWheelEnabled(true);
	    jImageMargin.setKeepOrder(true);
	}
	return jImageMargin;
    }

    private WheelComboBox getSlideInterval()
    {
	if (jSlideInterval == null) {
	    jSlideInterval = new WheelComboBox();
	    jSlideInterval.setItems(INTERVALOPTIONS);
	    jSlideInterval.setEditable(false);
	    jSlideInterval.setWheelEnabled(true);
	    jSlideInterval.setKeepOrder(true);
	}
	return jSlideInterval;
    }

    private WheelComboBox getSlideSize()
    {
	if (jSlideSize == null) {
	    jSlideSize = new WheelComboBox();
	    jSlideSize.setItems(SLIDESIZEOPTIONS);
	    jSlideSize.setEditable(false);
	    jSlideSize.setWheelEnabled(true);
	    jSlideSize.setKeepOrder(true);
	}
	return jSlideSize;
    }

    private WheelComboBox getLookAndFeel()
    {
	if (jLookAndFeel == null) {
	    jLookAndFeel = new WheelComboBox();
	    jLookAndFeel.setItems(SwingProgram.LFOPTIONS);
	    jLookAndFeel.setEditable(false);
	    jLookAndFeel.setWheelEnabled(true);
	    jLookAndFeel.setKeepOrder(true);
	}
	return jLookAndFeel;
    }

    /**
     * Uses the same option array as getThumbSize, but the two are saved to separate preferences.
     */
    private WheelComboBox getAlbumThumbSize()
    {
	if (jAlbumThumbSize == null) {
	    jAlbumThumbSize = new WheelComboBox();
	    jAlbumThumbSize.setItems(THUMBOPTIONS);
	    jAlbumThumbSize.setEditable(false);
	    jAlbumThumbSize.setWheelEnabled(true);
	    jAlbumThumbSize.setKeepOrder(true);
	}
	return jAlbumThumbSize;
    }

    private WheelComboBox getThumbSize()
    {
	if (jThumbSize == null) {
	    jThumbSize = new WheelComboBox();
	    jThumbSize.setItems(THUMBOPTIONS);
	    jThumbSize.setEditable(false);
	    jThumbSize.setWheelEnabled(true);
	    jThumbSize.setKeepOrder(true);
	}
	return jThumbSize;
    }

    private WheelComboBox getAlbumBarLayout()
    {
	if (jAlbumBarLayout == null) {
	    jAlbumBarLayout = new WheelComboBox();
	    jAlbumBarLayout.setItems(BARLAYOUTOPTIONS);
	    jAlbumBarLayout.setEditable(false);
	    jAlbumBarLayout.setWheelEnabled(true);
	    jAlbumBarLayout.setKeepOrder(true);
	}
	return jAlbumBarLayout;
    }
}
