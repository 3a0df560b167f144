/*
 * Draws a gauge-style dial chart: a coloured ring whose segments come from the model's second row,
 * axis ticks, a central value label and a hand pointing at the model's value at row 0, column 0.
 * The constructor builds the three nested ovals, the axis and the data labels. layout then sizes
 * and centres the bounds and the ovals for the full, 180, 90 or 45 degree dial shape. paint reads
 * those ovals and the label half-extents, so layout must run first. For 45 degree dials layout
 * sets a clip rectangle that paint clears as its last step.
 */
package com.gp.client.chart.chart2d.dial;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.chart.MxDialChartStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.MxLegendElementProducer;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.chart2d.MxChart2d;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPieRenderer;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.client.text.MxTextRenderer;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Color;

/**
 *	Implements a Dial-based chart.
 *	<p>
 *	Use <code>com.gp.api.styles.chart.MxDialChartStyle</code> to change its characteristics.
 */
public class MxDialChart extends MxChart2d
{
  //
  // PROTECTED MEMBERS
  //

  /** Data labels to draw in the dial. */
  protected final char[][] dataLabelArray;

  /** Row index of data model that represents this dial. */
  protected final int rowIndex;

  protected int rsize;

  /** Outline dial */
  protected final MxPieOval external;

  /** Inside dial */
  protected final MxPieOval internal;

  /** Color dial */
  protected final MxPieOval middle;

  /** The axis of the dial */
  protected final MxDialAxis axis;

  //Filled during layout and painting
  private   MxPieOval innerOval;
  /**
   * Half extents used as radii when fillDial places segment labels. layout sets them from the
   * bounds, adjustBounds reduces them by the same delta it trims from the bounds, and 180 degree
   * dials enlarge labelHalfHeight afterwards.
   */
  private   int labelHalfWidth, labelHalfHeight;

  /**
   *	Construct the <code>MxDialChart</code>.
   */
  public MxDialChart(MxDialChartStyle inStyle, MxChartModel model)
  { this(inStyle, model, 0);
  }

  /**
   *	Construct the <code>MxDialChart</code>.
   */
  public MxDialChart(MxDialChartStyle inStyle, MxChartModel model, int rowIndex) {
    super(inStyle, model);
    rsize = 12;
    external = new MxPieOval();
    internal = new MxPieOval();
    middle = new MxPieOval();
    this.rowIndex = rowIndex;

    // The axis range comes from the minimum and maximum of the row at rowIndex, while drawHand
    // always reads the value at row 0, column 0.
    axis = new MxDialAxis(this, model.min(rowIndex), model.max(rowIndex));

    //Plain text renderer for the axis labels
    textRenderer = new MxTextRenderer();

    // Segment labels exist only when the model has a second row; each column's label is formatted
    // from row 1. anyDataLabel becomes true as soon as there is one column, even when every label
    // string is null.
    boolean anyDataLabel = false;
    char[][] dataLabels = null;
    if (model.getRowCount() > 1) {
      dataLabels = new char[model.getColCount()][];
      for (int i=0; i<model.getColCount(); i++) {
        String dataLabel = inStyle.getDataLabel(model, 1, i, inStyle.axis.labelFormat.getNumberFormat());
        dataLabels[i] = dataLabel==null ? null : dataLabel.toCharArray();
        anyDataLabel = true;
      }
    }
    // dataLabelArray stays null unless showDialLabels is set. layoutDial and fillDial test it
    // before touching any entry.
    if (anyDataLabel && style().dialStyle.showDialLabels) {
      dataLabelArray = dataLabels;
    }
    else dataLabelArray = null;
    dataLabelRenderer = inStyle.dataLabels.newTextRenderer();
  }

  /**
   * Trims the bounds to the shape each dial type needs and centres the result: half-circles need a
   * width of twice the height, while 90 degree and full dials need a square. Example for a 180
   * dial at 200x150: height exceeds 100, so delta = 25, y moves down 25 and height becomes 100. At
   * 300x100, delta = 150-100 = 50, x moves right 50 and width becomes 200. 45 degree dials are
   * left untouched because layout sizes them separately.
   */
  private void adjustBounds() {
    if (!style().dial.is45()) { //Allow for half circle for 45 below.
      if (style().dial.is180()) {
        if (bounds.height > bounds.width/2) {
          int delta = (bounds.height - bounds.width/2) / 2;
          bounds.y+=delta;
          labelHalfHeight -= delta;
          bounds.height = bounds.width/2;
        }
        else {
          int delta = (bounds.width/2 - bounds.height);
          bounds.x+=delta;
          labelHalfWidth -= delta;
          bounds.width = bounds.height*2;
      } }
      else if (style().dial.is90()) {
        if (bounds.height > bounds.width) {
          int delta = (bounds.height - bounds.width) / 2;
          bounds.y+=delta;
          labelHalfHeight -= delta;
          bounds.height = bounds.width;
        }
        else {
          int delta = (bounds.width - bounds.height) / 2;
          bounds.x+=delta;
          labelHalfWidth -= delta;
          bounds.width = bounds.height;
      } }
      else {
        if (bounds.height > bounds.width) {
          int delta = (bounds.height - bounds.width) / 2;
          bounds.y+=delta;
          labelHalfHeight -= delta;
          bounds.height = bounds.width;
        }
        else {
          int delta = (bounds.width - bounds.height) / 2;
          bounds.x+=delta;
          labelHalfWidth -= delta;
          bounds.width = bounds.height;
  } } } }

