/*
 * Offers the six fixed image type names as a choice list and defaults to PNG, both at construction
 * and whenever the value is null.
 */
package com.gp.api.swing.designer;

import java.beans.PropertyEditorSupport;

/**
 * <p>Editor for image type.</p>
 */
public class MxTypePropertyEditor extends PropertyEditorSupport
{
	/**
	 * Type list.
	 */
	private static final String[] tags	= {"PNG", "JPG", "SWF", "SVG", "TIF", "PDF"};

	public String[] getTags()
	{
		// Returning tags lets property sheets show a drop-down instead of a text field.
		return tags;
	}

	public MxTypePropertyEditor()
	{
		setValue(tags[0]);
	}

	public void setAsText(String text) throws IllegalArgumentException
	{
		// Any text is accepted; it is not checked against the tags.
		setValue(text);
	}

	public String getAsText()
	{
		return getValue().toString();
	}

	public Object getValue()
	{
		return super.getValue() == null ? tags[0] : super.getValue();
	}
}
