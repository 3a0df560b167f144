/*
 * Drives a step-by-step chart wizard made of a template list read from .wcp files, a preview of
 * candidate widgets, and a description label. Selecting a template shows the first script step
 * applied to that template's widget. Next pushes the selected preview widget and shows the
 * following step derived from it; Prev pops back and restores the earlier selection. widgetStack
 * holds the widget chosen at each step, so its size is the current step, and indexStack holds the
 * preview index picked at each depth. updateButtons enables Next, Prev and Finish only when the
 * current state allows them.
 */
package com.gp.design.designer.chartpanel;

import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.MxWidget;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxProject;
import com.gp.xml.XmlReader;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DxBuilderPanel extends JPanel implements ListSelectionListener, ActionListener
{
  /**
   * Widgets chosen at each completed step. Its size is the index of the script currently shown.
   */
  private ArrayList widgetStack = new ArrayList();
  /**
   * Preview selection remembered per depth so Prev can reselect it. It is indexed by the stack
   * size before the push.
   */
  private int[]     indexStack  = new int[64];

  private final JList          list;
  private final JScrollPane    listView;
  private       DxMultiChartComponent preview = new DxMultiChartComponent();
  private       JLabel   message = new JLabel("SADADSASDAD");

  private final JButton next;
  private final JButton prev;
  private final JButton finish;

  public DxBuilderPanel(JButton finish,JButton next,JButton prev)
  {
    this.next = next;
    this.prev = prev;
    this.finish=finish;
    // Templates come from a folder resolved against the working directory. A folder that cannot be
    // listed gives an empty list.
    list = new JList(scan(new File("../wizard")));
    listView=new JScrollPane(list);

    add(listView);
    add(preview);
    add(message);

    // Both the list and the preview report selection changes to valueChanged. Single selection
    // keeps getSelectedValue and the preview index unambiguous.
    list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.getSelectionModel().addListSelectionListener(this);

    preview.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    preview.getSelectionModel().addListSelectionListener(this);

    listView.setBorder  (DxBuilderDialog.BuilderPanelBorder);
    message.setBorder(DxBuilderDialog.BuilderPanelBorder);
    preview.setBorder (DxBuilderDialog.BuilderPanelBorder);

    message.setFont(new java.awt.Font("Arial",Font.PLAIN,11));
    prev.addActionListener(this);
    next.addActionListener(this);
    updateButtons();
  }

  /**
   * The list takes the left third at full height. The preview starts 4 pixels to its right and
   * takes two thirds of the height, and the message fills the rest below it after a 4-pixel gap.
   */
  public void doLayout()
  { Insets insets = getInsets();
    int w = getWidth()-insets.left-insets.right,
        h = getHeight()-insets.top-insets.bottom;
    listView.setBounds(insets.left,insets.top,w/3,h);
    preview.setLocation(insets.left+w/3+4,insets.top);
    preview.setSize(getWidth()-insets.right-preview.getX(),h*2/3);
    message.setLocation(preview.getX(),preview.getY()+preview.getHeight()+4);
    message.setSize(preview.getWidth(),getHeight()-insets.bottom-message.getY());
  }

  public Dimension getPreferredSize()
  {
    Insets     insets = getInsets();
    Dimension    rv   = new Dimension(insets.left+insets.right,insets.top+insets.bottom);
    Dimension   jsPD = listView.getPreferredSize();
    Dimension wizPD  = preview.getPreferredSize();
    Dimension  msgPD = message.getPreferredSize();
    rv.width   +=jsPD.width+Math.max(wizPD.width,msgPD.width);
    rv.height  +=Math.max(jsPD.height,wizPD.height+msgPD.height);
    return new Dimension(600,400);
  }

  /**
   * A new template selection discards any wizard progress and restarts at step 0. Preview
   * selection changes only refresh the buttons.
   */
  public void valueChanged(ListSelectionEvent e)
  { if (e.getSource()==list.getSelectionModel())
    { widgetStack.clear();
      updatePreview(((NodeUserObject)list.getSelectedValue()).getWidget());
    }
    updateButtons();
  }

  public void actionPerformed(ActionEvent e)
  {
    // Prev pops one level and rebuilds the preview from the previous chosen widget, or from the
    // template widget when the stack is now empty. It then reselects the saved index. For example,
    // at depth 2 Prev leaves one widget, shows script 1 built from it, and reselects
    // indexStack[1].
    if (e.getSource()==prev) 
    { widgetStack.remove(widgetStack.size()-1);
      updatePreview(widgetStack.isEmpty()?((NodeUserObject)list.getSelectedValue()).getWidget():(MxWidget)widgetStack.get(widgetStack.size()-1));
      preview.setSelectedIndex(indexStack[widgetStack.size()]);
    }
    else 
    { indexStack[widgetStack.size()]=preview.getSelectedIndex();
      widgetStack.add(preview.getSelectedWidget());
      updatePreview(preview.getSelectedWidget());
    }
    updateButtons();
  }

  public MxWidget getWidget() { return preview.getSelectedWidget(); }

  private int getPreviewIndex() { return preview.getSelectedIndex(); }

  /**
   * Rebuilds the preview from the script at the current depth. Each of that script's entries
   * produces one candidate widget derived from with, and the script's description goes to the
   * message label.
   */
  private void updatePreview(MxWidget with)
  {
    int index=widgetStack.size();
    NodeUserObject node = (NodeUserObject)list.getSelectedValue();
    preview.reset();
    for (int i=0;i<node.scripts[index].size();i++)
      preview.add(node.scripts[index].newInstance(with,i));
    preview.repaint();

    message.setText(node.scripts[index].description);
  }

  /**
   * Next needs a preview selection and a further script beyond the current depth; with three
   * scripts, Next is allowed at depths 0 and 1 only. Prev needs a pushed widget, and Finish needs
   * a selected preview widget.
   */
  private void updateButtons()
  {
    if (list.getSelectedValue()==null) next.setEnabled(false);
    else
    { int maxDepth = ((NodeUserObject)list.getSelectedValue()).scripts.length-1;
      next.setEnabled(getPreviewIndex()!=-1&&widgetStack.size()<maxDepth);
    }
    prev.setEnabled (!widgetStack.isEmpty());
    finish.setEnabled(preview.getSelectedWidget()!=null);
  }

  /**
   * Collects non-directory entries accepted by the WCP filter, one level deep, sorted by file name
   * through NodeUserObject.compareTo. A template that fails to load throws out of here and aborts
   * construction of the panel.
   */
  private final static Object[] scan(File dir)
  { SortedSet set      = new TreeSet();
    String[]  contents = dir.list();
    if (contents==null) return new Object[0];
    for (int i = 0; i < contents.length; i++)
    { String item=contents[i].toString();
      File dirOrFile = new File(dir,item);
      if (!dirOrFile.isDirectory())
      { if (MxFileFilter.WCP.accept(dirOrFile))
        { set.add(new NodeUserObject(dirOrFile));
        }
      }
    }
    return set.toArray();
  }

  /**
   * Template built from a .wcp project file and a .scp file with the same base name. The first
   * line of the .scp file is the display name; the rest holds the per-step scripts.
   */
  private static class NodeUserObject implements Comparable
  {
    private final DxScriptObject scripts[];
    final String             toString;
    final File               fname;
         DxProject            project;

    public NodeUserObject(File fname)
    { this.fname=fname;
      try { project=DxProject.read(fname.getAbsolutePath()); }
      catch (FileNotFoundException e) { throw new RuntimeException(e);}

      String spath = fname.getAbsolutePath();
      // Swaps the text after the last dot for the new extension, so /w/bar.wcp becomes /w/bar.scp.
      spath = spath.substring(0,spath.lastIndexOf('.'))+".scp";

      LineNumberReader reader;
      try
      { reader  = new LineNumberReader(new FileReader(new File(spath)));
        toString=reader.readLine();
        scripts=DxScriptObject.read(reader);
        // At least one script is required, since step 0 reads scripts[0].
        if (scripts.length==0) throw new RuntimeException("No elements found in "+spath);
      }
      catch (IOException e) { throw new RuntimeException(e); }
    }

    public int compareTo(Object o)
    { NodeUserObject other = (NodeUserObject)o;
      return fname.getName().compareTo(other.fname.getName());
    }

    /**
     * Builds a fresh widget on each call. It uses the project's style, or a frame chart style when
     * none is stored, and the project's model parsed from its text, or sample data when none is
     * stored. Returns null when no project was read.
     */
    public MxWidget getWidget()
    { if (project==null) return null;
      MxWidget rv = (project.style==null?new MxFrameChartStyle():project.style).newComponent(DxChartGalleryBuilder.nnpp);
      if (project.model!=null)
        rv.setModel(rv.getModel().newInstance(project.model.toString(),XmlReader.Builtin));
      else
        rv.setModel(new MxSampleChartModel());
      return rv;
    }

    public String toString()
    { return toString;
    }
  }
}
