/*
 * A side panel that edits a displayed chart's appearance in place. The constructor takes the
 * appearance object from the ChartPanel's chart and builds one labelled row per setting. It fills
 * each control from the current values and only then attaches a shared handler. Selector, spinner
 * and entry-field handlers find the control that fired the event, write the new value into that
 * same appearance object (title and axis labels go to the chart itself), and repaint the
 * ChartPanel so the change shows at once. Scatter and vertical-bar charts get extra rows, chosen
 * by the class of the chart's drawer. The buttons save the whole chart to the given path, save the
 * appearance alone as a gzip-compressed serialized file beside it, or ask the Viewer to close the
 * panel.
 */
package chart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import math.Dataset;
import math.XYpoint;

import mlib.MString;

import evnovia.StdColor;

import swing.ColorButton;
import swing.ColorPanel;
import swing.EntryField;
import swing.NumberSpinner;
import swing.PanelLabel;
import swing.Selector;
import swing.StatusBox;
import swing.StdScrollPane;
import swing.SwingProgram;

//  AppearancePanel  --  allows user to change chart appearance
public class AppearancePanel extends ColorPanel {

	/**
	 * The Viewer that owns this panel; only the close button uses it.
	 */
	private Viewer iViewer = null;
	private ChartPanel iChartPanel = null;
	/**
	 * The chart's own mutable appearance, read once in the constructor; every handler writes into
	 * this one object, so the ChartPanel picks up a change on its next repaint without any copy
	 * being passed back.
	 */
	private Chart.Appearance iApp = null;
	/**
	 * Save writes the chart to this path, and SaveApp puts its .cap file in the same directory.
	 */
	private String iFilePath = null;  // chart filepath
	
	// appearance components
	private Selector.StdColor iAxesColor = new Selector.StdColor(null);
	private Selector.StdColor iChartColor = new Selector.StdColor(null);
	private Selector.StdColor iPageColor = new Selector.StdColor(null);
	private Selector.StdColor iLabelsColor = new Selector.StdColor(null);
	private Selector.StdColor iScalesColor = new Selector.StdColor(null);
	private Selector.StdColor iTicksColor = new Selector.StdColor(null);
	private Selector.StdColor iTitleColor = new Selector.StdColor(null);
	/**
	 * These starting values are placeholders that the setup methods overwrite from the appearance.
	 * The bounds use static constants declared further down, which works because static finals are
	 * set before any instance field is initialised.
	 */
	private NumberSpinner iLabelsFont = new NumberSpinner(10, MINFONT, MAXFONT);
	private NumberSpinner iScalesFont = new NumberSpinner(10, MINFONT, MAXFONT);
	private NumberSpinner iTitleFont = new NumberSpinner(10, MINFONT, MAXFONT);
	private NumberSpinner iBoundaryWidth = new NumberSpinner(3, 1, 50);
	private NumberSpinner iTickWidth = new NumberSpinner(3, 1, 50);
	private NumberSpinner iLeftMargin = new NumberSpinner(10, MINMARGIN, MAXMARGIN);
	private NumberSpinner iRightMargin = new NumberSpinner(10, MINMARGIN, MAXMARGIN);
	private NumberSpinner iVertMargin = new NumberSpinner(10, MINMARGIN, MAXMARGIN);
	/**
	 * The number of Y ticks is kept between 3 and 10.
	 */
	private NumberSpinner iNumYTicks = new NumberSpinner(3, 3, 10);
	private EntryField iXScalesFormat = new EntryField();
	private EntryField iYScalesFormat = new EntryField();
	private EntryField iTitle = new EntryField();
	private EntryField iXLabel = new EntryField();
	private EntryField iYLabel = new EntryField();
	private Selector.TrueFalse iShowXTicks = new Selector.TrueFalse(null);
	private Selector.TrueFalse iExtendTicks = new Selector.TrueFalse(null);
	private Selector.TrueFalse iShowXScales = new Selector.TrueFalse(null);
	/**
	 * Created only in setupScatter, because its choices come from the scatter mark type names; it
	 * stays null for other charts.
	 */
	private Selector iScatterMark = null;
	/**
	 * The scatter and bar spinners are always created, but they are added to the panel and given a
	 * listener only for the matching chart type.
	 */
	private NumberSpinner iPointSize = new NumberSpinner(5, 0, 30);
	private NumberSpinner iBarSpacing = new NumberSpinner(5, 0, 100);
	private NumberSpinner iDatasetSpacing = new NumberSpinner(25, 0, 200);
	private Selector.TrueFalse iShowCenterDot = new Selector.TrueFalse(null);
	private EntryField iMinY = new EntryField();
	private EntryField iMaxY = new EntryField();
	private EntryField iMinX = new EntryField();
	private EntryField iMaxX = new EntryField();

