/*
 * Loads Flash font descriptions from a directory of archive files and serves them by index or by
 * name and style. The constructor lists the directory and loads either every file or only the
 * files whose names match one of the given wildcard specs, and it throws if no font results. Each
 * file is read as a token stream, and every font-defining tag becomes an FFontDescription tied to
 * its file, position and length.
 */
package com.gp.client.graphics.general.fonts;

import com.gp.image.graphics.flash.fonts.FFontDescription;
import com.gp.image.graphics.flash.io.FFileRef;
import com.gp.image.graphics.flash.io.FToken;
import com.gp.image.graphics.flash.io.FTokenInputStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class UFlashFontRepository extends UFontRepository {
	
	private UFontDescription[] fonts;
	final File fontsDir;

	public UFlashFontRepository(String fontDirectory, ArrayList fontFiles) {
		fontsDir = new File(fontDirectory);
		
		String[] names = fontsDir.list();
		if (names != null) {
			Vector fontList = new Vector();
			try {
				// With specs, each spec is matched against every file name in turn, so fonts
				// follow spec order and a file matching several specs is loaded once per matching
				// spec.
				if (fontFiles == null) {
					for (int i = 0; i < names.length; i++) {
						load(new File(fontsDir, names[i]), fontList);
					}
				} else {
					for (Iterator iter = fontFiles.iterator(); iter.hasNext(); ) {
						String spec = iter.next().toString();
						for (int i = 0; i < names.length; i++) {
							if (match(names[i], spec)) {
								load(new File(fontsDir, names[i]), fontList);
							}
						}
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
			fonts = new FFontDescription[fontList.size()];
			fontList.copyInto(fonts);
		} else {
			fonts = new FFontDescription[0];
		}
		
		if (size() == 0) {
			throw new RuntimeException("No Flash Fonts were found in:\n"+fontsDir.getAbsolutePath());
		}
	}

	/**
	 * The name comparison ignores case, but bold and italic must match exactly. The first match
	 * wins, and -1 means none.
	 */
	public int getFontIndex(String fontName, boolean isBold, boolean isItalic) {
		for (int i = 0; i < fonts.length; i++) {
			if (
					fonts[i].getFontName().equalsIgnoreCase(fontName)
					&&
					fonts[i].isBold() == isBold
					&&
					fonts[i].isItalic() == isItalic
			) return i;
		}
		return -1;
	}
	
	public UFontDescription getFont(int fontIndex) {
		return fonts[fontIndex];
	}

	public int size() {
		return fonts.length;
	}

	protected void load(File as, Vector into) throws IOException {
		
		FTokenInputStream fIn = new FTokenInputStream(as.toString());
		// tag 0 ends the file, tag 48 defines a font, tag -1 marks an invalid file
		for (FToken tk; (tk = fIn.head()).tag != 0;) {
			if (tk.tag == 48) {
				into.addElement(new FFontDescription(
						new FFileRef(as, fIn.getPosition(), (int) tk.len)
					, fIn
				));
			} else if (tk.tag == -1) {
				System.out.println("WC3D: Invalid font file: "+as);
				break;
			} else {
				fIn.skip(tk.len);
			}
		}
		fIn.close();
	}

	/**
	 * Wildcard match where '?' takes any one character and '*' skips to the first later occurrence
	 * of the next pattern character, without backtracking. Only the whole-string test ignores
	 * case. For "arial.swf" against "*.swf", '*' moves f to 5 at the '.', then "swf" pairs up and
	 * both strings end together, giving true.
	 */
	private static boolean match(String filename, String pattern) {
		if (filename.equalsIgnoreCase(pattern)) return true;

		int p = 0;
		int f = 0;
		char cp = 0;
		char cf = 0;
		// 65535 marks the end of either string
		while (cp != 65535 || cf != 65535) {
			cp = p >= pattern.length() ? 65535 : pattern.charAt(p);
			cf = f >= filename.length() ? 65535 : filename.charAt(f);
			if (cp == cf || cp == '?') {
				p++;
				f++;
			} else if (cp == '*') {
				// A trailing '*' matches any remainder.
				if (++p == pattern.length()) return true;
				cp = pattern.charAt(p);
				while (f < filename.length() && filename.charAt(f) != cp) f++;
				if (f == filename.length()) return false;
				p++;
				f++;
			} else {
				return false;
			}
		}
		return cp == cf;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < fonts.length; i++) {
			if (i > 0) buffer.append(':');
			buffer.append(fonts[i].getFontName());
		}
		return buffer.toString();
	}

}
