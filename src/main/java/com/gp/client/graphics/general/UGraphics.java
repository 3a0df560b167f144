/*
 * Base for graphics back ends that holds the current font, its lazily computed metrics, and a
 * transform built up from translate, rotate, shear and scale calls. Setting a different font
 * discards the cached metrics so getFontMetrics recomputes them on the next call. isIdentityMatrix
 * compares a transform with identity to four decimal places.
 */
package com.gp.client.graphics.general;

import com.gp.api.support.MxRuntimeException;
import com.gp.client.graphics.MxGraphics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.AffineTransform;
import java.io.IOException;

public abstract class UGraphics extends MxGraphics{

    /**
     * Turns a checked IOException into an unchecked MxRuntimeException.
     */
    public static void rethrow(IOException ex) {
        throw new MxRuntimeException(ex);
    }

    private static final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);

    protected AffineTransform matrix = new AffineTransform();

    private Font font = defaultFont;
    private FontMetrics ffm = null;

    public final Font getFont(){
        if(font == null){
            setFont(defaultFont);
        }
        return font;
    }

    public void setFont(Font f){
        // Passing null installs the default font and clears the metrics cache; passing an equal
        // font keeps the cache.
        if(font == null || !font.equals(f)){
            font = f;
            if(font == null){
                font = defaultFont;
            }
            ffm = null;
        }
    }    

    public final FontMetrics getFontMetrics(){
        if(ffm == null){
            ffm = getFontMetrics(font);
        }
        return ffm;
    }

    public void translate(double tx, double ty){
        matrix.translate(tx, ty);
    }
    public void rotate(double radians){
        matrix.rotate(radians);
    }
    public void shear(double shx, double shy){
        matrix.shear(shx, shy);
    }
    public void scale(double sx, double sy){
        matrix.scale(sx, sy);
    }

    /**
     * Returns a copy so changes by the caller do not reach matrix; setTransform copies values into
     * the existing matrix.
     */
    public AffineTransform getTransform() {
        return new AffineTransform(matrix);
    }

    public void setTransform(AffineTransform tx) {
        matrix.setTransform(tx);
    }

    public static final AffineTransform IDENTITY_MATRIX = new AffineTransform();

    public static boolean isIdentityMatrix(AffineTransform a){
        if(a == null){
            return true;
        }
        // Each component is scaled by 10000 and rounded, so differences below 0.00005 are ignored,
        // e.g. translateX 0.00004 rounds to 0 and scaleX 0.99996 rounds to 10000, both still
        // passing.
        if (Math.round(a.getShearX() * 10000) != 0) {
            return false;
        }
        if (Math.round(a.getShearY() * 10000) != 0) {
            return false;
        }
        if (Math.round(a.getTranslateX() * 10000) != 0) {
            return false;
        }
        if (Math.round(a.getTranslateY() * 10000) != 0) {
            return false;
        }              
        if (Math.round(a.getScaleX() * 10000) != 10000) {
            return false;
        }
        if (Math.round(a.getScaleY() * 10000) != 10000) {
            return false;
        }
        return true;
    }
}
