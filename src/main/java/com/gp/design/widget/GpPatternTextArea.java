/*
 * Provides a word-wrapping text area for pattern strings that helps the user enter placeholders
 * from a fixed list of keys. If the formatter gives a closing character for a character typed
 * right after a '$', the pair is inserted with the caret between them. The caret listener then
 * sees the caret inside "$()" or "${}" and opens a popup list of the keys below the caret. While
 * the popup is open, Enter, Up and Down go to the list and any other key press closes it. Choosing
 * a key inserts it at the caret.
 */
package com.gp.design.widget;

import com.gp.api.styles.support.MxPatternFormatter;
import com.gp.design.widget.misc.GpPanel;
import com.gp.design.widget.popup.GpPopupWindow;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

public class GpPatternTextArea extends JTextArea implements CaretListener, AncestorListener
{
	/**
	 * Builds the text area for the given keys and returns its scrolling wrapper, which is the
	 * component callers place and read values from.
	 */
	public static JComponent newGpPanel(String[] keys)
	{
		return new GpPatternTextArea(keys).newScroller();
	}
	
	private Scroller newScroller()
	{
		return new Scroller(this);
	}

	/**
	 * Holds the text area in a scroll pane and forwards the tooltip and enabled state to it, so
	 * the visible editor matches the panel.
	 */
	private static class Scroller extends GpPanel
	{		
		private JScrollPane pane;
		private final GpPatternTextArea textArea;
		
		public Scroller(GpPatternTextArea textArea)
		{
			this.textArea = textArea;
			pane = new JScrollPane(textArea);
			add(pane);
		}
		
		public void setToolTipText(String tip)
		{
			super.setToolTipText(tip);
			textArea.setToolTipText(tip);
		}

		public Object getObject()
		{
			return textArea.getText();
		}

		public void setObject(Object obj)
		{
			textArea.setText(obj == null ? "" : obj.toString());
		}
		
		public Dimension getMinimumSize()
		{
			return new Dimension(120,40);
		}
		
		public Dimension getPreferredSize()
		{
			return new Dimension(220,80);
		}
		
		public Dimension getMaximumSize()
		{
			return new Dimension(600,400);
		}
		
