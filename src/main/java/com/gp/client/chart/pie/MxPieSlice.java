package com.gp.client.chart.pie;

import com.gp.client.chart.chart2d.MxChart2d;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.Point;

/**
* <p>
* A single slice of a pie chart.
* </p>
*/

public final class MxPieSlice
{
    /**
    * Information about the labels for the slice.
    */
    public MxPieLabelInfo labelInfo;
    /**
    * Index of this slice.
    */
    public final int index;
    /**
    * Starting angle of this slice. Angles are measured in degrees
    * counterclockwise from the positive X axis. Read only.
    */
    int start;
    /**
    * The middle point in sweep of this pie slice.
    */
    int middle;
    /**
    * The finish point in this pie slice (start + angle).
    */
    int stop;
    /**
    * The size of this slice, in degrees.
    */
    int angle;
	private Point offsetRatio;
    protected int offsetX;
    protected int offsetY;
    /**
    * When this slice touches a horizontal line at 180 or 360 degrees,
    * it is first, last, and middle at the same time. So with the help of
    * constants - FIRST,LAST,MIDDLE and SINGLE, we record its
    * position in a pie.
    */
    private int pos;
    /**
    * Only one slice in pie chart.
    */
    final static int SINGLE = 0;
    /**
    * First slice on a side of pie chart.
    */
    final static int FIRST = 1;
    /**
    * Last slice on a side of pie chart.
    */
    final static int LAST = 2;
    /**
    * Wedged between FIRST and LAST
    */
    final static int MIDDLE = 3;
    /**
    * The previous slice in this pie chart collection
    */
    public MxPieSlice prev;
    /**
    * The next slice in this pie chart collection
    */
    public MxPieSlice next;
    /**
    * The label associated with this slice in the pie chart collection.
    */
    public String label;

    public MxPieSlice(int index,int prevSliceStartAngle,int sliceSweepAngle, int startAngle)
    {
        this.index = index;
        // Angles are normalised by MxPieOval.norm, but stop is not normalised and can go past the
        // range norm returns, for example start 300 and sweep 90 give stop 390.
        this.start = MxPieOval.norm(prevSliceStartAngle + startAngle);
        this.angle = sliceSweepAngle;
        // Middle is start plus half the sweep, with integer halving: start 10 and sweep 45 give
        // middle 32.
        middle = MxPieOval.norm(start + (angle >> 1));
        stop = start + angle;
    }


    // Stores the positional and offset information of the slice as it traverses the pie.
    MxPieSlice(
            int index,
            int startAngle,
            int sweepAngle,
            int offsetX,
            int offsetY,
            int pos)
    {
        this.start = startAngle;
        this.angle = sweepAngle;
        middle = MxPieOval.norm(start + (angle >> 1));
        stop = start + angle;

        this.index      = index;
        this.offsetX    = offsetX;
        this.offsetY    = offsetY;
        this.pos        = pos;
    }


    /**
    * Starting angle of this slice. Angles are measured in degrees
    * counterclockwise from the positive X axis.
    */
    public int getStartAngle()
    {
        return start;
    }


	/**
	* The size of this slice, in degrees.
	*/
	public int getSweepAngle()
	{
	   return angle;
	}


	/**
	* Quadrant of the middle angle of this slice.
	*/
	public int getQuadrant()
	{
		return MxPieOval.quadrant(middle);
	}


	/**
	* finish point angle in this pie slice (start + sweep).
	*/
    public int getFinalAngle()
    {
        return stop;
    }


    public void collapse()
    {
        offsetRatio = null;
    }


	/**
	 * zero based quadrant number
	 */
	public int quadrant()
	{
		// The mask keeps the result in 0..3.
		return (MxPieOval.quadrant(middle) & 0x03);
	}


    protected void drawLabelsInside(MxGraphics graphics,MxTextRenderer renderer,MxPieOval oval,MxPieOval extendsOval,int height,Color color)
    {
        int wOffset = extendsOval != null ? extendsOval.a() / 4 : 0;
        int hOffset = extendsOval != null ? extendsOval.b() / 4 : 0;
        int ha = oval.a()/2 + wOffset - renderer.getLineHeight();
        int hb = oval.b()/2 + hOffset - renderer.getLineHeight();
        if(extendsOval!=null)
        {
            ha = Math.max(ha,extendsOval.a());
            hb = Math.max(hb,extendsOval.b());
        }
        MxChart2d.paintTextAtAngle
          (
            graphics,
            renderer,
            oval.cx() + offsetX,
            oval.cy() + offsetY,
            middle,
            ha,
            hb,
            null,
            color,
            false
          );
    }


    protected void drawLabelsOutside(MxGraphics graphics,MxTextRenderer renderer,MxPieOval oval,int height,Color color)
    {
        // Labels below the horizontal axis (middle over 180, where sin is negative) are pushed
        // down by height times -sin; labels above the axis are not moved.
        int yOffset = Math.round(height * (middle > 180 ? -MxPieOval.sin(middle) : 0.0F));
        MxChart2d.paintTextAtAngle
          (
            graphics,
            renderer,
            oval.cx() + offsetX,
            oval.cy() + offsetY + yOffset,
            middle,
            oval.a(),
            oval.b(),
            null,
            color,
            false
          );
    }


	public void explode()
	{
		// With a ratio of 4 the slice moves out by a quarter of the distance from the centre to
		// its mid-angle point on ptOval.
		offsetRatio = new Point(4,4);
	}


	/**
	* true if this is the first slice in this pie
	*/
	public boolean isFirst()
	{
		return (pos == FIRST || pos == SINGLE);
	}


	/**
	* true if this is the last slice in this pie
	*/
	public boolean isLast()
	{
		return (pos == LAST || pos == SINGLE);
	}


    void prebind(MxPieOval ptOval,MxPieOval boundingBox)
    {
        int dx = 0;
        int dy = 0;
        // The zero checks keep the divisions below from dividing by zero.
        if(offsetRatio != null && (offsetRatio.x != 0 || offsetRatio.y != 0))
            {
            dx = (ptOval.pointXAt(middle) - ptOval.cx()) / offsetRatio.x;
            dy = (ptOval.pointYAt(middle) - ptOval.cy()) / offsetRatio.y;
            }
        // Offsets are always written, so a slice that is not exploded is reset to 0,0.
        this.offsetX = dx;
        this.offsetY = dy;
    }


    public String toString()
        {
        return "(" + start + "," + (start + angle) + ") index: " + index + " quad: " + quadrant();
        }


}
