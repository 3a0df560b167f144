/*
 * Edits the settings for importing a delimited text file and shows a read-only preview of that
 * file. With a null layout manager, init gives each widget its size and doLayout positions them.
 * reset copies the bound DxImportOption into the widgets and apply copies them back, so edits
 * reach the options object only through apply. Choosing a file or an encoding rereads the file
 * into the preview.
 */
package com.gp.design.designer.options;

import com.gp.MxResourceRepository;
import com.gp.design.designer.DxMainFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class DxImportOptionPanel extends DxOptionPanel implements ActionListener
{ 
  /**
   * Builds the shared panel on the first call, bound to the current project's importOptions; later
   * calls return that panel, still bound to the same options object, until onUIChanged discards it
   * or setOptions rebinds it.
   */
  public static DxImportOptionPanel getDefaultInstance(JComponent frame)
  {
    if(panel == null)
      panel = new DxImportOptionPanel(frame,DxMainFrame.getCurrentProject().importOptions);

    return panel;
  }

  /**
   * Drops the cached panel so the next getDefaultInstance call builds new widgets.
   */
  public static void onUIChanged() 
  { 
    panel = null; 
  }

  private static DxImportOptionPanel panel;
  /**
   * Charsets in sorted canonical-name order; the combo lists these keys, and apply and
   * updatePreview look the selected key up here.
   */
  private final SortedMap sm = Charset.availableCharsets();

  public DxImportOptionPanel(DxImportOption options)
  { this(null,options); }

  private DxImportOptionPanel(JComponent frame, DxImportOption options)
  { 
    super(frame);
    this.options = options;
    init(); 
  }

  private void init()
  {
    // Sizes set here are kept; doLayout only moves widgets and stretches some of them.
    this.setLayout(null);

    add(fillab);
    fillab.setSize(fillab.getPreferredSize());
    add(fil); fil.setSize(fil.getPreferredSize());
    add(filbut); filbut.setSize(sep.getPreferredSize().height,sep.getPreferredSize().height);
    filbut.addActionListener(this);

    add(sep); int h = sep.getPreferredSize().height; sep.setSize(h,h);
    add(qte); qte.setSize(h,h);
    add(seplab); seplab.setSize(seplab.getPreferredSize().width, sep.getHeight());
    add(qtelab); qtelab.setSize(qtelab.getPreferredSize().width, sep.getHeight());

    add(rowlabs); rowlabs.setSize(rowlabs.getPreferredSize());
    add(collabs); collabs.setSize(collabs.getPreferredSize());
    add(crosstab); crosstab.setSize(crosstab.getPreferredSize());
    crosstab.addActionListener(this);

    // Index 0 stands for the platform default charset; apply and updatePreview treat it, or no
    // selection, that way.
    charsets.addItem(MxResourceRepository.getLocalString("DEFAULT"));

    for(Iterator i = sm.keySet().iterator(); i.hasNext();)
      charsets.addItem(i.next());

    charsets.setSelectedIndex(0);

    enclab.setSize(seplab.getPreferredSize().width, sep.getHeight());
    add(enclab);
    add(charsets); charsets.setSize(charsets.getPreferredSize());
    charsets.addItemListener(new ItemListener()
    { public void itemStateChanged(ItemEvent ie) { updatePreview(); } });

    preview.setBorder(new LineBorder(Color.black));
    preview.setEditable(false);
    add(preview);

    reset();
  }

  public void reset()
  { 
    fil.setText(options.filename);
    sep.setText(new String()+options.sep);
    qte.setText(options.quote);

    // Charset.forName normalises an alias to the canonical name the combo is keyed by; an
    // unsupported or illegal name makes it throw.
    if(options.encoding == null || options.encoding.length() == 0)
      charsets.setSelectedIndex(0);
    else
      charsets.setSelectedItem(Charset.forName(options.encoding).name());

    crosstab.setSelected(options.isCrosstab);
    collabs.setSelected(options.hasColLabels);
    rowlabs.setSelected(options.hasRowLabels);

    updateWidgets();
  }

  public void apply()
  { 
    options.filename = fil.getText(); 
    // Stores null for the default entry, otherwise the selected charset's displayName, which reset
    // maps back through Charset.forName.
    options.encoding = charsets.getSelectedIndex() <= 0 ? null : 
      ((Charset)sm.get(charsets.getSelectedItem())).displayName();
    options.sep = sep.getText();
    options.quote = qte.getText();
    options.isCrosstab = crosstab.isSelected();
    options.hasColLabels = collabs.isSelected();
    options.hasRowLabels = rowlabs.isSelected();
  }

  public DxImportOption getOptions() { return options; }
  public void setOptions(DxImportOption options) { this.options = options; reset(); }
  public String getTitle() 
  { return MxResourceRepository.getLocalString("%ImportOptions","Import Options"); }

  public void doLayout()
  {
    Insets ins = getInsets();
    int width = getWidth()-ins.left-ins.right;

    // With zero insets and dy=20 (the tallest of a text field, checkbox or combo), the separator
    // row sits at y=22, the checkboxes at 42, 62 and 82, the encoding row at 102, and the preview
    // at 125, taking the remaining height minus one pixel.
    int h = fil.getHeight();
    fillab.setBounds(ins.left,ins.top,fillab.getWidth(),h);
    filbut.setBounds(width-filbut.getWidth(),ins.top,h+1,h+1);
    fil.setBounds(fillab.getWidth()+5+ins.left,ins.top,width-fillab.getWidth()-5-filbut.getWidth(),h);
    int dy = lineHeight();

    seplab.setLocation(ins.left,ins.top+dy+2);
    sep.setLocation(ins.left+seplab.getWidth()+5,ins.top+dy+2);
    qtelab.setLocation(ins.left+seplab.getWidth()+5+sep.getWidth()+5,ins.top+dy+2);
    qte.setLocation(ins.left+seplab.getWidth()+5+sep.getWidth()+5+qtelab.getWidth()+5,ins.top+dy+2);
    rowlabs.setBounds(ins.left,ins.top+dy*2+2,getWidth()-ins.left-ins.right,rowlabs.getHeight());
    collabs.setBounds(ins.left,ins.top+dy*3+2,getWidth()-ins.left-ins.right,collabs.getHeight());
    crosstab.setLocation(ins.left,ins.top+dy*4+2);
    enclab.setLocation(ins.left,ins.top+dy*5+2+2);
    charsets.setBounds(ins.left+enclab.getWidth()+5,ins.top+dy*5+2,width-enclab.getWidth()-5,dy);

    preview.setBounds(ins.left,ins.top+dy*6+5,width,getHeight()-dy*6-5-1-ins.top-ins.bottom);
  }

  private int lineHeight()
  { return Math.max(Math.max(sep.getHeight(),rowlabs.getHeight()),charsets.getHeight()); }

  public Dimension getPreferredSize()
  { 
    // Width is the separator/quote row plus 122 pixels, or the column-label checkbox if that is
    // wider; height is nine rows plus 4, so 184 plus insets for dy=20, leaving the preview 58
    // pixels.
    Insets ins = getInsets();
    int dy = lineHeight();
    return new Dimension(Math.max(qtelab.getWidth()+qte.getWidth()+seplab.getWidth()+101+20+1+sep.getWidth(),
      collabs.getWidth()+5)+ins.left+ins.right,dy*9+4+ins.top+ins.bottom);
  }

  public Dimension getMinimumSize()
  { return getPreferredSize();  }

  public void actionPerformed(ActionEvent ae) 
  { 
    // Any source other than crosstab is treated as the browse button.
    if(ae.getSource() == crosstab)
      { updateWidgets(); return; }

    File file = null;

    try
    { file = DxMainFrame.getFileToLoad(null); }
    catch(SecurityException e)
    {
      // A SecurityException from the file chooser beeps and leaves the path and preview unchanged.
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    // A null file keeps the typed path, yet the preview is still reloaded from it.
    if(file != null)
      fil.setText(file.getAbsolutePath());

    updatePreview();
  }

  private void updateWidgets()
  {
    // Crosstab disables the label checkboxes; apply still stores their selected states.
    rowlabs.setEnabled(!crosstab.isSelected());
    collabs.setEnabled(!crosstab.isSelected());
  }

  private void updatePreview()
  {
    // Decodes with the platform default charset for index 0, else with the selected charset. A
    // missing file or an IOException leaves the preview empty, as the text is set only after the
    // full read.
    File file=new File(fil.getText());
    preview.setText("");
    InputStream istream = null;

    if(file.exists())
    {
      try
      {
        StringBuffer sb=new StringBuffer();
        istream = new BufferedInputStream(new FileInputStream(file));
        Reader reader;

        if(charsets.getSelectedIndex() <= 0)
          reader = new InputStreamReader(istream);
        else 
          reader = new InputStreamReader(istream,(Charset)sm.get(charsets.getSelectedItem()));

        int ch;

        while((ch = reader.read()) != -1)
          sb.append((char)ch);
  
        preview.setText(sb.toString());
      }
      catch(IOException e) {}
      finally
      { if(istream != null) try { istream.close(); } catch(IOException e) {} }
    }
  }

  private JLabel fillab = new JLabel(MxResourceRepository.getLocalString("%ImportFile.File","File:"));
  private JTextField fil = new JTextField();
  private JButton filbut = new JButton("..");

  private JLabel seplab = new JLabel(MxResourceRepository.getLocalString("%ImportFile.Separator","Separator:"));
  private JLabel qtelab = new JLabel(MxResourceRepository.getLocalString("%ImportFile.Quote","Quote:"));
  private JTextField sep = new JTextField(",");
  private JTextField qte = new JTextField("");

  private JCheckBox rowlabs=new JCheckBox(MxResourceRepository.getLocalString("%ImportFile.RowLabels","Row labels "));
  private JCheckBox collabs=new JCheckBox(MxResourceRepository.getLocalString("%ImportFile.ColLabels","Column labels"));
  private JCheckBox crosstab=new JCheckBox(MxResourceRepository.getLocalString("%ImportFile.Crosstab","Crosstab"));
  private JLabel enclab=new JLabel(MxResourceRepository.getLocalString("%ImportFile.Encoding","Encoding:"));
  private JComboBox charsets=new JComboBox();
  private JTextArea preview=new JTextArea();

  private DxImportOption options;
}