  /*
   *	Layout the <code>MxDialChart</code>.
   */
  public void layout(MxGraphics g) throws MxLayoutFailedException {
    MxDialChartStyle dStyle = style();
    // The font line height is subtracted from oval heights and offsets below to leave room for
    // text under half and quarter dials.
    int height = g.getFontMetrics().getHeight();
      if (dStyle.dial.is180() || dStyle.dial.is90()) {
        bounds.height-=  bounds.height/10; //Make some room for labels
      }
      if (dStyle.dial.is90()) {
        bounds.width-= bounds.width/10; //Make some room for labels
      }
      // Insets the bounds so the segment labels of row 1 fit around the ring; this happens before
      // the label half-extents are taken from the reduced bounds.
      layoutDial(g, 1);

      labelHalfWidth = bounds.width >> 1;
      labelHalfHeight= bounds.height >> 1;

      if (dStyle.axis.isVisible) {
        axis.layout(g, bounds);
      }

      // Runs after the axis layout, so the label half-extents it adjusts already reflect the
      // insets applied by layoutDial.
      adjustBounds();

    //Work out scale
    int x = bounds.x;
    int y = bounds.y;

    // A quarter dial is drawn as one quadrant of an oval twice the size of the bounds. For right
    // or bottom quadrants the origin moves back by nine tenths, which places the oval centre near
    // the left or top edge. Example: width 100 moves x back by 90, so the centre lands 10 pixels
    // inside the bounds.
    if (dStyle.dial.is90()) {
      if (!dStyle.dial.is90Left()) {
        x-= (bounds.width*9)/10;
      }
      if (!dStyle.dial.is90Top()) {
        y-= (bounds.height*9)/10 - height;
    } }

    int extWidth = dStyle.dial.is90() ? bounds.width*2 : bounds.width;
    // Half and quarter dials use an oval twice the bounds height, less one line of text, so only
    // the required arc falls inside the bounds.
    int extHeight= dStyle.dial.is180()||dStyle.dial.is90() ? bounds.height*2 - height: bounds.height;

    if (dStyle.dial.is45()) {
      //Get space we need to allow for labels at beginning of dial and at end of dial
      int one = 0, two= 0;
      // Three quarters of the widths of the first and last axis labels are reserved so those
      // labels at the two ends of the arc stay inside the bounds.
      if (dStyle.axis.isVisible && axis.labels.length!=0) {
        g.setFont(dStyle.getLabelFont());
        textRenderer.setFontMetrics(g.getFontMetrics());
        textRenderer.setText(axis.labels[0]); textRenderer.compute();
          one    = textRenderer.requiredWidth()*3/4;
        textRenderer.setText(axis.labels[axis.labels.length-1]);
          textRenderer.compute();
          two    = textRenderer.requiredWidth()*3/4;
      }

      // s is the chord of a 45 degree arc on a unit radius, 2·sin(22.5°) ≈ 0.765. The oval
      // diameter is chosen so that chord spans the remaining width. Example: a width of 100 gives
      // circ = 100/0.765·2 ≈ 261.
      double s = Math.sqrt(2-Math.sqrt(2));

      int width = bounds.width - (one+two);
      double circ = width / s * 2;
      extWidth = extHeight = (int)circ;

      // Centres the large oval horizontally over the usable width, shifted right by the space
      // reserved for the first label.
      x = bounds.x - ((int)circ-width)/2 + one;

      //Clip so the dial isn't painted below the bounds
      // Clipping ends at the bottom of the bounds, so only the top arc of the large 45 degree oval
      // shows. paint removes this clip when it finishes.
      g.setClipRect(new MxRectangle(0, 0, 10000, bounds.y + bounds.height));
    }

    if (dStyle.dial.is180())
      labelHalfHeight+=bounds.height/2 + height/2;

    //Setup the circle
    external.setBounds(x, y, extWidth, extHeight);

    // middle sits inside the outer border, and internal sits a further dialSize inside it.
    // Example: external 200 wide, border 2 and dialSize 10 give middle 196 wide at offset 2 and
    // internal 176 wide at offset 12.
    int outlineSize = dStyle.dialStyle.outerBorder.size;
    int extAdj = 2*outlineSize;
    middle.setBounds(x+outlineSize, y+outlineSize, extWidth-extAdj, extHeight-extAdj);

    extAdj = 2*outlineSize+2*dStyle.dialStyle.dialSize;
    internal.setBounds(x+extAdj/2, y+extAdj/2, extWidth-extAdj, extHeight-extAdj);

    //Check everything is ok
    if (extWidth < extAdj || extHeight < extAdj) {
      throw new MxLayoutFailedException();
    }
  }
  /**
   *	Paint the <code>MxDialChart</code>.
   */
  public void paint(MxGraphics g) {
    if (style().dialStyle.fillColor!=null) {
      MxFillStyle fillStyle  = g.getSolidFill();
      fillStyle.setFillColor(style().dialStyle.fillColor);
      fillPie(g, external, internal, fillStyle);
    }

    if (style().dialStyle.outerBorder.size>0) {
      MxFillStyle outsideFill = style().dialStyle.outerBorder.getFillStyle(g);
      // For gradient borders the upper colour is first laid down as a solid fill, and the gradient
      // is then painted over the same band.
      if (outsideFill.isGradient()) {
        g.getSolidFill().color = ((MxFillStyleGradient)outsideFill).getUpperColor();
        fillPie(g, external, middle,  g.getSolidFill());
      }
      fillPie(g, external, middle,  outsideFill);
    }

    fillDial(g, 1);
    paintInside(g);

    if (((MxDialChartStyle)style).axis.isVisible) {
      axis.paintMinor(g);
    }

    if (((MxDialChartStyle)style).axis.isVisible) {
      axis.paintMajor(g);
    }

    drawLabels(g);
    drawOutline(g);
    drawHand(g, model.valueAt(0, 0));

    // Removes the clip that layout installed for 45 degree dials.
    if (style().dial.is45()) {
      g.setClipRect(null);
    }
  }

