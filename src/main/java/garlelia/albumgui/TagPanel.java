/*
 * A one-row entry panel with a fixed label on the left and a text field filling the rest, styled
 * from the shared preferences. Both components are created lazily by their getters, so all access
 * goes through them. Callers read the text, clear it, or get the field to give focus to.
 */
package garlelia.albumgui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTextField;

import garlelia.db.ProgPreferences;

import swing.ColorPanel;
import swing.PanelLabel;

public class TagPanel extends ColorPanel
{
	private PanelLabel jPanelLabel = null;
	private JTextField jTagTextField = null;

	/**
	 * This is the default constructor
	 */
	public TagPanel()
	{
		super();
		initialize();
	}
	
	public void clear()
	{
		getTagTextField().setText("");
	}

	private PanelLabel getPanelLabel1()
	{
		if (jPanelLabel == null)
		{
			jPanelLabel = new PanelLabel();
			jPanelLabel.setText(" Tag text: ");
		}
		return jPanelLabel;
	}

	/**
	 * This method initializes jTagTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	
	private JTextField getTagTextField()
	{
		if (jTagTextField == null)
		{
			jTagTextField = new JTextField();
		}
		return jTagTextField;
	}
	
	private void initialize()
	{
		this.setLayout(new BorderLayout());
		this.setSize(503, 53);
		this.add(getPanelLabel1(), BorderLayout.WEST);
		this.add(getTagTextField(), BorderLayout.CENTER);
		
		// Colors and font are read once at construction, so later preference changes do not
		// restyle a panel that already exists.
		getTagTextField().setBackground(ProgPreferences.singleton().entryBackColor());
		getTagTextField().setForeground(ProgPreferences.singleton().entryForeColor());
		getTagTextField().setFont(ProgPreferences.singleton().menuFont());
	}
	
	public Component obtainFocusComp()
	{
		return getTagTextField();
	}
	
	public String obtainText()
	{
		return getTagTextField().getText();
	}

}
