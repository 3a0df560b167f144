/*
 * Draws the 24 by 24 toolbar icons in code and can turn them into cursors. paintIcon clears the
 * icon area and picks a button face and ink colour from the owning button's model state. It then
 * calls a private paint that insets the drawing box and passes it to the abstract paint of each
 * nested subclass. Those subclasses translate to the given origin, draw, mostly in the colour
 * already set, and translate back. getIcon builds a shared name-to-icon map on first use, and the
 * small _ constants double as variant selectors for several subclasses.
 */
package com.gp.design.mapedit.gui;

import com.gp.design.mapedit.gui.icon.FxControllerIcon;
import com.gp.design.mapedit.gui.icon.FxPolygonIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * Draws the buttonIcon images used on the toolbar.
 */
public abstract class FxButtonIcon implements Icon
{
  /**
   * Light grey that paintIcon fills over the whole 24 by 24 area before any button face, so every
   * state starts from the same background.
   */
  private final static Color Background = new Color(240,240,240);

  /**
   * Draw a small arrow head pointing down, tip at the given point
   */
  protected void drawBA(Graphics g, int x, int y)
  {
    // Each arrow head is three rows: a 5-pixel bar two pixels behind the tip, a 3-pixel bar one
    // pixel behind, and a single pixel at the tip (a drawLine with equal ends). For a tip at
    // (6,12) the rows span x 4..8 at y 10, x 5..7 at y 11, and the point (6,12).
    g.drawLine(x-2, y-2, x+2, y-2);
    g.drawLine(x-1, y-1, x+1, y-1);
    g.drawLine(x  , y  , x  , y  );
  }
  

  /**
   * Draw a small arrow head pointing up, tip at the given point
   */
  protected void drawTA(Graphics g, int x, int y)
  {
    // Mirror of drawBA: the bars lie below the tip, so the head points up.
    g.drawLine(x-2, y+2, x+2, y+2);
    g.drawLine(x-1, y+1, x+1, y+1);
    g.drawLine(x  , y  , x  , y  );
  }
  
  
  /**
   * Draw a small arrow head pointing right, tip at the given point
   */
  protected void drawRA(Graphics g, int x, int y)
  {
    // The same three rows turned on their side: the tip pixel, then a 3-pixel column one to the
    // left and a 5-pixel column two to the left.
    g.drawLine(x  , y  , x  , y  );
    g.drawLine(x-1, y-1, x-1, y+1);
    g.drawLine(x-2, y-2, x-2, y+2);
  }
  
  
  /**
   * Draw a small arrow head pointing left, tip at the given point
   */
  protected void drawLA(Graphics g, int x, int y)
  {
    // The columns lie to the right of the tip, giving a head that points left.
    g.drawLine(x  , y  , x  , y  );
    g.drawLine(x+1, y-1, x+1, y+1);
    g.drawLine(x+2, y-2, x+2, y+2);
  }
  
  
  /**
   * ViewMap icon for view mode toolbar buttons.
   */
  protected static class ViewMap extends FxButtonIcon
  {
    /**
     * Selects the variant: _SELECT fills all nine cells with colours, _AREA_APPEND shades only the
     * centre cell, and _AREA_MODIFY shades the centre, greys the grid and outlines the centre; any
     * other value draws just the grid.
     */
    private final int type;