  /**
   * Fills the interior with the inside colour, then the inner border band. On AWT graphics, for
   * quarter dials with a gradient border of at least 2 pixels, the inside colour is painted again
   * over innerOval grown by one pixel. innerOval stays null until fillInside has drawn a border.
   */
  private void paintInside(MxGraphics g) {
    fillInternal(g, internal);

    fillInside(g);
    if (innerOval!=null && (g instanceof MxAWTGraphics)
        && style().dial.is90() && style().dialStyle.innerBorder.getFillStyle(g).isGradient()
        && style().dialStyle.innerBorder.size>=2) {
      innerOval.expand(1, 1);
      fillInternal(g, innerOval);
      innerOval.expand(-1, -1);
    }
  }

  private void fillInternal(MxGraphics g, MxPieOval oval) {
    g.getSolidFill().color = style().inside;

    // 45 degree dials get no interior fill; full dials fill the whole 360 degrees; other dials
    // fill only their own arc.
    if (style().dial.isFull()) {
      g.fillPie(oval, null, 0, 360, null, g.getSolidFill());
    }
    else if (!style().dial.is45()) {
      g.fillPie(oval, null, style().dial.startAngle, style().dial.sweep(),
                  null, g.getSolidFill());
  } }

  private void drawOutline(MxGraphics g) {
    MxDialChartStyle dStyle = style();
    if (!dStyle.elements.drawOutline)
    {
      return;
    }
    g.getSolidLine().color = dStyle.foreground;

    // Full dials outline both circles. 45 degree dials outline the ring wedge between the external
    // and internal ovals. Other dials draw the inner arc and the outer pie edge separately.
    if (dStyle.dial.isFull())
    {
      g.fillOval(external, g.getSolidLine(), null);
      g.fillOval(internal, g.getSolidLine(), null);
    }
    else if (dStyle.dial.is45())
    {
      g.getSolidLine().color = dStyle.foreground;
      g.fillPie(external, internal, dStyle.dial.startAngle, dStyle.dial.sweep(),
              g.getSolidLine(), null);
    }
    else
    {
      g.drawArc(internal, dStyle.dial.startAngle, dStyle.dial.sweep(), dStyle.foreground);

      g.fillPie(external, null, dStyle.dial.startAngle, dStyle.dial.sweep(),
                    g.getSolidLine(), null);
  } }

