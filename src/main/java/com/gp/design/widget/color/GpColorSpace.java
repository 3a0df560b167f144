package com.gp.design.widget.color;

import com.gp.api.styles.elements.MxPaletteStyle;
import com.gp.api.styles.primitives.MxConstants;

import java.awt.Color;
import java.util.Vector;

/**
 * The colors offered by a color space panel, in rows of rowSize slots: first stdSize standard
 * rows, holding the colors of a palette followed by a fixed set of basic colors, then cstSize rows
 * of custom colors the user fills in. An empty custom slot holds null; grow() adds a custom row.
 */
public class GpColorSpace
{
	private static final int ROW = 8;
	private static final int CUSTOM_ROWS = 2;
	/**
	 * Basic colors that follow the palette colors in the standard rows.
	 */
	private static final Color[] basic = {
		Color.white, new Color(0xC0C0C0), new Color(0x808080), new Color(0x404040), Color.black, new Color(0x800000), new Color(0xFF0000), new Color(0xFF8080),
		new Color(0x804000), new Color(0xFF8000), new Color(0xFFC080), new Color(0x808000), new Color(0xFFFF00), new Color(0xFFFF80), new Color(0x004000), new Color(0x008000),
		new Color(0x00FF00), new Color(0x80FF80), new Color(0x004040), new Color(0x008080), new Color(0x00FFFF), new Color(0x80FFFF), new Color(0x000080), new Color(0x0000FF),
		new Color(0x8080FF), new Color(0x400040), new Color(0x800080), new Color(0xFF00FF), new Color(0xFF80FF), new Color(0x804080), new Color(0x408080), new Color(0x8000FF),
		new Color(0x0080FF), new Color(0x80FF00), new Color(0xFF0080), new Color(0xFFE0C0)
	};

	private MxPaletteStyle palette;
	private int stdRows;
	/**
	 * All slots, standard ones first.
	 */
	private final Vector colors = new Vector();

	public GpColorSpace(MxPaletteStyle palette)
	{
		setPalette(palette);
		for (int i=0; i<CUSTOM_ROWS; i++)
			grow();
	}

	/**
	 * Replaces the standard rows with the colors of another palette; the custom colors stay.
	 */
	public void setPalette(MxPaletteStyle palette)
	{
		if (palette == null)
			palette = MxPaletteStyle.STANDARD;
		// Custom slots are taken before the clear. The min keeps subList in range: on the first
		// call, from the constructor, stdRows is 0 and the vector is empty.
		Vector custom = new Vector(colors.subList(Math.min(colors.size(), stdRows*ROW), colors.size()));
		this.palette = palette;
		colors.clear();
		Color[] pc = palette.getColors();
		for (int i=0; i<pc.length; i++)
			colors.addElement(pc[i]);
		for (int i=0; i<basic.length; i++)
			colors.addElement(basic[i]);
		// the standard block always ends on a full row
		for (int i=0; colors.size()%ROW != 0; i++)
			colors.addElement(basic[i%basic.length]);
		// Example: 10 palette colors plus the 36 basic ones make 46, padded with two more to 48,
		// so stdRows is 6.
		stdRows = colors.size()/ROW;
		// Custom slots always come in whole rows, so the vector stays a whole number of rows after
		// this.
		colors.addAll(custom);
	}

	/**
	 * Number of slots in a row.
	 */
	public int rowSize()
	{
		return ROW;
	}

	/**
	 * Number of standard rows.
	 */
	public int stdSize()
	{
		return stdRows;
	}

	/**
	 * Number of custom rows.
	 */
	public int cstSize()
	{
		// This relies on size() being a multiple of ROW.
		return colors.size()/ROW - stdRows;
	}

	/**
	 * Number of slots, standard and custom.
	 */
	public int size()
	{
		return colors.size();
	}

	public Color get(int index)
	{
		return (Color)colors.elementAt(index);
	}

	public void set(Color color, int index)
	{
		// A color set into a standard slot is replaced by the next setPalette. Null marks an empty
		// custom slot.
		colors.setElementAt(color, index);
	}

	/**
	 * Adds an empty custom row.
	 */
	public void grow()
	{
		for (int i=0; i<ROW; i++)
			colors.addElement(null);
	}

	/**
	 * Drops the custom colors, leaving the initial number of empty custom rows.
	 */
	protected void clearCustom()
	{
		// This cuts off every custom slot and keeps only the standard rows.
		colors.setSize(stdRows*ROW);
		for (int i=0; i<CUSTOM_ROWS; i++)
			grow();
	}

	/**
	 * The palette name, then the custom slots as RGBA hex values (empty for an empty slot), all
	 * separated by ';'. fromString reads it back.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(palette.toString());
		// Only custom slots are written; the palette name stands for the standard ones.
		for (int i=stdRows*ROW; i<colors.size(); i++)
		{
			sb.append(';');
			Color c = get(i);
			if (c != null)
				sb.append(Integer.toHexString(c.getRGB()));
		}
		return sb.toString();
	}

	/**
	 * Restores palette and custom colors written by toString. Null or empty text gives the
	 * standard palette with no custom colors; unknown palettes and bad values are skipped.
	 */
	public void fromString(String s)
	{
		// Start from the defaults, so text that cannot be read leaves the standard palette and
		// empty rows.
		setPalette(MxPaletteStyle.STANDARD);
		clearCustom();
		if (s == null || s.length() == 0)
			return;
		// A limit of -1 keeps trailing empty fields, so trailing empty slots keep their count.
		String[] parts = s.split(";", -1);
		MxConstants p = MxConstants.getByName(MxPaletteStyle.class, parts[0]);
		if (p instanceof MxPaletteStyle)
			setPalette((MxPaletteStyle)p);
		Vector custom = new Vector();
		for (int i=1; i<parts.length; i++)
		{
			Color c = null;
			try
			{
				if (parts[i].length() > 0)
					c = new Color((int)Long.parseLong(parts[i], 16), true);
			}
			catch (NumberFormatException e)
			{
			}
			// An empty or unreadable field still takes a slot, so later colors keep their
			// positions.
			custom.addElement(c);
		}
		// This drops the empty rows clearCustom added, so the restored slots start at the first
		// custom slot.
		colors.setSize(stdRows*ROW);
		colors.addAll(custom);
		// Pad to a full row and at least CUSTOM_ROWS custom rows. For example, 10 values give 16
		// slots and 3 values also give 16.
		while (colors.size()%ROW != 0 || cstSize() < CUSTOM_ROWS)
			colors.addElement(null);
	}

	/**
	 * The color space shared by the designer's color fields. It follows the palette of the edited
	 * chart and keeps the custom colors of the project.
	 */
	public static final Default Default = new Default();

	/**
	 * There is only one instance, since the constructor is private.
	 */
	public static final class Default extends GpColorSpace
	{
		private Default()
		{
			super(MxPaletteStyle.STANDARD);
		}

		/**
		 * Back to the standard palette without custom colors.
		 */
		public void reset()
		{
			setPalette(MxPaletteStyle.STANDARD);
			clearCustom();
		}
	}
}
