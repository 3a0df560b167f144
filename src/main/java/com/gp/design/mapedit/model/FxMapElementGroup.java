/*
 * Bundles a fixed array of map elements into one node that behaves as a single element. Drawing,
 * scaling, translating, hit tests and leaf collection are passed to each child in array order. The
 * array is kept as given, not copied, and getItems returns that same array, so changes to it show
 * in the group.
 */
package com.gp.design.mapedit.model;

import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapElementContext;
import com.gp.api.model.mapmodel.FxMapNode;
import com.gp.client.graphics.MxGraphics;

import java.awt.Rectangle;
import java.util.ArrayList;

public class FxMapElementGroup extends FxMapNode {
  private final FxMapElement[] items;

  public FxMapElementGroup(FxMapElement[] items) {
    this.items=items;
  }
  
  public boolean isNode() {
    return false;
  }
  
  public boolean isLeaf() {
    return false;
  }
  
  public FxMapElement get(int index) {
    return items[index];
  }
  
  /**
   * Compares with equals and returns the first matching index, or -1 when nothing matches.
   */
  public int getIndex(FxMapElement element) {
    for (int i=0; i<items.length; i++) {
      if (items[i].equals(element)) {
        return i;
      }
    }
    return -1;
  }
  
  public int size() {
    return items.length;
  }
  
  public boolean contains(float x,float y) {
    for (int i=0; i<items.length; i++) {
      if (items[i].contains(x,y)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * True for the group itself or when any child reports containing the item, so nested groups are
   * searched too.
   */
  public boolean contains(FxMapElement item) {
    if (this==item) {
      return true;
    }
    for (int i=0; i<items.length; i++) {
      if (items[i].contains(item)) {
        return true;
      }
    }
    return false;
  }
  
  public void draw(MxGraphics gx,FxMapElementContext.Context context,boolean fill) {
    for (int i=0; i<items.length; i++) {
      items[i].draw(gx,context,fill);      
    }
  }
  
  /**
   * Walks the children from last to first, the reverse of draw order, so the element drawn on top
   * is found first.
   */
  public FxMapElement find(int x,int y) {
    FxMapElement result;
    for (int i=items.length-1; i>=0; i--) {
      if ((result=items[i].find(x,y))!=null) {
        return result;
      }
    }
    return null;
  }
  
  /**
   * Skips leading children whose box is null and starts from the first non-null box. It then
   * widens that box with Rectangle.add by each later non-null box. Returns null when the group is
   * empty or no child has a box.
   */
  public Rectangle getBoundingBox() {
    Rectangle result=null;
    int index=0;
    // find first area to initialize bounding box
    while (index<items.length && result==null) {
      result=items[index++].getBoundingBox();
    }
    // add other areas to bounding box if bounding box
    // of this area is not empty
    while (index<items.length) {
      Rectangle r=items[index++].getBoundingBox();
      if (r!=null) {
        result.add(r);
      }
    }
    return result;
  }
  
  public void scale(float factor,float y) {
    for (int i=0; i<items.length; i++) {
      items[i].scale(factor,y);
    }
  }
  
  public void translate(float x,float y) {
    for (int i=0; i<items.length; i++) {
      items[i].translate(x,y);
    }
  }
  
  public FxMapElement[] getItems() {
    return items;
  }
  
  /**
   * Deep copy: each child is copied, then copyInto carries the group's inherited node state to the
   * new group.
   */
  public FxMapElement copy() {
    FxMapElement[] newitems=new FxMapElement[items.length];
    for (int i=0; i<newitems.length; i++) {
      newitems[i]=items[i].copy();
    }
    FxMapElementGroup result=new FxMapElementGroup(newitems);
    copyInto(result);
    return result;
  }
  
  public void injectLeaves(ArrayList result) {
    for (int i=0; i<items.length; i++) {
      items[i].injectLeaves(result);      
    }
  }
}
