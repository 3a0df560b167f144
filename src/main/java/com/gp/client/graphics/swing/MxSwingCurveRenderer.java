/*
 * Draws curves with Java2D by building a GeneralPath from relative pen moves, then filling and
 * stroking it on the graphics object's Graphics2D. Callers pick colors and stroke with an init
 * method, start a path with moveTo, extend it with lineTo, curveTo and cubicTo, may close it, and
 * finish with draw.
 */
package com.gp.client.graphics.swing;

import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;

public class MxSwingCurveRenderer extends MxCurveRenderer{

    private MxAWTGraphics graphics;

    public MxSwingCurveRenderer(MxAWTGraphics graphics){
        this.graphics=graphics;
    }

    // API plumbing ----------------------------------------------------------

    public void moveTo(float dx,float dy){
        super.moveTo(dx,dy);
        // moveTo takes absolute coordinates and discards the previous path; later segments are
        // offsets from the current point.
        thisX=dx;
        thisY=dy;
        path.reset();
        path.moveTo(thisX,thisY);
    }

    public void lineTo(float dx,float dy){
        thisX+=dx;
        thisY+=dy;
        path.lineTo(thisX,thisY);
    }

    public void curveTo(
        float dx1,float dy1,
        float dx2,float dy2
    ){
        // The control point is relative to the current point and the end point to the control
        // point, e.g. from (10,10), curveTo(5,0,5,5) gives control (15,10) and end (20,15).
        float cubx=dx1+thisX;
        float cuby=dy1+thisY;
        thisX=cubx+dx2;
        thisY=cuby+dy2;
        path.quadTo(cubx,cuby,thisX,thisY);
    }

    public void cubicTo(
        float dx1,float dy1,
        float dx2,float dy2,
        float dx3,float dy3
    ){
        // Each of the three points is an offset from the one before it.
        float cubx0=dx1+thisX;
        float cuby0=dy1+thisY;
        float cubx1=dx2+cubx0;
        float cuby1=dy2+cuby0;
        thisX=cubx1+dx3;
        thisY=cuby1+dy3;
        path.curveTo(cubx0,cuby0,cubx1,cuby1,thisX,thisY);
    }

    public final void draw(){
        draw(false);
    }

    public void draw(boolean imageMap){
        Graphics2D g2=graphics.getGraphics();
        graphics.setPen(lineStroke,lineWidth);
        if(fillColor!=null){
            g2.setPaint(fillColor);
            g2.fill(path);
            // Only filled paths go into the image map, so stroke-only curves are not clickable.
            if(imageMap){
                graphics.getImageMap().addPath(graphics,path);
            }
        }
        if(lineColor!=null){
            g2.setPaint(lineColor);
            g2.draw(path);
        }
        // Restores a 1-pixel pen after the stroke that setPen applied.
        graphics.setPenWidth(1);
    }

    public void init(Color lineColor,MxFillStyle fillColor,int lineWidth){
        this.lineColor=lineColor;
        this.fillColor=fillColor==null?null:fillColor.getPaint();
        super.setLineWidth(lineWidth);
        super.setLineStroke(0);
    }

    public void init(Color lineColor,Color fillColor,int lineWidth){
        this.lineColor=lineColor;
        this.fillColor=fillColor;
        super.setLineWidth(lineWidth);
        super.setLineStroke(0);
    }

    public void init(Color lineColor,int lineStroke,int lineWidth){
        this.lineColor=lineColor;
        this.fillColor=null;
        super.setLineWidth(lineWidth);
        super.setLineStroke(lineStroke);
    }

    public void close(){
        path.closePath();
    }

    // implementation ------------------------------------------------------------
    private float thisX;
    private float thisY;
    private GeneralPath path=new GeneralPath();
    private Paint lineColor=Color.black;
    private Paint fillColor;
}
