/*
 * Decides once, at class load, whether font handling takes the software and flash-repository path,
 * by comparing the java.awt.graphicsenv system property with one fixed class name; EM_SIZE then
 * reports the em size, a fixed 960 on that path, otherwise a value read once from the emSize
 * resource.
 */
package com.gp.client.graphics.swing;

import com.gp.MxResourceRepository;

public class MxGraphicsEnvironment{    
    
    private static final String geKey="java.awt.graphicsenv";
    private static final String geVal="com.gp.java2d.ExGraphicsEnvironment";    

    public static boolean useSoftwareFontRendering=false;
    
    public static boolean useFlashFontRepository=useSoftwareFontRendering;

    static{
        boolean beGreat;
        try{
            String nice=System.getProperty(geKey);
            if(nice==null){
                beGreat=false;
            }else{
                beGreat=nice.equals(geVal);
            }
        }catch(Throwable nullPointer){   
            beGreat=false;
        }
        useSoftwareFontRendering=beGreat;
        // Assigned again here because the field initializer above copied the flag before this
        // block had set it.
        useFlashFontRepository=useSoftwareFontRendering;
    }
    
    public static int EM_SIZE(){
        if(useFlashFontRepository){
            return 960;
        }else{
            if(_EM_SIZE!=0){
                return _EM_SIZE;
            }
            synchronized(MxGraphicsEnvironment.class){
                if(_EM_SIZE==0){
                    String valStr;
                    valStr=MxResourceRepository.getResourceOrNil("emSize");
                    if(valStr==null){
                        // Default of 512 when the resource is absent.
                        _EM_SIZE=512;
                    }else{
                        _EM_SIZE=Integer.parseInt(valStr);
                    }
                }
                return _EM_SIZE;
            }
        }
    }

    public static int _EM_SIZE=0;
}
