package com.gp.client.chart.pie;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.MxPieRenderer;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * The slices of one row of a pie (or of one ring of a doughnut), ready to be painted.
 * <p>
 * Each column gets a slice whose sweep is its share of the row total. For painting, a slice is
 * cut where it crosses the horizontal line (at 0 and 180 degrees) into pieces, and the pieces are
 * ordered from the back of the pie to its front: all the pieces of the upper half come before the
 * pieces of the lower half, so a caller can paint the back halves of several rings before their
 * front halves.
 */
public class MxSliceVector
{
	/**
	 * The ovals of the top face; interior is null for a pie without a hole.
	 */
	public final MxPieOval exterior,interior;
	/**
	 * Height of the side walls, 0 for a flat pie.
	 */
	public final int depth;
	public final boolean is3D;
	/**
	 * The pieces (MxPieSlice), back to front.
	 */
	public final ArrayList slices = new ArrayList();
	/**
	 * One slice per painted column (MxPieSlice, index = column), in angular order; used for labels.
	 */
	private final ArrayList columnSlices = new ArrayList();

	private final MxPieChartStyle style;
	private final MxChartModel model;
	private final int row;
	private final MxRectangle bounds;
	private final MxPieSegment segment = new MxPieSegment(this);
	private final NumberFormat numberFormat;
	// true when at least one slice is moved out of the pie, so its cut faces show
	private boolean isExploded;

	public MxSliceVector
	(
		MxPieChartStyle style,
		MxChartModel model,
		MxPieOval exterior,
		MxPieOval interior,
		int row,
		int angle,
		MxRectangle bounds
	)
	{
		// The row is treated as an outer ring, so its slices may be moved out.
		this(style,model,exterior,interior,row,angle,false,bounds);
	}

	/**
	 * @param row the model row shown
	 * @param angle the start angle of the first slice, in degrees
	 * @param isInnerRing true for a ring of a doughnut enclosed by another ring; its slices are
	 * never moved out, they would run into the enclosing ring
	 * @param bounds the area the labels must stay in
	 */
	public MxSliceVector
	(
		MxPieChartStyle style,
		MxChartModel model,
		MxPieOval exterior,
		MxPieOval interior,
		int row,
		int angle,
		boolean isInnerRing,
		MxRectangle bounds
	)
	{
		this.style = style;
		this.model = model;
		this.exterior = exterior;
		this.interior = interior;
		this.row = row;
		this.bounds = bounds;
		this.is3D = style.is3D;
		this.depth = style.getPieDepth();
		this.numberFormat = style.axis.labelFormat.getNumberFormat();
		build(angle,isInnerRing);
	}

	/**
	 * Sweeps are rounded on the running total, so they always add up to 360 degrees. Zero and
	 * missing (NaN) values get no slice; negative values count by their size, as in
	 * MxChartModel.sum.
	 */
	private void build(int angle,boolean isInnerRing)
	{
		double total = model.sum(row);
		// A row that sums to zero, a negative number or NaN gets no slices, and drawLabels then
		// does nothing.
		if(!(total > 0)) return;
		// A sliced pie moves every slice out by a tenth of the radius; otherwise only the
		// selected slice moves, by a quarter (the margin buildExterior leaves around the pie).
		boolean sliced = style.style == MxPieChartStyle.Style.SLICED;
		MxPieOval explodeOval = sliced ? exterior.transformed(0.4,0.4,0,0) : exterior;
		double sum = 0;
		for(int col=0;col<model.getColCount();col++)
		{
			double v = model.valueAt(row,col);
			if(Double.isNaN(v) || v == 0) continue;
			// Example: seven equal values have ends 0, 51, 103, 154, 206, 257, 309 and 360. The
			// sweeps are 51 or 52 degrees and add up to 360.
			int from = (int)Math.round(sum * 360 / total);
			sum += Math.abs(v);
			int to = (int)Math.round(sum * 360 / total);
			int sweep = to - from;
			// A value too small to reach a whole degree is left out, and its column gets no label.
			if(sweep <= 0) continue;
			// clockwise slices run backwards from the start angle
			MxPieSlice slice = style.isClockwise
				? new MxPieSlice(col,-to,sweep,angle)
				: new MxPieSlice(col,from,sweep,angle);
			// A SOLID pie never moves slices out, and neither does an inner ring.
			if(!isInnerRing && style.style != MxPieChartStyle.Style.SOLID
				&& (sliced || (model.getRowSelection() == row && model.getColSelection() == col)))
			{
				slice.explode();
				isExploded = true;
			}
			slice.prebind(explodeOval,exterior);
			columnSlices.add(slice);
			addPieces(slice);
		}
		sortBackToFront();
	}

