/*
 * Turns drawing calls into SVG markup, with optional SMIL animation. The constructor writes the
 * XML prolog and opening svg tag straight to the output stream. Shapes and text are buffered in
 * os, and popup groups in annotationStream. dispose then writes font defs, the body buffer, the
 * popups, a script block and the closing tag, in that order. The morph style set on the graphics
 * picks how each element is closed: self-closing, or as an open element holding visibility,
 * opacity, points or transform animations. Their begin and duration come from the element's row or
 * column stage. One counter names fill definitions, popup groups and clip paths.
 */
package com.gp.image.graphics.svg;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxServerProperties;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxPopupStyle;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleTexture;
import com.gp.client.graphics.MxGradient3PolygonRenderer;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.general.UFontManager;
import com.gp.client.graphics.general.UFontManagerFactory;
import com.gp.client.graphics.general.UFontMetrics;
import com.gp.client.graphics.general.UGraphics;
import com.gp.client.graphics.general.images.MxImageHeap;
import com.gp.image.graphics.svg.fonts.SFontDescription;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

public final class SGraphics extends UGraphics
{
  /**
   * Counter shared by fill-style names ("U"), popup group ids ("S") and clip path ids ("clip").
   * Every id taken increments it, so no two generated ids in one document are equal.
   */
  private int   uniqueID  = 0; //unique id for elements
  /**
   * Id of the clip group that is currently open. While it is non-null a "<g clip-path>" element is
   * still open, and it must be closed before another clip is set or the document ends.
   */
  private String clipPath = null;

  private boolean textToOutlines = false;

  /**
   * Body buffer that shape and text methods write into. It reaches the real stream only in
   * dispose, and buildAnnotation swaps it out for annotationStream while drawing a popup.
   */
  SVGOutputStream os = new SVGOutputStream();

  /**
   * Real output, plain or gzip-wrapped. It gets the header in the constructor and everything else
   * only in dispose.
   */
  private final SVGOutputStream stream;

  /**
   * Collects the popup groups. dispose writes them after the body, so SVG paint order puts them
   * above the chart.
   */
  private final SVGOutputStream annotationStream = new SVGOutputStream();

  /**
   * Id of the popup group for the current annotation. tagOpen attaches show/hide handlers only
   * while this is non-null.
   */
  private String annotationID;

  private UFontManager fonts;

  /**
   * Whole canvas, returned as the clip bounds because the setClip methods do not clip.
   */
  private Rectangle bounds;

  /**
   * Copies of texture fills already defined. They let define reuse an existing definition instead
   * of writing the same bitmap twice.
   */
  private ArrayList fillStyles = new ArrayList();
  /**
   * Names fs and writes its definition into os, ahead of the element that will reference it. Solid
   * fills need no definition. Texture fills are matched by equals against earlier copies and reuse
   * their name. Any other style gets a new name and a new definition on every call. Example: two
   * rectangles with an equal texture get the same name, say "U3", and only one definition.
   */
  protected void define(SFillStyle fs) throws IOException
  {
    if (fs == null)
      return;

    if (fs instanceof SFillStyle.Solid) // solid fill style - no need to define
      return;
    else if (fs instanceof SFillStyle.Texture) // bitmap fill, needs definition
    {
      //first we check that there's not a style like this already defined
      for(int i=0;i<fillStyles.size();++i)
        if(fs.equals(fillStyles.get(i)))
        {
          // Reuse the earlier name so this element points at the existing definition.
          fs.name = ((SFillStyle)fillStyles.get(i)).name;
          return;
        }

      // did not find in list: define
      fs.name = "U" + uniqueID++;
      fs.defineIn(os);
      // A copy is stored because fs is usually the shared textureFill, which setFillStyle changes
      // in place. Storing fs itself would let later changes rewrite the stored entry.
      fillStyles.add(fs.copy());
    }
    else
    {
      // No duplicate check here, so each call spends a new id and writes another definition.
      fs.name = "U" + uniqueID++;
      fs.defineIn( os );
    }
  }

  /**
   * Writes the prolog and the opening svg tag immediately. The viewBox of width by height lets
   * viewers scale the picture.
   */
  public SGraphics(OutputStream stream, int width, int height, boolean compressed) throws IOException
  {
    this.fonts = UFontManagerFactory.SVG().getFontManager();

    this.bounds = new Rectangle(0, 0, width, height);

    try
    {
      // When compressed is set, the whole document, header included, goes through gzip.
      if(!compressed)
        this.stream = new SVGOutputStream(stream);
      else
        this.stream = new SVGOutputStream(new GZIPOutputStream(stream));
    }
    catch (IOException e)
    {
      // The checked IOException is turned into an unchecked one. stream is final, so this path
      // must either assign it or leave the constructor.
      throw new RuntimeException(e.toString());
    }

    this.stream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    this.stream.write("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 20000303 Stylable//EN\" \"http://www.w3.org/2000/svg10-20000303-stylable\" [\n");
    this.stream.write("]>\n");
    this.stream.write("<!-- Produced by WebCharts3D ");
    this.stream.write(MxServerProperties.VERSION);
    this.stream.write('(');
    this.stream.write(MxResourceRepository.getBuild());
    this.stream.write(") - Sample Vendor -->\n");
    // viewbox is important for scaling
    this.stream.write("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" viewBox=\"0 0 ");
    // The width and height pair completes the viewBox after its "0 0" origin.
    this.stream.write(width, height);
    // stroke styles
    this.stream.write("\" stroke-linecap=\"round\" stroke-linejoin=\"round\">\n");
  }

  /**
   * Returns the body buffer, not the final stream. Callers append at the current body position,
   * inside any open clip group or link.
   */
  public SVGOutputStream getStream()
  { return os; }

  /**
   * The renderers are given this graphics, so whatever they draw passes through its styles and
   * buffers.
   */
  protected void buildPieRenderer() { this.pieRenderer = new SPieRenderer(this); }
  protected void buildPolygonRenderer() { this.polygonRenderer = new MxGradient3PolygonRenderer(this); }
  protected void buildCurveRenderer() { this.curveRenderer = new SCurveRenderer(this); }

