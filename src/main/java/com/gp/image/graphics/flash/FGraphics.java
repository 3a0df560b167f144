/*
 * Renders chart graphics into an SWF movie stream. Drawing calls collect geometry in the shape
 * builder and glyphs in the text record, and closing them writes definition tags and places them
 * with the current transform. Shapes go straight to os, while text definitions wait in textStream
 * and button definitions in bttnStream; flush writes font definitions ahead of the buffered text,
 * and dispose appends the buttons after the frame content. With a morph style active, closed
 * shapes and text are recorded with a stage number instead of being placed, and dispose replays
 * them as an animation. Callers must finish with dispose, which writes the end tag and closes the
 * stream.
 */
package com.gp.image.graphics.flash;

import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxPopupStyle;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.axis.util.MxIntOrderedCollection;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleTexture;
import com.gp.client.graphics.MxGradient3PolygonRenderer;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.general.UFontManager;
import com.gp.client.graphics.general.UFontManagerFactory;
import com.gp.client.graphics.general.UGraphics;
import com.gp.client.graphics.general.images.MxImageHeap;
import com.gp.image.graphics.MxBidi;
import com.gp.image.graphics.flash.api.FActionRecord;
import com.gp.image.graphics.flash.api.FBitmap;
import com.gp.image.graphics.flash.api.FButton;
import com.gp.image.graphics.flash.api.FButtonRecord;
import com.gp.image.graphics.flash.api.FCurveRenderer;
import com.gp.image.graphics.flash.api.FFont;
import com.gp.image.graphics.flash.api.FFontMetrics;
import com.gp.image.graphics.flash.api.FObject;
import com.gp.image.graphics.flash.api.FPieRenderer;
import com.gp.image.graphics.flash.api.FPlace;
import com.gp.image.graphics.flash.api.FRectangle;
import com.gp.image.graphics.flash.api.FShapeBuilder;
import com.gp.image.graphics.flash.api.FText;
import com.gp.image.graphics.flash.io.FByteArrayOutputStream;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.ArrayList;

public final class FGraphics extends UGraphics
{
  public static void ain(String [] args)
  {
  }
  
  /**
   * Takes the font manager and the starting id counter from the SWF font factory, so fonts and
   * drawn objects get ids from one counter. It then opens the movie header and writes a fixed
   * 16-bit value followed by white as an RGB triple.
   */
  public FGraphics(FOutputStream os, int screenWidth, int screenHeight, int frameRate, int fcount, boolean useBidi)
    throws IOException
  { this.useBidi = useBidi;
    this.fcount = fcount;

    fonts = UFontManagerFactory.SWF().getFontManager();
    uniqueID = UFontManagerFactory.SWF().getMinUniqueID();

    this.os = os;
    clip = new FRectangle(0, 0, screenWidth, screenHeight);
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;

    this.os.open(screenWidth, screenHeight, frameRate, this.fcount);
      
    this.os.writeUI16(0x243);
      
    this.os.writeRGB(Color.white);
  }
  
  /**
   * Order matters here: pending content is committed, then fonts and text are flushed, then the
   * morph animation is written, and only then the buffered buttons, so buttons end up above the
   * chart. A negative replayDelay writes a Stop action; otherwise that many empty frames follow. A
   * final frame and the end tag close the movie, and os is set to null so a second call does
   * nothing.
   */
  public void dispose()
  { if(os != null)
    { try
      { commit();
        flush();

        if(morphs != null && morphs.size() > 0)
          movie();
        
        bttnStream.copyTo(os);
        bttnStream.reset();

        if(morphMovie.replayDelay < 0)
          FActionRecord.writeDoActionTo(os, FActionRecord.Stop);
        else
          for(int i = 0; i < morphMovie.replayDelay; i++)
          nextFrame();

        nextFrame();

        writeTag(0); // END

        os.close();
        os = null; }
      
      catch(IOException e)
      { rethrow(e); }
    }
  }

  /**
   * Plays the recorded morphs, which morphs holds as (id, stage) pairs. Stages is one more than
   * the largest stage number, and each stage gets step frames. Example: stage numbers 0, 1 and 2
   * with fcount 10 give stages 3, step 10/3 = 3 and nframes 9. Objects of stage 0 are removed at
   * frame 3 and those of stage 1 at frame 6. After the loop, stage 2 objects and stage -1 objects
   * are removed. Entries with stage Integer.MIN_VALUE are never animated; they are placed once,
   * after everything else.
   */
  private void movie() throws IOException
  { nextFrame();

    FPlace place = new FPlace();

    int   stages = 0;
        
    for(int i = 0; i < morphs.size(); i += 2)
      stages = Math.max(stages, morphs.get(i + 1));

    // Stage numbers start at 0. If every entry is -1 or Integer.MIN_VALUE, stages stays 0 and
    // becomes 1 here, which avoids a division by zero.
    stages++;       // count the stages

    int step    = Math.max(fcount, stages) / stages;
    int nframes = step * stages;

    for(int i = 0; i < nframes; i++)
    { if(i > 0)
        nextFrame();

      if(i > 0 && i % step == 0)
        remove(i / step - 1);

      moviePlain(place, i, nframes);
      movieStaged(place, i, step); }

    remove(stages - 1);
    remove(-1);

    for(int i = 0; i < morphs.size(); i+= 2)
      if(morphs.get(i + 1) == Integer.MIN_VALUE) // place plain outline
      { int id = morphs.get(i);

        AffineTransform matrix = (AffineTransform)(matrices == null? null : matrices.get(id));
        this.place.place(os, id, id, matrix, 0, null); }
  }

