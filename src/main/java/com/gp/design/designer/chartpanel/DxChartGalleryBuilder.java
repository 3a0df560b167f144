/*
 * Locates the chart gallery and returns it as a list whose items are charts or nested lists for
 * one level of subfolders. scan tries a gallery folder on disk first, then a gallery.toc resource
 * on the classpath, then the entries of the jar holding this class, and throws when none yields a
 * list. build walks a disk gallery, renders and caches each chart's preview, and writes the toc
 * that the classpath lookup later reads. The nnpp license key and the newComponent helpers create
 * chart widgets for other classes of the package.
 */
package com.gp.design.designer.chartpanel;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.client.MxWidget;
import com.gp.client.chart.MxChart;
import com.gp.client.gauge.MxGaugeChart;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxLicenseKey;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DxChartGalleryBuilder
{
  /**
   * Client license key shared by the widgets this package creates, including the builder panel's
   * template widgets.
   */
  static final MxLicenseKey nnpp = MxLicenseKey.newClientLicense(DxLicenseKey.internal);
 
  private static final String GalleryTOC = "gallery.toc";

  /**
   * Orders map entries by the string form of their keys, so folder and chart names come out
   * alphabetically rather than in hash order.
   */
  private static final Comparator EntryComparator = 
      new Comparator()
      { public int compare(Object a, Object b)
        { return ((Comparable)((Map.Entry)a).getKey().toString()).compareTo(((Map.Entry)b).getKey());
        }
      }; 

  /**
   * Each source returns null when it is absent, which passes control to the next one. This order
   * lets an on-disk gallery take precedence over packaged ones.
   */
  public static ArrayList scan()
  {
    ArrayList rv = null;
    if ((rv=scan(new File("gallery"),true))!=null) return rv;
    if ((rv=toc("gallery/"+GalleryTOC))!=null) return rv;
    if ((rv=find("gallery"))!=null) return rv;
    throw new RuntimeException("Cannot locate gallery in jar or "+(new File("gallery")).getAbsolutePath());
  }

  public static final ArrayList scan(File path)
  { return scan(path,true);
  }
  
  /**
   * scans the folder "path", builds the cached previews and a toc file ("gallery.toc") from the 
   * contents of the tree directly below "path"
   * @param path the gallery folder
   * @throws IOException
   */
  public static void build(String path) throws IOException
  {
    TreeSet toc = new TreeSet();
    File   dir  = new File(path);
    // Length of the absolute prefix in front of path. For example, gallery resolved to
    // /app/gallery gives l = 5, so /app/gallery/bar/x becomes gallery/bar/x in the toc.
    int      l = dir.getAbsolutePath().length()-path.length();
    // scan returns null for a missing folder, so build expects the folder to exist.
    ArrayList list = scan(dir,true);
    for (int i=0;i<list.size();i++)
    { if (list.get(i) instanceof ArrayList)
         build((ArrayList)list.get(i),toc);
      else
         build(list.get(i),toc);
    }
    FileWriter fw = new FileWriter(new File(path,GalleryTOC));
    for (Iterator it = toc.iterator();it.hasNext();)
    { fw.write(it.next().toString().substring(l).replace('\\','/'));
      fw.write('\n');
    }
    fw.close();
  }

  private static void build(ArrayList list,TreeSet toc)
  {
    int items = list.size();
    for (int i=0;i<items;i++)
      build(list.get(i),toc);
  }

  /**
   * Forces the chart to render its preview and store the cached image, then records its file
   * prefix for the toc.
   */
  private static void build(Object obj,TreeSet toc)
  { DxScannedFileChart item = (DxScannedFileChart)obj;
    item.buildCache = true;
    item.buildPreview();
    item.saveCachedImage();
    toc.add(item.getFilePrefix());
  }

  protected static final MxWidget newComponent(MxChartStyle style,MxChartModel model)
  { 
    MxChart rv=new MxChart(nnpp);
    rv.style = style;
    rv.model = model;
    return rv;
  }

  protected static final MxWidget newComponent(MxGaugeChartStyle style,MxChartModel model)
  { 
    MxGaugeChart rv=new MxGaugeChart(nnpp);
    rv.style = style;
    rv.setModel(model);
    return rv;
  }

  /**
   * scans dir for chart files; subdirectories are scanned one level deep
   * (only if allowDirs) and added as nested lists
   */
  private final static ArrayList scan(File dir,boolean allowDirs)
  { if (!dir.exists()) return null;
    // Names go through a TreeSet so entries are processed in sorted order, whatever order the file
    // system lists them in.
    SortedSet contents = new TreeSet();
    String[]  names    = dir.list();
    if (names==null) return null;
    for (int i = 0; i < names.length; i++)
      contents.add(names[i]);
    ArrayList list      = new ArrayList();
    for(Iterator it    = contents.iterator();it.hasNext();)
    { String item      = it.next().toString();
      File dirOrFile   = new File(dir,item);
      if (dirOrFile.isDirectory())
      { if (allowDirs) 
        { ArrayList sub = scan(dirOrFile,false);
          if (sub.size()>0) list.add(sub);
        }
      }
      else if (MxFileFilter.WCP.accept(dirOrFile))
      { list.add(new DxScannedFileChart(dirOrFile.getAbsolutePath()));
      }
    }
    return list;
  }

  /**
   * locates the jar holding this class and collects the charts stored below "path" in it
   * @param path folder inside the jar
   * @return a list of all charts "under" path, folders as nested lists; null if not running from a jar
   */
  private final static ArrayList find(final String path)
  {
    // Resolves this class's package folder as a resource. A file URL means the classes are loaded
    // from a folder rather than a jar, so there is nothing to scan.
    URL gallery = DxChartGalleryBuilder.class.getClassLoader().getResource(DxChartGalleryBuilder.class.getPackage().getName().replace('.','/'));
    if (gallery==null) throw new NullPointerException("Unable to scan jar gallery");
    if (gallery.getProtocol().toLowerCase().startsWith("file")) return null;
    String jname = gallery.getFile();
    // For jar URLs the file part is itself a URL ending in !/ and the entry path. Parsing it again
    // strips the scheme; a relative form is kept unchanged.
    try { jname = new URL(jname).getFile(); } catch (MalformedURLException e) { } // relative path
    // The text before '!' is the jar path. Without a '!' the resource is not inside a jar.
    int bang    = jname.indexOf('!');
    if (bang==-1) return null;
    String zname = jname.substring(0,bang);
    File    file = new File(zname);
    if (file.exists()) try { return find(file,path); } catch (IOException e) { return null; }
    return null; 
  }
  
  private final static ArrayList toc(String dir)
  {
    try { return scantoc(dir); } catch (IOException e) { throw new RuntimeException(e); }
  }
  
  /**
   * Each non-empty toc line is a resource prefix, and its .wcp and .img resources must both exist
   * or loading throws. Lines without a slash go straight into the result. Others are grouped by
   * the text before the last slash, so lines a/x and a/b/y make groups a and a/b, appended
   * afterwards as nested lists in key order.
   */
  private final static ArrayList scantoc(String gallery) throws IOException
  { 
    byte[] buffer = new byte[2048];
    byte[] bytes  = loadResource(gallery,buffer,false);
    if (bytes==null) return null;
    LineNumberReader reader = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
    ArrayList list         = new ArrayList();
    HashMap   found = new HashMap();
    String    line;
    while((line=reader.readLine())!=null)
    { if (line.length()==0) continue;
      String name = line; 
      int idx  = name.lastIndexOf('/');
      String nm   = idx==-1?"":name.substring(0,idx);
      ArrayList lst = idx==-1?list:(ArrayList)found.get(nm);
      if (lst==null)  { found.put(nm,lst=new ArrayList()); }     
      DxScannedByteChart.Entry entry = new DxScannedByteChart.Entry();
      entry.project = loadResource(name+".wcp",buffer,true);
      entry.preview = loadResource(name+".img",buffer,true);
      lst.add(new DxScannedByteChart(entry));
    }
    reader.close();    
    TreeSet ts = new TreeSet(EntryComparator); 
    ts.addAll(found.entrySet());
    for (Iterator it=ts.iterator();it.hasNext();)
      list.add(((Map.Entry)it.next()).getValue());
    return list;
  }
  
  /**
   * Reads the jar once, keeping non-directory entries under path whose name contains a dot.
   * Entries directly under path go to entries, deeper ones to a map per first subfolder, and a
   * name's .wcp and .img bodies merge into one Entry by base name. The result holds one nested
   * list per subfolder in name order, followed by the top-level charts.
   */
  private final static ArrayList find(File file,String path) throws IOException
  {  
     ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
     byte[] buffer=new byte[2048];
     HashMap folders=new HashMap();
     HashMap entries=new HashMap();
     for(ZipEntry entry=null;(entry=zis.getNextEntry())!=null;)
     { if (entry.isDirectory()) continue;
       if (!entry.getName().startsWith(path)) continue;
       if (entry.getName().indexOf('.')==-1) continue;
       // Skips path plus the separator. With path gallery, the entry gallery/bar/x.img gives item
       // bar/x.img, folder bar, extension img and base name x.
       String item = entry.getName().substring(path.length()+1);
       HashMap target = null;
       int i = item.indexOf('/');
       String id = i==-1?"":item.substring(0,i);
       if (i==-1) target = entries;
       else
       { target=(HashMap)folders.get(id);
         if (target==null) folders.put(id,target=new HashMap());
       }
       String name = i==-1?item:item.substring(i+1);  // expected to be name.ext
       int dot = name.lastIndexOf('.');
       String ext  = name.substring(dot+1);
       name = name.substring(0,dot);
       DxScannedByteChart.Entry content = 
         (DxScannedByteChart.Entry)target.get(name);
       if (content==null) target.put(name,content=new DxScannedByteChart.Entry());
       // load reads only the current entry, since a ZipInputStream signals end of stream at the
       // end of each entry.
       if (ext.equalsIgnoreCase("wcp")) content.project = load(zis,buffer);
       else if (ext.equalsIgnoreCase("img")) content.preview = load(zis,buffer);
     }
     zis.close();
     ArrayList rv  = new ArrayList();
     TreeSet list = new TreeSet(EntryComparator);
     list.addAll(folders.entrySet());
     for (Iterator it=list.iterator();it.hasNext();)
     { ArrayList output = new ArrayList();
       process(output,(HashMap)((Map.Entry)it.next()).getValue());
       rv.add(output);
     }
     process(rv,entries);
     return rv;
  }

  /**
   * Adds one chart per entry in key order. An Entry can lack a project or a preview when the jar
   * held only one of the two files.
   */
  private static void process(ArrayList output,HashMap input)
  { TreeSet list = new TreeSet(EntryComparator);
    list.addAll(input.entrySet());
    for (Iterator it=list.iterator();it.hasNext();)
      output.add(new DxScannedByteChart(((DxScannedByteChart.Entry)((Map.Entry)it.next()).getValue())));
  }
   
  /**
   * throwOnNull false lets scantoc treat a missing toc as absent, while missing chart files are
   * errors.
   */
  private static byte[] loadResource(String resource,byte[] temp,boolean throwOnNull) throws IOException
  { InputStream is = DxChartGalleryBuilder.class.getClassLoader().getResourceAsStream(resource);    
    if (is==null) 
    { if (!throwOnNull) return null;
      throw new FileNotFoundException("Missing resource "+resource);
    }
    return load(is,temp);
  }

  /**
   * Copies the stream to its end through the caller's buffer. The first pass of the loop writes
   * nothing, since read starts at 0.
   */
  private static byte[] load(InputStream is,byte[] temp) throws IOException
  { ByteArrayOutputStream baos = new ByteArrayOutputStream();
    for (int read =0;read!=-1;read=is.read(temp))
      if (read!=0) baos.write(temp ,0,read);
    return baos.toByteArray();  
  }
  
}
