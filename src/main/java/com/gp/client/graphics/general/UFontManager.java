/*
 * Resolves a font request by name and style to a UFontInterface, creating fonts from a
 * UFontRepository on demand and caching them by lower-case font name, with at most one font per
 * bold/italic pair under each name. A request tries the exact style, then the three other
 * bold/italic combinations, then the names an IcFMTable lists as aliases, and finally the
 * repository's first font. writeTo emits each distinct cached font that is not empty, and reset
 * empties the cache and forgets the default.
 */
package com.gp.client.graphics.general;

import com.gp.client.graphics.general.fonts.UFontDescription;
import com.gp.client.graphics.general.fonts.UFontInterface;
import com.gp.client.graphics.general.fonts.UFontRepository;
import com.gp.image.server.IcFMTable;

import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UFontManager {
	protected final UFontRepository repository;
	protected final IcFMTable fontMap;

	public UFontManager(UFontRepository repository, IcFMTable fontMap) {
		this.repository = repository;
		this.fontMap = fontMap;
	}

	/**
	 * Fonts created so far, keyed by lower-case font name.
	 */
	protected Hashtable cache = new Hashtable();
	private UFontInterface defaultFont;
	
	public void reset(){
		cache.clear();
		defaultFont = null;
	}

	public UFontInterface getFontInstance(Font font) {
		return getFontInstance(font.getName(), font.isBold(), font.isItalic());
	}

	public UFontInterface getFontInstance(String name, boolean bold, boolean italic) {
		UFontInterface f;
		
		// Styles are relaxed one flag at a time, then both, before aliases are consulted; each
		// miss also asks the repository for that exact style.
		if ((f = getFont(name, bold, italic, true)) != null)
			return f;
		if ((f = getFont(name, !bold, italic, false)) != null)
			return f;
		if ((f = getFont(name, bold, !italic, false)) != null)
			return f;
		if ((f = getFont(name, !bold, !italic, false)) != null)
			return f;

		return getFontAlias(name, bold, italic);
	}

	public final void writeTo(UOutputStreamInterface uosi) throws IOException {
		Iterator iterator = elements();
		while (iterator.hasNext()) {
			UFontInterface ufi = (UFontInterface) iterator.next();
			if (!ufi.isEmpty())
				ufi.writeTo(uosi);
		}
	}

	private Iterator elements() {
		ArrayList arraylist = new ArrayList();
		Enumeration enumeration = cache.elements();
		while (enumeration.hasMoreElements()) {
			Iterator iterator = ((List) enumeration.nextElement()).iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				// contains compares with equals, so a font equal to one already gathered is listed
				// once.
				if (!arraylist.contains(obj))
					arraylist.add(obj);
			}
		}
		return arraylist.iterator();
	}

	private UFontInterface getFontAlias(String name, boolean bold, boolean italic) {
		UFontInterface ufi = getFontAlias(name, bold, italic, new HashSet());
		return ufi == null ? getDefaultFont() : ufi;
	}

	/**
	 * Tries every not yet visited direct alias in all four style orders before recursing into each
	 * alias's own aliases in turn. Names join the shared set when first queued, so cycles in the
	 * alias table end instead of recursing forever; null means nothing matched.
	 */
	private UFontInterface getFontAlias(String name, boolean bold, boolean italic, Set set) {
		// With no font map or no aliases for the name, the search stops here with null.
		ArrayList list = fontMap == null ? null : fontMap.getAliases(name);
		
		if (list == null) return null;
		// aliases not visited yet
		ArrayList aliases = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			if (!set.contains(list.get(i))) {
				aliases.add(list.get(i));
				set.add(list.get(i));
			}
		}

		UFontInterface ufi;
		for (int i = 0; i < aliases.size(); i++)
			if ((ufi = getFont(aliases.get(i).toString(), bold, italic, true)) != null)
				return ufi;

		for (int i = 0; i < aliases.size(); i++)
			if ((ufi = getFont(aliases.get(i).toString(), !bold, italic, false)) != null)
				return ufi;
		
		for (int i = 0; i < aliases.size(); i++)
			if ((ufi = getFont(aliases.get(i).toString(), bold, !italic, false)) != null)
				return ufi;
		
		for (int i = 0; i < aliases.size(); i++)
			if ((ufi = getFont(aliases.get(i).toString(), !bold, !italic, false)) != null)
				return ufi;

		for (int i = 0; i < aliases.size(); i++)
			if ((ufi = getFontAlias(aliases.get(i).toString(), bold, italic, set)) != null)
				return ufi;

		return null;
	}

	/**
	 * bNameMatch true skips the name comparison, so any font in the name's list with the wanted
	 * style is accepted.
	 */
	private UFontInterface getFont(String name, boolean bold, boolean italic, boolean bNameMatch){
		if (_has(name)){
			List list = _get(name);
			for (int i = 0; i < list.size(); i++) {
				UFontInterface ufi = (UFontInterface) list.get(i);
				if (
				    (ufi.isBold() == bold) &&
				    (ufi.isItalic() == italic) &&
				    (bNameMatch || name.equalsIgnoreCase(ufi.getFontName())))
					return ufi;
			}
		}
		// On a cache miss the repository is asked for this name and style, and a found font is
		// added under the name it reports.
		return newFont(name, bold, italic);
	}

	private UFontInterface newFont(String name, boolean bold, boolean italic) {
		UFontDescription fontDescription = repository.getFont(name, bold, italic);
		return fontDescription != null ? _add(fontDescription.newFont()) : null;
	}

	private UFontInterface getDefaultFont() {
		if (defaultFont == null)
			defaultFont = _add(repository.getFont(0).newFont());
		return defaultFont;
	}
	
	private void _put(String name, Collection list){
		cache.put(name.toLowerCase(), list);
	}
	
	private List _get(String name){
		return (List)cache.get(name.toLowerCase());
	}
	
	private boolean _has(String name){
		return cache.containsKey(name.toLowerCase());
	}
	
	private UFontInterface _add(UFontInterface font){
		String name = font.getFontName();
		List list;
		if(!_has(name)){
			_put(name, list = new ArrayList());
		}else{
			list = _get(name);
		}
		// If the list already holds a font with this bold/italic pair, that instance is returned
		// and the new one is not stored, so repeated repository hits share one object.
		for (int i = 0; i < list.size(); i++) {
			UFontInterface font2 = (UFontInterface) list.get(i);
			if (
			    font2.isBold() == font.isBold() &&
			    font2.isItalic() == font.isItalic())
				return font2;
		}
		list.add(font);
		return font;
	}

}
