/*
 * Paints frame decorations around a rounded rectangle onto an MxGraphics: picture frames, window
 * frames, top-and-bottom bars, raised bezels and gradient rings. Each public draw method first
 * narrows the stored insets in place (drawTopBottom and drawRaisedFrame also shrink w and h), then
 * builds closed paths on the graphics' curve renderer, mostly through private helpers that each
 * paint one band of the frame. drawTop, drawBottom, drawLeft and drawRight set the range of one
 * shared gradient fill style before use, while the outline passes read its upper color as the last
 * helper left it. Nothing shown restores insets, w or h, so a second draw call on the same object
 * starts from the already reduced values.
 */
package com.gp.client.decoration;

import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.client.awt.MxInsets;
import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;
import java.awt.Insets;

/** Decoration renderer that draws Mx-style decoration.
 */
public class MxDecorationRendererSupport
{
    /** Transparency constant. */
    private final static int alpha = 128;

    /** Insets for the decoration.
     */
    private final Insets insets;

    /** x coordinate of the bounding rectangle for the decoration.
     */
    private int x;

    /** y coordinate of the bounding rectangle for the decoration.
     */
    private int y;

    /** Width of the bounding rectangle for the decoration.
     */
    private int w;

    /** Height of the bounding rectangle for the decoration.
     */
    private int h;

    /** Radius of rounded corners (optional) of the container.
     */
    private final int radius;

    /** Gradient (fill) style for the decoration.
     */
    private final MxFillStyleGradient3 fillStyle;

    /** Canvas background color. 
     */
    private final Color backColor;

    /** Creates new decoration renderer.
     */
    public MxDecorationRendererSupport( Insets insets, int x, int y, int w, int h, int radius, Color fillColor, Color backColor )
    {
        // Held as an MxInsets because every public draw method except drawGradientOvalRect
        // decrements its fields in place; the resulting values set how thick each frame band is.
        this.insets = new MxInsets( insets );
        // Kept in mutable fields because drawTopBottom and drawRaisedFrame shrink w and h, and
        // every helper reads these fields rather than taking the box as parameters.
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        // Every path rounds its corners the same way: a line stops radius short of a corner, then
        // a curve whose first point is the corner itself ends radius along the next side.
        this.radius = radius;
        // Only the base color is set here; the band helpers later give this shared style their own
        // ranges, and the outline passes take its upper color.
        fillStyle = new MxFillStyleGradient3();
        fillStyle.color = fillColor;
        // A null color, or one with alpha 0, means no background fill; drawPicture, drawWindow and
        // drawTopBottom all test both conditions before filling.
        this.backColor = backColor;
    }

    /** Draws picture frame.
     */
    public void drawPicture( MxGraphics g )
    {
        // The background goes first, under the whole rounded box, so the bands painted next cover
        // its edges.
        if ( backColor != null && backColor.getAlpha() != 0 )
            g.fillRoundRect( x, y, w, h, null, backColor, radius, 1 );
        // Each inset loses 2 before the bands are drawn, so insets of 8 give bands 6 pixels thick;
        // the change stays in the insets object.
        insets.left -= 2;
        insets.right -= 2;
        insets.top -= 2;
        insets.bottom -= 2;
        // Only the right, top and bottom bands are painted; on the left, outlinePicture draws a
        // single line at x instead of a band.
        drawRight( g );
        // The top band uses 0.1 to 0.5 of the gradient and the bottom 0.5 to 0.9, so the two
        // ranges meet at 0.5.
        drawTop( g, 0.1f, 0.5f, false );
        drawBottom( g, 0.5f, 0.9f, false );

        // outline picture frame
        outlinePicture( g );
    }

