package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxAxisRenderer;
import com.gp.client.text.axis.MxAxisInterface;

import java.awt.Color;
import java.awt.Insets;

/**
Chart axis class is not a shared object among model and view.
It belongs only to the view because model only stores labels and values.
*/
public class MxChartAxis implements MxAxisInterface{

    // location of this axis local to the parent frame
    private int screenX=0;
    private int screenY=0;
    // offsets from the parent's origin to this axis logical origin
    private int originX;
    private int originY;

    private MxDimension dim;
    // this generates text labels and group labels given the data dimension
    private MxAxisRenderer rndr = new MxAxisRenderer();
    protected final MxAxisStyle styles;
    // dashSize+space between labels
    private int dashSize;
    // reverse axis direction
    private boolean isReversed;
    // rotated ( only affects the interpretation of scale type category
    // that's how it works using bar/column charts)
    // rotated false means category scale along x axis
    // rotated true means category scale along y axis
    // box does not need to set this property because regular
    // axis generically handle it, because they wrap open axis.
    private boolean isRotated=false;
    // openings
    private int extentX;
    private int extentY;
    // placement ( like axis->LEFT->LEFT )
    protected int placement;
    protected Color axisColor;
    protected Color textColor;

    /**
     * When the label style has no color, the labels take the axis color.
     */
    public MxChartAxis( MxAxisStyle labelRep, Color axisColor, int placement, boolean reversed, int dashSize ){
        super();
        this.axisColor=axisColor;
        this.placement=placement;
        this.styles=labelRep;
        this.isReversed=reversed;
        this.dashSize=dashSize;

        this.textColor = this.styles.labelStyle.color==null ? axisColor:styles.labelStyle.color;
    }

    public void initialize( String sa[] ){
        this.dim = MxDimension.getInstance( this.styles, sa );
    }

    public void initialize( double min, double max, MxChartAxis otherAxis ){
        this.dim = MxDimension.getInstance( this.styles, min, max,
                        otherAxis==null ? null : otherAxis.getFormatDimension() );
    }

    public void initialize( double min, double max, double average, double stdDev, boolean isBoxAxis ){
        this.dim = new MxStatisticalDimension( this.styles, min, max, average, stdDev, isBoxAxis );
    }

    public void setDashSize(int n) {
        dashSize=n;
    }

    public int getDashSize(){
        return this.dashSize;
    }

    /**
     * A slanted axis is mapped over its diagonal length; for example, extents 30 by 40 map to 50
     * pixels.
     */
    private void map(){
        int extent;
        if(extentX==0){
            extent=this.extentY;
        }else if(extentY==0){
            extent=this.extentX;
        }else{
            // The product is computed in int, so very large extents would overflow before the
            // square root.
            extent=(int)Math.sqrt(this.extentX*extentX+extentY*extentY);
        }
        this.dim.map(extent);
    }

    // specifies locations for labels and group labels
    // it's necessary to call 'map' before issuing 'layout'
    private void layout( MxGraphics gc ){
        this.rndr.setAxis( this );
        this.rndr.setDashSize( this.dashSize );
        this.rndr.setFontMetrics( gc );
        this.rndr.setLabelArray( this.dim.getLabelArray( this.rndr ) );
        this.rndr.setGroupArray( this.dim.getGroupArray( this.rndr ));
        // after setting above this guy can compute positions
        this.rndr.compute();
    }

    public int getGroupSize(int n){
        return this.rndr.getGroupSize(n);
    }

    public char[][] getGroupArray(){
        return this.rndr.getGroupArray();
    }

    /** expand is owned ( thus modified) by this method.
    */
    public void layoutY( final MxGraphics gc, final int extentY, final Insets expand)
    throws MxLayoutFailedException{

        this.extentX=0;
        this.extentY=extentY;

        if(this.extentY<=0){
            throw new MxLayoutFailedException(0, -this.extentY );
        }

        // map dimension, must call layout until dimension is mapped
        this.map();

        if(this.styles.isVisible){

            this.layout(gc);

            // if is left or bottom ( semantics is not for rotated case )
            if(isLeftBottom())
                expand.left = Math.max(expand.left, requiredRendererWidth());
            else
                expand.right = Math.max(expand.right, requiredRendererWidth());

            // A reversed axis swaps which end's overhang lands at the top and which at the bottom.
            expand.top    = Math.max(expand.top,
                    this.isReversed ? this.rndr.requiredFinalMarginHeight() : this.rndr.requiredFirstMarginHeight());
            expand.bottom = Math.max(expand.bottom,
                    !this.isReversed ? this.rndr.requiredFinalMarginHeight() : this.rndr.requiredFirstMarginHeight() );
        }

    }

    public int requiredRendererWidth() { return this.rndr.requiredWidth(); }

    /** expand is owned ( thus modified) by this method.
      x and y coordinates are local to frame origin */
    public void layoutX(final MxGraphics gc , final int extentX, final int extentY, final Insets expand)
    throws MxLayoutFailedException{

    	this.extentX=extentX;
        this.extentY = extentY;

        if(this.extentX<0){
            throw new MxLayoutFailedException( -this.extentX, 0 );
        }

        // map dimension, must call layout until dimension is mapped
        this.map();

        if(this.styles.isVisible){

            this.layout(gc);

            if( isLeftBottom() )
                expand.bottom = Math.max( expand.bottom, requiredRendererHeight() );
            else
                expand.top = Math.max( expand.top, requiredRendererHeight() );

            // A reversed axis also swaps the left and right overhang.
            expand.left   = Math.max(expand.left,
                    this.isReversed ? this.rndr.requiredFinalMarginWidth() : this.rndr.requiredFirstMarginWidth() );

            expand.right  = Math.max(expand.right,
                    !this.isReversed ? this.rndr.requiredFinalMarginWidth() : this.rndr.requiredFirstMarginWidth() );

        }
    	


    }

