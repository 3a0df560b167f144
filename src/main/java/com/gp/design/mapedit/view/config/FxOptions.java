package com.gp.design.mapedit.view.config;

import com.gp.api.styles.MxStructure;
import com.gp.xml.XmlReader;
import com.gp.xml.XmlWriter;
import com.gp.xml.util.XmlInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

 /**
  * <code>FxOptions</code> contains general MapEdit configuration options.
  * Options are stored in XML file <b>mapEdit.xml</b>.
  */
 public class FxOptions extends MxStructure
 {
  /**
   * Relative path, so the file is resolved against the process working directory.
   */
  private static final File FILENAME = new File("mapEdit.xml");
  
  public boolean reloadRecentFile;
  
  public boolean autoSave;
  
  /** semicolon-separated list of recently opened map files */
  public String recentFiles;
  
  /** Creates MapEdit options set with default settings */
  public FxOptions()
  {
   reloadRecentFile = true;
   autoSave = false;
   recentFiles = "";
  }
  
  /** 
   * Loads last options set and creates an FxOptions instance. If options file does not
   * exist or cannot be read, creates an instance with default settings.
   * 
   * @return FxOptions instance
   */
  public static FxOptions load()
  {
   FxOptions result = null;
   if (FILENAME.exists())
    try 
    { 
     XmlInputStream is = new XmlInputStream(FILENAME);
     result = (FxOptions)new XmlReader(FxOptions.class).read(is, XmlReader.Builtin);
     is.close();
    } 
   catch (IOException e) { }
   catch (SecurityException e) { }
   if (result == null)
    result = new FxOptions();
   return result;
  }

  
  /** Saves current state of options set */
  public void save() throws IOException
  { 
   FileOutputStream stream = new FileOutputStream(FILENAME);
   XmlWriter.forObject(this, "options", true, null, null, "UTF-8").write(stream);
   stream.close();
  }

 }
