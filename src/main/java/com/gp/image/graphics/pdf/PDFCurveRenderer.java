/*
 * Turns relative path commands into absolute points on the graphics' shared PDFShape, keeping the
 * current point in x and y. An init overload must come first: it sets the fill and line style,
 * writes them to the PDF stream and pushes shape state; draw then fills, using the close flag, and
 * pops that state.
 */
package com.gp.image.graphics.pdf;

import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

public class PDFCurveRenderer extends MxCurveRenderer{

    private final PDFGraphics g;
    private final PDFShape shape;
    private float x, y;
    private boolean closed = false;
    
    public PDFCurveRenderer(PDFGraphics g){
    	this.g = g;
    	shape = g.shape;
    }
	
    public MxGraphics getGraphics(){return g;}
    
    public void moveTo(float x, float y) {
    	super.moveTo(x,y);
    	// moveTo is absolute; offsets passed to lineTo, curveTo and cubicTo are added to the
    	// stored point.
    	shape.move(this.x=x,this.y=y);
    }
    
    public void lineTo(float x , float y) {
    	shape.line(this.x+=x,this.y+=y);
    }
    
    /**
     * Converts a quadratic with control offset (x1,y1) and end offset (x2,y2) to a cubic whose
     * controls lie 2/3 of the way from each end toward the quadratic control, e.g. x=0, x1=3, x2=3
     * gives 2, 4 and 6.
     */
    public void curveTo(float x1, float y1, float x2, float y2){
		float b1x = x+(2*x1+0)/3;
		float b2x = x + ((x1+x2)/3 + (2*x1+0)/3);
		float b3x = x + (x1+x2);
		
		float b1y = y+(2*y1+0)/3;
		float b2y = y + ((y1+y2)/3 + (2*y1+0)/3);
		float b3y = y+(y1+y2);
		
    	shape.cubic(b1x,b1y,b2x,b2y,x = b3x,y = b3y);
    }
    
	public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		// Each offset is relative to the previous point in the chain, not to the start.
		float b1x = x+x1;
		float b2x = b1x + x2;
		float b3x = b2x + x3;

		float b1y = y+y1;
		float b2y = b1y + y2;
		float b3y = b2y + y3;

		shape.cubic(b1x,b1y,b2x,b2y,x = b3x,y = b3y);
	}
    
    public void close(){
    	closed = true;
    }
    
    public void draw(){
    	// Pops the state pushed by _init, so each draw pairs with one init.
    	g.fill(closed);
    	shape.popState();
    }
    
   	public void init(Color foreColor,Color backColor,int lineWidth){
   		if(backColor!=null)
   			g.setSolidFill(backColor);
   		else 
   			g.setFillStyle(null);
   		
   		_init( foreColor,0, lineWidth);
   	}
   	
	public void init(Color foreColor, MxFillStyle bkFill, int lineWidth){	
		g.setFillStyle(bkFill);
  		_init( foreColor,0, lineWidth);
	}
   	
   	public void init(Color color,int lineStroke, int lineWidth) {

   		g.setFillStyle(null);

   		_init(color,lineStroke,lineWidth);   	
   	}
   	
   	private void _init(Color color, int lineStroke, int lineWidth){
  		if (color != null){
   			g.getSolidLine().color = color;
   			g.setLineStyle(g.getSolidLine());
   		}
   		else
   			g.setLineStyle(null);
  		
		setLineWidth(lineWidth);
		setLineStroke(lineStroke);

		// Resets the flag so a close from the previous path does not carry into this one.
		closed = false;

		PDFStyle.write(g.pdfStream, g.lineStyle, g.fillStyle);

		shape.pushState();
		shape.lineWidth(lineWidth);
    	shape.lineStroke(lineStroke, lineWidth);
   	}
}
