/*
 * Holds the slices whose labels lie on one side of a pie and shifts their label rectangles
 * vertically to keep them inside a bounding rectangle with less overlap. sort orders the list by
 * each slice's middle angle; adjust finds the first and last overlapping neighbors, repacks the
 * range between them, and widens it while neighboring labels still collide; trim drops
 * non-overlapping slices from both ends. Each slice's MxPieLabelInfo is changed in place, so
 * callers read new positions from the slices. Elements are stored raw and cast to MxPieSlice on
 * every read.
 */
package com.gp.client.chart.pie;

import com.gp.client.awt.MxRectangle;

import java.util.ArrayList;

/**
* A slice adjuster for Pie chart
* (we try to avoid overlapping labels)
*/
public final class MxSliceLabelAdjuster extends ArrayList
{
	/**
	 * Left-side lists sort by ascending middle angle and align labels to rect.x; otherwise labels
	 * align to the right edge of rect.
	 */
	private final boolean is90To270; // is it for the left side half arc?

	public MxSliceLabelAdjuster(boolean is90To270)
	{
		super();
		this.is90To270 = is90To270;
	}

	/**
	 * Compares each element with every earlier one and swaps when it should come first; on the
	 * right side, angles below 90 come first, each group descending, e.g. 80, 10, 350, 280.
	 */
	public void sort()
		{
		int len = this.size();
		for(int i=0; i<len; ++i)
			for(int j=0; j<i; ++j)
				{
				MxPieSlice slice1 = getSlice(i);
				MxPieSlice slice2 = getSlice(j);
				int one = slice1.middle;
				int two = slice2.middle;
				boolean b = is90To270
					? (one < two)
					: (one < 90)
						? (two > 90 || one > two)
						: (two > 90 && one > two);
				if(b)
					{
					set(i,slice2);
					set(j,slice1);
					}
				}
		}

	/**
	 * i is the first index overlapping its successor and j the last overlapping its predecessor;
	 * e.g. with four labels where only 1 and 2 overlap, i=1 and j=2, and with no overlap i reaches
	 * len-1 and the method returns.
	 */
	public void adjust(MxRectangle rect)
	{
		int len;
		if((len = size()) <= 1)
			return;

		int j = 0;
		int i = 0;

		boolean b = true;
		int t = len-(j=1);
		j = 0;

		for(i=0; i<t; ++i)
			if((b = intersects(i,i+1)) == true)
				break;
		for(j=t; j>i; --j)
			if((b = intersects(j,j-1)) == true)
				break;
		if(i >= j)
			return;

		b = true;
		boolean isI = false;
		// Repacks i..j, then grows the range by one on a side whenever the label just outside
		// overlaps any label inside it, repeating until nothing is added.
		while(b)
			{
			b = false;
			adjust(rect,i,j+1);
			if(i != 0)
				if(intersects(i-1,i,j)) // then extend the range to the left
					{
					b = true;
					--i;
					}
			if(j != (len-1))
				if(intersects(j+1,i,j+1))
					{
					b = true;
					++j;
					}


			if(isI)
				{
				for(int k=0; k<i; ++k)
					if(lineIntersects(k,i,j+1))
						{
						b = true;
						i = k;
						break;
						}
				for(int k=j; k<len-1; ++k)
					if(lineIntersects(k,i,j+1))
						{

						System.out.println("t: " + j + " len: " + len + " i:" + k);

						b = true;
						j = k+1;
						break;
						}
				}
			}
		}

	/**
	 * True when the label rectangle at i crosses the leader line (x0,y0)-(x1,y1) of any label with
	 * index below j.
	 */
	private boolean lineIntersects(int i,int h,int j)
	{
		MxRectangle r = getSlice(i).labelInfo;
		for(int x=0; x<j; ++x)
			{
			MxPieLabelInfo l = getSlice(x).labelInfo;
			if(r.intersectsLine(l.x0,l.y0,l.x1,l.y1))
				return true;
			}
		return false;
	}

