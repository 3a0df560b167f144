package com.gp.api.model;

/**
 * Base of the data models of all widgets (charts, gantt, tree, map). A model can write
 * itself as XML and build a new model of its own kind from such XML.
 */
public abstract class MxWidgetModel {

    /**
     * Returns this model as XML with no encoding named.
     */
    public String toXML() {
        // A null encoding leaves the XML header's encoding to the implementation's default; the
        // result is the same as toXML(null).
        return toXML(null);
    }

    /**
     * Returns this model as XML.
     * @param encoding Encoding to be named in the XML header, or null for the default
     */
    public abstract String toXML(String encoding);

    /**
     * Returns a new model of the same kind as this one, read from the specified XML.
     * @param xml XML text of the model
     * @param encoding Encoding of the XML, or null for the default
     */
    public abstract MxWidgetModel newInstance(String xml, String encoding);
}
