/*
 * Component listener that clears DxMemoryIndicator's cached gradient paints on resize, so they are
 * rebuilt for the new height, and on show also switches its bar colors to pale yellow.
 */
package com.gp.design.designer.pane;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class MemoryIndicatorListener extends ComponentAdapter{

	private final DxMemoryIndicator owner ;

	MemoryIndicatorListener(DxMemoryIndicator owner) { this.owner = owner; }

	public void componentResized(ComponentEvent e){ 

		owner.maxPaint = owner.minPaint = null;
		super.componentResized(e); 

	}

	public void componentShown (ComponentEvent e) {

		super.componentShown(e);
	
		owner.maxPaint = owner.minPaint = null;
		owner.min = new Color (255, 255, 196);
		owner.max = new Color (255, 255, 203);

	}

}
