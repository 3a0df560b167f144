/*
 * Traces the outlines of white regions enclosed by black in a raster image and adds each outline
 * as an FxMapArea to a target item. Calls must go prepare, then a blackWhite variant, then scan,
 * because scan expects only BLACK and WHITE pixels. For each white region, scan flood fills it
 * with temporary marks and traces the marked black border if the region does not touch the image
 * edge. It then turns the marks into permanent values before moving on. Pixel positions are a
 * column x and a row offset y equal to row times width, so a pixel's index is x+y.
 */
package com.gp.design.mapedit.scan.image;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapItem;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Arrays;
import java.util.TreeSet;

public final class ExPixelScanner {
  private int pixels[];
  private int width;
  private int height;
  
  /**
   * Flood fill stack of x/y pairs; it grows when full.
   */
  private int fstack[]=new int[4000];
  private int fcount=0;
  
  private int xpoints[]=new int[1024];
  private int ypoints[]=new int[1025];
  private int npoints=0;
  
  /**
   * Current trace position (x, y) and trace start (sx, sy), both using the row offset convention.
   */
  private int x,y,sx,sy;
  
  /**
   * Optional; run after each stage of scan, set here by ExPixelFeedback.
   */
  Runnable feedback;
  
  private FxMapItem item;
  
  private static final int BLACK=0xFF000000;
  private static final int WHITE=0xFFFFFFFF;
  /**
   * FILLED marks white already handled by an earlier region. FILLED and the temporary markers
   * below use alpha 0x01, so none of them can equal the opaque BLACK or WHITE.
   */
  private static final int FILLED=0x010000FF;
  
  // temporary marker colors used while scanning a region
  private static final int TBLACK=0x01FF0000;
  private static final int TWHITE=0x0100FF00;
  
  protected final void prepare(Image image,FxMapItem area) {
    width=image.getWidth(null);
    height=image.getHeight(null);
    pixels=new int[width*height];
    PixelGrabber grabber=new PixelGrabber(image,0,0,width,height,pixels,0,width);
    try {
      grabber.grabPixels();
    } catch (InterruptedException e) {
      throw new RuntimeException("PixelGrab failed: "+e.getMessage());
    }
    this.item=area;
  }
  
  protected final void blackWhite() {
    for (int y=0; y<height; y++) {
      for (int x=0; x<width; x++) {
        int value=pixels[x+y*width];

        // Alpha is ignored and only pure black RGB becomes BLACK. For example, 0xFF000000 and
        // 0x00000000 both become BLACK, while 0xFF010101 becomes WHITE.
        pixels[x+y*width]=(value&0xFFFFFF)==0?BLACK:WHITE;
      }
    }    
  }
  
  protected final void blackWhite(int colors[]) {
    blackWhite(colors,pixels);
  }
  
  /**
   * colors must be sorted ascending for the binary search. Pixels found in it become BLACK in
   * target and all others become WHITE. Colors are read from pixels, so target may be pixels
   * itself or a separate array of equal size.
   */
  protected final void blackWhite(int colors[],int target[]) {
    int color,l,u,m;
    
    for (int y=0; y<height; y++) {
      for (int x=0; x<width; x++) {
        int i=x+y*width;
        color=pixels[i];
        
        target[i]=WHITE;
     
        // binary search in the sorted color list
        for (l=0,u=colors.length-1; l<=u;) {
          m=(l+u)>>1;
          if (colors[m]==color) {
            target[i]=BLACK;
            break;
          } else if (colors[m]>color) {
            u=m-1;
          } else {
            l=m+1;
          }
        }
        
      }
    }    
  }
  
  /**
   * The TreeSet keeps the colors in ascending order, the order blackWhite(int[]) requires of its
   * list.
   */
  protected final TreeSet collectUniqueColors() {
    TreeSet result=new TreeSet();
    for (int y=0; y<height; y++) {
      for (int x=0; x<width; x++) {
        int color=pixels[x+y*width];
        result.add(new Integer(color));
      }
    }
    return result;
  }
  
