/*
 * Holds one plot area's value axes, a primary y axis and an optional secondary, which share the
 * frame's x axis. It collects the series enumerations through MxEnumBuilder and draws them with
 * one shared renderer. The constructor builds both axes from the frame style, and bind(g) must run
 * before paint: it fits the axis ranges to the data, may widen them for data-label lines, and sets
 * yAxis2 to null when it is unused. The owning frame then assigns bounds, calls layoutTopViewY or
 * layoutBotViewY, setupYAxes, and finally paint and paintYAxes.
 */
package com.gp.client.chart.axis;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.axis.MxAxisRange;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.chart.axis.buildenum.MxEnumBuilder;
import com.gp.client.chart.axis.buildenum.MxEnumInterface;
import com.gp.client.chart.axis.buildenum.MxShapeRenderer;
import com.gp.client.graphics.MxGraphics;

import java.awt.Rectangle;

public final class MxAxisView{
	protected MxEnumBuilder builder;
	protected MxAxisFrame frame;

	protected MxRectangle bounds;
	protected MxChartModel model;
	protected MxChartAxis xAxis;
	protected MxChartAxis yAxis, yAxis2;
	/**
	 * Built from the frame style and shared by every enumeration; paint resets its depth and shade
	 * on each call, and the rotated frame replaces its column shape.
	 */
	protected final MxShapeRenderer renderer;
	
	/**
	 * Set by bind from the builder, or filled directly by the rotated frame; painted from last to
	 * first.
	 */
	protected MxEnumInterface[]enums;

	public MxAxisView(
		MxAxisFrame frame,
		MxChartAxis xAxis,
		MxChartModel model,
		boolean topSeries,
		boolean checkOutliers
	){
		this.model=model;

		this.frame=frame;
		renderer=new MxShapeRenderer(frame.style);
		this.xAxis=xAxis;

		// topSeries picks the top-view axis styles; the double-view frame passes true only for its
		// top view.
		MxAxisStyle yAstyle=topSeries?frame.style.topYAxis:frame.style.yAxis;
		MxAxisStyle yAstyle2=topSeries?frame.style.topYAxis2:frame.style.yAxis2;
		// Placement is 0 when the primary placement is left, else 2. Reversal is checkOutliers XOR
		// the style flag, so with checkOutliers false the style's own flag is used unchanged.
		yAxis=new MxChartAxis(
			yAstyle,
			frame.style.frame.outline,
			frame.style.frame.primaryYAxisPlacement.isLeft()?0:2,

			(checkOutliers!=yAstyle.isReversed),
			frame.frameDecoration.getDashSize(0));
		// The secondary axis goes on the side opposite the primary: placement 2 when the primary
		// is left, 0 otherwise. Its reversal flag is computed from yAstyle2.
		yAxis2=new MxChartAxis(
			yAstyle2,
			frame.style.frame.outline,
			frame.style.frame.primaryYAxisPlacement.isLeft()?2:0,

			(checkOutliers!=yAstyle2.isReversed),
			frame.frameDecoration.getDashSize(2));
	}

