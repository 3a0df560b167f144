package com.gp.api.swing.designer;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.design.table.MxDTColorUtil;
import com.gp.design.table.MxDTResourceUtils;
import com.gp.design.table.MxDesignTableIntegerEditor;
import com.gp.design.table.MxDesignTableNameRenderer;
import com.gp.design.table.MxDesignTableWidgetEditor;
import com.gp.design.table.MxGalleryCellEditor;
import com.gp.design.table.ToStringRenderer;
import com.gp.design.table.model.MxDesignTableModel;
import com.gp.design.table.model.MxDesignTableModelElement;
import com.gp.design.table.model.MxMorphToEditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * <p>Property table over a style object.</p>
 * Column 0 shows the property tree (structures expand and collapse on a click), column 1 the
 * values. The renderer and editor of a value cell are chosen by the declared type of its field,
 * from the table's defaults: colors, fonts, integers, booleans and resources have editors of
 * their own, constants get a combo box of their choices (defined per target), and the structure
 * types the model maps to dialog panels open those panels. With a widget style as target, row 0
 * is the style type: its name opens the gallery of an enclosing design panel and its value morphs
 * the style into another type.
 */
public class MxDesignTable extends JTable
{
	/**
	 * The same object as getModel(), kept with its own type.
	 */
	private MxDesignTableModel designModel;
	/**
	 * The target the constant editors were last defined for.
	 */
	private MxStructure defined;
	private TableCellRenderer nameRenderer;
	private TableCellRenderer typeRenderer;
	private TableCellRenderer structureRenderer;
	/**
	 * Created on first use by getCellEditor.
	 */
	private TableCellEditor morphEditor;

	public MxDesignTable()
	{
		this(null);
	}

