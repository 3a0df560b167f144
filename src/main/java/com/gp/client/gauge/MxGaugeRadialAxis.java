/*
 * Lays out and paints a gauge axis drawn along an arc. layout turns the configured start and sweep
 * into the axis angles and carves nested ovals out of the outline: the outer edge, the label band,
 * the limit band, and the inner area left inside the ticks and labels. paint, paintHand and
 * paintHandLabel then draw the band, limit arcs, major and minor ticks, title, needles and value
 * labels against those ovals, so layout must run before any of them. Values map to angles through
 * getAngle, which clamps to the axis range. The ovals are shared fields; paintHand shrinks one
 * temporarily and restores it afterwards.
 */
package com.gp.client.gauge;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.chart.MxDialChartStyle;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.api.styles.support.MxPatternFormatter;
import com.gp.client.awt.MxInsets;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.Font;

public class MxGaugeRadialAxis extends MxGaugeAxis {

  /**
   * Degrees-to-radians factor; dividing by it turns radians back into degrees, as paintLimit does
   * with the result of getAngle.
   */
  private static final double PIOVER180 = Math.PI / 180.0;

  private final MxGaugeEffectRenderer effects = new MxGaugeEffectRenderer();
  /**
   * Axis arc in degrees, set by layout; finalAngle is startAngle plus sweepAngle, and the sweep
   * may be negative.
   */
  private int startAngle, sweepAngle, finalAngle;

  /**
   * Filled in by layout: outerOval is the outline less outerMargin, innerOval is what remains
   * inside the ticks and labels, labelOval runs through the label centres, and limitOval carries
   * the limit arcs.
   */
  private final MxPieOval outerOval = new MxPieOval();
  private final MxPieOval innerOval = new MxPieOval();
  private final MxPieOval labelOval = new MxPieOval();
  private final MxPieOval limitOval = new MxPieOval();

  public MxGaugeRadialAxis(MxGaugeChartStyle.AxisStyle style, Color defaultFore, Font defaultFont, double minValue, double maxValue) {
    super(style, defaultFore, defaultFont, minValue, maxValue);
  }

  public void paint(MxGraphics g) {
    // A hidden axis draws nothing, not even its title.
    if (!axisStyle.isVisible) return;

    // paint berms
    if (axisStyle.size != 0 && axisStyle.paint.minColor != null) {
      // With labels OUTSIDE the band is drawn against innerOval, otherwise against outerOval, so
      // it stays on the tick side of the labels.
      MxGaugeEffectRenderer.paintBand(g, (axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE ? innerOval : outerOval), getPlacementOffset(axisStyle.size), axisStyle.paint, startAngle, sweepAngle, axisStyle.size);
    }

    // paint limits
    paintLimits(g);
    // Ticks are painted after the limit arcs so they sit on top of them, and the title is painted
    // last.
    paintMajor(g);
    paintMinor(g);

    paintTitle(g);
  }

  private void paintLimits(MxGraphics g) {
    g.setAntialiasing(true);
    for (int i = 0; i < axisStyle.limits.size(); i++) {
      paintLimit(g, (MxGaugeChartStyle.Limit) axisStyle.limits.valueAt(i));
    }
  }

  private void paintLimit(MxGraphics g, MxGaugeChartStyle.Limit limit) {
    // getAngle returns radians; dividing converts them to whole degrees for the arc painter, and
    // the sweep is the difference of the two angles, so it takes the axis's sign.
    int startDelta = (int) Math.round(getAngle(limit.minValue) / PIOVER180);
    int sweepDelta = (int) Math.round(getAngle(limit.maxValue) / PIOVER180);
    effects.paintLimit(g, limitOval, 0, limit.paint, startDelta, sweepDelta - startDelta, limit.minWidth, limit.maxWidth);

    String str = MxTextRenderer.unescape(limit.text);
    if (str != null && str.length() != 0) {

      // Text is pulled in from the limit oval by half the average of the two widths, e.g. widths 6
      // and 10 give a margin of 4.
      int margin = (limit.minWidth + limit.maxWidth) / 4;
      g.setFont(limit.textFont == null ? font : limit.textFont);

      textRenderer.setFontMetrics(g.getFontMetrics());
      textRenderer.setText(str);
      textRenderer.compute();

      int aspectX = limitOval.a() - margin;
      int aspectY = limitOval.b() - margin;

      // The text sits at the middle angle; the int sum is halved before rounding, so 90 and 45
      // give 67.
      textRenderer.paintTextAtAngle(g, MxStandardConstants.TextOrientation.SLANTED, limitOval.cx(), limitOval.cy(), MxPieOval.norm(Math.round((startDelta + sweepDelta) / 2)), aspectX, aspectY, null, getLabelColor(limit.textColor));
    }
  }

