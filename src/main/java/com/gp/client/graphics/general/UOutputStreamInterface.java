/*
 * Declares the one operation output streams must provide: writing an affine transform.
 */
package com.gp.client.graphics.general;

import java.awt.geom.AffineTransform;
import java.io.IOException;

public interface UOutputStreamInterface {
    void writeMatrix(AffineTransform matrix) throws IOException;
}
