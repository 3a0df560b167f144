/*
 * Writes an image into the element's stream under the given character id, and compares two bitmaps
 * by their written bytes.
 */
package com.gp.image.graphics.flash.api;

import com.gp.client.graphics.general.images.FImageProducer;

import java.awt.Image;
import java.io.IOException;

public class FBitmap extends FElement {
		
	public void init(int charid, Image im) throws IOException {
		super.init(charid, null);
		FImageProducer.writeImage(os, im);
		done();
	}
	
	public boolean compareTo(FBitmap im) {
		// Equal only when the lengths match and every byte from index 2 onward matches.
		if (os.getPosition() != im.os.getPosition()) return false;		
		// salto els 2 primers bytes
		for (int i=2 ; i < os.getPosition() ; i++) {
			if (os.getAt(i)!=im.os.getAt(i)) return false;
		}
		
		return true;
	}

}
