/*
 * Draws rounded-rectangle outlines through an MxCurveRenderer, building each shape from moveTo,
 * line and curve calls and ending each closed piece with draw. init must run first, because it
 * stores the radius and thickness and derives the corner constants that both drawing methods read.
 * drawThickOvalRect takes its own position and size as parameters, which shadow the fields, so
 * only the radius and thickness constants come from init. drawLeftTopCorner uses the stored
 * position.
 */
package com.gp.client.graphics;

/**
 * drawing rectangles with round corners of any radius
 */
public class MxRoundRectRenderer {           
                                             
  private float radius;                      
  private float thickness;                   
  private float x;                           
  private float y;                           
  private float w;                           
  private float h;

  private float R2;                          
  private float N;                           
  private float T;                           
  private float NT;                          
  private float A;                           
  private float B;                           
  private float AB4;                         
  private float CTRLEXT;                     
  private float CTRLINT;

  private final MxCurveRenderer rndr;        

  /**
   * The renderer is kept for the object's lifetime and receives every path command.
   */
  public MxRoundRectRenderer(final MxCurveRenderer rndr) {
    this.rndr = rndr;
  }                    

  public void init(final int x, final int y, final int w, final int h, final float radius, final float thickness) {
    this.radius = radius;
    this.thickness = thickness;

    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;

    // Example with radius 10 and thickness 2: R2 = 5, N = 2.9, T ≈ 1.414, A = 2, B = 10, NT ≈
    // 4.314, AB4 = (2 - 10) / 4 = -2, CTRLINT ≈ 2.628 and CTRLEXT = 2 * 2.9 - 5 = 0.8.
    this.R2 = radius / 2;
    this.N = radius * 0.29f;
    this.T = thickness / 1.414f;
    this.A = thickness;
    this.B = radius;
    this.NT = this.N + this.T;
    this.AB4 = (A - B) / 4;
    this.CTRLINT = 2 * NT - (A + B) / 2;
    this.CTRLEXT = 2 * N - R2;
  }    

  public void drawLeftTopCorner() {
    
    // Four curves join the four points at distance radius from (x + radius, y + radius), closing a
    // loop 2 * radius wide that starts and ends at (x + radius, y).
    rndr.moveTo(x + radius, y);
    rndr.curve(x + CTRLEXT, y + CTRLEXT, x, y + radius);
    rndr.curve(x + CTRLEXT, y + radius * 2 - CTRLEXT, x + radius, y + radius * 2);
    rndr.curve(x + radius * 2 - CTRLEXT, y + radius * 2 - CTRLEXT, x + radius * 2, y + radius);
    rndr.curve(x + radius * 2 - CTRLEXT, y + CTRLEXT, x + radius, y);
    rndr.draw();
    
    // This separate segment starts at the renderer's origin, not at x and y, and runs out to
    // radius * 0.29 on both axes.
    rndr.moveTo(0, 0);
    rndr.line(radius * 0.29f, radius * 0.29f);
    rndr.draw();
  }    

  /**
   * Emits four closed bands, one per side. Each band runs along the outer edge and back along an
   * inner edge set in by the thickness A. Neighbouring bands meet on the corner diagonals at N on
   * the outside and NT on the inside. In each curve the last pair is the point the outline reaches
   * next.
   */
  public void drawThickOvalRect(final int x, final int y, final int w, final int h) {
    
    // Left band: starts on the inner edge at (A, B), curves to the inner diagonal point, steps out
    // to the outer diagonal point and follows the outer edge down before returning along the inner
    // edge.
    rndr.moveTo(x + A, y + B);
    rndr.curve(x + NT + AB4, y + NT - AB4, x + NT, y + NT);
    rndr.line(x + N, y + N);
    rndr.curve(x, y + R2, x, y + radius);     // left side
    rndr.line(x, y + h - radius);
    rndr.curve(x, y + h - R2, x + N, y + h - N);
    rndr.line(x + NT, y + h - NT);
    rndr.curve(x + NT + AB4, y + h - NT + AB4, x + A, y + h - B);
    rndr.line(x + A, y + B);

    rndr.draw();

    // Top band starts where the left band's inner curve ends, so the two share the corner
    // diagonal; the bottom and right bands below join the same way.
    rndr.moveTo(x + NT, y + NT);
    rndr.curve(x + NT - AB4, y + NT + AB4, x + B, y + A);
    rndr.line(x + w - B, y + A);
    rndr.curve(x + w - NT + AB4, y + NT + AB4, x + w - NT, y + NT);
    rndr.line(x + w - N, y + N);
    rndr.curve(x + w - R2, y, x + w - radius, y); // top side
    rndr.line(x + radius, y);
    rndr.curve(x + R2, y, x + N, y + N);

    rndr.draw();

    rndr.moveTo(x + N, y + h - N);
    rndr.curve(x + R2, y + h, x + radius, y + h);
    rndr.line(x + w - radius, y + h);
    rndr.curve(x + w - R2, y + h, x + w - N, y + h - N); // bottom side
    rndr.line(x + w - NT, y + h - NT);
    rndr.curve(x + w - NT + AB4, y + h - NT - AB4, x + w - B, y + h - A);
    rndr.line(x + B, y + h - A);
    rndr.curve(x + NT - AB4, y + h - NT - AB4, x + NT, y + h - NT);

    rndr.draw();

    rndr.moveTo(x + w - NT, y + NT);
    rndr.curve(x + w - NT - AB4, y + NT - AB4, x + w - A, y + B);
    rndr.line(x + w - A, y + h - B); // right side
    rndr.curve(x + w - NT - AB4, y + h - NT + AB4, x + w - NT, y + h - NT);
    rndr.line(x + w - N, y + h - N);
    rndr.curve(x + w, y + h - R2, x + w, y + h - radius);
    rndr.line(x + w, y + radius);
    rndr.curve(x + w, y + R2, x + w - N, y + N);

    rndr.draw();
  }    
}
