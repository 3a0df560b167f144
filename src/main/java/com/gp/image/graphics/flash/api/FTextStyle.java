/*
 * Writes a Flash text-style record: a flag byte with a bit for each field that is set, then font
 * id, colour, x, y and height.
 */
package com.gp.image.graphics.flash.api;

import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.Color;
import java.io.IOException;

public class FTextStyle {

  FFontMetrics f;
  Color c;
  Integer x, y;

  public void writeTo(FOutputStream os) throws IOException {
    int flags = 0x80;
    if(f != null) flags |= 0x08;
    if(c != null) flags |= 0x04;
    if(y != null) flags |= 0x02;
    if(x != null) flags |= 0x01;
    os.writeUI8(flags);

    if(f != null) os.writeUI16(f.getId());
    if(c != null) os.writeRGBA(c);
    if(x != null) os.writeSI16(x.shortValue());
    if(y != null) os.writeSI16(y.shortValue());
    // Height is scaled to twips per 1024 em units, so size 12 with EM_SIZE 1024 gives 240.
    if(f != null) os.writeUI16(f.getSize() * 20 * 1024/ MxGraphicsEnvironment.EM_SIZE());
  }

}
