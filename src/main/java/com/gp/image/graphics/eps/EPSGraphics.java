/*
 * Renders chart drawing calls as Encapsulated PostScript by turning each UGraphics primitive into
 * operators written through an EPSOutputStream. Shapes whose outline is needed twice are first
 * built in the shared EPSPath, and its bytes are written once for the fill and again for the
 * stroke; simple lines and polylines go straight to the stream. Text becomes glyph outlines taken
 * from the PDF font descriptions, placed with the current transform. The styles set by
 * setLineStyle and setFillStyle govern every later draw, and dispose writes the grestore that
 * balances the gsave the stream opens when it is created.
 */
package com.gp.image.graphics.eps;

import com.gp.api.support.MxRuntimeException;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGradient2PolygonRenderer;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.general.UFontManager;
import com.gp.client.graphics.general.UFontManagerFactory;
import com.gp.client.graphics.general.UFontMetrics;
import com.gp.client.graphics.general.UGraphics;
import com.gp.client.graphics.general.images.MxImageHeap;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.image.graphics.MxBidi;
import com.gp.image.graphics.pdf.fonts.PDFFont;
import com.gp.image.graphics.pdf.fonts.PDFFontDescription;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.OutputStream;

public class EPSGraphics extends UGraphics
{
    protected EPSOutputStream os;
    /**
     * Shared, reused outline buffer: each user calls reset before building, so no shape carries
     * over into the next call.
     */
    protected final EPSPath path;
    /**
     * Reused across text calls and overwritten from the current transform at the start of each
     * one.
     */
    private AffineTransform outlineMatrix = new AffineTransform();
    private UFontManager fonts;
    private MxLineStyle lineStyle;
    private MxFillStyle fillStyle;
    /**
     * Page height, used by drawImage to turn a top-down y into PostScript's bottom-up placement.
     */
    protected final int height;
    private final boolean isCompressed;
    private final boolean useBidi;
    
    public EPSGraphics(OutputStream output, int width, int height,
            boolean isCompressed, boolean useBidi)
    {
        this.isCompressed = isCompressed;
        this.useBidi = useBidi;
        this.fonts = UFontManagerFactory.PDF().getFontManager();
        try
        {
            // Creating the stream immediately writes the EPS header, the operator definitions and
            // an opening gsave. An IOException is rethrown as the unchecked MxRuntimeException.
            this.os = new EPSOutputStream(output, width, height);
        }
        catch (IOException ioe)
        {
            throw new MxRuntimeException(ioe);
        }
        this.path = new EPSPath(width, height);
        this.height = height;
    }

    public void dispose()
    {
        super.dispose();
        // EPSOutputStream.flush only writes the closing grestore; the underlying OutputStream is
        // not flushed here.
        try { os.flush(); } catch (IOException ioe) { throw new MxRuntimeException(ioe); }
    }

    public FontMetrics getFontMetrics(Font font)
    {
        // Metrics come from the same PDF font description that _outline draws from, so measured
        // widths match the glyph advances.
        return new UFontMetrics(font, getPdfFont(font).getFontDescription());
    }
    
    protected PDFFont getPdfFont(Font font)
    {
        // The cast requires the PDF font manager to return PDFFont instances.
        return (PDFFont)fonts.getFontInstance(font);
    }

    private void outline(String s, int x, int y, Color color)
    {
        outline(s.toCharArray(), 0, s.length(), x, y, color);
    }

    private void outline(char[] c, int offset, int length, int x, int y, Color color)
    {
        // reorderBidi can return null, and then the original range is drawn. A non-null result is
        // a new array holding only the reordered text, so offset restarts at 0 and the length is
        // taken from it.
        final char[] reordered = useBidi? MxBidi.reorderBidi(c, offset, length) : null;
        if (reordered != null)
        {
            c = reordered;
            offset = 0;
            length = reordered.length;
        }

        try
        {
            _outline(c, offset, length, x, y, color);
        }
        catch (IOException ioe)
        {
            throw new MxRuntimeException(ioe);
        }
    }

