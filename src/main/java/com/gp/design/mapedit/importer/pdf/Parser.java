/*
 * Reads the content stream of a PDF's first page as text and runs it line by line. Each line is
 * split into tokens, and the last token is taken as the operator. Path operators become calls on
 * the abstract move, line, curve, stroke and fill methods that subclasses implement, with operands
 * first converted to page coordinates by getX and getY. The other listed operators are accepted
 * and ignored. Processing stops at the end of the stream, or at the first line that throws after
 * that line and its stack trace are printed.
 */
package com.gp.design.mapedit.importer.pdf;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Arrays;

public abstract class Parser {
  private final LineNumberReader reader;
  private final Rectangle mediaBox;
  /**
   * Holds 256 tokens per line at first and doubles when a line has more.
   */
  private String buffer[]=new String[256];
  /**
   * Index of the last token in buffer, not a count: the operator sits at buffer[length] and its
   * operands at 0 to length-1.
   */
  private int length=0;
  private boolean loop=true;
  /**
   * Starts at 1.0 and nothing in this class changes it, so coordinates and getWidth/getHeight pass
   * through unscaled.
   */
  private float scale=1.0f;

  public Parser(String url) throws IOException {
    PdfReader reader=new PdfReader(url);
    // Only page 1 is read; its media box supplies the height used to flip y coordinates.
    mediaBox=reader.getPageSize(1);
    this.reader=new LineNumberReader(new StringReader(new String(reader.getPageContent(1))));
  }

  public void process() throws IOException {
    String line;
    while (loop && (line=reader.readLine())!=null) {
      if (line.length()!=0) {
        parse(line);
        try {
          execute();  
        } catch (Exception e) {
          // Uses <= because length is the index of the operator, so the whole failing line is
          // printed.
          for (int i=0; i<=length; i++) {
            System.out.print(buffer[i]+' ');
          }
          System.out.println("");
          e.printStackTrace();
          return;
        }      
      }
    }
  }
  public int getWidth() {
    return Math.round(mediaBox.width()*scale);
  }
  public int getHeight() {
    return Math.round(mediaBox.height()*scale);
  }
  /**
   * Splits on spaces and skips runs of extra spaces. For example, "10  20 m" gives buffer[0]="10",
   * buffer[1]="20", buffer[2]="m" and length 2. A trailing space leaves an empty last token, which
   * the decrement drops.
   */
  private void parse(String line) {
    int last=0;
    int index;
    length=0;
    while ((index=line.indexOf(' ',last))!=-1) {
      // Grows while one slot is still free, so the final token written after the loop always fits.
      if (length==buffer.length-1) buffer=Arrays.copyOf(buffer,buffer.length*2);
      buffer[length++]=line.substring(last,index);
      for (last=index+1; last<line.length() && line.charAt(last)==' '; last++)
        ;
    }
    buffer[length]=line.substring(last);
    if (buffer[length].length()==0) {
      length--;
    }
  }
  
  private void execute() {
    // PDF content puts operands first and the operator last, so dispatch is on the last token and
    // operands are read from buffer[0] upward.
    String ins=buffer[length];
    
    if (ins.equals("q")) {
    
    } else if (ins.equals("Q")) {
      
    } else if (ins.equals("i")) {
      
    } else if (ins.equals("re")) {
      
    } else if (ins.equals("n")) {
      
    } else if (ins.equals("gs")) {
      
    } else if (ins.equals("f")) {
      fill();
    } else if (ins.equals("G")) {
      
    } else if (ins.equals("g")) {
      
    } else if (ins.equals("d")) {
      
    } else if (ins.equals("m")) {
      move(getX(buffer[0]),getY(buffer[1]));
    } else if (ins.equals("l")) {
      line(getX(buffer[0]),getY(buffer[1]));
    } else if (ins.equals("c")) {
      curve(getX(buffer[0]),getY(buffer[1]),getX(buffer[2]),getY(buffer[3]),getX(buffer[4]),getY(buffer[5]));
    } else if (ins.equals("v")) {
      curveV(getX(buffer[0]),getY(buffer[1]),getX(buffer[2]),getY(buffer[3]));
    } else if (ins.equals("y")) {
      curveY(getX(buffer[0]),getY(buffer[1]),getX(buffer[2]),getY(buffer[3]));
    } else if (ins.equals("w")) {
    
    } else if (ins.equals("S")) {
      stroke(false);
    } else if (ins.equals("s")) {
      stroke(true);
    } else if (ins.equals("h")) {
      
    } else if (ins.equals("j")) {
      
    } else if (ins.equals("BT")) {
      // textbegin
    
    } else if (ins.equals("Tf")) {
      
    } else if (ins.equals("Tm")) {
      
    } else if (ins.equals("sc")) {
      
    } else if (ins.equals("Tc")) {
      
    } else if (ins.equals("Tw")) {
      
    } else if (ins.equals("TJ")) {
      
    } else if (ins.equals("ET")) {
      // textend
      
    } else {
      // Operators not listed are reported on standard output and otherwise skipped.
      System.out.println(ins+" ------------------ ????");    
    }
  }
  protected abstract void move(float x,float y);
  protected abstract void line(float x,float y);
  protected abstract void stroke(boolean fill);
  protected abstract void fill();
  protected abstract void curve(float x1,float y1,float x2,float y2,float endx,float endy);
  protected abstract void curveV(float x1,float y1,float endx,float endy);
  protected abstract void curveY(float x1,float y1,float endx,float endy);
 
  protected float getX(String string) {
    return Float.parseFloat(string)*scale;
  }

  protected float getY(String string) {
    // PDF y grows upward from the page bottom; subtracting from the media box height makes it grow
    // downward. For example, height 792 and y 100 give 692.
    return (mediaBox.height()-Float.parseFloat(string))*scale;
  }
}
