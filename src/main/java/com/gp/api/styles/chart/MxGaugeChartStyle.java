/*
 * Defines the settings tree for a gauge widget: the root tag "gauge", MxGaugeChart instances, and
 * nested structures for the knob, hands, dial face, axes with ticks, limits and title, and the
 * edge ring. Each nested class is an MxStructure of public fields with default values. Private
 * static colors seed several of their default gradients. The constant classes pair an int code
 * with a label, and public int fields repeat the codes of most of these classes. The top-level
 * fields hold one default of each structure, plus indexed maps created with the AxisStyle and
 * HandStyle classes.
 */
package com.gp.api.styles.chart;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxGradientFillShadowStyle;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxMovieStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxAxisLabelStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxText;
import com.gp.client.MxWidget;
import com.gp.client.gauge.MxGaugeChart;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;
import java.awt.Font;

public class MxGaugeChartStyle extends MxWidgetStyle {
  
  public String getRootTag() {
    return "gauge";
  }
  
  protected MxWidget createInstance(MxLicenseKey light) throws IllegalAccessException, InstantiationException {
    return new MxGaugeChart(light);
  }
  
  /**
   * A translucent gray shadow and a translucent blue fill (alpha 128 of 255), used by HandStyle's
   * default paint.
   */
  private static final Color HandShade = new Color(128, 128, 128, 128);
  private static final Color HandColor = new Color(0, 0, 255, 128);
  /**
   * The knob shadow and the dark-to-light endpoints of KnobStyle's default gradient.
   */
  private static final Color KnobShade = new Color(128, 128, 128, 128);
  private static final Color KnobColorMin = new Color(84, 84, 84);
  private static final Color KnobColorMax = new Color(184, 184, 184);
  /**
   * Dark and light endpoints of the default outer edge gradient in EdgeStyle.
   */
  private static final Color EdgeMinColor = new Color(0x33, 0x33, 0x33);
  private static final Color EdgeMaxColor = new Color(0xcc, 0xcc, 0xcc);
  
  public static final class AxisPlacement extends MxConstants {
    private AxisPlacement(int value, String label) { super(value, label); }
    /**
     * These int codes equal the values of ENCLOSED and SEPARATE below.
     */
    public static final int Enclosed = 0;
    public static final int Separate = 1;
    
    // convenient constants
    public static final AxisPlacement ENCLOSED = new AxisPlacement(Enclosed, "Enclosed");
    public static final AxisPlacement SEPARATE = new AxisPlacement(Separate, "Separate");
  }
  
  public static class HandPlacement extends MxConstants {
    private HandPlacement(int value, String label) { super(value, label); }
    public static final int Inner = 0;
    public static final int Outer = 1;
    /**
     * The codes jump from 1 to 3, so no HandPlacement has value 2, while LimitPlacement uses 2 for
     * Ticks.
     */
    public static final int Ticks = 3;
    public static final int Text = 4;
    // convenient constants
    public static final HandPlacement INNER = new HandPlacement(Inner, "Inner");
    public static final HandPlacement OUTER = new HandPlacement(Outer, "Outer");
    public static final HandPlacement TICKS = new HandPlacement(Ticks, "Ticks");
    public static final HandPlacement TEXT = new HandPlacement(Text, "Text");
  }
  
  
  public static class LimitPlacement extends MxConstants {
    private LimitPlacement(int value, String label) { super(value, label); }
    public static final int Inner = 0;
    public static final int Outer = 1;
    public static final int Ticks = 2;
    // convenient constants
    public static final LimitPlacement INNER = new LimitPlacement(Inner, "Inner");
    public static final LimitPlacement OUTER = new LimitPlacement(Outer, "Outer");
    public static final LimitPlacement TICKS = new LimitPlacement(Ticks, "Ticks");
  }
  
  public static class DataLabelType extends MxConstants {
    
    private DataLabelType(int value, String label) {
      super(value, label);
    }
    
    /**
     * Codes 0, 1 and 2 match TEXT, LED7 and LED16 below.
     */
    public static final int Text = 0;
    public static final int Led7 = 1;
    public static final int Led16 = 2;
    
