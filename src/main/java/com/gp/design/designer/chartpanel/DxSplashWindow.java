package com.gp.design.designer.chartpanel;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxReversedChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.styles.MxBackgroundStyle;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxSeriesStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.chart.MxDialChartStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.api.styles.chart.MxRadarChartStyle;
import com.gp.api.styles.chart.MxStatisticalChartStyle;
import com.gp.api.styles.chart.MxTableStyle;
import com.gp.api.styles.elements.MxPaletteStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.client.MxWidget;
import com.gp.client.awt.MxInsets;
import com.gp.client.decoration.MxDecorationRendererSupport;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.design.widget.dialog.GpDialog;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.border.Border;

/**
 * Window whose content pane is the animated SplashPanel; display and destroy start and stop that
 * panel's thread.
 */
public class DxSplashWindow extends JWindow
{
  private SplashPanel  panel              = new SplashPanel();  
  /**
   * Nothing in this class sets this flag to true, so the constructor skips the screen capture and
   * the panel takes the paintWithoutBackground path.
   */
  private boolean      useTransparentWindow = false;
  /**
   * Top-left corner that centres the window on the screen.
   */
  private final int    x;
  private final int    y;
  private final int    width;
  private final int    height;
  
  public DxSplashWindow()
  {
    this.setContentPane(panel);
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    width  = 420;
    height = 300;
    // For a 1920×1080 screen, x = 960 - 210 = 750 and y = 540 - 150 = 390.
    x = dim.width / 2 - width / 2;
    y = dim.height / 2 - height / 2;
    this.setBounds(x, y, width, height);  
    
    // The capture runs after setBounds and before setVisible, so it grabs what lies under the
    // final bounds rather than the splash itself.
    if (useTransparentWindow)
      panel.updateBackground(x, y, width, height); 
  }

  /**
   * The window is shown before the thread starts, so the first ticks repaint a visible component;
   * Thread.start may run only once, so a second call throws IllegalThreadStateException.
   */
  public void display()
  {
    this.setVisible(true);    
    panel.thread.start();
  }
  
