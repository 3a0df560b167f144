/*
 * Checked exception thrown when layout cannot fit; it carries optional dx and dy offsets, which
 * are 0 from the other constructors.
 */
package com.gp.client.chart.axis;

public class MxLayoutFailedException extends Exception{
	public final int dx,dy;
	public MxLayoutFailedException(
		final int dx,final int dy
	){
		super();
		this.dx=dx;
		this.dy=dy;
	}
	public MxLayoutFailedException(String reason){
		super(reason);
		dx=dy=0;
	}
	public MxLayoutFailedException(){
		dx=dy=0;
	}
}
