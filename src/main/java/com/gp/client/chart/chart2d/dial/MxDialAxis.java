/*
 * Turns a dial chart's value range into formatted tick labels and paints major ticks, minor ticks
 * and labels around the chart's ellipses. paintMajor places one major tick and label per entry,
 * from startAngle across the sweep. paintMinor fills each gap between majors with four minor
 * ticks. Tick positions are fractions of a radius of the owning chart's ellipses. layout reserves
 * room for outside labels by growing insets and applying them to the bounds.
 */
package com.gp.client.chart.chart2d.dial;

import com.gp.api.styles.chart.MxDialChartStyle;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.axis.MxScaleAxisRange;
import com.gp.client.chart.axis.axis.MxScaleLabelProducer;
import com.gp.client.chart.axis.axis.util.MxDoubleOrderedCollection;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;
import java.text.NumberFormat;

public class MxDialAxis {
	final MxDialChart chart;
	char[][] labels;
	final MxPolygon p = new MxPolygon();
	private FxFloatPolygon fp;
	protected final MxScaleAxisRange range;
	protected final NumberFormat labelFormat;

	/**
	 * Natural log of 10; dividing by it turns Math.log into a base-10 logarithm.
	 */
	static final double LOG10 = Math.log(10.00f);


	public MxDialAxis(MxDialChart chart, double min, double max) {
		this.chart = chart;
		this.range = new MxScaleAxisRange(chart.style().axis, null);
		range.init(min, max);
		labels = new char[Math.abs(chart.style().dial.sweep() / 10) + 1][];
		// One decade below the range's magnitude: 0..500 gives floor(2.69) - 1 = 1, so the divider
		// is 10, and an empty or reversed range uses 1. The last producer flag is true when the
		// range crosses zero, as in -50..50.
		int polarity = (int) Math.floor(Math.log(range.max - range.min) / LOG10) - 1;
		double divider;
		if (range.max > range.min) divider = Math.pow(10, polarity); else divider = 1;
		MxScaleLabelProducer slp = new MxScaleLabelProducer(range, divider, true, range.max * range.min < 0);
		MxDoubleOrderedCollection doubles = new MxDoubleOrderedCollection();
		slp.produce(doubles, this.chart.style().axis.getConvertedLabelCount(), false);
		labels = new char[doubles.size()][];
		labelFormat = this.chart.style().axis.labelFormat.getNumberFormat();
		for (int i = 0; i < labels.length; i++) {
			labels[i] = labelFormat.format(doubles.get(i)).toCharArray();
		}
		// On a full 360-degree sweep the last label falls on the first one, so it is blanked.
		if (Math.abs(chart.style().dial.sweep()) == 360) labels[labels.length - 1] = new char[0];
	}

	public void paintMajor(MxGraphics g) {
		g.setAntialiasing(true);
		g.setFont(chart.getStyle().getLabelFont());
		// This call also creates the chart's shared text renderer, which drawLabel relies on.
		chart.getTextRenderer().setFontMetrics(g.getFontMetrics());
		float angle = chart.style().dial.startAngle;
		// A 270-degree sweep with 11 labels gives 27 degrees per step; the max stops a single
		// label from causing a division by zero.
		float step = ((float) chart.style().dial.sweep()) / Math.max(labels.length - 1, 1);
		float subStep = step / 5;
		int i = 0;
		while (i < labels.length - 0) {
			major(g, angle, labels[i], false);
			angle += step;
			i++;
		}
	}

	public void paintMinor(MxGraphics g) {
		if (!chart.style().minorTicksVisible) return;
		g.setAntialiasing(true);
		g.setSolidLine(chart.style().foreground);
		float angle = chart.style().dial.startAngle;
		// Each step is a fifth of the major step, so four inner ticks fall at fifths and the fifth
		// increment lands on the next major tick; a 27-degree major step gives 5.4, 10.8, 16.2 and
		// 21.6.
		float step = (((float) chart.style().dial.sweep()) / Math.max(labels.length - 1, 1)) / 5;
		int i = 0;
		while (i < (this.labels.length - 1)) {
			int j = 0;
			while (j < 4) {
				angle += step;
				minor(g, angle);
				j++;
			}
			angle += step;
			i++;
		}
	}

	public void layout(MxGraphics g, MxRectangle bounds) {
		// Only outside labels reach past the dial.
		if (chart.style().dialStyle.labelStyle != MxDialChartStyle.DialAxisLabelStyle.OUTSIDE) return;
		int cx = bounds.width >> 1;
		int cy = bounds.height >> 1;
		g.setFont(chart.getStyle().getLabelFont());
		chart.getTextRenderer().setFontMetrics(g.getFontMetrics());
		MxInsets tmpInsets = new MxInsets();
		MxInsets insets = new MxInsets();
		for (int i = 0; i < labels.length; i++) {
			int angle;
			// The last label uses finalAngle exactly, so integer division cannot leave it short,
			// and a single label never reaches the division.
			if (i == labels.length - 1) angle = chart.style().dial.finalAngle; else angle = chart.style().dial.startAngle + (chart.style().dial.sweep() * i) / (labels.length - 1);
			chart.insetTextAtAngle(labels[i], MxPieOval.norm(angle), cx, cy, insets, tmpInsets);
		}
		insets.inset(bounds);
	}

