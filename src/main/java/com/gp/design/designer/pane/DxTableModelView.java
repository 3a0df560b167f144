/*
 * Editor panel that shows a chart model as a grid whose first row holds column labels and whose
 * first column holds row labels, with buttons on the right to insert or delete rows and columns at
 * the selection. ChartModelTableModel reads the owner's model field on every call and offsets
 * table indices by one to reach model data, so a model that is not an MxChartModel shows an empty
 * grid. Structural changes and cell edits notify the panel's own TableModelListeners with indices
 * in model coordinates. After each button action the JTable gets a fresh table model, so it
 * rebuilds its columns.
 */
package com.gp.design.designer.pane;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.model.MxWidgetModel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DxTableModelView extends JPanel implements ActionListener{

	/**
	 * Synchronized list of outside listeners; fireTableModelEvent copies it to an array before
	 * dispatching.
	 */
	private List listeners = Collections.synchronizedList (new ArrayList());

	private MxWidgetModel model;

	private JButton
		insertRow = new JButton(MxResourceRepository.getLocalString("%XmlModel.InsertRow", "Insert row")),
		deleteRow = new JButton(MxResourceRepository.getLocalString("%XmlModel.DeleteRow", "Delete row")),
		insertCol = new JButton(MxResourceRepository.getLocalString("%XmlModel.InsertCol", "Insert column")),
		deleteCol = new JButton(MxResourceRepository.getLocalString("%XmlModel.DeleteCol", "Delete column"));

	private final JTable table = new DxModelTable ();

	private final JScrollPane scroll = new JScrollPane (table);

	private final JPanel panel = new JPanel();

	public DxTableModelView(){
	
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		add(scroll);
		add(panel);
		// Four stacked buttons; the panel is sized once here, and doLayout only moves it.
		panel.setLayout(new GridLayout(4, 1));

		panel.add(insertRow);
		panel.add(deleteRow);
		panel.add(insertCol);
		panel.add(deleteCol);

		panel.setSize(panel.getPreferredSize ());

		insertRow.addActionListener(this);
		deleteRow.addActionListener(this);
		insertCol.addActionListener(this);
		deleteCol.addActionListener(this);

	}

	public void doLayout () {

		// With auto-resize off, each column keeps at least 60 pixels and the scroll pane scrolls
		// sideways instead of squeezing the columns.
		for(int i = 0; i < table.getColumnCount (); i++)
			table.getColumnModel().getColumn(i).setMinWidth(60);

		// Row 0 of the grid already shows the column labels, so the scroll pane's column header is
		// removed.
		scroll.setColumnHeader (null);

		final Insets insets = getInsets ();

		// The grid fills the inner area to the left of the button panel, leaving a 2-pixel gap.
		scroll.setBounds(insets.left, insets.top,
			getWidth () - panel.getWidth () - insets.left - insets.right - 2, getHeight() - insets.top - insets.bottom);

		panel.setLocation (getWidth() - panel.getWidth () - insets.right, insets.top);

	}

	public void setModel(MxWidgetModel model) {

		this.model = model;
		// The table model reads the model field live, so the field must be assigned before the new
		// table model is installed.
		table.setModel (new ChartModelTableModel (this));
	
	}

	public void setEnabled(boolean enabled) {

		super.setEnabled (enabled);

		insertRow.setEnabled(enabled);
		deleteRow.setEnabled(enabled);
		insertCol.setEnabled(enabled);
		deleteCol.setEnabled(enabled);

	}


	public void actionPerformed(ActionEvent e) {

		// Only standard chart models can change shape; for other models the buttons do nothing.
		if(!(model instanceof MxStandardChartModel)) return;

		MxStandardChartModel model = (MxStandardChartModel)DxTableModelView.this.model;

		int row = table.getSelectedRow ();
		int col = table.getSelectedColumn ();

		// Converts table indices to model indices; selecting the label row or column gives -1, the
		// same as having no selection. Example: table row 3 becomes model row 2.
		if(row >= 0) row--;
		if(col >= 0) col--;

		TableModelEvent tme = null;

		if(e.getSource() == insertRow) {

			// Inserts after the selected row: model row 2 inserts at 3, and no selection inserts
			// at 0.
			model.insertRow ("Label", null, row + 1);
			tme = new TableModelEvent (table.getModel (), row + 1, row + 1, -1, TableModelEvent.INSERT);

		}
		else

		if(e.getSource() == insertCol) {

			model.insertCol ("Label", null, col + 1);
			tme = new TableModelEvent (table.getModel (), -1, -1, col + 1, TableModelEvent.INSERT);

		}
		else

		if(e.getSource() == deleteRow) {

			// Deleting needs a selected data row; with the label row or nothing selected, it only
			// beeps.
			if(row >= 0) {

				model.deleteRow (row);
				tme = new TableModelEvent (table.getModel (), row, row, -1, TableModelEvent.DELETE);

			}
			else Toolkit.getDefaultToolkit ().beep (); 

		}
		else	

		if(e.getSource() == deleteCol) {

			if(col >= 0) {

				model.deleteCol (col);
				tme = new TableModelEvent (table.getModel (), -1, -1, col, TableModelEvent.DELETE);

			}
			else Toolkit.getDefaultToolkit ().beep ();

		}
		
		// The model is replaced even when nothing changed, so the JTable recreates its columns for
		// the new shape; this also clears the selection.
		table.setModel (new ChartModelTableModel (this));

		if(tme != null) fireTableModelEvent (tme);

	}

	public void addTableModelListener(TableModelListener l) { listeners.add(l); }
	public void removeTableModelListener(TableModelListener l) { listeners.remove(l); }

	protected void fireTableModelEvent(TableModelEvent e) {

		// Copying to an array lets listeners add or remove themselves during dispatch.
		final TableModelListener[] listeners = (TableModelListener[])this.listeners.toArray(new TableModelListener[this.listeners.size ()]);

		for(int i = 0; i < listeners.length; i++) listeners[i].tableChanged(e);

	}

	/**
	 * Adapts the owner's chart model for JTable: the table has one more row and one more column
	 * than the model, for the labels, and cell (0,0) is an empty corner.
	 */
	private static final class ChartModelTableModel extends AbstractTableModel {

		private final DxTableModelView owner;
	
		private ChartModelTableModel(DxTableModelView owner) { this.owner = owner; }

		public int getRowCount() {
			return (owner.model instanceof MxChartModel) ? ((MxChartModel)owner.model).getRowCount() + 1 : 0;
		}

		public int getColumnCount() {
			return (owner.model instanceof MxChartModel) ? ((MxChartModel)owner.model).getColCount() + 1 : 0;
		}

		public String getColumnName(int column) {
			return (owner.model instanceof MxChartModel) ? 
				(column == 0 )? "" : ((MxChartModel)owner.model).getColLabelAt(column-1) : "";
		}

		public Class getColumnClass(int columnIndex) { 
			// Every column is typed String.
			return String.class; 
		}

		public boolean isCellEditable(int row, int column) {
			// The corner cell (0,0) is never editable, and no cell is editable while the panel is
			// disabled.
			return owner.isEnabled () && (row != 0 || column != 0);
		}

		public Object getValueAt(int row, int col) {

			if(!(owner.model instanceof MxChartModel)) return null;

			MxChartModel model = (MxChartModel)owner.model;

			col--; row--;
			if(col == -1) return (row == -1) ? "" : model.getRowLabelAt(row);
			if(row == -1) return model.getColLabelAt(col);
			// A NaN value shows as an empty cell; otherwise the value is printed with
			// Double.toString, so 2.5 shows as "2.5".
			return (Double.isNaN(model.valueAt(row, col))) ? "" : Double.toString(model.valueAt(row, col));

		}
		
		public void setValueAt(Object aValue, int row, int column) {

			if(!(owner.model instanceof MxChartModel)) return;

			MxChartModel model = (MxChartModel)owner.model;

			column--; row--;

			if(column == -1) model.setRowLabelAt(row, aValue.toString());
			else if(row == -1) model.setColLabelAt(column, aValue.toString());
			else {

				double d = Double.NaN;

				// Text that does not parse, including an empty cell, is stored as NaN, which then
				// displays as empty.
				try { d = Double.parseDouble (aValue.toString ()); } catch(Exception e) {}
				model.setValueAt (row, column, d);

			}

			// The indices here are already in model coordinates: editing table cell (2,3) reports
			// row 1, column 2. The event goes to the panel's listeners.
			owner.fireTableModelEvent (new TableModelEvent (this, row, row, column));

		}
		
	}

	private static class UIResourceTableCellRenderer extends DefaultTableCellRenderer {

		/**
		 * Makes label cells look like header cells by copying the table header's colors and font
		 * and using the look-and-feel's header cell border.
		 */
		public Component getTableCellRendererComponent (
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

			if(table != null){

				final JTableHeader header = table.getTableHeader();

				if(header != null){

					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());

				}

			}

			setText((value == null) ? "" : value.toString());
			setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$	

			return this;

		}

	}

	private static final class DxModelTable extends JTable{

		private final TableCellRenderer rowLabelRenderer = new UIResourceTableCellRenderer ();

		public TableCellRenderer getCellRenderer(int row, int column) {

			// All label cells share one renderer instance, and Swing reuses its default renderers,
			// so alignment is set on every call: column 0 left, row 0 centered, data cells right.
			// The corner cell counts as column 0.
			final TableCellRenderer ret = (row == 0 || column == 0) ? rowLabelRenderer : super.getCellRenderer (row, column);

			if(ret instanceof JLabel) ((JLabel)ret).setHorizontalAlignment
			

				((column == 0) ? JLabel.LEFT: (row == 0? JLabel.CENTER : JLabel.RIGHT));

			return ret;

		}

		public TableCellEditor getCellEditor(int row, int column) {

			// The editor's text field is shared across cells, so its alignment is reset for each
			// edit with the same rule the renderer uses.
			final TableCellEditor ret = super.getCellEditor (row, column);
			if(ret instanceof DefaultCellEditor){

				final Component component = 
					((DefaultCellEditor)ret).getComponent ();

				if(component instanceof JTextField)
					
					((JTextField)component).setHorizontalAlignment
						(column == 0 ? JTextField.LEFT: (row == 0? JTextField.CENTER : JTextField.RIGHT));

			}

			return ret;

		}

	}

}
