/*
 * Draws text with Graphics2D's own text calls and maps each font through getRealFont first; font
 * and metrics queries go straight to the wrapped Graphics2D.
 */
package com.gp.client.graphics.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

public class MxFontPlatformGraphics extends MxAWTGraphics{

	public Font getFont() {
	      return g.getFont();
	  }
	 
	  public void setFont(final Font f) {
	      // Ignored until a Graphics2D has been set.
	      if (g != null) {
	          g.setFont(getRealFont(f));
	      }
	  }
	  
	  public FontMetrics getFontMetrics(Font f) {
		  return g.getFontMetrics(getRealFont(f));
	  }
	  
	public void drawChars(final char[] data,final int offset,final int length,final int x,final int y,final Color color){
		// Non-positive lengths draw nothing and leave the color unchanged.
		if(length <= 0) return;
		g.setColor(color);
		g.drawChars(data, offset, length, x, y);
	}
	
	public void drawString(String s,final int x,final int y,final Color color) {
		g.setColor(color);
		g.drawString(s,x,y);
	}
	
	
}
