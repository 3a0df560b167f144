package com.gp.design.widget.misc;

import com.gp.design.widget.popup.GpPopupWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * A small "?" button that shows a help text in a popup: setTitle gives the popup's heading and
 * setText the help itself (HTML when it starts with a tag, plain text otherwise). The popup opens
 * above the button, which sits at the bottom of the window.
 */
public class GpHelpPopupButton extends JPanel implements ActionListener {
  private static final int POPUP_WIDTH = 320, POPUP_HEIGHT = 240;

  private final JButton button = new JButton("?");
  private final GpPopupWindow popup = new GpPopupWindow();
  private final JLabel heading = new JLabel();
  private final JEditorPane body = new JEditorPane();
  private String text;

  public GpHelpPopupButton() {
    super(new GridLayout(1, 1));
    button.setMargin(new Insets(0, 0, 0, 0));
    // Pressing the button does not take keyboard focus from the component being edited.
    button.setFocusable(false);
    button.addActionListener(this);
    add(button);

    body.setEditable(false);
    heading.setBorder(new EmptyBorder(2, 4, 2, 4));
    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(new EtchedBorder());
    content.add(heading, BorderLayout.NORTH);
    content.add(new JScrollPane(body), BorderLayout.CENTER);
    popup.add(content);
    // Both the size and the preferred size are fixed, because the placement in actionPerformed
    // relies on POPUP_WIDTH and POPUP_HEIGHT.
    popup.setPreferredSize(new Dimension(POPUP_WIDTH, POPUP_HEIGHT));
    popup.setSize(POPUP_WIDTH, POPUP_HEIGHT);
  }

  public void setTitle(String title) {
    heading.setText(title);
    button.setToolTipText(title);
  }

  /**
   * Sets the help text; an open popup shows the new one.
   */
  public void setText(String text) {
    this.text = text;
    boolean html = text != null && text.trim().startsWith("<");
    body.setContentType(html ? "text/html" : "text/plain");
    body.setText(text == null ? "" : text);
    // Shows the start of the text instead of where setText left the caret.
    body.setCaretPosition(0);
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    button.setEnabled(b);
    if (!b) popup.hidePopup();
  }

  public void setVisible(boolean b) {
    super.setVisible(b);
    if (!b && popup != null) popup.hidePopup();
  }

  public void actionPerformed(ActionEvent e) {
    // A second press closes the open popup.
    if (popup.isVisible()) {
      popup.hidePopup();
      return;
    }
    // Without text or while the button is not on screen, nothing opens. For a 20 pixel wide button
    // the popup's x offset is 20 - 320 = -300.
    if (text == null || !isShowing()) return;
    // Right-aligned with the button, just above it.
    popup.showPopup(this, getWidth() - POPUP_WIDTH, -POPUP_HEIGHT);
  }
}
