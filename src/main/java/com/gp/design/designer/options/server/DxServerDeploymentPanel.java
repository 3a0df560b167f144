/*
 * Swing panel where the user picks an application home, a jar directory and a taglib directory,
 * and enters an image retrieval URL, then writes the runtime jar, its configuration, the taglib
 * and the image page into those places. Before each deploy action, accept() copies the field texts
 * into a DxServerDeploymentOptions model, and setModel() fills the fields from a copy of a given
 * model. Each deploy action follows the same steps: accept, then checkDir (which may create the
 * folder after the user confirms), then getFile (confirm overwrite or create), then write.
 * Document listeners on the path fields enable the configuration button only while wcruntime.jar
 * exists in the jar directory. Components get fixed sizes in the constructor and are placed by
 * hand in doLayout.
 */
package com.gp.design.designer.options.server;

import com.gp.MxResourceRepository;
import com.gp.client.awt.MxInsets;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.dialogs.DxFileChooser;
import com.gp.design.designer.options.DxServerOptionsPanel;
import com.gp.design.jar.DxRuntimeDeploymentJar;
import com.gp.design.widget.ValueChangedEvent;
import com.gp.design.widget.ValueChangedListener;
import com.gp.design.widget.misc.GpButtonField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is a panel used to deploy the run time jar, its configuration, the
 * taglibs and the image retrieval page.
 *
 * It is composed out of:
 * 1. The web server root.
 * 2. The jar location. (Where wcruntime.jar should be located in the web
 *                       application)
 * 3. The taglib location. Where the taglib descriptor should be located in the
 *                         web application.
 * 4. The image retrieval page url.
 */
