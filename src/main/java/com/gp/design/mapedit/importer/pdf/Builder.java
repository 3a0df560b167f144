/*
 * Turns the path calls from Parser into FxMapArea polygons collected in one FxMapRoot. load builds
 * the parser, runs process and returns the root. move adds any open area and starts a new one,
 * line appends points, and stroke adds the area and clears it. The three curve forms keep only
 * their end point, so curves become straight segments.
 */
package com.gp.design.mapedit.importer.pdf;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapRoot;

import java.io.IOException;

public class Builder extends Parser {
  private final FxMapRoot model=new FxMapRoot();
  private FxMapArea area;
  
  public static FxMapRoot load(String url) throws IOException {
    Builder builder=new Builder(url);
    builder.process();
    // An area still open when the content ends, with no closing stroke after its last move, is
    // added here so it is not lost.
    if (builder.area!=null) {
      builder.model.add(builder.area);
    }
    return builder.model;    
  }
  
  public Builder(String url) throws IOException {
    super(url);    
  }  
  protected void line(float x,float y) {
    area.addPoint(x,y);
  }
  protected void move(float x,float y) {
    // close old area
    if (area!=null) {
      model.add(area);
    }
    
    // start new area
    area=new FxMapArea();
    area.addPoint(x,y);
  }
  protected void fill() {
    
  }
  protected void stroke(boolean fill) {
    if (area!=null) {
      model.add(area);
    }
    area=null;
  
  }
  protected void curve(float x1,float y1,float x2,float y2,float endx,float endy) {
    line(endx,endy);
  }
  protected void curveV(float x1,float y1,float endx,float endy) {
    line(endx,endy);
  }
  
  protected void curveY(float x1,float y1,float endx,float endy) {
    line(endx,endy);
  }
}
