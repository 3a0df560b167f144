/*
 * Shows a scrollable tree of linked nodes (first child in son, next sibling in bro) by laying it
 * out into an offscreen image and copying the visible part at the scroll offset. On the first
 * paint after setModel, paintComponent runs a measure-only pass to size that image; after that it
 * redraws the image whenever bIsInvalid is set. Mouse and key handlers track a hover node and a
 * pressed node, toggle the open state of nodes that have children, and pass the node's url to the
 * listener in an ActionEvent. setModel must be called before painting or scrolling, because those
 * methods read root.
 */
package com.gp.design.help.gui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;

public class DxTreeComponent extends DxScrollComponent {
  /**
   * Fixed margin between the component edge and the tree content; it is added when drawing and
   * subtracted from mouse coordinates.
   */
  private int xOffset=0, yOffset=4;

  private DxTreeNode root;
  private Image openIcon, closedIcon, pageIcon;
  private Image buffer;
  /**
   * Set whenever the buffer no longer matches node state (selection, hover, open state, font); the
   * next paintComponent redraws the buffer before copying it.
   */
  private boolean bIsInvalid;

  /**
   * mouseOver is the hover or keyboard-cursor entry, drawn in the active colour and underlined;
   * mouseDown is the pressed entry, drawn on a light grey fill.
   */
  private DxTreeNode  mouseOver, mouseDown;
  private Color normal=Color.black, active=new Color(0,0,128),
                select=Color.lightGray;
  public  ActionListener listener;

  protected DxTreeComponent() {
    setDoubleBuffered(false);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK|
                 AWTEvent.KEY_EVENT_MASK|
                 AWTEvent.MOUSE_MOTION_EVENT_MASK);

    // load the Icons from the class resources...
    closedIcon=Toolkit. getDefaultToolkit().getImage(
      DxTreeComponent.class.getResource("toc1.gif"));

    openIcon=Toolkit.getDefaultToolkit().getImage(
      DxTreeComponent.class.getResource("toc2.gif"));

    pageIcon=Toolkit.getDefaultToolkit().getImage(
      DxTreeComponent.class.getResource("toc3.gif"));

