/*
 * Edits a property whose value is a model's XML text, using a DxXmlModelBasePanel to show and
 * change the model. setValue parses incoming strings into a model for the panel, and a null value
 * is replaced by the XML of the panel's current model. Edits typed into the panel arrive in
 * stateChanged, which serializes the panel's model and stores it with doDesignPanelUpdate cleared,
 * so the string is not parsed back into the panel.
 */
package com.gp.api.swing.designer;

import com.gp.api.support.MxRuntimeException;
import com.gp.design.designer.pane.DxXmlModelBasePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyEditorSupport;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>Mx Model properties editor.
 */
public class MxModelPropertyEditor extends PropertyEditorSupport
{
	/**
	 * Editor.
	 */
	private CustomEditor editor	= new CustomEditor(this);
	/**
	 * Flag to not update design panel.
	 */
	private boolean doDesignPanelUpdate	= true;

	public MxModelPropertyEditor()
	{
	}

	public void setAsText(String text)
	{
		// Text is stored as-is; parsing happens in setValue.
		setValue(text);
	}

	public boolean supportsCustomEditor()
	{
		return true;
	}

	public Component getCustomEditor()
	{
		return editor;
	}

	public Object getValue()
	{
		Object object	= super.getValue();
		return object == null ? editor.getModel().toXML() : object;
	}

	@SuppressWarnings("deprecation")
	public void setValue(Object object)
	{
		if (object == null)
			object	= editor.getModel().toXML();
		// Only String values are parsed; a MxRuntimeException while parsing leaves the panel's
		// model unchanged, but the string is still stored.
		if (doDesignPanelUpdate && object instanceof String) {
			try {
				editor.setModel(editor.getModel().newInstance((String)object, null));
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
		private final MxModelPropertyEditor owner;

		public CustomEditor(MxModelPropertyEditor owner)
		{
			this.owner	= owner;
			getTextArea().addChangeListener(this);
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(600, 400);
		}

		public void stateChanged(ChangeEvent e)
		{
			// The flag is restored in finally so a failure in setValue cannot leave the panel
			// permanently detached from outside updates.
			owner.doDesignPanelUpdate	= false;
			try {
				owner.setValue(owner.editor.getModel().toXML());
			} finally {
				owner.doDesignPanelUpdate	= true;
			}
		}
	}
}