  /**
   * Draws the single value label, formatted from handModel, at a position chosen by dial type, and
   * does nothing when the formatted label is null.
   */
  private void drawLabels(MxGraphics g) {
    MxTextRenderer dataText = style.dataLabels.newTextRenderer();
    g.setFont(style.getDataLabelFont());
    dataText.setFontMetrics(g.getFontMetrics());

    String sData = style.getDataLabel(handModel, rowIndex, 0, axis.labelFormat);
    if (sData==null) return;

    dataText.setText(sData);
    dataText.setAlignH(MxStandardConstants.HAlignment.CENTER);

    if (style().dial == MxDialChartStyle.DialType.DIAL180)
    {
        dataText.setMaximumWidth(external.a());
        dataText.compute();

        int y, x;

        // Inside placement lifts the text above the centre by half of b() times (1 -
        // axis.major()), then centres it on that point. Outside placement starts just below the
        // centre, level with the oval's left edge.
        if (style.dataLabels.placement.isInside()) {
          //Work out where minor bit at right/left starts so can work out where to draw text
          y = external.cy() - (int)(external.b()*(1-axis.major()))/2 - dataText.requiredHeight()/2;
          x = external.cx() -  dataText.requiredWidth()/2;
        }
        else {
          y = external.cy()+2 ;
          x = external.cx() - external.a();
        }

        dataText.draw(g, x, y, style.getDataLabelForeground());
    }
    else if (style().dial.is90())
    {
        dataText.setMaximumWidth(bounds.width*2/3);
        dataText.compute();

        int x, y;
        // Offsets point from the external centre towards the visible quadrant. Inside placement
        // uses a third of the inner oval's extents plus half the text size; outside placement uses
        // those extents less 10 pixels.
        int offX = style.dataLabels.placement.isInside() ? (internal.a()/3)+dataText.requiredWidth()/2 : internal.a()-10;
        int offY = style.dataLabels.placement.isInside() ? (internal.b()/3)+dataText.requiredHeight()/2 : internal.b()-10;
        int _x0  = external.cx();
        int _y0  = external.cy();
        if (style().dial.is90Left()) {
          x = _x0   - offX;
        }
        else {
          x = _x0  + (offX - dataText.requiredWidth());
        }

        if (style().dial.is90Top()) {
          y = _y0  - offY;
        }
        else {
          y = _y0   + (offY - dataText.requiredHeight());
        }
        dataText.draw(g, x, y, style.getDataLabelForeground());
    }
    else if (style().dial.is45())
    {
        dataText.setMaximumWidth(bounds.width*2/3);
        dataText.compute();
        // Centred horizontally in the bounds, and vertically midway between the inner oval's top
        // and the bottom of the bounds, both halved and summed.
        dataText.draw(g, bounds.x+bounds.width/2 - dataText.requiredWidth()/2,
                         internal.y()/2+(bounds.y+bounds.height)/2 - dataText.requiredHeight()/2,
                   style.getDataLabelForeground());
    }
    else
    if (!style().dial.isFull())
    {
        dataText.setMaximumWidth(external.a()/2);
        dataText.compute();

        int x = external.cx() - dataText.requiredWidth()/2;
        int y;
        if (style.dataLabels.placement.isInside()) {
          y = external.cy() - (int)(external.b()*(1-axis.major()))/2 - dataText.requiredHeight()/2;
        }
        else {
          // Outside placement puts the text near the bottom of the external oval, one text height
          // plus one line height above b() below the centre.
          y = external.cy() + external.b() - dataText.requiredHeight() - dataText.getLineHeight();
        }
        dataText.draw(g, x, y, style.getDataLabelForeground());
    }
    else
    {
        dataText.setMaximumWidth(external.a()*2/3);
        dataText.compute();

        int x = external.cx() - dataText.requiredWidth()/2;
        int y;
        if (style.dataLabels.placement.isInside()) {
          y = external.cy() - (int)(external.b()*(1-axis.major()))/2 - dataText.requiredHeight()/2;
        }
        else {
          // Full dials with outside placement put the label below the knob and hand, with 8 pixels
          // of extra gap.
          y = external.cy() + style().knobStyle.size+ style().handStyle.size + 8;
        }

        dataText.draw(g, x, y, style.getDataLabelForeground());
} }