    /** Draws a window frame.
     */
    public void drawWindow( MxGraphics g )
    {
        // This renderer is initialised again before each of the fill, edge and contour paths built
        // in this method.
        MxCurveRenderer r = g.getCurveRenderer();
        // Sides and top lose 6 but the bottom only 2: insets of 10 leave side and top bands 4 wide
        // and a bottom band 8 high.
        insets.left -= 6;
        insets.right -= 6;
        insets.top -= 6;
        insets.bottom -= 2;
        // fill
        if ( backColor != null && backColor.getAlpha() != 0 )
        {
            // Fills the inner opening with the same rounded path the contour below traces: left to
            // right along the top, down the right, back along the bottom and up the left, each
            // corner moved in by the adjacent insets.
            r.init( null, backColor, 1 );
            r.moveTo( x + radius + insets.left, y + insets.top );
            r.line( x + w - radius - insets.right, y + insets.top );
            r.curve( x + w - insets.right, y + insets.top,
                x + w - insets.right, y + radius + insets.top );
            r.line( x + w - insets.right, y + h - radius - insets.bottom );
            r.curve( x + w - insets.right, y + h - insets.bottom,
                x + w - radius - insets.right, y + h - insets.bottom );
            r.line( x + radius + insets.left, y + h - insets.bottom );
            r.curve( x + insets.left, y + h - insets.bottom,
                x + insets.left, y + h - radius - insets.bottom );
            r.line( x + insets.left, y + radius + insets.top );
            r.curve( x + insets.left, y + insets.top,
                x + insets.left + radius, y + insets.top );
            r.close();
            r.draw();
        }
        // Bands follow the fill so they cover its edges, the shade follows the bands so it lies on
        // the inner border, and the two outlines come last so they stay on top.
        drawRight( g );
        drawLeft( g );
        drawTop( g, 0.1f, 0.5f, false );
        drawBottom( g, 0.5f, 0.9f, false );
        drawWindowShade( g );
        // edge
        r.init( fillStyle.getUpperColor(), (Color) null, 1 );
        // Edge: outline of the full bounding box in the fill style's upper color, as drawBottom
        // last left the style.
        r.moveTo( x + radius, y );
        r.line( x + w - radius, y );
        r.curve( x + w, y, x + w, y + radius );
        r.line( x + w, y + h - radius );
        r.curve( x + w, y + h, x + w - radius, y + h );
        r.line( x + radius, y + h );
        r.curve( x, y + h, x, y + h - radius );
        r.line( x, y + radius );
        r.curve( x, y, x + radius, y );
        r.close();
        r.draw();
        // contour
        r.init( fillStyle.getUpperColor(), (Color) null, 1 );
        // Contour: repeats the fill path exactly, so the line sits on the boundary of the filled
        // opening.
        r.moveTo( x + radius + insets.left, y + insets.top );
        r.line( x + w - radius - insets.right, y + insets.top );
        r.curve( x + w - insets.right, y + insets.top,
            x + w - insets.right, y + radius + insets.top );
        r.line( x + w - insets.right, y + h - radius - insets.bottom );
        r.curve( x + w - insets.right, y + h - insets.bottom,
            x + w - radius - insets.right, y + h - insets.bottom );
        r.line( x + radius + insets.left, y + h - insets.bottom );
        r.curve( x + insets.left, y + h - insets.bottom,
            x + insets.left, y + h - radius - insets.bottom );
        r.line( x + insets.left, y + radius + insets.top );
        r.curve( x + insets.left, y + insets.top,
            x + insets.left + radius, y + insets.top );
        r.close();
        r.draw();
    }

    /** Draws top and bottom portions of the frame only.
     */
    public void drawTopBottom( MxGraphics g )
    {
        // The fill is placed so it meets the shrunken bands exactly: with y 0, h 100 and top and
        // bottom insets of 20, bottom becomes 18 and the rectangle runs from 18 to 82 (height 100
        // - 20 - 18 + 2 = 64), which is where the top band ends and the bottom band starts after
        // the cuts below.
        insets.bottom -= 2;
        // fill
        if ( backColor != null && backColor.getAlpha() != 0 )
            g.fillRect( x, y + insets.top - 2,
                w, h - insets.top - insets.bottom + 2, backColor );
        boolean complete = true;
        // Besides the 2 taken off the top band, the right and bottom insets and the box lose 5,
        // which keeps the 6-pixel shadow drawn last inside the original right and bottom edges.
        insets.top -= 2;
        insets.bottom -= 5;
        insets.right -= 5;
        w -= 5;
        h -= 5;
        // Ranges run the other way here (0.5 to 0.1 above, 0.9 to 0.5 below), and fill true passes
        // the band's upper or lower color as the first init argument, which drawPicture and
        // drawWindow leave null.
        drawTop( g, 0.5f, 0.1f, true );
        if ( complete )
            drawBottom( g, 0.9f, 0.5f, true );
        // Two vertical lines in the decoration shadow color close the left and right sides between
        // the top and bottom bands.
        g.drawLine( x, y + insets.top, x, y + h - insets.bottom, MxStandardConstants.Decoration.shadowColor );
        g.drawLine( x + w, y + insets.top, x + w, y + h - insets.bottom, MxStandardConstants.Decoration.shadowColor );
        // Width 6 matches the 5 pixels taken off w and h: the shadow's largest offset is 5, so it
        // ends at the original edges.
        drawRoundShadow( g, 6 );
    }