  private void paintMajor(MxGraphics g) {
    g.setAntialiasing(true);
    g.setFont(font);
    textRenderer.setFontMetrics(g.getFontMetrics());

    float startDelta = (float) startAngle;
    // n labels get n ticks spanning the sweep, hence n-1 intervals; the max keeps a single label
    // from dividing by zero. E.g. a sweep of 270 with 4 labels puts ticks 90 degrees apart.
    float angleIncrement = (float) sweepAngle / (float) Math.max(labelArray.length - 1, 1);
    boolean outside = axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE;

    // Passing a negative length to marker makes the tick run outward: from the innerOval radius to
    // one tick length beyond it when labels are outside, otherwise from a tick length inside
    // outerOval up to its edge.
    float aspectX = outside ? (float) innerOval.a() : (float) (outerOval.a() - axisStyle.majorTick.length);
    float aspectY = outside ? (float) innerOval.b() : (float) (outerOval.b() - axisStyle.majorTick.length);

    for (int i = 0; i < labelArray.length; i++) {
      marker(g, axisStyle.majorTick, startDelta, aspectX, aspectY, -axisStyle.majorTick.length);

      if (axisStyle.labelPlacement != MxDialChartStyle.DialAxisLabelStyle.HIDDEN) {
        textRenderer.setText(labelArray[i]);
        textRenderer.setMultiline(axisStyle.labelStyle.isMultiline);
        textRenderer.compute();
        textRenderer.paintTextAtAngle(g, axisStyle.labelStyle.orientation, labelOval.cx(), labelOval.cy(), MxPieOval.norm(Math.round(startDelta)), labelOval.a(), labelOval.b(), null, getLabelColor(null));
      }
      startDelta += angleIncrement;
    }
  }

  private void paintMinor(MxGraphics g) {
    if (axisStyle.minorTick.length <= 0) return;

    float startDelta = (float) startAngle;
    // Each major interval is split into five, e.g. 90 degrees gives 18-degree minor steps.
    float angleIncrement = ((float) sweepAngle / (float) Math.max(labelArray.length - 1, 1)) / 5f;
    MxPieOval oval = axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE ? innerOval : outerOval;
    int offset = getPlacementOffset(axisStyle.minorTick.length);

    // Four minor ticks go between each pair of neighbouring labels. The extra increment after the
    // inner loop steps over the next major tick's angle, so 4 labels yield 12 minor ticks.
    for (int i = 0; i < labelArray.length - 1; i++) {
      for (int j = 0; j < 4; j++) {
        // The positive length makes minor ticks run inward from the oval radius plus the placement
        // offset.
        marker(g, axisStyle.minorTick, startDelta += angleIncrement, oval.a() + offset, oval.b() + offset, axisStyle.minorTick.length);
      }
      startDelta += angleIncrement;
    }
  }

