package com.gp.design.designer.dialogs;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxServerProperties;
import com.gp.api.styles.MxStandardConstants;
import com.gp.client.text.MxTextRenderer;
import com.gp.design.designer.DxMainFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DxAboutDialog extends JPanel
{
  /**
   * Static and shared with ILabel, which takes the 11-point font as its default.
   */
  private static Font Arial11 = new Font(MxResourceRepository.getDefaultFontFamily(), Font.PLAIN, 11);
  private static Font Arial14 = new Font(MxResourceRepository.getDefaultFontFamily(), Font.PLAIN, 14);

  /**
   * The logo's preferred size sets the heading height and the left edge of the edition text in
   * doLayout.
   */
  private JLabel logo = new JLabel(new ImageIcon(MxResourceRepository.getLogo(this)));
  private ILabel edit = new ILabel();
  private JLabel build = new JLabel();
  private ILabel area = new ILabel(MxResourceRepository.getResourceAsString("company_address"));
  private ILabel addr = new ILabel(MxResourceRepository.getResourceAsString("company_info"));
  /**
   * Keeps this permanent-license text unless init finds an evaluation key.
   */
  private JLabel plb = new JLabel(MxResourceRepository.getLocalString("%About.PermanentLicense", "License:"));
  private JLabel pid = new JLabel();
  private ILabel bull = new ILabel
    (MxResourceRepository.getResourceAsString("copyright_warning"));

  public DxAboutDialog()
  {
    // Same tint that ILabel paints behind its text, so the labels blend with the panel.
    setBackground(new Color(243,248,246));
    // border is a field initializer declared further down; instance fields are set before this
    // body runs, so it is not null here.
    setBorder(border);
    init();
    add(logo);
    add(area);
    add(addr);
    add(edit);
    add(pid);
    add(plb);
    add(bull);
    build.setFont(Arial11);
    edit.setFont(Arial14);
    edit.setForeground(Color.black);
    edit.renderer.setAlignH(MxStandardConstants.HAlignment.CENTER);
    edit.renderer.setAlignV(MxStandardConstants.VAlignment.MIDDLE);
    // build is never sized by doLayout, only moved, so its size is fixed here from its text and
    // its 11-point font.
    build.setSize(build.getPreferredSize());
    build.setHorizontalAlignment(SwingConstants.RIGHT);
    add(build);
    area.setFont(Arial11);
    // The two footer blocks stay on one line each, unlike ILabel's multiline default.
    area.renderer.setMultiline(false);
    addr.setFont(Arial11);
    addr.renderer.setMultiline(false);
    bull.setForeground(Color.black);
    area.setOpaque(false);
    addr.setOpaque(false);
  }

  /**
   * Places children absolutely. With a 300-pixel width and the 6-pixel border insets, bull gets
   * 300-12-16 = 272 pixels and area and addr each get (300-12-32)/2 = 128.
   */
  public void doLayout()
  {
    Insets insets = getInsets();
    logo.setLocation(insets.left, insets.top);
    logo.setSize(logo.getPreferredSize());
    int top = insets.top + logo.getHeight();
    int left = insets.left + logo.getWidth();
    // The edition heading fills the space right of the logo at the logo's height, and its renderer
    // centres the text in that box.
    edit.setBounds(left, insets.top, getWidth() - insets.right - left, logo.getHeight());
    build.setLocation(insets.left + 8, top + 2);
    top = top + build.getHeight() + 2;
    plb.setLocation(insets.left + 8, top + 8);
    plb.setSize(plb.getPreferredSize());
    pid.setLocation(insets.left + 16, top + 8 + plb.getHeight());
    pid.setSize(pid.getPreferredSize());
    bull.setLocation(insets.left + 8, top + 8 + pid.getHeight() + plb.getHeight() * 2);
    bull.setWidth(getWidth() - insets.left - insets.right - 16);
    // setWidth also sets each height from the wrapped text, which the next lines read to pin both
    // footers to the bottom.
    area.setWidth((getWidth() - insets.left - insets.right - 32) / 2);
    addr.setWidth((getWidth() - insets.left - insets.right - 32) / 2);
    area.setLocation(insets.left + 8, getHeight() - insets.top - insets.bottom - area.getHeight());
    addr.setLocation(
        getWidth() - insets.right  - addr.getWidth(),
        getHeight() - insets.top - insets.bottom - area.getHeight());
  }

  /**
   * Reports a fixed 300 by 300 size.
   */
  public Dimension getPreferredSize()
  {
    Insets insets = getInsets();
    Dimension dim = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
    dim.width = 300;
    dim.height = 300;
    return dim;
  }

  /**
   * Reads the license key through DxMainFrame.options, so that key must exist before this panel is
   * built.
   */
  private void init()
  {
    build.setText(new StringBuffer().append(MxResourceRepository.getLocalString("%About.Build", "Build: ")).append(MxResourceRepository.getBuild()).toString());
    edit.setText(new StringBuffer().append(DxMainFrame.options.licenseKey.getEdition()).append(" Edition ").append(MxServerProperties.VERSION).append(MxResourceRepository.getMinor()).toString());
    pid.setText(DxMainFrame.options.licenseKey.toString());
    // Status 2 switches the label to the evaluation text with the remaining day count; every other
    // status keeps the text from the field initializer.
    switch (DxMainFrame.options.licenseKey.status)
    {
      default:
        break;
      case 2:
        plb.setText(MxResourceRepository.formatLocalString("%About.EvaluationLicense", "License (% days left):", Integer.toString(DxMainFrame.options.licenseKey.getDaysLeft())));
    }
  }

  /**
   * Paints a black outer frame and a white frame one pixel inside it; the 6-pixel insets keep
   * children clear of both.
   */
  private Border border = new Border()
  {
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
      g.setColor(Color.black);
      g.drawRect(x, y, width - 1, height - 1);
      g.setColor(Color.white);
      g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    public Insets getBorderInsets(Component c)
    { return new Insets(6, 6, 6, 6); }

    public boolean isBorderOpaque()
    { return false; }
  };
  /**
   * Text component that hands wrapping, measuring and drawing to an MxTextRenderer, refreshing its
   * font metrics and width before each paint, resize and size query.
   */
  private static class ILabel extends JComponent
  {
    private final MxTextRenderer renderer = new MxTextRenderer();

    private ILabel()
    {
      renderer.setText("");
      renderer.setMultiline(true);
      setBackground(new Color(243,248,246));
      setForeground(Color.black);
      setFont(Arial11);
    }

    public ILabel(String text)
    {
      this();
      setText(text);
    }

    public void setText(String str)
    { renderer.setText(str); }

    public String getText()
    { return renderer.getText(); }

    /**
     * Fills the whole bounds first, then wraps the text to the current width and draws it inside
     * the insets.
     */
    public void paintComponent(Graphics g)
    {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(getForeground());
      Insets insets = getInsets();
      renderer.setFontMetrics(getFontMetrics(getFont()));
      renderer.setMaximumWidth(getWidth());
      renderer.compute();
      renderer.draw(g, insets.left, insets.top, getWidth(), getHeight());
    }

    /**
     * Wraps to the given width and sets the height the wrapped text needs, so getHeight reflects
     * the text afterwards.
     */
    public void setWidth(int width)
    {
      renderer.setFontMetrics(getFontMetrics(getFont()));
      renderer.setMaximumWidth(width);
      renderer.compute();
      setSize(width, renderer.requiredHeight());
    }

    /**
     * Uses the current width as the wrap limit, so the size depends on whether the component has
     * already been laid out.
     */
    public Dimension getPreferredSize()
    {
      renderer.setFontMetrics(getFontMetrics(getFont()));
      renderer.setMaximumWidth(getWidth());
      renderer.compute();
      return new Dimension(renderer.requiredWidth(), renderer.requiredHeight());
    }

    public Dimension getMinimumSize()
    { return getPreferredSize(); }

  }

}
