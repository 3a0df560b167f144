/*
 * Wraps the chooser with seven rows, each a radio button, label and text field for R, G, B, A, H,
 * S and B, plus a swatch of the current colour. Changes flow two ways: a chooser event reaches
 * chooserChanged, which rewrites every field with text processing suppressed and recolours the
 * swatch; typing in a field reaches textChanged, which sets the chooser's colour with this panel's
 * listener detached. Either path ends in the inherited fireChangedEvent. Selecting a row's radio
 * button sets the chooser's aspect, and the radio buttons share one group so only one aspect is
 * active.
 */
package com.gp.design.widget.color;

import com.gp.MxResourceRepository;
import com.gp.design.widget.ValueChangedListener;
import com.gp.design.widget.misc.GpPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.beans.EventHandler;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class GpColorChooserPanel extends GpPanel 
{	
	/**
	 * Hidden label whose preferred width for "WWW" in the current font sizes every text field.
	 */
	private static JLabel pattern		= new JLabel ("WWW");
    private GpColorChooser chooser		= new GpColorChooser();
    /**
     * The proxy calls chooserChanged() on this panel for the listener's method, so chooser events
     * land there.
     */
    private ValueChangedListener chooserListener 
    	= EventHandler.create (ValueChangedListener.class, this, "chooserChanged");
    		
	/**
	 * Declared before the AspectElement fields because each element's constructor adds its radio
	 * button to this group as the fields are initialised.
	 */
	private ButtonGroup group			= new ButtonGroup();
	private Sample label				= new Sample();
	private AspectElement alR			= new AspectElement (this, Red, MxResourceRepository.getLocalString("%ColorChooser.Red", "R:"), "Red");
	private AspectElement alG			= new AspectElement (this, Green, MxResourceRepository.getLocalString("%ColorChooser.Green", "G:"), "Green");
	private AspectElement alB			= new AspectElement (this, Blue, MxResourceRepository.getLocalString("%ColorChooser.Blue", "B:"), "Blue");
	private AspectElement alH			= new AspectElement (this, Hue, MxResourceRepository.getLocalString("%ColorChooser.Hue", "H:"), "Hue");
	private AspectElement alS			= new AspectElement (this, Saturation, MxResourceRepository.getLocalString("%ColorChooser.Saturation", "S:"), "Saturation");
	private AspectElement alL			= new AspectElement (this, Brightness, MxResourceRepository.getLocalString("%ColorChooser.Brightness", "B:"), "Brightness");
	private AspectElement alA			= new AspectElement (this, Alpha, MxResourceRepository.getLocalString("%ColorChooser.Alpha", "A:"), "Alpha");

	/**
	 * RGBA aspects are negative so GpColorChooser can map them to slots by -aspect-1; HSB aspects
	 * are non-negative and index the HSB triple directly.
	 */
	public static final int Red			= -1;
	public static final int Green		= -2;
	public static final int Blue		= -3;
	public static final int Alpha		= -4;

	public static final int Hue			= 0;
	public static final int Saturation	= 1;
	public static final int Brightness	= 2;

    /**
     * Any object other than a Color or null fails the cast.
     */
    public void setObject (Object obj) {setColor ((Color) obj);}
    public Object getObject () {return getColor();}

	public GpColorChooserPanel()
	{
		// With no layout manager, every child is placed by doLayout below.
		setLayout (null);
		chooser.addValueChangedListener (chooserListener);
		add (chooser);

		add (alR);
		add (alG);
		add (alB);
		add (alH);
		add (alS);
		add (alL);
		add (alA);

		pattern.setVisible (false);
		pattern.setEnabled (false);
		add (pattern);

		label.setBorder (new BevelBorder (2));
		add (label);

		setColor (Color.green);
		// Selecting the Hue radio button reaches the chooser through itemStateChanged, overriding
		// the chooser's own initial Red aspect.
		setAspect (Hue);
		setKidsFont (getFont());
	}

	public void setFont (java.awt.Font f)
	{
		super.setFont (f);
		// The null check covers calls that arrive before the fields are initialised, as from the
		// superclass constructor.
		if (alR != null)
			setKidsFont (f);
	}

	private void setKidsFont (java.awt.Font f)
	{
		// Rebuilding the font yields a plain Font rather than a UIResource, so look-and-feel
		// updates do not replace it; a null font is passed on as null.
		if (f != null)
			f	= new Font (f.getName(), f.getStyle(), f.getSize());

		alR.setFont (f);
		alG.setFont (f);
		alB.setFont (f);
		alA.setFont (f);
		alH.setFont (f);
		alS.setFont (f);
		alL.setFont (f);
		pattern.setFont (f);
	}

	boolean useHexValues()	{return true;}

	public void doLayout()
	{
		Dimension d = alR.getPreferredSize();
		int x		= getWidth() - d.width;
		// Rows stack at the right edge starting at y = 10/2 - 3 = 2, in the order R, G, B, A, then
		// a 3 pixel gap before H, S, B, then another gap before the square swatch.
		int y		= GpColorChooser.handleSize/2 - 3;
		alR.setBounds (x, y, d.width, d.height);y	+= d.height;

		alG.setBounds (x, y, d.width, d.height);y	+= d.height;
		alB.setBounds (x, y, d.width, d.height);y	+= d.height;
		alA.setBounds (x, y, d.width, d.height);y	+= d.height;

		y			+= 3;
		alH.setBounds (x, y, d.width, d.height);y	+= d.height;
		alS.setBounds (x, y, d.width, d.height);y	+= d.height;
		alL.setBounds (x, y, d.width, d.height);y	+= d.height + 3;

		// The chooser is sized from the panel height but never wider than the space left of the
		// rows.
		int chooserWidth	= Math.min (x, chooser.getPreferredWidth (getHeight()));
		chooser.setSize (chooserWidth, chooser.getPreferredHeight (chooserWidth));
		label.setBounds (x, y, d.width, d.width);
	}

	public Dimension getPreferredSize() 
	{
		Dimension d	= alR.getPreferredSize();
		// Seven rows, the gaps and a square swatch as wide as a row: rows 20 high and 80 wide give
		// 140 + 10 + 80 = 230.
		int maxHeight	= (d.height * 7) + 4 + 3 + 3 + d.width;
		return new Dimension (d.width + chooser.getPreferredWidth (maxHeight), maxHeight);
	}
			
	/**
	 * Every field is rewritten from the chooser's colour, so a change on one axis updates the
	 * dependent values: dragging in the square changes R, G and B as well as H, S and B.
	 */
	public void chooserChanged()
	{
		alR.chooserChanged();
		alG.chooserChanged();
		alB.chooserChanged();
		alH.chooserChanged();
		alS.chooserChanged();
		alL.chooserChanged();
		alA.chooserChanged();
		label.setBackground (chooser.getColor());
        label.repaint();
        fireChangedEvent();
	}

    public void setColor (Color c) {
        chooser.setColor (c);
        chooserChanged();
        repaint();
    }

    public void setAspect (int aspect)
	{
	    // Selecting a radio button fires itemStateChanged, which sets the chooser's aspect; Alpha
	    // has no case, so passing it changes nothing.
	    switch (aspect) {
			case GpColorChooserPanel.Red:
				alR.rb.setSelected (true);
				break;

			case GpColorChooserPanel.Green:
				alG.rb.setSelected (true);
				break;

			case GpColorChooserPanel.Blue:
				alB.rb.setSelected (true);
				break;

			case GpColorChooserPanel.Hue:
				alH.rb.setSelected (true);
				break;

			case GpColorChooserPanel.Saturation:
				alS.rb.setSelected (true);
				break;

			case GpColorChooserPanel.Brightness:
				alL.rb.setSelected (true);
				break;
	    }
	}
	public Color getColor()		{return chooser.getColor();}
	public int getAspect()		{return chooser.getAspect();}

    /**
     * Swatch that fills itself with its background colour, which the panel sets to the current
     * colour.
     */
    private static class Sample extends JComponent
    {
    	public void paint (java.awt.Graphics g)
    	{
			g.setColor (getBackground());
			g.fillRect (0, 0, getWidth(), getHeight());
    		g.setColor (Color.lightGray);
    		GpPanel.drawBeveledRect (g, 0, 0, getWidth()-1, getHeight()-1);
    	}
    }

    /**
     * One row editing a single aspect; the field holds 0..255 for RGBA and 0..100 for HSB.
     */
    static final class AspectElement extends JPanel implements java.awt.event.ItemListener
    {	
    	/**
    	 * Returning zero insets lets the children use the whole row.
    	 */
    	final Insets insets		= new Insets (0, 0, 0, 0);
    	
    	final JRadioButton rb	= new JRadioButton();
    	final JLabel lbp;
    	final JTextField tx		= new AspectTextField (this);
    	final int forAspect;
		private boolean bDisableTextChangedProcessing	= false;
		private final GpColorChooserPanel chooserPanel;

		static class AspectTextField extends JTextField
		{
			final AspectElement element;

			AspectTextField (AspectElement element)
			{
				this.element	= element;
				enableEvents (AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
			}

			public void processKeyEvent (KeyEvent e)
			{
				// Enter moves focus along R, G, B, H, S, L and back to R. Alpha keeps the focus.
				if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER) {// enter
					if (element == element.chooserPanel.alR)
						element.chooserPanel.alG.tx.requestFocus();
					else if (element == element.chooserPanel.alG)
						element.chooserPanel.alB.tx.requestFocus();
					else if (element == element.chooserPanel.alB)
						element.chooserPanel.alH.tx.requestFocus();
					else if (element == element.chooserPanel.alH)
						element.chooserPanel.alS.tx.requestFocus();
					else if (element == element.chooserPanel.alS)
						element.chooserPanel.alL.tx.requestFocus();
					else if (element == element.chooserPanel.alL)
						element.chooserPanel.alR.tx.requestFocus();
					else if (element == element.chooserPanel.alA)
						element.chooserPanel.alA.tx.requestFocus();
					else
						super.processKeyEvent (e);
				}
				else
					super.processKeyEvent (e);
			}
			public void processFocusEvent (FocusEvent e)
			{
				// Runs on focus gain and loss: an empty field becomes "0" and an over-range value
				// is clamped, so "300" in the Red field becomes "255"; the resulting setText
				// passes through the document and textChanged.
				if (getText().length() == 0)
					setText ("0");
				else {
					String s	= getText();
					int i	= element.parseInt(s);
					if (element.forAspect >= 0) {
						if (i > 100)
							setText ("100");
					}
					else if (i > 255)
						setText ("255");
				}
				super.processFocusEvent (e);
			}

            protected Document createDefaultModel() 
            {
                PlainDocument d	= new PlainDocument() {
					public void insertString (int offset, String string, AttributeSet attr) 
						throws BadLocationException
					{
						if (string.length() > 0) {
							// The candidate value is the current text with the new string
							// appended; with "25" in the Red field, typing "6" checks 256, which
							// is over 255, so the insert is dropped.
							int i		= element.parseInt(getText (0, getLength()-AspectTextField.this.getText().indexOf (':')-1) + string);
							if (element.forAspect >= 0) {
								if (i > 100)
									return;
							}
							else if (i > 255)
								return;
							super.insertString (offset, string, attr);
							// Insertions and deletions that leave text reach textChanged.
							element.textChanged();
						}
					}

					public void remove (int offs, int len) throws BadLocationException
					{
						super.remove (offs, len);
						// An emptied field waits for the insert that follows or for focus,
						// which sets "0", so a replaced HSB value keeps the other components.
						if (getLength() > 0)
							element.textChanged();
					}
				};
                return d;
            }
		};

        AspectElement (GpColorChooserPanel chooserPanel, int forAspect, String label, String tooltip)
        {
            this.chooserPanel	= chooserPanel;
			this.forAspect	= forAspect;
			setLayout (null);
			lbp	= new JLabel (label);
			add (rb);
			chooserPanel.group.add (rb);
			rb.addItemListener (this);
            rb.setToolTipText (tooltip);
			lbp.setVerticalAlignment (JLabel.CENTER);
			add (lbp);
			tx.setText ("0");
			tx.setHorizontalAlignment (JTextField.RIGHT);
			add (tx);
            tx.setToolTipText (tooltip);
        }
        
		/**
		 * The null check covers calls that arrive before the fields are initialised, as from the
		 * JPanel constructor.
		 */
		public void setFont (Font f)
		{
			super.setFont (f);

			if (tx != null) {
				tx.setFont (f);
				lbp.setFont (f);
				rb.setFont (f);
			}
		}

		public void doLayout()
		{
			// The radio button is centred vertically, the label follows it, and the field starts 2
			// pixels after the label.
			rb.setSize (rb.getPreferredSize().width, getHeight());
			lbp.setSize (getLabelWidth(), getHeight());
			tx.setSize (getFieldWidth(), getHeight());
			rb.setLocation (0, getHeight() / 2 - rb.getHeight() / 2);
			lbp.setLocation (rb.getWidth(), 0);
			tx.setBounds (rb.getWidth()+lbp.getWidth()+2, 0, tx.getWidth(), getHeight());
		}

		public Dimension getPreferredSize()
		{
			Dimension drb	= rb.getPreferredSize();
			Dimension dlbp	= lbp.getPreferredSize();
			Dimension dtx	= tx.getPreferredSize();
			return new Dimension (drb.width+getLabelWidth()+getFieldWidth()+4, Math.max (drb.height, dtx.height));
		}

		/**
		 * Width of "WWW" in this row's font, shared by all rows through the static pattern label.
		 */
		private int getFieldWidth()
		{	
			pattern.setFont (getFont());
			return pattern.getPreferredSize().width;
		}

		/**
		 * The widest of all seven labels, so the fields line up in every row regardless of each
		 * label's text.
		 */
		private int getLabelWidth()
		{
			FontMetrics fm	= getFontMetrics (getFont());
			int maxWidth	= 0;
			maxWidth = Math.max (maxWidth, fm.stringWidth (chooserPanel.alR.lbp.getText()));
			maxWidth = Math.max (maxWidth, fm.stringWidth (chooserPanel.alG.lbp.getText()));
			maxWidth = Math.max (maxWidth, fm.stringWidth (chooserPanel.alB.lbp.getText()));
			maxWidth = Math.max (maxWidth, fm.stringWidth (chooserPanel.alH.lbp.getText()));
			maxWidth = Math.max (maxWidth, fm.stringWidth (chooserPanel.alS.lbp.getText()));
			maxWidth = Math.max (maxWidth, fm.stringWidth (chooserPanel.alL.lbp.getText()));
			maxWidth = Math.max (maxWidth, fm.stringWidth (chooserPanel.alA.lbp.getText()));
			return maxWidth;
		}
		
		protected void textChanged() 
		{
			if (bDisableTextChangedProcessing)
				return;
			int i		= parseInt (tx.getText());
			// The typed number becomes a 0..1 ratio: 128 in the Red field gives 128 / 255, about
			// 0.502, and 50 in the Hue field gives 0.5; the cap keeps the ratio at 1.
			float ratio	= Math.min (1F, forAspect < 0 ? i / 255F : i / 100F);
            // Detaching the panel's listener keeps the chooser's event from reaching
            // chooserChanged and rewriting the field being edited; the swatch and the panel event
            // are handled here instead.
            chooserPanel.chooser.removeValueChangedListener (chooserPanel.chooserListener);
			chooserPanel.chooser.setColor (GpColorChooser.getColor (chooserPanel.chooser.getColor(), forAspect, ratio));
            chooserPanel.chooser.addValueChangedListener (chooserPanel.chooserListener);
			chooserPanel.label.setBackground (chooserPanel.chooser.getColor());
			chooserPanel.label.repaint();
            chooserPanel.fireChangedEvent();
		}
		
		protected int parseInt (String s)
		{
			if (s.length() == 0)
				return 0;
			try {
				// A leading '#' reads the rest as hexadecimal, so "#ff" gives 255; empty or
				// unparsable text gives 0.
				return s.charAt (0) == '#' ? Integer.parseInt (s.substring (1), 16) : Integer.parseInt (s);
			}
			catch (NumberFormatException ex) {
				return 0;
			}
		}
		
		protected void chooserChanged()
		{
			float ratio	= GpColorChooser.getRatio (chooserPanel.chooser.getColor(), forAspect);
			// Converts the ratio back to field units: Red 0.502 gives round(128.0) = 128, Hue one
			// third gives 33.
			int i		= Math.round (forAspect >= 0 ? ratio * 100 : ratio * 255);
			// The flag keeps the document events from this setText from reaching textChanged and
			// writing the rounded value back into the chooser.
			bDisableTextChangedProcessing	= true;
			tx.setText (Integer.toString (i));
			bDisableTextChangedProcessing	= false;
		}
		
		public void itemStateChanged (java.awt.event.ItemEvent e)
		{
			// Deselection also fires this event, so only the row whose button became selected sets
			// the aspect.
			if (rb.isSelected()) {
				chooserPanel.chooser.setAspect (forAspect);
			}
		}
		public Insets getInsets()	{return insets;}
	}
}