  /**
   * The interrupt makes the sleeping run loop return, and nulling the field also ends its while
   * test; after this, display would fail because the thread field is null.
   */
  public void destroy()
  {
    panel.thread.interrupt();
    panel.thread = null;
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Painting component and its own ticker: run increments count and calls repaint, and
   * paintComponent picks one of two layouts depending on whether a background capture exists.
   */
  static class SplashPanel extends JComponent implements Runnable
  {
    private String release  = "Build: " + MxResourceRepository.getBuild();
    
    /**
     * Created unstarted with this panel as its Runnable; display or ain starts it.
     */
    private Thread thread   = new Thread(this);
    /**
     * Tick counter written by run and read during painting; it starts at 0, so the first
     * background paint builds both chart buffers.
     */
    private int    count    = 0;

    private Color blue      = new Color(0, 0, 128);    

    /**
     * One wrapper reused for every chart; each use binds a Graphics first and unbinds it
     * afterwards, so it keeps no context between paints.
     */
    private MxAWTGraphics mx = MxAWTGraphics.newGraphics();

    private Image logo = MxResourceRepository.getLogo(this);
    private Font font = new Font(MxResourceRepository.getDefaultFontFamily(), Font.PLAIN, 10);
    private final String copy;
    private final String version;

    /**
     * Decorated screen capture; null selects the hand-painted layout.
     */
    private Image background;
    /**
     * chartA is the buffer being revealed and chartB is the next chart being prepared; they swap
     * every 16 ticks.
     */
    private BufferedImage chartA;
    private BufferedImage chartB;
    /**
     * Chart rectangle inside the background image, set only by a successful updateBackground;
     * build needs cW and cH to be positive.
     */
    private int cX;
    private int cY;
    private int cW;
    private int cH;
    
    
    public SplashPanel()
    {      
      // SplashBorder is declared further down, but instance field initialisers run before the
      // constructor body, so the border is already non-null here.
      this.setBorder(SplashBorder);
      
      // The current year, formatted as four digits, is passed as the argument for the key's
      // placeholder.
      this.copy = MxResourceRepository.formatLocalString("%Splash.Copyright",
                            "Copyright \u00a9 1999-% Example Corp. All rights reserved.",
                            new SimpleDateFormat("yyyy").format(new Date()));
      this.version = MxResourceRepository.formatLocalString("%Splash.Version",
                                                             "%",
                                                             MxResourceRepository.getResourceAsString("version"));
    }
    
    protected void updateBackground(int x, int y, int width, int height)
    {
      
      try
      {
        // If the platform refuses the capture, background stays null and painting falls back to
        // paintWithoutBackground.
        background = new Robot().createScreenCapture(new Rectangle(x, y, width, height));
      }
      catch (AWTException ex)
      {
        background = null;
        return;
      }
      
      MxInsets insets = new MxInsets(12, 12, 12, 12);
      
      Graphics g = background.getGraphics();
      g.setColor(new Color(243, 248, 246));
      // Pixels outside the rounded rectangle keep the captured desktop, so the window looks
      // transparent at its edges; at width 420 the panel spans x 12 to 408.
      g.fillRoundRect(12, 12, width - 24, height - 24, 40, 40);
      g.drawImage(logo, 16, 16, null);
      g.setFont(font);
      g.setColor(Color.white);
      // The layout assumes the logo is already loaded; Image.getHeight returns -1 while the height
      // is still unknown.
      int logoHeight = logo.getHeight(null);
      int strHeight  = g.getFontMetrics().getHeight();
      g.fillRect(12, 16 + logoHeight, width - 24, height - logoHeight - 35 - strHeight);
      g.setFont(new Font(MxResourceRepository.getDefaultFontFamily(), Font.BOLD, 32));
      g.setColor(Color.lightGray);
      
      // The version is right-aligned 28 px from the right edge; redrawing it 2 px up-left in dark
      // green over the grey copy forms a drop shadow.
      int vw = g.getFontMetrics().stringWidth(version);
      int vx = width - 28 - vw;      
      int vy = 28 + logoHeight / 2;
      g.drawString(version, vx, vy);
      g.setColor(new Color(0, 90, 0));
      g.drawString(version, vx - 2, vy - 2);
      
      g.setFont(font);
      g.setColor(Color.blue);
      // The baseline is lifted by the descent so that descenders end 16 px above the bottom.
      g.drawString(copy, 24, height - 16 - g.getFontMetrics().getDescent());
      
      g.drawLine(12, 15 + logoHeight, width - 12, 15 + logoHeight);
      g.drawLine(12, height - 19 - strHeight, width - 12, height - 19 - strHeight);

      MxAWTGraphics mx2 = MxAWTGraphics.newGraphics(g);
      // Gradient oval frame drawn over the full window bounds, using the same 12 px margin and 40
      // px arc as the rounded panel.
      new MxDecorationRendererSupport(insets, 
                                    0, 0, width, height, 
                                    40, 
                                    new Color(14084339), 
                                    Color.black).drawGradientOvalRect(mx2);
      g.dispose();
      
      // With width 420, height 300, logo 50 and text 13: cX 12, cY 66, cW 394, cH 300 - 50 - 13 -
      // 36 = 201.
      cX = 12;
      cY = 16 + logoHeight;
      cW = width - 26;
      cH = height - logoHeight - strHeight - 36;
    }
    
    /**
     * Lazily allocates a cW×cH ARGB buffer; a new one starts fully transparent. A non-null buffer
     * is drawn into in place and returned as the same object, so callers can ignore the result
     * when passing chartB.
     */
    private BufferedImage build(BufferedImage bi, MxWidget widget)
    {
      if (bi == null)
        bi = new BufferedImage(cW, cH, BufferedImage.TYPE_INT_ARGB);
      
      if (widget != null)
      {
        Graphics2D g = (Graphics2D)bi.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, cW, cH);
        mx.setGraphics(g);
        // The widget is laid out at the buffer origin; the cX, cY offset is applied later, when
        // the buffer is drawn.
        widget.setBounds(0, 0, cW, cH);
        // A transparent chart background lets the decorated capture show around the chart's
        // elements.
        widget.style.background.type = MxBackgroundStyle.BackgroundPaint.TRANSPARENT;

        widget.draw(mx);
        mx.setGraphics(null);
        g.dispose();
      }

      return bi;
    }
    
    protected void paintComponent(Graphics g)
    {
      if (background != null)
      {
        g.drawImage(background, 0, 0, null);
        // The captured image is painted first on each frame, so the partly revealed chart on top
        // never leaves traces from earlier frames.
        paintWithBackground((Graphics2D)g);
      }
      else
        paintWithoutBackground((Graphics2D)g);
    }
    
    /**
     * Shows chartA through a tile mask and rotates the buffers every 16 ticks. At 100 ms per tick,
     * each chart takes about 1.6 s to appear.
     */
    private void paintWithBackground(Graphics2D g)
    {
      // The first call gives chartA an empty buffer and prepares a pie in chartB; the swap just
      // below then puts the pie on screen.
      if (count == 0)
      {
        chartA = build(chartA, null);
        chartB = build(chartB, cutePieChart());
      }
      
      if (count % 16 == 0)
      {
        BufferedImage bi = chartA;
        chartA = chartB;
        chartB = bi;
      
        // Trace: at tick 0 the pie shows and a gauge is queued; at 16 the gauge shows and a pie is
        // queued; at 32, 48 and 64 pies show; at 80 the gauge shows again, once every 64 ticks.
        switch (count / 16 % 4)
        {
                  case 0:
                    build(chartB, gaugeChart());
                    break;
                  default:
                    build(chartB, cutePieChart());
        }
      }
      
      // Copied into a final local so that the anonymous filter can read the tick value of this
      // frame.
      final int c = count;
      // reveals the chart in 16x16 tiles that grow with the counter
      RGBImageFilter filter = new RGBImageFilter() 
              {
                public int filterRGB(int x, int y, int rgb)
                {
                  // At c%16 == 0 only the 2×2 corner of each tile is kept (x%16 in 0..1); at 14 or
                  // 15 the threshold reaches 15 or 16 and every pixel passes. Masked pixels become
                  // 0, which is fully transparent.
                  return (x % 16 <= c % 16 + 1 && y % 16 <= c % 16 + 1) ? rgb : 0;
                }
              };
      
      // A new filtered image is built on every frame and placed at the chart rectangle's origin.
      g.drawImage(this.createImage(new FilteredImageSource(chartA.getSource(), filter)), cX, cY, null);      
    }
    
    /**
     * Layout used when no capture exists: every element is painted on each repaint inside the 4 px
     * border insets, and the chart comes straight from getStyle.
     */
    protected void paintWithoutBackground(Graphics2D g)    
    {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
      
      Insets insets   = this.getInsets();
      
      //border
      g.setColor(blue);
      // SplashBorder paints nothing, so this blue fill is what shows in the 4 px inset strip
      // around the content.
      g.fillRect(0, 0, 
                getWidth(), 
                getHeight());
      
      g.setFont(font);
      g.setColor(new Color(243, 248, 246));
      g.fillRect(insets.left, insets.top, 
                 getWidth() - insets.left - insets.right, 
                 getHeight() - insets.top - insets.bottom);
      int logoHeight = logo.getHeight(null);
      int strHeight  = g.getFontMetrics().getHeight();

      g.setColor(Color.white);
      // White band under the logo; at 300 px height with 4 px insets it is 300 - L - 8 - 3 - S
      // tall, where L is the logo height and S is the text height.
      g.fillRect(insets.left, 
                 insets.top + logoHeight, 
                 getWidth() - insets.left - insets.right, 
                 getHeight() - logoHeight - insets.top - insets.bottom - 3 - strHeight);
      g.drawImage(logo, insets.left + 2, insets.top, null);

      Font font2 = new Font(MxResourceRepository.getDefaultFontFamily(), Font.BOLD, 32);
      g.setFont(font2);
      
      
      g.setColor(Color.lightGray);
      int vw = g.getFontMetrics().stringWidth(version);
      // Right-aligns the version 6 px inside the right inset; the green copy drawn 2 px up-left
      // gives it a shadow.
      int vx = getWidth() - insets.right - 6 - vw;
      int vy = insets.top + logoHeight / 2 + 12;
      g.drawString(version, vx, vy);

      g.setFont(font2);
      g.setColor(new Color(0, 90, 0));
      g.drawString(version, vx - 2, vy - 2);

      g.setFont(font);
      g.setColor(Color.lightGray);
      // Two-pixel bevel: light grey on the left and top edges, a lighter grey (220) on the right
      // and bottom.
      g.drawLine(insets.left, insets.top, insets.left, getHeight() - insets.bottom - 1);
      g.drawLine(insets.left + 1, insets.top, insets.left + 1, getHeight() - insets.bottom - 1);
      g.drawLine(insets.left, insets.top, getWidth() - insets.right - 1, insets.top);
      g.drawLine(insets.left, insets.top + 1, getWidth() - insets.right - 1, insets.top + 1);

      g.setColor(new Color(220, 220, 220));
      g.drawLine(getWidth() - insets.right - 1, insets.top, 
                 getWidth() - insets.right - 1, getHeight() - insets.bottom - 1);
      g.drawLine(getWidth() - insets.right - 2, insets.top + 1, 
                 getWidth() - insets.right - 2, getHeight() - insets.bottom - 1);
      g.drawLine(insets.left, getHeight() - insets.bottom - 1, 
                 getWidth() - insets.right - 1, getHeight() - insets.bottom - 1);
      g.drawLine(insets.left + 1, getHeight() - insets.bottom - 2, 
                 getWidth() - insets.right - 1, getHeight() - insets.bottom - 2);

      g.setColor(Color.blue);
      insets.top += logoHeight;
      insets.bottom += 3;
      g.drawString(copy, 
                   insets.left + 4, 
                   getHeight() - insets.bottom - g.getFontMetrics().getDescent());
      
      insets.bottom += strHeight;
      
      g.setColor(Color.blue);
      g.drawLine(insets.left, 
                 insets.top - 1, 
                 getWidth() - insets.right, 
                 insets.top - 1);
      
      g.drawLine(insets.left, 
                 getHeight() - insets.bottom, 
                 getWidth() - insets.right, 
                 getHeight() - insets.bottom);
      
      // For 420×300 with 4 px insets: x 6, y 4 + L, width 420 - 8 - 4 = 408, height 300 - (4 + L)
      // - (7 + S).
      drawChart(g,                 
                insets.left + 2,                 
                insets.top,                
                getWidth() - insets.left - insets.right - 4, 
                getHeight() - insets.top - insets.bottom);      
    }
    
    /**
     * Builds a new widget for the current tick on every paint and draws it straight onto the
     * panel's Graphics through the shared wrapper.
     */
    private void drawChart(Graphics2D g, int x, int y, int width, int height)
    {
      mx.setGraphics(g);
      MxWidget widget = getStyle(count);
      widget.setBounds(x, y, width, height);
      widget.style.background.type = MxBackgroundStyle.BackgroundPaint.TRANSPARENT;
      widget.draw(mx);
      mx.setGraphics(null);
    }
    
    /**
     * The parameter shadows the field. At 3 s per tick each chart type stays 3 s: 0 gauge, 1 pie,
     * 2 bar, 3 area/bar, 4 radar, 5 histogram, then back to the gauge at 6.
     */
    private MxWidget getStyle(int count)
    {
      switch (count % 6)
      {
        case 0: return gaugeChart();
        case 1: return cutePieChart();
        case 2: return cuteBarChart();
        case 3: return funny3DBarArea(count);
        case 4: return cuteRadar();
        default: return cuteHistogram();
      }
    }
    
    /**
     * Doughnut used by both paint paths, with inside labels, shadows, grow morph and no legend.
     */
    private MxWidget cutePieChart()
    {
      MxPieChartStyle style = new MxPieChartStyle();
      style.depth = MxPieChartStyle.Depth.DOUBLE;
      style.type = MxPieChartStyle.Type.DOUGHNUT;
      style.isLeveled = true;
      style.angle = 226;
      style.dataLabels.placement = MxDataLabelStyle.Placement.INSIDE;
      style.elements.drawOutline = false;
      style.elements.drawShadow = true;
      style.elements.morph.morph = MxMorphStyle.MorphStyle.GROW;
      style.paint.palette = MxPaletteStyle.SUNBURN;
      style.paint.paint = MxElementStyle.Paint.PLAIN;
      style.paint.isVertical = true;
      style.paint.min = 52;
      style.paint.max = 100;
      style.legend.isVisible = false;
      
      return DxChartGalleryBuilder.newComponent(style, new MxSampleChartModel(2, 5));
    }
    
    /**
     * Stacked flat bars on a y scale fixed at 0 to 450, with a grid data table in 10 pt Arial, a
     * two-line title at top left and the legend at bottom left.
     */
    private MxWidget cuteBarChart()
    {
      MxFrameChartStyle style = new MxFrameChartStyle();
      style.is3D = false;
      style.frame.xDepth = 12;
      style.frame.yDepth = 11;
      style.yAxis.scaleMin = "0";
      style.yAxis.scaleMax = "450";
      style.elements.place = MxElementStyle.Place.STACKED;
      style.elements.drawShadow = true;
      style.elements.morph.morph = MxMorphStyle.MorphStyle.GROW;

      style.paint.palette = MxPaletteStyle.PASTEL;
      style.paint.isVertical = true;
      style.paint.min = 47;
      style.paint.max = 83;      
      style.table.isVisible = true;
      style.title.font = new Font("Arial", Font.BOLD, 10);
      MxTableStyle.LabelDecoration colLabels = style.table.colLabels;
      MxTableStyle.LabelDecoration rowLabels = style.table.rowLabels;
      MxTableStyle.CellDecoration cells      = style.table.cells;
      Font font = new Font("Arial", Font.PLAIN, 10);
      cells.font = font;
      rowLabels.font = font;
      colLabels.font = font;      
      style.font = font;      
      style.table.decoration.style = MxStandardConstants.Decoration.SHADOW;
      style.legend.placement = MxStandardConstants.Placement.LEFT;
      style.table.border = MxTableStyle.TableBorder.GRID;
      style.legend.valign = MxStandardConstants.VAlignment.BOTTOM;
      style.title.valign = MxStandardConstants.VAlignment.TOP;
      style.title.placement = MxStandardConstants.Placement.LEFT;
      style.title.text.value = "Acme\nInc";
      style.insets.bottom = 3;
      style.insets.top = 3;
      style.insets.right = 3;
      style.insets.left = 3;
      
      return DxChartGalleryBuilder.newComponent(style, new MxSampleChartModel(3, 5));
    }
        
    /**
     * Curved lines on a flat frame with the left axis at the back, horizontal strips and a pale
     * frame background.
     */
    private MxWidget cuteLineChart()
    {
      MxFrameChartStyle style = new MxFrameChartStyle();
      style.is3D = false;
      style.frame.xDepth = 3;
      style.frame.yDepth = 1;
      style.frame.leftAxisPlacement = MxFrameStyle.AxisPlacement.BACK;
      style.frame.isHStripVisible = true;
      style.frame.background.minColor = new Color(253, 254, 246);

      style.elements.place = MxElementStyle.Place.DEFAULT;
      style.elements.shape = MxElementStyle.Shape.CURVE;
      style.elements.drawShadow = true;
      style.elements.morph.morph = MxMorphStyle.MorphStyle.GROW;
      
      return DxChartGalleryBuilder.newComponent(style, new MxSampleChartModel(2, 5));
    }
    
    /**
     * Stacked cut-pyramid shapes on a tilted transparent frame, with axes, grid and legend hidden.
     */
    private MxWidget cutePyramid()
    {
      MxFrameChartStyle style = new MxFrameChartStyle();
      style.frame.xDepth = -29;
      style.frame.yDepth = 11;
      style.frame.xTilt = 18;
      style.frame.type = MxFrameStyle.FrameDecoration.NONE;
      style.frame.isHGridVisible = false;
      style.frame.background.type = MxBackgroundStyle.BackgroundPaint.TRANSPARENT;
      
      style.xAxis.isVisible = false;
      style.yAxis.isVisible = false;
      style.yAxis.labelFormat.pattern = "#,##0.###";
      style.yAxis.parseFormat.pattern = "#,##0.###";
      style.yAxis.titleStyle.isVisible = false;
      style.legend.isVisible = false;

      style.elements.place = MxElementStyle.Place.STACKED;
      style.elements.shape = MxElementStyle.Shape.PYRAMIDCUT;
      style.elements.drawOutline = false;
      style.elements.morph.morph = MxMorphStyle.MorphStyle.GROW;
      
      style.paint.palette = MxPaletteStyle.FIESTA_TRANSLUENT;
      style.paint.paint = MxElementStyle.Paint.PLAIN;
      style.paint.isVertical = true;
      
      return DxChartGalleryBuilder.newComponent(style, new MxSampleChartModel(5, 1));
    }
    
    private MxWidget cuteRadar()
    {
      MxRadarChartStyle style = new MxRadarChartStyle();
      style.axis.isVisible = false;
      style.legend.placement = MxStandardConstants.Placement.RIGHT;
      style.legend.decoration.style = MxStandardConstants.Decoration.FRAMETOPBOTTOM;
      style.legend.decoration.foreColor = new Color(0, 128, 255, 144);
      
      style.elements.drawOutline = false;
      style.elements.drawShadow = true;
      
      style.paint.palette = MxPaletteStyle.TRANSLUENT;
      style.paint.paint = MxElementStyle.Paint.PLAIN;
      
      // The sample model is wrapped in MxReversedChartModel before it is handed to the radar.
      return DxChartGalleryBuilder.newComponent(style, new MxReversedChartModel(new MxSampleChartModel(5, 3)));
    }
    
    /**
     * Statistical chart on a category x axis with integer labels; series 0 and 1 get explicit
     * colours, and the FIESTA palette colours the rest.
     */
    private MxWidget cuteHistogram()
    {
      MxStatisticalChartStyle style = new MxStatisticalChartStyle();
      style.gridStyle = MxStatisticalChartStyle.GridStyle.UNIT;
      style.xAxis.type = MxAxisStyle.ScaleType.CATEGORY;      
      style.xAxis.labelFormat.style = MxFormatStyle.Style.INTEGER;
      style.xAxis.labelFormat.pattern = "#,##0.###";
      style.xAxis.parseFormat.pattern = "#,##0.###";
      style.legend.isVisible = false;
      style.elements.drawShadow = true;
      
      MxSeriesStyle series0 = new MxSeriesStyle();
      series0.paint.color = new Color(0xcc6600);
      style.elements.series.set(1, series0);
      MxSeriesStyle series = new MxSeriesStyle();
      series.paint.color = new Color(0x7af4d8);
      style.elements.series.set(0, series);
      style.table.cellSpacing = 4;
      style.table.cellPadding = 0;

      style.paint.palette = MxPaletteStyle.FIESTA;
      style.paint.paint = MxElementStyle.Paint.PLAIN;
      
      return DxChartGalleryBuilder.newComponent(style, new MxSampleChartModel(1, 100));
    }

    /**
     * Whole-chart morphing is off and shapes default to areas, while series 1 is overridden as
     * bars that grow column by column.
     */
    private MxWidget funny3DBarArea(int count)
    {
      MxFrameChartStyle style = new MxFrameChartStyle();
      style.frame.xDepth = 13;
      style.frame.yDepth = 16;
      style.frame.xTilt = 25;
      style.frame.type = MxFrameStyle.FrameDecoration.THICK;
      
      style.yAxis.scaleMin = "0";
      
      style.elements.place = MxElementStyle.Place.DEFAULT;
      style.elements.shape = MxElementStyle.Shape.AREA;
      style.elements.drawOutline = false;
      style.elements.morph.stage = MxMorphStyle.MorphStage.NONE;
      
      MxSeriesStyle series = new MxSeriesStyle();
      series.shape = MxElementStyle.Shape.BAR;
      series.morph.morph = MxMorphStyle.MorphStyle.GROW;
      series.morph.stage = MxMorphStyle.MorphStage.COLS;
      style.elements.series.set(1, series);

      style.paint.palette = MxPaletteStyle.MODERNTRANSLUENT;      
      style.paint.paint = MxElementStyle.Paint.LIGHT;
      style.paint.max = 52;
      
      style.insets.bottom = 3;
      style.insets.top = 3;
      style.insets.right = 3;
      style.insets.left = 3;
      style.frame.isHStripVisible = true;
      style.legend.isVisible = false;
      
      return DxChartGalleryBuilder.newComponent(style, new MxSampleChartModel(2, 5));
    }
    
    /**
     * Dial gauge showing the single value 54.3, with bar hand, LED-style label, block ticks and
     * two gradient edges.
     */
    private MxWidget gaugeChart()
    {
      Color outerMinColor = new Color(153, 153, 153);
      Color outerMaxColor = new Color(0, 0, 0);
      Color innerMinColor = new Color(0, 0, 0);
      Color innerMaxColor = new Color(153, 153, 153);
      
      MxGaugeChartStyle style = new MxGaugeChartStyle();
      style.axisPlacement = MxGaugeChartStyle.AxisPlacement.SEPARATE;
      style.font = new Font("Arial", Font.BOLD, 13);
    
      style.knobStyle.clipKnob = false;
      style.knobStyle.clipHand = false;
      style.knobStyle.paint.shadowColor = new Color(51, 51, 51);
      style.knobStyle.paint.minColor = new Color(153, 153, 153);
      style.knobStyle.paint.maxColor = new Color(102, 102, 102);

      style.handStyle.type = MxDialChartStyle.HandType.BAR;
      style.handStyle.placement = MxGaugeChartStyle.HandPlacement.TEXT;
      style.handStyle.width = 2;
      style.handStyle.paint.shadowOffsetX = -3;
      style.handStyle.paint.shadowOffsetY = -3;
      style.handStyle.paint.shadowColor = new Color(0, 0, 0);
      style.handStyle.paint.minColor = new Color(255, 255, 255);
      style.handStyle.paint.angle = 90;
      
      style.handStyle.dataLabel.font = new Font("Arial", Font.ITALIC, 12);
      style.handStyle.dataLabel.type = MxGaugeChartStyle.DataLabelType.LED7;
      style.handStyle.dataLabel.foreColor = new Color(0, 0, 0);
      style.handStyle.dataLabel.backColor = new Color(153, 153, 153);
      style.handStyle.dataLabel.edge = MxStandardConstants.Decoration.EMBOSS;
      style.handStyle.dataLabel.angle = -90;
      style.handStyle.dataLabel.ratio = 80;
      style.handStyle.dataLabel.pattern.value = "$(value)";
      style.handStyle.dataLabel.labelFormat.style = MxFormatStyle.Style.PATTERN;
      style.handStyle.dataLabel.labelFormat.pattern = "#,##0.00";      
      
      style.dialStyle.startAngle = 270;
      style.dialStyle.paint.minColor = new Color(51, 51, 51);
      style.dialStyle.paint.maxColor = new Color(102, 102, 102);
      style.dialStyle.paint.angle = 90;

      style.axisStyle.angleMargin = 40;
      style.axisStyle.outerMargin = 5;
      style.axisStyle.labelMargin = 4;
      style.axisStyle.limitMargin = 6;
      
      style.axisStyle.labelStyle.isMultiline = false;
      style.axisStyle.labelStyle.color = new Color(226, 255, 255);
      
      style.axisStyle.majorTick.shape = MxDialChartStyle.DialAxisMarkerStyle.BLOCK;
      style.axisStyle.majorTick.paint.shadowOffsetX = 2;
      style.axisStyle.majorTick.paint.shadowOffsetY = 2;
      style.axisStyle.majorTick.paint.shadowColor = new Color(0, 0, 0);
      
      style.axisStyle.minorTick.length = 2;
      style.axisStyle.minorTick.shape = MxDialChartStyle.DialAxisMarkerStyle.BLOCK;
      style.axisStyle.minorTick.paint.shadowOffsetX = 2;
      style.axisStyle.minorTick.paint.shadowOffsetY = 2;
      style.axisStyle.minorTick.paint.shadowColor = new Color(0, 0, 0);
      
      // Limit band from 70 to 100, widening from 4 to 14 px and shading blue to red; the 54.3
      // reading lies below it.
      MxGaugeChartStyle.Limit limit = new MxGaugeChartStyle.Limit();
      limit.minValue = 70.0F;
      limit.maxValue = 100.0F;
      limit.minWidth = 4;
      limit.maxWidth = 14;
      limit.paint.shadowOffsetX = -2;
      limit.paint.shadowColor = new Color(51, 51, 51);
      limit.paint.minColor = new Color(0, 0, 255);
      limit.paint.maxColor = new Color(255, 0, 0);
      style.axisStyle.limits.set(0, limit);
      
      style.edgeStyle.outerSide = 1;
      style.edgeStyle.innerSize = 2;
      style.edgeStyle.innerSide = 10;
      style.edgeStyle.outer.minColor = outerMinColor;
      style.edgeStyle.outer.maxColor = outerMaxColor;
      style.edgeStyle.outer.angle = 90;
      
      style.edgeStyle.inner.minColor = innerMinColor;
      style.edgeStyle.inner.maxColor = innerMaxColor;
      style.edgeStyle.inner.angle = 90;
      
      
      // One row with an empty name and one column named "2000" holding 54.3, one value per row.
      MxStandardChartModel model = new MxStandardChartModel();
      model.insertRow("", null, 0);      
      model.insertCol("2000", new double[]{ 54.3 }, 0);
      return DxChartGalleryBuilder.newComponent(style, model);
    }

    
    /**
     * Ticks until the thread field is nulled or the thread is interrupted; an interrupt during
     * sleep returns at once, ending the thread.
     */
    public void run()
    {
      while(thread != null)
      {
        // The slow 3 s tick changes the whole chart in the hand-painted layout; the 100 ms tick
        // below drives the tile reveal in the captured layout.
        if (background == null)
        {
          try
          {
            Thread.sleep(3000);
          }
          catch (InterruptedException ex)
          {
            return;
          }
          count++;
          repaint();
        }
        else
        {
          try
          {
            Thread.sleep(100);
          }
          catch (InterruptedException ex)
          {
            return;
          }
          count++;          
          repaint();
        }        
      }
    }

    /**
     * Paints nothing and reserves 4 px on every side; reporting itself opaque leaves the strip to
     * the panel's own fill.
     */
    private Border SplashBorder = new Border()
    {
      public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
      {
      }

      public Insets getBorderInsets(Component c)
      {
        return new Insets(4, 4, 4, 4);
      }

      public boolean isBorderOpaque()
      {
        return true;
      }
    };    
  }
  
  
  /**
   * Runs the panel by itself in a 420×300 dialog without a screen capture, so it shows the 3 s
   * hand-painted chart rotation.
   */
  public static void ain(String[] args)
  {
    SplashPanel panel = new SplashPanel();
    panel.setPreferredSize(new Dimension(420, 300));
    panel.thread.start();
    GpDialog.Open(null, panel, "", 100, 100);
  }  
}
