/*
 * A table cell editor offering, in a combo box, every widget style that MxWidgetStyle reports as
 * available, each shown by its localized name.
 */
package com.gp.design.table.model;

import com.gp.api.styles.MxWidgetStyle;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class MxMorphToEditor extends DefaultCellEditor
{
	/**
	 * Field initializers run after the super constructor, so this picks up the combo box passed to
	 * super.
	 */
	private final JComboBox cb = (JComboBox)super.getComponent();
	
	public MxMorphToEditor()
	{
		super(new JComboBox());
		
		List types = MxWidgetStyle.getAvailableStyles();
		for(int i=0; i<types.size(); i++)
			cb.addItem( types.get(i) );
		
		cb.setRenderer( new ComboBoxRenderer() );
	}
	
	private static class ComboBoxRenderer extends DefaultListCellRenderer
	{
		/**
		 * Every item must be an MxWidgetStyle; the default renderer is given its localized text in
		 * place of the object.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
		 	return super.getListCellRendererComponent(list, ((MxWidgetStyle)value).toLocalizedString(), index, isSelected, cellHasFocus);
		}
	}
}
