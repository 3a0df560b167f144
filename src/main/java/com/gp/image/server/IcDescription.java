/*
 * Wraps one MxChartDescription built from the server properties. getDescription returns that same
 * object on every call.
 */
package com.gp.image.server;

import com.gp.api.jsp.MxChartDescription;
import com.gp.api.jsp.MxServerProperties;

/**
 * The chart description of the legacy server API.
 */
public class IcDescription
{
   private final MxChartDescription description;
   //
   public IcDescription(MxServerProperties properties)
   {
      description = new MxChartDescription(properties);
   }
   public MxChartDescription getDescription()
   {
      return description;
   }
}