  /**
   * Label sizes are measured with the axis font on the given graphics, so the label band depends
   * on the current font metrics.
   */
  public void layout(MxGraphics g, MxPieOval outline, int startDelta, int sweepDelta) {
    // compute the angle margin/extent
    int adjusted = axisStyle.angleMargin * (sweepDelta > 0 ? +1 : -1);

    // update starting point
    startDelta += adjusted;
    sweepDelta -= adjusted * 2;
    // Reversing flips the sweep and moves the start to the old end: start 215, sweep -250 becomes
    // start -35, sweep 250, the same arc traversed the other way.
    if (axisStyle.isReversed) {
      sweepDelta = -sweepDelta;
      startDelta -= sweepDelta;
    }

    this.startAngle = startDelta;
    this.sweepAngle = sweepDelta;
    this.finalAngle = startAngle + sweepAngle;
    // On a full circle the last label falls on the first label's angle, so its text is blanked in
    // labelArray itself.
    if (is360(sweepDelta)) labelArray[labelArray.length - 1] = new char[0];

    // outer oval
    outerOval.setOval(outline);

    // For a hidden axis only outerOval is set, and injectInnerBounds and paintHand use only that
    // oval in this case.
    if (!axisStyle.isVisible) return;

    outerOval.expand(-axisStyle.outerMargin, -axisStyle.outerMargin);

    // Outer limits take the outermost ring, and the rest of the axis is pushed in by the limit
    // width plus limitMargin.
    if (axisStyle.limitPlacement == MxGaugeChartStyle.LimitPlacement.OUTER) {
      limitOval.setOval(outerOval);
      int width = getLimitWidth();
      outerOval.expand(-width - axisStyle.limitMargin, -width - axisStyle.limitMargin);
    }

    // inner oval
    innerOval.setOval(outerOval);

    // compute label bounds
    int labelMargin = 0;
    if (axisStyle.labelPlacement != MxDialChartStyle.DialAxisLabelStyle.HIDDEN) {
      int rx = outerOval.a();
      int ry = outerOval.b();

      g.setFont(font);
      textRenderer.setFontMetrics(g.getFontMetrics());

      MxInsets insets = new MxInsets();
      MxInsets maxInsets = new MxInsets();

      for (int i = 0; i < labelArray.length; i++) {

        // compute the angle for inset...
        int deltaAngle = i == labelArray.length - 1 ? finalAngle : startDelta + (i * sweepDelta) / (labelArray.length - 1);

        textRenderer.setText(labelArray[i]);
        textRenderer.setMultiline(axisStyle.labelStyle.isMultiline);
        textRenderer.compute();
        textRenderer.insetTextAtAngle(axisStyle.labelStyle.orientation, MxPieOval.norm(deltaAngle), rx, ry, insets);
        maxInsets.inject(insets);
      }

      // compute max label margin...
      labelMargin = Math.max(Math.max(maxInsets.left, maxInsets.right), Math.max(maxInsets.top, maxInsets.bottom));
      labelMargin += axisStyle.labelMargin;
    }

    // compute berm and tick margin (amount of space needed...)
    int tickMargin = Math.max(axisStyle.size + Math.max(0, Math.max(axisStyle.paint.shadowOffsetX, axisStyle.paint.shadowOffsetY)), Math.max(axisStyle.majorTick.length, axisStyle.minorTick.length));

    // compute inner band by insetting the outer...
    innerOval.expand(-tickMargin, -tickMargin);

    // adjust insetted oval for label margin
    innerOval.expand(-labelMargin, -labelMargin);

    // now compute label oval
    switch (axisStyle.labelPlacement.value()) {
    // Puts labelOval in the middle of the label band below outerOval: in by half the band width,
    // then out by half the configured gap.
    case 2 : {
        labelOval.setOval(outerOval);
        labelOval.expand(-labelMargin / 2, -labelMargin / 2);
        labelOval.expand(axisStyle.labelMargin / 2, axisStyle.labelMargin / 2);
        break;
      }
    // Puts labelOval in the middle of the label band above innerOval, mirroring the other case.
    case 1 : {
        labelOval.setOval(innerOval);
        labelOval.expand(labelMargin / 2, labelMargin / 2);
        labelOval.expand(-axisStyle.labelMargin / 2, -axisStyle.labelMargin / 2);
        break;
      }
    }

    // now compute limit oval
    switch (axisStyle.limitPlacement.value()) {
    // These limits sit inside innerOval, limitMargin further in.
    case 0 : {
        limitOval.setOval(innerOval);
        limitOval.expand(-axisStyle.limitMargin, -axisStyle.limitMargin);
        break;
      }

    // With labels outside, the limits start at the outer end of the major ticks (innerOval plus a
    // tick length); otherwise they start at outerOval. In both cases they are then pulled in by
    // limitMargin.
    case 2 : {
        boolean outside = axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE;
        if (outside) {
          limitOval.setOval(innerOval);
          limitOval.expand(axisStyle.majorTick.length, axisStyle.majorTick.length);
        } else {
          limitOval.setOval(outerOval);
        }
        limitOval.expand(-axisStyle.limitMargin, -axisStyle.limitMargin);
        break;
      }
    }

  }

