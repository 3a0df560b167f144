package com.gp.image.server;

import com.gp.image.server.cache.IcImage;

/**
 * The image of one chart description while it is rendered; the threads asking for the same
 * description wait on it.
 */
public class IcImageRef
{
   /**
    * Null until set; every thread waiting on this reference gets the same image.
    */
   public IcImage image;
}
