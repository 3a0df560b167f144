/*
 * Builds a numeric value axis. The constructor seeds the shared range, repairs an inverted range
 * and asks a label producer for tick values. getLabelArray may later recompute the ticks to fit
 * the renderer's label size or the primary axis's label count.
 */
package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.text.MxAxisRenderer;

import java.text.NumberFormat;

/**

	Dimension for scale values (i.e. value axis or Y).
 */

public class MxNormalScaleDimension extends MxScaleDimension  {
	
	private MxScaleLabelProducer producer;
	
	private MxFormatDimension primaryAxis;
	
	private int specifiedLabelCount;
	
	private static final double LOG10 = Math.log(10);
	
	// used for labels dimension
	public MxNormalScaleDimension(MxAxisStyle axisStyle, String[] labelArray) {
		
		super(axisStyle, labelArray);
		
		range.check();
		
		init(axisStyle.getConvertedLabelCount(), false);
	}
	
	// used for datapoints in primary or secondary scaleDimension
	public MxNormalScaleDimension(MxAxisStyle axisStyle, double min, double max, MxFormatDimension primaryAxis) {
		
		super(axisStyle);
		
		this.primaryAxis = primaryAxis;
		
		if(min != max) {

			range.init(min, max);
		}
		else {			
			
			// A single value is widened to include zero, so 5..5 becomes 0..5 and -3..-3 becomes
			// -3..0.
			if(max > 0) {
				
				range.init(0, max);
			}
			else {
				
				range.init(min, 0);
			}	
		}
		
		range.check();

		specifiedLabelCount = axisStyle.getConvertedLabelCount();
		
		init(specifiedLabelCount, false);
	}

	public char[][] getLabelArray(MxAxisRenderer renderer) {
		
		if(getLabelCount() == 0) {
			
			return EMPTY;
		}

		if(renderer.maxExtent() == 0) {
			
			return super.getLabelArray(renderer);
		}

		if(primaryAxis != null && specifiedLabelCount <= 0) {

			init(primaryAxis.getLabelCount(), false);
		}
		else {
		
			// Allows one label per maxExtent of space plus one: an extent of 300 with maxExtent 40
			// gives 300/40+1 = 8. The ticks are redone only when fewer than the current count fit.
			int recommendedLabels = extent() / renderer.maxExtent() + 1;
			
			if(recommendedLabels < getLabelCount()) {
				
				init(recommendedLabels, true);
			}						
		}
		
		return super.getLabelArray(renderer);
	}
		
	private void init(
		int targetLabelCount, boolean bMustHaveTargetLabelCount) {

		((NumberFormat) labelFormat).getMaximumFractionDigits();
		
		// Sets sign to a power of ten one decade below the span: a span of 250 gives floor(2.39)-1
		// = 1, so sign is 10.
		int i = (int)Math.floor(Math.log(range.max - range.min) / LOG10) - 1;
		
		double sign = range.max > range.min ? Math.pow(10.0, (double)i) : 1.0;
		
		// The producer is built once, so later calls keep the sign and zero test taken from the
		// first range.
		if(producer == null) {

			boolean isZeroInside = (-range.min >= sign / 100D && sign / 100D <= range.max);	
			
			producer = new MxScaleLabelProducer(range, sign, primaryAxis == null, isZeroInside);
		}		

		producer.produce(
			valueArray, targetLabelCount, bMustHaveTargetLabelCount);
	}

	public int getPositionY(double value) {
		
		return (int)(extent() * range.getRatio(value));
	}
}
