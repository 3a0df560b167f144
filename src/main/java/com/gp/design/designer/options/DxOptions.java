/*
 * Holds the designer's application-wide settings as an MxStructure tree of public fields, saved to
 * and loaded from design.xml in the working directory through XmlWriter and XmlReader. read falls
 * back to defaults when loading fails, installs a Metal theme built from the result and makes sure
 * a license string and key are present. Recent projects are kept in a single semicolon-joined
 * string; the helper methods split it into an array, edit it and join it back.
 */
package com.gp.design.designer.options;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.license.MxLicenseKey;
import com.gp.design.designer.DxLicenseKey;
import com.gp.design.designer.dialogs.DxMetalScheme;
import com.gp.design.designer.options.server.DxServerDeploymentOptions;
import com.gp.xml.XmlReader;
import com.gp.xml.XmlWriter;
import com.gp.xml.util.XmlInputStream;
import com.gp.xml.util.XmlRegistry;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class DxOptions extends MxStructure 
{
  public static class GuiOptions extends MxStructure
  {
    public boolean useSystemLF=false;

    public static final class Theme extends MxStructure
    {
      public Color primary1=new Color(102,102,153);
      public Color primary2=new Color(204,204,204);
      public Color primary3=new Color(204,204,255);
      public Color secondary1=new Color(102,102,102);
      public Color secondary2=new Color(153,153,153);
      public Color secondary3=new Color(0xF0F0F0);

      public Font controlFont=new Font(MxResourceRepository.getDefaultFontFamily(),Font.PLAIN,12);
      public Font userFont=new Font(MxResourceRepository.getDefaultFontFamily(),Font.PLAIN,12);
      public Font systemFont=new Font(MxResourceRepository.getDefaultFontFamily(),Font.PLAIN,12);
      public Font windowFont=new Font(MxResourceRepository.getDefaultFontFamily(),Font.PLAIN,12);
      public Font subtextFont=new Font(MxResourceRepository.getDefaultFontFamily(),Font.PLAIN,11);
      public Font menuFont=new Font(MxResourceRepository.getDefaultFontFamily(),Font.PLAIN,11);
      public Font helpFont=new Font(MxResourceRepository.getDefaultFontFamily(),Font.PLAIN,11);

      /**
       * Initialisers run in declaration order, so this reuses the already-built secondary3 Color.
       */
      public Color menuBackground=secondary3;
      public Color menuForeground=Color.black;
      public Color menuSelectedBackground=new Color(0x6666BB);
      public Color menuSelectedForeground=Color.white;
      public Color menuDisabledForeground=new Color(128,128,128);
      public Color menuSeparatorBackground=Color.white;
      public Color menuSeparatorForeground=new Color(102,102,153);
      public Color menuAcceleratorForeground=new Color(0x333399);
      public Color menuAcceleratorSelectedForeground=Color.white;

      // compares all registered attributes via reflection
      public boolean equals(Object o)
      { 
        if(o == null || !(o instanceof Theme))
          return false;

        Field[] fs=XmlRegistry.getAttributes(GuiOptions.Theme.class);

        for(int i=0; i < fs.length; ++i)
          try
          { if(!fs[i].get(this).equals(fs[i].get(o))) return false; }
          catch(IllegalAccessException e) { throw new RuntimeException(e); }
        
        return true;
      }

      public int hashCode()
      { 
        int h=0;

        // XORs the hashes of the same fields equals compares, so equal themes hash alike.
        Field[] fs=XmlRegistry.getAttributes(GuiOptions.Theme.class);

        for(int i=0; i < fs.length; ++i)
          try
          { h^=fs[i].get(this).hashCode(); }
          catch(IllegalAccessException e) { throw new RuntimeException(e); }

        return h;
      }
    }

    public Theme theme=new Theme();
  }

  public static class XmlDocumentBase extends MxConstants
  {
    public final static int None=0, Dtd=1, Xsd=2;
    public final static XmlDocumentBase NONE=new XmlDocumentBase(None,"None");
    public final static XmlDocumentBase DTD=new XmlDocumentBase(Dtd,"Dtd");
    public final static XmlDocumentBase XSD=new XmlDocumentBase(Xsd,"Xsd");

    /**
     * Only these three instances exist, since the constructor is private.
     */
    private XmlDocumentBase(int id, String name)
    { super(id,name); }

  }

  public static class XmlOptions extends MxStructure
  {
    public XmlDocumentBase base=XmlDocumentBase.NONE;
    public String basefile="";
    public String encoding="UTF-8";
    public boolean useBuiltinParser=true;
    public String parser="org.apache.xerces.parsers.SAXParser";
    public boolean writeExpanded=true;

    /**
     * The builtin flag wins; parser is consulted only when useBuiltinParser is false.
     */
    public String getParserClass()
    { return useBuiltinParser ? XmlReader.Builtin : parser; }
  }

  public GuiOptions gui=new DxOptions.GuiOptions();
  public XmlOptions xml=new DxOptions.XmlOptions();
  public boolean expertMode=false;

  public DxServerDeploymentOptions server=new DxServerDeploymentOptions();

  public String lastProject=null;

  public String recentProjects=null;

  public void addRecentProject(String prj)
  {
    // Moves prj to the front, keeping the rest in order. Example: [a,b,c] with c found at 2 shifts
    // lp[0..1] right to give [a,a,b], then lp[0]=c makes [c,a,b]. A new name on a list of six or
    // more shifts everything right, dropping the last entry; a shorter list grows by one.
    String[] lp=getRecentProjects();
  
    int i=0;
    boolean done=false;

    for(i=0; i < lp.length && !done; ++i)
    {
      if(lp[i].equals(prj))
      {
        // Nothing needs to move when prj is already first.
        if(i != 0)
          System.arraycopy(lp,0,lp,1,i);

        done=true;
      }
    }
 
    if(!done)
    {  
      if(lp.length >= 6)
        System.arraycopy(lp,0,lp,1,lp.length-1);
      else
      {
        String[] nlp=new String[lp.length+1];
        System.arraycopy(lp,0,nlp,1,lp.length);  
        lp=nlp;
      }
    }

    lp[0]=prj;
    setRecentProjects(lp); 
  }

  public String[] getRecentProjects()
  {
    // Sizes the array as one more than the number of semicolons, then cuts between them: "a;;b"
    // gives a, an empty string and b, and a trailing semicolon yields a trailing empty entry. Null
    // or empty text gives an empty array.
    if(recentProjects == null || recentProjects.length() == 0)
      return new String[0];

    int l=1;
    int k=recentProjects.length();

    for(int i=0; i < k; ++i)
      if(recentProjects.charAt(i) == ';') ++l;

    String[] sa=new String[l];

    int ix=0;
    int f=0;

    for(int i=0; i < sa.length; ++i)
    {
      ix=recentProjects.indexOf(';',f);

      if(ix == -1)
        sa[i]=recentProjects.substring(f);
      else
        sa[i]=recentProjects.substring(f,ix);
 
      // When ix is -1 this is the last pass, so the updated f is never used.
      f=ix+1;
    }

    return sa;
  } 

  public void setRecentProjects(String[] sa)
  {
    // An empty array yields an empty string, which getRecentProjects reads back as no entries.
    StringBuffer sb=new StringBuffer();

    for(int i=0; i < sa.length; ++i)
    {
      if(i != 0)
        sb.append(';');

      sb.append(sa[i]);
    }

    recentProjects=sb.toString();
  }

  public void delRecentProject(String prj)
  {
    // Removes only the first match and stops; with no match the string is left untouched. Example:
    // [a,b,c] minus b copies a to np[0] and c to np[1].
    String[] lp=getRecentProjects();

    for(int i=0; i < lp.length; ++i)
      if(lp[i].equals(prj))
      {
        String[] np=new String[lp.length-1]; 

        if(i != 0)
          System.arraycopy(lp,0,np,0,i); 
 
        if(i != np.length)
          System.arraycopy(lp,i+1,np,i,np.length-i); 

        setRecentProjects(np);
        return;
      }  
  }

  public String license;
  public boolean autoSave=false;
  public int embeddedServerPort=8802;
  /**
   * Rebuilt by read from license on every load.
   */
  public transient MxLicenseKey licenseKey;
  public boolean useColorSpaces=true;
  public String language="en"; 
  public String browser="C:\\Program Files\\Internet Explorer\\IEXPLORE.EXE"; 

  public void write() throws IOException
  {
    // Writes the whole object under an options root element in UTF-8 to design.xml in the working
    // directory, overwriting any existing file.
    FileOutputStream fos=new FileOutputStream("design.xml");

    XmlWriter.forObject(this,"options",true,null,null,"UTF-8").write(fos);

    fos.close(); 
  }

  public static DxOptions read()
  {
    // Any IOException or SecurityException while loading, or a null result, falls back to default
    // options. The Metal theme is installed from the result before the license is checked; a
    // missing license becomes the evaluation license.
    DxOptions ret=null;

    try
    {
      XmlInputStream stream=new XmlInputStream(new File("design.xml"));
      ret=(com.gp.design.designer.options.DxOptions) new XmlReader(
        DxOptions.class
      ).read(stream,XmlReader.Builtin); 
      stream.close();
    }
    catch(IOException e) {}
    catch(SecurityException e) {} 

    if(ret == null)
      ret=new DxOptions(); 

    MetalLookAndFeel.setCurrentTheme(new DxMetalScheme(ret)); 
 
    if(ret.license == null)
      ret.license = DxLicenseKey.getEvaluationLicense();

    ret.licenseKey = MxLicenseKey.newClientLicense(ret.license);
    return ret; 
  }

}