    public ViewMap(int type)
    {
      this.type = type;
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      g.translate(x,y);
      
      switch ( type )
      {
        case _SELECT  :  g.setColor(Color.red)        ;
                         // Cells are a third of the size; with the usual 12 by 12 box each is 4
                         // wide, starting at 0, 4 and 8. The first row and column start at 1 so
                         // the outer frame stays visible.
                         g.fillRect(1, 1, iconWidth/3, iconHeight/3);
                         g.setColor(Color.green)      ;
                         g.fillRect(iconWidth/3, 1, iconWidth/3, iconHeight/3);
                         g.setColor(Color.blue)       ;
                         g.fillRect(iconWidth*2/3, 1, iconWidth/3, iconHeight/3);
                         g.setColor(Color.yellow)     ;
                         g.fillRect(1, iconHeight/3, iconWidth/3, iconHeight/3);
                         g.setColor(Color.cyan)       ;
                         g.fillRect(iconWidth/3, iconHeight/3, iconWidth/3, iconHeight/3);
                         g.setColor(Color.magenta)    ;
                         g.fillRect(iconWidth*2/3, iconHeight/3, iconWidth/3, iconHeight/3);
                         g.setColor(Color.pink)       ;
                         g.fillRect(1, iconHeight*2/3, iconWidth/3, iconHeight/3);
                         g.setColor(Color.white)      ;
                         g.fillRect(iconWidth/3, iconHeight*2/3, iconWidth/3, iconHeight/3);
                         g.setColor(Color.orange)     ;
                         g.fillRect(iconWidth*2/3, iconHeight*2/3, iconWidth/3, iconHeight/3);
                         // Restores black so the grid below is drawn in black.
                         g.setColor(Color.black);

                         break;
                         
        // Half-transparent dark red, so the button face shows through the shaded centre cell.
        case _AREA_APPEND: g.setColor(new Color(128,0,0,128));
                           g.fillRect(iconWidth/3, iconHeight/3, iconWidth/3, iconHeight/3);
                           g.setColor(Color.black);
                           break;

        case _AREA_MODIFY: g.setColor(new Color(128,0,0,128));
                           g.fillRect(iconWidth/3, iconHeight/3, iconWidth/3, iconHeight/3);
                           // For this variant the grid is drawn light grey, and the centre cell is
                           // outlined in black afterwards.
                           g.setColor(Color.lightGray);

                           break;
      }
      
      // The outer frame plus two lines each way form the 3 by 3 grid, at 4 and 8 for a 12-pixel
      // box.
      g.drawRect (0, 0, iconWidth, iconHeight);
      
      g.drawLine (0, iconHeight/3,   iconWidth, iconHeight/3  );
      g.drawLine (0, iconHeight*2/3, iconWidth, iconHeight*2/3);
      g.drawLine (iconWidth/3,   0,  iconWidth/3  , iconHeight);
      g.drawLine (iconWidth*2/3, 0,  iconWidth*2/3, iconHeight);
      
      // Drawn after the grey grid so the black outline of the centre cell lies on top of it.
      if (type==_AREA_MODIFY)
      {
        g.setColor(Color.black);
        g.drawRect (iconWidth/3, iconHeight/3, iconWidth/3, iconHeight/3);
      }

      // Undoes the translation so later drawing on the same Graphics uses the original origin.
      g.translate(-x,-y);
    }
  }
  
  /**
   * SetColor icon for edit mode toolbar buttons.
   */
  protected static class SetColor extends FxButtonIcon
  {
    /**
     * The outline is built once in icon-local coordinates, about 2 to 13 each way, and does not
     * depend on the size later passed to paint.
     */
    private final Polygon p = new Polygon();

    private final boolean isBackground;

    public SetColor(boolean isBackground)
    {
      this.isBackground = isBackground;

      int x = 2;
      int y = 2;
      int w = 13;
      int h = 13;

      // Eight points: a flat top edge, then a right side that steps inward toward the bottom and a
      // lower-left corner cut off diagonally.
      p.addPoint(x,y);
      p.addPoint(w,y);
      p.addPoint(w,y+4);
      p.addPoint(w-2,y+6);
      p.addPoint(w-3,h-1);
      p.addPoint(w-4,h);
      p.addPoint(w-7,h);
      p.addPoint(x,h-3);
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      g.translate(x,y);
      // Always translucent dark red, which overrides the ink colour chosen by paintIcon, so this
      // icon looks the same in every button state.
      g.setColor(new Color(128,0,0,128));

      // The background-colour entry shows the shape filled, the foreground-colour entry only its
      // outline.
      if (isBackground)
          g.fillPolygon(p);
      else
          g.drawPolygon(p);

      g.translate(-x,-y);
    }
  }
  
  /**
   * Align icon for edit mode toolbar buttons.
   */
  protected static class Align extends FxButtonIcon
  {
    public Align()
    {
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      g.translate(x,y);


      // Half sizes locate the centre: for a 12 by 12 box hh and hw are 6, which gives a 5-pixel
      // bar at y 4 and a stem from y 4 down to 8.
      int hh = iconHeight/2;
      int hw = iconWidth/2;
      
      g.drawLine(hw-2, hh-2, hw+2, hh-2);
      g.drawLine(hw  , hh+2, hw  , hh-2);

      // Arrow tips touch the four edge midpoints, and each head reaches two pixels inward from its
      // tip.
      drawLA(g,           0,           hh);
      drawRA(g, iconWidth,           hh);
      drawTA(g,        hw,            0);
      drawBA(g,        hw, iconHeight   );


      g.translate(-x,-y);
    }
  }
  
