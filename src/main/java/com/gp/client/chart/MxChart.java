package com.gp.client.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.client.MxWidget;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.MxAxisFrame;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxAxisRange;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.table.MxTableImpl;
import com.gp.client.text.MxDecorationLayout;
import com.gp.client.text.MxElementDecorationRenderer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Represents a chart widget.
 */
public class MxChart extends MxWidget
{

  public MxChartModel model = new MxSampleChartModel();

  protected MxElementDecorationRenderer title = null;
  protected MxElementDecorationRenderer legend = null;

  protected MxChartImplementorInterface impl;
  
  protected Font titleFont, legendFont;


  public MxChart( MxLicenseKey licence )
  {
    super( licence );
  }


  /**
   * @see #impl
   */
  @Override
  public void paint( MxGraphics g )
  {

    // paint shrinks the shared bounds step by step (insets, table, decorations); the copy taken
    // here is written back at the end so the next paint starts from the full widget area.
    MxRectangle saved = new MxRectangle(bounds);

    MxChartStyle style = (MxChartStyle) this.style;
    
    paintBackground( g );
    
    // Text decorations has factor on chart drawing algorithms
    // because they change client area.
    style.insets.inset(bounds);
    
    // A title or legend without its own font falls back to the widget font; the same fonts are
    // used later for both layout metrics and painting, so they must match.
    titleFont = (style.title.font != null) ? style.title.font : style.font;
    legendFont = (style.legend.font != null) ? style.legend.font : style.font;

    // Transposition is applied before interpolation, so interpolation runs over the transposed
    // series; the stored model itself is never replaced.
    MxChartModel actualModel = this.model; 
    if (style.isTransposed)
      actualModel = actualModel.getTransposed();
    
    if (style.isInterpolated)
      actualModel = actualModel.getInterpolated();
    
    // A new implementor is built on every paint; it may be null, and every later use of impl
    // checks for that.
    this.impl = MxChartChooser.newChart(style, actualModel);

    g.createPopup( style );
    // The table shows the implementor's own model when one exists, otherwise the raw stored model;
    // the table takes its room from bounds before the decorations are laid out.
    paintTable(g, ((impl == null) ? this.model : impl.getTableModel()));

    // Row and column counts come from the stored model, with rows and columns swapped when the
    // style is transposed; interpolation does not change them.
    g.rowCount = style.isTransposed ? this.model.getColCount() : 
                                     this.model.getRowCount();
    
    g.colCount = !style.isTransposed ? this.model.getColCount():
                                        this.model.getRowCount();
    

    if (style.title.text.isDefined())
      title = MxElementDecorationRenderer.getTitleRenderer(style);
    else
      title = null;

    // No legend is built without an implementor, because the legend elements come from it.
    if (style.legend.isVisible && this.impl != null)
      legend =  MxElementDecorationRenderer.newLegendRenderer( 
        style.legend,
        impl.getLegendElements(),
        style.foreground);
    else
      legend = null;

    // Decorations must be laid out before the chart gets its bounds, since layout shrinks bounds
    // by the room the title and legend take.
    layoutDecoration(g);
    
    // Chart drawing starts here ============
    if (this.impl != null)
    { 
      try
      {
        // A failed layout drops the implementor for this paint, so the title and legend are still
        // painted but the chart, drag handling and axis queries fall back to the widget defaults.
        impl.setBounds(g, bounds);
        impl.layout( g );
      }
      catch (MxLayoutFailedException e)
      {
        // Ignore.
        this.impl = null;
      }
    }
    
    if (title != null)
    {
      g.setFont(titleFont);
      title.paint(g);
    }
    
    if (legend != null)
    {
      g.setFont(legendFont);
      legend.paint(g);
    }

    if (this.impl != null)
    {
      // commit is called only when a chart is painted, after the decorations.
      g.commit();
      g.setFont(style.font);
      impl.paint(g);
    }
    
    // restore the bounds ========
    saved.copyInto(bounds);
  }


  /**
   * @see MxWidget#mouseDragged
   */
  @Override
  public void mouseDragged( Point seed, Point moved, boolean end )
  {
    // Drags before the first paint or after a failed layout are ignored.
    if (this.impl != null)
      this.impl.mouseDragged( seed, moved, end );
  }


