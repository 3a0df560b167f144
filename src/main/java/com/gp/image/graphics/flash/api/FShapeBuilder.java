/*
 * Builds one Flash shape, either plain or morphing, by scaling pixel coordinates to twips and
 * passing them to whichever shape implementation setMorphStyle has selected. A caller selects the
 * kind, calls init with an id and bounds, sets styles, issues drawing calls, and ends with done to
 * write the shape to a stream. Array-based methods scale the caller's arrays in place and scale
 * them back afterwards, so the arrays are borrowed for the call. The underscore methods at the end
 * forward raw values unscaled.
 */
package com.gp.image.graphics.flash.api;

import com.gp.api.styles.MxMorphStyle;
import com.gp.client.graphics.MxFillStyle;
import com.gp.image.graphics.flash.FFillStyle;
import com.gp.image.graphics.flash.FLineStyle;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.io.IOException;

public final class FShapeBuilder {

	private final FShape normalShape = new FShape();
	private final FMorphShape morphShape = new FMorphShape();
	private FAbstractShape shape = normalShape;

	private AffineTransform startMatrix;
	private MxFillStyle startFill;
	public int id;

	/**
	 * Null selects the plain shape; values 0 to 3 copy straight into the morph flags, and any
	 * other value keeps the flags from earlier.
	 */
	public void setMorphStyle(MxMorphStyle.MorphStyle moph) {
		if(moph != null) {
			shape = morphShape;
			switch (moph.value()) {
				case 0:
					morphShape.flags = 0;
					break;
				case 1:
					morphShape.flags = 1;
					break;
				case 2:
					morphShape.flags = 2;
					break;
				case 3:
					morphShape.flags = 3;
					break;
			}
		} else shape = normalShape;
	}

	public void init(int id, FRectangle rect) throws IOException {
		this.id = id;
		shape._init(id, rect);
	}

	public void done(FOutputStream os) throws IOException {
		shape._done(os);
	}

	public int getState() {
		return shape.getState();
	}

	/**
	 * A line style without a colour is dropped. For a morph shape with a start fill, the matrix of
	 * a gradient fill is copied into the reused startMatrix and scaled by 20 as the start-state
	 * transform; otherwise no start matrix is given.
	 */
	public void setStyles(FLineStyle line, FFillStyle fill) throws IOException {
		if(line != null && line.color == null)
			line = null;

		if(startFill != null && shape != normalShape && (fill instanceof FFillStyle.Gradient)) {
			if(startMatrix == null) startMatrix = new AffineTransform();

			AffineTransform matrix = ((FFillStyle.Gradient) fill).matrix;
			startMatrix.setTransform(matrix);
			startMatrix.scale(20.0, 20.0);
			shape._styles(line, fill, startMatrix);

		} else {
			shape._styles(line, fill, null);
		}
	}

	public void setStartFill(MxFillStyle fill) {
		this.startFill = fill;
	}

	public void rect(int x, int y, int w, int h) throws IOException {
		
		// The same box is passed as both start and end geometry, so a morph shape keeps it
		// unchanged.
		shape._rect(x * 20, y * 20, w * 20, h * 20, x * 20, y * 20, w * 20, h * 20);
	}

	public void oval(int x, int y, int rx, int ry, int ox, int oy) throws IOException {
		shape._oval(x * 20, y * 20, rx * 20, ry * 20, ox*20, oy*20);
	}

