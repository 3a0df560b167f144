/*
 * Base class for 2D chart implementors. It holds the style, the model and the bounds, and places
 * text labels on an ellipse at an angle in degrees. Angle 0 points right, and angles grow
 * counter-clockwise because the sine is negated for screen y. The static paint helpers find an
 * anchor on the ellipse and can draw a leader line from the centre. They then shift the text box
 * with getCirceAdjustmentX/Y so that it sits outside the point, or inside it for circular labels.
 * The inset helpers run the same geometry without drawing and only raise MxInsets fields, so
 * calling them for every label gives the margin the largest labels need. The instance wrappers
 * load text into the shared textRenderer, so getTextRenderer must have created it first.
 */
package com.gp.client.chart.chart2d;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.MxChartImplementorInterface;
import com.gp.client.chart.MxLegendElementProducer;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Color;
import java.awt.Point;

public abstract class MxChart2d implements MxChartImplementorInterface {
	/**
	 * A single rectangle that setBounds overwrites in place rather than replaces.
	 */
	protected final MxRectangle bounds = new MxRectangle();
	protected final MxChartStyle style;
	protected final MxChartModel model;
	/**
	 * Created lazily by getTextRenderer; the instance text methods read this field directly, so it
	 * must already be non-null when they run.
	 */
	protected MxTextRenderer textRenderer;
	protected MxTextRenderer dataLabelRenderer;


	public MxChart2d(MxChartStyle style, MxChartModel model) {
		this.style = style;
		this.model = model;
	}

	/**
	 * Width and height shrink by one so that x + width is r's last pixel rather than one past it;
	 * for example, r at x 0 with width 100 ends at 99.
	 */
	public void setBounds(MxGraphics g, MxRectangle r) {
		bounds.x = r.x;
		bounds.y = r.y;
		bounds.width = r.width - 1;
		bounds.height = r.height - 1;
	}

	public void mouseDragged(Point from, Point to, boolean isBoundsClick) {}

	public MxChartStyle getStyle() {
		return style;
	}

	public MxChartModel getModel() {
		return model;
	}

	public MxLegendElement[] getLegendElements() {
		return MxLegendElementProducer.getRowLegendElementsPlain(style, model);
	}

	public MxTextRenderer getTextRenderer() {
		if (textRenderer == null) textRenderer = new MxTextRenderer();
		return textRenderer;
	}

	public void paintTextAtAngle(MxGraphics g, char[] text, int cx, int cy, int angle, int sx, int sy, Color lineColor, Color textColor, boolean isRadarLabel) {
		textRenderer.setText(text);
		textRenderer.compute();
		paintTextAtAngle(g, textRenderer, cx, cy, angle, sx, sy, lineColor, textColor, isRadarLabel);
	}

	/**
	 * The overflow collects in tmpInsets, which is then injected into insets; tmpInsets is not
	 * reset, so across calls it holds the running maximum.
	 */
	public void insetTextAtAngle(char[] text, int angle, int cx, int cy, MxInsets insets, MxInsets tmpInsets) {
		textRenderer.setText(text);
		textRenderer.compute();
		insetTextAtAngle(textRenderer, angle, cx, cy, tmpInsets);
		insets.inject(tmpInsets);
	}

	/**
	 * Returns the label box relative to the centre, using the same outward placement as the
	 * non-circular branch of paintTextAtAngle.
	 */
	public static MxRectangle getTextBoundsAtAngle(MxTextRenderer textRenderer, int angle, int sx, int sy) {
		float cosA = MxPieOval.cos(angle);
		float sinA = -MxPieOval.sin(angle);

		int x = Math.round(cosA * sx);
		int y = Math.round(sinA * sy);

		x += cosA * textRenderer.getLineHeight() / 2 + MxChart2d.getCirceAdjustmentX(angle, textRenderer.requiredWidth());
		y += sinA * textRenderer.getLineHeight() / 2 + MxChart2d.getCirceAdjustmentY(angle, textRenderer.requiredHeight());
		return new MxRectangle(x, y, textRenderer.requiredWidth(), textRenderer.requiredHeight());
	}

	protected void paintRadarLabel(MxGraphics g, char[] text, MxStandardConstants.RadialLabelPlacement placement, int cx, int cy, int angle, int sx, int sy, Color lineColor, Color textColor) {
		textRenderer.setText(text);
		textRenderer.compute();
		// 1 means slanted, 2 means radial and anything else horizontal; insetRadarLabel uses the
		// same mapping, so layout and painting agree.
		switch (placement.value()) {
			case 1:
				paintSlantedTextAtAngle(g, textRenderer, cx, cy, angle, sx, sy, lineColor, textColor, false);
				break;
			case 2:
				paintRadialTextAtAngle(g, textRenderer, cx, cy, angle, sx, sy, lineColor, textColor, false);
				break;
			default:
				paintTextAtAngle(g, textRenderer, cx, cy, angle, sx, sy, lineColor, textColor, false);
				break;
		}
	}		

