/*
 * Draws column and bar charts. init takes the y range over every non-NaN cell. draw picks one of
 * two modes: when each series uses two rows, every row pair becomes floating columns on its own
 * level; otherwise all rows share one level and rise from the zero baseline. Each level follows
 * the same order: startLevel, setShape, the columns, then close. Columns are visited right to left
 * unless the x axis is reversed.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

/**
 * <code>Enumeration</code> for column and bar charts
 */
public class MxColumnEnumeration extends MxEnumeration {
   /**
    * Rows per series, given by the caller. Only 2 selects paired floating columns, and any other
    * value selects single columns.
    */
   private final int requiredRows;

   public MxColumnEnumeration( MxFrameChartStyle style, MxChartModel model, int rStart, int rStop, MxChartAxis xAxis,
                                     MxChartAxis yAxis, int viewHeight, MxGraphics g, int requiredRows ) {
      super( style, model, rStart, rStop, xAxis, yAxis, viewHeight, g );
      this.requiredRows = requiredRows;
   }

   /**
    * init
   */
   @Override
public void init() {
    for( int c = colFrom; c<colTo; c++ ) {
       for( int r = rowFrom; r<rowTo; r++ ) {
          double value = model.valueAt( r, c );
          if( !Double.isNaN( value ) ) {
             minY = Math.min( value, minY );
             maxY = Math.max( value, maxY );
          }
       }
    }
   }

   /**
   * {@inheritDoc}
   */
   @Override
public void draw(MxGraphics g, MxShapeRenderer shapeDrawer, int level, boolean active) {
      if( requiredRows==2 ) {
         draw2( g, shapeDrawer, level, active );
      } else {
         draw1( g, shapeDrawer, active );
      }
   }

   private void draw1( MxGraphics g, MxShapeRenderer shapeDrawer, boolean active ) {
      shapeDrawer.startLevel( xAxis, yAxis, 0, 1, valueFormat );
      // The one level uses the shape of rowFrom for every row.
      shapeDrawer.setShape( model, rowFrom );
      // Read after startLevel. In single mode, every column spans from its value to this baseline.
      final int zeroY=shapeDrawer.getZeroY();
      // An axis that is not reversed is drawn from the last column to the first.
      if(!xAxis.isReversed()){
	      for( int c=colTo-1; c>=colFrom; c-- ) {
	         draw1( g, shapeDrawer,zeroY ,c, active);
	      }
      }else{
	      for( int c=colFrom; c<colTo; c++ ) {
	         draw1( g, shapeDrawer,zeroY ,c, active);
	      }
      } 
      shapeDrawer.close(g);
   }

   protected void draw1( MxGraphics g, MxShapeRenderer shapeDrawer,final int zeroY, int c, boolean active ) {
      for( int r=rowFrom; r<rowTo; r++ ) {
         double value = model.valueAt( r, c);
         if( !Double.isNaN( value ) ) {
         	
            // The end face is drawn for either sign, as for the floating columns of draw2.
            shapeDrawer.drawColumn( g, model,  getPositionX( c ), getPositionY(value), zeroY,c, r, true, getDataLabel( r, c ), active );
         }
      }
   }

   private void draw2( MxGraphics g, MxShapeRenderer shapeDrawer, int level, boolean active ) {
      // Takes pairs from the top down. With rowFrom 0 and rowTo 6, r is 4, 2 and 0, and each pair
      // gets its own level and shape. With rowTo 5, r is 3 and 1, so row 0 starts no pair.
      for( int r=rowTo-2; r>=rowFrom; r-=2 ) {
         shapeDrawer.startLevel( xAxis, yAxis, 0, 1, valueFormat );
         shapeDrawer.setShape( model, r );
         if(!xAxis.isReversed()){
	         for( int c=colTo-1; c>=this.colFrom; c-- ) {
	            draw2( g, shapeDrawer, r, c, active );
	         }
         }else{
	         for( int c=colFrom; c<this.colTo; c++ ) {
		            draw2( g, shapeDrawer, r, c, active );
		         }        	
         }
         
         shapeDrawer.close(g);
      }
   }
   
    /**
     * Called with the row as col and the column as index.
     */
    protected void draw2( MxGraphics g, MxShapeRenderer shapeDrawer, int col, int index, boolean active ) {
       double value = model.valueAt( col, index );
       // The column's other end is the next row's value. It is NaN when col is the model's last
       // row.
       double value2 =(col<(model.getRowCount()-1))?model.valueAt(col+1,index):Double.NaN;
       
       if( !Double.isNaN( value ) ) {
		shapeDrawer.drawColumn( g, model, getPositionX( index ), getPositionY(value), getPositionY(value2), index, col,true, getDataLabel(col, index), active );
       }
    }
}