  //
  public void drawLine(int x1,int y1,int x2,int y2)
  {
    // Nothing is written when there is no line style or no line colour.
    if(lineStyle==null || lineStyle.color == null) return;

    try
    {
      tagOpen("line", false);

      os.write("x1",x1);
      os.write("y1",y1);
      os.write("x2",x2);
      os.write("y2",y2);

      lineStyle.writeTo(os);

      tagClose("line");
      }
    catch(IOException ioe)
    {
      }
  }
  //
  public void drawLine(float x1, float y1, float x2, float y2)
  {
    if(lineStyle == null) return;

    try
    {
      tagOpen("line", false);

      os.write("x1", x1);
      os.write("y1", y1);
      os.write("x2", x2);
      os.write("y2", y2);

      lineStyle.writeTo(os);

      tagClose("line");
    }
    catch (IOException ioe)
    {
    }
  }
  //
  public void drawLine(float x1, float y1, float x2, float y2, float width)
  {
    if(lineStyle == null) return;

    try
    {
      tagOpen("line", false);

      os.write("x1", x1);
      os.write("y1", y1);
      os.write("x2", x2);
      os.write("y2", y2);

      // The width is forced for this one element and then set to 1, whatever width the style had
      // before.
      lineStyle.width = width;
      lineStyle.writeTo(os);
      lineStyle.width = 1;

      tagClose("line");
    }
    catch (IOException ioe)
    {
    }
  }
  // thick line
  public void drawThickLine(int xpoints[], int ypoints[], int npoints,int width,int stroke, int fixedX,int fixedY, int depthX,int depthY)
  {
    try
    {
      // fill=true lets popup handlers attach to this line as well.
      tagOpen("polyline", true);

      os.write("points", xpoints, ypoints, npoints);

      lineStyle.width = width;
      lineStyle.stroke = stroke;
      // Under a blur morph the stroke opacity starts at 0 so animateBlur can fade it in. Otherwise
      // the colour's alpha is used, or 255 when there is no colour.
      lineStyle.writeTo(os, this.getMorphStyle().isBlur() ? 0 : (lineStyle.color == null ? 255 : lineStyle.color.getAlpha()));
      lineStyle.width = 1;

      // A polyline is written with fill none so its open path is not filled.
      SFillStyle.NONE.writeTo(os);

      // Under grow, every point rises from (x, fixedY) to its final position; see the closeTag
      // overload taking yf.
      closeTag("polyline", xpoints, ypoints, npoints, fixedY, true);
    }
    catch(IOException ioe)
    {
    }
  }


  public void drawStrokedGridLine(int xpoints[], int ypoints[], int npoints,int stroke)
  {
    try
    {
      tagOpen("polyline", false);

      os.write("points", xpoints, ypoints, npoints);

      // Width and stroke are saved and restored, so the grid line's forced width 1 and stroke do
      // not leak into later drawing.
      if (lineStyle != null)
      {
        float w = lineStyle.width;
        int strk = lineStyle.stroke;
        lineStyle.width = 1.0f;

        lineStyle.stroke = stroke;
        lineStyle.writeTo(os,stroke*1.0f);

        lineStyle.width = w;
        lineStyle.stroke = strk;
      }

      SFillStyle.NONE.writeTo(os);

      tagClose("polyline");
    }
    catch(IOException ioe)
    {
    }
  }

  /**
   * Under grow, all points spread out from the single point (fixedX, fixedY).
   */
  public void drawThickLineCenter(int xpoints[], int ypoints[], int npoints,int width, int fixedX,int fixedY)
  {
    try
    {
      tagOpen("polyline", true);

      os.write("points", xpoints, ypoints, npoints);

      lineStyle.width = width;
      lineStyle.writeTo(os, this.getMorphStyle().isBlur() ? 0 : (lineStyle.color == null ? 255 : lineStyle.color.getAlpha()));
      lineStyle.width = 1;

      SFillStyle.NONE.writeTo(os);

      closeTag("polyline", xpoints, ypoints, npoints, fixedX,fixedY, true);
    }
    catch(IOException ioe)
    {
    }
  }

