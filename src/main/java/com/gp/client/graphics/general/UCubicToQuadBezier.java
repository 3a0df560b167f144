/*
 * Approximates a cubic Bezier with a chain of quadratic curves and passes each one to a
 * caller-supplied consumer. The number of quadratics grows with the cube root of how far the cubic
 * departs from a quadratic shape. Each quadratic is fitted through the cubic's start, middle and
 * end over its own slice of the parameter range. ain draws one cubic and its quadratic replacement
 * in alternating colours.
 */
package com.gp.client.graphics.general;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.QuadCurve2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class UCubicToQuadBezier {

	public interface QuadConsumer {
		void quadratic(float cx, float cy, float ex, float ey);
	}

	public static void toQuadratic(
		QuadConsumer consumer,
		float x0, float y0,
		float cx0, float cy0,
		float cx1, float cy1,
		float x1, float y1) {
		float maxTolerableSqrLength = 0.5f;
		int k = 20;
		// dx, dy is the cubic's third-difference vector, which is zero when the cubic is exactly a
		// degree-raised quadratic.
		float dx = -x0 + 3 * cx0 - 3 * cx1 + x1;
		float dy = -y0 + 3 * cy0 - 3 * cy1 + y1;
		double sqrLength = Math.sqrt(dx * dx + dy * dy);

		// Example: a length of 80 gives a ratio of 8, so 2 quadratic segments are used. A length
		// of zero still gives at least 1 segment, because the segment count is clamped to a
		// minimum of 1.
		double ratioa = sqrLength / (k * (double) maxTolerableSqrLength);
		int loop = Math.max(1, (int) Math.ceil(Math.pow(ratioa, 0.333333)));
		// Each quadratic spans 2*step of the parameter, so step is half a segment: with loop 2,
		// step is 0.25 and the segments cover 0 to 0.5 and 0.5 to 1.
		float step = 1.0f / (loop * 2);

		float sx0 = x0;
		float sy0 = y0;
		float sx1 = 0;
		float sy1 = 0;
		float sxm = 0;
		float sym = 0;

		for (int i = 1; i <= loop; i++) {
			float s = i * 2 * step;

			sx1 = xAt(s, x0, cx0, cx1, x1);
			sy1 = yAt(s, y0, cy0, cy1, y1);
			sxm = xAt(s - step, x0, cx0, cx1, x1);
			sym = yAt(s - step, y0, cy0, cy1, y1);

			// A quadratic's value at its middle is (start + 2*control + end)/4, so solving for the
			// control gives (4*mid - start - end)/2, which makes the quadratic pass through the
			// cubic's point at the segment midpoint.
			float cx = (4 * sxm - sx0 - sx1) / 2.0f;
			float cy = (4 * sym - sy0 - sy1) / 2.0f;

			sx0 = sx1;
			sy0 = sy1;

			consumer.quadratic(cx, cy, sx1, sy1);
		}

	}

	public static final float xAt(float t, float x0, float cx0, float cx1, float x1) {
		return (1 - t) * (1 - t) * (1 - t) * x0
			+ 3 * t * (1 - t) * (1 - t) * cx0
			+ 3 * t * t * (1 - t) * cx1
			+ t * t * t * x1;
	}

	public static final float yAt(float t, float y0, float cy0, float cy1, float y1) {
		return (1 - t) * (1 - t) * (1 - t) * y0
			+ 3 * t * (1 - t) * (1 - t) * cy0
			+ 3 * t * t * (1 - t) * cy1
			+ t * t * t * y1;
	}

	public static void ain(String[] args) {
		JFrame frame = new JFrame();
		frame.setSize(300, 300);
		frame.setContentPane(new JPanel() {
			public void paintComponent(Graphics g0) {
				Graphics2D g2 = (Graphics2D) g0;
				g0.setColor(Color.white);
				g0.fillRect(0, 0, getWidth(), getHeight());
				g0.setColor(Color.black);

				int y = 30;

				CubicCurve2D cubic =
					new CubicCurve2D.Float(
						0,
						y,
						220,
						10 + y,
						5,
						330 + y,
						400,
						300 + y);

				g2.draw(cubic);

				int yy = 0;
				g0.setColor(Color.red);
				g2.translate(0, yy);
				UCubicToQuadBezier.toQuadratic(new QuadConsumer() {
					int count = 0;

					float x0 = (float) cubic.getX1();
					float y0 = (float) cubic.getY1();

					public void quadratic(float cx, float cy, float ex, float ey) {
						QuadCurve2D.Float tlb;
						tlb = new QuadCurve2D.Float(x0, y0, cx, cy, ex, ey);
						g2.setColor(
							count++ % 2 == 1 ? 
							Color.green : Color.red);
						g2.draw(tlb);
						x0 = ex;
						y0 = ey;
					}
				}, (float) cubic.getX1(), (float) cubic.getY1(),
				   (float) cubic.getCtrlX1(), (float) cubic.getCtrlY1(),
				   (float) cubic.getCtrlX2(), (float) cubic.getCtrlY2(),
				   (float) cubic.getX2(), (float) cubic.getY2());
				g2.translate(0, -yy);
			}
		});
		frame.show();
	}
}