	public final void bind(MxGraphics g){
		builder=new MxEnumBuilder(
			g,
			this,

			xAxis,
			yAxis,
			yAxis2,
			frame.getBounds().height
		);
		// The primary axis is fitted to the data first, so checkExtraSpace can compare against its
		// resulting range.
		yAxis.initialize(builder.minY,builder.maxY,null);
		checkExtraSpace(
			builder.minY,builder.maxY,true,
			getExtraSpace(g),
			frame.getBounds().height
		);

		if(frame.frameOnly||builder.usesSecondAxis()){
			// The secondary is initialized with yAxis as its reference axis.
			yAxis2.initialize(builder.minY2,builder.maxY2,yAxis);
			checkExtraSpace(
				builder.minY2,builder.maxY2,false,
				getExtraSpace(g),
				frame.getBounds().height
			);
		}
		else{
			// Later code (layoutY, setupYAxes, paintYAxes and the frames) tests yAxis2 for null to
			// skip the secondary.
			yAxis2=null;
		}
		enums=builder.enums;
	}
	private boolean checkExtraSpace(
		double minY,double maxY,boolean primary,
		int extras,int height
	) {
		// Skips the check when there is no extra space or the height is under 1.5 × extras. This
		// also keeps height - extras positive. Example: extras 20, height 29 gives 29 < 30, so the
		// method returns false.
		if(extras==0||height<(3*extras)/2)return false;

		MxChartAxis checkAxis=primary?yAxis:yAxis2;
		MxAxisRange checkRange=checkAxis.getRange();
		// Converts the extra pixels into data units over the height left after them. Example:
		// extras 20, height 220, range 100 gives deltaY = 2000/200 = 10.
		double deltaY=extras*checkRange.range()/(height-extras);

		// Pads only the sides where the data leaves zero, so a minimum of exactly 0 stays at 0.
		if(minY<0.0){
			minY-=deltaY;
		}
		if(maxY>0.0){
			maxY+=deltaY;
		}

		// Re-initializes only when a padded bound falls outside the axis's current range, and
		// returns true in that case.
		if(minY<checkRange.min()||maxY>checkRange.max()){
			checkAxis.initialize(
				minY,maxY,primary?null:yAxis);
			return true;
		}
		return false;
	}
	private int getExtraSpace(MxGraphics g){
		MxFrameChartStyle style=frame.style;
		// Returns 0 for frame-only charts, inside labels, no labels, or extraLines ≤ 0. Otherwise:
		// extraLines 1 gives round(1.5f) = 2, so two font heights (24 px at height 12).
		return(frame.frameOnly||style.dataLabels.placement.isInside()||
			(style.dataLabels.style==MxDataLabelStyle.DataLabels.NONE)||
			(style.dataLabels.extraLines<=0))?0:
				Math.round(style.dataLabels.extraLines+0.5f)*
					g.getFontMetrics(style.getDataLabelFont()).getHeight();
	}
	public void paint(MxGraphics g){
		g.commit();
		// Both early returns come after commit; the return at 132 also guarantees the do-while
		// loops below see at least one enumeration.
		if(frame.frameOnly)return;

		if(enums.length==0)return;

		final int dx=frame.dx();
		final int dy=frame.dy();
		// `<` binds before `!=`, so this is (xDepth < 0) XOR x-axis reversal.
		final boolean dirX=frame.style.frame.xDepth<0!=xAxis.isReversed();

		final int totExt;
		int i=0;
		{
			int i0=0;
			for(;i<enums.length;++i)i0+=enums[i].getZIndexExtent();
			totExt=i0;
		}
		// Depth per z unit uses integer division. Example: dx 30 over totExt 4 gives 7.
		renderer.setDepthX(dx/totExt);
		renderer.setDepthY(dy/totExt);
		renderer.setShadeX(frame.shadeX);
		renderer.setShadeY(frame.shadeY);

		// In 2D the clip sits one pixel inside the top and left edges, matching getViewBounds.
		if(!frame.style.is3D){
			g.setClipRect(new MxRectangle(
				bounds.x+1,bounds.y+1,bounds.width-1,bounds.height-1));
		}

		i=enums.length-1;
		do{
			enums[i].setColReversed(dirX);
		}while(--i>=0);

		// The shadow pass runs first so the shapes are drawn over their shadows.
		if(frame.style.elements.drawShadow){
			paintEnums(g,totExt,true);
		}
		paintEnums(g,totExt,false);

		renderer.flush(g);
		g.setMorphStyle(MxMorphStyle.MorphStyle.NONE);
		g.resetInteractive();

		// The clip is removed before paintLevelZero, so the zero line is not clipped.
		if(!frame.style.is3D){
			g.setClipRect(null);
		}
		paintLevelZero(g);
	}
	public Rectangle getViewBounds(){
		return new Rectangle(
			bounds.x+1,bounds.y+1,bounds.width-1,bounds.height-1);
	}
	private void paintEnums(MxGraphics g,int totExt,boolean shadow){
		// Walks from last to first, giving each enumeration the z left after subtracting its own
		// extent. Example: extents [1,2] with total 3 give enum 1 z = 1 and enum 0 z = 0.
		int z=totExt;
		int i=enums.length-1;
		do{
			z-=enums[i].getZIndexExtent();
			enums[i].draw(g,renderer,z,shadow);
		}while(--i>=0);
		g.commit();
	}
	protected void paintLevelZero(MxGraphics g){
		if(frame.style.frame.showZeroLevel){
			if(frame.isRotated()){
				// min × max < 0 only when the range strictly spans zero. Example: -5..10 draws the
				// line; 0..10 gives 0 and draws nothing. Group axes are skipped.
				if(!xAxis.isGroup()&&xAxis.getRange().min()*xAxis.getRange().max()<0){
					paintLevelX(g,xAxis.getZeroLevel());
				}
			}
			else{
				if(!yAxis.isGroup()&&yAxis.getRange().min()*yAxis.getRange().max()<0){
					paintLevelY(g,yAxis.getZeroLevel());
				}
			}
		}
	}

