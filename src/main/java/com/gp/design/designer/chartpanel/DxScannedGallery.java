/*
 * Builds a chart gallery, an overview HTML text plus charts grouped by name, from one of three
 * sources tried in turn: class path resources listed in a table of contents, the entries of the
 * jar that holds DxChartGalleryBuilder, or a directory on disk. Each loader returns a list whose
 * items are group ArrayLists or single charts, and newInstance normalizes that list into
 * DxScannedChart arrays for get(). getDefaultInstance and init share the class monitor: a
 * background thread builds the default gallery under that lock and notifies the caller waiting for
 * it.
 */
package com.gp.design.designer.chartpanel;

import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxMainFrame;
import com.gp.xml.util.XmlInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DxScannedGallery {
  /**
   * Instance is assigned only inside the init thread; initing is true only while that thread holds
   * the class monitor.
   */
  private static DxScannedGallery Instance;
  private static boolean initing = false;
  
  /** File name of html file document for gallery overview.
  */
  public static final String OVERVIEW = "overview.html";
  
  /** File name of gallery table of contents. Each non-empty line
  * names a chart resource path without its extension; the part
  * before the last '/' is the chart's group.
  */
  public static final String CONTENTS = "gallery.toc";

  /** Html overview text of the gallery.
  */
  public final String html;
  
  /** list of groups, each group is an array of scanned charts.
  */
  public final ArrayList entries;
  
  private final static Comparator EntryComparator;

  /** initialize static fields.
  */
  static {
    // Compares Map.Entry keys as strings, so TreeSets built with it order groups and charts by
    // name, e.g. "bars" before "lines"; entries with equal key strings would collapse into one,
    // which map keys rule out.
    EntryComparator = new Comparator() {
      public int compare(Object o, Object o1) {
        return ((Comparable)((Map.Entry)o).getKey().toString()).compareTo(((Map.Entry)o1).getKey());
      }
    };
  }
  
  /**
   * Builds a new gallery from "gallery" on every call, with nothing cached, unlike
   * getDefaultInstance.
   */
  public static DxScannedGallery getInstance() {
    return DxScannedGallery.newInstance("gallery");
  }
  
  /** singleton, returns the default gallery, waiting for its initialization on a separate thread.
  */
  public static DxScannedGallery getDefaultInstance() {
    // The caller calls init() while holding the class monitor, so the started thread cannot enter
    // its synchronized block until wait() releases the lock; the thread's notifyAll then wakes
    // this caller. If construction failed, Instance is still null and null is returned.
    if (Instance == null) {
      synchronized (DxScannedGallery.class) {
        if (Instance == null) {
          try {
            if (!initing)
              DxScannedGallery.init();
            DxScannedGallery.class.wait();
          } catch (InterruptedException e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
    return Instance;
  }
  
  /** performs instantiation on a separate thread.
  */
  public static void init() {
    (new java.lang.Thread() {
        public void run() {
          synchronized (DxScannedGallery.class) {
            DxScannedGallery.initing = true;

            try {             
              // Any Throwable from loading is passed to DxMainFrame.initError instead of escaping
              // the thread, so notifyAll below still runs and the waiter is released.
              DxScannedGallery.Instance = DxScannedGallery.newInstance("gallery");
            } catch (Throwable e) { 
              DxMainFrame.initError(e);
            }
    
            DxScannedGallery.initing = false;

            DxScannedGallery.class.notifyAll();  
          }
        }
      }).start();
  }

  /** factory method for creating a DxScannedGallery with the location of gallery.
  */
  public static DxScannedGallery newInstance(String location) {
    DxScannedGallery DxScannedGallery = null;
    // Sources are tried in order: table of contents on the class path, then the enclosing jar,
    // then the file system; a null from one moves on to the next, and only when all three fail is
    // the absolute path reported.
    if ((DxScannedGallery = toc(location)) == null)
      if ((DxScannedGallery = find(location)) == null) 
        if ((DxScannedGallery = scan(location)) == null)
          throw new RuntimeException(new StringBuffer().append("Cannot locate gallery in jar or ").append((new File(location)).getAbsolutePath()).toString());
    
    // Groups are built as ArrayLists and converted here to DxScannedChart arrays, which get()
    // casts to; a chart found outside any group becomes a group holding only that chart.
    for (int i = 0; i < DxScannedGallery.entries.size(); i++) {
      Object entry = DxScannedGallery.entries.get(i);
      if (entry instanceof DxScannedChart) {
        DxScannedGallery.entries.set(i, new DxScannedChart[] {(DxScannedChart)entry});
        continue;
      }
      ArrayList entryX = (ArrayList)entry;
      DxScannedGallery.entries.set(i, (DxScannedChart[])entryX.toArray(new DxScannedChart[entryX.size()]));
    }
      
    
    return DxScannedGallery;
  }

  /** @param html html documentation associated with gallery.
    * @param entries list of all charts organized by group.
  */
  private DxScannedGallery(String html, ArrayList entries) {
    this.html = html;
    this.entries = entries;
  }
  
  /** factory method for scanning charts from file system.
  */
  private static DxScannedGallery scan(String location) {
    File
      file = new File(location);
      
    if (!file.exists())
      return null;
      
    try {    
      // The directory must contain overview.html; if it cannot be opened, the resulting
      // FileNotFoundException makes this return null.
      return new DxScannedGallery(readText(new FileInputStream(new File(file, OVERVIEW)), true),
        scan(file, true));
    } catch (IOException e) {
      return null;
    }
  }
  
  /** factory method for loading charts from class path resources listed in the table of contents.
  */
  private static DxScannedGallery toc(String location) {
    // Appending "/" turns "gallery" into "gallery/", so resources resolve as
    // "gallery/overview.html" and "gallery/gallery.toc"; a missing resource throws inside and
    // yields null.
    if (!location.endsWith("/"))
      location = new StringBuffer().append(location).append("/").toString();
    
    try {
      return new DxScannedGallery(readText(getAsStream(new StringBuffer().append(location).append(OVERVIEW).toString(), true), false), 
        scantoc(new StringBuffer().append(location).append(CONTENTS).toString()));
    } catch (IOException e) {
      return null;
    }
  }
  
  /** returns array DxScannedChart objects at specified groupIndex, can have multiple entries per group.
  */
  public DxScannedChart[] get(int groupIndex) {
    // Only valid after newInstance has replaced every entry with a DxScannedChart array;
    // groupIndex must be in 0..entries.size()-1.
    return (DxScannedChart[])entries.get(groupIndex);
  }
  
  /** factory method for scanning chart gallery from jar file.
  */
  private final static DxScannedGallery find(String location) {
    ClassLoader
      loader = DxChartGalleryBuilder.class.getClassLoader();
    
    URL
      location0 = loader.getResource(DxChartGalleryBuilder.class.getPackage().getName().replace('.', '/'));
    
    // A missing package resource ends the lookup with this exception instead of falling through to
    // the file-system scan.
    if (location0 == null)
      throw new NullPointerException("Unable to scan jar gallery");
    
    // running from the file system rather than from a jar
    if (location0.getProtocol().toLowerCase().startsWith("file")) {
       return null;
    }
    
    String
      file = location0.getFile();
    
    try {
      // For a jar URL the file part is itself a URL, e.g. "file:/lib/app.jar!/com/gp/...";
      // reparsing gives "/lib/app.jar!/com/gp/...", and the text before '!' below is the jar path.
      file = (new URL(file)).getFile();
    } catch (MalformedURLException e) {}
    
    int
      index = file.indexOf('!');
    
    if (index == -1)
      return null;
      
    file = file.substring(0, index);
    
    File
      file0 = new File(file);
    
    if (!file0.exists())
      return null;
      
    try {
      return find(file0, location);
    } catch (IOException e) {
      return null;
    }
  }
  
  /** actually instantiates gallery class from file.
  */
  private final static DxScannedGallery find(File file, String location) throws IOException {
    String
      html = "";
    
    ZipInputStream
      inputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
    
    ZipEntry
      entry = null;
    
    byte[]
      buffer = new byte[2048]; 
    
    HashMap
      scratch = new HashMap(),
      scratchX = null;
    
    scratchX = new HashMap();
    
    String name, group, suffix, chart;
    int index;
    
    HashMap chartList = null;
    DxScannedByteChart.Entry chartEntry = null;
    while ((entry = inputStream.getNextEntry()) != null) {
      // Keeps only file entries under location whose names contain a '.', i.e. entries with a
      // suffix.
      if (entry.isDirectory() || !entry.getName().startsWith(location) || entry.getName().indexOf('.') == -1)
        continue;
      
      // The +1 skips the separator after location, e.g. "gallery/bars/pie.wcp" with location
      // "gallery" gives "bars/pie.wcp".
      name = entry.getName().substring(location.length() + 1);
        
      if (name.equalsIgnoreCase(OVERVIEW)) {
        // close is false so the zip stream stays open for the following entries.
        html = readText(inputStream, false);
      } else {
        index = name.indexOf('/');
        
        group = index == -1? "": name.substring(0, index);
              
        // Files directly under location, other than the overview, belong to no group and are
        // ignored; deeper paths such as "bars/sub/pie.wcp" fall into group "bars" as chart
        // "sub/pie".
        if (index == -1) continue; 
          
        chartList = (HashMap)scratch.get(group);
        
        if (chartList == null)
          scratch.put(group, chartList = new HashMap());
        
        name = index == -1? name: name.substring(index + 1);            
        index = name.lastIndexOf('.');
        suffix = name.substring(index + 1);
        chart = name.substring(0, index);
        
        chartEntry = (DxScannedByteChart.Entry)chartList.get(chart);
        
        if (chartEntry == null)
          chartList.put(chart, chartEntry = new DxScannedByteChart.Entry());
        
        // A .wcp and a .img with the same base name fill one Entry as project and preview; load
        // reads only up to the end of the current zip entry. Other suffixes still create an Entry
        // with neither field set.
        if (suffix.equalsIgnoreCase("wcp")) {
          chartEntry.project = load(inputStream, buffer);
        } else if (suffix.equalsIgnoreCase("img")) {
          chartEntry.preview = load(inputStream, buffer);
        }
      }
      
    }
    inputStream.close();
    
    // need to alphasort groups into a list of chart lists
    ArrayList
      scanList = new ArrayList();
    
    SortedSet
      sortSet = new TreeSet(EntryComparator);
    
    sortSet.addAll(scratch.entrySet());
    
    ArrayList
      chartsX = null;
    
    // Groups come out sorted by name, and each becomes an ArrayList of its charts.
    for (Iterator i = sortSet.iterator(); i.hasNext();) {
      chartsX = new ArrayList();

      process(chartsX, (HashMap)((Map.Entry)i.next()).getValue());
      scanList.add(chartsX);
    }
    
    
    return new DxScannedGallery(html, scanList);
  }
  
  /**
   * Wraps each Entry of one group as a DxScannedByteChart, ordered by chart name.
   */
  private final static void process(ArrayList chartsX, HashMap chartList) {
    SortedSet
      sortSet = new TreeSet(EntryComparator);
    
    sortSet.addAll(chartList.entrySet());
    
    for (Iterator i = sortSet.iterator(); i.hasNext();) {
      chartsX.add(new DxScannedByteChart((DxScannedByteChart.Entry)((Map.Entry)i.next()).getValue()));
    }
  }
  
  /**
   * Copies the stream to its end into a byte array, reusing the caller's buffer; a null stream
   * gives null.
   */
  private final static byte[] load(InputStream ins, byte[] buffer) throws IOException {
    if (ins == null)
      return null;
    
    ByteArrayOutputStream
      outs = new ByteArrayOutputStream();
      
    for (int size = 0; (size = ins.read(buffer)) != -1;)
      if (size == 0) 
        continue;
      else 
        outs.write(buffer, 0, size);
        
    return outs.toByteArray();
  }
  
  /** factory method for loading class path charts listed in a table of contents one by one.
  */
  private final static ArrayList scantoc(String location) throws IOException {
    byte[]
      buffer = new byte[2048],
      scratch = load(getAsStream(location, true), buffer);
    
    if (scratch == null)
      return null;
    
    LineNumberReader
      reader = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(scratch)));
    
    String
      line = null;
    
    ArrayList
      scanList = new ArrayList();
    
    HashMap
      scratch0 = new HashMap();
    
    ArrayList
      chartList = null;
    
    String base, group;
    int index;
    DxScannedByteChart.Entry entry;
    // A line such as "gallery/bars/pie" gives group "gallery/bars" and loads
    // "gallery/bars/pie.wcp" and "gallery/bars/pie.img" from the class path root; lines are used
    // untrimmed.
    while ((line = reader.readLine()) != null) {
      if (line.length() == 0)
        continue;
      
      base = line;
        
      index = base.lastIndexOf('/');
      group = index == -1? "": base.substring(0, index);
      
      // Lines without a '/' put charts directly into the top-level list, ahead of all groups;
      // newInstance turns each such chart into its own group.
      chartList = index == -1? scanList: (ArrayList)scratch0.get(group);
      
      if ((index != -1) && (chartList == null)) 
        scratch0.put(group, chartList = new ArrayList());
      
      entry = new DxScannedByteChart.Entry();
      // getAsStream is asked to throw, so a missing .wcp or .img aborts the whole table of
      // contents and toc returns null.
      entry.project = load(getAsStream(new StringBuffer().append(base).append(".wcp").toString(), true), buffer);
      entry.preview = load(getAsStream(new StringBuffer().append(base).append(".img").toString(), true), buffer);
      
      chartList.add(new DxScannedByteChart(entry));
    }
    reader.close();
    
    SortedSet
      sorted = new TreeSet(EntryComparator);
      
    sorted.addAll(scratch0.entrySet());
    
    // Charts within a group keep table-of-contents order, while the groups, sorted by name, are
    // appended after any ungrouped charts.
    for (Iterator i = sorted.iterator(); i.hasNext();)
      scanList.add((List)((Map.Entry)i.next()).getValue());
    
    return scanList;
  }
  
  /** factory method for scanning file system charts one by one.
  */
  private final static ArrayList scan(File directory, boolean recursive) {
    // Names are sorted alphabetically; top-level files accepted by MxFileFilter.WCP become single
    // charts and each subdirectory becomes one group, scanned non-recursively, so only one level
    // of nesting is read; empty subdirectories are dropped. A null from directory.list() is
    // returned as null.
    SortedSet
      sorted = new TreeSet();
    
    String[]
      scratch = directory.list();
    
    if (scratch == null)
      return null;
      
    for (int i = 0; i < scratch.length; i++)
      sorted.add(scratch[i]);
    
    ArrayList
      scanList = new ArrayList();
    
    File
      file;
      
    for (Iterator i = sorted.iterator(); i.hasNext();) {
      scratch[0] = i.next().toString();
      
      file = new File(directory, scratch[0]);
      
      if (file.isDirectory()) {
        if (!recursive)
          continue;
        
        ArrayList
          charts = scan(file, false);
          
        if (charts != null && charts.size() > 0)
          scanList.add(charts);
      } else {
        if (MxFileFilter.WCP.accept(file)) 
          scanList.add(new DxScannedFileChart(file.getAbsolutePath()));
      }
    }
    
    return scanList;
  }
  
  /**
   * Decodes the stream through the reader from XmlInputStream.getReader; the stream is closed only
   * when close is true.
   */
  private static String readText(InputStream inputStream, boolean close) throws IOException {
    StringBuffer
      buffer = new StringBuffer();
    
    Reader
      reader = new BufferedReader(XmlInputStream.getReader(inputStream));
    
    try {
      int 
        chr;
      
      while ((chr = reader.read()) != -1) {
        buffer.append((char)chr);
      }
    } finally {
      if (close) reader.close();
    }
    return buffer.toString();
  }
  
  /**
   * Looks the name up with DxChartGalleryBuilder's class loader, relative to the class path root;
   * when throwException is false a missing resource gives null.
   */
  private static InputStream getAsStream(String name, boolean throwException) throws FileNotFoundException {
    InputStream
      ins = DxChartGalleryBuilder.class.getClassLoader().getResourceAsStream(name);
    
    if (ins == null) {
      if (throwException)
        throw new FileNotFoundException(new StringBuffer().append("Missing resource ").append(name).toString());
      
      return null;
    }
    return ins;
  }
}
