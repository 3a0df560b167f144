/*
 * Runs a three-step help search: text typed into the field is turned into matching keywords, and
 * those keywords into topics, from the help model. Each list is kept as a pair, and only one list
 * of a pair is visible at a time. subst refills the hidden list and swaps it with the shown one. A
 * daemon thread from start watches the time of the last keystroke and hands refreshes to the event
 * thread until stop. A double-click or Enter in a keyword list narrows the topics to the chosen
 * keywords, while Display, a double-click or Enter in a topic list sends the chosen topic's
 * location to listener.
 */
package com.gp.design.help.gui;

import com.gp.MxResourceRepository;
import com.gp.design.help.build.JpHelpModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class DxSearchPanel extends JPanel implements KeyListener, LayoutManager, ActionListener {
    private JTextField field = new JTextField();
    private SearchList klist1;
    private SearchList tlist1;
    private SearchList klist2;
    private SearchList tlist2;
    private JLabel typeLabel, narrowLabel, topicLabel;
    private DxRoundButton btn;
    private JScrollPane js_klist1;
    private JScrollPane js_tlist1;
    private JScrollPane js_klist2;
    private JScrollPane js_tlist2;
    /**
     * The running poll thread; monitor loops only while this field still refers to it, so clearing
     * it ends the loop.
     */
    private Thread thread = null;
    /**
     * Event time in milliseconds of the last typed character, or -1 once the refresh it triggered
     * has been queued.
     */
    long lastKeyStrokeTime = -1;
    private JpHelpModel model;
    /**
     * Single receiver of display actions; the command string it gets is a topic location from the
     * model.
     */
    public ActionListener listener;

    public DxSearchPanel() {
        klist1 = new SearchList(this, false);
        tlist1 = new SearchList(this, true);
        klist2 = new SearchList(this, false);
        tlist2 = new SearchList(this, true);
        typeLabel = new JLabel(MxResourceRepository.getLocalString("%Help.Search.Line1", "1 Type the word(s) you want to find"));
        narrowLabel = new JLabel(MxResourceRepository.getLocalString("%Help.Search.Line2", "2 Select some words to narrow your search"));
        topicLabel = new JLabel(MxResourceRepository.getLocalString("%Help.Search.Line3", "3 Click a topic, then click Display"));
        btn = new DxRoundButton(MxResourceRepository.getLocalString("%Help.Search.Display", "Display"));

        // The panel is its own layout manager, so every position comes from layoutContainer.
        setLayout(this);
        add(typeLabel);
        add(field);
        add(narrowLabel);
        add(js_klist1 = new JScrollPane(klist1));
        add(js_klist2 = new JScrollPane(klist2));
        add(topicLabel);
        add(js_tlist1 = new JScrollPane(tlist1));
        add(js_tlist2 = new JScrollPane(tlist2));
        add(btn);
        btn.addActionListener(this);

        field.addKeyListener(this);

        // The second list of each pair starts hidden, so the first refresh fills klist2 and tlist2
        // and the next one fills the first lists again.
        js_klist2.setVisible(false);
        js_tlist2.setVisible(false);

        // A null font makes each child inherit its container's font; the lists sit inside scroll
        // panes rather than directly in the panel, so they are reset separately.
        for(int a = 0; a < getComponentCount(); a++) {
            getComponent(a).setFont(null);
        }
        klist1.setFont(null);
        klist2.setFont(null);
        tlist1.setFont(null);
        tlist2.setFont(null);

        setVisible(true);
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Only typed characters count, so keys such as arrows or Shift, which raise no keyTyped event,
     * never start a refresh.
     */
    public void keyTyped(KeyEvent e) {
        lastKeyStrokeTime = e.getWhen();
    }

    /**
     * Stacks the widgets top-down with a 5-pixel margin and 2-pixel gaps, giving both lists of a
     * pair the same bounds since only one shows. Keyword lists are a fixed 100 pixels high and
     * topic lists take the rest above the button. For example, a 400-pixel panel with a 30-pixel
     * button puts the button's top at 368, centred.
     */
    public void layoutContainer(Container parent) {
        int j = 5;
        typeLabel.setBounds(5, j, parent.getWidth() - 10, typeLabel.getPreferredSize().height);
        j += typeLabel.getHeight() + 2;
        field.setBounds(5, j, getWidth() - 10, field.getPreferredSize().height + 8);
        j += field.getHeight() + 2;
        narrowLabel.setBounds(5, j, parent.getWidth() - 10, narrowLabel.getPreferredSize().height);
        j += narrowLabel.getHeight() + 2;
        js_klist1.setBounds(5, j, parent.getWidth() - 10, 100);
        js_klist2.setBounds(5, j, parent.getWidth() - 10, 100);
        j += 102;
        btn.setSize(btn.getPreferredSize());
        // q is the button's top: 2 pixels above the bottom edge, but never above the end of the
        // keyword lists.
        int q = Math.max(j, getHeight() - btn.getHeight() - 2);
        topicLabel.setBounds(5, j, parent.getWidth() - 10, typeLabel.getPreferredSize().height);
        j += topicLabel.getHeight() + 2;
        // q - j can be negative on a short panel, since q is clamped to j before topicLabel's
        // height is added.
        js_tlist1.setBounds(5, j, parent.getWidth() - 10, q - j);
        js_tlist2.setBounds(5, j, parent.getWidth() - 10, q - j);
        btn.setLocation(getWidth() / 2 - btn.getWidth() / 2, q);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return new Dimension(100, 100);
    }

    public void addLayoutComponent(String key, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * A second call while a thread runs does nothing; after stop, a new thread is created.
     */
    public synchronized void start() {
        if(thread == null) {
            thread = new Thread(monitor);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Clearing the field before interrupting lets the loop end at its next identity check even if
     * the interrupt is not seen during sleep.
     */
    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if(t != null) {
            t.interrupt();
        }
    }

    // Refreshes the lists once typing has paused for more than half a second.
    public Runnable monitor = new Runnable() {
        public void run() {
            for(; ; ) {
                if(Thread.currentThread() != thread)
                    break;

                // getWhen and Date.getTime are both milliseconds since the epoch, so the
                // difference is the idle time; resetting to -1 makes each pause queue exactly one
                // refresh.
                if(model != null && lastKeyStrokeTime != -1 && (new Date().getTime() - lastKeyStrokeTime > 500)) {
                    lastKeyStrokeTime = -1;
                    // The lists are Swing components, so the refresh runs on the event thread
                    // rather than here.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showKeywordsAndTopics();
                        }
                    });
                }

                try {
                    // With 50 ms polling, a refresh comes between 500 and about 550 ms after the
                    // last keystroke.
                    Thread.sleep(50);
                } catch(InterruptedException e) {
                    break;
                }
            }
        }
    };

    /**
     * Refreshes at once so the lists match the current field text; the poll thread refreshes only
     * after a model is set.
     */
    public void setModel(JpHelpModel model) {
        this.model = model;
        showKeywordsAndTopics();
    }

    /**
     * Topics come from every matching keyword, not just selected ones; model must not be null
     * here.
     */
    private void showKeywordsAndTopics() {
        Set keys = model.getKeywords(field.getText());
        Set topics = model.getTopics((String[]) keys.toArray(new String[keys.size()]));
        subst(klist1, klist2, keys);
        subst(tlist1, tlist2, topics);
    }

    // Fills whichever of the two lists is hidden, then shows it in place of the other.
    private void subst(SearchList first, SearchList second, Set data) {
        // With js_klist1 visible, l is klist2; after filling, js_klist1 is hidden and js_klist2
        // shown, so the next call targets klist1.
        SearchList l = getListScroll(first).isVisible() ? second : first;
        ((DefaultListModel) l.getModel()).removeAllElements();
        for(Iterator iterator = data.iterator(); iterator.hasNext();) {
            l.add(iterator.next().toString());
        }
        getListScroll(l == first ? second : first).setVisible(false);
        getListScroll(l).setVisible(true);
    }

    /**
     * Any list other than the first three maps to js_tlist2.
     */
    private JScrollPane getListScroll(SearchList l) {
        return (l == klist1) ? js_klist1 : (l == klist2) ? js_klist2 : (l == tlist1) ? js_tlist1 : js_tlist2;
    }

    /**
     * Reads the visible topic list and sends nothing when no topic is selected or no listener is
     * set. Double-click and Enter in a topic list also arrive here, and their event is not read.
     */
    public void actionPerformed(ActionEvent e) {
        SearchList tlist = getListScroll(tlist1).isVisible() ? tlist1 : tlist2;
        String topic = tlist.getSelectedItem();
        if(topic != null && listener != null) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, model.getTopic(topic).location));
        }
    }

    private static class SearchList extends JList {
        private DefaultListModel model;
        private DefaultListSelectionModel smodel;
        private final DxSearchPanel owner;

        public SearchList(final DxSearchPanel owner, boolean multi) {
            this.owner = owner;
            setModel(model = new DefaultListModel());
            setSelectionModel(smodel = new DefaultListSelectionModel());
            // Lists built with multi true allow several selected items; the others allow one.
            smodel.setSelectionMode(multi ? (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) : ListSelectionModel.SINGLE_SELECTION);
            setCellRenderer(new SearchCellRenderer(owner));
        }

        public void add(String s) {
            model.addElement(s);
        }

        public String getSelectedItem() {
            Object o = getSelectedValue();
            return (o == null) ? null : o.toString();
        }

        public String[] getSelectedItems() {
            Object[] o = getSelectedValues();
            String[] res = new String[o.length];
            for(int q = 0; q < o.length; q++) {
                res[q] = o[q].toString();
            }
            return res;
        }

        /**
         * super updates the selection first, so a double-click acts on the item just clicked.
         */
        public void processMouseEvent(MouseEvent e) {
            super.processMouseEvent(e);
            if(e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() > 1 && getSelectedIndex() != -1) {
                fireActionEvent();
            }
        }

        public void processKeyEvent(KeyEvent e) {
            super.processKeyEvent(e);
            if(e.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_PRESSED) {
                fireActionEvent();
            }
        }

        public String[] getItems() {
            String[] items = new String[model.size()];
            for(int a = 0; a < model.size(); a++) {
                items[a] = model.elementAt(a).toString();
            }
            return items;
        }

        /**
         * Topic lists pass their selection to the owner's display action. Keyword lists look up
         * topics for the selected keywords, or for every listed keyword when none is selected, and
         * swap the result into the topic pair.
         */
        protected void fireActionEvent() {
            if(this == owner.tlist1 || this == owner.tlist2) {
                String item = getSelectedItem();
                if(item != null) {
                    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, item);
                    owner.actionPerformed(e);
                }
            } else {
                String[] items = getSelectedItems();
                if(items.length == 0) {
                    items = getItems();
                }

                owner.subst(owner.tlist1, owner.tlist2, owner.model.getTopics(items));
            }
        }
    }

    private static class SearchCellRenderer extends JLabel implements ListCellRenderer {
        private final DxSearchPanel owner;

        public SearchCellRenderer(DxSearchPanel owner) {
            this.owner = owner;
            setOpaque(true);
        }

        /**
         * One label is reused for every cell; its font follows the panel, selected rows get a pale
         * blue background, and focus is not drawn.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setFont(owner.getFont());
            setText(value.toString());
            setBackground(isSelected ? new Color(227, 230, 248) : Color.white);
            return this;
        }
    }
}
