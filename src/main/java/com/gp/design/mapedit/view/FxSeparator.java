/*
 * Draws a vertical etched divider, a light gray line with a white line beside it at the horizontal
 * center, in a panel fixed at 4 pixels wide that takes its height from the layout.
 */
package com.gp.design.mapedit.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public final class FxSeparator extends JPanel
{
  public FxSeparator()
    {
    }
  
  public void paintComponent(Graphics	g)
    {
    g.setColor(Color.lightGray);
    g.drawLine(getWidth()/2, 0, getWidth()/2, getHeight());
    g.setColor(Color.white);
    g.drawLine(getWidth()/2+1, 0, getWidth()/2+1, getHeight());
    }
 
  public Dimension getPreferredSize()
    {
    // Width is pinned to 4 while the height follows the base panel.
    return new Dimension(4, super.getPreferredSize().height);
    }
  
  public Dimension getMinimumSize()
    {
    return new Dimension(4, 0);
    }
  
  public Dimension getMaximumSize()
    {
    return new Dimension(4, super.getMaximumSize().height);
    }
  }
