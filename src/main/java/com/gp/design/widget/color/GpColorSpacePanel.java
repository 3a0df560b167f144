package com.gp.design.widget.color;

import com.gp.MxResourceRepository;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.design.widget.misc.GpPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class GpColorSpacePanel extends GpPanel
{
	/**
	 * Single clicks are held for 200 ms so that a double click can be told apart from them.
	 */
	private final GpDoubleClickFilter doubleClickFilter = new GpDoubleClickFilter(200) {
		protected void mouseClicked(MouseEvent e)
		{
			processClickEvent(e);
		}
	};
	private boolean canReset = true;
	boolean editorOpened = false;
	//
	private static final int margin = 1;
	private GpColorSpace colors = GpColorSpace.Default;
	private int currentIndex = -1;
	private Color currentColor = Color.white;//temporary holder
	//
	public GpColorSpacePanel(boolean canReset)
	{
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		this.canReset = canReset;
	}//end [constructor].
	public void setModel(GpColorSpace colors)
	{
		this.colors = colors;
	}
	public GpColorSpace getModel()
	{
		return colors;
	}
	public void setObject(Object o)
	{
		setColor((Color)o);
	}
	public Object getObject()
	{
		return getColor();
	}
	
	public void setColor(Color color)
	{
		this.currentColor = color;
		this.currentIndex = -1;
		//only the first slot is compared
		if (colors.size()>0)
		{
			if (colors.get(0).equals(color))
			{
				this.currentIndex = 0;
			}//end if.
			// With a non-empty model the method returns here whether or not slot 0 matched; when
			// it does not match, currentIndex stays -1.
			return;
		}//end if.
		if (currentIndex==-1)//did not find the color
		{//get an empty slot in custom colors if available...
			for (int i=colors.rowSize()*colors.stdSize(); i<colors.size(); i++)
			{
				if (colors.get(i).equals(Color.white))
				{
					colors.set(color, i);
					currentIndex = i;
					break;
				}//end if.
			}//end for.
		}//end if.
	}//end [setColor(Color)].
	/**
	 * Puts c into the first empty custom slot, which comes after the rowSize*stdSize standard
	 * slots. If there is none, it grows the model and tries again; this ends only once grow()
	 * yields an empty custom slot.
	 */
	private void forceSetColor(Color c)
	{
		for (int i=colors.rowSize()*colors.stdSize(); i<colors.size(); i++)
		{
			if (colors.get(i)==null)
			{
				colors.set(c, i);
				currentIndex = i;
				return;
			}//end if	
		}
		colors.grow();
		forceSetColor(c);
	}//end [forceSetColor(Color)(private)].
	public Color getColor()
	{
		return currentColor;
	}//end [getColor()].
	public Dimension getPreferredSize()
	{
		int w = 138;
		int h = getPreferredHeight(w);
		if (canReset) h += getFontMetrics(getFont()).getHeight()+1;
		return new Dimension(w, h);
	}
	public int getPreferredHeight(int w)
	{
		// Height is rows times cell size, (size/rowSize)*((w-4)/rowSize). For example, w=138,
		// rowSize=8 and size=64 give 134.
		int h = colors.size()*(w-2-2)/(colors.rowSize()*colors.rowSize());
		// The extra 5 is the gap and separator between standard and custom colors.
		if (colors.cstSize()!=0) h += 4 + 5;
		else h+=4;
		return h;
	}//end [getPreferredHeight(int)].
	public void paintComponent(Graphics g)
	{
		//paint the background
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		drawBeveledRect(g, 0, 0, getWidth(), getHeight());//draw border.
		// Cell size: with width 138, margin 1 and rowSize 8, (138-2-2)/8 = 16.
		int rw = (getWidth()-2*margin-2)/colors.rowSize();
		//draw standard colors	
		//	
		int x = margin+2;
		// y starts one cell up because the first pass through the loop adds rw.
		int y = margin-rw+2;
		for (int i=0; i<colors.rowSize()*colors.stdSize(); i++)
		{
			if (i%colors.rowSize()==0)
			{
				x = margin+2;
				y += rw;
			}
			else x += rw;
			g.setColor(getBackground());
			drawColorRect(g, x, y, rw-2*margin, rw-2*margin,i);
		}//end for.
		if (colors.cstSize()==0) return;
		//draw the custom colors.
		y += 4+margin;
		g.setColor(getBackground());
		drawBeveledLine(g, margin+2, y-4+rw, getWidth()-margin-3, y-4+rw);
		//
		for (int i=colors.rowSize()*colors.stdSize(); i<colors.size(); i++)
		{
			if (i%colors.rowSize()==0)
			{
				x = margin+2;
				y += rw;
			}
			else x += rw;
			g.setColor(getBackground());
			drawColorRect(g, x, y, rw-2*margin, rw-2*margin, i);
		}//end for.
		//draw the "None" entry.
		if (canReset)
		{
			y += rw;
			g.setColor(java.awt.Color.black);
			g.drawRect(margin+2, y, getWidth()-margin-2-6, getHeight()-y-3);
			String s = MxResourceRepository.getLocalString("%None", "None");
			g.drawString(s, getWidth()/2-g.getFontMetrics().stringWidth(s)/2, y+g.getFontMetrics().getAscent());
		}//end if.
	}//end [paintComponent(Graphics)].
	private void drawColorRect(Graphics g, int x, int y, int w, int h, int index)
	{
		if (currentIndex==index)
		{
			g.setColor(java.awt.Color.black);
			drawBeveledRect(g, x, y, w-1, h-1);
		}
		else drawBeveledRect(g, x,y,w,h);
		if (colors.get(index)!=null)
		{
			g.setColor(colors.get(index));
			g.fillRect(x+2*margin,y+2*margin,w-4*margin, h-4*margin);
		}//end if.
	}//end [drawColorRect].
//event delegation.
	public void processMouseEvent(MouseEvent e)
	{
		if (!isEnabled()) return;
		if (e.getID()==MouseEvent.MOUSE_CLICKED)
		{
			doubleClickFilter.processMouseClickEvent(e);
		}//end if.
	}//end [processMouseEvent(MouseEvent)].
//event delegation - click event.
	final void processClickEvent(MouseEvent e)
	{
		int rh = (getWidth()-2*margin-2)/colors.rowSize();
		int y = (e.getY()-margin-2);
		int row = y/rh;
			// Rows below the standard block are recomputed without the 4+margin separator gap.
			if (row>=colors.stdSize()) row = (y-4-margin)/rh;
		if (row<0) return;
		// A click below the last row is in the "None" area, and index -1 sets the color to null.
		if (row>=colors.size()/colors.rowSize())
		{
			if (canReset)
			{
				//set current to none.
				fireItemEvent(-1);
			}
			return;
		}
		int col = (e.getX()-margin-2)/rh;
		if (col<0 || col>=colors.rowSize()) return;;
		int color_index = row*colors.rowSize()+col;
		// A plain left single click on a filled slot selects it; a right click, a double click or
		// an empty slot opens the editor.
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK)==0
			&& (colors.get(color_index)!=null && e.getClickCount()<=1))
		{
			fireItemEvent(color_index);
			return;
		}//end if.
		//if you are here that means you need to open the editor...
		//1. either there is no color at this currentIndex...
		//2. someone clicked it with the right mouse button or double clicked it...
		currentIndex = color_index;
		repaint();//this is necessary in order to make sure first that the color square is highlighted
		//and then showing the window prompt later.
		editorOpened = true;
		Color c = GpDialog.EditColor(this, (colors.get(color_index)==null?Color.white:colors.get(color_index)));
		editorOpened = false;
		if (c!=null)
		{
			// Standard slots are never overwritten; the edited color goes into the first empty
			// custom slot, and forceSetColor updates currentIndex.
			if (color_index<colors.rowSize()*colors.stdSize()) forceSetColor(c);
			else colors.set(c,color_index);
			boolean all_colors_set = true;
			for(int i=0;i<colors.size() && all_colors_set; i++) if (colors.get(i)==null) all_colors_set = false;
			// Once every slot is filled, the model is grown so that a free slot remains.
			if (all_colors_set) colors.grow();			
			fireItemEvent(currentIndex);
		}
		else if (currentIndex==-1)
		{
			currentIndex = color_index;
		}
	}//end [processClickEvent(MouseEvent)].
	private void fireItemEvent(int index)
	{
		this.currentIndex = index;
		this.currentColor = index==-1 ? null : colors.get(this.currentIndex);
		fireChangedEvent(); 
	}
}//end [class GpColorSpacePanel].
