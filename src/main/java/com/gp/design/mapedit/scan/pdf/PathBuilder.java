/*
 * Renders the vector paths reported by the PDF stream parser into a one-bit black-and-white image,
 * returned either as a plain Image or as an FxMapImage placed at the parsed bounds. The
 * constructor lets Parser read the file, then creates an image the size of the bounds, paints it
 * white and selects black. process() then drives the move, line, curve, close, stroke and fill
 * callbacks. Segments collect in one shared GeneralPath until stroke draws it or fill or discard
 * drops it.
 */
package com.gp.design.mapedit.scan.pdf;

import com.gp.api.model.mapmodel.FxMapImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;

//=============================================================================
// Utility class to build general path from PDF stream
//=============================================================================
public class PathBuilder extends Parser 
{
	public static Image getImage (String file) throws IOException
	{
		PathBuilder p = new PathBuilder (file);
		p.process ();
		return p.image;
	}

	/**
	 * Copies the parsed bounds into the leaf's x, y, width and height, so the image sits at the
	 * PDF's own position and size.
	 */
	public static FxMapImage getImageLeaf (String file) throws IOException
	{
		PathBuilder p = new PathBuilder (file);
		p.process ();
		
		FxMapImage ret = new FxMapImage ();
		ret.setImage(p.image);
		ret.x = p.bounds.x;
		ret.y = p.bounds.y;
		ret.width = p.bounds.width;
		ret.height = p.bounds.height;
		return ret;
	}

	private final GeneralPath path = new GeneralPath ();
	private final BufferedImage image;
	private final Graphics2D g;

	// Two-entry black/white palette
	private static final byte[] palette = new byte[]{0, (byte)0xff};
	/**
	 * One bit per pixel with two entries: index 0 is black and index 1 is white, because the same
	 * table serves red, green and blue.
	 */
	private final IndexColorModel colorModel = new IndexColorModel(1, 2, palette, palette, palette);

	private PathBuilder (String file) throws IOException 
	{
		super (file, 1.f);
		// Bounds is read here, after the superclass constructor, so its values come from Parser's
		// parse of the file.
		this.image = new BufferedImage (
			bounds.width, bounds.height, BufferedImage.TYPE_BYTE_INDEXED, colorModel);
		this.g = (Graphics2D)image.getGraphics ();
		g.setColor (Color.white);
		g.fillRect (0, 0, bounds.width, bounds.height);
		g.setColor (Color.black);
	}

	@Override
	protected void fill (boolean evenOdd) 
	{
		// Adds any held-back point before the path is cleared, so the next subpath starts empty.
		flush ();
		path.reset ();
	}

	@Override
	protected void strokeAndFill (boolean evenOdd) 
	{
		// Draws the outline first, because fill resets the path.
		stroke ();
		fill (evenOdd);
	}

	@Override
	public void line (float x, float y) 
	{
		if (isFarEnough (x, y)) 
			path.lineTo (x, y);
	}

	@Override
	public void move (float x, float y) 
	{
		// Adds any pending skipped point to the old subpath before the new one starts.
		flush ();
		path.moveTo (x, y);
	}

	@Override
	public void stroke ()
	{
		flush ();
		g.draw (path);
		// Clearing after each draw keeps one stroke's segments out of the next.
		path.reset ();
	}

	@Override
	protected void curve (float x1, float y1, float x2, float y2, 
		float x3, float y3) 
	{
		if (isFarEnough (x3, y3)) 
			path.curveTo (x1, y1, x2, y2, x3, y3);
	}

	@Override
	protected void curveV (float x2, float y2, float x3, float y3)
	{
		// The PDF v form uses the current point as the first control point.
		Point2D pt = path.getCurrentPoint ();
		curve ((float)pt.getX (), (float)pt.getY (), x2, y2, x3, y3);
	}

	@Override
	protected void curveY (float x1, float y1, float x3, float y3)
	{
		// The PDF y form uses the end point as the second control point.
		curve (x1, y1, x3, y3, x3, y3);
	}

	@Override
	protected void closePath () 
	{
		flush ();
		path.closePath ();
	}

	@Override
	protected void discard () 
	{
		path.reset ();
	}

	//--------------------------------------------------------------------------
	// True if we don't want to skip the current edge
	//--------------------------------------------------------------------------
	private boolean isFarEnough (float x, float y) 
	{
		// With optimize set, a point that moves less than 2 units on both axes is held back. From
		// (10,10), a line to (11,11) is skipped and a line to (13,10) is drawn.
		if (!optimize) return true;
		boolean ret;
		Point2D pt = path.getCurrentPoint ();
		ret =  pt == null | Math.abs (pt.getX () - x) >= 2 
			|| Math.abs (pt.getY () - y) >= 2;
		if (ret == false) 
			skipped = new Point2D.Float (x, y);
		return ret;
	}

	// Emits the last skipped point, if any
	private void flush () 
	{
		if (skipped != null)
			path.lineTo ((float)skipped.getX (), (float)skipped.getY ());
		skipped = null;
	}

	private Point2D skipped;
	private boolean optimize = false;
}
