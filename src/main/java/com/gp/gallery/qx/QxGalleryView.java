/*
 * Paints a grid of chart thumbnails, IPR cells per row, and tracks one hovered cell and one
 * selected cell by index. setModel loads an array of charts, clears both indexes and sizes every
 * cell to the largest image plus GAP. Mouse moves update the hovered index, a press on a cell
 * selects it, and leaving the component clears the hover; indexAt maps a point to a cell for all
 * of these. The selected cell is drawn shifted with a sunken frame, and the hovered cell with a
 * frame and shadow. Listeners registered for change events are called on a copy of the list.
 */
package com.gp.gallery.qx;

import com.gp.design.designer.chartpanel.DxScannedChart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class QxGalleryView extends JComponent
{
    private static final Color BACK_COLOR= new Color(0xF3F8F6);
	/**
	 * Half-transparent gray, used for the right and bottom edges of the sunken frame.
	 */
	private static final Color lightGray= new Color(196, 196, 196, 128);

    /**
     * Space around each image inside its cell, half on each side.
     */
    private static final int GAP= 4;
    private static final int IPR= 4;

    /**
     * Cell size including GAP; it starts at 128 + GAP and setModel recomputes it.
     */
    private final Dimension imageSize= new Dimension(132, 132);

    private DxScannedChart[] images;

    private final ChangeEvent changeEvent= new ChangeEvent(this);
    private final List changeListeners= Collections.synchronizedList(new ArrayList());

    /**
     * Index -1 means no cell.
     */
    private int mouseOverIndex= -1;
    private int mouseDownIndex= -1;

	public QxGalleryView()
    {
        setBorder(null);
        setBackground(BACK_COLOR);
        // Enabling these events lets processMouseEvent and processMouseMotionEvent receive input
        // without any listener being added.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public Insets getInsets()
    {
        return new Insets(5, 5, 5, 5);
    }

    public void paintComponent(Graphics g)
    {
        Insets s= getInsets();
        int x, y, xx, yy;
        // gi is the current column and gj the row, filled left to right and then downwards.
        int gi= 0, gj= 0;

        g.setColor(getBackground());
        g.fillRect(s.left, s.top, getWidth() - s.left - s.right, getHeight() - s.top - s.bottom);

        if(images != null)
            for(int i= 0; i < images.length; ++i)
            {
                Image img= images[i].getAWTImage();

                // With a cell size of 132 and insets of 5, image 5 falls in column 1 and row 1, at
                // x = y = 5 + 132 = 137.
                x= s.left + gi * imageSize.width;
                y= s.top +  gj * imageSize.height;

                xx= x;
                yy= y;

                // The pressed cell and its frame move GAP/2 right and down, so it looks pushed in.
                if(mouseDownIndex == i)
                {
                    x += GAP / 2;
                    y += GAP / 2;

                    xx += GAP / 2;
                    yy += GAP / 2;
                }

                g.drawImage(img, x + GAP / 2, y + GAP / 2, null);

                if(mouseDownIndex == i)
                {
                    xx--;
                    yy--;
                    g.setColor(Color.black);
                    // The selection has a black frame, light gray lines along its inner top and
                    // left edges and translucent lines along its inner right and bottom edges.
                    g.drawRect(xx + GAP / 2, yy + GAP / 2, imageSize.width - GAP, imageSize.height - GAP);
                    g.setColor(Color.lightGray);
                    g.drawLine(xx + GAP / 2 + 1, yy + GAP / 2 + 1, xx + imageSize.width - GAP / 2 - 1, yy + GAP / 2 + 1);
                    g.drawLine(xx + GAP / 2 + 1, yy + GAP / 2 + 1, xx + GAP / 2 + 1, yy + imageSize.height - GAP / 2 - 1);
					g.setColor(lightGray);
                    g.drawLine(xx + imageSize.width - GAP / 2 - 1, yy + GAP / 2 + 1, xx + imageSize.width - GAP / 2 - 1, yy + imageSize.height - GAP / 2 - 1);
                    g.drawLine(xx + GAP / 2 + 1, yy + imageSize.height  - GAP / 2 - 1, xx + imageSize.width - GAP / 2 - 1, yy + imageSize.height - GAP / 2 - 1);
                }
                else if(mouseOverIndex == i)
                {
                    // The hovered cell gets a half-transparent frame and light gray bars along its
                    // bottom and right edges as a shadow.
                    g.setColor(new Color(0, 0, 0, 128));
                    g.drawRect(xx + GAP / 2 - 1, yy + GAP / 2 - 1, imageSize.width - GAP, imageSize.height - GAP);
                    g.setColor(Color.lightGray);

                    g.fillRect(xx + GAP, yy + imageSize.height - GAP / 2, imageSize.width - GAP, GAP/2);
                    g.fillRect(xx + imageSize.width  - GAP / 2, yy + GAP, GAP / 2, imageSize.height - GAP);
                }
                
                gi++;
                if(gi == QxGalleryView.IPR)
                {
                    gi= 0;
                    gj++;
                }
            }
    }

    public void setModel(DxScannedChart[] images)
    {
        this.images= images;

        mouseDownIndex= -1;
        mouseOverIndex= -1;

        // Cells are at least 128 square and grow to the largest image; images of 150x100 give
        // cells of 154x132. Image sizes not yet known report -1 and leave the minimum unchanged.
        imageSize.height= imageSize.width= 128;
        // images must not be null here, although indexAt and paintComponent allow null.
        for(int i= 0; i < images.length; ++i)
        {
            imageSize.height= Math.max(imageSize.height, images[i].getAWTImage().getHeight(null));
            imageSize.width= Math.max(imageSize.width, images[i].getAWTImage().getWidth(null));
        }

        imageSize.width += GAP;
        imageSize.height += GAP;

        repaint();
    }

    public Dimension getMinimumSize()
    {
        Insets insets= getInsets();
        Dimension d= new Dimension(insets.left + insets.right, insets.top + insets.bottom);

        d.width += QxGalleryView.IPR * imageSize.width;
        // The minimum height is always three rows, whatever the number of images.
        d.height += 3 * imageSize.height;

        return d;
    }

    public Dimension getPreferredSize()
    {
        Insets insets= getInsets();
        Dimension d= new Dimension(insets.left + insets.right, insets.top + insets.bottom);

        d.width += QxGalleryView.IPR * imageSize.width;
        // Rows are the image count divided by IPR and rounded up, with at least 3; 13 images give
        // 4 rows.
        d.height += Math.max(3, images == null ? 0 : ((images.length / QxGalleryView.IPR) + (images.length % QxGalleryView.IPR == 0 ? 0 : 1))) * imageSize.height;

        return d;
    }

    protected void processMouseMotionEvent(MouseEvent event)
    {
        // Drags do not update the hover, because only MOUSE_MOVED is handled.
        if(event.getID() == MouseEvent.MOUSE_MOVED)
            setOverIndex(indexAt(event.getX(), event.getY()));
    }

    private void setOverIndex(int i)
    {
        if(mouseOverIndex != i)
        {
            mouseOverIndex= i;
            repaint();
        }
    }

    protected void processMouseEvent(MouseEvent event)
    {
        if(event.getID() == MouseEvent.MOUSE_PRESSED)
        {
            int i= indexAt(event.getX(), event.getY());

            if(i != -1)
                setSelectedIndex(i);
        }
        else if(event.getID() == MouseEvent.MOUSE_EXITED)
            setOverIndex(-1);
    }

    private int indexAt(int x, int y)
    {
        if(images == null)
            return -1;

        Insets insets= getInsets();

        // A point on the left or top inset gives a negative offset that division rounds to cell 0;
        // the edge test below then rejects it.
        int xx= x - insets.left;
        int yy= y - insets.top;

        int i= xx / imageSize.width;
        int j= yy / imageSize.height;

        // the grid has only IPR columns; space to the right of it holds no image
        if(i >= IPR)
            return -1;

        x= xx - i * imageSize.width;
        y= yy - j * imageSize.height;
        // Points in the GAP/2 border of a cell count as no cell; with a cell of 132, offset 140
        // lies in column 1 at x 8 and is accepted.
        if(x < GAP / 2 || x > imageSize.width - GAP / 2 || y < GAP / 2 || y > imageSize.height - GAP / 2)
            return -1;

        // Cells are numbered row by row, and empty cells after the last image return -1 below.
        int index = i + j * IPR;

        if(index >= images.length)
            return -1;

        return index;
    }

    public void setSelectedIndex(int i)
    {
        if(mouseDownIndex != i)
        {
            mouseDownIndex= i;
            repaint();
        }
    }

    public int getSelectedIndex()
    {
        return mouseDownIndex;
    }

    public void addChangeListener(ChangeListener listener)
    {
        // The same listener is never added twice.
        if(!changeListeners.contains(listener))
            changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        changeListeners.remove(listener);
    }

    protected void fireChangeEvent()
    {
        // Listeners are called on a copy, so a listener can add or remove listeners while it is
        // being notified.
        ChangeListener[] listeners= (ChangeListener[])changeListeners.toArray(new ChangeListener[changeListeners.size()]);

        for(int i= 0; i < listeners.length; ++i)
            listeners[i].stateChanged(changeEvent);
    }

	public DxScannedChart getSelectedItem()
	{
		// setModel resets the index to -1, so no index from an earlier array is used.
		return mouseDownIndex == -1 ? null : images[mouseDownIndex];
	}
}
