/*
 * Abstract rectangular table of double values with row and column labels and optional per-cell
 * descriptions, used as chart data. Subclasses supply the counts, valueAt and the labels. The
 * setters throw "Not Implemented" unless overridden, so models are read-only by default. Shared
 * helpers build aggregates that skip NaN cells, wrap the model in transposed, interpolated or
 * other views, and convert it to XML, HTML or an MxStandardChartModel. Static load and read
 * methods delegate to the database, CSV and XML readers. Wrappers override getBaseModel, so write
 * always serializes the underlying model.
 */
package com.gp.api.model;

import com.gp.api.model.io.MxCsvModelReader;
import com.gp.api.model.io.MxDBModelReader;
import com.gp.api.model.io.MxXmlModelReader;
import com.gp.api.model.io.MxXmlModelWriter;
import com.gp.api.support.MxRuntimeException;
import com.gp.xml.util.XmlInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.text.NumberFormat;
import java.util.ArrayList;

public abstract class MxChartModel extends MxWidgetModel{

    /**
     * Starts at -1, meaning no row is selected, while the column selection starts at 0.
     */
    private int rowSelection = -1;
    private int colSelection = 0;
    
    public abstract int getColCount();
    public abstract int getRowCount();
    public abstract double valueAt(int row, int col);

    /**
     * Final entry point over the abstract valueAt, so callers get the same result whatever the
     * subclass.
     */
    public final double getValueAt(int row, int col){
        return valueAt(row, col);
    }
    
    public void setValueAt(int row, int col, double value){
        throwNotImplementedException();
    }
    
    /**
     * Defaults to the empty string, never null. asStandardModel relies on that when it calls
     * length() on every description.
     */
    public String getDescription(int row, int col){
        return "";
    }
    
    public void setDescription(int row, int col, String value){
        throwNotImplementedException();
    }

    public abstract String getColLabelAt(int col);
    public void setColLabelAt(int col, String value){
        throwNotImplementedException();
    }    

    public abstract String getRowLabelAt(int row);
    public void setRowLabelAt(int row, String value){
        throwNotImplementedException();
    }
    
    /**
      * Used to keep track which value(s) of this model is selected in the graph
      */    
    public int getRowSelection() {
        return rowSelection;
    }

    /**
      * Used to keep track which value(s) of this model is selected in the graph
      */    
    public void setRowSelection(int rowSelection) {
        this.rowSelection = rowSelection;
    }

    /**
      * Used to keep track which value(s) of this model is selected in the graph
      */    
    public int getColSelection() {
        return colSelection;
    }

    /**
      * Used to keep track which value(s) of this model is selected in the graph
      */    
    public void setColSelection(int colSelection) {
        this.colSelection = colSelection;
    }
  
    public final String[] getColLabels() {
        String[] d= new String[getColCount()]; 
        
        for(int i=0;i<d.length;++i){
            d[i]=getColLabelAt(i);
        } 
        return d;
    }
    
    public final String[] getRowLabels() {
        String[] d= new String[getRowCount()]; 
        
        for(int i=0;i<d.length;++i){
            d[i]=getRowLabelAt(i);
        } 
        return d;
    }  
  
    /**
     * Ignores NaN cells. When a row has no columns or only NaN values, the result stays at
     * Double.MAX_VALUE, e.g. {NaN, NaN} gives MAX_VALUE and {4, NaN, 1} gives 1.
     */
    public final double min(int row){      
        double result=Double.MAX_VALUE;
        
        for(int i=0;i<getColCount();++i){        
            double d=valueAt(row,i);             
            
            if(!Double.isNaN(d)){
                if(d<result){
                    result=d;
                } 
            } 
        }
        return result;
    }
    
    /**
     * Mirror of min(row). An empty or all-NaN row returns -Double.MAX_VALUE rather than NaN.
     */
    public final double max(int row){      
        double result=-Double.MAX_VALUE;
        
        for(int i=0;i<getColCount();++i){        
            double d=valueAt(row,i);             
            
            if(!Double.isNaN(d)){
                if(d>result){
                    result=d;
                } 
            } 
        }
        return result;
    }    
    
    /**
     * Takes the minimum of the per-row minimums, so an empty model returns Double.MAX_VALUE, and a
     * row that is all NaN cannot lower the result.
     */
    public final double min(){      
        double result=Double.MAX_VALUE;
        
        for(int i=0;i<getRowCount();++i){
            result=Math.min(result,min(i));
        } 
                
        return result;
    }

    public final double max(){      
        double result=-Double.MAX_VALUE;
        
        for(int i=0;i<getRowCount();++i){
            result=Math.max(result,max(i));
        } 
                
        return result;
    }    
  
    /**
     * Adds absolute values and skips NaN, e.g. a row of {3, -2, NaN} sums to 5. That gives the
     * row's total magnitude rather than its algebraic sum.
     */
    public final double sum(int row){      
        double result=0;
        
        for(int i=0;i<getColCount();++i){
            double d=valueAt(row,i);
            if(!Double.isNaN(d)){
                result+=Math.abs(d);
            } 
        } 
                
        return result;
    }
  
    /**
     * Returns a new wrapper over this model on each call; it is not cached.
     */
    public MxChartModel getTransposed(){
        return new MxReversedChartModel(this);
    }
    
    public MxChartModel getInterpolated() {
        return new MxInterpolatedChartModel(this);
    }
    
    /** 
      * @return this model unless the model is a wrapper of some other model, in which 
      * case the wrapped model is returned.
      */
    public MxChartModel getBaseModel() {
        return this;
    }
    
