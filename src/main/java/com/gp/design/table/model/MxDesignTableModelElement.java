/*
 * Tree nodes of the property table, each bound to one reflected field whose value is read from and
 * written to the object its parent currently holds. Root holds the target style and Node covers
 * every field beneath it. The tree's shape is fixed when the model injects fields, but values are
 * fetched live through the parent chain. Expansion state is kept per node, and collect turns the
 * expanded structure branches into the model's row list.
 */
package com.gp.design.table.model;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.swing.designer.MxDesignTable;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.xml.util.PropertiesDocumentWriter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;

public abstract class MxDesignTableModelElement
{
	boolean isExpanded = false;
	ArrayList kids;
	MxDesignTableModel model;
	final Field field;
	MxDesignTableModelElement parent;
	
	public MxDesignTableModelElement(MxDesignTableModel model, Field field, MxDesignTableModelElement parent)
	{
		this.model = model;
		this.field = field;
		this.parent = parent;
		// Only the root starts expanded, so at first just the top-level properties are listed.
		this.isExpanded = parent == null;
	}
	
	/**
	 * Reads the field from the parent's current value, so a replaced sub-structure is seen without
	 * rebuilding; failures are printed and yield an empty string.
	 */
	public Object getValue()
	{
		try
		{ return field.get(style()); }
		catch(Exception ex)
		{ ex.printStackTrace(); }
		return "";
	}
	
	public String getToolTip()
	{ return MxResourceRepository.getToolTip(field); }
	
	public void setValue(Object value)
	{
		try
		{
		// Strings for non-String fields are parsed: an empty string stores null, and anything else
		// goes through valueFromString. Other values are assigned as given, and errors are printed
		// rather than thrown.
		if (value instanceof String && !String.class.isAssignableFrom(field.getType()))
		{
			if (value.toString().length() == 0)
				field.set(style(), null);
			else
				field.set(style(), valueFromString( (String)value ));
		}
		else
			field.set(style(), value);
		}
		catch(Exception ex)
		{ ex.printStackTrace(); }
	}
	
	private Object valueFromString(String value)
		throws NoSuchMethodException, InstantiationException, InvocationTargetException, IllegalAccessException
	{
		// Primitive double and float are parsed directly, so "2.5" for a double field becomes 2.5;
		// every other type needs a public constructor that takes one String.
		if (field.getType() == Double.TYPE)
			return new Double(value);
			
		if (field.getType() == Float.TYPE)
			return new Float(value);

		return field.getType()
			.getConstructor( new Class[]
				{ String.class }
			).newInstance( new Object[] { value } );
	}
	
	public Class getType()
	{ return field.getType(); }
	
	/**
	 * The localized label for the field, falling back to the field's own name; the model sorts
	 * siblings by this text.
	 */
	public String getName()
	{ return MxResourceRepository.getLocalString( PropertiesDocumentWriter.getKey(field), field.getName() ); }
	
	/**
	 * Returns null rather than false for fields that are not expandable structures, so callers can
	 * tell leaves from collapsed branches.
	 */
	public Boolean isExpanded()
	{
		if(model.isStructure(field.getType()))
			return new Boolean(isExpanded);
		return null;
	}
	
	public void expandAll()
	{
		isExpanded = true;
		if (kids == null)
			return;
		
		for(int i=0, m=kids.size(); i<m; i++)
			((MxDesignTableModelElement)kids.get(i)).expandAll();
	}
	
	/**
	 * Expands to a depth limit; a level of 1 expands only this node, since the decrement happens
	 * before the limit is checked.
	 */
	public void expandAll(int level)
	{
		// With a model call of expandAll(2), the root runs with level 1 and is expanded, its
		// children run with level 0 and are expanded, and grandchildren return at -1 with their
		// state untouched.
		level--;
		if (level < 0)
			return;
		
		isExpanded = true;
		if (kids == null)
		{
			// A childless node is not left marked as expanded.
			collapseAll();
			return;
		}
			
		for(int i=0, m=kids.size(); i<m; i++)
			((MxDesignTableModelElement)kids.get(i)).expandAll(level);
	}
	
	public void collapseAll()
	{
		isExpanded = false;
		if (kids == null)
			return;
		
		for(int i=0, m=kids.size(); i<m; i++)
			((MxDesignTableModelElement)kids.get(i)).collapseAll();
	}
	
	public void collect(ArrayList rows)
	{
		// Root has no field, so only the expansion and child checks apply to it; a structure field
		// with a dialog editor outside expert mode adds no child rows. Each child is added before
		// its own descendants, giving depth-first order.
		if (!isExpanded || kids == null || (field!=null && !model.isStructure(field.getType())))
			return;
		
		for(int i=0, m=kids.size(); i<m; i++)
		{
			rows.add(kids.get(i));
			((MxDesignTableModelElement)kids.get(i)).collect(rows);
		}
	}
	
	/**
	 * Leaves ignore the request; otherwise the model's rows are rebuilt at once.
	 */
	public void setExpanded( boolean expanded )
	{
		if (kids == null)
			return;
		
		isExpanded = expanded;
		model.buildRows();
	}
	
	public void toggle()
	{ setExpanded(!isExpanded); }
	
	public void add(MxDesignTableModelElement child)
	{
		if (kids == null)
			kids = new ArrayList();
		
		kids.add(child);
	}
	
	/**
	 * Counts ancestors: the root is 0 and its direct fields are 1.
	 */
	public int getDepth()
	{
		int level = 0;
		MxDesignTableModelElement hunt = parent;
		while(hunt != null)
		{ level++; hunt = hunt.parent; }
		return level;
	}
	
	public void defineConstantEditors(MxDesignTable table)
	{
		// Constant-typed fields get a localized combo box registered for their type and are not
		// descended into.
		if (MxConstants.class.isAssignableFrom(field.getType()))
		{
			table.setDefaultRenderer(field.getType(), new MxLocalizedConstantComboBox.TableCellRenderer());
			table.setDefaultEditor(field.getType(), new DefaultCellEditor(new MxLocalizedConstantComboBox(field.getType())));
			return;
		}
		
		if (kids == null)
    		return;
    		
    	for(int i=0, m=kids.size(); i<m; i++)
    		((MxDesignTableModelElement)kids.get(i)).defineConstantEditors(table);
	}

	/**
	 * Needs a parent, so it serves Node elements, whose values live on the parent's current
	 * object; Root overrides getValue and reads its style directly.
	 */
	protected final MxStructure style()
	{ 
		return (MxStructure)parent.getValue();
	}
	
	public static final class Node extends MxDesignTableModelElement
	{
		public Node(MxDesignTableModel model, Field field, MxDesignTableModelElement parent) { super(model, field, parent); }
	}
	
	public static final class Root extends MxDesignTableModelElement
	{
		public final MxStructure style;
		
		public Root(MxDesignTableModel model, MxStructure style)
		{ super(model, null, null); this.style = style; }
		
		public Object getValue() { return style; }
		
		//always leave the top shown!
		public void collapseAll() {  super.collapseAll(); isExpanded = true; }
	}
}
