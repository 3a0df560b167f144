/*
 * Stacks a container's components top to bottom at their preferred heights, stretches each across
 * the width inside the insets and indents every second one. The valign value decides what happens
 * after stacking: 1 centres the stack vertically, 3 stretches the last component down to the
 * bottom inset, and any other value leaves the stack at the top.
 */
package com.gp.design.mapedit.view.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class FxVerticalFlowLayout implements LayoutManager {
    private final int evenWidgetMargin;
    private final int valign;
    
    public FxVerticalFlowLayout(int evenWidgetMargin) {
        this.evenWidgetMargin = evenWidgetMargin;
        this.valign = 0;
    }
    
    public FxVerticalFlowLayout(int evenWidgetMargin, int valign) {
        this.evenWidgetMargin = evenWidgetMargin;
        this.valign = valign;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {           
    }

    public void layoutContainer(Container parent) {
        Insets ins = parent.getInsets();
        int y = ins.top;
        for(int i=0; i<parent.getComponentCount(); ++i) {
            // Components at odd zero-based indices are shifted right by evenWidgetMargin, and each
            // width leaves room for the right inset plus 2 pixels.
            int x = ((i&1)==1 ? evenWidgetMargin : 0) + ins.left;
            parent.getComponent(i).setLocation(x, y);
            int h = parent.getComponent(i).getPreferredSize().height;
            parent.getComponent(i).setSize(parent.getWidth()-x-ins.right-2, h);
            y += h;
        }
        // centered vertically
        if(valign == 1) {
            // The shift is half the free inner height: an inner height of 200 with a 120-pixel
            // stack moves every component down by 40.
            int move = (parent.getHeight()-ins.top-ins.bottom)/2 - (y-ins.top)/2;
            for(int i=0; i<parent.getComponentCount(); ++i) {
                parent.getComponent(i).setLocation(
                    parent.getComponent(i).getX(), 
                    parent.getComponent(i).getY()+move);
            }
        }
        
        // last component fills the remaining height
        if(valign == 3 && parent.getComponentCount() > 0) {
            Component c = parent.getComponent(parent.getComponentCount()-1);
            c.setSize(c.getWidth(), parent.getHeight()-ins.top-ins.bottom - c.getY());
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    /**
     * The preferred width is the widest child and the height is the sum of child heights, each
     * plus the insets; minimumLayoutSize returns the same size.
     */
    public Dimension preferredLayoutSize(Container parent) {
        Insets ins = parent.getInsets();
        Dimension pref = new Dimension();
        for(int i=0; i<parent.getComponentCount(); ++i) {
            Dimension ps = parent.getComponent(i).getPreferredSize();
            pref.width  = Math.max(ps.width, pref.width);
            pref.height += ps.height;            
        }
        pref.width += ins.left + ins.right;
        pref.height += ins.top + ins.bottom;
        return pref;
    }
}
