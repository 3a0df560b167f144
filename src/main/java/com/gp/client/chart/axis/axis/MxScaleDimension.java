/*
 * Base for value-axis dimensions. It owns a range built from the style and optional labels, plus a
 * collection of tick values that subclasses fill. Labels and group labels are formatted from those
 * tick values with the style's number formats, and positions come from the subclass's
 * getPositionY.
 */
package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.client.chart.axis.axis.util.MxDoubleOrderedCollection;
import com.gp.client.text.MxAxisRenderer;

import java.text.Format;
import java.text.NumberFormat;

/**
 * A dimension for a value axis.
 *
 */
public abstract class MxScaleDimension extends MxFormatDimension {

	/**
	 * Holds the tick values, which are separate from the parsed label values kept in
	 * range.valueArray.
	 */
	protected final MxDoubleOrderedCollection valueArray =
							new MxDoubleOrderedCollection();

	protected final MxScaleAxisRange range;

	public MxScaleDimension(MxAxisStyle axisStyle) {

		super(axisStyle);

		range = new MxScaleAxisRange(axisStyle, null);
	}

	public MxScaleDimension(MxAxisStyle axisStyle, String[] labelArray) {

		super(axisStyle);

		range = new MxScaleAxisRange(axisStyle, labelArray);
	}

	public int getLabelCount() {

		return valueArray.size();
	}

	/**
	 * Formats the tick value rather than a parsed label, so the text follows the producer's
	 * rounded values.
	 */
	public final char[] getLabel(final int index) {

		return ((NumberFormat)labelFormat).format(
			valueArray.get(index)).toCharArray();
	}

	public char[][] getLabelArray(MxAxisRenderer axisRenderer) {

		char[][] labelArray = new char[getLabelCount()][];

		for(int a = 0; a < getLabelCount(); a++) {

			labelArray[a] = getLabel(a);
		}

		return labelArray;
	}

	public char[][] getGroupArray(MxAxisRenderer axisRenderer) {

		if(groupFormat == null) {

			return null;
		}

		char[][] groupArray = new char[getLabelCount()][];

		for(int a = 0; a < getLabelCount(); a++) {

			groupArray[a] = 
					((NumberFormat)groupFormat).format(
						valueArray.get(a)).toCharArray();
		}

		return groupArray;
	}


	/**
	 * Positions the parsed label at index rather than a tick, so range.valueArray must have been
	 * built from a label array.
	 */
	public int getPositionX(int index) {

		return getPositionY(range.valueArray[index]);
	}

	public abstract int getPositionY(double value);

	public int getLabelPosition(int index) {

		return getPositionY(valueArray.get(index));
	}

	public double getValueAt(int index) {

		return valueArray.get(index);
	}

	/**
	 * Accepts only Number instances and throws for anything else.
	 */
	protected final int getPosition(Object o) {

		if(!(o instanceof Number)) {

			throw new RuntimeException("Internal Error");
		}

		return getPositionY(((Number)o).doubleValue());
	}

	public boolean isScaleDimension() {

		return true;
	}

	public MxAxisRange getRange() {

		return range;
	}

	public double range() {

		return range.max - range.min;
	}

	/**
	 * Unlike range.getRatio this is not clamped, so values outside the bounds give ratios below 0
	 * or above 1.
	 */
	public double ratio(double value) {

		return (value - range.min) /
				(range.max - range.min);
	}

	protected final Format buildLabelFormat(MxAxisStyle axisStyle) {

		return axisStyle.labelFormat.getNumberFormat();
	}

	protected final Format buildGroupFormat(MxAxisStyle axisStyle) {

			// A NONE group style yields a null format, which makes getGroupArray return null.
			return (axisStyle.groupStyle.format.style == MxFormatStyle.Style.NONE) ?
				null :
				axisStyle.groupStyle.format.getNumberFormat();
	}

	public boolean isBucketed() {

		return false;
	}
}
