/*
 * Holds the settings of a chart component on a JSF page: size, image type, style and data as XML,
 * image servlet path and the selected cell. Each getter returns a value set directly if there is
 * one, then the value binding of the same name, then a default. The XML strings and their parsed
 * style and model objects are kept in step, so setting one form clears or rebuilds the other.
 * saveState and restoreState carry the plain fields across requests, and rendering goes to a
 * renderer instance owned by the component.
 */
package com.gp.api.jsf;

import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxWidgetStyle;

import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;
import java.beans.beancontext.BeanContextProxy;

import javax.faces.component.NamingContainer;
import javax.faces.component.StateHolder;
import javax.faces.component.UICommand;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.render.Renderer;

/**
JSF component that displays a WebCharts3D chart.
*/
public class MxChartComponent extends UICommand implements StateHolder, NamingContainer, BeanContextProxy {

    /**
     * Reported by getFamily and the same for every instance.
     */
    private static final String family = "WEBCHARTS3D";

    private String style = null;


    private String styleClass = null;

    /**
     * Because this default is non-null, getServletPath reaches the "servletPath" value binding
     * only after setServletPath(null).
     */
    private String _servletPath = "/getimage.jsp?image=";

    /**
     * Boxed so that null means "not set", which lets the getters fall back to a binding and then
     * to 400 by 300.
     */
    private Integer _width;
    private Integer _height;

    private String _type;
    /**
     * The XML text, not the parsed objects, is what saveState keeps.
     */
    private String _xmlStyle;
    private String _xmlModel;

    /**
     * Used when setWidgetStyle and setWidgetModel serialize objects back to XML.
     */
    private String _encoding = "UTF-8";

    /**
     * Null means unset; the getters then use a binding or return -1 for "no cell".
     */
    private Integer _selectedRow;
    private Integer _selectedCol;

    /**
     * Parsed forms built lazily by getWidgetStyle and getWidgetModel, and cleared by setXmlStyle
     * and setXmlModel so the next read reparses.
     */
    private MxWidgetStyle _style;
    private MxWidgetModel _model;

    /**
    Creates an instance of MxChartComponent and sets its renderer type.
    */
    public MxChartComponent(){
        setRendererType("com.gp.api.jsf.MxChartComponentRenderer");
    }

    /**
    Returns the family of this component.
    @return Family of this component.
    */
    public String getFamily(){

        return family;
    }

    /**
     * Each component gets its own renderer, returned whatever the context, so the design-time flag
     * set by the bean-context hook affects only this component.
     */
    MxChartComponentRenderer _renderer = new MxChartComponentRenderer();
    protected Renderer getRenderer(FacesContext context) {
        return _renderer;
    }

    public String getServletPath() {
        if (_servletPath != null) { return _servletPath; }

        ValueBinding vb = getValueBinding("servletPath");
        return vb != null ? (String) vb.getValue(getFacesContext()) : null;
    }

    public void setServletPath(String servletPath) {
        _servletPath = servletPath;
    }

    public void setXmlStyle(String xmlStyle) {
        _xmlStyle = xmlStyle;
        _style = null;
    }

    public String getXmlStyle() {

        if (_xmlStyle != null) { return _xmlStyle; }

        ValueBinding vb = getValueBinding("xmlStyle");
        // With no direct value and no binding, the style is an empty frameChart element.
        return vb != null ? (String) vb.getValue(getFacesContext()) : "<frameChart/>";
    }

    public void setXmlModel(String xmlModel) {
        _xmlModel = xmlModel;
        _model = null;
    }

    public String getXmlModel() {

        if (_xmlModel != null) {
            return _xmlModel;
        }

        ValueBinding vb = getValueBinding("xmlModel");
        // With no XML and no binding, the default model is the template model of a new component
        // made from the current style, serialized. This makes the default data depend on the
        // style.
        return vb != null ? (String) vb.getValue(getFacesContext()) : getWidgetStyle().newComponent(null).getModel().toXML();
    }

    public void setWidgetStyle(MxWidgetStyle style) {
        _style = style;
        // The XML copy is what saveState persists. It uses the encoding current at this call, so a
        // later setEncoding does not reserialize it.
        _xmlStyle = style.toXML(getEncoding(), false);
    }

    public MxWidgetStyle getWidgetStyle() {
        if (_style == null) {
            // Parsed once and reused until setXmlStyle clears it.
            _style = MxWidgetStyle.read(getXmlStyle(), null);
        }
        return _style;
    }

    public void setWidgetModel(MxWidgetModel model) {
        _model = model;
        _xmlModel = model.toXML(getEncoding());
    }