  // draw polygon from center
  public void drawPolygonCenter(int xpoints[],int ypoints[],int npoints,int x,int y)
  {
    try
    {
      // The fill definition must be written before tagOpen, because once the tag is open only
      // attributes may follow.
      define( fillStyle );

      tagOpen("polygon", true);

      os.write("points", xpoints, ypoints, npoints);

      // Separates the points attribute from the style attributes that follow.
      os.space();

      writeStyles();

      closeTag("polygon", xpoints, ypoints, npoints, x,y, true);
      }
    catch(IOException ioe)
    {
      }
    }
  //draw rect
  public void drawRect(int x1, int y1, int width, int height)
  {
    try
    {
      define( fillStyle );

      tagOpen("rect", true);

      // Normalises negative sizes. x1=10 and width=-4 give x=6 and width=4.
      os.write("x", Math.min(x1, x1 + width));
      os.write("y", Math.min(y1, y1 + height));
      os.write("width", Math.abs(width));
      os.write("height", Math.abs(height));

      if(lineStyle != null)
        lineStyle.writeTo(os);
      if(fillStyle != null)
        fillStyle.writeTo(os);

      tagClose("rect");
    }
    catch(IOException ioe)
    {
    }
  }
  //
  public void drawOval(int x, int y, int width, int height, int cx, int cy)
  {
    try
    {
      if(fillStyle!=null)
        define( fillStyle );

      // Radii are half the size, at least 1. Width 5 gives 5>>1=2, so rx=2 and cx=x+2. Width 0 or
      // 1, or a negative width such as -6 (>>1 gives -3), gives rx=1.
      int w = Math.max( 1, width >> 1 );
      int h = Math.max( 1, height >> 1 );

      tagOpen("ellipse", true);

      os.write("cx", x + w);
      os.write("cy", y + h);

      os.write("rx", Math.abs(w));
      os.write("ry", Math.abs(h));

      writeStyles();

      // Without a morph the element is self-closing. Otherwise it stays open to hold animation
      // children.
      if(getMorphStyle() == MxMorphStyle.MorphStyle.NONE)
        os.write("/>\n");
      else
      {
        // Under grow the ellipse stays hidden until makeVisible shows it at the stage offset.
        if(getMorphStyle().isGrow())
          os.write(" visibility=\"hidden\"");
        os.write(">\n");

        if(getMorphStyle().isBlur())
          animateBlur();

        if(getMorphStyle().isGrow())
        {
          // The centre moves from (cx+w, cy+h) to its final (x+w, y+h).
          animateEllipse(cx + w, cy + h, x + w, y + h);

          // start appearing
          makeVisible(true, getStageOffset());
        }

        os.write("</ellipse>\n");
      }
    }
    catch(IOException ioe)
    {
    }
  }
  // 
  public void drawPolyline(int[] xsp, int[] ysp, int npoints)
  {

    try
    {
      tagOpen("polyline", false);

      os.write("points", xsp, ysp, npoints);

      if(lineStyle != null)
        lineStyle.writeTo(os);

      SFillStyle.NONE.writeTo(os);

      tagClose("polyline");

    }
    catch(IOException ioe)
    {

    }
  }
  //draw polygon
  public void drawPolygon(int xp[],int yp[],int np,boolean closed, boolean stays)
  {
    try
    {
      define( fillStyle );

      tagOpen("polygon", true);
      os.os.write("points=\"");
      // Under grow the start index is np. That matches animatePolygon, which reads indices np to
      // 2np-1 as the starting shape, so the static points equal the animation's "from" values.
      os.write(xp, yp, getMorphStyle().isGrow() ? np : 0, np);
      os.os.write('\"');

      os.space();

      writeStyles();

      // stays is passed on as animatePolygon's closed flag. When it is false, the polygon is
      // hidden again at the end of its stage.
      closeTag( "polygon" ,xp,yp,np, closed, stays );
      }
    catch(IOException ioe)
    {
      }
    }
  //draw filled polygon
  public void fillPolygon( FxFloatPolygon fp )
  {
    try
    {
      define( fillStyle );

      tagOpen("polygon",true);
      os.os.write("points=\"");

      {
        // Point pairs are separated by commas, with no comma after the last.
        for( int i=0; i<fp.npoints; i++)
        {
          os.write( fp.xpoints[i], fp.ypoints[i] );

          if(i!=fp.npoints-1)
            os.write(',');
          }
        }
      os.os.write('"');

      os.space();

      writeStyles();

      // This element is self-closing whatever the morph style, so a filled FxFloatPolygon is never
      // animated.
      os.write("/>\n");
      }
    catch(IOException ioe)
    {
      }
    }
  //draw polygon
  public void drawPolygon(int xp[],int yp[],int np,boolean closed)
  { drawPolygon( xp,yp,np, closed, true );
    }

  /**
   * The superclass fills the point arrays returned by xpoints() and ypoints(). The count passed is
   * 4. Under grow, drawPolygon and animatePolygon read indices 4 to 7 as the starting shape, and
   * closed becomes the stays flag.
   */
  public void drawBounded(int x1, int y1, int x2, int y2
                          ,int x3, int y3, int x4, int y4
                          ,int x5, int y5, int x6, int y6
                          ,int x7, int y7, int x8, int y8
                          ,MxFillStyle fs, boolean closed)
  {
    super.setBounded(x1, x2, x3, x4, y1, y2, y3, y4
                     ,x5, x6, x7, x8, y5, y6, y7, y8);

    drawPolygon(xpoints(), ypoints(), 4, true, closed);
  }

  public void drawParalel(int x1, int y1, int x2, int y2
                          ,int x3, int y3, int x4, int y4
                          ,int x5, int y5, int x6, int y6
                          ,MxFillStyle fs, boolean closed)
  {
    // Six corners are handed to the superclass, but the polygon is drawn with a count of 4, as in
    // drawBounded.
    super.setParalel(x1, x2, x3, y1, y2, y3, x4, x5, x6, y4, y5, y6);

    drawPolygon(xpoints(), ypoints(), 4, true, closed);
  }