  /**
   * Paints the inner border as a band between internal and innerOval. innerOval is internal shrunk
   * by the border size, but never below 2. Nothing is drawn when the border size is 0 or it has no
   * colour.
   */
  private void fillInside(MxGraphics g)
  {
    if (style().dialStyle.innerBorder.size==0)
    {
      return;
    }
    if (style().dialStyle.innerBorder.fillColor==null)
    {
      return;
    }

    MxFillStyle insideFill;

    innerOval  = new MxPieOval();
    innerOval.setOval(internal.cx(), internal. cy(),
        Math.max(2, internal.a()-style().dialStyle.innerBorder.size),
        Math.max(internal.b()-style().dialStyle.innerBorder.size, 2));

    insideFill = style().dialStyle.innerBorder.getFillStyle(g);

    // On AWT graphics, approximate the gradient with two solid bands
    if (insideFill.isGradient() && style().dialStyle.innerBorder.size>=2 && (g instanceof MxAWTGraphics)) {
      MxFillStyleSolid solidColor = g.getSolidFill();
      MxPieOval middle = new MxPieOval();
      middle.setOval(internal.cx(), internal.cy(),
        Math.max(1, internal.a()-(style().dialStyle.innerBorder.size/2)),
        Math.max(internal.b()-style().dialStyle.innerBorder.size/2, 1));

      if (style().dial.isFull()) {
        g.getSolidLine().color = solidColor.color = ((MxFillStyleGradient)insideFill).getUpperColor();
        g.fillPie(internal, middle, 0, 360, null, solidColor);
        g.getSolidLine().color = solidColor.color = ((MxFillStyleGradient)insideFill).getLowerColor();
        g.fillPie(middle, innerOval, 0, 360, null, solidColor);
      }
      else {
        g.getSolidLine().color = solidColor.color = ((MxFillStyleGradient)insideFill).getUpperColor();
        g.fillPie(internal, middle, style().dial.startAngle, style().dial.sweep(), g.getSolidLine(), solidColor);
        g.getSolidLine().color = solidColor.color = ((MxFillStyleGradient)insideFill).getLowerColor();
        g.fillPie(middle, innerOval, style().dial.startAngle, style().dial.sweep(), g.getSolidLine(), solidColor);
      }
    }

    if (insideFill != null) {
      if (style().dial.isFull())
        g.fillPie(internal, innerOval, 0, 360, null, insideFill);
      else
        g.fillPie(internal, innerOval, style().dial.startAngle, style().dial.sweep(),  null, insideFill);
    }
  }

  /**
   * The parameter named style hides the field; style() still calls the accessor method, which
   * decides between a full circle and the dial's own arc.
   */
  private void fillPie(MxGraphics g, MxPieOval o, MxPieOval i, MxFillStyle style)
  {
    if (style().dial.isFull())
    {
      g.fillPie(o, i, 0, 360, null, style);
    }
    else
    {
      g.fillPie(o, i, style().dial.startAngle,
              style().dial.sweep(), null, style);
  } }

  /**
   * Works out, without painting, where each segment label of the given row will sit: each
   * segment's sweep is the dial sweep times |value|/sum. Example: a 180 degree dial with values 1
   * and 3 gives sweeps of 45 and 135, so the first label sits at start+22. The insets needed for
   * all labels are merged and then taken off the bounds.
   */
  private void layoutDial(MxGraphics g, int row) {
    if (model.getRowCount() <= row || dataLabelArray == null) return;
    dataLabelRenderer.setFontMetrics(g.getFontMetrics(style.getDataLabelFont()));
    MxInsets tempInsets = new MxInsets(),inset = new MxInsets();
    int iLastAngle = style().dial.startAngle;

    double sum      = model.sum(row);  // theses can be cached
    for (int i=0; i<model.getColCount(); i++)
    {
      double dVal   = model.valueAt(row, i); // theses can be cached
      // NaN values take up no arc and leave the running angle unchanged.
      if (Double.isNaN(dVal)) continue;

      // Each sweep is rounded on its own, so the rounded sweeps can add up to a few degrees more
      // or less than the dial sweep.
      int sweep = (int)Math.round(style().dial.sweep()*Math.abs(dVal)/sum);
      if (dataLabelArray != null && dataLabelArray[i] != null
          && dataLabelArray[i].length>0) {
        dataLabelRenderer.setText(dataLabelArray[i]);
        dataLabelRenderer.compute();
        insetSlantedTextAtAngle(dataLabelRenderer, MxPieOval.norm(iLastAngle + (sweep/2)),
                                  bounds.width, bounds.height,
                                  tempInsets);
        inset.inject(tempInsets);
      }
      iLastAngle += sweep;
    }
    inset.inset(bounds);
  }
  /**
   * Paints the coloured ring between middle and internal. It must use the same angle arithmetic as
   * layoutDial so the labels land where their space was reserved.
   */
  private void fillDial(MxGraphics g, int row)
  {
    //Nothing to dial
    if (model.getRowCount() <= row)
    {
      //Draw center
      MxFillStyle style = this.style.getFillStyle(0, 0);
      style.setFillColor(
                      style().dialStyle.fillColor!=null
                        ? style().dialStyle.fillColor
                        : style().dialStyle.outerBorder.fillColor );
      fillPie(g, middle, internal,  style);
      return;
    }

    // Full dials first paint a base band, drawn with the sweep negated, before the segments are
    // painted over it.
    if (style().dial.isFull())
    {
      MxFillStyle style = this.style.getFillStyle(0, 0);
      style.setFillColor(
                      style().dialStyle.fillColor!=null
                        ? style().dialStyle.fillColor
                        : style().dialStyle.outerBorder.fillColor );
      g.fillPie(middle, internal, style().dial.startAngle,
                 -style().dial.sweep(), null, style);
    }
    int startAngle = style().dial.startAngle;

    g.setFont(style.getDataLabelFont());
    dataLabelRenderer.setFontMetrics(g.getFontMetrics());
    double sum = model.sum(row);

    for (int i=0; i<model.getColCount(); i++)
    {
      double dVal = model.valueAt(row, i); // theses can be cached
      if (Double.isNaN(dVal)) continue;
      int sweep = (int)Math.round(style().dial.sweep()*Math.abs(dVal)/sum);

      // Each segment is drawn inside its own interactive region tagged with row 1, column i, and
      // the region is reset before the label is drawn.
      String sTags = style.getTags(model, 1, i, style().axis.labelFormat.getNumberFormat(),
                                  style().axis.titleStyle.text.toNoCRString(), "");
      g.setInteractive(style, model, 1, i, style().axis.labelFormat.getNumberFormat(), sTags);
      MxFillStyle fillStyle = style.getFillStyle(i, 0);
      g.fillPie(middle, internal, startAngle, sweep, null, fillStyle);
      g.resetInteractive();
      if (dataLabelArray != null && dataLabelArray[i] != null
          && dataLabelArray[i].length>0) {
        dataLabelRenderer.setText(dataLabelArray[i]);
        dataLabelRenderer.compute();
        g.setFont(style.getDataLabelFont());
        // The label sits at the segment's mid-angle, using the half-extents from layout as radii
        // around the external centre.
        paintSlantedTextAtAngle(g, dataLabelRenderer, external.cx(), external.cy(),
                                startAngle + (sweep/2), labelHalfWidth, labelHalfHeight,
                                null, style().getDataLabelForeground(), true);
      }
      startAngle = startAngle + sweep;
    }
  }

