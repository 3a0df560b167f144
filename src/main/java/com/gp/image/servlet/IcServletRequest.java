package com.gp.image.servlet;

import com.gp.api.jsp.MxChartDescription;
import com.gp.api.jsp.MxServerProperties;
import com.gp.image.server.IcQueryString;

import java.util.Enumeration;

/**
 * A request to the image server: its name (the path without the leading '/'), headers, cookies
 * and parameters.
 */
public abstract class IcServletRequest
{
   /**
    * Incremented by each request that is read completely.
    */
   public static long request_count = 0;
   //
   public abstract String getRequestType();
   public abstract String getName();
   public abstract String getHeader(String name);
   /** Query string and form fields of the request */
   public abstract IcQueryString getParameters();
   //
   public String get(String name)
   {
      return getParameters().get(name);
   }
   public String getPathInfo()
   {
      // The name has no leading '/', so one is put back.
      return "/"+getName();
   }
   public String getCookie(String name)
   {
      // Pairs are split at ';' and parsed as a query string, so values are URL-decoded and names
      // trimmed. "a=1; b=2" finds b with "2".
      String cookies = getHeader("Cookie");
      //
      if (cookies != null)
         for (Enumeration e = new IcQueryString(cookies.replace(';', '&')).keys(); e.hasMoreElements();)
         {
            String key = e.nextElement().toString();
            //
            if (key.trim().equals(name))
               return new IcQueryString(cookies.replace(';', '&')).get(key);
         }
      //
      return null;
   }
   /** The request's parameters as hidden form fields */
   public String asFormFields()
   {
      StringBuffer html = new StringBuffer();
      IcQueryString qs = getParameters();
      //
      for (Enumeration e = qs.keys(); e.hasMoreElements();)
      {
         String key = e.nextElement().toString();
         //
         html.append("<input type=\"hidden\" name=\"").append(quote(key))
             .append("\" value=\"").append(quote(qs.get(key))).append("\">\n");
      }
      //
      return html.toString();
   }
   private static String quote(String s)
   {
      // '&' is replaced first, so the entities added afterwards are not escaped again.
      return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
   }
   /** The address of a page relative to the folder of this request, or the request itself when relative is empty */
   public String metaeqiv(String relative)
   {
      // For "/charts/a.html", "b.html" gives "/charts/b.html". Absolute paths and URLs with "://"
      // pass through unchanged.
      if (relative == null || relative.length() == 0)
         return getPathInfo();
      if (relative.charAt(0) == '/' || relative.indexOf("://") != -1)
         return relative;
      //
      String path = getPathInfo();
      //
      return path.substring(0, path.lastIndexOf('/')+1)+relative;
   }
   /** The base address of the server's images */
   public String getImageRef(MxServerProperties properties)
   {
      String host = getHeader("Host");
      //
      return "http://"+(host == null ? properties.HOST+":"+properties.PORT : host)+"/";
   }
   public MxChartDescription newImageSpec(MxServerProperties properties)
   {
      MxChartDescription spec = new MxChartDescription(properties);
      //
      spec.fromQueryString(getParameters());
      //
      return spec;
   }
}
