/*
 * A row of slideshow controls (pause/resume, stop and tag buttons, a picture-number selector with
 * an "of N" counter, and an interval selector) that turns user input into ControlListener calls.
 * Button clicks go to one ActionHandler and selector choices to one SelectorHandler. Each handler
 * walks the listener list in registration order and calls the matching callback. The panel keeps
 * its own paused and tags flags only to pick button icons. The owner calls putNumPics to fill the
 * picture selector, putPicNum to mark the current picture, and enable(false) when the show ends.
 */
package garlelia.slideshow;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import garlelia.db.ProgPreferences;
import garlelia.gui.Main;

import swing.ControlButton;
import swing.PanelLabel;
import swing.Selector;

public class ControlPanel extends JPanel
{
	private JButton jPauseResButton = null;

	private JButton jStopButton = null;

	private Selector jIntervalSelector = null;

	private Selector jPicNumSelector = null;

	private JButton jTagButton = null;

	private PanelLabel jCounter = new PanelLabel();

	/**
	 * Listeners are notified in the order they were added; nothing here removes them.
	 */
	private LinkedList<ControlListener> iLis = new LinkedList<ControlListener>();

	/**
	 * Mirrors the button state and is used only to choose the pause/resume and tag icons; each
	 * click flips it.
	 */
	private boolean iPaused = false;
	private boolean iTagsOn = false;

	private ActionHandler iHandler = new ActionHandler();
	private SelectorHandler iSelHandler = new SelectorHandler();

	/**
	 * Turns a selector choice into interval or nextPic calls, building a fresh event whose source
	 * is this handler and whose selection is the selector's current text.
	 */
	private class SelectorHandler implements Selector.Listener
	{

		/*
		 * (non-Javadoc)
		 * 
		 * @see swing.Selector.Listener#selected(swing.Selector.Event)
		 */
		@Override
		public synchronized void selected(Selector.Event cEvent) {
			Iterator<ControlListener> iter = iLis.iterator();
			ControlListener lis;

			// Identity checks on the source route the event; a choice from any other selector is
			// ignored.
			if (cEvent.getSource() == jIntervalSelector) {
				while (iter.hasNext()) {
					lis = iter.next();
					lis.interval(new Selector.Event(this, jIntervalSelector
							.getSelection(), 0));
				}
			} else if (cEvent.getSource() == jPicNumSelector) {
				while (iter.hasNext()) {
					lis = iter.next();
					lis.nextPic(new Selector.Event(this, jPicNumSelector
							.getSelection(), 0));
				}
			}
		}
	}

	/**
	 * Labels the user can pick as the interval; the listener side reads the leading number, so "7
	 * sec" yields 7.
	 */
	private static final String INTERVALOPTIONS[] = { "1 sec", "2 sec",
			"3 sec", "4 sec", "5 sec", "7 sec", "10 sec", "15 sec", "30 sec",
			"60 sec" };