  /**
   * Lays out title and legend and shrinks the bounds by their insets.
   */
  protected void layoutDecoration(MxGraphics g)
  {
    MxChartStyle style = (MxChartStyle) this.style;    
    
    // Only one decoration present: it is laid out against the whole area and its insets removed
    // from bounds.
    if (title == null && legend == null)
      // no chart decorations;
      return;

    if (title == null)
    {
      // only legend to paint;
      legend.layout( g.getFontMetrics(legendFont), bounds, 0,0);
      legend.getInsets().inset(bounds);
      return;
    }
    else if (legend == null)
    {
      // only title to paint;
      title.layout( g.getFontMetrics(titleFont), bounds, 0,0);
      title.getInsets().inset(bounds);
      return;
    }

    // legend and title ===============
    // first deal trivial places
    if (style.legend.placement == style.title.placement)
    {
      if (style.legend.placement.isHorizontal())
      {
        if (style.legend.halign.isOppositeTo( style.title.halign) )
        {
          layoutTogetherH( g );
          return;
        }
      }
      else
      {
        if (style.legend.valign.isOppositeTo( style.title.valign) )
        {
          layoutTogetherV( g );
          return;
        }
      }
    }

    // Title is laid out first and takes its room, so the legend is laid out in what remains.
    title.layout( g.getFontMetrics(titleFont), bounds, 0,0);
    title.getInsets().inset(bounds);

    legend.layout( g.getFontMetrics(legendFont), bounds, 0,0);
    legend.getInsets().inset(bounds);

    // when horisonatal positions are different and these places
    // are nearest ones, make title to check for overlaping first;
    if (style.legend.placement.isHorizontal()
          != style.title.placement.isHorizontal())
    {
      if (style.title.placement.isVertical())
      {
        // When the two sit on crossing borders at the same end and the title is no taller than the
        // legend, the title's room is given back, since the legend's strip already covers it.
        if ( ( (style.title.valign == MxStandardConstants.VAlignment.TOP)
               == (style.legend.placement == MxStandardConstants.Placement.TOP) )
            && ( title.getHeight() <= legend.getHeight()) )
          title.getInsets().unset(bounds);
      }
      else
      {
        if ( ( (style.title.halign == MxStandardConstants.HAlignment.LEFT)
               == (style.legend.placement == MxStandardConstants.Placement.LEFT) )
            && ( title.getWidth() < legend.getWidth()) )
          title.getInsets().unset(bounds);
      }
    }
  }


  /**
   * Places title and legend on the one border without
   * overliping (if possible) them. Overlaping
   * is controlled along the "vertical" direction.
   * Actually suitable only for vertical confugrations.
   */
  private void layoutTogetherV( MxGraphics g )
  {
    MxRectangle titleBounds = new MxRectangle(bounds);
    MxRectangle legendBounds = new MxRectangle(bounds);
    
    // Title starts with one third of the height and the legend the rest, e.g. height 90 gives 30
    // and 60, only to get each one's preferred size.
    titleBounds.height /= 3;
    legendBounds.height -= titleBounds.height;

    // place legend and title polygons to corners of bounds
    if (style.title.valign == MxStandardConstants.VAlignment.BOTTOM)
    {
      // titleBounds should be lowered at this stage
      titleBounds.y += legendBounds.height;
    }
    else
    {
      // Legend must be lowered;
      legendBounds.y += titleBounds.height;
    }

    // ask for optimum dimensions
    title.layout( g.getFontMetrics(titleFont), titleBounds, 0, 0);
    legend.layout( g.getFontMetrics(legendFont), legendBounds, 0,0);

    // widest of the two optimum widths
    int width = Math.max(title.getWidth(), legend.getWidth());

    // looks like convergence algorithm, but 2 iterations are enough
    for (int i = 0; i < 2; i++)
    {
      // title and legend decorations are found not overliping
      // each other or bounds;
      bounds.copyInto(titleBounds);
      bounds.copyInto(legendBounds);

      // height is suboptimal, but width can be expanded
      // to largest optimum value.
      titleBounds.height = title.getHeight();
      if (style.title.valign == MxStandardConstants.VAlignment.BOTTOM)
        titleBounds.y = legendBounds.y + legendBounds.height - titleBounds.height;

      title.layout( g.getFontMetrics(titleFont), titleBounds, width, 0);

      if (style.title.valign != MxStandardConstants.VAlignment.BOTTOM)
        legendBounds.y += titleBounds.height;
      legendBounds.height -= titleBounds.height;

      legend.layout( g.getFontMetrics(legendFont), legendBounds,
               width, legendBounds.height);
    }
    // final setuping;
    title.getInsets().inset(titleBounds);
    legend.getInsets().inset(legendBounds);
    
    // The chart keeps only the width free under both decorations, taking the narrower width and
    // the further right left edge.
    bounds.width = Math.min(titleBounds.width, legendBounds.width);
    
    bounds.x = Math.max(titleBounds.x, legendBounds.x);
  }
  