	// appearance change listeners
	private Selector.Listener iSelHandler = new SelectorHandler();
	private ChangeListener iSpinnerHandler = new SpinnerHandler();
	private ActionListener iEntryHandler = new EntryHandler();

	// buttons
	private ColorButton iSaveButton = new ColorButton("Save");
	/**
	 * SaveApp writes only the appearance object, while Save writes the whole chart.
	 */
	private ColorButton iSaveAppButton = new ColorButton("SaveApp");
	private ColorButton iCloseButton = new ColorButton("Close");
	
	// constants
	private static final int MINFONT = 10;
	private static final int MAXFONT = 75;
	private static final int MINMARGIN = 10;
	private static final int MAXMARGIN = 300;
	/**
	 * The widest prompt text; every prompt gets this width so the controls line up in one column.
	 */
	private static final String LONGESTPROMPT = "Labels font size";
	private static final int PIXPERCHAR = 10;
	private static final String INVALIDNUM = "Invalid number";

	
	//  fieldPrompt  --  returns standard field prompt
	private static PanelLabel fieldPrompt(String text) {
		// The colon is added here, so callers pass the bare prompt.
		PanelLabel label = new PanelLabel(text + ":");
		// The width is (length + 1) characters at 10 pixels each: "Labels font size" has 16
		// characters, giving 17 * 10 = 170 pixels.
		int size = (LONGESTPROMPT.length() + 1) * PIXPERCHAR;
		// A height of 0 does no harm, because the WEST region of a BorderLayout uses only the
		// preferred width and stretches the label to the row height.
		label.setPreferredSize(new Dimension(size, 0));
		return label;
	}

	//  addItem  --  adds a labelled item to standard panel
	private static void addItem(ColorPanel container, Component item, String prompt) {
		// Each item gets its own bordered row, with the prompt at the left and the control filling
		// the remaining width.
		ColorPanel panel = new ColorPanel();
		panel.setBorder(SwingProgram.STDGAP);
		panel.setLayout(new BorderLayout());
		panel.add(fieldPrompt(prompt), BorderLayout.WEST);
		panel.add(item, BorderLayout.CENTER);
		container.add(panel);
	}

	
	// SelectorHandler  --  handles Selector events for colors, true/false 
	//   options and scatter mark
	private class SelectorHandler implements Selector.Listener {

		/**
		 * Compares the source by identity against each field in turn; a source that matches none
		 * changes nothing but still causes a repaint.
		 */
		public synchronized void selected(Selector.Event event) {

			// axes color
			if (event.getSource() == iAxesColor) {
				StdColor color = iAxesColor.selected();
				iApp.setAxesColor(color);

			// page color
			} else if (event.getSource() == iPageColor) {
				StdColor color = iPageColor.selected();
				iApp.setPageColor(color);

			// chart color
			} else if (event.getSource() == iChartColor) {
				StdColor color = iChartColor.selected();
				iApp.setChartColor(color);

			// labels color
			} else if (event.getSource() == iLabelsColor) {
				StdColor color = iLabelsColor.selected();
				iApp.setLabelsColor(color);

			// scales color
			} else if (event.getSource() == iScalesColor) {
				StdColor color = iScalesColor.selected();
				iApp.setScalesColor(color);

			// ticks color
			} else if (event.getSource() == iTicksColor) {
				StdColor color = iTicksColor.selected();
				iApp.setTicksColor(color);

			// title color
			} else if (event.getSource() == iTitleColor) {
				StdColor color = iTitleColor.selected();
				iApp.setTitleColor(color);

			// show X ticks
			} else if (event.getSource() == iShowXTicks) {
				Boolean bool = iShowXTicks.selected();
				iApp.setShowXTicks(bool);

			// extend ticks
			} else if (event.getSource() == iExtendTicks) {
				Boolean bool = iExtendTicks.selected();
				iApp.setExtendTicks(bool);

			// show X scales
			} else if (event.getSource() == iShowXScales) {
				Boolean bool = iShowXScales.selected();
				iApp.setShowXScales(bool);

			// scatter mark
			} else if (event.getSource() == iScatterMark) {
				// iScatterMark and iShowCenterDot get this listener only in setupScatter, so the
				// casts to ScatterAppearance here run only for scatter charts.
				String name = iScatterMark.getSelection();
				Chart.ScatterAppearance sapp = (Chart.ScatterAppearance) iApp;
				// The selector was filled from Type.names(), so the selection is one of those
				// names, which forName turns back into a mark type.
				sapp.setType(Chart.ScatterAppearance.Type.forName(name));
				
				// show center dot
			} else if (event.getSource() == iShowCenterDot) {
				Chart.ScatterAppearance sapp = (Chart.ScatterAppearance) iApp;
				Boolean bool = iShowCenterDot.selected();
				sapp.setShowCenterDot(bool);
			}

			// repaint chart reflecting appearance changes
			iChartPanel.repaint();
		}
	}

	
	// SpinnerHandler  --  handles JSpinner events
	private class SpinnerHandler implements ChangeListener {

