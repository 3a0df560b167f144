/*
 * Builds the time axis of a Gantt chart. The constructor takes the model's time span and the label
 * and group date formats, and init aligns that span to whole major steps. init then walks the span
 * in minor steps, recording every step's start time and a label for each step that falls on a
 * major boundary, plus optional group captions. computeSize measures labels and groups, and paint
 * lays them out in equal-width cells with the group band above. paint also sets the cell width and
 * the pixels-per-step scale that drawGrid and getPosition rely on, so paint must run before them.
 */
package com.gp.client.gantt;

import com.gp.api.model.MxGanttModel;
import com.gp.api.styles.axis.MxDateTimeScaleStyle;
import com.gp.api.styles.chart.MxGanttStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.client.chart.axis.axis.util.MxLongOrderedCollection;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("all")
final class MxXGanttAxis extends MxGanttAxis {

	/**
	 * Pixels per minor step, set in paint as maxWidth divided by range; zero until paint runs.
	 */
	private float minor;
	/**
	 * Number of minor steps between the aligned min and max, counted in init.
	 */
	private int range;
	/**
	 * Start time of each minor step followed by the aligned max, so it holds range + 1 boundaries.
	 */
	private final MxLongOrderedCollection valueArray = new MxLongOrderedCollection();
	/**
	 * Only steps aligned to the major unit get an entry, so there can be fewer labels than range.
	 */
	private char[][] labels;
	/**
	 * Parallel to labels and null when no group format is set; equal consecutive captions share
	 * one array instance.
	 */
	private char[][] groups;
	
	protected long min;
	protected long max;
	private final char[] EMPTYSTRING = new char[0];
	private DateFormat labelFormat;
	private DateFormat groupFormat;
	private int maxWidth;
	private final MxGanttModel model;
	private int labelHeight;
	private int groupHeight;
	
	protected MxXGanttAxis(MxGanttStyle style, MxGanttModel model) {
		super(style);
		this.model = model;
		this.min = model.min();
		this.max = model.max();
		this.labelFormat = style.xAxis.labelFormat.getDateFormat();
		// A null groupFormat disables the group band in init, computeSize and paint.
		this.groupFormat = style.xAxis.groupFormat.style == MxFormatStyle.Style.NONE ? null : style.xAxis.groupFormat.getDateFormat();
		init();
	}

