/*
 * Builds a map tree from an XML document as a SAX handler, then returns its root. An imageMap
 * element collects decoded imageDef images in order, and image elements refer to them by index.
 * The map element creates the root, and nested item elements are kept on a stack so that text,
 * image and area leaves attach to the innermost open item. Colours, names, titles, values and
 * popups are shared attributes that go through parseAttributes, and the geometry goes through
 * parseRectAttributes.
 */
package com.gp.client.chart.map.xml;

import com.gp.MxResourceRepository;
import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapRectLeaf;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.xml.XmlReader;
import com.gp.xml.util.XmlInputStream;
import com.gp.xml.util.XmlRegistry;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Provides reading jFx maps from xml documents.
 * 
 *
 */
public class FxXmlReader	extends DefaultHandler
{
	public static final String TAG_MAP = "map";
	public static final String ATTR_NAME = "name";
	public static final String TAG_ITEM = "item";
	public static final String TAG_TEXT = "text";
	public static final String TAG_AREA = "area";
	public static final String ATTR_X = "x";
	public static final String ATTR_Y = "y";
	public static final String ATTR_POINTS = "points";
	public static final String ATTR_FORECOLOR = "foreColor";
	public static final String ATTR_BACKCOLOR = "backColor";

	public static final String ATTR_FONT = "font";
	public static final String ATTR_WIDTH = "width";
	public static final String ATTR_HEIGHT = "height";

	public static final String ATTR_HALIGN = "halign";
	public static final String ATTR_VALIGN = "valign";
	public static final String TAG_IMAGE = "image";
	public static final String ATTR_SCALE = "scale";
	public static final String ATTR_IMAGE = "image";
	public static final String TAG_IMAGEMAP = "imageMap";
	public static final String TAG_IMAGEDEF = "imageDef";

	public static final String ATTR_TITLE = "title";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_POPUP = "popup";
	public static final String ATTR_MULTILINE = "multiline";

	private FxMapRoot root;
	/**
	 * Stack of the item elements that are open; an empty stack means the root is the current
	 * parent.
	 */
	private ArrayList items = new ArrayList();
	private FxMapItem item;
	/**
	 * Most recent leaf, which is used to route character data to a text element.
	 */
	private FxMapElement last;
	private Locator locator;
	/**
	 * Decoded images indexed by their imageDef order; it stays null until an imageMap element is
	 * read, so imageDef and image elements need one to come first.
	 */
	private ArrayList imageMap;
	
	/**
	 * Reused by unescape to avoid allocating a buffer for each attribute.
	 */
	private StringBuffer sb = new StringBuffer();
	private StringBuffer textBuffer = new StringBuffer();

	public static FxMapRoot load(String _fileName, String systemId)
	throws FileNotFoundException
	{
		XmlInputStream stream = new XmlInputStream(new BufferedInputStream(new FileInputStream(_fileName), 2048));
		// The file stream is closed in the finally block even when parsing throws.
		try
		{
			return load(stream, systemId);
		}
		finally
		{
			stream.close();
		}
	}

	public static FxMapRoot load(XmlInputStream stream, String systemId)
	{
		FxXmlReader handler = new FxXmlReader();
		XmlReader.parse(stream, handler, systemId);
		// Null if the document had no map element.
		return handler.root;
	}

	private FxXmlReader()
	{
		// nothing
	}

