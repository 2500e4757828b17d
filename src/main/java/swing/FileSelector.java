package swing;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import evnovia.Preferences;

import filedialog.FileChooser;
import filedialog.FileChooserFilter;
import filedialog.FilePopupObject;

/**
 * A text field holding a file path, with a button that opens a FileChooser to pick the file.
 */
public class FileSelector extends JPanel
{
	private Preferences iPref = null;
	private FileChooserFilter iFilter = null;
	private Frame iOwner = null;
	private JTextField iField = new JTextField();
	private JButton iButton = new JButton("...");

	/** Told the chosen file. */
	private class ChooserHandler implements FileChooser.Listener
	{
		public void selected(FileChooser.Event event)
		{
			LinkedList<FilePopupObject> selections = event.selections();
			// Only the first selection is used; a null or empty list leaves the field as it was.
			if (selections != null && selections.size() > 0)
				iField.setText(selections.getFirst().getName());
		}

		public void message(FileChooser.Event event)
		{
			// Messages from the chooser go to the shared status box, not to this panel.
			StatusBox.singleton().showMsg(event.msg(), false);
		}
	}

	/**
	 * @param pref colors and font of the chooser
	 * @param filter what the chooser lists
	 * @param owner owner of the chooser window
	 */
	public FileSelector(Preferences pref, FileChooserFilter filter, Frame owner)
	{
		super(new BorderLayout());
		iPref = pref;
		iFilter = filter;
		iOwner = owner;
		// Colors are read from pref once, here; later changes to pref do not restyle the field.
		iField.setBackground(pref.entryBackColor());
		iField.setForeground(pref.entryForeColor());
		iButton.setToolTipText("Choose the file");
		iButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event)
			{
				choose();
			}
		});
		add(iField, BorderLayout.CENTER);
		add(iButton, BorderLayout.EAST);
	}

	public String getText()
	{
		return iField.getText();
	}

	public void setText(String text)
	{
		iField.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Disabling a JPanel does not disable its children, so the field and button are switched
		// too.
		super.setEnabled(enabled);
		iField.setEnabled(enabled);
		iButton.setEnabled(enabled);
	}

	/** Opens the chooser, starting in the folder of the current path if there is one. */
	private void choose()
	{
		// A new chooser is made for each click, with its own handler.
		FileChooser chooser = new FileChooser(iPref, iFilter, false, false, false, iOwner, true);
		chooser.center(0.7, 0.7);
		chooser.setFont(iPref.menuFont());
		chooser.setTitle("Select File");
		chooser.addListener(new ChooserHandler());
		String path = iField.getText().trim();
		// The path is trimmed. A blank path or one that does not exist leaves the chooser in its
		// own starting folder.
		if (path.length() > 0 && new File(path).exists())
			chooser.setCurDir(path);
		chooser.setVisible(true);
	}
}
