/*
 * A toolbar button that opens an editor panel for the map, either as a dialog placed just below
 * the button or in a popup window shared by every picker. newInstance picks one of four nested
 * pickers by name. Each press selects the button, calls setObject to load the panel from the
 * current map selection, and then shows the panel. In dialog mode the button's action fires only
 * if the dialog returns OK. In popup mode the event is stored and fired later by
 * triggerActionPerformed, and action handlers can read the chosen value through getObject.
 */
package com.gp.design.mapedit.gui;

import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.design.mapedit.FxMainFrame;
import com.gp.design.mapedit.view.FxMapPanel;
import com.gp.design.widget.GpPatternTextArea;
import com.gp.design.widget.ValueChangedListener;
import com.gp.design.widget.color.GpColorSpacePanel;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.design.widget.misc.GpFontChooserPanel;
import com.gp.design.widget.misc.GpPanelInterface;
import com.gp.design.widget.popup.GpPopupWindow;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.EventHandler;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class FxToolbarPicker extends FxToolbarButton {

    /**
     * One window for all pickers.
     */
    private static final GpPopupWindow popupWindow = new GpPopupWindow();

    /**
     * Names match without regard to case, and any other name returns null. The panel argument is
     * used only for "panelPicker", where it must be a JPanel or the cast throws.
     */
    public static FxToolbarPicker newInstance(String name, Object panel) {
        if ("colorPicker".equalsIgnoreCase(name)) {
            return new PickColor();
        } else if ("fontPicker".equalsIgnoreCase(name)) {
            return new PickFont();
        } else if ("textPicker".equalsIgnoreCase(name)) {
            return new PickText();
        } else if ("panelPicker".equalsIgnoreCase(name)) {
            return new PickPanel((JPanel) panel);
        }
        return null;
    }

    /**
     * Deselects the button once the shared popup reports a change and is no longer showing, so a
     * popup closed by any route resets the button.
     */
    private final ChangeListener changeListener = new ChangeListener() {

        public void stateChanged(ChangeEvent e) {
            if (!popupWindow.isVisible()) {
                getModel().setSelected(false);
            }
        }
    };
    protected final JComponent panel;
    /**
     * Holds the event from the press that opened the popup so that triggerActionPerformed can fire
     * that same event later.
     */
    private ActionEvent actionEvent;
    private final boolean isDialog;

    /**
     * createPanel runs while this constructor runs, so a subclass override executes before the
     * subclass constructor body. The base version returns null.
     */
    public FxToolbarPicker(boolean isDialog) {
        this.panel = createPanel();
        this.isDialog = isDialog;
    }

    protected FxToolbarPicker(JComponent panel, boolean isDialog) {
        this.panel = panel;
        this.isDialog = isDialog;
    }

    protected JComponent createPanel() {
        return null;
    }

    public abstract Object getObject();

    public abstract void setObject();

    /**
     * Requires the button to sit inside an FxMainFrame window; otherwise the cast throws.
     */
    FxMapPanel getPanel() {
        return ((FxMainFrame) getTopLevelAncestor()).mapPanel;
    }

    /**
     * The button is selected before setObject so it looks pressed while the panel is open.
     * setObject runs before the panel is shown so the panel opens with the values of the current
     * selection.
     */
    protected void fireActionPerformed(ActionEvent e) {
        getModel().setSelected(true);
        setObject();
        if (isDialog) {
            // The action fires only when the dialog returns OK; any other result leaves the map
            // unchanged, and the button is deselected either way.
            if (GpDialog.Open(this, panel, null, GpDialog.OK+GpDialog.CANCEL+GpDialog.UNDECORATED+GpDialog.MOVEABLE+GpDialog.SIZEABLE, getLocationOnScreen().x, getLocationOnScreen().y + getHeight()) == GpDialog.OK) {
                super.fireActionPerformed(e);
            }
            getModel().setSelected(false);
        } else {
            this.actionEvent = e;
            // The popup is shared, so it is hidden and emptied first in case another picker's
            // panel is still in it.
            popupWindow.hidePopup();
            popupWindow.removeAll();
            popupWindow.add(panel);
            popupWindow.showPopup(this, 0, getHeight());
            popupWindow.addChangeListener(changeListener);
        }
    }

    /**
     * Fires only while the popup is showing, so calls made after it has closed do nothing. It is
     * hidden first, which lets changeListener deselect the button.
     */
    public void triggerActionPerformed() {
        if (popupWindow.isVisible()) {
            popupWindow.hidePopup();
            super.fireActionPerformed(actionEvent);
        }
    }

    public Component newInstance() {
        throw new RuntimeException("Do we need it?");
    }

    private static final class PickColor extends FxToolbarPicker {

        public PickColor() {
            super(false);
        }

        protected JComponent createPanel() {
            GpColorSpacePanel panel = new GpColorSpacePanel(true);
            // EventHandler builds a ValueChangedListener proxy that calls triggerActionPerformed
            // on this picker. A value change in the colour panel therefore closes the popup and
            // fires the stored action.
            panel.addValueChangedListener(EventHandler.create(ValueChangedListener.class, this, "triggerActionPerformed"));
            return panel;
        }

        public void setObject() {
        }

        public Object getObject() {
            return ((GpColorSpacePanel) panel).getColor();
        }
    }

    /**
     * Wraps a panel supplied by the caller and relays it out left-aligned with 2-pixel gaps. Only
     * buttons already in the panel when the picker is built get this listener.
     */
    private static final class PickPanel extends FxToolbarPicker implements ActionListener {

        public PickPanel(JPanel panel) {
            super(panel, false);
            panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
            panel.setBorder(new EtchedBorder());
            for (int i = 0; i < panel.getComponentCount(); ++i) {
                Component c = panel.getComponent(i);
                if (c instanceof AbstractButton) {
                    ((AbstractButton) c).addActionListener(this);
                }
            }
        }

        public void setObject() {
        }

        /**
         * Clicking one of the panel's buttons closes the popup without firing the toolbar action.
         * The clicked button's rollover is cleared so it does not stay highlighted.
         */
        public void actionPerformed(ActionEvent e) {
            if (popupWindow.isVisible()) {
                popupWindow.hidePopup();
            }
            ((AbstractButton) e.getSource()).getModel().setRollover(false);
        }

        public Object getObject() {
            return null;
        }
    }

    private static final class PickFont extends FxToolbarPicker {

        public PickFont() {
            super(true);
        }

        protected JComponent createPanel() {
            return new GpFontChooserPanel();
        }

        public void setObject() {
            // Loads the font of the selected item only when it is an FxMapText; any other
            // selection, or none, gives the chooser null.
            FxMapElement object = getPanel().getView().getSelectionModel().getSelectedItem();
            if (object instanceof FxMapText) {
                ((GpFontChooserPanel) panel).setModelFont(((FxMapText) object).getFont());
            } else {
                ((GpFontChooserPanel) panel).setModelFont(null);
            }
        }

        public Object getObject() {
            return ((GpFontChooserPanel) panel).getModelFont();
        }
    }

    private static final class PickText extends FxToolbarPicker {

        public PickText() {
            super(true);
        }

        protected JComponent createPanel() {
            return GpPatternTextArea.newGpPanel(new String[0]);
        }

        public void setObject() {
            // With exactly one item selected, its title is loaded, and that item must be an
            // FxMapItem for the cast to succeed. With zero or several selected, the panel starts
            // empty.
            if (getPanel().getView().getSelectionModel().getSelectedCount() == 1) {
                FxMapElement object = getPanel().getView().getSelectionModel().getSelectedItem();
                ((GpPanelInterface) panel).setObject(((FxMapItem) object).getTitle());
            } else {
                ((GpPanelInterface) panel).setObject("");
            }
        }

        public Object getObject() {
            String text = ((GpPanelInterface) panel).getObject().toString();
            // An empty result becomes null; for example, "" returns null and "Road" returns
            // "Road".
            return (text != null && text.length() == 0) ? null : text;
        }
    }
}