  /**
   * Returns the area enclosed by the axis: the whole outerOval when hidden, the inside of the
   * limit ring for inner limits, and innerOval otherwise.
   */
  public void injectInnerBounds(MxPieOval oval) {
    if (!axisStyle.isVisible) {
      oval.setOval(outerOval);
    } else if (axisStyle.limitPlacement == MxGaugeChartStyle.LimitPlacement.INNER) {
      oval.setOval(limitOval);
      int width = getLimitWidth();
      oval.expand(-width, -width);
    } else {
      oval.setOval(innerOval);
    }
  }

  /**
   * Places a radial tick at a degree angle: its outer end lies on the ellipse with radii
   * aspectX/aspectY and its inner end lies length closer to the centre. y is negated because
   * screen y grows downward, so 90 degrees points straight up.
   */
  private void marker(MxGraphics g, MxGaugeChartStyle.TickStyle tick, float startDelta, float aspectX, float aspectY, int length) {
    int size = tick.width;
    double angle = startDelta * PIOVER180;

    float ySin = (float) Math.sin(angle);
    float xCos = (float) Math.cos(angle);
    float mxCos = xCos;
    float mySin = -ySin;

    float xk2 = mxCos * aspectX + outerOval.cx();
    float yk2 = mySin * aspectY + outerOval.cy();
    float xk1 = mxCos * (aspectX - length) + outerOval.cx();
    float yk1 = mySin * (aspectY - length) + outerOval.cy();

    float xk0 = (xk1 + xk2) / 2f;
    float yk0 = (yk1 + yk2) / 2f;

    // The tick width is scaled by sin and cos to give the perpendicular offsets the overloaded
    // marker uses for the tick's sides.
    float lc = -size * ySin;
    float ll = -size * xCos;
    float dropShadowX = -tick.paint.shadowOffsetX * (xCos + ySin);
    float dropShadowY = -tick.paint.shadowOffsetY * (mySin + mxCos);

    // Shapes 0 and 4 are drawn as a single circle or block centred on the tick's midpoint; every
    // other shape goes to the overload.
    switch (tick.shape.value()) {
    case 0 : {
        drawCircle(tick, g, xk0, yk0, -tick.paint.shadowOffsetX, -tick.paint.shadowOffsetY);
        return;
      }
    case 4 : {
        drawBlock(g, tick, xk0, yk0, -tick.paint.shadowOffsetX, -tick.paint.shadowOffsetY);
        return;
      }
    }
    marker(g, tick, size, lc, ll, xk2, yk2, xk1, yk1, xk0, yk0, dropShadowX, dropShadowY);
  }

