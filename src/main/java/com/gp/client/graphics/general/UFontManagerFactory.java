/*
 * Lazily builds one shared font environment per output format (EPS, SVG, PDF, SWF, AWT), each
 * wrapping a font repository chosen from whichever init call ran last. init with a TrueType table
 * loads those fonts into a name-keyed map and drops any archive, while init with a non-null
 * archive stores the archive instead. Each accessor creates its environment on first use from the
 * current archive, TrueType map and font map. Environments already built keep their old repository
 * until clear() is called. getFont swaps an AWT font for a loaded TrueType face of the same name
 * when one exists.
 */
package com.gp.client.graphics.general;

import com.gp.MxResourceRepository;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.graphics.general.fonts.UDerivedFontRepository;
import com.gp.client.graphics.general.fonts.UFlashFontRepository;
import com.gp.client.graphics.general.fonts.UFontRepository;
import com.gp.client.graphics.general.fonts.USwingFontRepository;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.image.server.IcFMTable;
import com.gp.image.server.IcTTFTable;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class UFontManagerFactory {
	
	/**
	 * Cached per-format environments, null until the matching accessor first runs or after
	 * clear().
	 */
	private static EPSEnv EPS;
	private static SVGEnv SVG;
	private static PDFEnv PDF;
	private static SWFEnv SWF;
	private static AWTEnv AWT;
	
    /**
     * Font map given to every UFontManager the environments create; replaced by either init
     * overload.
     */
    private static IcFMTable fontMap;
    
    
    /**
     * Each accessor builds its environment on the first call and returns that same instance on
     * later calls until clear() resets it.
     */
    public static EPSEnv EPS() {
        checkEPS();
        return EPS;
    }

    public static SVGEnv SVG() {
        checkSVG();
        return SVG;
    }

    public static SWFEnv SWF() {
        checkSWF();
        return SWF;
    }
    
    public static AWTEnv AWT() {
        checkAWT();
        return AWT;
    }
    
    public static PDFEnv PDF(){
    	checkPDF();
    	return PDF;
    }
    
    /**
     * Drops every cached environment so the next accessor call rebuilds it from the current
     * archive, TrueType map and font map; neither init overload does this itself.
     */
    public static void clear(){
    	EPS = null;
    	SVG = null;
    	SWF = null;
    	AWT = null;
    	PDF = null;
    }
    /**
     * TrueType fonts loaded by init, keyed by the table key and held at
     * MxGraphicsEnvironment.EM_SIZE() points.
     */
    private static Map trueTypeMap = new HashMap();
    private static UFlashFontRepository archive;
    /**
     * Installed font family names, read once when the class loads and handed to every Swing-based
     * repository.
     */
    private static String[] availableFontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    
    /**
     * On a hit in the TrueType map the loaded face is derived at the caller's style and integer
     * size, e.g. a bold 14-point font whose name is a table key becomes the loaded face, bold, at
     * 14.0; on a miss the given font is returned unchanged.
     */
    public static Font getFont(Font font){
        String name = font.getName();
        Font baseFont = (Font)trueTypeMap.get(name);
        if(baseFont == null){
        	return font;
        }else {
        	return baseFont.deriveFont(font.getStyle(), (float)font.getSize());
        }
    }
    
    /**
     * Clears the archive and reloads the TrueType map, which stays empty when the table is null.
     * Each entry's value is a path tried first on disk and otherwise as a classpath resource
     * relative to MxResourceRepository. A missing resource throws RuntimeException, and bad font
     * data or read errors are wrapped in MxRuntimeException, leaving the map only partly filled.
     */
    public static synchronized void init(IcTTFTable ttfTable, IcFMTable fontMap){
        UFontManagerFactory.fontMap = fontMap;
        archive = null;

    	trueTypeMap.clear();
        
        if (ttfTable != null){
            Iterator iter = ttfTable.map.keys();
            while(iter.hasNext()){
            	String key = iter.next().toString();
                String fileName = ttfTable.map.get(key).toString();
                File file = new File(fileName);
                Font f;
                try {
                    InputStream is;
	                if(file.exists()){
	                        is = new FileInputStream(file);
	                        f = Font.createFont(Font.TRUETYPE_FONT, is);
	                        is.close();
	                } else {
	                	is = MxResourceRepository.class.getResourceAsStream(fileName);
	                    if(is == null){
	                        throw new RuntimeException("Cannot find true type font " + fileName);
	                    }
	                    f = Font.createFont(Font.TRUETYPE_FONT, is);
	                }
                } catch (FontFormatException fex){
                    throw new MxRuntimeException(fex);
                } catch (IOException ioex){
                    throw new MxRuntimeException(ioex);
                }
	            // Faces are stored at the em size so getFont and the repositories derive every
	            // size from one common base.
	            trueTypeMap.put(key, f.deriveFont((float)MxGraphicsEnvironment.EM_SIZE()));
            }
        }
        
    }

    /**
     * A null archive falls back to the TrueType path with no table, which empties the map;
     * otherwise the archive is stored while the TrueType map keeps whatever it already held.
     */
    public static synchronized void init(UFlashFontRepository archive, IcFMTable fontMap){
        if(archive == null){
            init((IcTTFTable)null, fontMap);
        } else {
            UFontManagerFactory.fontMap = fontMap;
            UFontManagerFactory.archive = archive;
        }
    }
 
    /**
     * Each check method uses the Swing repository over installed names and the TrueType map when
     * no archive is set, and a derived repository over the archive otherwise.
     */
    private static void checkEPS(){
    	if(EPS == null){
    		EPS = new EPSEnv(
                archive == null ? 
                    (UFontRepository)new USwingFontRepository.EPS(availableFontNames, trueTypeMap) :
                    (UFontRepository)new UDerivedFontRepository.EPS(archive)
    	    );
    	}
    }

    private static void checkSVG(){
    	if(SVG == null){
    		SVG = new SVGEnv(
                archive == null ? 
                    (UFontRepository)new USwingFontRepository.SVG(availableFontNames, trueTypeMap) :
                    (UFontRepository)new UDerivedFontRepository.SVG(archive)
    	    );
    	}
    }
    
    private static void checkPDF(){
    	if(PDF == null){
    		PDF = new PDFEnv(
                archive == null ? 
                    (UFontRepository)new USwingFontRepository.PDF(availableFontNames, trueTypeMap) :
                    (UFontRepository)new UDerivedFontRepository.PDF(archive)
    	    );
    	}
    }   
    
    private static void checkAWT(){
    	if(AWT == null){
    		AWT = new AWTEnv(
                archive == null ? 
                    (UFontRepository)new USwingFontRepository.AWT(availableFontNames, trueTypeMap) :
                    (UFontRepository)new UDerivedFontRepository.AWT(archive)
    	    );
    	}
    }
    
    /**
     * SWF takes the archive itself as its repository rather than a derived wrapper.
     */
    private static void checkSWF(){
    	if(SWF == null){
    		SWF = new SWFEnv(
                archive == null ? 
                	(UFontRepository)new USwingFontRepository.SWF(availableFontNames, trueTypeMap) :
                	(UFontRepository)archive
    	    );
    	}
    }
    
    /**
     * Repository for this environment, fixed at construction and used by getFontManager.
     */
    protected final UFontRepository fonts;

    public static final class EPSEnv extends UFontManagerFactory {
        public EPSEnv(UFontRepository fr){
            super(fr);
        }
    }

    public static final class SVGEnv extends UFontManagerFactory {
        public SVGEnv(UFontRepository fr){
            super(fr);
        }
    }

    public static final class PDFEnv extends UFontManagerFactory {
        public PDFEnv(UFontRepository fr){
            super(fr);
        }
    }    
    
    public static final class SWFEnv extends UFontManagerFactory {
    	/**
    	 * Starts at 1 and grows after each getNextUniqueID call, so successive calls return 1, 2,
    	 * 3 and so on.
    	 */
    	private int minUniqueID = 1;  
    	
        public SWFEnv(UFontRepository fr){
            super(fr);
        }

        public int getNextUniqueID(){
        	return minUniqueID++;
        }

        /**
         * Does not read the counter: it is one more than the repository size, e.g. 3 for a
         * two-font repository.
         */
        public int getMinUniqueID(){
        	return fonts.size()+1;
        }
    }
    
    public static final class AWTEnv extends UFontManagerFactory {
        /**
         * Built once in the constructor from the font map current at that moment, and returned on
         * every call instead of the per-call manager of the base class.
         */
        private final UFontManager fontManager;
        
        public AWTEnv(UFontRepository fr){
            super(fr);
            fontManager = new UFontManager(fr, fontMap);            
        }

        public UFontManager getFontManager(){
        	return fontManager;
        }
    }
    
    protected UFontManagerFactory(UFontRepository fr){
        this.fonts = fr;
    }

    /**
     * Makes a new UFontManager on each call, over this environment's repository and the font map
     * current at call time.
     */
    public UFontManager getFontManager(){
    	return new UFontManager(fonts, fontMap);
    }


}
