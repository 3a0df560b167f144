/*
 * Bounded cache of IcImage values, keyed by chart description. When the table is full, put makes
 * room before it adds the new value: it first calls gc to drop and destroy expired images, then
 * evicts the image with the largest age. find looks up an image by guid with a linear scan, mem
 * sums the image lengths, and getHTML renders one table row per image. All of these methods
 * synchronize on the table, so eviction, scans and lookups never interleave.
 */
package com.gp.image.server;

import com.gp.image.server.cache.IcImage;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The cached images by chart description, at most MAXSIZE of them.
 */
public class IcHashtable extends Hashtable
{
   public final int MAXSIZE;
   //
   public IcHashtable(int maxsize)
   {
      MAXSIZE = maxsize;
   }
   /** Stores an image; a full table drops its expired images first, then its oldest one */
   public synchronized Object put(Object key, Object image)
   {
      // Only a full table pays for the gc scan, and gc may free enough room that no eviction
      // follows.
      if (size() >= MAXSIZE)
         gc();
      if (size() >= MAXSIZE)
      {
         Object oldest = null;
         // Starting at -1 lets any image with a non-negative age become a candidate. The largest
         // age wins, and on a tie the first image seen is kept.
         long   age    = -1;
         //
         for (Enumeration e = keys(); e.hasMoreElements();)
         {
            Object k = e.nextElement();
            long   a = ((IcImage)get(k)).age();
            //
            if (a > age)
            {
               age    = a;
               oldest = k;
            }
         }
         // oldest stays null only when no image reported an age above -1. The new entry is then
         // added even though the table is at MAXSIZE.
         if (oldest != null)
            ((IcImage)remove(oldest)).destroy();
      }
      return super.put(key, image);
   }
   /** The image of that name (its guid) */
   public synchronized IcImage find(String guid)
   {
      for (Enumeration e = elements(); e.hasMoreElements();)
      {
         IcImage image = (IcImage)e.nextElement();
         //
         if (image.guid.equals(guid))
            return image;
      }
      return null;
   }
   /** Drops and destroys the expired images */
   public synchronized void gc()
   {
      for (Enumeration e = keys(); e.hasMoreElements();)
      {
         Object key = e.nextElement();
         IcImage image = (IcImage)get(key);
         //
         if (image.expired())
         {
            remove(key);
            image.destroy();
         }
      }
   }
   /** Bytes held by the images */
   public synchronized long mem()
   {
      long mem = 0;
      //
      for (Enumeration e = elements(); e.hasMoreElements();)
         mem += ((IcImage)e.nextElement()).length();
      return mem;
   }
   /** Table rows of the cached images */
   public synchronized String getHTML()
   {
      StringBuffer     html = new StringBuffer();
      SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
      //
      for (Enumeration e = elements(); e.hasMoreElements();)
      {
         IcImage image = (IcImage)e.nextElement();
         //
         html.append("<tr><td>").append(image.guid).append("</td><td>").append(image.type)
             .append("</td><td align=right>").append(image.length()).append("</td><td>")
             .append(time.format(image.when())).append("</td><td align=right>").append(image.refcount())
             .append("</td></tr>\n");
      }
      return html.toString();
   }
   /** A period in milliseconds as hours, minutes, seconds and milliseconds */
   public static String formatTimePeriod(long period)
   {
      // Example: 3723004 gives "1 h 2 min 3 sec 4 msec", and 3600000 gives "1 h" because units
      // with a zero count are skipped.
      StringBuffer text = new StringBuffer();
      long[]       unit = {3600000, 60000, 1000, 1};
      String[]     name = {" h", " min", " sec", " msec"};
      //
      for (int i = 0; i < unit.length; i++)
         if (period >= unit[i] || (i == unit.length-1 && text.length() == 0))
         {
            if (text.length() != 0)
               text.append(' ');
            text.append(period/unit[i]).append(name[i]);
            period %= unit[i];
         }
      return text.toString();
   }
}
