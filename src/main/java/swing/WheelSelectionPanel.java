package swing;

import java.awt.GridLayout;
import java.util.Stack;

import javax.swing.JPanel;

import mlib.MString;

/**
 * A row of WheelComboBoxes offering the same options, used to pick an ordered list of them (a
 * blank option stands for no choice).
 */
public class WheelSelectionPanel extends JPanel
{
	private WheelComboBox[] iBoxes = null;
	private String[] iOptions = null;

	/**
	 * @param numBoxes number of boxes
	 * @param gap pixels between the boxes
	 * @param options the options of every box, in the order offered
	 */
	public WheelSelectionPanel(int numBoxes, int gap, String[] options)
	{
		super(new GridLayout(1, 0, gap, 0));
		// One row with as many columns as boxes, so every box gets the same width.
		iOptions = options.clone();
		iBoxes = new WheelComboBox[numBoxes];
		for (int i = 0; i < numBoxes; i++)
		{
			WheelComboBox box = new WheelComboBox();
			box.setKeepOrder(true);
			box.setItems(iOptions);
			box.setEditable(false);
			box.setWheelEnabled(true);
			iBoxes[i] = box;
			add(box);
		}
	}

	/** The non-blank choices of the boxes, in box order, joined by ','; e.g. "Title,Date". */
	public MString selections()
	{
		StringBuilder str = new StringBuilder();
		for (WheelComboBox box : iBoxes)
		{
			Object sel = box.getSelectedItem();
			// Null and blank selections are skipped, so no empty entries appear between the
			// commas.
			if (sel != null && sel.toString().trim().length() > 0)
			{
				if (str.length() > 0)
					str.append(',');
				str.append(sel.toString().trim());
			}
		}
		return new MString(str.toString());
	}

	/**
	 * Sets the boxes, in order, to choices popped from the stack (matched ignoring case); the boxes
	 * left over when the stack is empty get the blank option. Choices not among the options leave
	 * their box blank.
	 */
	public void putSelections(Stack<String> choices)
	{
		for (WheelComboBox box : iBoxes)
		{
			String option = null;
			if (!choices.isEmpty())
				option = option(choices.pop().trim());
			if (option == null)
				option = option("");
			// Without a blank option, such a box keeps its current selection.
			if (option != null)
				box.setSelectedItem(option);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (WheelComboBox box : iBoxes)
			box.setEnabled(enabled);
	}

	/** The option equal to choice ignoring case and surrounding blanks, or null. */
	private String option(String choice)
	{
		for (String option : iOptions)
			if (option.trim().equalsIgnoreCase(choice))
				return option;
		return null;
	}
}
