/*
 * Represents an SVG fill and writes it either as attributes on a shape or as a reusable
 * definition. Solid fills write their color inline; Texture and Gradient write a pattern or
 * gradient element with id name in defineIn, and their writeTo only references it by url(#name),
 * so the definition has to be written first. Each subclass compares and hashes by its own content.
 */
package com.gp.image.graphics.svg;

import com.gp.client.graphics.general.images.SImageProducer;
import com.gp.client.graphics.general.io.UnsyncByteArrayOutputStream;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Arrays;

public abstract class SFillStyle {
	public String name = "dummy";
	public abstract void writeTo(SVGOutputStream os) throws IOException;
	public void writeTo(SVGOutputStream os,int alpha) throws IOException {
		writeTo(os);
		writeOpacity(os,alpha);
	}
	
	protected void writeOpacity(SVGOutputStream os, int alpha) throws IOException {
		// Full opacity writes nothing; alpha 128 writes fill-opacity 128/255, about 0.502.
		if(alpha!=255) {
			os.write(" fill-opacity",alpha/255f);
		}
	}
	
	public abstract SFillStyle copy();
	
	public void defineIn(SVGOutputStream os) throws IOException {}

	public abstract int getOpacity();
	
	/**
	 * Shared fill that paints nothing; copy returns the same instance and its opacity is 0.
	 */
	public static final SFillStyle NONE = new SFillStyle() {
		public void writeTo(SVGOutputStream os) throws IOException {
			os.write("fill","none");
		}
		
		public int getOpacity() {
			return 0;
		}
		
		public SFillStyle copy() {
			return this;
		}
	};
	
	public static class Solid extends SFillStyle {
		public Color color = Color.red;
		
		public void writeTo(SVGOutputStream os) throws IOException {
			// A null color counts as fully opaque here.
			writeTo(os,color==null? 255 : color.getAlpha());
		}
		
		public void writeTo(SVGOutputStream os,int alpha) throws IOException {
			os.write("fill",color);
			writeOpacity(os,alpha);
		}
		
		public boolean equals(Object o) {
			return o instanceof Solid && ((Solid)o).color.equals(this.color);
		}
		
		public Solid(Color c) {
			this.color=c;
		}
		
		public int hashCode() {
			return color.hashCode();
		}
		
		public SFillStyle copy() {
			return new Solid(color);
		}
		
		public int getOpacity() {
			return color.getAlpha();
		}
	}
	
	public static class Texture extends SFillStyle {
		private int width,height;
		private String image;
		
		
		/**
		 * Scratch buffer reused by setImage; the encoded image is kept as a string in image.
		 */
		private UnsyncByteArrayOutputStream my = new UnsyncByteArrayOutputStream(1000);
		public void writeTo(SVGOutputStream os) throws IOException {
			// name starts as "dummy", so this throws only once name has been set to null.
			if(name!=null) {
				os.write("fill","url(#"+name+")");
			}else {
				throw new RuntimeException("Patterns must be defined before it is used");
			}
		}
		
		public SFillStyle copy() {
			Texture t = new Texture();
			t.image = this.image;
			t.width = this.width;
			t.height = this.height;
			t.name = this.name;
			return t;
		}
		
		public int getOpacity() {
			return 255;
		}
		
		public void setImage(Image image) {
			my.reset();
			try{
				// The image is serialized into the string used as the pattern's xlink:href, and
				// its width and height size the pattern tile.
				SImageProducer.writeImage(my,image);
			}catch(IOException ex) {}
			this.image = my.toString();
			width = image.getWidth(null);
			height = image.getHeight(null);
		}
		
		public void defineIn(SVGOutputStream os) throws IOException {
			// userSpaceOnUse makes the tile size absolute drawing units, so the image repeats
			// every width by height units.
			os.write("<pattern patternUnits=\"userSpaceOnUse\" ");
			os.write("id", name);
			os.write("width",width);
			os.write("height",height);
			os.write(">\n\t<image x=\"0\" y=\"0\" width=\"");
			os.writeInt(width);
			os.write("\" height=\"");
			os.writeInt(height);
			os.write("\" xlink:href=\"");
			os.write(image);
			os.write("\"/>\n</pattern>");
		}
		
