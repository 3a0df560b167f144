package com.gp.image.servlet;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Input stream of a server socket; counts the bytes received by all connections.
 */
public class IcInputStream extends FilterInputStream
{
   /**
    * Counts bytes actually read, not bytes requested.
    */
   public static long bytes_received = 0;
   //
   public IcInputStream(Socket socket)
   throws IOException
   {
      // Buffered, so the byte-at-a-time reads of readLine do not each reach the socket.
      super(new BufferedInputStream(socket.getInputStream()));
   }
   public int read()
   throws IOException
   {
      int c = super.read();
      if (c != -1)
         bytes_received++;
      return c;
   }
   public int read(byte[] b, int off, int len)
   throws IOException
   {
      int n = super.read(b, off, len);
      if (n > 0)
         bytes_received += n;
      return n;
   }
   //
   // Reads one line ending with LF (a CR before it is dropped); null at the end of the stream
   //
   public String readLine()
   throws IOException
   {
      StringBuffer line = new StringBuffer();
      // Each byte becomes one char, as in ISO-8859-1. A last line without LF is still returned;
      // only an empty tail gives null.
      int c;
      //
      while ((c = read()) != -1 && c != '\n')
         if (c != '\r')
            line.append((char)c);
      //
      return c == -1 && line.length() == 0 ? null : line.toString();
   }
}
