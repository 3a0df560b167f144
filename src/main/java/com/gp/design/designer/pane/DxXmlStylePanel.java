/*
 * Shows the main panel's current widget style as text in two editors side by side: the left one
 * shows XML, and the right one shows DTD or XSD depending on the options. Each side is a DxXmlArea
 * that holds a DxStyleTextArea, Load/Save/Apply/Reset buttons and an error label. The text area
 * builds its content by writing the frame's style into the shared byte stream and decoding that
 * stream with the configured encoding. Editing marks the text as modified, which swaps Save and
 * the View menu for Apply and Reset. Apply parses the text back into a style, falling back to
 * ExStyleHandler's format, and hands the result to the frame. Showing the pane calls reset, which
 * refreshes each side only when it holds no unapplied edits.
 */
package com.gp.design.designer.pane;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.DxMainPanel;
import com.gp.design.designer.DxPaneInterface;
import com.gp.design.designer.options.DxOptions;
import com.gp.design.widget.misc.GpErrorPopupLabel;
import com.gp.design.widget.misc.GpTextArea;
import com.gp.xml.XmlDescription;
import com.gp.xml.XmlReader;
import com.gp.xml.XmlWriter;
import com.gp.xml.compatibility.ExStyleHandler;
import com.gp.xml.util.CodeDocumentWriter;
import com.gp.xml.util.XmlInputStream;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.DocumentListener;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DxXmlStylePanel extends JSplitPane implements DxPaneInterface {
    private final DxOptions options;
    private final DxMainPanel frame;
    /**
     * Shared by both text areas through showText; it is cleared before every render, so output
     * from an earlier render never mixes in. 1 << 10 gives an initial capacity of 1024 bytes,
     * which grows as needed.
     */
    private ByteArrayOutputStream stream = new ByteArrayOutputStream(1 << 10);

    private DxXmlArea top;
    private DxXmlArea bot;

    public DxXmlStylePanel(DxMainPanel f) {
        super(HORIZONTAL_SPLIT);

        frame = f;
        options = DxMainFrame.options;

        top = new DxXmlArea(this, DxStyleTextArea.XML);
        // The right side's starting mode is chosen once, here: a DTD base shows the DTD, and every
        // other base value, including NONE, shows the XSD.
        bot = new DxXmlArea(this, options.xml.base == DxOptions.XmlDocumentBase.DTD ? DxStyleTextArea.DTD : DxStyleTextArea.XSD);

        setLeftComponent(top);
        setRightComponent(bot);

        setOneTouchExpandable(true);
        // A large pixel value places the divider at or near the right edge, so the XML side starts
        // with the width; the one-touch arrows let the user open the right side.
        setDividerLocation(10000);

        // Zero minimum sizes let the divider collapse either side completely.
        Dimension dx = new Dimension(0, 0);
        top.setMinimumSize(dx);
        bot.setMinimumSize(dx);
    }

    /**
     * Refreshes both sides from the current style; updateText leaves alone a side whose text has
     * unapplied edits, so those edits are not overwritten.
     */
    public void reset() {
        top.updateText();
        bot.updateText();
    }

    /**
     * One half of the split: a scrolled text area above a row of buttons and an error label,
     * placed by hand in doLayout.
     */
    private static class DxXmlArea extends JPanel implements ActionListener {
        private DxStyleTextArea text;
        private JScrollPane scrl;
        private JButton load;
        private JButton save;
        private JButton apply;
        private JButton reset;
        private JLabel error;
        private final DxXmlStylePanel owner;

        public DxXmlArea(DxXmlStylePanel owner, int mode) {
            super();
            this.owner = owner;
            load = new JButton(MxResourceRepository.getLocalString("Load"));
            save = new JButton(MxResourceRepository.getLocalString("Save"));
            apply = new JButton(MxResourceRepository.getLocalString("Apply"));
            reset = new JButton(MxResourceRepository.getLocalString("Reset"));
            error = new GpErrorPopupLabel();
            text = new DxStyleTextArea(owner, this, mode);
            scrl = new JScrollPane(text);
            add(scrl);
            add(save);
            add(load);
            add(apply);
            add(reset);
            add(error);

            // Apply and Reset start hidden and disabled; setModified shows and enables them once
            // the text is edited.
            apply.setVisible(false);
            apply.setEnabled(false);
            reset.setVisible(false);
            reset.setEnabled(false);

            save.addActionListener(this);
            load.addActionListener(this);
            apply.addActionListener(this);
            reset.addActionListener(this);

            // doLayout only moves components and reads the buttons' widths and heights, so each
            // button needs its preferred size here or it would stay at zero size.
            save.setSize(save.getPreferredSize());
            load.setSize(load.getPreferredSize());
            apply.setSize(apply.getPreferredSize());
            reset.setSize(reset.getPreferredSize());
        }

        @Override
		public void doLayout() {
            apply.setLocation(0, getHeight() - save.getHeight());
            reset.setLocation(apply.getWidth() + 1, getHeight() - save.getHeight());
            load.setLocation(getWidth() - save.getWidth() - load.getWidth() - 1, getHeight() - save.getHeight());
            save.setLocation(getWidth() - save.getWidth(), getHeight() - save.getHeight());
            scrl.setBounds(0, 0, getWidth(), getHeight() - save.getHeight());
            error.setLocation(apply.getWidth() + reset.getWidth() + 2, apply.getY());
            error.setSize(load.getX() - error.getX() - 2, apply.getHeight());
        }

        public void updateText() {
            if (!text.isModified()) {
                text.showText();
            }
        }

        @Override
		public void actionPerformed(ActionEvent e) {
            if (e.getSource() == save) {
                text.save();
            } else if (e.getSource() == load) {
                text.load();
            } else if (e.getSource() == apply) {
                text.apply();
            } else if (e.getSource() == reset) {
                text.showText();
            }
        }
    }

    /**
     * Text editor for one side: it renders the style in one of five modes, saves and loads files,
     * and applies edited XML back to the frame.
     */
    static class DxStyleTextArea extends GpTextArea implements DocumentListener {
        private final DxXmlArea area;
        private final DxXmlStylePanel owner;
        /**
         * XML and ALL both write the style as XML and differ only in the comparison style passed
         * to XmlWriter; DTD and XSD write the schema description; JAVA writes code through
         * CodeDocumentWriter.
         */
        private static final int XML = 0;
        private static final int DTD = 1;
        private static final int XSD = 2;
        private static final int ALL = 3;
        private static final int JAVA = 4;
        /**
         * The current view mode; it also decides which View item starts selected.
         */
        int mode = XML;
        private JMenu viewMenu;
        JCheckBoxMenuItem xml_item = new JCheckBoxMenuItem(MxResourceRepository.getLocalString("%Menu.View.XML", "XML"));
        JCheckBoxMenuItem dtd_item = new JCheckBoxMenuItem(MxResourceRepository.getLocalString("%Menu.View.DTD", "DTD"));
        JCheckBoxMenuItem xsd_item = new JCheckBoxMenuItem(MxResourceRepository.getLocalString("%Menu.View.XSD", "XSD"));
        JCheckBoxMenuItem all_item = new JCheckBoxMenuItem(MxResourceRepository.getLocalString("%Menu.View.ALL", "ALL"));
        JCheckBoxMenuItem java_item = new JCheckBoxMenuItem(MxResourceRepository.getLocalString("%Menu.View.Java", "Java"));
        /**
         * Handles the View menu items. If there are unapplied edits, answering No keeps the
         * current mode and the edits; any other answer drops the modified flag before the switch
         * and re-render.
         */
        private ActionListener listener = new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent ev) {
                if (isModified()) {
                    if (JOptionPane.showConfirmDialog(owner.frame,
                            MxResourceRepository.getLocalString("%XmlStyle.UnreflectedChanges"),
                            MxResourceRepository.getLocalString("Question"),
                            JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                        return;
                    }
                    setModified(false);
                }
                // A source that matches none of the checks below, such as xml_item, leaves the
                // mode at XML.
                int mode = XML;
                if (ev.getSource() == dtd_item) {
                    mode = DTD;
                } else if (ev.getSource() == xsd_item) {
                    mode = XSD;
                } else if (ev.getSource() == all_item) {
                    mode = ALL;
                } else if (ev.getSource() == java_item) {
                    mode = JAVA;
                }
                DxStyleTextArea.this.mode = mode;
                showText();
            }
        };

        public DxStyleTextArea(DxXmlStylePanel owner, DxXmlArea area, int mode) {
            this.owner = owner;
            this.mode = mode;
            this.area = area;

            // Adds a separator and a View submenu to the inherited right-click menu.
            rightClickMenu.addSeparator();

            viewMenu = new JMenu(MxResourceRepository.getLocalString("View"));
            // The ButtonGroup keeps the five items mutually exclusive, and only the item that
            // matches the starting mode is selected.
            ButtonGroup grp = new ButtonGroup();

            xml_item.addActionListener(listener);
            xml_item.setSelected(mode == XML);
            grp.add(xml_item);
            viewMenu.add(xml_item);

            dtd_item.addActionListener(listener);
            dtd_item.setSelected(mode == DTD);
            grp.add(dtd_item);
            viewMenu.add(dtd_item);

            xsd_item.addActionListener(listener);
            xsd_item.setSelected(mode == XSD);
            grp.add(xsd_item);
            viewMenu.add(xsd_item);

            all_item.addActionListener(listener);
            all_item.setSelected(mode == ALL);
            grp.add(all_item);
            viewMenu.add(all_item);

            java_item.addActionListener(listener);
            java_item.setSelected(mode == JAVA);
            grp.add(java_item);
            viewMenu.add(java_item);

            rightClickMenu.add(viewMenu);
        }

        /**
         * ALL and JAVA have no filter of their own and fall back to the XML filter.
         */
        public MxFileFilter getFileFilter() {
            switch (mode) {
                case XML:
                    return MxFileFilter.XML;
                case DTD:
                    return MxFileFilter.DTD;
                case XSD:
                    return MxFileFilter.XSD;
            }
            return MxFileFilter.XML;
        }

        /**
         * The file receives output rebuilt from the frame's style through writeText, not the
         * editor text; setModified disables Save while edits are unapplied. In XML or ALL mode, a
         * referenced DTD/XSD that does not exist on disk is resolved through a four-choice dialog
         * first.
         */
        public void save() {
            if (mode == JAVA) {
                return;
            }
            if (mode == XML || mode == ALL) {
                XmlDescription url = getDescription();

                // getDescription returns null when the base is NONE, so XML without a schema
                // reference skips this check.
                if (url != null && !(new File(url.location)).exists()) {
                    String str = MxResourceRepository.formatLocalString("%XmlStyle.NoDTDorXSDWarning",
                            "This XML uses '%' that cannot be found (%).\n" + "Please choose a different file, generate a new file,\n" + "or remove the reference from XML.",
                            url.getDescription(), url.location);

                    // Option indices follow the array order: 0 Choose, 1 Produce, 2 Remove, 3
                    // Cancel.
                    switch (JOptionPane.showOptionDialog(owner.frame, str, MxResourceRepository.getLocalString("Attention"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{MxResourceRepository.getLocalString("Choose"), MxResourceRepository.getLocalString("Produce"), MxResourceRepository.getLocalString("Remove"), MxResourceRepository.getLocalString("Cancel")}, MxResourceRepository.getLocalString("Choose"))) {
                        case 0: {
                            // Choose: the user picks an existing file with the description's
                            // extension, and the text re-renders to point at it; cancelling the
                            // picker stops the save.
                            File f = DxMainFrame.getFileToLoad(MxFileFilter.forExtension(url.getExtension()));

                            if (f != null) {
                                owner.options.xml.basefile = f.getAbsolutePath();
                                showText();
                            } else {
                                return;
                            }
                        }
                        break;
                        case 1:
                            try {
                                // Produce: the user picks a destination, and the DTD/XSD for the
                                // current style is written there.
                                File f = DxMainFrame.getFileToSave(MxFileFilter.forExtension(url.getExtension()));

                                if (f != null) {
                                    owner.options.xml.basefile = f.getAbsolutePath();
                                    // getDescription is called again after basefile is updated, so
                                    // the description points at the newly chosen file.
                                    XmlWriter.forWidget(owner.frame.getStyle(), true, null, getDescription(), owner.options.xml.encoding).writeDescription();
                                    showText();
                                } else {
                                    return;
                                }
                            } catch (Exception e) {
                                DxMainFrame.report(e);
                                return;
                            }
                            break;
                        case 2:
                            // Remove: with the base set to NONE, getDescription returns null and
                            // the XML is written with no schema reference.
                            owner.options.xml.base = DxOptions.XmlDocumentBase.NONE;
                            showText();
                            break;
                        case 3:
                            return;
                    }
                }
            }

            File f = null;

            try {
                // If the file chooser throws SecurityException, the save stops with a beep.
                f = DxMainFrame.getFileToSave(getFileFilter());
            } catch (SecurityException e) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            if (f == null) {
                return;
            }

            try {
                FileOutputStream fos = new FileOutputStream(f);
                writeText(fos, owner.options.xml.encoding);
                fos.close();
            } catch (IOException e) {
                DxMainFrame.report(e);
            }
        }

        /**
         * Reads the chosen file one character at a time through XmlInputStream into the editor and
         * marks the text modified; the frame's style stays unchanged until the user presses Apply.
         */
        public void load() {
            File f = null;

            try {
                f = DxMainFrame.getFileToLoad(getFileFilter());
            } catch (SecurityException e) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            if (f == null) {
                return;
            }

            Reader reader = null;
            StringBuffer temp = new StringBuffer();

            try {
                reader = new BufferedReader(new XmlInputStream(f));
                int c;
                while ((c = reader.read()) != -1) {
                    temp.append((char) c);
                }
                setText(temp.toString());
                setModified(true);
            } catch (IOException ex) {
                DxMainFrame.report(ex);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException io) {
                        // A failure to close is rethrown unchecked, because this method declares
                        // no checked exceptions.
                        throw new RuntimeException(io);
                    }
                }
            }
        }

        /**
         * Parses the editor text with the parser class set in the options and hands the style to
         * the frame. A null result only beeps, so the text stays modified. Any throwable triggers
         * a second attempt in the old format, and the parse error is shown only when that attempt
         * also fails.
         */
        public void apply() {
            MxWidgetStyle style;
            try {
                style = (MxWidgetStyle) XmlReader.ComponentStyleReader.read(new XmlInputStream(new StringReader(getText())), owner.options.xml.getParserClass());
                if (style == null) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                owner.frame.setStyle(style);
            } catch (Throwable ex) {
                if (!parseOldFormat()) {
                    processParseException(ex);
                    return;
                }
            }
            // Reached after a parse in either format succeeds; in the old-format case,
            // parseOldFormat has already re-rendered the text.
            setModified(false);
        }

        /**
         * Beeps and puts the error message in the side's error label. When the cause is a
         * SAXParseException, the message gets a position prefix, for example "[12, 5]: message",
         * and the exception goes to processSaxParseException, whose IOException is ignored.
         */
        private void processParseException(Throwable ex) {
            Toolkit.getDefaultToolkit().beep();

            String description = ex.getLocalizedMessage();

            if (ex.getCause() != null && ex.getCause() instanceof SAXParseException) {
                SAXParseException saxe = (SAXParseException) ex.getCause();
                description = "[" + saxe.getLineNumber() + ", " + saxe.getColumnNumber() + "]: " + saxe.getLocalizedMessage();

                try {
                    this.processSaxParseException(saxe);
                } catch (IOException io) {
                }
            }
            area.error.setText(description);
        }

        /**
         * Fallback parser: on success the style is applied and the text re-renders in the current
         * format, replacing the old-format text. A null result or a SAXException returns false.
         */
        private boolean parseOldFormat() {
            try {
                MxChartStyle style = ExStyleHandler.parse(getText());

                if (style == null) {
                    return false;
                }

                owner.frame.setStyle(style);
                showText();
                return true;
            } catch (SAXException e) {
                return false;
            }
        }

        /**
         * A mode outside the five constants writes nothing.
         */
        public void writeText(OutputStream stream, String encoding) {
            switch (mode) {
                case XML:
                    writeXML(stream, false, encoding);
                    break;
                case DTD:
                    writeDTD(stream, encoding);
                    break;
                case XSD:
                    writeXSD(stream, encoding);
                    break;
                case ALL:
                    writeXML(stream, true, encoding);
                    break;
                case JAVA:
                    writeJAVA(stream, encoding);
                    break;
            }
        }

        /**
         * The text is editable, and Load is shown, only in XML and ALL modes; Save is hidden only
         * in JAVA mode. After the re-render, the modified flag is cleared, which hides Apply and
         * Reset and clears the error label, and the caret returns to the top.
         */
        public void showText() {
            boolean modify = (mode == XML || mode == ALL);

            setEditable(modify);
            area.load.setEnabled(modify);
            area.load.setVisible(modify);
            area.save.setEnabled(mode != JAVA);
            area.save.setVisible(mode != JAVA);

            // Both sides reuse the owner's buffer, so it must be emptied before each write.
            owner.stream.reset();
            writeText(owner.stream, owner.options.xml.encoding);
            try {
                // The bytes are decoded with the same encoding used to write them.
                setText(owner.stream.toString(owner.options.xml.encoding));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            setModified(false);
            setCaretPosition(0);
        }

        /**
         * Maps options.xml.base to a schema reference at options.xml.basefile: value 1 gives a
         * DTD, 2 gives an XSD, and any other value gives null, meaning no reference.
         */
        private XmlDescription getDescription() {
            switch (owner.options.xml.base.value()) {
                case 1:
                    return new XmlDescription.DTD(owner.options.xml.basefile);
                case 2:
                    return new XmlDescription.XSD(owner.options.xml.basefile);
            }
            return null;
        }

        public void writeXML(OutputStream stream, boolean full, String encoding) {
            MxWidgetStyle style = owner.frame.getStyle();

            if (style != null) {
                // In ALL mode (full true) the comparison style is null; in XML mode it is a new
                // instance from createNewInstance. writeExpanded and the current schema reference
                // are passed in both cases. A null style writes nothing, so the editor ends up
                // empty.
                XmlWriter.forWidget(style, owner.options.xml.writeExpanded, full ? null : (MxWidgetStyle) style.createNewInstance(), getDescription(), encoding).write(stream);
            }
        }

        /**
         * Always written expanded, with no comparison style, for an XSD located at basefile.
         */
        public void writeXSD(OutputStream stream, String encoding) {
            MxWidgetStyle style = owner.frame.getStyle();

            if (style != null) {
                XmlWriter.forWidget(style, true, null, new XmlDescription.XSD(owner.options.xml.basefile), encoding).writeDescription(stream);
            }
        }

        /**
         * Same as writeXSD, but produces a DTD description at basefile.
         */
        public void writeDTD(OutputStream stream, String encoding) {
            MxWidgetStyle style = owner.frame.getStyle();

            if (style != null) {
                XmlWriter.forWidget(style, true, null, new XmlDescription.DTD(owner.options.xml.basefile), encoding).writeDescription(stream);
            }
        }
        
        /**
         * Creates the comparison style by reflection from the style's own class, so that class
         * needs an accessible no-argument constructor; reflection and encoding failures are
         * rethrown unchecked.
         */
        public void writeJAVA(OutputStream stream, String encoding) {
            MxWidgetStyle style = owner.frame.getStyle();

            if (style == null) {
                return;
            }

            try {
                CodeDocumentWriter.write(new OutputStreamWriter(stream, encoding), style, style.getClass().newInstance());
            } catch (UnsupportedEncodingException ex) {
                throw new RuntimeException(ex);
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            } catch (InstantiationException ex) {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public void setModified(boolean mod) {
            super.setModified(mod);

            area.save.setEnabled(!mod);
            viewMenu.setEnabled(!mod);
            area.apply.setVisible(mod);
            area.apply.setEnabled(mod);
            area.reset.setVisible(mod);
            area.reset.setEnabled(mod);

            if (!mod) {
                area.error.setText("");
            }
        }
    }

	/**
	 * Closes any open right-click menu on both sides when the pane is hidden.
	 */
	public void onHide() {
		top.text.hidePopupMenu();
		bot.text.hidePopupMenu();
	}

	public String getTitle() {
		return "Xml Style";
	}

	/**
	 * Refreshes both sides each time the pane is shown, keeping any side that has unapplied edits.
	 */
	public void onShow() {
		reset();
	}

}