    /** Draws top frame portion.
     */
    private void drawTop( MxGraphics g, float f1, float f2, boolean fill )
    {
        // The band is insets.top high with rounded top corners; the path starts at its lower left,
        // climbs, crosses the top and ends at its lower right, and close adds the bottom edge.
        MxCurveRenderer r = g.getCurveRenderer();
        // The range stays on the shared style, so later reads of its colors without a new setRange
        // see these values.
        fillStyle.setRange( f1, f2 );
        // Transform points are the band's two top corners, its lower-left corner and its center;
        // for w 200 and top 20 the center is (x + 100, y + 10).
        fillStyle.setTransform( x, y, x + w, y, x, y + insets.top,
            x + w / 2, y + insets.top / 2 );
        // With fill true the upper color is also given as the first init argument; the gradient
        // style is always the second.
        r.init( ( fill ? fillStyle.getUpperColor() : null ), fillStyle, 1 );
        r.moveTo( x, y + insets.top );
        r.line( x, y + radius );
        r.curve( x, y, x + radius, y );
        r.line( x + w - radius, y );
        r.curve( x + w, y, x + w, y + radius );
        r.line( x + w, y + insets.top );
        r.close();
        r.draw();
    }

    /** Draws bottom frame portion.
     */
    private void drawBottom( MxGraphics g, float f1, float f2, boolean fill )
    {
        // Mirrors drawTop for a band insets.bottom high with rounded lower corners.
        MxCurveRenderer r = g.getCurveRenderer();
        fillStyle.setRange( f1, f2 );
        // The fourth transform point is (x + w / 2, y + h - radius / 2); with h 100 and radius 8
        // that is y + 96.
        fillStyle.setTransform( x, y + h - insets.bottom, x + w, y + h - insets.bottom,
            x, y + h, x + w / 2, y + h - radius / 2 );
        r.init( ( fill ? fillStyle.getLowerColor() : null ), fillStyle, 1 );
        r.moveTo( x + w, y + h - insets.bottom );
        r.line( x + w, y + h - radius );
        r.curve( x + w, y + h, x + w - radius, y + h );
        r.line( x + radius, y + h );
        r.curve( x, y + h, x, y + h - radius );
        r.line( x, y + h - insets.bottom );
        // The last step runs along the band's top edge only as far as x + w - insets.right; close
        // draws the rest back to the start at x + w.
        r.line( x + w - insets.right, y + h - insets.bottom );
        r.close();
        r.draw();
    }

    /** Draws left part of frame.
     */
    private void drawLeft( MxGraphics g )
    {
        // Default range 0.1 to 0.5, the same as drawRight's default.
        drawLeft( g, 0.1f, 0.5f );
    }

    /** Draws left part of frame with custom shade.
     */
    private void drawLeft( MxGraphics g, float f1, float f2 )
    {
        // Fills the strip between the outer left edge and the inner edge insets.left in, both with
        // rounded corners.
        MxCurveRenderer r = g.getCurveRenderer();
        fillStyle.setRange( f1, f2 );
        // The fill argument is the style's single upper color, not the gradient itself, so the
        // side band is one flat shade.
        r.init( null, fillStyle.getUpperColor(), 1 );
        r.moveTo( x + radius, y );
        r.curve( x, y, x, y + radius );
        r.line( x, y + h - radius );
        r.curve( x, y + h, x + radius, y + h );
        // The bottom end joins the outer corner to the inner corner on a slant; close makes the
        // same slanted join at the top, back to the starting point.
        r.line( x + insets.left + radius, y + h - insets.bottom );
        r.curve( x + insets.left, y + h - insets.bottom,
            x + insets.left, y + h - insets.bottom - radius );
        r.line( x + insets.left, y + insets.top + radius );
        r.curve( x + insets.left, y + insets.top,
            x + insets.left + radius, y + insets.top );
        r.close();
        r.draw();
    }

    /** Draws right part of frame.
     */
    private void drawRight( MxGraphics g )
    {
        drawRight( g, 0.1f, 0.5f );
    }

