/*
 * Shows one widget model in two editable forms at once: a table above and its XML text below,
 * inside a vertical split pane that is laid out by hand. setModel is the single entry point. It
 * stores the model, regenerates the XML through setXml, refills the table and clears the text
 * area's modified state. Editing the text makes the nested text area show Apply and Reset and lock
 * the table. Apply parses the text back into a new model, while a table edit regenerates the XML
 * and applies it at once. A parse error beeps, shows a line and column message and selects the
 * offending line.
 */
package com.gp.design.designer.pane;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.widget.misc.GpTextArea;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.xml.sax.SAXParseException;

/**
 * Panel that operates with a chart model in XML form.
 *
 */
public class DxXmlModelBasePanel extends JPanel
                                 implements ActionListener, TableModelListener {

    /**
     * The model currently shown. The constructor installs a sample, and setModel rejects null.
     */
    private MxWidgetModel model;

    private JSplitPane pane;
    private DxModelTextArea text;
    private DxTableModelView table;

    /**
     * Apply and Reset start hidden and disabled. Apart from the constructor, only
     * DxModelTextArea.setModified toggles them, showing both while the text holds unapplied edits.
     */
    private JButton apply = new JButton("Apply");
    private JButton reset = new JButton("Reset");
    /**
     * Shows the last apply error. It is cleared whenever the text returns to the unmodified state.
     */
    private JLabel error  = new JLabel();

    public DxXmlModelBasePanel() {
        // With no layout manager, doLayout positions every child, so the button sizes are set
        // explicitly below.
        setLayout(null);

        text = new DxModelTextArea(this);
        table = new DxTableModelView();
        // Table edits call back into tableChanged, which turns them into XML and applies them.
        table.addTableModelListener(this);

        JScrollPane scroll = new JScrollPane(text);
        pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, table, scroll);
        pane.setOneTouchExpandable(true);

        // A zero minimum size on both halves lets the divider travel to either edge, so one-touch
        // expansion can hide the table or the text completely.
        Dimension min = new Dimension(0, 0);
        table.setMinimumSize(min);
        scroll.setMinimumSize(min);
        pane.setDividerLocation(200);

        add(pane);
        add(apply);
        add(reset);
        add(error);

        apply.setVisible(false);
        apply.setEnabled(false);
        reset.setVisible(false);
        reset.setEnabled(false);

        // Buttons get their preferred size once here, because doLayout only moves them and reads
        // their width and height.
        apply.setSize(apply.getPreferredSize());
        reset.setSize(reset.getPreferredSize());

        pane.setLocation(0, 0);

        apply.addActionListener(this);
        reset.addActionListener(this);

        // Installs a sample so the panel never starts without a model.
        setModel(sample());
    }

    /**
     * Returns a sample chart model.
     */
    private MxWidgetModel sample() {
        ArrayList legends = new ArrayList();
        legends.add("Income");
        legends.add("Expense");

        ArrayList categories = new ArrayList();
        for (int i = 0; i < 4; i++) {
            categories.add(Integer.toString(2001 + i));
        }

        // Two legends by four categories (2001 to 2004), with eight values, one for each legend
        // and category pair.
        return new MxStandardChartModel(
            legends,
            categories,
            new double[] {5.0, 8.0, 3.0, 9.0, 4.0, 7.0, 5.0, 2.0}
        );
    }

    /**
     * Set a model to display and edit in this panel.
     */
    public void setModel(MxWidgetModel model) {
        // Null is refused up front so that setXml and apply can use the model without checks.
        if (model == null) {
            throw new NullPointerException();
        }

        this.model = model;
        setXml();
        table.setModel(model);
        // The newly rendered text counts as unedited, so the flag is cleared after setXml; this
        // hides Apply and Reset and re-enables the table and View menu.
        text.setModified(false);
    }

    /**
     * Returns the model edited in this panel.
     */
    public MxWidgetModel getModel() {
        return model;
    }

    /**
     * Chart models are rendered in the standard or crosstab layout chosen in the text area's View
     * menu, and any other model uses its plain XML form. Both paths use the encoding from the
     * global XML options.
     */
    final void setXml() {
        if (model instanceof MxChartModel) {
            text.setText(((MxChartModel) model).toXML(text.crosstab, DxMainFrame.options.xml.encoding));
        } else {
            text.setText(model.toXML(DxMainFrame.options.xml.encoding));
        }
    }

    public void doLayout() {
        // The pane takes the full width and all the height except a bottom row, which is the
        // button height plus 10 pixels; the buttons sit 5 pixels above the bottom. For a 400 pixel
        // high panel with 25 pixel buttons, the pane is 365 high and the buttons start at y 370.
        pane.setSize(getWidth(), getHeight() - apply.getHeight() - 10);

        apply.setLocation(0, getHeight() - apply.getHeight() - 5);

        reset.setLocation(apply.getWidth() + 5,
                          getHeight() - apply.getHeight() - 5);

        // The error label starts 5 pixels after Reset and stretches to 5 pixels short of the right
        // edge.
        error.setBounds(apply.getWidth() + reset.getWidth() + 10,
                        getHeight() - apply.getHeight() - 5,
                        getWidth() - (apply.getWidth() + reset.getWidth() + 10)
                                   - 5,
                        apply.getHeight());
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == apply) {
            apply();
        }
        if (ev.getSource() == reset) {
            // Reset re-renders the stored model and discards the text edits, since the stored
            // model is only replaced after a successful apply.
            setModel(this.model);
        }
    }

    private void apply() {
        try {
            if (model == null) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            // The current model acts as a prototype: newInstance builds a model from the edited
            // text with the configured parser class. A null result counts as failure and only
            // beeps.
            MxWidgetModel newModel = model.newInstance(text.getText(), DxMainFrame.options.xml.getParserClass());
            if (newModel == null) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            // On success, setModel re-renders the text from the new model and clears the modified
            // state.
            setModel(newModel);

        } catch (Exception ex) {
            Toolkit.getDefaultToolkit().beep();

            String msg = ex.getLocalizedMessage();
            // When the cause is a SAX parse error, the message is prefixed with its position, as
            // in "[12, 5]: ...", and that line is selected. An I/O failure while locating the line
            // is ignored, so the message is still shown.
            if (ex.getCause() != null && ex.getCause() instanceof SAXParseException) {

                SAXParseException se = (SAXParseException) ex.getCause();
                msg = new StringBuffer().append("[").append(se.getLineNumber())
                                        .append(", ").append(se.getColumnNumber())
                                        .append("]: ")
                                        .append(se.getLocalizedMessage())
                                        .toString();
                try {
                    processSaxParseException(se);
                } catch (IOException ee) {
                }
            }

            if (ex instanceof ClassCastException) {
                ex.printStackTrace();
            }

            // After a failure the text stays modified, so Apply and Reset remain available to
            // correct or discard the edit.
            error.setText(msg);
        }
    }

    private void processSaxParseException(SAXParseException ex)
    throws IOException {
        int startlen = ex.getLineNumber() - 1;
        int i = 0;

        boolean cr = false;

        StringReader read = new StringReader(text.getText());

        if (startlen > 0) {
            int c;

            // i ends just after the last separator passed, or at the text length if the text has
            // fewer lines.
            while ((c = read.read()) != -1) {
                i++;

                // After a CR, a following LF belongs to the same separator, so it is consumed and
                // the character after it is examined instead.
                if (cr) {
                    if (c == '\n') {
                        c = read.read();
                        i++;  // line separator skipped
                    }
                    cr = false;
                }

                switch (c) {
                case '\n':
                    break;
                case '\r':
                    cr = true;
                    break;
                default:
                    // Ordinary characters continue the loop without counting a separator.
                    continue;
                }

                if (--startlen <= 0) {
                    break;
                }
            }
        }

        int startpos = i;

        int c;

        while ((c = read.read()) != -1) {
            if (c != '\t' && c != ' ') {
                break;
            }
            startpos++;
        }

        // The loop above already read the first non-blank character, so the end starts one past
        // startpos.
        int endpos = startpos + 1;

        while ((c = read.read()) != -1) {
            if (c == '\n' || c == '\r') {
                break;
            }
            endpos++;
        }

        // Focus is requested so that the selection is shown in the text area.
        text.requestFocus();
        text.setSelectionStart(startpos);
        text.setSelectionEnd(endpos);
    }

    /**
     * A table edit re-renders the XML from the model and parses it straight back through apply,
     * which installs a fresh instance built from that text.
     */
    public void tableChanged(TableModelEvent ev) {
        setXml();
        apply();
    }

    /**
     * Text area that owns the View menu, which switches between standard and crosstab XML. It also
     * mirrors its modified state onto the owner's buttons, table and error label.
     */
    private static class DxModelTextArea extends GpTextArea {
        final DxXmlModelBasePanel owner;
        /**
         * When true, setXml renders chart models in the crosstab XML layout.
         */
        boolean crosstab;

        private final JMenu viewMenu;
        JCheckBoxMenuItem crosstab_item;
        JCheckBoxMenuItem standard_item;
        private ActionListener l;

        public DxModelTextArea(DxXmlModelBasePanel owner) {
            this.owner = owner;
            this.crosstab = false;

            crosstab_item = new JCheckBoxMenuItem("Crosstab");
            standard_item = new JCheckBoxMenuItem("Standard");

            // Switching views records the layout, re-renders the text, and clears the modified
            // flag so the new rendering is not taken as an edit.
            l = new ActionListener() {
                public void actionPerformed(ActionEvent ev) {

                    if (ev.getSource() == standard_item) {
                        crosstab = false;
                    }
                    if (ev.getSource() == crosstab_item) {
                        crosstab = true;
                    }

                    owner.setXml();
                    setModified(false);
                }
            };

            getDocument().addDocumentListener(this);
            rightClickMenu.addSeparator();

            viewMenu = new JMenu("View");

            // The button group keeps exactly one of the two view items selected.
            ButtonGroup bg = new ButtonGroup();

            standard_item.addActionListener(l);
            standard_item.setSelected(!crosstab);
            bg.add(standard_item);
            viewMenu.add(standard_item);

            crosstab_item.addActionListener(l);
            crosstab_item.setSelected(crosstab);
            bg.add(crosstab_item);
            viewMenu.add(crosstab_item);

            rightClickMenu.add(viewMenu);
        }

        public void setModified(boolean changed) {
            super.setModified(changed);
            // The View menu is locked while edits are pending, because switching views calls
            // setXml and would overwrite them.
            viewMenu.setEnabled(!changed);

            owner.apply.setVisible(changed);
            owner.apply.setEnabled(changed);
            owner.reset.setVisible(changed);
            owner.reset.setEnabled(changed);

            // The table is disabled while text edits are pending, since a table edit re-renders
            // the XML and would overwrite them.
            owner.table.setEnabled(!changed);

            if (!changed) {
                owner.error.setText("");
            }
        }
    }

    /**
     * Gives callers outside the panel access to the XML text area.
     */
    public GpTextArea getTextArea() {
        return text;
    }
}
