package com.gp.client.awt;

import java.awt.Insets;
import java.awt.Rectangle;

/**
 *  Insets base defined to deal with layout and bounds.
 */

public class MxInsets extends Insets {

    /**
     * Argument order is top, left, bottom, right, the same as java.awt.Insets. set uses the same
     * order.
     */
    public MxInsets(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }

    public MxInsets()       { super(0, 0, 0, 0); }
    public MxInsets(Insets in_) {
        super(in_.top, in_.left, in_.bottom, in_.right);
    }

    public void copyInto(Insets in_) {
        in_.top = top; in_.bottom = bottom;
        in_.left = left; in_.right = right;
    }

    /**
     * Inset only the reactangle using current insets
     */
    public void inset(Rectangle r_) {
        // Shrinks the rectangle by the insets. Large insets can make the width or height negative.
        // Calling unset with the same values exactly reverses it.
        r_.x += left;
        r_.width -= (left + right);

        r_.y += top;
        r_.height -= (top + bottom);
    }


    /**
     * Unset this from rect reactangle using current insets
     */
    public void unset(Rectangle r_) {
        r_.x -= left;
        r_.width += (left + right);

        r_.y -= top;
        r_.height += (top + bottom);
    }

    /**
     * Set only if bigger the new coordinate given in the argument. Note, the
     * argument MxInsets is used only for a temporary usage.
     */
    public void inject(MxInsets new_) {
        // Merges by taking the larger value on each side, then zeroes the argument so the caller
        // can reuse it as scratch.
        left = Math.max(left, new_.left);
        right = Math.max(right, new_.right);
        top = Math.max(top, new_.top);
        bottom = Math.max(bottom, new_.bottom);
        new_.clear();
    }

    /**
     * Overriding toString() for debug
     */
    public String toString() {
        return new StringBuffer().append("l: ").append(this.left).append(" r: ").append(this.right)
            .append(" t: ").append(this.top).append(" b: ").append(this.bottom).toString();
    }

    /**
     * Reset all the value
     */
    public void clear() {
        bottom = top = right = left = 0;
    }

    /**
     * Set the coordinates manually
     */
    public void set(int t_, int l_, int b_, int r_) {
        top = t_; bottom = b_;
        left = l_; right = r_;
    }
}