    /**
     * Writes each character's glyph outline to the raw stream, advancing the pen by the glyph's
     * advance in the scaled space. For example, a 12-point font with an em size of 1000 gives sf
     * 0.012, so a glyph advance of 500 moves the pen 6 units.
     */
    private void _outline(char[] c, int offset, int length, int x, int y, Color color) throws IOException
    {
        os.setRGBColor(color);

        // Uses the current font, not the one the text was measured with; the cast assumes its
        // metrics come from getFontMetrics(Font) above.
        final PDFFontDescription fontDescription = (PDFFontDescription)((UFontMetrics)getFontMetrics()).getFontDescription();
        final float sf = getFont().getSize() / (float)MxGraphicsEnvironment.EM_SIZE();

        // Starts from the graphics transform so text follows it; translate then scale means x and
        // y are in user units and glyph coordinates are in font units.
        outlineMatrix.setTransform(matrix);
        outlineMatrix.translate(x, y);
        outlineMatrix.scale(sf, sf);

        for (int i = 0; i < length; i++)
        {
            final int index = fontDescription.indexOf(c[i + offset]);
            // The page height is passed so the glyph writer can flip y the same way the stream
            // does.
            fontDescription.getGlyph(index).writeTo(os.getStream(), outlineMatrix, height);
            outlineMatrix.translate(fontDescription.getAdvance(index), 0);
        }
    }

    public void setLineStyle(MxLineStyle lineStyle)
    {
        this.lineStyle = lineStyle;
    }
    
    public void setFillStyle(MxFillStyle fillStyle)
    {
        this.fillStyle = fillStyle;
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, Color color)
    {
        outline(data, offset, length, x, y, color);
    }
    
    public void drawString(String string, int x, int y, Color color)
    {
        outline(string, x, y, color);
    }

    public void fillPolygon(FxFloatPolygon polygon)
    {
        // With neither style set, nothing is written and the path is not built.
        if (lineStyle == null && fillStyle == null) return;

        path.reset();
        path.polyline(polygon.xpoints, polygon.ypoints, polygon.npoints);
        path.closepath();
        // The same bytes are written for the fill and again for the stroke, because PostScript
        // fill consumes the current path.
        byte[] data = path.getPath();

        if (fillStyle != null) os.fill(fillStyle, data);
        
        // Fully transparent colors are skipped. Any other alpha is drawn opaque, since only RGB is
        // written.
        if (lineStyle != null && lineStyle.color != null && lineStyle.color.getAlpha() != 0)
        {
            os.write(data);
            os.setRGBColor(lineStyle.color);
            os.stroke();
        }
    }

    public void drawImage(MxImageHeap.ImageEntry entry, int x, int y, int width, int height)
    {
        // gsave/grestore keep the image transform from leaking into later drawing.
        os.gsave();
        os.concat(matrix);
        // Places the image's bottom-left corner in bottom-up coordinates: with page height 300, y
        // 20 and image height 50, the translation is 230.
        os.translate(x, this.height - y - height);
        // Maps the unit square onto the target size; EPSImage's ImageMatrix maps the pixel grid
        // into that square.
        os.scale(width, height);
        EPSImage.writeTo(os.getStream(), entry, isCompressed);
        os.grestore();
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        if (setStrokeColor())
        {
            os.moveTo(x1, y1);
            os.lineTo(x2, y2);
            os.stroke();
        }
    }

    public void drawLine(float x1, float y1, float x2, float y2, float lineWidth)
    {
        // Unlike the other drawLine overloads, the width and color are set inside gsave, so
        // grestore returns both to their previous values.
        if (lineStyle == null ||lineStyle.color == null || lineStyle.color.getAlpha() == 0) return;

        os.gsave();
        os.setLineWidth(lineWidth);
        os.setRGBColor(lineStyle.color);
        os.moveTo(x1, y1);
        os.lineTo(x2, y2);
        os.stroke();
        os.grestore();
    }

    public void drawLine(float x1, float y1, float x2, float y2)
    {
        if (setStrokeColor())
        {
            os.moveTo(x1, y1);
            os.lineTo(x2, y2);
            os.stroke();
        }
    }

    public void drawRect(int x, int y, int width, int height)
    {
        if (fillStyle != null)
        {
            // The fill goes through the path buffer, while the stroke writes the rectangle again
            // directly with os.rect.
            path.reset();
            path.rect(x, y, width, height);
            os.fill(fillStyle, path.getPath());
        }
        
        if (setStrokeColor())
        {
            os.rect(x, y, width, height);
            os.stroke();
        }
    }

