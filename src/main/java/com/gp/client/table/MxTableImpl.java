/*
 * Lays out and paints a numeric table from a chart model, with optional column labels across the
 * top, row labels down the left, and an optional heatmap that colors each data cell by its value.
 * Cells live in one row-major array of (columns+1)×(rows+1) entries: row 0 holds the column
 * labels, column 0 holds the row labels, and entry 0 is an empty corner. layout(g) must run before
 * paint(g). It builds the cells, lets cells use more lines until the table fits the bounds,
 * spreads leftover width over the columns and evens out row heights. paint then walks the same
 * array to draw labels, values and the chosen border. HeatmapColorProvider maps values to colors,
 * and HeatmapAxis draws that mapping as a color bar beside a chart axis.
 */
package com.gp.client.table;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.chart.MxTableStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxAxisRange;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxDecoratedTextRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public class MxTableImpl 
{
	public static class HeatmapColorProvider
	{
		/**
		 * Precomputed bucket colors, either from the palette or built in the constructor; when
		 * null, getColor blends continuously in HSB space.
		 */
		private Color [] colors;

		private double min
			,		   max;

		private int minAlpha
			,		maxAlpha;

		/**
		 * HSB holds the hue, saturation and brightness of the min color; HDT holds the max color
		 * minus the min color for each of those components.
		 */
		private float [] HSB
			,			 HDT;

		public HeatmapColorProvider(double min, double max, MxTableStyle.Heatmap heatmap)
		{
			this.min = min;
			// In absolute mode the heatmap levels only widen the data range, never narrow it: data
			// 2..8 with levels 0..5 gives 0..8.
			if(heatmap.isAbsolute)
				this.min = Math.min(min, heatmap.minLevel);
			this.max = max;
			if(heatmap.isAbsolute)
				this.max = Math.max(max, heatmap.maxLevel);

			Color Cmin = heatmap.minColor
			, 	  Cmax = heatmap.maxColor;
			minAlpha = Cmin.getAlpha();
			maxAlpha = Cmax.getAlpha();
			HSB = Color.RGBtoHSB(Cmin.getRed(),Cmin.getGreen(),Cmin.getBlue(),null);
			HDT = Color.RGBtoHSB(Cmax.getRed(),Cmax.getGreen(),Cmax.getBlue(),null);
			HDT[0] -= HSB[0];
			HDT[1] -= HSB[1];
			HDT[2] -= HSB[2];
			// take the shorter way around the hue circle
			if(Math.abs(HDT[0]) > 0.5)
			{
				if(HDT[0] > 0)
					HDT[0] -= 1f;
				else
					HDT[0] += 1f;
			}
			
			colors = heatmap.palette.getColors();
			// getColor is called here while this.colors is still null, so each bucket takes the
			// continuous HSB color at i/(n-1). With 3 buckets these are f = 0, 0.5 and 1.
			if(colors == null && heatmap.bucketCount > 1)
			{
				Color [] colors = new Color[heatmap.bucketCount];
				for(int i = 0; i < heatmap.bucketCount; i++)
					colors[i] = getColor((float)i/(heatmap.bucketCount-1));
				this.colors = colors;
			}
		}
		
		public void setRange(double min, double max)
		{
			this.min = min;
			this.max = max;
		}

		public Color getHeatmapColor(double d)
		{
			// Normalizes the value into 0..1 within the current range; for example, 5 in 0..10
			// gives 0.5.
			return getColor((float)((d-min)/(max-min)));
		}

		public Color getColor(float f)
		{
			if(colors != null)
				return colors[Math.min((int)(f*colors.length),colors.length-1)];
			float	hue = f*HDT[0] + HSB[0];
			// Brings the hue back into 0..1 after the delta may have carried it past either end.
			if(hue < 0)
				hue += 1f;
			else if(hue > 1f)
				hue -= 1f;
			int rgb = Color.HSBtoRGB(hue,f*HDT[1] + HSB[1],f*HDT[2] + HSB[2]);
			// Fully opaque end colors skip the alpha blend; otherwise alpha is interpolated
			// linearly between the two end alphas.
			if((minAlpha == maxAlpha)&&(minAlpha == 255))
				return new Color(rgb);
			else
			{
				int alpha = (int)Math.min(255,minAlpha*(1-f) + maxAlpha*f);
				return new Color(rgb>>16&0xFF, rgb>>8&0xFF, rgb&0xFF, alpha);
			}
		}

		public double getMin() 
		{
			return min;
		}

		public double getMax() 
		{
			return max;
		}
	}

	/**
	 * A chart axis that also draws the heatmap's color scale as a bar of thickness size, separated
	 * from the axis labels by margin.
	 */
	public static class HeatmapAxis extends MxChartAxis
	{
		private final int size
			,			  margin;

		private int adjX
			,		adjY;

		private final HeatmapColorProvider provider;

		public HeatmapAxis(HeatmapColorProvider provider, MxAxisStyle style, Color color, int placement, 
						   boolean reversed, int order, int size, int margin)
		{
			super(style, color, placement, reversed, order);
			this.provider = provider;
			// The axis is initialized on the provider's range and then pushes its own resulting
			// range back into the provider. Bar colors and heatmap cells therefore use the same
			// min and max as the axis ticks.
			initialize(provider.min, provider.max, null);
			MxAxisRange range = getRange();
			provider.setRange(range.min(), range.max());
			this.size = size;
			this.margin = margin;
		}

		public void paint(MxGraphics g, int x, int y, int width, int height, boolean flag)
		{
			if(!styles.isVisible)
				return;
			boolean frame = true;
			// the color bar is drawn on the outer side of the axis
			switch(getPlacement())
			{
				case 0:
					paintV(g, 0, 0, frame);
					break;
				case 1:
					paintH(g, 0, 0, frame);
					break;
				// Placements 2 and 3 shift the bar back by its thickness so it ends at the axis
				// origin instead of starting there.
				case 2:
					paintV(g, -size, 0, frame);
					break;
				case 3:
					paintH(g, 0, -size, frame);
					break;
				default:
					break;
			}
			// The base axis is painted after the bar, so ticks and labels are drawn over it.
			super.paint(g, x, y, width, height, false);
		}

		public int getExtraSpace()
		{
			return size + margin;
		}

		private void paintH(MxGraphics g, int dx, int dy, boolean frame)
		{
			int x 	  = getOriginX() + dx
			,	y 	  = getOriginY() + dy
			,	width = getExtentX()
			,	prev  = 0;
			// The bar is filled in strips about 4 pixels wide, each colored at its midpoint. With
			// an extent of 100, step is 0.04, giving 25 strips, and the first strip takes its
			// color at 0.02.
			float step = 4f/getExtentX();
			for(float pos = 0; pos < 1f; )
			{
				float mid = pos + step/2f;
				Color color = provider.getColor(isReversed() ? 1f - mid : mid);
				pos += step;
				// Rounded edges stop gaps between strips, and snapping the final edge to the full
				// width absorbs float drift in pos.
				int next = pos >= 1f ? width : Math.round(width*pos);
				g.fillRect(x + prev, y, next - prev, size, color);
				prev = next;
			}
			if(frame)
				g.drawRect(x, y, getExtentX(), size, axisColor);
		}

		private void paintV(MxGraphics g, int dx, int dy, boolean frame)
		{
			int x 	   = getOriginX() + dx
			,	y 	   = getOriginY() + dy
			,	height = getExtentY()
			,	prev   = 0;
			// Same strip scheme as paintH, running along the vertical extent.
			float step = 4f/getExtentY();
			for(float pos = 0; pos < 1f; )
			{
				float mid = pos + step/2f;
				Color color = provider.getColor(isReversed() ? 1f - mid : mid);
				pos += step;
				int next = pos >= 1f ? height : Math.round(height*pos);
				g.fillRect(x, y + prev, size, next - prev, color);
				prev = next;
			}
			if(frame)
				g.drawRect(x, y, size, getExtentY(), axisColor);
		}

		public int requiredRendererWidth()
		{
			// Reserves room for the color bar and its margin on top of the base axis requirement.
			return super.requiredRendererWidth() + size + margin;
		}

		public int requiredRendererHeight()
		{
			return super.requiredRendererHeight() + size + margin;
		}

		public void layout(MxGraphics g, MxRectangle rectangle, MxInsets insets) throws MxLayoutFailedException
		{
			if(!styles.isVisible)
				return;
			MxInsets required = new MxInsets(0, 0, 0, 0);
			// Axis length depends on the insets, and the insets depend on the laid-out labels.
			// Three passes feed each result back so the two can settle.
			for(int i = 0; i < 3; i++)
			{
				layoutZ(g, rectangle, required, insets);
				insets.inject(required);
			}
			switch(getPlacement())
			{
				// The insets the axis needs are taken out of the rectangle on the axis's own side
				// and then zeroed. Placements 0 and 1 also move the origin and record that shift
				// in adjX/adjY.
				case 0:
					rectangle.x += insets.left;
					rectangle.width -= insets.left;
					adjX = insets.left;
					insets.left = 0;
					break;
				case 1:
					rectangle.y += insets.top;
					rectangle.height -= insets.top;
					adjY = insets.top;
					insets.top = 0;
					break;
				case 2:
					rectangle.width -= insets.right;
					insets.right = 0;
					break;
				case 3:
					rectangle.height -= insets.bottom;
					insets.bottom = 0;
					break;
				default:
					break;
			}
		}

		public void layoutZ(MxGraphics g, MxRectangle rectangle, MxInsets result, MxInsets insets)
				throws MxLayoutFailedException
		{
			// A left/right axis spans the rectangle height minus the top and bottom insets; any
			// other axis spans the width minus the left and right insets.
			if(isLeftRight())
				layoutY(g, rectangle.height - insets.top - insets.bottom, result);
			else
				layoutX(g, rectangle.width - insets.left - insets.right, 0, result);
		}
	}

	/**
	 * One table slot. A cell without a renderer is an empty placeholder with zero size.
	 */
	private final class Cell
	{
		private int lineCount
			,		width
			,		height;
		private String text;
		private MxDecoratedTextRenderer renderer;

		public Cell(MxDecoratedTextRenderer renderer, String text)
		{
			this.text = text;
			this.renderer = renderer;
		}

		public Cell()
		{
			
		}

		public void draw(MxGraphics g, int x, int y, Color color)
		{
			if(renderer != null)
			{
				// Data cells share one renderer, so the text and width limit must be set again
				// before every compute and draw.
				renderer.setText(text);
				renderer.setMaximumWidth(width);
				renderer.compute();
				// Text is drawn inside the cell, inset by half the padding plus one pixel on the
				// top-left edges.
				renderer.draw(g, x+style.cellPadding/2+1, y+style.cellPadding/2+1, 
							  width-style.cellPadding-1, height-style.cellPadding-1, color);
			}
		}
		public void compute(int lineCount) 
		{
			this.lineCount = lineCount;
			if(renderer != null)
			{
				renderer.setText(text);
				renderer.setMaximumWidth(0);
				// The height limit allows lineCount lines of text. The width then comes from the
				// renderer's result plus spacing, padding and one pixel: required width 40,
				// spacing 2 and padding 4 give 47.
				renderer.setMaximumHeight(renderer.getLineHeight()*lineCount);
				renderer.compute();
				width  = renderer.requiredWidth()+style.cellSpacing+style.cellPadding+1;
				height = renderer.requiredHeight()+style.cellSpacing+style.cellPadding+1;
			}
			else
			{
				height = 0;
				width  = 0;
			}
		}
	}

	private final MxWidgetStyle widgetStyle;
	private Font            defFont;
	private Color			defForeground;
	private MxDecoratedTextRenderer cellRenderer;
	/**
	 * Row-major index is row*(colCount+1)+col, covering the label row and label column as well.
	 */
	private Cell [] cells;
	private final MxTableStyle style;
	private final MxChartModel model;
	private final MxRectangle bounds;
	private HeatmapColorProvider heatmap;

	public MxTableImpl(MxTableStyle style, MxWidgetStyle widgetStyle, MxChartModel model, MxRectangle bounds, 
					   Font defFont, Color defForeground) 
	{
		this.style = style;
		this.model = model;
		this.bounds = bounds;
		// The reference is stored, so the caller's rectangle itself is narrowed by one; every
		// later fit check and extra-space calculation uses that narrower width.
		this.bounds.width--;
		this.widgetStyle = widgetStyle;
		this.cellRenderer = (MxDecoratedTextRenderer)style.cells.newTextRenderer();
		this.defFont = defFont;
		this.defForeground = defForeground;
		// heatmap stays null when heatmaps are disabled, and paint tests for that null.
		if(style.heatmap.isEnabled)
			this.heatmap = new HeatmapColorProvider(model.min(), model.max(), style.heatmap);
	}

	public void paint(MxGraphics g) 
	{
		// cells[0] carries the row-label column's width and the label row's height, because both
		// are shared across the whole column and row.
		int x 	 = bounds.x + cells[0].width
		,	y 	 = bounds.y;
		if(style.colLabels.isVisible)
		{
			for(int col = 1; col <= model.getColCount(); col++)
			{
				g.setFont(style.getColFont(col-1, defFont));
				// Even 1-based label columns match the odd 0-based data columns, so label and data
				// zebra stripes line up.
				cells[col].renderer.setBackground(((col&1)==0)&&(style.colZebraBackground!= null)
											      ? style.colZebraBackground : style.getColBackground(col-1));
				cells[col].draw(g, x, y, style.getColForeground(col-1,defForeground));
				x += cells[col].width;
			}
			y += cells[0].height;
		}
		int row = 0
		,	col = 0
		,	i	= model.getColCount()+1;
		for(row = 0; row < model.getRowCount(); row++)
		{
			x = bounds.x;
			if(style.rowLabels.isVisible)
			{
				g.setFont(style.getRowFont(row, defFont));
				cells[i].renderer.setBackground(((row&1)==1)&&(style.rowZebraBackground!= null)
										        ? style.rowZebraBackground : style.getRowBackground(row));
				cells[i].draw(g, x, y, style.getRowForeground(row,defForeground));
				x += cells[i].width;
			}
			i++;
			g.setFont(style.getCellFont(defFont));
			for(col = 0; col < model.getColCount(); col++)
			{
				if(heatmap != null)
					cellRenderer.setBackground(heatmap.getHeatmapColor(model.valueAt(row,col)));
				else if((style.rowZebraBackground != null)||(style.colZebraBackground != null))
				{
					Color color = style.cells.background;
					if(((row&1) == 1)&&(style.rowZebraBackground != null))
					{
						color = style.rowZebraBackground;
						// On cells that are both odd-row and odd-column, the column zebra color is
						// filled underneath and the renderer is given the row zebra color.
						if(((col&1) == 1)&&(style.colZebraBackground != null))
							g.fillRect(x, y, cells[i].width, cells[i].height, style.colZebraBackground);
					}
					else if(((col&1) == 1)&&(style.colZebraBackground != null))
						color = style.colZebraBackground;
					cellRenderer.setBackground(color);
				}
				String tags = widgetStyle.getTags(model, row, col, style.format.getNumberFormat(), "", "");
				// Each data cell is drawn between setInteractive and resetInteractive/commit, so
				// whatever is drawn is tied to that cell's row, column and tags.
				g.setInteractive(widgetStyle, model, row, col, style.format.getNumberFormat(), tags);
				g.fillRect(x, y, cells[i].width, cells[i].height, MxFillStyle.TransparentColor);
				// NaN values compare false with zero, so empty cells keep the normal foreground.
				cells[i].draw(g, x, y, (style.negativeForeground != null)&&(model.valueAt(row,col)<0) 
							  ? style.negativeForeground : style.getCellForeground(defForeground));
				g.resetInteractive();
				g.commit();
				x += cells[i].width;
				i++;
			}
			// All cells in a row share one height after layout, so the last cell's height gives
			// the row step.
			y += cells[i-1].height;
		}
		g.setSolidLine(defForeground);
		paintBorder(g);
	}
	
	/**
	 * Prints each cell's line count and width in grid order, one table row per line.
	 */
	private void dump()
	{
		int i = 0;
		for(int row = 0; row <= model.getRowCount(); row++)
		{
			for(int col = 0; col <= model.getColCount(); col++)
			{
				System.out.print(cells[i].lineCount+":"+cells[i].width+"\t");
				i++;
			}
			System.out.println("");
		}
		System.out.println("");
	}

	private void paintBorder(MxGraphics g) 
	{
		int x = bounds.x
		,	y = bounds.y
		,	w = 0
		,	h = 0
		,	rowStep = model.getColCount()+1;
		// Width comes from the label-row cells and height from the label-column cells; setColWidth
		// and the row-height pass make these stand for every row and column.
		for(int col = 0; col <= model.getColCount(); col++)
			w += cells[col].width;
		for(int row = 0, index = 0; row <= model.getRowCount(); row++, index += rowStep)
			h += cells[index].height;
		switch(style.border.value())
		{
			case 0:
				return;
			case 1:
			{
				// inner lines plus right and bottom edges
				if(cells[0].width > 0) x += cells[0].width;
				for(int col = 1; col <= model.getColCount(); col++)
				{
					g.drawLine(x, bounds.y, x, bounds.y+h);
					x += cells[col].width;
				}
				g.drawLine(x, bounds.y, x, bounds.y+h);
				if(cells[0].height > 0) y += cells[0].height;
				for(int row = 1, index = rowStep; row <= model.getRowCount(); row++, index += rowStep)
				{
					g.drawLine(bounds.x, y, bounds.x+w, y);
					y += cells[index].height;
				}
				g.drawLine(bounds.x, y, bounds.x+w, y);
				return;
			}
			case 2:
			{
				// full grid
				for(int col = 0; col <= model.getColCount(); col++)
				{
					g.drawLine(x, bounds.y, x, bounds.y+h);
					x += cells[col].width;
				}
				g.drawLine(x, bounds.y, x, bounds.y+h);
				for(int row = 0, index = 0; row <= model.getRowCount(); row++, index += rowStep)
				{
					g.drawLine(bounds.x, y, bounds.x+w, y);
					y += cells[index].height;
				}
				g.drawLine(bounds.x, y, bounds.x+w, y);
				return;
			}
			case 3:
			{
				// grid of the data area only, without the label cells
				int x1 = bounds.x
				,	y1 = bounds.y;
				// Lines start below and to the right of the labels, so the label cells get no grid
				// lines.
				if(cells[0].width > 0) x1 += cells[0].width;
				if(cells[0].height > 0) y1 += cells[0].height;
				for(int col = 1; col <= model.getColCount(); col++)
				{
					g.drawLine(x1, y1, x1, bounds.y+h);
					x1 += cells[col].width;
				}
				g.drawLine(x1, y1, x1, bounds.y+h);
				int x2 = bounds.x
				,	y2 = bounds.y;
				if(cells[0].width > 0) x2 += cells[0].width;
				if(cells[0].height > 0) y2 += cells[0].height;
				for(int row = 1, index = rowStep; row <= model.getRowCount(); row++, index += rowStep)
				{
					g.drawLine(x2, y2, bounds.x+w, y2);
					y2 += cells[index].height;
				}
				g.drawLine(x2, y2, bounds.x+w, y2);
				return;
			}
			case 4:
			{
				// inner lines only
				if(cells[0].width > 0) x += cells[0].width;
				for(int col = 1; col <= model.getColCount(); col++)
				{
					g.drawLine(x, bounds.y, x, bounds.y+h);
					x += cells[col].width;
				}
				if(cells[0].height > 0) y += cells[0].height;
				for(int row = 1, index = rowStep; row <= model.getRowCount(); row++, index += rowStep)
				{
					g.drawLine(bounds.x, y, bounds.x+w, y);
					y += cells[index].height;
				}
				return;
			}
			default:
				return;
		}
	}

	public Dimension layout(MxGraphics g) 
	{
		Dimension dim = new Dimension();
		// Order matters: cells must exist before layout() sizes them, and the natural width found
		// there sets how much extra space gets redistributed.
		produceCells(g);
		dim.width  = layout();
		dim.height = redistributeExtraSpace(dim.width);
		return dim;
	}

	private int redistributeExtraSpace(int w)
	{
		// Example: extra 10 over 3 data columns with row labels gives a divisor of 4 and colExtra
		// 2. The remainder 10 - 2*3 = 4 goes to the last column, so the widths grow by 2, 2, 2 and
		// 4.
		int extra 	  = Math.max(bounds.width - w, 0);
		int firstCol  = style.rowLabels.isVisible ? 0 : 1;
		int colExtra  = extra/(model.getColCount()+1-firstCol);
		int reminder  = extra -  colExtra*(model.getColCount()-firstCol);
		
		if(model.getRowCount() != 0)
		{
			// Widths are read from row 1 because all rows already share column widths; with no
			// data rows, only the label row exists.
			for(int i = firstCol; i < model.getColCount(); i++)
				setColWidth(i, cells[i+model.getColCount()+1].width + colExtra);
			setColWidth(model.getColCount(), 
						cells[model.getColCount()+model.getColCount()+1].width + reminder);
		}
		else
		{
			for(int i = firstCol; i < model.getColCount(); i++)
				setColWidth(i, cells[i].width + colExtra);
			setColWidth(model.getColCount(), cells[model.getColCount()].width + reminder);
		}
		int linesHeight = 0
		,	height = 0
		,	index = 0;
		// Each row is set to its tallest cell, and the sum of those heights becomes the table
		// height.
		for(int row = 0; row <= model.getRowCount(); row++)
		{
			height = 0;
			for(int col = 0; col <= model.getColCount(); col++)
				height = Math.max(height, cells[index++].height);
			index -= model.getColCount()+1;
			for(int col = 0; col <= model.getColCount(); col++)
				cells[index++].height = height;
			linesHeight += height;
		}

		return linesHeight;
	}

	private void produceCells(MxGraphics g) 
	{
		cellRenderer.setFontMetrics(g.getFontMetrics(style.getCellFont(defFont)));
		cells = new Cell[(model.getColCount()+1)*(model.getRowCount()+1)];
		cells[0] = new Cell();
		for(int col = 0; col < model.getColCount(); col++)
		{
			if(style.colLabels.isVisible)
			{
				// Label cells get their own renderer each because fonts may vary per column or
				// row; data cells all share cellRenderer and the single cell font.
				MxDecoratedTextRenderer renderer = 
						(MxDecoratedTextRenderer)style.colLabels.newTextRenderer();
				renderer.setFontMetrics(g.getFontMetrics(style.getColFont(col, defFont)));
				cells[col+1] = new Cell(renderer, model.getColLabelAt(col));
			}
			else
				cells[col+1] = new Cell();
		}
		int index = model.getColCount()+1;
		for(int row = 0; row < model.getRowCount(); row++)
		{
			if(style.rowLabels.isVisible)
			{
				MxDecoratedTextRenderer renderer = 
					(MxDecoratedTextRenderer)style.rowLabels.newTextRenderer();
				renderer.setFontMetrics(g.getFontMetrics(style.getRowFont(row, defFont)));
				cells[index++] = new Cell(renderer, model.getRowLabelAt(row));
			}
			else
				cells[index++] = new Cell();
			for(int col = 0; col < model.getColCount(); col++)
				cells[index++] = new Cell(cellRenderer,Double.isNaN(model.valueAt(row,col)) 
										 ? "" : style.format.getNumberFormat().format(model.valueAt(row,col)));
		}
	}

	/*
	 * Allows more lines per cell until the table fits into the bounds
	 * or the width stops changing.
	 */
	private int layout() 
	{
		// current starts at the largest int so that the first pass always runs.
		int previous = 0
		,	current = Integer.MAX_VALUE;

		int lineCount = 1;
		while(current != previous)
		{
			previous = current;
			current = layoutTable(lineCount++);
			if(current <= bounds.width)
				return current;
		}
		// Example: widths 300, 220, 220 for 1, 2 and 3 lines with bounds 200. The loop stops on
		// the repeat and lays out again with 3 lines, leaving the cells in that state.
		return layoutTable(lineCount-1);
	}
	
	private int layoutTable(int lineCount) 
	{
		int w = 0;
		// Rows are computed first so every cell has its natural size before the columns are made
		// equal.
		for(int row = 0; row <= model.getRowCount();  layoutRow(row++, lineCount));
		for(int col = 0; col <= model.getColCount();  w += updateCol(col++));
		return w;
	}

	private void layoutRow(int row, int lineCount) 
	{
		int index  = (model.getColCount()+1)*row
		,	width  = 0;
		for(int col = 0; col <= model.getColCount(); col++)
		{
			cells[index+col].compute(lineCount);
			width += cells[index+col].width;
		}
	}

	private int updateCol(int col) 
	{
		int w = 0
		,	i = col;
		// col doubles as the running index, stepping down the column by one row length. The start
		// index is kept in i for setColWidth.
		for(int row = 0; row <= model.getRowCount();  w = Math.max(w, cells[col].width), col += model.getColCount()+1, row++);
		setColWidth(i, w);
		return w;
	}
	private void setColWidth(int index, int w) 
	{
		int col = model.getColCount()+1;
		// Writes w into the same column slot of every row, label row included.
		for(int row = 0; row <= model.getRowCount();  cells[index].width = w, index += col, row++);
	}
}
