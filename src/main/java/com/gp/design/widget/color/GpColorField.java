/*
 * Shows a color choice as a bordered box with a swatch and the color's name, and edits it on mouse
 * press. The color itself lives in the panel of a GpColorSpacePopup, and getColor and setColor
 * delegate to it, so the popup must be set before they are used. A press toggles that popup, or
 * opens a modal color dialog when color spaces are off. After a pick the popup calls
 * fireActionEvent to notify listeners.
 */
package com.gp.design.widget.color;

import com.gp.MxResourceRepository;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.design.widget.popup.GpComponent;
import com.gp.xml.util.XmlRegistry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class GpColorField extends GpComponent
{
private static JTextField ref;
static
{
	// Ten-character text field used only as the reference for preferred size and default colors.
	ref = new JTextField("W".replace('W','W')+"WWWWWWWWW");
}
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Insets ins = getInsets();
		g.setColor(isEnabled() ? Color.white : new Color(0xf0f0f0));
		g.fillRect(ins.left, ins.top, getWidth()-ins.left-ins.right, getHeight()-ins.top-ins.bottom);		
		g.setColor(getColor());
		// The one-pixel bump leaves room for drawRect, which draws one pixel past its width and
		// height.
		ins.bottom++;
		ins.right++;
		int w = getWidth()-ins.left-ins.right, h = getHeight()-ins.top-ins.bottom;
		g.fillRect(ins.left+1, ins.top+1, h, h-2);		
		g.setColor(getForeground());
		g.drawRect(ins.left+1, ins.top+1, h, h-2);		

		String text;		
		{
			String local_text = "%Object.Default";
			text = "<default>";
			if (getColor()!=null)
			{
				text = XmlRegistry.toString(getColor()).toLowerCase();
				local_text = "%Color."+text;
			}
			// Hex strings are drawn as they are; other names and the null default are looked up as
			// %Color.<name> or %Object.Default, falling back to the plain text.
			char ct[] = text.charAt(0)=='#' ? text.toCharArray() : MxResourceRepository.getLocalString(local_text, text).toCharArray();
			// Index 1 skips a leading '#', so hex values show without it.
			int i = (ct[0]=='#' ? 1 : 0);
			g.setFont(getFont());
			g.setColor(getForeground());
			g.drawChars(ct, i, ct.length-i, ins.left+h + h/2, ins.top + h/2 + g.getFontMetrics().getAscent()/2);
		}
	}//end [paintComponent].
	public GpColorField(boolean canReset)
	{
		super();
		setPopup(new GpColorSpacePopup(this, canReset));
		setColor(getColor());
		setBorder(new LineBorder(Color.black));
		setBackground(ref.getBackground());
		setForeground(ref.getForeground());
	}
	public GpColorField()
	{
		this(true);
	}
	public Dimension getPreferredSize()
	{
		SwingUtilities.updateComponentTreeUI(ref);
		return ref.getPreferredSize();
	}
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		repaint();
	}
	public void setColorSpace(GpColorSpace c)
	{
		((GpColorSpacePopup)getPopup()).setColorSpace(c);
	}
	public GpColorSpace getColorSpace()
	{
		return ((GpColorSpacePopup)getPopup()).getColorSpace();
	}
	public Color getColor()
	{
		return ((GpColorSpacePopup)getPopup()).getColor();
	}
	public void setColor(Color c)
	{
		((GpColorSpacePopup)getPopup()).setColor(c);
		repaint();
	}
	public void dispatchMouseEvent(MouseEvent e)
	{
		if (!isEnabled()) return;
		if (e.getID()==MouseEvent.MOUSE_PRESSED)
		{
			requestFocus();
			if (isPopupVisible()) hidePopup();
			else
			{
				Point p = getLocationOnScreen();
				if (DxMainFrame.options.useColorSpaces)
				{
					Point loc = getLocationOnScreen();
					// Opens below if it fits within 90% of the screen height, else above: a screen
					// of 1000, y 700, field 20 and popup 150 give 900-870=30, so below.
					if (Toolkit.getDefaultToolkit().getScreenSize().height*9/10 - loc.y - getHeight() - popup.getHeight()>0)
						showPopup(0,getHeight());
					else
						showPopup(0,-popup.getHeight());
				}					
				else 
				{ 
					// A null result leaves the color unchanged.
					Color c = GpDialog.EditColor(this, getColor()); 
					if (c!=null) setColor(c); 
				}
			}
		}
	}
	private java.util.ArrayList actionListeners;
	public synchronized void addActionListener(ActionListener l)
	{
		// The list is created lazily, and a listener already present is not added again.
		if (actionListeners==null) actionListeners = new java.util.ArrayList();
		if (!actionListeners.contains(l)) actionListeners.add(l);
	}
	public synchronized void removeActionListener(ActionListener l)
	{
		if (actionListeners!=null) actionListeners.remove(l); 
	}
	protected void fireActionEvent(ActionEvent e)
	{
		ActionListener ls[] = null;;
		// Listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners without changing this round.
		synchronized(this)
		{
			if (actionListeners==null) return;
			ls = new ActionListener[actionListeners.size()];
			ls = (ActionListener[])actionListeners.toArray(ls);
		}
		for(int i=0; i<ls.length; i++) ls[i].actionPerformed(e);
	}//end [fireActionEvent(ActionEvent)].
	public void hidePopup()
	{
		// The popup stays open while the panel's edit dialog is showing.
		if (popup != null)
			if (!((GpColorSpacePopup) popup).isEditorOpened())
				if (popup.isVisible())
					popup.hidePopup();
	}
}//end [class GpColorField].
