/*
 * Drags the top-level window that holds the target component. A mouse press stores the press point
 * inside the handle, each drag offsets the window location by the pointer's movement and queues
 * that location on the event thread, and a release applies the final offset and clears the press
 * point. It paints as a vertical gradient bar with a light gray bottom line and a darker right
 * edge.
 */
package com.gp.design.widget.dialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A panel that can be added in parent window and help to move it
 */
public class GpMoveHandle extends JComponent{
	private static final int	sr=243, sg=248, sb=246;//start components with gradiant 
	private static final int	er=194, eg=198, eb=196;//End components with gradiant 
	private static final	Color  min =new Color(sr, sg, sb), max=new Color(er, eg, eb);
	/**
	 * Null while no press is active; both mouse handlers move the window only when it is set.
	 */
	private Point	origin=null;
	private final JComponent target;

	public GpMoveHandle(JComponent parent){
		target=parent;
		// Enabling both masks lets the overridden process methods receive events with no listener
		// registered.
		enableEvents(MouseEvent.MOUSE_EVENT_MASK|MouseEvent.MOUSE_MOTION_EVENT_MASK);
		setSize(getPreferredSize());
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	public void paintComponent(Graphics g){
		int w=getWidth(),
		    h=getHeight()-4;
	
		((Graphics2D)g).setPaint(new GradientPaint(0, 1, min, 0, getHeight()-3, max));	
		g.fillRect(1, 1, w-3, h-3);
		
		g.setColor(Color.lightGray);
		g.drawLine(1, h-2, w-3, h-2);
		
		g.setColor(max);
		g.drawLine(w-3, 1, w-3, h-3);
	}

	public void processMouseEvent(MouseEvent e){
		switch(e.getID()){
			case MouseEvent.MOUSE_RELEASED:
				if (origin!=null){
					Point	p=target.getTopLevelAncestor().getLocation();
						// Example: press at (5,4) and pointer at (12,9) moves the window right 7
						// and down 5.
						p.x+=e.getX()-origin.x;
						p.y+=e.getY()-origin.y;
					target.getTopLevelAncestor().setLocation(p);					
				}
				origin=null;
				break;	
			case MouseEvent.MOUSE_PRESSED:
				origin=e.getPoint();//Save press location
				break;
		}
	}

	public void processMouseMotionEvent(MouseEvent e){
		if ((e.getID()==MouseEvent.MOUSE_DRAGGED)&&(origin!=null)){
			Point	p=target.getTopLevelAncestor().getLocation();
				p.x+=e.getX()-origin.x;
				p.y+=e.getY()-origin.y;
			// One shared Relocator keeps only the latest point, so queued runs all apply whatever
			// point was set last.
			reloc.p=p;
			SwingUtilities.invokeLater(reloc);
		}
	}

	public Dimension getPreferredSize(){return new Dimension(15, 12);}
	
	private final Relocator reloc=new Relocator();
	
	private final class Relocator implements Runnable{
		public Point p;
		public void run(){
			// Skips setLocation when the window already sits at p, so repeated runs with the same
			// point do nothing.
			if (!target.getTopLevelAncestor().getLocation().equals(p)) target.getTopLevelAncestor().setLocation(p);
		}		
	}
}
