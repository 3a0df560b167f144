package com.gp.design.widget.dialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A grip that can be added at the lower right corner of a window's panel and resizes the window
 * when dragged.
 */
public class GpSizeHandle extends JComponent{
	private static final Color	light=Color.white, dark=Color.gray;
	private static final int	minSize=40;
	private Point	origin=null;
	private final JComponent target;

	public GpSizeHandle(JComponent parent){
		target=parent;
		// Enabling events lets the process overrides receive mouse input without listeners.
		enableEvents(MouseEvent.MOUSE_EVENT_MASK|MouseEvent.MOUSE_MOTION_EVENT_MASK);
		// The handle sizes itself, so it shows even in a container that has no layout manager.
		setSize(getPreferredSize());
		setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
	}

	/**
	 * Three diagonal grooves across the lower right triangle.
	 */
	public void paintComponent(Graphics g){
		int w=getWidth(), h=getHeight();
		// Grooves start 3 pixels in and sit 4 pixels apart. A 12x12 handle gets i = 3, 7 and 11.
		for (int i=3;i<Math.min(w, h);i+=4){
			g.setColor(dark);
			g.drawLine(w-i, h-1, w-1, h-i);
			g.setColor(light);
			g.drawLine(w-i+1, h-1, w-1, h-i+1);
		}
	}

	public void processMouseEvent(MouseEvent e){
		switch(e.getID()){
			case MouseEvent.MOUSE_RELEASED:
				// The release applies the last movement before the drag ends.
				if (origin!=null) resize(e.getPoint());
				origin=null;
				break;
			case MouseEvent.MOUSE_PRESSED:
				origin=e.getPoint();//Save press location
				break;
		}
	}

	public void processMouseMotionEvent(MouseEvent e){
		if ((e.getID()==MouseEvent.MOUSE_DRAGGED)&&(origin!=null)){
			resize(e.getPoint());
		}
	}

	/**
	 * Grows the window by the movement relative to the press point, never below minSize.
	 */
	private void resize(Point p){
		Window w=SwingUtilities.getWindowAncestor(target);
		if (w==null) return;
		Dimension d=w.getSize();
		// Both points are in this component's coordinates, and origin is kept for the whole drag.
		// Example: a 300-wide window, pressed at x 5 and dragged to x 15, becomes 310 wide.
		int width =Math.max(minSize, d.width +p.x-origin.x);
		int height=Math.max(minSize, d.height+p.y-origin.y);
		// Skipping unchanged sizes avoids a needless validate on every drag event.
		if (width!=d.width || height!=d.height){
			w.setSize(width, height);
			w.validate();
		}
	}

	public Dimension getPreferredSize(){return new Dimension(12, 12);}
}