    /** Draws right part of frame with custom shade.
     */
    private void drawRight( MxGraphics g, float f1, float f2 )
    {
        // Mirror of drawLeft for the strip between the outer right edge and the inner edge
        // insets.right in.
        MxCurveRenderer r = g.getCurveRenderer();
        fillStyle.setRange( f1, f2 );
        r.init( null, fillStyle.getUpperColor(), 1 );
        r.moveTo( x + w - radius, y );
        r.curve( x + w, y, x + w, y + radius );
        r.line( x + w, y + h - radius );
        r.curve( x + w, y + h, x + w - radius, y + h );
        // Slanted join from the outer bottom corner in to the inner one, where the side band meets
        // the bottom band.
        r.line( x + w - insets.right - radius, y + h - insets.bottom );
        r.curve( x + w - insets.right, y + h - insets.bottom,
            x + w - insets.right, y + h - insets.bottom - radius );
        r.line( x + w - insets.right, y + insets.top + radius );
        r.curve( x + w - insets.right, y + insets.top,
            x + w - insets.right - radius, y + insets.top );
        r.close();
        r.draw();
    }

    /** Outlines a picture window.
     */
    private void outlinePicture( MxGraphics g )
    {
        // edge
        MxCurveRenderer r = g.getCurveRenderer();
        // One path runs from the top band's lower left over the top, down the right side and along
        // the bottom to the bottom band's upper left, then follows the opening's right side up and
        // returns along the top band's lower edge.
        r.init( fillStyle.getUpperColor(), (Color) null, 1 );
        r.moveTo( x, y + insets.top );
        r.line( x, y + radius );
        r.curve( x, y, x + radius, y );
        r.line( x + w - radius, y );
        r.curve( x + w, y, x + w, y + radius );
        r.line( x + w, y + h - radius );
        r.curve( x + w, y + h, x + w - radius, y + h );
        r.line( x + radius, y + h );
        r.curve( x, y + h, x, y + h - radius );
        r.line( x, y + h - insets.bottom );
        r.line( x + w - insets.right - radius, y + h - insets.bottom );
        r.curve( x + w - insets.right, y + h - insets.bottom,
            x + w - insets.right, y + h - insets.bottom - radius );
        r.line( x + w - insets.right, y + insets.top + radius );
        r.curve( x + w - insets.right, y + insets.top,
            x + w - insets.right - radius, y + insets.top );
        r.line( x, y + insets.top );
        r.close();
        r.draw();
        
        // The left side has no band in drawPicture, so one line at x in the same color marks the
        // opening's left edge.
        g.drawLine( x, y + insets.top, x, y + h - insets.bottom, fillStyle.getUpperColor() );
    }


    /** Draws round shade for a picture.
     */
    private void drawPictureShade( MxGraphics g )
    {
        MxCurveRenderer r = g.getCurveRenderer();
        int x0 = x;
        int y0 = y;
        int size = 6;
        for( int i = 0; i < 6; i++ )
        {
            // Opaque grays with a = 245, 234, 223, 213, 202, 191 for i from 0 to 5 (integer
            // division); each later band is narrower and darker and is painted over the earlier
            // ones, so the shade darkens toward the contour.
            int a = 255 - 64 * ( i + 1 ) / 6;
            r.init( null, new Color( a, a, a, 255 ), 1 );
            // Each band runs along the opening's right and top contour, then back along a contour
            // size pixels further in, with both left ends at x + 1.
            r.moveTo( x + w - insets.right - radius, y + h - insets.bottom );
            r.curve( x + w - insets.right, y + h - insets.bottom,
                x + w - insets.right, y + h - insets.bottom - radius );
            r.line( x + w - insets.right, y + insets.top + radius );
            r.curve( x + w - insets.right, y + insets.top,
                x + w - insets.right - radius, y + insets.top );
            r.line( x + 1, y + insets.top );
            r.line( x + 1, y + insets.top + size );
            r.line( x + w - insets.right - size - radius, y + insets.top + size );
            r.curve( x + w - insets.right - size, y + insets.top + size,
                x + w - insets.right - size, y + insets.top + size + radius );
            r.line( x + w - insets.right - size, y + h - insets.bottom - size - radius );
            r.curve( x + w - insets.right - size, y + h - insets.bottom - size,
                x + w - insets.right - radius - size, y + h - insets.bottom - size );
            r.line( x + 1, y + h - insets.bottom - size );
            r.line( x + 1, y + h - insets.bottom );
            r.close();
            r.draw();
            size--; // reduce shade size
        }
    }

