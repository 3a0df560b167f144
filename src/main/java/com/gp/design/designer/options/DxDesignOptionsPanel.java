/*
 * Edits a DxOptions model through three nested panels (XML, GUI theme and miscellaneous) and a
 * license-key panel, with XML, license and miscellaneous stacked in a left column and the GUI
 * panel filling the right. Each nested panel reaches the model through its designPanel reference,
 * so all of them read and write whatever object options holds at that moment. reset pushes model
 * values into every widget and apply writes them back; setModel swaps the model and then resets.
 * This panel and each nested panel position their children by hand in doLayout and report their
 * preferred size as their minimum.
 */
package com.gp.design.designer.options;

import com.gp.MxResourceRepository;
import com.gp.api.swing.designer.MxDesignTable;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxLicenseKey;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.frame.GpLabeledComponent;
import com.gp.design.widget.misc.GpButtonField;
import com.gp.design.widget.misc.GpIntegerField;
import com.gp.wcis3D.ExImageServer;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The DxDesignOptionsPanel. Root layout component for the option panel.
 * 
 * <PRE><CODE>
 * +-------------++------------------+
 * |     xml     || GUI: theme table |
 * |-------------|| reset button     |  
 * | license     |+------------------+
 * |-------------|
 * | misc        |
 * +-------------+
 *
 * </CODE></PRE>
 *
 * @see DxOptions 
 */
public class DxDesignOptionsPanel extends JPanel {
    /** data */
    private DxOptions options = new DxOptions();

    /** Components */
    private XmlOptions xmlOptions = new XmlOptions(this);
    /**
     * Holds its own working copy of the theme, so table edits stay out of the model until apply.
     */
    private GuiOptions guiOptions = new GuiOptions(this);
    private DxLicenseKey.Panel license = new DxLicenseKey.Panel();
    private Miscellaneous miscellaneous = new Miscellaneous(this);

    /** Ctor */
    public DxDesignOptionsPanel() {
        // Sizes are set here because doLayout reads the current widths and heights of the
        // left-column panels, not their preferred sizes. GuiOptions needs none, since its bounds
        // come from the space left over.
        setLayout(null);
        add(xmlOptions);
        add(guiOptions);
        add(miscellaneous);
        add(license);
        
        license.setBorder(new TitledBorder(new EtchedBorder(), MxResourceRepository.getLocalString("%Setup.License","License"))); 
        license.setSize(license.getPreferredSize());
        xmlOptions.setSize(xmlOptions.getPreferredSize());
        miscellaneous.setSize(miscellaneous.getPreferredSize());
    }

    public void doLayout() {
        // The left column takes the widest of its three panels. For widths 300, 250 and 280 it
        // gets 300, and the GUI panel starts at x = 302.
        int maxw = Math.max(Math.max(xmlOptions.getWidth(), miscellaneous.getWidth()), license.getWidth());

        int y = 0;
        xmlOptions.setBounds(0, y, maxw, xmlOptions.getHeight());

        y += xmlOptions.getHeight() + 1;
        license.setBounds(0, y, maxw, license.getHeight());
        y += license.getHeight();
        // The miscellaneous panel stretches to the bottom of this panel and absorbs any extra
        // height.
        miscellaneous.setBounds(0, y, maxw, getHeight() - y);
        guiOptions.setBounds(maxw + 2, 0, getWidth() - maxw - 2, getHeight());
    }

