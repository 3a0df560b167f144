package com.gp.client.graphics.fonts;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A glyph outline as closed contours of points, in the vectorizer's units (font units shifted
 * down by its scale), with the bounding box of each contour.
 */
public final class BVectorGlyph {

  final int[] xpoints;
  final int[] ypoints;
  final int npoints;
  final int[] ishapes;                        // first point of each contour
  final int[] boxes;                          // left, top, right, bottom of each contour
  final int nshapes;

  /**
   * Takes the glyph the vectorizer has just built. With compact set the points are copied into
   * arrays of their own, as the vectorizer is reused for the next glyph; otherwise its arrays are
   * shared and the glyph is valid only until then.
   */
  public BVectorGlyph(final BFontVectorizer fv, final boolean compact) {
    npoints = fv.npoints;
    nshapes = fv.nshapes;
    if(compact) {
      xpoints = copy(fv.xpoints, npoints);
      ypoints = copy(fv.ypoints, npoints);
      ishapes = copy(fv.ishapes, nshapes);
      // Four ints per contour: left, top, right, bottom.
      boxes = copy(fv.boxes, nshapes * 4);
    } else {
      xpoints = fv.xpoints;
      ypoints = fv.ypoints;
      ishapes = fv.ishapes;
      boxes = fv.boxes;
    }
  }

  private static int[] copy(final int[] src, final int length) {
    final int[] dst = new int[length];
    System.arraycopy(src, 0, dst, 0, length);
    return dst;
  }

  /** Index after the last point of contour i. */
  final int end(final int i) {
    // The last contour runs up to npoints, as no later contour start marks its end.
    return i == nshapes - 1 ? npoints : ishapes[i + 1];
  }

  /**
   * Empty when there are no contours or no points.
   */
  public boolean isEmpty() { return nshapes == 0 || npoints == 0; }

  public GeneralPath getPath() {
    // With non-zero winding a hole only comes out when its contour runs opposite to the outer one.
    final GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
    for(int i = 0; i < nshapes; i++) {
      final int start = ishapes[i], end = end(i);
      // A contour with fewer than two points encloses no area.
      if(end - start < 2) continue;
      path.moveTo(xpoints[start], ypoints[start]);
      for(int j = start + 1; j < end; j++) path.lineTo(xpoints[j], ypoints[j]);
      path.closePath();
    }
    return path;
  }

  /**
   * Fills the outline in the current paint, in glyph units.
   */
  public void paint(final Graphics2D g) {
    g.fill(getPath());
  }
}
