/*
 * Preferences tab holding a single column of ten colour buttons, each tied to one colour setting
 * in ProgPreferences. One shared ActionHandler serves every button: it works out which button
 * fired by comparing the event source with the instances returned by the lazy getters, then opens
 * a colour chooser seeded with that setting's current value. Only a confirmed choice is written
 * back to the preferences singleton; cancelling leaves the setting unchanged. The getters must
 * always hand back the same instance, because dispatch depends on reference equality between that
 * instance and the event source.
 */
package garlelia.prefgui;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

import garlelia.db.ProgPreferences;
import garlelia.gui.Main;

import swing.ColorButton;

public class ColorsTabPanel extends JPanel
{
    private ColorButton	jEntryBackButton = null;
    private ColorButton	jEntryForeButton = null;
    private ColorButton	jSelButton = null;
    private ColorButton	jMarkerButton = null;
    private ColorButton	jTagBackButton = null;
    private ColorButton	jPanelBackButton = null;
    private ColorButton	jPanelForeButton = null;
    private ColorButton	jHeaderBackButton = null;
    private ColorButton	jDialogButton = null;
    private ColorButton	jErrorMsgButton = null;

    /**
     * Dispatch uses reference equality against the getter results, in a fixed order that differs
     * from the on-screen order.
     */
    private class ActionHandler implements ActionListener
    {
	public void actionPerformed(ActionEvent event)
	{
	    // Looked up on every click, so changes are always written to the current singleton.
	    ProgPreferences pref = ProgPreferences.singleton();

	    if (event.getSource() == getEntryBackButton()) {
		doEntryBack(pref);
	    }
	    else if (event.getSource() == ColorsTabPanel.this.getEntryForeButton()) {
		doEntryFore(pref);
	    }
	    else if (event.getSource() == ColorsTabPanel.this.getSelButton()) {
		doSelection(pref);
	    }
	    else if (event.getSource() == ColorsTabPanel.this.getPanelBackButton()) {
		doPanelBack(pref);
	    }
	    else if (event.getSource() == ColorsTabPanel.this.getPanelForeButton()) {
		doPanelFore(pref);
	    }
	    else if (event.getSource() == ColorsTabPanel.this.getMarkerButton()) {
		doMarker(pref);
	    }
	    else if (event.getSource() == ColorsTabPanel.this.getHeaderBackButton()) {
		doHeaderBack(pref);
	    }
	    else if (event.getSource() == ColorsTabPanel.this.getDialogButton()) {
		doDialogBack(pref);
	    }
	    else if (event.getSource() == ColorsTabPanel.this.getErrorMsgButton()) {
		doErrorMsg(pref);
	    }
	    else {
		doTagBack(pref);
	    }
	}


	/**
	 * Pattern shared by every do method: the chooser opens over the main window with the current
	 * value preselected; showDialog returns null on cancel, and the null check keeps the stored
	 * colour.
	 */
	private void doHeaderBack(ProgPreferences pref)
	{
	    Color back = JColorChooser.showDialog(Main.singleton(),
		"Header background color", pref.headerBackColor());
	    if (back != null) {
		pref.setHeaderBackColor(back);
	    }
	}

	/**
	 * Reached through the final else branch of actionPerformed.
	 */
	private void doTagBack(ProgPreferences pref)
	{
	    Color back = JColorChooser.showDialog(Main.singleton(),
		"Tag background color", pref.tagBackColor());
	    if (back != null) {
		pref.setTagBackColor(back);
	    }
	}

	private void doEntryBack(ProgPreferences pref)
	{
	    Color back = JColorChooser.showDialog(Main.singleton(),
		"Entry background color", pref.entryBackColor());
	    if (back != null) {
		pref.setEntryBackColor(back);
	    }
	}

	private void doEntryFore(ProgPreferences pref)
	{
	    Color fore = JColorChooser.showDialog(Main.singleton(),
		"Entry foreground color", pref.entryForeColor());
	    if (fore != null) {
		pref.setEntryForeColor(fore);
	    }
	}

	private void doPanelBack(ProgPreferences pref)
	{
	    Color color = JColorChooser.showDialog(Main.singleton(),
		"Panel background color", pref.panelBackColor());
	    if (color != null) {
		pref.setPanelBackColor(color);
	    }
	}

	private void doPanelFore(ProgPreferences pref)
	{
	    Color color = JColorChooser.showDialog(Main.singleton(),
		"Panel foreground color", pref.panelForeColor());
	    if (color != null) {
		pref.setPanelForeColor(color);
	    }
	}

	private void doDialogBack(ProgPreferences pref)
	{
	    Color back = JColorChooser.showDialog(Main.singleton(),
		"Dialog background color", pref.dialogColor());
	    if (back != null) {
		pref.setDialogColor(back);
	    }
	}

	private void doErrorMsg(ProgPreferences pref)
	{
	    Color msg = JColorChooser.showDialog(Main.singleton(),
		"Error message color", pref.errorMsgColor());
	    if (msg != null) {
		pref.setErrorMsgColor(msg);
	    }
	}

