/*
 * Checks that MxLookAndFeel installs its own UI delegates and paints with the colours of a
 * DxMetalScheme built from DxOptions. The test replaces the process-wide Metal theme and look and
 * feel, builds a frame on the event thread, paints its content into an image and samples pixels,
 * then restores both globals in finally so later tests keep theirs.
 */
package com.gp.design.lnf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.design.designer.dialogs.DxMetalScheme;
import com.gp.design.designer.options.DxOptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.junit.jupiter.api.Test;

/** The designer's look and feel with its options' colour scheme */
class LookAndFeelTest {

  @Test
  void controlsPaintInTheDesignersLookAndScheme() throws Exception {
    // Both are saved because setCurrentTheme and setLookAndFeel change state for the whole
    // process.
    LookAndFeel previous = UIManager.getLookAndFeel();
    MetalTheme previousTheme = MetalLookAndFeel.getCurrentTheme();
    DxOptions options = new DxOptions();
    // A distinct secondary3 colour, so the panel colour sampled below can only come from these
    // options.
    options.gui.theme.secondary3 = new Color(0xD0E8D0);
    MetalLookAndFeel.setCurrentTheme(new DxMetalScheme(options));
    UIManager.setLookAndFeel(new MxLookAndFeel());
    JFrame[] frame = new JFrame[1];
    try {
      SwingUtilities.invokeAndWait(() -> {
        JToggleButton on = new JToggleButton("On", true);
        JToggleButton off = new JToggleButton("Off");
        JRadioButton radio = new JRadioButton("Radio", true);
        JComboBox combo = new JComboBox(new String[] {"one", "two"});
        JTable table = new JTable(new Object[][] {{"a", "1"}}, new Object[] {"Name", "Value"});
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Table", new JScrollPane(table));
        tabs.addTab("Other", new JLabel("other"));
        JPanel top = new JPanel(new FlowLayout());
        top.add(on);
        top.add(off);
        top.add(radio);
        top.add(combo);
        frame[0] = new JFrame("look and feel");
        frame[0].getContentPane().add(top, BorderLayout.NORTH);
        frame[0].getContentPane().add(tabs);
        frame[0].setBounds(0, 0, 500, 300);
        frame[0].setVisible(true);

        assertTrue(on.getUI() instanceof MxToggleButtonUI);
        assertTrue(radio.getUI() instanceof MxRadioButtonUI);
        assertTrue(combo.getUI() instanceof MxComboBoxUI);
        assertTrue(table.getTableHeader().getUI() instanceof MxTableHeaderUI);
        assertTrue(tabs.getUI() instanceof MxTabbedPaneUI);

        JComponent content = (JComponent) frame[0].getContentPane();
        // Painting the content into an offscreen image gives pixels that do not depend on the
        // screen or on other windows.
        BufferedImage image = new BufferedImage(content.getWidth(), content.getHeight(), BufferedImage.TYPE_INT_RGB);
        content.paint(image.getGraphics());
        // The panel background at 2,2, left of the first control, must be the scheme's secondary3.
        assertEquals(options.gui.theme.secondary3.getRGB(), pixel(image, content, top, 2, 2), "the scheme's control colour");
        assertEquals(Color.white.getRGB(), pixel(image, content, on, 5, 5), "a selected toggle's face");
        assertNotEquals(Color.white.getRGB(), pixel(image, content, off, 5, 5), "a toggle that is off");
        // Probes six pixels past the radio's left inset at half its height, where its dot is
        // drawn; a red channel below 128 means a dark dot.
        int dot = new Color(pixel(image, content, radio, radio.getInsets().left + 6, radio.getHeight() / 2)).getRed();
        assertTrue(dot < 128, "the selected radio's dot");
        JComponent header = table.getTableHeader();
        // Row 1 and a row a third down the header must differ, which a flat fill would not give.
        assertNotEquals(pixel(image, content, header, 3, 1), pixel(image, content, header, 3, header.getHeight() / 3), "the header's gradient");
      });
    } finally {
      SwingUtilities.invokeAndWait(() -> frame[0].dispose());
      MetalLookAndFeel.setCurrentTheme(previousTheme);
      UIManager.setLookAndFeel(previous);
    }
  }

  /**
   * Converts from the component's coordinates to the root's; OR with 0xFF000000 forces full alpha
   * so the value equals getRGB of an opaque Color.
   */
  private static int pixel(BufferedImage image, Component root, Component c, int x, int y) {
    Point p = SwingUtilities.convertPoint(c, x, y, root);
    return image.getRGB(p.x, p.y) | 0xFF000000;
  }
}
