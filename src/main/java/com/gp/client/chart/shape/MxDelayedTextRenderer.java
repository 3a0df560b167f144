/*
 * Configures one text renderer for data labels at a time and either draws it at once or queues it
 * with its box for a later flush. Setters and compute create the renderer on demand through
 * check(). A deferred draw hands the renderer to the queue and clears it, so the next label gets a
 * fresh one. flush paints the queue in insertion order. requiredWidth and requiredHeight read the
 * renderer that a setter or compute has already created.
 */
package com.gp.client.chart.shape;

import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxRendererInterface;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

public class MxDelayedTextRenderer implements MxRendererInterface{
  
  private final MxChartStyle style;
  /**
   * Renderer for the label being configured; it is null until the first setter or compute, and
   * null again after each deferred draw.
   */
  private MxTextRenderer current;  
  /**
   * Queued DataLabelRenderer entries in draw order, read by flush.
   */
  private ArrayList list = new ArrayList();  
  private final boolean isImmediate;
  
  public MxDelayedTextRenderer(MxChartStyle style, boolean immediate){
    this.style = style;
    this.isImmediate = immediate;
  }
  
  public void draw(MxGraphics graphics, int x, int y, int width, int height, Color baseColor) {    
    if (this.isImmediate) {
      current.draw(graphics, x, y, width, height, baseColor);
    } else {
      // Clearing current leaves the queued entry as the only holder of this renderer, so the next
      // label's setter builds a new one instead of reconfiguring the queued one.
      list.add(new DataLabelRenderer(this.current, x, y, width, height, baseColor));
      this.current = null;
    }
  }
  
  public void flush (MxGraphics graphics) {
    DataLabelRenderer.paint(graphics, list);
  }
  
  public int requiredWidth() {
    return this.current.requiredWidth();
  }
  public int requiredHeight() {
    return this.current.requiredHeight();
  }
  public void compute() {
    check();
    this.current.compute();
  }
  public void setText(String text) {
    check();
    this.current.setText(text);
  }
  public void setAlighH(int alignh) {
    check();
    this.current.setAlignH(alignh);
  }
  public void setAlighV(int alignv) {
    check();
    this.current.setAlignV(alignv);
  }
  public void setAlignH(MxStandardConstants.HAlignment alignh) {
    check();
    this.current.setAlignH(alignh);
  }
  public void setAlignV(MxStandardConstants.VAlignment alignv) {
    check();
    this.current.setAlignV(alignv);
  }
  public void setFontMetrics(FontMetrics metrics) {
    check();
    this.current.setFontMetrics(metrics);
  }
  public void setMaximumWidth(int width) {
    check();
    this.current.setMaximumWidth(width);
  }
  public void setMaximumHeight(int height) {
    check();
    this.current.setMaximumHeight(height);
  }
  
  private void check () {
    if (this.current == null) {
      this.current = style.dataLabels.newTextRenderer();
    }
  }
  
  private final static class DataLabelRenderer {
    
    private final MxTextRenderer rndr;
    private final int x;
    private final int y;
    private final int width;
    private final int height;    
    private final Color color;
    
    public DataLabelRenderer (MxTextRenderer rndr, int x, int y, int width, int height, Color color) {
      // A box narrower than the text is widened on both sides: required 50 and width 30 give delta
      // 20, so x moves left by 10 and width becomes 50. An odd delta puts the extra pixel on the
      // right.
      int delta = Math.max(0, rndr.requiredWidth() - width);  
      
      this.rndr = rndr;
      this.x = x - delta/2;
      this.y = y;
      this.width = width + delta;
      this.height = height;
      this.color = color;
    }
    
    protected void paint (MxGraphics graphics) {
      // Zero-sized boxes are skipped, but commit still runs for every entry.
      if (this.width != 0 && this.height != 0) {
        this.rndr.draw(graphics, this.x, this.y, this.width, this.height, this.color);
      }         
      graphics.commit();
    }
    
    public static void paint (MxGraphics graphics, List list) {
      
      // Both indices are set to Integer.MIN_VALUE once, before any queued label is painted.
      graphics.setColIndex(Integer.MIN_VALUE);
      graphics.setRowIndex(Integer.MIN_VALUE);
      
      int size = list.size();
      
      for (int i = 0; i < size; i++) {
        ((DataLabelRenderer) list.get(i)).paint(graphics);
      }
    }
    
  }
    

}
