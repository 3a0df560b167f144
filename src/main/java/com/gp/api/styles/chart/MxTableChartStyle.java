/*
 * Describes a widget that shows chart data as a table. createInstance builds an MxTable, and the
 * table field carries its layout and decoration. getUserAction and getTags turn a text template
 * into cell-specific text by expanding it with the model, the row and column indices and a format.
 * getUserTarget returns the stored target unchanged.
 */
package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxText;
import com.gp.client.MxWidget;
import com.gp.client.chart.MxTable;
import com.gp.client.license.MxLicenseKey;

import java.text.Format;

/**
 * Render a collection of chart data sets as a table.
 */
public class  MxTableChartStyle extends MxWidgetStyle {
    
    public String getRootTag() { return "table"; }
    
    public MxWidget createInstance(MxLicenseKey key) 
    throws IllegalAccessException, InstantiationException { 
        return new MxTable(key); 
    }    

    /* Table attributes */
    
    public MxTableStyle table;
    
    public MxText.CData annotation;
    
    /* clickability */
    
    public String action;
    
    public String target;
    
    /**
     * A null action gives null. Otherwise the model must be an MxChartModel, or the cast throws
     * ClassCastException, and the last two expansion arguments are empty strings.
     */
    public String getUserAction(MxWidgetModel model, int i, int j, Format f) { 
        
        return (action == null) ?
            null : 
            pf.expand(action, (MxChartModel) model, i, j, f, "", ""); 
        
    }
    
    public String getUserTarget(MxWidgetModel model, int i, int j) { 
        
        return target; 
        
    }
    
    /**
     * A defined annotation wins. Otherwise the template follows the row count: 0 rows give an
     * empty string, 1 row gives column and value lines, and 3 rows add a leading row line. The
     * cast to MxChartModel happens only on that fallback path.
     */
    public String getTags(MxWidgetModel m_, int i, int j, Format f, String l_hr, String r_hr) {
        
        String s = null;
        
        if(annotation != null && annotation.isDefined()) 
            s = annotation.toString();
        
        if(s == null) {
            
            MxChartModel model = (MxChartModel) m_; 
            
            int m = model.getRowCount();
            
            s = (m == 0) ?
                new String() :
                (m == 1) ?
                    "$(colTitle)\t$(colLabel)\n$(valueTitle)\t$(value)" :
                    "$(rowTitle)\t$(rowLabel)\n$(colTitle)\t$(colLabel)\n$(valueTitle)\t$(value)";
            
        }
        
        return pf.expand(s, m_, i, j, f, l_hr, r_hr);
        
   }
    
    public void setUserAction(String s) { action = s; }
    
    public void setUserTarget(String t) { target = t; }
    
    public MxTableChartStyle() {
        
        this.action = null;
        
        this.target = null;
        
        this.table = new MxTableStyle(); 
        
        this.annotation = new MxText.CData();
    }
    
}