  /**
   * Transform icon for edit mode toolbar buttons.
   */
  protected static class Transform extends FxButtonIcon
  {
    public Transform()
    {
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      g.translate(x,y);


      // The oval fills the box, with heads at the top and bottom middle pointing opposite ways.
      g.drawOval(0,0,iconWidth,iconHeight);
      
      drawLA(g, iconWidth/2-1,            0);
      drawRA(g, iconWidth/2+1, iconHeight  );

      g.translate(-x,-y);
    }
  }
  
  /**
   * Rotate icon for edit mode toolbar buttons.
   */
  protected static class Rotate extends FxButtonIcon
  {
    /**
     * Picks the variant; values other than _SELECT, _AREA_APPEND and _AREA_MODIFY leave the origin
     * unshifted and draw nothing.
     */
    private final int type;

    public Rotate(int type)
    {
      this.type = type;
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      switch (type)
      {
        // Per-variant nudge of the origin. It is applied before translate and undone by the same
        // amounts at the end, since both use the adjusted x and y.
        case _SELECT  : y--; break;
        case _AREA_APPEND: x++; break;
        case _AREA_MODIFY: y+=2; break;
      }
        
      g.translate(x,y);


      switch (type)
      {
        case _SELECT  : 
          // The small strokes use fixed coordinates suited to a 12-pixel box and do not scale with
          // iconWidth or iconHeight.
          g.drawLine    (0,  5,  1,  5);
          g.drawRect    (3,  3,  2,  2);
          g.drawLine    (5,  5,  5,  7);
          g.drawRoundRect(7,  3,  2,  4,  2,  2);

          // Arc angles are degrees counter-clockwise from three o'clock, so 0 to -90 is the
          // lower-right quarter, ending at the bottom middle where the left-pointing head is
          // drawn.
          g.drawArc     (0, 0, iconWidth, iconHeight, 0, -90);
          drawLA(g, iconWidth/2-1, iconHeight);

          break;

        case _AREA_APPEND: 
          g.drawLine    (2,  8,  2, 12);
          g.drawRoundRect(4,  8,  2,  4,  2,  2);
          g.drawLine    (4, 10,  6, 10);
          g.drawRoundRect(8,  8,  2,  4,  2,  2);

          // The upper half of the ellipse, from three o'clock round to nine o'clock, with a
          // down-pointing head just below its left end.
          g.drawArc     (0, 0, iconWidth, iconHeight, 0, 180);
          drawBA(g, 0, iconHeight/2+1);

          break;

        case _AREA_MODIFY: 
          g.drawRect    (3,  4,  2,  2);
          g.drawLine    (5,  6,  5,  8);
          g.drawRoundRect(7,  4,  2,  4,  2,  2);

          // The upper-right quarter, ending at the top middle where a left-pointing head sits.
          g.drawArc     (0, 0, iconWidth, iconHeight, 0, 90);
          drawLA(g, iconWidth/2-1, 0);

          break;
      }

      g.translate(-x,-y);
    }
  }
  
  /**
   * X-Flip icon for edit mode toolbar buttons.
   */
  protected static class FlipX extends FxButtonIcon
  {
    public FlipX()
    {
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      g.translate(x,y);


      // A horizontal double-headed arrow across the top, then two uprights and a crossbar below
      // it.
      g.drawLine (           2, 1,  iconWidth-2, 1            );
      drawLA(g,             0, 1                              );
      drawRA(g,  iconWidth    , 1                             );
      g.drawLine (           4, 6,              4, iconHeight  );
      g.drawLine (iconWidth-4, 6,  iconWidth-4, iconHeight  );
      g.drawLine (           4, iconHeight/2+3,  iconWidth-4, iconHeight/2+3);

      g.translate(-x,-y);
    }
  }
  
  /**
   * Y-Flip icon for edit mode toolbar buttons.
   */
  protected static class FlipY extends FxButtonIcon
  {
    public FlipY()
    {      
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      // Shifts the origin two pixels right and narrows the width by two, so the right edge stays
      // in place.
      x++; iconWidth--;
      x++; iconWidth--;
      g.translate(x,y);


      // A vertical double-headed arrow at the left, and a V opening upward whose arms meet at
      // (iconWidth/2+2, iconHeight-2).
      g.drawLine (           1, 2,  1       , iconHeight-2 );
      drawTA(g,             1, 0                              );
      drawBA(g,             1, iconHeight    );
      g.drawLine (           4, 4,  iconWidth/2+2,  iconHeight-2);
      g.drawLine (  iconWidth, 4,  iconWidth/2+2,   iconHeight-2);

      g.translate(-x,-y);
    }
  }
  
