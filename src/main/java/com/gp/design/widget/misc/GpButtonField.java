package com.gp.design.widget.misc;

import com.gp.MxResourceRepository;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.dialogs.DxFileChooser;
import com.gp.design.widget.ValueChangedEvent;
import com.gp.design.widget.ValueChangedListener;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.xml.util.XmlRegistry;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * A text field with a small "..." button at its right end. Pressing the button calls
 * buttonPressed, which here just tells the action listeners; the nested subclasses open a file
 * chooser, a font dialog or an indexed map editor instead and put the result in the field.
 */
public class GpButtonField extends JPanel implements ActionListener {
  protected final JTextField text = new JTextField();
  protected final JButton button = new JButton("...");
  /**
   * Raw list, null until the first listener is added.
   */
  private ArrayList actionListeners;

  public GpButtonField() {
    setLayout(null);
    button.setMargin(new Insets(0, 0, 0, 0));
    // Not focusable, so a press leaves the focus in the text field and does not end an edit by
    // focus loss.
    button.setFocusable(false);
    button.addActionListener(this);
    add(text);
    add(button);
  }

  public String getText() {
    return text.getText();
  }

  public void setText(String s) {
    text.setText(s);
    // Caret at the start, so a long text shows its beginning.
    text.setCaretPosition(0);
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    text.setEnabled(b);
    button.setEnabled(b);
  }

  public void setToolTipText(String tip) {
    super.setToolTipText(tip);
    text.setToolTipText(tip);
    button.setToolTipText(tip);
  }

  public void setFont(Font f) {
    super.setFont(f);
    // setFont runs in the JPanel constructor, before the fields are set.
    if (text != null) text.setFont(f);
  }

  public void addDocumentListener(DocumentListener l) {
    text.getDocument().addDocumentListener(l);
  }

  public synchronized void addActionListener(ActionListener l) {
    if (actionListeners == null) actionListeners = new ArrayList();
    // A null or already added listener is ignored, so each one is told once.
    if (l != null && !actionListeners.contains(l)) actionListeners.add(l);
  }

  public synchronized void removeActionListener(ActionListener l) {
    if (actionListeners != null) actionListeners.remove(l);
  }

  /**
   * Calls the action listeners on a copy of the list, so that they may add or remove listeners.
   */
  protected void fireActionEvent(String command) {
    ActionListener[] ls;
    synchronized (this) {
      if (actionListeners == null || actionListeners.isEmpty()) return;
      // The copy is taken under the lock and the listeners run outside it.
      ls = (ActionListener[]) actionListeners.toArray(new ActionListener[actionListeners.size()]);
    }
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
    for (int i = 0; i < ls.length; i++) ls[i].actionPerformed(e);
  }

  /**
   * The button's own action.
   */
  public void actionPerformed(ActionEvent e) {
    // A disabled field ignores the press even if the button still delivers it.
    if (e.getSource() == button && isEnabled()) buttonPressed();
  }

  /**
   * What the button does; by default the action listeners are told, with the field text as the
   * command.
   */
  protected void buttonPressed() {
    fireActionEvent(getText());
  }

  /**
   * Screen point just below the field, where the editing dialogs open.
   */
  protected Point getDialogLocation() {
    // getLocationOnScreen throws for a component not on screen, so a fixed point near the screen
    // corner is used instead.
    if (!isShowing()) return new Point(10, 10);
    Point p = getLocationOnScreen();
    return new Point(p.x, p.y + getHeight());
  }

