/*
 * Loads the chart product's text resources into one shared instance and answers static lookups
 * against it. The first call to getResource reads resources.xml, takes the language from its
 * "lang" entry, and for a language other than English overlays resources_<lang>.xml and loads a
 * properties string pool. Localized message helpers look up keys in that pool and fall back to the
 * supplied English text, which format then fills with arguments. Images, the tag library text,
 * chart style classes and the script are all drawn from resources next to this class.
 */
package com.gp;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.styles.primitives.MxTypedHashMap;
import com.gp.api.support.MxRuntimeException;
import com.gp.xml.XmlReader;
import com.gp.xml.util.DocumentWriter;
import com.gp.xml.util.PropertiesDocumentWriter;
import com.gp.xml.util.XmlInputStream;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class MxResourceRepository extends MxStructure {
  /**
   * Null until the first load, which sets it from the "lang" resource; getLanguage treats null or
   * empty as "en".
   */
  private static String language = null;
  public static final String TAGLIB = "wc3d50.tld";
  public static String Watermark;
  private static Image logo;
  /**
   * Shared instance built by load; static getters that read resources call load while it is null.
   */
  private static MxResourceRepository anInst;
  /**
   * Localized strings keyed by message key; stays null for English, so getLocalString then returns
   * its fallback text unchanged.
   */
  private static HashMap stringPool;
  /**
   * Descriptor tooltips from descriptors.properties; stays null if that file is absent or fails to
   * load.
   */
  private static HashMap tooltips;

  /**
   * Static initializer order matters: this runs when the class loads, before anInst exists, and
   * throws if script.js is absent, failing class initialization.
   */
  private static String scriptJS = loadJavaScript();

  /**
   * Resource entries keyed by name; getResource returns each value through toString.
   */
  public MxTypedHashMap resource = new MxTypedHashMap(MxText.class);

  public static final String EvaluationVersion() {
    return "WebCharts3D " + MxResourceRepository.getLocalString("%License.EvalVersion", "Evaluation Version");
  }

  public static final String EvaluationExpired() {
    return EvaluationVersion();
  }
  public static String UnlicensedVersion(){
    return EvaluationVersion();
  }
  public static String IncompatibleLicenseVersion(){
    return "WebCharts3D " + MxResourceRepository.getLocalString("%License.IncompatibleLicense", "License Upgrade Required");
  }
  public static String ExceededLicenseCount(){
    return "WebCharts3D " + MxResourceRepository.getLocalString("%License.ExceededCount", "Exceeded license count");
  }

  public static String InvalidLicense(){
    return "WebCharts3D " + MxResourceRepository.getLocalString("%License.Invalid", "Invalid license");
  }

  public static String ExceededProcessorCount(){
    return "WebCharts3D " + MxResourceRepository.getLocalString("%License.ExceededProcessorCount", "Exceeded processor count");

  }

  /**
   * Calls load first so language has been read from resources.xml before it is compared.
   */
  public static boolean isLocalized(){
    if(anInst == null)
      load();
    return !getLanguage().equalsIgnoreCase("en");
  }

  public static String getLanguage(){
    if(language == null || language.length() == 0)
      return "en";

    return language;
  }

  /**
   * Only the "jp" language has a list of page encodings; every other language gets null.
   */
  public static String[] getPageEncodings(){
    if(getLanguage().equals("jp"))
      return new String[]{"UTF-8", "Shift_JIS", "EUC-JP"};
    else
      return null;
  }

  /* Retrieves resource from jar by name. If none found,
    a RuntimeException is thrown */
  public static String getResourceAsString(String what){
    return getResource(what, false);
  }

  /* Retrieves resource from jar by name. If none found,
    null is returned */
  public static String getResourceOrNil(String what){
    return getResource(what, true);
  }

  private static String getResource(String what, boolean retNullIfNoMatch){
    if(anInst == null)
      load();
    // The lookup happens after load, so the localized overlay, if any, is already merged in.
    Object resource = anInst.resource.get(what);
    if(resource == null)
      if(retNullIfNoMatch)
        return null;
      else
        throw new RuntimeException("Internal resource " + what + " does not exist");
    return resource.toString();
  }

  public static String getBuild(){
    return getResourceAsString("build");
  }

  public static String getMinor(){
    return getResourceAsString("minor");
  }






  /**
   * The named resource is resolved relative to this class's package and parsed by XmlReader into a
   * new repository instance.
   */
  private static MxResourceRepository read(String name){
    InputStream in = MxResourceRepository.class.getResourceAsStream(name);
    if(in == null)
      throw new RuntimeException("Cannot locate resources " + name);
    XmlInputStream xmlIn = new XmlInputStream(in);
    XmlReader reader = new XmlReader(MxResourceRepository.class);
    return (MxResourceRepository)reader.read(xmlIn, null);
  }





  /**
   * Despite the parameter names, the first argument is the lookup key and the second is the
   * fallback text. Before load has run, or for English, stringPool is null and the fallback comes
   * back unchanged. A key missing from the pool is logged once, because the fallback is then
   * stored under that key and later calls find it.
   */
  public static String getLocalString(String defaultValue, String resource){
    if(stringPool==null)
      return resource;

    Object value = stringPool.get(defaultValue);
    if(value == null && resource != null){
      System.out.println("*** Undefined localized string " + defaultValue);
      System.out.println(defaultValue + "=_" + resource);
      stringPool.put(defaultValue, resource);
    }
    return value != null ? value.toString() : resource;
  }

  /**
   * Looks up a public field of domain by reflection and derives the pool key from it. The field
   * name itself is the fallback text, and it is also the result when no such field exists.
   */
  public static String getLocalString(Class domain, String propName){
    Field propField = null;
    try {
      propField = domain.getField(propName);
    } catch (NoSuchFieldException e) {
      return propName;
    }
    String defaultValue = PropertiesDocumentWriter.getKey(propField);
    return getLocalString(defaultValue, propName);
  }








  public static String getToolTip(Field field){
    return getToolTip(DocumentWriter.getKey(field));
  }

  public static String getToolTip(String descriptor){
    if(tooltips == null)
      return null;

    return (String)tooltips.get(descriptor);
  }

  /**
   * A missing public field prints the stack trace and yields no tooltip.
   */
  public static String getToolTip(Class domain, String method){
    Field propField = null;
    try {
      propField = domain.getField(method);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      return null;
    }
    return getToolTip(propField);
  }




  /**
   * Looks up the localized mask and then replaces its '%' markers with the given argument.
   */
  public static String formatLocalString(String defaultString,
                                         String resString, String a0){
    return format(getLocalString(defaultString, resString), new String[]{a0});
  }

  public static String formatLocalString(String defaultString,
                                         String resString, String a0, String a1){
    return format(getLocalString(defaultString, resString), new String[]{a0, a1});
  }

  /* Each '%' in the mask is replaced by the next argument;
    a backslash escapes the following character */
  public static String format(String mask, String[] args){
    // Sizes the buffer as the mask length plus all argument lengths, so it can hold the result
    // without growing.
    int bufLen = mask.length();
    for(int i = 0; i < args.length; i++)
      bufLen += args[i].length();
    int argCounter = 0;
    StringBuffer sbuf = new StringBuffer(bufLen);
    for(int i = 0; i < mask.length(); i++){
      char c = mask.charAt(i);
      // Example: mask "a % b\%" with args {"x"} gives "a x b%". More '%' markers than arguments
      // throws an index exception, and a backslash at the very end of the mask does too.
      if(c == '%')
        sbuf.append(args[argCounter++]);
      else if(c == '\\'){
        c = mask.charAt(++i);
        switch(c){
          case 'n':
            sbuf.append('\n');
            break;
          case 'r':
            sbuf.append('\r');
            break;
          case 't':
            sbuf.append('\t');
            break;
          case '\\':
            sbuf.append('\\');
            break;
          default:
            // Any other escaped character, such as '%', is copied literally instead of being
            // substituted.
            sbuf.append(mask.charAt(i));
        }
      }else
        sbuf.append(c);
    }
    return sbuf.toString();
  }

  /**
   * Builds the key by prefixing '%' to the text and keeps the text as the fallback, so "Save" is
   * looked up as "%Save".
   */
  public static String getLocalString(String resString){
    return getLocalString("%" + resString, resString);
  }

  private static void load(){
    // anInst is assigned before getResourceOrNil and isLocalized run, so neither re-enters load.
    boolean firstLoad = anInst == null;
    anInst = read("resources.xml");
    if(firstLoad)
      language = getResourceOrNil("lang");
    // The overlay only runs when language is not English. Keys in the locale file replace
    // same-named base entries, and base keys the locale file lacks are kept.
    if(isLocalized()){
      MxResourceRepository localeInst = read("resources_" + language + ".xml");
      for(Iterator itr = localeInst.resource.keys(); itr.hasNext(); ){
        Object key = itr.next();
        anInst.resource.put(key, localeInst.resource.get(key));
      }
      try {
        stringPool = DocumentWriter.load(MxResourceRepository.class.getResourceAsStream("resources_" + language + ".properties"));
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    loadTooltips();
  }

  /**
   * A missing descriptors file leaves tooltips null. A read failure is ignored, so tooltips stays
   * null.
   */
  private static void loadTooltips(){
    InputStream in = MxResourceRepository.class.getResourceAsStream("descriptors.properties");
    if(in != null)
      try {
        tooltips = DocumentWriter.load(in);
      } catch (IOException e) {}
  }

  /**
   * The logo is loaded once and shared. The icon below is reloaded on every call.
   */
  public static Image getLogo(Component frame){
    if(logo == null){
      // Double-checked lock on the class object.
      synchronized(MxResourceRepository.class){
        if(logo==null){
          logo = getImage(frame, "logo.gif");
        }
      }
    }
    return logo;
  }

  public static Image getFrameIcon(Component frame){
    return getImage(frame, "icon16.gif");
  }

    public static String getClassDescription(Class domainClass){
    String className = domainClass.getName();
    // Keeps only the simple class name, so com.gp.Foo is looked up as "help:Foo".
    className = className.substring(className.lastIndexOf('.')+1);
    return getResourceOrNil("help:" + className);
  }

  public static void writeTaglib(boolean version2, String outputDirectory) throws IOException {
    // A null or empty directory writes the tag library file into the current working directory.
    File f = outputDirectory == null || outputDirectory.length() == 0 ? new File(TAGLIB) : new File(outputDirectory, TAGLIB);
    OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
    // The taglib text is taken from the resource for version 2.0 or 1.2, chosen by the flag.
    w.write(getResourceAsString(version2 ? "wc3d50_2.0.tld":"wc3d50_1.2.tld"));
    w.close();
  }



  public static Image getImage(Component component, String name){
    URL url = MxResourceRepository.class.getResource(name);
    if (url == null)
      throw new NullPointerException("Cannot find " + name);
    Image image = Toolkit.getDefaultToolkit().getImage(url);
    // Blocks until the toolkit has fully loaded the image. An interrupt during the wait is
    // rethrown as an MxRuntimeException.
    MediaTracker mediaTracker = new MediaTracker(component);
    mediaTracker.addImage(image, 1);
    try {
      mediaTracker.waitForAll();
    } catch (InterruptedException e) {
      throw new MxRuntimeException(e);
    }
    return image;
  }


  public static String getDefaultFontFamily(){
    return getResourceAsString("font");
  }


  public static List getAvailableFormats(){
    String fmtString = getResourceAsString("availableChartFormats");
    // Entries are separated by ';', and StringTokenizer skips empty ones, so "PNG;;JPG" gives
    // [PNG, JPG].
    StringTokenizer tkn = new StringTokenizer(fmtString, ";");
    ArrayList l = new ArrayList();
    while(tkn.hasMoreElements())
      l.add(tkn.nextToken());
    return l;
  }

  public static void injectChartStyles(List list) throws Exception {
    String styleEnum = getResourceOrNil("chartStyles");
    if(styleEnum == null)
      throw new NullPointerException("Cannot find chart list");
    LineNumberReader rdr = new LineNumberReader(new StringReader(styleEnum));
    String line;
    while((line = rdr.readLine()) != null){
      // Blank lines and lines starting with ';' are skipped as comments.
      if(line.length() == 0 || line.charAt(0) == ';' )
        continue;
      // A bare name like "Bar" becomes com.gp.api.styles.chart.Bar. A name containing a dot is
      // used as given, and the class must have a public no-argument constructor.
      if(line.indexOf('.') == -1)
        line = "com.gp.api.styles.chart." + line;
      list.add(Class.forName(line).newInstance());
    }
  }


  public static RuntimeException runtimeException(String key, String resString){
    return new RuntimeException(getLocalString(key, resString));
  }

  public static RuntimeException runtimeException(String key, String resString, String arg0){
    return new RuntimeException(formatLocalString(key, resString, arg0));
  }

  public static RuntimeException runtimeException(String key, String resString, String arg0, String arg1){
    return new RuntimeException(formatLocalString(key, resString, arg0, arg1));
  }

  private static String loadJavaScript(){
    String name = "script.js";
    InputStream in = MxResourceRepository.class.getResourceAsStream(name);
    if(in == null)
      throw new RuntimeException("Cannot locate resources " + name);
    in = new BufferedInputStream(in);
    StringBuffer sbuf = new StringBuffer();
    try {
      int read;
      while((read = in.read()) != -1){
        // Each byte becomes one char, so bytes map straight to code points 0 to 255 rather than
        // being decoded as a charset.
        sbuf.append((char) read);
      }
    } catch (IOException e) {
      throw new MxRuntimeException(e);
    }
    return sbuf.toString();
  }

  public static String getJavaScript(){
    return scriptJS;
  }

}