  /**
   * Stage -1 objects are placed in frame 0 and then updated on every later frame with a ratio that
   * falls across the whole movie. Example: nframes 9 at frame 1 gives 7 * 65535 / 9 = 50971. The
   * long arithmetic keeps the product from overflowing int.
   */
  private void moviePlain(FPlace place, int i, int nframes) throws IOException
  { if(i == 0)
    { for(int k = 0; k < morphs.size(); k += 2)
        if(morphs.get(k + 1) == -1) // place plain outline
        { int id = morphs.get(k);

          AffineTransform matrix = (AffineTransform)(matrices == null? null : matrices.get(id));
          this.place.place(os, id, id, matrix, null); }}
    else
    { place.stage(null, (int)((nframes - i - 1L) * 65535L / nframes));
      for(int k = 0; k < morphs.size(); k += 2)
        if(morphs.get(k + 1) == -1)
          place.update(os, morphs.get(k)); }
  }

  /**
   * Objects whose stage equals i / step are placed on the first frame of their stage; after that
   * only their ratio is updated. When stageDelay is positive, or for the first stage, the ratio
   * reaches 0 on the stage's last frame. Example: step 4 gives 65535, 43690, 21845 and 0. In the
   * other case it divides by step + 1 and never reaches 0. Example: step 3 gives 32767, 16383 and
   * 0 only when i % step is 2.
   */
  private void movieStaged(FPlace place, int i, int step) throws IOException
  { int mod = i / step;

    boolean exactMatch = mod == 0 || morphMovie.stageDelay > 0;
/*
Frame 1:  ratio = 65535 (0xffff)
Frame 2:  ratio = 49151 (0xbfff)
Frame 3:  ratio = 32767 (0x7fff)
Frame 4:  ratio = 16383 (0x3fff)
Last frame: ratio = 0
*/
    int ratio = exactMatch?
                (step == 1? 0 : (int)((step - i % step - 1L) * 65535 / (step - 1))) :
                (int)((step - i % step - 1L) * 65535 / (step + 1));
    place.stage(matrix, ratio);

    for(int k = 0; k < morphs.size(); k += 2)
    { int id = morphs.get(k);
      if(morphs.get(k + 1) == mod)
      { if(i % step == 0) // first appearance
        { AffineTransform matrix = (AffineTransform)(matrices == null? null : matrices.get(id));
          this.place.place(os, id, id, matrix, ratio, null); }
        else
          place.update(os, id); }} // update ratio only

    // On the last frame of each stage, stageDelay - 1 extra frames are added, which hold the
    // finished stage on screen.
    if(i % step == step - 1)
      for(int k = 1; k < morphMovie.stageDelay; k++)
        nextFrame();
  }

  /**
   * removes holds (id, stage, 0) triples, filled in by closeShape(boolean). Only the objects
   * recorded for the given stage are removed.
   */
  private void remove(int step) throws IOException
  { if(removes == null) return;

    for(int i = 0; i < removes.size(); i += 3)
      if(removes.get(i + 1) == step)
        place.remove(os, removes.get(i)); // remove object
  }

  /**
   * Font definitions must come before the text that uses them, so text waits in textStream until
   * the fonts are written here. Both buffers are then reset for the next frame.
   */
  private void flush() throws IOException
  { if(fonts != null)
      fonts.writeTo(os);
    
    fonts.reset();

    textStream.copyTo(os);
    textStream.reset();
  }

  /**
   * Closes any open shape or text first, so that everything drawn so far is defined and placed
   * before the frame boundary.
   */
  public void nextFrame() throws IOException
  { commit();

    flush();

    writeTag(1); // SHOWFRAME

    framesWritten++;
  }

  public void commit()
  { try
    { closeShape();
      closeText(); }
      
    catch(IOException e)
    { rethrow(e); }
  }
  
  private void writeTag(int tag) throws IOException
  { object.writeTo(tag, os); }
  
  
  /**
   * Returns metrics backed by the SWF font instance from the shared font manager, so text measured
   * with them matches the glyphs written by flush.
   */
  public FontMetrics getFontMetrics(Font font)
  { return new FFontMetrics(font, (FFont)fonts.getFontInstance(font)); }

  
  public void setClip(Shape shape)
  { Rectangle bounds = shape.getBounds();
    
    setClip(bounds.x, bounds.y, bounds.width, bounds.height); }

