/*
 * Starts the help window through its main method in a fresh copy of the installation and checks it
 * through its components and by painting its text panel into an image. The topic tree shows two
 * rows, and selecting the second topic changes the window title. Search marks matches in the found
 * color on the indicator, the tree row and the painted text. Clear removes those marks, and a word
 * with no match sets the indicator to a question mark.
 */
package help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

import swing.EntryField;
import swing.Indicator;
import testutil.Fixture;

/** help.HelpWindow started as the README says, in a copy of the installation folder. */
public class HelpWindowTest {
	@Test
	public void showsTopicsTheirTextAndFindsWords() throws Exception {
		Fixture.freshInstall();
		HelpWindow.main(new String[0]);
		// Gives main time to show the window before the frames are scanned.
		Fixture.settle(300);
		HelpWindow window = null;
		// Takes the visible HelpWindow among all frames; if none is found, window stays null and
		// the next line throws.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof HelpWindow && frame.isVisible()) window = (HelpWindow)frame;
		}
		JTree tree = find(window, JTree.class).get(0);
		TreeNode root = (TreeNode)tree.getModel().getRoot();
		// Two visible rows, the second child being Albums.
		assertEquals(2, tree.getRowCount());
		assertEquals("Albums", title(root.getChildAt(1)));
		// The first topic is shown at start; its text is laid out line by line below the top edge.
		assertEquals("Photo suite help - Overview", window.getTitle());
		TextPanel text = find(window, TextPanel.class).get(0);
		// More than 20 rows holding dark pixels shows that the overview text was painted.
		assertTrue(inkRows(text, null) > 20);

		JTree topics = tree;
		// invokeAndWait returns only after the selection has run on the event thread, so the title
		// can be checked next.
		SwingUtilities.invokeAndWait(() -> topics.setSelectionRow(1));
		assertEquals("Photo suite help - Albums", window.getTitle());

		EntryField field = find(window, EntryField.class).get(0);
		Indicator indicator = find(window, Indicator.class).get(0);
		Color found = window.prefs().foundColor();
		Color plain = window.prefs().textColor();
		press("Search", window, field, "backup");
		assertEquals(found, indicator.getBackground());
		// The row index passed must match the node so the renderer colors that row.
		assertEquals(found, rowColor(tree, root.getChildAt(1), 1));
		assertEquals(plain, rowColor(tree, root.getChildAt(0), 0));
		assertTrue(inkRows(text, found) > 0);
		press("Clear", window, field, null);
		assertEquals("", field.getText());
		assertEquals(0, inkRows(text, found));
		assertEquals(plain, rowColor(tree, root.getChildAt(1), 1));
		press("Search", window, field, "zebra");
		assertEquals("?", indicator.getText());
	}

	private static void press(String button, Container window, EntryField field, String word)
			throws Exception {
		// Clicks every button with that text; a null word leaves the field as it is, as Clear
		// needs.
		for (AbstractButton btn : find(window, AbstractButton.class)) {
			if (button.equals(btn.getText())) {
				SwingUtilities.invokeAndWait(() -> {
					if (word != null) field.setText(word);
					btn.doClick();
				});
			}
		}
	}

	private static String title(TreeNode node) {
		return ((HelpNode)((javax.swing.tree.DefaultMutableTreeNode)node).getUserObject()).title();
	}

	private static Color rowColor(JTree tree, TreeNode node, int row) {
		// Asks the renderer for an unselected, expanded leaf row without focus and reads its
		// foreground.
		return tree.getCellRenderer()
			.getTreeCellRendererComponent(tree, node, false, false, true, row, false).getForeground();
	}

	/** Rows of the painted panel holding the given color, or any dark ink when color is null. */
	private static int inkRows(TextPanel panel, Color color) throws Exception {
		// The image takes the panel's current size; a zero width or height would make the
		// BufferedImage constructor throw.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(),
			BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
		int rows = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			boolean ink = false;
			for (int x = 0; x < image.getWidth() && !ink; x++) {
				Color pixel = new Color(image.getRGB(x, y));
				// With no color, dark ink means red+green+blue below 150 (pure black sums to 0);
				// with a color, only exact matches count. The scan of a row stops at its first
				// hit.
				ink = color == null ? pixel.getRed() + pixel.getGreen() + pixel.getBlue() < 150
					: pixel.equals(color);
			}
			if (ink) rows++;
		}
		return rows;
	}

	/**
	 * Depth-first over all descendants in component order, so get(0) is the first match in that
	 * order.
	 */
	private static <T> List<T> find(Container parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component comp : parent.getComponents()) {
			if (type.isInstance(comp)) found.add(type.cast(comp));
			if (comp instanceof Container) found.addAll(find((Container)comp, type));
		}
		return found;
	}
}
