/*
 * Groups several enumerations so they can be used as one. init, draw, checkCurve and
 * setColReversed are passed to each member in insertion order. The y range is folded over the
 * members, and the z extent is 1 while bIsSingleRow is true.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.client.graphics.MxGraphics;

/**
 * EnumerationCollection
 */
public class MxEnumCollection implements MxEnumInterface {
   private MxEnumInterface[] enums;
   private int count=0;
   private boolean bIsSingleRow=true;
   private double min=Double.MAX_VALUE,max=-Double.MAX_VALUE;
   
   public MxEnumCollection(int count) {
      enums=new MxEnumInterface[count];
   }

   /**
    * Copies only the first count references. MxEnumBuilder refills the same array for each group,
    * so the copy keeps this group's members.
    */
   public MxEnumCollection(MxEnumInterface[] items, int count) {
      enums=new MxEnumInterface[count];
      System.arraycopy(items,0,enums,0,count);
      this.count=count;
   }

   public void add(MxEnumInterface e) {
      // A full array doubles its capacity, for example 4 slots become 8, before the new item is
      // stored.
      if(count==enums.length) {
         MxEnumInterface[] tmp=new MxEnumInterface[enums.length*2];
         System.arraycopy(enums,0,tmp,0,enums.length);
         enums=tmp;
      }
      enums[count++]=e;
   }

   public int size() {
      return count;
   }

   public MxEnumInterface get(int index) {
      return enums[index];
   }

   public double getMinY() {
      // An empty collection returns Double.MAX_VALUE here and -Double.MAX_VALUE from getMaxY.
      // These match the builder's starting bounds, so folding them in changes nothing.
      double min=Double.MAX_VALUE;
      for(int c=0;c<count;c++) {
         min=Math.min(enums[c].getMinY(),min);
      }
      return min;
   }

   public void checkCurve()
   {
       for(int c=0;c<count;c++)
       {
           enums[c].checkCurve();
       }
   }

   public double getMaxY() {
      double max=-Double.MAX_VALUE;
      for(int c=0;c<count;c++) {
         max=Math.max(enums[c].getMaxY(),max);
      }
      return max;
   }

   public void draw(MxGraphics g, MxShapeRenderer shapeDrawer, int level, boolean active) {
      for(int c=0;c<count;c++) {
         enums[c].draw(g,shapeDrawer,level,active);
      }
   }

   /**
    * init
    */
   public void init() {
      for(int c=0;c<count;c++) {
         enums[c].init();
      }
   }

   /**
    * getZIndexExtent
    */
   public int getZIndexExtent() {
      // While this is true the group counts as one z level whatever its members report; otherwise
      // their extents are summed.
      if(bIsSingleRow){
         return 1;
      }else{
         int extent=0;
         for(int c=0;c<count;c++) {
            extent+=enums[c].getZIndexExtent();
         }
         return extent;
      }
}
      
   /* (non-Javadoc)
    * @see com.gp.client.chart.axis.buildenum.MxEnumInterface#setColReversed(boolean)
    */
   public void setColReversed(boolean isColReversed) {
   	for(int c=0;c<count;c++) {
   		enums[c].setColReversed(isColReversed);
   	}
   }
}
