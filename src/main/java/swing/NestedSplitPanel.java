package swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Three components side by side, left, centre and right, with movable dividers between them. The
 * left and centre ones can be hidden; the right one takes the space they leave.
 */
public class NestedSplitPanel extends JPanel
{
	/** Share of the width given to the left component, and to the centre one. */
	private static final double LEFTFRAC = 0.22;
	private static final double CENTERFRAC = 0.25;

	/**
	 * Each constructor call overwrites this, so singleton() returns the last panel built.
	 */
	private static NestedSplitPanel Singleton = null;

	private Component iLeft = null;
	private Component iCenter = null;
	private Component iRight = null;
	private boolean iShowLeft = true;
	private boolean iShowCenter = true;
	private JSplitPane iOuter = null;
	private JSplitPane iInner = null;

	/** The panel last constructed (made if none). */
	public static NestedSplitPanel singleton()
	{
		if (Singleton == null)
			Singleton = new NestedSplitPanel();
		return Singleton;
	}

	public NestedSplitPanel()
	{
		super(new BorderLayout());
		Singleton = this;
	}

	public void setLeftComp(Component comp)
	{
		iLeft = comp;
		rebuild();
	}

	public void setCenterComp(Component comp)
	{
		iCenter = comp;
		rebuild();
	}

	public void setRightComp(Component comp)
	{
		iRight = comp;
		rebuild();
	}

	/** Shows or hides the left and centre components. */
	public void showComps(boolean showLeft, boolean showCenter)
	{
		iShowLeft = showLeft;
		iShowCenter = showCenter;
		rebuild();
	}

	/** @return true if the left component is shown. */
	public boolean getShowedLeft()
	{
		// A null left component counts as hidden even while iShowLeft is true.
		return iShowLeft && iLeft != null;
	}

	/** Puts the dividers back to their usual share of the width. */
	public void setupSizes()
	{
		int width = getWidth();
		// Before the first layout the width is 0, so nothing is set; the invokeLater in rebuild
		// calls this again.
		if (width <= 0 || iOuter == null)
			return;
		// Without a left component the outer pane is the centre/right split. For example, at width
		// 1000 the divider goes to 220 with the left shown, or 250 without it.
		iOuter.setDividerLocation((int)(width * (getShowedLeft() ? LEFTFRAC : CENTERFRAC)));
		if (iInner != null)
		{
			// the inner pane takes its new width first: a painted split pane that is resized
			// spreads the change by resize weight and drops a divider location set before
			iOuter.validate();
			// The centre gets CENTERFRAC of the whole panel width, for example 250 of 1000, not of
			// the inner pane's width.
			iInner.setDividerLocation((int)(width * CENTERFRAC));
		}
	}

	/** Lays out the shown components: [left | [centre | right]] without the hidden ones. */
	private void rebuild()
	{
		// Each rebuild makes new split panes, so divider positions the user dragged are lost and
		// reset by setupSizes.
		removeAll();
		iOuter = null;
		iInner = null;
		Component left = getShowedLeft() ? iLeft : null;
		Component center = iShowCenter ? iCenter : null;
		Component rest = iRight;
		if (center != null && iRight != null)
			rest = iInner = split(center, iRight, CENTERFRAC / (1.0 - LEFTFRAC));
		else if (center != null)
			rest = center;
		Component top = rest;
		if (left != null && rest != null)
			top = iOuter = split(left, rest, LEFTFRAC);
		else if (left != null)
			top = left;
		else
		{
			// no left: the centre/right split (if any) is the outer one
			iOuter = iInner;
			iInner = null;
		}
		if (top != null)
			add(top, BorderLayout.CENTER);
		revalidate();
		repaint();
		// Deferred so the revalidate above has laid the panel out and getWidth is known.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				setupSizes();
			}
		});
	}

	private static JSplitPane split(Component left, Component right, double weight)
	{
		JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		pane.setContinuousLayout(true);
		pane.setOneTouchExpandable(false);
		pane.setResizeWeight(weight);
		pane.setBorder(null);
		return pane;
	}
}