	protected void insetRadarLabel(char[] text, MxStandardConstants.RadialLabelPlacement placement, int angle, int cx, int cy, MxInsets tmpInsets, MxInsets insets) {
		textRenderer.setText(text);
		textRenderer.compute();
		switch (placement.value()) {
			case 1:
				insetSlantedTextAtAngle(textRenderer, angle, cx, cy, tmpInsets);
				break;
			case 2:
				insetRadialTextAtAngle(textRenderer, angle, cx, cy, tmpInsets);
				break;
			default:
				insetTextAtAngle(textRenderer, angle, cx, cy, tmpInsets);
				break;
		}
		insets.inject(tmpInsets);
	}

	public static void paintTextAtAngle(MxGraphics g, MxTextRenderer textRenderer, int cx, int cy, int angle, int sx, int sy, Color lineColor, Color textColor, boolean isCircular) {
		float cosA = MxPieOval.cos(angle);
		float sinA = -MxPieOval.sin(angle);

		int lx = Math.round(cosA * sx);
		int ly = Math.round(sinA * sy);
		int x, y;

		if (lineColor != null) g.drawLine(cx, cy, cx + lx, cy + ly, lineColor);

		// Circular labels sit inside the ellipse, so the adjustment uses the opposite angle; at
		// angle 0, norm(180) shifts x by -width so the text ends at the anchor, and the 3 pixels
		// pull it further in from the rim.
		if (isCircular) {
			x = lx + MxChart2d.getCirceAdjustmentX(MxPieOval.norm(180 + angle), textRenderer.requiredWidth());
			y = ly + MxChart2d.getCirceAdjustmentY(MxPieOval.norm(180 + angle), textRenderer.requiredHeight());
			if (angle > 135 && angle < 225)
				x += 3;
			if (angle <= 45 || angle >= 315)
				x -= 3;
		} else {
			// Worked case: at angle 90 with a 40x12 label and a line height of 12, x = lx - 20,
			// which centres the label, and y = ly - 6 - 12, which lifts it above the anchor.
			x = (int) (lx + (cosA * textRenderer.getLineHeight() / 2 + MxChart2d.getCirceAdjustmentX(angle, textRenderer.requiredWidth())));
			y = (int) (ly + (sinA * textRenderer.getLineHeight() / 2 + MxChart2d.getCirceAdjustmentY(angle, textRenderer.requiredHeight())));
		}
		textRenderer.draw(g, cx + x, cy + y, textColor);
	}

	/**
	 * Here cx and cy are half the available width and height, and positions are measured from the
	 * top-left corner. Each side grows to how far the label crosses 0 or 2*cx / 2*cy. For example,
	 * cx 100 with a line height of 10 and a label 40 wide at angle 0 gives ctx 209 and a right
	 * inset of 209 + 40 - 200 = 49.
	 */
	public static void insetTextAtAngle(MxTextRenderer textRenderer, int angle, int cx, int cy, MxInsets insets) {
		int ctx = Math.round(MxPieOval.cos(angle) * (cx + textRenderer.getLineHeight() / 2 + 4)) + cx;
		int cty = -Math.round(MxPieOval.sin(angle) * (cy + textRenderer.getLineHeight() / 2 + 4)) + cy;

		int tix = MxChart2d.getCirceAdjustmentX(angle, textRenderer.requiredWidth());
		int tiy = MxChart2d.getCirceAdjustmentY(angle, textRenderer.requiredHeight());

		insets.left = Math.max(insets.left, -(ctx + tix));
		insets.top = Math.max(insets.top, -(cty + tiy));
		insets.right = Math.max(insets.right, ctx + tix + textRenderer.requiredWidth() - cx * 2);
		insets.bottom = Math.max(insets.bottom, cty + tiy + textRenderer.requiredHeight() - cy * 2);
	}

	/**
	 * Reserves only the side the label faces, by the text height projected on that axis; angle 90
	 * with height 12 raises top to 12.
	 */
	public static void insetSlantedTextAtAngle(MxTextRenderer textRenderer, int angle, int cx, int cy, MxInsets insets) {
		int x = Math.round(MxPieOval.cos(angle) * textRenderer.requiredHeight());
		int y = Math.round(MxPieOval.sin(angle) * textRenderer.requiredHeight());
		int l = 0, r = 0, t = 0, b = 0;

		if (angle > 45 && angle < 315) {
			if (angle <= 135)
				t = y;
			else if (angle <= 225)
				l = -x;
			else
				b = -y;
		} else {
			r = x;
		}
		insets.left = Math.max(insets.left, l);
		insets.top = Math.max(insets.top, t);
		insets.right = Math.max(insets.right, r);
		insets.bottom = Math.max(insets.bottom, b);
	}		

