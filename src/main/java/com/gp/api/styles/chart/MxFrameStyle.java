package com.gp.api.styles.chart;

import com.gp.api.styles.MxBackgroundStyle;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;

import java.awt.Color;

/**
 MxFrameStyle is a Marker style for a Frame Chart. It holds style values for surrounding frame.
*/
public class MxFrameStyle extends MxStructure {

   /**
    * Shared defaults; wallColor starts as the same Color object as darkColor, and Color cannot be
    * changed.
    */
   private static final Color defLColor = new Color (244, 244, 244), defDColor = new Color (230, 230, 230);

   /**
    * 	Top height of the chart, in percentage relative to Y axis.
    */
	public int topRatio = 50;
   /**
    * 	Number of series in the top view; zero or less uses a single view.
    */
	public int topSeries = 0;
   /**
    * Depth of X-Z wall.
    */
   public int xDepth = 5;
   /**
    * Depth of Y-Z wall.
    */
   public int yDepth = 5;
   /**
    * Tilting angle for X-Z wall.
    */
   public int xTilt = 0;

   /**
    * 	Specifies style of frame decoration for the Chart's body.
 	* @see FrameDecoration
    */
   public FrameDecoration type  = FrameDecoration.SIMPLE;
   /**
    * Specifies style of background used for the Chart body.
    */
   public MxBackgroundStyle background = new MxBackgroundStyle ();

   /**
    * Outline defaults to blue; the light, dark and wall colors start from the shared defaults.
    */
   public Color outline = Color.blue, lightColor = defLColor, darkColor = defDColor,
   wallColor = defDColor;
   public int frameSize = 6;
   public int dashSize = 4;
   public boolean xAxisInside = true;

   /**
    * Indicates position of left Y axis.
    * @see AxisPlacement
    */
   public AxisPlacement leftAxisPlacement = AxisPlacement.DEFAULT;

   /**
    * Indicates position of Y2 axis.
    * @see AxisPlacement
    */
   public AxisPlacement rightAxisPlacement = AxisPlacement.DEFAULT;

   /**
    * Indicates visibility of horizontal grid lines.
    */
   public boolean isHGridVisible = true;

   /**
    * Indicates visibility of vertical grid lines.
    */
   public boolean isVGridVisible = false;

   /**
    * Indicates visibility of horizontal strip background.
    */
    public boolean isHStripVisible = false;

   /**
    * Indicates visibility of vertical strip background.
    */
   public boolean isVStripVisible = false;

   /**
    * 	It is color used for grid lines.
    */
    public Color gridColor = Color.lightGray;
   /**
    * Constants for line stroke e.g. solid, dotted, dashed etc.
    *
    * @see Stroke 
    */
    public MxElementStyle.Stroke gridStroke = MxElementStyle.Stroke.SOLID;
   /**
    * 	It is color used for striped background pattern.
    */
   public Color stripColor = new Color (170, 204, 238,100);
   /**
    * Indicates visibility of the zero level.
    */
    public boolean showZeroLevel = true;
    
   /**
    * The text form is the decoration type's text, not the frame's settings.
    */
   public String toString () { return type.toString (); }
   public String toLocalizedString () { return type.toLocalizedString (); }

	public static class FrameDecoration extends MxConstants {
		public final static int None = 0, Simple = 1, Tray = 2, Thick = 3;
	    public final static FrameDecoration NONE = new FrameDecoration (None, "None"),
	        SIMPLE = new FrameDecoration (Simple, "Simple"),
	        TRAY = new FrameDecoration (Tray, "Tray"),
	        THICK = new FrameDecoration (Thick, "Thick");
	  
	  private FrameDecoration (int val, String str)  { super (val, str); }
	}

	/**
	 * Only primaryYAxisPlacement uses this; left and right Y axis depth placement uses
	 * AxisPlacement.
	 */
	public static final class YAxisPlacement extends MxConstants {
		public final static int Left = 0, Right = 1;
	    public final static  YAxisPlacement LEFT = new YAxisPlacement (Left, "Left"),
	    RIGHT = new YAxisPlacement (Right, "Right");
	     
	  private YAxisPlacement (int val, String str) { super (val, str); }
	  public boolean isLeft () { return value == Left; }
	}
	/**
	 * It represents the position of Primary Y axis.
	*/
    public YAxisPlacement primaryYAxisPlacement = YAxisPlacement.LEFT;

	public static class AxisPlacement extends MxConstants {
		public final static int Default = 0, Front = 1, Back = 2;
	    public final static AxisPlacement DEFAULT = new AxisPlacement (Default, "Default"),
	    FRONT = new AxisPlacement (Front, "Front"),
	    BACK = new AxisPlacement (Back, "Back");
	    
	    /**
	     * DEFAULT is neither front nor back; both checks return false for it.
	     */
	    private AxisPlacement (int val, String str) { super (val, str); }
	    public boolean isFront() { return value == Front; }
	    public boolean isBack() { return value == Back; }
	}


}
