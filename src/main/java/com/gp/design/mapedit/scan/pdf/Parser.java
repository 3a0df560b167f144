package com.gp.design.mapedit.scan.pdf;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * The base class for the map converters. The Parser class actually handles the
 * basic operations of parsing the PDF and issuing methods that draw paths. It
 * can operate in several operational modes. For instance, the paths can be
 * decoded as images or immitated into a map model. The operational methods
 * should be overriden in the derivatives.
 * 
 */
public abstract class Parser {

	/**
	 * The bounds of the PDF file scaled appropriately
	 */
	protected Rectangle bounds;

	/**
	 * Computes the bounds of the PDF file
	 */
	public Parser(final String filename) throws IOException {
		this(filename, 1f);
	}

	/**
	 * Computes the bounds of the PDF file scaled by the specified factor
	 */
	public Parser(final String filename, final float scale) throws IOException {
		// Only page 1 is read: its size, rotation and content stream.
		this.scale = scale;
		final PdfReader reader = new PdfReader(filename);

		final com.lowagie.text.Rectangle box = reader.getPageSize(1);
		final PdfNumber n = (PdfNumber) reader.getPageN(1).get(PdfName.ROTATE);
		// Rotation is counted in quarter turns and raised into 0..3; values of 4 or more match no
		// case and leave matrix null.
		int rotation = n == null ? 0 : Math.round(n.floatValue() / 90);
		while (rotation < 0) {
			rotation += 4;
		}
		switch (rotation) {
		case -1: 
		case 3:
			matrix = ROTATE270;
			break;
		case 0:
			matrix = IDENTITY;
			break;
		case 1:
			matrix = ROTATE90;
			break;
		case 2:
			matrix = ROTATE180;
			break;
		}
		// For a quarter turn the page's width and height trade places.
		if (matrix == ROTATE90 || matrix == ROTATE270) {
			bounds = new Rectangle(Math.round((box.top() - box.height()) * scale),
					Math.round(box.left() * scale), Math.round(box.height()
							* scale), Math.round(box.width() * scale));
		} else {
			bounds = new Rectangle(Math.round(box.left() * scale), Math.round((box
					.top() - box.height()) * scale), Math.round(box.width()
					* scale), Math.round(box.height() * scale));
		}
		this.reader = new LineNumberReader(new StringReader(new String(reader
				.getPageContent(1))));
	}

