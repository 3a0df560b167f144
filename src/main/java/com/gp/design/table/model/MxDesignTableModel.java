/*
 * Presents the public fields of a style structure as a two-column property and value Swing table.
 * setTarget wraps the target in a Root element, injectFields walks its fields by reflection to
 * build a tree of Node elements sorted by localized name, and buildRows flattens the expanded part
 * of that tree into the visible row list. When the target is a widget style, an extra leading row
 * shows the style itself, and choosing a widget style of another class there morphs the target and
 * rebuilds everything. Structure types that have an entry in the dialog editor map are edited as
 * one cell unless expert mode is on.
 */
package com.gp.design.table.model;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxBackgroundStyle;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxDecorationStyle;
import com.gp.api.styles.MxInsetStyle;
import com.gp.api.styles.MxLegendStyle;
import com.gp.api.styles.MxPaintStyle;
import com.gp.api.styles.MxPopupStyle;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxTitleStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.api.styles.elements.MxPaletteStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.api.styles.format.MxLocaleStyle;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.swing.designer.MxDesignTable;
import com.gp.design.table.MxDesignTableWidgetEditor;
import com.gp.design.widget.color.GpColorSpace;
import com.gp.design.widget.frame.GpAxisChooserPanel;
import com.gp.design.widget.frame.GpBackgroundChooserPanel;
import com.gp.design.widget.frame.GpBeanChooserPane;
import com.gp.design.widget.frame.GpFrameChooserPanel;
import com.gp.design.widget.misc.GpDecorationChooserPanel;
import com.gp.design.widget.misc.GpFormatChooserPanel;
import com.gp.design.widget.misc.GpPanel;
import com.gp.design.widget.misc.GpPanelInterface;
import com.gp.design.widget.misc.paint.GpPaintChooserPanel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

public class MxDesignTableModel extends AbstractTableModel
{
	/**
	 * True when the target is a widget style; it shifts every data row down by one to make room
	 * for the type row at index 0, which getRowCount, getAt and the bounds check in setValueAt all
	 * account for.
	 */
	public boolean useType;
	private MxDesignTableModelElement.Root root;
	/**
	 * Elements in visible order, rebuilt by buildRows; the list is cleared and reused once it
	 * exists.
	 */
	private ArrayList rows;
	
	/**
	 * An instance field, so each model builds its own chooser panels; keys are value classes, and
	 * values are either a panel or the class itself.
	 */
	private final HashMap dialogEditors = buildDialogEditors();
	private boolean expertMode = false;
	public MxDesignTableModel( MxStructure target )
	{
		setTarget( target );
	}
	
	/**
	 * Can be called again to switch targets: the element tree and row list are rebuilt and a full
	 * data change is fired. A null target gives a root with no children and so no data rows.
	 */
	public void setTarget( MxStructure target )
	{
		useType = target instanceof MxWidgetStyle;
		
		root = new MxDesignTableModelElement.Root(this, target);
		try
		{
			if (target!=null)
				injectFields( root, target, true );
		}
		catch(IllegalAccessException ex) { ex.printStackTrace(); }
		buildRows();		
	}
	
	public int getRowCount() { return rows.size() + (useType?1:0); }
	public MxStructure getTarget() { return root.style; }
	public int getColumnCount() { return 2; }
	public String getColumnName(int col)
	{
		return (col == 0)
			? MxResourceRepository.getLocalString( "%Table.Property", "Property")
			: MxResourceRepository.getLocalString( "%Table.Value", "Value");
	}
	
	public boolean isCellEditable(int row, int col) { return true; }