  /**
   * Lays out title and legend on the same horizontal border
   * using MxDecorationLayout, left-aligned one first.
   */
  private void layoutTogetherH( MxGraphics g )
  {
    MxDecorationLayout layout;
    // The decoration aligned to the left is always passed to the layout first.
    if (style.title.halign == MxStandardConstants.HAlignment.LEFT)
      layout = new MxDecorationLayout( bounds, 
                                          title, legend,
                                          g.getFontMetrics(titleFont),
                                          g.getFontMetrics(legendFont)
                                          );
   else
     layout = new MxDecorationLayout( bounds, 
         legend, title,
         g.getFontMetrics(legendFont),
         g.getFontMetrics(titleFont)
        );
    
    layout.layoutTogetherH(); 
  }
  
  /**
   * Places title and legend on the same border, without
   * overlaping them along the vertical direction.
   * Actually, suitable only if horizontal configuration
   * assumed.
   */
  private void oldLlayoutTogetherH( MxGraphics g )
  {
    MxRectangle titleBounds = new MxRectangle(bounds);
    MxRectangle legendBounds = new MxRectangle(bounds);
    
    titleBounds.width /= 3;
    legendBounds.width -= titleBounds.width;

    // place legend and title polygons to corners of bounds
    if (style.title.halign == MxStandardConstants.HAlignment.RIGHT)
    {
      // titleBounds should be shifted at this stage
      titleBounds.x += legendBounds.width;
    }
    else
    {
      // Legend must be shifted;
      legendBounds.x += titleBounds.width;
    }

    // ask for optimum dimensions
    title.layout( g.getFontMetrics(titleFont), titleBounds, 0, 0);
    legend.layout( g.getFontMetrics(legendFont), legendBounds, 0,0);

    // tallest of the two optimum heights
    int height = Math.max(title.getHeight(), legend.getHeight());

    // looks like convergence algorithm, but 2 iterations are enough
    for (int i = 0; i < 2; i++)
    {
      // title and legend decorations are found not overliping
      // each other or bounds;
      bounds.copyInto(titleBounds);
      bounds.copyInto(legendBounds);

      // width is suboptimal, but height can be expanded
      // to largest optimum value.
      titleBounds.width = title.getWidth();
      if (style.title.halign == MxStandardConstants.HAlignment.RIGHT)
        titleBounds.x = legendBounds.width - titleBounds.width;

      title.layout( g.getFontMetrics(titleFont), titleBounds, 0, height);

      if (style.title.halign != MxStandardConstants.HAlignment.RIGHT)
        legendBounds.x += titleBounds.width;
      legendBounds.width -= titleBounds.width;

      legend.layout( g.getFontMetrics(legendFont),
               legendBounds, legendBounds.width, height);
    }
    // final setuping;
    title.getInsets().inset(titleBounds);
    legend.getInsets().inset(legendBounds);
    
    bounds.height = Math.min(titleBounds.height, legendBounds.height);
    
    bounds.y = Math.max(titleBounds.y, legendBounds.y);
  }


  /**
   * @see MxWidget#getHtmlDescription
   */
  public String getHtmlDescription()
  {
    return model.toHtml();
  }


  /**
   * @see MxWidget#getModel
   */
  public MxWidgetModel getModel()
  {
    return model;
  }