  protected final void scan() {
    if (feedback!=null) {
      feedback.run();
    }
    
    // y advances by width, so it is a row offset and pixels[y+x] is the pixel at column x.
    for (int y=0; y<pixels.length; y+=width) {
      for (int x=0; x<width; x++) {
        int color=pixels[y+x];
        // After blackWhite, any pixel that is neither border nor already handled is WHITE and
        // starts a new fill.
        if (color!=BLACK && color!=FILLED) {
          fillarea(x,y);
          
          if (feedback!=null) {
            feedback.run();
          }          

          // now if it is a closed region, means no white area goes
          // outside of border, get borders of area
          if (!isOutside()) {
          
            // Each successful loop call leaves one closed outline in xpoints/ypoints; the loop
            // ends once no TBLACK border pixel is left to seed from.
            while (loop()) {
              // this is a closed area, thus we have at least one area
              FxMapArea result=new FxMapArea();
              // assign to layer
              item.add(result);
              // fill points
              for (int i=0; i<npoints; i++) {
                // ypoints holds row offsets, so dividing by width gives the row. For example,
                // width 200 and offset 1000 give row 5.
                result.addPoint((float)xpoints[i],(float)(ypoints[i]/width));
              } 
              npoints=0;
              result.optimize();
            }
          }
          
          // replace all cached color values
          for (int i=0; i<pixels.length; i++) {
            // Border marks go back to BLACK so neighboring regions can reuse them, and filled
            // white becomes FILLED so later passes skip the region.
            switch (pixels[i]) {
              case TBLACK:
                pixels[i]=BLACK;
                break;
              case TWHITE:
                pixels[i]=FILLED;
                break;
            }
          }
          if (feedback!=null) {
            feedback.run();
          }
        }
      }
    }    
  }
  
