/*
 * Draws a row of labelled buttons inside one component and does its own hit testing and mouse
 * tracking. Each button carries bit flags for hover and pressed plus a separate checked flag. The
 * mouse handlers move mouseOver and mouseDown between buttons and redraw only the buttons they
 * affect. A release over the button that was pressed goes to setMouseClck, which subclasses
 * supply. paintComponent recomputes every button rectangle before drawing, and hit testing depends
 * on those rectangles.
 */
package com.gp.design.help.gui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class DxStateButtonComponent extends JComponent {
    /**
     * Picks draw2's rounded style instead of draw1's flat one.
     */
    boolean bDrawRound = false;

    /**
     * mouseDown is the button drawn pressed; lastPressed is where the current press began, kept so
     * that dragging back onto it presses it again.
     */
    StateButton mouseDown;
    StateButton mouseOver;
    StateButton mouseClck;
    StateButton lastPressed;

    public Color nbgcolor = Color.white;
    public Color sbgcolor = Color.white;
    public Color nfgcolor = Color.black;
    public Color sfgcolor = Color.black;

    Vector buttons = new Vector();

    public void addButton(String label) {
        buttons.addElement(new StateButton(label));
    }

    public DxStateButtonComponent() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * A press marks the hit button pressed, or clears mouseDown on empty space; a release calls
     * setMouseClck only if the pointer is still on that pressed button.
     */
    public synchronized void processMouseEvent(MouseEvent e) {
        StateButton button = getAt(e.getPoint());
        switch(e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                lastPressed = button;
                if(mouseDown != button)
                    setMouseDown(button);
                break;
            case MouseEvent.MOUSE_RELEASED:
                lastPressed = null;
                if(mouseDown == button && mouseDown != null) {
                    setMouseClck(button);
                }
                break;
        }
    }

    public synchronized void processMouseMotionEvent(MouseEvent e) {
        StateButton button = null;
        switch(e.getID()) {
            case MouseEvent.MOUSE_MOVED:
                button = getAt(e.getPoint());
                break;
            case MouseEvent.MOUSE_EXITED:
                lastPressed = null;
                break;
            case MouseEvent.MOUSE_DRAGGED:
                button = getAt(e.getPoint());
                // On a drag back onto the button where the press began, the previous hover button
                // loses both flags (3 is hover plus pressed) and the start button is pressed
                // again. The return skips setMouseOver, which would recompute its flags.
                if(lastPressed == button && mouseDown != button) {
                    if(mouseOver != button && mouseOver != null) {
                        mouseOver.clrState(3);
                        Graphics g = getGraphics();
                        mouseOver.draw(g);
                        g.dispose();
                    }
                    mouseOver = button;
                    setMouseDown(button);
                    return;
                }
        }

        // Moves and drags that do not press a button again end here; dragging off the pressed
        // button clears its pressed state through setMouseOver.
        if(mouseOver != button) {
            setMouseOver(button);
        }
    }

    /**
     * Leaving a button clears its flags and drops it as mouseDown, so a later release elsewhere
     * does not click it. Drawing goes straight to the component's graphics, outside paint.
     */
    private void setMouseOver(StateButton b) {
        StateButton old = mouseOver;

        mouseOver = b;
        Graphics g = getGraphics();

        if(b != null) {
            b.setState(StateButton.STATE_ROVER);
            if(mouseDown == b) {
                b.setState(StateButton.STATE_CLCK);
            }
            b.draw(g);
        }

        if(old != null) {
            old.clrState(StateButton.STATE_ROVER | StateButton.STATE_CLCK);
            if(mouseDown == old)
                mouseDown = null;
            old.draw(g);
        }

        g.dispose();
    }

    /**
     * The new button gets hover and pressed; the old one keeps hover but loses pressed.
     */
    private void setMouseDown(StateButton b) {
        StateButton old = mouseDown;

        mouseDown = b;
        Graphics g = getGraphics();

        if(b != null) {
            b.setState(StateButton.STATE_ROVER | StateButton.STATE_CLCK);
            b.draw(g);
        }

        if(old != null) {
            old.clrState(StateButton.STATE_CLCK);
            old.draw(g);
        }

        g.dispose();
    }

    /**
     * Receives the button the mouse was released over; subclasses decide what the click does.
     */
    abstract void setMouseClck(StateButton b);

    public void paintComponent(Graphics g) {
        recalc();

        g.setColor(getBackground());
        g.fillRect(0, 0, getBounds().width, getBounds().height);

        for(int a = 0; a < buttons.size(); a++) {
            getAt(a).draw(g);
        }
    }

    /**
     * Splits the width into equal columns and centres one button in each. Buttons are two thirds
     * of the height and start one sixth down. For example, 200 by 30 with two buttons gives
     * columns of 100 and a base width of 60, so short labels sit at x 20 and 120, y 5, height 20.
     * There must be at least one button, since both widths divide by the count.
     */
    void recalc() {
        Rectangle bounds = getBounds();
        int x = bounds.width / buttons.size();
        int y = bounds.height / 6;
        int h = (bounds.height * 2) / 3;
        int w = ((bounds.width * 6) / 10) / buttons.size();

        FontMetrics fm = getFontMetrics(getFont());
        for(int a = 0; a < buttons.size(); a++) {
            // A label wider than the base width makes the button its text width plus 4.
            int ww = Math.max(fm.stringWidth(getAt(a).label), w - 4) + 4;
            getAt(a).location = new Rectangle(x * a + (x - ww) / 2, y, ww, h);
        }
    }

    StateButton getAt(int index) {
        return (StateButton) buttons.elementAt(index);
    }

    /**
     * Returns the first button whose rectangle holds the point, or null.
     */
    StateButton getAt(Point p) {
        for(int a = 0; a < buttons.size(); a++)
            if(getAt(a).contains(p)) {
                return getAt(a);
            }
        return null;
    }

    class StateButton {
        static final int STATE_NORMA = 0;
        static final int STATE_ROVER = 1;
        static final int STATE_CLCK = 2;

        String label;
        Rectangle location;
        private int state = 0;
        private boolean check = false;

        /**
         * States are bits, so a button can be hover and pressed (3) at the same time.
         */
        void setState(int s) {
            state |= s;
        }

        void clrState(int s) {
            state &= ~s;
        }

        void setCheck(boolean check) {
            this.check = check;
        }

        public void draw(Graphics g) {
            if(bDrawRound)
                draw2(g);
            else {
                draw1(g);
            }
        }

        /**
         * A checked button is drawn sunken with its text moved one pixel; otherwise the style
         * follows state: a light outline, a coloured border on hover, sunken when pressed.
         */
        public void draw2(Graphics g) {
            int ty = 0;
            int tx = 0;

            if(!check) {
                g.setColor(nbgcolor);
                g.setColor(new Color(253, 253, 253));
                g.fillRoundRect(location.x, location.y, location.width - 1, location.height - 1, r, r);

                switch(state) {
                    case STATE_NORMA:
                        drawUp(g, 1);
                        break;

                    case STATE_ROVER:
                        g.setColor(new Color(255, 204, 102));
                        g.drawRect(location.x + 2, location.y + 2, location.width - 5, location.height - 5);
                        g.drawLine(location.x + 1, location.y + 1, location.x + 1, location.y + location.height - 2);
                        g.drawLine(location.x + location.width - 2, location.y + 1, location.x + location.width - 2, location.y + location.height - 2);
                        g.setColor(new Color(255, 255, 204));
                        g.drawLine(location.x + 1, location.y + 1, location.x + location.width - 2, location.y + 1);
                        g.setColor(new Color(204, 153, 0));
                        g.drawLine(location.x + 1, location.y + location.height - 2, location.x + location.width - 2, location.y + location.height - 2);
                        break;

                    case STATE_CLCK:
                    case STATE_ROVER | STATE_CLCK:
                        drawDn(g, 1);
                        ty = tx = 1;
                        break;

                    default:
                        break;
                }
            } else {
                ty = tx = 1;
                drawDn(g, 1);
            }

            g.setColor(Color.black);
            g.drawRoundRect(location.x, location.y, location.width - 1, location.height - 1, r, r);

            g.setColor(check ? sfgcolor : nfgcolor);
            // The text is centred horizontally, and its baseline sits half the ascent below the
            // middle so the text is roughly centred vertically.
            g.drawString(label, tx + location.x + location.width / 2 - g.getFontMetrics().stringWidth(label) / 2, ty + location.y + location.height / 2 + g.getFontMetrics().getAscent() / 2);
        }

        private void drawUp(Graphics g, int thick) {
            g.setColor(Color.lightGray);
            g.drawRoundRect(location.x, location.y, location.width - 2, location.height - 2, r, r);
            if(thick == 2) {
                g.drawRoundRect(location.x, location.y, location.width - 3, location.height - 3, r, r);
            }
        }

        private void drawDn(Graphics g, int thick) {
            g.setColor(new Color(240, 240, 240));
            g.fillRoundRect(location.x, location.y, location.width, location.height, r, r);
            g.setColor(Color.lightGray);
            g.drawRoundRect(location.x + 1, location.y + 1, location.width - 3, location.height - 3, r, r);
            if(thick == 2) {
                g.drawRoundRect(location.x + 2, location.y + 2, location.width - 4, location.height - 4, r, r);
            }
            g.setColor(new Color(253, 253, 253));
            g.drawRoundRect(location.x, location.y, location.width - 2, location.height - 2, r, r);
            if(thick == 2) {
                g.drawRoundRect(location.x, location.y, location.width - 3, location.height - 3, r, r);
            }
        }

        public void draw1(Graphics g) {
            // Text moves up a pixel on hover alone, down a pixel when pressed, and stays put when
            // normal.
            int offs = state == STATE_NORMA ? 0 : state == STATE_ROVER ? -1 : 1;
            if(!check) {
                g.setColor(nbgcolor);
                g.fillRect(location.x, location.y, location.width, location.height);
                if((state & STATE_ROVER) != 0) {
                    // The raised flag is true only for hover alone, so hover plus pressed gets a
                    // sunken border.
                    g.draw3DRect(location.x, location.y, location.width - 1, location.height - 1, state == STATE_ROVER);
                }
            } else {
                g.setColor(sbgcolor);
                g.fillRect(location.x, location.y, location.width, location.height);
                g.draw3DRect(location.x, location.y, location.width - 1, location.height - 1, false);
                offs = 1;
            }

            g.setColor(check ? sfgcolor : nfgcolor);
            g.setFont(getFont());
            g.drawString(label, offs + location.x + location.width / 2 - g.getFontMetrics().stringWidth(label) / 2, offs + location.y + location.height / 2 + g.getFontMetrics().getAscent() / 2);
        }

        public boolean contains(Point p) {
            return location.contains(p);
        }

        /**
         * Arc width and height of the rounded corners used by draw2.
         */
        private final int r = 6;

        StateButton(String label) {
            this.label = label;
        }
    }
}
