/*
 * Collects the status and headers until getOutputStream first runs. It then writes the status
 * line, a GMT Date, a Server header, the collected headers and a blank line, and returns the raw
 * stream. Later calls return the stream without writing again, so headers set after that point are
 * never sent. headers holds names and values in alternating slots.
 */
package com.gp.image.servlet.impl;

import com.gp.image.servlet.IcOutputStream;
import com.gp.image.servlet.IcServletResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * An HTTP/1.x response: the status line and headers go out before the first byte of the body.
 */
public class IcGPServletResponse extends IcServletResponse
{
   private final IcOutputStream out;
   private final String         protocol;
   private final Vector         headers = new Vector();
   private int                  status  = 200;
   private String               message = "OK";
   private boolean              sent;
   //
   public IcGPServletResponse(IcOutputStream out, String protocol)
   {
      this.out      = out;
      this.protocol = protocol;
   }
   public void setStatus(int status, String message)
   {
      this.status  = status;
      this.message = message;
   }
   public void setHeader(String name, String value)
   {
      // Set-Cookie may appear several times. Any other name replaces its earlier value in place,
      // with case ignored.
      if (!name.equalsIgnoreCase("Set-Cookie"))
         for (int i = headers.size()-2; i >= 0; i -= 2)
            if (name.equalsIgnoreCase((String)headers.elementAt(i)))
            {
               headers.setElementAt(value, i+1);
               return;
            }
      headers.addElement(name);
      headers.addElement(value);
   }
   public void setContentType(String type)
   {
      setHeader("Content-Type", type);
   }
   public void setContentLength(int length)
   {
      setHeader("Content-Length", Integer.toString(length));
   }
   public IcOutputStream getOutputStream()
   throws IOException
   {
      if (!sent)
      {
         // Locale.US keeps the day and month names in English, as HTTP dates require.
         SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
         StringBuffer     head = new StringBuffer();
         //
         date.setTimeZone(TimeZone.getTimeZone("GMT"));
         head.append(protocol).append(' ').append(status).append(' ').append(message).append("\r\n");
         head.append("Date: ").append(date.format(new Date())).append("\r\n");
         head.append("Server: Image Server\r\n");
         for (Enumeration e = headers.elements(); e.hasMoreElements();)
            head.append(e.nextElement()).append(": ").append(e.nextElement()).append("\r\n");
         head.append("\r\n");
         //
         sent = true;
         // ISO-8859-1 writes one byte per character of the head. The head is not flushed here; the
         // body methods flush after they write.
         out.write(head.toString().getBytes("ISO-8859-1"));
      }
      //
      return out;
   }
}