  private void drawHand(MxGraphics g, double value)
  {
    // A NaN value draws no hand at all.
    if (Double.isNaN(value))
    {
	  return;
    }
    // Maps the value linearly from the axis range onto the dial arc. Example: start 180, sweep
    // -180, range 0–100 and value 25 give 180 + round(-45) = 135 degrees.
    int anotherAngle = style().dial.startAngle +
              (int)Math.round(style().dial.sweep()*(value - axis.range.min)/
                        (axis.range.max-axis.range.min));

    String sTags = style.getTags(handModel, 0, 0, style().axis.labelFormat.getNumberFormat(),
                                  style().axis.titleStyle.text.toNoCRString(), "");
    g.setInteractive(style, model, 0, 0, style().axis.labelFormat.getNumberFormat(), sTags);
    // DOT hands are drawn as a dot on the rim of an enlarged knob; all other types are polygons
    // drawn by drawHandA.
    if (style().handStyle.type != MxDialChartStyle.HandType.DOT) {
      drawHandA(g, anotherAngle, value);
    }
    else {
      drawHandB(g, anotherAngle, value);
    }
    g.resetInteractive();
  }

  /**
   * Draws, in this order, the knob shadow, the hand shadow, the hand with a gray edge and the knob
   * on top. The knob therefore covers the hand's base.
   */
  private void drawHandA(MxGraphics g, int anotherAngle, double value)
  {
    MxPieOval center = new MxPieOval();
    //Then draw shadow for center
    if (style().knobStyle.size >0 && style().knobStyle.shadowOffset>0
        && style.elements.drawShadow)
    {
      int offset = style().knobStyle.shadowOffset;
      center.setOval(external.cx() + offset,
               external.cy() + offset,
               style().knobStyle.size,
               style().knobStyle.size);

      g.fillOval(center, null, MxFillStyle.SHADOW);
    }

    //Now draw arrow and shadow
    MxPolygon poly = style().handStyle.type.isArrow()
                        ? getArrow(anotherAngle) : getBar(anotherAngle);
    int offset = style().handStyle.shadowOffset;
    if (offset>0  && style.elements.drawShadow) {
      // The polygon is shifted for the shadow and shifted back, because the same instance is then
      // filled and outlined in place.
      poly.translate(offset, offset);
      g.fillPolygon(poly,  MxFillStyle.ShadowColor);
      poly.translate(-offset, -offset);
    }

    g.fillPolygon(poly, style().hand);
    g.drawPolygon(poly, Color.gray);

    if (style().knobStyle.size >0)
    {
      center.setOval(external.cx(),
               external.cy(),
               style().knobStyle.size,
               style().knobStyle.size);

      fillKnob(g, center, style().knobStyle.color);
  } }

