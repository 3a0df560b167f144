/*
 * Draws clustered bars and columns. init counts the discrete shapes in the row range to get the
 * cluster depth, which is the number of side-by-side slots. draw opens one renderer level with
 * that depth, draws the rows before firstNonShapeRow column by column with one slot per row, and
 * then draws each later row as its own level. init must run before draw, because depth and
 * firstNonShapeRow are read there.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

/**
 * Enumeration for clustered bar and column charts
 */
public class MxClusteredEnumeration extends MxDefaultEnumeration {
   /**
    * Number of discrete shapes between rowFrom and rowTo, counted once per shape rather than once
    * per row. It is never below 1.
    */
   private int depth;
   private final boolean isXYReversed;

   public MxClusteredEnumeration( MxFrameChartStyle style, MxChartModel model, int rStart, int rStop, MxChartAxis xAxis,
                                     final MxChartAxis yAxis, int viewHeight, MxGraphics g, boolean isXYReversed ) {
      super( style, model, rStart, rStop, xAxis, yAxis, viewHeight, g );
      this.isXYReversed = isXYReversed;
   }

//MxEnumeration methods
   /**
    * init
    */
   @Override
public void init() {
      super.init();
      computeFirstNonShapeRow();
      depth=0;
      MxElementStyle.Shape st;
      // st is assigned in the body before the step expression reads it, so each pass skips all the
      // rows its shape needs. With shapes needing 2 rows and then 1 row, starting at row 0, the
      // loop visits rows 0 and 2.
      for(int r=rowFrom;r<rowTo;r+=st.getRequiredRows()){
         st=style.elements.getShapeAt(r);
         if(st.isDiscrete()){
            depth++;
         }
      }
      // With no discrete shapes the depth is kept at 1, so startLevel still receives one slot.
      if(depth==0){
         depth=1;
      }
   }

   /**
     * getZIndexExtent. Always 1
     */
   @Override
public final int getZIndexExtent() {
      // Overrides the base's rowTo-rowFrom, so the builder counts the whole cluster as a single z
      // level.
      return 1;
   }

   /**
   * {@inheritDoc}
   */
   @Override
public void draw(MxGraphics g, MxShapeRenderer shapeDrawer, int level, boolean active) {
      shapeDrawer.startLevel( xAxis, yAxis, level, depth, valueFormat );
      // Rows before firstNonShapeRow are drawn as clustered shapes; the remaining rows are drawn
      // one level for each shape, stepped by its required rows.
      if( firstNonShapeRow > rowFrom ) {
       enumerateShapes( g, shapeDrawer, level, firstNonShapeRow, active );
      }
      for( int r0 = firstNonShapeRow; r0<rowTo; r0+=style.elements.getShapeAt(r0).getRequiredRows() ) {
       enumerateLevel( g, shapeDrawer, r0, level, 1, active );
      }
   }

   private void enumerateShapes( MxGraphics g, MxShapeRenderer shapeDrawer, int level,  int end, boolean active ) {
   	// Slots run in reverse whenever x and y are swapped, and otherwise only when the frame's
   	// xDepth is negative.
   	final boolean invertYValues = isXYReversed ? true : (style.frame.xDepth<0);
   	// The columns are walked from last to first when the x axis is not reversed (swapped x and y)
   	// or when isColReversed is set (normal layout).
   	if(isXYReversed?!xAxis.isReversed():isColReversed){
   		for( int c = colTo-1; c>=colFrom; c-- ) {
   			enumrows( g, shapeDrawer, c, invertYValues, end, active );
   		}
   	}else{
   		for( int c = colFrom; c<colTo; c++ ) {
   			enumrows( g, shapeDrawer, c, invertYValues, end, active );
   		}
   	}
   }

   private void enumrows( MxGraphics g,MxShapeRenderer shapeDrawer,final int c,boolean invertYValues,int end, boolean active ) {
       int r = 0;
       if( invertYValues ) {
           // Walks down from end-1 and gives slots depth-1, depth-2 and so on. When the row above
           // belongs to a multi-row shape, r0-1 is drawn so the pair is read from its first row.
           // With depth 3, the slots are 2, 1 and 0.
           for( int r0 = end-1;r0>=rowFrom;r0-=(style.elements.getShapeAt(r0)).getRequiredRows() ) {
               if( r0>rowFrom && style.elements.getShapeAt( r0-1 ).getRequiredRows()>1 ) {
                   draw( g,shapeDrawer,r0-1,c,depth-(++r), active );
               } else {
                   draw( g,shapeDrawer,r0,c,depth-(++r), active );
               }
           }
       } else {
           for( int r0 = rowFrom;r0<end;r0+=(style.elements.getShapeAt(r0)).getRequiredRows() ) {
               draw( g,shapeDrawer,r0,c,r++, active );
           }
       }
   }

/**
 * Here col is the row and index is the column. Only discrete shapes with a non-NaN value are
 * drawn.
 */
protected void draw(MxGraphics g,MxShapeRenderer shapeDrawer,int col,int index,int level, boolean active ) {
      if(style.elements.getShapeAt( col+model.getFirstRowIndex() ).isDiscrete() ) {
         double value = model.valueAt( col, index );
        
         if( !Double.isNaN( value ) ) {
         	shapeDrawer.setShape( model, col );
         	final int xPos = getPositionX( index );
         	final int yPos=getPositionY(value);
         	
            // A single-row shape, or the model's last row, gets a plain shape. Otherwise a
            // floating shape runs from this row's value to the next row's value.
            if( style.elements.getShapeAt( col ).getRequiredRows()==1 || col==model.getRowCount()-1 ) {
               shapeDrawer.draw(g, model, xPos, yPos, index, col, level,getDataLabel( col, index ), active );
            } else {
               shapeDrawer.drawFloating( g,model, xPos, yPos, getPositionY( model.valueAt(col+1, index) ), index, col, level,getDataLabel( col, index ), active );
            }
         }
      
      }
   }
}