  /**
   * The button is square, as high as the field, at its right end.
   */
  public void doLayout() {
    Insets i = getInsets();
    int w = getWidth() - i.left - i.right, h = getHeight() - i.top - i.bottom;
    // The button is as wide as it is high, but never wider than the field. For example, 120 by 20
    // with no insets gives the text 100 and the button 20 at x = 100.
    int bw = Math.min(h, w);
    text.setBounds(i.left, i.top, w - bw, h);
    button.setBounds(i.left + w - bw, i.top, bw, h);
  }

  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) return super.getPreferredSize();
    Dimension d = text.getPreferredSize();
    Insets i = getInsets();
    // An empty field would be a few pixels wide; ten columns of "W" are the least.
    int min = text.getFontMetrics(text.getFont()).charWidth('W') * 10;
    // The field height is added for the square button. For example, 'W' 8 wide and a field 20 high
    // gives 80 + 20 = 100, plus insets.
    return new Dimension(Math.max(min, d.width) + d.height + i.left + i.right, d.height + i.top + i.bottom);
  }

  public Dimension getMinimumSize() {
    if (isMinimumSizeSet()) return super.getMinimumSize();
    Dimension d = text.getMinimumSize();
    Insets i = getInsets();
    // As for the preferred size, the field height is added for the button.
    return new Dimension(d.width + d.height + i.left + i.right, d.height + i.top + i.bottom);
  }

  static String getDefaultText() {
    return MxResourceRepository.getLocalString("%Object.Default", "<default>");
  }

  /**
   * The kind of a file field that holds a folder, given to FileChooser as a null of this type;
   * its chooser is set up for folders by its owner.
   */
  public static class Directory {
  }

  /**
   * A file name field whose button opens a DxFileChooser. A chosen file, Enter in the field, or
   * leaving the field with a changed text, tell the ValueChangedListeners.
   */
  public static class FileChooser extends GpButtonField {
    private final MxFileFilter[] filters;
    private final DxFileChooser chooser;
    private boolean readMode;
    private String lastValue = "";
    private ArrayList valueListeners;

    /**
     * A file field using the shared DxFileChooser.
     *
     * @param filters the file types offered, or null for the chooser's own filters
     */
    public FileChooser(MxFileFilter[] filters) {
      this(filters, null);
    }

    /**
     * @param kind    what the field holds: the MxFileFilter[] of the file types offered, or null
     *                to use the chooser as it is set up
     * @param chooser the chooser the button opens; null uses the shared DxFileChooser
     */
    public FileChooser(Object kind, DxFileChooser chooser) {
      // Only null or an MxFileFilter[] pass. A Directory instance throws, so a folder field passes
      // a null of that type.
      this.filters = kind instanceof MxFileFilter[] ? (MxFileFilter[]) kind : null;
      if (kind != null && filters == null)
        throw new IllegalArgumentException("MxFileFilter[] expected: " + kind);
      this.chooser = chooser;
      text.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          commit();
        }
      });
      text.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
          // A temporary focus loss, as to a popup, does not commit.
          if (!e.isTemporary()) commit();
        }
      });
    }

    /**
     * In read mode the chosen file must exist (a file to load); otherwise a new name is
     * accepted too.
     */
    public void setReadMode(boolean readMode) {
      this.readMode = readMode;
    }

    /**
     * Sets the text without telling the listeners: only the user's changes are events.
     */
    public void setText(String s) {
      // Null is kept as "", so commit never compares with null.
      super.setText(s == null ? "" : s);
      // The new text counts as already heard of, so a later commit without an edit sends nothing.
      lastValue = getText();
    }

    public synchronized void addValueChangedListener(ValueChangedListener l) {
      if (valueListeners == null) valueListeners = new ArrayList();
      if (l != null && !valueListeners.contains(l)) valueListeners.add(l);
    }

    public synchronized void removeValueChangedListener(ValueChangedListener l) {
      if (valueListeners != null) valueListeners.remove(l);
    }

    protected void fireValueChanged() {
      ValueChangedListener[] ls;
      synchronized (this) {
        if (valueListeners == null || valueListeners.isEmpty()) return;
        ls = (ValueChangedListener[]) valueListeners.toArray(new ValueChangedListener[valueListeners.size()]);
      }
      ValueChangedEvent e = new ValueChangedEvent(this, getText());
      for (int i = 0; i < ls.length; i++) ls[i].valueChanged(e);
    }

    /**
     * Tells the listeners when the text differs from the last value they heard of.
     */
    private void commit() {
      String t = getText();
      // An unchanged text, including one put by setText, sends no event.
      if (t.equals(lastValue)) return;
      lastValue = t;
      fireValueChanged();
    }

    /**
     * Opens the chooser on the current text; an approved file replaces the text. With file
     * filters the chooser offers them, for a file to load in read mode and for any name
     * otherwise; without, the chooser is shown as its owner set it up, through its invoke().
     */
    protected void buttonPressed() {
      DxFileChooser fc = chooser != null ? chooser : DxFileChooser.getDefaultInstance();
      String t = getText();
      // Empty text opens the chooser with no file selected.
      File current = t == null || t.length() == 0 ? null : new File(t);
      File sel;
      if (filters != null) {
        if (readMode) fc.setMustExist(true);
        sel = readMode ? fc.getFileToLoad(getTopLevelAncestor(), filters, current)
                       : fc.getFileToAccept(getTopLevelAncestor(), filters, current);
      } else {
        fc.setSelectedFile(current);
        sel = fc.invoke();
      }
      if (sel != null) {
        // A chooser that already put its own text in the field (a path made relative, say)
        // keeps it.
        if (getText().equals(t == null ? "" : t)) super.setText(sel.getPath());
        commit();
      }
      // The action listeners are told even when the chooser was cancelled.
      fireActionEvent(getText());
    }
  }

  /**
   * A font field: it shows the font as text and its button opens the font dialog. The action
   * listeners are told when a different font is chosen. A null font means the default one.
   */
  public static class FontChooser extends GpButtonField {
    private Font font;

    public FontChooser() {
      text.setEditable(false);
      setModelFont(null);
    }

    public Font getModelFont() {
      return font;
    }

    public void setModelFont(Font f) {
      font = f;
      // A null font shows the localized default text.
      setText(f == null ? getDefaultText() : XmlRegistry.toString(f));
    }

    protected void buttonPressed() {
      Point p = getDialogLocation();
      Font f = GpDialog.EditFont(this, font, p.x, p.y);
      // Same font, both null or equal, so no event is sent.
      if (f == font || (f != null && f.equals(font))) return;
      setModelFont(f);
      fireActionEvent(getText());
    }
  }

  /**
   * An indexed map field: it shows the map as text and its button opens the map editor, which
   * changes the map in place. The action listeners are told when the editor is closed.
   */
  public static class IndexedMapField extends GpButtonField {
    private MxIndexedMap model;

    public IndexedMapField() {
      text.setEditable(false);
      setModel(null);
    }

    public MxIndexedMap getModel() {
      return model;
    }

    public void setModel(MxIndexedMap map) {
      model = map;
      setText(map == null ? getDefaultText() : map.toString());
    }

    protected void buttonPressed() {
      // With no map the button does nothing.
      if (model == null) return;
      Point p = getDialogLocation();
      GpDialog.EditIndexedMap(this, model, p.x, p.y, false);
      // The editor changed the map in place, so its text is read again. The listeners are told
      // even if nothing changed.
      setText(model.toString());
      fireActionEvent(getText());
    }
  }
}