	/**
	 * Same quadrant rule as the slanted case, but it projects the text width plus the 4-pixel gap
	 * that paintRadialTextAtAngle leaves before the text.
	 */
	public static void insetRadialTextAtAngle(MxTextRenderer textRenderer, int angle, int cx, int cy, MxInsets insets) {
		int x = Math.round(MxPieOval.cos(angle) * (textRenderer.requiredWidth() + 4));
		int y = Math.round(MxPieOval.sin(angle) * (textRenderer.requiredWidth() + 4));
		int l = 0, r = 0, t = 0, b = 0;

		if (angle > 45 && angle < 315) {
			if (angle <= 135)
				t = y;
			else if (angle <= 225)
				l = -x;
			else
				b = -y;
		} else {
			r = x;
		}
		insets.left = Math.max(insets.left, l);
		insets.top = Math.max(insets.top, t);
		insets.right = Math.max(insets.right, r);
		insets.bottom = Math.max(insets.bottom, b);
	}		

	public static void paintSlantedTextAtAngle(MxGraphics g, MxTextRenderer textRenderer, int cx, int cy, int angle, int sx, int sy, Color lineColor, Color textColor, boolean isCircular) {
		float cosA = MxPieOval.cos(angle);
		float sinA = -MxPieOval.sin(angle);

		int lx = cx + Math.round(cosA * sx);
		int ly = cy + Math.round(sinA * sy);

		// Circular labels are pulled one line height back toward the centre.
		if (isCircular) {
			lx -= cosA * textRenderer.getLineHeight();
			ly -= sinA * textRenderer.getLineHeight();
		}

		if (lineColor != null) g.drawLine(cx, cy, lx, ly, lineColor);

		// A rotation of 90 - angle degrees lays the text along the ellipse's tangent; at angle 90
		// it is 0. The rotate and translate are undone in reverse order so g keeps its earlier
		// transform.
		double slantAngle = (90 - angle) * Math.PI / 180;
		g.translate(lx, ly);
		g.rotate(slantAngle);
		textRenderer.draw(g, -textRenderer.requiredWidth() / 2, -textRenderer.requiredHeight(), textColor);
		g.rotate(-slantAngle);
		g.translate(-lx, -ly);
	}

	public static void paintRadialTextAtAngle(MxGraphics g, MxTextRenderer textRenderer, int cx, int cy, int angle, int sx, int sy, Color lineColor, Color textColor, boolean isCircular) {
		float cosA = MxPieOval.cos(angle);
		float sinA = -MxPieOval.sin(angle);

		int lx = cx + Math.round(cosA * sx);
		int ly = cy + Math.round(sinA * sy);

		if (lineColor != null) g.drawLine(cx, cy, lx, ly, lineColor);

		// On the left half the rotation is 180 - angle instead of -angle, so the text never reads
		// upside down. There the text ends 4 pixels before the anchor instead of starting 4 pixels
		// past it.
		boolean leftToRight = angle > 90 && angle <= 270 ? false : true;
		double slantAngle = (leftToRight ? (double) (-angle) : 180 - angle) * Math.PI / 180;
		g.translate(lx, ly);
		g.rotate(slantAngle);
		textRenderer.draw(g, leftToRight ? 4 : -4 - textRenderer.requiredWidth(), -textRenderer.requiredHeight() / 2, textColor);
		g.rotate(-slantAngle);
		g.translate(-lx, -ly);
	}		

	/**
	 * 0 on the right side, -aw on the left side, and a linear blend over the top and bottom; aw 60
	 * at angle 90 gives -30, which centres the text. Angles are expected in 0..360.
	 */
	public static int getCirceAdjustmentX(int angle, int aw) {
		if (angle <= 45 || angle >= 315) return 0;
		if (angle > 135 && angle < 225) return -aw;
		if (angle <= 135) return 0 - (aw * (angle - 45)) / 90;
		else return (aw * (angle - 315)) / 90;
	}

	/**
	 * -ah across the top puts the text above the anchor, 0 across the bottom puts it below, and
	 * the sides blend through -ah/2 at 0, 180 and 360.
	 */
	public static int getCirceAdjustmentY(int angle, int ah) {
		if (angle <= 45) return -(ah * (angle + 45)) / 90;
		if (angle <= 135) return -ah;
		if (angle <= 225) return (ah * (angle - 225)) / 90;
		if (angle <= 315) return 0;
		return -(ah * (angle - 315)) / 90;
	}		

	public MxChartModel getTableModel() {
		return model;
	}
}
