package swing;

import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Shows hover text (as the component's tool tip) while the mouse is over a registered shape.
 * Shapes are kept in named groups so a group can be dropped and redrawn; when shapes overlap,
 * the one added last wins. Shapes are in the component's coordinates.
 */
public class HoverMgr
{
	private JComponent iComp = null;
	/**
	 * Iteration follows insertion order. A group added later wins over earlier groups where shapes
	 * overlap. Refilling an existing group keeps that group's old place in the order.
	 */
	private Map<String, List<Hover>> iGroups = new LinkedHashMap<String, List<Hover>>();

	private static class Hover
	{
		String iText;
		Shape  iShape;

		Hover(String text, Shape shape)
		{
			iText = text;
			iShape = shape;
		}
	}

	public HoverMgr(JComponent comp)
	{
		iComp = comp;
		iComp.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent evt)
			{
				// textAt locks the same monitor as add and clear, so groups may change while the
				// mouse moves.
				String text = textAt(evt.getX(), evt.getY());
				// setting null unregisters from the tool tip manager, so no empty tip shows
				if (text == null ? iComp.getToolTipText() != null : !text.equals(iComp.getToolTipText()))
					iComp.setToolTipText(text);
			}
		});
	}

	/** Registers a hover text for shape in group; a null text or shape is ignored. */
	public synchronized void add(String group, String text, Shape shape)
	{
		if (text == null || shape == null)
			return;
		// A new group name opens a new group at the end of the order.
		List<Hover> hovers = iGroups.get(group);
		if (hovers == null)
		{
			hovers = new ArrayList<Hover>();
			iGroups.put(group, hovers);
		}
		hovers.add(new Hover(text, shape));
	}

	/** Drops all shapes of group. */
	public synchronized void clear(String group)
	{
		iGroups.remove(group);
	}

	/** @return the text of the last added shape containing (x,y), or null. */
	private synchronized String textAt(int x, int y)
	{
		// There is no early exit: every shape is tested, so the last match is the one returned.
		String text = null;
		for (List<Hover> hovers : iGroups.values())
			for (Hover hover : hovers)
				if (hover.iShape.contains(x, y))
					text = hover.iText;
		return text;
	}
}
