package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.format.MxFormatStyle;

import java.util.Date;

/**
 * Time limits of a datetime axis, in milliseconds; min starts above max so the first time seen
 * sets both.
 */
public final class MxDateTimeRange extends MxAxisRange {

	public long min = Long.MAX_VALUE;

	public long max = Long.MIN_VALUE;

	/**
	 * Parsed label times; a label that does not parse is Long.MIN_VALUE, which places it at the
	 * first tick.
	 */
	public final long[] valueArray;

	// used for labels dimension
	public MxDateTimeRange(MxAxisStyle axisStyle, String[] labelArray) {

		// Sets the parse format before anything below parses a string.
		initFormat(axisStyle);

		initLimits(axisStyle);

		if(labelArray != null) {

			valueArray = new long[labelArray.length];

			for(int a = 0; a < labelArray.length; a++) {

				// The parse result is stored even when it fails, so valueArray stays aligned with
				// labelArray, but a failed label never reaches the limits.
				long value = (valueArray[a] = parse(labelArray[a]));

				if(value != Long.MIN_VALUE) {

					init(value, value);
				}
			}
		}
		else {

			valueArray = null;
		}

		// Runs last, so it sees both the absolute limits and every parsed label.
		check(axisStyle);
	}

	// used for datapoints, both limits in milliseconds
	public MxDateTimeRange(MxAxisStyle axisStyle, long min, long max) {

		initFormat(axisStyle);

		initLimits(axisStyle);

		valueArray = null;

		// init only widens, so absolute limits set just before stay in force when the data lie
		// inside them.
		init(min, max);

		check(axisStyle);
	}

	/**
	 * The parse format falls back to the label format when the style sets none.
	 */
	private void initFormat(MxAxisStyle axisStyle) {

		if(axisStyle.parseFormat.style == MxFormatStyle.Style.NONE) {

			this.parseFormat = axisStyle.labelFormat.getDateFormat();
		}
		else {

			this.parseFormat = axisStyle.parseFormat.getDateFormat();
		}
	}

	/**
	 * Fixed scale limits only apply when the style is absolute; an unparsable limit is left open.
	 */
	private void initLimits(MxAxisStyle axisStyle) {

		if(axisStyle.isAbsolute) {

			long scaleMin = parse(axisStyle.scaleMin);

			long scaleMax = parse(axisStyle.scaleMax);

			if(scaleMin != Long.MIN_VALUE) {

				min = scaleMin;
			}

			if(scaleMax != Long.MIN_VALUE) {

				max = scaleMax;
			}
		}
	}

	/**
	 * Tries the configured date format, then a plain number of milliseconds; null, empty or
	 * unparsable gives Long.MIN_VALUE.
	 */
	private long parse(String str) {

		if(str != null && str.length() != 0) {

			Object o = parseString(str);

			if(o instanceof Date) {

				return ((Date)o).getTime();
			}

			try {

				return Long.parseLong(str.trim());
			}
			catch(NumberFormatException e) {

				// fall through
			}
		}

		return Long.MIN_VALUE;
	}

	/**
	 * Only widens the range, never shrinks it.
	 */
	public void init(long min, long max) {

		this.min = Math.min(min, this.min);

		this.max = Math.max(max, this.max);
	}

	/**
	 * An inverted range means no time was seen (or only one limit): the missing end takes the
	 * other one, and with neither both become today.
	 */
	private void check(MxAxisStyle axisStyle) {

		if(min > max) {

			if(min != Long.MAX_VALUE) {

				max = min;
			}
			else if(max != Long.MIN_VALUE) {

				min = max;
			}
			else {

				min = max = axisStyle.labelFormat.getToday().getTime().getTime();
			}
		}
	}

	/**
	 * A single time also counts as empty, since check leaves min == max when only one end was set.
	 */
	public boolean isEmpty() {

		return max <= min;
	}

	public double max() {

		return max;
	}

	public double min() {

		return min;
	}
}
