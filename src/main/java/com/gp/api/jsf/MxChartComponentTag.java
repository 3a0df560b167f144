package com.gp.api.jsf;

import com.gp.api.jsp.MxServerComponent;

import javax.faces.component.ActionSource;
import javax.faces.component.StateHolder;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.MethodNotFoundException;
import javax.faces.event.ActionEvent;
import javax.faces.webapp.UIComponentTag;

/**
 * JSP tag that copies its attributes onto the chart component. Each attribute is either a literal
 * or a value-binding expression, and only non-null attributes are applied.
 */
public class MxChartComponentTag
  extends UIComponentTag
{

	// action listener types
	private static final Class[] ACTION_LISTENER_ARGS = new Class[] { ActionEvent.class };

	protected static final String COMPONENT_TYPE = "WebChart3D";
	protected static final String DEFAULT_RENDERER_TYPE = "com.gp.api.jsf.MxChartComponentRenderer";
	protected static final String DEFAULT_SERVLET_PATH = "/getimage.jsp?image=";

	private static MxServerComponent server;

	private String style  = null;
	private String styleClass  = null;
	private String width;
	private String height;
	private String type;
	private String xmlStyle;
	private String xmlModel;
	private String encoding = "UTF-8";
	private String servletPath = DEFAULT_SERVLET_PATH;

	private String action;
	private String immediate;
	private String actionListener;

	public String getComponentType() {
	  return COMPONENT_TYPE;
	}

	public String getRendererType() {
	  return DEFAULT_RENDERER_TYPE;
	}

	public String getType() {
		return(this.type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getXmlStyle() {
		return(this.xmlStyle);
	}

	public void setXmlStyle(String xmlStyle) {
		this.xmlStyle = xmlStyle;
	}

	public String getXmlModel() {
		return(this.xmlModel);
	}

	public void setXmlModel(String xmlModel) {
		this.xmlModel = xmlModel;
	}

	public String getWidth() {

		return(this.width);
	}

	public void setWidth(String width) {

		this.width = width;
	}

	public String getHeight() {

		return(this.height);
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getServletPath() {
		return(this.servletPath);
	}

	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	// action string
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}

	// ImmediateFlag
	public String getImmediate() {
		return immediate;
	}
	public void setImmediate(String   immediate) {
		this.immediate   = immediate;
	}

	// action listener
	public String getActionListener() {
		return actionListener;
	}
	public void setActionListener(String actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * super.setProperties runs first so the base id and rendered settings are in place before
	 * chart attributes. A literal width or height that is not an integer throws
	 * NumberFormatException. A non-null action or actionListener on a component that is not a
	 * UICommand or ActionSource throws IllegalArgumentException.
	 */
	protected void setProperties(UIComponent wcomp) {
	  super.setProperties(wcomp);
	  FacesContext context = FacesContext.getCurrentInstance();
	  setIntegerProperty(context, wcomp, "width", width);
	  setIntegerProperty(context, wcomp, "height", height);
	  setStringProperty(context, wcomp, "type", type);
	  setStringProperty(context, wcomp, "xmlStyle", xmlStyle);
	  setStringProperty(context, wcomp, "xmlModel", xmlModel);
	  setStringProperty(context, wcomp, "servletPath", servletPath);
	  setStringProperty(context, wcomp, "style", style);
	  setStringProperty(context, wcomp, "styleClass", styleClass);
	  setStringProperty(context, wcomp, "encoding", encoding);

	  setActionProperty(context, wcomp, action);
	  setActionListenerProperty(context, wcomp, actionListener);
	  setBooleanProperty(context, wcomp, "immediate", immediate);

	  // init server component
	  if (server == null) {
	      synchronized (MxChartComponentTag.class) {
	    	  if (server == null) {
				server = MxServerComponent.getDefaultInstance(pageContext.getServletContext());
	    	  }
	      }
	  }
	}

	/**
	 * Returns null until some tag's setProperties has run.
	 */
	public static MxServerComponent getServer() {
		return server;
	}

	 // class Utilities ---------------------------------------------------------

	/**
	 * <p>Set specified component property, which may be bound to an
	 * application state property using a value binding expression, to
	 * the specified value.</p>
	 *
	 * @param context <code>FacesContext</code> for the current request
	 * @param component <code>UIComponent</code> whom to set the property
	 * @param fieldName Name of the component field to be set
	 * @param value String representation of the property value to be set
	 */
	private static void setStringProperty(FacesContext context, UIComponent component, String fieldName, String value)
	{

	 // A null attribute leaves the component property unset, so the component's own default
	 // applies.
	 if (value != null) {
      if (isValueReference(value))
          component.setValueBinding(fieldName, context.getApplication().createValueBinding(value));
      else
          component.getAttributes().put(fieldName, value);
	 }
	}


	/**
	 * <p>Set specified component property, which may be bound to an
	 * application state property using a value binding expression, to
	 * the specified value.</p>
	 *
	 * @param context <code>FacesContext</code> for the current request
	 * @param component <code>UIComponent</code> whom to set the property
	 * @param fieldName Name of the component field to be set
	 * @param value String representation of the property value to be set
	 */
	private static void setIntegerProperty(FacesContext context, UIComponent component, String fieldName, String value)
	{

	 if (value != null) {
      if (isValueReference(value))
          component.setValueBinding(fieldName, context.getApplication().createValueBinding(value));
      else
          component.getAttributes().put(fieldName, Integer.valueOf(value));
	 }
	}

	/**
	 * <p>Set specified component property, which may be bound to an
	 * application state property using a value binding expression, to
	 * the specified value.</p>
	 *
	 * @param context <code>FacesContext</code> for the current request
	 * @param component <code>UIComponent</code> whom to set the property
	 * @param fieldName Name of the component field to be set
	 * @param value String representation of the property value to be set
	 */
	private static void setBooleanProperty(FacesContext context, UIComponent component, String fieldName, String value)
	{

	 if (value != null) {
      if (isValueReference(value))
          component.setValueBinding(fieldName, context.getApplication().createValueBinding(value));
      else
          component.getAttributes().put(fieldName, Boolean.valueOf(value));
	 }
	}


	/**
	 * Set the value of the action property.
	 *
	 * @param context <code>FacesContext</code> for the current request
	 * @param component <code>UIComponent</code> whose property is to be set
	 * @param newValue New value of the property on this component
	 *
	 * @exception IllegalArgumentException if component does not
	 * implement UICommand
	 */
	private static void setActionProperty(FacesContext context, UIComponent component, String newValue) {

		// A literal action becomes a fixed navigation outcome. An expression becomes a method
		// binding that takes no arguments.
		if ((newValue != null)) {
			if (! (component instanceof UICommand)) {
				throw new IllegalArgumentException("Component " + component.getClientId(context) + " is no UICommand");
			}
			else {
				((UICommand) component).setAction(isValueReference(newValue)
				    ? context.getApplication().createMethodBinding(newValue, null)
				    : new SimpleActionMethodBinding(newValue));
			}
		}
	}

	/**
	 * Set the value of the actionListener property.
	 *
	 * @param context <code>FacesContext</code> for the current request
	 * @param component <code>UIComponent</code> whose property is to be set
	 * @param newValue New value of the property on this component
	 *
	 * @exception IllegalArgumentException if component does not
	 * implement ActionSource
	 */
	private static void setActionListenerProperty(FacesContext context, UIComponent component, String newValue) {

		if (newValue != null) {
			if (! (component instanceof ActionSource)) {
				throw new IllegalArgumentException("Component " + component.getClientId(context) + " is no ActionSource");
			}
			else {
				// Only an expression is bound. A literal listener string passes the ActionSource
				// check but sets nothing.
				if (isValueReference(newValue)) {
					((ActionSource) component).setActionListener(context.getApplication().createMethodBinding(newValue, ACTION_LISTENER_ARGS));
				}
			}
		}
	}

	/**
	 * Action binding that always returns the fixed outcome string. It implements StateHolder so
	 * the outcome survives view state saving, and StateHolder needs the public no-argument
	 * constructor to rebuild it.
	 */
	private static class SimpleActionMethodBinding
	    extends MethodBinding
	    implements StateHolder
	{

		private String _outcome = null;

		public SimpleActionMethodBinding() {
		}

		public SimpleActionMethodBinding(String outcome) {
			_outcome = outcome;
		}

		public Object invoke(FacesContext context, Object params[]) throws EvaluationException, MethodNotFoundException {
			return (_outcome);
		}

		public Class getType(FacesContext context) throws MethodNotFoundException {
			return String.class;
		}

		private boolean _transient = false;

		/**
		 * Only the outcome is saved. After restore the transient flag is false.
		 */
		public Object saveState(FacesContext context) {
			return _outcome;
		}

		public void restoreState(FacesContext context, Object state) {
			_outcome = (String) state;
		}

		public boolean isTransient() {
			return _transient;
		}

		public void setTransient(boolean trans) {
			_transient = trans;
		}
	}

}