  /**
   * The knob nearly fills the axis oval, leaving dialSize plus 8 pixels. For sweeps of 180 degrees
   * or less only the dial's wedge of it is drawn.
   */
  private void drawHandB(MxGraphics g, int anotherAngle, double value)
  {
    MxPieOval center = new MxPieOval();

    MxPieOval doting = style().dialStyle.isAxisInside
                          ? internal
                          : middle;
    center.setOval(external.cx(), external.cy(),
            doting.a() - style().dialStyle.dialSize - 8,
            doting.b() - style().dialStyle.dialSize - 8);

    //Then draw shadow for center
    if (style().knobStyle.shadowOffset>0 && style.elements.drawShadow) {
      int offset = style().knobStyle.shadowOffset;
      center.translate(offset, offset);

      MxPieRenderer pieRnd = g.getPieRenderer();
      pieRnd.init(null, MxFillStyle.ShadowColor);
      pieRnd.center(center, 0, 0);
        if (Math.abs(style().dial.sweep())<=180)
          pieRnd.arc(center, 0, 0, style().dial.startAngle, style().dial.sweep());
        else
          pieRnd.arc(center, 0, 0, 0, 360);
      pieRnd.close();
      pieRnd.draw();
      center.translate(-offset, -offset);
    }
    if (Math.abs(style().dial.sweep())<=180) {
      fillKnob(g, center, style().knobStyle.color, style().dial.startAngle, style().dial.sweep());
    }
    else {
      fillKnob(g, center, style().knobStyle.color);
    }

    // dot hand on the knob's rim
    int angle = center.a()-style().handStyle.size*2;
    center.setOval(
             Math.round(MxPieOval.cos(anotherAngle)*angle) + internal.cx(),
             Math.round(-MxPieOval.sin(anotherAngle)*angle) + internal.cy(),
             style().handStyle.size,
             style().handStyle.size);

    int offset = style().handStyle.shadowOffset;
    if (offset>0 && style.elements.drawShadow)
    {
      center.translate(offset, offset);
      g.fillOval(center, null, MxFillStyle.ShadowColor);
      center.translate(-offset, -offset);
    }
    g.fillOval(center, Color.gray, style().hand);
  }

  private void fillKnob(MxGraphics g, MxPieOval oval, Color color) {
    fillKnob(g, oval, color, 0, 360);
  }

  /**
   * BORDER knobs draw a solid pie and then a darker ring between the oval and an oval 8 pixels
   * smaller. Other knobs use a solid fill or a three-stop gradient built from knobStyle.color,
   * with a gray edge.
   */
  private void fillKnob(MxGraphics g, MxPieOval oval, Color color, int angleFrom, int sweepAngle) {
    if (style().knobStyle.type == MxDialChartStyle.KnobType.BORDER) {
      g.setSolidFill(color);
      g.fillPie(oval, null, angleFrom, sweepAngle, null, g.getSolidFill());

      MxPieOval center = new MxPieOval();
      center.setOval(oval.cx(), oval.cy(), oval.a()-8, oval.b()-8);
      g.setSolidFill(color.darker());
      g.fillPie(oval, center, angleFrom, sweepAngle, null, g.getSolidFill());
    }
    else {
      MxFillStyle fillStyle = null;
      if (style().knobStyle.type == MxDialChartStyle.KnobType.PLAIN){
        fillStyle = g.getSolidFill();
        g.getSolidFill().color = color;
      }
      else {
        MxFillStyleGradient3 fillGrad = new MxFillStyleGradient3();
        fillGrad.color = style().knobStyle.color;
        fillGrad.setRange(0.5f, 0.3f);
        fillStyle = fillGrad;
      }
      g.getSolidLine().color = Color.gray;
      // A full 0–360 sweep is drawn as a plain oval; any other sweep is drawn as a pie wedge.
      if (angleFrom ==  0 && sweepAngle == 360) {
        g.fillOval(oval, g.getSolidLine(), fillStyle);
      }
      else {
        g.fillPie(oval, null, angleFrom, sweepAngle, g.getSolidLine(), fillStyle);
      }
  } }

  /** Get the bar hand*/
  protected MxPolygon getBar(int angle)
  {
    // (xOff, yOff) = size·(sin, cos) is perpendicular to the hand direction (cos, -sin), so adding
    // or subtracting it widens the hand sideways.
    int size = Math.max(1, style().handStyle.size);
    int xOff = Math.round(MxPieOval.sin(angle)*size);
    int yOff = Math.round(MxPieOval.cos(angle)*size);
    MxPolygon poly = new MxPolygon();
    MxPieOval handOval = getHandOval();
    handOval.coordsAt(poly, angle);
    int s = poly.xpoints[0];
    int e = poly.ypoints[0];
    // Only the rim point is kept. The bar runs from the centre, at full width, to the rim, where
    // one side is offset by half as much, giving a slight taper.
    poly.reset();
    poly.append(s+xOff, e+yOff);
    poly.append(handOval.cx()+xOff, handOval.cy() + yOff);
    poly.append(handOval.cx() -xOff, handOval.cy() - yOff);
    poly.append(s-xOff/2, e-yOff/2);

    return poly;
  }