	private boolean intersects(int i,int j)
	{
		MxRectangle r1 = getSlice(i).labelInfo;
		MxRectangle r2 = getSlice(j).labelInfo;
		return r1.intersects(r2);
	}

	/**
	 * True when label i overlaps any label in the half-open range j..k-1.
	 */
	private boolean intersects(int i,int j,int k)
	{
		for(int ix=j; ix<k; ++ix)
			if(intersects(i,ix))
				return true;
		return false;
	}

	/**
	 * Sums label heights plus 2 per label, e.g. heights 10 and 12 give 26.
	 */
	private int getHeight(int start,int stop)
	{
		int h = 0;
		for(int i = start; i<stop; ++i)
			h += (getSlice(i).labelInfo.height + 2);
		return h;
	}

	/**
	 * Splits the range at mid, the first slice whose quadrant differs from the start slice's, so
	 * each part is packed separately into the upper or lower half of rect.
	 */
	private void adjust(MxRectangle rect,int start,int stop)
	{
		int quad = getSlice(start).quadrant();
		int i = start+1;
		while(i < stop && getSlice(i).quadrant() == quad)
			++i;

		int mid = i;

		adjust(rect,start,mid,getSlice(start).quadrant() < 2);
		adjust(rect,mid,stop,getSlice(start).quadrant() > 2);

		// If the last label ends below rect, the whole range moves up by the overflow, but no
		// further than would lift the first label above rect.y; e.g. overflow -10 with the top 5
		// below rect.y moves it by -5.
		if(rect.y+rect.height < (getSlice(stop-1).labelInfo.y + getSlice(stop-1).labelInfo.height))
		{
		int diff =
			rect.y+rect.height
			- getSlice(stop-1).labelInfo.y
			- getSlice(stop-1).labelInfo.height;
		move(start,stop,Math.max((rect.y - getSlice(start).labelInfo.y),diff));
		}

		// Where the parts meet and overlap, the first part moves up and the second down by up to
		// half each within the free space, one side taking the remainder; e.g. overlap 10, space
		// above 2, below 20 gives up 2, down 8.
		if(start < mid && mid < stop
			&& ((getSlice(mid-1).labelInfo.y + getSlice(mid-1).labelInfo.height) > getSlice(mid).labelInfo.y))
		{
			int overlap =
				(getSlice(mid-1).labelInfo.y + getSlice(mid-1).labelInfo.height)
				- getSlice(mid).labelInfo.y;
			if(overlap > 0)
			{
				int availableTop = getSlice(start).labelInfo.y - rect.y;
				int availableBottom =
					(rect.y + rect.height)
					- getSlice(stop-1).labelInfo.y
					- getSlice(stop-1).labelInfo.height;

				int destTop = Math.min(availableTop,(overlap/2));
				int destBottom = Math.min(availableBottom,(overlap/2));
				if((destTop + destBottom) < overlap)
                    if(destTop < availableTop)
					{
					int diff = overlap-destBottom;
					destTop = Math.min(diff,availableTop);
					}
				else
					destBottom = overlap-destTop;

				move(start,mid,-destTop);
				move(mid,stop,destBottom);
			}
		}

		// If the range still overflows the bottom and a gap remains at the pivot, the second part
		// moves up by the smaller in size of that gap and the overflow.
		int bDiff =
			rect.y+rect.height
			- getSlice(stop-1).labelInfo.y
			- getSlice(stop-1).labelInfo.height;

		if(start < mid && mid < stop && bDiff < 0)
			{
			int top = getSlice(mid-1).labelInfo.y + getSlice(mid-1).labelInfo.height;
			int bottom = getSlice(mid).labelInfo.y;
			int pivotDiff = top-bottom;
			if(pivotDiff < 0)
				move(mid,stop,Math.max(pivotDiff,bDiff));
			}
	}

