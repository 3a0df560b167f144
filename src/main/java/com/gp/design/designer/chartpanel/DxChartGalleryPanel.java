package com.gp.design.designer.chartpanel;

import com.gp.MxResourceRepository;
import com.gp.client.MxWidget;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.design.widget.popup.GpComponent;
import com.gp.design.widget.popup.GpPopupWindow;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.border.Border;

/**
 * A panel listing the chart gallery
 */

public class DxChartGalleryPanel extends GpComponent implements ItemSelectable,Scrollable{
    private static DxChartGalleryPanel anInst;
    private static boolean running=false;//false if the thread that reads the image gallery to display is inactive
    //for listening to the ItemEvents

    private ArrayList listeners=new ArrayList();//of ItemListener

    int currentIndex=-1,selectedIndex=-1;//indexes of selected and active items
    
    //internal data storage
    private final ArrayList list=new ArrayList();//of DxScannedChart

    private final int colCount,rowCount;

    final Image image[];//rendered icon as Image;do not recalculate every paintComponent

    private final PreviewPopupTable[] popups;//holds the popup table for every chart field

    private static final Color primary=new Color(0xF3F8F6),
            secondaryColor=new Color(0xFFFCE4),selectedColor=new Color(0xF9FEFC);
    private final int rendererWidth,rendererHeight;//calculated only once for the renderer since it is constant

    private static final Insets BorderInsets=new Insets(6,6,6,6);

    /*
    * selected and unselected borders
    * Unselected border simulates empty border
    */
    private static Border SelectedBorder=new Border(){
        public boolean isBorderOpaque(){
            return true;
        }

        public Insets getBorderInsets(Component c){
            return BorderInsets;
        }

        public void paintBorder(Component c,Graphics g,int x,int y,int width,int height){
            g.setColor(Color.black);
            g.drawRect(x+1,y+1,width-2-3,height-2-3);
            DxChartGalleryPanel.paintBorder(g,x,y,width,height);
        }
    };

    static Border UnSelectedBorder=new Border(){
        public boolean isBorderOpaque(){
            return true;
        }

        public void paintBorder(Component c,Graphics g,int x,int y,int width,int height){}

        public Insets getBorderInsets(Component c){
            return BorderInsets;
        }
    };

    static Border CurrentBorder=new Border(){
        public boolean isBorderOpaque(){
            return true;
        }

        public Insets getBorderInsets(Component c){
            return BorderInsets;
        }

        public void paintBorder(Component c,Graphics g,int x,int y,int width,int height){
            g.setColor(new Color(0x000080));
            DxChartGalleryPanel.paintBorder(g,x,y,width,height);

        }

    };

    /**
     * Returns active chart gallery panel
     */

    public static DxChartGalleryPanel getDefaultInstance(){
        // Locks the class object, the same monitor init's thread holds while building, so a caller
        // sees either the finished instance or waits for notifyAll.
        synchronized(DxChartGalleryPanel.class){
            if(anInst==null){
                try{
                    // Starts the scan thread only if none is running; otherwise this caller just
                    // waits for the running one to notify.
                    if(!running) DxChartGalleryPanel.init();
                    DxChartGalleryPanel.class.wait();
                }catch(InterruptedException e){
                    throw new RuntimeException(e);
                }
            }
        }

        return anInst;
    }

    /**
     * Starts thread to read Chart Gallery images
     */

    public static void init(){
        // Clears the old instance before the thread starts, so getDefaultInstance blocks until the
        // new scan finishes.
        anInst=null;
        new Thread(){
            public void run(){
                synchronized(DxChartGalleryPanel.class){
                    running=true;
                    try{
                        // Each entry of the scanned list is either a DxScannedChart or an
                        // ArrayList of charts that share a dataset; the panel shows 4 columns.
                        anInst=new DxChartGalleryPanel(DxChartGalleryBuilder.scan(),4);
                    }catch(Throwable e){
                        // On failure anInst stays null, and waiting callers still wake because
                        // notifyAll below runs anyway.
                        DxMainFrame.initError(e);
                    }
                    // Reset before notifyAll so a woken caller finding anInst null may start a new
                    // scan.
                    running=false;
                    DxChartGalleryPanel.class.notifyAll();
                }
            }

        }.start();
    }

    /**
     * Convenience method to open a dialog to retrieve chart widget
     */

