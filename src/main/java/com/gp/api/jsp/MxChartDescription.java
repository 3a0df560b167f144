package com.gp.api.jsp;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.model.io.MxCsvModelReader;
import com.gp.api.styles.MxPopupStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.MxWidget;
import com.gp.image.server.IcQueryString;
import com.gp.util.MxEncoder;
import com.gp.xml.util.XmlInputStream;

import java.sql.Connection;
import java.text.NumberFormat;
import java.util.Enumeration;

/**
 * Configuration for rendering a chart image
 */
public class MxChartDescription {
	
	/**
	 * Server properties containing license and configuration details
	 */
	public final MxServerProperties properties;

	/**
	 * MxChartModel xml
	 */
	public String model = new String();

	/**
	 * MxWidgetStyle xml
	 */
	public String style = new String();
	
	/**
	 * Image type: PNG, GIF or JPEG
	 */
	public String type = "PNG";

	/**
	 * Largest width and height that a query string may ask for
	 */
	public static final int MAXSIZE = 4000;

	/**
	 * Image width
	 */
	public int width = 300;
	
	/**
	 * Image height
	 */
	public int height = 300;

	/**
	 * Row selector
	 */
	public int rsel = -1;
	
	/**
	 * Column selector
	 */
	public int csel = -1;
	
	/**
	 * Percent of size of previous frame(from 1 to 1000)
	 * Default value = 100
	 */
	public int ratio = 100;

	/**
	 * If value is "true" disable cache for this image
	 * Default value - false
	 */
	public boolean no_cache = false;

	/**
	 * If value is "true" when the image is automatically embedded into html code
	 * This affects only on getImageTag method
	 * Default value - false
	 */
	public boolean html = false;

	// counter of copies to make a unique ID for each each copy
	private static long _uniqueID = 1;
	private long uniqueID;

	/**
	 * Options constructor
	 */
	public MxChartDescription(MxServerProperties properties) {
		this.properties = properties;
		this.type            = properties.image;
	}

	/**
	 * Fill this instance by data with given assigned strings
	 * if qs is not defined then default values are used
	 * Example - "width=150&height=120"
	 * xcnt and xstl should be already URL encoded
	 */
	public void fromString(String qs) {
		if (qs != null) {
			fromQueryString(new IcQueryString(qs));
		}
	}

	/**
	 * Return this ImageSpec as assigned string
	 * non default options only
	 * xcnt and xstl will be URL encoded
	 */
	public String asString() {
		StringBuffer sb = new StringBuffer();
		sb.append("type=").append(type);
		if (width != 300) sb.append("&width=").append(width);
		if (height != 300) sb.append("&height=").append(height);
		if (model.length() != 0) sb.append("&xcnt=").append(MxEncoder.encode(model));
		if (style.length() != 0) sb.append("&xstl=").append(MxEncoder.encode(style));
		if (rsel != -1) sb.append("&rsel=").append(rsel);
		if (csel != -1) sb.append("&csel=").append(csel);
		if (ratio != 100) sb.append("&ratio=").append(ratio);
		if (no_cache) sb.append("&no_cache=true");
		if (html) sb.append("&html=true");
		return(sb.toString());
	}

	/**
	 * Fill this instance using the substitution query string qs
	 * if key does not exist the current default value of option is used
	 * keys are NOT case sensitive
	 * Example - "?width=150&height=120"
	 * xcnt and xstl should be already URL encoded
	 */
	public void fromQueryString(IcQueryString qs) {
		Enumeration enumeration = qs.keys();
		while (enumeration.hasMoreElements()) {
			String key = enumeration.nextElement().toString();
			String val = qs.get(key);
			if (key.equalsIgnoreCase("width"))           width               = Math.min(MAXSIZE, Integer.parseInt(val));
			if (key.equalsIgnoreCase("height"))          height              = Math.min(MAXSIZE, Integer.parseInt(val));
			if (key.equalsIgnoreCase("xcnt"))            model = val;
			if (key.equalsIgnoreCase("xstl"))   	      style = val;
			if (key.equalsIgnoreCase("type"))            type                = val;
			if (key.equalsIgnoreCase("rsel"))            rsel                = Integer.parseInt(val);
			if (key.equalsIgnoreCase("csel"))            csel                = Integer.parseInt(val);
			if (key.equalsIgnoreCase("ratio"))           ratio               = Math.min(1000, Math.max(1, Integer.parseInt(val)));
			if (key.equalsIgnoreCase("no_cache"))        no_cache            = val.equalsIgnoreCase("true");
			if (key.equalsIgnoreCase("html"))            html                = val.equalsIgnoreCase("true");
		}
	}

