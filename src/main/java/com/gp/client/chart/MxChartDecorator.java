package com.gp.client.chart;

import com.gp.api.styles.MxLegendStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxElementDecorationRenderer;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Font;

/**
 * Renderer of title and legend in combination.
 */
public class MxChartDecorator
{

  private final MxWidgetStyle style;
  private final MxElementDecorationRenderer title;
  private final MxElementDecorationRenderer legend;

  private final MxRectangle bounds;
  private final Font titleFont;
  private final Font legendFont;
  private final MxLegendStyle legendStyle;

  /**
   * Title and legend are built once here; the legend exists only when its style is given, visible
   * and there are elements to show.
   */
  public MxChartDecorator(
    MxWidgetStyle style, 
    MxLegendStyle legendStyle, 
    MxRectangle bounds, 
    MxLegendElement[] elements)
  {
    this.style = style;
    if (style.title.text.isDefined())
      this.title = MxElementDecorationRenderer.getTitleRenderer(style);
    else
      this.title = null;

    if (legendStyle != null && legendStyle.isVisible && elements != null)
      this.legend =  MxElementDecorationRenderer.newLegendRenderer( 
        legendStyle,
        elements,
        style.foreground);
    else
      this.legend = null;
    
    // bounds is kept by reference, so layout shrinks the caller's rectangle in place.
    this.bounds = bounds;
    this.titleFont = (style.title.font != null) ? 
                                style.title.font : style.font;
    if (legendStyle != null)
    {
      this.legendFont = (legendStyle.font != null) ? 
                                legendStyle.font : style.font;
      this.legendStyle = legendStyle;
    }
    else
    {
      // A null legend style leaves no legend font; this is consistent because the legend is null
      // as well then.
      this.legendFont = null;
      this.legendStyle = null;
    }
    
  }

  /**
   *
   * @param g MxGraphics
   */
  public void paint( MxGraphics g)
  {

    if (this.title != null)
    {
      g.setFont(titleFont);
      title.paint(g);
    }
    
    if (this.legend != null)
    {
      g.setFont(legendFont);
      legend.paint(g);
    }
  }
  
  /**
   * Lays out title and legend and shrinks the bounds by their insets.
   */
  public void layout( MxGraphics g)
  {
    // With a single decoration it takes the whole area and its insets come off bounds; with none,
    // bounds stays unchanged.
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
    if (legendStyle.placement == style.title.placement)
    {
      if (legendStyle.placement.isHorizontal())
      {
        if (legendStyle.halign.isOppositeTo( style.title.halign) )
        {
          layoutTogetherH( g );
          return;
        }
      }
      else
      {
        if (legendStyle.valign.isOppositeTo( style.title.valign) )
        {
          layoutTogetherV( g );
          return;
        }
      }
    }

    // Title first and legend in the rest, so their strips never overlap.
    title.layout( g.getFontMetrics(titleFont), bounds, 0,0);
    title.getInsets().inset(bounds);

    legend.layout( g.getFontMetrics(legendFont), bounds, 0,0);
    legend.getInsets().inset(bounds);

    // when horisonatal positions are different and these places
    // are nearest ones, make title to check for overlaping first;
    if (legendStyle.placement.isHorizontal()
          != style.title.placement.isHorizontal())
    {
      if (style.title.placement.isVertical())
      {
        // On crossing borders at the same end, a title no taller than the legend gives its room
        // back, the legend's strip already covering it.
        if ( ( (style.title.valign == MxStandardConstants.VAlignment.TOP)
               == (legendStyle.placement == MxStandardConstants.Placement.TOP) )
            && ( title.getHeight() <= legend.getHeight()) )
          title.getInsets().unset(bounds);
      }
      else
      {
        if ( ( (style.title.halign == MxStandardConstants.HAlignment.LEFT)
               == (legendStyle.placement == MxStandardConstants.Placement.LEFT) )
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
    
    // One third of the height for the title and the rest for the legend, only to get the preferred
    // sizes; height 90 gives 30 and 60.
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
    
    // The area left for the chart is the narrower width, starting at the further right left edge.
    bounds.width = Math.min(titleBounds.width, legendBounds.width);
    
    bounds.x = Math.max(titleBounds.x, legendBounds.x);
  }
  
  /**
   * Places title and legend on the same border, without
   * overlaping them along the vertical direction.
   * Actually, suitable only if horizontal configuration
   * assumed.
   */
  private void layoutTogetherH( MxGraphics g )
  {
    MxRectangle titleBounds = new MxRectangle(bounds);
    MxRectangle legendBounds = new MxRectangle(bounds);
    
    // One third of the width for the title, e.g. width 300 gives 100 and 200 to the legend, before
    // the preferred sizes are known.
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
        titleBounds.x = legendBounds.x + legendBounds.width - titleBounds.width;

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
    
    // The area left keeps the smaller height, starting at the lower top edge of the two.
    bounds.height = Math.min(titleBounds.height, legendBounds.height);
    
    bounds.y = Math.max(titleBounds.y, legendBounds.y);
  }


}