	/**
	 * Shifts each label's top y and leader end y1 by y; x and the leader start stay as they are.
	 */
	private void move(int start,int stop,int y)
	{
		if(y != 0)
			for(int i=start;i<stop;++i)
				{
				MxPieLabelInfo l = getSlice(i).labelInfo;
				l.y += y;
				l.y1 += y;
				}
	}

	/**
	* adjust the bounds of the slices
	*/
	private void adjust
		(
		MxRectangle rect,
		int start,
		int stop,
		boolean isUpper
		)
	{
		if(start >= stop)
			return;

		int top = getSlice(start).labelInfo.y;
		int bottom = getSlice(stop-1).labelInfo.y + getSlice(stop-1).labelInfo.height;
		int aHeight = getHeight(start,stop);

		// The span is the larger of the current extent and the packed height; upper parts keep
		// their bottom at or above mid-rect but start no higher than rect.y, lower parts start no
		// lower than fits above rect's bottom and no higher than mid-rect.
		int height = Math.max(bottom-top,aHeight);

		int min = isUpper ? rect.y : rect.y+rect.height/2;
		int max = !isUpper ? rect.y+rect.height : rect.y+rect.height/2;

		int y =
			isUpper
				? Math.max(Math.min(max,bottom)-height,min)
				: Math.max(Math.min(max-aHeight,top),min);

		adjust(rect,start,stop,y,height);
	}


	private void adjust
		(
		MxRectangle rect,
		int start,
		int stop,
		float top,
		float height
		)
	{
		if(start >= stop)
			return;

		MxPieSlice slice;

		// Spreads spare height over the gaps between labels; max(1,...) avoids dividing by zero
		// for one label. E.g. height 60, packed height 40, three labels gives 20/2 = 10 per gap.
		float diff = (height-getHeight(start,stop))/Math.max(1,stop-start-1);

		for(int i = start; i<stop; ++i)
			{
			slice = getSlice(i);

			slice.labelInfo.drawLine = true;
			slice.labelInfo.y = (int)top;
			// The leader end (x1,y1) is the label's right edge on the left side and its left edge
			// on the right side, at half the label height.
			slice.labelInfo.x = is90To270
				? rect.x
				: rect.x + rect.width - slice.labelInfo.width;
			slice.labelInfo.x1 = slice.labelInfo.x + (is90To270 ? slice.labelInfo.width : 0);
			slice.labelInfo.y1 = slice.labelInfo.y + (slice.labelInfo.height/2);
			top += (slice.labelInfo.height + diff);
			}
	}

	private MxPieSlice getSlice(int i)
		{ return (MxPieSlice)get(i);}

	/**
	 * Returns true as soon as any pair of label rectangles overlaps.
	 */
	private boolean isValid()
	{
		int len = size();
		for(int i=0; i<len; i++)
			{
			MxRectangle r = getSlice(i).labelInfo;
			for(int j=i+1; j<len; j++)
				if(r.intersects(getSlice(j).labelInfo))
					return true;
			}
		return false;
	}

	public void trim()
	{
	// A single slice is removed outright; otherwise leading slices are dropped while each misses
	// its successor, then trailing ones likewise from the end, so with no overlaps only the last
	// slice remains.
	int lim;
	MxPieSlice slice;
	// let the end slices ride
	if((lim = size()) == 0)
		return;
	else
		if(lim==1)
			{
			remove(0);
			return;
			}

	slice = getSlice(0);

	while(lim-- > 1)
		{
		MxPieSlice next = getSlice(1);
		if(!slice.labelInfo.intersects(next.labelInfo))
			{
			remove(slice);
			slice = next;
			}
		else
			break;
		}
	lim = size();
	slice = getSlice(lim-1);
	while(lim-- > 1)
		{
		MxPieSlice next = getSlice(lim-1);
		if(!slice.labelInfo.intersects(next.labelInfo))
			{
			remove(slice);
			slice = next;
			}
		else
			break;
		}
	}

}