  public void drawPathParalel(Polygon path, int h, int y)
  {
    // An empty path writes nothing at all.
    if(path.npoints == 0)
      return;

    try
    {
      define(fillStyle);

      tagOpen("polygon", true);

      os.write("points", path.xpoints, path.ypoints, path.npoints, h, y);

      writeStyles();

      if(getMorphStyle() == MxMorphStyle.MorphStyle.NONE)
        os.write("/>\n");
      else
      {
        if(getMorphStyle().isGrow())
          os.write(" visibility=\"hidden\"");
        os.write(">\n");

        if(getMorphStyle().isBlur())
          animateBlur();

        if(getMorphStyle().isGrow())
          animatePathParalel(path, h, y, true);

        os.write("</polygon>\n");
      }
    }
    catch(IOException ioe)
    {
    }
  }
  /**
   * Polygon.translate changes the path in place, so it is shifted by y to write the from and to
   * values and then shifted back. The caller's polygon ends unchanged. When closed is false, the
   * shape is hidden again at the end of its stage.
   */
  private void animatePathParalel(Polygon path, int h, int y, boolean closed) throws IOException
  {
    os.write("<animate attributeName=\"points\" attributeType=\"XML\" ");
    path.translate(0, y);
    os.write("\n\tfrom", path.xpoints, path.ypoints, path.npoints, h, -y > 0 ? 1 : -1);
    os.write("\n\tto", path.xpoints, path.ypoints, path.npoints, h, -y);
    path.translate(0, -y);
    closeAnimate();
    // start appearing
    makeVisible(true, getStageOffset());
    if(!closed)
      // stop appearing
      makeVisible(false, getStageOffset() + getStagePeriod());
  }
  /**
   * Writes a zero-length set of visibility at the given second. fill="freeze" keeps the new value
   * after that moment.
   */
  private void makeVisible(boolean visible, float seconds) throws IOException
  {
    // set visibility to make visible
    os.write("<set attributeName=\"visibility\" attributeType=\"CSS\" to=\"");
    os.write(visible ? "visible" : "hidden");
    os.write("\" begin=\"");
    os.write(seconds, 2);
    os.write("s\" dur=\"0s\" fill=\"freeze\"/>\n");
  }
  /**
   * Blur is animated here but grow is not, because closeTagNoGrow skips the grow animations.
   */
  public void drawPathVertex(int x, int y, Polygon path)
  {
    try
    {
      define(fillStyle);

      tagOpen("polygon", true);

      os.write("points", x, y, path.xpoints, path.ypoints, path.npoints);

      writeStyles();

      closeTagNoGrow("polygon");
    }
    catch(IOException ioe)
    {
    }
  }
  public void drawPathBounded(Polygon path, Polygon fix)
  {
      try
      {
        define(fillStyle);

        tagOpen("polygon", true);

        os.write("points", path, fix);

        writeStyles();

        closeTagNoGrow("polygon");
      }
      catch(IOException ioe)
      {
      }
  }
  //
  public void tagOpen(String tag, boolean fill) throws IOException
  {
    // Writes "<tag " and leaves the element open for attributes. A tagClose or closeTag variant,
    // or an explicit close, must follow.
    os.write('<');
    os.write(tag);
    os.write(' ');

    // Handlers are added only when the caller asks for fill, a popup is enabled, a fill style is
    // set and buildAnnotation produced an id.
    if(fill && popup != null && popup.getShowOn() != MxPopupStyle.Popup.DISABLED && fillStyle != null && annotationID != null)
    { // FirstEvent="A" SecondEvent="B" EventHandler="C"
      // In MOUSEDOWN mode the tip opens on press; in any other enabled mode it opens on hover.
      String firstEvent = popup.getShowOn() == MxPopupStyle.Popup.MOUSEDOWN ? "onmousedown" : "onmouseover";
      final String eventHandler2 = "hideTip";
      String eventHandler1 = "showTip";

      // writeEvent is not used here: the handler needs the evt coordinates
      os.write(firstEvent);
      os.write("=\"");
      os.write(eventHandler1);
      os.write("('");
      os.write(annotationID);
      // The pointer's client coordinates are passed so the script can place the tip.
      os.write("',evt.clientX, evt.clientY)\" ");

      if(popup.getShowOn() == MxPopupStyle.Popup.MOUSEDOWN)
      {
        // add 'hide' event on release
        writeEvent("onmouseup", eventHandler2, annotationID);
      }

      // always add 'hide' event on mouseout
      writeEvent("onmouseout", eventHandler2, annotationID);
    }
  }
  //
  public void setUserAction(String s, String frame)
  {
    // Reopens the link only when the action or the target differs from the current one. The
    // non-short-circuit & evaluates both tests. Example: ("x", null) followed by ("x", "") counts
    // as a change, so "</a>" is written and a new "<a" is opened without a target attribute. A
    // null action just closes the open link.
    if(!((s == null ? useraction == null : (useraction != null && useraction.equals(s)))
         & (frame == null ? usertarget == null : (usertarget != null && usertarget.equals(frame)))))
    {
      if(useraction != null)
      {
        try
        {
          os.write("</a>\n");
        }
        catch(IOException ex)
        {
          rethrow(ex);
        }
      }
      useraction = s;
      usertarget = frame;
      if(useraction != null)
      {
        try
        {
          os.write("<a ");
          os.write("xlink:href", useraction);
          // An empty target is treated like no target.
          if(usertarget != null && usertarget.length() != 0)
            os.write("target", usertarget);
          os.write(">\n\t");
        }
        catch(IOException ex)
        {
          rethrow(ex);
        }
      }
    }
  }
  //
  private void writeEvent(String event, String handler, String param) throws IOException
  { // FirstEvent="A" SecondEvent="B" EventHandler="C"
    os.write(event);
    os.write("=\"");
    os.write(handler);
    os.write("('");
    os.write(param);
    os.write("')\" ");
  }
  /**
   * Writes a self-closing tag when there is no morph, or when the stage index is 0 or below but
   * not MIN_VALUE. Otherwise the element starts hidden and a set shows it at the stage offset.
   * Example: with row staging, rowIndex 0 is static, while rowIndex 2 appears at getStageOffset().
   * Grow and blur are not applied here.
   */
  public void tagClose( String tag ) throws IOException
  {
    int lsi = this.morphStage();

    if( (this.morphStyle == MxMorphStyle.MorphStyle.NONE) ||(lsi<=0 && lsi != Integer.MIN_VALUE) )
    {
      os.write('/');
      os.write('>');
      os.write('\n');
    }
    else
    {
      os.write(" visibility=\"hidden\">\n");

      // set visibility to make visible
      os.write("<set attributeName=\"visibility\" attributeType=\"CSS\" to=\"visible\" ");
      os.write("begin=\"");os.write( getStageOffset(), 2 );os.write("s\" ");
      os.write("dur=\"0s\" fill=\"freeze\"/>");

      os.write('<');
      os.write('/');
      os.write(tag);
      os.write('>');
      os.write('\n');
    }
  }
  //
  public void dispose()
  {
    // Closes any open clip group before the body is copied out.
    setClipRect( null );
    try
    {
      if(fonts != null)
      {
        try
        {
          // The font manager is the one whose font instances drawString and drawChars look up
          // character by character. Its output goes into defs ahead of the body.
          stream.write("<defs>\n");
          fonts.writeTo(stream);
          stream.write("</defs>\n");
        }
        catch(IOException ioe)
        {
        }
      }

      // The body is written first and the popup groups after it, so popups paint above the chart.
      stream.write(os.toCharArray());

      stream.write(annotationStream.toCharArray());

      // Event attributes from tagOpen and buildAnnotation call showTip, hideTip and init by name.
      // This resource is the only script block the document gets.
      stream.write("<script type=\"text/ecmascript\">\n<![CDATA[\n");
      stream.write(MxResourceRepository.getResourceAsString("svg_script"));
      stream.write("]]>\n</script>\n");

      stream.write("</svg>");

      // After this, anything written to os no longer reaches the output.
      stream.close();
    }
    catch(IOException ioe)
    {
    }
  }
  //
  public Rectangle getClipBounds()
  { return this.bounds; }
  //
  public FontMetrics getFontMetrics(Font font)
  { return new UFontMetrics(font, ((SFont)fonts.getFontInstance(font)).getFontDescription());
  }
  //
  public Shape getClip()
  { return getClipBounds();
    }
  //
  public void setClip(Shape clip)
  { Rectangle r = clip.getBounds();
    // The call goes on to setClip(int...), which does nothing. Real clipping goes through
    // setClipRect and setClipPolygon.
    setClip(r.x,r.y,r.width,r.height);
    }
  // does not clip
  public void setClip(int x, int y, int width, int height)
  {
  }
  // does not clip
  public void clipRect(int x, int y, int width, int height)
  {
  }

