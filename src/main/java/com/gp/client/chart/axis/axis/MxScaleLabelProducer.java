/*
 * Chooses rounded tick values for a scale range and rewrites that range's bounds to match. Spans
 * are counted in units of sign*step, with step taken from 1, 2, 5, 10, 20, 50. The getLabelCount
 * helpers set step, imin and imax as a side effect, and accept then writes those back into the
 * range, so they must run in that order.
 */
package com.gp.client.chart.axis.axis;

import com.gp.client.chart.axis.axis.util.MxDoubleOrderedCollection;

public final class MxScaleLabelProducer {

	private final boolean isPrimaryAxis;

	private final boolean isZeroInside;	
	
	protected final double sign;

	protected final MxScaleAxisRange range; 
	
	private int imin, imax;

	private int step;

	private static final double smallnumber = 0.0001;

	public MxScaleLabelProducer(
			MxScaleAxisRange range, double sign,
			boolean isPrimaryAxis,
			boolean isZeroInside) {

		this.range = range;
		this.sign = sign;
		this.isPrimaryAxis = isPrimaryAxis;
		this.isZeroInside = isZeroInside;
	}

	/**
	 * A count of 0 picks a recommended count, and a positive count asks for that many labels,
	 * which is one fewer interval. A negative value -n means n+1 intervals. The interval count is
	 * capped at 1000.
	 */
	public final void produce(
			MxDoubleOrderedCollection values, int requestedCount,
			boolean mustHaveRequestedCount) {

		values.clear();

		int count;

		if(requestedCount == 0) {

			count = recommendedLabelCount();
		}
		else if(requestedCount > 0) {

			count = adjustRange(requestedCount - 1, mustHaveRequestedCount);
		}
		else {
			count = 1 - requestedCount;
		}

		buildValueList(values, Math.min(1000, count));
	}

	private final int adjustRange(int count, boolean mustHaveRequestedCount) {

		if(count <= 1) {

			return count;
		}

		int i = Integer.MAX_VALUE;

		// Grows the step until the rounded span fits in count intervals or the step reaches 100.
		for(int a = 1; a < 100 && i > count; a = nextStep(a)) {

			i = getLabelCount(a);
		}

		if(mustHaveRequestedCount) {

			accept();

			return i;
		}

		int delta = Math.max(0, (count - i));

		// Extra intervals are split by the share of the span above zero: delta 3 with bounds
		// -50..100 gives round(300/150) = 2 above and 1 below.
		if(isZeroInside) {

			int maxPart = (int)Math.round(((double)delta * range.max) /
					(range.max - range.min));

			imax += maxPart;

			imin -= (delta - maxPart);
		}
		else {

			// Padding moves toward zero first but never crosses it: imin 1 with delta 4 moves imin
			// to 0 and raises imax by 3.
			if(imin >= 0) {

				int part = Math.min(imin, delta / 2);

				imin -= part;

				imax += (delta - part);
			}
			else {

				int part = Math.min(-(imax), delta / 2);

				imax += part;

				imin -= (delta - part);
			}
		}

		accept();

		return count;
	}

	private int recommendedLabelCount() {

		int i;

		if(sign == 0) {

			i = 1;
		}
		else if (isZeroInside){

			// Sizes the step from the larger side of zero, and steps once more if that yields over
			// 11 intervals.
			int stepSize = Math.max(getStep(-range.min), getStep(range.max));

			i = getLabelCount(stepSize);

			if(i > 11) {

				int j = nextStep(stepSize);

				i = getLabelCount(j);
			}
		}
		else {

			i = getLabelCount();
		}

		accept();

		return i;
	}

	private void buildValueList(
			MxDoubleOrderedCollection values,
			int requestedCount) {

		if(isZeroInside && isPrimaryAxis) {

			if(requestedCount <= 2) {

				values.append(range.min);

				if(requestedCount == 2 && 
				   range.max > sign && range.min < -(sign)) {

					values.append(0.0);
				}

				values.append(range.max);
			}
			else {

				values.append(0.0);

				double delta = (range.max - range.min) / requestedCount;

				if(delta != 0) {

					double value = delta;

					while(value <= range.max) {

						values.append(value);

						value += delta;
					}

					value = -(delta);

					while(value >= range.min) {

						values.prepend(value);

						value -= delta;
					}
				}
			}
		}
		else {

			// Produces evenly spaced ticks from min to max inclusive: 0..100 with 4 intervals
			// gives 0, 25, 50, 75, 100.
			double delta = 
					(range.max - range.min) / Math.max(requestedCount, 1);

			for(int a = 0; a <= requestedCount; a++) {

				values.append(range.min + a * delta);
			}
		}
	}

	private int getLabelCount(int step, double max, double min) {

		this.step = step;

		// Example: sign 10 and step 2 turn a max of 93 into ceil(4.65) = 5, which accept writes
		// back as 100.
		imax = ceil(max / sign / step);

		imin = floor(min / sign / step);

		return imax - imin;
	}

	private int getLabelCount(int step) {

		return getLabelCount(step, range.max, range.min);
	}

	private int getLabelCount() {

		return getLabelCount(getStep());
	}

	private void accept() {

		range.max = imax * sign * step;

		range.min = imin * sign * step;
	}

	private int getStep() {

		return getStep((range.max - range.min));
	}

	private int getStep(double val) {

		if(val >= 40 * sign) {

			return 10;
		}

		if(val >= 18 * sign) {

			return 5;
		}

		if(val >= 11 * sign) {

			return 2;
		}

		return 1;
	}

	/**
	 * Walks 1, 2, 5, 10, 20, 50, 100; any value outside that sequence also maps to 100.
	 */
	private int nextStep(int value) {

		if(value == 0) {

			return 1;
		}

		final int END = 100;

		for(int a = 1; a < END; a = a * 10) {

			if(value == (1 * a)) {

				return 2 * a;
			}
			else if(value == (2 * a)) {

				return 5 * a;
			}
			else if(value == (5 * a)) {

				return 10 * a;
			}
		}

		return END;
	}

	private static int ceil(double value) {

		// The 0.0001 tolerance stops near-integers from rounding a whole unit outward, so 5.00001
		// ceils to 5.
		double ceil = Math.ceil(value - smallnumber);

		return (int)ceil;
	}

	private static int floor(double value) {

		double floor = Math.floor(value + smallnumber);

		return (int)floor;
	}
}