	/**
	 * Process the PDF stream
	 */
	public void process() throws IOException {
		// Each non-empty line is one operator with its operands. The first failure prints the
		// words of that line and stops all further processing.
		for (String line; loop && (line = reader.readLine()) != null;) {
			if (line.length() == 0) {
				continue;
			}
			parse(line);
			try {
				execute();
			} catch (final Exception e) {
				for (int i = 0; i <= length; i++) {
					System.out.print(buffer[i] + ' ');
				}
				System.out.println(""); //$NON-NLS-1$
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Splits each line into a set of the words saved in the instance buffer
	 */
	private void parse(final String line) {
		int head = 0, tail;
		// Splits on runs of spaces; the words go into a buffer that grows as needed, and length
		// ends as the index of the last word, which is the operator.
		for (length = 0; (tail = line.indexOf(' ', head)) != -1;) {
			if (length == buffer.length - 1)
				buffer = Arrays.copyOf(buffer, buffer.length * 2);
			buffer[length++] = line.substring(head, tail);
			for (head = tail + 1; head < line.length() && line.charAt(head) == ' '; head++) {
			}
		}
		buffer[length] = line.substring(head);
		// A trailing space leaves an empty last word, which is dropped.
		if (buffer[length].length() == 0) {
			length--;
		}
	}

	/**
	 * Executes the PDF command available in the instance buffer. The appearance
	 * commands are ignored here.
	 */
	private void execute() {
		// Operands are read from the front of the buffer, so an operator must be the only one on
		// its line.
		final String s = buffer[length];

		if (s.equals("f") || s.equals("F")) { //$NON-NLS-1$ //$NON-NLS-2$
			fill(false);
		} else if (s.equals("f*")) { //$NON-NLS-1$
			fill(true);
		} else if (s.equals("S")) { //$NON-NLS-1$
			stroke();
		} else if (s.equals("s")) { //$NON-NLS-1$
			closePath();
			stroke();
		} else if (s.equals("B")) { //$NON-NLS-1$
			strokeAndFill(false);
		} else if (s.equals("B*")) { //$NON-NLS-1$
			strokeAndFill(true);
		} else if (s.equals("b")) { //$NON-NLS-1$
			closePath();
			strokeAndFill(false);
		} else if (s.equals("b*")) { //$NON-NLS-1$
			closePath();
			strokeAndFill(true);
		} else if (s.equals("n")) { //$NON-NLS-1$
			discard();
		} else if (s.equals("m")) { //$NON-NLS-1$
			_move(getX(buffer[0]), getY(buffer[1]));
		} else if (s.equals("l")) { //$NON-NLS-1$
			_line(getX(buffer[0]), getY(buffer[1]));
		} else if (s.equals("c")) { //$NON-NLS-1$
			_curve(getX(buffer[0]), getY(buffer[1]), getX(buffer[2]),
					getY(buffer[3]), getX(buffer[4]), getY(buffer[5]));
		} else if (s.equals("v")) { //$NON-NLS-1$
			_curveV(getX(buffer[0]), getY(buffer[1]), getX(buffer[2]),
					getY(buffer[3]));
		} else if (s.equals("y")) { //$NON-NLS-1$
			_curveY(getX(buffer[0]), getY(buffer[1]), getX(buffer[2]),
					getY(buffer[3]));
		} else if (s.equals("h")) { //$NON-NLS-1$
			closePath();
		} else if (s.equals("re")) { //$NON-NLS-1$
			_move(getX(buffer[0]), getY(buffer[1]));
			_line(getX(buffer[0]) + getWidth(buffer[2]), getY(buffer[1]));
			_line(getX(buffer[0]) + getWidth(buffer[2]), getY(buffer[1])
					+ getHeight(buffer[3]));
			_line(getX(buffer[0]), getY(buffer[1]) + getHeight(buffer[3]));
			_line(getX(buffer[0]), getY(buffer[1]));
		} else if (s.equals("q")) { //$NON-NLS-1$
			saved.addFirst(matrix);
		} else if (s.equals("Q")) { //$NON-NLS-1$
			matrix = saved.removeFirst();
		} else if (s.equals("w") //$NON-NLS-1$
				|| s.equals("i") || s.equals("gs") //$NON-NLS-1$ //$NON-NLS-2$ 
				|| s.equals("G") || s.equals("g") || s.equals("d") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| s.equals("j") || s.equals("BT") //$NON-NLS-1$ //$NON-NLS-2$ 
				|| s.equals("Tf") || s.equals("Tm") //$NON-NLS-1$ //$NON-NLS-2$ 
				|| s.equals("sc") || s.equals("Tc") || s.equals("Tw") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				|| s.equals("TJ") || s.equals("ET")) { //$NON-NLS-1$ //$NON-NLS-2$ 
			// nothing to handle
		} else if (s.equals("cm")) { //$NON-NLS-1$
			// A cm operand matrix is pre-multiplied onto the current one, so later transforms
			// apply first; q and Q save and restore it.
			AffineTransform t = new AffineTransform(matrix);
			t.concatenate(new AffineTransform(buffer(0), buffer(1),
					buffer(2), buffer(3), buffer(4), buffer(5)));
			matrix = t;
		}
	}

	/**
	 * Prints out the instance buffer. A helper for debugging
	 */
	private void trace() {
		for (int i = 0; i <= length; i++) {
			System.out.print(buffer[i] + " "); //$NON-NLS-1$
		}
		System.out.println(" "); //$NON-NLS-1$
	}

	/**
	 * Returns the word at the specified position of the instance buffer parsed
	 * as a float number
	 */
	private float buffer(final int i) {
		return Float.parseFloat(buffer[i]);
	}

	/**
	 * Helper methods to convert a plain word into the scaled coordinates
	 */
	protected float getX(final String s) {
		return Float.parseFloat(s) * scale;
	}

	protected float getY(final String s) {
		return Float.parseFloat(s) * scale;
	}

	protected float getWidth(final String s) {
		return Float.parseFloat(s) * scale;
	}

	protected float getHeight(final String s) {
		return Float.parseFloat(s) * scale;
	}

	/**
	 * Executes a PDF path operator
	 */
	private void _move(float x1, float y1) {
		Point2D.Float p1 = getPoint(x1, y1);
		move(p1.x, p1.y);
	}

	private void _line(float x1, float y1) {
		Point2D.Float p1 = getPoint(x1, y1);
		line(p1.x, p1.y);
	}

	private void _curveV(float x2, float y2, float x3, float y3) {
		Point2D.Float p3 = getPoint(x2, y2);
		Point2D.Float p4 = getPoint(x3, y3);
		curveV(p3.x, p3.y, p4.x, p4.y);
	}

	private void _curveY(float x1, float y1, float x3, float y3) {
		Point2D.Float p3 = getPoint(x1, y1);
		Point2D.Float p4 = getPoint(x3, y3);
		curveY(p3.x, p3.y, p4.x, p4.y);
	}

	private void _curve(float x1, float y1, float x2, float y2, float x3,
			float y3) {
		Point2D.Float p2 = getPoint(x1, y1);
		Point2D.Float p3 = getPoint(x2, y2);
		Point2D.Float p4 = getPoint(x3, y3);
		curve(p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
	}

	/**
	 * The four fixed rotations are compared by identity and mapped by hand, flipping y so it grows
	 * downward. Any other matrix, which a cm turns it into, is applied in full and then only y is
	 * flipped. Points are measured from the top left corner of the turned page box.
	 */
	private Point2D.Float getPoint(float x, float y) {
		if (matrix == IDENTITY) {
			return new Point2D.Float(x - bounds.x, bounds.y + bounds.height - y);
		} else if (matrix == ROTATE90) {
			return new Point2D.Float(y - bounds.x, x - bounds.y);
		} else if (matrix == ROTATE180) {
			return new Point2D.Float(bounds.x + bounds.width - x, y - bounds.y);
		} else if (matrix == ROTATE270) {
			return new Point2D.Float(bounds.x + bounds.width - y, bounds.y
					+ bounds.height - x);
		}
		Point2D.Float p1 = (Point2D.Float) matrix.transform(
				new Point2D.Float(x, y), null);
		p1.x -= bounds.x;
		p1.y = bounds.y + bounds.height - p1.y;
		return p1;
	}

	/**
	 * The virtual methods to implement in the derivatives
	 */
	protected abstract void move(float x1, float y1);

	protected abstract void line(float x1, float y1);

	protected abstract void stroke();

	protected abstract void closePath();

	protected abstract void fill(boolean evenOdd);

	protected abstract void strokeAndFill(boolean evenOdd);

	protected abstract void curve(float x1, float y1, float x2, float y2,
			float x3, float y3);

	protected abstract void curveV(float x2, float y2, float x3, float y3);

	protected abstract void curveY(float x1, float y1, float x3, float y3);

	protected abstract void discard();

	private final LineNumberReader reader;
	private String[] buffer = new String[256];
	private final LinkedList<AffineTransform> saved = new LinkedList<AffineTransform>();
	private int length = 0;
	private boolean loop = true;
	private final float scale;
	private AffineTransform matrix;
	private static final AffineTransform IDENTITY = new AffineTransform(1, 0,
			0, 1, 0, 0);
	private static final AffineTransform ROTATE90 = new AffineTransform(0, -1,
			1, 0, 0, 0);
	private static final AffineTransform ROTATE180 = new AffineTransform(-1, 0,
			0, -1, 0, 0);
	private static final AffineTransform ROTATE270 = new AffineTransform(0, 1,
			-1, 0, 0, 0);
}
