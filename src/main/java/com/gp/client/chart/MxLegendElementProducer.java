package com.gp.client.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxMarkerStyle;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.api.styles.chart.MxRadarChartStyle;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.text.legend.MxLegendElement;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * a legend element producer
 * given a charts model and style, produce a list of one or more plot element items
 * that can be used to compute legends
 */

public class MxLegendElementProducer {
	//----------------------------------------------------------------
	/**
	 * return a list of tagged shapes for the given pie chart
	 */
	
	public static MxLegendElement[] getLegendElementsPie(MxChartStyle style, MxChartModel mdl) {
		// no elements, leave
		
		if (mdl.getRowCount() == 0)
			return null;
		
		// fetch stuff
		
		NumberFormat nf = ((MxPieChartStyle) style).axis.labelFormat.getNumberFormat();
	
		// construct elements
		
		MxLegendElement retval[] = new MxLegendElement[mdl.getColCount()];
		
		// One entry per column, since a pie shows each column as a slice.
		for (int i = 0; i < retval.length; i++) {
			// Row -1 marks an action or target that refers to the whole column rather than a
			// single cell.
			String _action = style.getUserAction(mdl, -1, i, null);
			String _target = style.getUserTarget(mdl, -1, i);
			MxLegendElement element = new MxLegendElement(_action, _target);
			// Row 0 is used as the sample row when expanding a text template.
			setText(element, style, mdl, mdl.getColLabelAt(i), nf, 0, i);
			element.setTagFillStyle(style.getFillStyle(i, 0));
			retval[i] = element;
		}
		
		return retval;
	}

	/**
	 * A nonempty legend text template is expanded for this cell; otherwise the plain label is
	 * shown.
	 */
	private static void setText(MxLegendElement element, 
	MxChartStyle style, MxChartModel mdl, 
		String defaultText, NumberFormat nf, int row, int col) {
		String s = style.legend.text.value;

		if (s != null && s.length() != 0)
			element.setText(style.expand(s, mdl, row, col, nf));
		else
			element.setText(defaultText);
	}
	
	//----------------------------------------------------------------
	/**
	 * return a list of plain tagged shapes for the given bar chart
	 */
	
	public static MxLegendElement[] getRowLegendElementsPlain(MxChartStyle style, MxChartModel mdl) {
		// no elements, leave
		
		if (mdl.getRowCount() == 0)
			return null;
	
		// construct elements
		
		MxLegendElement retval[] = new MxLegendElement[mdl.getRowCount()];
		
		for (int i = 0; i < retval.length; i++) {
			String _action = style.getUserAction(mdl, i, -1, null);
			String _target = style.getUserTarget(mdl, i, -1);
			MxLegendElement element = new MxLegendElement(_action, _target);
			element.setText(mdl.getRowLabelAt(i));
			// Plain legends color by position from the element palette instead of a per-cell fill
			// style.
			element.setTagFillStyle(new MxFillStyleSolid(style.elements.getColorAt(style.paint, i)));
			retval[i] = element;
		}
		
		return retval;
	}

	/**
	 * return a list of plain tagged shapes for the given bar chart
	 */
	
	public static MxLegendElement[] getColLegendElementsPlain(MxChartStyle style, MxChartModel mdl) {
		// no elements, leave
		
		if (mdl.getColCount() == 0)
			return null;
	
		// construct elements
		
		MxLegendElement retval[] = new MxLegendElement[mdl.getColCount()];
		
		for (int i = 0; i < retval.length; i++) {
			String _action = style.getUserAction(mdl, -1, i, null);
			String _target = style.getUserTarget(mdl, -1, i);
			MxLegendElement element = new MxLegendElement(_action, _target);
			element.setText(mdl.getColLabelAt(i));
			element.setTagFillStyle(new MxFillStyleSolid(style.elements.getColorAt(style.paint, i)));
			retval[i] = element;
		}
		
		return retval;
	}

	/**
	 * return a list of tagged shapes for the given bar chart
	 */
	
	public static MxLegendElement[] getRowLegendElementsFrame(MxFrameChartStyle style, MxChartModel mdl) {
		// no elements, leave
		
		if (mdl.getRowCount() == 0)
			return null;
	
		// fetch stuff
		
		NumberFormat nf = style.yAxis.labelFormat.getNumberFormat();
		
		// construct elements
		
		ArrayList al = new ArrayList();
		
		// The counter is advanced by each shape's required rows, so shapes spanning several rows
		// produce only one legend entry.
		for (int i = 0; i < mdl.getRowCount(); ) {
			String _action = style.getUserAction(mdl, i, -1, null);
			String _target = style.getUserTarget(mdl, i, -1);
			MxLegendElement element = new MxLegendElement(_action, _target);
			MxMarkerStyle markerStyle = getMarker(style, i);

			if (markerStyle != null)
				element.setMarker(markerStyle);
			
			// Column 0 is the sample cell used when expanding templates for a row entry.
			setText(element, style, mdl, mdl.getRowLabelAt(i), nf, i, 0);
			element.setTagFillStyle(style.elements.getFillStyle(style.paint, i, 0));
			al.add(element);

			// A shape that reported zero required rows would keep this loop from advancing.
			i += style.elements.getShapeAt(i).getRequiredRows();
		}
		
		return (MxLegendElement[]) al.toArray(
			new MxLegendElement[al.size()]);
	}

