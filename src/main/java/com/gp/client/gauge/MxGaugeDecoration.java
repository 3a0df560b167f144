/*
 * Static drawing helpers for gauge shapes: pie segments closed by an edge offset toward the center
 * with an optional shadow, and rounded rectangles with optional thick borders. Segment and
 * rectangle helpers map linear gradients onto the shape's bounding box before handing the fill to
 * the pie or curve renderer taken from the graphics object. The style-based fillSegment draws a
 * shadow copy first with the oval shifted, then the real segment.
 */
package com.gp.client.gauge;

import com.gp.api.styles.MxGradientFillShadowStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.MxPieRenderer;

import java.awt.Color;

public class MxGaugeDecoration
{
    public static void fillSegment(MxGraphics g, MxPieOval oval, MxLineStyle lineStyle, 
        MxFillStyle fillStyle, int from, int angle, int shadow, boolean drawEdge)
    {
        MxPieRenderer r = g.getPieRenderer();
        
        int dd = 0;
        int w = 1;
        // kk is the offset of the closing edge: the width argument times sqrt(2), rounded. For
        // example, 3 gives round(4.242) = 4, and negative values give 0.
        int kk = Math.round(1.414f*(Math.max(shadow, 0)*w + dd));
        
        // Radial gradients keep their own mapping; linear ones are stretched over the oval's box.
        if ( fillStyle != null && fillStyle.isGradient() && !fillStyle.isRadial())
        {
            ((MxFillStyleGradient) fillStyle).setTransform(oval.x(), oval.y(), oval.width(), oval.height());
        }
        
        r.init(lineStyle == null? null: lineStyle.color, fillStyle);
        r.arc(oval, 0, 0, from, angle);
        
        // After the arc, the end point (x, y) and start point (x0, y0) are read back; px and px0
        // are their lengths from the origin.
        float x = r.getX();
        float y = r.getY();
        float x0 = r.getStartX();
        float y0 = r.getStartY();
        
        float px = (float) Math.sqrt(x*x + y*y);
        float px0 = (float) Math.sqrt(x0*x0 + y0*y0);
        
        // Each offset has length kk and points back toward the origin along its radius. For
        // example, end point (30,40) with kk = 4 gives dx = -2 (round 2.4) and dy = -3 (round
        // 3.2).
        int dx = -Math.round(kk*x/px);
        int dy = -Math.round(kk*y/px);
        int dx0 = -Math.round(kk*x0/px0);
        int dy0 = -Math.round(kk*y0/px0);

        // dx1 averages the end offsets and dy1 the start offsets, with integer division truncating
        // toward zero.
        int dx1 = (dx+dy)/2;
        int dy1 = (dx0+dy0)/2;
        
        int dxx, dyy, dxx0, dyy0;
        // The sign of angle swaps how the averaged offsets combine into the shifts of the end
        // point (dxx, dyy) and the start point (dxx0, dyy0).
        if (angle > 0)
        {
            dxx = dx1-dy;
            dyy = dx1;
            dxx0 = dy1-dx0;
            dyy0 = dy1;
        }
        else
        {
            dyy = dx1-dx;
            dxx = dx1;
            dyy0 = dy1-dy0;
            dxx0 = dy1;
        }
        
        r.line(x + dxx, y + dyy);
        // The extra corner is skipped for a half turn: the two edges are then parallel and both
        // divisions would have a zero denominator.
        if (drawEdge && Math.abs(angle) != 180)
        {
            // corner where the two offset edges meet
            r.line(((x0*dxx0 - y0*dyy0)*x - (x*dyy - y*dxx)*x0)/(y*x0 - y0*x), 
                ((y0*dyy0 - x0*dxx0)*y - (y*dxx - x*dyy)*y0)/(x*y0 - x0*y));
        }

        r.line(x0 + dyy0, y0 + dxx0);
        r.close();
        r.draw();
        
    }
    
    /**
     * Draws a segment from a style. It returns early for a zero sweep, then draws the shadow with
     * a solid shadow fill and no outline, then the segment itself only if it has an outline or a
     * fill. w is passed on as the offset width for both.
     */
    public static void fillSegment(MxGraphics g, MxPieOval oval, int from, int angle, 
        MxGradientFillShadowStyle style, int w, boolean drawEdge)
    { 
        MxFillStyle fillStyle = style.getFillStyle();
        MxLineStyle lineStyle = g.getSolidLine$(style.outlineColor);
        
        if (angle == 0)
        {
            return;
        }
        
        if (style.hasShadow())
        {         
            // The oval is shifted for the shadow and shifted back, so the caller's oval ends
            // unchanged.
            oval.translate(style.shadowOffsetX, style.shadowOffsetY);
            fillSegment(g, oval, null, g.getSolidFill$(style.shadowColor),  from, angle, w, drawEdge);
            oval.translate(-style.shadowOffsetX, -style.shadowOffsetY);
        }

        if (lineStyle == null && fillStyle == null) return;
        
        fillSegment(g, oval, lineStyle, fillStyle, from, angle, w, drawEdge);
      
    }    

