/*
 * Server settings with defaults, overwritten by load from a java.util.Properties file. Keys are
 * matched exactly, and each recognised key is parsed into its typed field. Any other key goes to
 * vdTable.define as a virtual folder. Call init after load, because init reads SAVE: only a file
 * cache (SAVE not 1) has its image directory checked.
 */
package com.gp.image.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Settings of the legacy server API, read from a properties file: TYPE, SAVE (1 memory, else
 * file cache), MINTIMEOUT, MAXTIMEOUT, REFRESH (milliseconds), CACHESIZE, MAXCHARTS,
 * THROWEXCEPTION; any other key names a virtual folder (Root, Images, Fonts, Home, ...).
 */
public class IcProperties
{
   public String     TYPE           = "PNG";
   public int        SAVE           = 1;
   public long       MINTIMEOUT     = 5000;
   public long       MAXTIMEOUT     = 30000;
   public long       REFRESH        = 3000;
   public int        CACHESIZE      = 100;
   public int        MAXCHARTS      = 20;
   public boolean    THROWEXCEPTION = true;
   public IcVDTable  vdTable        = new IcVDTable();
   //
   public void init()
   {
      if (SAVE != 1)
         vdTable.checkImageDirectory();
   }
   public void load(String fileName)
   throws IOException
   {
      Properties  props = new Properties();
      InputStream in    = new FileInputStream(fileName);
      //
      try
      {
         props.load(in);
      }
      finally
      {
         // The file is closed even when parsing it fails.
         in.close();
      }
      // The order in which Properties enumerates its names is unspecified. A NumberFormatException
      // on one value can therefore leave some other keys applied and some not.
      for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
      {
         String key   = e.nextElement().toString();
         // Values are trimmed before parsing. For THROWEXCEPTION, any text other than "true" (in
         // any case) gives false.
         String value = props.getProperty(key).trim();
         //
         if (key.equals("TYPE"))
            TYPE = value;
         else if (key.equals("SAVE"))
            SAVE = Integer.parseInt(value);
         else if (key.equals("MINTIMEOUT"))
            MINTIMEOUT = Long.parseLong(value);
         else if (key.equals("MAXTIMEOUT"))
            MAXTIMEOUT = Long.parseLong(value);
         else if (key.equals("REFRESH"))
            REFRESH = Long.parseLong(value);
         else if (key.equals("CACHESIZE"))
            CACHESIZE = Integer.parseInt(value);
         else if (key.equals("MAXCHARTS"))
            MAXCHARTS = Integer.parseInt(value);
         else if (key.equals("THROWEXCEPTION"))
            THROWEXCEPTION = Boolean.valueOf(value).booleanValue();
         else
            vdTable.define(key, value);
      }
   }
}