  /**
   * Opens a text element at (scaleX, scaleY) and leaves it open for the text content. The
   * transform is written only when the matrix is not identity. The font family is the SVG font
   * description's id, and the size is the metrics height. closeText must follow.
   */
  public void openText(int scaleX, int scaleY) throws IOException
  {
    os.write("<text ");
    if(!isIdentityMatrix(this.matrix))
    {
      os.write("transform=\"");
      os.writeMatrix(this.matrix);
      os.write('\"');
      os.space();
    }
    UFontMetrics metrics = (UFontMetrics) getFontMetrics();
    os.write("x", scaleX);
    os.write("y", scaleY);
    os.write("font-family", ((SFontDescription) metrics.getFontDescription()).id);
    os.write("font-size", metrics.getHeight());
    textStyle.writeTo(os);
    os.write('>');
  }
  /**
   * Ends a text element with its animations. When no row or column is set, the text is hidden at 0
   * s and shown at the offset. Otherwise a start earlier than 0.009 s counts as immediate, so no
   * hide/show pair is written. Blur and grow follow as the morph style asks.
   */
  private void closeText() throws IOException
  {
    if(morphStyle != MxMorphStyle.MorphStyle.NONE)
    {
      SVGOutputStream os = this.os;
      float begin = getStageOffset();
      if(morphStage() == Integer.MIN_VALUE)
      {
        makeVisible(false, 0);
        makeVisible(true, begin);
      }
      else
      {
        // start invisible
        if(begin >= 0.009)
        {
          makeVisible(false, 0);
          makeVisible(true, begin);
        }
        // animate blur
        if(getMorphStyle().isBlur())
          animateBlur();
        // Grow on text uses the morph rectangle kept by the curve renderer, not the text's own
        // position.
        MxCurveRenderer curves = getCurveRenderer();
        if(getMorphStyle().isGrow())
          animateGrow(curves.morphX, curves.morphY, curves.morphW, curves.morphH);
      }
    }
    os.write("</text>\n");
  }
  public void setOutlineText(boolean flag)
  {
  }
  //
  public void drawString(String str, int x, int y, Color color)
  {
    try
    {
      // Each character is looked up in the SVG font instance before the text is written. The
      // return value is not used here, so the call matters only for its effect inside SFont.
      SFont font = (SFont) fonts.getFontInstance(getFont());
      for(int i = 0; i < str.length(); i++)
      {
        char c = str.charAt(i);
        font.indexOf(c);
      }
      //
      textStyle.color = color;

        openText(x, y);
        os.writeText(str);
        closeText();
    }
    catch(IOException ioe)
    {
    }
  }

  public void drawChars(char data[], int offset, int length, int x, int y, Color color)
  {
    try
    {
      SFont font = (SFont) fonts.getFontInstance(getFont());
      for(int i = 0; i < length; i++)
      {
        // Reads data[offset] to data[offset+length-1], the same range that becomes the text
        // content.
        font.indexOf(data[i + offset]);
      }
      //
      textStyle.color = color;

        openText(x, y);
        os.writeText(new String(data, offset, length));
        closeText();
    }
    catch(IOException ioe)
    {
    }
  }

