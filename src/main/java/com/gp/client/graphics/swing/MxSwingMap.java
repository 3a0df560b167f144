/*
 * Keeps an in-memory list of the clickable shapes drawn on a chart, each tagged with the data row,
 * column and annotation current on the graphics object when it was added. get(x,y) hit-tests a
 * point to find its element, applyTo turns that element into a row and column selection on the
 * chart model, and paint outlines every recorded shape in yellow.
 */
package com.gp.client.graphics.swing;

import com.gp.api.styles.chart.MxChartStyle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.awt.MxPolyline;
import com.gp.client.awt.MxRectangle;
import com.gp.client.awt.MxShape;
import com.gp.client.chart.MxChart;
import com.gp.client.graphics.MxAWTMap;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;

import java.awt.Color;
import java.util.ArrayList;

public class MxSwingMap extends MxAWTMap{
    
    private ArrayList elements=new ArrayList();
    
    public Element get(int x,int y){
        // Searches from the end so the most recently added shape wins where shapes overlap;
        // returns null when no shape contains the point.
        for(int n=elements.size()-1;n>=0;--n){
            if(get(n).contains(x,y)){
                return get(n);
            }
        }
        return null;
    }
    
    public Element get(int n){
        return (Element)elements.get(n);
    }
    
    public void addPolyline(
        MxAWTGraphics gp,
        int[] newX,
        int[] newY,
        int nPoints,
        int edgesLen
    ){
        // A shape is recorded only when hasContents accepts the graphics state.
        if(hasContents(gp)){
            add(gp,new MxPolyline(newX,newY,nPoints,edgesLen));
        }
    }
    
    public void addPolygon(
        MxAWTGraphics gp,
        int[] newX,
        int[] newY,
        int nPoints
    ){
        if(hasContents(gp)){
            add(gp,new MxPolygon(newX,newY,nPoints));
        }
    }
    
    public void addRectangle(
        MxAWTGraphics gp,
        int x,
        int y,
        int width,
        int height
    ){
        if(hasContents(gp)){
            add(gp,new MxRectangle(x,y,width,height));
        }
    }
    
    public void addOval(int x1,int y1,int x2,int y2,MxAWTGraphics gp){
        add(gp,new MxRectangle(x1,y1,x2,y2));
    }
    
    private void add(MxAWTGraphics gp,MxShape shape){
        // Row, column and annotation are read from the graphics object at the moment of drawing.
        elements.add(new Element(gp.getRowIndex(),gp.getColIndex(),shape,gp.getAnnotation()));
    }
    
    public void reset(){
        // Removing the list from itself empties it.
        elements.removeAll(elements);
    }
    
    public static class Element{
        
        private Element(int row,int col,MxShape shape,String label){
            this.rowIndex=row;
            this.colIndex=col;
            this.label=label;
            this.shape=shape;
        }
        
        public boolean contains(int x,int y){
            return shape.contains(x,y);
        }
        
        public int getColIndex(){
            return colIndex;
        }
        
        public int getRowIndex(){
            return rowIndex;
        }
        
        public void applyTo(MxChart chart){
            // In a transposed chart the stored row and column are swapped before selecting, e.g.
            // row 2, col 5 selects row 5, col 2.
            if(((MxChartStyle)chart.style).isTransposed){
                chart.model.setRowSelection(colIndex);
                chart.model.setColSelection(rowIndex);
            }else{
                chart.model.setRowSelection(rowIndex);
                chart.model.setColSelection(colIndex);
            }
        }
        public final int rowIndex,colIndex;
        public final String label;
        private MxShape shape;
    }
    
    public void paint(MxGraphics gp){
        for(int n=0;n<elements.size();++n){
            ((Element)elements.get(n)).shape.drawAt(gp,0,0,new MxLineStyle(Color.yellow),null,0,0);
        }
    }
    
}