	private class ActionHandler implements ActionListener
	{

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent cEvent) {
			Iterator<ControlListener> iter = iLis.iterator();
			ControlListener lis;

			// The flag is flipped before listeners run, so its new value decides whether pause or
			// resume is sent.
			if (cEvent.getSource() == jPauseResButton) {
				iPaused = !iPaused;

				if (iPaused) {
					jPauseResButton.setIcon(Main.singleton().iconMgr().icon("pause"));
					while (iter.hasNext()) {
						lis = iter.next();
						lis.pause(cEvent);
					}
				} else {
					jPauseResButton.setIcon(Main.singleton().iconMgr().icon("next"));
					while (iter.hasNext()) {
						lis = iter.next();
						lis.resume(cEvent);
					}
				}
			} else if (cEvent.getSource() == jTagButton) {
				iTagsOn = !iTagsOn;

				if (iTagsOn)
					jTagButton.setIcon(Main.singleton().iconMgr().icon("tagon"));
				else
					jTagButton.setIcon(Main.singleton().iconMgr().icon("tagoff"));

				while (iter.hasNext()) {
					lis = iter.next();
					lis.toggleTags(cEvent);
				}
			} else {
				while (iter.hasNext()) {
					lis = iter.next();
					lis.stop(cEvent);
				}
			}
		}
	}

	/**
	 * This is the default constructor
	 */
	public ControlPanel()
	{
		// Components are added left to right in this order, so the row reads as the buttons, then
		// "[picture] of M at [interval]".
		super();
		this.add(getPauseResButton());
		this.add(getStopButton());
		this.add(getTagButton());
		this.add(getPicNumSelector());
		this.add(jCounter);
		PanelLabel lab = new PanelLabel("at");
		this.add(lab);
		this.add(getIntervalSelector());

		// Only the panel itself, the counter, the interval selector and the "at" label take the
		// header color; the buttons and the picture selector are left as they are.
		Color col = ProgPreferences.singleton().headerBackColor();
		this.setBackground(col);
		jCounter.setBackground(col);
		getIntervalSelector().setBackground(col);
		lab.setBackground(col);
	}

	public void addButtonListener(ControlListener cTener) {
		iLis.add(cTener);
	}

	/**
	 * Builds the labels " 1" to " N" with a leading space, the same form that putPicNum looks up.
	 * For 3 pictures the options are " 1", " 2", " 3" and the counter reads "of 3"; for 0 the
	 * selector gets no options.
	 */
	public void putNumPics(int cNum) {
		String options[] = new String[cNum];

		for (int i = 0; i < options.length; i++)
			options[i] = " " + (i + 1);

		getPicNumSelector().setOptions(options);
		jCounter.setText("of " + cNum);
	}

	public void putPicNum(int cNum) {
		getPicNumSelector().setSelection(" " + cNum, false);
	}

	/**
	 * Uses the field directly, which the constructor has already created; cNum comes in the "5
	 * sec" form used by INTERVALOPTIONS.
	 */
	public void putInterval(String cNum) {
		jIntervalSelector.setSelection(cNum, false);
	}

	/**
	 * Switches the three buttons and both selectors together; the counter and the "at" label are
	 * not touched.
	 */
	public void enable(boolean cSet) {
		getPauseResButton().setEnabled(cSet);
		getStopButton().setEnabled(cSet);
		this.getTagButton().setEnabled(cSet);
		this.getPicNumSelector().setEnabled(cSet);
		this.getIntervalSelector().setEnabled(cSet);
	}

	/**
	 * This method initializes jPauseResButton
	 * 
	 * @return JButton
	 */
	private JButton getPauseResButton()
	{
		// Each getter creates its control once and registers the shared handler at that point, so
		// repeated calls from the constructor and enable add no extra listeners.
		if (jPauseResButton == null)
		{
			ImageIcon icon = Main.singleton().iconMgr().icon("next");
			jPauseResButton = new ControlButton("Pause/resume", icon, 'P');
			jPauseResButton.setEnabled(true);
			jPauseResButton.addActionListener(iHandler);
		}
		return jPauseResButton;
	}

	/**
	 * This method initializes jStopButton
	 * 
	 * @return JButton
	 */
	private JButton getStopButton()
	{
		if (jStopButton == null)
		{
			ImageIcon icon = Main.singleton().iconMgr().icon("stop");
			jStopButton = new ControlButton("End", icon, 'E');
			jStopButton.setEnabled(true);
			jStopButton.addActionListener(iHandler);
		}
		return jStopButton;
	}

	/**
	 * This method initializes jIntervalSelector
	 * 
	 * @return Selector
	 */
	private Selector getIntervalSelector()
	{
		if (jIntervalSelector == null)
		{
			jIntervalSelector = new Selector(null, INTERVALOPTIONS);
			jIntervalSelector.addListener(iSelHandler);
			jIntervalSelector.setFont(ProgPreferences.singleton().menuFont());
		}

		return jIntervalSelector;
	}

	/**
	 * This method initializes jPicNumSelector
	 * 
	 * @return Selector
	 */
	private Selector getPicNumSelector()
	{
		if (jPicNumSelector == null)
		{
			// Starts with the interval labels until putNumPics replaces them with picture numbers.
			jPicNumSelector = new Selector(null, INTERVALOPTIONS);
			jPicNumSelector.addListener(iSelHandler);
			jPicNumSelector.setFont(ProgPreferences.singleton().menuFont());
		}

		return jPicNumSelector;
	}

	/**
	 * This method initializes jTagButton
	 * 
	 * @return JButton
	 */
	private JButton getTagButton()
	{
		if (jTagButton == null)
		{
			ImageIcon icon = Main.singleton().iconMgr().icon("tagoff");
			jTagButton = new ControlButton("Show tags", icon, 't');
			jTagButton.setEnabled(true);
			jTagButton.addActionListener(iHandler);
		}
		return jTagButton;
	}
}