    public Dimension getPreferredSize() {
        Dimension xmlsize = xmlOptions.getPreferredSize(),
                  guisize = guiOptions.getPreferredSize(),
                  miscsize = miscellaneous.getPreferredSize(),
                  licensesize = license.getPreferredSize();

        // Width is the widest left panel plus the GUI panel plus the 2 pixel gap. Height is the
        // taller of the stacked left column and the GUI panel, plus 4.
        return new Dimension(
             Math.max(licensesize.width, Math.max(xmlsize.width, miscsize.width)) + guisize.width + 2,
             Math.max(xmlsize.height + licensesize.height + miscsize.height, guisize.height) + 4
        );
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void setModel(DxOptions options) {
        this.options = options;
        reset();
    }

    public void reset() {
        xmlOptions.reset();
        guiOptions.reset();
        miscellaneous.reset();
        license.setText(options.license, false);
        // The license field stays editable unless the key's status is 3.
        license.setEnabled(options.licenseKey.status != 3);
    }

    public void apply() {
        xmlOptions.apply();
        guiOptions.apply();
        miscellaneous.apply();
        // Only the license text is stored; the key status that reset reads is not changed here.
        options.license = license.getText();
    }

    /* XmlOptions component */ 
    
    static final class XmlOptions extends JPanel {
        /**
         * Edits options.xml: document base, base file, encoding, parser choice and the
         * write-expanded flag.
         */
        private JLabel lbase, lfile, lencd, lparser;
        private JComboBox base;
        private GpButtonField.FileChooser file;
        private JComboBox encd;
        JCheckBox builtInParser;
        JTextField parser;
        private JCheckBox writeExpanded;
        
        private final DxDesignOptionsPanel designPanel;

        public XmlOptions(DxDesignOptionsPanel designPanel) {
            this.designPanel = designPanel;
            lbase = new JLabel(MxResourceRepository.getLocalString("%Setup.Description", "Description:"));
            lfile = new JLabel(MxResourceRepository.getLocalString("%Setup.Location", "Location:"));
            lencd = new JLabel(MxResourceRepository.getLocalString("%Setup.Encoding","Encoding:"));
            lparser = new JLabel(MxResourceRepository.getLocalString("%Setup.Parser","Parser:"));
            file = new GpButtonField.FileChooser(null);
            encd = new JComboBox();
            builtInParser = new JCheckBox(MxResourceRepository.getLocalString("%Setup.UseBuiltInParser","Use built-in parser"));
            parser = new JTextField();
            writeExpanded = new JCheckBox(MxResourceRepository.getLocalString("%Setup.WriteExpanded", "Write expanded"));

            setLayout(null);
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), MxResourceRepository.getLocalString("%Setup.XmlOptions","Xml Options")));
            
            // Items come from the constants of DxOptions.XmlDocumentBase, which is the type apply
            // casts the selection to.
            base = new MxLocalizedConstantComboBox(DxOptions.XmlDocumentBase.class);
            // UTF-8 and UTF-16 are the only encodings offered. The combo box model selects the
            // first item added, so encd starts with UTF-8 selected.
            encd.addItem("UTF-8");
            encd.addItem("UTF-16");

