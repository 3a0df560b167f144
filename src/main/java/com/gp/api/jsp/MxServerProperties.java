/*
 * Loads, holds and saves the image server's configuration as an XML-mapped structure of public
 * fields, such as image format, cache mode, thread and timeout limits, folder, font, MIME and
 * plugin tables, license text, password, host and port. The no-argument read searches for the
 * config resource on the class path first, then for a file beside the jar, and otherwise builds
 * defaults. Every loading path funnels through one of the two newInstance factories. The writeTo
 * methods serialize the same fields back out under a "server" root element in UTF-8. The license
 * key is derived lazily from the license string and then cached.
 */
package com.gp.api.jsp;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxTypedArrayList;
import com.gp.api.styles.support.MxString;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.license.MxLicenseKey;
import com.gp.image.server.IcFMTable;
import com.gp.image.server.IcMimeTable;
import com.gp.image.server.IcPluginTable;
import com.gp.image.server.IcTTFTable;
import com.gp.image.server.IcVDTable;
import com.gp.xml.XmlReader;
import com.gp.xml.XmlWriter;
import com.gp.xml.util.XmlInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MxServerProperties extends MxStructure{
    /**
     * Resource path of the configuration. It is looked up on the class path and also appended to
     * the jar's folder, so the leading slash matters in both places.
     */
    public static final transient String CONFIG = "/webcharts3D.xml";
    public static final transient String VERSION = "v" + MxResourceRepository.getResourceAsString("version");

    public boolean useBidi = true;
    public String image = "PNG";        
    /**
     * Mode constants are shared singletons from the nested Cache and Compression classes, so
     * comparing them by identity works.
     */
    public Cache cache = Cache.MEMORY;
    public long minTimeout = 5000, maxTimeout = 30000;
    public int cacheSize = 100;
    public boolean throwException = true;
    public int maxThreads = 20;
    public long gcInterval = 3000;
    public Compression compression = Compression.DEFAULT;
    
    public boolean useBuiltinXmlParser = true;
    public String xmlParser = "org.apache.xerces.parsers.SAXParser";
    public boolean useFlashFonts = false;
    
    public IcVDTable folders = new IcVDTable();
    public MxTypedArrayList fonts = new MxTypedArrayList(MxString.class);
    public IcTTFTable trueType = new IcTTFTable();
    public IcMimeTable mime = new IcMimeTable();
    public IcPluginTable plugins = new IcPluginTable();
    public IcFMTable fontMap = new IcFMTable();
    
    public String license = null;

    /** Password of the image server's protected pages and its command and password handlers */
    public String password = "wcis";

    public String HOST = "localhost";

    public int PORT = 8802;
    
    /**
     * Built on first use by getLicense from the license string, and left out of the written
     * configuration because it is transient.
     */
    private transient MxLicenseKey licenseKey;
    
    /**
     * Takes ownership of the stream and closes it in the finally block, even when parsing throws.
     * The default tables from setDefaults are not applied on this path.
     */
    public static MxServerProperties newInstance(InputStream stream){
        XmlInputStream xis = new XmlInputStream(stream);
        try{
            MxServerProperties props = (MxServerProperties)new XmlReader(MxServerProperties.class).read(xis, null);
            props.folders.map.extract(); // the folders read reach the working copy that lookups use
            return props;
        }finally{
            xis.close();
        }
    }

    /**
     * Tries three sources in order and stops at the first that yields a stream. An unreadable or
     * malformed file found on the way is not skipped; its parse error propagates.
     */
    public static MxServerProperties read(){
        // first we try to load the configuration via the class loader of the current class
        InputStream is = MxServerProperties.class.getResourceAsStream(CONFIG);
        if (is != null){
            return newInstance(is);
        }else{
            // otherwise look for the configuration file next to the jar containing this class
            is = openColocatedFile();
            if (is != null){
                return newInstance(is);
            }else{
                // if everything else fails we create a server properties object with default server properties
                return newInstance();
            }
        }
    }
    
    /**
     * Returns an open stream on the config file in the folder that holds this class's jar, or null
     * when the class is not loaded from a jar or no such file exists. Either failure is reported
     * on standard output.
     */
    private static InputStream openColocatedFile() {
        String basePackage = getPackageName(MxServerProperties.class);
        if (basePackage == null){
            // no package name available, so the jar location can't be determined
            return null;
        }
        ClassLoader cl = MxServerProperties.class.getClassLoader();
        // Package dots become slashes to form a resource path, e.g. "com.gp.api.jsp" becomes
        // "com/gp/api/jsp", so the URL points inside whatever archive holds this class.
        URL url = cl.getResource(basePackage.replace('.', '/'));
        if (url == null){
            return null;
        }
        if (url.getProtocol().equalsIgnoreCase("jar")){
            // A jar URL's file part looks like "file:/dir/app.jar!/com/gp/api/jsp"; dropping the
            // "file:" prefix, then everything from '!', then the last path segment leaves "/dir",
            // the folder holding the jar.
            String configFileLocation = (url.getFile()).substring("file:".length());
            int pos = configFileLocation.indexOf('!');
            if (pos != -1){
                configFileLocation = configFileLocation.substring(0, pos);
            }
            pos = configFileLocation.lastIndexOf('/');
            if (pos != -1){
                configFileLocation = configFileLocation.substring(0, pos);
            }
            // The URL path is percent-decoded, so spaces and non-ASCII folder names are found.
            configFileLocation = URLDecoder.decode(configFileLocation.replace("+", "%2B"), StandardCharsets.UTF_8);
            configFileLocation += CONFIG;
            try{
                return new FileInputStream(configFileLocation);
            }catch (FileNotFoundException fnfe){
                System.out.println("Unable to find " + configFileLocation);
            }
        }else{
            System.out.println("Unable to load configuration: " + CONFIG + " from base of " + url.toExternalForm());
        }
        return null;
    }
    
    /**
     * Prefers the runtime Package name and falls back to cutting the class name at its last dot,
     * e.g. "com.gp.api.jsp.MxServerProperties" gives "com.gp.api.jsp". A class in the default
     * package yields null.
     */
    private static String getPackageName(final Class cls) {
        Package packageObject = cls.getPackage();
        String result = null;
        if (packageObject != null){
            result = packageObject.getName();
        }
        if (result != null){
            return result;
        }
        String className = cls.getName();
        int dot = className.lastIndexOf('.');
        return dot == -1 ? null : className.substring(0, dot);
    }
    
    
    /**
     * A missing file surfaces as an unchecked MxRuntimeException wrapping the
     * FileNotFoundException, unlike the no-argument read, which falls back to defaults.
     */
    public static MxServerProperties read(String configFileName){
        try{
            return newInstance(new FileInputStream(configFileName));
        }catch (FileNotFoundException e){
            throw new MxRuntimeException(e);
        }
    }
    
    /**
     * Among the shown factories, only this one calls setDefaults.
     */
    public static MxServerProperties newInstance(){
        MxServerProperties props = new MxServerProperties();
        props.setDefaults();
        return props;
    }

    public void writeTo(final String configFileName){
        try{
            XmlWriter writer = XmlWriter.forObject(this, "server", true, null, null, "UTF-8");
            writer.write(configFileName);
        }catch (FileNotFoundException e){
            throw new MxRuntimeException(e);
        }
    }

    /**
     * The doc flag is passed straight to XmlWriter.write. The root name and encoding match the
     * file-based writeTo, so both outputs have the same shape.
     */
    public void writeTo(OutputStream writer, boolean doc){
        XmlWriter xw = XmlWriter.forObject(this, "server", true, null, null, "UTF-8");
        xw.write(writer, doc);
    }

    private void setDefaults(){
        // Maps generic and legacy font family names onto concrete installed families, so charts
        // that ask for a logical name still get a real font.
        fontMap.define("dialog", "Arial");
        fontMap.define("sansserif", "Arial");
        fontMap.define("dialoginput", "Arial");
        fontMap.define("helvetica", "Arial");
        fontMap.define("helv", "Arial");

        fontMap.define("monospased", "Courier New");
        fontMap.define("courier", "Courier New");

        fontMap.define("timesroman", "Times New Roman");
        fontMap.define("serif", "Times New Roman");

        // Each entry has the form "type=ext;ext", which lets one MIME type cover several
        // extensions, e.g. .jpg and .jpeg.
        mime.define("application/octet-stream=.cab;.jar;.zip;.class");
        mime.define("application/x-shockwave-flash=.swf");
        mime.define("application/pdf=.pdf");
        mime.define("image/svg-xml=.svg");
        mime.define("text/html=.htm;.html");
        mime.define("image/gif=.gif");
        mime.define("image/png=.png");
        mime.define("image/jpeg=.jpg;.jpeg");
        mime.define("image/tiff=.tif;.tiff");
        mime.define("text/text=.txt;.ini");
        mime.define("image/vnd.wap.wbmp=.wbmp");
        mime.define("text/vnd.wap.wml=.wml");
        mime.define("application/eps=.eps");
        mime.define("application/x-javascript=.js");
        
        // Adds the default font file pattern only when no fonts are configured, so a list that is
        // already present is kept.
        if (fonts.isEmpty()){
            fonts.add(new MxString("*.fft"));            
        }
        plugins.init();
        // The contract calls run after all define calls, so they see the complete tables.
        folders.contract();
        mime.contract();
        fontMap.contract();
    }
    
    /**
     * Copies the typed font entries into a plain list of their string forms, so changing the
     * returned list leaves the configuration unchanged.
     */
    public ArrayList getFonts(){
        ArrayList fonts = new ArrayList();
        for (int i = 0; i < (this.fonts).size(); i++){
            fonts.add((this.fonts.get(i)).toString());
        }
        return fonts;
    }
    
    public String getXmlParser(){
        return useBuiltinXmlParser ? XmlReader.Builtin : xmlParser;
    }
    
    /**
     * The key is built once from the current license string; changing license after the first call
     * does not rebuild it.
     */
    public MxLicenseKey getLicense(){
        if (licenseKey == null){
            licenseKey = MxLicenseKey.newServerLicense(license);
        }
        return licenseKey;
    }
    
    
    /**
     * Each int constant equals the id of the matching instance (File 0, Memory 1), so code can
     * switch on ids. The private constructor limits the instances to the two shown.
     */
    public static class Cache extends MxConstants{
        private Cache(int id, String name){
            super(id, name);
        }
        
        public static final int File = 0;
        public static final int Memory = 1;
        public static final Cache FILE = new Cache(0, "File");
        public static final Cache MEMORY = new Cache(1, "Memory");
    }
    
    /**
     * Same pattern as Cache: Uncompressed and Default mirror the ids 0 and 1 of the two shared
     * instances.
     */
    public static class Compression extends MxConstants{
        private Compression(int id, String name){
            super(id, name);
        }
        
        public static final int Uncompressed = 0;
        public static final int Default = 1;
        public static final Compression UNCOMPRESSED = new Compression(0,"Uncompressed");
        public static final Compression DEFAULT = new Compression(1,"Default");
    }
    
}