    public static MxWidget open(JComponent parent){
        DxChartGalleryPanel def=getDefaultInstance();
        def.setSelectedItem(null);

        GpDialog dlg=GpDialog.newDialog(parent.getTopLevelAncestor(),new JScrollPane(def),
                MxResourceRepository.getLocalString("%ChartGallery","Chart Gallery"),GpDialog.OK+GpDialog.CANCEL,
                parent.getLocationOnScreen().x+parent.getWidth()/2-def.getPreferredSize().width/2,
                parent.getLocationOnScreen().y+parent.getHeight()/2-def.getMinimumSize().height/2,5);
        dlg.setVisible(true);

        // The dialog result is the widget only when OK was pressed and a chart is
        // selected; otherwise null.
        return dlg.getPressedButton()==GpDialog.OK&&
          def.getSelectedItem()!=null?((DxScannedChart)def.getSelectedItem()).getWidget():null;
    }

    protected DxChartGalleryPanel(ArrayList list,int colCount){
        this(list,colCount,primary);
    }

    private DxChartGalleryPanel(ArrayList list,int colCount,Color bgc){
        setBackground(bgc);
        setBorder(UnSelectedBorder);//provide spacing between the panel edge and the renderers

        popups=new PreviewPopupTable[list.size()];
        //set the first chart in list to be the default one for the dataset
        for(int i=0;i<list.size();i++){
            // A nested list becomes one cell showing its first chart, plus a popup table holding
            // the whole list; popups[i] stays null for single charts.
            if(!(list.get(i) instanceof DxScannedChart)){
                ArrayList scharts=(ArrayList)list.get(i);
                this.list.add(scharts.get(0));//the first chart is displayed as default

                popups[i]=new PreviewPopupTable(scharts,i);//store the index in this panel

            }else
                this.list.add(list.get(i));
        }

        this.colCount=colCount;
        // Rounds up, e.g. 10 charts in 4 columns give 2+1 = 3 rows; the last row may be partly
        // empty.
        rowCount=this.list.size()/colCount+(this.list.size()%colCount==0?0:1);

        enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK|
          AWTEvent.KEY_EVENT_MASK|AWTEvent.COMPONENT_EVENT_MASK);

        // Every cell has the same size, taken from the shared renderer, so cell geometry is fixed
        // after construction.
        rendererWidth=DxScannedChart.getRenderer().getWidth();
        rendererHeight=DxScannedChart.getRenderer().getHeight();

        image=new Image[this.list.size()];

