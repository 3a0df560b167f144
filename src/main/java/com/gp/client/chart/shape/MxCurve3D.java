/*
 * Collects a series' points; at close in 3D mode, turns them into a curve whose points are passed
 * one by one to the inherited segment drawing before the inherited close runs. A helper outlines a
 * curved ribbon with depth, and path draws the thick line as a curve.
 */
package com.gp.client.chart.shape;

import com.gp.client.awt.MxPolygon;
import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxGraphics;

public class MxCurve3D extends MxSegment3D
{
  private MxCurveBuilder builder;
  
  public MxCurve3D() {}
  
  /**
   * The builder is created on first use and kept for later series.
   */
  public void draw3D(MxGraphics g, int x, int y) 
  {
    if(this.builder == null)
      this.builder = new MxCurveBuilder();
    
    this.builder.addPoint(x, y);    
  }
  
  public void close(MxGraphics g) 
  {    
    // newCurve is called before the builder's npoints, xpoints and ypoints are read, and each
    // coordinate is rounded to an int.
    if(!use2d() && this.builder != null) {
      this.builder.newCurve();
      
      for(int i=0; i<this.builder.npoints; i++) 
        super.draw3D(g, Math.round(this.builder.xpoints[i]), Math.round(this.builder.ypoints[i]));
      
      this.builder.reset();
    }
    
    super.close(g);
  }
  
  /**
   * Outlines a ribbon: first the curve along poly, then the same points reversed and shifted by
   * depthX and -depthY, joined and closed. poly is left reversed and translated. Fewer than two
   * points draw nothing, and exactly two are joined by straight lines.
   */
  private void draw3DCurve(MxGraphics g, MxPolygon poly) 
  {
    MxCurveRenderer rndr = g.getCurveRenderer();
    
    if(poly.npoints > 1) {
      rndr.init(lineStyle == null ? null : lineStyle.color, fillStyle.color, 1);
      
      rndr.moveTo(poly.xpoints[0], poly.ypoints[0]);
      
      if(poly.npoints == 2) {
        rndr.line(poly.xpoints[1], poly.ypoints[1]);
      } else {
        rndr.followCurve(poly.xpoints, poly.ypoints, poly.npoints, false);
      }
      
      poly.revesrse();
      poly.translate(depthX, -depthY);
  
      rndr.line(poly.xpoints[0], poly.ypoints[0]);
      
      if(poly.npoints == 2) {
        rndr.line(poly.xpoints[1], poly.ypoints[1]);
      } else {
        rndr.followCurve(poly.xpoints, poly.ypoints, poly.npoints, false);
      }
      
      rndr.close();
      rndr.draw();      
    }  
  }
  
  protected void path(MxGraphics g, int[] x, int[] y, int f, int l, int dx, int dy, int p1, int p2) {
    g.drawThickCurve(x, y, f, l, lineStroke, dx, dy);
  }
}