  //
  public void drawImage(MxImageHeap.ImageEntry entry, int x0, int y0, int width, int height)
  {
    String href = entry.getSVGString();
    try
    {
      // fill=true, so an image can carry popup handlers too.
      tagOpen("image", true);

      os.write("x", x0);
      os.write("y", y0);
      os.write("width", width);
      os.write("height", height);

      os.writeTransform(matrix);

      os.write("xlink:href=\"");os.write(href);os.write("\"");
      tagClose("image");
    }
    catch(IOException e)
    {
    }
  }
  /**
   * Draws the current annotation's popup into annotationStream as a hidden group. os is swapped,
   * the morph is turned off and the matrix made identity so the popup is static and placed at its
   * own origin, and everything is restored afterwards. annotationID is set only at the end, so the
   * popup's own elements get no handlers.
   */
  private void buildAnnotation() throws IOException
  {
    // Cleared first, so when there is no popup, later elements get no handlers from an earlier
    // annotation.
    annotationID = null;

    if(annotation == null)
      return;

    if(popup == null || popup.getShowOn() == MxPopupStyle.Popup.DISABLED)
      return;

    SVGOutputStream os = this.os;
    this.os = annotationStream;

    // The style references and their colours are saved apart. setFillStyle and setLineStyle change
    // solidFill and solidLine in place, so restoring the references alone would not undo the
    // popup's colour changes.
    SFillStyle fillStyle = this.fillStyle;
    SLineStyle lineStyle = this.lineStyle;
    Color fcolor = fillStyle != null && fillStyle instanceof SFillStyle.Solid ? ((SFillStyle.Solid) fillStyle).color : null;
    Color linecolor = lineStyle != null? lineStyle.color : null;
    //
    String id = "S" + (this.uniqueID++);

    // The group starts collapsed, and the onload handler hands it to the script's init.
    this.os.write("<g id", id);
    this.os.write("visibility", "collapse");

    this.os.write("onload", "init(evt.target)");

    this.os.write('>');this.os.write('\n');

    String saveID = id;

    String saveAnnotation = this.annotation;

    // While the popup is drawn, annotation is null, so a setAnnotation(null) made during
    // popup.draw returns at once instead of rebuilding.
    this.annotation = null;

    // The popup is laid out with its own font's metrics before it is drawn.
    this.popup.layout(getFontMetrics(this.popup.getFont()), saveAnnotation);

    MxMorphStyle.MorphStyle morphStyle = this.morphStyle;
    this.morphStyle = MxMorphStyle.MorphStyle.NONE;

    AffineTransform matrix = this.matrix;
    this.matrix = IDENTITY_MATRIX;

    this.popup.draw(this, 0, 0);

    this.matrix = matrix;
    this.morphStyle = morphStyle;
    this.annotation = saveAnnotation;

    this.os.write("</g>\n");
    this.os = os;

    this.fillStyle = fillStyle;
    this.lineStyle = lineStyle;

    if(fcolor != null)
      ((SFillStyle.Solid)fillStyle).color = fcolor;
    if(linecolor != null)
      lineStyle.color = linecolor;

    annotationID = saveID;
  }
  /**
   * An unchanged annotation, null to null or an equal string, writes nothing. Any new value builds
   * its popup at once and spends a new id.
   */
  public void setAnnotation(String text)
  {
    if(text == null)
    {
      if(annotation == null)
        return;
    }
    else if(annotation != null && annotation.equals(text))
      return;
    super.setAnnotation(text);
    try {buildAnnotation();}
    catch(IOException ioe){rethrow( ioe );}
  }
  /**
   * Negative sizes are normalised as in drawRect. The clipPath's id is the one the following group
   * refers to.
   */
  private void defineClipRect(MxRectangle rect,String id) throws IOException
  {
    os.write("<clipPath id=\"");os.write(id);os.write("\">\n");
    this.tagOpen("rect",true);
    os.write("x", Math.min(rect.x, rect.x + rect.width));
    os.write("y", Math.min(rect.y, rect.y + rect.height));
    os.write("width", Math.abs(rect.width));
    os.write("height", Math.abs(rect.height));
    this.tagClose("rect");
    os.write("\n</clipPath>\n");
  }
  private void defineClipPolygon(Polygon p,String id) throws IOException
  {
    os.write("<clipPath id=\"");os.write(id);os.write("\">\n");
    this.tagOpen("polygon",true);
    os.write("points", p.xpoints, p.ypoints, p.npoints);
    this.tagClose("polygon");
    os.write("\n</clipPath>\n");
  }
  /**
   * Clip groups do not nest. Each call closes the open group before opening one for the new
   * polygon, and null only closes.
   */
  public void setClipPolygon(Polygon p)
  {
    try
    {
    if(this.clipPath!=null) // pop if needed
      os.write("</g>\n");
    //
    if(p!=null)
      {
      this.clipPath = "clip"+(uniqueID++);
      this.defineClipPolygon(p,this.clipPath);
      os.write("<g clip-path=\"url(#");
      os.write(this.clipPath);
      os.write(")\">\n");
      }
    else
    { this.clipPath = null;
      }
    }
    catch(IOException ioe)
    {
      // An IOException becomes an unchecked MxRuntimeException here, unlike the drawing methods,
      // which drop it.
      throw new MxRuntimeException(ioe);
      }
    }
  /**
   * Example: setClipRect(r1) opens the group for, say, "clip5". setClipRect(r2) closes it and
   * opens "clip6". setClipRect(null) closes that one.
   */
  public void setClipRect(MxRectangle p)
  {
    try
    {
    if(this.clipPath!=null)
      {
      os.write("</g>\n");
      }
    //
    if(p!=null)
      {
      this.clipPath = "clip"+(uniqueID++);
      this.defineClipRect(p,this.clipPath);
      os.write("<g clip-path=\"url(#");
      os.write(this.clipPath);
      os.write(")\">\n");
      }
    else
      { this.clipPath = null;
        }
    }
    catch(IOException ioe)
    {
      throw new MxRuntimeException(ioe);
      }
    }