  public Rectangle getClipBounds()
  { return new Rectangle(clip.minX / 20, clip.minY / 20, (clip.maxX - clip.minX) / 20, (clip.maxY - clip.minY) / 20); }

  public void setClip(int x, int y, int width, int height)
  {
  }

  /**
   * Placements use the current matrix at the moment a shape or text is closed. Closing both before
   * changing the transform keeps content that is already drawn at the transform it was drawn
   * under. The same holds for rotate, shear and scale.
   */
  public void translate(double tx, double ty)
  { try
    { closeShape();
      closeText();
      
      super.translate(tx, ty); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  public void rotate(double theta)
  { try
    { closeShape();
      closeText();
      
      super.rotate(theta); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  public void shear(double shx, double shy)
  { try
    { closeShape();
      closeText();
      
      super.shear(shx, shy); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  public void scale(double sx, double sy)
  { try
    { closeShape();
      closeText();
      
      super.scale(sx, sy); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  /**
   * The caller's style is copied into the one shared solidLine object, so later changes to the
   * argument have no effect. Width is converted to twips plus one. Example: width 2 gives 41.
   */
  public void setLineStyle(MxLineStyle lineStyle)
  { if(lineStyle == null)
      this.lineStyle = null;
    else
    { this.lineStyle = solidLine;

      solidLine.color = lineStyle.color;
      solidLine.width = lineStyle.width * 20 + 1; }
  }

  /**
   * Each branch copies into one of the reused fill objects. Example: a solid fill with a null
   * color throws at once rather than failing later when the shape is written. A gradient spreads
   * the lower, middle and upper colors at ratios 0, 128 and 255.
   */
  public void setFillStyle(MxFillStyle fillStyle)
  { if(fillStyle == null)
      this.fillStyle = null;
    else if(fillStyle.isSolid())
    { solidFill.color = fillStyle.getFillColor();

      if(solidFill.color == null)
        throw new NullPointerException();

      this.fillStyle = solidFill; }
    
    else if(fillStyle.isGradient())
    {   gradientFill.ratios[0] = 0;
        gradientFill.ratios[1] = 128;
        gradientFill.ratios[2] = 255;
        gradientFill.colors[0] = fillStyle.getLowerColor();
        gradientFill.colors[1] = fillStyle.getMiddleColor();
        gradientFill.colors[2] = fillStyle.getUpperColor();
        
        ((MxFillStyleGradient)fillStyle).setTransform(gradientFill.matrix, 1638.4f, true);
      this.fillStyle = gradientFill; }
    else
    { try
      { closeShape();
        
        textureFill.setTextureId(getTextureId(((MxFillStyleTexture)fillStyle).getImage()));
        
        textureFill.matrix.setToIdentity();
        // Scales by 20 so that one image pixel covers one pixel of twips.
        textureFill.matrix.scale(20, 20);

        this.fillStyle = textureFill; }
        
      catch(IOException e){rethrow(e);} }
  }

  /**
   * Reserves a new id and builds the bitmap, then compares it with each bitmap already written. On
   * a match the reserved id is handed back and the earlier id is reused, so an image repeated as a
   * fill is defined only once. Otherwise the bitmap is written as a lossless bitmap tag and kept
   * in patterns for later comparisons.
   */
  private int getTextureId(Image image) throws IOException
  { FBitmap bitmap = new FBitmap();
    
    int id = uniqueID++;

    bitmap.init(id, image);

    for(int i = 0; i < patterns.size(); i++)
      if(bitmap.compareTo((FBitmap)patterns.get(i)))
      { uniqueID--;
        return ((FBitmap)patterns.get(i)).id; }
    
    bitmap.writeTo(FGraphics.TAG_DEFINEBITSLOSSLESS2, os);

    patterns.add(bitmap);

    return id;
  }
  
  /**
   * Sets and returns the shared solidFill, so every caller receives the same object, and each call
   * overwrites the color set by the one before.
   */
  public FFillStyle.Solid getSolidFill(Color color)
  { solidFill.color = color;

    if(solidFill.color == null)
      throw new NullPointerException();

    return solidFill; }

  public FLineStyle getSolidLine(Color color)
  { solidLine.color = color;

    return solidLine; }

  /**
   * Lines are added to whatever shape is open. With bCloseShape true, openShape first closes the
   * previous shape, so each line becomes its own shape.
   */
  public void drawLine(int x1, int y1, int x2, int y2)
  { if(lineStyle == null) return;

    try
    { openShape();
      
      shape.setStyles(lineStyle, null);

      shape.line(x1, y1, x2, y2); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  public void drawLine(float x1, float y1, float x2, float y2)
  { if(lineStyle == null) return;

    try
    { openShape();
      
      shape.setStyles(lineStyle, null);

      shape.line(x1, y1, x2, y2); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  /**
   * The shape is closed before defineButton, so its id is final when it is used as the button's
   * hit area.
   */
  public void drawRect(int x, int y, int width, int height)
  { try
    { openShape();
      
      shape.setStyles(lineStyle, fillStyle);

      shape.rect(x, y, width, height);

      closeShape();

      defineButton(x + width / 2, y + height / 2); }

    catch(IOException e)
    { rethrow(e); }
  }

  /**
   * Widens the shared line style for this polyline only. Afterwards its width is 1 until
   * setLineStyle is called again.
   */
  public void drawThickLine(int[] xPoints, int[] yPoints, int npoints, int width, int strokePattern, int startX, int startY, int endX, int endY)
  { if(lineStyle == null) return;

    try
    { openShape();

      lineStyle.width = width * 20 + 1;

      shape.setStyles(lineStyle, null);
      shape.animlinedPolyline(xPoints, yPoints, npoints, startX, startY, endX, endY, strokePattern, lineStyle.width);

      lineStyle.width = 1;

      defineButton(20, 20); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  public void drawStrokedGridLine(int[] xPoints, int[] yPoints, int npoints, int strokePattern)
  { if(lineStyle == null) return;

    try
    { openShape();

      // 21 is one pixel in twips plus one, matching the formula in setLineStyle.
      lineStyle.width = 20 + 1;

      shape.setStyles(lineStyle, null);
      shape.polyline(xPoints, yPoints, npoints, strokePattern, 31);

      lineStyle.width = 1; }
    
    catch(IOException e)
    { rethrow(e); }
  }

  public void drawLine(float x1, float y1, float x2, float y2, float thickness)
  { if(lineStyle == null) return;

    try
    { openShape();

      // setStyles is called while the wider width is set, and the width is put back to 1 before
      // the segment is added.
      lineStyle.width = Math.round(thickness * 20) + 1;

      shape.setStyles(lineStyle, null);

      lineStyle.width = 1;

      shape.line(x1, y1, x2, y2);

      defineButton(20, 20); }
     
    catch(IOException e)
    { rethrow(e); }
  }


  public void drawThickLineCenter(int[] xPoints, int[] yPoints, int npoints, int thickness, int centerX, int centerY)
  { if(lineStyle == null) return;

    try
    { openShape();

      lineStyle.width = thickness * 20 + 1;

      shape.setStyles(lineStyle, null);

      lineStyle.width = 1;

      shape.animlinedPolylineCenter(xPoints, yPoints, npoints, centerX, centerY);

      defineButton(20, 20); }
    
    catch(IOException e)
    { rethrow(e); }
  }


  /**
   * Fewer than two points draws nothing. The button point is the integer average of the vertices.
   */
  public void drawPolygonCenter(int[] xPoints, int[] yPoints, int npoints, int centerX, int centerY)
  { if(npoints < 2) return;

    try
    { openShape();

      shape.setStyles(lineStyle, fillStyle);
      shape.animatedPolygonCenter(xPoints, yPoints, npoints, centerX, centerY);

      closeShape();

      defineButton(mid(xPoints, npoints), mid(yPoints, npoints)); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  public void drawOval(int x, int y, int width, int height, int startAngle, int arcAngle)
  { try
    { openShape();
      
      shape.setStyles(lineStyle, fillStyle);
      shape.oval(x, y, width, height, startAngle, arcAngle);

      defineButton(x + width / 2, y + height / 2); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  public void drawPolygon(int[] xPoints, int[] yPoints, int npoints, boolean animated)
  { if(npoints < 2) return;

    try
    { openShape();

      shape.setStyles(lineStyle, fillStyle);
      shape.polygon(xPoints, yPoints, npoints, animated);

      closeShape();

      defineButton(mid(xPoints, npoints), mid(yPoints, npoints)); }
    
    catch(IOException e)
    { rethrow(e); }
  }
  



  /**
   * Unlike the other polygon calls, this one defines no button, so the filled area never gets an
   * annotation or action.
   */
  public void fillPolygon(FxFloatPolygon polygon) // use fillstyle
  { if(polygon.npoints < 2) return;
    
    try
    { openShape();

      shape.setStyles(lineStyle, fillStyle);
      shape.polygon(polygon.xpoints, polygon.ypoints, polygon.npoints);

      closeShape(); }
    
    catch(IOException e)
    { rethrow(e); }
  }

  public void drawAnimatedPolygon(Polygon polygon, int dirX, int dirY) // use fillstyle
  { try
    { openShape();

      shape.setStyles(lineStyle, fillStyle);
      shape.animatedPolygon(polygon, dirX, dirY);

      defineButton(mid(polygon.xpoints, polygon.npoints),
                   mid(polygon.ypoints, polygon.npoints)); }

    catch(IOException e)
    { rethrow(e); }
  }

  public void drawAnimatedPolyline(Polygon polygon, int dirX, int dirY)
  { if(lineStyle == null) return;

    try
    { openShape();

      shape.setStyles(lineStyle, null);
      shape.animatedPolyline(polygon, dirX, dirY); }

    catch(IOException e)
    { rethrow(e); }
  }

  public void drawPolyline(int[] xPoints, int[] yPoints, int npoints)
  { if(lineStyle == null) return;

    try
    { openShape();
      
      shape.setStyles(lineStyle, null);
      shape.polyline(xPoints, yPoints, npoints); }

    catch(IOException e)
    { rethrow(e); }
  }


  public void drawPathParalel(Polygon polygon, int rows, int cols)
  { try
    { openShape();

      shape.setStyles(lineStyle, fillStyle);
      shape.pathParalel(polygon, rows, cols, true);

      defineButton(mid(polygon.xpoints, polygon.npoints),
                   mid(polygon.ypoints, polygon.npoints));
    }

    catch(IOException e)
    { rethrow(e); }
  }

  public void drawPathBounded(Polygon margin, Polygon data)
  { try
    { openShape();

      shape.setStyles(lineStyle, fillStyle);
      shape.pathBounded(margin, data);

      defineButton(mid(margin.xpoints, margin.npoints),
                   mid(margin.ypoints, margin.npoints)); }

    catch(IOException e)
    { rethrow(e); }
  }


  public void drawPathVertex(int x, int y, Polygon polygon)
  { try
    { openShape();

      shape.setStyles(lineStyle, fillStyle);

      shape.pathVertex(x, y, polygon);

      // The button point lies halfway between the polygon's average vertex and (x, y). Example: an
      // average of (100, 50) with vertex (0, 0) gives (50, 25).
      defineButton(mid(polygon.xpoints, polygon.npoints) / 2 + x / 2,
                   mid(polygon.ypoints, polygon.npoints) / 2 + y / 2); }

    catch(IOException e)
    { rethrow(e); }
  }

  /**
   * When bidi reordering returns an array, that array replaces the input and covers all of it. In
   * outline mode a subrange is copied into its own array, because the curve renderer takes a whole
   * array. Otherwise the characters join a text record with coordinates in twips.
   */
  public void drawChars(char[] data, int offset, int length, int x, int y, Color color)
  { char[] chars = useBidi? MxBidi.reorderBidi(data, offset, length) : null;

    if(chars != null)
    { data = chars;
      offset = 0;
      length = data.length; }

    if(textToOutlines)
    { if(offset != 0 || length != data.length)
      { chars = new char[length];
        
        for(int i = 0; i < length; i++)
          chars[i] = data[i + offset]; }
      else
        chars = data;
        
        getCurveRenderer().drawText(chars, x, y, getFont(), color); }
        
    else
    { try
      { openText(IDENTITY_MATRIX);

        text.setFont((FFontMetrics)getFontMetrics());
        text.setColor(color);
        
        text.setX(x * 20);
        text.setY(y * 20);
        text.text(data, offset, length); }
      
      catch(IOException e)
      { rethrow(e); } }
  }

  public void drawString(String s, int x, int y, Color color)
  { if(useBidi)
      s = MxBidi.reorderBidi(s);
    
    if(textToOutlines)
      getCurveRenderer().drawText(s.toCharArray(), x, y, getFont(), color);
    else
    { try
      { openText(IDENTITY_MATRIX);

        text.setFont((FFontMetrics)getFontMetrics());
        text.setColor(color);
        
        text.setX(x * 20);
        text.setY(y * 20);
        
        text.text(s); }
      
      catch(IOException e)
      { rethrow(e); } }
  }


  
  protected void buildPieRenderer()
  { pieRenderer = new FPieRenderer(this); }

  protected void buildPolygonRenderer()
  { polygonRenderer = new MxGradient3PolygonRenderer(this); }

  protected void buildCurveRenderer()
  { curveRenderer = new FCurveRenderer(this); }

    
  /**
   * Returns the previous flag, so a caller can set it to false for a batch of calls and then
   * restore it. doCloseShape works the same way for shapes.
   */
  public boolean doCloseText(boolean bCloseText)
  { boolean tmp = this.bCloseText;
    this.bCloseText = bCloseText;
    return tmp; }

  public boolean doCloseShape(boolean bCloseShape)
  { boolean tmp = this.bCloseShape;
    this.bCloseShape = bCloseShape;
    return tmp; }

  /**
   * A text record stays open only while its matrix stays the same. Closing it when bCloseText is
   * set or the matrix changes starts a new record. State 0 means nothing has started, and the
   * record then gets a fresh id and the current clip.
   */
  public int openText(AffineTransform matrix) throws IOException
  { if(textToOutlines)
      throw new RuntimeException("Text is set to outlines");

    if(bCloseText)
      closeText();
    else if(!matrix.equals(text.matrix))
      closeText();

    switch(text.getState())
    { case 0: // not started yet

        text.init(uniqueID++, clip, matrix);
        break;

      default:
    }
    
    return text.id;
  }
  
  /**
   * In outline mode text is drawn as shapes, so closing text means closing the shape. A text
   * record with content is written to textStream instead of os, so it follows its fonts when flush
   * runs. In morph mode its stage is one more than the shape stage, so labels appear a stage after
   * their shapes. Stages -1 and Integer.MIN_VALUE map to Integer.MIN_VALUE, which places the text
   * once the animation is over.
   */
  public void closeText() throws IOException
  { if(textToOutlines)
    { closeShape();
      return; }

    switch(text.getState())
    { case 2: // has content

        text.done();

        text.writeTo(FGraphics.TAG_DEFINETEXT2, textStream);

        if(iPlaceInto == PLACE_FRAME && morphStyle != null && morphStyle != MxMorphStyle.MorphStyle.NONE)
        { int stage = morphStage();
          morph(text.id, (stage == -1 || stage == Integer.MIN_VALUE)? Integer.MIN_VALUE : stage + 1); }
        else
          place(textStream, text.id);

      default:
    }
  }
  
  /**
   * With bCloseShape true, every drawing call starts a new shape. With false, calls add to the
   * open shape until it is closed explicitly.
   */
  public int openShape() throws IOException
  { if(bCloseShape)
      closeShape();

    switch(shape.getState())
    { case 0: // not started yet
        
        shape.init(uniqueID++, clip);

      default:
    }

    return shape.id;
  }
  
  /**
   * The shape definition is always written to os. A shape with no line and a fully transparent
   * solid fill is then left unplaced, since it would show nothing. In frame mode with a morph
   * style, the shape is recorded for the animation instead of being placed.
   */
  public void closeShape() throws IOException
  { switch(shape.getState())
    { case 2: // has content

        shape.done(os);

        if(lineStyle == null && fillStyle == solidFill && solidFill.color.getAlpha() == 0)
          break;

        if(iPlaceInto == PLACE_FRAME && morphStyle != null && morphStyle != MxMorphStyle.MorphStyle.NONE)
          morph(shape.id, morphStage());
        else
          place(os, shape.id);
        
      default:
    }
  }

  /**
   * Appends an (id, stage) pair to morphs. A non-identity matrix is copied and stored by id,
   * because the current matrix may change before dispose replays the morph.
   */
  private void morph(int id, int stage)
  { if(morphs == null)
      morphs = new MxIntOrderedCollection();
    
    morphs.append(id); // id morph shape
    morphs.append(stage);

    if(!isIdentityMatrix(matrix))
    { if(matrices == null)
        matrices = new MxIndexedMap(AffineTransform.class);

      matrices.set(id, new AffineTransform(matrix)); }
  }

  /**
   * Besides closing the shape, records it in removes under the current stage, so movie() removes
   * it once that stage is over.
   */
  public void closeShape(boolean includeInMorph)
  { try{closeShape();}
    catch(IOException e){rethrow(e);}

    if(includeInMorph)
    { if(removes == null)
        removes = new MxIntOrderedCollection();

      removes.append(shape.id); // id morph shape
      removes.append(morphStage());
      removes.append(0); }
  }
  
  /**
   * Without closing, and with no morph style active, the call returns before drawing anything. The
   * empty fill applies only during the superclass drawing and is then cleared. When doCloseShape
   * is false, the shape is closed and queued for removal at the end of its stage. drawBounded
   * behaves the same way.
   */
  public void drawParalel(int rowIndexFrom, int rowIndexTo, int rowAxisPos, int rows,
                          int colIndexFrom, int colIndexTo, int colAxisPos, int cols,
                          int leftBorder, int rightBorder, int bottomBorder, int topBorder,
                          MxFillStyle emptyFill, boolean doCloseShape)
  { if(!doCloseShape && (morphStyle == null || morphStyle == MxMorphStyle.MorphStyle.NONE))
      return;

    if(emptyFill != null)
      shape.setStartFill(emptyFill);
    
    super.drawParalel(rowIndexFrom, rowIndexTo, rowAxisPos, rows,
                      colIndexFrom, colIndexTo, colAxisPos, cols,
                      leftBorder, rightBorder, bottomBorder, topBorder, null, true);

    shape.setStartFill(null);
    
    if(!doCloseShape)
      closeShape(true);
  }

  public void drawBounded(int rowIndexFrom, int rowIndexTo, int rowAxisPos, int rows,
                          int colIndexFrom, int colIndexTo, int colAxisPos, int cols,
                          int leftBorder, int rightBorder, int bottomBorder, int topBorder,
                          int innerLeftBorder, int innerRightBorder, int innerBottomBorder, int innerTopBorder,
                          MxFillStyle emptyFill, boolean doCloseShape)
  { if(!doCloseShape && (morphStyle == null || morphStyle == MxMorphStyle.MorphStyle.NONE))
      return;

    if(emptyFill != null)
      shape.setStartFill(emptyFill);
    
    super.drawBounded(rowIndexFrom, rowIndexTo, rowAxisPos, rows,
                      colIndexFrom, colIndexTo, colAxisPos, cols,
                      leftBorder, rightBorder, bottomBorder, topBorder,
                      innerLeftBorder, innerRightBorder, innerBottomBorder, innerTopBorder, null, true);

    shape.setStartFill(null);
    
    if(!doCloseShape)
      closeShape(true);
  }

  /**
   * Gives Integer.MIN_VALUE when neither a row index nor a column index is set. Otherwise it gives
   * the row index for morph stage value 1, the column index for value 2, and -1 in all other
   * cases. Stage -1 objects animate across the whole movie.
   */
  private int morphStage()
  { if(colIndex == Integer.MIN_VALUE && rowIndex == Integer.MIN_VALUE)
      return Integer.MIN_VALUE;

    switch(morphStage.value())
    { case 1:

        return rowIndex;

      case 2:

        return colIndex;

      default:

        return -1; }
  }
    
  public boolean hasMorph()
  { return morphStyle != null && morphStyle != MxMorphStyle.MorphStyle.NONE; }

  /**
   * Closes the open shape under the old style first, and does nothing more if the style is
   * unchanged.
   */
  public void setMorphStyle(MxMorphStyle.MorphStyle morphStyle)
  { try{closeShape();}catch(IOException e){rethrow(e);}

    if(this.morphStyle.equals(morphStyle)) return;
    
    super.setMorphStyle(morphStyle);

    shape.setMorphStyle(morphStyle);
  }
  
  private int mid(int[] a, int size)
  { int sum = 0;

    for(int i = 0; i < size; i++)
      sum += a[i];

    // Gives the integer average. A size of 0 gives 0.
    return size == 0? 0 : sum / size;
  }

  /**
   * Only filled objects drawn in frame mode with an annotation or user action get a button. The
   * popup is positioned above the point, centred on x and kept between 0 and the right edge of the
   * clip. Example: x 100, width 60, clip.maxX 4000 gives bx = max(0, min(70, 140)) = 70; y 30 with
   * height 40 gives by 0. Button definitions and placements go to bttnStream, which dispose writes
   * after all frames.
   */
  public void defineButton(int x, int y) throws IOException
  { if(fillStyle == null) return;
    
    if(iPlaceInto == PLACE_FRAME && (annotation != null || useraction != null))
    { closeShape();

      button.init(2147383647 + (uniqueID++));

      button.setHitTest(shape.id);

      int width  = popup.getWidth();
      int height = popup.getHeight();

      int bx = Math.max(0, Math.min(x - width / 2, clip.maxX / 20 - width));
      int by = Math.max(0, y - height);

      button.done(bx, by);

      button.writeTo(FGraphics.TAG_DEFINEBUTTON2, bttnStream);

      place.place(bttnStream, button.id, button.id, matrix, null);
    }
  }

  public void setUserAction(String action, String target)
  { super.setUserAction(action, target);

    button.setAction(useraction, usertarget);
  }

  /**
   * Returns early when the annotation is unchanged, whether both values are null or the strings
   * are equal. The popup is rebuilt only for a non-null annotation.
   */
  public void setAnnotation(String annotation)
  { if(annotation == null)
    { if(this.annotation == null)
        return; }
    else if(this.annotation != null  && this.annotation.equals(annotation))
      return;

    super.setAnnotation(annotation);

    if(annotation != null)
    { try{buildAnnotation();}catch(IOException e){rethrow(e);}}
  }

  /**
   * Switches place() into button mode, so the popup's shapes and text become button records and
   * not frame placements. Text closing is turned off while the popup draws, so its text stays in
   * one record. Pending content is closed on both sides of the switch, so nothing leaks between
   * modes.
   */
  private void buildAnnotation() throws IOException
  { if(popup == null || popup.getShowOn() == MxPopupStyle.Popup.DISABLED)
      return;

    closeShape();
    closeText();
    iPlaceInto = PLACE_BUTTON;

    button.resetButtons();

    popup.layout(getFontMetrics(popup.getFont()), annotation);

    boolean doit = doCloseText(false);
    
    popup.draw(this, 0, 0);

    doCloseText(doit);
    
    closeShape();
    closeText();
    iPlaceInto = PLACE_FRAME;
  }
    
  /**
   * In button mode the popup's show-on value chooses the kind of record, and its depth comes from
   * the current record count. Any other show-on value adds nothing. In frame mode the object is
   * placed with the current matrix.
   */
  private void place(FOutputStream os, int id) throws IOException
  { if(iPlaceInto == PLACE_BUTTON)
    { if(popup != null)
      switch(popup.getShowOn().value())
      { case 1:

          button.addButton(new FButtonRecord(2, id, button.buttons.size() + 1));
          break;

        case 2:

          button.addButton(new FButtonRecord(4, id, button.buttons.size() + 2));
          break;

        default:
      }
    }
    else if(os != null)
      place.place(os, id, id, matrix, null);
  }

  /**
   * The image bytes are written at once as a bitmap definition under a fresh id. A bitmap fill
   * then scales it into the target box. Example: a 50-pixel-wide image drawn 100 wide scales by 20
   * * 100 / 50 = 40. The line style is cleared and fillStyle stays the bitmap after the call.
   */
  public void drawImage(MxImageHeap.ImageEntry entry, int x, int y, int width, int height)
  { try
    { if(bCloseShape)
        closeShape();

      int id = uniqueID++;

      byte[] flashBytes = entry.getFlashBytes();

      os.writeUI16(2367); // DefineBitsLossless2 header with long length
      os.writeUI32(flashBytes.length + 2);
      os.writeUI16(id);
      os.write(flashBytes);

      FFillStyle.Bitmap bitmap = new FFillStyle.Bitmap(id, true);

      bitmap.matrix.setToIdentity();
      bitmap.matrix.translate(x, y);
      bitmap.matrix.scale((float)(20 * width) / entry.getWidth(), (float)(20 * height) / entry.getHeight());

      setLineStyle(null);
      fillStyle = bitmap;

      drawRect(x, y, width, height); }

    catch(IOException e)
    { rethrow(e); }
  }

  /**
   * Closes the previous clip, passing uniqueID - 1, then defines an unplaced filled polygon shape
   * and uses it as the new clip. A null polygon only removes the old clip. Unlike the other
   * methods, this one wraps I/O failures in MxRuntimeException; setClipRect works the same way.
   */
  public void setClipPolygon(Polygon polygon)
  { try
    { closeShape();
      closeText();

      place.closeClip(os, uniqueID - 1);

      if(polygon != null)
      { shape.init(uniqueID++, clip);
        shape.setStyles(null, solidFill);
        shape.polygon(polygon.xpoints, polygon.ypoints, polygon.npoints, false);
        shape.done(os);

        place.clip(os, shape.id); }
    }

    catch(IOException e)
    { throw new MxRuntimeException(e); }
  }

  public void setClipRect(MxRectangle rectangle)
  { try
    { closeShape();
      closeText();

      place.closeClip(os, uniqueID - 1);

      if(rectangle != null)
      { shape.init(uniqueID++, clip);
        shape.setStyles(null, solidFill);
        shape.rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        shape.done(os);

        place.clip(os, shape.id); }
    }

    catch(IOException e)
    { throw new MxRuntimeException(e); }
  }

  /**
   * Commits first, so content already pending is finished under the old text mode.
   */
  public void setOutlineText(boolean textToOutlines)
  { commit();

    this.textToOutlines = textToOutlines;
  }

  /**
   * One counter for every object id: shapes, text records, bitmaps and buttons. Each allocation
   * increments it.
   */
  protected int   uniqueID;
  private FOutputStream os;
  private FObject object = new FObject();

  public final FShapeBuilder shape = new FShapeBuilder();

  private boolean textToOutlines = false;

  private FPlace place = new FPlace();

  private FText   text = new FText();
  private FButton button = new FButton();

  private boolean bCloseShape = true;
  private boolean bCloseText  = true;

  private static final int PLACE_FRAME   = 0;
  private static final int PLACE_BUTTON  = 1;
  
  /**
   * Selects where place() sends closed objects: to the frame, or into the button being built.
   */
  private int iPlaceInto = PLACE_FRAME;

  private FByteArrayOutputStream textStream  = new FByteArrayOutputStream(4096);
  private FByteArrayOutputStream bttnStream  = new FByteArrayOutputStream(4096);

  private FRectangle clip = null;

  private final UFontManager    fonts;
  /**
   * Flat (id, stage) pairs filled in by morph().
   */
  private       MxIntOrderedCollection morphs;
  /**
   * Flat (id, stage, 0) triples filled in by closeShape(boolean).
   */
  private       MxIntOrderedCollection removes;
  private       MxIndexedMap           matrices;


  private final int fcount;
  
  public int framesWritten;
  
  protected final int screenWidth;
  protected final int screenHeight;
  private final boolean useBidi;

  /* SWF tags */
  public static final int TAG_DOACTION                  =    12;
  public static final int TAG_DEFINEMORPHSHAPE          =    46;
  public static final int TAG_END                       =     0;
  public static final int TAG_SHOWFRAME                 =     1;
  public static final int TAG_SETBACKGROUNDCOLOR        =     9;
  public static final int TAG_PLACEOBJECT2              =    26;
  public static final int TAG_REMOVEOBJECT2             =    28;
  public static final int TAG_DEFINESHAPE3              =    32;
  public static final int TAG_DEFINETEXT2               =    33;
  public static final int TAG_DEFINEBUTTON2             =    34;
  public static final int TAG_DEFINEFONT2               =    48;
  public static final int TAG_DEFINEBITSLOSSLESS2       =    36;

  public static final int REMOVEOBJECT = 5;

  public static final int REMOVEOBJECT2 = 28;

  /**
   * 21 is one pixel in twips plus one, the same result setLineStyle gives for width 1.
   */
  private final FLineStyle   solidLine    = new FLineStyle(21, Color.black);
  private final FFillStyle.Solid solidFill       = new FFillStyle.Solid();
  private final FFillStyle.Gradient gradientFill   = new FFillStyle.Gradient();
  private final FFillStyle.Bitmap   textureFill    = new FFillStyle.Bitmap();

  public   FLineStyle lineStyle = solidLine;
  public   FFillStyle fillStyle = solidFill;

  /**
   * Bitmaps already written, searched by getTextureId to reuse ids.
   */
  private ArrayList patterns = new ArrayList();
}
