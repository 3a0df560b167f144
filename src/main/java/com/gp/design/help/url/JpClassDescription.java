package com.gp.design.help.url;

/**
 * Names of a class as shown on the generated help pages: name is the class name without its
 * package (a nested class as Outer.Inner, an array with trailing "[]"), pack the package name.
 * For an array, clazz is its element class, or null when the element is primitive, so that links
 * lead to the element class.
 */
public class JpClassDescription
{
	public final Class clazz;
	public final String name;
	public final String pack;

	public JpClassDescription(Class c)
	{
		String dims = "";
		// int[][] gives name "int[][]", pack "" and clazz null; String[] gives "String[]",
		// "java.lang" and String.class.
		while(c.isArray())
		{
			dims += "[]";
			c = c.getComponentType();
		}
		final String full = c.getName();
		final int index = full.lastIndexOf('.');
		this.pack = index == -1 ? "" : full.substring(0, index);
		this.name = full.substring(index + 1).replace('$', '.') + dims;
		// A primitive that is not an array keeps its class.
		this.clazz = dims.length() > 0 && c.isPrimitive() ? null : c;
	}

	/**
	 * The binary class name, as Class.forName expects it in style: and class: URLs.
	 */
	public String toString()
	{
		// For an array this is the element class's name.
		return clazz == null ? name : clazz.getName();
	}
}
