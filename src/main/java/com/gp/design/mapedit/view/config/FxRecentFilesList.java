/*
 * Keeps up to eight recently opened files, newest first, mirrored in a menu whose items reopen
 * their file through the frame. Each insertion and removal changes the list and the menu at the
 * same index, so item i of the menu stands for entry i of the list. The open file is kept out of
 * the list; when a different file becomes current, the previous one is pushed to the front. The
 * list converts to and from a semicolon-separated string of absolute paths.
 */
package com.gp.design.mapedit.view.config;

import com.gp.design.mapedit.FxMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

 /**
  * This class provides an eight-items queue for recently opened files. 
  * The file list can be converted to and from a semicolon-separated string.
  */
 public class FxRecentFilesList
 {
  private static final int SIZE = 8;
  private static final String UNTITLED = "untitled.map";
  
  private File currentFile;
  private final ArrayList fileList = new ArrayList();
  private final FxMainFrame frame;
  private final JMenu menu;
  /**
   * Each menu item's action command is its absolute path, which is passed to projectOpen.
   */
  private final ActionListener actionListener = new ActionListener() 
    { public void actionPerformed(ActionEvent e) { frame.projectOpen(e.getActionCommand()); } };

  public FxRecentFilesList(final FxMainFrame frame, JMenu menu)
  {
   this.frame = frame;
   this.menu = menu;
  }
  
  /**
   * Replaces the whole list from a saved string and also forgets the current file.
   */
  public void fromString(String optionsLine)
  {
   fileList.clear();
   menu.removeAll();
   currentFile = null;
   if (optionsLine != null && optionsLine.length() != 0)
   {
    String[] files = optionsLine.split(";");
    // Walks the paths backward because addFile inserts at the front: "a;b;c" adds c, then b, then
    // a, leaving a, b, c in the saved order. A repeated path ends up at the position of its first
    // occurrence.
    for (int i = files.length -1; i >= 0; i--)
     addFile(new File(files[i]));
   }
   menu.setEnabled(!fileList.isEmpty());
  }
  
  public String toString()
  {
   StringBuffer result = new StringBuffer();
   for (int i = 0; i < fileList.size(); i++)
   {
    if (i != 0)
     result.append(';');
    // Absolute paths keep the saved string independent of the working directory.
    result.append(((File)fileList.get(i)).getAbsolutePath());
   }
   return result.toString();
  }
  
  public void setCurrentFile(final String file)
  {
   // Setting the same file again does nothing. Otherwise the previous current file goes to the
   // front of the list, and the new one is taken out of the list because it is now open.
   File f = file == null ? null : new File(file);
   if (currentFile != null)
    if (currentFile.equals(f))
     return;
    else 
     addFile(currentFile);
   currentFile = f;
   removeFile(currentFile);
  }
  
  public String getCurrentFile()
  {
   // With no current file, the fixed name untitled.map is reported.
   return currentFile == null ? UNTITLED : currentFile.getAbsolutePath();  
  }
  
  public boolean hasCurrentFile() { return (currentFile != null); }
  
  private void addFile(File file)
  {
   // An existing entry is removed so it moves to the front instead of appearing twice; otherwise
   // the oldest entries are dropped until fewer than 8 remain. With 8 entries, a new file evicts
   // index 7.
   if (fileList.contains(file))
    removeFile(file);
   else
    while (fileList.size() >= SIZE)
     removeFile(fileList.size() -1);
   fileList.add(0, file);
   menu.insert(newItem(file), 0);
   menu.setEnabled(true);
  }
  
  private void removeFile(File file)
  {
   int m = fileList.indexOf(file);
   if (m != -1) removeFile(m);
   // The menu is disabled once the list is empty, so no empty submenu can be opened.
   if (fileList.isEmpty()) menu.setEnabled(false);
  }
  
  private void removeFile(int m)
  {
   fileList.remove(m);
   menu.remove(m);
  }
  
  private JMenuItem newItem(File file)
  {
   JMenuItem item = new JMenuItem(file.getAbsolutePath());
   item.setActionCommand(file.getAbsolutePath());
   item.addActionListener(actionListener);
   return item;
  }
 }
