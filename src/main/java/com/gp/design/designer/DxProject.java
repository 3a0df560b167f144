/*
 * Holds one designer project's settings (canvas size, style, data-source choice, model text,
 * import and database options) and moves them to and from XML files. read parses a file or stream
 * into a new instance, names it after its source and installs its saved palette into the shared
 * GpColorSpace.Default. save and saveAs write it back, first copying that shared palette into the
 * palette field. changed decides whether there is unsaved work by reading the file again and
 * comparing field by field, putting the shared palette back as it was.
 */
package com.gp.design.designer;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.options.DxDatabaseOption;
import com.gp.design.designer.options.DxImportOption;
import com.gp.design.widget.color.GpColorSpace;
import com.gp.xml.XmlReader;
import com.gp.xml.XmlWriter;
import com.gp.xml.util.XmlInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DxProject extends MxStructure {
   private final static String rootName ="project";
   /**
    * Placeholder name for a project that has never been saved, built from the lower-cased WCP
    * extension; isNew compares fileName against it.
    */
   private final static String Unnamed = "Unnamed."+MxFileFilter.WCP.getExtension().toLowerCase();

   public int width=400,height=300;
   public String xmlStyleFilename="",palette, imageType="PNG", xmlModelFilename="";
   public boolean embedStyles=true;
   public MxWidgetStyle style;
   public MxText model=new MxText();
   public DxImportOption importOptions=new DxImportOption();
   public DxDatabaseOption databaseOptions=new DxDatabaseOption();
   public DataSource source=DataSource.EMBEDDEDXML;

   public String annotation="", title="";
   public MxText description=new MxText();
   public String pageEncoding="";

   /**
    * Path the project was read from or last saved to; it stays the placeholder until a file is
    * chosen.
    */
   public transient String fileName=Unnamed;

   /**
    * Returns true when the in-memory project differs from its file, and always true for an unsaved
    * project.
    */
   public boolean changed() {
      if(isNew()) return true;
      DxProject that;
      // read installs the file's palette into the shared color space, so the current palette is
      // captured here and restored after the read.
      String current = GpColorSpace.Default.toString();
      try  {that = read(fileName);
      }catch(FileNotFoundException fnf) {
         // A missing file turns the project back into an unsaved one, so the next save asks for a
         // path.
         fileName = Unnamed;
         return true;
      }
      GpColorSpace.Default.fromString(current);

      if(this.width != that.width) return true;
      if(this.height != that.height) return true;

      // File names and image type compare without regard to case; the style compares by its XML
      // form, so styles with equal XML count as unchanged.
      if(!this.xmlStyleFilename.equalsIgnoreCase(that.xmlStyleFilename)) return true;
      if(!this.style.toXML().equals(that.style.toXML())) return true;

      if(!this.imageType.equalsIgnoreCase(that.imageType)) return true;
      // The palette counts as changed when exactly one side is null, or when both are set and
      // differ.
      if(this.palette==null ^ that.palette==null) return true;
      if(this.palette!=null && !this.palette.equals(that.palette))return true;

      // Leading and trailing whitespace in the model text is ignored.
      if(!this.model.text.value.trim().equals(that.model.text.value.trim())) return true;
      if(!this.xmlModelFilename.equalsIgnoreCase(that.xmlModelFilename)) return true;

      if(!this.importOptions.equalsTo(that.importOptions)) return true;
      if(!this.databaseOptions.equalsTo(that.databaseOptions)) return true;
      if(!this.source.equals(that.source)) return true;

      // annotation, title, description, pageEncoding and embedStyles are not compared, so edits to
      // them alone give false.
      return false;
   }

   /**
    * Fixed set of data-source choices, each an int code with a display label; the private
    * constructor limits instances to the four constants below.
    */
   public static class DataSource extends MxConstants {
      public final static int EmbeddedXml=0, ExternalXml=1, Database=2, ImportFile=3;

      public final static DataSource EMBEDDEDXML = new DataSource(EmbeddedXml,"Embedded Xml");
      public final static DataSource EXTERNALXML = new DataSource(ExternalXml,"External Xml");
      public final static DataSource DATABASE = new DataSource(Database,"Database Query");
      public final static DataSource IMPORTFILE = new DataSource(ImportFile,"Imported File");

      private DataSource(int n, String s) {super(n, s);}
   }

   /**
    * Makes the style's palette the shared default palette before keeping the style.
    */
   public DxProject(MxWidgetStyle style) {
      GpColorSpace.Default.setPalette(style.paint.palette);
      this.style = style;
   }

   public DxProject() {}

   private void save(String fileName)  {
      // these license states do not allow saving
      switch(DxMainFrame.options.licenseKey.status) {
         case 0 :case 1 :
         case 4 :return;
      }

      try {
         // Copies the shared palette into the palette field so the written file records the
         // palette in use now.
         palette = GpColorSpace.Default.toString();
         // Writes UTF-8 XML under the root element "project"; a path that can't be opened surfaces
         // as MxRuntimeException.
         XmlWriter.forObject(this,rootName, true, null,null,"UTF-8").write(fileName);
         DxMainFrame.options.addRecentProject(fileName);
      } catch(FileNotFoundException e) {throw new MxRuntimeException(e);}
   }

   public static DxProject read(String fileName) throws FileNotFoundException {
      return read(fileName,false);
   }

   public static DxProject read(String fileName,boolean addToList) throws FileNotFoundException {
      return read(new FileInputStream(fileName), addToList, fileName);
   }
   /**
    * Parses a project from a stream, names it fName and optionally records that name among the
    * recent projects; parse failures surface as MxRuntimeException.
    */
   public static DxProject read(InputStream stream, boolean addToList, String fName) {
      XmlInputStream xmlInput=null;
      try  {
         // The stream is read fully, and closed by readAll, so the same bytes can be parsed a
         // second time if the first pass fails.
         byte[] data = readAll(stream);
         xmlInput= new XmlInputStream(new ByteArrayInputStream(data));
         DxProject project=null;
         // The first pass reads with the third argument true; if that throws, the stream is read
         // again with false, and if both fail the error is thrown.
         try  {
            XmlReader reader = new XmlReader(DxProject.class);
            project=(DxProject)reader.read(xmlInput, XmlReader.Builtin, true);
         } catch(Exception v) {
            try {
               // The first XmlInputStream is partly consumed, so the retry needs a fresh one over
               // the same bytes.
               xmlInput.close();
               xmlInput= new XmlInputStream(new ByteArrayInputStream(data));
               XmlReader reader = new XmlReader(DxProject.class);
               project=(DxProject)reader.read(xmlInput, XmlReader.Builtin, false);
            } catch(Exception e) {throw new MxRuntimeException(e);}
         }
         // An empty file gives no project: the caller gets a default project that carries the
         // requested file name.
         if(project == null) project = new DxProject();
         project.fileName = fName;
         if(addToList) DxMainFrame.options.addRecentProject(fName);
         // Reading replaces the shared palette with the project's own, which is why changed
         // restores it afterwards.
         GpColorSpace.Default.fromString(project.palette);
         return project;
      } finally {
         // Closes whichever XmlInputStream is current, the retry's if a retry happened.
         if(xmlInput != null) xmlInput.close();
      }
   }

   /**
    * Asks the user for a WCP file; returns null on cancel, and also after any read error, which is
    * reported first.
    */
   public static DxProject load() {
      File file = DxMainFrame.getFileToLoad(MxFileFilter.WCP);
      try  {return file==null?null:read(file.getAbsolutePath(),true);
      }catch(Exception e) {DxMainFrame.report(e);}
      return null;
   }

   public boolean isNew() {return fileName.equals(Unnamed);}

   /**
    * An unsaved project goes through saveAs so the user picks a path; any failure is reported and
    * gives false.
    */
   public boolean save() {
      try {
         if(isNew()) return saveAs();
         save(fileName);
         return true;
      } catch(Exception e) {DxMainFrame.report(e);}
      return false;
   }

   public boolean saveAs() {
      File file = DxMainFrame.getFileToSave(MxFileFilter.WCP);
      if(file == null) return false;
      // fileName takes the chosen path before writing, so the project keeps that name even if the
      // write throws.
      save(fileName =file.getAbsolutePath());
      return true;
   }

   /**
    * Closes the given stream in every case; an I/O error becomes MxRuntimeException.
    */
   private static byte[] readAll(InputStream in) {
      try (InputStream stream = in) {return stream.readAllBytes();
      } catch(IOException e) {throw new MxRuntimeException(e);}
   }
}