	public void animatedPolygon(Polygon polygon, int dirx, int diry) throws IOException {
		// If the delegate throws, dn20 is skipped and the polygon keeps its twip coordinates.
		up20(polygon.xpoints, polygon.ypoints, polygon.npoints);
		shape._poly(polygon, dirx*20, diry*20);
		dn20(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	public void animatedPolyline(Polygon polygon, int dirx, int diry) throws IOException {
		up20(polygon.xpoints, polygon.ypoints, polygon.npoints);
		shape._line(polygon, dirx*20, diry*20);
		dn20(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}
	
	/**
	 * A morphRan of zero selects the overload without the range and amplitude values; start and
	 * morphMove are scaled to twips, but morphRan and morphAmax are not.
	 */
	public void animlinedPolyline(int[] xp, int[] yp, int npoints, int pole, int start, int morphStart, int morphMove, int morphRan, int morphAmax) throws IOException {
		up20(xp, yp, npoints);
		if( morphRan == 0 )
			shape._animline(xp, yp, npoints, start*20, morphMove*20);
		else 
			shape._animline(xp, yp, npoints, start*20, morphMove*20, morphRan, morphAmax);
		dn20(xp, yp, npoints);
	}
	
	
	public void polyline(int[] xp, int[] yp, int npoints, int div, int len) throws IOException {
		up20(xp, yp, npoints);
		if(div==0)
			shape._line(xp, yp, npoints, false);
		else
			shape._line(xp, yp, npoints, div, len);
		dn20(xp, yp, npoints);
	}
	
	
	public void animlinedPolylineCenter(int[] xp, int[] yp, int npoints, int shortening, int morphAmax ) throws IOException {
		
		up20(xp, yp, npoints);
			
		shape._animlineCenter(xp, yp, npoints, shortening*20, morphAmax*20);
		dn20(xp, yp, npoints);
	}
	
	public void animatedPolygonCenter(int[] xp, int[] yp, int npoints, int shortening, int morphAmax ) throws IOException {
		
		up20(xp, yp, npoints);
			
		shape._animpolyCenter(xp, yp, npoints, shortening*20, morphAmax*20);
		dn20(xp, yp, npoints);
	}

	public void line(int x1, int y1, int x2, int y2) throws IOException {
		shape._move( x1 * 20, y1 * 20);
		shape._line(( x2 - x1) * 20, ( y2 - y1) * 20);
	}

	/**
	 * Casts truncate toward zero, so 1.07 becomes 21 twips, and the delta is truncated on its own
	 * rather than taken as a difference of truncated ends.
	 */
	public void line(double x1, double y1, double x2, double y2) throws IOException {
		shape._move((int) (x1 * 20.0), (int) (y1 * 20.0));
		shape._line((int) (( x2 - x1) * 20.0),(int) ( ( y2 - y1) * 20.0));
	}

	/**
	 * With line set, 2*npoints entries of each array are scaled, so the arrays must hold that
	 * many.
	 */
	public void polygon(int[] xpoints, int[] ypoints, int npoints, boolean line) throws IOException {
		up20(xpoints, ypoints, line? 2*npoints : npoints);
		shape._poly(xpoints, ypoints, npoints, line);
		dn20(xpoints, ypoints, line? 2*npoints : npoints);
	}

	/**
	 * Rounds into new arrays instead of scaling in place, so the caller's float arrays stay
	 * untouched; 1.26 becomes 25 twips.
	 */
	public void polygon(float[] xpoints, float[] ypoints, int npoints) throws IOException {
		int[] xp2 = new int[npoints], yp2 = new int[npoints];
		for (int i = 0; i < npoints; i++) {
			xp2[i] = Math.round(xpoints[i] * 20.0F);
			yp2[i] = Math.round(ypoints[i] * 20.0F);

		}
		shape._poly(xp2, yp2, npoints, false);
	}

	public void polyline(int[] x, int[] y, int npoints) throws IOException {
		up20(x, y, npoints);
		shape._line(x, y, npoints,false);
		dn20(x, y, npoints);
	}
    
    public void pathVertex(int offset, int length, Polygon vertexes ) throws IOException {
        up20(vertexes.xpoints, vertexes.ypoints, vertexes.npoints);
        shape._pathVertex(offset*20,length*20, vertexes);
        dn20(vertexes.xpoints, vertexes.ypoints, vertexes.npoints);
    }
    
	public void pathParalel(Polygon polygon, int width, int morphLocation, boolean isClosed) throws IOException {
        up20(polygon.xpoints, polygon.ypoints, polygon.npoints);
        shape._pathParalel(polygon,width*20, morphLocation*20, isClosed);
        dn20(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}
	
	public void pathBounded(Polygon topP, Polygon bottomP) throws IOException {
        up20(topP.xpoints, topP.ypoints, topP.npoints);
		up20(bottomP.xpoints, bottomP.ypoints, bottomP.npoints);
		
		shape._pathBounded(topP, bottomP);
		
		dn20(topP.xpoints, topP.ypoints, topP.npoints);
		dn20(bottomP.xpoints, bottomP.ypoints, bottomP.npoints);
		
	}

	// scales the points to twips in place
	private void up20(int[] x, int[] y, int lx ) {
		// Multiplying by 20 overflows for coordinates beyond about 107 million pixels; below that,
		// dn20 restores the values exactly.
		for (int i = 0; i < lx; i++) {
			x[i] *= 20;
			y[i] *= 20;
		}
	}

	// scales the points back from twips in place
	private void dn20( int[] x, int[] y, int lx ) {
		for (int i = 0; i < lx; i++) {
			x[i] /= 20;
			y[i] /= 20;
		}
	}
	
	
	
	
///// **********************************
///// morphable
	
	public void _line(int dxs, int dys, int dxe, int dye) throws IOException {
		// These pass values through unscaled, so callers must already supply twips.
		shape._line(dxs,dys,dxe,dye);
	}
	
	public void _line(int dx, int dy	) throws IOException {
		shape._line( dx, dy);
	}
	
	public void _move( int left, int top) throws IOException {
		shape._move( left, top);
	}
	
	public void _curve( int cx,  int	cy, int	ax, int	ay) throws IOException {
		shape._curve(cx,cy, ax, ay);
	}
	
	
	public void _curve( int scx,  int	scy, int	sax, int	say, int ecx, int ecy, int eax, int eay) throws IOException {
		shape._curve(scx,scy, sax, say,ecx, ecy, eax, eay);
	}
	
	public void _move(int startX, int startY, int endX, int endY) throws IOException {
		shape._move(startX, startY, endX, endY);
	}
}
