/*
 * Gradient whose upper, middle and lower colors come from a heatmap color provider at the range's
 * max, midpoint and min, while index-based colors still come from the inherited shading. setRange
 * keeps the unquantized bounds for these lookups.
 */
package com.gp.client.graphics;

import com.gp.client.table.MxTableImpl;

import java.awt.Color;

public class MxFillStyleGradientProvider extends MxFillStyleGradient3 {
    private final MxTableImpl.HeatmapColorProvider provider;
    /**
     * The superclass constructor's setRange call writes these first; these initializers then run
     * and reset them to 0 and 1.
     */
    private float min = 0, max = 1;

    public MxFillStyleGradientProvider(MxTableImpl.HeatmapColorProvider provider) {
        this.provider = provider;
    }

    @Override
    public Color getUpperColor() {
        return provider.getColor(max);
    }

    @Override
    public Color getMiddleColor() {
        return provider.getColor((max + min) / 2);
    }

    @Override
    public Color getLowerColor() {
        return provider.getColor(min);
    }

    @Override
    public boolean isStraight() {
        // Tests the float bounds strictly against 0.5 instead of the inherited 1024ths test.
        return max < 0.5f || min > 0.5f;
    }

    @Override
    public void setRange(float min, float max) {
        super.setRange(min, max);
        this.min = min;
        this.max = max;
    }

}