	protected final void paintLevelY(MxGraphics g,int zeroLevel){
		final int dx=frame.dx();
		final int dy=frame.dy();

		final MxFrameStyle.AxisPlacement placement0=frame.frameDecoration.getYAxisPlacement(0);
		final MxFrameStyle.AxisPlacement placement2=frame.frameDecoration.getYAxisPlacement(2);

		zeroLevel=yAxis.getZeroLevel();
		// Draws the zero line across the x axis, then a depth edge on each side whose axis
		// placement is at the back.
		g.drawLine(xAxis.getOriginX(),zeroLevel,xAxis.getCornerX(),
			zeroLevel+xAxis.getExtentY(),frame.style.frame.outline);
		if(placement2.isBack()){
			g.drawLine(xAxis.getCornerX(),zeroLevel+xAxis.getExtentY(),
				xAxis.getCornerX()+dx,zeroLevel-dy+xAxis.getExtentY(),
				frame.style.frame.outline);
		}
		if(placement0.isBack()){
			g.drawLine(xAxis.getOriginX(),zeroLevel,xAxis.getOriginX()+dx,
				zeroLevel-dy,frame.style.frame.outline);
		}
	}
	protected void paintLevelX(MxGraphics g,int zeroLevel){
		final int extX = xAxis.getExtentY();
		int dy;
		if(extX==0)dy=0;
		else dy=Math.round((float)((zeroLevel-xAxis.getOriginX())*extX)/xAxis.getExtentX());

		g.drawLine(zeroLevel,yAxis.getCornerY()+dy,zeroLevel,yAxis.getOriginY()+dy,frame.style.frame.outline);
		// The depth segment uses the frame offsets swapped, to suit the rotated layout, and is
		// drawn only when some offset is non-zero.
		if(frame.dx()!=0||frame.dy()!=0){
			g.drawLine(zeroLevel,yAxis.getOriginY()+dy,zeroLevel-frame.dy(),yAxis.getOriginY()+dy+frame.dx(),frame.style.frame.outline);
		}
	}
	public void setupYAxes(){
		yAxis.setOrigin(bounds.x,bounds.y);

		if(yAxis2!=null)yAxis2.setOrigin(bounds.x,bounds.y);
		// Whichever axis sits on the right gets a screen location at the bounds width, with the
		// tilt's sign following dx.
		if(!frame.style.frame.primaryYAxisPlacement.isLeft()){
			yAxis.setScreenLocation(bounds.width,frame.dx>=0?frame.xAxisTilt:-frame.xAxisTilt);
		}
		else{
			if(yAxis2!=null){
				yAxis2.setScreenLocation(bounds.width,frame.dx>=0?frame.xAxisTilt:-frame.xAxisTilt);
			}
		}
	}
	public void paintYAxes(MxGraphics g,boolean front){
		g.setFont(frame.style.font);
		frame.frameDecoration.paintYAxis(g,yAxis,front);
		if(yAxis2!=null)frame.frameDecoration.paintYAxis(g,yAxis2,front);
	}
	public MxFrameChartStyle getStyle(){
		return frame.style;
	}
	public MxChartModel getModel(){
		return model;
	}
	private void layoutY(MxGraphics g,int height,MxInsets insets)
	throws
		MxLayoutFailedException
	{
		// The secondary lays out into its own MxInsets, built before the primary changes insets;
		// the result is merged back with inject.
		final MxInsets insets2=(yAxis2==null)?null:new MxInsets(insets);

		g.setFont(frame.style.font);

		yAxis.layoutY(g,height,insets);
		if(yAxis2!=null){
			yAxis2.layoutY(g,height,insets2);
			insets.inject(insets2);
		}
		int dx = frame.dx;
		// Trims |dx| from a side where the axis's front placement matches the depth direction,
		// clamped at 0. Example: right 15, dx 20 gives 0.
		if(yAxis2!=null&&
			frame.frameDecoration.getYAxisPlacement(2).isFront()==dx>=0
		) {
			insets.right=Math.max(0,insets.right-Math.abs(dx));
		}
		if((dx<0)==frame.frameDecoration.getYAxisPlacement(0).isFront()){
			insets.left=Math.max(0,insets.left-Math.abs(dx));
		}
	}
	public void layoutBotViewY(MxGraphics g,int height,MxInsets insets)
	throws
		MxLayoutFailedException
	{
		layoutY(g,height,insets);
	}
	public void layoutTopViewY(MxGraphics g,int height,MxInsets insets)
	throws
		MxLayoutFailedException
	{
		layoutY(g,height,insets);
		// Drops the frame's own top inset from the view's top when no back-placed axis needs that
		// room.
		if(canIgnoreTop(insets.top)){
			insets.top=Math.max(0,insets.top-frame.insets.top);
		}
	}
	private boolean canIgnoreTop(int top){
		// With dx ≥ 0, a back primary always blocks, and a back secondary blocks only when top
		// exceeds the x-axis tilt. With dx < 0 the two roles are mirrored.
		if(frame.dx>=0){
			if(frame.frameDecoration.getYAxisPlacement(yAxis.getPlacement()).isBack())return false;
			if(yAxis2!=null&&
				frame.frameDecoration.getYAxisPlacement(yAxis2.getPlacement()).isBack()&&
				top>frame.getXAxisTilt()
			) return false;
			return true;
		}
		else{
			if(frame.frameDecoration.getYAxisPlacement(yAxis.getPlacement()).isBack()&&
				top>frame.getXAxisTilt()
			)return false;
			if(yAxis2!=null&&
				frame.frameDecoration.getYAxisPlacement(yAxis2.getPlacement()).isBack())return false;
			return true;
		}
	}
	public int getOriginX() {
		return bounds.x;
	}
	public int getOriginY(){
		return bounds.y;
	}
	public int getCornerX(){
		return bounds.x+bounds.width;
	}
	public int getCornerY(){
		return bounds.y+bounds.height;
	}
}