		/**
		 * Identity checks come first for the spinners shared by all charts; the last two branches
		 * test the drawer's class instead of the event source.
		 */
		public void stateChanged(ChangeEvent event) {

			// CAUTION:  must note all JChart dimensions as floats by 
			// appending f to integers

			// chart boundary width
			if (event.getSource() == iBoundaryWidth) {
				Integer width = (Integer) iBoundaryWidth.getModel().getValue();
				iApp.setBoundaryWidth(width);

			// tick width
			} else if (event.getSource() == iTickWidth) {
				Integer width = (Integer) iTickWidth.getModel().getValue();
				iApp.setTickWidth(width);

			// left margin
			} else if (event.getSource() == iLeftMargin) {
				Integer width = (Integer) iLeftMargin.getModel().getValue();
				iApp.setLeftMargin(width);

			// right margin
			} else if (event.getSource() == iRightMargin) {
				Integer width = (Integer) iRightMargin.getModel().getValue();
				iApp.setRightMargin(width);

			// top/bottom margin
			} else if (event.getSource() == iVertMargin) {
				Integer width = (Integer) iVertMargin.getModel().getValue();
				iApp.setVertMargin(width);

			// title font size
			} else if (event.getSource() == iTitleFont) {
				Font current = iApp.titleFont();
				Integer width = (Integer) iTitleFont.getModel().getValue();
				// Multiplying by 1.0f selects the deriveFont(float) overload, which keeps the
				// family and style and sets the point size; deriveFont(int) would set the style
				// instead.
				Font font = current.deriveFont(width*1.0f);
				iApp.setTitleFont(font);
				
			// labels font size
			} else if (event.getSource() == iLabelsFont) {
				Font current = iApp.labelsFont();
				Integer width = (Integer) iLabelsFont.getModel().getValue();
				Font font = current.deriveFont(width*1.0f);
				iApp.setLabelsFont(font);

			// scales font size
			} else if (event.getSource() == iScalesFont) {
				Font current = iApp.scalesFont();
				Integer width = (Integer) iScalesFont.getModel().getValue();
				Font font = current.deriveFont(width*1.0f);
				iApp.setScalesFont(font);

			// number of Y ticks
			} else if (event.getSource() == iNumYTicks) {
				Integer num = (Integer) iNumYTicks.getModel().getValue();
				iApp.setNumYTicks(num);

			// scatter datapoint size
			} else if (iChartPanel.chart().drawer().getClass() == ScatterDrawer.class) {
				// This branch is reached for any spinner not matched above while the drawer is a
				// ScatterDrawer; setupScatter wires only iPointSize to this handler, so the event
				// comes from it.
				Chart.ScatterAppearance sapp = (Chart.ScatterAppearance) iApp;
				Integer num = (Integer) iPointSize.getModel().getValue();
				sapp.setMinPointSize(num);
				
			// bar spacing
			} else if (iChartPanel.chart().drawer().getClass() == VertBarDrawer.class) {
				// For bar charts the source is checked again, because the bar spacing and dataset
				// spacing spinners share this branch.
				Chart.VertBarAppearance bapp = (Chart.VertBarAppearance) iApp;
				if (event.getSource() == iBarSpacing) {
					Integer num = (Integer) iBarSpacing.getModel().getValue();
					bapp.setBarSpacing(num);
				} else if (event.getSource() == iDatasetSpacing) {
					Integer num = (Integer) iDatasetSpacing.getModel().getValue();
					bapp.setDatasetSpacing(num);
				}
			}

			// repaint chart reflecting appearance changes
			iChartPanel.repaint();
		}
	}
	
	
	//  EntryHandler  -- handles EntryField events
	private class EntryHandler implements ActionListener {

