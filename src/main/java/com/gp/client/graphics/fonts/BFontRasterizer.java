package com.gp.client.graphics.fonts;

/**
 * Scan converts vector glyphs into one-bit rasters. One instance is shared and reuses its buffers,
 * so callers lock on it and set scale before each use.
 */
public final class BFontRasterizer {

  /**
   * Glyph coordinates are shifted left by scale bits to get raster pixels.
   */
  public int scale;

  private int[] bits = new int[0];
  private float[] crossX = new float[64];
  private int[] crossDir = new int[64];

  /**
   * Rasterizes g into a width by height grid, with the glyph origin at (xoff, yoff). A pixel is set
   * when its centre is inside the outline: by the non-zero winding rule when fill is set, by the
   * even-odd rule otherwise. The result shares this rasterizer's buffer and is valid until the
   * next call; copyCompressed gives a lasting copy.
   */
  public BRasterGlyph getGlyph(final BVectorGlyph g, final int width, final int height, final int xoff, final int yoff, final boolean fill) {
    // One bit per pixel, each row padded to whole ints: width 33 gives a stride of 2.
    final int stride = (width + 31) >> 5;
    final int length = stride * height;
    // The shared buffer only grows; otherwise just the part in use is cleared.
    if(bits.length < length) bits = new int[length];
    else for(int i = 0; i < length; i++) bits[i] = 0;

    // Inverted bounds, so the first set pixel sets them; with no pixel set they become all zero
    // below.
    int minX = width, minY = height, maxX = 0, maxY = 0;
    if(!g.isEmpty()) {
      // Rows touched by any contour.
      int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
      for(int i = 0; i < g.nshapes; i++) {
        top = Math.min(top, (g.boxes[i * 4 + 1] << scale) + yoff);
        bottom = Math.max(bottom, (g.boxes[i * 4 + 3] << scale) + yoff);
      }
      // Rows outside the grid are never scanned.
      top = Math.max(top, 0);
      bottom = Math.min(bottom, height - 1);

      for(int row = top; row <= bottom; row++) {
        final float yc = row + .5f;
        final int n = crossings(g, yc, xoff, yoff);
        int winding = 0;
        for(int k = 0; k < n - 1; k++) {
          // Non-zero rule: the sum of edge directions so far. Even-odd: toggles at every crossing.
          winding = fill ? winding + crossDir[k] : winding ^ 1;
          if(winding == 0) continue;
          // Pixels whose centres lie between this crossing and the next.
          final int from = Math.max(0, (int)Math.ceil(crossX[k] - .5f));
          final int to = Math.min(width, (int)Math.ceil(crossX[k + 1] - .5f));
          if(from >= to) continue;
          final int base = row * stride;
          // Pixel x is bit x & 31 of int x >> 5 in its row, pixel 0 being the lowest bit.
          for(int x = from; x < to; x++) bits[base + (x >> 5)] |= 1 << (x & 31);
          if(from < minX) minX = from;
          if(to > maxX) maxX = to;
          if(row < minY) minY = row;
          // maxX and maxY are exclusive bounds.
          if(row + 1 > maxY) maxY = row + 1;
        }
      }
    }
    if(minX >= maxX || minY >= maxY) minX = minY = maxX = maxY = 0;
    return new BRasterGlyph(width, height, minX, minY, maxX, maxY, bits, stride, 0, 0);
  }

  /**
   * Collects the x of every edge crossing the line y = yc, sorted, with the edge direction.
   */
  private int crossings(final BVectorGlyph g, final float yc, final int xoff, final int yoff) {
    int n = 0;
    for(int i = 0; i < g.nshapes; i++) {
      final int start = g.ishapes[i], end = g.end(i);
      // A contour with fewer than two points has no edge to cross.
      if(end - start < 2) continue;
      // Skips contours that do not reach this row.
      if((g.boxes[i * 4 + 1] << scale) + yoff > yc || (g.boxes[i * 4 + 3] << scale) + yoff < yc) continue;
      int px = (g.xpoints[end - 1] << scale) + xoff;
      int py = (g.ypoints[end - 1] << scale) + yoff;
      for(int j = start; j < end; j++) {
        final int cx = (g.xpoints[j] << scale) + xoff;
        final int cy = (g.ypoints[j] << scale) + yoff;
        // Half-open in y, so a vertex on the line counts once.
        if((py <= yc) != (cy <= yc)) {
          // Both arrays grow together, so an index keeps its x and its direction paired.
          if(n == crossX.length) grow();
          // py and cy lie on different sides of yc, so they differ and the division is safe.
          final float x = px + (yc - py) * (cx - px) / (cy - py);
          // +1 for edges going down the raster, -1 for edges going up.
          final int dir = cy > py ? 1 : -1;
          // Insertion sort; rows cross few edges.
          int k = n++;
          while(k > 0 && crossX[k - 1] > x) {
            crossX[k] = crossX[k - 1];
            crossDir[k] = crossDir[k - 1];
            k--;
          }
          crossX[k] = x;
          crossDir[k] = dir;
        }
        px = cx;
        py = cy;
      }
    }
    return n;
  }

  private void grow() {
    final float[] x = new float[crossX.length * 2];
    System.arraycopy(crossX, 0, x, 0, crossX.length);
    final int[] d = new int[crossDir.length * 2];
    System.arraycopy(crossDir, 0, d, 0, crossDir.length);
    crossX = x;
    crossDir = d;
  }
}
