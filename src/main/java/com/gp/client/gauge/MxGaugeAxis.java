/*
 * Base class for gauge axes. The constructor fixes the scale range and, when autoAdjust is set,
 * passes the data min and max to it. It then picks a tick step one decade below the span and
 * formats each produced tick value into a char array for later painting. Subclasses do the axis,
 * hand and hand-label painting, and call the helpers here to draw tick markers as lines, polygons,
 * circles or squares with optional shadow, outline and gradient fill. Polygon markers reuse one
 * cached polygon field, so marker calls on one instance share it.
 */
package com.gp.client.gauge;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxDialChartStyle;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.client.chart.axis.axis.MxScaleAxisRange;
import com.gp.client.chart.axis.axis.MxScaleLabelProducer;
import com.gp.client.chart.axis.axis.util.MxDoubleOrderedCollection;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;

public abstract class MxGaugeAxis
{
    /**
     * Natural log of 10, used to turn Math.log into a base-10 logarithm.
     */
    private static final double LOG10 = Math.log(10);

    protected MxTextRenderer textRenderer = new MxTextRenderer();
    
    protected final MxGaugeChartStyle.AxisStyle axisStyle;
    
    /**
     * Formatted tick labels, one char array per value produced in the constructor, indexed as the
     * producer's collection.
     */
    protected char[][] labelArray;
    
    protected MxScaleAxisRange range;
    
    protected NumberFormat labelFormat;
    
    protected Color defColor;
    
    protected Font font;
    
    protected MxGaugeAxis(MxGaugeChartStyle.AxisStyle axisStyle, Color defColor, Font gaugeFont, double min, double max)
    {
        this.axisStyle = axisStyle;
        // A label font on the axis style wins over the gauge font.
        this.font = axisStyle.labelFont == null ? gaugeFont: axisStyle.labelFont;
        this.defColor = defColor;
        this.range = new MxScaleAxisRange(axisStyle.labelFormat, axisStyle.parseFormat, null, true, axisStyle.scaleMin, axisStyle.scaleMax);
        // Without autoAdjust the range keeps the style's scaleMin and scaleMax, and the data min
        // and max are ignored.
        if (axisStyle.autoAdjust)
        {
            this.range.init(min, max);
        }
        
        // The step exponent is one below the decade of the span: a span of 250 gives floor(log10
        // 250) = 2, so exp is 1 and the step is 10.
        int exp = (int) Math.floor(Math.log(range.max - range.min)/LOG10) - 1;
        // An empty or inverted range (max <= min) falls back to a step of 1, so the exponent from
        // a zero or negative span is never used.
        double d = (range.max > range.min)? Math.pow(10, exp): 1;
        // The last flag is true only when min and max have opposite signs, e.g. -20..80 gives a
        // negative product.
        MxScaleLabelProducer producer = 
            new MxScaleLabelProducer(this.range, d, true, range.max*range.min<0);
        MxDoubleOrderedCollection values = new MxDoubleOrderedCollection();
        producer.produce(values, axisStyle.getConvertedLabelCount(), false);
        labelArray = new char[values.size()][];
        // The same format is kept in labelFormat so subclasses can format further values
        // consistently with the tick labels.
        labelFormat = axisStyle.labelFormat.getNumberFormat();

        for (int i = 0; i < labelArray.length; i++)
        {
            labelArray[i] = labelFormat.format(values.get(i)).toCharArray();
        }
        
    }
    
    protected abstract void paint(MxGraphics graphics);

    protected abstract void paintHand(MxGraphics g, MxGaugeChartStyle.HandStyle style, 
        MxChartModel chartModel, int radius, int offset);

    protected abstract void paintHandLabel(MxGraphics g, MxGaugeChartStyle.HandStyle style, 
        MxChartModel chartModel, int radius, int dh);
    
    
    /**
     * Resolves the color in three steps: the given color, else the axis label style's color, else
     * the default passed to the constructor.
     */
    protected Color getLabelColor(Color color)
    {
        return color != null? color: axisStyle.labelStyle.color != null? 
            axisStyle.labelStyle.color: defColor;
    }
    
    
    /**
     * Marker polygon reused across calls: created with room for eight points on the first polygon
     * marker and reset on later ones.
     */
    private FxFloatPolygon p;
    