    /**
     * Returns whether the stroke would be visible and, as a side effect, writes the color, so
     * callers must stroke straight after a true result.
     */
    private boolean setStrokeColor()
    {
        boolean ok = lineStyle != null && lineStyle.color != null 
            && lineStyle.color.getAlpha() != 0;
        if (ok) os.setRGBColor(lineStyle.color);
        return ok;
    }

    public void drawOval(int x, int y, int width, int height, int depth, int rotation)
    {
        path.reset();
        // A full 360-degree arc inside the bounding box, closed and then filled and stroked by
        // paintPath.
        path.arc(x, y, width, height, 0, 360, 0);
        path.closepath();
        paintPath();
    }
    
    public void drawPolygon(int[] xpoints, int[] ypoints, int npoints, boolean closed)
    {
        // Fewer than two points draws nothing. The stroke below is always closed, whatever closed
        // is.
        if (npoints < 2) return;
        
        if (fillStyle != null)
        {
            path.reset();
            path.polyline(xpoints, ypoints, npoints);
            path.closepath();
            os.fill(fillStyle, path.getPath());
        }
        
        if (setStrokeColor())
        {
            os.polyline(xpoints, ypoints, npoints);
            os.closepath();
            os.stroke();
        }
    }

    public void drawPolyline(int[] xpoints, int[] ypoints, int npoints)
    {
        if (npoints < 2) return;
        
        if (setStrokeColor())
        {
            os.polyline(xpoints, ypoints, npoints);
            os.stroke();
        }
    }
    
    public void setClipRect(MxRectangle rect) { }

    public void setClipPolygon(Polygon clip) { }

    public void drawThickLine(int[] xpoints, int[] ypoints, int npoints, int width, int strokePattern, 
            int startArrow, int endArrow, int maxArrowWidth, int maxArrowLength)
    {
        if (lineStyle == null || lineStyle.color == null || lineStyle.color.getAlpha() == 0) return;

        os.gsave();
        os.setLineWidth(width);
        // The dash pattern is scaled by the line width. Color and dash are set after gsave, so
        // both are undone by grestore.
        os.setLineStroke(strokePattern, width);
        os.setRGBColor(lineStyle.color);
        os.polyline(xpoints, ypoints, npoints);
        os.stroke();
        os.grestore();
    }
    
    public void drawStrokedGridLine(int[] xPoints, int[] yPoints, int nPoints, int strokePattern)
    {
        if (lineStyle == null || lineStyle.color == null || lineStyle.color.getAlpha() == 0) return;

        os.gsave();
        os.setLineWidth(1);
        // The width is fixed at 1, but the dash pattern is computed for 1.5.
        os.setLineStroke(strokePattern, 1.5f);
        os.setRGBColor(lineStyle.color);
        os.polyline(xPoints, yPoints, nPoints);
        os.stroke();
        os.grestore();
    }

    protected void buildPolygonRenderer()
    {
        // Polygons use the shared gradient renderer over this graphics; pies and curves use
        // EPS-specific renderers.
        polygonRenderer = new MxGradient2PolygonRenderer(this);
    }
    
    protected void buildPieRenderer()
    {
        pieRenderer = new EPSPieRenderer(this);
    }

    protected void buildCurveRenderer()
    {
        curveRenderer = new EPSCurveRenderer(this);
    }

    public void drawPathBounded(Polygon bound, Polygon vector)
    {
        path.reset();
        path.path(bound, vector);
        paintPath();
    }
    
    public void drawPathVertex(int radius, int vertex, Polygon vector)
    {
        path.reset();
        path.path(radius, vertex, vector);
        paintPath();
    }
    
    /**
     * Fills and strokes whatever the caller just built in path; the bytes are written again for
     * the stroke because fill consumes the path.
     */
    private void paintPath()
    {
        byte[] data = path.getPath();
        if (fillStyle != null) os.fill(fillStyle, data);
        if (setStrokeColor())
        {
            os.write(data);
            os.stroke();
        }
    }

    public void drawPathParalel(Polygon bound, int radius, int vertices)
    {
        path.reset();
        path.path(bound, radius, vertices);
        paintPath();
    }
    
}