    /** Draws round shade for a window.
     */
    private void drawWindowShade( MxGraphics g )
    {
        MxCurveRenderer r = g.getCurveRenderer();
        int size = 6;  // shade size
        for( int i = 0; i < 6; i++ )
        {
            // Alpha rises 10, 21, 32, 42, 53, 64 while size falls from 6 to 1; every band starts
            // at the contour, so a point just inside it is covered by all six and a point 6 pixels
            // in only by the faintest, which makes the shade darken toward the edge.
            int a = 64 * ( i + 1 ) / 6;
            r.init( null, new Color( 128, 128, 128, a ), 1 );
            // The outer run follows the opening's contour up the right, across the top and down
            // the left; the inner run comes back size pixels in, so the band covers the top, left
            // and right and tapers into the two bottom corners, leaving the bottom edge unshaded.
            r.moveTo( x + w - insets.right - radius, y + h - insets.bottom );
            r.curve( x + w - insets.right, y + h - insets.bottom,
                x + w - insets.right, y + h - insets.bottom - radius );
            r.line( x + w - insets.right, y + insets.top + radius );
            r.curve( x + w - insets.right, y + insets.top,
                x + w - insets.right - radius, y + insets.top );
            r.line( x + insets.left + radius, y + insets.top );
            r.curve( x + insets.left, y + insets.top,
                x + insets.left, y + insets.top + radius );
            r.line( x + insets.left, y + h - insets.bottom - radius );
            r.curve( x + insets.left, y + h - insets.bottom,
                x + insets.left + radius, y + h - insets.bottom );
            r.curve( x + insets.left + size, y + h - insets.bottom - size,
                x + insets.left + size, y + h - insets.bottom - radius - size );
            r.line( x + insets.left + size, y + insets.top + size + radius );
            r.curve( x + insets.left + size, y + insets.top + size,
                x + insets.left + size + radius, y + insets.top + size );
            r.line( x + w - insets.right - size - radius, y + insets.top + size );
            r.curve( x + w - insets.right - size, y + insets.top + size,
                x + w - insets.right - size, y + insets.top + size + radius );
            r.line( x + w - insets.right - size, y + h - insets.bottom - size - radius );
            r.curve( x + w - insets.right - size, y + h - insets.bottom - size,
                x + w - insets.right - radius, y + h - insets.bottom );
            r.close();
            r.draw();
            size--; // reduce shade size
        }
    }

    /** Draws a graded round shadow.
     */
    private void drawRoundShadow( MxGraphics g, int w /*width of shadow*/ )
    {
        // Uses the frame's own corner radius.
        drawRoundShadow( g, w, radius );
    }

    /** Draws a graded round shadow with given corner radius.
     */
    private void drawRoundShadow( MxGraphics g, int w /*width of shadow*/, int r )
    {
        int x0 = x;
        int y0 = y;
        int x1 = x0;
        int y1 = y0;
        // The antialiasing flag read here is set back on g after the loop.
        boolean a = g.isAntialiasing();
        x1 = x0 + w;
        y1 = y0 + w;
        for( int i = 0; i < w; i++ )
        {
            // x1 and y1 start w past the origin and drop by one before each pass, so the offset
            // goes from w - 1 down to 0: for w 6, from 5 to 0.
            x1--; y1--;
            MxCurveRenderer r1 = g.getCurveRenderer();
            // For w 6, alpha2 = 64 + 128 * (i + 1) / 6 gives 85, 106, 128, 149, 170, 192, so the
            // smaller offsets painted later are more opaque and the shadow is darkest next to the
            // box.
            int alpha2 = 64 + alpha * ( i + 1 ) / w;
            r1.init( null, new Color( 128, 128, 128, alpha2 ), 1 );
            // Each pass fills the area between the box and a copy shifted down and right by the
            // offset: the shifted right side and bottom, then back along the unshifted bottom and
            // right edges.
            r1.moveTo( x0 + this.w - r, y0 );
            r1.curve( x0 + this.w - 1, y0 + 1, x1 + this.w, y1 + r );  // corner
            r1.line( x1 + this.w, y1 + h - r );
            r1.curve( x1 + this.w - 1, y1 + h - 1, x1 + this.w - r, y1 + h );
            r1.line( x0 + r, y1 + h );
            r1.curve( x0 + 1, y0 + h - 1, x0, y0 + h - r );
            r1.curve( x0 + 1, y0 + h - 1, x0 + r, y0 + h );    // bottom
            r1.line( x0 + this.w - r, y0 + h );
            r1.curve( x0 + this.w - 1, y0 + h - 1, x0 + this.w, y0 + h - r ); // corner
            r1.line( x0 + this.w, y0 + r );
            r1.curve( x0 + this.w - 1, y0 + 1, x0 + this.w - r, y0 ); //top
            r1.close();
            r1.draw();
        }
        g.setAntialiasing( a );
    }

