/*
 * Draws each value as a cylinder. A narrow one becomes a flat parallelogram; otherwise the body is
 * extruded from a cached oval outline, plus an end cap when last is set. The oval and its cylinder
 * path are rebuilt only when width, depth or slant change. On each use they are moved into place
 * and then moved back, so the cached shapes keep their base position.
 */
package com.gp.client.chart.shape;

import com.gp.api.styles.MxMorphStyle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.swing.MxSwingCurveRenderer;

public class MxCylinder3D extends MxShape3D
{
  private MxPolygon shadePath, plainPath;
  private MxOvalPath shadeOval, plainOval;
  private MxFillStyleSolid solid = new MxFillStyleSolid();
  
  public MxCylinder3D() {}  
  
  public void draw(MxGraphics g, int x, int y1, int y2, boolean last, boolean negative, boolean first) 
  {
    // computeLayers then supplies yFirst and yFinal.
    x -= shapeWidth >> 1;
    computeLayers(x, y1, y2);
            
    // Columns narrower than 4 pixels skip the oval and are drawn as a parallelogram from yFirst to
    // yFinal, offset by depth.
    if(shapeWidth < 4) {
      g.drawParalel(x, yFirst, x, yFinal, depthX, -depthY, lineStyle, fillStyle, x, yFirst, x, yFinal, depthX, -depthY, fillStyle, true);
      return;
    }
  
    int slant = getSlant();
    
    if(fillStyle.isSolid()) {
    }
    
    if(shadeOval == null || shapeWidth != shadeOval.width ||
       depthX != shadeOval.dx || depthY != shadeOval.dy || 
       slant != shadeOval.slant)
    {
      shadeOval = new MxOvalPath(null, shapeWidth, depthX, depthY, slant);
      shadePath = shadeOval.getCylinderPath(); 
    }    
    
    drawShade(g, x, last, shadeOval, shadePath);
  }
  
  /**
   * Curve-renderer variant. A grow morph is replaced by blur or none, and the cap is drawn as a
   * closed curve. The body follows the path at yFirst, then the reversed path at yFinal, as one
   * outline.
   */
  private void drawPlain(MxGraphics g, int x, boolean last, MxOvalPath oval, MxPolygon path) 
  {
    if(g.getMorphStyle().isGrow())
      g.setMorphStyle(g.getMorphStyle().isBlur() ? MxMorphStyle.MorphStyle.BLUR : MxMorphStyle.MorphStyle.NONE);
    
    MxCurveRenderer rndr = g.getCurveRenderer();
    rndr.setMorhpPoint(x, this.yFinal);
    
    boolean reversed = yFinal < yFirst;
    if(last) {       
      int y = reversed ? yFinal : yFirst;
      oval.translate(x, y);      
      
      solid.setFillColor(!fillStyle.isVertical() ? fillStyle.getLowerColor() : fillStyle.getFillColor());
      g.setLineStyle(lineStyle);
      g.setFillStyle(reversed ? backStyle : solid);
      
      rndr.init(lineStyle == null ? null : lineStyle.color, reversed ? backStyle.getFillColor() : solid.getFillColor().brighter(), 1);
      rndr.moveTo(oval.xpoints[oval.npoints-1], oval.ypoints[oval.npoints-1]);
      rndr.followCurve(oval.xpoints, oval.ypoints, oval.npoints, false);      
      rndr.draw();      
      
      oval.translate(-x, -y);
    }    
    
    if(yFinal < yFirst)
      setFrontColor(uBound, lBound);
    else
      setFrontColor(lBound, uBound);                  
    
    setFrontColor();
    
    path.translate(x, yFirst);
    rndr.init(lineStyle == null ? null : lineStyle.color, fillStyle, 1);
    // Starts at the first path point moved by the height, so the outline opens with a straight
    // side.
    rndr.moveTo(path.xpoints[0], path.ypoints[0] + yFinal - yFirst);    
    rndr.line(path.xpoints[0], path.ypoints[0]);
    rndr.followCurve(path.xpoints, path.ypoints, path.npoints, false);    
    path.translate(0, yFinal - yFirst);
    // Reversed so the second pass runs back along the other end; it is reversed again afterwards
    // so the cached path keeps its order.
    path.revesrse();
    rndr.line(path.xpoints[0], path.ypoints[0]);
    rndr.followCurve(path.xpoints, path.ypoints, path.npoints, false);
    path.revesrse();
    rndr.close();
    if(rndr instanceof MxSwingCurveRenderer)
      ((MxSwingCurveRenderer)rndr).draw(true);
    else
      rndr.draw();
    // Undoes both moves, x plus yFirst and then yFinal - yFirst, which add up to yFinal. For
    // example, yFirst = 100 and yFinal = 40 move by 100 and then by -60, a total of 40.
    path.translate(-x, -yFinal);
  }
   
  /**
   * When last is set, the cap goes at the smaller of yFirst and yFinal. It is filled with
   * backStyle when yFinal < yFirst, and otherwise with a solid of the fill's lower colour, or of
   * the fill colour for a vertical fill. The body is then the path at yFirst extruded by yFinal -
   * yFirst.
   */
  private void drawShade(MxGraphics g, int x, boolean last, MxOvalPath oval, MxPolygon path) 
  {         
    MxCurveRenderer rndr = g.getCurveRenderer();
    rndr.setMorhpPoint(0, this.yFinal);
    
    boolean reversed = yFinal < yFirst;
    if(last) {       
      int y = reversed ? yFinal : yFirst;
      solid.setFillColor(!fillStyle.isVertical() ? fillStyle.getLowerColor() : fillStyle.getFillColor());
      oval.translate(x, y);      
      g.drawPolygon(oval, lineStyle, reversed ? backStyle : solid, oval.xpoints[0], oval.ypoints[0] - y + yFinal);
      oval.translate(-x, -y);
    }    
    
    // The front colour bounds are swapped when the cylinder runs toward smaller y.
    if(yFinal < yFirst)
      setFrontColor(uBound, lBound);
    else
      setFrontColor(lBound, uBound);                
    
    setFrontColor();

    path.translate(x, yFirst);
    g.drawPathParalel(path, 0, yFinal - yFirst, lineStyle, fillStyle);
    path.translate(-x, -yFirst);
  }
}
