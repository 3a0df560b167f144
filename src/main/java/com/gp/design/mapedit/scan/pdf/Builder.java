/*
 * Turns the path operators of a PDF's first page into a map model with one area per subpath, and
 * can also draw those outlines into an image. The parser drives the move, line and curve
 * callbacks, which add points to the open area. A new move or a stroke adds the open area to the
 * root, and discard drops it. Curves keep only their end point, and every fill variant is treated
 * as a stroke.
 */
package com.gp.design.mapedit.scan.pdf;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapRoot;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class Builder extends Parser {

	/**
	 * Extracts the path information as an image
	 */
	public static FxMapImage getImage(final String inputFile) throws IOException {
		// The image takes the size of the page bounds computed by the parser, and the node keeps
		// the bounds origin so the picture lines up with the model.
		final Builder b = new Builder(inputFile);
		final BufferedImage image = new BufferedImage(b.bounds.width,
				b.bounds.height, BufferedImage.TYPE_4BYTE_ABGR_PRE);
		final Graphics g = image.getGraphics();
		b.show(g);
		g.dispose();

		FxMapImage imgNode = new FxMapImage();
		imgNode.setImage(image);
		imgNode.x = b.bounds.x;
		imgNode.y = b.bounds.y;
		imgNode.width = b.bounds.width;
		imgNode.height = b.bounds.height;

		return imgNode;
	}

	/**
	 * Extracts the paths into a map model
	 */
	public static FxMapRoot load(final String inputFile) throws IOException {
		final Builder b = new Builder(inputFile);
		b.process();
		return b.model;
	}

	/**
	 * The constructor
	 */
	public Builder(final String pdf) throws IOException {
		super(pdf);
	}

	/**
	 * Parses the paths and renders them
	 */
	public void show(final Graphics g) throws IOException {
		process();
		g.setColor(new Color(128, 0, 0));
		show(g, model);
	}

	/**
	 * Renders a model node
	 */
	private void show(final Graphics g, final FxMapElement item) {
		// Walks the tree depth first; each area is optimized, rounded and drawn as an open
		// polyline, so no closing edge is added back to its first point.
		if (item.isNode()) {
			for (int i = 0; i < ((FxMapItem) item).size(); i++) {
				show(g, ((FxMapItem) item).get(i));
			}
		} else if (item instanceof FxMapArea) {
			((FxMapArea) item).optimize();
			final Polygon p = ((FxMapArea) item).getShape().getRounded(1);
			g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
		}
	}

	/**
	 * OVERRIDEN PARSER METHODS -----------------------------------------------
	 */

	protected void curve(float x1, float y1, float x2, float y2, float x3,
			float y3) {
		// The control points are dropped, so each curve becomes a straight segment to its end
		// point.
		line(x3, y3);
	}

	protected void curveV(float x2, float y2, float x3, float y3) {
		line(x3, y3);
	}

	protected void curveY(float x1, float y1, float x3, float y3) {
		line(x3, y3);
	}

	protected void fill(boolean evenOdd) {
		stroke();
	}

	protected void line(float x, float y) {
		// Adds the point to the area opened by the last move.
		currentArea.addPoint(x, y);
	}

	protected void move(float x, float y) {
		// An area still open from an earlier subpath is added before the new one starts, so each
		// move begins a separate area.
		if (currentArea != null) {
			model.add(currentArea);
		}
		currentArea = new FxMapArea();
		currentArea.addPoint(x, y);
	}

	protected void stroke() {
		if (currentArea != null) {
			model.add(currentArea);
		}
		currentArea = null;
	}

	protected void strokeAndFill(boolean evenOdd) {
		stroke();
	}

	protected void closePath() {
	}

	protected void discard() {
		currentArea = null;
	}

	private final FxMapRoot model = new FxMapRoot();
	private FxMapArea currentArea;
}