	private void major(MxGraphics g, float angle, char value[], boolean dialMode) {
		int intAngle = Math.round(angle);
		int norm = MxPieOval.norm(intAngle);

		// A 10-pixel tick on a radius of 100 gives 0.1, so the tick runs from 0.9 to the rim.
		float l = 1 - major();
		marker(g, chart.style().dialStyle.majorTickStyle, chart.style().dialStyle.majorTickSize, angle, l, 1.0f, getTickColor());
		drawLabel(g, value, norm);
	}

	private void minor(MxGraphics g, float angle) {
		float major = major();
		float minor = minor();

		float start = 1 - major;
		float end = 1 - (major - minor);
		float mid = 1 - (major / 2);

		// Other placements keep the defaults, which equal the inner case. With major 0.1 and minor
		// 0.05: inner spans 0.9..0.95, outside 0.95..1 and bisecting 0.925..0.975.
		switch (chart.style().dialStyle.minorTicksPlacement.value()) {
			case 0: // inner
				start = 1 - major;
				end = 1 - major + minor;
				break;
			case 1: // outside
				start = 1 - minor;
				end = 1;
				break;
			case 2: // bisecting the major tick
				start = mid - minor / 2;
				end = mid + minor / 2;
				break;
		}
		marker(g, chart.style().dialStyle.minorTickStyle, chart.style().dialStyle.minorTickSize, angle, start, end, getTickColor());
	}

	protected float major() {
		return (float) chart.style().dialStyle.majorTickLength / getA();
	}

	private float minor() {
		return (float) chart.style().dialStyle.minorTickLength / getB();
	}

	private float getA() {
		return chart.style().dialStyle.isAxisInside ? (float) chart.internal.a() : (float) chart.middle.a();
	}

	private float getB() {
		return chart.style().dialStyle.isAxisInside ? (float) chart.internal.b() : (float) chart.middle.b();
	}

	/**
	 * start and end are fractions of the radii around the external ellipse's centre, and y is
	 * negated so that angles grow counter-clockwise.
	 */
	private void marker(MxGraphics g, MxDialChartStyle.DialAxisMarkerStyle style, int length, float angle, float start, float end, Color color) {
		double radAngle = ((double) angle) * Math.PI / 180;
		float sin = (float) Math.sin(radAngle);
		float cos = (float) Math.cos(radAngle);
		float s = 0, e = 0;
		int borderSize = chart.style().dialStyle.outerBorder.size;
		float a = getA();
		float b = getB();
		float sx = cos * start * a + chart.external.cx();
		float sy = -sin * start * b + chart.external.cy();
		float ex = cos * end * a + chart.external.cx();
		float ey = -sin * end * b + chart.external.cy();
		// (txd, tyd) is perpendicular to the tick and as long as length, so block shapes are
		// 2*length wide.
		float txd = (float) (-length) * sin;
		float tyd = (float) (-length) * cos;
		if (length == 0) {
			g.setSolidLine(color);
			g.drawLine(sx, sy, ex, ey);
		} else {
			if (style != MxDialChartStyle.DialAxisMarkerStyle.CIRCLE) {
				g.setSolidFill(color);
				// Created once and reset on later calls, so every tick reuses one polygon.
				if (this.fp == null) {
					this.fp = new FxFloatPolygon(new float[8], new float[8], 0);
				} else {
					this.fp.reset();
				}
				switch (style.value()) {
					case 1: // block
						this.fp.addPoint(sx + txd, sy + tyd).addPoint(ex + txd, ey + tyd).addPoint(ex - txd, ey - tyd).addPoint(sx - txd, sy - tyd);
						break;
					case 2: // tapered
						this.fp.addPoint(sx + txd / 2, sy + tyd / 2).addPoint(ex + txd, ey + tyd).addPoint(ex - txd, ey - tyd).addPoint(sx - txd / 2, sy - tyd / 2);
						break;
					case 3: // arrow
						this.fp.addPoint(sx, sy).addPoint(((ex + sx) / 2.0f) + txd, ((ey + sy) / 2.0f) + tyd).addPoint(ex, ey).addPoint(((ex + sx) / 2.0f) - txd, ((ey + sy) / 2.0f) - tyd);
						break;
				}
				g.fillPolygon(this.fp);
			} else {
				MxPieOval dot = new MxPieOval();
				g.setSolidFill(color);
				dot.setOval(Math.round((sx + ex) / 2.0f), Math.round((sy + ey) / 2.0f), length, length);
				g.fillOval(dot, null, g.getSolidFill());
			}
		}
	}

	private void drawLabel(MxGraphics g, char value[], int angle) {
		if (chart.style().dialStyle.labelStyle == MxDialChartStyle.DialAxisLabelStyle.HIDDEN) return;
		// Outside labels use the external ellipse and go outward. Inside labels use the internal
		// ellipse, shrunk by the dial size or the inner border, and are placed inward.
		if (chart.style().dialStyle.labelStyle == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE)
			chart.paintTextAtAngle(g, value, chart.external.cx(), chart.external.cy(), angle, chart.external.a(), chart.external.b(), null, chart.style().foreground, false); else if (chart.style().dialStyle.isAxisInside)
			chart.paintTextAtAngle(g, value, chart.internal.cx(), chart.internal.cy(), angle, chart.internal.a() - chart.style().dialStyle.dialSize, chart.internal.b() - chart.style().dialStyle.dialSize, null, chart.style().foreground, true); else
			chart.paintTextAtAngle(g, value, chart.internal.cx(), chart.internal.cy(), angle, chart.internal.a() - chart.style().dialStyle.innerBorder.size, chart.internal.b() - chart.style().dialStyle.innerBorder.size, null, chart.style().foreground, true);
	}

	public Color getTickColor() {
		return chart.style().foreground;
	}


}
