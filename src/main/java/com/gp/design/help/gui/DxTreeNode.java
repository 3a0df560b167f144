package com.gp.design.help.gui;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Node of the help contents tree: children are linked through son (first child) and bro (next
 * sibling). Position and size (x, y, w, h) are set by DxTreeComponent when it lays the tree out.
 * The node on which the tree is rooted is always treated as open.
 */
public class DxTreeNode {
  public String title;
  /** help location of the page, null for a node without a page */
  public String url;

  public DxTreeNode son, bro;
  public boolean bIsOpened;

  public int x, y, w, h;

  public DxTreeNode(String title, String url) {
    // a node without a title shows its location
    this.title = (title == null) ? String.valueOf(url) : title;
    this.url = url;
  }

  /** Appends node as the last child. */
  public void add(DxTreeNode node) {
    // Walks the sibling chain, so appending takes time in proportion to the number of children.
    if (son == null) son = node;
    else {
      DxTreeNode last = son;
      while (last.bro != null) last = last.bro;
      last.bro = node;
    }
  }

  /** Opens or closes this node and every node below it. */
  public void setOpened(boolean b) {
    bIsOpened = b;
    // Recurses through the whole subtree.
    for (DxTreeNode node = son; node != null; node = node.bro)
      node.setOpened(b);
  }

  /** Nodes shown below this one (it is taken as open), in display order. */
  private ArrayList getVisible() {
    // The list excludes this node; children of a closed node are left out whatever their own flag.
    ArrayList list = new ArrayList();
    addVisible(this, list);
    return list;
  }

  private static void addVisible(DxTreeNode parent, ArrayList list) {
    for (DxTreeNode node = parent.son; node != null; node = node.bro) {
      list.add(node);
      if (node.bIsOpened) addVisible(node, list);
    }
  }

  /** Size covering the last laid-out positions of the visible nodes. */
  public Dimension getExtent() {
    Dimension dim = new Dimension(0, 0);
    ArrayList list = getVisible();
    for (int i = 0; i < list.size(); i++) {
      DxTreeNode node = (DxTreeNode) list.get(i);
      dim.width = Math.max(dim.width, node.x + node.w);
      dim.height = Math.max(dim.height, node.y + node.h);
    }
    return dim;
  }

  /** Visible node at the point (tree coordinates), or null. */
  public DxTreeNode getNodeAt(int px, int py) {
    ArrayList list = getVisible();
    for (int i = 0; i < list.size(); i++) {
      DxTreeNode node = (DxTreeNode) list.get(i);
      // Half-open bounds: a point on the right or bottom edge does not belong to this node.
      if (px >= node.x && px < node.x + node.w && py >= node.y && py < node.y + node.h)
        return node;
    }
    return null;
  }

  /** Visible node after node, or null at the end. */
  public DxTreeNode getNext(DxTreeNode node) {
    ArrayList list = getVisible();
    // DxTreeNode keeps Object's identity equality; a hidden node, or one not below this node,
    // gives -1 and so null.
    int i = list.indexOf(node);
    return (i == -1 || i + 1 >= list.size()) ? null : (DxTreeNode) list.get(i + 1);
  }

  /** Visible node before node, or null at the start. */
  public DxTreeNode getPrev(DxTreeNode node) {
    ArrayList list = getVisible();
    int i = list.indexOf(node);
    // i <= 0 covers both a node that is not found and the first node.
    return (i <= 0) ? null : (DxTreeNode) list.get(i - 1);
  }

  /**
   * Reads children from a contents file: one node per line, indented by one tab per level, the
   * title followed by a tab and the location when the node has a page. The file is in the default
   * encoding, as written through a FileWriter.
   */
  public void read(InputStream in) throws IOException {
    // Reads in the platform's default charset, matching how the file is written.
    LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
    ArrayList stack = new ArrayList();
    // stack.get(k) is the parent for lines with k tabs; index 0 is this node, so top-level lines
    // become its children.
    stack.add(this);
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        int i = 0;
        while (i < line.length() && line.charAt(i) == '\t') i++;
        // Blank lines and lines of tabs only are skipped.
        if (i == line.length()) continue;
        // a line indented deeper than its parent allows becomes the parent's last child
        while (i < stack.size() - 1) stack.remove(stack.size() - 1);

        String str = line.substring(i);
        int tab = str.indexOf('\t');
        // Only the first tab after the indent splits; any further tabs stay in the location.
        DxTreeNode node = (tab == -1) ? new DxTreeNode(str, null)
          : new DxTreeNode(str.substring(0, tab), str.substring(tab + 1));
        ((DxTreeNode) stack.get(stack.size() - 1)).add(node);
        stack.add(node);
      }
    }
    finally {
      // Also closes the caller's stream.
      reader.close();
    }
  }

  /** Writes the children in the form read by read(InputStream). */
  public void write(Writer writer) throws IOException {
    write(writer, 0);
  }

  private void write(Writer writer, int level) throws IOException {
    for (DxTreeNode node = son; node != null; node = node.bro) {
      for (int i = 0; i < level; i++) writer.write('\t');
      // Tabs and newlines in a title become spaces, since they would break the line format; the
      // location is written unchanged.
      writer.write(node.title.replace('\t', ' ').replace('\n', ' '));
      if (node.url != null) {
        writer.write('\t');
        writer.write(node.url);
      }
      writer.write('\n');
      // The children follow their parent, one tab deeper.
      node.write(writer, level + 1);
    }
  }
}
