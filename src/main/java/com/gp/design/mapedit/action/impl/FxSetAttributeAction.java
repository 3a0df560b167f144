/*
 * Undoable change of one attribute on several map elements, with one subclass per attribute
 * supplying getValue and setValue. The constructor picks the targets, either the selected items or
 * every leaf below the selected item, and records each target's current value. redo writes the one
 * new value to all targets, and undo writes back the recorded values. Both then reselect the same
 * item. Subclasses with an ActionEvent constructor derive the new value from the event's picker
 * object or action command.
 */
package com.gp.design.mapedit.action.impl;

import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.gui.FxToolbarPicker;
import com.gp.design.mapedit.view.FxMapPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 * Sets attribute for all selected objects.
 */
public abstract class FxSetAttributeAction extends FxActionImpl {
    private final FxMapPanel view;
    /**
     * The model when nothing is selected, otherwise the selected item. It is both the root for
     * leaf collection and the item reselected after undo and redo.
     */
    private final FxMapElement selectedItem;
    private final FxMapElement[] target;
    private final Object[] oldValue;
    private final Object newValue;
    
    protected FxSetAttributeAction(FxMapPanel view, Object newValue, boolean applyToAllTextDescendants) {
        this.view = view;
        this.selectedItem = view.getSelectionModel().getSelectedCount() == 0 ?
                view.getModel() : view.getSelectionModel().getSelectedItem();
        this.newValue = newValue;
        if (applyToAllTextDescendants) {
            ArrayList l = new ArrayList();
            // With the flag set, the targets are the leaves injectLeaves adds under selectedItem,
            // not the selection itself.
            selectedItem.injectLeaves(l);
            this.target = (FxMapElement[]) l.toArray(new FxMapElement[l.size()]);
        }
        else {
            this.target = view.getSelectionModel().getSelectedItems();
        }
        // oldValue[i] belongs to target[i], and undo relies on that pairing. getValue runs from
        // this constructor, before subclass fields are initialized, so subclass implementations
        // must not rely on their own fields.
        oldValue = new Object[this.target.length];
        for (int i = 0; i < oldValue.length; i++) {
            oldValue[i] = getValue(target[i]);
        }
    }
    
    protected abstract Object getValue(FxMapElement e);
    
    protected abstract void setValue(FxMapElement e, Object value);
    
    public final void undo() {
        for (int i = 0; i < target.length; i++) {
            FxMapElement e = target[i];
            setValue(e, oldValue[i]);
        }
        view.getSelectionModel().selectItem(selectedItem);
    }
    
    public final void redo() {
        for (int i = 0; i < target.length; i++) {
            FxMapElement e = target[i];
            setValue(e, newValue);
        }
        view.getSelectionModel().selectItem(selectedItem);
    }
    
    public static final class Foreground extends FxSetAttributeAction {
        public Foreground(FxMapPanel view, ActionEvent ev) {
            // The event source must be an FxToolbarPicker whose object is a Color.
            this(view, (Color) ((FxToolbarPicker) ev.getSource()).getObject());
        }
        
        public Foreground(FxMapPanel view, Color newValue) {
            super(view, newValue, false);
        }
        
        protected Object getValue(FxMapElement e) {
            return e.getForeColor();
        }
        
        protected void setValue(FxMapElement e, Object value) {
            e.setForeColor((Color) value);
        }
    }
    
    public static final class Background extends FxSetAttributeAction {
        public Background(FxMapPanel view, ActionEvent ev) {
            this(view, (Color) ((FxToolbarPicker) ev.getSource()).getObject());
        }
        
        public Background(FxMapPanel view, Object newValue) {
            super(view, newValue, false);
        }
        
        protected Object getValue(FxMapElement e) {
            return e.getBackColor();
        }
        
        protected void setValue(FxMapElement e, Object value) {
            e.setBackColor((Color) value);
        }
    }
    
