/*
 * Shows a colour picker made of a square field and a slider, both painted into this one component
 * and both driven by the mouse events it forwards to them. The chosen colour and the "aspect" (one
 * of the R, G, B, A or H, S, B components, encoded as the panel's constants) are held here and
 * shared by the parts, which read them when painting and write them back through setColor. Every
 * setColor repaints and notifies the registered ValueChangedListeners. The static
 * getColor/getRatio pair converts between a colour and one component's 0..1 value.
 */
package com.gp.design.widget.color;

import com.gp.design.widget.ValueChangedEvent;
import com.gp.design.widget.ValueChangedListener;
import com.gp.design.widget.misc.GpPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public class GpColorChooser extends JComponent {

    private List listeners	= Collections.synchronizedList (new ArrayList ());
	/**
	 * Builds one event carrying the current colour and passes it to each listener in registration
	 * order. A RuntimeException whose cause is itself a RuntimeException is rethrown as that
	 * cause; any other propagates unchanged, and either way the remaining listeners are skipped.
	 */
	protected void fireChangedEvent()
    {
        List l = listeners;
        ValueChangedEvent e = new ValueChangedEvent(this, getColor());
        try {
            for ( Iterator i = l.iterator(); i.hasNext(); )
                ((ValueChangedListener) i.next()).valueChanged (e);
        }
        catch (RuntimeException ex) {
            throw ex.getCause() instanceof RuntimeException
               ? (RuntimeException) ex.getCause()
               : ex;
        }
    }

    public void addValueChangedListener (ValueChangedListener vcl) {
        // Adding a listener that is already registered does nothing, so each listener is called
        // once per change.
        if (!listeners.contains (vcl))	listeners.add (vcl);
    }

    public void removeValueChangedListener (ValueChangedListener vcl) {listeners.remove (vcl);}

	/**
	 * Width of the drag handle area; the square is inset by half of it on each side, and the
	 * layout and size sums below add or subtract it.
	 */
	public static int handleSize 	= 10;
	int forAspect					= GpColorChooserPanel.Red;
	Color current					= Color.red;

	/**
	 * Starts at (5, 5) with a 100 by 100 field; doLayout later resizes it to the component height.
	 */
	private GpColorSquare view		= new GpColorSquare (this, handleSize/2, handleSize/2, 100, 100);
	private GpColorSlider slider	= new GpColorSlider (this, 1, 110, 0, 20, 100+handleSize);
// alpha disabled
	private GpColorSlider alpha		= null;

	public GpColorChooser()
	{
		// Enabling these masks routes mouse and drag events to the process methods below even when
		// no mouse listener is registered.
		enableEvents (AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void paintComponent (java.awt.Graphics g)
	{
		slider.paint (g);
		view.paint (g);
        if (alpha != null)
			alpha.paint (g);
	}

	/**
	 * Each part receives every event and checks its own bounds, so a press only starts a drag in
	 * the part under the pointer.
	 */
	public void processMouseEvent (java.awt.event.MouseEvent e)
	{
		slider.processMouseEvent (e);
        if (alpha != null)
			alpha.processMouseEvent (e);
		view.processMouseEvent (e);
	}

	/**
	 * Drag events go to the parts' processMouseEvent, whose switch handles MOUSE_DRAGGED using the
	 * drag state set by the earlier press.
	 */
	public void processMouseMotionEvent (java.awt.event.MouseEvent e)
	{
		slider.processMouseEvent (e);
        if (alpha != null)
			alpha.processMouseEvent (e);
		view.processMouseEvent (e);
	}

	public Dimension getPreferredSize() {return new Dimension (110+20, 100+10);}

	/**
	 * Notifying listeners here is what keeps the panel's text fields in step while the user drags;
	 * setAspect below only repaints and sends no event.
	 */
	public void setColor (Color c) {
        current	= c;
        repaint();
        fireChangedEvent();
    }
	public Color getColor()		   {return current;}

	public void setAspect (int aspect) {
    	forAspect	= aspect;
        repaint();
    }
	public int getAspect()		   {return forAspect;}

	/**
	 * Returns c with one component replaced by value (0..1). Non-negative aspects index the HSB
	 * triple, so Saturation (1) with 0.5 sets saturation to half; a null colour yields transparent
	 * black.
	 */
	public static Color getColor (Color c, int forAspect, float value)
	{
        if (c == null)
            return new Color (0, 0, 0, 0);
		if (forAspect >= 0) {
			float hsl [] = new float[3];
			Color.RGBtoHSB (c.getRed(), c.getGreen(), c.getBlue(), hsl);
			hsl [forAspect]		= value;
			return Color.getHSBColor (hsl [0], hsl [1], hsl [2]);
		}
		else {
			int r = c.getRed(), g = c.getGreen(), b = c.getBlue(), a = c.getAlpha();
			// Negative aspects map to RGBA slots by -forAspect-1: Blue (-3) gives slot 2, and
			// value 0.5 becomes (int) 127.5 = 127.
			switch (-forAspect-1) {
				case 0:
					r	= (int) (value * 255);
					break;
				case 1:
					g	= (int) (value * 255);
					break;

				case 2:
					b	= (int) (value * 255);
					break;

				case 3:
					a	= (int) (value * 255);
					break;
			}
			return new Color (r, g, b, a);
		}
	}

	/**
	 * Inverse of getColor: reads one component as 0..1. A null colour leaves the HSB array at
	 * zeros or takes the null branches, so it reads as 0, as does an aspect outside the known
	 * range.
	 */
	public static float getRatio (Color c, int forAspect)
	{
		if (forAspect >= 0) {
			float hsl [] = new float[3];
            if (c != null)
			    Color.RGBtoHSB (c.getRed(), c.getGreen(), c.getBlue(), hsl);
			return hsl [forAspect];
		}
		else {
			switch (-forAspect-1) {
				case 0:
					return c == null ? 0 : c.getRed() / 255F;

				case 1:
					return c == null ? 0 : c.getGreen() / 255F;

				case 2:
					return c == null ? 0 : c.getBlue() / 255F;

				case 3:
					return c == null ? 0 : c.getAlpha() / 255F;
			}
		}
		return 0;
	}

	public void doLayout ()
	{
		// The slider spans the full height and the square's side is that minus handleSize: a
		// height of 110 gives a 100 by 100 square and puts the slider at x = 5 + 100 + 10 = 115.
		slider.height	= getHeight();
        if (alpha != null)
            alpha.width = slider.height	-= alpha.height + 20 - handleSize;
		view.width = view.height	= slider.height - handleSize;
		slider.x		= view.x + view.width + 10;
        if (alpha != null)
    		alpha.y		= view.y + view.height + 10;
	}

    public int getPreferredWidth (int maxWidth) {
        if (alpha != null)
            return maxWidth;
        // With the slider width s, a height of 110 gives 110 + 20 - 10 + s = 120 + s;
        // getPreferredHeight maps that width back to 110, so the two are inverses.
        return maxWidth + 20 - handleSize + slider.width;
    }

    public int getPreferredHeight (int maxHeight) {
        if (alpha != null)
            return maxHeight;
        return maxHeight - 20 + handleSize - slider.width;
    }

    /**
     * The two-dimensional field: the chosen aspect is held fixed and the other two components vary
     * along x and y, read from and written to the owning chooser's colour.
     */
    public static final class GpColorSquare
    {
    	private boolean bDrag				= false;
	    private GpColorChooser window;

        int x, y, width, height;

    	public GpColorSquare (GpColorChooser window, int x, int y, int width, int height)
    	{
    		this.x	= x;
    		this.y	= y;
    		this.width	= width;
    		this.height	= height;
    		this.window	= window;
    	}
    	
    	/**
    	 * Axis mapping: Red fixes R and shows G across and B down, Hue shows Saturation across and
    	 * Brightness down; any other aspect, Alpha included, gives 0, which is Hue.
    	 */
    	private int xAspect()
    	{
    		switch (window.forAspect) {
    			case GpColorChooserPanel.Red:
    				return GpColorChooserPanel.Green;
    			
    			case GpColorChooserPanel.Green:
    				return GpColorChooserPanel.Blue;
    			
    			case GpColorChooserPanel.Blue:
    				return GpColorChooserPanel.Red;
    			
    			case GpColorChooserPanel.Hue:
    				return GpColorChooserPanel.Saturation;
    			
    			case GpColorChooserPanel.Saturation:
    			case GpColorChooserPanel.Brightness:
    				return GpColorChooserPanel.Hue;
    		}
    		return 0;
    	}
    	
    	private int yAspect()
    	{
    		switch (window.forAspect) {
    			case GpColorChooserPanel.Red:
    				return GpColorChooserPanel.Blue;
    			
    			case GpColorChooserPanel.Green:
    				return GpColorChooserPanel.Red;
    			
    			case GpColorChooserPanel.Blue:
    				return GpColorChooserPanel.Green;
    			
    			case GpColorChooserPanel.Hue:
    			case GpColorChooserPanel.Saturation:
    				return GpColorChooserPanel.Brightness;
    			
    			case GpColorChooserPanel.Brightness:
    				return GpColorChooserPanel.Saturation;
    		}
    		return 0;
    	}
    	
    	public void paint (java.awt.Graphics g)
    	{
    		g.setColor (Color.lightGray);
    		GpPanel.drawBeveledRect (g, x-2, y-2, width+4, height+4);
    		
    		int xf	= xAspect (), yf	= yAspect();
    		// Nothing is filled for a null or fully transparent colour; otherwise the field is
    		// drawn as 2 by 2 cells, each row fixing the y component first.
    		if (window.current == null || window.current.getAlpha() == 0)
    			;
    		else for (int yi = 0; yi < height; yi += 2) {
    			Color c	= getColor (window.current, yf, yi/(float) height);
    			for (int xi = 0; xi < width; xi += 2) {
    				g.setColor (getColor (c, xf, xi/(float) height));
    				g.fillRect (x+xi, y+yi, 2, 2);
    			}
    		}
    		// The marker sits at the current colour's ratios on the two axes, so it follows
    		// setColor even when the colour came from the text fields.
    		int xc	= x + (int) (width * getRatio (window.current, xf));
    		int yc	= y + (int) (height * getRatio (window.current, yf));
    		float hsl [] = new float [3];
            if (window.current != null)
    		    Color.RGBtoHSB (window.current.getRed(), window.current.getGreen(), window.current.getBlue(), hsl);
    		// The ring is black on bright colours (brightness above 0.5) and white on dark ones,
    		// to stay visible against the field.
    		g.setColor (Color.getHSBColor (0, 0, hsl [2] > 0.5 ? 0 : 1));
    		g.drawOval (xc-5, yc-5, 10, 10);
    	}
    	
    	public void processMouseEvent (java.awt.event.MouseEvent e)
    	{
    		switch (e.getID()) {
    			// Falls through on purpose: a press inside starts the drag and sets the colour at
    			// once, and the drag case ends after updating the colour.
    			case java.awt.event.MouseEvent.MOUSE_PRESSED:
    				if (contains (e.getX(), e.getY()))
    					bDrag	= true;
    				else
    					return;
    			case java.awt.event.MouseEvent.MOUSE_DRAGGED:
    				if (bDrag) {
    					// Pointer offsets are clamped to the field, so dragging past the edge pins
    					// the value: with x = 5 and width 100, a pointer at 200 gives min(195,
    					// 100) = 100, a ratio of 1.
    					int x	= Math.min (Math.max (0, e.getX() - this.x), width);
    					int y	= Math.min (Math.max (0, e.getY() - this.y), height);
    					Color c	= getColor (window.current, yAspect(), y/(float) height);
    					c		= getColor (c, xAspect(), x/(float) width);
    					window.setColor (c);
    				}
    				break;
    			case java.awt.event.MouseEvent.MOUSE_RELEASED:
    				bDrag	= false;
    				break;
    		}
    	}
    	
    	private boolean contains (int x, int y)
    	{
    		// Both edges are inclusive, so a press exactly on the right or bottom border still
    		// starts a drag.
    		return this.x <= x && this.x + width >= x && this.y <= y && this.y + height >= y;
    	}
    }
}
