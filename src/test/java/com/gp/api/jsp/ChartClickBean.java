package com.gp.api.jsp;

import com.gp.api.jsf.MxChartComponent;

import javax.faces.event.ActionEvent;

/**
 * Request bean of the example JSF page (example/web/chart.jsp): its action listener gets the
 * clicked data point of the chart.
 */
public class ChartClickBean {
  private String message = "No data point clicked yet";

  public void clicked(ActionEvent event) {
    MxChartComponent chart = (MxChartComponent)event.getComponent();
    // The JSF test looks for this text, for example "Clicked row 1, column 2".
    message = "Clicked row " + chart.getSelectedRow() + ", column " + chart.getSelectedCol();
  }

  public String getMessage() {
    return message;
  }
}
