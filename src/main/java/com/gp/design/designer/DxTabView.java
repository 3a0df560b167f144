/*
 * Draws a row of slightly overlapping trapezoid tabs, tracks which one is selected and which are
 * enabled, and tells ItemListeners when a mouse press picks a new tab. Labels and enabled flags
 * sit in parallel arrays, and the tab outlines are cached in shapeArray, built lazily on the first
 * paint or mouse event from label widths. select changes the selection without notifying
 * listeners, while a click notifies them; choosing a disabled tab either way beeps instead.
 */
package com.gp.design.designer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class DxTabView extends JPanel implements ItemSelectable {
   /**
    * xorg and yorg are where the first tab starts, ovlap is how far each tab overlaps the previous
    * one, and current is the selected index.
    */
   private int xorg=6, yorg=0, ovlap=10, current=0;
   /**
    * bcolor is the lower colour of the selected tab's vertical gradient.
    */
   private Color acolor=Color.white, icolor=Color.lightGray, bcolor=new Color(238, 245, 244);
   private Object[] labelArray=new Object[0];
   private boolean[] enableArray=new boolean[0];
   private Polygon[] shapeArray;
   private Vector listeners=new Vector();

   public DxTabView() {enableEvents(AWTEvent.MOUSE_EVENT_MASK);}

   public void add(Object object) {addItem(object);}

   /**
    * Grows both arrays by one, enables the new tab, and drops the cached shapes so they are
    * rebuilt including it.
    */
   public void addItem(Object object) {
      Object[] oa = new Object[labelArray.length + 1];
      System.arraycopy(labelArray, 0, oa, 0, labelArray.length);
      oa[labelArray.length] = object;
      labelArray = oa;
      boolean[] ba = new boolean[enableArray.length + 1];
      System.arraycopy(enableArray, 0, ba, 0, enableArray.length);
      ba[enableArray.length] = true;
      enableArray = ba;
      shapeArray = null;
   }

   public void addItemListener(ItemListener l) {if(!listeners.contains(l)) listeners.addElement(l);}

   private void buildShapes() {
      shapeArray = new Polygon[labelArray.length];
      // Tab height is the panel height less 8 less yorg, so a 24-pixel strip gives 16. Example:
      // widths 80 and 100 put tab 0 at x 6 and tab 1 at 6+80-10 = 76.
      int x = xorg,y = yorg, h= getBounds().height - 8-yorg;
      for(int i=0; i < shapeArray.length; i++) {
         int w=tsize(i);
         shapeArray[i] = getTab(x,y,w,h);
         x += w - ovlap;
      }
   }

   /**
    * Width is the label's text width plus 16 on each side, or 68 when no Graphics is available
    * yet.
    */
   private int tsize(int index) {
      Graphics g = getGraphics();
      if(g == null) return 68;
      FontMetrics fm =  g.getFontMetrics();
      int width = 16+fm.stringWidth(labelArray[index].toString()) + 16;
      g.dispose();
      return width;
   }

   private void drawTab(Graphics g, int sn, boolean b) {
      // The selected tab is filled with a gradient from white to bcolor over its height; other
      // tabs use the inactive background.
      if(b) {
         g.setColor(getActiveBackground());
         ((Graphics2D)g).setPaint(new GradientPaint(0,0,Color.white, 0, shapeArray[current].getBounds().height,  bcolor));
      } else g.setColor(getInactiveBackground());

      g.fillPolygon(shapeArray[sn]);
      g.setColor(Color.darkGray);
      g.drawPolyline(shapeArray[sn].xpoints, shapeArray[sn].ypoints, shapeArray[sn].npoints);
      // Disabled tabs get gray labels; text is centred in the tab's bounding box.
      g.setColor(enableArray[sn] ? getForeground() : Color.gray);
      Rectangle r = shapeArray[sn].getBounds();
      FontMetrics fm = g.getFontMetrics();
      String l = labelArray[sn].toString();
      g.drawString(l, r.x + r.width/2 - fm.stringWidth(l)/2, r.y + r.height/2 +fm.getAscent()/2 -1);
   }

   public Color getActiveBackground() {return acolor;}
   public Color getInactiveBackground() {return icolor;}

   public Object getItem(int n) {return labelArray[n];}

   public int getItemCount() {return labelArray.length;}

   public int getSelectedIndex() {return current;}

   public Object getSelectedItem() {return labelArray[current];}

   public Object[] getSelectedObjects() {return new Object[] {labelArray[current]};}

   /**
    * The top edge spans the full width at y; the bottom edge is inset by height/2 on each side.
    * With width 80 and height 16 the bottom runs from x+8 to x+72.
    */
   private Polygon getTab(int x, int y, int width, int height) {
      Polygon p = new Polygon();
      p.addPoint(x, y);
      p.addPoint(x+height/2, y+height);
      p.addPoint(x+width-height/2, y+height);
      p.addPoint(x+width, y);
      return p;
   }

   public void paint(Graphics g) {
      Rectangle r = getBounds();
      g.setColor(getBackground());
      g.fillRect(0,0, r.width-1, r.height-1);
      if(shapeArray == null) buildShapes();

      // Tabs left of the selection draw left to right and those right of it right to left, so each
      // overlaps its neighbour farther out, and the selected tab draws last on top.
      for(int i=0; i < current; i++) drawTab(g,i,false);
      for(int i=labelArray.length-1; i > current; i--) drawTab(g,i,false);
      drawTab(g,current,true);
      if(getBorder() != null) getBorder().paintBorder(this,g,0,0,r.width, r.height);
   }

   public void processMouseEvent(MouseEvent e) {
      if(shapeArray == null) buildShapes();
      if(e.getID() == MouseEvent.MOUSE_PRESSED) {
         // A press on the selected tab does nothing; otherwise the lowest-index other tab
         // containing the point wins.
         if(shapeArray[current].contains(e.getX(), e.getY())) return;
         for(int i=0; i < shapeArray.length; i++) {
            if(i != current) {
               if(shapeArray[i].contains(e.getX(), e.getY()))  {
                  if(!enableArray[i])
                     Toolkit.getDefaultToolkit().beep();
                  else {
                     current = i;
                     repaint();
                     // The event carries the label as its item and the new index in the
                     // state-change field.
                     ItemEvent v = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,labelArray[current], current);
                     for(Enumeration en=listeners.elements(); en.hasMoreElements();) ((ItemListener)en.nextElement()).itemStateChanged(v);
                  }
                  break;
               }
            }
         }
      }
   }

   public void removeItemListener(ItemListener l) {listeners.removeElement(l);}

   public void select(int n) {
      // Out-of-range indexes are ignored, and listeners are not told of the change.
      if(n < 0 || n >= enableArray.length) return;
      if(enableArray[n] ) {
         current = n;
         repaint();
      } else Toolkit.getDefaultToolkit().beep();
   }

   public void select(Object object) {
      // Matches by identity, not by equals.
      for(int i=0; i < labelArray.length; i++) if(labelArray[i] == object) {select(i); break;}
   }

   public void setActiveBackground(Color c) {acolor = c;}

   public void setInactiveBackground(Color c) {icolor = c;}

   /**
    * Keeps the given array itself and enables every tab.
    */
   public void setItems(Object[] objects) {
      labelArray = objects;
      enableArray = new boolean[labelArray.length];
      for(int i=0; i < enableArray.length; i++) enableArray[i] = true;
   }

   public void enableTab(int n, boolean b) {
      enableArray[n] = b;
      repaint();
   }


   /**
    * Fixed at 400 by 24; DxTabPanel uses this height for its tab strip.
    */
   public Dimension getPreferredSize() 		{return new Dimension(400, 24);}

   /**
    * Shared border: a gray outline with a white line inside the bottom and right edges, and
    * 2-pixel insets.
    */
   public static final Border Border = new Border() {
      private Insets insets = new Insets(2,2,2,2);
      public boolean isBorderOpaque() {return true;}

      public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
         g.setColor(Color.gray);
         g.drawRect(x,y,w-1, h-1);

         g.setColor(Color.white);
         g.drawLine(x+1,y+h-2,x+w-3,y+h-2);
         g.drawLine(x+w-2,y+1,x+w-2,y+h-3);
      }

      public Insets getBorderInsets(Component c) {return insets;}
   };
}
