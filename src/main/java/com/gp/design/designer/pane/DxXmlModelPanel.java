/*
 * Presents the main panel's current widget model as an editable table above a text view. The text
 * shows the model as standard XML, crosstab XML or read-only Java code. The DxMainPanel holds the
 * authoritative model. Apply parses the edited text using that model as prototype and writes the
 * result back; Reset and onShow re-read it. The database and file import buttons load a new chart
 * model into both this panel and the main panel. Table edits regenerate the text and apply it
 * immediately, and the nested text area ties the view mode and the unapplied-edit state to which
 * controls are enabled.
 */
package com.gp.design.designer.pane;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.DxMainPanel;
import com.gp.design.designer.DxPaneInterface;
import com.gp.design.designer.options.DxDatabaseOption;
import com.gp.design.designer.options.DxDatabaseOptionPanel;
import com.gp.design.designer.options.DxImportOption;
import com.gp.design.designer.options.DxImportOptionPanel;
import com.gp.design.widget.misc.GpTextArea;
import com.gp.xml.util.CodeDocumentWriter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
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
 * Displays the content of a chart model as XML and Table.
 */
public class DxXmlModelPanel extends JPanel
                             implements ActionListener, DxPaneInterface, TableModelListener {

    /**
     * Local copy of the model being shown. apply, reset and the loaders keep it in step with the
     * main panel's model.
     */
    private MxWidgetModel model;

    /**
     * Main panel that owns the widget model and serves as the parent for the option dialogs.
     */
    private DxMainPanel frame;
    private JSplitPane pane;
    private DxModelTextArea text;
    DxTableModelView table;

    /**
     * The two load buttons sit at the bottom right and are disabled in the Java view.
     */
    JButton loadDB = new JButton(
        MxResourceRepository.getLocalString("%XmlModel.LoadFromDB", "Load from database")
    );
    JButton loadCV = new JButton(
        MxResourceRepository.getLocalString("%XmlModel.ImportFromFile", "Import from file")
    );
    private JButton apply = new JButton(MxResourceRepository.getLocalString("Apply"));
    private JButton reset = new JButton(MxResourceRepository.getLocalString("Reset"));
    private JLabel error  = new JLabel();

    public DxXmlModelPanel(DxMainPanel frame) {
        this.frame = frame;
        setLayout(null);

        text = new DxModelTextArea(this);
        table = new DxTableModelView();
        table.addTableModelListener(this);

        JScrollPane scroll = new JScrollPane(text);
        pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, table, scroll);
        pane.setOneTouchExpandable(true);

        Dimension min = new Dimension(0, 0);
        table.setMinimumSize(min);
        scroll.setMinimumSize(min);
        pane.setDividerLocation(200);

        add(loadDB);
        add(loadCV);
        if (DxMainFrame.options.licenseKey != null
            && DxMainFrame.options.licenseKey.isProfessional()) {
        }
        add(pane);
        add(apply);
        add(reset);
        add(error);

        apply.setVisible(false);
        apply.setEnabled(false);
        reset.setVisible(false);
        reset.setEnabled(false);

        // Every button gets its preferred size once. doLayout only positions them, using loadDB's
        // height as the height of the bottom row.
        loadDB.setSize(loadDB.getPreferredSize());
        loadCV.setSize(loadCV.getPreferredSize());
        apply.setSize(apply.getPreferredSize());
        reset.setSize(reset.getPreferredSize());

        pane.setLocation(0, 0);

        loadDB.addActionListener(this);
        loadCV.addActionListener(this);
        apply.addActionListener(this);
        reset.addActionListener(this);

        // Starts with a sample. onShow replaces it with the main panel's model if that model is
        // set and the text is unedited.
        setModel(sample());
    }

    /**
     * Returns a sample chart model.
     */
    private MxWidgetModel sample() {
        ArrayList legends = new ArrayList();
        legends.add("Income");
        legends.add("Expense");

        ArrayList catehead = new ArrayList();
        for (int i = 0; i < 4; i++) {
            catehead.add(Integer.toString(2001 + i));
        }

        // Two legends by four categories (2001 to 2004), with eight values, one for each legend
        // and category pair.
        return new MxStandardChartModel(
            legends,
            catehead,
            new double[] {5.0, 8.0, 3.0, 9.0, 4.0, 7.0, 5.0, 2.0}
        );
    }

    /**
     * Set a model to display and edit in this panel.
     */
    public void setModel(MxWidgetModel model) {
        // Null is rejected so that setXml can use the model without checks. Unlike the base panel
        // this does not clear the modified flag; apply, reset and the loaders do that after also
        // updating the main panel.
        if (model == null) {
            throw new NullPointerException();
        }

        this.model = model;
        setXml();
        table.setModel(model);
    }

    final void setXml() {
        // Mode 2 renders any model as Java source through CodeDocumentWriter. In modes 0 and 1,
        // chart models become standard or crosstab XML and other models use their own XML form,
        // all with the configured encoding.
        if (text.crosstab == 2) {
            text.setText(CodeDocumentWriter.getModelAsText(this.model));
        } else
        if (model instanceof MxChartModel) {
            text.setText(((MxChartModel) model).toXML(text.crosstab == 1, DxMainFrame.options.xml.encoding));
        } else {
            text.setText(model.toXML(DxMainFrame.options.xml.encoding));
        }
    }

    public void doLayout() {
        // Example: a 600 by 400 panel with 25 pixel high buttons, Apply and Reset 70 wide, loadDB
        // 150 and loadCV 130, gives a pane 365 high and a bottom row at y 370. The error label
        // starts at x 150 with width 155, loadCV sits at x 310 and loadDB at x 450.
        pane.setSize(getWidth(), getHeight() - loadDB.getHeight() - 10);

        apply.setLocation(0, getHeight() - loadDB.getHeight() - 5);

        reset.setLocation(apply.getWidth() + 5,
                          getHeight() - loadDB.getHeight() - 5);

        // The error label fills the gap between Reset and loadCV, keeping 5 pixels clear on each
        // side.
        error.setBounds(apply.getWidth() + reset.getWidth() + 10,
                        getHeight() - loadDB.getHeight() - 5,
                        getWidth() - (apply.getWidth() + reset.getWidth() + 10)
                                   - loadDB.getWidth() - 10
                                   - loadCV.getWidth() - 5,
                        loadDB.getHeight());

        loadDB.setLocation(getWidth() - loadDB.getWidth(),
                           getHeight() - loadDB.getHeight() - 5);
        loadCV.setLocation(getWidth() - loadDB.getWidth() - 10 - loadCV.getWidth(),
                           getHeight() - loadDB.getHeight() - 5);
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == loadDB) {
            loadDB();
        }
        if (ev.getSource() == loadCV) {
            loadCV();
        }
        if (ev.getSource() == apply) {
            apply();
        }
        if (ev.getSource() == reset) {
            reset();
        }
    }

    private void apply() {
        try {
            // The main panel's model, not the local copy, is the prototype for newInstance. If the
            // main panel has no model, apply only beeps.
            MxWidgetModel m = frame.getWidgetModel();
            if (m == null) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            m = m.newInstance(text.getText(), DxMainFrame.options.xml.getParserClass());
            if (m == null) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            setModel(m);
            // Both the local copy and the main panel now hold the newly parsed instance.
            frame.setWidgetModel(m);

        } catch (Exception ex) {
            Toolkit.getDefaultToolkit().beep();

            String msg = ex.getLocalizedMessage();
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

            error.setText(msg);

            // The early return keeps the text marked modified, so Apply and Reset stay visible for
            // another try.
            return;
        }

        // Reached only after a successful parse, when model already holds the new instance.
        // Clearing the flag hides Apply and Reset and unlocks the View menu and the table.
        frame.setWidgetModel(model);
        text.setModified(false);
    }

    private void processSaxParseException(SAXParseException ex)
    throws IOException {
        int startlen = ex.getLineNumber() - 1;
        int i = 0;

        boolean cr = false;

        StringReader read = new StringReader(text.getText());

        if (startlen > 0) {
            int c;

            while ((c = read.read()) != -1) {
                i++;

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

        int endpos = startpos + 1;

        while ((c = read.read()) != -1) {
            if (c == '\n' || c == '\r') {
                break;
            }
            endpos++;
        }

        text.requestFocus();
        text.setSelectionStart(startpos);
        text.setSelectionEnd(endpos);
    }

    /**
     * Restore the current model.
     */
    public void reset() {
        // Restores from the main panel's model, not the local copy. If the main panel has none,
        // the text and its modified state are left unchanged.
        MxWidgetModel m = frame.getWidgetModel();
        if (m != null) {
            setModel(m);
            text.setModified(false);
        }
    }

    // !! no threading !!

    private void loadDB() {
        DxDatabaseOptionPanel dbopt =
            DxDatabaseOptionPanel.getDefaultInstance(frame);
        // Cancelling the dialog leaves everything as it was.
        if (!dbopt.openDialog()) {
            return;
        }

        DxDatabaseOption opt = dbopt.getOptions();

        try {
            // The configured JDBC driver class is loaded by name so it can register with
            // DriverManager before the connection is opened.
            Class.forName(opt.driver);

            Connection conn =
                DriverManager.getConnection(opt.connection,
                                            opt.username,
                                            opt.getPassword());

            // Runs the configured SQL and builds a standard chart model, passing the dialog's
            // crosstab and row-label choices.
            MxStandardChartModel csm =
                MxChartModel.load(conn,
                                  opt.sql.toString(),
                                  opt.isCrosstab,
                                  opt.hasRowLabels);

            // The loaded model replaces both the local and the main panel's model, and the new
            // text counts as unedited.
            setModel(csm);
            frame.setWidgetModel(csm);
            text.setModified(false);

            conn.close();

        } catch (Exception ex) {
            // Any exception from driver loading, connecting or querying is passed to
            // DxMainFrame.report instead of being thrown.
            DxMainFrame.report(ex);
        }
    }

    private void loadCV() {
        DxImportOptionPanel dopt =
            DxImportOptionPanel.getDefaultInstance(frame);
        if (!dopt.openDialog()) {
            return;
        }

        DxImportOption opt = dopt.getOptions();

        Reader reader;
        try {
            // If an encoding is given, the file is decoded with that charset. Otherwise FileReader
            // uses the platform default charset.
            if (opt.encoding != null) {
                reader = new InputStreamReader(
                    new FileInputStream(opt.filename),
                    Charset.forName(opt.encoding)
                );
            } else {
                reader = new FileReader(opt.filename);
            }
        } catch (FileNotFoundException ex) {
            DxMainFrame.report(ex);
            return;
        } catch (SecurityException ex) {
            DxMainFrame.report(ex);
            return;
        }

        try {
            // Parses delimited text with the chosen separator and quote, following the crosstab,
            // column-label and row-label choices.
            MxStandardChartModel csm =
                MxChartModel.load(reader,
                                  opt.getSeparator(),
                                  opt.getQuote(),
                                  opt.isCrosstab,
                                  opt.hasColLabels,
                                  opt.hasRowLabels);

            setModel(csm);
            frame.setWidgetModel(csm);
            text.setModified(false);

        } catch (Exception ex) {
            DxMainFrame.report(ex);

        } finally {
            // The reader is closed whether or not parsing succeeded, and a failure to close is
            // ignored.
            try {
                reader.close();
            } catch (IOException ex) {}
        }
    }

    public void onShow() {
        // Showing the pane re-reads the main panel's model, except when the text holds unapplied
        // edits that this would discard.
        if (!text.isModified()) {
            reset();
        }
    }

    public void onHide() {
    }

    public String getTitle() {
        return "Xml Model";
    }

    /**
     * A table edit re-renders the text and applies it, so the change reaches the main panel
     * immediately.
     */
    public void tableChanged(TableModelEvent ev) {
        setXml();
        apply();
    }

    /**
     * Text area whose View menu picks one of the three renderings, and whose modified state drives
     * the owner's Apply, Reset, table and error label.
     */
    static class DxModelTextArea extends GpTextArea {
        final DxXmlModelPanel owner;
        // view mode: 0 = XML standard, 1 = XML crosstab, 2 = Java code
        int crosstab;

        private final JMenu viewMenu;
        JCheckBoxMenuItem crosstab_item;
        JCheckBoxMenuItem standard_item;
        private JCheckBoxMenuItem javacode_item;
        private ActionListener l;

        public DxModelTextArea(DxXmlModelPanel owner) {
            this.owner = owner;
            this.crosstab = 0;

            crosstab_item = new JCheckBoxMenuItem(
                MxResourceRepository.getLocalString("%Menu.View.XmlCrosstab", "Xml Crosstab")
            );
            standard_item = new JCheckBoxMenuItem(
                MxResourceRepository.getLocalString("%Menu.View.XmlStandard", "Xml Standard")
            );
            javacode_item = new JCheckBoxMenuItem(
                MxResourceRepository.getLocalString("%Menu.View.Java", "Java")
            );

            l = new ActionListener() {
                public void actionPerformed(ActionEvent ev) {

                    // Any source other than the two XML items is the Java item.
                    if (ev.getSource() == standard_item) {
                        crosstab = 0;
                    } else
                    if (ev.getSource() == crosstab_item) {
                        crosstab = 1;
                    } else {
                        crosstab = 2;
                    }

                    // Java mode makes the text read-only and disables both load buttons and the
                    // table; switching back to an XML view re-enables them.
                    setEditable(crosstab != 2);
                    owner.loadDB.setEnabled(crosstab != 2);
                    owner.loadCV.setEnabled(crosstab != 2);
                    owner.table.setEnabled(crosstab != 2);

                    owner.setXml();
                    // Clearing the flag after re-rendering keeps the new text from being taken as
                    // an edit. In Java mode this call returns at once.
                    setModified(false);
                }
            };

            getDocument().addDocumentListener(this);
            rightClickMenu.addSeparator();

            viewMenu = new JMenu(
                MxResourceRepository.getLocalString("View")
            );

            ButtonGroup bg = new ButtonGroup();

            standard_item.addActionListener(l);
            // Standard XML is the initial selection, matching mode 0. The button group keeps
            // exactly one of the three items selected.
            standard_item.setSelected(true);
            bg.add(standard_item);
            viewMenu.add(standard_item);

            crosstab_item.addActionListener(l);
            crosstab_item.setSelected(false);
            bg.add(crosstab_item);
            viewMenu.add(crosstab_item);

            javacode_item.addActionListener(l);
            javacode_item.setSelected(false);
            bg.add(javacode_item);
            viewMenu.add(javacode_item);

            rightClickMenu.add(viewMenu);
        }

        public void setModified(boolean changed) {
            // In Java mode, the modified state and the owner's controls stay as they are. The View
            // menu is usable only while the text is unedited, so Apply and Reset are already
            // hidden and the menu stays enabled for switching back.
            if (crosstab == 2) {
                return;
            }

            super.setModified(changed);
            // The View menu is locked while edits are pending, because switching calls setXml and
            // would overwrite them. The table is locked for the same reason, since its edits also
            // re-render the text.
            viewMenu.setEnabled(!changed);

            owner.apply.setVisible(changed);
            owner.apply.setEnabled(changed);
            owner.reset.setVisible(changed);
            owner.reset.setEnabled(changed);

            owner.table.setEnabled(!changed);

            if (!changed) {
                owner.error.setText("");
            }
        }
    }
}
