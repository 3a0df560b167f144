package com.gp.api.styles;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.chart.MxColorMapStyle;
import com.gp.api.styles.chart.MxDialChartStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxGanttStyle;
import com.gp.api.styles.chart.MxGradientMapStyle;
import com.gp.api.styles.chart.MxLevelChartStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.api.styles.chart.MxRadarChartStyle;
import com.gp.api.styles.chart.MxSlideStyle;
import com.gp.api.styles.chart.MxStatisticalChartStyle;
import com.gp.api.styles.chart.MxTableChartStyle;
import com.gp.api.styles.chart.MxTreeStyle;
import com.gp.api.styles.support.MxPatternFormatter;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.MxWidget;
import com.gp.client.license.MxLicenseKey;
import com.gp.xml.XmlReader;
import com.gp.xml.XmlWriter;
import com.gp.xml.util.XmlInputStream;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The abstract base class for all the component styles. It defines the visual
 * characteristics of different types of chart. By
 * setting various attributes of this class, you can change the way a component
 * is displayed. MxWidgetStyle also provides methods to create chart components
 * when a style is created and to create style when the root tag in the style XML
 * is provided.
 * 
 */

public abstract class MxWidgetStyle extends MxTextStyle {
    
    /** The pattern formatter*/
    public final transient MxPatternFormatter pf = new MxPatternFormatter(this);
    
    /** Specify the title settings. */
    public MxTitleStyle title = new MxTitleStyle();

    /** Specifies the background settings*/
    public MxBackgroundStyle background = new MxBackgroundStyle();

    /** Defines the decoration settings. */
    public MxDecorationStyle decoration = new MxDecorationStyle();

    /** Defines the popup settings. */
    public MxPopupStyle popup = new MxPopupStyle();

    /** Defines the paint settings. */
    public MxPaintStyle paint = new MxPaintStyle();
    
    /** Defines the insets. */    
    public MxInsetStyle insets = new MxInsetStyle();

    /** Specifies the alternate text of the component. */    
    public String altText;
    
    /**
     * Holds one prototype instance per style type; it stays null until init() fills it, and the
     * filled list is never replaced after that.
     */
    private static List registry;

    /** Creates an instance of MxWidgetStyle*/
    public MxWidgetStyle() {
        // Every style begins with an 11 point plain Arial font and black text. Subclasses may
        // change these after super() returns.
        font = new Font("Arial", Font.PLAIN, 11);
        foreground = Color.black;
    }

    /**
     * Double-checked lazy setup. The first check skips locking once the registry exists, and the
     * second check inside the lock stops two threads from both building it.
     */
    private static void init() {
        if (registry != null)
            return;
        // The lock is the MxWidgetStyle Class object, so every caller synchronizes on the same
        // monitor.
        Class lock = MxWidgetStyle.class;
        synchronized (lock) {
            if (registry != null)
                return;
            // A synchronized list, so defineStyle can add entries while other threads iterate in
            // newInstance.
            List r = Collections.synchronizedList(new ArrayList());
            try {
                // The repository decides which chart styles exist. If it throws, whatever it
                // already added is discarded and the built-in set below is used.
                MxResourceRepository.injectChartStyles(r);
            } catch (Exception e) {
                e.printStackTrace();
                r.clear();
                r.add(new MxFrameChartStyle());
                r.add(new MxPieChartStyle());
                r.add(new MxRadarChartStyle());
                r.add(new MxDialChartStyle());
                r.add(new MxSlideStyle());
                r.add(new MxStatisticalChartStyle());
                r.add(new MxTreeStyle());
                r.add(new MxGanttStyle());
                r.add(new MxTableChartStyle());
                r.add(new MxColorMapStyle());
                r.add(new MxGradientMapStyle());
                r.add(new MxLevelChartStyle());
            }
            // Assigned only after the list is complete, so code taking the unlocked fast path
            // never sees a half-filled registry.
            registry = r;
        }
    }

    /**
     * Adds the style object to the registry of available styles.
     * @param style
     * The style which has to be added to the registry.
     */
    public static void defineStyle(MxWidgetStyle style) {
        // Makes sure the built-in styles are loaded before the new one is appended. Adding the
        // same style again leaves a duplicate entry.
        init();
        registry.add(style);
    }

    /**
     * Returns the live registry, not a copy, so changes made by the caller also change what
     * newInstance can find.
     */
    public static List getAvailableStyles() {
        if (registry == null)
            init();
        return registry;
    }

    /**
     * Morphs another style into this style object. The nearest common parent
     * class of both styles is determined, and all its public fields are copied
     * from <code>style</code> into this object.
     * 
     * @param style
     *            the style which is to be morphed to this style object.
     */
    public void morphInto(MxWidgetStyle style) {
        try {
            // Only the public fields declared by the nearest shared ancestor are copied. Fields
            // that exist only in one subclass are left as they are.
            copy(style, findCommonParent(this.getClass(), style.getClass()).getFields());
        } catch (IllegalAccessException e) {
            throw new MxRuntimeException(e);
        } catch (InstantiationException e) {
            throw new MxRuntimeException(e);
        }
    }

    /**
     * First moves the deeper class upward until both sit at the same distance from Object, then
     * moves both upward together until they meet. Example: for depths 5 and 3, two steps on the
     * first class, then lockstep.
     */
    private static Class findCommonParent(Class class1, Class class2) {
        int l1 = lengthToObject(class1);
        int l2 = lengthToObject(class2);
        while (l1 > l2) {
            class1 = class1.getSuperclass();
            --l1;
        }
        while (l1 < l2) {
            class2 = class2.getSuperclass();
            --l2;
        }
        while (class1 != class2) {
            class1 = class1.getSuperclass();
            class2 = class2.getSuperclass();
        }
        return class1;
    }