	/**
	 * return a list of tagged shapes for the given bar chart
	 */
	
	public static MxLegendElement[] getColLegendElementsFrame(MxFrameChartStyle style, MxChartModel mdl) {
		// no elements, leave
		
		if (mdl.getColCount() == 0)
			return null;
	
		// Columns use the y-axis format too, since the values they hold are plotted on that axis.
		NumberFormat nf = style.yAxis.labelFormat.getNumberFormat();

		// construct elements
		
		MxLegendElement retval[] = new MxLegendElement[mdl.getColCount()];
		
		for (int i = 0; i < retval.length; i++) {
			String _action = style.getUserAction(mdl, -1, i, null);
			String _target = style.getUserTarget(mdl, -1, i);
			MxLegendElement element = new MxLegendElement(_action, _target);
			setText(element, style, mdl, mdl.getColLabelAt(i), nf, 0, i);
			element.setTagFillStyle(style.elements.getFillStyle(style.paint, 0, i));
			retval[i] = element;
		}
		
		return retval;
	}
	
	//----------------------------------------------------------------
	/**
	 * retrieve the requested marker for the given row
	 */
	
	private static MxMarkerStyle getMarker(MxFrameChartStyle style, int row) {
		// if use markers is not set, return without using

		if (style.legend.useMarkers == false)
			return null;
		
		// if the data set's shape does not support markers, leave

		if (style.elements.getShapeAt(row).supportsMarkers() == false)
			return null;
		
		// return the marker
		
		MxMarkerStyle retval = style.elements.getMarker(row);
		
		// A marker of type NONE is treated as absent, so the legend shows no empty marker slot.
		if (retval == null || retval.type == MxMarkerStyle.Marker.NONE)
			return null;
		
		return retval;
	}

	//----------------------------------------------------------------
	/**
	 * return a list of tagged shapes for the given slide chart
	 */
	
	public static MxLegendElement[] getSlideLegendElementsFrame(MxChartStyle style, MxChartModel mdl) {
		// no elements, leave
		
		if (mdl.getColCount() == 0)
			return null;
	
		// construct elements
		
		MxLegendElement retval[] = new MxLegendElement[mdl.getColCount()];
		
		// Slide legends use one entry per column, each filled with the style for its column index
		// in the row position.
		for (int i = 0; i < retval.length; i++) {
			String _action = style.getUserAction(mdl, -1, i, null);
			String _target = style.getUserTarget(mdl, -1, i);
			MxLegendElement element = new MxLegendElement(_action, _target);
			element.setText(mdl.getColLabelAt(i));
			element.setTagFillStyle(style.elements.getFillStyle(style.paint, i, 0));
			retval[i] = element;
		}
		
		return retval;
	}

	//----------------------------------------------------------------
	/**
	 * return a list of tagged shapes for the given radar chart
	 */
	
	public static MxLegendElement[] getRowLegendElementsRadar(MxRadarChartStyle style, MxChartModel mdl) {
		// no elements, leave
		
		if (mdl.getRowCount() == 0)
			return null;
	
		// fetch stuff
		
		NumberFormat nf = style.axis.labelFormat.getNumberFormat();
		
		// construct elements
		
		ArrayList al = new ArrayList();

		// Rows are stepped by required rows just as in the frame chart.
		for (int i = 0; i < mdl.getRowCount(); ) {
			String _action = style.getUserAction(mdl, i, -1, null);
			String _target = style.getUserTarget(mdl, i, -1);
			MxLegendElement element = new MxLegendElement(_action, _target);
			MxMarkerStyle markerStyle = getMarker(style, i);
			
			if (markerStyle != null) {
				element.setMarker(markerStyle);
				// Radar markers are drawn alone, without the line segment used for frame charts.
				element.setMarkerHasLine(false);
			}
			
			setText(element, style, mdl, mdl.getRowLabelAt(i), nf, i, 0);
			element.setTagFillStyle(style.elements.getFillStyle(style.paint, i, 0));
			al.add(element);
			
			i += style.elements.getShapeAt(i).getRequiredRows();
		}
		
		return (MxLegendElement[]) al.toArray(
				new MxLegendElement[al.size()]);
	}
	
	//----------------------------------------------------------------
	/**
	 * retrieve the requested marker for the given row
	 */
	
	private static MxMarkerStyle getMarker(MxRadarChartStyle style, int row) {
		// if use markers is not set, return without using

		if (style.legend.useMarkers == false)
			return null;
		
		// return the marker
		
		MxMarkerStyle retval = style.elements.getMarker(row);
		
		// Unlike the frame variant, there is no check that the shape supports markers.
		if (retval == null || retval.type == MxMarkerStyle.Marker.NONE)
			return null;
		
		return retval;
	}
}