		/**
		 * Text in a field takes effect only when the field fires an action event, not on every
		 * keystroke.
		 */
		public void actionPerformed(ActionEvent event) {
			
			// title
			if (event.getSource() == iTitle) {
				// Title and axis labels are set on the chart rather than on the appearance object.
				iChartPanel.chart().setTitle(iTitle.getText());
				iChartPanel.repaint();
				
			// X label
			} else if (event.getSource() == iXLabel) {
				iChartPanel.chart().setXLabel(iXLabel.getText());
				iChartPanel.repaint();
				
			// Y label
			} else if (event.getSource() == iYLabel) {
				iChartPanel.chart().setYLabel(iYLabel.getText());
				iChartPanel.repaint();
				
			// Y scales format
			} else if (event.getSource() == iYScalesFormat) {
				iApp.setYScalesFormat(iYScalesFormat.getText());
				iChartPanel.repaint();
				
			// X scales format
			} else if (event.getSource() == iXScalesFormat) {
				iApp.setXScalesFormat(iXScalesFormat.getText());
				iChartPanel.repaint();
				
			// minimum X
			} else if (event.getSource() == iMinX) {
				String str = iMinX.getText();
				try {
					// Float.parseFloat throws on text such as "abc" or an empty field, so setMinX
					// is skipped, the old limit stays and the status box shows "Invalid number:
					// minimum X".
					float value = Float.parseFloat(str);
					iApp.setMinX(value);
					// rescale runs before repaint so the redraw uses the new limit; entering
					// -99999 stores the value that setupStd shows as unset.
					iChartPanel.rescale();
					iChartPanel.repaint();
					// A valid value clears any earlier invalid-number message.
					StatusBox.singleton().clearError();
				} catch (Exception xcp) {
					StatusBox.singleton().showMsg(INVALIDNUM + ": minimum X", true);
				}
				
			// maximum X
			} else if (event.getSource() == iMaxX) {
				String str = iMaxX.getText();
				try {
					// This uses the same parse, rescale, repaint and error handling as minimum X,
					// and the Y limits below do the same.
					float value = Float.parseFloat(str);
					iApp.setMaxX(value);
					iChartPanel.rescale();
					iChartPanel.repaint();
					StatusBox.singleton().clearError();
				} catch (Exception xcp) {
					StatusBox.singleton().showMsg(INVALIDNUM + ": maximum X", true);
				}
				
			// minimum Y
			} else if (event.getSource() == iMinY) {
				String str = iMinY.getText();
				try {
					float value = Float.parseFloat(str);
					iApp.setMinY(value);
					iChartPanel.rescale();
					iChartPanel.repaint();
					StatusBox.singleton().clearError();
				} catch (Exception xcp) {
					StatusBox.singleton().showMsg(INVALIDNUM + ": minimum Y", true);
				}
				
			// maximum Y
			} else if (event.getSource() == iMaxY) {
				String str = iMaxY.getText();
				try {
					float value = Float.parseFloat(str);
					iApp.setMaxY(value);
					iChartPanel.rescale();
					iChartPanel.repaint();
					StatusBox.singleton().clearError();
				} catch (Exception xcp) {
					StatusBox.singleton().showMsg(INVALIDNUM + ": maximum Y", true);
				}
			}
		}
	}
	
	
	// DatasetHandler  --  handles Selector events for setting dataset 
	//   datapoint colors
	private class DatasetHandler implements Selector.Listener {
		
		// selector and dataset
		private Dataset<XYpoint.Float> iDataset = null;
		/**
		 * Each dataset colour selector gets its own handler instance, which binds that selector to
		 * the dataset whose points it recolours.
		 */
		private Selector.StdColor iSelector = null;
		
