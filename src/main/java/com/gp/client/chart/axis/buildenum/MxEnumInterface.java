/*
 * Contract for a chart series enumerator that reports its vertical data range, sets up its state,
 * and draws one row through a shape renderer.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.client.graphics.MxGraphics;

public interface MxEnumInterface {
    public double getMinY();
    public double getMaxY();
    public void init();

    public void draw(MxGraphics g,
                     MxShapeRenderer defaultShape,
                     int row, boolean isColReversed
    );

    public int getZIndexExtent();
    public void checkCurve();
    public void setColReversed(boolean colReversed);
}