    // wait for the Icons to load...
    MediaTracker mt=new MediaTracker(this);
    mt.addImage(openIcon,  1);
    mt.addImage(closedIcon,1);
    mt.addImage(pageIcon,  1);
    // Blocking until the icons load lets layout get their real sizes from getWidth/getHeight,
    // which return -1 while an image is unknown; an interrupt is swallowed.
    try {mt.waitForAll();} catch (InterruptedException e) {}
  }

  public void setModel(DxTreeNode root) throws IOException {
    this.root=root;
    // A null buffer makes the next paintComponent re-measure the new tree and allocate an image of
    // its size.
    buffer=null;
    repaint();
  }

  /**
   * Repaints one entry straight onto the given Graphics, using the node's coordinates from the
   * last layout shifted by the scroll position, so hover and press feedback shows without a full
   * repaint.
   */
  void draw(Graphics g, DxTreeNode node) {
    int x, y, tx, ty;
    Image icon;

    x=node.x-topCorner.x+xOffset; y=node.y-topCorner.y+yOffset;

    icon=node.son!=null?node.bIsOpened?openIcon:closedIcon:pageIcon;

    tx=x+icon.getWidth(null)+2;
    // Centres the text baseline: for example, ascent 12 and h 16 give y+6+8-1 = y+13.
    ty=y+g.getFontMetrics().getAscent()/2+node.h/2-1;

    if (mouseDown==node) g.setColor(select);
    else g.setColor(getBackground());
    g.fillRect(x, y, node.w, node.h);

    g.drawImage(icon, x, y, null);

    if (mouseOver==node) g.setColor(active);
    else g.setColor(normal);

    g.drawString(node.title, tx, ty);
    if (mouseOver==node)
      g.drawLine(tx, ty+1, node.x+node.w-1, ty+1);
  }

  public int hScrollMax() {
    return root.getExtent().width;
  }

  public int hScrollStep() {
    return openIcon.getWidth(null)/2;
  }

  void makeVisible(DxTreeNode node) {
    if (node==null) return;

    // Scrolls only when the entry is outside the viewport: above it scrolls to node.y, and below
    // it scrolls so the entry's lower edge meets the bottom.
    if (node.y+yOffset<topCorner.y)
      scrollVerticalTo(node.y);
    else if (node.y+node.h+yOffset>=topCorner.y+getBounds().height)
      scrollVerticalTo(node.y+node.h-getBounds().height);
  }

  public void paintComponent(Graphics g) {
    if (buffer==null) {
      root.setOpened(true);
      g.setFont(getFont());
      // With bFlag true, paint only computes node positions and sizes, so root.getExtent() can
      // size the buffer.
      paint(g, root, 0, 0, true);

      Dimension dim=root.getExtent();

      root.setOpened(false); root.bIsOpened=true;

      buffer=createImage(dim.width+4, dim.height);

      bIsInvalid=true;
      // Relayout of the parent lets the scrollbars read the new hScrollMax and vScrollMax.
      getParent().doLayout();  // get the scrollbars to recalc...
    }

    if (bIsInvalid) {
      Graphics g1=buffer.getGraphics();
      g1.setColor(getBackground());
      g1.fillRect(0, 0, buffer.getWidth(null), buffer.getHeight(null));
      g1.setColor(normal);
      g1.setFont(getFont());
      // This pass draws and also refreshes each node's x, y, w and h for the current open states.
      paint(g1, root, 0, 0, false);
      g1.dispose();
      bIsInvalid=false;
    }

    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    // Offsetting by the margins minus topCorner makes the scroll position select the visible part
    // of the buffer.
    g.drawImage(buffer, xOffset-topCorner.x, yOffset-topCorner.y, null);
  }

  /**
   * Recursive preorder layout: each child of an open parent (root always counts as open) gets
   * width text plus icon plus 2 and height max(icon, font height); its subtree is laid out below
   * it, indented to its text start tx. Returns the y just past the last entry placed.
   */
  private int paint(Graphics g, DxTreeNode parent, int x, int y, boolean bFlag) {
    FontMetrics fm;
    int curInden, h, tx, ty;
    DxTreeNode node;
    Image icon;

    fm=g.getFontMetrics();

    // if non-root we only draw those 'opened'

    if (parent.bIsOpened || parent==root) {
      // display node and drill down as far as possible
      for (node=parent.son; node!=null; node=node.bro) {
        // get the correct icon for the image
        icon=node.son!=null?
                 node.bIsOpened?openIcon:closedIcon:pageIcon;

        // allow for the Icon before calculating the position
        curInden=icon.getWidth(null)+2;

        // calculate the height and width of the entry
        node.x=x;  node.y=y;
        node.w=fm.stringWidth(node.title)+curInden;

        // make sure we have room for the icon if the text is smaller
        node.h=Math.max(icon.getHeight(null), fm.getHeight());

        // get the correct location of the text in the entry
        tx=x+curInden;
        ty=y+fm.getAscent()/2+node.h/2-1;

        // draw the entry if we are meant to...
        if (!bFlag) {
          if (mouseDown==node) {
            g.setColor(select);
            g.fillRect(x, node.y, node.w, node.h);
            g.setColor(normal);
          }

          g.drawImage(icon,node.x,node.y,null);

          if (mouseOver==node) g.setColor(active);
          g.drawString(node.title, tx, ty);
          if (mouseOver==node) {
            g.drawLine(tx, ty+1, x+node.w-1, ty+1);
            g.setColor(normal);
          }
        }
        // lay out the children below this entry...
        y=paint(g, node, tx, y+node.h, bFlag);
      }
    }
    return y;   // return the last `y' position to be used...
  }

  /**
   * Only KEY_PRESSED is handled, so each press acts once.
   */
  public synchronized void processKeyEvent(KeyEvent event) {
    if (event.getID()!=KeyEvent.KEY_PRESSED) return;
    DxTreeNode node;

    switch (event.getKeyCode()) {
      case KeyEvent.VK_ENTER :
        // Enter acts on the hover entry: it becomes pressed, a node with children toggles open,
        // and the listener is called only when the node has a url.
        if (mouseOver==null) return;
        setMouseDown(mouseOver);
        if (mouseDown.son!=null) {
          mouseDown.bIsOpened=!mouseDown.bIsOpened;
          // Toggling changes the tree height, so the buffer is redrawn and the parent relaid out
          // for the scrollbars.
          bIsInvalid=true;
          getParent().doLayout();
          repaint();
        }

        if (listener!=null && mouseDown.url!=null)
          listener.actionPerformed(new ActionEvent(this,1001,mouseDown.url));
        break;
      case KeyEvent.VK_DOWN :
      case KeyEvent.VK_UP :
        // With no hover entry, Up or Down starts at root's first child; a null neighbour leaves
        // the hover unchanged.
        node=(mouseOver==null?root.son:
             (event.getKeyCode()==KeyEvent.VK_DOWN?
                root.getNext(mouseOver):root.getPrev(mouseOver)));
        if (node!=null) setMouseOver(node);
    }
  }

  public synchronized void processMouseEvent(MouseEvent event) {
    // Maps component coordinates to tree coordinates, the inverse of the offset used in
    // paintComponent.
    DxTreeNode node=root.getNodeAt(event.getX()+topCorner.x-xOffset,
                                   event.getY()+topCorner.y-yOffset);

    switch (event.getID()) {
      case MouseEvent.MOUSE_PRESSED :
        if (mouseDown==node) return;
        setMouseDown(node); requestFocus();
        break;
      case MouseEvent.MOUSE_RELEASED :
        // A release acts only over the same entry that was pressed, like a click.
        if (mouseDown!=node || mouseDown==null) return;
        if (mouseDown.son!=null) {
          mouseDown.bIsOpened=!mouseDown.bIsOpened;
          bIsInvalid=true; getParent().doLayout(); repaint();
        }

        // Fire a pseudo hyperlink event...
        if (listener!=null)
          listener.actionPerformed(new ActionEvent(this,1001,mouseDown.url));
    }
  }

  public synchronized void processMouseMotionEvent(MouseEvent event) {
    DxTreeNode node=(event.getID()==MouseEvent.MOUSE_EXITED?null:
    root.getNodeAt(event.getX()+topCorner.x-xOffset,
                   event.getY()+topCorner.y-yOffset));

    if (mouseOver==node) return;
    setMouseOver(node);
  }

  /**
   * Swaps the pressed entry, redraws the old and new entries directly, marks the buffer stale so
   * the next full paint agrees, then scrolls the new entry into view.
   */
  void setMouseDown(DxTreeNode node) {
    Graphics g=getGraphics();
    DxTreeNode oldDown;

    bIsInvalid=true;

    oldDown=mouseDown; mouseDown=node;

    if (oldDown!=null) draw(g, oldDown);
    if (mouseDown!=null) draw(g, mouseDown);

    g.dispose();

    makeVisible(node);
  }

  void setMouseOver(DxTreeNode node) {
    Graphics g=getGraphics();
    DxTreeNode oldOver;

    bIsInvalid=true;

    oldOver=mouseOver; mouseOver=node;

    if (oldOver!=null) draw(g, oldOver);
    if (mouseOver!=null) draw(g, mouseOver);

    g.dispose();

    makeVisible(node);
  }

  public int vScrollMax() {
    return root.getExtent().height;
  }

  /**
   * The vertical step is four icon heights.
   */
  public int vScrollStep() {
    // report four times the height for scroll bar...
    return openIcon.getHeight(null)*4;
  }

  public void setFont(Font f) {
    // A font change alters text metrics, so the buffer is marked for redraw.
    bIsInvalid=true;
    super.setFont(f);
  }
}