    public static void fillRoundedRect(MxGraphics g, MxRectangle r, int roundSize, int thickness, 
        MxLineStyle lineStyle, MxFillStyle fillStyle)
    {
        MxCurveRenderer ren = g.getCurveRenderer();

        if ( fillStyle != null && fillStyle.isGradient() && !fillStyle.isRadial())
        {
            ((MxFillStyleGradient) fillStyle).setTransform(r.x, r.y, r.width, r.height);
        }
        
        // Thick borders with an outline color take two passes: first the border band filled with
        // no line color, then an outline-only pass with thickness -1 so only the outer rounded
        // path is stroked.
        if (thickness > 0 && lineStyle != null && lineStyle.color != null)
        {
            ren.init(null, fillStyle, 1);
            // Shapes start one pixel in from the top and left, with width and height one less, so
            // the right and bottom edges stay in place.
            drawThickOvalRect(ren, r.x+1, r.y+1, r.width-1, r.height-1, thickness, roundSize);
            ren.init(lineStyle.color, (Color) null, 1);
            drawThickOvalRect(ren, r.x+1, r.y+1, r.width-1, r.height-1, -1, roundSize);
        }
        else
        {
            ren.init(lineStyle == null? null: lineStyle.color, fillStyle, 1);
            drawThickOvalRect(ren, r.x+1, r.y+1, r.width-1, r.height-1, thickness, roundSize);
        }
    }

    /**
     * Traces the outer rounded outline from the bottom edge back around to it. Corner control
     * points sit a fixed one or two pixels from each corner. With a positive thickness the path
     * continues into an inner outline inset by thickness and traced the opposite way, so the
     * closed path covers only the border band.
     */
    public static void drawThickOvalRect(MxCurveRenderer r, int x, int y, int w, int h, 
        int thickness, int roundSize)
    {    
        r.moveTo(x+w-roundSize,   y+h);
        r.curve(x+w-2, y+h-2,   x+w,  y+h-roundSize);
        r.line (x+w,   y+roundSize); 
        r.curve(x+w-2, y+1,     x+w-roundSize, y);
        r.line (x+roundSize, y);   
        r.curve(x+1,   y+1,     x,    y+roundSize);
        r.line (x,     y+h-roundSize);
        r.curve(x+1,   y+h-2,   x+roundSize,  y+h);
        r.line (x+w-roundSize,   y+h);
         
        if (thickness > 0)
        {
            float t = thickness;
            
            r.line (x+w-roundSize-thickness, y+h-thickness);
            r.line (x+roundSize+thickness, y+h-thickness);
            r.curve(x+t, y+h-t,      x+thickness,  y+h-roundSize-thickness);
            r.line (x+thickness,   y+roundSize+thickness);
            r.curve(x+t,   y+t,      x+roundSize+thickness, y+thickness);
            r.line (x+w-roundSize-thickness, y+thickness);
            r.curve(x+w-t, y+t,      x+w-thickness, y+roundSize+thickness);
            r.line (x+w-thickness, y+h-roundSize-thickness);
            r.curve(x+w-t-1, y+h-t-1,  x+w-roundSize-thickness,  y+h-thickness);
        }
        

        r.close();
        r.draw();
    }
    

    private static void drawThickOvalRectTrue(MxCurveRenderer r, int x, int y, int width, int height, 
        int thickness, int roundSize)
    {
        float r2 = roundSize/2f;
        float dc = 0.29f*roundSize;
        float d = thickness/1.414f;
        float t = thickness;
        float r1 = roundSize;
        float dt = dc+d;
        float dx1 = (t - r1)/4;
        float dy1 = dt*2-(t+r1)/2;
        // b1 = 2*0.29*roundSize - roundSize/2; a roundSize of 10 gives 5.8 - 5 = 0.8 as the corner
        // control inset.
        float b1 = dc*2-r2;

        // This method sets its own red line color with no fill, replacing any earlier renderer
        // init.
        r.init(Color.red, (Color)null, 1);

        r.moveTo(x+roundSize, y);      
        r.curve (x+b1, y+b1, x, y+roundSize);
        r.line (x, y+height-roundSize);
        r.curve (x+b1, y+height-b1, x+roundSize, y+height);
        r.line (x+width-roundSize, y+height);
        r.curve (x+width-b1, y+height-b1, x+width, y+height-roundSize);
        r.line (x+width, y+roundSize);
        r.curve (x+width-b1, y+b1, x+width-roundSize, y);
        r.line (x+roundSize, y);     

        if (thickness > 0)
        {
            r.line(x+roundSize, y+thickness);
            r.line(x+width-roundSize, y+thickness);
            r.curve(x+width-dy1, y+dy1, x+width-thickness, y+roundSize);
        }

        r.draw();

    }



}