	/**
	 * Cuts a slice at 0 and 180 degrees; the pieces keep the slice's column and offset.
	 */
	private void addPieces(MxPieSlice slice)
	{
		int start = slice.getStartAngle();
		int remaining = slice.getSweepAngle();
		boolean first = true;
		while(remaining > 0)
		{
			// Example: a slice at 150 with sweep 60 becomes 150..180 (FIRST) and 180..210 (LAST).
			// A full circle from 0 becomes two halves.
			int limit = (start < 180) ? 180 : 360;
			int sweep = Math.min(remaining,limit - start);
			remaining -= sweep;
			int pos = first
				? (remaining == 0 ? MxPieSlice.SINGLE : MxPieSlice.FIRST)
				: (remaining == 0 ? MxPieSlice.LAST : MxPieSlice.MIDDLE);
			slices.add(new MxPieSlice(slice.index,start,sweep,slice.offsetX,slice.offsetY,pos));
			// A piece ending at 360 gives the next piece a start of 0 again.
			start = MxPieOval.norm(start + sweep);
			first = false;
		}
	}

	/**
	 * The further up the middle of a piece is (the larger its sine), the further back it is; a
	 * stable insertion sort keeps the angular order among equals.
	 */
	private void sortBackToFront()
	{
		for(int i=1;i<slices.size();i++)
		{
			MxPieSlice piece = get(i);
			float key = MxPieOval.sin(piece.middle);
			int j = i - 1;
			// Only a strictly larger sine moves a piece forward, so equal pieces keep their
			// angular order.
			while(j >= 0 && MxPieOval.sin(get(j).middle) < key)
			{
				slices.set(j + 1,slices.get(j));
				j--;
			}
			slices.set(j + 1,piece);
		}
	}

	/**
	 * @return the piece at index n, back to front
	 */
	public MxPieSlice get(int n)
	{
		return (MxPieSlice)slices.get(n);
	}

	/**
	 * Paints the shadow of the pieces from..to-1: the top face moved left and down, below the side
	 * walls, into the margin buildExterior leaves for it.
	 */
	public void drawShadow(MxGraphics g,int from,int to)
	{
		MxPieRenderer renderer = g.getPieRenderer();
		// The shadow is offset by a nineteenth of the oval, at least 1 pixel. The depth is added
		// to y so the shadow lies below the walls.
		int sx = -Math.max(1,exterior.width() / 19);
		int sy = Math.max(1,exterior.height() / 19) + depth;
		for(int i=from;i<to;i++)
		{
			MxPieSlice piece = get(i);
			renderer.init(null,MxFillStyle.ShadowColor);
			if(interior == null)
				renderer.center(exterior,piece.offsetX + sx,piece.offsetY + sy);
			else
				renderer.arc(interior,piece.offsetX + sx,piece.offsetY + sy,piece.getFinalAngle(),-piece.getSweepAngle());
			renderer.arc(exterior,piece.offsetX + sx,piece.offsetY + sy,piece.getStartAngle(),piece.getSweepAngle());
			renderer.close();
			renderer.draw();
		}
	}