    /**
     * Counts superclass steps until Object is reached, so Object gives 0. A direct subclass of
     * Object gives 1.
     */
    private static int lengthToObject(Class c) {
        int l = 0;
        while (c != Object.class) {
            l++;
            c = c.getSuperclass();
        }
        return l;
    }

    /**
     * Returns the root tag to be used in the XML for this style. For each
     * MxWidgetStyle, a root tag is defined, so that when the styles are defined
     * using XML, the type of style which needs to be created can be determined
     * using the root tag.
     * 
     * @return the root tag of the style
     */
    public abstract String getRootTag();
    
    
    /**
     * Creates the widget for this style. newComponent then attaches this style to it.
     */
    protected abstract MxWidget createInstance(MxLicenseKey license)
            throws IllegalAccessException, InstantiationException;

    /**
     * Returns the popup font if set, otherwise the basic font.
     * 
     * @return Font the popup font(if <code>popup.font</code> is not null)
     *         otherwise the basic font
     */
    public Font getPopupFont() {
        return popup.font != null ? popup.font : font;
    }

    /**
     * Reads the style from an InputStream
     * 
     * @param inputStream
     *            an InputStream object
     * @return returns the MxWidgetStyle object
     */
    public static MxWidgetStyle read(InputStream inputStream, String charset) {
        return read(new XmlInputStream(inputStream), charset);
    }

    /**
     * Reads style from an XML from a text
     * 
     * @param text
     *            a String containing the style in XML
     * @return the MxWidgetStyle object
     */
    public static MxWidgetStyle read(String text, String charset) {
        return read(new XmlInputStream(new StringReader(text)), charset);
    }

    public static MxWidgetStyle read(XmlInputStream inputStream, String charset) {
        return (MxWidgetStyle) XmlReader.ComponentStyleReader.read(inputStream, charset);
    }

    public void readInto(XmlInputStream inputStream, String charset) {
        XmlReader.parseInto(inputStream, this, charset);
    }

    
    /**
     * Generates an XML String using this style
     * 
     * @param charSet charSet
     * @param writeDefaultValues specifies whether default values are written in the resulting XML.
     * @return an XML String representing this style
     */
    public String toXML(String charSet, boolean writeDefaultValues) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fresh default instance with the same root tag is passed along, so the writer has a
        // reference for default values, which matters when writeDefaultValues is false.
        XmlWriter.forWidget(this, writeDefaultValues, newInstance(getRootTag()), null, charSet).write(out);
        try {
            // A null charset decodes with the platform default encoding. An unknown charset is
            // wrapped and thrown unchecked.
            return charSet == null ? out.toString() : out.toString(charSet);
        } catch (UnsupportedEncodingException e) {
            throw new MxRuntimeException(e);
        }
    }

    /**
     * Generates an XML String using this style
     * 
     * @return an XML String representing this style
     */
    public String toXML() {
        // Uses the platform default charset and writes every value, defaults included.
        return toXML(null, true);
    }
    
    /**For a particular root tag, an object of MxWidgetStyle is created*/ 
       
    public static MxWidgetStyle newInstance(String rootTag) {
        // Root tags are matched case-insensitively, and the first registered match wins. The
        // result is a new instance created with the no-arg constructor of that class, never the
        // prototype in the registry.
        init();
        for (int i = 0; i < registry.size(); i++) {
            MxWidgetStyle style = (MxWidgetStyle) registry.get(i);
            if (style.getRootTag().equalsIgnoreCase(rootTag)) {
                try {
                    return (MxWidgetStyle) style.getClass().newInstance();
                } catch (Exception e) {
                    throw new MxRuntimeException(e);
                }
            }
        }
        // Thrown when no registered style has this root tag.
        throw MxResourceRepository.runtimeException("%Error.Invalid.StyleType", "Invalid style type: %", rootTag);
    }

    public final MxWidget newComponent(MxLicenseKey license) {
        try {
            MxWidget w = createInstance(license);
            // The style is attached by reference, not copied, so later changes to this style reach
            // the widget.
            w.style = this;
            return w;
        } catch (InstantiationException e) {
            throw new MxRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new MxRuntimeException(e);
        }
    }
    
    /**
     * For getting the name of the component's style.
     * 
     * @return The appropriate name of the style.
     */
    public String getStyleName() {
        // Turns a camel-case root tag into words. Example: "pieChart" becomes "Pie chart". An
        // empty root tag makes charAt(0) throw.
        String name = getRootTag();
        StringBuffer sb = new StringBuffer();
        sb.append(Character.toUpperCase(name.charAt(0)));
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c))
                sb.append(' ').append(Character.toLowerCase(c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
    
    /**
     * Default animation timing. Subclasses may override it.
     */
    public int getFrameRate() {
        return 16;
    }
    
    public int getFrameCount() {
        return 25;
    }

    public String getUserAction(MxWidgetModel model, int series, int category, Format labelFormat) {
        return "";
    }
    
    public abstract void setUserAction(String action);

    public String getUserTarget(MxWidgetModel model, int series, int category) {
        return "";
    }
    
    public abstract void setUserTarget(String target);

    public String getTags(MxWidgetModel model, int series, int category, Format labelFormat, String dataSetTitle, String toolTipDelimiter) {
        return "";
    }
    
    public String toString() {
        return getStyleName();
    }
    
    /**
      * Returns chart style name
      * This method is used as method to get a localized value for style name
      */    
     public String toLocalizedString() {
         // The lookup key is "%ChartStyle." followed by the root tag. getStyleName() serves as the
         // fallback text, and also as the result when localization is off.
         return MxResourceRepository.isLocalized() ? MxResourceRepository.getLocalString(new StringBuffer().append("%ChartStyle.").append(getRootTag()).toString(), toString()) : toString();
     }
}