		//  Constructor
		public DatasetHandler(Selector.StdColor selector, Dataset<XYpoint.Float> dataset) {
			iSelector = selector;
			iDataset = dataset;
		}
		
		//  selected  -- called to handle Selector event
		public synchronized void selected(Selector.Event event) {
			
			// get new color
			StdColor color = iSelector.selected();
			
			// set datapoint color for all dataset
			Iterator<XYpoint.Float> iter = iDataset.iterator();
			// Every point in the dataset gets the chosen colour, so all of its points share one
			// colour, the one setupScatter reads from the first point.
			while (iter.hasNext()) {
				iter.next().setColor(color);
			}
			
			// repaint chart reflecting appearance changes
			iChartPanel.repaint();
		}
	}
	
	
	/**
	 * Writes the whole chart to the path the panel was opened with and reports the result in the
	 * status box; an exception is reported by its class name only, and the panel stays open.
	 */
	private class SaveHandler implements ActionListener {

		public void actionPerformed(ActionEvent event) {

			// save chart
			try {
				iChartPanel.chart().write(iFilePath);
				StatusBox.singleton().showMsg("Saved chart: " + iFilePath, false);

			// error occurred .. notify user
			} catch (Exception xcp) {
				StatusBox.singleton().showMsg(
						"Unable to save chart: " + xcp.getClass().getName(), true);
			}
		}
	}

	
	// SaveAppHandler  --  handles request to save chart appearance file
	private class SaveAppHandler implements ActionListener {
	