  /**
   * HAlign icon for edit mode toolbar buttons.
   */
  protected static class HAlign extends FxButtonIcon
  {
    /**
     * 0 draws the lines flush left, 1 flush right and 2 centred; any other value draws nothing.
     */
    private final int halign;

    public HAlign(int halign)
    {
      this.halign = halign;
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      // Centres vertically the five lines, which span 8 pixels at a 2-pixel pitch: for iconHeight
      // 12 the offset is (12-8)/2+1 = 3.
      y = y + ((iconHeight-8)/2 + 1);
      
      g.translate(x,y);
      
      float yy = 0F;
      
      for (int i=0; i<5; i++,yy+=2F)
      {
        // Even-numbered lines are long and odd ones short; for iconWidth 12 that is 10 against 5
        // pixels.
        int xx = ((i&1)==1 ? iconWidth-7 : iconWidth-2);
        int dy = Math.round(yy);
        
        switch ( halign )
        {
          case 0: // left
            g.drawLine       (0,dy,   xx, dy);
            break;

          case 1: // right
            // Right-aligned lines run back from the right edge: xx 10 spans 12 to 2, and xx 5
            // spans 12 to 7.
            g.drawLine       (iconWidth,    dy, iconWidth-xx, dy);
            break;

          case 2: // center
            // Centred lines run half of xx to each side of the middle: xx 10 gives 1 to 11, and xx
            // 5 gives 4 to 8.
            g.drawLine       (iconWidth/2+xx/2,  dy, iconWidth/2-xx/2, dy);
            break;
        }
      }
      
      g.translate(-x,-y);
    }
  }

  /**
   * Multiline icon for edit mode toolbar buttons.
   */
  protected static class Multiline extends FxButtonIcon
  {
    private final boolean isMultiline;

    public Multiline(boolean isMultiline)
    {
      this.isMultiline = isMultiline;
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      // Moves the origin two pixels right and down, so with a 12-pixel box the middle line lands
      // at y 8 below the given y.
      x = x + 2;
      y = y + 2;

      g.translate(x,y);

      // Lines run from 2 to iconWidth-4; the multiline variant adds one line two pixels above and
      // one two pixels below.
      g.drawLine(2,iconHeight/2,iconWidth-4,iconHeight/2);

      if (isMultiline)
      {
        g.drawLine(2,iconHeight/2-2,iconWidth-4,iconHeight/2-2);
        g.drawLine(2,iconHeight/2+2,iconWidth-4,iconHeight/2+2);
      }

      g.translate(-x,-y);
    }
  }

  /**
   * VAlign icon for edit mode toolbar buttons.
   */
  protected static class VAlign extends FxButtonIcon
  {
    /**
     * 1 selects middle, 2 bottom, and any other value top.
     */
    private final int valign;

    public VAlign(int valign)
    {
      this.valign = valign;
    }

    protected void paint(Component c, Graphics g, int x, int y, int iconWidth, int iconHeight)
    {
      x = x + 2;

      g.translate(x,y);

      for (int i=0; i<5; i++)
      {
        int yy = 0;
        
        switch ( valign )
        {
          // yy is the top of a four-line block spanning 6 pixels; for iconHeight 12 it is 2 at the
          // top, 4 in the middle and 6 at the bottom.
          case 1 : yy = iconHeight/2-2 ; break; // middle
          case 2 : yy = iconHeight-6   ; break; // bottom
          default: yy += 2             ; break; // top
        }

        // The first line is indented to start at 4, while the other three start at 0.
        g.drawLine       (4,yy      , iconWidth-2,yy);
        g.drawLine       (0,yy+2    , iconWidth-2,yy+2);
        g.drawLine       (0,yy+4    , iconWidth-2,yy+4);
        g.drawLine       (0,yy+6    , iconWidth-2,yy+6);
      }
      
      g.translate(-x,-y);
    }
  }

  /**
   * Name-to-icon table, created and filled on the first getIcon call and then shared by every
   * later caller; it is a raw HashMap, so values are cast on the way out.
   */
  private static HashMap icons;
  
