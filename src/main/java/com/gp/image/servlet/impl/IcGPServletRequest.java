/*
 * Parses one request from an IcInputStream in the constructor. It skips blank lines, splits the
 * request line into a method and a URI, and takes the query string as parameters and the decoded
 * path (without its leading '/') as the name. It then reads headers up to the blank line, keyed by
 * lower-cased name. A Content-Length body is read in full and, when it has no type or is
 * form-encoded, added to the same parameters.
 */
package com.gp.image.servlet.impl;

import com.gp.image.server.IcQueryString;
import com.gp.image.servlet.IcInputStream;
import com.gp.image.servlet.IcServletRequest;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An HTTP/1.x request read from a connection: request line, headers and, for a POST, the
 * form fields of its body.
 */
public class IcGPServletRequest extends IcServletRequest
{
   private final Hashtable     headers = new Hashtable();
   private String              type;
   private String              name    = "";
   private IcQueryString       params  = new IcQueryString("");
   //
   public IcGPServletRequest(IcInputStream in)
   throws IOException
   {
      String line = in.readLine();
      //
      while (line != null && line.length() == 0)
         line = in.readLine();
      // A stream that ends before any request line leaves type null, name empty and no parameters.
      // Such a request is not counted.
      if (line == null)
         return;
      //
      StringTokenizer tok = new StringTokenizer(line, " ");
      //
      if (tok.countTokens() < 2)
         throw new IOException("Malformed request: "+line);
      //
      type = tok.nextToken().toUpperCase();
      // Any third token, the protocol, is not used here.
      String uri = tok.nextToken();
      int    qs  = uri.indexOf('?');
      //
      if (qs != -1)
      {
         params = new IcQueryString(uri.substring(qs+1));
         uri    = uri.substring(0, qs);
      }
      // The path is decoded only after the query is split off, so an encoded '?' in the path stays
      // part of the name.
      name = IcQueryString.decode(uri.startsWith("/") ? uri.substring(1) : uri);
      //
      while ((line = in.readLine()) != null && line.length() != 0)
      {
         int colon = line.indexOf(':');
         //
         if (colon == -1)
            throw new IOException("Malformed header: "+line);
         // Keys are lower-cased to match getHeader, which makes header lookup case-insensitive. A
         // repeated header keeps its last value.
         headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon+1).trim());
      }
      //
      String length = getHeader("Content-Length");
      //
      if (length != null)
      {
         int size;
         try
         {
            size = Integer.parseInt(length);
         }
         catch (NumberFormatException e)
         {
            // A length that is not a number, or is negative, rejects the request with an
            // IOException.
            throw new IOException("Malformed Content-Length: "+length);
         }
         if (size < 0)
            throw new IOException("Malformed Content-Length: "+length);
         // Read in steps, so a large length allocates no more than the bytes that arrive.
         byte[] body = in.readNBytes(size);
         // A connection that closes before the declared length arrives rejects the request rather
         // than parsing a partial body.
         if (body.length < size)
            throw new IOException("Request body ends early");
         // Bodies of any other content type are read, so the stream stays positioned past them,
         // but their fields are ignored.
         String contentType = getHeader("Content-Type");
         //
         if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))
            params.add(new String(body, "ISO-8859-1"));
      }
      request_count++;
   }
   public String getRequestType()
   {
      return type;
   }
   public String getName()
   {
      return name;
   }
   public String getHeader(String header)
   {
      return (String)headers.get(header.toLowerCase());
   }
   public IcQueryString getParameters()
   {
      return params;
   }
}
