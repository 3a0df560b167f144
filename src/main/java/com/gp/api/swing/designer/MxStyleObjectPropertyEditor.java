/*
 * Edits a property whose value is an MxWidgetStyle object through an embedded MxDesignPanel that
 * previews the style on a 400x300 chart. Outside values go through setValue into the panel's
 * target and rebind its table. Table edits come back through the overridden tableChanged, which
 * stores the target's current style with doDesignPanelUpdate cleared so setValue does not reset
 * the panel while it is still handling the event. getJavaInitializationString turns the style's
 * XML into a Java string literal passed to MxWidgetStyle.read.
 */
package com.gp.api.swing.designer;

import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.support.MxRuntimeException;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyEditorSupport;

import javax.swing.event.TableModelEvent;

/**
 * <p>Mx Widget Style Model proprties editor.
 */
public class MxStyleObjectPropertyEditor extends PropertyEditorSupport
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
				// super runs first, so a style swapped in by the table is already on the target
				// when it is read back.
				super.tableChanged(tme);
				try {
					doDesignPanelUpdate	= false;
					setValue(panel.getTarget().getStyle());
				} finally {
					doDesignPanelUpdate	= true;
				}
			}
		};

	public MxStyleObjectPropertyEditor()
	{
		panel.setPreferredSize(panelSize);
		// Starts with a frame chart style sized 400x300, with the divider at 420.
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
		setValue(MxWidgetStyle.read(text, null));
	}

	public String getAsText()
	{
		return ((MxWidgetStyle)getValue()).toXML();
	}

	public Object getValue()
	{
		Object object	= super.getValue();
		// A null value is reported as the panel target's current style.
		return object == null ? panel.getTarget().getStyle() : object;
	}

	@SuppressWarnings("deprecation")
	public void setValue(Object object)
	{
		if (object == null)
			object	= panel.getTarget().getStyle();
		// Only style objects reach the panel; a MxRuntimeException while applying one is ignored,
		// and the value is still stored and the change is fired.
		if (doDesignPanelUpdate && object instanceof MxWidgetStyle) {
			try {
				panel.getTarget().setStyle((MxWidgetStyle)(object == null ? new MxFrameChartStyle() : object));
				// Rebinds the table so it shows the newly set style.
				panel.updateDesignTable();
			} catch (MxRuntimeException e) {
			}
		}
		super.setValue(object);
	}

    public String getJavaInitializationString()
	{
		StringBuffer buffer	= new StringBuffer("com.gp.api.styles.MxWidgetStyle.read(");
		String xml	= ((MxWidgetStyle)getValue()).toXML(null, false);
		buffer.append('"');
		// Escapes quotes, newlines and tabs and drops any other character below a space, so XML
		// a="1" followed by a newline becomes a=\"1\"\n inside the literal.
		for (int i=0; i<xml.length(); i++) {
			char ch	= xml.charAt(i);
			if (ch == '\"')
				buffer.append("\\\"");
			else if (ch == '\n')
				buffer.append("\\n");
			else if (ch == '\t')
				buffer.append("\\t");
			else if (ch >= ' ')
				buffer.append(ch);
		}
		// Closes the literal and passes null as the second argument, e.g. read("...",null).
		buffer.append("\",null)");
		return buffer.toString();
	}
}
