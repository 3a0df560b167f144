/*
 * Reads bubble series as pairs of rows, a y value followed by a size. init collects the y range
 * and the largest size, and draw turns each point into a bubble whose size is divided by that
 * largest size, so init must run before draw. Level drawing goes through enumerateLevel, starting
 * at rowFrom with a step of 1.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

/**
 * An Enumeration for bubble charts
 */
public class MxBubbleEnumeration extends MxEnumeration {
   /**
    * Largest non-NaN size seen by init. It stays 0 when there is none, and draw then passes sizes
    * on without dividing them.
    */
   private double bubble;

   public MxBubbleEnumeration( MxFrameChartStyle style, MxChartModel model, int rStart, int rStop, MxChartAxis xAxis,
                                      MxChartAxis yAxis, int viewHeight, MxGraphics g) {
      super( style, model, rStart, rStop, xAxis, yAxis, viewHeight, g );
   }

//MxEnumeration methods
   @Override
public void init(){
      /*enumerate every row*/
      bubble = 0d;
      // Limits the scan to rows the model really has, so rowTo may safely run past the model.
      int rowCount=Math.min(rowTo, model.getRowCount());
      for(int c=colFrom;c<colTo;c++){
         for(int p0=rowFrom;p0<rowCount;p0++){
            double v=model.valueAt(p0,c);
            if(!Double.isNaN(v)){
               minY=Math.min(v,minY);
               maxY=Math.max(v,maxY);
               // Steps onto the size row. Together with the loop's own increment, rows are taken
               // two at a time: with rowFrom 0, rows 0, 2 and 4 give y values and rows 1, 3 and 5
               // give sizes.
               p0++;
               // A value on the last row has no size row after it, so the scan of this column
               // stops.
               if(p0==rowCount){
                  break;
               }
               v=model.valueAt(p0,c);
               if(!Double.isNaN(v)){
                  bubble=Math.max(bubble,v);
               }
            } else {
               // A missing value's size row is skipped too.
               p0++;
            }
         }
      }
   }

   protected void draw(MxGraphics g,MxShapeRenderer shapeDrawer,int col,int index, boolean active){
      int rowCount=Math.min(rowTo, model.getRowCount())-rowFrom;
      
   
      double value1 = model.valueAt(rowFrom,index);
      // A missing y value becomes Integer.MAX_VALUE, and the bubble is still handed to the
      // renderer.
      int  ypos = Double.isNaN(value1) ? Integer.MAX_VALUE : getPositionY(value1);
      /*find next value*/
      double value2 =(rowFrom+1<model.getRowCount())?model.valueAt(col+1,index):0d;
      if(Double.isNaN(value2)){
         value2=0d;
       }
      // Scales the size against the largest one, so with bubble 8 a size of 4 becomes 0.5.
      if(bubble!=0d){
         value2/=bubble;
      }
      shapeDrawer.drawBubble(g, model, getPositionX(index), ypos, (float)value2, index, col, getDataLabel(rowFrom, index), active);
   }

   public void checkCurve()
   {
   }

   public void draw(MxGraphics g, MxShapeRenderer shapeDrawer, int level, boolean active) {
   	enumerateLevel(g, shapeDrawer, rowFrom, level, 1, active);
   }

   public void checkLines(int level) {
   }

   public void checkDataLabels(int level) {
   }
}
