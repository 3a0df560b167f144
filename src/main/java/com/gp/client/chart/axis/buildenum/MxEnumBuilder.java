package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.chart.axis.MxAxisView;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

import java.util.ArrayList;

/**
 * An <code>Enumeration</code> builder.
 * This class builds an enumeration implementation that can represent
 * the model. It also draws it so that multiple MxShapeRenderer can be used (overlapped)
 * or multiple Enumeration can be reused without enumerating the model everytime.
 */
public class MxEnumBuilder {
   MxAxisView view;
   /**
    * Rows [rMin, rMax) form the enumeration currently being gathered.
    */
   private int rMin = 0; //first row of the enumeration being built
   private int rMax = 0;
   private MxElementStyle.Shape lastShapeStyle;
   private MxElementStyle.Place lastPlaceStyle;
   private boolean bLastSecondYAxis=false;
   private MxElementStyle.Shape thisShapeStyle = null;
   private MxElementStyle.Place thisPlaceStyle = null;
   private boolean bThisSecondYAxis=false;
   private boolean bForceBreak; 
   /**
    * Number of enumerations committed by the current nextEnum call; they sit in enums[0..count).
    */
   private int count = 0;
   private final MxChartAxis xAxis;
   private final MxChartAxis yAxis;
   private final MxChartAxis yAxis2;
   public MxEnumInterface[] enums;
   
   
   public int zCount = 0;
   /**
    * Bounds start inverted so the first committed enumeration sets them.
    */
   public double maxY = -Double.MAX_VALUE;
   public double minY = Double.MAX_VALUE;
   public double maxY2 = -Double.MAX_VALUE;
   public double minY2 = Double.MAX_VALUE;
   
   private final int viewHeight;
   private final MxGraphics g;
   private boolean usesSecondAxis;
   
   /**
    * zCount totals the z levels of all enumerations built.
    */
   private void buildEnumerations() {
   	usesSecondAxis=false;
   	final ArrayList<MxEnumInterface> list = new ArrayList<MxEnumInterface>();
      while( hasNext() ) {
         final MxEnumInterface enumeration = next();
         zCount+=enumeration.getZIndexExtent();
         list.add(enumeration);
      }
      // This replaces the scratch array sized in the constructor, which next() reuses while
      // gathering.
      enums=list.toArray(new MxEnumInterface[list.size()]);
   }

// -- --------------------------------------------------------------------------------------------
// --                                       Construction
// -- --------------------------------------------------------------------------------------------
 /**
     * Creates a new <code>Enumeration</code> builder.
     *
     * @param g the graphics used by the enumerations
     * @param view the view providing the model and the style of the chart
     * @param xAxis  the xAxis of the chart
     * @param yAxis  the yAxis of the chart
     * @param yAxis2  the second yAxis of the chart
     * @param viewHeight the view height
     */
    public MxEnumBuilder( MxGraphics g,MxAxisView view, MxChartAxis xAxis,final  MxChartAxis yAxis,final MxChartAxis yAxis2, int viewHeight ) {
    	this.view = view;
       this.xAxis = xAxis;
       this.yAxis = yAxis;
   	this.yAxis2 = yAxis2;
      this.g = g;
      this.viewHeight = viewHeight;
      
      lastShapeStyle = view.getStyle().elements.shape;
      lastPlaceStyle = view.getStyle().elements.place;
      // Scratch space for one pass; never more enumerations than rows, since each holds at least
      // one row.
      enums = new MxEnumInterface[Math.max(0,view.getModel().getRowCount())];
      buildEnumerations();
   }

// -----------------------------------------------------------------------------------------------
//                                              Methods
// -----------------------------------------------------------------------------------------------

  private boolean hasNext() {
     return rMax < view.getModel().getRowCount();
  }

  private MxEnumInterface next() {
      nextEnum();
      // A single enumeration is returned as is; several are wrapped, copying the scratch array
      // before it is reused.
      return (count == 1) ? enums[0] : new MxEnumCollection(enums,count);
  }

  private void nextEnum(){
     MxChartModel model=view.getModel();
  	MxFrameChartStyle style=view.getStyle();
     count=0;
     int offset=model.getFirstRowIndex();
     while(rMax<model.getRowCount()) 
     { 
        thisShapeStyle = style.elements.getShapeAt( rMax+offset );
        thisPlaceStyle = style.elements.getPlaceAt( rMax+offset );
        bThisSecondYAxis = style.elements.isSecondAxis(rMax+offset);
        bForceBreak=style.elements.isForceBreak(rMax+offset);
        // A break is only allowed once the current group holds at least one row, so every
        // enumeration is non-empty.
        if ((rMin != rMax) && isBreak()){
           commit(style,model);
           break;
        } else { 
     		// Shapes that need several rows consume them together; the minimum keeps rMax within
     		// the model.
     		rMax=Math.min(rMax+thisShapeStyle.getRequiredRows(),model.getRowCount()); 
           lastShapeStyle = thisShapeStyle;
           lastPlaceStyle = thisPlaceStyle;
           bLastSecondYAxis=bThisSecondYAxis;
        }
     }
     // After the loop the current styles become the previous ones, so the trailing commit uses the
     // style of the rows it holds.
     lastShapeStyle = thisShapeStyle;
     lastPlaceStyle = thisPlaceStyle;
     bLastSecondYAxis=bThisSecondYAxis;
     if(rMin!=rMax){
	     commit(style,model);
     }
  }