    public int getFirstRowIndex() {
        return 0;    
    }

    private void throwNotImplementedException(){
        throw new RuntimeException("Not Implemented");
    }

    /**
     * The transpose flag reaches the database reader as the int 1 or 0.
     */
    public static MxStandardChartModel load(final Connection con, final String query, 
            boolean interpolate, boolean transpose){
        return MxDBModelReader.load(con, query, transpose ? 1 : 0, interpolate);
    }
    
    public static MxStandardChartModel load(final Connection conn, final String query, 
            final String keyColName){
        return MxDBModelReader.load(conn, query, keyColName);
    }

    /**
     * The interpolate flag reaches the CSV reader as the int 1 or 0, and no number format is
     * given.
     */
    public static MxStandardChartModel load(final Reader reader, final char columnSep,
            final char quoteStyle, final boolean hasHeader, final boolean hasRowLegend, boolean interpolate){
        return MxCsvModelReader.load(reader, columnSep, quoteStyle, hasHeader, hasRowLegend, interpolate ? 1 : 0, null);
    }
    
    public static MxStandardChartModel load(final String fileName, final String charset){
        return MxCsvModelReader.load(fileName, charset, null);
    }

    
    public static MxStandardChartModel load(final String fileName, final String charset, NumberFormat format){
        return MxCsvModelReader.load(fileName, charset, format);
    }
    
    /**
     * A null encoding decodes the bytes with the platform default charset; otherwise the named
     * charset is used. Both IO failures are rethrown unchecked.
     */
    public String toXML(final boolean newLines, String defaultEncoding){
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            write(buf, newLines, defaultEncoding);
            return defaultEncoding == null ? buf.toString() : buf.toString(defaultEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new MxRuntimeException(e);
        } catch (IOException e) {
            throw new MxRuntimeException(e);
        } 
    }
    
    public String toXML(final String defaultEncoding){
        return toXML(false, defaultEncoding);
    }
    
    public static MxStandardChartModel read(final XmlInputStream xin, String defaultEncoding) {
        return MxXmlModelReader.read(xin, defaultEncoding, null);
    }

    public static MxStandardChartModel read(final XmlInputStream xin, String defaultEncoding, NumberFormat fmt) {
        return MxXmlModelReader.read(xin, defaultEncoding, fmt);
    }
        
    /**
     * Serializes getBaseModel rather than this, so a wrapper such as a clipped view writes its
     * whole underlying model, not just the rows it shows.
     */
    public void write(final OutputStream stream, final boolean nice, String defaultEncoding) throws IOException{
        MxXmlModelWriter.write(getBaseModel(), stream, nice, defaultEncoding);
    }    

    public static MxStandardChartModel fromXML(final String intf, final String defaultEncoding){
        return read(new XmlInputStream(new StringReader(intf)), defaultEncoding);
    }

    public MxWidgetModel newInstance(String data, final String defaultEncoding){
        return fromXML(data, defaultEncoding);
    }
    
    /**
     * Builds a table with an empty corner cell, one header cell per column label and then one row
     * per model row. NaN cells become a non-breaking space so the empty cell still renders.
     */
    public String toHtml() {
        StringBuffer buf = new StringBuffer();
        buf.append("<TABLE border=1 cellpadding=3 cellspacing=1>");
        buf.append("<TR>");
        buf.append("<TH>&nbsp;</TH>");
        
        for(int col = 0; col < getColCount(); col++) {
            buf.append("<TH>").append(getColLabelAt(col)).append("</TH>");
        }
        
        buf.append("</TR>");
        
        for(int row = 0; row < getRowCount(); row++) {
            buf.append("<TR>");
            buf.append("<TD>").append(getRowLabelAt(row)).append("</TD>");
            
            for(int col = 0; col < getColCount(); col++) {
                buf.append("<TD align=right>");
                double val = valueAt(row, col);
                buf.append(Double.isNaN(val) ? "&nbsp;" : Double.toString(val));
                buf.append("</TD>");
            }
            
            buf.append("</TR>");
        }
        
        buf.append("</TABLE>");
        
        return buf.toString();        
    }
    
    /**
     * Returns this only when the class is exactly MxStandardChartModel; any subclass or wrapper is
     * copied into a new standard model.
     */
    public MxStandardChartModel asStandardModel() {
        if(getClass()==MxStandardChartModel.class){
            return (MxStandardChartModel)this;
        }

        ArrayList rowLabels=new ArrayList();
        ArrayList colLabels=new ArrayList();
        
        for(int i=0;i<getRowCount();++i){
            rowLabels.add(getRowLabelAt(i));
        }

        for(int i=0;i<getColCount();++i){
            colLabels.add(getColLabelAt(i));
        }
        
        double[] values=new double[rowLabels.size()*colLabels.size()];
        boolean hasDescription=false;        
        String[] descrip=new String[values.length];
        
        for(int row=0;row<rowLabels.size();++row){
            for(int col=0;col<colLabels.size();++col){
                // Values are stored row-major, e.g. with 3 columns, row 1 col 2 lands at index
                // 1*3+2 = 5.
                int index=row*colLabels.size()+col;
                values[index]=getValueAt(row, col);
                descrip[index]=getDescription(row, col);
                
                if(descrip[index].length()!=0){
                    hasDescription=true;
                }
            }
        }
        
        // if no description get created then save memory by not using the array
        return new MxStandardChartModel(rowLabels, colLabels, 
            values, hasDescription ? descrip : null);            
    }    

}
