/*
 * Holds an SVG stroke's color, width and dash code and writes them as stroke attributes.
 */
package com.gp.image.graphics.svg;

import com.gp.api.styles.MxElementStyle;

import java.awt.Color;
import java.io.IOException;

public class SLineStyle {
	public static final SLineStyle NULL = new SLineNullStyle();
	public static final SLineStyle Black = new SLineStyle();
	
	public Color color = Color.black;
	public float width = 1;
	public int stroke = 0;
	
	public void writeTo(SVGOutputStream os) throws IOException {
		writeTo(os,color.getAlpha());
	}
 
	/**
	 * by replaces the color's own alpha as opacity; a width of 1 or less writes no stroke-width,
	 * and a dash array is written only when one is derived from stroke and width.
	 */
	public void writeTo(SVGOutputStream os, int by) throws IOException {
		os.write("stroke",color);
		if(by!=255) os.write("stroke-opacity",by/255f);
		if(width>1) os.write("stroke-width",width);
		String pt = MxElementStyle.Stroke.getStrokePatternString(stroke,width);
		if(pt!=null) {
			os.write("stroke-dasharray",pt); 
		}
	}
	public void writeTo(SVGOutputStream os, float scale) throws IOException {
		os.write("stroke",color);
		int by = color.getAlpha();
		if(by!=255) os.write("stroke-opacity",by/255f);
		if(width>1) os.write("stroke-width",width);
		// This overload keeps the color's alpha but derives the dash pattern from scale instead of
		// width.
		String pt = MxElementStyle.Stroke.getStrokePatternString(stroke,scale);
		if(pt!=null) {
			os.write("stroke-dasharray",pt); 
		}
	}
	
	public static final SLineStyle newLineStyle(Color color) {
		SLineStyle t = new SLineStyle();
		t.color = color;
		return t;
	}
	
	SLineStyle(){}
	
	public SLineStyle(Color color) {
		this.color = color;
	}
}