    public static final DataLabelType TEXT = new DataLabelType(Text, "Text");
    public static final DataLabelType LED7 = new DataLabelType(Led7, "Led7");
    public static final DataLabelType LED16 = new DataLabelType(Led16, "Led16");
  }
  
  public static class KnobStyle extends MxStructure {
    /**
     * The knob gradient runs from KnobColorMin (84 gray) to KnobColorMax (184 gray) with the
     * shared knob shade.
     */
    public MxGradientFillShadowStyle paint = new MxGradientFillShadowStyle(KnobColorMin, KnobColorMax, false, 2, KnobShade);
    public boolean clipKnob = true;
    public boolean clipHand = true;
    public int size = 16;
  }
  
  public static class TitleStyle extends MxStructure {
    public Color foreColor = null;
    public Font font = null;
    public int angle = 90;
    public int ratio = 50;
    public MxText.CData text = new MxText.CData();
  }
  
  public static class DataLabelStyle extends MxStructure {
    /**
     * One bold italic 20-point font in the repository's default family, created once and shared as
     * the default font of every DataLabelStyle.
     */
    private final static Font FONT = new Font(MxResourceRepository.getDefaultFontFamily(), Font.BOLD + Font.ITALIC, 20);
    public DataLabelType type = DataLabelType.TEXT;
    public Color foreColor = null;
    public Color backColor = null;
    public Color edgeColor = null;
    public MxStandardConstants.Decoration edge = MxStandardConstants.Decoration.NONE;
    public Font font = FONT;
    public int angle = 90;
    public int ratio = 50;
    // a pattern that is to be used when data label is paramerterized
    public MxText.CData pattern = new MxText.CData();
    public MxFormatStyle labelFormat = new MxFormatStyle(MxFormatStyle.Style.NONE);
  }
  
  public static class HandStyle extends MxStructure {
    public MxDialChartStyle.HandType type = MxDialChartStyle.HandType.THICKARROW;
    /**
     * The hand gradient is given only a start color, HandColor, plus the HandShade shadow.
     */
    public MxGradientFillShadowStyle paint = new MxGradientFillShadowStyle(HandColor, null, false, 2, HandShade);
    public HandPlacement placement = HandPlacement.TICKS;
    public int width = 10;
    public int tailSize = 30;
    /**
     * Each hand carries its own data label settings, starting as plain TEXT in the shared bold
     * italic font.
     */
    public DataLabelStyle dataLabel = new DataLabelStyle();
    public MxText.CData annotation = new MxText.CData();
  }
  
  public static class TickStyle extends MxStructure {
    public int width = 4; // width across the tick;
    public int length = 18; // length from out to inside;
    public MxDialChartStyle.DialAxisMarkerStyle shape = MxDialChartStyle.DialAxisMarkerStyle.RECTANGLE;
    public MxGradientFillShadowStyle paint = new MxGradientFillShadowStyle(null, null, false, 0, null);
    
    public TickStyle() {
    }
    
    /**
     * AxisStyle uses this constructor for major and minor ticks. The argument order is length then
     * width, e.g. (8, 3) gives length 8 and width 3.
     */
    protected TickStyle(int length, int width, MxDialChartStyle.DialAxisMarkerStyle shape) {
      this.length = length;
      this.width = width;
      this.shape = shape;
    }
  }
  
  public static class DialStyle extends MxStructure {
    public int startAngle = 180;
    /**
     * The default dial starts at 180 with a negative sweep of -360, and isFull stays false.
     */
    public int sweepAngle = -360;
    public boolean isFull = false;
    public MxGradientFillShadowStyle paint = new MxGradientFillShadowStyle(Color.lightGray, Color.darkGray, false, 0, null);
  }
  
  public static class Limit extends MxStructure {
    public MxGradientFillShadowStyle paint = new MxGradientFillShadowStyle(Color.red, Color.green, false, 0, null);
    /**
     * Both bounds default to 0, so a new Limit covers no span until minValue and maxValue are set.
     */
    public float minValue = 0;
    public float maxValue = 0;
    public int minWidth = 14;
    public int maxWidth = 14;
    public String text = "";
    public Font textFont = null;
    public Color textColor = null;
  }
  
