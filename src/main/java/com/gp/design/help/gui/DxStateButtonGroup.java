/*
 * Makes the row of state buttons act as a one-of-many selector: a click checks the released
 * button, unchecks the previous one and notifies a single ItemListener. newHelpButtonGroup builds
 * the two-button help tab strip with the first button selected.
 */
package com.gp.design.help.gui;

import com.gp.MxResourceRepository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class DxStateButtonGroup extends DxStateButtonComponent implements ItemSelectable {
    public boolean bCanUnpress = false;
    public ItemListener listener;

    public static DxStateButtonGroup newHelpButtonGroup() {
        DxStateButtonGroup group = new DxStateButtonGroup();
        group.addButton(MxResourceRepository.getLocalString("%Help.Contents", "Contents"));
        group.addButton(MxResourceRepository.getLocalString("%Help.Search", "Search"));

        group.nbgcolor = new Color(243, 248, 246);
        group.nfgcolor = Color.black;
        group.sbgcolor = Color.white;
        group.sfgcolor = Color.black;

        group.select(0);
        return group;
    }

    /**
     * Checks the button and makes it both mouseDown and mouseClck without notifying the listener;
     * an earlier checked button is not unchecked here.
     */
    public void select(int index) {
        DxStateButtonComponent.StateButton button = getAt(index);
        button.setCheck(true);
        mouseDown = mouseClck = button;
        repaint();
    }

    /**
     * Only one listener is kept: adding replaces it, and removing clears it whatever is passed.
     */
    public void addItemListener(ItemListener l) {
        listener = l;
    }

    public void removeItemListener(ItemListener l) {
        listener = null;
    }

    public Object[] getSelectedObjects() {
        return null;
    }

    void setMouseClck(DxStateButtonComponent.StateButton b) {
        DxStateButtonComponent.StateButton old = mouseClck;

        mouseClck = b;
        Graphics g = getGraphics();

        if(b != null) {
            b.setCheck(true);
            b.draw(g);
        }

        if(old != null) {
            old.setCheck(false);
            old.draw(g);
        }

        g.dispose();

        if(listener != null) {
            // The event carries the label as its item and the button's index in the state-change
            // slot.
            listener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, mouseClck.label, buttons.indexOf(mouseClck)));
        }
    }
}