	/**
	 * The dialog title and the button both say foreground, but the value read and written is the
	 * selection colour.
	 */
	private void doSelection(ProgPreferences pref)
	{
	    Color sel = JColorChooser.showDialog(Main.singleton(),
		"Selection foreground color", pref.selectionColor());
	    if (sel != null) {
		pref.setSelectionColor(sel);
	    }
	}

	private void doMarker(ProgPreferences pref)
	{
	    Color marker = JColorChooser.showDialog(Main.singleton(),
		"Tag marker color", pref.tagMarkerColor());
	    if (marker != null) {
		pref.setTagMarkerColor(marker);
	    }
	}
    }

    /**
     * The order of the add calls sets the top-to-bottom order of the buttons in the one-column
     * grid.
     */
    public ColorsTabPanel()
    {
	this.setLayout(new GridLayout(0, 1));
	this.add(this.getSelButton());
	this.add(this.getPanelBackButton());
	this.add(this.getPanelForeButton());
	this.add(this.getHeaderBackButton());
	this.add(this.getDialogButton());
	this.add(this.getMarkerButton());
	this.add(this.getTagBackButton());
	this.add(this.getEntryBackButton());
	this.add(this.getEntryForeButton());
	this.add(this.getErrorMsgButton());

	// One handler instance serves all ten buttons; it relies on the source test in actionPerformed
	// to tell them apart.
	ActionListener handler = new ActionHandler();
	this.getEntryBackButton().addActionListener(handler);
	this.getEntryForeButton().addActionListener(handler);
	this.getSelButton().addActionListener(handler);
	this.getMarkerButton().addActionListener(handler);
	this.getTagBackButton().addActionListener(handler);
	this.getPanelBackButton().addActionListener(handler);
	this.getPanelForeButton().addActionListener(handler);
	this.getHeaderBackButton().addActionListener(handler);
	this.getDialogButton().addActionListener(handler);
	this.getErrorMsgButton().addActionListener(handler);

	// Every button is enabled explicitly after it is wired.
	this.getEntryBackButton().setEnabled(true);
	this.getEntryForeButton().setEnabled(true);
	this.getSelButton().setEnabled(true);
	this.getMarkerButton().setEnabled(true);
	this.getTagBackButton().setEnabled(true);
	this.getPanelBackButton().setEnabled(true);
	this.getPanelForeButton().setEnabled(true);
	this.getHeaderBackButton().setEnabled(true);
	this.getDialogButton().setEnabled(true);
	this.getErrorMsgButton().setEnabled(true);
    }

    /**
     * Lazy getters: each builds its button once with a caption and a visible border, and
     * afterwards returns that same instance, which the handler's identity checks depend on.
     */
    private ColorButton getEntryBackButton()
    {
	if (jEntryBackButton == null) {
	    jEntryBackButton = new ColorButton("Entry background color");
	    jEntryBackButton.setShowBorder(true);
	}
	return jEntryBackButton;
    }

    private ColorButton getEntryForeButton()
    {
	if (jEntryForeButton == null) {
	    jEntryForeButton = new ColorButton("Entry foreground color");
	    jEntryForeButton.setShowBorder(true);
	}
	return jEntryForeButton;
    }

    private ColorButton getMarkerButton()
    {
	if (jMarkerButton == null) {
	    jMarkerButton = new ColorButton("Tag marker color");
	    jMarkerButton.setShowBorder(true);
	}
	return jMarkerButton;
    }

    private ColorButton getSelButton()
    {
	if (jSelButton == null) {
	    jSelButton = new ColorButton("Selection foreground color");
	    jSelButton.setShowBorder(true);
	}
	return jSelButton;
    }

    private ColorButton getTagBackButton()
    {
	if (jTagBackButton == null) {
	    jTagBackButton = new ColorButton("Tag background color");
	    jTagBackButton.setShowBorder(true);
	}
	return jTagBackButton;
    }

    private ColorButton getPanelBackButton()
    {
	if (jPanelBackButton == null) {
	    jPanelBackButton = new ColorButton("Panel background color");
	    jPanelBackButton.setShowBorder(true);
	}
	return jPanelBackButton;
    }

    private ColorButton getPanelForeButton()
    {
	if (jPanelForeButton == null) {
	    jPanelForeButton = new ColorButton("Panel foreground color");
	    jPanelForeButton.setShowBorder(true);
	}
	return jPanelForeButton;
    }

    private ColorButton getHeaderBackButton()
    {
	if (jHeaderBackButton == null) {
	    jHeaderBackButton = new ColorButton("Header background color");
	    jHeaderBackButton.setShowBorder(true);
	}
	return jHeaderBackButton;
    }

    /**
     * Same lazy pattern as the other getters; the caption matches the title of the chooser opened
     * in doErrorMsg.
     */
    private ColorButton getErrorMsgButton()
    {
	if( jErrorMsgButton == null) {
	    jErrorMsgButton = new ColorButton("Error message color");
	    jErrorMsgButton.setShowBorder(true);
	}
	return jErrorMsgButton;
    }

    /**
     * Caption matches the title of the chooser opened in doDialogBack.
     */
    private ColorButton getDialogButton()
    {
	if( jDialogButton == null) {
	    jDialogButton = new ColorButton("Dialog background color");
	    jDialogButton.setShowBorder(true);
	}
	return jDialogButton;
    }
}
