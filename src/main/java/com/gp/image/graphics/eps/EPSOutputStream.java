/*
 * Wraps an OutputStream with methods that write PostScript operators as text, flipping y so
 * callers can keep top-down coordinates. The constructor writes the EPS header and bounding box,
 * then short procedures such as m, l, S, q and Q that the operator constants below rely on. It
 * also writes round line joins and caps, plus an opening gsave that flush later balances. Absolute
 * points become height - y, while relative moves only negate dy. Every IOException surfaces as
 * MxRuntimeException.
 */
package com.gp.image.graphics.eps;

import com.gp.api.styles.MxElementStyle;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.general.UOutputStream;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

public class EPSOutputStream
{
    private final OutputStream out;
    private final int width;
    private final int height;

    /**
     * Short names such as m, l, c, S, q, Q, rg, cm, Rl and Rc work only because the constructor
     * defines them; the rest are standard PostScript operators.
     */
    public static final byte[] MOVETO = " m\n".getBytes();
    public static final byte[] RMOVETO = " rmoveto\n".getBytes();
    public static final byte[] LINETO = " l\n".getBytes();
    public static final byte[] RLINETO = " Rl\n".getBytes();
    public static final byte[] CURVETO = " c\n".getBytes();
    public static final byte[] RCURVETO = " Rc\n".getBytes();
    public static final byte[] STROKE = " S\n".getBytes();
    public static final byte[] FILL = " f\n".getBytes();
    public static final byte[] SHFILL = " shfill\n".getBytes();
    public static final byte[] GRESTORE = "Q\n".getBytes();
    public static final byte[] GSAVE = "q\n".getBytes();
    public static final byte[] SETRGBCOLOR = " rg\n".getBytes();
    public static final byte[] BINDDEF = "bind def\n".getBytes();
    public static final byte[] CLOSEPATH = "closepath\n".getBytes();
    public static final byte[] SETLINEWIDTH = " setlinewidth\n".getBytes();
    public static final byte[] SETLINECAP = " setlinecap\n".getBytes();
    public static final byte[] SETLINEJOIN = " setlinejoin\n".getBytes();
    public static final byte[] SETDASH = " setdash\n".getBytes();
    public static final byte[] SCALE = " scale\n".getBytes();
    public static final byte[] ROTATE = " rotate\n".getBytes();
    public static final byte[] TRANSLATE = " translate\n".getBytes();
    public static final byte[] MATRIX = "matrix\n".getBytes();
    public static final byte[] CLIP = " clip\n".getBytes();
    public static final byte[] CONCAT = " cm\n".getBytes();

    public EPSOutputStream(OutputStream output, int width, int height) throws IOException
    {
        this.out = output;
        write("%!PS-Adobe-3.0 EPSF-3.0\n");
        // The bounding box uses the parameters, because the width and height fields are assigned
        // only at the end of the constructor.
        write("%%BoundingBox: 0 0 "); write(width);
        space(); write(height); newline();
        write("%%Creator: WebCharts3D v5.1 Engine\n");
        write("%%Title: WebChart\n");
        write("%%CreationDate: ");
        // The date uses the default locale's date format.
        write(DateFormat.getDateInstance().format(new Date()));
        newline();
        
        writedef("/m {moveto}");
        writedef("/l {lineto}");
        writedef("/c {curveto}");
        writedef("/f {fill}");
        writedef("/q {gsave}");
        writedef("/Q {grestore}");
        writedef("/S {stroke}");
        writedef("/cm {concat}");
        writedef("/rg {setrgbcolor}");
        writedef("/Rc {rcurveto}");
        writedef("/Rl {rlineto}");
        writedef("/cm {concat}");
        
        // A value of 1 selects round joins and round caps for the whole document.
        write(1);
        write(SETLINEJOIN);
        write(1);
        write(SETLINECAP);
        
        gsave();
        
        this.width = width;
        this.height = height;
    }
    
    private void writedef(String s)
    {
        write(s);
        write(BINDDEF);
    }

    public void flush() throws IOException
    {
        grestore();
    }

    public OutputStream getStream()
    {
        return out;
    }

    public void moveTo(float x, float y)
    {
        // Flips y: with height 300, the point (10, 20) is written as 10 280.
        write(x); space(); write(height - y); write(MOVETO);
    }
    
    public void lineTo(float x, float y)
    {
        write(x); space(); write(height - y); write(LINETO);
    }

    public void moveTo(int x, int y)
    {
        write(x); space(); write(height - y); write(MOVETO);
    }
    
    public void lineTo(int x, int y)
    {
        write(x); space(); write(height - y); write(LINETO);
    }

    public void rMoveTo(int dx, int dy)
    {
        // Relative moves only negate dy, because the page height cancels out of a difference.
        write(dx); space(); write(-dy); write(RMOVETO);
    }
    
