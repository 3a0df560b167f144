/*
 * Hosts a GpColorSpacePanel in a popup window and links it back to its GpColorField. Color and
 * color-space calls pass straight to the panel. When the panel reports a change, the popup hides,
 * repaints the field and fires the field's action event, so a pick reaches the field's listeners.
 */
package com.gp.design.widget.color;

import com.gp.design.widget.ValueChangedEvent;
import com.gp.design.widget.ValueChangedListener;
import com.gp.design.widget.popup.GpPopupWindow;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

public final class GpColorSpacePopup extends GpPopupWindow implements ValueChangedListener
{
	private final GpColorSpacePanel panel;
	private GpColorField colorField;
	public GpColorSpacePopup(GpColorField c, boolean canReset)
	{
		super();
		// canReset is passed to the panel, which then shows a None row that sets the color to
		// null.
		this.panel = new GpColorSpacePanel(canReset);
		this.colorField = c;
		setLayout(new GridLayout());
		add(panel);
		//add this popup as listener to panel.
		panel.addValueChangedListener(this);
	}//end [constructor]
	public void valueChanged(ValueChangedEvent e)
	{
		hidePopup();
		colorField.repaint();
		colorField.fireActionEvent(new ActionEvent(colorField, ActionEvent.ACTION_PERFORMED, colorField.getClass().getName()));
	}//end [valueChanged(ValueChangedEvent)].
	public void addValueChangedListener(ValueChangedListener l)
	{
		panel.addValueChangedListener(l);
	}//end [addValueChangedListener(ValueChangedListener)].
	public void removeValueChangedListener(ValueChangedListener l)
	{
		panel.removeValueChangedListener(l);
	}//end [removeValueChangedListener(ValueChangedListener)].
	public void setColor(Color color)
	{
		panel.setColor(color);
	}//end [mutator].
	public Color getColor()
	{
		return panel.getColor();
	}//end [accessor].
	public void setColorSpace(GpColorSpace ks)
	{
		panel.setModel(ks);
	}//end [mutator].
	public GpColorSpace getColorSpace()
	{
		return panel.getModel();
	}
	/**
	 * GpColorField.hidePopup reads this to keep the popup open while the panel's edit dialog runs.
	 */
	public boolean isEditorOpened()
	{
		return panel.editorOpened;
	}
}//end [class GpColorSpacePopup].