  /**
   * Returns the instance registered under name, so buttons asking for the same name share one
   * object; an unknown name yields null.
   */
  public static FxButtonIcon getIcon(String name)
  {
    if (icons==null)
    {
      icons = new HashMap();
      
      // The _ constants choose which controller icon to build, and the same values select the
      // variants of ViewMap and Rotate below.
      icons.put("editPath.gif"      , new FxControllerIcon(_SELECT));
      icons.put("editArea.gif"      , new FxControllerIcon(_AREA_MODIFY));
      icons.put("addItem.gif"       , new FxControllerIcon(_ITEM_APPEND));
      icons.put("addArea.gif"       , new FxControllerIcon(_AREA_APPEND));
      icons.put("addText.gif"       , new FxControllerIcon(_TEXT_APPEND));
      icons.put("addImage.gif"      , new FxControllerIcon(_PICT_APPEND));
      
      // HAlign takes 2 for centre and 1 for right, which is why the centre entry passes 2.
      icons.put("alignL.gif"        , new HAlign(0));
      icons.put("alignC.gif"        , new HAlign(2));
      icons.put("alignR.gif"        , new HAlign(1));
      
      icons.put("alignT.gif"        , new VAlign(0));
      icons.put("alignM.gif"        , new VAlign(1));
      icons.put("alignB.gif"        , new VAlign(2));
      
      icons.put("foreColor.gif"     , new SetColor(false));
      icons.put("backColor.gif"     , new SetColor(true));
      
      icons.put("font.gif"          , FxPolygonIcon.FontIcon);
      icons.put("annotation.gif"    , FxPolygonIcon.TextIcon);

      icons.put("viewMap.gif"       , new ViewMap(_SELECT));
      icons.put("viewOut.gif"       , new ViewMap(_AREA_APPEND));
      icons.put("viewSel.gif"       , new ViewMap(_AREA_MODIFY));

      icons.put("align.gif"         , new Align());
      icons.put("transform.gif"     , new Transform());

      icons.put("flipX.gif"         , new FlipX());
      icons.put("flipY.gif"         , new FlipY());
      icons.put("rotate90.gif"      , new Rotate(_SELECT));
      icons.put("rotate180.gif"     , new Rotate(_AREA_APPEND));
      icons.put("rotate270.gif"     , new Rotate(_AREA_MODIFY));
      icons.put("singleLine.gif"    , new Multiline(false));
      icons.put("multiLine.gif"     , new Multiline(true));
    }
    
    return (FxButtonIcon)icons.get(name);
  }
  
  /**
   * Asks the toolkit for its best cursor size for a 24 by 24 image; a zero dimension means custom
   * cursors are not supported, so the default cursor is returned.
   */
  protected Cursor newCursor(Point p, String name)
  {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension cDim = tk.getBestCursorSize(getIconWidth(),getIconHeight());
    
    if ( cDim.width==0 || cDim.height==0 )
      return Cursor.getDefaultCursor();
      
    // An ABGR image starts fully transparent, so only the drawn strokes become visible cursor
    // pixels.
    BufferedImage bi = new BufferedImage(cDim.width,cDim.height,BufferedImage.TYPE_4BYTE_ABGR);
    Graphics2D g2 = (Graphics2D)bi.getGraphics();
    g2.setColor(Color.black);
    // Calls the abstract paint directly with a null component and the full 24 by 24 size at origin
    // 0, skipping the button face and inset, so subclasses drawn this way must not use the
    // component.
    paint(null,g2,0,0,getIconWidth(),getIconHeight());
    g2.dispose();
    
    // p is the hot spot within the image, and name is the cursor's accessibility description.
    return Toolkit.getDefaultToolkit().createCustomCursor(bi,p,name);
  }

  /**
   * Draws the glyph in the w by h box whose top left is x,y, in the colour set on g unless the
   * subclass sets its own.
   */
  protected abstract void paint(Component c, Graphics g, int x, int y, int w, int h);

  public final int getIconHeight()
  {
    return 24;
  }

  public final int getIconWidth()
  {
    return 24;
  }

  /**
   * c must be an AbstractButton and g a Graphics2D, because both are cast. States are tested in
   * priority order, so a disabled button is drawn grey even if selected, and selected wins over
   * armed and rollover.
   */
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    antialias(g, true);
    
    // w and h are 22, one less each side than the 24-pixel icon, so the button shapes drawn at a
    // 1-pixel offset still fit.
    final int w = getIconWidth()-2;
    final int h = getIconHeight()-2;
    
    g.setColor(Background);
    g.fillRect(0,0,w+2,h+2);

    AbstractButton  b = (AbstractButton)c;

