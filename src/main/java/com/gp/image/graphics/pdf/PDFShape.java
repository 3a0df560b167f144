/*
 * Writes PDF content-stream operators for drawing calls that use a top-down y axis, flipping each
 * y by subtracting it from the page height. The constructor sets round line caps and joins. Path
 * builders such as move, line, cubic, rect, path and arc add segments, and painting operators such
 * as stroke, fill and fillAndStroke finish them; the draw and fill helpers pair one of each. Text
 * goes between BT and ET, and font must be called before text because each character is encoded
 * through the font it stores. image and textMatrix map positions through an AffineTransform by
 * hand.
 */
package com.gp.image.graphics.pdf;

import com.gp.api.styles.MxElementStyle;
import com.gp.image.graphics.pdf.res.PDFContentResource;
import com.gp.image.graphics.pdf.res.PDFImageResource;
import com.gp.image.graphics.pdf.res.PDFObjectResource;
import com.gp.image.graphics.pdf.res.font.PDFFontResource;

import java.awt.Polygon;
import java.awt.geom.AffineTransform;

public class PDFShape {

	/**
	 * Page height used to flip every y coordinate to PDF's bottom-up axis.
	 */
	private final int height;
	private final int width;
	final PDFContentResource stream;
	private PDFFontResource pdfFontResource;

	public PDFShape(int width, int height, PDFContentResource stream) {
		this.width = width;
		this.height = height;
		this.stream = stream;
		// "1 J" and "1 j" select round line caps and round line joins for everything drawn after
		// them.
		stream.writeInt(1);
		stream.writeString(" J");
		newline();
		stream.writeInt(1);
		stream.writeString(" j");
		newline();
	}

	protected void polygon(int x1, int y1, int x2, int y2, int x3, int y3) {
		move(x1, y1); line(x2, y2); line(x3, y3);
	}

	protected void polygon(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		move(x1, y1); line(x2, y2); line(x3, y3); line(x4, y4);
	}

	protected void path(Polygon path1, Polygon path2) {
		// Traces path1 forward and then path2 backward, so the two outlines join into one band.
		path(path1.xpoints, path1.ypoints, path1.npoints);
		int n = path2.npoints;
		for (int i = n - 1; i >= 0; i--)
			line(path2.xpoints[i], path2.ypoints[i]);
	}

	protected void path(int x, int y, Polygon p) {
		// Starts at (x, y) rather than at the polygon's first point, then draws lines to every
		// point.
		move(x, y);
		for (int i = 0; i < p.npoints; i++)
			line(p.xpoints[i], p.ypoints[i]);
	}

	protected void path(Polygon p, int dx, int dy) {
		// Traces the polygon forward and then a copy shifted by (dx, dy) backward, giving one
		// outline that encloses both edges.
		path(p.xpoints, p.ypoints, p.npoints);
		int n = p.npoints;
		for (int i = n - 1; i >= 0; i--)
			line(p.xpoints[i] + dx, p.ypoints[i] + dy);
	}

	public void image(PDFImageResource img, int x, int y, int w, int h, AffineTransform at) {
		// translate-x,y instead of positioning the image in x,y
		append("q ");
		double X = x;
		double Y = y + h;
		double xloc = at.getScaleX() * X + at.getShearX() * Y + at.getTranslateX();
		// The image's bottom-left corner (x, y + h) is mapped through the transform by hand, and the result becomes the
		// translation of the image matrix.
		double yloc = at.getScaleY() * Y + at.getShearY() * X + at.getTranslateY();
		// The matrix scales the unit image square by w and h, carries the transform's scale and
		// shear with the shear signs flipped for PDF's y axis, and places the image at the mapped
		// corner.
		stream.writeMatrix(
				w * at.getScaleX(),
				- w * at.getShearY(),
				- h * at.getShearX(),
				h * at.getScaleY(),
				xloc, height - yloc);
		append(' ');
		append(img);
		append(" Do ");
		append("Q\n");
	}