            builtInParser.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // The parser field and its label are enabled only while the built-in parser is
                    // not chosen. The listener fires only when the state changes, and the box
                    // starts unselected with the field enabled, so a reset that leaves it
                    // unselected keeps the two states in step.
                    if (e.getStateChange() == java.awt.event.ItemEvent.DESELECTED) {
                        parser.setEnabled(true);
                        lparser.setEnabled(true);
                    } else {
                        parser.setEnabled(false);
                        lparser.setEnabled(false);
                    }
                }
            });
            
            add(base);
            add(file);
            add(encd);
            add(builtInParser);
            add(parser);
            add(writeExpanded);
            add(lbase);
            add(lfile);
            add(lencd);
            add(lparser);
        }

        public void doLayout() {
            Insets insets = getInsets();
            int dx = insets.left + insets.right;
            int h = parser.getPreferredSize().height;  
            // All labels share the width of the description label plus 5 pixels, and the fields
            // start right after that column.
            int w = lbase.getPreferredSize().width+5;

            lbase.setBounds(insets.left, insets.top, w, h);
            base.setBounds(insets.left + w, insets.top, getWidth() - w - dx, h);

            // Rows step down by h plus 2 pixels each, giving tops of 0, h+2, 2h+4, 3h+6 and 4h+8
            // below the top inset.
            lfile.setBounds(insets.left, insets.top + h + 2, w, h);
            file.setBounds(insets.left + w, insets.top + h + 2, getWidth()-w - dx, h);

            lencd.setBounds(insets.left, insets.top + h * 2 + 4, w, h);
            encd.setBounds(insets.left + w, insets.top + h * 2 + 4, getWidth() - w - dx, h);

            builtInParser.setBounds(insets.left, insets.top + h * 3 + 6, getWidth() - dx, h);

            // The parser label is shifted left so its text ends 2 pixels before the field column.
            lparser.setBounds(insets.left + w - lparser.getPreferredSize().width - 2, insets.top + h * 4 + 8, w, h);
            parser.setBounds(insets.left + w, insets.top + h * 4 + 8, getWidth() - w - dx, h);
            writeExpanded.setBounds(insets.left, insets.top + h * 5 + 8, getWidth() - dx, h);
        }
        
        public Dimension getPreferredSize() {
            Insets insets = getInsets();
            int h = parser.getPreferredSize().height + 4;
            // Preferred width is four label columns, and preferred height allows six rows of h+4
            // plus the insets.
            int w = (lbase.getPreferredSize().width+5)*4;
            return new Dimension(w + insets.left + insets.right, h * 6 + insets.top + insets.bottom);
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public void reset() {
            base.setSelectedItem(designPanel.options.xml.base);
            file.setText(designPanel.options.xml.basefile);
            encd.setSelectedItem(designPanel.options.xml.encoding);
            builtInParser.setSelected(designPanel.options.xml.useBuiltinParser);
            parser.setText(designPanel.options.xml.parser);
            writeExpanded.setSelected(designPanel.options.xml.writeExpanded);
        }

        public void apply() {
            designPanel.options.xml.base = (DxOptions.XmlDocumentBase)base.getSelectedItem();
            designPanel.options.xml.basefile = file.getText();
            designPanel.options.xml.encoding = encd.getSelectedItem().toString();
            designPanel.options.xml.useBuiltinParser = builtInParser.isSelected();
            designPanel.options.xml.parser = parser.getText();
            designPanel.options.xml.writeExpanded = writeExpanded.isSelected();
        }
    }

    /* Gui options component */

    final static class GuiOptions extends JPanel {
        /**
         * Edits options.gui: the system look-and-feel flag and a theme whose properties are edited
         * in the table.
         */
        final JButton reset;
        final JCheckBox useSystemLF;
        private final JLabel tlabel;
        final MxDesignTable table;
        private final JScrollPane scroll;

        /**
         * Working theme bound to the table. reset and the Default button replace it, and apply
         * copies it into the model.
         */
        DxOptions.GuiOptions.Theme ui;
        
        private final DxDesignOptionsPanel designPanel; 

        public GuiOptions(DxDesignOptionsPanel designPanel) {
            this.designPanel = designPanel;
            
            reset = new JButton(MxResourceRepository.getLocalString("%Setup.Default", "Default"));
            useSystemLF = new JCheckBox(MxResourceRepository.getLocalString("%Setup.UseSystemLNF", "Use system look and feel"));
            tlabel = new JLabel(MxResourceRepository.getLocalString("%Setup.Theme","Theme:"));
            table = new MxDesignTable();
            scroll = new JScrollPane(table);

            setLayout(null);
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), MxResourceRepository.getLocalString("%Setup.GuiOptions","Gui Options")));

            add(useSystemLF);
            add(tlabel);
            add(scroll);
            add(reset);

            useSystemLF.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Selecting the system look and feel disables the theme label and scroll pane;
                    // deselecting enables them again.
                    if (e.getStateChange() == ItemEvent.SELECTED){
                       scroll.setEnabled(false); 
                       tlabel.setEnabled(false);
                    }else{
                       scroll.setEnabled(true); 
                       tlabel.setEnabled(true); 
                    }
	        }      
            });     
             
            // The label and the button get fixed sizes here because doLayout and getPreferredSize
            // read their current heights.
            tlabel.setSize(tlabel.getPreferredSize());

            reset.setSize(reset.getPreferredSize());
            reset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Puts a fresh default Theme in the table without touching the model; the
                    // change is kept only if apply runs.
                    ui = new DxOptions.GuiOptions.Theme();
                    table.setTarget(ui);
                }
            });
        }

        public void doLayout() {
            Insets insets = getInsets();
            Dimension d = useSystemLF.getPreferredSize();
            useSystemLF.setBounds(insets.left, insets.top, getWidth() - insets.left - insets.right, d.height);
            tlabel.setLocation(insets.left, insets.top + d.height);
            // The theme table fills the height between the label and the Default button, minus the
            // insets and a 10 pixel allowance for gaps.
            scroll.setBounds(insets.left, insets.top + d.height + tlabel.getHeight() + 4, getWidth() - insets.left - insets.right, getHeight() - d.height - insets.top - insets.bottom - tlabel.getHeight() - reset.getHeight() - 10);
            // The button sits at the bottom left, 2 pixels above the bottom inset.
            reset.setLocation(insets.left, getHeight() - reset.getHeight() - insets.bottom - 2);
        }

        public Dimension getPreferredSize() {
            Insets insets = getInsets();
            Dimension d1 = useSystemLF.getPreferredSize();
            // The height allows ten check-box heights for the table area, on top of the label, the
            // button and the insets.
            return new Dimension(d1.width + insets.left + insets.right, tlabel.getHeight() + d1.height * 10 + insets.top + insets.bottom + reset.getHeight());
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public void reset() {
            useSystemLF.setSelected(designPanel.options.gui.useSystemLF);
            // Copying into a new Theme keeps table edits off the model's theme until apply.
            ui = new DxOptions.GuiOptions.Theme();
            designPanel.options.gui.theme.copyInto(ui); 
            table.setTarget(ui);                                  
        }

        public void apply() {
            // Set when either setting differs from the model, so the look and feel is refreshed
            // only when something changed.
            boolean b = false;

            if (designPanel.options.gui.useSystemLF != useSystemLF.isSelected()) {
                designPanel.options.gui.useSystemLF = useSystemLF.isSelected();
                b = true;
            } 
            
            // Uses Theme.equals; if it reports no difference, the model theme is left as it is.
            if (!ui.equals(designPanel.options.gui.theme)) {
                ui.copyInto(designPanel.options.gui.theme);
                b = true;
            }

            if (b == true)
                DxMainFrame.updateLookAndFeel();
        }
    }

    /* Miscellaneous component */

    private final static class Miscellaneous extends JPanel {

	/**
	 * Edits the remaining DxOptions fields: expert mode, autosave, color spaces, browser path and
	 * embedded server port.
	 */
	private final JCheckBox expertMode;
	private final JCheckBox autoSaveProject;
	private final JCheckBox useColorSpaces;
	private final GpLabeledComponent serverPort;
	private final GpLabeledComponent browser;
	
	/**
	 * A 2 by 2 grid holding the three check boxes, so one cell stays empty.
	 */
	private final JPanel panel;
	
	/**
	 * The two labeled rows, added, laid out and sized together through GpLabeledComponent.
	 */
	private final GpLabeledComponent[] c;	
		
	private final DxDesignOptionsPanel designPanel; 

        public Miscellaneous(DxDesignOptionsPanel designPanel) {
    	    this.designPanel = designPanel;
    	    
    	    this.expertMode = new JCheckBox(MxResourceRepository.getLocalString("%Setup.UseExpertMode", "Use expert mode"));
    	    this.autoSaveProject = new JCheckBox(MxResourceRepository.getLocalString("%Setup.AutosaveProjects", "Autosave projects"));
    	    this.useColorSpaces = new JCheckBox(MxResourceRepository.getLocalString("%Setup.UseColorSpaces", "Use color spaces"));
    	    this.serverPort = new GpLabeledComponent(MxResourceRepository.getLocalString("%Setup.ServerPort", "Server port:"), new GpIntegerField(2));
    	    this.browser = new GpLabeledComponent(MxResourceRepository.getLocalString("%Setup.Browser", "Browser:"), new GpButtonField.FileChooser(new MxFileFilter[]{MxFileFilter.EXE}));
    	    this.panel = new JPanel(new GridLayout(2, 2));
    	    this.c = new GpLabeledComponent[]{ this.serverPort, this.browser };
    	    
    	    setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), MxResourceRepository.getLocalString("%Setup.Miscellaneous","Miscellaneous")));
    	    // Both fields report a preferred width of 32 and keep their natural heights, so the
    	    // size computed from c sees narrow widgets.
    	    this.browser.widget.setPreferredSize(new Dimension(32, this.browser.widget.getPreferredSize().height));
    	    this.serverPort.widget.setPreferredSize(new Dimension(32, this.serverPort.widget.getPreferredSize().height));
    	    ((GpIntegerField)this.serverPort.widget).setHorizontalAlignment(JTextField.RIGHT);
    	    
    	    // The labeled rows are added through GpLabeledComponent, while the check boxes go in
    	    // through the grid panel.
    	    GpLabeledComponent.addTo(this, c);
    	    
    	    this.panel.add(this.expertMode);
    	    this.panel.add(this.autoSaveProject);
    	    this.panel.add(this.useColorSpaces);
    	    
    	    add(this.panel);
    	    this.expertMode.setSize(this.expertMode.getPreferredSize());
    	    this.autoSaveProject.setSize(this.autoSaveProject.getPreferredSize());
    	    this.useColorSpaces.setSize(this.useColorSpaces.getPreferredSize());
        }
        
        public void reset() {
    	    expertMode.setSelected(designPanel.options.expertMode);
    	    autoSaveProject.setSelected(designPanel.options.autoSave);
    	    useColorSpaces.setSelected(designPanel.options.useColorSpaces);
    	    ((GpButtonField.FileChooser)browser.widget).setText(designPanel.options.browser);
    	    ((GpIntegerField)serverPort.widget).setInteger(designPanel.options.embeddedServerPort);
        }
        
        public void apply() {
    	    designPanel.options.expertMode = expertMode.isSelected();
    	    designPanel.options.autoSave = autoSaveProject.isSelected();
    	    designPanel.options.useColorSpaces = useColorSpaces.isSelected();
    	    designPanel.options.browser = ((GpButtonField.FileChooser)this.browser.widget).getText();
    	    // A new port is written only when it differs. A running embedded image server is
    	    // stopped first and is not restarted here.
    	    if (designPanel.options.embeddedServerPort != ((GpIntegerField)serverPort.widget).getInteger()) {
    		if (ExImageServer.isRunning()) ExImageServer.stopServer();
    		designPanel.options.embeddedServerPort = ((GpIntegerField)serverPort.widget).getInteger();
    	    }
        }
        
        public void doLayout() {
	    Insets insets = getInsets();
	    
	    // The returned value is taken as the height used by the labeled rows, so the check-box
	    // grid is placed directly below them.
	    int dy = GpLabeledComponent.layout(c, insets.left, insets.top, 
	    			getWidth() -insets.left -insets.right, 
	    			getHeight() -insets.top -insets.bottom);

	    this.panel.setLocation(insets.left, insets.top + dy);
	    // The grid keeps its preferred size and does not stretch to the panel width.
	    this.panel.setSize(this.panel.getPreferredSize());
        }
        
        public Dimension getPreferredSize() {
	    Insets insets = getInsets();
	    Dimension result = GpLabeledComponent.getPreferredSize(c);
	    Dimension h = this.panel.getPreferredSize();
	    
	    // Width is the wider of the labeled rows and the grid, plus the insets. Height stacks the
	    // two and adds the insets.
	    result.width = Math.max(result.width, h.width);
	    result.width += insets.left + insets.right;
	    result.height += insets.top + insets.bottom + h.height;
	    
	    return result;
	    
        }

        public Dimension getMinimumSize() {
    	    return getPreferredSize();
        }
	
    }

}
