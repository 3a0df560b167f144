/*
 * Clones a template JMenu into other menus or popup menus so the same entries can appear in
 * several places. Each target gets its own copy. The copy is built by copyMenu on the first addTo
 * for that target and cached in menusMap, so later addTo and removeFrom calls for that target work
 * on the same component instances. Check-box copies share their source item's button model and
 * join a ButtonGroup taken from the shared groupMap, so their checked state follows the source
 * menu.
 */
package com.gp.design.mapedit.action.factory;

import com.gp.design.mapedit.gui.FxToolbarPicker;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FxMenuClip {
    private final JMenu source;
    /**
     * Keyed by target menu, with the Component array copied for that target as the value. Entries
     * are never removed, so removeFrom followed by addTo re-inserts the same components.
     */
    private final HashMap menusMap;
    private final HashMap groupMap;
    
    public FxMenuClip(HashMap groupMap, JMenu source) {
        this.menusMap = new HashMap();
        this.groupMap = groupMap;
        this.source = source;
    }
    
    public void addTo(Object target) {
        addTo(target, -1);
    }
    
    public void addTo(Object target, int pos) {
        Component[] components = (Component[]) menusMap.get(target);
        if (components == null) {
            // The copy is cached before the target type is checked, so an unsupported target still
            // gets a map entry.
            menusMap.put(target, components = copyMenu(source).getMenuComponents());
        }
        if (target instanceof JMenu) {
            // With pos -1 every component is appended. Otherwise the components go to consecutive
            // slots: pos 2 with three components fills 2, 3 and 4 in source order.
            for (int i = 0; i < components.length; i++) {
                ((JMenu) target).add(components[i], pos == -1 ? - 1 : pos++);
            }
        }
        else if (target instanceof JPopupMenu) {
            for (int i = 0; i < components.length; i++) {
                ((JPopupMenu) target).add(components[i], pos == -1 ? - 1 : pos++);
            }
        }
        else {
            unsupported();
        }
    }
    
    /**
     * The parameter shadows the source field. A target never passed to addTo is ignored.
     */
    public void removeFrom(Object source) {
        if (menusMap.containsKey(source)) {
            Component[] components = (Component[]) menusMap.get(source);
            if (source instanceof JMenu) {
                for (int i = 0; i < components.length; i++) {
                    ((JMenu) source).remove(components[i]);
                }
            }
            else if (source instanceof JPopupMenu) {
                for (int i = 0; i < components.length; i++) {
                    ((JPopupMenu) source).remove(components[i]);
                }
            }
            else {
                unsupported();
            }
        }
    }
    
    private void unsupported() {
        throw new RuntimeException("Unsupported target");
    }
    
    public String toString() {
        return new StringBuffer().append(" [").append(source.getMenuComponentCount()).append(" items]").toString();
    }
    
    /**
     * Submenus are copied recursively, and plain and check-box items get new instances bound to
     * the same Action. Separators are re-added and pickers are replaced by newInstance(). Any
     * other component type throws.
     */
    protected JMenu copyMenu(JMenu source) {
        JMenu menu = new JMenu(source.getText());
        menu.setName(source.getName());
        menu.setMnemonic(source.getMnemonic());
        for (int i = 0; i < source.getMenuComponentCount(); i++) {
            Component component = source.getMenuComponent(i);
            if (component instanceof JMenu) {
                menu.add(copyMenu((JMenu) component));
            }
            else if (component instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem srcItem = (JCheckBoxMenuItem) component;
                JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
                copyMenuItem(srcItem, menuItem);
                FxAbstractAction action = (FxAbstractAction) srcItem.getAction();
                // Preconditions: the item's action is an FxAbstractAction, and groupMap holds a
                // ButtonGroup for its group. Otherwise a ClassCastException or
                // NullPointerException is thrown here.
                ButtonGroup group = (ButtonGroup) groupMap.get(action.getGroup());
                group.add(menuItem);
                // Sharing the model keeps the copy's selected state identical to the source
                // item's.
                menuItem.setModel(srcItem.getModel());
                menu.add(menuItem);
            }
            else if (component instanceof JMenuItem) {
                JMenuItem srcItem = (JMenuItem) component;
                JMenuItem menuItem = new JMenuItem();
                copyMenuItem(srcItem, menuItem);
                menu.add(menuItem);
            }
            else if (component instanceof JPopupMenu.Separator) {
                menu.addSeparator();
            }
            else if (component instanceof FxToolbarPicker) {
                menu.add(((FxToolbarPicker) component).newInstance());
            }
            else {
                throw new RuntimeException("Not implemented: " + component.getClass().getName());
            }
        }
        // Guard that each source component produced exactly one copy.
        if (menu.getMenuComponentCount() != source.getMenuComponentCount()) {
            throw new RuntimeException("EWR");
        }
        return menu;
    }
    
    private void copyMenuItem(JMenuItem srcItem, JMenuItem menuItem) {
        menuItem.setActionCommand(menuItem.getActionCommand());
        menuItem.setAction(srcItem.getAction());
        menuItem.setText(srcItem.getText());
    }
}
