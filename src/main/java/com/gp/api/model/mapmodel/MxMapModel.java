/*
 * Widget model wrapping one map root. It builds the root from an XML stream or string through the
 * map XML reader and writes it back as an XML string.
 */
package com.gp.api.model.mapmodel;

import com.gp.api.model.MxWidgetModel;
import com.gp.client.chart.map.xml.FxXmlReader;
import com.gp.xml.util.XmlInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public class MxMapModel extends MxWidgetModel
{
    public FxMapRoot root;

    public MxMapModel()
    {
        super();

        // FxMapRoot names itself "Map"; the model then renames its default root "map".
        root = new FxMapRoot();
        root.setName("map");
    }

    protected MxMapModel(FxMapRoot root)
    {
        this.root = root;
    }

    /**
     * The element name is handed to the XML reader together with the stream.
     */
    public static MxMapModel read( InputStream is, String ename ) {    return new MxMapModel(read( new XmlInputStream(is),ename ));}
    public static MxMapModel fromXML( String xml, String ename ) {    return new MxMapModel(read( new XmlInputStream(new StringReader(xml)),ename ));}
    public String toXML( String enc )
    {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Writes and decodes as UTF-8, so the bytes convert back to the same text.
			root.save(bos, "UTF-8");
			String s = new String( bos.toByteArray(), "UTF-8" );
	    	return s;
		} catch (IOException e) {
			// Any write failure yields an empty string rather than an exception.
			return "";
		}
    }
    private static FxMapRoot read( XmlInputStream is, String ename ) { return FxXmlReader.load(is, ename); }

    public MxWidgetModel newInstance(String xml, String name) {
    	// Builds a separate model from the given XML, leaving this one unchanged.
    	return (MxWidgetModel)fromXML( xml, name );
    }
    
}
