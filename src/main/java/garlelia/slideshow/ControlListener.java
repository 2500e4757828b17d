/*
 * Callbacks a slideshow control panel fires to its registered listeners: pause, resume, stop, tag
 * toggling, interval choice and picture choice.
 */
package garlelia.slideshow;

import java.awt.event.ActionEvent;

import swing.Selector;

public interface ControlListener
{
	public void resume(ActionEvent cEvent);
	public void pause(ActionEvent cEvent);

	public void stop(ActionEvent cEvent);

	public void interval(Selector.Event cEvent);

	public void nextPic(Selector.Event cEvent);

	public void toggleTags(ActionEvent cEvent);
}