    /** Draws bezel of a raised frame.
     */
    public void drawRaisedFrame( MxGraphics g )
    {
        // Range 0.1 to 0.3 and the LIGHT paint style stay set on the shared fill style after this
        // call.
        float range1 = 0.1f;
        float range2 = 0.3f;
        fillStyle.setRange( range1, range2 );
        fillStyle.setPaintStyle( MxElementStyle.Paint.LIGHT );
        MxCurveRenderer r = g.getCurveRenderer();
        // d0 is the thinnest inset and d1 the thinner of right and bottom; a shadow is added only
        // when both right and bottom are thicker than d0. Left 4, right 10, top 4 and bottom 10
        // give d0 4 and d1 10, so a 4-pixel shadow is drawn.
        int d0 = Math.min( Math.min( insets.left, insets.right ), Math.min( insets.top, insets.bottom ) );
        int d1 = Math.min( insets.right, insets.bottom );
        if ( d1 - d0 > 0 )
        {
            // Taking 4 off w and h keeps the shadow's offset inside the original bounds; the
            // fields keep the smaller size.
            w -= 4;
            h -= 4;
            drawRoundShadowInset( g, 4, radius );
        }
        // Only x and y get local copies; the loop below shrinks the fields w and h, which leaves
        // them 2 smaller for each ring once the method returns.
        int x = this.x;
        int y = this.y;
        int d = d0 / 2;
        r.init( null, new Color( 128, 128, 128, 128 ), 1 );
        // A half-transparent gray ring d0 thick goes first, under the gradient rings.
        r.drawThickOvalRect( x, y, w, h, d0, radius );
        d0--;
        // d0 / 2 rings follow, each 1 pixel further in, 2 smaller in w and h and 2 thinner: with
        // d0 8 the rings are 7, 5, 3 and 1 thick over the gray 8.
        for( int i = 0; i < d; i++ )
        {
            // Ring i takes step i of d + 1 from the fill style's gradient, using the range and
            // paint style set at the start.
            r.init( null, fillStyle.getGradientColor( i, d + 1 ), 1 );
            r.drawThickOvalRect( x, y, w, h, d0, radius );
            x++;
            y++;
            w -= 2;
            h -= 2;
            d0 -= 2;
        }
    }

    /** Draws a graded round shadow for a raised frame.
     */
    private void drawRoundShadowInset( MxGraphics g, int w, int r )
    {
        // Builds the same layered shadow as drawRoundShadow, but the control points sit 2 rather
        // than 1 pixel in from the corners; called with w 4, alpha2 runs 96, 128, 160, 192.
        int x0 = x;
        int y0 = y;
        int x1 = x0;
        int y1 = y0;
        boolean a = g.isAntialiasing();
        x1 = x0 + w;
        y1 = y0 + w;
        for( int i = 0; i < w; i++ )
        {
            x1--; y1--;
            MxCurveRenderer r1 = g.getCurveRenderer();
            int alpha2 = 64 + alpha * ( i + 1 ) / w;
            r1.init( null, new Color( 128, 128, 128, alpha2 ), 1 );
            r1.moveTo( x0 + this.w - r, y0 );
            r1.curve( x0 + this.w - 2, y0 + 1, x1 + this.w, y1 + r );  // corner
            r1.line( x1 + this.w, y1 + h - r );
            r1.curve( x1 + this.w - 2, y1 + h - 2, x1 + this.w - r, y1 + h );
            r1.line( x0 + r, y1 + h );
            r1.curve( x0 + 1, y0 + h - 2, x0, y0 + h - r );
            r1.curve( x0 + 1, y0 + h - 2, x0 + r, y0 + h );    // bottom
            r1.line( x0 + this.w - r, y0 + h );
            r1.curve( x0 + this.w - 2, y0 + h - 2, x0 + this.w, y0 + h - r ); // corner
            r1.line( x0 + this.w, y0 + r );
            r1.curve( x0 + this.w - 2, y0 + 1, x0 + this.w - r, y0 ); //top
            r1.close();
            r1.draw();
        }
        g.setAntialiasing( a );
    }



