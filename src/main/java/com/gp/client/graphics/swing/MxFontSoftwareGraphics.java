/*
 * Renders text itself from BFont glyphs supplied by the AWT font manager in UFontManagerFactory,
 * instead of through Graphics2D text calls. The current Font is kept here, starting as Dialog
 * plain 12. drawString and drawChars look up the BFont for its size on every call. Metrics for the
 * current font are built lazily and cached until setFont changes the font.
 */
package com.gp.client.graphics.swing;

import com.gp.client.graphics.fonts.BFont;
import com.gp.client.graphics.fonts.BFontDescription;
import com.gp.client.graphics.general.UFontManagerFactory;
import com.gp.client.graphics.general.UFontMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class MxFontSoftwareGraphics extends MxAWTGraphics{

	private Font font = new Font("Dialog",Font.PLAIN,12);
	
	private FontMetrics fm;
	
	public MxFontSoftwareGraphics(){}

public Font getFont() {
      return font;
  }
 
public void setFont(final Font f) {
	// An equal font keeps the cached metrics; a different one clears them so that getFontMetrics
	// rebuilds them.
	if(!font.equals(f)){
		font = f;
		fm = null;
	}
}
 
public FontMetrics getFontMetrics() {
	if(fm==null) fm = getFontMetrics(font);
	return fm;
}
  
public FontMetrics getFontMetrics(final Font f){
	// Builds new metrics on every call; only the no-argument form caches.
	return new UFontMetrics(f,getFontInterface(f));
}
  
public void drawString(String s,final int x,final int y,final Color color) {
	getCurrentFont().drawString(g,s,x,y,color);
}
	
public void drawChars(final char[] data,final int offset,final int length,final int x,final int y,final Color color){
	getCurrentFont().drawChars(g, data, offset, length, x, y, color);
}

/**
 * Paints the glyph for '7' directly at the origin, then draws '7' again in red through drawString
 * at (16,16).
 */
public void test(){
	setFont(new Font("Arial Unicode MS",Font.BOLD,32));
	getFontInterface(font).getGlyph(getFontInterface(font).indexOf((int)'7')).paint(g);
	drawString("7",16,16,Color.red);
}

/**
 * Shows test() in a 400 by 400 window, painted over white with the graphics origin shifted by
 * (200,200).
 */
public static void ain(String[] args){
	JComponent test = new JComponent(){
		@Override
		protected void paintComponent(Graphics g){
			g.setColor(Color.white);
			g.fillRect(0,0,1000,1000);
			g.setColor(Color.black);
			
			
			MxFontSoftwareGraphics h = new MxFontSoftwareGraphics();
			h.setGraphics((Graphics2D)g);
			g.translate(200,200);
			h.test();
			g.translate(-200,-200);
		}
	};
	JFrame j = new JFrame();
	j.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	j.setContentPane(test);
	j.setSize(400,400);
	j.setVisible(true);
}

  private BFont getCurrentFont(){
	  return getFontInterface(font).getFont(font.getSize());
  }
  
  private static BFontDescription getFontInterface(Font font){
	  return (BFontDescription)UFontManagerFactory.AWT().getFontManager().getFontInstance(font);
  }
}
