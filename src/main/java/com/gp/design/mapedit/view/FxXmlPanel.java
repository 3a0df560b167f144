/*
 * Shows the enclosing main frame's map model as editable XML text and can turn edited text back
 * into a model. When the pane is shown, the model is written as UTF-8 into a reused byte buffer
 * and loaded into the text area, unless the text holds unapplied edits. While the text is flagged
 * modified, the Apply and Reset buttons are visible. Apply parses the text and replaces the map
 * panel's model. Reset writes out the current model again and discards the edits. A parse failure
 * beeps and puts the message in an error label next to the buttons, prefixed by the line and
 * column when the cause is a SAX error.
 */
package com.gp.design.mapedit.view;

import com.gp.MxResourceRepository;
import com.gp.MxStringPool;
import com.gp.client.chart.map.xml.FxXmlReader;
import com.gp.client.chart.map.xml.FxXmlWriter;
import com.gp.design.designer.DxPaneInterface;
import com.gp.design.mapedit.FxMainFrame;
import com.gp.design.widget.misc.GpErrorPopupLabel;
import com.gp.design.widget.misc.GpTextArea;
import com.gp.xml.util.XmlInputStream;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentListener;

import org.xml.sax.SAXParseException;

 public class FxXmlPanel extends JPanel implements DxPaneInterface, ActionListener
 {  
  private static final String Encoding = "UTF-8";
  
  /**
   * Shared by every serialization in showText; it is reset before each use and grows past 1024
   * bytes as needed.
   */
  private ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
  private DxStyleTextArea text;
  private JScrollPane scrl;
  private JButton apply = new JButton(MxResourceRepository.getLocalString("Apply"));
  private JButton reset = new JButton(MxResourceRepository.getLocalString("Reset"));
  private JLabel error = new GpErrorPopupLabel();
  
  public FxXmlPanel()
  {
   text = new DxStyleTextArea(this);
   scrl = new JScrollPane(text);
   add(scrl);
   add(apply);
   add(reset);
   add(error);
   // Both buttons start hidden and disabled; setModified in the text area toggles them.
   apply.setVisible(false);
   apply.setEnabled(false);
   reset.setVisible(false);
   reset.setEnabled(false);
   apply.addActionListener(this);
   reset.addActionListener(this);
   // Button sizes are fixed once here, because doLayout places everything relative to them.
   apply.setSize(apply.getPreferredSize());
   reset.setSize(reset.getPreferredSize());
  }
  
  public void reset()
  {
   updateText();
  }
  
  public void doLayout()
  {
   // The scroll pane fills everything above a bottom row as tall as Apply, and the error label
   // fills the rest of that row after the buttons. For example, with width 400 and 60-pixel
   // buttons, Reset sits at x=61 and the error label at x=122 with width 276.
   apply.setLocation(0, getHeight() - apply.getHeight());
   reset.setLocation(apply.getWidth() + 1, getHeight() - apply.getHeight());
   scrl.setBounds(0, 0, getWidth(), getHeight() - apply.getHeight());
   error.setLocation(apply.getWidth() + reset.getWidth() + 2, apply.getY());
   error.setSize(getWidth() - error.getX() - 2, apply.getHeight());
  }
  
  public void updateText()
  {
   // Pending edits survive re-showing the pane; the text is refreshed from the model only when
   // nothing is unapplied.
   if (!text.isModified())
    text.showText();
  }
  
  public void actionPerformed(ActionEvent e)
  {
   if (e.getSource() == apply)
    text.apply();
   else if (e.getSource() == reset)
    text.showText();
  }
  
  /**
   * Static nested class, so it reaches the panel's buttons, buffer, error label and map panel
   * through its explicit owner field.
   */
  private static class DxStyleTextArea extends GpTextArea implements DocumentListener 
  {   
   private final FxXmlPanel owner;
   
   private DxStyleTextArea(FxXmlPanel owner) { this.owner = owner; }
   
   public void apply()
   {
    try       
    { 
     // Parses the whole current text and installs the result as the map model; this needs the
     // panel to sit inside an FxMainFrame.
     owner.getMapPanel().setModel(FxXmlReader.load(new XmlInputStream(new StringReader(getText())), null)); 
    }
    catch (Throwable e)
    {
     // Any Throwable is reported, and returning early leaves the modified flag set, so the edits
     // and the Apply and Reset buttons remain.
     processParseException(e);
     return;
    }
    // Clearing the flag only after a successful load hides the buttons and wipes the error text.
    setModified(false);
   }

   private void processParseException(Throwable p)
   {
    Toolkit.getDefaultToolkit().beep();
    String errorTitle = p.getLocalizedMessage();
    if (p.getCause() != null)
    {
     if (p.getCause() instanceof SAXParseException)
     {
      SAXParseException x = (SAXParseException)p.getCause();
      errorTitle = "[" + x.getLineNumber() + ", " + x.getColumnNumber() + "]: " + x.getLocalizedMessage();
      try { processSaxParseException(x); }
      catch (IOException e) { }
     }
    }
    owner.error.setText(errorTitle);
   }
   
   public void showText()
   {
    setEditable(true);
    // Resetting the shared buffer keeps output from an earlier call from coming before the new
    // XML.
    owner.stream.reset();
    
    try 
    {
     // A write failure is swallowed, and the text then shows whatever was written before it
     // failed.
     FxXmlWriter.save(owner.stream, owner.getMapPanel().getModel(), Encoding);
    
    } 
    catch (IOException e) { };
    try 
    { 
     setText(owner.stream.toString(Encoding));
    } 
    
    catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
    // Freshly loaded text counts as unmodified, which hides the buttons, and the caret is moved to
    // the top.
    setModified(false);
    setCaretPosition(0);
   }

   public void setModified(boolean modified)
   {
    super.setModified(modified);
    // The buttons are visible and enabled only while edits are unapplied; clearing the flag also
    // clears the error label.
    owner.apply.setVisible(modified);
    owner.apply.setEnabled(modified);
    owner.reset.setVisible(modified);
    owner.reset.setEnabled(modified);
    if (!modified)
     owner.error.setText("");
   }
  }

  public void onShow() 
  { 
   text.hidePopupMenu();
   reset();
  }
  
  public void onHide() { }
  
  public String getTitle() { return MxStringPool.getString("maps.editor.Xml"); }
  
  private FxMapPanel getMapPanel()
  {
   // Throws NullPointerException when the panel has no top-level ancestor, and ClassCastException
   // when that ancestor is not an FxMainFrame.
   return ((FxMainFrame)getTopLevelAncestor()).mapPanel;
  }
 }
