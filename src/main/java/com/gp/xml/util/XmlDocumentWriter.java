/*
 * Serializes an object tree to XML by reflection, using XmlRegistry to find which fields of each
 * class become attributes, child elements or text content. writeXml writes the root tag,
 * optionally with a DOCTYPE and a schema reference, then recurses through writeElements.
 * writeElements dispatches on each field's type to the collection writers or to
 * writeStructureXml/writeFlatObjectXml. When an old struct is passed, only the attributes,
 * elements and text that differ from it are written, and the isXxxEqual methods perform the deep
 * comparison. Indentation depth lives in the shared stream, so every tabify must be matched by an
 * untabify.
 */
package com.gp.xml.util;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxTypedArrayList;
import com.gp.api.styles.primitives.MxTypedHashMap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Objects;

public final class XmlDocumentWriter {

	/**
	 * Shared output stream; its indentation level carries across all recursive calls.
	 */
	private final XmlOutputStream w;
	/**
	 * Applied by the next writeXml call only, which resets it to null afterwards; dtdLocation
	 * stays set across calls.
	 */
	private String xsdLocation;
	private String dtdLocation;

	public XmlDocumentWriter(XmlOutputStream w) {
		this.w = w;
	}

	public void writeXml(Object newStruct, String tagname, Object oldStruct) throws IOException, IllegalAccessException,
			InstantiationException {

		// The DOCTYPE line comes before the root element and names the root tag as the document
		// type.
		if (dtdLocation != null) {
			w.newline();
			w.write("<!DOCTYPE ");
			w.write(tagname);
			w.write(" SYSTEM \"");
			w.write(dtdLocation);
			w.write("\">");
			w.newline();
		}

		w.newline();
		w.lt();
		w.write(tagname);
		
		if (xsdLocation != null) {
			w.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"");
			w.write(xsdLocation);
			w.write('"');
			// When attributes will follow the schema reference, they start on a new line one level
			// deeper; the tabify/untabify pair restores the depth afterwards.
			if (oldStruct == null || !isAttrsEqual(newStruct, oldStruct)) {
				w.newline();
				w.tabify();
				w.indent();
				w.untabify();
			}
			// Clearing here makes the schema reference a one-shot for the next document.
			xsdLocation = null;
		}
		
