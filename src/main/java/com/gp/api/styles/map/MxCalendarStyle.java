/*
 * Style for a calendar widget: it builds an MxCalendar bound to the given license key, names its
 * XML root tag "calendar" and starts with a light grey (220,220,220) as the background's minimum
 * color.
 */
package com.gp.api.styles.map;

import com.gp.api.styles.MxWidgetStyle;
import com.gp.client.MxWidget;
import com.gp.client.chart.MxCalendar;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;

public class MxCalendarStyle  extends MxWidgetStyle
{

  public MxWidget createInstance(MxLicenseKey licenseKey) throws IllegalAccessException, InstantiationException
  {
    return new MxCalendar(licenseKey);
  }

  public String getRootTag()
  {
    return "calendar";
  }

  public MxCalendarStyle()
  {
    background.minColor = new Color(220,220,220);
  }

  public void setUserAction(String action)
  {
  }

  public void setUserTarget(String target)
  {
  }

}