		public boolean equals(Object o) {
			if(!(o instanceof Texture)) return false;
			// Textures are equal when their serialized images match, whatever their size or name.
			return image.equals(((Texture)o).image);
		}
		
		public int hashCode() {
			return image.hashCode();
		}
	}
	
	public static class Gradient extends SFillStyle {
		private static final int FILL_LINEAR_GRADIENT = 1;
		private static final int FILL_RADIAL_GRADIENT = 2;
		
		/**
		 * ratios and colors are parallel: stop i uses colors[i] at ratios[i].
		 */
		public final int[] ratios;
		public final Color[] colors;
		public AffineTransform matrix = new AffineTransform();
		
		public int type = FILL_LINEAR_GRADIENT;
		
		public Gradient() {
			this(new Color[3],new int[3]);
		}
		public int getOpacity() {
			// The first stop's alpha stands for the whole gradient.
			return colors[0].getAlpha();
		}
		public Gradient(Color[] c,int[] r) {
			this.ratios = r;
			this.colors = c;
		}
		
		public boolean equals(Object o) {
			if(!(o instanceof Gradient)) {
				return false;
			}
			Gradient t = (Gradient) o;
			if(this.type != t.type) return false;
			if(!this.matrix.equals(t.matrix)) return false;
			
			if(!Arrays.equals(this.colors, t.colors)) return false;
			if(!Arrays.equals(this.ratios, t.ratios)) return false;
			return true;
		}
		
		public int hashCode() {
			// type is left out of the hash, so gradients differing only in type share a hash yet
			// stay unequal.
			return Arrays.hashCode(ratios)^Arrays.hashCode(colors)^matrix.hashCode();
		}
		
		
		public void writeTo(SVGOutputStream os) throws IOException {
			if(name == null) throw new RuntimeException("Gradient must be defined before it is used") ;
			
			os.write("fill","url(#"+name+")");
		}
		
		public static Gradient newRadialGradient(Color[] c,int[] r) {
			Gradient g = new Gradient(c,r);
			g.type = FILL_RADIAL_GRADIENT;
			return g;
		}
		
		public void defineIn(SVGOutputStream os) throws IOException {
			String tag = type==FILL_LINEAR_GRADIENT? "linearGradient" :"radialGradient";
			int i=0;
			
			os.write("<");
			os.write(tag);
			os.write(" gradientUnits=\"userSpaceOnUse\" ");
			os.write("id",name);
			if(!(matrix == null || SGraphics.isIdentityMatrix(matrix))) {
				os.write("gradientTransform");
				os.write('=');
				os.write("\"");
				os.writeMatrix(matrix);
				os.write('"');
				os.space();
			}
			if(type==FILL_LINEAR_GRADIENT) writeLinear(os); else writeRadial(os);
			os.write(">\n");
			for(i=0;i<ratios.length;i++) {
				// Ratios map to whole percents by integer division: 128 becomes 50 and 255 becomes
				// 99.
				os.writePercent("\t<stop offset",100*ratios[i]/256);
				os.write("stop-color",colors[i]);
				if(colors[i].getAlpha()!=255) os.write("stop-opacity",colors[i].getAlpha()/255f);
				os.write("/>\n");
			}
			os.write("</"); os.write(tag); os.write(">\n");
		}
		private void writeLinear(SVGOutputStream os) throws IOException {
			// The linear gradient runs along x from 0 to GRADIENT_SCALE before the transform; the
			// radial one is a circle of radius 1 at the origin, so the matrix alone sets position
			// and size.
			os.write("x2=\"");
			os.write(GRADIENT_SCALE,2);
			os.write("\"");
		}
		private void writeRadial(SVGOutputStream os) throws IOException {
			os.write("r=\"1\" cx=\"0\" cy=\"0\"");
		}
		
		
		public static float GRADIENT_SCALE = 1;
		
		public SFillStyle copy() {
			throw new RuntimeException("We should not do that");
		}
	}
}