	public boolean equals(Object object) {
		return this == object || object instanceof MxChartDescription && equalsTo((MxChartDescription)object);
	}

	public MxChartDescription unique() {
		MxChartDescription spec = copy();
		spec.uniqueID = _uniqueID++;
		if (spec.uniqueID == uniqueID) spec.uniqueID = _uniqueID++;  // never reuse this instance's id
		return spec;
	}

	public MxChartDescription copy() {
		MxChartDescription result = new MxChartDescription(properties);
        result.width = width;
        result.height = height;
        result.type = type;
        result.model = model;
        result.style = style;
        result.rsel = rsel;
        result.csel = csel;
        result.ratio = ratio;
        result.html = html;
        result.no_cache = no_cache;
		return result;
	}

	public int hashCode() {
		return model.hashCode() |
			   style.hashCode() |
			   type.hashCode() |
			   width |
			   height |
			   rsel |
			   csel |
			   ratio |
			   (no_cache ? 1231 : 1237) |
			   (html ? 1231 : 1237) |
			   (int)uniqueID;
	}
	
	// check if other equals this
	private boolean equalsTo(MxChartDescription other) {
		return  model.equals(other.model) &&
			    style.equals(other.style) &&
				type.equals(other.type) &&
				width == other.width &&
				height == other.height &&
				rsel == other.rsel &&
				csel == other.csel &&
				ratio == other.ratio &&
				no_cache == other.no_cache &&
				html == other.html &&
				uniqueID == other.uniqueID;
	}
	
	/**
	 * Load xml styles
	 */
	public void loadStyles(String xcnt) {
		MxWidgetStyle component = MxWidgetStyle.read(new XmlInputStream(xcnt), properties.getXmlParser());
		this.style = component.toXML();
	}
	
	/**
	 * Load xml data
	 */
	public void linkTo(String xstl) {
		MxChartModel dataModel = MxChartModel.read(new XmlInputStream(xstl), properties.getXmlParser());
	    this.model = dataModel.toXML();
	}
	
	/**
	 * Load data from a database in direct grid mode
	 */
	public void linkTo(Connection connection, String tableName, boolean rowView, boolean ignoreCaseFieldNames) {
		checkProfessional();
		MxChartModel dataModel = MxChartModel.load(connection, tableName, rowView, ignoreCaseFieldNames);
		this.model = dataModel.toXML();
	}
	
	/**
	 * Load data from a database using custom SQL query
	 */

	public void linkTo(Connection connection, String sqlQuery, String type) {
		checkProfessional();
		MxChartModel dataModel = MxChartModel.load(connection, sqlQuery, type);
		this.model = dataModel.toXML();
	}

	public void linkTo(String encoding, char separatorChar, char qualifierChar, boolean detectDataType, boolean rowView, boolean ignoreExtraSeparator, String path) {
		checkProfessional();
		MxChartModel dataModel = MxChartModel.load(MxCsvModelReader.newReader(encoding, path), separatorChar, qualifierChar, detectDataType, ignoreExtraSeparator, rowView);
		this.model = dataModel.toXML();
	}
	
	/**
	 * Load csv model
	 */
	public static MxChartModel load(String path, String encoding) {
		return MxCsvModelReader.load(path, encoding, null);
	}

	/**
	 * Load csv model
	 */
	public static MxChartModel load(String path, String encoding, NumberFormat numberFormat) {
		return MxCsvModelReader.load(path, encoding, numberFormat);
	}

	/**
	 * Create WidgetComponent
	 * @return MxWidget
	 */
	public MxWidget newComponent() {

		MxWidgetStyle style = null;
		if (this.style == null || this.style.length() == 0) {
			style = new MxFrameChartStyle();
		}
		else {
			style = MxWidgetStyle.read(this.style, properties.getXmlParser());
		}

		if (properties.getLicense() != null && properties.getLicense().isProfessional()) {
			style.popup.showOn = MxPopupStyle.Popup.DISABLED;
			if (style instanceof MxChartStyle) {
				((MxChartStyle)style).elements.action = "";
			}
		}

		MxWidget widget = style.newComponent(properties.getLicense());
		if (this.model != null && this.model.length() != 0) {
		    widget.setModel(widget.getModel().newInstance(this.model, properties.getXmlParser()));
		}
		else {
			widget.setModel(new MxSampleChartModel());
		}

		widget.setBounds(0, 0, this.width, this.height);

		return widget;
	}

	private void checkProfessional() {

	}
}
