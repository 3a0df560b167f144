/*
 * Lets the user type a map text item in place, through a JTextArea laid over the view at the
 * item's scaled bounds. The constructor picks the mode from the current selection. When editing,
 * activate shows the area at once; when inserting, a mouse press first creates the item.
 * Deactivation commits the typed text unless cancel() has set the mode to CANCEL, which Escape
 * does.
 */
package com.gp.design.mapedit.view.controller;

import com.gp.MxResourceRepository;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.design.mapedit.action.impl.item.FxAddAction;
import com.gp.design.mapedit.action.impl.item.FxSetTextAction;
import com.gp.design.mapedit.gui.icon.FxControllerIcon;
import com.gp.design.mapedit.view.FxMapView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class FxTextController extends FxMapController {
    /**
     * Mode values: INSERT creates a new item on the next press, MODIFY edits the selected text,
     * and CANCEL makes deactivate skip any commit.
     */
    private static final int INSERT = 0;
    private static final int MODIFY = 1;
    private static final int CANCEL = 2;
    
    private static final Font DefaultFont = 
        new Font(MxResourceRepository.getDefaultFontFamily(), Font.PLAIN, 12);
    
    
    private JTextArea area;
    private FxMapText text;
    private FxMapItem parent;
    private int mode;
    
    /**
     * Escape pressed while the area has focus cancels the edit; processKeyEvent handles Escape
     * only while no text item exists yet.
     */
    private KeyListener keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
            if(evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                cancel();
            }
        }
    };  
    
    public FxTextController(FxMapView view) {
        super(view);
        area = new JTextArea();
        area.setEnabled(false);
        area.setVisible(false);
        area.setBorder(new LineBorder(Color.black));
        
        // A selected FxMapText is edited; any other selection becomes the parent of a new item,
        // and with nothing selected the model root is used.
        if(view.getSelectedItem() != null && view.getSelectedItem() instanceof FxMapText) {
            mode = MODIFY;
            text = (FxMapText)view.getSelectedItem();
        } else {
            mode = INSERT;
            text = null;
            
            parent = (FxMapItem)view.getSelectedItem();
            if(parent == null)
                parent = (FxMapItem)view.getModel();          
        }
    }
    

    public void activate() {
        // When editing, the area opens immediately; when inserting, only the cursor changes until
        // a press places the item.
        if(mode == MODIFY) {
            showArea();
        } else {
            view.setCursor(text == null ? FxControllerIcon.TEXT_APPEND : Cursor.getDefaultCursor());            
        }
    }
    
    private void showArea() {
        view.add(area);
        area.addKeyListener(keyListener); 
        area.setText(text.getText());
        if(text.getFont() != null) {
            area.setFont(text.getFont());                
        } else {
            area.setFont(DefaultFont);
        }
        // Text bounds are kept in model units and multiplied by the scale here: at scale 2, a text
        // at (100,50) sized 100x40 gives an area at (200,100) sized 200x80.
        area.setLocation(Math.round(text.x * view.getScale()), Math.round(text.y * view.getScale()));
        area.setSize    (Math.round(text.width * view.getScale()), Math.round(text.height * view.getScale()));        
        area.setEnabled(true);
        area.setVisible(true);
        // Selecting all the text lets the first keystroke replace it, such as the new item's
        // placeholder.
        area.setSelectionStart(0);
        area.setSelectionEnd(area.getText().length());
        area.requestFocus();
    }
    
    private void hideArea() {
        area.removeKeyListener(keyListener);
        view.remove(area);
        area.setVisible(false);
        area.setEnabled(false);
    }
    
    
    final void cancel() {
        // Setting CANCEL before switching controllers makes a later deactivate hide the area
        // without committing.
        mode = CANCEL;
        text = null;
        view.setItemController();
    }
    
    
    public void deactivate() {
        view.setCursor(Cursor.getDefaultCursor());
        // The area was never opened, for example in insert mode before any press, so there is
        // nothing to commit.
        if(!area.isVisible()) return;
        hideArea();        
        if(mode == CANCEL) return;
        
        if(mode == MODIFY) {
            // An edit goes through an undoable action, and resetting to CANCEL stops a repeated
            // deactivate from performing it twice.
            view.getActionManager().
                perform(new FxSetTextAction(view, text, area.getText()));
            mode = CANCEL;
        } else {
            if(text != null) {
                // An inserted item's add action was only recorded, so its text is written straight
                // into the item.
                text.setText(area.getText());                
            }
        }
    }    

    public void paintComponent(Graphics g) {
    }

    public boolean processMouseEvent(MouseEvent evt) {
        switch(evt.getID()) {
            case MouseEvent.MOUSE_PRESSED: {
                if(mode == INSERT && !area.isVisible()) {
                    text = new FxMapText();
                    text.setText("<TEXT>");
                    // The press position is divided by the scale to get model coordinates: a press
                    // at (200,100) at scale 2 places the text at (100,50), with a default size of
                    // 100x40.
                    text.x = evt.getX() / view.getScale();
                    text.y = evt.getY() / view.getScale();
                    text.width = 100;
                    text.height = 40;
                    
                    // The add action is recorded with the action manager rather than performed,
                    // and the next lines add and select the item themselves.
                    FxAddAction.Text action = new FxAddAction.Text(view, text);
                    view.getActionManager().record(action);
                    
                    parent.add(text);
                    view.getSelectionModel().selectItem(text);
                    view.setController(this);
                    
                    showArea();                    
                    view.setCursor(Cursor.getDefaultCursor());
                    return true;
                } else {
                    // Any other press, including one while the area is open, commits the typed
                    // text and clears the view's controller.
                    deactivate();
                    view.setController(null);
                    return false;
                }                    
            }   
        }
        return false;
    }

    public boolean processKeyEvent(KeyEvent evt) {
        boolean doConsume = false;
        if(text == null) {
            if(evt.getID() == KeyEvent.KEY_PRESSED) {
                if(evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    doConsume = true;
                    cancel();
                }
            }
        }
        return doConsume;
    }
    
    public String getActionName() {
        // CANCEL also reports editText.
        return mode == INSERT ? "addText" : "editText";
    }
    
    private void updateAreaBounds() {
    }

}