    public static final class HAlignment extends FxSetAttributeAction {
        public HAlignment(FxMapPanel view, ActionEvent ev) {
            // "alignL" gives 0, "alignC" gives 2 and any other command gives 1.
            this(view, new Integer(ev.getActionCommand().equals("alignL") ? 0 :
                ev.getActionCommand().equals("alignC") ? 2 : 1));
        }
        
        public HAlignment(FxMapPanel view, Object newValue) {
            // Applies to all leaves under the selected item.
            super(view, newValue, true);
        }
        
        protected Object getValue(FxMapElement e) {
            // Non-text elements report 0 and ignore setValue, so undo and redo leave them
            // unchanged.
            return new Integer(e instanceof FxMapText ? ((FxMapText) e).getAlignH() : 0);
        }
        
        protected void setValue(FxMapElement e, Object value) {
            if (e instanceof FxMapText) {
                ((FxMapText) e).setAlignH(((Integer) value).intValue());
            }
        }
    }
    
    public static final class VAlignment extends FxSetAttributeAction {
        public VAlignment(FxMapPanel view, ActionEvent ev) {
            // "alignT" gives 0, "alignM" gives 1 and any other command gives 2.
            this(view, new Integer(ev.getActionCommand().equals("alignT") ? 0 :
                ev.getActionCommand().equals("alignM") ? 1 : 2));
        }
        
        public VAlignment(FxMapPanel view, Object newValue) {
            super(view, newValue, true);
        }
        
        protected Object getValue(FxMapElement e) {
            return new Integer(e instanceof FxMapText ? ((FxMapText) e).getAlignV() : 0);
        }
        
        protected void setValue(FxMapElement e, Object value) {
            if (e instanceof FxMapText) {
                ((FxMapText) e).setAlignV(((Integer) value).intValue());
            }
        }
    }
    
    public static final class Multiline extends FxSetAttributeAction {
        public Multiline(FxMapPanel view, ActionEvent ev) {
            // Any command other than "singleLine" turns multiline on.
            this(view, !ev.getActionCommand().equals("singleLine"));
        }
        
        public Multiline(FxMapPanel view, boolean newValue) {
            super(view, new Boolean(newValue), true);
        }
        
        protected Object getValue(FxMapElement e) {
            // Non-text elements report false and are skipped by setValue.
            return new Boolean(e instanceof FxMapText ? ((FxMapText) e).isMultiline() : false);
        }
        
        protected void setValue(FxMapElement e, Object value) {
            if (e instanceof FxMapText) {
                ((FxMapText) e).setMultiline(((Boolean) value).booleanValue());
            }
        }
    }
    
    public static final class Font extends FxSetAttributeAction {
        public Font(FxMapPanel view, Object newValue) {
            super(view, newValue, true);
        }
        
        public Font(FxMapPanel view, ActionEvent ev) {
            // The picker's object must be a java.awt.Font.
            this(view, (java.awt.Font) ((FxToolbarPicker) ev.getSource()).getObject());
        }
        
        protected Object getValue(FxMapElement e) {
            // Non-text elements record null, and setValue ignores them, so that null is never
            // applied.
            return e instanceof FxMapText ? ((FxMapText) e).getFont() : null;
        }
        
        protected void setValue(FxMapElement e, Object value) {
            if (e instanceof FxMapText) {
                ((FxMapText) e).setFont((java.awt.Font) value);
            }
        }
    }
   
    public static final class Annotation extends FxSetAttributeAction {
        public Annotation(FxMapPanel view, Object newValue) {
            // Unlike the text attributes, this applies only to the selected items, not to their
            // leaves.
            super(view, newValue, false);
        }
        
        public Annotation(FxMapPanel view, ActionEvent ev) {
            this(view, (String) ((FxToolbarPicker) ev.getSource()).getObject());
        }
        
        protected Object getValue(FxMapElement e) {
            // Only FxMapItem elements have a title. Other targets record null and are left alone.
            return e instanceof FxMapItem ? ((FxMapItem) e).getTitle() : null;
        }
        
        protected void setValue(FxMapElement e, Object value) {
            if (e instanceof FxMapItem) {
                ((FxMapItem) e).setTitle((String) value);
            }
        }
    }
}
