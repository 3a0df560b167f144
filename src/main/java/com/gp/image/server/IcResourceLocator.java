/*
 * Locates a server file by path. getStream opens the disk file when one exists, otherwise the
 * class-path resource of that path. Paths under /wcis.res/ always go to the class path, with that
 * prefix cut back to a leading '/'. getBytes reads the whole stream and closes it, and getContents
 * decodes those bytes as UTF-8.
 */
package com.gp.image.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file of the server: a file on disk, or else the class-path resource of the same path; a path
 * in "/wcis.res/" names a class-path resource (the server's own pages and images).
 */
public class IcResourceLocator
{
   private static final String RES = "/wcis.res/";
   private final String path;
   //
   private IcResourceLocator(String path)
   {
      this.path = path;
   }
   public static IcResourceLocator getWCResource(String path)
   {
      return new IcResourceLocator(path);
   }
   public File asFile()
   {
      return new File(path);
   }
   public InputStream getStream()
   throws IOException
   {
      File   file = asFile();
      // A leading '/' is added so that class-path lookup is absolute. Example: "wcis.res/x.png"
      // becomes "/wcis.res/x.png", and cutting RES.length()-1 (9) characters leaves "/x.png".
      String name = path.startsWith("/") ? path : "/"+path;
      //
      if (name.startsWith(RES))
         name = name.substring(RES.length()-1);
      else if (file.isFile())
         return new FileInputStream(file);
      //
      InputStream in = IcResourceLocator.class.getResourceAsStream(name);
      //
      if (in == null)
         throw new FileNotFoundException(path);
      return in;
   }
   public byte[] getBytes()
   throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      InputStream in = getStream();
      byte[] buf = new byte[8192];
      int n;
      //
      try
      {
         // The stream is closed even if reading fails partway.
         while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
      }
      finally
      {
         in.close();
      }
      return out.toByteArray();
   }
   public String getContents()
   throws IOException
   {
      return new String(getBytes(), "UTF-8");
   }
   public String toString()
   {
      return path;
   }
}
