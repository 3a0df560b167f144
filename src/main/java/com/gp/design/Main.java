/*
 * Command-line entry point of the design tool. The first argument picks a task: running the image
 * server, opening the map editor, writing or editing the server configuration file, building
 * deployment jars, or batch-rendering chart images; with no matching task the designer window
 * opens. Most single-dash tasks end with System.exit(0), so they never reach the designer, while
 * -emsize and unmatched arguments fall through to it with all arguments passed on. The produce
 * methods read a driver file line by line and, for each matching style file beside it, merge a
 * shared style fragment into the file, attach a model and save one image per requested format.
 */
package com.gp.design;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxServerComponent;
import com.gp.api.jsp.MxServerProperties;
import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxGanttModel;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.model.MxTreeModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.client.MxWidget;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.client.license.MxLicenseKey;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.chartpanel.DxChartGalleryBuilder;
import com.gp.design.designer.options.DxServerOptionsPanel;
import com.gp.design.jar.DxRuntimeDeploymentJar;
import com.gp.design.mapedit.FxMainFrame;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.server.IcResourceManager;
import com.gp.wcis3D.ExImageServer;
import com.gp.xml.util.XmlInputStream;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class Main {
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        // Double-dash options need an exact argument count and match case-sensitively; the
        // single-dash options below match ignoring case.
        if(args.length == 2 && args[0].equals("--server")) {
            ExImageServer.runServer(args[1]);
            return;
        } else if(args.length == 2 && args[0].equals("--driver")) {
            // Only loads the named class, which runs its static initializer, then returns without
            // opening the designer.
            Class.forName(args[1]);
            return;
        }
        if(args.length == 1 && args[0].equals("--mapedit")) {
            FxMainFrame.launch();
            return;
        }
        if(args.length == 2 && args[0].equals("--license")) {
            FxMainFrame.report(args[1]);
            return;
        }
        if(args.length == 1 && args[0].equals("--version")) {
            System.out.println("Version: "+MxResourceRepository.getResourceAsString("version"));
            System.out.println("Build: "+MxResourceRepository.getBuild());
            return;
        }
        if(args.length > 0) {
            if (args[0].equalsIgnoreCase("-emsize")) {
                // Sets the value and falls through, so the designer still launches below with the
                // same arguments.
                MxGraphicsEnvironment._EM_SIZE = Integer.parseInt(args[1]);
            } else if (args[0].equalsIgnoreCase("-gallery")) {
                long start = System.currentTimeMillis();
                System.out.println("Building gallery");
                DxChartGalleryBuilder.build(args[1]);
                System.out.println("Time to build: " + (System.currentTimeMillis() - start));
                System.exit(0);
            } else if (args[0].equalsIgnoreCase("-langtest")) {
                langtest();
                System.exit(0);
            } else if (args[0].equalsIgnoreCase("-serverconfig")) {
                String path;
                if(args.length > 1) {
                    path = args[1];        
                } else {
                    // With no path given, the path is taken from the URL of this class file;
                    // only a jar URL holds '!', and the part before it is the jar path.
                    path = Main.class.getClassLoader().getResource("com/gp/design/Main.class").getFile();
                    try {
                        // A class in a jar has a resource URL of the form
                        // jar:file:/dir/app.jar!/com/gp/design/Main.class. getFile drops the jar:
                        // prefix, and parsing the rest again drops file:, leaving
                        // /dir/app.jar!/.... If that parse fails, the path is kept as it is.
                        path = (new URL(path)).getFile();
                    } catch(MalformedURLException s) {
                    }
                    int pos = path.indexOf('!');
                    if(pos != -1) {
                        // URLDecoder turns '+' into a space, so a literal '+' is escaped to %2B
                        // first: /opt/a+b%20c.jar decodes to /opt/a+b c.jar.
                        path = URLDecoder.decode(path.substring(0, pos).replace("+", "%2B"), "UTF-8");
                    } else {
                        System.out.println("You can omit path to jar only when running jar file");
                        System.exit(0);
                    }           
                    System.out.println("Editing "+path);
                }
                DxServerOptionsPanel.CreateOrEditInJar(null, path, null);
                System.exit(0);
            } else if (args[0].equalsIgnoreCase("-produce")) {
                produce(args[1]);
                System.exit(0);
            } else if (args[0].equalsIgnoreCase("-makeconfig")) {                            
                // The leading slash is cut off, so the file is written as webcharts3D.xml in the
                // target folder, which defaults to the working directory.
                System.out.println("Generating "+"/webcharts3D.xml".substring(1)+" configuration file");
                makeconfig(args.length > 1 ? args[1] : ".");
                System.exit(0);
            } else if (args[0].equalsIgnoreCase("-makejar")) {                            
                System.out.println("Generating run-time jar file");
                deployForServer(args.length > 1 ? args[1] : ".");
                System.exit(0);
            } else if (args[0].equalsIgnoreCase("-setup")) {                            
                // Builds a web application layout under the working directory: the config file
                // goes in WEB-INF/lib, the tag library in its parent WEB-INF, the server runtime
                // jar as WEB-INF/lib/wcruntime.jar, and the applet jar as wcapplet.jar in the
                // working directory itself. The folders are created first so the files can be
                // written into them.
                File libdir = new File("WEB-INF/lib");
                System.out.println(libdir.getAbsolutePath());
                libdir.mkdirs();
                makeconfig(libdir.getAbsolutePath());
                maketaglib(libdir.getParentFile().getAbsolutePath());
                deployForServer(new File(libdir, "wcruntime.jar").getAbsolutePath());
                deployForApplet(new File("wcapplet.jar").getAbsolutePath());
                System.out.println("deployed runtime");
                System.exit(0);
            } else if (args[0].equalsIgnoreCase("-config")) {                            
                // Without a folder name only a message is printed; either way the program exits.
                if(args.length == 1) {
                    System.out.println("Missing required folder name");
                } else {
                    editConfig(args[1]);
                }
                System.exit(0);
            } else if(args[0].equalsIgnoreCase("-server")) {
                // Returns rather than calling System.exit, unlike most tasks above.
                ExImageServer.launch(".");
                return;
            } else if(args[0].equalsIgnoreCase("-schedule")) {
                if(args.length == 1) {
                    System.err.println("FORMAT: -schedule <filename>");
                }                
                return;
            } else if (args[0].length() == 4+6+6+2 &&
                    args[0].charAt(4) == '-' && args[0].charAt(9) == '-' && args[0].charAt(14) == '-') {
            }
        }
        // Reached with no arguments, with -emsize, or with any first argument that no branch above
        // handled.
        DxMainFrame.launch(args);
    }
    public static void deployForServer(String dir) throws IOException {
        DxRuntimeDeploymentJar.deployForServer(dir);
    }    
    public static void deployForApplet(String dir) throws IOException {
        DxRuntimeDeploymentJar.deployForApplet(dir);
    }
    public final static void makeconfig(String dir) {        
         // Writes a fresh default MxServerProperties to webcharts3D.xml in dir, given as an
         // absolute path.
         MxServerProperties.newInstance().writeTo(new File(dir, "/webcharts3D.xml".substring(1)).getAbsolutePath());
    }
    public final static void maketaglib(String dir) throws IOException {        
         MxResourceRepository.writeTaglib(true, dir);
    }
    private static void editConfig(String folder) {
        String name = "/webcharts3D.xml";
        File f = new File(folder, name.substring(1));
        MxServerProperties props = null;
        // A missing file is only created after the user confirms; declining leaves props null, and
        // nothing further happens.
        if(!f.exists()) {
            if(JOptionPane.showConfirmDialog(null, "File "+f.getAbsolutePath()+" does not exist. Do you want to create it?", 
                                             "Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                props = MxServerProperties.newInstance();            
            }
        } else {
            props = MxServerProperties.read(f.getAbsolutePath());
        }
        if(props != null) {           
            DxServerOptionsPanel panel = new DxServerOptionsPanel();
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the dialog: with a 1920-pixel-wide screen and a 600-pixel-wide panel, x is
            // 960 - 300 = 660.
            int x = screen.width/2 - panel.getPreferredSize().width/2;
            int y = screen.height/2 - panel.getPreferredSize().height/2;    
            panel.reset(props);
            // The dialog result is compared with OK and the file is written only then; a missing
            // file is created only if the user agreed above.
            if(GpDialog.Open(null, panel, "Choose color", GpDialog.OK+GpDialog.CANCEL, x, y) == GpDialog.OK) {
                panel.apply(props);
                props.writeTo(f.getAbsolutePath());
            }
        }
    }
    private static void produce(String arg0) throws IOException {
        StringBuffer sb = new StringBuffer();
        LineNumberReader lnr = new LineNumberReader(new FileReader(arg0));
        String license = lnr.readLine(); //client license
        String imgstyles[] = lnr.readLine().split(";"); //image extensions
        Pattern pat = Pattern.compile(lnr.readLine()); //file name pattern
        File baseDir = new File(arg0).getAbsoluteFile().getParentFile();
        File files[] = baseDir.listFiles();
        ImChartBuilder builders[] = new ImChartBuilder[imgstyles.length];
        for(int i = 0;i < imgstyles.length;++i) {
            // One builder per format, each from fresh default server properties; every builder
            // after the first gets a scale ratio of 25.
            builders[i] = new IcResourceManager(MxServerProperties.newInstance()).newBuilder(imgstyles[i]);
            if(i != 0) {
                builders[i].setScaleRatio(25); //scale others
            }
        }
        MxStandardChartModel model = null;
        String mymodel = lnr.readLine();
        // With '*' no shared model is loaded and model stays null, which tells the inner produce
        // to read a separate model for each matching file.
        if(mymodel.charAt(0) != '*') {
            XmlInputStream xis = new XmlInputStream(new File(baseDir, mymodel));
            model = MxChartModel.read(xis, null);
            xis.close();
        }        
        for(;;) {
            sb.setLength(0);
            String selector = lnr.readLine();
            // End of file ends the run, so each block must begin with a selector line.
            if(selector == null) break;
            String line;
            while((line = lnr.readLine()) != null) {
                if(line.startsWith("<-------------------------")) {
                    break;
                }
                sb.append(line).append('\n');
            }
            // head is passed as a String copied from sb, because the inner produce reuses sb as
            // scratch space.
            produce(lnr, files, pat, baseDir, sb, sb.toString(), model, imgstyles, selector, builders, license);
        }
    }
    private static void produce(LineNumberReader lnr, File files[], Pattern pat, File baseDir,
                                StringBuffer sb, String head, MxWidgetModel mymodel, 
                                String imgstyles[], String selector, ImChartBuilder builders[], 
                                String license) throws IOException {
        // A null model means per-file models: each matching file consumes the next separator-ended
        // block from the driver, in the order listFiles returns the files.
        boolean xdata = mymodel == null;
        // idx numbers the matching files from 1 within this selector block and goes into each
        // image name.
        int idx = 1;
        for(int j = 0; j < files.length; ++j) {
            if(pat.matcher(files[j].getName()).matches()) {                
            	if(xdata) {
            		String line;
                    sb.setLength(0);
                    while((line = lnr.readLine()) != null) {
                    	if(line.startsWith("<-------------------------")) {
                    		break;
                    	}
                        sb.append(line).append('\n');                		
            		}
                    // The selector picks the parser: gantt gives a Gantt model, graph a tree
                    // model, and anything else a chart model.
                    mymodel = selector.equals("gantt") ? 
                    		MxGanttModel.fromXML(sb.toString(), null) : 
                    			selector.equals("graph") ? (MxWidgetModel)MxTreeModel.fromXML(sb.toString(), null) : 
                    				MxChartModel.fromXML(sb.toString(), null);
            	}
                System.out.println("processing "+files[j].getName());
                sb.setLength(0);
                Reader r = new BufferedReader(new FileReader(new File(baseDir, files[j].getName())));
                int c;
                while((c = r.read()) != -1) {
                    sb.append((char)c);
                }
                r.close();
                // Scans back to the last '<', which in a well-formed XML file starts the root's
                // closing tag, and splices head in before it, so the style fragment ends up inside
                // the root element.
                int k = sb.length() - 1;
                for(;sb.charAt(k) != '<';k--) ;
                String tail = sb.substring(k);
                sb.setLength(k);
                sb.append(head);
                sb.append(tail);                
                MxWidget chart = MxWidgetStyle.read(sb.toString(), null).newComponent(MxLicenseKey.newClientLicense(license));
                chart.setModel(mymodel);
                for(int i = 0;i < imgstyles.length;++i) {
                    String name = selector;
                    // Only when the first two formats are equal ignoring case does the first one
                    // get the smaller 360x250 size and an _l suffix. Example: with selector bar
                    // and formats PNG;png, the first matching file gives bar_l1.png at 360x250,
                    // then bar1.png at 400x280.
                    if(i == 0 && imgstyles[1].equalsIgnoreCase(imgstyles[i])) {
                        chart.setBounds(0, 0, 360, 250);
                        name += "_l";
                    } else {
                        chart.setBounds(0, 0, 400, 280);
                    }
                    name += idx;
                    name += '.';
                    name += imgstyles[i].toLowerCase();
                    System.out.println("generating "+name);
                    builders[i].saveAs(chart, new File(baseDir, name).getAbsolutePath());
                }
                ++idx;
            }
        }
    }
    private static void langtest() {
        MxServerProperties props = new MxServerProperties();
        // Registers one TrueType font under the name testfont, prints the resulting settings to
        // standard output, then builds a server component from them.
        props.trueType.define("testfont", "c:\\Windows\\Fonts\\andlso.TTF");
        props.trueType.contract();
        
        props.writeTo(System.out, false);
        new MxServerComponent(props);
    }
    private static void eclipse() {
    }

    private static void jarGallery(JarOutputStream jar, File gallDir) throws IOException {
        String list[] = gallDir.list();
        if(list != null) {
            for(int i = 0;i < list.length;i++) {
                jar.putNextEntry(new JarEntry("gallery/"+list[i]));
                InputStream in = new FileInputStream(new File(gallDir, list[i]));
                copy(in, jar);
                in.close();
                jar.closeEntry();                
            }
        } else {
            throw new RuntimeException("Gallery not present");
        }        
    }
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte buf[] = new byte[2048];
        int len;
        while((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