	/**
	 * Paints the pieces from..to-1, each with the fill of its column, its visible cut faces (when
	 * slices are moved apart), its walls, the rim and the outline.
	 */
	public void drawSlices(MxGraphics g,int from,int to)
	{
		MxPieRenderer renderer = g.getPieRenderer();
		MxLineStyle lineStyle = style.getLineStyle();
		Color lineColor = lineStyle == null ? null : lineStyle.color;
		for(int i=from;i<to;i++)
		{
			MxPieSlice piece = get(i);
			segment.slice = piece;
			int col = piece.index;
			// the fill of the legend entry of this column
			MxFillStyle fill = style.getFillStyle(col,0);
			// The walls and cut faces are derived from this colour, so a fill without a colour
			// uses gray.
			Color color = fill.getFillColor() == null ? Color.gray : fill.getFillColor();
			g.setInteractive(style,model,row,col,numberFormat,style.getTags(model,row,col,numberFormat,"",""));
			// Cut faces can only be seen on a pie with walls where slices are apart.
			if(depth > 0 && isExploded)
			{
				// A cut face shows when it faces the viewer: the start cut of a piece on the right
				// half, the end cut of a piece on the left half.
				if(piece.isFirst() && MxPieOval.cos(piece.getStartAngle()) > 0)
					segment.fillSide(renderer,piece.getStartAngle(),lineColor,color.darker());
				// The final angle may reach 360, so it is normalized before its side is tested.
				if(piece.isLast() && MxPieOval.cos(MxPieOval.norm(piece.getFinalAngle())) < 0)
					segment.fillSide(renderer,piece.getFinalAngle(),lineColor,color.darker());
			}
			segment.fill(renderer,fill);
			drawRim(renderer,piece,color);
			segment.draw(renderer,lineStyle,fill);
			// Each piece is committed with its own interactive region.
			g.commit();
			g.resetInteractive();
		}
	}

	/**
	 * A rim is a lighter band along the outer edge of the top face, style.rim percent of the
	 * radius inside it.
	 */
	private void drawRim(MxPieRenderer renderer,MxPieSlice piece,Color color)
	{
		int percent = style.rim.value();
		// 0 and 100 percent give no rim.
		if(percent <= 0 || percent >= 100) return;
		MxPieOval rim = exterior.transformed(percent / 100.0,percent / 100.0,0,0);
		// A rim that would lie inside the hole of a ring is not drawn.
		if(interior != null && rim.a() <= interior.a()) return;
		renderer.init(null,color.brighter());
		renderer.arc(rim,piece.offsetX,piece.offsetY,piece.getFinalAngle(),-piece.getSweepAngle());
		renderer.arc(exterior,piece.offsetX,piece.offsetY,piece.getStartAngle(),piece.getSweepAngle());
		renderer.close();
		renderer.draw();
	}

	/**
	 * Paints the data labels of the slices: inside, at the middle of each slice; outside, beside
	 * the pie, moved apart when they overlap and autoControl is set.
	 */
	public void drawLabels(MxGraphics g,MxTextRenderer textRenderer)
	{
		if(textRenderer == null || columnSlices.size() == 0) return;
		g.setFont(style.getDataLabelFont());
		textRenderer.setFontMetrics(g.getFontMetrics(style.getDataLabelFont()));
		Color color = style.getDataLabelForeground();
		boolean inside = style.dataLabels.placement == MxDataLabelStyle.Placement.INSIDE;
		ArrayList labelled = new ArrayList();
		for(int i=0;i<columnSlices.size();i++)
		{
			MxPieSlice slice = (MxPieSlice)columnSlices.get(i);
			// The label is stored on the slice, where the outside label layout reads it.
			slice.label = style.getDataLabel(model,row,slice.index,numberFormat);
			if(slice.label == null || slice.label.length() == 0) continue;
			labelled.add(slice);
		}
		if(labelled.size() == 0) return;
		// Overlapping labels are moved apart only for labels outside the pie.
		if(!inside && style.dataLabels.autoControl)
		{
			MxPieLabelLayout.drawLabels(g,bounds,labelled,exterior,textRenderer,depth,color);
			return;
		}
		for(int i=0;i<labelled.size();i++)
		{
			MxPieSlice slice = (MxPieSlice)labelled.get(i);
			textRenderer.setText(slice.label);
			textRenderer.compute();
			if(inside)
				slice.drawLabelsInside(g,textRenderer,exterior,interior,depth,color);
			else
				slice.drawLabelsOutside(g,textRenderer,exterior,depth,color);
		}
	}
}