	protected void computeSize(MxGraphics g, MxTextRenderer renderer, int width, int height) {
		setupRenderer(g, renderer, width, height);
		
		labelHeight = 0;
		groupHeight = 0;
		
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null) {
				renderer.setText(labels[i]);
				renderer.compute();
				this.width += renderer.requiredWidth() + 1;
				labelHeight = Math.max(labelHeight, renderer.requiredHeight() + 1);
			}
		}
		
		if (groups != null) {
			char[] group = null;
			for (int i = 0; i < groups.length; i++) {
				if (groups[i] != null && groups[i] != group) { // consecutive equal groups share one array
					group = groups[i];
					renderer.setText(group);
					renderer.compute();
					groupHeight = Math.max(groupHeight, renderer.requiredHeight() + 1);
				}
			}
		}
		// The axis height is the label row stacked under the group row, each including a one-pixel
		// separator.
		this.height = labelHeight + groupHeight;
	}
	
	private void setupRenderer(MxGraphics g, MxTextRenderer renderer, int width, int height) {
		g.setFont(this.style.xAxis.font != null ? this.style.xAxis.font : this.style.font);
		renderer.setFontMetrics(g.getFontMetrics());
		renderer.setMultiline(this.style.xAxis.isMultiline);
		if (labels.length != 0) {
			// Each label gets an equal share of the width less one pixel for its separator; for
			// example, width 300 with 4 labels allows 74 pixels.
			renderer.setMaximumWidth(Math.max(0, width / labels.length - 1));
		}
	}
	
	protected void paint(MxGraphics g, MxTextRenderer renderer, int x, int y, int width, int height, boolean leftAligned) {
		if (labels.length == 0) return;
		
		final Color axis = style.foreground;

		setupRenderer(g, renderer, width, height);
		Color text = this.style.xAxis.foreground != null ? this.style.xAxis.foreground : this.style.foreground;

		// Cell width is truncated so that all cells fit; for example, width 300 over 7 labels
		// gives 42-pixel cells and maxWidth 294.
		maxWidth = (this.width = width / labels.length) * labels.length;
		// For example, maxWidth 294 over a range of 14 minor steps gives 21 pixels per step;
		// labels being non-empty implies range is at least 1.
		minor = (float) maxWidth / (float) range;
		
		if (this.style.xAxis.background != null) {
			g.fillRect(x, y, maxWidth, height, this.style.xAxis.background);
		}
		if (groups != null) {
			if (this.style.xAxis.isMultiline) renderer.setMaximumHeight(groupHeight);
			int group = 0, xpos = x;
			for (int i = 1; i < groups.length; i++) {
				if (groups[group] != groups[i]) { // consecutive equal groups share one array
					final int w = this.width * (i - group);
					paint(g, renderer, groups[group], xpos, y, w, groupHeight, text, axis);
					xpos += w;
					group = i;
				}
			}
			// The last run never meets a change inside the loop, so it is drawn here and closed
			// with a right edge and a line under the whole band.
			final int w = this.width * (groups.length - group);
			paint(g, renderer, groups[group], xpos, y, w, groupHeight, text, axis);
			g.drawLine(xpos + w, y, xpos + w, y + groupHeight, axis);
			g.drawLine(x, y + groupHeight, xpos + w, y + groupHeight);
			y += groupHeight;
		}
		if (this.style.xAxis.isMultiline) renderer.setMaximumHeight(labelHeight);
		for (int i = 0; i < labels.length; i++) {
			renderer.setText(labels[i]);
			renderer.compute();
			// The one-pixel inset and the width reduced by two keep the text clear of the
			// separator lines.
			renderer.draw(g, x + 1, y, this.width - 2, labelHeight, text);
			g.drawLine(x, y, x, y + labelHeight, axis);
			x += this.width;
		}
		g.drawLine(x, y, x, y + labelHeight, axis);
	}
	
	private static void paint(MxGraphics g, MxTextRenderer renderer, char[] group, int x, int y, int width, int height, Color text, Color axis) {
		if (group != null) {
			renderer.setText(group);
			renderer.compute();
			renderer.draw(g, x + 1, y, width - 2, height, text);
		}
		g.drawLine(x, y, x, y + height, axis);
	}
	
	/**
	 * Skips the left edge and draws only the interior boundaries between cells, one fewer than the
	 * number of labels, using the cell width stored by paint.
	 */
	public void drawGrid(MxGraphics g, final Color color, int x, int y, int height){
		x += this.width;
		for(int i = 1; i < labels.length; x += this.width, i++){
			g.drawLine(x, y, x, y + height - 1, color);
		}
	}
	
	/**
	 * Resolves one end of the scale from optional text. With no text, the model value stands, and
	 * unparsable text falls back to today. With useOn, the parsed value only widens the range: for
	 * the max end it replaces a smaller value, and for the min end it replaces a value that is
	 * greater than or equal to it.
	 */
	private long getTime(long value, boolean useOn, String text, boolean isMax) {
		long newv;
		if (text != null && text.length() != 0) {
			try {
				newv = model.getParseDateFormat().parse(text).getTime();
			} catch (ParseException e) {
				newv = this.style.xAxis.labelFormat.getToday().getTimeInMillis();
			}
			if (useOn) {
				if (isMax == newv > value) {
					value = newv;
				}
			} else {
				value = newv;
			}
		}
		return value;
	}
	
	private void init() {
		valueArray.clear();
		final Calendar minValue = this.style.xAxis.labelFormat.getToday();
		minValue.setTimeInMillis(getTime(min, style.xAxis.useModelRange, style.xAxis.scaleMin, false));
		
		final Calendar maxValue = this.style.xAxis.labelFormat.getToday();
		maxValue.setTimeInMillis(getTime(max, style.xAxis.useModelRange, style.xAxis.scaleMax, true));
		
		// Both ends are aligned by the major unit, and max is then pushed one further major step
		// so that the final step is covered.
		this.style.xAxis.dateTimeStyle.majorUnit.align(minValue, this.style.xAxis.dateTimeStyle.majorStep);
		this.style.xAxis.dateTimeStyle.majorUnit.align(maxValue, this.style.xAxis.dateTimeStyle.majorStep);
		maxValue.add(this.style.xAxis.dateTimeStyle.majorUnit.value(), this.style.xAxis.dateTimeStyle.majorStep);
		
		min = minValue.getTime().getTime();
		max = maxValue.getTime().getTime();
		
		final ArrayList<char[]> labels = new ArrayList();
		final ArrayList<char[]> groups = groupFormat != null ? new ArrayList() : null;
		
		final int lu = this.style.xAxis.dateTimeStyle.minorUnit.value();
		final int ls = this.style.xAxis.dateTimeStyle.minorStep;
		
		range = 0;

		// When max is not after min, no steps are made: labels stay empty, range stays 0 and
		// valueArray holds only the max boundary.
		if (max > min) {
			char[] group = null;
			for (; minValue.before(maxValue); ) {
				final char[] label = getLabel(minValue, this.style.xAxis.dateTimeStyle.majorUnit, this.style.xAxis.dateTimeStyle.majorStep);
				if (label != null) {
					labels.add(label);
					if (groups != null) {
						final char[] newg = groups == null ? null : groupFormat.format(minValue.getTime()).toCharArray();
						// Equal text reuses the previous array so computeSize and paint can find
						// group runs by identity.
						group = isEqual(group, newg) ? group : newg;
						groups.add(group);
					}
				}
				// Every minor tick records a boundary even when it gets no label, so getPosition
				// resolves to minor-step precision.
				valueArray.append(minValue.getTime().getTime());
				range++;
				minValue.add(lu, ls);
			}
		}
		
		valueArray.append(maxValue.getTime().getTime());
		
		this.labels = labels.toArray(new char[labels.size()][]);
		this.groups = groups == null ? (char[][]) null : groups.toArray(new char[groups.size()][]);
	}
	
	/**
	 * Returns null for ticks not aligned to the major step, and init skips those.
	 */
	private char[] getLabel(Calendar value, MxDateTimeScaleStyle.CalendarUnit calendarUnit, int calendarStep) {
		if(calendarUnit.isAligned(value, calendarStep)){
			return labelFormat.format(value.getTime()).toCharArray();
		}
		return null;
	}
	
	public int maxWidth() {
		return maxWidth;
	}
	
	protected int getPosition(long t) {
		int posX = 0;
		// Linear scan for the first boundary after t; stepping back one gives the step
		// containing t. Times before min map to 0, and times past max map to the last boundary.
		while (posX < valueArray.size() && t >= valueArray.get(posX)) {
			posX++;
		}
		if (posX > 0) posX--;
		// For example, with boundaries b0, b1, b2, b3 and b2 <= t < b3, the scan stops at 3 and
		// steps back to 2, giving 42 pixels at 21 per step.
		return Math.round(posX * minor);
	}
	
	/**
	 * Compares content, and null equals only null.
	 */
	private boolean isEqual(final char[] cs1, final char[] cs2) {
		if (cs1 == null) {
			return cs2 == null;
		}
		
		if (cs2 == null) {
			return false; 
		}
		
		if (cs1.length != cs2.length) {
			return false;
		}
		
		for (int i = 0; i < cs1.length; i++) {
			if (cs1[i] != cs2[i]) {
				return false;
			}
		}
		
		return true;
	}
}
