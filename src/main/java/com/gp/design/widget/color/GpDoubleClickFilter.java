/*
 * Holds back a single click for the timer interval so that a following double click can replace
 * it. Subclasses receive either the delayed single click or the double click through mouseClicked.
 */
package com.gp.design.widget.color;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

public abstract class GpDoubleClickFilter
{
	private MouseEvent lastClickEvent;
	//
	private final ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			// Stopping makes the repeating Swing Timer fire once per held click.
			timer.stop();
			MouseEvent ev = lastClickEvent;
			lastClickEvent = null;
			if (ev!=null) mouseClicked(ev);
		}
	};
	//
	private final Timer timer;
	public GpDoubleClickFilter(int timerInterval)
	{
		timer = new Timer(timerInterval, actionListener);
	}//end [constructor].
	public void processMouseClickEvent(MouseEvent e)
	{
		if (e.getID()!=MouseEvent.MOUSE_CLICKED) return;
		if (e.getClickCount()>1)
		{
			// Dropping the held click delivers a double click without its first single click.
			timer.stop();
			lastClickEvent = null;
			mouseClicked(e);
			return;
		}//end if.
		//do not  pass now...wait for next click event if any.
		if (lastClickEvent!=null)
		{
			// A new single click flushes the held one at once.
			timer.stop();
			mouseClicked(lastClickEvent);
		}//end if.
		lastClickEvent = e;
		timer.start();
	}//end [processMouseClickEvent(MouseEvent)].
	protected abstract void mouseClicked(MouseEvent e);
}//end [class GpDoubleClickFilter].