	/**
	 * Column 0 returns the element itself rather than its name, and column 1 reads the live field
	 * value; any failure is printed and shows as an empty string.
	 */
	public Object getValueAt(int row, int col)
	{
		if (useType && row == 0)
		{
			return col == 0
				? MxResourceRepository.getLocalString( "%Table.Type", "Type")
				: (Object)root.style;
		}
		
		try
		{
			switch (col)
			{
				case 0: return getAt(row);
				case 1: return getAt(row).getValue();
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		
		return "";
	}
	
	public void setValueAt(Object value, int row, int col)
	{
		if (useType && row == 0)
		{
			if (col == 0)
			{
				// The label cannot change, so only the value cell is repainted.
				fireTableCellUpdated( row, 1 );
				return;
			}
			
			// Only a widget style of a different class is acted on: the current style morphs into
			// it and the model retargets to it, so the tree is rebuilt for the new class's fields.
			// The same class or any other value is ignored.
			if (value instanceof MxWidgetStyle && root.style.getClass() != value.getClass())
			{	
				((MxWidgetStyle)root.style).morphInto( (MxWidgetStyle)value );
				setTarget( (MxWidgetStyle)value );
				fireTableCellUpdated( row, col );
				return;
			}
			
			return;
		}
		
		try
		{
			if ( row < 0 || row >= (rows.size() + (useType?1:0)) )
				return;
				
			// Palette values are also set as the default colour space palette, in addition to the
			// handling below.
			Class cls = getAt(row).getType();
			if (cls == MxPaletteStyle.class)
				GpColorSpace.Default.setPalette( (MxPaletteStyle)value );
			
			// A locale edit updates the existing MxLocaleStyle in place rather than replacing it;
			// expandable structure rows are never assigned and fire no update.
			if (cls == MxLocaleStyle.class)
				((MxLocaleStyle)getAt(row).getValue()).setLocale((Locale)value);
			else if (!isStructure(cls))
				getAt(row).setValue(value);
			else
				return;
				
			fireTableCellUpdated(row, col);
		}
		catch(Exception ex)
		{ System.out.println("Error setting " + getAt(row).getName() + " to: " + value); ex.printStackTrace(); }
	}
	
	/**
	 * Maps a visual row to a rows index; with the type row present, visual row 1 is index 0.
	 */
	public MxDesignTableModelElement getAt(int visualRow)
	{ return (MxDesignTableModelElement)rows.get( useType?visualRow-1:visualRow ); }
	
	//Inject the target's fields into the elements...
	private void injectFields(MxDesignTableModelElement elem, MxStructure source, boolean recursive)
		throws IllegalAccessException
	{
		if (source==null)
			throw new NullPointerException("Internal Error - all structures must be initialized!");
		
		// Only public, non-final, non-static, non-transient fields become nodes, including
		// inherited ones, since getFields returns them. Every MxStructure-typed field is descended
		// into whatever the expert mode, so a null structure field throws out of setTarget;
		// collect later decides which branches show.
		Field[] fields = source.getClass().getFields();
		for(int i=0; i<fields.length; i++)
		{
			int mod = fields[i].getModifiers();
			
			if (Modifier.isFinal( mod ) ||
				Modifier.isTransient( mod ) ||
				Modifier.isStatic( mod ) ||
				!Modifier.isPublic( mod ))
			continue;
			
			MxDesignTableModelElement.Node node = new MxDesignTableModelElement.Node(this, fields[i], elem);
			elem.add( node );
			
			if (fields[i].getType() == MxFormatStyle.class)
			{
				int x = 0;
			}
			
			if (MxStructure.class.isAssignableFrom(fields[i].getType()) && recursive)
			{ injectFields( node, (MxStructure)fields[i].get(source), recursive ); }
		}
		
		// Exchange sort by localized name, ignoring case: each position i ends up holding the
		// smallest remaining name. For kids named "b" and "A", the comparison gives a result of 0
		// or more, so they swap to "A", "b".
		for(int i=0; i<elem.kids.size(); i++)
			for(int j=i+1; j<elem.kids.size(); j++)
				if (compare( (MxDesignTableModelElement)elem.kids.get(i), (MxDesignTableModelElement)elem.kids.get(j) ))
				{
					Object temp = elem.kids.get(j);
					elem.kids.set(j, elem.kids.get(i));
					elem.kids.set(i, temp);
				}
	}
	
	private boolean compare( MxDesignTableModelElement a, MxDesignTableModelElement b )
	{
		return a.getName().compareToIgnoreCase( b.getName() ) >= 0;
	}
	
	/**
	 * Each bulk expansion change is followed by buildRows so the rows match the new state.
	 */
	public void expandAll() { root.expandAll(); buildRows(); }
	public void expandAll(int max) { root.expandAll(max); buildRows(); }
	public void collapseAll() { root.collapseAll(); buildRows(); }
	
	protected void buildRows()
	{
		if (rows == null)
			rows = new ArrayList();
		else
			rows.clear();
		
		root.collect(rows);
		fireTableDataChanged();
	}
	
	/**
	 * Registers combo box editors for constant-typed fields anywhere below the root; the root has
	 * no field, so only its children are visited.
	 */
	public void defineConstantEditors(MxDesignTable table)
	{
		if (root.kids == null)
    		return;
    		
    	for(int i=0, m=root.kids.size(); i<m; i++)
    		((MxDesignTableModelElement)root.kids.get(i)).defineConstantEditors(table);
	}

	private static HashMap buildDialogEditors()
	{
		HashMap map = new HashMap();
		map.put( MxIndexedMap.class, MxIndexedMap.class );
		map.put( MxText.CData.class, MxText.CData.class );
		
		map.put( MxLocaleStyle.class, MxLocaleStyle.class );
		map.put( MxFormatStyle.class, new GpFormatChooserPanel() );
		
		map.put( MxAxisStyle.class, new GpAxisChooserPanel() );
		map.put( MxFrameStyle.class, new GpFrameChooserPanel() );
		map.put( MxBackgroundStyle.class, new GpBackgroundChooserPanel() );

		map.put( MxTitleStyle.class, GpBeanChooserPane.newTitleStylePane() );
		map.put( MxPopupStyle.class, GpBeanChooserPane.newPopupStylePane() );
		map.put( MxInsetStyle.class, GpBeanChooserPane.newInsetStylePane() );
		map.put( MxLegendStyle.class, GpBeanChooserPane.newLegendStylePane() );
		map.put( MxDataLabelStyle.class, GpBeanChooserPane.newDataLabelStylePane() );
		
		map.put( MxDecorationStyle.class, new GpDecorationChooserPanel( true ) );
		map.put( MxPaintStyle.class, new GpPaintChooserPanel() );
		return map;
	}
	
	/**
	 * True when a field of this type is listed as an expandable branch: any MxStructure, except
	 * that types with a dialog editor count as single values unless expert mode is on.
	 */
	public boolean isStructure(Class cls)
	{
		return
			MxStructure.class.isAssignableFrom( cls ) &&
			(expertMode || !dialogEditors.containsKey( cls ));
	}
	
	/**
	 * Rows are rebuilt because isStructure, and so what collect descends into, depends on this
	 * flag.
	 */
	public void expertMode( boolean expertMode )
	{ this.expertMode = expertMode; buildRows(); }
	
	public boolean expertMode()
	{ return this.expertMode; }
	
	/**
	 * Defaults are keyed by exact class, so every cell whose value has that class uses the editor.
	 * Entries whose value is not a GpPanelInterface, which are the classes mapped to themselves,
	 * get an editor built from the class; the rest are cast to GpPanel.
	 */
	public void registerDialogEditors(MxDesignTable table)
	{
		Class cls;
		MxDesignTableWidgetEditor editor;
		Iterator itr = dialogEditors.keySet().iterator();
		
		while(itr.hasNext())
		{
			cls = (Class)itr.next();
			Object panel = dialogEditors.get(cls);
			
			if (!(panel instanceof GpPanelInterface))
				editor = new MxDesignTableWidgetEditor(cls);
			else
				editor = new MxDesignTableWidgetEditor((GpPanel)panel);
			
			table.setDefaultRenderer( cls, editor.getRenderer() );
			table.setDefaultEditor( cls, editor );
		}
	}

}
