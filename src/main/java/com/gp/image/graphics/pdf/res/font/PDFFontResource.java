package com.gp.image.graphics.pdf.res.font;

import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.fonts.PDFFont;
import com.gp.image.graphics.pdf.res.PDFObjectResource;
import com.gp.image.graphics.pdf.res.PDFResourceCollection;

import java.util.Hashtable;

/**
 * A font of the page resources. The text operators write each character as the code this font
 * gives it.
 */
public abstract class PDFFontResource extends PDFObjectResource {

	public String getPrefix() {
		return "F";
	}

	/**
	 * Maps a character to the single-byte code it has in this font.
	 */
	public abstract char getCode(char c);

	/**
	 * Registers the objects the font needs besides itself; called once, before the document is
	 * written.
	 */
	public void prepare(PDFOutputStream stream) {
	}

	/**
	 * The Font dictionary of a page. Each font is made and registered once per document: Type 1
	 * fonts by base font name, Type 3 fonts by PDFFont.
	 */
	public static class Collection extends PDFResourceCollection.Dictionary {

		private final Hashtable type1 = new Hashtable();
		private final Hashtable type3 = new Hashtable();

		public Collection() {
			super("Font");
		}

		/**
		 * Keyed by base font name, so two fonts mapping to the same standard font share one
		 * resource. Its widths come from the first font passed.
		 */
		public PDFType1FontResource getType1Instance(PDFOutputStream stream, PDFFont font) {
			String baseFont = PDFType1FontResource.getBaseFont(font.getFontName(), font.isBold(), font.isItalic());
			PDFType1FontResource resource = (PDFType1FontResource)type1.get(baseFont);
			if(resource == null) {
				resource = new PDFType1FontResource(baseFont, font);
				stream.register(resource);
				type1.put(baseFont, resource);
				this.list.add(resource);
			}
			return resource;
		}

		public PDFType3FontResource getType3Instance(PDFOutputStream stream, PDFFont font) {
			// Keyed by the PDFFont object itself, through its equals and hashCode.
			PDFType3FontResource resource = (PDFType3FontResource)type3.get(font);
			if(resource == null) {
				resource = new PDFType3FontResource(font);
				stream.register(resource);
				type3.put(font, resource);
				this.list.add(resource);
			}
			return resource;
		}

		/**
		 * Only fonts already in the list are prepared; a font added after this call is never
		 * prepared.
		 */
		public void prepare(PDFOutputStream stream) {
			for(int i = 0; i < list.size(); i++) {
				((PDFFontResource)list.get(i)).prepare(stream);
			}
		}

	}

}