  /**
   * Under blur, both styles are written at opacity 0 so animateBlur can fade them up. Otherwise
   * they are written as they are, and a stroke without colour is skipped. A missing fill becomes
   * fill none only under grow.
   */
  public void writeStyles() throws IOException
  {
    if(this.getMorphStyle().isBlur())
    {
      if(lineStyle != null)
        lineStyle.writeTo(os, 0);
      if(fillStyle != null)
        fillStyle.writeTo(os, 0);
    }
    else
    {
      if(lineStyle != null && lineStyle.color != null)
        lineStyle.writeTo(os);
      if(fillStyle != null)
        fillStyle.writeTo(os);
      else if(getMorphStyle().isGrow())
      {
        // no fill
        SFillStyle.NONE.writeTo(os);
      }
    }
  }
  /**
   * Without a morph, the matrix is written only when it is not identity. Under grow, the element
   * starts at scale 0.0001 placed at (x, y). animateGrow then moves it from (x, y) plus the matrix
   * translation to that translation, and adds a scale going from (width, height) to (1, 1).
   */
  public void closeTag(String tag,float x,float y,float width,float height) throws IOException
  {
    if( this.getMorphStyle() == MxMorphStyle.MorphStyle.NONE )
    {
      if(!isIdentityMatrix(matrix))
        os.writeTransform(matrix);
      os.write("/>\n");
    }
    else
    {
      if(getMorphStyle().isGrow())
      {
        os.write("transform=\"matrix(0.0001,0,0,0.0001,");
        os.write(x, 2);
        os.write(',');
        os.write(y, 2);
        os.write(")\"");
      }
      os.write(">\n");

      if( getMorphStyle().isBlur() )
        animateBlur();
      if(getMorphStyle().isGrow())
        animateGrow((float) (x + matrix.getTranslateX()), (float) (y + matrix.getTranslateY()), width, height);

      os.write("</");
      os.write(tag);
      os.write(">\n");
    }
  }
  //
  public void closeTag( String tag ,int xp[],int yp[],int np, boolean closed, boolean stays ) throws IOException
  {
    // For polygons drawn with a count of np plus a second set of np starting points. Under grow
    // the element stays hidden until its stage, and the points move from the second set to the
    // first.
    if( this.getMorphStyle() == MxMorphStyle.MorphStyle.NONE )
      os.write("/>\n");
    else
    {
      if(this.getMorphStyle().isGrow())
        os.write(" visibility=\"hidden\"");
      os.write(">\n");

      if(this.getMorphStyle().isBlur())
        animateBlur();
      if(this.getMorphStyle().isGrow())
        animatePolygon(xp, yp, np, stays);

      os.write("</");os.write(tag);os.write(">\n");
      }
  }
  /**
   * Only blur is animated. A grow morph leaves the shape at its final points.
   */
  private void closeTagNoGrow(String tag) throws IOException
  {
    if(getMorphStyle() == MxMorphStyle.MorphStyle.NONE)
      os.write("/>\n");
    else
    {
      os.write(">\n");

      if(this.getMorphStyle().isBlur())
        animateBlur();

      os.write("</");os.write(tag);os.write(">\n");
      }
  }
  /**
   * Each point moves vertically from (xp[i], yf) to (xp[i], yp[i]). Example: a bar
   * (0,100),(10,100),(10,40),(0,40) with yf=100 starts flat on y=100 and rises to y=40. When
   * closed is false, it is hidden again at the end of its stage.
   */
  public void closeTag( String tag ,int xp[],int yp[],int np, int yf, boolean closed ) throws IOException
  {
    if( this.getMorphStyle() == MxMorphStyle.MorphStyle.NONE )
      os.write("/>\n");
    else
    {
      if(this.getMorphStyle().isGrow())
        os.write(" visibility=\"hidden\"");

      os.write(">\n");

      if(this.getMorphStyle().isBlur())
        animateBlur();

      if(this.getMorphStyle().isGrow())
      {
        os.write("<animate attributeName=\"points\" attributeType=\"XML\" ");
          os.write("from=\"");for(int i=0;i<np;i++){os.write(xp[i],yf);os.write(' ');}os.write("\" to=\"");for(int i=0;i<np;i++){os.write(xp[i],yp[i]);os.write(' ');}os.write("\"");
        this.closeAnimate();
        // start appearing
        this.makeVisible(true, this.getStageOffset());
        if(!closed)
          // stop appearing
          this.makeVisible(false, this.getStageOffset()+this.getStagePeriod());
      }

      os.write("</");os.write(tag);os.write(">\n");
      }
  }
  // grows all points out of the single point (xf, yf)
  public void closeTag( String tag ,int xp[],int yp[],int np, int xf, int yf, boolean closed ) throws IOException
  {
    // When closed is false, the shape is hidden again one stage period after it appears.
    if( this.getMorphStyle() == MxMorphStyle.MorphStyle.NONE )
      os.write("/>\n");
    else
    {
      if(this.getMorphStyle().isGrow())
        os.write(" visibility=\"hidden\"");

      os.write(">\n");

      if(this.getMorphStyle().isBlur())
        animateBlur();

      if(this.getMorphStyle().isGrow())
      {
        os.write("<animate attributeName=\"points\" attributeType=\"XML\" ");
          os.write("from=\"");for(int i=0;i<np;i++){os.write(xf,yf);os.write(' ');}os.write("\" to=\"");for(int i=0;i<np;i++){os.write(xp[i],yp[i]);os.write(' ');}os.write("\"");
        this.closeAnimate();
        // start appearing
        this.makeVisible(true, this.getStageOffset());
        if(!closed)
          // stop appearing
          this.makeVisible(false, this.getStageOffset()+this.getStagePeriod());
      }

      os.write("</");os.write(tag);os.write(">\n");
      }
  }
  /**
   * Offset for animation sequence
   * @return float
   */
  public float getStageOffset()
  {
    int i = morphStage();
    if(i == Integer.MIN_VALUE)
      return ((float) morphMovie.frameCount) / morphMovie.framesPerSecond;
    if(i < 1)
      return 0;
    return i * (this.getStagePeriod()+((float)morphMovie.stageDelay)/morphMovie.framesPerSecond);
  }
  /**
   * Duration for animation
   * @return float
   */
  public float getStagePeriod()
  {
    float count = 1; //number of stages, min 1
    switch(morphStage.value())
    {
    case 1:
          count = Math.max(1, rowCount);
        break;
    case 2:
          count = Math.max(1, colCount);
        break;
    default:
      break;
    }
    //
    float period = (float) morphMovie.frameCount / morphMovie.framesPerSecond;
    return morphStage == MxMorphStyle.MorphStage.NONE ? period : period / count;
  }
  /**
   * MIN_VALUE when neither index is set. The row index for stage value 1, the column index for 2,
   * and -1 otherwise; tagClose treats -1 as static.
   */
  private int morphStage()
  {
    if(this.colIndex == Integer.MIN_VALUE && rowIndex == Integer.MIN_VALUE)
      return Integer.MIN_VALUE;
    switch(morphStage.value())
    {
    case 1:
      return this.rowIndex;
    case 2:
      return this.colIndex;
    default:
      return -1;
    }
  }
  // SVG animation functions
  /**
   * Create 'animate-opacity' animations for the fill and the stroke
   */
  public void animateBlur() throws IOException
  {
    if(fillStyle != null)
      animateOpacity("fill-opacity", fillStyle.getOpacity());
    if(lineStyle != null && lineStyle.color != null)
      animateOpacity("stroke-opacity", lineStyle.color.getAlpha());
  }
  /**
   * Create translate and scale animations for grow
   * @param tx float
   * @param ty float
   * @param sx float
   * @param sy float
   */
  public void animateGrow(float tx,float ty,float sx,float sy) throws IOException
  {
    // The translate replaces the element's transform, and the scale is added on top of it ("sum"),
    // so both run at the same time.
    animateTransform("translate", "replace", tx, ty, (float) matrix.getTranslateX(), (float) matrix.getTranslateY());
    animateTransform("scale", "sum", sx, sy, 1, 1);
  }
  /**
   * Create 'animate-opacity' animation
   * @param attribute String
   * @param value int (from 0-255)
   */
  private void animateOpacity( String attribute,int value) throws IOException
  {
    os.write("<animate attributeName=\"");os.write(attribute);os.write("\" ");
    os.write("attributeType=\"XML\" ");
    os.write("from=\"0\" to=\"");
    // A 0 to 255 alpha becomes an opacity fraction. Alpha 128 gives about 0.50.
    os.write(value/255f, 2);
    os.write("\"");
      closeAnimate();
  }
  private void animateTransform(String transform,String action, float f1, float f2, float t1, float t2) throws IOException
  {
    os.write("<animateTransform attributeName=\"transform\" attributeType=\"XML\" ");
    os.write("type=\"");os.write(transform);os.write("\" ");
    os.write("from=\"");os.write(f1, 2);os.write(',');os.write(f2, 2);os.write("\" ");
    os.write("to=\"");os.write(t1, 2);os.write(',');os.write(t2, 2);os.write("\" ");
    os.write("additive=\"");os.write(action);os.write("\"");
    this.closeAnimate();
    }
  /**
   * The arrays must hold 2*np points: indices np to 2np-1 are the starting shape and 0 to np-1 the
   * final one. When closed is false, the shape is hidden again at the end of its stage.
   */
  private void animatePolygon(int[] xp, int[] yp, int np, boolean closed) throws IOException
  {
    if(np == 0)
      return;
      os.write("<animate attributeName=\"points\" attributeType=\"XML\" ");
        os.write("from=\"");for(int i=np;i<np*2;i++){os.write(xp[i],yp[i]);os.write(' ');}os.write("\" to=\"");for(int i=0;i<np;i++){os.write(xp[i],yp[i]);os.write(' ');}os.write("\"");
      this.closeAnimate();
      // start appearing
      this.makeVisible(true, this.getStageOffset());
      if(!closed)
        // stop appearing
        this.makeVisible(false, this.getStageOffset()+this.getStagePeriod());
  }
  /**
   * Animates the ellipse center
   * @param cx float start x
   * @param cy float start y
   * @param x float end x
   * @param y float end y
   */
  private void animateEllipse(float cx, float cy, float x, float y) throws IOException
  {
    this.animateAttribute("cx", cx, x);
    this.animateAttribute("cy", cy, y);
  }
  private void animateAttribute( String attribute, float x1, float x2 ) throws IOException
    {
    os.write("<animate attributeName=\"");os.write(attribute);os.write("\" ");
    os.write("attributeType=\"XML\" ");
    os.write("from=\"");os.write(x1, 2);os.write("\" ");
    os.write("to=\"");os.write(x2, 2);os.write("\"");
    this.closeAnimate();
    }
  /**
   * Every animation of an element shares its stage's begin and duration. fill="freeze" keeps the
   * final value once the animation ends.
   */
  private void closeAnimate() throws IOException
  {
    os.write(" begin=\"");
      os.write( this.getStageOffset(), 2 );os.write( "s\" " );
      os.write( "dur=\"" );
      os.write( this.getStagePeriod(),2 );os.write( "s\" " );
      os.write( "fill=\"freeze\" " );
    os.write('/');os.write('>');os.write('\n');
  }
  //
  SLineStyle solidLine = new SLineStyle();
  SFillStyle.Solid solidFill = new SFillStyle.Solid( Color.black );