    public void rLineTo(int dx, int dy)
    {
        write(dx); space(); write(-dy); write(RLINETO);
    }

    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3)
    {
        write(x1); space(); write(height - y1); space(); 
        write(x2); space(); write(height - y2); space(); 
        write(x3); space(); write(height - y3); write(CURVETO);
    }

    public void rCurveTo(float x1, float y1, float x2, float y2, float x3, float y3)
    {
        write(x1); space(); write(-y1); space(); 
        write(x2); space(); write(-y2); space(); 
        write(x3); space(); write(-y3); write(RCURVETO);
    }

    public void setLineWidth(float width)
    {
        write(width);
        write(SETLINEWIDTH);
    }

    public void setLineStroke(int strokePattern, float lineWidth)
    {
        String pattern = MxElementStyle.Stroke.getStrokePatternString(strokePattern, lineWidth);
        // With no pattern, setdash is not written and any earlier dash stays active, which is why
        // callers wrap this in gsave.
        if (pattern != null)
        {
            write("[");
            write(pattern);
            write("] 0");
            write(SETDASH);
        }
    }

    public void stroke()
    {
        write(STROKE);
    }

    public void shfill()
    {
        write(SHFILL);
    }

    public void closepath()
    {
        write(CLOSEPATH);
    }
    
    public void fill()
    {
        write("fill\n");
    }

    public void gsave()
    {
        write(GSAVE);
    }

    public void grestore()
    {
        write(GRESTORE);
    }

    public void scale(float x, float y)
    {
        write(x); space(); write(y); write(SCALE);
    }

    public void translate(float x, float y)
    {
        write(x); space(); write(y); write(TRANSLATE);
    }

    public void rotate(float angle)
    {
        write(angle); write(ROTATE);
    }

    public void matrix()
    {
        write(MATRIX);
    }

    public void clip()
    {
        write(CLIP);
    }

    // Negates the shear terms and adjusts the translation terms by the page height for
    // PostScript's bottom-up y axis.
    public void concat(AffineTransform tx)
    {
        // For example, with height 300, an identity transform stays [1 0 0 1 0 0], and a
        // translation of (10, 20) becomes [1 0 0 1 10 -20].
        concat(
            (float)tx.getScaleX(), -(float)tx.getShearY(),
            -(float)tx.getShearX(), (float)tx.getScaleY(),
            (float)(tx.getTranslateX() + tx.getShearX() * height),
            (float)(height - tx.getScaleY() * height - tx.getTranslateY()));
    }

    /**
     * The arguments follow PostScript's matrix order [a b c d tx ty].
     */
    public void concat(float m00, float m10, float m01, float m11, float m02, float m12)
    {
        write("[ ");
        write(m00); space(); write(m10); space(); write(m01); space(); write(m11); space(); 
        write(m02); space(); write(m12);
        write(" ] ");
        write(CONCAT);
    }
    
    private void write(String s)
    {
        final int n = s.length();
        // Only the low eight bits of each char are written, so text is expected to be ASCII.
        try { for (int i = 0; i < n; i++) out.write(s.charAt(i)); } 
        catch (IOException ioe) { throw new MxRuntimeException(ioe); }
    }

    private void write(float value)
    {
        try { UOutputStream.writeFloat(out, value, 3); } 
        catch (IOException ioe) { throw new MxRuntimeException(ioe); }
    }
        
    private void write(int value)
    {
        try { UOutputStream.writeInt(out, value); } 
        catch (IOException ioe) { throw new MxRuntimeException(ioe); }
    }
        
    private void newline()
    {
        try { out.write('\n'); } catch (IOException ioe) { throw new MxRuntimeException(ioe); }
    }
        
    private void space()
    {
        try { out.write(' '); } catch (IOException ioe) { throw new MxRuntimeException(ioe); }
    }

    public void setRGBColor(Color color)
    {
        writeColorTo(out, color);
        write(SETRGBCOLOR);
    }
    
    /**
     * Channels are scaled from 0–255 to 0–1, so 255 becomes 1 and 128 about 0.502; alpha is not
     * written.
     */
    public static void writeColorTo(OutputStream out, Color color)
    {
        try
        {
        UOutputStream.writeFloat(out, color.getRed() / 255f, 4); out.write(' ');
        UOutputStream.writeFloat(out, color.getGreen() / 255f, 4); out.write(' ');
        UOutputStream.writeFloat(out, color.getBlue() / 255f, 4);
        }
        catch (IOException ioe) { throw new MxRuntimeException(ioe); }
    }
    
    public void fill(MxFillStyle fillStyle, byte[] outline)
    {
        // A solid fill is skipped when its color is null or fully transparent. A gradient writes
        // the outline, clips to it, shades and then restores, so the clip ends with grestore.
        // Other fill style types write nothing.
        if (fillStyle instanceof MxFillStyleSolid)
        {
            if (fillStyle.color != null && fillStyle.color.getAlpha() != 0)
            {
                write(outline);
            	setRGBColor(fillStyle.getFillColor());
            	fill();
            }
        }
        else if (fillStyle instanceof MxFillStyleGradient)
        {
            try
            {
            	gsave();
            	write(outline);
		        write(CLIP);		
				EPSFillStyleGradient.setLinearShading(out, (MxFillStyleGradient)fillStyle, height);
		        shfill();
		        grestore();
            }
            catch (IOException ioe) { throw new MxRuntimeException(ioe); }
        }
    }

    public void rect(int x, int y, int width, int height)
    {
        // Built from relative lines, so with height 300, rect(10, 20, 30, 40) becomes moveto 10
        // 280 followed by rlineto 30 0, 0 -40 and -30 0.
        moveTo(x, y); rLineTo(width, 0); rLineTo(0, height); rLineTo(-width, 0); closepath();
    }

    public void polyline(int[] xpoints, int[] ypoints, int npoints)
    {
        // Reads element 0, so npoints must be at least 1; callers in EPSGraphics check for at
        // least 2.
        moveTo(xpoints[0], ypoints[0]);
        for (int i = 1; i < npoints; i++) lineTo(xpoints[i], ypoints[i]);
    }

    /**
     * Writes prebuilt bytes such as EPSPath output unchanged, with no coordinate flip.
     */
    public void write(byte[] data)
    {
        try
        {
            out.write(data);
        }
        catch (IOException ioe)
        {
            throw new MxRuntimeException(ioe);
        }
    }
    
}