    /**
     * Draws one tick marker from (x0,y0) to (x1,y1). Type 0 is a plain line; any other type fills
     * a four-point polygon whose form comes from tickStyle.shape. hi and hc are the x and y width
     * offsets (halved for some corners), xb/yb a base point used by shape 3 and the gradient, and
     * dx/dy the shadow offset.
     */
    protected void marker(MxGraphics g, MxGaugeChartStyle.TickStyle tickStyle, 
        int type, float hi, float hc, float x0, float y0, float x1, float y1,
            float xb, float yb, float dx, float dy)
    {
        Color c = getLabelColor(tickStyle.paint.minColor);

        if (type == 0)
        {
            // The line shadow is shifted by (dx, dy) and drawn before the tick so the tick lies
            // over it.
            if (tickStyle.paint.hasShadow())
            {
                g.setSolidLine(tickStyle.paint.shadowColor);
                g.drawLine(x0+dx, y0+dy, x1+dx, y1+dy);
            }

            g.setSolidLine(c);
            g.drawLine(x0, y0, x1, y1);
            return;
        }

        if (p == null)
        {
            p = new FxFloatPolygon(new float[8], new float[8], 0);
        }
        else
        {
            p.reset();
        }

        float hk = hc/2f;
        float hm = hi/2f;

        // Shape 1 is a band of half-width around the segment, shape 2 is half-width at (x0,y0) and
        // full width at (x1,y1), and shape 3 is a diamond with tips at both points and sides at
        // the base point plus or minus hi/hc. Other values leave the polygon without points.
        switch (tickStyle.shape.value())
        {
            case 1:
                p.addPoint(x0 + hm, y0 + hk).addPoint(x1 + hm, y1 + hk).
                    addPoint(x1 - hm, y1 - hk).addPoint(x0 - hm, y0 - hk);
                break;

            case 2:
                p.addPoint(x1 - hi, y1 - hc).addPoint(x0 - hm, y0 - hk).
                    addPoint(x0 + hm, y0 + hk).addPoint(x1 + hi, y1 + hc);
                break;

            case 3:
                p.addPoint(x0, y0).addPoint(xb + hi, yb + hc).
                    addPoint(x1, y1).addPoint(xb - hi, yb - hc);
                break;
        }

        if (tickStyle.paint.hasShadow())
        {
            // The shadow is filled with the polygon shifted by (-dx, -dy), then shifted back so
            // the main fill uses the original points.
            p.translate(-dx, -dy);
            g.setSolidFill(tickStyle.paint.shadowColor);
            g.fillPolygon(p);
            p.translate(dx, dy);

        }

        // Without an outline color the line style is set to null.
        MxLineStyle ls = tickStyle.paint.outlineColor != null ? g.getSolidLine$(tickStyle.paint.outlineColor) : null;
        g.setLineStyle(ls);
        
        MxFillStyle fs = tickStyle.paint.getFillStyle();
        // A gradient fill is mapped onto the marker's corners and base point before use; with no
        // fill style a solid fill in the label color is used.
        if (fs != null && fs.isGradient())
        {
            ((MxFillStyleGradient) fs).setTransform(x0-hm, y0-hk, x1-hm, y1-hk, x1+hm, y1+hk, xb, yb);
        }
        g.setFillStyle(fs == null ? g.getSolidFill$(c): fs);
        g.fillPolygon(p);
    }    
    
    protected void drawCircle(MxGaugeChartStyle.TickStyle tickStyle, MxGraphics g, float x0, float y0, float x1, float y1)
    {
        // The oval size is half the tick length by integer division, e.g. a length of 9 gives 4.
        int r = tickStyle.length/2;

        MxPieOval oval = new MxPieOval(Math.round(x0), Math.round(y0), r, r);

        // The circle shadow uses the style's own shadow offsets rather than any offset passed by
        // the caller.
        if (tickStyle.paint.hasShadow())
        {
            g.fillPieNew(oval, null, 0, 360, null, null, tickStyle.paint.shadowOffsetX, 
                tickStyle.paint.shadowOffsetY, tickStyle.paint.shadowColor);
        }
        
        MxFillStyle fs = tickStyle.paint.getFillStyle();
        
        g.fillPieNew(oval, null, 0, 360, 
              g.getSolidLine$(tickStyle.paint.outlineColor),
            fs == null? g.getSolidFill$(getLabelColor(tickStyle.paint.minColor)): fs, 0, 0, null);
    }
    
    /**
     * Draws a square of side 2*(length/2) centered on the rounded point: an odd length of 7 gives
     * h = 3 and a 6-pixel square. The shadow square is centered at (x0-dx, y0-dy).
     */
    protected void drawBlock(MxGraphics g, MxGaugeChartStyle.TickStyle tickStyle, float x0, float y0, float dx, float dy)
    {
        Color c = getLabelColor(tickStyle.paint.minColor);

        int h = tickStyle.length/2;

        if (tickStyle.paint.hasShadow())
        {
            g.setLineStyle(null);
            g.setFillStyle(g.getSolidFill$(tickStyle.paint.shadowColor));
            g.drawRect(Math.round(x0-dx)-h, Math.round(y0-dy)-h, h+h, h+h);
        }

        g.setLineStyle(tickStyle.paint.outlineColor != null ? g.getSolidLine$(tickStyle.paint.outlineColor) : null);
        
        MxFillStyle fs = tickStyle.paint.getFillStyle();

        if (fs != null && fs.isGradient())
        {
            ((MxFillStyleGradient) fs).setTransform(x0-h, y0-h, h+h, h+h);
        }
        
        g.setFillStyle(fs == null? g.getSolidFill$(c): fs);
        g.drawRect(Math.round(x0)-h, Math.round(y0)-h, h+h, h+h);
    }
    
    
    /**
     * Label shift from the tick ring, chosen by the minor tick placement mode and whether labels
     * sit outside. For example, in mode 2 with a major tick length of 10 and h2 = 6, outside gives
     * (10+6)/2 = 8 and inside gives (-10+6)/2 = -2. Modes other than 0 to 2 give 0.
     */
    protected final int getPlacementOffset(int h2)
    {
        boolean out = axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE;
        int deltaY = 0;
        switch (axisStyle.minorTickPlacement.value())
        {
            case 0:
                deltaY += out? h2: h2 - axisStyle.majorTick.length;
                break;
            case 1:
                deltaY += out? axisStyle.majorTick.length: 0;
                break;
            case 2:
                deltaY += out? axisStyle.majorTick.length+h2: -axisStyle.majorTick.length+h2;
                deltaY /= 2;
                break;
        }
       return deltaY;
    }
    

    /**
     * Widest limit band over every limit, taking both its min and max width; 0 when there are no
     * limits.
     */
    protected int getLimitWidth()
    {    
        int n = 0;
        for (int i = 0; i < axisStyle.limits.size(); i++)
        {
          MxGaugeChartStyle.Limit limitStyle = (MxGaugeChartStyle.Limit)axisStyle.limits.valueAt(i);
            n = Math.max(n, limitStyle.minWidth);
            n = Math.max(n, limitStyle.maxWidth);
        }
        
        return n;
    }
}