    public MxWidgetModel getWidgetModel() {
        if (_model == null) {
            // The style is asked for a template model, which then builds an instance from the XML.
            // So the style must parse before the model can.
            _model = getWidgetStyle().newComponent(null).getModel().newInstance(getXmlModel(), null);
        }
        return _model;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getType() {

        if (_type != null) { return _type; }

        ValueBinding vb = getValueBinding("type");
        return vb != null ? (String) vb.getValue(getFacesContext()) : null;
    }

    public void setWidth(int width) {
        _width = new Integer(width);
    }

    public int getWidth() {

        if (_width != null) { return _width.intValue(); }

        ValueBinding vb = getValueBinding("width");

        // A binding must evaluate to an Integer or null; any other type fails the cast with
        // ClassCastException.
        Integer width = vb != null ? (Integer) vb.getValue(getFacesContext()) : null;

        // A binding that evaluates to null still gives the default, for example 400.
        return width != null ? width.intValue() : 400;
    }

    public void setHeight(int height) {
        _height = new Integer(height);
    }

    public int getHeight() {
        if (_height != null) { return _height.intValue(); }

        ValueBinding vb = getValueBinding("height");
        Integer height = vb != null ? (Integer) vb.getValue(getFacesContext()) : null;

        return height != null ? height.intValue() : 300;
    }

    public void setSelectedRow(int row) {
        _selectedRow = new Integer(row);
    }

    public int getSelectedRow() {
        if (_selectedRow != null) {
            return _selectedRow.intValue();
        }

        ValueBinding vb = getValueBinding("selectedRow");
        Integer row = vb != null ? (Integer) vb.getValue(getFacesContext()) : null;

        // The renderer copies this into the image spec's selected row, and decode sets it after a
        // click on the chart.
        return row != null ? row.intValue() : -1;
    }

    public void setSelectedCol(int col) {
        _selectedCol = new Integer(col);
    }

    public int getSelectedCol() {

        if (_selectedCol != null) {
            return _selectedCol.intValue();
        }

        ValueBinding vb = getValueBinding("selectedCol");
        Integer col = vb != null ? (Integer) vb.getValue(getFacesContext()) : null;

        return col != null ? col.intValue() : -1;
    }

    /**
    Gets the style attribute of this component.
    @return Style attribute of this component.
    */
    public String getStyle(){

        // Unlike the getters above, a binding here wins over the value given to setStyle, which is
        // used only when no binding exists.
        ValueBinding vb = getValueBinding("style");
        return vb != null ? (String) vb.getValue(getFacesContext()) : style;
    }

    /**
    Sets the value for the "style" attribute.
    @param style Style attribute of this component.
    */
    public void setStyle(String style) {
        this.style = style;
    }

     /**
     Gets the styleClass attribute of this component.
     @return StyleClass attribute of this component.
     */
     public String getStyleClass(){

         ValueBinding vb = getValueBinding("styleClass");
         return vb != null ? (String) vb.getValue(getFacesContext()) : styleClass;
     }

     /**
      Sets the value for the "styleClass" attribute.
      @param styleClass StyleClass attribute of this component.
      */
     public void setStyleClass(String styleClass){
         this.styleClass = styleClass;
     }

    public String getEncoding() {
        // After setEncoding(null) the encoding still reads as UTF-8.
        if (_encoding == null) { return "UTF-8"; }
        return _encoding;
    }

    public void setEncoding(String encoding) {
        this._encoding = encoding;
    }

     /**
    Saves the state of this component.
    @param  context FacesContext for the current request.
    @return Current state for this component.
    */
    public Object saveState(FacesContext context){
        // The slot order must match restoreState exactly. The parsed style and model and the
        // encoding are not saved; the parsed forms are rebuilt from the XML strings
        // when first used.
        Object _values[] = new Object[11];
        // Slot 0 holds the inherited UICommand state, and restoreState hands it back to the
        // superclass first.
        _values[0] = super.saveState(context);
        _values[1] = _width;
        _values[2] = _height;
        _values[3] = _type;
        _values[4] = _xmlStyle;
        _values[5] = _xmlModel;
        _values[6] = _servletPath;
        _values[7] = _selectedRow;
        _values[8] = _selectedCol;
        _values[9] = style;
        _values[10] = styleClass;
        return _values;
    }

    /**
    Restores the state for this component.
    @param  context    FacesContext for the current request.
    @param  savedState Saved state for this component.
    */
    public void restoreState(FacesContext context, Object savedState) {

        Object[] _values = (Object[]) savedState;
        // The encoding is not among the slots, so after restoring it keeps whatever value the
        // field already holds.
        super.restoreState(context, _values[0]);
        _width = (Integer) _values[1];
        _height = (Integer) _values[2];
        _type = (String) _values[3];
        _xmlStyle = (String) _values[4];
        _xmlModel = (String) _values[5];
        _servletPath = (String) _values[6];
        _selectedRow = (Integer)_values[7];
        _selectedCol = (Integer)_values[8];
        style = (String) _values[9];
        styleClass = (String) _values[10];
    }

    /**
     * A bean context in a builder tool works with this inner child rather than with the component
     * itself.
     */
    public BeanContextChild getBeanContextProxy() {
        return beanContextChild;
    }

    private BeanContextChildSupport beanContextChild = new BeanContextChildSupport() {
        public void initializeBeanContextResources() {
            // Once the bean context reports design time, the renderer draws a preview image
            // instead of asking the runtime chart server.
            if (getBeanContext().isDesignTime()) { _renderer.isDesignTime = true; }
        }
    };
}