  private MxPieOval getHandOval()
  {
    // The hand reaches the axis oval, or stops dialSize short of it when the hand is set to stay
    // inside.
    MxPieOval axisOval = style().dialStyle.isAxisInside ? internal
                                                          : middle;
    if (style().handStyle.isInside) {
      MxPieOval oval = new MxPieOval();
      oval.setOval(axisOval.cx(), axisOval.cy(),
              axisOval.a()-style().dialStyle.dialSize,
              axisOval.b()-style().dialStyle.dialSize);
      return oval;
    }
    else {
      return axisOval;
  } }

  /**
   *	Get the arrow hand.
   */
  protected MxPolygon getArrow(int angle) {
    int size = Math.max(1, style().handStyle.size);
    int xOff = Math.round(MxPieOval.sin(angle)*size);
    int yOff = Math.round(MxPieOval.cos(angle)*size);

    MxPolygon poly = new MxPolygon();
    MxPieOval handOval = getHandOval();
    // coordsAt leaves the rim point as the polygon's first vertex, so it becomes the arrow tip.
    handOval.coordsAt(poly, angle);

    // s and e lie 14/15 of the way to the rim; ns and ne lie a fifth of the radius behind the
    // centre. Example: a rim point 150 pixels right of the centre gives s 140 pixels right and ns
    // 30 pixels left. Plain arrows are triangles; THICKARROW adds shoulders at s and e.
    int s = handOval.cx()+(poly.xpoints[0]-handOval.cx())*14/15;
    int e = handOval.cy()+(poly.ypoints[0]-handOval.cy())*14/15;
    int ns= handOval.cx() -(poly.xpoints[0]-handOval.cx())/5;
    int ne= handOval.cy() -(poly.ypoints[0]-handOval.cy())/5;
    if (style().handStyle.type == MxDialChartStyle.HandType.THICKARROW) {
        poly.append(s+xOff/2, e+yOff/2);
    }
    poly.append(ns+xOff, ne+yOff);
    poly.append(ns-xOff, ne-yOff);
    if (style().handStyle.type == MxDialChartStyle.HandType.THICKARROW) {
        poly.append(s-xOff/2, e-yOff/2);
    }
    return poly;
  }

  //Shorthand access for style
  protected MxDialChartStyle style()
  { return (MxDialChartStyle)style;
  }

  //
  // LEGEND Functionality
  //

  /** Get the elements required for the legend. */
  public MxLegendElement[] getLegendElements()
  { return MxLegendElementProducer.getColLegendElementsPlain(style, model);
  }

  // Single-value model for the hand, backed by the chart's model.
  private final MxChartModel handModel = new MxChartModel() {
    @Override
    public int    getColCount()  { return 1; }
    @Override
    public int    getRowCount()  { return 1; }
    // Returns the hand value at row 0, column 0 of the chart model for any row and column.
    @Override
    public double   valueAt(int row, int col)
                    { return MxDialChart.this.model.getValueAt(0, 0); }
    // With two or more rows, the hand position is scaled onto the total of row 1, and the first
    // column whose running |value| total passes it is returned. Example: range 0–100, hand 60 and
    // row 1 values 2, 3, 5 give handVal 6 and running totals 2, 5, 10, so the third label is
    // returned. If no column passes it, the last column's label is used.
    @Override
    public String getColLabelAt(int col)
    { if (MxDialChart.this.model.getRowCount()<=1)
        return MxDialChart.this.model.getColLabelAt(col);
      else {
        // We pretend that the hand sweeps over all
        // the data-labels in the second row...
        double handVal  = (MxDialChart.this.model.getValueAt(0, 0) - MxDialChart.this.axis.range.min) /
                            (MxDialChart.this.axis.range.max - MxDialChart.this.axis.range.min) * MxDialChart.this.model.sum(1);
        double iterSum  = 0;
        for (int i=0; i<MxDialChart.this.model.getColCount(); i++) {
          double dVal = MxDialChart.this.model.valueAt(1, i); // theses can be cached
          if (Double.isNaN(dVal)) continue;
          iterSum = iterSum + Math.abs(dVal);
          if (iterSum>handVal)
            return MxDialChart.this.model.getColLabelAt(i);
        }
        return MxDialChart.this.model.getColLabelAt(MxDialChart.this.model.getColCount()-1);
      }
    }
    @Override
    public String getRowLabelAt(int row)
    { return MxDialChart.this.model.getRowLabelAt(0); }
  };
}