		/**
		 * The file name is built from the appearance's runtime class name after the three remove
		 * calls and lowercasing, so each appearance class gets its own .cap name.
		 */
		public void actionPerformed(ActionEvent event) {
			
			// derive file name based on class
			MString name = new MString(iApp.getClass().getName());
			name.remove("chart.", 999, 0);
			name.remove("Chart$", 999, 0);
			name.remove("Appearance", 999, 0);
			name.toLowerCase();
			// The directory part is kept along with its trailing separator. With no separator,
			// lastIndexOf returns -1 and substring(0, 0) is empty, so the file goes to the working
			// directory. For example, "out/a.chart" with the name "x" gives "out/x.cap".
			int index = iFilePath.lastIndexOf(File.separatorChar);
			String path = iFilePath.substring(0, index + 1) + name.toString() + ".cap";
			try {
				// The appearance object is written through GZIP, so the file is a gzip-compressed
				// Java serialization stream and every object it reaches must be Serializable.
				GZIPOutputStream zipout = new GZIPOutputStream(new FileOutputStream(path));
				ObjectOutputStream out = new ObjectOutputStream(zipout);
				out.writeObject(iApp);
				// Closing the object stream also closes the gzip stream, which writes the gzip
				// trailer; without that the file would be incomplete.
				out.close();
				StatusBox.singleton().showMsg("Saved chart appearance: " + path, false);
			
			// error occurred .. notify user
			} catch (Exception xcp) {
				StatusBox.singleton().showMsg(
						"Unable to save chart appearance: " + xcp.getClass().getName(), true);
			}
		}
	}
	
	
	// CloseHandler  --  handles request to close appearance panel
	private class CloseHandler implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			// Passes the outer panel instance, not this handler, so the Viewer knows which panel
			// to close.
			iViewer.close(AppearancePanel.this);
		}
	}

	
	//  Constructor
	public AppearancePanel(Viewer viewer, ChartPanel chartPanel, String filePath) {
		iViewer = viewer;
		iFilePath = filePath;
		iChartPanel = chartPanel;
		// iApp has to be set before the setup methods run, because they all read the current
		// values from it.
		iApp = iChartPanel.chart().appearance();

		// setup panel with buttons at top, appearance items below
		setBorder(SwingProgram.EMPTYBORDER);
		setLayout(new BorderLayout());

        // top panel holding save and close buttons
		ColorPanel topPanel = new ColorPanel();
		topPanel.setBorder(SwingProgram.STDGAP);
		topPanel.setLayout(new FlowLayout());
		topPanel.add(iSaveButton);
		iSaveButton.addActionListener(new SaveHandler());
		topPanel.add(iSaveAppButton);
		iSaveAppButton.addActionListener(new SaveAppHandler());
		topPanel.add(iCloseButton);
		iCloseButton.addActionListener(new CloseHandler());
		add(topPanel, BorderLayout.NORTH);
		
		// bottom panel holding appearance items
		ColorPanel botPanel = new ColorPanel();
		// A single column with as many rows as there are items; GridLayout gives every row the
		// same height.
		botPanel.setLayout(new GridLayout(0, 1));
		JScrollPane spane = new StdScrollPane(botPanel);
		spane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(spane, BorderLayout.CENTER);

		// set width relative to screen width
		Toolkit tKit = Toolkit.getDefaultToolkit();
		Dimension screen = tKit.getScreenSize();
		// The width is a fixed fraction of the screen width, for example 1920 / 3.75 = 512 pixels;
		// the height of 1000 is only a preferred size.
		float width = screen.width/3.75f;
		setPreferredSize(new Dimension((int) width, 1000));

		// setup stuff common to most charts
		setupStd(botPanel);
		
		// setup chart type components
		if (iChartPanel.chart().drawer().getClass() == ScatterDrawer.class) {
			setupScatter(botPanel);
		} else if (iChartPanel.chart().drawer().getClass() == VertBarDrawer.class) {
			setupBar(botPanel);
		}
	}
	
	
	//  setupStd  --  setup stuff common to most charts
	private void setupStd(ColorPanel panel) {
		
		// labels
		PanelLabel label = new PanelLabel("Labels");
		label.setHorizontalAlignment(PanelLabel.CENTER);
		label.setBorder(SwingProgram.EMPTYBORDER);
		panel.add(label);
		//
		addItem(panel, iTitle, "Title");
		// Halving the title field's preferred width and giving it a height of 1 keeps this row
		// from being the widest or tallest one in the grid.
		Dimension panelDimen = iTitle.getPreferredSize();
		iTitle.setPreferredSize(new Dimension(panelDimen.width/2, 1));
		iTitle.setText(iChartPanel.chart().title());
		iTitle.addActionListener(iEntryHandler);
		//
		addItem(panel, iXLabel, "X label");
		iXLabel.setText(iChartPanel.chart().xLabel());
		iXLabel.addActionListener(iEntryHandler);
		//
		addItem(panel, iYLabel, "Y label");
		iYLabel.setText(iChartPanel.chart().yLabel());
		iYLabel.addActionListener(iEntryHandler);

		// fonts
		label = new PanelLabel("Font sizes");
		label.setHorizontalAlignment(PanelLabel.CENTER);
		label.setBorder(SwingProgram.EMPTYBORDER);
		panel.add(label);
		//
		addItem(panel, iTitleFont, "Title font size");
		// The spinner shows the integer point size, which SpinnerHandler turns back into a float
		// size.
		iTitleFont.setValue(new Integer(iApp.titleFont().getSize()));
		// The listener is attached after setValue, so loading the current size does not call
		// SpinnerHandler and write the value straight back.
		iTitleFont.addChangeListener(iSpinnerHandler);
		//
		addItem(panel, iLabelsFont, "Labels font size");
		iLabelsFont.setValue(new Integer(iApp.labelsFont().getSize()));
		iLabelsFont.addChangeListener(iSpinnerHandler);
		//
		addItem(panel, iScalesFont, "Scales font size");
		iScalesFont.setValue(new Integer(iApp.scalesFont().getSize()));
		iScalesFont.addChangeListener(iSpinnerHandler);

		// colors
        label = new PanelLabel("Colors");
		label.setHorizontalAlignment(PanelLabel.CENTER);
		label.setBorder(SwingProgram.EMPTYBORDER);
		panel.add(label);
		//
		addItem(panel, iAxesColor, "Axes color");
		// As with the spinners, the selection is loaded before addListener, so filling the
		// controls does not set appearance values or trigger repaints.
		iAxesColor.setSelection(iApp.axesColor(), false);
		iAxesColor.addListener(iSelHandler);
		//
		addItem(panel, iChartColor, "Chart color");
		iChartColor.setSelection(iApp.chartColor(), false);
		iChartColor.addListener(iSelHandler);
		//
		addItem(panel, iLabelsColor, "Labels color");
		iLabelsColor.setSelection(iApp.labelsColor(), false);
		iLabelsColor.addListener(iSelHandler);
		//
		addItem(panel, iPageColor, "Page color");
		iPageColor.setSelection(iApp.pageColor(), false);
		iPageColor.addListener(iSelHandler);
		//
		addItem(panel, iScalesColor, "Scales color");
		iScalesColor.setSelection(iApp.scalesColor(), false);
		iScalesColor.addListener(iSelHandler);
		//
		addItem(panel, iTicksColor, "Ticks color");
		iTicksColor.setSelection(iApp.ticksColor(), false);
		iTicksColor.addListener(iSelHandler);
		//
		addItem(panel, iTitleColor, "Title color");
		iTitleColor.setSelection(iApp.titleColor(), false);
		iTitleColor.addListener(iSelHandler);

		// axes
		label = new PanelLabel("Axes");
		label.setHorizontalAlignment(PanelLabel.CENTER);
		label.setBorder(SwingProgram.EMPTYBORDER);
		panel.add(label);
		//
		addItem(panel, iShowXTicks, "Show X ticks");
		// The true/false selectors are set from the Boolean's string form, "true" or "false".
		Boolean bool = iApp.isShowXTicks();
		iShowXTicks.setSelection(bool.toString(), false);
		iShowXTicks.addListener(iSelHandler);
		//
		addItem(panel, iExtendTicks, "Extend ticks");
		bool = iApp.isExtendTicks();
		iExtendTicks.setSelection(bool.toString(), false);
		iExtendTicks.addListener(iSelHandler);
		//
		addItem(panel, iShowXScales, "Show X scales");
		bool = iApp.isShowXScales();
		iShowXScales.setSelection(bool.toString(), false);
		iShowXScales.addListener(iSelHandler);

		// dimensions
		label = new PanelLabel("Dimensions");
		label.setHorizontalAlignment(PanelLabel.CENTER);
		label.setBorder(SwingProgram.EMPTYBORDER);
		panel.add(label);
		addItem(panel, iBoundaryWidth, "Boundary width");
		iBoundaryWidth.setValue(iApp.boundaryWidth());
		iBoundaryWidth.addChangeListener(iSpinnerHandler);
		//
		addItem(panel, iTickWidth, "Tick width");
		iTickWidth.setValue(iApp.tickWidth());
		iTickWidth.addChangeListener(iSpinnerHandler);
		//
		addItem(panel, iLeftMargin, "Left margin");
		iLeftMargin.setValue(iApp.leftMargin());
		iLeftMargin.addChangeListener(iSpinnerHandler);
		//
		addItem(panel, iRightMargin, "Right margin");
		iRightMargin.setValue(iApp.rightMargin());
		iRightMargin.addChangeListener(iSpinnerHandler);
		//
		addItem(panel, iVertMargin, "Vertical margin");
		iVertMargin.setValue(iApp.vertMargin());
		iVertMargin.addChangeListener(iSpinnerHandler);
		//
		addItem(panel, iNumYTicks, "Number Y ticks");
		iNumYTicks.setValue(iApp.numYTicks());
		iNumYTicks.addChangeListener(iSpinnerHandler);

		// scale formats
		label = new PanelLabel("Scale formats");
		label.setHorizontalAlignment(PanelLabel.CENTER);
		label.setBorder(SwingProgram.EMPTYBORDER);
		panel.add(label);
		//
		addItem(panel, iXScalesFormat, "X scale format");
		iXScalesFormat.setText(iApp.xScalesFormat());
		iXScalesFormat.addActionListener(iEntryHandler);
		//
		addItem(panel, iYScalesFormat, "Y scale format");
		iYScalesFormat.setText(iApp.yScalesFormat());
		iYScalesFormat.addActionListener(iEntryHandler);

		// manual scaling, -99999 marks an unset limit
		label = new PanelLabel("Manual XY scaling");
		label.setHorizontalAlignment(PanelLabel.CENTER);
		label.setBorder(SwingProgram.EMPTYBORDER);
		panel.add(label);
		//
		addItem(panel, iMinX, "Minimum X");
		// The field is filled only when the limit is set, using the axis scale pattern: with the
		// pattern "0.00", a minimum of 2.5 shows as "2.50". The sentinel leaves the field empty.
		if (iApp.minX().floatValue() != -99999.0f) {
			DecimalFormat format = new DecimalFormat(iApp.xScalesFormat());
			String value = format.format(iApp.minX());
			iMinX.setText(value);
		}
		iMinX.addActionListener(iEntryHandler);
		//
		addItem(panel, iMaxX, "Maximum X");
		if (iApp.maxX().floatValue() != -99999.0f) {
			DecimalFormat format = new DecimalFormat(iApp.xScalesFormat());
			String value = format.format(iApp.maxX());
			iMaxX.setText(value);
		}
		iMaxX.addActionListener(iEntryHandler);
		//
		addItem(panel, iMinY, "Minimum Y");
		if (iApp.minY().floatValue() != -99999.0f) {
			// Y limits are formatted with the Y scale format, and X limits with the X format.
			DecimalFormat format = new DecimalFormat(iApp.yScalesFormat());
			String value = format.format(iApp.minY());
			iMinY.setText(value);
		}
		iMinY.addActionListener(iEntryHandler);
		//
		addItem(panel, iMaxY, "Maximum Y");
		if (iApp.maxY().floatValue() != -99999.0f) {
			DecimalFormat format = new DecimalFormat(iApp.yScalesFormat());
			String value = format.format(iApp.maxY());
			iMaxY.setText(value);
		}
		iMaxY.addActionListener(iEntryHandler);
	}
	
	
	//  setupScatter  --  setup scatter chart components
	private void setupScatter(ColorPanel panel) {
		// Called only when the drawer is a ScatterDrawer, so the appearance is expected to be a
		// ScatterAppearance.
		Chart.ScatterAppearance sapp = (Chart.ScatterAppearance) iApp;

		// scatter chart
		PanelLabel label = new PanelLabel("Scatter chart");
		label.setHorizontalAlignment(PanelLabel.CENTER);
		label.setBorder(SwingProgram.EMPTYBORDER);
		panel.add(label);
		//
		iScatterMark = new Selector(null, Chart.ScatterAppearance.Type.names());
		addItem(panel, iScatterMark, "Datapoint mark");
		iScatterMark.setSelection(sapp.type().name(), false);
		iScatterMark.addListener(iSelHandler);
		//
		addItem(panel, iPointSize, "Point size");
		iPointSize.setValue(sapp.getMinPointSize());
		iPointSize.addChangeListener(iSpinnerHandler);
		//
		addItem(panel, iShowCenterDot, "Show center dot");
		Boolean bool = sapp.isShowCenterDot();
		iShowCenterDot.setSelection(bool.toString(), false);
		iShowCenterDot.addListener(iSelHandler);
		
		// dataset colors
		int i = 1;
		Collection<Dataset.List<XYpoint.Float>> sets = iChartPanel.chart().sets();
		for (Dataset.List<XYpoint.Float> dataset : sets) {
			Selector.StdColor selector = new Selector.StdColor(null);
			addItem(panel, selector, "Dataset " + i + " color");
			Iterator<XYpoint.Float> iter = dataset.iterator();
			// Each dataset must hold at least one point, because next() on an empty iterator
			// throws NoSuchElementException and the panel is not built.
			XYpoint.Float first = iter.next();  // first datapoint
			selector.setSelection(first.stdColor(), false);
			// The selector shows the first point's colour; picking a colour recolours the whole
			// dataset through its own DatasetHandler.
			selector.addListener(new DatasetHandler(selector, dataset));
			i++;
		}
	}
	
	
	//  setupBar  --  setup bar chart components
	private void setupBar(ColorPanel panel) {
		// Called only for a VertBarDrawer, so the appearance is cast to VertBarAppearance.
		Chart.VertBarAppearance bapp = (Chart.VertBarAppearance) iApp;

		// bar chart
		PanelLabel label = new PanelLabel("Bar chart");
		label.setHorizontalAlignment(PanelLabel.CENTER);
		label.setBorder(SwingProgram.EMPTYBORDER);
		panel.add(label);
		//
		addItem(panel, iBarSpacing, "Bar spacing");
		// As in setupStd, the value is loaded before the listener is attached.
		iBarSpacing.setValue(bapp.barSpacing());
		iBarSpacing.addChangeListener(iSpinnerHandler);
		//
		addItem(panel, iDatasetSpacing, "Dataset spacing");
		iDatasetSpacing.setValue(bapp.datasetSpacing());
		iDatasetSpacing.addChangeListener(iSpinnerHandler);
	}
}