  private final SFillStyle.Gradient gradientFill = new SFillStyle.Gradient();

  private final SFillStyle.Texture textureFill = new SFillStyle.Texture();

  private final SFillStyle.Solid textStyle = new SFillStyle.Solid( Color.black );

  protected SLineStyle lineStyle = solidLine;

  protected SFillStyle fillStyle = solidFill;

  /**
   * Only the colour and width are copied. The stroke keeps whatever value it had.
   */
  public void setLineStyle(MxLineStyle linestyle)
  {
    if(linestyle == null)
      lineStyle = null;
    else
    {
      solidLine.color = linestyle.color; solidLine.width = linestyle.width; lineStyle = solidLine;
    }
  }

  public void setFillStyle( MxFillStyle fillstyle )
  {
    // A null fill becomes the NONE style rather than null.
    if( fillstyle==null )
      fillStyle = SFillStyle.NONE;
    else if( fillstyle.isSolid() )
    {
      solidFill.color = fillstyle.getFillColor();
      fillStyle = solidFill;
    }
    else if( fillstyle.isGradient() )
    {//
      // Three gradient stops at 0, 128 and 255 hold the lower, middle and upper colours.
      gradientFill.ratios[0] = 0;
      gradientFill.ratios[1] = 128;
      gradientFill.ratios[2] = 255;

      gradientFill.colors[0] = fillstyle.getLowerColor();
      gradientFill.colors[1] = fillstyle.getMiddleColor();
      gradientFill.colors[2] = fillstyle.getUpperColor();

      ((MxFillStyleGradient)fillstyle).setTransform(gradientFill.matrix, SFillStyle.Gradient.GRADIENT_SCALE, false);

      fillStyle = gradientFill;
    }
    else
    { //texture: read image, use it
      // textureFill is shared. define relies on copies in fillStyles to tell textures apart after
      // this object changes.
      fillStyle = textureFill;

      textureFill.setImage(((MxFillStyleTexture) fillstyle).getImage());
    }
    }
}