    if ( !b.getModel().isEnabled() )
    {
      g.setColor(Color.lightGray);
      // A plain light-grey glyph with no button face.
      paint(b,g,w,h,0);
    }
    else if (b.getModel().isSelected())
    {
      drawSlButton(g,1,1,w,h);
      // Set after drawSlButton, which leaves white, so the selected glyph is blue.
      g.setColor(new Color(0,0,192));
      paint(b,g,w,h,2);
    }
    else if (b.getModel().isArmed())
    {
      // drawDnButton leaves the colour white, which becomes the ink for a pressed glyph.
      drawDnButton(g,1,1,w,h);
      paint(b,g,w,h,2);
    }
    else if (b.getModel().isRollover())
    {
      // The raised face leaves black as the ink colour.
      drawUpButton(g,0,0,w,h);
      paint(b,g,w,h,0);
    }
    else
    {
      g.setColor(Color.darkGray);
      paint(b,g,w,h,0);
    }
  }
  
  private void paint(AbstractButton b, Graphics g, int w, int h, int pos)
  {
    // Insets the glyph: with w and h of 22 it gets a 12 by 12 box at (4,4), or at (6,6) when pos
    // is 2, so selected and pressed glyphs appear pushed down and right.
    paint(b, g, 4+pos, 4+pos, w-10, h-10);
  }

  /**
   * Raised look: a near-white rounded face, a grey frame and light shadow lines on the inner right
   * and bottom edges; it ends by setting black for the glyph.
   */
  private void drawUpButton(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(new Color(250,250,250));
    g.fillRoundRect(x  ,y  ,w+1,h+1,4,4);

    g.setColor(new Color(192,192,192));
    g.drawRoundRect(x  ,y  ,w,h,6,6);

    //---shadow
    g.setColor(new Color(220,220,220));
    g.drawLine(x+w-1,y+2  ,x+w-1,y+h-2);
    g.drawLine(x+2  ,y+h-1,x+w-2,y+h-1);

    g.setColor(Color.black);
  }

  /**
   * Pressed look: a darker face than the raised one, with inner edge lines lighter than the face.
   */
  private void drawDnButton(Graphics g, int x, int y, int w, int h)
  {
    //---faces
    g.setColor(new Color(220,220,220));
    g.fillRoundRect(x  ,y  ,w+1,h+1,4,4);

    //---frame
    g.setColor(new Color(160,160,160));
    g.drawRoundRect(x  ,y  ,w,h,6,6);

    //---shadow
    g.setColor(new Color(240,240,240));
    g.drawLine(x+w-1,y+2  ,x+w-1,y+h-2);
    g.drawLine(x+2  ,y+h-1,x+w-2,y+h-1);

    g.setColor(Color.white);
  }
  
  private void drawOvButton(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(new Color(128,128,128));
    g.drawRoundRect(x,y,w,h,6,6);
  }

  /**
   * Selected look, like the pressed one but with a slightly lighter face.
   */
  private void drawSlButton(Graphics g, int x, int y, int w, int h)
  {
    //---faces
    g.setColor(new Color(230,230,230));
    g.fillRoundRect(x  ,y  ,w+1,h+1,4,4);

    //---frame
    g.setColor(new Color(160,160,160));
    g.drawRoundRect(x  ,y  ,w,h,6,6);

    //---shadow
    g.setColor(new Color(240,240,240));
    g.drawLine(x+w-1,y+2  ,x+w-1,y+h-2);
    g.drawLine(x+2  ,y+h-1,x+w-2,y+h-1);

    g.setColor(Color.white);
  }
  
  /**
   * Turns Java2D antialiasing on or off; g must be a Graphics2D.
   */
  protected void antialias(Graphics g, boolean aa)
  {
    ((Graphics2D)g).setRenderingHint
    (
        RenderingHints.KEY_ANTIALIASING
        ,aa
        ?RenderingHints.VALUE_ANTIALIAS_ON
        :RenderingHints.VALUE_ANTIALIAS_OFF
    );
  }

  /**
   * Icon kind codes passed to the controller icons; 0 to 2 also pick the three variants of ViewMap
   * and Rotate.
   */
  protected static final int _SELECT        = 0;
  protected static final int _AREA_APPEND   = 1;
  protected static final int _AREA_MODIFY   = 2;
  protected static final int _TEXT_APPEND   = 3;
  protected static final int _PICT_APPEND   = 4;
  protected static final int _ITEM_APPEND   = 5;
}