  public static class AxisStyle extends MxStructure {
    public MxGradientFillShadowStyle paint = new MxGradientFillShadowStyle(null, null, false, 0, null);
    public int size = 4;
    public boolean isVisible = true;
    // Format label
    public MxFormatStyle labelFormat = new MxFormatStyle();
    public MxFormatStyle parseFormat = new MxFormatStyle(MxFormatStyle.Style.NONE);
    public MxDialChartStyle.DialAxisLabelStyle labelPlacement = MxDialChartStyle.DialAxisLabelStyle.INSIDE;
    // default 0 minimum value for the axis
    public String scaleMin = "0";
    // default 100 maximum value for the axis
    public String scaleMax = "100";
    // number of subdivisions in the axis
    public int labelCount = 0;
    
    public int getConvertedLabelCount() {
      // Counts from 0 to 2 pass through unchanged, and larger counts map to 2 minus the count,
      // e.g. 5 gives -3. Negative counts flip sign, e.g. -4 gives 4.
      return (labelCount >= 0 && labelCount <= 2) ? labelCount : labelCount > 0 ? 2 - labelCount : -labelCount;
    }
    // axis label attributes
    public MxAxisLabelStyle labelStyle = new MxAxisLabelStyle();
    public Font labelFont = null;
    public int angleMargin = 0;
    public boolean isReversed = false;
    public int outerMargin = 2;
    public int labelMargin = 0;
    public LimitPlacement limitPlacement = LimitPlacement.INNER;
    public int limitMargin = 2;
    /**
     * Major ticks default to length 8 and width 3, minor ticks to length 4 and width 1. Both
     * override the no-arg defaults of length 18 and width 4.
     */
    public TickStyle majorTick = new TickStyle(8, 3, MxDialChartStyle.DialAxisMarkerStyle.RECTANGLE);
    public TickStyle minorTick = new TickStyle(4, 1, MxDialChartStyle.DialAxisMarkerStyle.RECTANGLE);
    public TitleStyle title = new TitleStyle();
    public MxDialChartStyle.DialAxisMarkerPlacement minorTickPlacement = MxDialChartStyle.DialAxisMarkerPlacement.MIDDLE;
    /**
     * Range bands for this axis, held in a map created with the Limit class.
     */
    public MxIndexedMap limits = new MxIndexedMap(Limit.class);
    public boolean autoAdjust = false;
  }
  
  public static class EdgeStyle extends MxStructure {
    public MxGradientFillShadowStyle outer = new MxGradientFillShadowStyle(EdgeMinColor, EdgeMaxColor, false, 0, null);
    public MxGradientFillShadowStyle inner = new MxGradientFillShadowStyle(null, null, false, 0, null);
    public int outerSize = 12;
    public int outerSide = 6;
    public int innerSize = 0;
    public int innerSide = 2;
  }
  
  public MxMovieStyle movie = new MxMovieStyle();
  /**
   * The morph defaults to NONE on columns here, while the Gantt style uses BLUR on rows.
   */
  public MxMorphStyle morph = new MxMorphStyle(MxMorphStyle.MorphStyle.NONE, MxMorphStyle.MorphStage.COLS);
  public KnobStyle knobStyle = new KnobStyle();
  public HandStyle handStyle = new HandStyle();
  public DialStyle dialStyle = new DialStyle();
  /**
   * The single default axis; axisStyles holds further AxisStyle entries.
   */
  public AxisStyle axisStyle = new AxisStyle();
  public MxIndexedMap axisStyles = new MxIndexedMap(AxisStyle.class);
  // dynamic styles
  public MxIndexedMap handStyles = new MxIndexedMap(HandStyle.class);
  /**
   * Axes default to ENCLOSED (code 0).
   */
  public AxisPlacement axisPlacement = AxisPlacement.ENCLOSED;
  public EdgeStyle edgeStyle = new EdgeStyle();
  
  public void setUserAction(String action) {
  }
  
  public void setUserTarget(String target) {
  }
}
