/*
 * Debug view that draws a parsed PDF stream directly onto a caller's Graphics. show stores the
 * context and runs process, which calls back into these overrides. Each line is drawn from the
 * last pen point to the new one. Curves become a straight line to their end point, and fill and
 * stroke only change the colour used for later lines.
 */
package com.gp.design.mapedit.scan.pdf;

import com.gp.api.model.mapmodel.FxMapImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.IOException;

//=============================================================================
// Debug renderer drawing the parsed PDF path onto a graphics context
//=============================================================================
public class TEST extends Parser {

	public static FxMapImage getImage (String file) throws IOException	{
		return PathBuilder.getImageLeaf (file);
	}

	public TEST (String file)throws IOException {
		super (file);
	}

	/**
	 * The context must be set before process, because the line callbacks draw on it.
	 */
	public void show (Graphics g0) throws IOException {
		this.g = (Graphics2D)g0;
		process ();
	}

	@Override
	protected void fill (boolean evenOdd) 
	{
		g.setColor (Color.red);
	}

	@Override
	protected void stroke ()
	{
		g.setColor (Color.blue);
	}

	@Override
	protected void strokeAndFill (boolean evenOdd) 
	{
		g.setColor (Color.red);
		stroke ();
	}

	@Override
	protected void closePath () 
	{
	}

	@Override
	public void move (float x, float y) 
	{
		// Records only the pen position; nothing is drawn until the next line.
		pt.x = x;
		pt.y = y;
	}

	@Override
	public void line (float x, float y) 
	{
		// Coordinates are rounded to whole pixels, so 2.5 becomes 3.
		g.drawLine (Math.round (x), Math.round (y), Math.round (pt.x), 
			Math.round (pt.y));
		pt.x = x;
		pt.y = y;
	}

	@Override
	protected void curve (float x1, float y1, float x2, float y2, 
		float x3, float y3) 
	{
		line (x3, y3);
	}

	@Override
	protected void curveV (float x2, float y2, float x3, float y3)
	{
		line (x3, y3);
	}

	@Override
	protected void curveY (float x1, float y1, float x3, float y3)
	{
		line (x3, y3);
	}

	@Override
	protected void discard () 
	{
	}

	private Graphics2D g;
	private Point2D.Float pt = new Point2D.Float ();
}