public class DxServerDeploymentPanel
    extends JPanel implements ActionListener, ValueChangedListener, DocumentListener
{
  /**
   * Label of the button that runs makeConfig, which creates or edits the configuration inside the
   * deployed runtime jar.
   */
  final private String EditConfig = MxResourceRepository.getLocalString(
      "%Setup.EditConfiguration", "Edit Configuration");

  /**
   * Both defaults are relative to the application home. updateControls treats a field that is
   * empty or holds exactly its default as untouched and rebases it onto the root; the jar check
   * ignores case, the taglib check does not.
   */
  private static final String defaultJarLocation = "WEB-INF/lib";
  private static final String defaultTagLocation = "WEB-INF";

  /**
   * CONFIG is the configuration file name with its leading slash removed.
   */
  final public static String JAR = "wcruntime.jar", GETIMAGE = "getimage.jsp", CONFIG = "/webcharts3D.xml".substring(1);

  private DxFileChooser chooser = new DxFileChooser() {
    public File invoke() {
      File file = super.invoke();

      // The chosen directory is rewritten relative to the model's root, and the derived fields
      // refreshed, only when the model's root differs from that of a freshly built options object.
      if (file != null && !new DxServerDeploymentOptions().webServerRoot.equals(
          model.webServerRoot)) {
        webServerRoot.setText(DxMainFrame.makeRelative(file, model.webServerRoot).
                              toString());
        updateControls();
      }

      return file;
    }
  };

  private DxFileChooser folderChooser = new DxFileChooser();

  /**
   * Holds the last accepted field values; setModel stores the result of copy() instead of the
   * caller's object, so accept() writes into the panel's own instance.
   */
  private DxServerDeploymentOptions model = new
      DxServerDeploymentOptions();

  private JLabel lWebServerRoot = new JLabel(MxResourceRepository.getLocalString("%Setup.ApplicationHome", "Application home:"));
  private GpButtonField.FileChooser webServerRoot = new GpButtonField.FileChooser((
      GpButtonField.Directory) null, chooser);
  private JLabel lJarLocation = new JLabel(MxResourceRepository.getLocalString("%Setup.JarLocation", "Jar location:"));
  private GpButtonField.FileChooser jarLocation = new GpButtonField.FileChooser( (
      GpButtonField.Directory) null, folderChooser);
  private JLabel lTagLocation = new JLabel(MxResourceRepository.getLocalString("%Setup.Taglib", "Taglib location:"));
  private GpButtonField.FileChooser tagLocation = new GpButtonField.FileChooser( (
      GpButtonField.Directory) null, folderChooser);
  private JButton deployJar = new JButton(MxResourceRepository.getLocalString("%Setup.DeployJar", "Deploy Jar"));
  private JButton deployConfig = new JButton(EditConfig);
  private JButton deployTaglib_2_0 = new JButton(MxResourceRepository.
                                            getLocalString("%Setup.DeployTaglib", "Deploy taglib") + " 2.0");
  private JButton deployTaglib_1_2 = new JButton(MxResourceRepository.
                                            getLocalString("%Setup.DeployTaglib", "Deploy taglib") + " 1.2");

  private JLabel lGetImageURL = new JLabel(MxResourceRepository.getLocalString("%Setup.ImageRetrievalURL", "Image retrieval page url:"));
  private JTextField getImageURL = new JTextField();
  private JButton deployGetImage = new JButton(MxResourceRepository.getLocalString("%Setup.Deploy", "Deploy"));

  private JProgressBar progress = new JProgressBar();

  /**
   * Combined width of the Deploy Jar and Edit Configuration buttons, fixed at construction;
   * getPreferredSize uses it as the minimum width.
   */
  final private int bwidth;

  public DxServerDeploymentPanel()
  {
    // All three path fields hold a directory; only the application home uses chooser.
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    add(lWebServerRoot);
    add(lJarLocation);
    add(lTagLocation);
    add(webServerRoot);
    webServerRoot.addDocumentListener(this);
    add(jarLocation);
    jarLocation.addDocumentListener(this);
    add(tagLocation);
    tagLocation.addDocumentListener(this);

    // Sizes are set once to the preferred size; doLayout reads these heights and widths and only
    // stretches the field widths.
    lWebServerRoot.setSize(lWebServerRoot.getPreferredSize());

    lJarLocation.setSize(lJarLocation.getPreferredSize());

    lTagLocation.setSize(lTagLocation.getPreferredSize());

    webServerRoot.setSize(webServerRoot.getPreferredSize());

    // Only the application home reports value changes, so editing it re-derives the jar and taglib
    // locations.
    webServerRoot.addValueChangedListener(this);

    jarLocation.setSize(jarLocation.getPreferredSize());

    tagLocation.setSize(tagLocation.getPreferredSize());

    add(deployJar);

    deployJar.addActionListener(this);

    deployJar.setSize(deployJar.getPreferredSize());

    add(deployConfig);

    deployConfig.addActionListener(this);

    deployConfig.setSize(deployConfig. getPreferredSize());

    add(deployTaglib_2_0);

    deployTaglib_2_0.addActionListener(this);

    deployTaglib_2_0.setSize(deployTaglib_2_0.getPreferredSize());

    add(deployTaglib_1_2);

    deployTaglib_1_2.addActionListener(this);

    deployTaglib_1_2.setSize(deployTaglib_1_2.getPreferredSize());

    // Must run after both buttons have been sized by setSize, or their widths would still be zero.
    bwidth = deployJar.getWidth() + deployConfig.getWidth();

    add(lGetImageURL);

    lGetImageURL.setSize(lGetImageURL.getPreferredSize());

    add(getImageURL);

    getImageURL.setSize(getImageURL.getPreferredSize());

    add(deployGetImage);

    deployGetImage.setSize(deployGetImage.getPreferredSize());

    deployGetImage.addActionListener(this);

    // The document listeners are already registered, so the setText calls in updateControls also
    // trigger checkConfigButton.
    checkConfigButton();

    updateControls();

    // Added hidden; doLayout still pins it to the bottom edge.
    add(progress);

    progress.setVisible(false);
  }

  /**
   * Stacks the rows from top to bottom, with t as the running y. Labels sit at the left inset;
   * fields are indented 4 px and stretched to the full width minus 4. For example, with 5 px
   * insets on every side and a panel 300 px wide, each field gets x=9 and width 286.
   */
  public void doLayout()
  {
    Insets i = getInsets();
    int w = getWidth() - i.left - i.right,
        h = getHeight() - i.top - i.bottom,
        stretchwide = w, t = i.top, l = i.left;

    lWebServerRoot.setLocation(l, t);

    t += lWebServerRoot.getHeight() + 2;

    webServerRoot.setBounds(l + 4, t, stretchwide - 4, webServerRoot.getHeight());

    t += webServerRoot.getHeight() + 4;

    lJarLocation.setLocation(l, t);

    t += lJarLocation.getHeight() + 2;

    jarLocation.setBounds(l + 4, t, stretchwide - 4, jarLocation.getHeight());

    t += jarLocation.getHeight() + 2;

    deployJar.setLocation(l + 4, t);
    deployConfig.setLocation(l + deployJar.getWidth() + 8, t);

    t += deployJar.getHeight() + 4;

    lTagLocation.setLocation(l, t);

    t += lTagLocation.getHeight() + 2;

    tagLocation.setBounds(l + 4, t, stretchwide - 4, tagLocation.getHeight());

    t += tagLocation.getHeight() + 2;

    deployTaglib_2_0.setLocation(l + 4, t);

    deployTaglib_1_2.setLocation(l + 4 + 4 + deployTaglib_2_0.getWidth(), t);

    t += deployTaglib_2_0.getHeight() + 4;

    lGetImageURL.setLocation(l, t);

    t += lGetImageURL.getHeight() + 2;

    getImageURL.setBounds(l + 4, t, stretchwide - 4, getImageURL.getHeight());

    t += getImageURL.getHeight() + 2;

    deployGetImage.setLocation(l + 4, t);

    t += deployGetImage.getHeight() + 4;

    // the progress bar sits at the bottom of the panel
    progress.setSize(w, 24);
    // Aligns the bar's bottom with the inner bottom edge: a panel 400 px high with 5 px insets
    // puts it at y = 5 + 390 - 24 = 371.
    progress.setLocation(l, i.top + h - progress.getHeight());
  }

  public Dimension getPreferredSize()
  {
    Insets i = getInsets();
    Dimension d = new Dimension();
    // Rough total of three path fields, four label rows, three button rows and the URL field, plus
    // 30 px for the gaps.
    d.height = webServerRoot.getHeight() * 3 + lWebServerRoot.getHeight() * 4 + deployConfig.getHeight() * 3 + getImageURL.getHeight() + 30;
    // At least 240 px wide, or the jar button row plus 20 px if that is wider.
    d.width = Math.max(240, bwidth + 20);
    d.width += i.left + i.right;
    d.height += i.top + i.bottom;
    return d;
  }

  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  public DxServerDeploymentOptions getModel()
  {
    // Syncs the fields first so the caller sees what is currently typed.
    accept();

    return model;
  }

  public void accept()
  {
    model.webServerRoot = webServerRoot.getText();
    model.jarLocation = jarLocation.getText();
    model.tagLocation = tagLocation.getText();

    model.getImageURL = getImageURL.getText();
  }

  /**
   * A null jar or taglib location falls back to its default; root and URL are set as given. Each
   * setText fires the document listeners, which refreshes the configuration button.
   */
  public void setModel(DxServerDeploymentOptions model)
  {
    this.model = (DxServerDeploymentOptions) model.copy();
    webServerRoot.setText(model.webServerRoot);
    jarLocation.setText(model.jarLocation == null ?
                        defaultJarLocation : model.jarLocation);
    tagLocation.setText(model.tagLocation == null ?
                        defaultTagLocation : model.tagLocation);

    getImageURL.setText(model.getImageURL);
  }

  public void actionPerformed(final ActionEvent ev)
  {
    // Each source is tested on its own, but a single event matches at most one button.
    if (ev.getSource() == deployJar)
    {
      makeJar();
    }

    if (ev.getSource() == deployConfig)
    {
      makeConfig();
    }

    if (ev.getSource() == deployTaglib_2_0)
    {
      makeTaglib(true);
    }

    if (ev.getSource() == deployTaglib_1_2)
    {
      makeTaglib(false);
    }

    if (ev.getSource() == deployGetImage)
    {
      deployGetImage();
    }
  }

  public void valueChanged(ValueChangedEvent ev)
  {
    updateControls();
  }

  /**
   * With root "/srv/app" and an empty jar field, the field becomes "/srv/app/WEB-INF/lib" (with
   * platform separators). A path the user typed is left alone, and once a field has been rebased
   * it no longer equals the default, so later root changes leave it as it is.
   */
  private void updateControls()
  {
    if (jarLocation.getText() == null || jarLocation.getText().length() == 0 ||
        jarLocation.getText().equalsIgnoreCase(defaultJarLocation))
    {
      jarLocation.setText(webServerRoot.getText().length() == 0 ?
                          defaultJarLocation :
                          new File(webServerRoot.getText(), defaultJarLocation).getPath());
    }

    if (tagLocation.getText() == null || tagLocation.getText().length() == 0 ||
        tagLocation.getText().equals(defaultTagLocation))
    {
      tagLocation.setText(webServerRoot.getText().length() == 0 ?
                          defaultTagLocation :
                          new File(webServerRoot.getText(), defaultTagLocation).getPath());
    }
  }

  private void deployGetImage()
  {
    accept();

    File f;

    // A URL starting with '/' is taken relative to the application home: "/charts/getimage.jsp"
    // with root "/srv/app" gives /srv/app/charts/getimage.jsp. Without a root it resolves against
    // the working directory.
    if (model.getImageURL.length() > 0 && model.getImageURL.charAt(0) == '/')
    {
      f = model.webServerRoot != null && model.webServerRoot.length() != 0 ?
          new File(model.webServerRoot, model.getImageURL.substring(1)) :
          new File(new File(model.getImageURL.substring(1)).getAbsolutePath());
    }
    else if (model.pageLocation != null && model.pageLocation.length() == 0)
    {
      // An empty (non-null) page location means no saved page, so on confirmation only the URL's
      // last name segment is used, in the current directory.
      if (DxMainFrame.showConfirmDialog(
              MxResourceRepository.getLocalString("Confirm"),
              MxResourceRepository.formatLocalString("%Setup.RelativeURL", "URL % is relative but there is no saved page.\nDo you want to save this file to the current directory?", model.getImageURL)))
      {
        f = new File(new File(model.getImageURL).getName());
      }
      else
      {
        return;
      }
    }
    else
    {
      // Relative URLs resolve against the saved page's location; a null location makes File use
      // the URL alone.
      f = new File(model.pageLocation, model.getImageURL);
    }

    // getParent is null for a bare file name, and checkDir accepts null as the current directory.
    if (!checkDir(f.getParent()))
    {
      return;
    }

    f = getFile(f);

    if (f != null)
    {
      try
      {
        FileWriter w = new FileWriter(f);
        // Replaces the file's contents with the bundled getimage.jsp resource text.
        w.write(MxResourceRepository.getResourceAsString("getimage.jsp"));
        w.close();
      }
      catch (IOException e)
      {
        DxMainFrame.report(e);
      }
    }
  }

  /**
   * Passes the absolute jar path and the progress bar to the shared create-or-edit routine; an
   * IOException is shown as a warning that includes its message.
   */
  private void makeConfig()
  {
    accept();

    if (!checkDir(model.jarLocation))
    {
      return;
    }
    try
    {
      DxServerOptionsPanel.CreateOrEditInJar(this,
          getJarFileLocation().getAbsolutePath(), progress
          );
    }
    catch (IOException e)
    {
      DxMainFrame.showErrorDialog(
          MxResourceRepository.getLocalString("Warning"),
          MxResourceRepository.formatLocalString("%Setup.ModifyJARError", "There was a problem modifying JAR file: %", e.getMessage()));
      e.printStackTrace();
    }
  }

  /**
   * Sends the confirmed jar path to deployForServer together with the progress bar; the callback
   * re-evaluates whether the configuration button is enabled.
   */
  private void makeJar()
  {
    accept();

    if (!checkDir(model.jarLocation))
    {
      return;
    }

    File f = getFile(getJarFileLocation());

    if (f != null)
    {

      try
      {
        DxRuntimeDeploymentJar.deployForServer(f.getAbsolutePath(), progress, new Runnable() {
          public void run()
          {
            checkConfigButton();
          }
        });
      }
      catch (IOException e2)
      {
        DxMainFrame.
            showErrorDialog(MxResourceRepository.getLocalString("Warning"),
                            MxResourceRepository.getLocalString("%Setup.DeployJARError", "There was a problem deploying JAR file. Please copy this file manually to the desired location"));
        e2.printStackTrace();
      }

    }
  }

  private File getJarFileLocation()
  {
    return new File(model.jarLocation, JAR);
  }

  /**
   * v2_0 picks the 2.0 or 1.2 taglib. The confirmation uses the fixed name wc3d50.tld, but
   * writeTaglib receives only its parent directory.
   */
  private void makeTaglib(boolean v2_0)
  {
    accept();

    if (!checkDir(model.tagLocation))
    {
      return;
    }

    final String name = "wc3d50.tld";

    File f = getFile(new File(model.tagLocation, name));

    if (f != null)
    {
      try
      {
        MxResourceRepository.writeTaglib(v2_0,
                                         new File(f.getAbsolutePath()).
                                         getParentFile().getAbsolutePath());
      }
      catch (Exception e)
      {
        DxMainFrame.report(e);
      }
    }
  }

  /**
   * Returns f when the user agrees to overwrite an existing file or to create a missing one, and
   * null otherwise; callers then write nothing.
   */
  private static File getFile(File f)
  {
    if (f.exists())
    {
      if (DxMainFrame.showConfirmDialog(
              MxResourceRepository.getLocalString("Confirm"),
              MxResourceRepository.formatLocalString("%Setup.FileExists", "File % already exists. Do you want to overwrite it?", f.getAbsolutePath())))
      {
        return f;
      }

      return null;
    }

    if (DxMainFrame.showConfirmDialog(
        MxResourceRepository.getLocalString("Confirm"),
        MxResourceRepository.formatLocalString("%Setup.FileDoesNotExist", "File % does not exist. Do you want to create it?", f.getAbsolutePath())))
    {
      return f;
    }

    return null;
  }

  /**
   * Returns true if the directory exists or is created after confirmation. A path that names a
   * plain file, a failed mkdirs, or a declined prompt returns false and stops the deploy action.
   */
  private boolean checkDir(String dir)
  {
    // no directory means the current directory
    if (dir == null || dir.length() == 0)
    {
      return true;
    }

    File f = new File(dir);

    if (f.exists())
    {
      if (f.isDirectory())
      {
        return true;
      }

      DxMainFrame.showErrorDialog(MxResourceRepository.getLocalString("Error"),
                                  MxResourceRepository.formatLocalString("%Setup.NotFolder", "% is not a directory", dir));

      return false;
    }

    if (DxMainFrame.showConfirmDialog(
            MxResourceRepository.getLocalString("Confirm"),
            MxResourceRepository.formatLocalString("%Setup.FolderDoesNotExist", "Directory % does not exist. Do you want to create it?", dir)))
    {
      if (f.mkdirs())
      {
        return true;
      }

      DxMainFrame.showErrorDialog(MxResourceRepository.getLocalString("Error"),
                                  MxResourceRepository.getLocalString("%Setup.CannotCreateFolder", "Unable to create directory"));

      return false;
    }

    return false;
  }

  public void insertUpdate(DocumentEvent e)
  {
    check(e);
  }

  public void removeUpdate(DocumentEvent e)
  {
    check(e);
  }

  public void changedUpdate(DocumentEvent e)
  {
    check(e);
  }

  /**
   * All three document events go here; the event's details are ignored.
   */
  private void check(DocumentEvent ev)
  {
    checkConfigButton();
  }

  /**
   * Enabled only when wcruntime.jar exists in the jar directory; an empty field checks the name
   * against the working directory.
   */
  private void checkConfigButton()
  {
    String dir = jarLocation.getText();
    File f = new File(dir == null || dir.length() == 0 ? null : dir, JAR);

    deployConfig.setEnabled(f != null && f.exists());
  }

  /**
   * Adds 5 px on each side of the border insets; both doLayout and getPreferredSize rely on this
   * margin.
   */
  public Insets getInsets()
  {
    Insets i = new MxInsets(super.getInsets());
    i.left += 5;
    i.top += 5;
    i.bottom += 5;
    i.right += 5;
    return i;
  }
}
