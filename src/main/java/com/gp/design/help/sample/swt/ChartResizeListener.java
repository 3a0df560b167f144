/*
 * Keeps a sample's chart filling its parent below a 28-pixel strip by setting the chart to the
 * parent's width and its height minus 28 on each resize.
 */
package com.gp.design.help.sample.swt;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;

class ChartResizeListener extends ControlAdapter {

  private final Composite parent;
  private final FirstChartSample sample;

  ChartResizeListener(FirstChartSample sample, Composite parent) {
    this.sample = sample;
    this.parent = parent;
  }

  public void controlResized(ControlEvent e) {
    sample.chart.setSize(parent.getSize().x, parent.getSize().y - 28);
  }

}