    /** Draws a rounded frame filled with gradients.
     */
    public void drawGradientOvalRect( MxGraphics g )
    {
        // d is the thinnest inset less 3 but never below 2: insets of 10 give 7, insets of 4 give
        // 2.
        int d = Math.min( Math.min( insets.left, insets.right ), Math.min( insets.top, insets.bottom ) );
        d = Math.max( d - 3, 2 );
        // gradient fill style
        MxFillStyleGradient3 gradient = new MxFillStyleGradient3();
        // A separate gradient on the frame color, so the shared fill style's range and transform
        // are left as they were.
        gradient.setFillColor( fillStyle.color );
        gradient.isVertical( false );

        float r = (float) radius;
        float angle = 0.29f;
        // Control offsets come from the radius and d; with radius 10 and d 7, dc1 = 7 / 1.414 +
        // 2.9 ≈ 7.85, dc2 = 2 * 7.85 - 8.5 ≈ 7.2 for the corners on the edge d in, and dc3 = 5.8 -
        // 5 = 0.8 for the outer corners.
        float dc1 = d / 1.414f + r * angle;
        float dc2 = 2 * dc1 - ( r + d ) / 2;
        float dc3 = 2 * ( r * angle ) - r / 2;
        // top upper half
        gradient.setRange( 0.1f, 0.5f );
        // Top half: the ring between the outer edge and the edge d in, from y down to y + h / 2,
        // with gradient range 0.1 to 0.5.
        gradient.setTransform( x, y, x + w, y, x, y + h / 2, x + w / 2, y + h / 4 );
        MxCurveRenderer r2 = g.getCurveRenderer();
        r2.init( null, gradient, 1 );
        r2.moveTo( x, y + h / 2 );
        r2.line( x, y + radius );
        r2.curve( x + dc3, y + dc3, x + radius, y );
        r2.line( x + w - radius, y );
        r2.curve( x + w - dc3,  y + dc3, x + w, y + radius );
        r2.line( x + w, y + h / 2 );
        r2.line( x + w - d, y + h / 2 );
        r2.line( x + w - d, y + radius );
        r2.curve( x + w - dc2, y + dc2, x + w - radius, y + d );
        r2.line( x + radius, y + d );
        r2.curve( x + dc2, y + dc2, x + d, y + radius );
        r2.line( x + d, y + h / 2 );
        r2.close();
        r2.draw();
        // bottom lower half
        gradient.setRange( 0.5f, 0.9f );
        // Bottom half: the same ring from y + h / 2 to y + h with range 0.5 to 0.9, starting on
        // the inner edge and returning along the outer one.
        gradient.setTransform( x, y + h / 2, x + w, y + h / 2, x, y + h, x + w / 2, y + 3 * h / 4 );
        r2.init( null, gradient, 1 );
        r2.moveTo( x + d, y + h / 2 );
        r2.line( x + d, y + h - radius );
        r2.curve( x + dc2,  y + h - dc2, x + radius, y + h - d );
        r2.line( x + w - radius, y + h - d );
        r2.curve( x + w - dc2,  y + h - dc2, x + w - d, y + h - radius );
        r2.line( x + w - d, y + h / 2 );
        r2.line( x + w, y + h / 2 );
        r2.line( x + w, y + h - radius );
        r2.curve( x + w - dc3,  y + h - dc3, x + w - radius, y + h );
        r2.line( x + radius, y + h );
        r2.curve( x + dc3,  y + h - dc3, x, y + h - radius );
        r2.line( x, y + h - radius );
        r2.line( x, y + h / 2 );
        r2.close();
        r2.draw();

        // side upper half
        float d3 = d + 3;
        // A second ring between the edges d and d3 = d + 3 in, with dc4 built like dc2: radius 10
        // and d 7 give d3 10, dc1 ≈ 9.97 and dc4 ≈ 9.94. Its ranges, 0.5 to 0.1 above and 0.1 to
        // 0.5 below, differ from the outer ring's.
        dc1 = ( d + 3 ) / 1.414f + r * angle;
        float dc4 = 2 * dc1 - ( r + d3 ) / 2;
        gradient.setRange( 0.5f, 0.1f );
        gradient.setTransform( x, y, x + w, y, x, y + h / 2, x + w / 2, y + h / 4 );
        r2.init( null, gradient, 1 );
        r2.moveTo( x + d3, y + h / 2 );
        r2.line( x + d3, y + radius );
        r2.curve( x + dc4, y + dc4, x + radius, y + d3 );
        r2.line( x + w - radius, y + d3 );
        r2.curve( x + w - dc4,  y + dc4, x + w - d3, y + radius );
        r2.line( x + w - d3, y + h / 2 );
        r2.line( x + w - d, y + h / 2 );
        r2.line( x + w - d, y + radius );
        r2.curve( x + w - dc2, y + dc2, x + w - radius, y + d );
        r2.line( x + radius, y + d );
        r2.curve( x + dc2, y + dc2, x + d, y + radius );
        r2.line( x + d, y + h / 2 );
        r2.close();
        r2.draw();
        // side lower half
        gradient.setRange( 0.1f, 0.5f );
        gradient.setTransform( x, y + h / 2, x + w, y + h / 2, x, y + h, x + w / 2, y + 3 * h / 4 );
        r2.init( null, gradient, 1 );
        r2.moveTo( x + d, y + h / 2 );
        r2.line( x + d, y + h - radius );
        r2.curve( x + dc2,  y + h - dc2, x + radius, y + h - d );
        r2.line( x + w - radius, y + h - d );
        r2.curve( x + w - dc2,  y + h - dc2, x + w - d, y + h - radius );
        r2.line( x + w - d, y + h / 2 );
        r2.line( x + w - d3, y + h / 2 );
        r2.line( x + w - d3, y + h - radius );
        r2.curve( x + w - dc4,  y + h - dc4, x + w - radius, y + h - d3 );
        r2.line( x + radius, y + h - d3 );
        r2.curve( x + dc4,  y + h - dc4, x + d3, y + h - radius );
        r2.line( x + d3, y + h - radius );
        r2.line( x + d3, y + h / 2 );
        r2.close();
        r2.draw();
    }

