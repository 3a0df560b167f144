/*
 * Extends the Swing file chooser so that approval checks the chosen name against the MxFileFilter
 * extensions, appends a missing extension and asks before overwriting. Two flags steer approve:
 * mustExist and whether the accept-all filter is used. The getFileTo methods set these flags, show
 * the dialog through getFile and set them back afterwards. getFile installs filters with
 * setFilters, restores the last selection and selects a matching filter with chooseFilter before
 * showing the dialog.
 */
package com.gp.design.designer.dialogs;

import com.gp.MxResourceRepository;
import com.gp.client.swing.MxFileFilter;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class DxFileChooser extends JFileChooser
{
  /**
   * When true, approve rejects missing files under accept-all and confirmOverwrite never prompts.
   */
  private boolean mustExist = true;
  private static DxFileChooser anInst = null;

  /**
   * A rejected selection beeps and leaves the dialog open.
   */
  public void approveSelection()
  {
    if (approve())
    { super.approveSelection(); }
    else
    { Toolkit.getDefaultToolkit().beep(); }
  }

  protected boolean approve()
  {
    // With accept-all in use, only existence is checked and only when mustExist is set; no
    // extension or overwrite checks follow.
    if (isAcceptAllFileFilterUsed())
    {
      if (mustExist)
      {
        if (!getSelectedFile().exists())
        { return false; }
      }
      return true;
    }
    else if ((getFileSelectionMode() == JFileChooser.FILES_ONLY) && getSelectedFile().exists() &&
      getSelectedFile().isDirectory())
    { return false; }
    // ext is null when the name has no extension.
    String ext = MxFileFilter.getExtension(getSelectedFile());
    // Under a filter that is not an MxFileFilter, the name passes only if some choosable
    // MxFileFilter accepts its extension; a name without an extension is rejected.
    if (!(getFileFilter() instanceof MxFileFilter))
    {
      FileFilter curr[] = getChoosableFileFilters();
      if (ext != null)
      {
        for (int i=0; i<curr.length; i++)
        {
          if ((curr[i] instanceof MxFileFilter) &&
            ((MxFileFilter)curr[i]).accept(ext))
          { return confirmOverwrite(); }
        }
      }
      return false;
    }
    else
    {
      MxFileFilter curr = (MxFileFilter)getFileFilter();
      if (ext != null)
      {
        if (!curr.accept(ext))
        { return false; }
      }
      else
      // No extension
      {
        // Appends the current filter's extension, so a name report under a filter with extension
        // xml becomes report.xml before the overwrite check.
        setSelectedFile(new File(getSelectedFile().getAbsolutePath() + "." + curr.getExtension()));
      }
    }
    return confirmOverwrite();
  }

  /**
   * Asks only when mustExist is false and the file exists; only an explicit No rejects, while
   * closing the prompt lets the file through.
   */
  private boolean confirmOverwrite()
  {
    if (!mustExist && getSelectedFile().exists())
    {
      if (JOptionPane.showConfirmDialog (
           getTopLevelAncestor(),
           MxResourceRepository.formatLocalString("%File.Warning.Exists",
           "File % already exists.\nAre you sure you want to overwrite it?", getSelectedFile().getName()),
           MxResourceRepository.getLocalString("%File.PleaseConfirm", "Please confirm"),
           JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
      { return false; }
    }
    return true;
  }

  /**
   * Replaces all choosable filters, adds accept-all last and selects the first given filter; a
   * non-null array must hold at least one element.
   */
  public void setFilters(MxFileFilter curr[])
  {
    FileFilter fold[] = getChoosableFileFilters();
    for (int i=0; i<fold.length; i++)
    { removeChoosableFileFilter(fold[i]); }
    if (curr != null)
    {
      for (int i=0; i<curr.length; i++)
      { addChoosableFileFilter(curr[i]); }
    }
    addChoosableFileFilter(getAcceptAllFileFilter());
    if (curr != null)
    { setFileFilter(curr[0]); }
  }

  /**
   * Takes the first choosable filter that accepts the selection; with accept-all added last, it
   * wins only when no given filter matches.
   */
  protected void chooseFilter()
  {
    File f = getSelectedFile();
    if (f == null)
    { return; }
    FileFilter curr[] = getChoosableFileFilters();
    for (int i=0; i<curr.length; i++)
    {
      if (curr[i].accept(f))
      {
        setFileFilter(curr[i]);
        return;
      }
    }
  }

  public void setSelectedFile(File file)
  { super.setSelectedFile(file);}

  public DxFileChooser()
  { setAcceptAllFileFilterUsed(false); }

  public DxFileChooser(MxFileFilter curr[])
  {
    this();
    setFilters(curr);
  }

  public File getFile(JFrame parent,
	                    String title,
                      MxFileFilter filter)
  {
    return getFile(parent, title, filter == null ? null : new MxFileFilter[]{filter}, null);
  }

  public File getFile(Component parent, //Dialog/Frame
	                    String title,
                      MxFileFilter[] filters,
                      File selectedFile)
  {
    // A null argument keeps the chooser's previous selection, so a reused instance reopens on the
    // last file.
    if (selectedFile == null)
    { selectedFile = getSelectedFile(); }
    // Reapplies the current look and feel to the chooser before it is reused.
    SwingUtilities.updateComponentTreeUI(this);
    setFilters(filters);
    setSelectedFile(selectedFile);
    chooseFilter();
    if (showDialog(parent, title) == JFileChooser.APPROVE_OPTION)
    { return getSelectedFile(); }
    else
    { return null; }
  }

  public File getFileToAccept(Component parent,
                              MxFileFilter filter[],
                              File selectedFile)
  {
    // Accept mode allows new files and any name; approve then skips the extension and overwrite
    // checks.
    setMustExist(false);
    setAcceptAllFileFilterUsed(true);
    File result = getFile(parent,
       MxResourceRepository.getLocalString("%File.Accept", "Accept"),
       filter, selectedFile);
    setMustExist(true);
    setAcceptAllFileFilterUsed(false);
    return result;
  }

  public File getFileToLoad(JFrame parent,
                            String title,
                            MxFileFilter filter)
  {
    File result = null;
    setAcceptAllFileFilterUsed(true);
    setMustExist(true);
    try
    { result = getFile(parent, title, filter); }
    finally
    {
      // Restores mustExist to true after loading, like the other methods.
      setMustExist(true);
      setAcceptAllFileFilterUsed(false);
    }
    return result;
  }

  public File getFileToSave(JFrame parent,
	                          String title,
                            MxFileFilter filter)
  {
    // Save mode allows new files and turns on the overwrite prompt; accept-all stays off so the
    // extension checks apply.
    setMustExist(false);
    File result = getFile(parent, title, filter);
    setMustExist(true);
    return result;
  }

  public File getFileToLoad(Component parent,
                            MxFileFilter filter[],
                            File selectedFile)
  {
    // finally turns accept-all off again even if the dialog throws.
    setAcceptAllFileFilterUsed(true);
    try
    {
      File result = getFile(parent,
         MxResourceRepository.getLocalString("%File.Load", "Load"),
         filter, selectedFile);
      return result;
    }
    finally
    { setAcceptAllFileFilterUsed(false); }
  }

  /**
   * Shows the chooser on its current selection and returns the accepted file, or null.
   */
  public File invoke()
  { return getFileToAccept(null, null, null); }

  public boolean isMustExist()
  { return mustExist; }

  public void setMustExist(boolean mustExist)
  { this.mustExist = mustExist; }

  /**
   * Created on the first call and reused, so flags and selection carry over between callers.
   */
  public static DxFileChooser getDefaultInstance()
  {
    if (anInst == null)
    { anInst = new DxFileChooser(); }
    return anInst;
  }

  /**
   * Exceptions from installing the look-and-feel delegate are caught and dropped, so construction
   * and updateComponentTreeUI carry on.
   */
  public void updateUI()
  {
    try
    { super.updateUI(); }
    catch (Exception e)
    {}
  }
}