	protected void textMatrix(AffineTransform target, int x, int y) {
		// [M11 M12 M21 M22 Dx Dy] -> [M11 M12 M21 M22 X Y]
		if (PDFGraphics.isIdentityMatrix(target)) {
			// With the identity transform only a Td offset is written, with y flipped.
			command("Td", x, height - y);
		} else {
			append(target.getScaleX());
			space();
			append(-target.getShearY());
			space();
			append(-target.getShearX());
			space();
			append(target.getScaleY());
			space();
			// Otherwise the position is mapped through the transform, and Tm receives the
			// transform's linear part plus that mapped position, with y flipped, as its
			// translation.
			double xloc = target.getScaleX() * x + target.getShearX() * y + target.getTranslateX();
			double yloc = target.getScaleY() * y + target.getShearY() * x + target.getTranslateY();
			append(xloc);
			space();
			append(height - yloc);
			space();
			append("Tm");
			newline();
		}
	}
	protected void text(String s) {
		append("(");
		for (int i = 0, n = s.length(); i < n; i++) {
			char c = s.charAt(i);
			// Each character is written as the code that the current font returns for it.
			append(pdfFontResource.getCode(c));
		}
		append(")");
		space();
		append("Tj");
		newline();
	}

	protected void text(char[] buf, int off, int len) {
		append("(");
		for (int i = 0; i < len; i++) {
			char c = buf[i+off];
			append(pdfFontResource.getCode(c));
		}
		append(")");
		space();
		append("Tj");
		newline();
	}

	protected void font(PDFFontResource font, int fontSize) {
		// Stored so that both text methods can encode characters.
		pdfFontResource = font;
		append(font);
		append(" ");
		append(fontSize);
		append(" ");
		append("Tf");
		newline();
	}

	protected void closepath() {
		append("h");
		newline();
	}

	protected void stroke() {
		append("S");
		newline();
	}

	protected void closeAndStroke() {
		append("s");
		newline();
	}

	protected void fill() {
		// Fills with the even-odd rule, so regions covered twice by the path are left empty.
		append("f*");
		newline();
	}

	protected void fillAndStroke(boolean fillFirst) {
		// b* closes the path before filling and stroking and B* does not; both use the even-odd
		// rule.
		append(fillFirst ? "b*" : "B*");
		newline();
	}

	public void pushState() {
		append("q");
		newline();
	}

	public void popState() {
		append("Q");
		newline();
	}

	protected void lineWidth(float w) {
		stream.writeFloat(w, 1); append(" "); append("w"); newline();
	}

	protected void lineStroke(int length, float spacings) {
		String pattern = MxElementStyle.Stroke.getStrokePatternString(length, spacings);
		// Nothing is written when no pattern is returned, so the current dash setting stays in
		// force.
		if (pattern != null) {
			stream.writeChar('['); stream.writeString(pattern); stream.writeString("] 0 ");
			stream.writeString("d");
			newline();
		}
	}

	protected void reset() {
		stream.reset();
	}

	protected void BT() {
		append("BT\n");
	}

	protected void ET() {
		append("ET\n");
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		move(x1, y1); line(x2, y2); stroke();
	}

	public void drawRect(int x, int y, int w, int h) {
		rect(x, y, w, h); stroke();
	}