  /**
   * Determines whether the model describing the arguments must be splitted
   * into two enumerations. 
   *
   * @return true if the current data are two distincts "subspace" of the chart
   */
   private boolean isBreak() {
   	// A change of Y axis, an explicit break or a change of placement always starts a new
   	// enumeration.
   	if((bLastSecondYAxis!=bThisSecondYAxis) || bForceBreak  || (thisPlaceStyle!=lastPlaceStyle)){
   		return true;
   	}
   	/*stock and bubble styles always get their own enumeration*/
   	if((thisShapeStyle.isStock())||(thisShapeStyle.isBubble())||(lastShapeStyle.isStock())||(lastShapeStyle.isBubble())) {
   		return true;
   	}
	     // Placement 0 gives each row its own enumeration; placement 3 only splits at an area;
	     // other placements split at multi-row shapes.
	     switch(thisPlaceStyle.value()) {
   	     case 0:
   	    	 return true;
   	     case 3:
   	    	 if(thisShapeStyle.isArea()||lastShapeStyle.isArea()){
   	    		 return true;
   	    	 }
   	    	 break;
   	     default:
   			if(thisShapeStyle.getRequiredRows()>1){
   				return true;	
   			}
   			break;
   		}
   	/*Area styles do no mix with Lines or shapes*/
   	if(thisShapeStyle.isArea()&&(!lastShapeStyle.isArea())){
   		return true;
   	}
   	
   	/*discrete shapes do not follow non discrete ones in the same enumeration*/
   	if((thisShapeStyle.isDiscrete()&&(!lastShapeStyle.isDiscrete()))){
   		return true;
   	}
	return false;
   }


   /**
   * Creates a new enumeration from the current data and
   * prepares for the next one.
   *
   * @return the enumeration of the rows from rMin to rMax
   */
  private MxEnumInterface newEnum(MxFrameChartStyle style, MxChartModel model) {
  
  		int place=lastPlaceStyle.value();
  		MxChartAxis yMAxis=bLastSecondYAxis?yAxis2:yAxis;
  		if(yMAxis==yAxis2){
  			usesSecondAxis=true;
  		}
      if(lastShapeStyle.isStock()) {
         return new MxStockEnumeration( style, model, rMin, rMax, xAxis, yMAxis, viewHeight, g );
      }
      if(lastShapeStyle.isBubble()) {
          return new MxBubbleEnumeration( style, model, rMin, rMax, xAxis, yMAxis, viewHeight, g ); 
      }
      // Multi-row shapes cannot be stacked or shown as percentages, so placements 1 and 2 fall
      // back to the default.
      if(lastShapeStyle.getRequiredRows()>1){
      	switch(place){
             case 1:
             case 2:
   				place=0;
                 break;
             default:
             	break;
   		}
      }
      switch(place){
         case 1:
            return new MxStackedEnumeration( style, model, rMin, rMax, xAxis, yMAxis, viewHeight, g, false );
         case 2:
            return new MxPercentEnumeration( style, model, rMin, rMax, xAxis, yMAxis, viewHeight, g, false );
         case 3:
            return new MxClusteredEnumeration( style, model, rMin, rMax, xAxis, yMAxis, viewHeight, g, false );
         default:
   	            return new MxDefaultEnumeration( style, model, rMin, rMax, xAxis, yMAxis, viewHeight, g );
   		}
   }


   private void commit(MxFrameChartStyle style, MxChartModel model){
   	final MxEnumInterface a1=newEnum(style,model);
   	// Each enumeration widens the bounds of the Y axis it was built against.
   	if(!bLastSecondYAxis){
            minY=Math.min(a1.getMinY(),minY);
            maxY=Math.max(a1.getMaxY(),maxY);
        }else{
            minY2=Math.min(a1.getMinY(),minY2);
            maxY2=Math.max(a1.getMaxY(),maxY2);        	
        }
        enums[count++]=a1;
        // The next enumeration starts where this one ended.
        rMin = rMax;
   }
   
   public boolean usesSecondAxis(){
   		return usesSecondAxis;
   }
}
