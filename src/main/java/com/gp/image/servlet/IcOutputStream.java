/*
 * Buffered socket output that adds every byte written to the static bytes_sent counter shared by
 * all connections. putBytes and putByteStream flush after writing. putByteStream closes its input
 * even when copying fails.
 */
package com.gp.image.servlet;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Output stream of a server socket; counts the bytes sent by all connections.
 */
public class IcOutputStream extends FilterOutputStream
{
   public static long bytes_sent = 0;
   public boolean bTrace = false;
   //
   public IcOutputStream(Socket socket)
   throws IOException
   {
      super(new BufferedOutputStream(socket.getOutputStream()));
   }
   public void write(byte[] b, int off, int len)
   throws IOException
   {
      // Writing the whole array to the wrapped stream at once avoids FilterOutputStream's
      // byte-by-byte array write, which would also count each byte a second time through
      // write(int).
      out.write(b, off, len);
      bytes_sent += len;
   }
   public void write(int b)
   throws IOException
   {
      out.write(b);
      bytes_sent++;
   }
   public void putBytes(byte[] bytes)
   throws IOException
   {
      write(bytes, 0, bytes.length);
      flush();
   }
   public void putByteStream(InputStream in)
   throws IOException
   {
      byte[] buf = new byte[8192];
      int    n;
      //
      try
      {
         while ((n = in.read(buf)) != -1)
            write(buf, 0, n);
      }
      finally
      {
         in.close();
      }
      flush();
   }
}
