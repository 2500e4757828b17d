/*
 * Runs the chart Viewer end to end on a fresh install. start writes four charts, three under
 * charts (one of them in charts/more) and one under extra, then launches the Viewer. The tests run
 * in @Order and build on one another: test 2 adds the Extra tab, test 3 edits, saves and closes
 * Bars, and test 4 looks Ranges up by title. Changes to the UI go through
 * EventQueue.invokeAndWait, usually followed by Fixture.settle. Components are found by walking
 * the Swing tree with find and button, and drawing is checked by painting into an image and
 * scanning its pixels for a colour.
 */
package chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import evnovia.StdColor;
import filedialog.FileChooser;
import math.Dataset;
import math.XYpoint;
import swing.EntryField;
import swing.Selector;
import testutil.Fixture;

/** chart.Viewer started on a folder of charts made through the chart library. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ViewerTest {
	private static File Charts;
	/**
	 * The viewer's first tabbed pane, holding one tab per open chart; titles, select and draws all
	 * read it.
	 */
	private static JTabbedPane Tabs;

	@BeforeAll
	public static void start() throws Exception {
		Fixture.freshInstall();
		Charts = new File("charts");
		// The more subfolder lets test 1 check that a chart below the top folder (Bars) also gets
		// a tab.
		new File(Charts, "more").mkdirs();
		new File("extra").mkdirs();
		write("charts/scatter.cht", new Chart.ScatterAppearance(), "Scatter", StdColor.RED);
		write("charts/more/bars.cht", new Chart.VertBarAppearance(), "Bars", StdColor.GREEN);
		write("charts/ranges.cht", new Chart.HorzOverlapAppearance(), "Ranges", StdColor.ORANGE);
		// extra lies outside charts, so its chart appears only when test 2 opens it.
		write("extra/extra.cht", new Chart.ScatterAppearance(), "Extra", StdColor.RED);
		Viewer.main(new String[] {"d-charts"});
		Fixture.settle(300);
		// get(0) takes the first tabbed pane in depth-first order.
		Tabs = find(Viewer.singleton(), JTabbedPane.class).get(0);
	}

	/** A chart with one set of points (x, y) = (1, 3), (2, 8), (3, 5) labelled p0..p2; a scatter's p1 is 8±1.5. */
	private static void write(String path, Chart.Appearance app, String title, StdColor color) throws Exception {
		Chart chart = new Chart("x", "y", title, app);
		Dataset.List<XYpoint.Float> set = new Dataset.List<XYpoint.Float>("set");
		float[] ys = {3, 8, 5};
		for (int i = 0; i < ys.length; i++) {
			float uncer = app instanceof Chart.ScatterAppearance && i == 1 ? 1.5f : 0f;
			XYpoint.Float point = new XYpoint.Float(i + 1, ys[i], uncer, "p" + i);
			// Every point takes the chart's colour, which test 1 looks for with draws.
			point.setColor(color);
			set.add(point);
		}
		chart.addDataset(set);
		chart.write(path);
	}

	@Test
	@Order(1)
	public void opensFolderChartsInTabsDrawsEachKindAndHoverShowsPointText() throws Exception {
		// All three charts under charts are open at start, extra.cht is not.
		assertEquals(List.of("Scatter", "Ranges", "Bars"), titles());
		// The colour for each tab index, in the order of the titles above.
		StdColor[] colors = {StdColor.RED, StdColor.ORANGE, StdColor.GREEN};
		for (int i = 0; i < colors.length; i++)
			assertTrue(draws(i, colors[i].color()), titles().get(i));

		ChartPanel panel = select(0);
		// The second point of the first set, p1 at (2, 8).
		XYpoint.Float point = new ArrayList<XYpoint.Float>(panel.chart().sets().iterator().next().objects()).get(1);
		// A mouse move over the point's screen position, sent on the event thread, sets the
		// panel's tooltip.
		EventQueue.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, (int) panel.xPos(point), (int) panel.yPos(point), 0, false)));
		// The uncertainty 1.5 is shown as 2 in the tooltip text.
		assertEquals("p1: 2 , 8\u00B12", panel.getToolTipText());
	}

	@Test
	@Order(2)
	public void openAddsTheChartPickedInTheFileChooser() throws Exception {
		// Open shows the FileChooser, which is then found among the showing windows.
		EventQueue.invokeAndWait(() -> button(Viewer.singleton(), "Open").doClick());
		Fixture.settle(200);
		FileChooser chooser = null;
		for (Window window : Window.getWindows())
			if (window instanceof FileChooser && window.isShowing())
				chooser = (FileChooser) window;
		// Copied into an effectively final variable so the lambda can use it.
		FileChooser shown = chooser;
		EventQueue.invokeAndWait(() -> {
			shown.setCurDir(new File("extra").getAbsolutePath());
			// At this point extra holds only extra.cht, so the first list entry is that file.
			find(shown, JList.class).get(0).setSelectedIndex(0);
			button(shown, "OK").doClick();
		});
		Fixture.settle(200);
		// The new chart's tab comes last.
		assertEquals("Extra", titles().get(titles().size() - 1));
	}

	@Test
	@Order(3)
	public void editRedrawsSaveKeepsChangesSaveAppWritesCapAndCloseRemovesTab() throws Exception {
		ChartPanel panel = select(titles().indexOf("Bars"));
		EventQueue.invokeAndWait(() -> button(Viewer.singleton(), "Edit").doClick());
		Fixture.settle(200);
		AppearancePanel app = find(Tabs.getSelectedComponent(), AppearancePanel.class).get(0);
		EventQueue.invokeAndWait(() -> {
			List<EntryField> fields = find(app, EntryField.class);
			EntryField title = fields.stream().filter(f -> f.getText().equals("Bars")).findFirst().get();
			title.setText("Album sizes");
			title.postActionEvent();
			// The second field whose text is "0" is the one set; the Save check reads it back as
			// yScalesFormat.
			EntryField yFormat = fields.stream().filter(f -> f.getText().equals("0")).skip(1).findFirst().get();
			yFormat.setText("0.0");
			yFormat.postActionEvent();
			// The selectors showing paleYellow switch to periwinkle, which draws must then find.
			for (Selector.StdColor sel : find(app, Selector.StdColor.class))
				if (sel.getSelection().equals("paleYellow"))
					sel.setSelectedItem("periwinkle");
		});
		assertTrue(draws(Tabs.getSelectedIndex(), StdColor.PERIWINKLE.color()));

		EventQueue.invokeAndWait(() -> button(app, "Save").doClick());
		// Save writes the edits back to the chart's own file.
		Chart saved = Chart.read("charts/more/bars.cht");
		assertEquals("Album sizes", saved.title());
		assertEquals("0.0", saved.appearance().yScalesFormat());
		assertEquals("periwinkle", saved.appearance().chartColor().name());
		EventQueue.invokeAndWait(() -> button(app, "SaveApp").doClick());
		// SaveApp writes the appearance, gzipped and serialized, as vertbar.cap next to the chart.
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream("charts/more/vertbar.cap")))) {
			assertEquals("periwinkle", ((Chart.Appearance) in.readObject()).chartColor().name());
		}

		EventQueue.invokeAndWait(() -> button(app, "Close").doClick());
		// Closing the editor hides the appearance panel but leaves the chart panel showing.
		assertFalse(app.isShowing());
		assertTrue(panel.isShowing());
		int tabs = Tabs.getTabCount();
		// The viewer's Close removes the selected tab, which is Bars.
		EventQueue.invokeAndWait(() -> button(Viewer.singleton(), "Close").doClick());
		assertEquals(tabs - 1, Tabs.getTabCount());
		assertFalse(titles().contains("Bars"));
	}

	@Test
	@Order(4)
	public void eachHorizontalOverlapChartIsCountedAndScaledFromItsOwnBars() throws Exception {
		Chart ranges = select(titles().indexOf("Ranges")).chart();
		// The expected values match bars running from x to x + y: the largest of 1+3, 2+8 and 3+5
		// is 10, and maxY equals the number of bars, 3.
		assertEquals(List.of(1f, 10f, 3f), List.of(ranges.drawer().minX(ranges), ranges.drawer().maxX(ranges),
				ranges.drawer().maxY(ranges)));
		Chart other = new Chart("x", "", "Other", new Chart.HorzOverlapAppearance());
		Dataset.List<XYpoint.Float> set = new Dataset.List<XYpoint.Float>("set");
		set.add(new XYpoint.Float(100, 30, "a"));
		set.add(new XYpoint.Float(150, 80, "b"));
		other.addDataset(set);
		// A second chart built in memory gives its own values: 150 + 80 = 230, and 2 bars.
		assertEquals(List.of(100f, 230f, 2f), List.of(other.drawer().minX(other), other.drawer().maxX(other),
				other.drawer().maxY(other)));
	}

	@Test
	@Order(5)
	public void aChartFileHoldingAnotherKindOfObjectIsRefusedBeforeItIsBuilt() throws Exception {
		File file = new File("extra/label.cht");
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
			// A gzipped, serialized JLabel under the chart file extension.
			out.writeObject(new JLabel("not a chart"));
		}
		// The read must be refused with InvalidClassException, the exception an object input
		// filter's rejection gives.
		assertThrows(InvalidClassException.class, () -> Chart.read(file.getPath()));
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < Tabs.getTabCount(); i++)
			titles.add(Tabs.getTitleAt(i));
		return titles;
	}

	/**
	 * Selects the tab on the event thread and returns the first ChartPanel inside it.
	 */
	private static ChartPanel select(int index) throws Exception {
		EventQueue.invokeAndWait(() -> Tabs.setSelectedIndex(index));
		Fixture.settle(100);
		return find(Tabs.getSelectedComponent(), ChartPanel.class).get(0);
	}

	/** Paints the tab's chart and tells whether a pixel of about the color shows. */
	private static boolean draws(int tab, Color color) throws Exception {
		ChartPanel panel = select(tab);
		// An RGB image the size of the panel, painted on the event thread.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> panel.paint(image.createGraphics()));
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++) {
				Color pixel = new Color(image.getRGB(x, y));
				// A pixel counts when its summed channel difference is below 60. For example,
				// (200, 100, 50) against (220, 90, 40) differs by 20 + 10 + 10 = 40.
				if (Math.abs(pixel.getRed() - color.getRed()) + Math.abs(pixel.getGreen() - color.getGreen())
						+ Math.abs(pixel.getBlue() - color.getBlue()) < 60)
					return true;
			}
		return false;
	}

	private static AbstractButton button(Container root, String text) {
		// The first button in tree order whose trimmed text matches; AssertionError when there is
		// none.
		for (AbstractButton button : find(root, AbstractButton.class))
			if (button.getText() != null && button.getText().trim().equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}

	private static <T> List<T> find(Component comp, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth first, with comp itself checked before its children.
		if (type.isInstance(comp))
			found.add(type.cast(comp));
		if (comp instanceof Container)
			for (Component child : ((Container) comp).getComponents())
				found.addAll(find(child, type));
		return found;
	}
}