	public void setDocumentLocator(Locator _locator)
	{
		locator = _locator;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	throws SAXException
	{
		if(localName.equalsIgnoreCase(TAG_IMAGEMAP))
		{
			imageMap = new ArrayList();
		}
		else if(localName.equalsIgnoreCase(TAG_IMAGEDEF))
		{
			imageMap.add(FxImageReader.readImage(attributes.getValue(ATTR_IMAGE),
				   		   Integer.parseInt(attributes.getValue(ATTR_WIDTH)),
				   		   Integer.parseInt(attributes.getValue(ATTR_HEIGHT))));
		}
		else if(localName.equalsIgnoreCase(TAG_MAP))
		{
			// The root also becomes the current item, so leaves placed directly under map attach
			// to it.
			item = root = new FxMapRoot();
			parseAttributes(root, attributes);
		}
		else if(localName.equalsIgnoreCase(TAG_ITEM))
		{
			item = new FxMapItem();
			// The new item is added to the current parent before it is pushed, so it becomes the
			// parent of the elements that follow.
			peek().add(item);
			items.add(item);
			parseAttributes(item, attributes);
		}
		else if(localName.equalsIgnoreCase(TAG_TEXT))
		{
			FxMapText text = (FxMapText)addLast(new FxMapText());
			// Text is gathered from scratch for each text element, because SAX can deliver one
			// text body in several character chunks.
			textBuffer.setLength(0);
			String value;
			if((value = attributes.getValue(ATTR_FONT)) != null) text.setFont(XmlRegistry.getFont(value));
			if((value = attributes.getValue(ATTR_HALIGN)) != null) text.setAlignH(getInteger(value, MxStandardConstants.HAlignment.class));
			if((value = attributes.getValue(ATTR_VALIGN)) != null) text.setAlignV(getInteger(value, MxStandardConstants.VAlignment.class));
			if((value = attributes.getValue(ATTR_MULTILINE)) != null) 
				text.setMultiline((Boolean)XmlRegistry.getValue(Boolean.class, value));
			parseRectAttributes(text, attributes);
		}
		else if(localName.equalsIgnoreCase(TAG_IMAGE))
		{
			FxMapImage image = (FxMapImage)addLast(new FxMapImage());
			image.setScale(Boolean.parseBoolean(attributes.getValue(ATTR_SCALE)));
			int idx = Integer.parseInt(attributes.getValue(ATTR_IMAGE));
			// An index outside the image list leaves the image unset instead of failing.
			if(idx >= 0 && idx < imageMap.size()) image.setImage((Image)imageMap.get(idx));
			parseRectAttributes(image, attributes);
		}
		else if(localName.equalsIgnoreCase(TAG_AREA))
		{
			FxMapArea area = (FxMapArea)addLast(new FxMapArea());
			parseAttributes(area, attributes);
			// points are given as "x@y,x@y,..."
			String points = getAttr(attributes, ATTR_POINTS);
			// The points are read as "x@y,x@y"; for "1.5@2,3@4" the first pair is split at '@'
			// index 3 and ',' index 5, and the second pair runs to the end of the string.
			for(int k = 0, p, c; k < points.length();)
			{
				p = points.indexOf('@', k);
				c = points.indexOf(',', k);
				if(c == -1) c = points.length();
				// A pair without an '@' before its comma ends the parsing, and the points read
				// before it are kept.
				if(p == -1 || p > c) return;
				float x = Float.parseFloat(points.substring(k, p));
				float y = Float.parseFloat(points.substring(p + 1, c));
				k = c + 1;
				area.addPoint(x, y);
			}
		}
		else
		{
			throwSAXException("Invalid tag:" + localName);
		}
	}

	private FxMapElement addLast(FxMapElement _element)
	{
		// The leaf goes into the current item and becomes the target for character data.
		item.add(_element);
		last = _element;
		return _element;
	}

	private void parseRectAttributes(FxMapRectLeaf _leaf, Attributes attributes)
	throws SAXParseException
	{
		parseAttributes(_leaf, attributes);
		// x and y are required, while width and height default to 100 and 60 when they are absent
		// or empty.
		_leaf.x = Float.parseFloat(getAttr(attributes, ATTR_X));
		_leaf.y = Float.parseFloat(getAttr(attributes, ATTR_Y));
		_leaf.width = Float.parseFloat(getAttr(attributes, ATTR_WIDTH, String.valueOf(100)));
		_leaf.height = Float.parseFloat(getAttr(attributes, ATTR_HEIGHT, String.valueOf(60)));
	}

	private void parseAttributes(FxMapElement _leaf, Attributes attributes)
	throws SAXParseException
	{
		String value = attributes.getValue(ATTR_FORECOLOR);
		String bgColor = attributes.getValue(ATTR_BACKCOLOR);
		if(value != null) _leaf.setForeColor(XmlRegistry.getColor(value));
		if(bgColor != null) _leaf.setBackColor(XmlRegistry.getColor(bgColor));
		// The name defaults to an empty string, and title, value and popup stay null when they are
		// absent.
		_leaf.setName(getAttr(attributes, ATTR_NAME, ""));
		_leaf.setTitle(unescape(attributes.getValue(ATTR_TITLE)));
		_leaf.setValue(unescape(attributes.getValue(ATTR_VALUE)));
		_leaf.setPopup(unescape(attributes.getValue(ATTR_POPUP)));
	}

	/**
	 * A backslash before 't', 'n' or another backslash yields a tab, a newline or a backslash;
	 * before any other character the backslash is dropped, so "a\qb" becomes "aqb".
	 */
	private String unescape(String value)
	{
		if(value == null) return null;
		sb.setLength(0);
		final int len = value.length();
		boolean changed = false;
		for(int k = 0; k < len; k++)
		{
			char ch = value.charAt(k);
			if(ch == '\\')
			{
				changed = true;
				switch(ch = value.charAt(++k))
				{
				case '\\': sb.append('\\'); break;
				case 't':sb.append('\t');  break;
				case 'n':sb.append('\n');  break;
				default: sb.append(ch); break;
				}
			}
			else
			{
				sb.append(ch);
			}
		}
		// The original string is returned unchanged when it contains no backslash.
		return changed ? sb.toString() : value;
	}
	
	public void endElement(String uri, String localName, String qName)
	throws SAXException
	{
		if (localName.equalsIgnoreCase(TAG_ITEM))
		{
			// Pops the closed item, and the enclosing item or the root becomes current again.
			items.remove(items.size() - 1);
			item = peek();
		}
	}

	public void characters(char[] ch, int start, int length)
	throws SAXException
	{
		// last is not cleared at end tags, so character data after a text element is appended to
		// that text until another leaf starts.
		if(!(last instanceof FxMapText)) return;
		textBuffer.append(ch, start, length);
		// The whole gathered text is trimmed again on each chunk, and whitespace-only text leaves
		// the previous value in place.
		String value = textBuffer.toString().trim();
		if (value.length() == 0) return;

		((FxMapText)last).setText(value);
	}

	private void throwSAXException(String message)
	throws SAXParseException
	{
		throw new SAXParseException(message, locator);
	}

	private String getAttr(Attributes attributes, String name)
	throws SAXParseException
	{
		return getAttr(attributes, name, null);
	}

	private String getAttr(Attributes attributes, String name, String default_)
	throws SAXParseException
	{
		String value = attributes.getValue(name);
		// An empty value counts as missing, and with no default the error carries the parser's
		// current position.
		if (value == null || value.length() == 0)
		{
			if(default_ == null)
				throwSAXException("Missing required attribute: " + name);
			else
				value = default_;
		}
		return value;
	}

	private int getInteger(String value, Class clazz)
	{
		// A constant name from the given constants class is tried first, then a plain integer, and
		// anything else throws.
		MxConstants constant = MxConstants.getByName(clazz, value);
		if(constant != null) return constant.value();
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw MxResourceRepository.runtimeException("%XmlParser.InvalidValue", "Invalid value % for %", value, clazz.getName());
		}
	}

	private FxMapItem peek()
	{
		// Falls back to the root when no item is open, which can be null before the map element.
		return (FxMapItem)(items.isEmpty() ? root : items.get(items.size() - 1));
	}
}