    public int requiredRendererHeight(){ return this.rndr.requiredHeight(); }

    // returns the equivalent instance as a mx axis dimension
    // ( only some types uses this method )
    private MxFormatDimension getFormatDimension(){
        if(this.dim instanceof MxFormatDimension){
            return (MxFormatDimension)this.dim;
        }
        throw new RuntimeException("Y Axis must always be format");
    }

    public void setOrigin(final int originX, final int originY){
        this.originX = originX;
        this.originY = originY;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getExtentX() {
        return extentX;
    }

    public int getExtentY() {
        return extentY;
    }

    public int getCornerX(){
        return this.originX + this.extentX;
    }

    public int getCornerY(){
        return this.originY + this.extentY;
    }

    public void paint( final MxGraphics gc, final int x, final int y, final int w, final int h, final boolean main ){
        if( this.styles.isVisible ){
            final int ofsX=x+this.screenX;
            final int ofsY=y+this.screenY;
			// The axis line is drawn only on the main pass; labels are drawn on every call.
			if(main && this.styles.drawLine){
				gc.drawLine( this.getOriginX() + ofsX, this.getOriginY() + ofsY, this.getCornerX() + ofsX, this.getCornerY() + ofsY, this.axisColor );
			}
            this.rndr.draw( gc, this.textColor, ofsX, ofsY, w, h );
        }
    }

    // set the location of this axis local to parent frame
    public void setScreenLocation( final int x, final int y ){
        this.screenX = x;
        this.screenY = y;
    }

    public final void paint( final MxGraphics gc ){
        this.paint( gc, 0, 0, 0, 0, false );
    }

    private int getScreenPositionX(final int n){
        return getScreenPosition(n, isRotated);
    }
    private int getScreenPositionY(final int n){
        return getScreenPosition(n,!isRotated);
    }

    // transform a data position to screen position
    private int getScreenPosition( final int n, final boolean forY ){
        if( forY ){
            if(this.extentY==0)
                return this.originY;
            int k=this.isReversed ? this.dim.extent() - n : n;
            if( this.extentX==0 ) {
                // type <axis x='0' y='>' />
                return this.originY + k;
            }
            // Scales the offset from the mapped length to this extent; for example, n 50 on a 100
            // pixel mapping with extentY 200 gives originY plus 100.
            return this.originY + k * this.extentY / Math.max(1,this.dim.extent());
        }else{
            if(this.extentX==0)
                return this.originX;
            int k=this.isReversed ? this.dim.extent() - n : n;
            if( this.extentY==0 ){
                // type <axis x='>' y='0'/>
                return this.originX + k;
            }
            return this.originX + k * this.extentX / Math.max(1,this.dim.extent());

        }

    }


    public int getLabelPositionX( final String label ){
        return getScreenPositionX(this.dim.getLabelPosition(label));
    }

    public int getLabelPositionY( final String label ){
        return getScreenPositionY(this.dim.getLabelPosition(label));
    }

    public int getLabelPositionX( final int n ){
        return getScreenPositionX(this.dim.getLabelPosition(n));
    }

    public int getLabelPositionY( final int n ){
        return getScreenPositionY(this.dim.getLabelPosition(n));
    }

    public int getPositionX( final int n ){
        return getScreenPositionX( this.dim.getPositionX( n ) );
    }

    public int getPositionY( final double value ){
        return getScreenPositionY( getFormatDimension().getPositionY( value ) );
    }

    /**
     * The x axis reuses the format dimension's value lookup, so a value is placed the same way on
     * either axis.
     */
    public int getPositionX( final double value ){
        return getScreenPositionX( getFormatDimension().getPositionY( value ) );
    }

    public int getLabelCount() {
        return this.dim.getLabelCount();
    }

    public int sizeAt(int n) {
        return this.dim.sizeAt(n);
    }

    public boolean isBucketed() {
        return this.dim.isBucketed();
    }

    public MxAxisStyle getStyle() {
        return this.styles;
    }

    public MxAxisRange getRange(){
        return this.dim.getRange();
    }

    public boolean isGroup(){
        return this.dim.isGroupDimension();
    }

    public int getZeroLevel(){
        // The baseline is zero clamped into the range; for example, range 5 to 20 gives 5, and -20
        // to -5 gives -5.
        return getPositionY(this.getRange().max() > 0 ? Math.max(0, this.getRange().min()) : Math.min(0, this.getRange().max() ));
    }

    public boolean isLeft(){
        return this.placement == 0;
    }

    public boolean isRight(){
        return this.placement == 2;
    }
    /**
     * The placement codes are read as 0 left, 1 top, 2 right and 3 bottom, going by these checks.
     */
    public boolean isLeftBottom(){
        return this.placement == 0 || this.placement == 3;
    }
    public boolean isLeftRight(){
        return this.placement == 0 || this.placement == 2;
    }
    public boolean isBottomRight(){
        return this.placement==3 || this.placement==2;
    }

    public int getPlacement() {
        return this.placement;
    }

    public void setPlacement( final int n ){
        this.placement = n;
    }

    public boolean isTop(){
        return this.placement == 1;
    }

    public boolean isVisible() {
        return this.styles.isVisible;
    }

    public boolean isRotated() {
        return this.isRotated;
    }

    public void setRotated( boolean n ){
        this.isRotated = n;
    }

    public boolean isReversed(){
        return this.isReversed;
    }

    public float getLength(){
        return (float)Math.sqrt(extentX*extentX+extentY*extentY);
    }

    public boolean isScale() {
        return this.dim.isScaleDimension();
    }

    public int getBucketSize(int n) {
        return dim.sizeAt(n);
    }
}