		Field[] attributes = XmlRegistry.getAttributes(newStruct.getClass());
		Field[] elements = XmlRegistry.getElements(newStruct.getClass());
		Field text = XmlRegistry.getText(newStruct.getClass());
		// Unlike nested elements, the root tag is always written, even when nothing differs from
		// oldStruct.
		writeAttributes(newStruct, attributes, oldStruct);
		w.gt();
		w.tabify();
		writeElements(newStruct, elements, oldStruct);
		// Text is written after child elements, and only when there is no old struct or the text
		// differs.
		if (text != null && (oldStruct == null || !isTextEqual(text, newStruct, oldStruct))) {
			writeCData(Objects.toString(text.get(newStruct), null));
		}
		w.untabify();
		w.newline();
		w.write("</");
		w.write(tagname);
		w.gt();
	}

	public void setXsdLocation(String xsdResource) {
		xsdLocation = xsdResource;
	}

	public void setDtdLocation(String dtdResource) {
		dtdLocation = dtdResource;
	}

	private void writeStructureXml(Object newStruct, String tagname, String key, int index, Object oldStruct)
			throws IllegalAccessException, IOException, InstantiationException {
		
		// A widget style gets a wrapper element named after the field, and the inner element uses
		// the style's own root tag. Any key or index attribute lands on the inner element.
		if (newStruct instanceof MxWidgetStyle == true) {
			w.newline();
			w.tabify();
			w.indent();
			w.lt();
			w.write(tagname);
			w.gt();
			
			writeFlatObjectXml(newStruct, ((MxWidgetStyle)newStruct).getRootTag(), key, index, oldStruct);

			w.untabify();
			w.newline();
			w.indent();
			w.lt();
			w.write('/');
			w.write(tagname);
			w.gt();
		}			
		else {
			writeFlatObjectXml(newStruct, tagname, key, index, oldStruct);
		}
	}
	
	private void writeFlatObjectXml(Object newStruct, String tagname, String key, int index, Object oldStruct)
		throws IllegalAccessException, IOException, InstantiationException {
		
		// A null entry or field produces no output at all.
		if (newStruct == null) {
			return;
		}
		boolean writeBody = false;
		boolean writeElems = false;
		boolean writeText = false;
		
		Field[] attributes = XmlRegistry.getAttributes(newStruct.getClass());
		Field[] elements = XmlRegistry.getElements(newStruct.getClass());
		Field text = XmlRegistry.getText(newStruct.getClass());
		
		if (oldStruct == null) {
			writeBody = true;
			writeElems = true;
			writeText = (text != null);
		}
		else {
			// Diff mode: if attributes, elements and text all equal the old struct, the whole
			// element is omitted.
			writeBody = !isAttrsEqual(newStruct, oldStruct);
			writeElems = !isElemsEqual(newStruct, oldStruct);
			writeText = (text != null && !isTextEqual(text, newStruct, oldStruct));
			if (writeBody || writeElems || writeText) {
				;//carry on
			}
			else{
				return;
			}
		}
			
		w.newline();
		w.tabify();
		w.indent();
		w.lt();
		w.write(tagname);

		// An index of -1 means no index attribute; only indexed-map entries pass a real index.
		if (index != -1) {
			writeIndex(index);
		}
		
		if (key != null) {
			writeKey(key);
		}

		// Only attributes that differ are written in diff mode; numLines is used below to decide
		// where the closing marker goes.
		int numLines = writeAttributes(newStruct, attributes, oldStruct);

		// Self-closing form is used when there are no child elements to write and no text.
		if ((writeElems && elements.length > 0) || writeText) {
			w.gt();
			writeElements(newStruct, elements, oldStruct);
			
			if (writeText) {
				writeCData(Objects.toString(text.get(newStruct), null));
			}
			
			w.newline();
			w.indent();
			w.write("</");
			w.write(tagname);
			w.gt();
		}
		else {
			// numLines is the number of attributes written divided by five, so a value above 1
			// means at least ten attributes. In that case "/>" goes on its own indented line.
			if (numLines > 1) {
				w.newline();
				w.indent();
			}
			w.write("/>");
		}
		w.untabify();	
	}

	private void writeIndexedMap(Object newStruct, Field f, Object oldStruct) throws InstantiationException, IllegalAccessException,
			IOException {

		int size = ((MxIndexedMap) newStruct).size();
		if (size == 0) {
			return;
		}
		else {
			String tagname = f.getName();
			// In diff mode each entry is compared with a freshly constructed component instance,
			// not with the old collection's entry, so entries equal to the defaults are skipped.
			// This requires the component type to be instantiable, otherwise
			// InstantiationException propagates.
			Object defaultEntry = (oldStruct == null ? null : ((MxIndexedMap) newStruct).getComponentType().newInstance());
			for (int index = 0; index < size; index++) {
				// Each entry becomes an element named after the field, carrying the map's stored
				// index as an index attribute.
				writeStructureXml(((MxIndexedMap) newStruct).valueAt(index), tagname, null, ((MxIndexedMap) newStruct)
						.indexAt(index), defaultEntry);
			}
		}
	}

	private void writeHashMap(Object newStruct, Field f, Object oldStruct) throws InstantiationException, IllegalAccessException, IOException {
		if (((MxTypedHashMap) newStruct).size() == 0) {
			return;
		}
		else {
			String tagname = f.getName();
			Object defaultEntry = (oldStruct == null ? null : ((MxTypedHashMap) newStruct).getComponentType().newInstance());

			// Each entry carries its key's string form as an escaped key attribute; the output
			// follows the map's key iteration order.
			Iterator iter = ((MxTypedHashMap) newStruct).keys();
			while (iter.hasNext() == true) {
				Object keyObj = iter.next();
				writeStructureXml(((MxTypedHashMap) newStruct).get(keyObj), tagname, keyObj.toString(), -1, defaultEntry);
			}
		}
	}

	private void writeArrayList(Object newStruct, Field f, Object oldStruct) throws InstantiationException, IllegalAccessException, IOException {
		int size = ((MxTypedArrayList) newStruct).size();
		if (size == 0) {
			return;
		}
		else {
			String tagname = f.getName();
			Object defaultEntry = (oldStruct == null ? null : ((MxTypedArrayList) newStruct).getComponentType().newInstance());
			for (int index = 0; index < size; index++) {
				// List entries carry neither index nor key, so only their position in the output
				// reflects their list order.
				writeStructureXml(((MxTypedArrayList) newStruct).get(index), tagname, null, -1, defaultEntry);
			}
		}
	}

	private void writeIndex(int index) throws IOException {
		w.write(" index=\"");
		w.write(Integer.toString(index));
		w.write('"');
	}

	/** Ampersand and less-than as entities, so an attribute value stays well-formed */
	private static String escape(String value) {
		// The ampersand is replaced first so the ampersands of the new entities are not escaped
		// again.
		return value.replace("&", "&amp;").replace("<", "&lt;");
	}

	private void writeKey(String key) throws IOException {
		w.write(" key=\"");
		w.write(escape(key));
		w.write('"');
	}

	private void writeElements(Object obj, Field[] elems, Object oldStruct) throws IOException, IllegalAccessException, InstantiationException {
		for (int i = 0; i < elems.length; i++) {
			Object newPropVal = elems[i].get(obj);
			// Null element fields are skipped even in diff mode.
			if (newPropVal == null) {
				continue;						
			}
			Object oldPropVal = (oldStruct == null ? null : elems[i].get(oldStruct));
			
			// The first matching branch wins, so the collection types are tested before the
			// general MxStructure case.
			if (MxIndexedMap.class.isAssignableFrom(elems[i].getType()) == true) {//indexed-map
				writeIndexedMap(newPropVal, elems[i], oldPropVal);
			}
			else if (MxTypedArrayList.class.isAssignableFrom(elems[i].getType()) == true) {//array-list					
				writeArrayList(newPropVal, elems[i], oldPropVal);
			}
			else if (MxTypedHashMap.class.isAssignableFrom(elems[i].getType()) == true) {//hash-map
				writeHashMap(newPropVal, elems[i], oldPropVal);
			}
			else if (MxStructure.class.isAssignableFrom(elems[i].getType()) == true) {//structure
				writeStructureXml(newPropVal, elems[i].getName(), null, -1, oldPropVal);
			}
			else {//invalid
				// Any other element field type aborts the write with an unchecked exception.
				throw new RuntimeException("Ivalid type");
			}
		}
	}

	// returns the number of extra lines used by the attributes
	private int writeAttributes(Object newStruct, Field[] attribs, Object oldStruct) throws IOException, IllegalAccessException {

		int lineCount = 0;
		// The first attribute is preceded by a space, and the 6th, 11th and so on start a new
		// indented line. For example, 7 attributes wrap once and the method returns 7/5 = 1.
		int maxAttribPerLine = 5;

		w.tabify();
		for (int i = 0; i < attribs.length; i++) {
			Object newObj = attribs[i].get(newStruct);
			Object oldObj = (oldStruct == null ? null : attribs[i].get(oldStruct));
			// diffNew is false only when both values are null or both are non-null and equals()
			// holds; it uses plain equals, not the deep isEqual.
			boolean diffNew = oldObj == null ?
									newObj == null ? false : true
								  									: (newObj == null || oldObj.equals(newObj) == false ? true : false);
									
			if (oldStruct == null || diffNew) {
				if (lineCount == 0) {
					w.space();
				}
				else if ((lineCount % maxAttribPerLine) == 0) {//insert new line after 'maxAttribPerLine' number of attributes
					w.newline();
					w.indent();
				}
				else {
					w.space();
				}
				w.write(attribs[i].getName());
				w.write("=\"");
				// Double quotes become apostrophes so the value cannot close the attribute early;
				// XmlRegistry.toString supplies the text form.
				w.write(escape(XmlRegistry.toString(newObj).replace('"', '\'')));
				w.write('"');
				lineCount++;
			}
		}
		w.untabify();
		
		return lineCount/maxAttribPerLine;
	}

	/**
	 * Null equals only null. Otherwise both values are compared by their string forms, which
	 * isEqual compares with equals unless the field type is a structure or collection type.
	 */
	private boolean isTextEqual(Field textField, Object newStruct, Object oldStruct) throws IllegalAccessException {
		Object newText = textField.get(newStruct);
		Object oldText = textField.get(oldStruct);
		if (newText == null) {
			return (oldText == null);
		}
		else {
			if (oldText == null) {
				return false;
			}
			else {
				return isEqual(textField.getType(), newText.toString(), oldText.toString());
			}
		}
	}

	/**
	 * Deep equality dispatched on the declared type: structures by fields, collections entry by
	 * entry, everything else by equals(). Nulls are handled up front so the helpers below can cast
	 * directly.
	 */
	private boolean isEqual(Class type, Object newObj, Object oldObj) throws IllegalAccessException {
		if (newObj == null) {
			return oldObj == null;
		}

		if (oldObj == null) {
			return false;
		}

		if (MxStructure.class.isAssignableFrom(type)) {//struct
			if (isStructureEqual(newObj, oldObj) == false) {
				return false;
			}
		}
		else if (MxIndexedMap.class.isAssignableFrom(type) == true) {//indexed-map
			if (isIndexedMapEqual(newObj, oldObj) == false) {
				return false;
			}
		}
		else if (MxTypedArrayList.class.isAssignableFrom(type) == true) {//array-list
			if (isArrayListEqual(newObj, oldObj) == false) {
				return false;
			}
		}
		else if (MxTypedHashMap.class.isAssignableFrom(type) == true) {//hash-map
			if (isHashMapEqual(newObj, oldObj) == false) {
				return false;
			}
		}
		else if (newObj.equals(oldObj) == false) {//primitive object or others
			return false;
		}
		return true;
	}

	private boolean isStructureEqual(Object newStruct, Object oldStruct) throws IllegalAccessException {
		Field textField = XmlRegistry.getText(newStruct.getClass());
		if (textField != null && isTextEqual(textField, newStruct, oldStruct) == false) {
			return false;
		}
		if (isAttrsEqual(newStruct, oldStruct) == false || isElemsEqual(newStruct, oldStruct) == false) {
			return false;
		}
		return true;
	}

	private boolean isElemsEqual(Object newStruct, Object oldStruct) throws IllegalAccessException {
		// With no old struct, the elements count as equal only when the new struct is also null.
		if (oldStruct == null) {
			return (newStruct == null);
		}
		else {
			Field[] elemsField = XmlRegistry.getElements(newStruct.getClass());
			for (int i = 0; i < elemsField.length; i++) {
				if (isEqual(elemsField[i].getType(), elemsField[i].get(newStruct), elemsField[i].get(oldStruct)) == false) {
					return false;
				}
			}
			return true;
		}

	}

	private boolean isAttrsEqual(Object newStruct, Object oldStruct) throws IllegalAccessException {
		if (oldStruct == null) {
			return (newStruct == null);
		}
		else {
			Field[] attribField = XmlRegistry.getAttributes(newStruct.getClass());
			for (int i = 0; i < attribField.length; i++) {
				if (isEqual(attribField[i].getType(), attribField[i].get(newStruct), attribField[i].get(oldStruct)) == false) {
					return false;
				}
			}
			return true;
		}
	}

	private boolean isIndexedMapEqual(Object newObj, Object oldObj) throws IllegalAccessException {
		if (oldObj == null) {
			return (newObj == null);
		}
		else {
			MxIndexedMap newMap = (MxIndexedMap) newObj;
			MxIndexedMap oldMap = (MxIndexedMap) oldObj;

			if (newMap.size() != oldMap.size()) {
				return false;
			}
			// Entries are compared position by position, so the same entries in a different order
			// compare unequal.
			for (int i = 0; i < newMap.size(); i++) {
				if (newMap.indexAt(i) != oldMap.indexAt(i) || isEqual(newMap.getComponentType(), newMap.valueAt(i), oldMap.valueAt(i)) == false) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Both arguments are non-null here because isEqual checks for null before calling.
	 */
	private boolean isArrayListEqual(Object newObj, Object oldObj) throws IllegalAccessException {
		MxTypedArrayList newArray = (MxTypedArrayList) newObj;
		MxTypedArrayList oldArray = (MxTypedArrayList) oldObj;

		if (newArray.size() != oldArray.size()) {
			return false;
		}
		for (int i = 0; i < newArray.size(); i++) {
			if (isEqual(newArray.getComponentType(), newArray.get(i), oldArray.get(i)) == false) {
				return false;
			}
		}
		return true;
	}

	private boolean isHashMapEqual(Object newObj, Object oldObj) throws IllegalAccessException {
		MxTypedHashMap newMap = (MxTypedHashMap) newObj;
		MxTypedHashMap oldMap = (MxTypedHashMap) oldObj;

		if (newMap.size() != oldMap.size()) {
			return false;
		}

		// Keys are looked up by their string form; with equal sizes and every new key present in
		// the old map, the key sets match.
		Iterator iter = newMap.keys();
		while (iter.hasNext() == true) {
			String keyStr = iter.next().toString();

			if (oldMap.containsKey(keyStr) == false) {
				return false;
			}

			if (isEqual(newMap.getComponentType(), newMap.get(keyStr), oldMap.get(keyStr)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Punctuation, besides letters and digits, that may appear in text written without a CDATA
	 * section.
	 */
	private static final String validNonSpaceChars = ",.()-{}";

	private static boolean validNonSpaceChar(char ch) {
		return (Character.isLetterOrDigit(ch) || validNonSpaceChars.indexOf(ch) != -1);
	}

	private void writeCData(String data) throws IOException {
		
		if (data == null || data.length() == 0) {
			return;
		}

		boolean writeCData = false;

		// CDATA is needed if the text starts or ends with anything other than a letter, digit or
		// the listed punctuation. It is also needed if any character inside is neither such a
		// character nor a space. For example, "Arial, 12" is written plainly, while " x" or "a&b"
		// goes into CDATA.
		if (!validNonSpaceChar(data.charAt(0)) || !validNonSpaceChar(data.charAt(data.length() - 1))) {
			writeCData = true;
		}
		
		for (int i = 0; i < data.length() && writeCData == false; i++) {
			char ch = data.charAt(i);
			if (!validNonSpaceChar(ch) && ch != ' ') {
				writeCData = true;
			}
		}

		if (writeCData) {
			// CDATA text starts on its own indented line, whereas plain text follows the opening
			// tag directly.
			w.newline();
			w.indent();
			w.writeCData(data);
		}
		else {
			w.write(data);
		}
	}
}
