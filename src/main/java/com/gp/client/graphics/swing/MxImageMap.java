/*
 * Collects clickable shapes drawn on a chart image as HTML AREA elements and wraps them in one MAP
 * element. Each add method checks hasContents; open then clears the map buffer, may refresh the
 * popup annotation and starts the tag; the coordinates follow; and close adds href, target, popup
 * handlers and alt text before storing the string in areas. lastAnnotation and lastId carry over
 * from shape to shape, so consecutive shapes with the same annotation share one popup id. reset
 * clears all state between images, and getHtml assembles the result.
 */
package com.gp.client.graphics.swing;

import com.gp.api.styles.MxPopupStyle;
import com.gp.client.graphics.MxAWTMap;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPopup;
import com.gp.image.graphics.flash.api.FEncoder;

import java.util.ArrayList;

public class MxImageMap extends MxAWTMap{
    
    /**
     * Used for the MAP name (id plus _map) and as the first argument of every generated script
     * call.
     */
    private String id;
    /**
     * Popup id, advanced as a counter by buildAnnotation and reseeded by reset.
     */
    private char[] lastId={'G','P','A','A','A'};
    private String lastAnnotation;
    
    private ArrayList areas=new ArrayList();
    /**
     * Scratch buffer for the single AREA being built; close copies it into areas and clears it.
     */
    private final 
    StringBuffer map=new StringBuffer(1024);
    /**
     * buildAnnotation hands this buffer to the popup's table method, and getHtml appends the MAP
     * element after whatever it already holds.
     */
    private final 
    StringBuffer tag=new StringBuffer(1024);
    
    public void addPolyline(
        MxAWTGraphics gp,
        int[] newX,
        int[] newY,
        int nPoints,
        int edgesLen
    ){
        if(!hasContents(gp)){
            return;
        }
    }
    
    public void addPolygon(
        MxAWTGraphics gp,
        int[] newX,
        int[] newY,
        int nPoints
    ){
        if(!hasContents(gp)){
            return;
        }
        // is it a rect ?
        if((nPoints==4)&&
        (((newX[0]==newX[1])&&(newX[2]==newX[3])&&(newY[0]==newY[3])&&(newY[1]==newY[2])) ||
        ((newY[0]==newY[1])&&(newY[2]==newY[3])&&(newX[0]==newX[3])&&(newX[1]==newX[2])))){ 
            open(gp,"rect");
            map.
                append(Math.min(newX[0],newX[2])).append(',').
                append(Math.min(newY[0],newY[2])).append(',').
                append(Math.max(newX[0],newX[2])).append(',').
                append(Math.max(newY[0],newY[2]));
        }else{
            open(gp,"poly");
            append(newX,newY,nPoints);
        }
        close(gp);
    }
    
    public void addRectangle(
        MxAWTGraphics gp,
        int x,
        int y,
        int width,
        int height
    ){
        if(!hasContents(gp)){
            return;
        }
        open(gp,"rect");
        // Rect coords are left,top,right,bottom, so x=10, y=20, width=30, height=40 gives
        // 10,20,40,60.
        map.
            append(x).append(',').
            append(y).append(',').
            append(x+width).append(',').
            append(y+height);
        close(gp);
    }
    
    public void addOval(int x1,int y1,int x2,int y2,MxAWTGraphics gp){
        addRectangle(gp,x1,y1,x2,y2);
    }
    
    protected boolean hasContents(MxAWTGraphics gp){
        // A shape also counts when the popup style asks for alt text, so a tooltip alone is enough
        // to get an area.
        return super.hasContents(gp)||
            gp.getPopup().getPopupStyle().provideAltText;
    }
    
    public void reset(){
        map.setLength(0);
        tag.setLength(0);
        areas.clear();
        lastAnnotation=null;
        // Seeds the id with GP, the current millisecond time and AAAA, so ids differ between
        // resets; the counter advances from the trailing letters.
        lastId=(new StringBuffer()).
            append("GP").append(System.currentTimeMillis()).
            append("AAAA").toString().
            toCharArray();
    }
    
    public void setID(String id){
        this.id=id;
    }

    public String getHtml(){
        if(areas.size()==0){
            return null;
        }
        tag.
            append("<MAP name='").
            append(id).append("_map").
            append("'>\n").
            append("<AREA shape='rect' coords='0,0,1,1'/>\n");
        // Walks backwards so the last-drawn shape comes first; HTML picks the first matching area,
        // so shapes drawn on top win where they overlap.
        for(int n=areas.size()-1;n>=0;--n){
            tag.append(areas.get(n));
        }
        tag.append("</MAP>\n");
        return tag.toString();
    }
    
    private void open(MxAWTGraphics gp,String shape){
        map.setLength(0);
        // The annotation is refreshed only when a popup is shown or alt text is wanted; otherwise
        // lastAnnotation keeps its previous value.
        if((gp.getPopup().getShowOn()!=MxPopupStyle.Popup.DISABLED)||
            gp.getPopup().getPopupStyle().provideAltText
        ){
            buildAnnotation(gp);
        }
        map.append("<AREA shape=\"").append(shape).append("\" ").
        append("coords=\"");
    }
    
