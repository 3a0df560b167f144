package com.gp.design.widget.frame;

import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxInsetStyle;
import com.gp.api.styles.MxLegendStyle;
import com.gp.api.styles.MxPopupStyle;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxTitleStyle;
import com.gp.api.swing.designer.MxDesignTable;
import com.gp.design.widget.misc.GpPanel;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JScrollPane;

/**
 * Dialog panel editing any style structure field by field, in a property table. It edits a copy:
 * setObject copies the given style and getObject returns the edited copy. The table is built on
 * first use, because building a property table builds these panes again.
 */
public class GpBeanChooserPane extends GpPanel
{
	/**
	 * This class makes the default style when setObject gets no structure. It must be an
	 * MxStructure with a no-argument constructor.
	 */
	private final Class styleClass;
	private MxDesignTable table;
	private MxStructure style;

	public GpBeanChooserPane(Class styleClass)
	{
		this.styleClass = styleClass;
		// A single grid cell lets the scroll pane fill the panel.
		setLayout(new GridLayout(1, 1));
	}

	public static GpBeanChooserPane newTitleStylePane()
	{
		return new GpBeanChooserPane(MxTitleStyle.class);
	}

	public static GpBeanChooserPane newPopupStylePane()
	{
		return new GpBeanChooserPane(MxPopupStyle.class);
	}

	public static GpBeanChooserPane newInsetStylePane()
	{
		return new GpBeanChooserPane(MxInsetStyle.class);
	}

	public static GpBeanChooserPane newLegendStylePane()
	{
		return new GpBeanChooserPane(MxLegendStyle.class);
	}

	public static GpBeanChooserPane newDataLabelStylePane()
	{
		return new GpBeanChooserPane(MxDataLabelStyle.class);
	}

	private MxDesignTable getTable()
	{
		if (table == null)
		{
			table = new MxDesignTable();
			// The table is added once, on the first call only.
			add(new JScrollPane(table));
		}
		return table;
	}

	/**
	 * Edits a copy of the style; null edits a new default one.
	 */
	public void setObject(Object obj)
	{
		MxDesignTable t = getTable();
		// Any pending edit is dropped so it is not written into the new target.
		if (t.isEditing())
			t.getCellEditor().cancelCellEditing();
		if (obj instanceof MxStructure)
			style = ((MxStructure)obj).copy();
		else
		{
			try
			{
				style = (MxStructure)styleClass.newInstance();
			}
			catch (Exception e)
			{
				// A style that cannot be instantiated becomes an unchecked failure.
				throw new IllegalStateException(e.toString());
			}
		}
		t.setTarget(style);
	}

	/**
	 * The edited copy, with a pending cell edit committed.
	 */
	public Object getObject()
	{
		if (table != null && table.isEditing())
			table.getCellEditor().stopCellEditing();
		return style;
	}

	public Dimension getPreferredSize()
	{
		Dimension d = table == null ? new Dimension(0, 0) : table.getPreferredSize();
		// Clamped to 300..500 wide and 200..400 high. A table of 420x150 gives 440x200, and before
		// the table exists the size is 300x200.
		return new Dimension(Math.max(300, Math.min(d.width + 20, 500)), Math.max(200, Math.min(d.height + 30, 400)));
	}
}
