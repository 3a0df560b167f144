/*
 * Enumerates line and area series. init takes the y range over the non-NaN cells of rows clamped
 * to the model. Each row counts as one z level. draw hands the level to enumerateLevel from
 * rowFrom with a step of 1, and the per-point draw either ends the renderer's run on a missing
 * value or draws a point or a floating segment.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

/**
 * <code>Enumeration</code> for default line and area charts
 */
public class MxDefaultEnumeration extends MxEnumeration {
   public MxDefaultEnumeration( MxFrameChartStyle style, MxChartModel model, int rStart, int rStop, MxChartAxis xAxis,
                                     MxChartAxis yAxis, int viewHeight, MxGraphics g ) {
      super( style, model, rStart, rStop, xAxis, yAxis,  viewHeight, g );
   }

//MxEnumeration methods
   /**
    * init
    */
   @Override
public void init() {
      /*enumerate every row*/
      int rowCount=Math.min(rowTo, model.getRowCount());
      for(int c=colFrom;c<colTo;c++){
         for(int p0=rowFrom;p0<rowCount;p0++){
            double v=model.valueAt(p0,c);
            if(!Double.isNaN(v)){
               minY=Math.min(v,minY);
               maxY=Math.max(v,maxY);
            }
         }
      }
   }

   /**
   * {@inheritDoc}
   */
   @Override
public int getZIndexExtent(){
      // One z level per row, so rows 2 to 5 (rowTo 5) give 3.
      return  rowTo-rowFrom;
   }

   /**
   * {@inheritDoc}
   */
   @Override
public void draw(MxGraphics g, MxShapeRenderer shapeDrawer, int level, boolean active) {
      enumerateLevel( g, shapeDrawer, rowFrom, level, 1, active );
   }

   @Override
protected void draw(MxGraphics g,MxShapeRenderer shapeDrawer , int col, int index, boolean active ) {
      double value = model.valueAt( col, index );
    // A missing value ends the current run by closing the renderer, rather than drawing anything
    // at that point.
    if( Double.isNaN( value ) ) {
      shapeDrawer.close(g);
    } else {
   	int xPos = getPositionX( index );
      // The shape is looked up with the model's first-row offset. Single-row shapes, and the
      // model's last row, draw a point. Otherwise the point floats between this row's value and
      // the next row's value.
      if( style.elements.getShapeAt( col+model.getFirstRowIndex() ).getRequiredRows()==1 || col==model.getRowCount()-1 ) {
         shapeDrawer.draw(g, model, xPos, getPositionY(value), index, col,getDataLabel( col, index ), active );
      } else {
        shapeDrawer.drawFloating( g,model, xPos, getPositionY(value), getPositionY( model.valueAt(col+1, index) ), index, col,getDataLabel( col, index ), active );
      }
    }
   }
}
