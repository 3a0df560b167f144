/*
 * Lays out and paints a chart frame with one axis view, which holds the plot bounds and y axes
 * while the frame owns the x axis. layoutChart must run before paint. It alternates x and y
 * layouts whose reported margins feed each other, adds the user insets, then fixes the view bounds
 * and axis origins that paint reads. Painting draws decoration, limits and grids first, so the
 * view and the axes land on top of them.
 */
package com.gp.client.chart.axis;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

public class MxSingleViewAxisFrame extends MxAxisFrame {

    protected MxAxisView view;


    public MxSingleViewAxisFrame( final MxFrameChartStyle styles, final MxChartModel data){
        super(styles, data);
    }

    public final void paint(final MxGraphics gc){

        if(frameDecoration!=null){
            frameDecoration.paintFrame(gc);
        }

        paintLimits( gc, view.xAxis, view.yAxis, getHeight() );
        if( view.yAxis2!=null ){
            paintLimits( gc, null, view.yAxis2, getHeight() );
        }

        frameDecoration.paintGrid(gc, xAxis, getHeight());
        frameDecoration.paintGrid(gc, view.yAxis, getHeight());
        frameDecoration.finish(gc);

        // paint axes

        view.paintYAxes(gc, false);
        paintView(gc);
        gc.setFont(style.font);
        xAxis.paint(gc);
        view.paintYAxes(gc, true);

    }

    protected void paintView(MxGraphics gc) {

        // paint the view
        this.view.paint(gc);

    }

    public MxAxisView getView(int which) {
         // single view: the index is ignored
         return view;
    }


    public void layoutChart( final MxGraphics gc ) throws MxLayoutFailedException {
        super.layoutChart(gc);

        final MxInsets meet = new MxInsets(0,0,0,0);
        final MxInsets minimunInsets = new MxInsets(0,0,0,0);
        frameDecoration.layout(minimunInsets);

        view.bounds = getBounds();

        insets.inset(view.bounds);

        // Three passes let the axes settle. Each pass lays out with the length left after the
        // current minimum insets, and the margins it reports raise those insets for the next step.
        // meet is not reset between passes.
        for(int i=0;i<3;++i){



            xAxis.layoutX( gc,
                    view.bounds.width - minimunInsets.left - minimunInsets.right,
                    dx>=0 ? xAxisTilt : -xAxisTilt,
                    meet );
            // The tilt overhang dx is taken off the margin on its own side and floored at 0; for
            // example dx=10 turns meet.right 25 into 15, and 5 into 0.
            if(dx>=0){
                meet.right = Math.max(0,meet.right-dx);
            }else{
                meet.left = Math.max( 0, meet.left + dx );
            }

            // check margins against minimum insets
            minimunInsets.inject( meet );

            view.layoutTopViewY( gc, view.bounds.height - minimunInsets.top - minimunInsets.bottom, meet);

            // check margins against minimum insets
            minimunInsets.inject( meet );
        }

        // now unset the user defined insets
        insets.unset(view.bounds);

        // now rebuild the margins
        minimunInsets.top+=insets.top;
        // The user insets were left out of view.bounds during the passes, so here they are added
        // on top of the computed minimum margins.
        minimunInsets.right+=insets.right;
        minimunInsets.bottom+=insets.bottom;
        minimunInsets.left+=insets.left;

        // the minimum margins
        minimunInsets.copyInto(insets);

        // compute the rest
        minimunInsets.inset(view.bounds);

        xAxis.layoutX(gc,view.bounds.width, dx>=0 ? xAxisTilt : -xAxisTilt,meet);

        view.layoutTopViewY( gc,view.bounds.height, meet );

        // intercept any possible layout problem
        frameDecoration.check();

        // set axis origin
        xAxis.setOrigin(view.bounds.x, view.bounds.y + view.bounds.height);
        view.setupYAxes();

        // A y axis shorter than 4 pixels counts as a failed layout.
        if( view.yAxis.getExtentY()<4 ){
            throw new MxLayoutFailedException();
        }

    }

    public final boolean isRightAxisVisible() {
        return view.yAxis2!=null && view.yAxis2.isVisible();
    }

    public final boolean isLeftAxisVisible() {
        return view.yAxis.isVisible();
    }

    public boolean isXAtBottom() {
        return true;
    }

    /**
     * Any index other than 0 gives the second y axis, which is null when the view has none.
     */
    public MxChartAxis getYAxis(int n) {
        return n == 0 ? view.yAxis : view.yAxis2;
    }

}