	public MxDesignTable(MxStructure target)
	{
		// JTable's constructor already calls tableChanged, before designModel is assigned;
		// tableChanged checks for null for this reason.
		super(new MxDesignTableModel(target));
		designModel = (MxDesignTableModel)getModel();
		nameRenderer = new MxDesignTableNameRenderer();
		typeRenderer = new ToStringRenderer();
		structureRenderer = new ToStringRenderer.Null();

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// At least 18 pixels, or the font height plus 4 when that is larger.
		setRowHeight(Math.max(18, getFontMetrics(getFont()).getHeight() + 4));
		getTableHeader().setReorderingAllowed(false);
		// A key typed in a cell moves the focus into its editor.
		setSurrendersFocusOnKeystroke(true);

		// Fallback for value types with no renderer of their own.
		setDefaultRenderer(Object.class, new ToStringRenderer());

		setDefaultRenderer(Color.class, new MxDTColorUtil.Renderer());
		setDefaultEditor(Color.class, new MxDTColorUtil.Editor());

		MxDesignTableWidgetEditor fontEditor = new MxDesignTableWidgetEditor(new ToStringRenderer.XmlRegistryRenderer(), Font.class);
		setDefaultRenderer(Font.class, fontEditor.getRenderer());
		setDefaultEditor(Font.class, fontEditor);

		// the editor's field would be taken over by the painting of other cells if it also rendered
		MxDesignTableIntegerEditor integerRenderer = new MxDesignTableIntegerEditor();
		// One editor serves both int and Integer fields.
		MxDesignTableIntegerEditor integerEditor = new MxDesignTableIntegerEditor();
		setDefaultRenderer(Integer.TYPE, integerRenderer);
		setDefaultEditor(Integer.TYPE, integerEditor);
		setDefaultRenderer(Integer.class, integerRenderer);
		setDefaultEditor(Integer.class, integerEditor);

		// float fields are typed as text; the model parses them
		setDefaultEditor(Float.TYPE, getDefaultEditor(Object.class));

		// A primitive has no superclass, so int, float and boolean fields need entries of their
		// own; here boolean uses JTable's Boolean check box.
		setDefaultRenderer(Boolean.TYPE, getDefaultRenderer(Boolean.class));
		setDefaultEditor(Boolean.TYPE, getDefaultEditor(Boolean.class));

		MxDTResourceUtils.Editor resourceEditor = new MxDTResourceUtils.Editor();
		setDefaultRenderer(MxResourceRef.class, new MxDTResourceUtils.Renderer());
		setDefaultEditor(MxResourceRef.class, resourceEditor);

		designModel.registerDialogEditors(this);
		// Also records the target in defined, for tableChanged.
		defineConstantEditors();

		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				toggleAt(e);
			}
		});
	}

	/**
	 * Shows the fields of another style object.
	 */
	public void setTarget(MxStructure target)
	{
		// Cancelled, not committed, since the edited row belongs to the target being replaced.
		if (isEditing())
			getCellEditor().cancelCellEditing();
		designModel.setTarget(target);
		defineConstantEditors();
	}

	/**
	 * In expert mode every structure expands in the tree, even those edited through a dialog.
	 */
	public void setExpertMode(boolean expertMode)
	{
		if (isEditing())
			getCellEditor().cancelCellEditing();
		// The visible rows change, so an open edit is cancelled.
		designModel.expertMode(expertMode);
	}

	public void expandAll(int levels)
	{
		if (isEditing())
			getCellEditor().cancelCellEditing();
		// The visible rows change, so an open edit is cancelled.
		designModel.expandAll(levels);
	}

	/**
	 * The model swaps its target itself when the style type is changed in row 0, so the constant
	 * editors are defined again whenever the target differs from the one they were made for.
	 */
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);
		// designModel is null while JTable's constructor runs; targets are compared by identity.
		if (designModel != null && designModel.getTarget() != defined)
			defineConstantEditors();
	}

	private void defineConstantEditors()
	{
		// Recorded before defining, so a tableChanged fired meanwhile does not define them again.
		defined = designModel.getTarget();
		designModel.defineConstantEditors(this);
	}

	private boolean isTypeRow(int row)
	{
		// Row 0 is the style type row only when the model says useType.
		return designModel.useType && row == 0;
	}

	private MxDesignTableModelElement elementAt(int row)
	{
		// Rows out of range, such as -1 from rowAtPoint outside the rows, and the type row have no
		// element.
		if (row < 0 || row >= designModel.getRowCount() || isTypeRow(row))
			return null;
		return designModel.getAt(row);
	}

	/**
	 * A press on the name of a structure row expands or collapses it.
	 */
	private void toggleAt(MouseEvent e)
	{
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());
		// -1 means outside all columns; only the model's name column toggles.
		if (col < 0 || convertColumnIndexToModel(col) != 0)
			return;
		MxDesignTableModelElement element = elementAt(row);
		if (element == null || !designModel.isStructure(element.getType()))
			return;
		// Any open edit is cancelled first, because toggling adds or removes rows.
		if (isEditing())
			getCellEditor().cancelCellEditing();
		element.toggle();
		// Keeps the toggled row selected if it still exists.
		if (row < getRowCount())
			setRowSelectionInterval(row, row);
	}

	public boolean isCellEditable(int row, int column)
	{
		// The name column is editable only in the type row, and only inside an MxDesignPanel,
		// whose gallery it opens.
		if (convertColumnIndexToModel(column) == 0)
			return isTypeRow(row) && SwingUtilities.getAncestorOfClass(MxDesignPanel.class, this) != null;
		// The type row's value is edited by the morph editor.
		if (isTypeRow(row))
			return true;
		MxDesignTableModelElement element = elementAt(row);
		// Structures are expanded, not edited in place.
		return element != null && !designModel.isStructure(element.getType());
	}

	public TableCellRenderer getCellRenderer(int row, int column)
	{
		if (convertColumnIndexToModel(column) == 0)
			return nameRenderer;
		if (isTypeRow(row))
			return typeRenderer;
		MxDesignTableModelElement element = elementAt(row);
		if (element == null)
			return getDefaultRenderer(Object.class);
		// an expandable structure shows its fields in the rows below instead
		if (designModel.isStructure(element.getType()))
			return structureRenderer;
		// Picked by the field's declared type; JTable falls back to the superclass's renderer when
		// a type has none.
		return getDefaultRenderer(element.getType());
	}

	public TableCellEditor getCellEditor(int row, int column)
	{
		if (convertColumnIndexToModel(column) == 0)
			return MxGalleryCellEditor.Default;
		if (isTypeRow(row))
		{
			// One morph editor per table, made on first use.
			if (morphEditor == null)
				morphEditor = new MxMorphToEditor();
			return morphEditor;
		}
		MxDesignTableModelElement element = elementAt(row);
		// A row with no element gets the plain Object editor.
		return getDefaultEditor(element == null ? Object.class : element.getType());
	}

	/**
	 * The tip of a row is the documentation of its field.
	 */
	public String getToolTipText(MouseEvent e)
	{
		// Outside the rows and on the type row there is no element, so JTable's own tip is used.
		MxDesignTableModelElement element = elementAt(rowAtPoint(e.getPoint()));
		if (element != null)
		{
			String tip = element.getToolTip();
			// An empty tip counts as none.
			if (tip != null && tip.length() > 0)
				return tip;
		}
		return super.getToolTipText(e);
	}
}