  public void paintHand(MxGraphics g, MxGaugeChartStyle.HandStyle hand, MxChartModel model, int row, int col) {
    double value = model.valueAt(row, col);
    // A NaN cell draws no hand.
    if (Double.isNaN(value)) return;

    String expandedAnnotation = null;
    if (hand.annotation.value != null) {
      expandedAnnotation = new MxPatternFormatter(null).expand(hand.annotation.value, model, row, col, axisStyle.labelFormat.getNumberFormat(), "", "");
    }

    MxHandPolygon h = new MxHandPolygon(hand, expandedAnnotation);
    double delta = getAngle(value);

    // A hidden axis has only outerOval laid out, so the hand always uses it.
    if (!axisStyle.isVisible) {
      paintHand(g, h, outerOval, 0, delta, col);
      return;
    }

    switch (hand.placement.value()) {
    case MxGaugeChartStyle.HandPlacement.Inner : {
        paintHand(g, h, innerOval, 0, delta, col);
        break;
      }
    case MxGaugeChartStyle.HandPlacement.Outer : {
        paintHand(g, h, outerOval, 0, delta, col);
        break;
      }
    case MxGaugeChartStyle.HandPlacement.Ticks : {
        // Offsetting by half a tick length (innerOval grown, or outerOval shrunk) makes the hand
        // reach the middle of the major ticks.
        if (axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE)
          paintHand(g, h, innerOval, -axisStyle.majorTick.length / 2, delta, col); else paintHand(g, h, outerOval, axisStyle.majorTick.length / 2, delta, col);
        break;
      }
    case MxGaugeChartStyle.HandPlacement.Text : {
        // Both branches use labelOval with a zero offset.
        if (axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE)
          paintHand(g, h, labelOval, -0 * axisStyle.majorTick.length / 2, delta, col); else
          paintHand(g, h, labelOval, 0 * axisStyle.majorTick.length / 2, delta, col);
        break;
      }
    }
  }

  private void paintHand(MxGraphics g, MxHandPolygon h, MxPieOval oval, int delta, double angle, int colIndex) {
    // A positive delta shrinks the shared oval; the second expand undoes it so later painting sees
    // the laid-out size.
    oval.expand(-delta, -delta);
    g.setColIndex(colIndex);
    h.paint(g, oval, angle);
    oval.expand(delta, delta);
  }

  protected double getAngle(double value) {
    // Clamps to the range, then interpolates along the sweep, e.g. range 0..100, start 225, sweep
    // -270: value 50 gives 90 degrees (π/2), and 150 clamps to 100, giving -45 degrees.
    value = Math.min(Math.max(value, range.min), range.max);
    return (startAngle + ((sweepAngle * (value - range.min)) / (range.max - range.min))) * PIOVER180;
  }

  private void paintTitle(MxGraphics g) {
    if (axisStyle.title.text.value == null || axisStyle.title.text.value.length() == 0) return;

    // The ratio is a percentage of the outer radii: 0 puts the title at the centre and 100 puts it
    // on outerOval; y is subtracted because screen y grows downward.
    int startDelta = axisStyle.title.angle;
    float offset = axisStyle.title.ratio / 100f;

    int px = outerOval.cx() + Math.round(MxPieOval.cos(startDelta) * ((float)outerOval.a()) * offset);
    int py = outerOval.cy() - Math.round(MxPieOval.sin(startDelta) * ((float)outerOval.b()) * offset);
    int width = 0;
    int height = 0;
    int advance = 0;

    Color foreColor = axisStyle.title.foreColor;
    Color temp = getLabelColor(foreColor);
    // The font falls back from the title font to the axis label font and then to the axis font.
    Font font = axisStyle.title.font == null ? axisStyle.labelFont : axisStyle.title.font;
    if (font == null) font = this.font;
    g.setFont(font);

    textRenderer.setFontMetrics(g.getFontMetrics());
    textRenderer.setText(axisStyle.title.text.toString());
    textRenderer.setAlignH(MxStandardConstants.HAlignment.CENTER);
    textRenderer.setAlignV(MxStandardConstants.VAlignment.MIDDLE);
    textRenderer.setMultiline(false);
    textRenderer.compute();
    // Shifting by half the measured size centres the text on the computed point.
    px -= (width = textRenderer.requiredWidth()) / 2;
    py -= (height = textRenderer.requiredHeight()) / 2;
    advance = g.getFontMetrics().getMaxAdvance() / 2;
    textRenderer.draw(g, px, py, width, height, temp);
  }

