/*
 * Parses URL-encoded fields into an ordered key list and a key-to-value table. add may be called
 * repeatedly: a repeated key keeps its first position but takes the latest value. decode turns '+'
 * into a space and %XX into a raw byte, then reads all the bytes as UTF-8.
 */
package com.gp.image.server;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The fields of a URL-encoded query string ("?width=150&height=120"), in their order; the values
 * are decoded as UTF-8.
 */
public class IcQueryString
{
   private final Vector    keys   = new Vector();
   private final Hashtable values = new Hashtable();
   //
   public IcQueryString(String qs)
   {
      add(qs);
   }
   public void add(String qs)
   {
      // StringTokenizer skips empty fields, so "a&&b" yields only a and b.
      if (qs.startsWith("?"))
         qs = qs.substring(1);
      //
      for (StringTokenizer tok = new StringTokenizer(qs, "&"); tok.hasMoreTokens();)
      {
         String field = tok.nextToken();
         int    eq    = field.indexOf('=');
         // A field without '=' gets the empty value, e.g. "flag" maps to "".
         String key   = decode(eq == -1 ? field : field.substring(0, eq));
         //
         if (!values.containsKey(key))
            keys.addElement(key);
         values.put(key, eq == -1 ? "" : decode(field.substring(eq+1)));
      }
   }
   public Enumeration keys()
   {
      return keys.elements();
   }
   public String get(String key)
   {
      return (String)values.get(key);
   }
   /** Decodes '+' and %XX escapes of UTF-8 bytes */
   public static String decode(String s)
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
      //
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         //
         if (c == '+')
            bytes.write(' ');
         else if (c == '%' && i+2 < s.length() && Character.digit(s.charAt(i+1), 16) != -1 && Character.digit(s.charAt(i+2), 16) != -1)
         {
            bytes.write(Integer.parseInt(s.substring(i+1, i+3), 16));
            i += 2;
         }
         else if (c < 0x80)
            bytes.write(c);
         else
         {
            // Characters that are already non-ASCII are re-encoded as UTF-8, so they survive the
            // final UTF-8 decode unchanged.
            byte[] utf = String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            bytes.write(utf, 0, utf.length);
         }
      }
      try
      {
         return bytes.toString("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
         // UTF-8 is always supported by the platform, so this fallback to the undecoded input does
         // not run in practice.
         return s;
      }
   }
}
