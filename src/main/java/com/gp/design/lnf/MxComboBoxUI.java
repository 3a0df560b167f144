/*
 * Builds a combo box delegate on the Metal one, with a white background, a basic text editor and a
 * Metal arrow button that carries the combo's tooltip. A second builder makes an arrow button with
 * its own icon and no border, whose paintComponent draws the icon and the selected value itself. A
 * new delegate is created for each combo box.
 */
package com.gp.design.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.plaf.metal.MetalComboBoxIcon;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class MxComboBoxUI extends MetalComboBoxUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MxComboBoxUI();
	}
	
	/**
	 * The tooltip is copied only when one is set, so a combo without one leaves the button's
	 * tooltip untouched; the margin leaves one pixel left and bottom and three right around the
	 * arrow.
	 */
	protected JButton createArrowButton() 
	{
        JButton button = new MetalComboBoxButton( comboBox,
                                             new MetalComboBoxIcon(),
                                             comboBox.isEditable(),
                                             currentValuePane,
                                             listBox );
		if(comboBox.getToolTipText() != null)
		{
			button.setToolTipText(comboBox.getToolTipText());
		}
        button.setMargin( new Insets( 0, 1, 1, 3 ) );
        return button;
	}

	/**
	 * Painting fills the background first, then lays the icon and the renderer out inside the
	 * insets; nothing more is drawn when the inner area has no width or height.
	 */
	protected JButton _createArrowButton() 
	{
        JButton button = new MetalComboBoxButton( comboBox,
                                             new MxComboBoxIcon(),
                                             comboBox.isEditable(),
                                             currentValuePane,
                                             listBox )
			{
			public void paintComponent(Graphics g)
			{
				boolean leftToRight = comboBox.getComponentOrientation().isLeftToRight();
				g.setColor( getBackground() );
				g.fillRect( 0,0, getWidth(), getHeight() );
				Insets i = getInsets();
				int width = getWidth() - (i.left + i.right);
				int height = getHeight() - (i.top + i.bottom);
				if(height <= 0 || width <= 0) return;
				int left = i.left;
				int top = i.top;
				int right = left + (width - 1);
				int bottom = top + (height - 1);

				int iconWidth = 0;
				int iconLeft = (leftToRight) ? right : left;
				// Paint the icon
				if(comboIcon != null)
				{
					iconWidth = comboIcon.getIconWidth();
					int iconHeight = comboIcon.getIconHeight();
					int iconTopEdge = top + ((bottom - top) / 2) -
											(iconHeight / 2);
					int x = 0;
					if(iconOnly)
					{
						x = getWidth()/2 - iconWidth/2;
						iconTopEdge = getHeight()/2 - iconHeight/2;
					}
					else
						x = (leftToRight)?(left + (width - 1) - iconWidth):(left);
					comboIcon.paintIcon(this, g, x, iconTopEdge);
					if(comboBox.hasFocus()) 
					{
						g.setColor(MetalLookAndFeel.getFocusColor());
						g.drawRect(left-1,top-1,width + 3,height+1);
					}
				}
				// Paint the selected value
				if(!iconOnly && comboBox != null)
				{
					ListCellRenderer renderer = comboBox.getRenderer();
					boolean renderPressed = getModel().isPressed();
					// Index -1 asks the renderer for the displayed value rather than a list row,
					// and the button's pressed state is passed as its selected flag.
					Component c = renderer.getListCellRendererComponent
						(listBox, comboBox.getSelectedItem(),-1,renderPressed,false);
					c.setFont(rendererPane.getFont());
		            c.setBackground(getBackground());
					// The renderer gets the inner width less the right inset and the icon width;
					// right to left it is shifted past the icon instead.
					width = width - (i.right + iconWidth);
		            boolean shouldValidate = false;
					if(c instanceof JPanel)
					{
						shouldValidate = true;
					}
					if(leftToRight) 
						rendererPane.paintComponent(g,c,this, left,top,width,height,shouldValidate);
					else
						rendererPane.paintComponent(g,c,this, left+iconWidth, top, width, height, shouldValidate);
				}
			}
			};
        button.setMargin( new Insets( 0, 0, 1, 3 ) );
        button.setBorder(new EmptyBorder(0,0,0,0));
        return button;
	}
	
	public void installUI(JComponent c)
	{
		// The white background is set after the superclass installs its defaults, so it replaces
		// theirs.
		super.installUI(c);
		c.setBackground(Color.white);
	}

	protected ComboBoxEditor createEditor() {
		return new BasicComboBoxEditor();
	}
	
}
