package com.gp.image.servlet;

import com.gp.image.server.IcResourceLocator;

import java.io.IOException;

/**
 * The response of the image server to one request.
 */
public abstract class IcServletResponse
{
   public abstract void setStatus(int status, String message);
   public abstract void setHeader(String name, String value);
   public abstract void setContentType(String type);
   public abstract void setContentLength(int length);
   /** The stream of the body; the status line and headers are sent first */
   public abstract IcOutputStream getOutputStream() throws IOException;
   //
   public void setCookie(String name, String value)
   {
      // path=/ sends the cookie back with every request to the server.
      setHeader("Set-Cookie", name+"="+value+"; path=/");
   }
   /** The response is not to be cached */
   public void setExpires()
   {
      setHeader("Expires", "0");
      setHeader("Cache-Control", "no-cache");
      setHeader("Pragma", "no-cache");
   }
   public void send(String type, byte[] bytes)
   throws IOException
   {
      setContentType(type);
      // The length is in bytes, matching what putBytes writes.
      setContentLength(bytes.length);
      getOutputStream().putBytes(bytes);
   }
   public void send(String type, String text)
   throws IOException
   {
      // Encoded first, so Content-Length counts UTF-8 bytes, not chars.
      send(type, text.getBytes("UTF-8"));
   }
   /** Sends a resource; with no type it goes as an octet stream */
   public void send(String type, IcResourceLocator resource)
   throws IOException
   {
      send(type == null ? "application/octet-stream" : type, resource.getBytes());
   }
   /** Sends a page that takes the browser on to url */
   public void metaeqiv(String url)
   throws IOException
   {
      send("text/html", "<html><head><meta http-equiv=\"refresh\" content=\"0; URL="+url+"\"></head><body></body></html>");
   }
}
