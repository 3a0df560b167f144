/*
 * A do-nothing image map: each add method it declares and reset ignore their input, and toString
 * returns an empty string, so it can be passed wherever a map is expected and nothing should be
 * recorded.
 */
package com.gp.client.graphics.swing;

import com.gp.client.graphics.MxAWTMap;

import java.awt.Shape;

public class MxNullMap extends MxAWTMap{
    
    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    public static final MxAWTMap NULL=new MxNullMap();
    
    private MxNullMap(){}
    
    public void addShape(MxAWTGraphics gp,Shape s){ /* do nothing */ }
    
    public void addPolyline(
        MxAWTGraphics gp,
        int[] x,
        int[] y,
        int nPoints,
        int edgesLen){ /* do nothing */ }
    
    public void addPolygon(
        MxAWTGraphics gp,
        int[] x,
        int[] y,
        int nPoints
    ){ /* do nothing */ }
    
    public void addRectangle(
        MxAWTGraphics gp,
        int x,
        int y,
        int width,
        int height
    ){ /* do nothing */ }
    
    public void addOval(int x1,int y1,int x2,int y2,MxAWTGraphics gp){ /* do nothing */ }
    
    public void reset(){ /* do nothing */ }
    
    public String toString(){ 
        return ""; 
    }
}
