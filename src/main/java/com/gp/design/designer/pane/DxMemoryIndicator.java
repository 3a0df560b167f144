/*
 * Status label that draws the JVM's used heap as a horizontal bar with the text "used of total" in
 * kilobytes or megabytes. A daemon thread started in the constructor wakes every second and, while
 * the label is visible, queues a repaint on the Swing event thread, so the reading follows memory
 * use over time. A double click requests garbage collection.
 */
package com.gp.design.designer.pane;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class DxMemoryIndicator extends JLabel implements Runnable {

	private Thread thread = new Thread (this);

	private final StringBuffer sb = new StringBuffer ();

	Color max = new Color (203, 203, 255);
	Color min = new Color (128, 128, 255);

	/**
	 * Gradient paints cached per size; null means they are built on the next paint. paintComponent
	 * clears them and resets both colors at the start of every paint.
	 */
	Paint minPaint, maxPaint;

	private ComponentListener componentListener = new MemoryIndicatorListener (this);
	
	public DxMemoryIndicator (){
	
		setOpaque (false);
		setBackground (new Color (240, 240, 225));
	
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		thread.setDaemon (true);
		thread.start();

	}

	protected void processMouseEvent(MouseEvent e) {

		// Only double clicks are acted on; no mouse event is passed to super, so mouse listeners
		// on this label receive none.
		if((e.getID () == MouseEvent.MOUSE_CLICKED) && (e.getClickCount () > 1)) 
			System.gc();

	}

	protected void paintComponent(Graphics g) {

		maxPaint = minPaint = null;
		min = new Color (194, 198, 196);
		max = new Color (243, 248, 246);

		final Insets insets = getInsets ();

		long freeMemory  = Runtime.getRuntime().freeMemory()  / 1024;
		long totalMemory = Runtime.getRuntime().totalMemory() / 1024;

		int letter = 'K';

		// Switches to megabytes once the total reaches 10000 KB: a total of 20480 KB with 5120 KB
		// free becomes 20M and 5M, shown as "15M of 20M".
		if(totalMemory >= 10000) { 

			letter = 'M';
			freeMemory  /= 1024;
			totalMemory /= 1024;

		}

		sb.setLength(0);
	
		final String text = sb.append (totalMemory - freeMemory).append ((char)letter)
			.append (" of ").append (totalMemory).append ((char)letter).toString ();

		g.setColor (getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());

		final int
			width  = getWidth ()  - insets.left - insets.right,
			height = getHeight () - insets.top  - insets.bottom;

		// The bar length is the used share of the inner width: with a width of 100 and 15 of 20
		// used, used is 75 pixels.
		final int used = (int)(width * (totalMemory - freeMemory) / totalMemory);

		// The top half shades from min to max and the bottom half back from max to min, so the bar
		// is lightest along its middle.
		if(minPaint == null) minPaint = new GradientPaint (0, insets.top, min, 0, height / 2, max);

		((Graphics2D)g).setPaint (minPaint);
		g.fillRect(insets.left, insets.top, used, height / 2);

		if(maxPaint == null) maxPaint = new GradientPaint (0, insets.top + height / 2, max, 0, height, min);

		((Graphics2D)g).setPaint (maxPaint);
		g.fillRect(insets.left, insets.top + height / 2, used, height / 2);

		g.setColor(getForeground());
		g.setFont(getFont());
		// The text is centered horizontally, with its baseline half an ascent below the vertical
		// middle so it sits roughly centered.
		g.drawString(text, getWidth () / 2 - g.getFontMetrics().stringWidth(text) / 2,
			insets.top + height / 2 + g.getFontMetrics().getAscent() / 2);

	}

	public Dimension getPreferredSize() {

		final Insets insets = getInsets();

		// Sized to fit a fixed sample string plus 32 pixels of width and 6 pixels of height, so
		// the size does not change with the reading.
		return new Dimension(insets.left + insets.right + getFontMetrics(getFont()).
			stringWidth ("XXXX OF XXXX") + 32, insets.top + insets.bottom + 

			getFontMetrics(getFont()).getHeight() + 6);

	}

	public void run () {

		final Runnable r = new Runnable () { public void run() { repaint (); }};

		while(thread != null) {

			// Interrupts are ignored here; the loop ends only once thread becomes null.
			try { Thread.sleep (1000); } catch (InterruptedException e1) {}

			if(isVisible ()) SwingUtilities.invokeLater (r);

		}

	}

	public void finalize() {

		// The interrupt cuts the current sleep short, and the null thread ends the loop in run.
		thread.interrupt ();
		thread = null;

	}

}
