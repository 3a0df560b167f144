/*
 * Draws charts onto one PDF page by turning UGraphics calls into PDF path, text and image
 * operators, which a PDFShape writes into the content of a PDFOutputStream. The setters keep the
 * current stroke and fill as reused style objects. Each drawing call first writes those styles
 * through PDFStyle.write, then emits its geometry, then paints it through fill(close). The
 * constructor pushes a graphics state that dispose pops before the whole document is flushed and
 * the output closed, so dispose must be the last call. A clip is held as a pushed state that is
 * popped before the next clip is set. Text uses a standard Type 1 font when it can and is
 * otherwise drawn as glyph outlines.
 */
package com.gp.image.graphics.pdf;

import com.gp.api.support.MxRuntimeException;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxFillStyleTexture;
import com.gp.client.graphics.MxGradient2PolygonRenderer;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.general.UFontManager;
import com.gp.client.graphics.general.UFontManagerFactory;
import com.gp.client.graphics.general.UFontMetrics;
import com.gp.client.graphics.general.UGraphics;
import com.gp.client.graphics.general.images.MxImageHeap;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.image.graphics.MxBidi;
import com.gp.image.graphics.pdf.fonts.PDFFont;
import com.gp.image.graphics.pdf.fonts.PDFFontDescription;
import com.gp.image.graphics.pdf.res.PDFImageResource;
import com.gp.image.graphics.pdf.res.font.PDFType1FontResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A PDF structure for PDF rendering. Wraps around a PDFOutputStream to provide
 * graphic state support and fonts;
 * @see com.gp.api.support.MxRuntimeException
 * @see com.gp.client.awt.FxFloatPolygon
 * @see com.gp.client.awt.MxRectangle
 * @see com.gp.client.graphics.MxFillStyle
 * @see com.gp.client.graphics.MxFillStyleGradient
 * @see com.gp.client.graphics.MxFillStyleSolid
 * @see com.gp.client.graphics.MxFillStyleTexture
 * @see com.gp.client.graphics.MxGradient2PolygonRenderer
 * @see com.gp.client.graphics.MxLineStyle
 * @see com.gp.client.graphics.general.UFontManager
 * @see com.gp.client.graphics.general.UFontManagerFactory
 * @see com.gp.client.graphics.general.UFontMetrics
 * @see com.gp.client.graphics.general.UGraphics
 * @see com.gp.client.graphics.general.images.MxImageHeap
 * @see com.gp.client.graphics.swing.MxGraphicsEnvironment
 * @see com.gp.image.graphics.MxBidi
 * @see com.gp.image.graphics.pdf.fonts.PDFFont
 * @see com.gp.image.graphics.pdf.fonts.PDFFontDescription
 * @see com.gp.image.graphics.pdf.res.PDFImageResource
 * @see com.gp.image.graphics.pdf.res.font.PDFType1FontResource
 * @see PDFPieRenderer
 * @see PDFCurveRenderer
 * @see PDFOutputStream
 * @see PDFShape
 */
public class PDFGraphics extends UGraphics {
	/**
	 * Page size as given by the caller; height is also used to flip y coordinates for annotations
	 * and glyph outlines.
	 */
	public final int width;
	public final int height;
	protected final PDFOutputStream pdfStream;
	protected final PDFShape shape;
	private UFontManager fonts;
	/**
	 * Font last selected in the text state; null forces checkText to emit the font operator again
	 * on its next call.
	 */
	private Font oldFont = null;
	/**
	 * True while a clip state is pushed, which must be popped before another clip is set.
	 */
	private boolean hasClip = false;
	/**
	 * One shared instance each for solid stroke, solid fill and gradient fill; the setters
	 * recolour or reconfigure them rather than allocating.
	 */
	private final PDFLineStyle solidLine;
	private final PDFFillStyle solidFill;
	private final PDFFillStyleLinearGradient gradientFill;
	private PDFFillStyleTexture textureFill;
	/**
	 * Scratch transform for outlined text, reset from matrix at the start of each outline run.
	 */
	private AffineTransform outlineMatrix = new AffineTransform();
	/**
	 * A null lineStyle means no stroke, and a null fillStyle means no fill; fill(close) and the
	 * draw guards branch on this.
	 */
	protected PDFLineStyle lineStyle;
	protected PDFFillStyle fillStyle;
	/**
	 * Bidi reordering applies only to text drawn as outlines.
	 */
	private final boolean useBidi;
	
