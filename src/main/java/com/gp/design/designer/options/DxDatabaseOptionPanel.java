/*
 * Edits one database connection settings object through four labeled fields (driver, connection
 * string, user name, password), two check boxes and a scrollable SQL area, all placed by hand in
 * doLayout. reset copies the bound DxDatabaseOption into the widgets, and apply copies the widget
 * values back, so edits reach the options object only when apply runs. setOptions swaps the bound
 * object and refreshes the widgets at once. getDefaultInstance hands out a cached instance bound
 * to the current project's options, and onUIChanged discards it.
 */
package com.gp.design.designer.options;

import com.gp.MxResourceRepository;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.widget.frame.GpLabeledComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class DxDatabaseOptionPanel extends DxOptionPanel {
    private static DxDatabaseOptionPanel panel;
    private DxDatabaseOption options;

    public static DxDatabaseOptionPanel getDefaultInstance(JComponent parent) {
        // The parent argument only counts on the first call; later calls return the cached panel
        // whatever parent is passed.
        if (panel == null)
            panel = new DxDatabaseOptionPanel(parent, DxMainFrame.getCurrentProject().databaseOptions);
        return panel;
    }

    public static void onUIChanged() {
        // Clearing the cache makes the next getDefaultInstance call build fresh widgets from the
        // current project's options.
        panel = null;
    }

    /**
     * The initial driver and connection texts are placeholders, shown until reset or setOptions
     * overwrites them.
     */
    private GpLabeledComponent
	driver =  new GpLabeledComponent(MxResourceRepository.getLocalString("%LoadDB.Driver", "Driver:"     ), new JTextField("sun.jdbc.odbc.JdbcOdbcDriver")),
	connstr = new GpLabeledComponent(MxResourceRepository.getLocalString("%LoadDB.Connection","Connection:"), new JTextField("jdbc:odbc:...")),
	user =    new GpLabeledComponent(MxResourceRepository.getLocalString("%LoadDB.Username", "Username:" ), new JTextField()),
	pass =    new GpLabeledComponent(MxResourceRepository.getLocalString("%LoadDB.Password", "Password:" ), new JPasswordField());
    private GpLabeledComponent[] comps = {driver, connstr, user, pass};
    private JTextArea sql = new JTextArea();
    private JCheckBox 
	crosstab = new JCheckBox(MxResourceRepository.getLocalString("%LoadDB.Crosstab", "Crosstab")),
	rowlabs = new JCheckBox(MxResourceRepository.getLocalString("%LoadDB.RowLabels", "Row labels "));
    private JLabel slabel = new JLabel(MxResourceRepository.getLocalString("%LoadDB.SQL", "SQL:"));
    private JScrollPane area;

    private DxDatabaseOptionPanel(JComponent c, DxDatabaseOption options) {
        super(c);
        // init runs before options is assigned and reset is not called, so the widgets keep their
        // defaults until reset or setOptions runs.
        init();
        this.options = options;
    }

    public DxDatabaseOptionPanel(DxDatabaseOption o) {
        this(null, o);
    }

    private void init() {
        setLayout(null);

        // All four rows take the driver row's preferred size.
        driver.setSize(driver.getPreferredSize());
        connstr.setSize(driver.getPreferredSize());
        user.setSize(driver.getPreferredSize());
        pass.setSize(driver.getPreferredSize());

        for (int i = 0; i < comps.length; i++)
            comps[i].widget.setBorder(new LineBorder(Color.black));

        rowlabs.setSize(rowlabs.getPreferredSize());

        area = new JScrollPane(sql);

        add(driver);
        add(connstr);
        add(user);
        add(pass);
        add(slabel);
        add(area);
        add(crosstab);
        add(rowlabs);
    }

    public void apply() {
        options.driver = ((JTextField)driver.widget).getText();
        options.connection = ((JTextField)connstr.widget).getText();
        options.username = ((JTextField)user.widget).getText();
        // The password is read as a char array and turned into a String before it is handed to the
        // options object.
        options.setPassword(new String(((JPasswordField)pass.widget).getPassword()));
        options.sql.value = sql.getText();

        options.isCrosstab = crosstab.isSelected();
        options.hasRowLabels = rowlabs.isSelected();
    }

    public void reset() {
        ((JTextField)driver.widget).setText(options.driver);
        ((JTextField)connstr.widget).setText(options.connection);
        ((JTextField)user.widget).setText(options.username);
        ((JPasswordField)pass.widget).setText(options.getPassword());
        // The SQL is read back via toString, while apply writes the value field.
        sql.setText(options.sql.toString());

        crosstab.setSelected(options.isCrosstab);
        rowlabs.setSelected(options.hasRowLabels);
    }

    public DxDatabaseOption getOptions() {
        return options;
    }

    public void setOptions(DxDatabaseOption options) {
        this.options = options;
        reset();
    }

    public String getTitle() {
	return MxResourceRepository.getLocalString("%DatabaseOptions", "Databalse Options");
    }

    public void doLayout() {
        int h = driver.getPreferredSize().height;
        Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
        Insets insets = getInsets();
        bounds.x += insets.left;
        bounds.y += insets.top;
        bounds.width -= insets.left + insets.right + 5;
        bounds.height -= insets.top + insets.bottom; 

        // The four labeled rows are placed first, and their returned height plus a 4 pixel gap
        // sets where the check boxes start. For example, with a top inset of 0, a return of 100
        // and h of 20, crosstab sits at 104, rowlabs at 124, the label at 144 and the area at 164.
        int y = bounds.y + GpLabeledComponent.layout(comps, bounds.x, bounds.y, bounds.width, bounds.height) + 4;

        crosstab.setBounds(bounds.x, y, bounds.width, h);

        rowlabs.setBounds(bounds.x, y += h, bounds.width, h);

        slabel.setBounds(bounds.x, y += h, bounds.width, h);

        // The SQL area takes the height that is left, ending 2 pixels above the panel's bottom
        // edge.
        area.setBounds(bounds.x, y += h, bounds.width, getHeight() - y - 2);
    }

    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        Dimension size = GpLabeledComponent.getPreferredSize(comps);

        size.width += insets.left + insets.right;

        // Eight extra rows of the driver height cover the three single rows below the fields plus
        // room for the SQL area.
        size.height += driver.getPreferredSize().height * 8 + 4 + insets.top + insets.bottom;

        return size;
    }

    public Dimension getMinimumSize() {
        // Reporting the preferred size as the minimum keeps layouts from shrinking the panel below
        // it.
        return getPreferredSize();
    }
}