  private boolean isOutside() {
    for (int y=0; y<pixels.length; y+=width) {
      // Checks the first and last column of each row, then the top and bottom rows. Any TWHITE
      // there means the fill reached the image edge, so the region is not enclosed.
      if (pixels[y]==TWHITE || pixels[y+width-1]==TWHITE) {
        return true;
      }
    }
    for (int x=0; x<width; x++) {
      if (pixels[x]==TWHITE || pixels[pixels.length-1-x]==TWHITE) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Traces one outline. From the current pixel it moves to the first TBLACK neighbor in the order
   * left, right, up, down, then diagonals, appending each step. When stuck, it stops if the start
   * is an 8-neighbor other than the current pixel; otherwise it backtracks with del, or reseeds
   * once the path is empty. Returns false when no TBLACK pixel remains.
   */
  private boolean loop() {
    if (!seed()) {
      return false;
    }
    
    for (;;) {
      if (check(x-1,y) || check(x+1,y) || check(x,y-width) || check(x,y+width)
           || check(x-1,y-width) || check(x+1,y+width) || check(x-1,y+width) || check(x+1,y-width)) {
        continue;
      }

      // have we reached start position ?
      if (atEnd()) {
        return true;
      }

      if (npoints==0) {
        if (!seed()) {
          break;
        }
      } else {
        del();
      }
    }
    
    return false;
  }
  
  private boolean atEnd() {
    // Start lies within one column and one row of the current pixel but is not that pixel; rows
    // are compared as offsets, hence plus or minus width.
    return sx>=x-1 && sx<=x+1 && sy>=y-width && sy<=y+width && (x!=sx || y!=sy);
  }
  
  /**
   * Finds the first TBLACK pixel in row-major order, makes it both start and current position, and
   * appends it to the path.
   */
  private boolean seed() {
    for (int yy=0; yy<pixels.length; yy+=width) {
      for (int xx=0; xx<width; xx++) {
        int pixel=pixels[yy+xx];
        if (pixel==TBLACK) {
          sx=x=xx;
          sy=y=yy;
          if (check(x,y)) {
            return true;
          } else {
            yy=0-width;
            break;
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Backtracks from a dead end: the pixel is marked TWHITE so it is not re-entered, it is dropped
   * from the path, and the previous path point becomes current.
   */
  private void del() {
    pixels[x+y]=TWHITE;
    npoints--;
    if (npoints>0) {
      x=xpoints[npoints-1];
      y=ypoints[npoints-1];
    }
  }
  
  /**
   * Accepts only TBLACK pixels. Accepting one moves the trace there and, through add, turns it
   * BLACK so it is not visited again.
   */
  private boolean check(int x,int y) {
    int pixel=get(x,y);    
    if (pixel==TBLACK) {
      pixel=get(x-1,y);
      pixel=get(x+1,y);
      pixel=get(x,y-width);
      pixel=get(x,y+width);
      this.x=x;
      this.y=y;
      add(x,y);
      return true;
    } else {
      return false;
    }
  }
  
  private boolean isNotExternal(int color) {
    return color==TBLACK || color==TWHITE || color==BLACK;
  }
  
  private void add(int x,int y) {
    // Both arrays grow together by 1024 slots when the point count reaches the x array length.
    if (npoints==xpoints.length) {
      int[] newxpoints=new int[npoints+1024];
      System.arraycopy(xpoints,0,newxpoints,0,npoints);
      xpoints=newxpoints;
      int[] newypoints=new int[npoints+1024];
      System.arraycopy(ypoints,0,newypoints,0,npoints);
      ypoints=newypoints;
    }
    xpoints[npoints]=x;
    ypoints[npoints]=y;
    pixels[x+y]=BLACK;
    npoints++;
  }
  
  /**
   * Scanline flood fill from (x, y). It pops a seed and marks it and the run to its left and right
   * TWHITE until checkBorder reports a stop. It then seeds the runs on the rows above and below.
   * Entries are pushed x then y and popped y then x.
   */
  private void fillarea(int x,int y) {
    int xl,xr,xx,yy,v;
    fcount=0;

    fstack[fcount++]=x;
    fstack[fcount++]=y;
    
    while (fcount>0) {
      yy=fstack[--fcount];    
      xx=fstack[--fcount];
      
      pixels[xx+yy]=TWHITE;
  //go left until edge hit
      xl=xx;
      xr=xx;
      while (--xl>=0) {
        if (checkBorder(xl,yy,false)) {
          break;
        } else {
          pixels[xl+yy]=TWHITE;
        }
      }
   //go right too
      while (++xr<width) {
        if (checkBorder(xr,yy,false)) {
          break;
        } else {
          pixels[xr+yy]=TWHITE;
        }
      }       

  //check lines above and below 
      if (yy-width>=0) {
        // xl and xr end on the stopping pixels, or on -1 and width, so only the pixels strictly
        // between them are scanned.
        scan(xl,xr,yy-width);
      }
      if (yy+width<pixels.length) {
        scan(xl,xr,yy+width);
      }
    }
  }
  
  /**
   * Pushes one seed per run of WHITE pixels between xl and xr on row offset y, then skips the rest
   * of that run. The for loop's own increment steps over the stopping pixel.
   */
  private void scan(int xl,int xr,int y) {
    for (int x=xl+1; x<xr; x++) {
      if (!checkBorder(x,y,true)) {
        // Doubles the stack when the next x/y pair would not fit.
        if (fcount+2>fstack.length) fstack=Arrays.copyOf(fstack,fstack.length*2);
        fstack[fcount++]=x++;
        fstack[fcount++]=y;
        while (x<xr && !checkBorder(x,y,true)) {
          x++;
        }
      }
    }  
  }
   
  /**
   * Returns false only for WHITE, meaning the fill may continue; any other value stops it. A BLACK
   * pixel, and its BLACK neighbors across the fill direction, become TBLACK. On rows above and
   * below those neighbors are left and right; along a row they are up and down. This collects the
   * border to trace.
   */
  private final boolean checkBorder(int x,int y,boolean horizontal) {
    int index=x+y;
    switch (pixels[index]) {
      case WHITE:
        return false;
      case BLACK:
        pixels[index]=TBLACK;
        break;
    }
    if (horizontal) {
      if (x>0 && pixels[index-1]==BLACK) {
        pixels[index-1]=TBLACK;
      }
      if (x<width-1 && pixels[index+1]==BLACK) {
        pixels[index+1]=TBLACK;
      }
    } else {
      if (y>0 && pixels[index-width]==BLACK) {
        pixels[index-width]=TBLACK;
      }
      if (y<pixels.length-width && pixels[index+width]==BLACK) {
        pixels[index+width]=TBLACK;
      }
    }
    return true;
  }
  
  protected final int get(int x,int y) {
    // Positions outside the image read as FILLED, which check never accepts, so tracing stops at
    // the edges. y is a row offset, hence the bound pixels.length.
    return (y<0 || y>=pixels.length || x<0 || x>=width)?FILLED:pixels[x+y];
  }
  
  public Image getImage() {
    // Built from the live pixel array, so it shows the markers of the current stage.
    return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width,height,pixels,0,width));
  }
  
  public int getWidth() {
    return width;
  }
  
  public int getHeight() {
    return height;
  }
}
