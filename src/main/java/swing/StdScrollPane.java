package swing;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * A scroll pane whose arrows and mouse wheel scroll by a useful step instead of one pixel.
 */
public class StdScrollPane extends JScrollPane {
	/** Scroll step in pixels. */
	private static final int UNITINCREMENT = 16;

	/** Empty pane; the view is set later. */
	public StdScrollPane() {
		super();
		// Every constructor sets the step, whatever the view is.
		setIncrements();
	}

	/** Pane showing view, with scroll bars as needed. */
	public StdScrollPane(Component view) {
		super(view);
		setIncrements();
	}

	/** Pane showing view, with the given JScrollPane scroll bar policies. */
	public StdScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
		setIncrements();
	}

	private void setIncrements() {
		// Setting the increment overrides the step a Scrollable view would otherwise give.
		getVerticalScrollBar().setUnitIncrement(UNITINCREMENT);
		getHorizontalScrollBar().setUnitIncrement(UNITINCREMENT);
	}
}
