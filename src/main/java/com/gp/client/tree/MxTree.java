/*
 * Widget that paints a tree model: each paint draws the background, then an optional title that
 * narrows the widget bounds, then the tree laid out in what remains, and finally restores the
 * original bounds.
 */
package com.gp.client.tree;

import com.gp.api.model.MxTreeModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.chart.MxTreeStyle;
import com.gp.client.MxWidget;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.text.MxElementDecorationRenderer;

import java.awt.Font;
import java.awt.Point;

/**
 * Tree
 */

public class MxTree extends MxWidget {
	
	public MxTreeModel model = MxTreeModel.sample();
	
	private Font titleFont;
	private MxElementDecorationRenderer title = null;
	
	public MxTree(MxLicenseKey licenseKey) {
		super(licenseKey);
	}
	
	public MxWidgetModel getModel() {
		return model;
	}
	
	public void setModel(MxWidgetModel m) {
		// Models of any other type are ignored, and the current model stays.
		if (m instanceof MxTreeModel)
			model = (MxTreeModel) m;
	}

	public void mouseDragged(Point start, Point end, boolean inPlane) { }
	
	@Override
	public String getHtmlDescription() {
		
		return "" ;
	}
	
	@java.lang.Override
	protected void paint(MxGraphics g) {
		
		// A copy is kept because the title insets shrink bounds in place; it is copied back at the
		// end of paint.
		MxRectangle _bounds = new MxRectangle(bounds);
		g.setAntialiasing(true);
	
		paintBackground(g);
		
		titleFont = style.title.font != null ? style.title.font : style.font;
		
		if (style.title.text.isDefined())
		title = MxElementDecorationRenderer.getTitleRenderer(style);
    else 
    	title = null;
    		
		if (title != null) {
			
    	title.layout(g.getFontMetrics(titleFont), this.bounds, 0, 0);
    	title.getInsets().inset(this.bounds);
    }

		// A new tree implementation is built on every paint, so the layout always reflects the
		// current style and model.
		MxTreeImpl tree = new MxTreeImpl((MxTreeStyle) style, model);

		if (title != null) {
			
			g.setFont(titleFont);
			title.paint(g);
		}

		if (tree != null) {
			
			g.setFont(style.font);
			tree.paint(g, bounds);
		}
		
		_bounds.copyInto(bounds);

	}

}
