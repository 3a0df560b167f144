/*
 * Draws an AWT image as a map leaf, either stretched to the element's rectangle or at its own size
 * centered in it.
 */
package com.gp.api.model.mapmodel;

import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.general.images.MxImageHeap;

import java.awt.Image;

public class FxMapImage extends
    FxMapRectLeaf

{
    // Data

    private Image image;
    /**
     * False means natural size centered; true stretches the image to width by height.
     */
    private boolean scale = false;

    /**
     * The new element shares the same Image object; copyInto then copies geometry and the shared
     * attributes.
     */
    public FxMapElement copy()
    {
        FxMapImage image = new FxMapImage();

        image.image = this.image;
        image.scale = this.scale;

        copyInto(image);

        return image;
    }

    public void draw(
        MxGraphics g,
        FxMapElementContext.Context ctx,
        boolean selflo)
    {
        // With no image set nothing is drawn.
        if (image != null)
        {
            if (scale)
            {
                g.drawImage(MxImageHeap.getImageEntry(image),
                    Math.round(x),
                    Math.round(y),
                    Math.round(width),
                    Math.round(height));
            }
            else
            {
                // Centers by halving the size difference: with width 100 and an image 40 wide, the
                // image starts at x + 30. A larger image gets a negative offset and extends past
                // the rectangle on both sides.
                g.drawImage(MxImageHeap.getImageEntry(image),
                   Math.round(x) + ((Math.round(width  ) - image.getWidth (null)) / 2),
                   Math.round(y) + ((Math.round(height ) - image.getHeight(null)) / 2),
                   image.getWidth (null),
                   image.getHeight(null));
            }
        }
    }

    public String toString()
    {
        return "<Image>";
    }

    public Image getImage()
    {
        return image;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }

    public boolean isScale()
    {
        return scale;
    }

    public void setScale(boolean scale)
    {
        this.scale = scale;
    }
}

// EOF //
