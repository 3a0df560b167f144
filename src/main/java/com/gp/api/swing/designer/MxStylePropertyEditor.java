/*
 * Edits a property whose value is a style's XML text through an embedded MxDesignPanel with a
 * 400x300 preview chart. setValue parses incoming strings into a style for the panel's target and
 * rebinds its table, and a null value stands for the XML of the target's current style. Table
 * edits come back through the overridden tableChanged, which serializes the target's style and
 * stores it with doDesignPanelUpdate cleared, so the string is not parsed back into the panel.
 */
package com.gp.api.swing.designer;

import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.support.MxRuntimeException;
import com.gp.xml.util.CodeDocumentWriter;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyEditorSupport;

import javax.swing.event.TableModelEvent;

/**
 * <p>Mx Style properties editor.
 */
public class MxStylePropertyEditor extends PropertyEditorSupport
{
	/**
	 * Default panel size.
	 */
	private static final Dimension panelSize	= new Dimension(600, 400);
	/**
	 * Flag to not update design panel.
	 */
	boolean doDesignPanelUpdate	= true;
	/**
	 * Design panel.
	 */
	MxDesignPanel panel	= new MxDesignPanel()
		{
			public void tableChanged(TableModelEvent tme)
			{
				// super runs first so a style swap made by the table is included in the XML.
				super.tableChanged(tme);
				try {
					doDesignPanelUpdate	= false;
					setValue(panel.getTarget().getStyle().toXML());
				} finally {
					doDesignPanelUpdate	= true;
				}
			}
		};

	public MxStylePropertyEditor()
	{
		panel.setPreferredSize(panelSize);
		panel.getTarget().setStyle(new MxFrameChartStyle());
		panel.getTarget().setSize(panelSize.width-200, panelSize.height-100);
		panel.updateHandlePosition();
		panel.setDividerLocation(panelSize.width-180);
	}

	public Component getCustomEditor()
	{
		return panel;
	}

	public boolean supportsCustomEditor()
	{
		return true;
	}

	public void setAsText(String text)
	{
		setValue(text);
	}

	public Object getValue()
	{
		Object object	= super.getValue();
		return object == null ? panel.getTarget().getStyle().toXML() : object;
	}

	@SuppressWarnings("deprecation")
	public void setValue(Object object)
	{
		if (object == null)
			object	= panel.getTarget().getStyle().toXML();
		// Only String values are parsed; a MxRuntimeException while reading leaves the previous
		// style in place, but the string is still stored.
		if (doDesignPanelUpdate && object instanceof String) {
			try {
				panel.getTarget().setStyle(object == null ? new MxFrameChartStyle() : MxWidgetStyle.read((String)object, null));
				panel.updateDesignTable();
			} catch (MxRuntimeException e) {
			}
		}
		super.setValue(object);
	}

    public String getJavaInitializationString()
	{
		// The value passed here is the XML string, or the target style's XML when nothing is set.
		return CodeDocumentWriter.toString(getValue());
	}
}