  /**
   * @see MxWidget#setModel
   */
  public void setModel( MxWidgetModel model )
  {
    // Models that are not chart models are ignored and the current one is kept.
    if (model instanceof MxChartModel) 
      this.model = (MxChartModel)model;
  }


  /**
   * Paints the data table, if visible, and takes its room from the bounds.
   */
  public void paintTable( MxGraphics g, MxChartModel actualModel)
  {
    MxChartStyle style = (MxChartStyle) this.style;
    // The decorator is built before the visibility check, so its insets are at hand for the
    // placement arithmetic below.
    MxDecorationRenderer decorator = new MxDecorationRenderer(
      style.table.decoration.style,
      style.table.decoration
    .width);

    if ( !style.table.isVisible) return;

    // The table rectangle is one pixel smaller each way, so its border stays inside bounds.
    MxRectangle b = new MxRectangle( bounds);
    b.width--;
    b.height--;
    MxTableImpl data = new MxTableImpl( style.table, style,
      style.table.isTransposed ? actualModel.getTransposed() : actualModel, b,
      style.font, style.foreground);
    // Insets are applied only while measuring the table and then removed, so b again holds the
    // outer rectangle for sizing.
    decorator.insets.inset( b);
    style.table.insets.inset( b);
    Dimension d = data.layout( g);
    // Only the vertical table insets are added to the measured height; the side cases below use
    // the measured width as it is.
    d.height += style.table.insets.top + style.table.insets.bottom;
    style.table.insets.unset( b);
    decorator.insets.unset( b);
    // reserve room for the table on the side given by its placement
    switch ( style.table.placement.value())
    {
    case 0:
      b.height = d.height + decorator.insets.top + decorator.insets.bottom;
      bounds.height -= b.height;
      bounds.y += b.height;
      bounds.height -= 2;
      bounds.y += 2;
      break;
    case 1:
      b.height = d.height + decorator.insets.top + decorator.insets.bottom;
      bounds.height -= b.height;
      b.y = bounds.y + bounds.height;
      bounds.height -= 2;
      break;
    case 2:
      // For side placement the table is laid out again after its width is fixed to the measured
      // width.
      b.width = d.width;
      data.layout( g);
      b.width = d.width + decorator.insets.left + decorator.insets.right;
      bounds.x += b.width;
      bounds.width -= b.width;
      bounds.width -= 2;
      bounds.x += 2;
      break;
    case 3:
      b.width = d.width;
      data.layout( g);
      b.width = d.width + decorator.insets.left + decorator.insets.right;
      bounds.width -= b.width;
      b.x = bounds.x + bounds.width;
      bounds.width -= 2;
      break;
    }
    // paint the data
    decorator.paint( g, b.x, b.y, b.width, b.height, style.table.decoration
      .foreColor, style.table.decoration.backColor, null /*
     * defaultBackColor
     */);
    // The same insets are applied again so the data is painted inside the decorated frame.
    decorator.insets.inset( b);
    style.table.insets.inset( b);
    data.paint( g);
  }


  /**
   * @see MxWidget#getViewBounds
   */
  @Override
  public Rectangle getViewBounds( int index )
  {
    // View and axis queries reach the implementor only when it is an axis frame; otherwise the
    // widget defaults answer.
    if (this.impl instanceof MxAxisFrame)
      return ((MxAxisFrame)this.impl).getView(index).getViewBounds();
    else return super.getViewBounds( index );
  }

  
  /**
   * @see MxWidget#getXAxisRange
   */
  @Override
  public MxAxisRange getXAxisRange( int axisIndex )
  {
    if (this.impl instanceof MxAxisFrame)
      return ((MxAxisFrame)this.impl).getXAxis(axisIndex).getRange();
    else 
      return super.getXAxisRange( axisIndex );
  }


  /**
   * @see MxWidget#getYAxisRange
   */
  @Override
  public MxAxisRange getYAxisRange( int axisIndex )
  {
    if (this.impl instanceof MxAxisFrame)
      return ((MxAxisFrame)this.impl).getYAxis(axisIndex).getRange();
    else 
      return super.getYAxisRange( axisIndex );
  }


}
