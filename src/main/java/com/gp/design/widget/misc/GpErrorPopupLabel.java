package com.gp.design.widget.misc;

import com.gp.design.widget.popup.GpPopupWindow;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 * A one-line label for error messages, in red. A message longer than the label, or of several
 * lines, shows its first line; clicking the label opens the whole message in a popup, and the
 * tooltip holds it too.
 */
public class GpErrorPopupLabel extends JLabel {
  private String message = "";
  private final GpPopupWindow popup = new GpPopupWindow();
  private final JTextArea area = new JTextArea();

  public GpErrorPopupLabel() {
    setForeground(Color.red);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setForeground(Color.red);
    JScrollPane pane = new JScrollPane(area);
    pane.setBorder(new EtchedBorder());
    popup.add(pane);
    // Enabled so processMouseEvent runs with no mouse listener added.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  /**
   * Sets the message; null or "" clears it and closes the popup.
   */
  public void setText(String text) {
    message = text == null ? "" : text;
    // The JLabel constructor calls setText before the fields are set.
    if (popup == null) {
      super.setText(message);
      return;
    }
    int nl = message.indexOf('\n');
    // A multi-line message shows its first line followed by " ...".
    super.setText(nl < 0 ? message : message.substring(0, nl) + " ...");
    // HTML, so the tooltip keeps the line breaks. The message's <, > and & are escaped so they are
    // not read as markup.
    setToolTipText(message.length() == 0 ? null : toHtml(message));
    if (message.length() == 0) popup.hidePopup();
  }

  private static String toHtml(String s) {
    StringBuffer sb = new StringBuffer("<html>");
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '\n': sb.append("<br>"); break;
        default: sb.append(c);
      }
    }
    return sb.append("</html>").toString();
  }

  protected void processMouseEvent(MouseEvent e) {
    super.processMouseEvent(e);
    // Only presses count, and an empty message opens nothing.
    if (e.getID() != MouseEvent.MOUSE_PRESSED || message.length() == 0 || !isShowing()) return;
    // A second click closes the popup.
    if (popup.isVisible()) {
      popup.hidePopup();
      return;
    }
    area.setText(message);
    area.setCaretPosition(0);
    int w = Math.max(getWidth(), 240);
    // The area is given its width first, so its preferred height counts the wrapped lines. For
    // example, a 300 wide label gives an area 292 wide.
    area.setSize(w - 8, Short.MAX_VALUE);
    // At most 200 high; a longer message scrolls.
    int h = Math.min(area.getPreferredSize().height + 8, 200);
    popup.setPreferredSize(new Dimension(w, h));
    popup.setSize(w, h);
    // Above the label, which sits at the bottom of its pane.
    popup.showPopup(this, 0, -h);
  }
}
