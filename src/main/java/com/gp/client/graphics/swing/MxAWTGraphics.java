/*
 * Adapts MxGraphics drawing calls to a wrapped Java2D Graphics2D, with newGraphics choosing the
 * font-handling subclass from a global setting. A Graphics2D must be supplied through setGraphics
 * before drawing. Shape methods then fill with the fill style's paint and outline with the line
 * style's color, skipping either part when that style is null. When an image map is set and the
 * inherited annotation or useraction is present, filled shapes, thick lines and images are also
 * recorded in the map. Pens come from a shared stroke table built once, and fills turn
 * antialiasing off for gradient paints and restore it afterwards.
 */
package com.gp.client.graphics.swing;

import com.gp.api.styles.MxElementStyle;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxAWTMap;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGradient2PolygonRenderer;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.general.UFontManagerFactory;
import com.gp.client.graphics.general.images.MxImageHeap;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public abstract class MxAWTGraphics extends MxGraphics{
	
	/**
	 * Read only in setGraphics, so a change applies to Graphics2D objects supplied afterwards.
	 */
	public static boolean isTextAntialiasingOn = false;
	
	/**
	 * Clip that was in force before the first clip call; null means nothing is saved.
	 */
	private Shape clip;
	protected Graphics2D g;
	private static BasicStroke penOneHalf;
	/**
	 * Shared strokes indexed by pattern type (0 to 3) and width (0 to 15), filled by
	 * initStrokeArray.
	 */
	private static BasicStroke[][] strokes;
	/**
	 * Antialiasing state remembered by saveHints and reapplied by loadHints around each fill.
	 */
	private boolean isAntialiasing;
	
	protected MxFillStyle fillStyle;
	protected MxLineStyle lineStyle;
	private MxAWTMap map;
	
	/**
	 * Reused by the float drawLine so that each call does not allocate a shape.
	 */
	private final Line2D.Float lineShape=new Line2D.Float();
	
	/**
	 * Picks glyph-based software text rendering or the Graphics2D text calls.
	 */
	public static final MxAWTGraphics newGraphics(){
		return MxGraphicsEnvironment.useSoftwareFontRendering? new MxFontSoftwareGraphics():new MxFontPlatformGraphics();
	}
	
	public static final MxAWTGraphics newGraphics(Graphics g){
		MxAWTGraphics result = newGraphics();
		result.setGraphics((Graphics2D)g);
		return result;
	}
	
	public void setImageMap(MxAWTMap imageMap){
		this.map = imageMap;
	}
	
	/**
	 * Maps a requested font through UFontManagerFactory before the subclasses apply it.
	 */
	protected Font getRealFont(final Font f)
	{
		return UFontManagerFactory.getFont(f);
	}

	public void translate(final double x, final double y)
	{
		g.translate(x, y);
	}

	public void rotate(final double angle)
	{
		g.rotate(angle);
	}

	public void shear(final double shx, final double shy)
	{
		g.shear(shx, shy);
	}

	public void scale(final double sx, final double sy)
	{
		g.scale(sx, sy);
	}

	public void setClipRect(
			final MxRectangle rect
		)
	{
		// The first non-null rect saves the current clip. Later rects intersect with the clip
		// already in place, so nested calls narrow it step by step until a null call restores the
		// saved clip.
		if (clip == null && rect != null)
		{
			clip = g.getClip();
		}
		if (rect == null)
		{
			g.setClip(clip);
		}
		else
		{
			g.clip(rect);
		}
		// Set clip to null so that the next call to setClip does not use the
		// outdated cached entry.
		if (rect == null)
		{
			clip = null;
		}
	}

		
	/**
	 * Follows the same save, intersect and restore sequence as setClipRect. Both methods share the
	 * saved clip, so a null passed to either restores the clip from before the first call to
	 * either.
	 */
	public void setClipPolygon(final Polygon poly)
	{
		if (clip == null && poly != null) {
			clip = g.getClip();
		}
		if (poly == null) {
			g.setClip(clip);
		} else {
			g.clip(poly);
		}
		// Set clip to null so that the next call to setClip does not use the
		// outdated cached entry.  
		if (poly == null) {
			clip = null;
		}
	}
	
	public AffineTransform getTransform()
	{
		return(g.getTransform());
	}

	public void setTransform(final AffineTransform tx)
	{
		g.setTransform(tx);
	}
		
	public void setLineStyle(final MxLineStyle ls)
	{
		lineStyle=ls;
	}

	public void setFillStyle(final MxFillStyle fs)
	{
		fillStyle=fs;
	}
	
	public void setGraphics(final Graphics2D c)
	{
		// A null argument disposes and clears the current Graphics2D. A non-null one replaces it
		// without disposing the old one, resets the image map, turns shape antialiasing on and
		// sets text antialiasing from isTextAntialiasingOn.
		if(c==null)
		{
			if(g!=null) g.dispose();
			g=c;		
			return;
		}
		g=c;
		if(map!=null)map.reset();

		c.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		if(isTextAntialiasingOn)c.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		else c.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
	
	public void dispose(){
		if(g!=null)g.dispose();
	}
	
	public boolean isAntialiasing() {
		return g.getRenderingHint(RenderingHints.KEY_ANTIALIASING).equals(RenderingHints.VALUE_ANTIALIAS_ON);
    }

	public void setAntialiasing(final boolean en) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,en ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }
		
	protected void buildPolygonRenderer(){
		polygonRenderer = new MxGradient2PolygonRenderer(this);
	}
	
	protected void buildCurveRenderer(){
		curveRenderer = new MxSwingCurveRenderer(this);
	}
	protected void buildPieRenderer(){
		pieRenderer = new MxSwingPieRenderer(this);
	}
	
	
	public void drawPathBounded(Polygon pBounds,Polygon sBounds)
	{
		// Both bounds need at least one point, since the connectors read index 0 and the last
		// index.
		if(pBounds.npoints==0 || sBounds.npoints==0)return;
		if(fillStyle!=null)
		{
			// Grows pBounds' arrays, keeping the first npoints entries, so that the reversed
			// sBounds can follow. npoints is left unchanged, so the caller's polygon keeps its
			// count but may end up holding new, larger arrays.
			pBounds.xpoints = ensure(pBounds.xpoints,pBounds.npoints+sBounds.npoints,pBounds.npoints);
			pBounds.ypoints = ensure(pBounds.ypoints,pBounds.npoints+sBounds.npoints,pBounds.npoints);
			// append the second bound in reverse order to close the outline
			int num; for(int i=0;i<sBounds.npoints;i++){
				// E.g. with 3 points in pBounds and 2 in sBounds, sBounds[0] lands at index 4 and
				// sBounds[1] at index 3. The fill therefore runs forward along one bound and back
				// along the other.
				num = pBounds.npoints+sBounds.npoints-i-1;
				pBounds.xpoints[num]=sBounds.xpoints[i];
				pBounds.ypoints[num]=sBounds.ypoints[i];
			}
			g.setPaint(fillStyle.getPaint());
			fillPolygon(pBounds.xpoints,pBounds.ypoints,pBounds.npoints+sBounds.npoints);
		}
		if(lineStyle!=null)
		{
			g.setColor(lineStyle.color);
			g.drawPolyline(pBounds.xpoints,pBounds.ypoints,pBounds.npoints);
			g.drawPolyline(sBounds.xpoints,sBounds.ypoints,sBounds.npoints);
			
			// The two outlines are drawn separately and joined by two connectors, first point to
			// first point and last point to last point.
			g.drawLine(pBounds.xpoints[0],pBounds.ypoints[0],sBounds.xpoints[0],sBounds.ypoints[0]);
			g.drawLine(
					pBounds.xpoints[pBounds.npoints-1],pBounds.ypoints[pBounds.npoints-1],
					sBounds.xpoints[sBounds.npoints-1],sBounds.ypoints[sBounds.npoints-1]
			);
		}
	}
	
	public void drawPathVertex(int x,int y,Polygon vertex){
		// The extra point exists only for this draw; decrementing npoints at the end removes it,
		// but arrays grown by addPoint stay grown.
		vertex.addPoint(x,y);
		if(fillStyle!=null)
		{
			g.setPaint(fillStyle.getPaint());
			fillPolygon(vertex.xpoints,vertex.ypoints,vertex.npoints);
		}
		if(lineStyle!=null)
		{
			g.setColor(lineStyle.color);
			g.drawPolygon(vertex);
		}		
		vertex.npoints--;
	}
	
	public void drawPathParalel(Polygon pBounds,int paralelDimension,int xChr)
	{
		if(fillStyle!=null)
		{
			// With zero points the doubled count is 0, and fillPolygon returns without drawing.
			int pc=pBounds.npoints;
			pBounds.xpoints = ensure(pBounds.xpoints,(pc<<1),pBounds.npoints);
			pBounds.ypoints = ensure(pBounds.ypoints,(pc<<1),pBounds.npoints);
			// append the shifted copy in reverse order to close the outline
			for(int i=0;i<pBounds.npoints;i++)
			{
				// E.g. with 3 points, the shifted copies of points 0, 1 and 2 go to indices 5, 4
				// and 3. The fill traces the original forward and the shifted copy backward,
				// forming a band.
				pBounds.xpoints[(pc<<1)-1-i]=pBounds.xpoints[i]+paralelDimension;
				pBounds.ypoints[(pc<<1)-1-i]=pBounds.ypoints[i]+xChr;
			}
			g.setPaint(fillStyle.getPaint());
			fillPolygon(pBounds.xpoints,pBounds.ypoints,(pc<<1));
		}
		if(lineStyle!=null && pBounds.npoints>0)
		{
			g.setColor(lineStyle.color);
			g.drawPolyline(pBounds.xpoints,pBounds.ypoints,pBounds.npoints);
			// Translating in place and then back draws the shifted outline without another array,
			// and the points end as they started.
			pBounds.translate(paralelDimension,xChr);
			g.drawPolyline(pBounds.xpoints,pBounds.ypoints,pBounds.npoints);
			pBounds.translate(-paralelDimension,-xChr);
			g.drawLine(pBounds.xpoints[0],pBounds.ypoints[0],
					   pBounds.xpoints[0]+paralelDimension,pBounds.ypoints[0]+xChr);
			g.drawLine(
					pBounds.xpoints[pBounds.npoints-1],pBounds.ypoints[pBounds.npoints-1],
					pBounds.xpoints[pBounds.npoints-1]+paralelDimension,pBounds.ypoints[pBounds.npoints-1]+xChr
			);
			
		}
		
	}
	
	/**
	 * Returns original when it already holds space entries; otherwise returns a new array of
	 * exactly space entries with the first count values copied.
	 */
	private static int[] ensure(int[] original,int space,int count){
		if(original.length<space){
			int[] result=new int[space];
			System.arraycopy(original,0,result,0,count);
			return result;
		}else return original;
	}
	
	public void drawThickLine(int[] xPoints, int[] yPoints,int nPoints,int width,int type,int startX,int startY,int endX,int endY)
	{
		// The pen comes from setPen for this polyline only, and setPenWidth(1) afterwards leaves
		// the cached type-0, width-1 stroke.
		setPen(type,width);
		g.setColor(lineStyle.color);
		if(isInteractive())map.addPolyline(this,xPoints,yPoints,nPoints,width);
		g.drawPolyline(xPoints,yPoints,nPoints);
		setPenWidth(1);
	}
	
	public final void drawStrokedGridLine(int[] xPoints, int[] yPoints,int nPoints,int pattern)
	{
		// Builds a width-1 stroke from the pattern array for this pattern at 1.5; setPen(0,1)
		// afterwards restores the cached type-0, width-1 stroke.
		g.setStroke(
			newStroke(1,MxElementStyle.Stroke.getStrokePatternArray(pattern, 1.5F))
			);
		g.setColor(lineStyle.color);
		g.drawPolyline(xPoints,yPoints,nPoints);
		setPen(0,1);
	}
		
	public void drawLine(float x1, float y1, float x2, float y2,float width)
	{
		setPenWidth(width);
		g.setColor(lineStyle.color);
		// Coordinates are truncated to int, e.g. 2.9 becomes 2, and the pen returns to width 1
		// afterwards.
		g.drawLine((int)x1,(int)y1,(int)x2,(int)y2);
		setPenWidth(1);
	}
	
	public void drawLine(int x1,int y1,int x2,int y2){
		if(lineStyle!=null){
			g.setColor(lineStyle.color);
			g.drawLine(x1,y1,x2,y2);
		}
	}
	
	public void drawLine(float x1,float y1,float x2,float y2){
		if(lineStyle!=null){
			g.setColor(lineStyle.color);
			// Unlike the int overload, drawing a Line2D shape keeps sub-pixel coordinates.
			lineShape.setLine(x1,y1,x2,y2);
			g.draw(lineShape);
		}
	}

	public void drawRect(int x1, int y1, int width, int height)
	{
		if(fillStyle!=null)
		{
			g.setPaint(fillStyle.getPaint());
			fillRect(x1,y1,width,height);				
		}
		if(lineStyle!=null)
		{
			g.setColor(lineStyle.color);
			g.drawRect(x1,y1,width,height);
		}
	}

	public void drawOval(int x1, int y1, int width, int height,int startAngle,int angleSize){
		if(fillStyle!=null)
		{
			g.setPaint(fillStyle.getPaint());
			fillOval(x1,y1,width,height);
		}	
		if(lineStyle!=null)
		{
			g.setColor(lineStyle.color);
			g.drawOval(x1,y1,width,height);
		}
	}
	
	public void drawPolygon(int[] xPoints, int[] yPoints,int nPoints,boolean isSmoothed)
	{
		if(fillStyle!=null)
		{
			g.setPaint(fillStyle.getPaint());
			fillPolygon(xPoints,yPoints,nPoints);
		}

			if(lineStyle!=null && nPoints > 1)
			{
				// The outline needs at least two points.
				g.setPaint(lineStyle.color);
				g.drawPolygon(xPoints,yPoints,nPoints);
			}
	}
	
	public void drawPolyline(int[] xPoints, int[] yPoints,int nPoints)
	{
		if(lineStyle!=null)
		{
			g.setColor(lineStyle.color);
			g.drawPolyline(xPoints,yPoints,nPoints);
		}
	}


	public void drawImage(MxImageHeap.ImageEntry imageEntry,int x,int y,int width,int height)	{
		
		if(isInteractive())map.addRectangle(this, x,y,width,height);
		// The map entry is added even when the entry has no image to draw.
		if (imageEntry.getImage() != null) g.drawImage(imageEntry.getImage(),x,y,width,height,null);
    }
	
	private void fillPolygon(int[] xPoints, int[] yPoints,int nPoints){
		// Fewer than two points is skipped before any map entry is made. The private fills are
		// reached only with fillStyle set, which saveHints reads.
		if (nPoints < 2) {
			return;
		}
		if(isInteractive())map.addPolygon(this,xPoints,yPoints,nPoints);
		saveHints();
		g.fillPolygon(xPoints,yPoints,nPoints);
		loadHints();
	}
	
	private void fillRect(int x,int y,int w,int h){
		// Zero-width or zero-height rectangles are neither recorded nor drawn.
		if(w==0 || h==0) return;
		if(isInteractive())map.addRectangle(this, x,y,w,h);
		saveHints();
		g.fillRect(x,y,w,h);
		loadHints();
	}
	
	private void fillOval(int x,int y,int w,int h){
		if(isInteractive())map.addOval(x,y,w,h,this);
		saveHints();
		g.fillOval(x,y,w,h);
		loadHints();
	}
	
	public MxAWTMap getImageMap()	{
		return map;
    }

	public void setPenWidth(float width)
	{
		// Widths that round to 15 tenths, from about 1.45 up to just below 1.55, reuse one shared
		// 1.5 stroke. Any other width gets a new default-style BasicStroke on each call.
		if(Math.round(width*10F) == 15){
			g.setStroke(penOneHalf == null ? penOneHalf = new BasicStroke(1.5F) : penOneHalf);
		}else{
			g.setStroke(new BasicStroke(width));
		}
    }
	
	public void setPen(int type,int width){
		initStrokeArray();
		// Widths 0 to 15 take the cached stroke, and negative widths fall back to index 0. Wider
		// pens get a freshly built round-cap stroke. type must be 0 to 3 to index the table.
		if(width < strokes[type].length){
			g.setStroke(strokes[type][Math.max(0,width)]);
		}else{
			g.setStroke(newStroke(width,MxElementStyle.Stroke.getStrokePatternArray(type, width)));
		}
	}
	public void setPenWidth(int width){
		setPen(0,width);
	}
	
	private void initStrokeArray(){
		if(strokes==null){
			// The recheck inside the class lock stops a second thread from building the table
			// again.
			synchronized(MxAWTGraphics.class){
				if(strokes==null){
					strokes = new BasicStroke[4][];
					int width = 16;
					for(int stroke=0;stroke<strokes.length;stroke++){
						strokes[stroke] = new BasicStroke[width];
						for(int pWidth=0;pWidth<width;pWidth++){
							// E.g. strokes[2][5] is a width-5 stroke using the pattern array for
							// type 2 at width 5.
							strokes[stroke][pWidth] = newStroke(pWidth,MxElementStyle.Stroke.getStrokePatternArray(stroke, pWidth));
						}
					}
				}
			}
		}
	}
	
	private static BasicStroke newStroke(int width,float[] stroke){
		// Round caps and joins, with the pattern array as the dash pattern starting at phase 0.
		return new BasicStroke(width,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,0F,stroke,0F);
	}
	
	private void saveHints(){
		isAntialiasing = isAntialiasing();
		
		// Gradient fills are drawn without antialiasing; loadHints restores the state saved here.
		if(fillStyle.isGradient())setAntialiasing(false);
	}
	
	private void loadHints(){
		setAntialiasing(isAntialiasing);
	}
	
	public Graphics2D getGraphics(){
		return g;
	}
	
	public boolean isInteractive(){
		// annotation and useraction come from MxGraphics; shapes are recorded only when a map and
		// one of them are present.
		return map!=null && (annotation!=null || useraction!=null);
	}
	
	public void clear()
	{
		
	}
	
	public final void fillPolygon(final FxFloatPolygon pg){
		// Needs two or more points. The path starts at point 0, the loop also draws to point 0
		// again, and closePath then shuts it.
		if(pg.npoints <= 1) return;
		GeneralPath poly = new GeneralPath();
		poly.moveTo(pg.xpoints[0],pg.ypoints[0]);
		for(int i=0;i<pg.npoints;i++){
			poly.lineTo(pg.xpoints[i],pg.ypoints[i]);
		}
		poly.closePath();
		// Falls back to the line color when no fill style is set. This fill is not recorded in the
		// image map and does not toggle antialiasing.
		g.setPaint(fillStyle==null? lineStyle.color:fillStyle.getPaint());
		g.fill(poly);
	}
	
	public boolean setTextAntialiasing(final boolean isAntialiased){
		// Returns the previous text antialiasing state so that the caller can restore it.
		boolean result = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING).equals(RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,isAntialiased? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		return result;
	}
}