  public void paintHandLabel(MxGraphics g, MxGaugeChartStyle.HandStyle hand, MxChartModel model, int row, int col) {
    String labelPattern = hand.dataLabel.pattern.toString();
    if (labelPattern == null || labelPattern.length() <= 0) return;

    // Uses the data label's own format unless its style is NONE, in which case the axis
    // labelFormat applies.
    String text = new MxPatternFormatter(null).expand(labelPattern.toString(), model, row, col,
    hand.dataLabel.labelFormat.style == MxFormatStyle.Style.NONE ? labelFormat : hand.dataLabel.labelFormat.getFormat(), "", "");
    if (text == null || text.length() <= 0) return;

    drawHandLabel(g, hand, text.toCharArray());
  }

  private void drawHandLabel(MxGraphics g, MxGaugeChartStyle.HandStyle hand, char[] chars) {
    int startDelta = hand.dataLabel.angle;
    float offset = hand.dataLabel.ratio / 100f;

    int px = outerOval.cx() + Math.round(MxPieOval.cos(startDelta) * ((float)outerOval.a()) * offset);
    int py = outerOval.cy() - Math.round(MxPieOval.sin(startDelta) * ((float)outerOval.b()) * offset);
    int width = 0;
    int height = 0;
    int advance = 0;

    Color foreColor = hand.dataLabel.foreColor;
    Color temp = getLabelColor(foreColor);

    Font font = hand.dataLabel.font == null ? axisStyle.labelFont : hand.dataLabel.font;
    if (font == null) font = this.font;

    MxGaugeLED glyph = null;
    g.setFont(font);
    // Types 1 and 2 render LED glyphs (variants 0 and 1); any other type renders plain centred
    // text.
    switch (hand.dataLabel.type.value()) {
    case 1 : {
        glyph = new MxGaugeLED(0);
        break;
      }
    case 2 : {
        glyph = new MxGaugeLED(1);
        break;
      }
    default : {
        textRenderer.setFontMetrics(g.getFontMetrics());
        textRenderer.setText(chars);
        textRenderer.setAlignH(MxStandardConstants.HAlignment.CENTER);
        textRenderer.setAlignV(MxStandardConstants.VAlignment.MIDDLE);
        textRenderer.setMultiline(false);
        textRenderer.compute();
        px -= (width = textRenderer.requiredWidth()) / 2;
        py -= (height = textRenderer.requiredHeight()) / 2;
        advance = g.getFontMetrics().getMaxAdvance() / 2;
      }
    }

    if (glyph != null) {
      glyph.setColor(temp);
      glyph.setFont(g.getFontMetrics());
      // The glyph box is padded by one extra character width and 8 pixels of height; drawChars
      // later offsets by half a character and 6 pixels to sit inside that padding.
      px -= (width = glyph.getWidth(chars) + glyph.getCharWidth()) / 2;
      advance = glyph.getCharAdv();
      py -= (height = glyph.getCharHeight() + 8) / 2;
    }

    MxDecorationRenderer renderer = new MxDecorationRenderer(hand.dataLabel.edge, null);
    // The edge and background box is grown by the decoration insets and by half the advance on
    // each side, and it is painted before the text so the text lies on top.
    renderer.paint(g, px - advance / 2 - renderer.insets.left, py - renderer.insets.top, width + advance + renderer.insets.left + renderer.insets.right, height + renderer.insets.top + renderer.insets.bottom, hand.dataLabel.edgeColor, null, hand.dataLabel.backColor);

    if (glyph != null) {
      glyph.drawChars(g, px + glyph.getCharWidth() / 2, py + 4 + 2, chars);
    } else {
      // The text is inset 2 pixels inside its box.
      textRenderer.draw(g, px + 2, py, width - 4, height - 4, temp);
    }
  }

  /**
   * Only an exact sweep of ±360 degrees counts as a full circle.
   */
  private static boolean is360(int angle) {
    return angle == 360 || angle == -360;
  }

}