        // Images are fetched once here; a popup choice later swaps the entry in place instead of
        // re-rendering.
        for(int i=0;i<image.length;i++) image[i]=((DxScannedChart)this.list.get(i)).getAWTImage();
    }

    //so it can receive key events
    public boolean isFocusable(){
        return true;
    }

    public void processComponentEvent(ComponentEvent e){}

    //-------------------------- itemSelectable implementation

    public void addItemListener(ItemListener listener){
        // Duplicates are ignored so a listener gets each event only once.
        if(!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeItemListener(ItemListener listener){
        listeners.remove(listener);
    }

    public Object[] getSelectedObjects(){
        return(selectedIndex==-1?new Object[]{}:new Object[]{list.get(selectedIndex)});
    }

    /**
     * Looks up the given chart in the list, selects it (or clears the selection if not found) and repaints the panel
     */

    public void setSelectedItem(Object item){
        int newIndex=-1;

        for(int i=0;i<list.size();i++){
            if(list.get(i).equals(item)){
                newIndex=i;
                break;
            }
        }
        int tempIndex=selectedIndex;

        selectedIndex=newIndex;
        repaint();
    }

    public Object getSelectedItem(){
        return(selectedIndex==-1?null:list.get(selectedIndex));
    }

    /**
     * Fires the item event
     */

    protected void fireItemEvent(int clickCount){
        ItemEvent e=new ItemEvent(this,ItemEvent.ITEM_FIRST,selectedIndex==-1?null:
          list.get(selectedIndex),clickCount);
        // Listeners are copied to an array first so a listener may add or remove listeners while
        // the event is delivered.
        ItemListener listeners[]=(ItemListener[])this.listeners.toArray(new ItemListener[this.listeners.size()]);

        // The item event carries the click count as its state change; 2 means a double click or
        // Enter, which closes the popup.
        for(int i=0;i<listeners.length;i++) listeners[i].itemStateChanged(e);
    }

    /**
     * Paints image and related selected borders/current
     */

    public void paintComponent(Graphics g){
        //paint background of the panel
        g.setColor(getBackground());
        g.fillRect(0,0,getWidth(),getHeight());

        Point p;

        for(int i=0;i<list.size();i++){
            p=pointFromIndex(i);
            g.drawImage(image[i],p.x,p.y,null);

            //paint border
            (i==selectedIndex?CurrentBorder:UnSelectedBorder).paintBorder(null,g,p.x,p.y,rendererWidth,rendererHeight);
        }
    }

    //used to determine the view port size if this component is wrapped by a scroll pane

    public Dimension getMinimumSize(){
        Insets insets=getInsets();
        // Shows at most 3 rows before scrolling; e.g. 7 rows of 100 pixels give a 300-pixel
        // viewport plus insets.
        return new Dimension(insets.left+insets.right+colCount*rendererWidth,
          insets.top+insets.bottom+Math.min(rowCount,3)*rendererHeight);
    }

    public Dimension getMaximumSize(){
        Insets insets=getInsets();
        return new Dimension(insets.left+insets.right+colCount*rendererWidth,
            insets.top+insets.bottom+rowCount*rendererHeight);
    }

    public Dimension getPreferredSize(){
        Insets insets=getInsets();
        return new Dimension(insets.left+insets.right+colCount*rendererWidth,
            insets.top+insets.bottom+Math.min(rowCount,rowCount)*rendererHeight);
    }

    protected void processMouseEvent(MouseEvent e){
        // Takes focus on hover so arrow keys work without a click first.
        if(e.getID()==MouseEvent.MOUSE_ENTERED) grabFocus();
        if(e.getID()==MouseEvent.MOUSE_EXITED) repaintCurrentIndex(-1);

        if(e.getID()==MouseEvent.MOUSE_CLICKED){
            int indexFromPoint=indexFromPoint(e.getPoint());
            // A click on the already selected cell fires only if it is a double click, so single
            // re-clicks send no event.
            if(selectedIndex!=indexFromPoint||e.getClickCount()>1){
                repaintSelectedIndex(indexFromPoint);
                fireItemEvent(e.getClickCount());
            }
            // Toggles the popup of the hovered cell: a second click on the same cell hides it.
            showPopup();
        }

        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e){
        repaintCurrentIndex(indexFromPoint(e.getPoint()));
        super.processMouseMotionEvent(e);
    }

    protected void processKeyEvent(KeyEvent e){
        if(e.getID()!=KeyEvent.KEY_PRESSED) return;

        // While a popup is open, Enter and Page Up or Down act on the popup's table; other keys
        // fall through to this grid.
        if(popup!=null){
            switch(e.getKeyCode()){
                case KeyEvent.VK_ENTER:
                    ((PreviewPopup)popup).panel.fireItemEvent(2);/*clicked to close*/
                    return;

                case KeyEvent.VK_PAGE_UP:
                case KeyEvent.VK_PAGE_DOWN:
                    PreviewPopupTable previewTable=((PreviewPopup)popup).panel;
                    int index=previewTable.newIndexFromKey(
                      (e.getKeyCode()==KeyEvent.VK_PAGE_UP?KeyEvent.VK_LEFT:KeyEvent.VK_RIGHT),previewTable.selectedIndex);

                    previewTable.repaintCurrentIndex(index);
                    previewTable.repaintSelectedIndex(index);
                    // State change 0 updates the outer cell without closing the popup.
                    previewTable.fireItemEvent(0);
                    return;
            }
        }

        // Returns -1 for keys with no navigation meaning, which ends handling here unless the key is Enter.
        int index=newIndexFromKey(e.getKeyCode(),selectedIndex);//check if the action was reflected
        if(index==-1&&e.getKeyCode()!=KeyEvent.VK_ENTER) return;
        if(e.getKeyCode()==KeyEvent.VK_ENTER){
            fireItemEvent(2);
        }else{
            repaintCurrentIndex(index);
            repaintSelectedIndex(index);
            showPopup();
        }
    }

    /**
     * Generic methods when user selects using key stroke
     */

    int newIndexFromKey(int keyCode,int initialIndex){
        int newIndex=-1;
        // With nothing selected any navigation key selects cell 0, Enter included.
        if(initialIndex==-1) return 0;//focus the first item if nothing is selected

        switch(keyCode){
            case KeyEvent.VK_LEFT:
                newIndex=(initialIndex==0?list.size()-1:initialIndex-1);
                break;

            case KeyEvent.VK_RIGHT:
                newIndex=initialIndex==list.size()-1?0:initialIndex+1;
                break;

            case KeyEvent.VK_UP:
                newIndex=initialIndex-colCount;
                if(newIndex<0){
                    // Wraps to the same column in the last row; if that row is too short there, it
                    // steps up one more row. E.g. 10 items, 4 columns, 3 rows: from 2 up gives 10,
                    // which is past the end, so 6.
                    newIndex+=colCount*rowCount;
                    if(newIndex>=list.size()) newIndex-=colCount;
                }
                break;

            case KeyEvent.VK_DOWN:
                newIndex=initialIndex+colCount;
                // Wraps to the first row in the same column; e.g. 10 items, from 7 down gives 11,
                // 11-12 = -1, then +4 = 3.
                if(newIndex>=list.size()) newIndex-=colCount*rowCount;
                if(newIndex<0){
                    newIndex+=colCount;
                }
                break;

            case KeyEvent.VK_HOME:
                newIndex=0;
                break;

            case KeyEvent.VK_END:
                newIndex=list.size()-1;
                break;
        }

        return newIndex;
    }

    /**
     * Sets and repaints the selected index
     */

    void repaintSelectedIndex(int newIndex){
        int oldIndex=selectedIndex;
        selectedIndex=newIndex;
        repaintIndex(oldIndex,newIndex);
    }

    void repaintCurrentIndex(int newIndex){
        int oldIndex=currentIndex;

        // Without this check, moving the mouse within one cell would repaint and hide the popup on
        // every event.
        if(oldIndex==newIndex) return;

        currentIndex=newIndex;
        repaintIndex(oldIndex,newIndex);
        // Moving to another cell closes an open popup; leaving the panel (-1) keeps it open.
        if(currentIndex!=-1) hidePopup();
    }

    /**
     * Shows the popup menu
     */

    private void showPopup(){
        if(!(currentIndex!=-1&&popups[currentIndex]!=null)) return;
        // Remembered before hiding, so clicking the cell whose popup is open only closes it.
        boolean sameWindow=popup!=null&&((PreviewPopup)popup).panel==popups[currentIndex];

        hidePopup();
        if(sameWindow) return;

        popup=new PreviewPopup(this,popups[currentIndex]);
        Point p=pointFromIndex(currentIndex);//top left corner

        Dimension size=Toolkit.getDefaultToolkit().getScreenSize();
        //adjust the location to avoid exceeding the limit of the screen
        p.x-=Math.max(getLocationOnScreen().x+p.x+popups[currentIndex].getPreferredSize().width-size.width,0);

        // Placed below the cell unless that passes the bottom of the screen; then above the cell's
        // top edge.
        if(getLocationOnScreen().y+p.y+rendererHeight+popups[currentIndex].getPreferredSize().height>size.height){
            p.y-=popups[currentIndex].getPreferredSize().height;
        }else{
            p.y+=rendererHeight;
        }

        super.showPopup(p.x,p.y);
    }

    public void hidePopup(){
        if(popup!=null){
            ((PreviewPopup)popup).unbind();
            super.hidePopup();
            popup=null;
        }
    }

    /**
     * Repaints the cells at given indexes
     */

    private void repaintIndex(int oldIndex,int newIndex){
        if(oldIndex==newIndex) return;//nothing to do

        // Paints directly instead of calling repaint so the selection change shows at once; the
        // Graphics must be disposed.
        Graphics g=getGraphics();

        if(oldIndex!=-1) paintRenderer(g,oldIndex);
        if(newIndex!=-1) paintRenderer(g,newIndex);

        g.dispose();
    }

    /*
    * paints background and image and then border
    * Image,sometimes look the same with the active border,if the image fills the entire rect
    */

    private void paintRenderer(Graphics g,int index){
        Point p=pointFromIndex(index);
        Border border=(index==selectedIndex?CurrentBorder:UnSelectedBorder);

        g.setColor(getBackground());

        // While a popup is open the whole cell is repainted, since its image may have just been
        // replaced; otherwise only the border strip is cleared and the image is left as drawn.
        if(popup!=null){
            g.fillRect(p.x,p.y,rendererWidth,rendererHeight);
            g.drawImage(image[index],p.x,p.y,null);
        }else{
            //fill only the border area around the image
            g.fillRect(p.x,p.y,rendererWidth,BorderInsets.top);
            // Height of the side strips between the top and bottom strips, so the corners are not
            // filled twice.
            int innerHeight=rendererHeight-BorderInsets.bottom-BorderInsets.top;
            g.fillRect(p.x,p.y+rendererHeight-BorderInsets.bottom,rendererWidth,BorderInsets.bottom);
            g.fillRect(p.x,p.y+BorderInsets.top,BorderInsets.left,innerHeight);
            g.fillRect(p.x+rendererWidth-BorderInsets.right,p.y+BorderInsets.top,BorderInsets.right,innerHeight);
        }

        border.paintBorder(null,g,p.x,p.y,rendererWidth,rendererHeight);
    }

    private int indexFromPoint(Point p){
        Insets insets=getInsets();
        // Clicks left of the insets give a negative x and are rejected; below the last item the
        // index is past the end and gives -1.
        int x=(p.x-insets.left)/rendererWidth;

        if(!(x>=0&&x<colCount)) return -1;
        int index=x+(p.y-insets.top)/rendererHeight*colCount;

        return(index>=0&&index<list.size())?index:-1;
    }

    private Point pointFromIndex(int index){
        Insets insets=getInsets();

        // Row-major layout: e.g. index 6 with 4 columns is column 2, row 1.
        return new Point(insets.left+rendererWidth*(index%colCount),
            insets.top+(index/colCount)*rendererHeight);
    }

    //paints the square kind line at the edge of the img
    //includes right and bottom lines

    public static void paintBorder(Graphics g,int x,int y,int width,int height){
        //outline
        g.drawRect(x,y,width-3,height-3);

        //right and bottom lines
        g.setColor(Color.lightGray);
        // The shadow lines start 4 pixels in from the corner so the lower-left and upper-right
        // corners stay open.
        int cSpace=3+1;//cornerspace facilitates 3D effect by not painting the corners

        g.drawLine(x+width-2+1,y+cSpace,x+width-2+1,y+height-2+1);
        g.drawLine(x+cSpace,y+height-2+1,x+width-2+1,y+height-2+1);

        g.drawLine(x+width-2,y+cSpace,x+width-2,y+height-2+1);
        g.drawLine(x+cSpace,y+height-2,x+width-2+1,y+height-2);
    }

    protected void processFocusEvent(FocusEvent e){
    }

    //----------------------scrollable

    public boolean getScrollableTracksViewportHeight(){
        // Height is not tracked, so the scroll pane scrolls vertically; width follows the
        // viewport.
        return false;
    }

    public boolean getScrollableTracksViewportWidth(){
        return true;
    }

    /**
     * @see #getMinimumSize()
     */

    public Dimension getPreferredScrollableViewportSize(){
        return getMinimumSize();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,int orientation,int direction){
        // One page scrolls 4 rows; one unit scrolls 1 row.
        return 4*rendererHeight;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,int orientation,int direction){
        return 1*rendererHeight;
    }

    /*
    * preview popups, related with selected index
    * Once the item is selected, image is modified and fire an item event
    * Hide the window (table is contained)
    */

    //panel as the renderer itself
    private static class PreviewPopup extends GpPopupWindow implements ItemListener{

        private final PreviewPopupTable panel;//inner grid
        private final DxChartGalleryPanel outer;//ultimate recipient of the source item

        public PreviewPopup(DxChartGalleryPanel outer,PreviewPopupTable panel){
            this.outer=outer;
            setLayout(new GridLayout());

            add(this.panel=panel);

            this.panel.addItemListener(this);
            // Selects the chart the outer cell now shows, so the popup opens on the current
            // choice.
            this.panel.setSelectedItem(outer.list.get(this.panel.parentIndex));
        }

        public void itemStateChanged(ItemEvent e){
            Object obj=panel.getSelectedItem();

            if(obj!=null){
                //set the image and dataset
                outer.image[panel.parentIndex]=panel.image[panel.selectedIndex];
                outer.list.set(panel.parentIndex,obj);
                //paint the modified one (as editor)
                Graphics g=outer.getGraphics();
                outer.paintRenderer(g,panel.parentIndex);
                g.dispose();
            }

            if(e.getStateChange()>1){//mouseclicked/enter key pressed
                outer.hidePopup();
            }
        }

        public void unbind(){
            panel.removeItemListener(this);
        }

    }

    private static class PreviewPopupTable extends DxChartGalleryPanel{

        /**
         * Lets the popup write its choice back to the right cell of the outer grid.
         */
        private final int parentIndex;//index in the source panel where this popup belongs

        public PreviewPopupTable(ArrayList scharts,int parentIndex){
            // At most 4 columns, fewer when the group is smaller, so a small group is not padded
            // with empty cells.
            super(scharts,Math.min(4,scharts.size()),secondaryColor);
            setBorder(SelectedBorder);
            this.parentIndex=parentIndex;
        }

        public boolean isFocusable(){
            // Keeps focus on the outer grid, which forwards Enter and Page Up or Down to this
            // table.
            return false;
        }
    }

    //-------------------------------------other modules

}
