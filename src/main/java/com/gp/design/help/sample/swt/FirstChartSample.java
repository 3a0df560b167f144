package com.gp.design.help.sample.swt;

import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.api.swt.MxComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Sample that shows a chart under two radio buttons choosing bar or pie style.
 */
public class FirstChartSample extends Sample implements SelectionListener {

  private Button rbBar;
  private Button rbPie;
  MxComponent chart;

  protected void init(Composite parent) {
    // the code below example shows how to create a Bar and a Pie Charts, and
    // how to set the chart style. A chart is also rezisable (see
    // ChartResizeListener class)

    // create panel for placing radio buttons
    Composite buttonParent = new Composite(parent, SWT.NONE);
    // Two equal-width columns place the radio buttons side by side.
    GridLayout gridLayout = new GridLayout(2, true);
    buttonParent.setLayout(gridLayout);

    rbBar = new Button(buttonParent, SWT.RADIO);
    rbBar.setText("Bar");
    rbPie = new Button(buttonParent, SWT.RADIO);
    rbPie.setText("Pie");

    rbBar.setSelection(true);
    rbBar.addSelectionListener(this);
    rbPie.addSelectionListener(this);

    // Create the MxComponent.
    chart = new MxComponent(parent);

    // Set MxComponent style. For setting some other ChartStyle see for
    // example MxPieChartStyle
    MxFrameChartStyle cs = new MxFrameChartStyle();
    // Each style gets its own legend placement, so widgetSelected sets it again whenever the style
    // changes.
    cs.legend.placement = MxStandardConstants.Placement.RIGHT;
    chart.setWidgetStyle(cs);

    // set model
    chart.setModel(new MxSampleChartModel(2, 5));

    // manage resize
    buttonParent.setSize(parent.getSize().x, 28);
    chart.setLocation(0, 28);
    chart.setSize(parent.getSize().x, parent.getSize().y - 28);
    parent.addControlListener(new ChartResizeListener(this, parent));
  }

  /**
   * Fires for both buttons; any source other than rbBar is treated as the pie button.
   */
  public void widgetSelected(SelectionEvent e) {
    if (e.getSource() == rbBar) {
      MxFrameChartStyle cs = new MxFrameChartStyle();
      cs.legend.placement = MxStandardConstants.Placement.RIGHT;
      chart.setWidgetStyle(cs);
    } else { // rbPie selected
      MxPieChartStyle cs = new MxPieChartStyle();
      cs.legend.placement = MxStandardConstants.Placement.RIGHT;
      chart.setWidgetStyle(cs);
    }
  }

  public void widgetDefaultSelected(SelectionEvent e) {
    widgetSelected(e);
  }

}