    private void close(MxAWTGraphics gp){
        
        map.append('"');
        
        String url=gp.getUserAction();
        String target=gp.getUserTarget();
        
        if(url!=null && url.length()>0){
            map.append(" href=\"");
            if(FEncoder.shouldNotEncode(url)){
                map.append(url);
            }else{
                FEncoder.escapeInto(url,map);
            }
            map.append("\"");
            if(target!=null && target.length()>0){
                map.append(" target=\"");
                appendAttribute(target);
                map.append("\"");
            }
        }
        boolean hasToolTip=false;
        if(lastAnnotation!=null&&lastAnnotation.length()>0){
            // Show-on value 1 shows the popup on mouse over and hides it on mouse out; 2 shows it
            // while a button is held and hides it on release or on leaving; other values add no
            // show or hide handlers.
            switch(gp.getPopup().getShowOn().value()){                
                case 1:
                    emitSetVisible(gp,"onMouseover",true);
                    emitSetVisible(gp,"onMouseout",false);      
                    emitOnEvent("onMousemove",gp.getPopup().getPopupStyle().jsMove);
                    break;
                case 2:
                    emitSetVisible(gp,"onMousedown",true);
                    emitSetVisible(gp,"onMouseup",false);       
                    emitSetVisible(gp,"onMouseout",false);      
                    emitOnEvent("onMousemove",gp.getPopup().getPopupStyle().jsMove);
                    break;
                default:
                    break;
            }
            String popupFocus=gp.getPopup().getPopupStyle().jsFocus;
            String popupBlur=gp.getPopup().getPopupStyle().jsBlur;
            boolean hasFocus=(popupFocus!=null) && (gp.getPopup().getPopupStyle().jsFocus.length())!=0;
            boolean hasBlur=(popupBlur!=null) && (gp.getPopup().getPopupStyle().jsBlur.length())!=0;
            // tabIndex='0' makes the area keyboard-focusable so the focus and blur handlers can
            // fire.
            if(hasFocus||hasBlur){
                map.append(" tabIndex='0'");
            }
            if(hasFocus){
                emitOnEvent("onFocus",popupFocus);
            }
            if(hasBlur){
                emitOnEvent("onBlur",popupBlur);
            }
            hasToolTip=gp.getPopup().getPopupStyle().provideAltText;            
            if(hasToolTip){
                map.append(" title=\"\"");
                map.append(" alt=\"");
                appendAttribute(lastAnnotation);
                map.append('"');
            }
        }
        map.append("/>\n");
        areas.add(map.toString());
        map.setLength(0);
    }
    
    private void appendAttribute(String text){
        // Escapes the five HTML-special characters as entities, e.g. a"b<c becomes a&quot;b&lt;c.
        for(int i=0;i<text.length();++i){
            char c=text.charAt(i);
            switch(c){
                case '&': map.append("&amp;"); break;
                case '<': map.append("&lt;"); break;
                case '>': map.append("&gt;"); break;
                case '"': map.append("&quot;"); break;
                case '\'': map.append("&#39;"); break;
                default: map.append(c); break;
            }
        }
    }
    
    private void emitSetVisible(MxAWTGraphics gp,String event,boolean visible){
        // Writes a single-quoted handler that calls the style's jsShow function, e.g. with jsShow
        // f, id c1 and lastId GPAAB: onMouseover='f("c1","GPAAB",event,true)'.
        map.append(' ');
        map.append(event);
        map.append("='");
        map.append(gp.getPopup().getPopupStyle().jsShow);
        map.append("(\"");
        map.append(id);
        map.append("\",\"");
        map.append(lastId);
        map.append("\",event,");
        map.append(visible);
        map.append(")'");
    }
    
    private void emitOnEvent(String event,String fun){
        map.append(' ');
        map.append(event);
        map.append("='");
        map.append(fun);
        map.append("(\"");
        map.append(id);
        map.append("\",\"");
        map.append(lastId);
        map.append("\",event)'");
    }
    
    private void append(int[] x,int[] y,int nPoints){
        // Interleaves the point lists as x0,y0,x1,y1,..., e.g. (1,2),(3,4) gives 1,2,3,4.
        for(int n=0;n<nPoints;++n){
            if(n>0){
                map.append(',');
            }
            map.
                append(x[n]).append(',').
                append(y[n]);
        }
    }
        
    private void buildAnnotation(MxGraphics gp){
        String curr=gp.getAnnotation();
        // A null annotation clears lastAnnotation, so the next non-null one is treated as new.
        if(curr==null){
            lastAnnotation=curr;            
            return;
        }
        // An unchanged annotation keeps the current id and skips layout, so this shape reuses the
        // previous popup.
        if(lastAnnotation!=null&&lastAnnotation.equals(curr)){
            return;
        }
        lastAnnotation=curr;
        MxPopup popup=gp.getPopup();
        // With popups disabled the annotation is still recorded for alt text, but no popup is laid
        // out and the id does not advance.
        if(gp.getPopup().getShowOn()==MxPopupStyle.Popup.DISABLED){
            return;
        }
        popup.layout(gp.getFontMetrics(popup.getFont()),lastAnnotation);
        // advance the popup id like a base-26 counter over 'A'..'Z'
        for(int n=lastId.length-1;n>=0;--n){
            // e.g. GPAAZ becomes GPABA: Z wraps to A and the carry moves one position left.
            if(lastId[n]!='Z'){
                ++lastId[n];
                break;
            }else{
                lastId[n]='A';
            }
        }
        popup.table(tag,lastId);
    }
    
}
