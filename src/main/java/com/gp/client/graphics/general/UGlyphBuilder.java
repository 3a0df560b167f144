/*
 * Walks a Java2D shape's path and replays it as move, line, quadratic, cubic and close callbacks,
 * skipping line and curve segments whose end point lies within 0.1 of the current point on both
 * axes. build calls init first and finish last. By default cubic segments are approximated by
 * quadratics through cubicToQuad, which samples the curve and emits a line wherever the fitted
 * control point sits on the chord. Outline forwards every callback, offset by a position, to an
 * MxCurveRenderer and passes cubics through unchanged.
 */
package com.gp.client.graphics.general;

import com.gp.client.graphics.MxCurveRenderer;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;

public abstract class UGlyphBuilder {

    private final float PRESICION = 0.1f;

    /**
     * Reused buffer for PathIterator.currentSegment; six floats hold a cubic's two control points
     * and its end point.
     */
    private float[] coords = new float[6];

    /**
     * End point of the last segment seen, skipped or not; the default cubic uses it as the curve's
     * start.
     */
    protected float curX;
    protected float curY;

    protected abstract void init();

    protected abstract void move(float x, float y);

    protected abstract void line(float x, float y);

    protected abstract void quadratic(float cx, float cy, float x, float y);

    protected void cubic(float cx1, float cy1, float cx2, float cy2, float x, float y){
    	cubicToQuad(curX, curY, cx1, cy1, cx2, cy2, x, y);
    }

    protected abstract void close();

    protected abstract void finish();

    protected void build(Shape shape){
        init();
        PathIterator pi = shape.getPathIterator(null);
        while(!pi.isDone()){
            int type = pi.currentSegment(coords);
            switch(type){
                case PathIterator.SEG_CLOSE :
                    close();
                    break;
                case PathIterator.SEG_MOVETO :
                    curX = coords[0];
                    curY = coords[1];
                    move(curX, curY);
                    break;
                case PathIterator.SEG_LINETO :
                    // A skipped segment still moves the current point through assign, e.g. from
                    // (10,10) a line to (10.05,10) is dropped and the current point becomes
                    // (10.05,10).
                    if(!isEmpty(0)){
                        line(coords[0], coords[1]);
                    }
                    assign(0);
                    break;
                case PathIterator.SEG_QUADTO :
                    if(!isEmpty(2)){
                        quadratic(coords[0], coords[1], coords[2], coords[3]);
                    }
                    assign(2);
                    break;
                case PathIterator.SEG_CUBICTO :
                    if(!isEmpty(4)){
                        cubic(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                    }
                    assign(4);
                    break;
            }
            pi.next();
        }
        finish();
    }

    /**
     * True only when both coordinates of the end point starting at index i are within 0.1 of the
     * current point.
     */
    private final boolean isEmpty(int i){
    	return (Math.abs(coords[i] - curX) < PRESICION) && (Math.abs(coords[i + 1] - curY) < PRESICION);
    }

    private final void assign(int i){
        curX = coords[i];
        curY = coords[i + 1];
    }

    /**
     * Splits the cubic into n spans and fits each with a quadratic through its start, midpoint and
     * end; (ux, uy) is the cubic's t-cubed coefficient, so a straighter curve gives fewer spans.
     */
    protected final void cubicToQuad(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy){
        float precision = 0.5f;
    
        float ux = -ax + 3 * bx - 3 * cx + dx;
        float uy = -ay + 3 * by - 3 * cy + dy;
    
        double delta = Math.sqrt(ux * ux + uy * uy);
    
        // For example, with delta = 80 and precision 0.5 this gives ceil(8^(1/3)) = 2 pieces; a
        // zero delta still gives one piece.
        int n = Math.max(1, (int)Math.ceil(Math.pow(delta / (20.0 * precision), 0.333333)));
        // Step is half a span, so t runs 1/n, 2/n up to 1 and t - step is each span's midpoint;
        // for n = 2 the spans end at 0.5 and 1.0 with midpoints 0.25 and 0.75.
        float step = 1.0f / (2 * n);
        
        float prevX = ax;
        float prevY = ay;
    
        for(int i = 1; i <= n; i++){
            float t = 2 * i * step;
    
            float lastX = prevX;
            float lastY = prevY;
    
            // 2-nd point on curve
            prevX = xAt(t, ax, bx, cx, dx);
            prevY = yAt(t, ay, by, cy, dy);
    
            // curve point halfway between (lastX,lastY) and (prevX,prevY)
            float midX = xAt(t - step, ax, bx, cx, dx);
            float midY = yAt(t - step, ay, by, cy, dy);
    
            // control point
            float controlX = (4 * midX - lastX - prevX) / 2;
            float controlY = (4 * midY - lastY - prevY) / 2;
    
            // Both tests pass when the control point is within 0.05 of the chord midpoint on each
            // axis, so the span is drawn as a straight line.
            if(isMid(controlX, lastX, prevX) && isMid(controlY, lastY, prevY)){
                line(prevX, prevY);
            } else {
                quadratic(controlX, controlY, prevX, prevY);
            }
        }
    }

    private static final boolean isMid(float q, float f, float t){
        return Math.abs(2 * q - f - t) < 0.1;
    }
    
    /**
     * Evaluates a cubic Bezier in power form with Horner's rule, returning p1 at t = 0 and p4 at t
     * = 1; yAt has the same body and serves the y coordinates.
     */
    private static final float xAt(float t, float p1, float p2, float p3, float p4){
        return (
            ((-p1 + 3 * p2 -3 * p3 + p4) * t +(3 * p1 - 6 * p2 + 3 * p3)) * t + 
            (-3 * p1 + 3 * p2)
        ) * t + p1;
    }
    
    private static final float yAt(float t, float p1, float p2, float p3, float p4){
        return (
            ((-p1 + 3 * p2 -3 * p3 + p4) * t +(3 * p1 - 6 * p2 + 3 * p3)) * t + 
            (-3 * p1 + 3 * p2)
        ) * t + p1;
    }

    public static class Outline extends UGlyphBuilder {
        private float xPos;
        private float yPos;
        private Color curColor;
        private final MxCurveRenderer r;
        public Outline(MxCurveRenderer r){
            this.r = r;
        }

        /**
         * Colour and offset must be set before build, because init and every callback read them.
         */
        public void draw(Shape shape, Color color, int xPos, int yPos){
            curColor = color;
            this.xPos = xPos;
            this.yPos = yPos;
            build(shape);
        }

        protected void init(){
            r.init(null, curColor, 1);
        }

        protected void move(float x, float y){
            r.moveTo(x + xPos, y + yPos);
        }

        protected void line(float x, float y){
            r.line(x + xPos, y + yPos);
        }

        protected void quadratic(float cx, float cy, float x, float y){
            r.curve(cx + xPos, cy + yPos, x + xPos, y + yPos);
        }

        /**
         * Overrides the default so cubics reach the renderer directly instead of going through
         * cubicToQuad.
         */
        protected void cubic(float cx1, float cy1, float cx2, float cy2, float x, float y){
            r.cubic(cx1 + xPos, cy1 + yPos, cx2 + xPos, cy2 + yPos, x + xPos, y + yPos);
        }

        protected void close(){
            r.close();
        }

        protected void finish(){
            r.draw();
        }
    }
}