	public void fillRect(int x, int y, int w, int h) {
		rect(x, y, w, h); fill();
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		// Fewer than two points write nothing; the same guard appears in drawPolygon and
		// fillPolygon.
		if (nPoints <= 1) return;
		path(xPoints, yPoints, nPoints); stroke();
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints <= 1) return;
		path(xPoints, yPoints, nPoints); closeAndStroke();
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints <= 1) return;
		path(xPoints, yPoints, nPoints); fill();
	}

	private void _arc(int x, int y, int width, int height, int startAngle, int endAngle, int type) {
		float ar1 = (float) (startAngle * Math.PI / 180D);
		float ar2 = (float) (endAngle * Math.PI / 180D);
		int hw = width >> 1;
		int mx = x + hw;
		int hh = height >> 1;
		int my = y + hh;
		float sin1 = (float) Math.sin(ar1);
		float sin2 = (float) Math.sin(ar2);
		float cos1 = (float) Math.cos(ar1);
		float cos2 = (float) Math.cos(ar2);
		// a is a third of the swept angle in radians; stepping that far along each end's tangent
		// gives the two control points of a cubic approximating a short elliptical arc.
		float a = (ar2 - ar1) / 3f;
		float x1 = cos1 * hw;
		float y1 = sin1 * hh;
		float x2 = cos2 * hw;
		float y2 = sin2 * hh;
		// bezier control points approximating the arc segment
		float cx1 = (hw * (cos1 - (a * sin1)));
		float cy1 = (hh * (sin1 + (a * cos1)));
		float cx2 = (hw * (cos2 + (a * sin2)));
		float cy2 = (hh * (sin2 - (a * cos2)));
		// Type 0 starts a new subpath and 1 joins it with a line. Any other value, which arc
		// passes after the first segment, continues from the previous end.
		switch (type) {
		case 0:
			command("m", mx + Math.round(x1), my + Math.round(y1));
			break;
		case 1:
			command("l", mx + Math.round(x1), my + Math.round(y1));
			break;
		}
		// The y values are already in PDF space, so they are pre-flipped here to cancel the flip
		// inside cubic.
		cubic(mx + cx1, this.height - (my + cy1), mx + cx2, this.height - (my + cy2), mx + x2, this.height - (my + y2));
	}

	public void arc(int x, int y, int width, int height, int startAngle, int endAngle, int mode) { 
		// ajustar NW corner
		y = (this.height - y) - height;
		// endAngle is a sweep added to startAngle, and the arc is cut into segments of at most 10
		// degrees. For example, start 0 with sweep 25 gives 0-10, 10-20 and 20-25, a negative
		// sweep walks in steps of -10, and a zero sweep writes nothing.
		int endAngle2 = (startAngle + endAngle);
		int step = (endAngle < 0 ? -10 : 10);
		while (startAngle != endAngle2) {
			int nextAngle = (step > 0 ? Math.min(endAngle2, startAngle + step) : Math.max(endAngle2, startAngle + step));
			_arc(x, y, width, height, startAngle, nextAngle, mode);
			startAngle = nextAngle;
			mode = 2;
		}
	}

	public void fillOval(int x, int y, int width, int height) {
		arc(x, y, width, height, 0, 360, 0); fill();
	}

	public void drawOval(int x, int y, int width, int height) {
		arc(x, y, width, height, 0, 360, 0); stroke();
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int endAngle) {
		arc(x, y, width, height, startAngle, endAngle, 0);
		// A line back to the oval's center, given in top-down coordinates, turns the arc into a
		// wedge before filling.
		line(x + (width >> 1), y + (height >> 1)); fill();
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int endAngle) {
		arc(x, y, width, height, startAngle, endAngle, 0); stroke();
	}

	public void path(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints == 0)
			return;
		// The first point moves and the rest add lines; the path is left open for the caller to
		// paint.
		move(xPoints[0], yPoints[0]);
		for (int i = 1; i < nPoints; i++) {
			line(xPoints[i], yPoints[i]);
		}
	}

	public void cubic(float x1, float y1, float x2, float y2, float x3, float y3) {
		append(x1);
		space();
		append(height - y1);
		space();
		append(x2);
		space();
		append(height - y2);
		space();
		append(x3);
		space();
		append(height - y3);
		space();
		append("c");
		newline();
	}

	public void move(float x, float y) {
		command("m", x, height - y);
	}

	public void line(float x, float y) {
		command("l", x, height - y);
	}

	public void move(int x, int y) {
		command("m", x, height - y);
	}

	public void line(int x, int y) {
		command("l", x, height - y);
	}

	public void rect(int x, int y, int width, int height) {
		// Negative sizes are normalized to cover the same area: y 50 with height -20 becomes y 30
		// with height 20.
		if (height < 0) {
			y += height;
			height = -height;
		}
		if (width < 0) {
			x += width;
			width = -width;
		}
		append(x);
		space();
		// PDF's re takes the lower-left corner, so the top-down bottom edge y + height is flipped.
		append(this.height - y - height);
		space();
		append(width);
		space();
		append(height);
		space();
		append("re");
		newline();
	}

	/**
	 * int coordinates are written as given, with no flip; move, line and _arc pass y already
	 * flipped.
	 */
	private void command(String c, int p1, int p2) {
		append(p1);
		space();
		append(p2);
		space();
		append(c);
		newline();
	}

	// coordinates are written with two decimals
	private void command(String c, float p1, float p2) {
		stream.writeFloat(p1, 2);
		space();
		stream.writeFloat(p2, 2);
		space();
		append(c);
		newline();
	}

	protected void append(int i) {
		stream.writeInt(i);
	}

	protected void append(double d) {
		stream.writeDouble(d);
	}

	protected void append(float d) {
		// Floats go through the double writer here, unlike the float command, which writes two
		// decimals.
		stream.writeDouble(d);
	}

	protected void append(String s) {
		stream.writeString(s);
	}

	protected void append(char c) {
		stream.writeChar(c);
	}

	protected void newline() {
		stream.writeChar('\n');
	}

	protected void space() {
		stream.writeChar(' ');
	}

	protected void append(PDFObjectResource o) {
		// Writes a resource name built from a slash, the resource prefix and its object id, as
		// used by Tf and Do.
		stream.writeChar('/');
		stream.writeString(o.getPrefix());
		stream.writeInt(o.objID);
	}

}