	public PDFGraphics(OutputStream output, int width, int height, boolean compress, boolean enableBidi) {
		useBidi = enableBidi;
		fonts = UFontManagerFactory.PDF().getFontManager();
		
		this.width = width;
		this.height = height;
		
		// The stream is built first because the shape writes into its content resource.
		pdfStream = new PDFOutputStream(output, width, height, compress);
		shape = new PDFShape(width, height, pdfStream.content);
		
		solidFill = new PDFFillStyle();
		solidLine = new PDFLineStyle();
		gradientFill = new PDFFillStyleLinearGradient();
		
		// Outer state balanced by the popState in dispose.
		shape.pushState();
	}
	
	/**
	 * Pops the constructor's state, writes the complete PDF to the output, closes the output
	 * stream and resets the shape; drawing after this is not supported by the code.
	 */
	public void dispose() {
		shape.popState();
		try {
			pdfStream.flush();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		pdfStream.close();
		shape.reset();
	}
	
	/**
	 * Only the colour of the given style is used. A null style, a missing colour or alpha 0
	 * disables stroking, and the same colour as the current one leaves the state untouched.
	 */
	public void setLineStyle(MxLineStyle lineStyle) {
		if (lineStyle == null || lineStyle.color == null || lineStyle.color.getAlpha() <= 0) {
			if (this.lineStyle == null) {
				return;
			} else {
				this.lineStyle = null;
				return;
			}
		} else if (this.lineStyle != null && this.lineStyle.getColor() != null && this.lineStyle.getColor().equals(lineStyle.color)) {
			return;
		}
		
		this.lineStyle = solidLine;
		this.lineStyle.setColor(lineStyle.color);
	}
	
	/**
	 * Dispatches on the style kind; null and unrecognised kinds both clear the fill.
	 */
	public void setFillStyle(MxFillStyle fillStyle) {
		if (fillStyle == null) {
			setFill(null);
		} else if (fillStyle.isSolid()) {
			setSolidFill((MxFillStyleSolid) fillStyle);
		} else if (fillStyle.isGradient()) {
			setGradientFill((MxFillStyleGradient) fillStyle);
		} else if (fillStyle.isTexture()) {
			setTextureFill((MxFillStyleTexture) fillStyle);
		} else {
			setFill(null);
		}
	}
	
	/**
	 * When the current fill is replaced by a different one or cleared, the outgoing style is
	 * marked changed first.
	 */
	private void setFill(PDFFillStyle fill) {
		if (this.fillStyle != fill && this.fillStyle != null) {
			this.fillStyle.markChanged();
		}
		fillStyle = fill;
	}
	
	/**
	 * The shared gradient object is reconfigured in place on every call.
	 */
	private void setGradientFill(MxFillStyleGradient fillStyle) {
		gradientFill.setStyle(fillStyle);
		setFill(gradientFill);
	}
	
	private void setSolidFill(MxFillStyleSolid fillStyle) {
		// A fully transparent or missing colour disables filling instead of writing an invisible
		// fill.
		if (fillStyle.color == null || fillStyle.color.getAlpha() <= 0) {
			setFill(null);
		} else {
			solidFill.setColor(fillStyle.getFillColor());
			setFill(solidFill);
		}
	}
	
	private void setTextureFill(MxFillStyleTexture fillStyle) {
		// Created on first use and then reused.
		if (textureFill == null) {
			textureFill = new PDFFillStyleTexture();
		}
		
		// The image resource comes from the page's XObject registry, which is given the stream so
		// it can add objects.
		textureFill.image = pdfStream.page.xObjects.getInstance(pdfStream, fillStyle.getImage());
		setFill(textureFill);
	}
	
	/**
	 * Stroke and fill together uses fillAndStroke; stroke alone closes the path only when close is
	 * set; without a stroke it fills, so callers must ensure a fill exists.
	 */
	public void fill(boolean close) {
		if (lineStyle != null) {
			if (fillStyle != null) {
				shape.fillAndStroke(true);
			} else if (close) {
				shape.closeAndStroke();
			} else {
				shape.stroke();
			}
		} else {
			shape.fill();
		}
	}
	
	public void annotate(String field, String group, boolean state, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, Color color) {
		// Converts top-left, y-down boxes (x, y, width, height) to PDF's bottom-up corners; with
		// height 600, y1 100 and y2 20 the box spans y 480 to 500.
		pdfStream.annotate(field, group, state, x1, height - y1 - y2, x1 + x2, height - y1, x3, height - y3 - y4, x3 + x4, height - y3, color);
	}
	
	/**
	 * Creates the polygon rendering engine for this graphics.
	 */
	protected void buildPolygonRenderer() {
		polygonRenderer = new MxGradient2PolygonRenderer(this);
	}
	
	/**
	 * Creates the PDF pie rendering engine for this graphics.
	 */
	protected void buildPieRenderer() {
		pieRenderer = new PDFPieRenderer(this);
	}
	
	/**
	 * Creates the PDF curve rendering engine for this graphics.
	 */
	protected void buildCurveRenderer() {
		curveRenderer = new PDFCurveRenderer(this);
	}
	
	public void drawImage(MxImageHeap.ImageEntry entry, int x, int y, int width, int height) {
		// Images are resolved through the page's XObject registry and placed under the current
		// transform.
		PDFImageResource img = pdfStream.page.xObjects.getInstance(pdfStream, entry);
		shape.image(img, x, y, width, height, matrix);
	}
	
	public FontMetrics getFontMetrics(Font font) {
		return new UFontMetrics(font, getPdfFont(font).getFontDescription());
	}
	
	protected PDFFont getPdfFont(Font font) {
		return (PDFFont) fonts.getFontInstance(font);
	}
	
	public void drawLine(int x0, int y0, int x1, int y1) {
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		shape.drawLine(x0, y0, x1, y1);
	}
	
	public void drawLine(float x0, float y0, float x1, float y1, float width) {
		// Only the stroke is written, and the width is set inside a pushed state so it does not
		// leak into later drawing. The casts truncate (2.7 becomes 2), unlike the rounding
		// overload below.
		PDFStyle.write(pdfStream, lineStyle, null);
		shape.pushState();
		shape.lineWidth(width);
		shape.drawLine((int) x0, (int) y0, (int) x1, (int) y1);
		shape.popState();
	}
	
	public void drawLine(float x1, float y1, float x2, float y2) {
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		shape.drawLine(Math.round(x1), Math.round(y1), Math.round(x2), Math.round(y2));
	}
	
	public void drawRect(int x, int y, int width, int height) {
		// Skips drawing when there is neither stroke nor fill, because fill(close) would otherwise
		// issue a bare fill.
		if(lineStyle == null && fillStyle == null) return;
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		shape.rect(x, y, width, height);
		fill(true);
	}
	
	public void drawOval(int x, int y, int width, int height, int startAngle, int endAngle) {
		if(lineStyle == null && fillStyle == null) return;
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		// The angle arguments are not used; a full 0 to 360 ellipse is always drawn.
		shape.arc(x, y, width, height, 0, 360, 0);
		fill(true);
	}
	
	public void drawPolygon(int[] xs, int[] ys, int n, boolean close) {
		if(lineStyle == null && fillStyle == null) return;
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		shape.path(xs, ys, n);
		// The close argument is not passed on; the path is always painted with close set.
		fill(true);
	}
	
	public void fillPolygon(FxFloatPolygon polygon) {
		if(lineStyle == null && fillStyle == null) return;
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		// Reads point 0 unconditionally, so the polygon needs at least one point.
		shape.move(polygon.xpoints[0], polygon.ypoints[0]);
		for(int i = 1; i < polygon.npoints; i++) {
			shape.line(polygon.xpoints[i], polygon.ypoints[i]);
		}
		fill(true);
	}
	
	public void drawPolyline(int[] xs, int[] ys, int n) {
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		// No fill(close) call follows; painting is left to shape.drawPolyline.
		shape.drawPolyline(xs, ys, n);
	}
	
	public void drawThickLine(int[] xs, int[] ys, int n, int thickness, int dashes, int startX, int startY, int endX, int endY) {
		PDFStyle.write(pdfStream, lineStyle, null);
		shape.pushState();
		shape.lineWidth(thickness);
		// The dash pattern is derived from the dash code and the thickness, inside a pushed state
		// so width and dash reset afterwards.
		shape.lineStroke(dashes, thickness);
		shape.drawPolyline(xs, ys, n);
		shape.popState();
	}
	
	public void drawStrokedGridLine(int[] xs, int[] ys, int n, int dashes) {
		PDFStyle.write(pdfStream, lineStyle, null);
		shape.pushState();
		shape.lineWidth(1f);
		// Grid lines are 1 unit wide with a dash scale of 1.5, confined to a pushed state.
		shape.lineStroke(dashes, 1.5f);
		shape.drawPolyline(xs, ys, n);
		shape.popState();
	}
	
	public void drawPathBounded(Polygon base, Polygon top) {
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		shape.path(base, top);
		fill(true);
	}
	
	public void drawPathVertex(int depth, int width, Polygon top) {
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		shape.path(depth, width, top);
		fill(true);
	}
	
	public void drawPathParalel(Polygon poly, int depth, int width) {
		PDFStyle.write(pdfStream, lineStyle, fillStyle);
		shape.path(poly, depth, width);
		fill(true);
	}
	
	public void drawChars(char[] chars, int offset, int length, int x, int y, Color color) {
		if(doOutline(chars, offset, length)) {
			outline(chars, offset, length, x, y, color);
		} else {
			// BT/ET bracket one text object; checkText selects font and colour inside it.
			shape.BT();
			checkText(color);
			shape.textMatrix(matrix, x, y);
			shape.text(chars, offset, length);
			shape.ET();
		}
	}
	
	public void drawString(String string, int x, int y, Color color) {
		if(doOutline(string)) {
			outline(string, x, y, color);
		} else {
			shape.BT();
			checkText(color);
			shape.textMatrix(matrix, x, y);
			shape.text(string);
			shape.ET();
		}
	}
	
	private boolean doOutline(String string) {
		// Outlines are needed when the font is not a standard Type 1 font or when any character is
		// above 0xff; 'é' (0xE9) stays text while 'Ω' (0x3A9) forces outlines.
		if(!PDFType1FontResource.isStandard(getFont().getName())) {
			return true;
		}
		for(int i = 0; i < string.length(); i++) {
			if(string.charAt(i) > 0xff) {
				return true;
			}
		}
		return false;
	}
	
	private boolean doOutline(char[] chars, int offset, int length) {
		if(!PDFType1FontResource.isStandard(getFont().getName())) {
			return true;
		}
		for(int i = 0; i < length; i++) {
			if(chars[i + offset] > 0xff) {
				return true;
			}
		}
		return false;
	}
	
	private void checkText(Color color) {
		Font font = getFont();
		// The font operator is emitted only when the font differs from the last one sent; the
		// colour is written on every call.
		if(oldFont == null || !oldFont.equals(font)) {
			oldFont = font;
			shape.font(pdfStream.getType1Font(getPdfFont(font)), font.getSize());
		}
		setSolidFill(color);
		PDFStyle.write(pdfStream, null, fillStyle);
	}
	
	private void outline(String string, int x, int y, Color color) {
		outline(string.toCharArray(), 0, string.length(), x, y, color);
	}
	
	private void outline(char[] buffer, int offset, int length, int x, int y, Color color) {
		// Bidi
		char[] reordered = useBidi ? MxBidi.reorderBidi(buffer, offset, length) : null;
		// A non-null reordered array replaces the caller's slice, so offset and length are reset
		// to cover all of it.
		if (reordered != null) {
			buffer = reordered;
			offset = 0;
			length = reordered.length;
		}
		
		try {
			_outline(buffer, offset, length, x, y, color);
		} catch (IOException e) {
			// Wraps I/O failures from writing glyphs in an unchecked exception.
			throw new MxRuntimeException(e);
		}
	}
	
	private void _outline(char[] buffer, int offset, int length, int x, int y, Color color) throws IOException {
		setSolidFill(color);
		PDFStyle.write(pdfStream, null, fillStyle);
		PDFFontDescription description = (PDFFontDescription) ((UFontMetrics) getFontMetrics()).getFontDescription();
		// Glyph units are scaled to the font size; a 12-point font with an em size of 2048 scales
		// by 12/2048.
		float scale = (float) getFont().getSize() / MxGraphicsEnvironment.EM_SIZE();
		outlineMatrix.setTransform(matrix);
		outlineMatrix.translate(x, y);
		outlineMatrix.scale(scale, scale);
		int i;
		for(i = 0; i < length; i++) {
			int index = description.indexOf(buffer[i + offset]);
			// Each glyph path is written straight into the content stream under the running
			// matrix, with the page height for y flipping. It then advances by that glyph's width
			// in glyph units, which the scale turns into page units.
			description.getGlyph(index).writeTo(pdfStream.content.getStream(), outlineMatrix, height);
			outlineMatrix.translate(description.getAdvance(index), 0);
		}
	}
	
	public void setClipPolygon(Polygon polygon) {
		if(hasClip) {
			// Popping the clip state may also discard the font selection, so oldFont is cleared to
			// force it again.
			oldFont = null;
			shape.popState();
		}
		hasClip = polygon != null;
		if(hasClip) {
			shape.pushState();
			shape.path(polygon.xpoints, polygon.ypoints, polygon.npoints);
			// W sets the clip from the path with the nonzero rule, and n ends the path without
			// painting it.
			shape.append("W n\n");
		}
	}
	
	public void setClipRect(MxRectangle rect) {
		if(hasClip) {
			oldFont = null;
			shape.popState();
		}
		hasClip = rect != null;
		if(hasClip) {
			shape.pushState();
			// Normalises negative sizes: x 50 with width -20 becomes x 30 with width 20.
			shape.rect(Math.min(rect.x, rect.x + rect.width),
				Math.min(rect.y, rect.y + rect.height),
				Math.abs(rect.width),
				Math.abs(rect.height));
			shape.append("W n\n");
		}
	}
}