		/**
		 * The scroll pane fills the whole panel at whatever size the parent gives it.
		 */
		public void doLayout()
		{
			pane.setBounds(0,0,getWidth(),getHeight());
		}
		
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			textArea.setEnabled(enabled);
		}
	}
	
	
    private final GpPatternPopup popup;

    public GpPatternTextArea(String[] keys)
    {
        popup = new GpPatternPopup(this, keys);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
        addCaretListener(this);
        addAncestorListener(this);
        setWrapStyleWord(true);
        setLineWrap(true);
    }

    public void ancestorAdded(javax.swing.event.AncestorEvent e)
    {
    }

    public void ancestorMoved(javax.swing.event.AncestorEvent e)
    {
        if(popup.isVisible())
            popup.setLocation(getPopupLocation());
    }

    /**
     * Closes the popup when the area leaves the component tree, so it doesn't stay on screen
     * without its owner.
     */
    public void ancestorRemoved(javax.swing.event.AncestorEvent e)
    {
        if(popup.isVisible())
            popup.hidePopup();
    }

    public void processFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
    }

    /**
     * With the popup open, navigation keys go straight to the list and return without editing the
     * text; any other key press closes the popup and then gets the normal handling below.
     */
    public void processKeyEvent(KeyEvent e)
    {
        if(popup.isVisible())
            switch(e.getKeyCode())
            {
            default:
                if(e.getID() == KeyEvent.KEY_PRESSED)
                    popup.hidePopup();
                break;

            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                popup.list.processKeyEvent(e);
                return;
            }
        
        String text = getText();
        int pos;
        if(e.getID() == KeyEvent.KEY_TYPED && text.length() != 0 && (pos=getCaretPosition())>0)
        {
        	char open = e.getKeyChar();
        	char close = MxPatternFormatter.getClosingChar(e.getKeyChar());
        	// For example, typing '(' into "a$" with the caret at 2, if the formatter closes '('
        	// with ')', gives "a$()" with the caret at 3, which makes caretUpdate open the popup.
        	if(close != 0 && text.charAt(pos-1) == '$' && 
        			(getCaretPosition() == text.length() || text.charAt(pos) != close))
        	{
        		// auto-append the closing char
        		try
        		{
	               final int caretPos = getCaretPosition();
	               getDocument().insertString(caretPos,  String.valueOf(open) + String.valueOf(close), null);
	               setCaretPosition(caretPos + 1);
	               // Returning skips the default handling, so the typed character isn't inserted a
	               // second time.
	               return;
        		}
        		catch(javax.swing.text.BadLocationException ex)
        		{
        			// should never happen!
        		}
        	}
        	else if(e.getKeyChar() == ')' && getCaretPosition() < getText().length() && getText().charAt(getCaretPosition()) == ')')
        		return;
        	else if(e.getKeyChar() == '}' && getCaretPosition() < getText().length() && getText().charAt(getCaretPosition()) == '}')
        		return;
        }
       
        // Reached unless the pair was inserted or a typed ')' or '}' was dropped because the same
        // character already follows the caret.
        super.processKeyEvent(e);
    }

    /**
     * Point just below the caret's line, in this area's coordinates, for the popup's top-left
     * corner; a position the view can't map is rethrown unchecked.
     */
    private Point getPopupLocation()
    {
        try
        {
            Rectangle r = modelToView(getCaretPosition());
            return new Point(r.x, r.y + r.height);
        }
        catch(BadLocationException badlocationexception)
        {
            throw new RuntimeException(badlocationexception);
        }
    }

    /**
     * The position must be at least 2 and before the end, so the '$', the opener and the closer
     * around the caret all exist.
     */
    public void caretUpdate(CaretEvent evt)
    {
		String s = getText();
		final int pos = this.getCaretPosition();
		if(pos > 1 && pos < s.length()) {
			if(s.charAt(pos - 1 - 1) == '$' && 
					(	(s.charAt(pos-1) == '(' && s.charAt(pos) == ')') ||
						(s.charAt(pos-1) == '{' && s.charAt(pos) == '}') )) {
				showPopup();
				return;
			}
		}
    }

    private void showPopup()
    {
        // Refreshing the look and feel before each showing lets the popup follow a change made
        // since it was built.
        SwingUtilities.updateComponentTreeUI(popup);
        Point point = getPopupLocation();
        popup.showPopup(this, point.x, point.y);
    }

    private static class GpPatternPopup extends GpPopupWindow
    {
        GpPatternList list;
        private final GpPatternTextArea textArea;

        public GpPatternPopup(GpPatternTextArea textArea, String keys[])
        {
            this.textArea = textArea;
            list = new GpPatternList(this, keys);
            setLayout(new GridLayout(1, 1));
            list.setBorder(new EtchedBorder());
            list.setBackground(new Color(243, 248, 246));
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            this.add(list);
        }

        /**
         * Hides first and then inserts the chosen key at the caret; with nothing selected it only
         * hides.
         */
        private void valueChanged()
        {
            hidePopup();
            Object selected = list.getSelectedValue();
            if(selected != null)
                try
                {
                    textArea.getDocument().insertString(textArea.getCaretPosition(), selected.toString(), null);
                }
                catch(BadLocationException badlocationexception)
                {
                    throw new RuntimeException(badlocationexception);
                }
        }
        
        public void hidePopup()
        {
        	super.hidePopup();
        }

        /**
         * An Enter release or a double click confirms; other events keep the list's normal
         * behaviour, so Up and Down forwarded from the text area move the selection.
         */
        private static class GpPatternList extends JList
        {
            private final GpPatternPopup popup;

            public GpPatternList(GpPatternPopup popup, String keys[])
            {
                super(keys);
                this.popup = popup;
            }

            public void processKeyEvent(KeyEvent e)
            {
                if(e.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_RELEASED)
                    popup.valueChanged();
                else
                    super.processKeyEvent(e);
            }

            public void processMouseEvent(MouseEvent e)
            {
                if(e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() > 1)
                    popup.valueChanged();
                else
                    super.processMouseEvent(e);
            }
        }
    }

}
