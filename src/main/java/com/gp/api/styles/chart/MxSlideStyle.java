package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.client.MxWidget;
import com.gp.client.chart.MxSlide;
import com.gp.client.license.MxLicenseKey;

/**
 * <B>MxSlideStyle</B> holds the style of slide widgets: a title and a legend with one entry
 * per column of the model, filled like the chart elements, without a chart body.
 */
public class MxSlideStyle extends MxChartStyle {

    /**
     * Tag of the root element of this style in XML.
     */
    public String getRootTag() { return "slide"; }

    public MxWidget createInstance(MxLicenseKey key) throws IllegalAccessException, InstantiationException {
        return new MxSlide(key);
    }

    /**
     * A slide has no chart body; its widget lays out and draws the legend itself.
     */
    public Class getImplClass(MxChartModel model) {
        // Null for every model: a slide has no chart body class.
        return null;
    }

}
