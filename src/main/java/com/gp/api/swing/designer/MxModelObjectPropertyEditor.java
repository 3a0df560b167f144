/*
 * Edits a property whose value is an MxWidgetModel object through a DxXmlModelBasePanel, with the
 * model's XML as its text form. A null value is read and written as the panel's current model.
 * Edits typed into the panel arrive in stateChanged, which clears doDesignPanelUpdate around
 * setValue so the model is recorded and announced without being pushed back into the panel that
 * produced it.
 */
package com.gp.api.swing.designer;

import com.gp.api.model.MxWidgetModel;
import com.gp.api.support.MxRuntimeException;
import com.gp.design.designer.pane.DxXmlModelBasePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyEditorSupport;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>Mx Model object proprties editor.
 */
public class MxModelObjectPropertyEditor extends PropertyEditorSupport
{
	/**
	 * Editor.
	 */
	private CustomEditor editor	= new CustomEditor(this);
	/**
	 * Flag to not update design panel.
	 */
	private boolean doDesignPanelUpdate	= true;

	public MxModelObjectPropertyEditor()
	{
	}

	public void setAsText(String text)
	{
		// The text is parsed by calling newInstance on the panel's current model.
		setValue(editor.getModel().newInstance(text, null));
	}

	public boolean supportsCustomEditor()
	{
		return true;
	}

	public Component getCustomEditor()
	{
		return editor;
	}

	public String getAsText()
	{
		// Expects the stored value to be an MxWidgetModel; any other stored object makes this cast
		// fail.
		return ((MxWidgetModel)getValue()).toXML();
	}

	public Object getValue()
	{
		Object value	= super.getValue();
		return value == null ? editor.getModel() : value;
	}

	@SuppressWarnings("deprecation")
	public void setValue(Object object)
	{
		if (object == null) {
			object	= editor.getModel();
		}
		// Models are copied into the panel only for outside calls; a MxRuntimeException from the
		// panel is ignored, and the value is still stored and the change is fired.
		if (doDesignPanelUpdate && object instanceof MxWidgetModel) {
			try {
				editor.setModel((MxWidgetModel)object);
			} catch (MxRuntimeException e) {
			}
		}
		super.setValue(object);
	}

	/**
	 * Editor.
	 */
	private static final class CustomEditor extends DxXmlModelBasePanel implements ChangeListener
	{
		/**
		 * Editor owner.
		 */
		private final MxModelObjectPropertyEditor owner;

		public CustomEditor(MxModelObjectPropertyEditor owner)
		{
			this.owner	= owner;
			// Each change in the text area triggers stateChanged.
			getTextArea().addChangeListener(this);
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(600, 400);
		}

		public void stateChanged(ChangeEvent e)
		{
			// The finally block restores the flag even if setValue throws, so later outside calls
			// update the panel again.
			owner.doDesignPanelUpdate	= false;
			try {
				owner.setValue(owner.editor.getModel());
			} finally {
				owner.doDesignPanelUpdate	= true;
			}
		}
	}

    public String getJavaInitializationString()
	{
		// Always a new sample model, whatever the current value is.
		return "new com.gp.api.model.MxSampleChartModel()";
	}
}