    /** Outlines a rounded frame without antialiasing.
     */
    public void rawGradientOvalRect( MxGraphics g )
    {
        // Antialiasing is switched off and left off when the method returns.
        g.setAntialiasing( false );
        // The ring is the full thinnest inset here, not reduced; dc1 = d / 1.4 + 1, about 8.14 for
        // d 10, places the inner corner control points.
        int d = Math.min( Math.min( insets.left, insets.right ), Math.min( insets.top, insets.bottom ) );
        // gradient fill style
        MxFillStyleGradient3 gradient = new MxFillStyleGradient3();
        gradient.setFillColor( fillStyle.color );
        gradient.isVertical( false );

        float dc1 = d / 1.4f + 1;
        // top upper half
        MxCurveRenderer r2 = g.getCurveRenderer();
        gradient.setRange( 0.1f, 0.5f );
        gradient.setTransform( x, y, x + w, y, x, y + h / 2, x + w / 2, y + h / 4 );
        r2.init( null, gradient, 1 );
        // init is called twice; the second call has gray as the first argument and null as the
        // second, the pattern the edge outlines in drawWindow use.
        r2.init( java.awt.Color.gray, (java.awt.Color) null, 1 );
        // Top half: outer edge from the right midpoint over the top to the left midpoint, then
        // back along the edge d in, whose corners start radius + d from the box corner.
        r2.moveTo( x + w, y + h / 2 );
        r2.line( x + w, y + radius );
        r2.curve( x + w, y, x + w - radius, y );
        r2.line( x + radius, y );
        r2.curve( x, y, x, y + radius );
        r2.line( x, y + h / 2 );
        r2.line( x + d, y + h / 2 );
        r2.line( x + d, y + radius + d );
        r2.curve( x + dc1, y + dc1, x + radius + d, y + d );
        r2.line( x + w - radius - d, y + d );
        r2.curve( x + w - dc1,  y + dc1, x + w - d, y + radius + d );
        r2.line( x + w - d, y + h / 2 );
        r2.close();
        r2.draw();
        // bottom lower half
        gradient.setRange( 0.5f, 0.9f );
        gradient.setTransform( x, y + h / 2, x + w, y + h / 2, x, y + h, x + w / 2, y + 3 * h / 4 );
        // No init comes before this path, so the bottom half uses the renderer as set up for the
        // top half. It runs from the outer lower left around the bottom and up to the right
        // midpoint, then back along the inner edge and out to the left midpoint.
        r2.moveTo( x, y + h - radius );
        r2.curve( x, y + h, x + radius, y + h );
        r2.line( x + w - radius, y + h );
        r2.curve( x + w, y + h, x + w, y + h - radius );
        r2.line( x + w, y + h / 2 );
        r2.line( x + w - d, y + h / 2 );
        r2.line( x + w - d, y + h - radius - d );
        r2.curve( x + w - dc1, y + h - dc1, x + w - radius - d, y + h - d );
        r2.line( x + radius + d, y + h - d );
        r2.curve( x + dc1,  y + h - dc1, x + d, y + h - radius - d );
        r2.line( x + d, y + h / 2 );
        r2.line( x, y + h / 2 );
        r2.close();
        r2.draw();

        int x1 = 3;
        float dc2 = d / 1.4f + 9;
    }

}
