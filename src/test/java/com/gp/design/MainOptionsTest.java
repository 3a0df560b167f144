/*
 * Runs each command-line option of Main in a child JVM, because Main ends with `System.exit`. The
 * `start` method uses this JVM's java binary, a chosen class path and working folder, and sends
 * output to child.out and child.err in that folder. `run` waits for the exit and reads both files
 * back. Every child is kept in `children` so `cleanUp` can kill those left running. Dialog tests
 * instead call the dialog code in this JVM on a side thread and press its buttons on the event
 * thread. The jar tests first build a jar of Main's classes folder and put it ahead of the rest of
 * the class path.
 */
package com.gp.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxServerProperties;
import com.gp.design.designer.options.DxServerOptionsPanel;
import com.gp.design.widget.misc.GpIntegerField;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line options of Main, each run in a child JVM on the test class path (Main calls
 * System.exit); the configuration dialogs are driven in this JVM through the panel they open.
 */
class MainOptionsTest {
  /**
   * Closes each block of a -produce control file, both the style XML blocks and the model blocks.
   */
  private static final String SEPARATOR = "<-------------------------";

  @TempDir
  Path tmp;

  /**
   * Some children, such as the -serverconfig editor or the -emsize designer, never exit by
   * themselves, so every started process is recorded here.
   */
  private final List<Process> children = new ArrayList<>();

  @AfterEach
  void cleanUp() throws Exception {
    for (Process p : children) {
      // Forcibly ending a process that has already exited does nothing, so every entry can be
      // handled alike.
      p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
    }
    // Disposes windows left by the dialog tests. The headless check skips `invokeAndWait` where
    // there is no display.
    if (!GraphicsEnvironment.isHeadless()) {
      SwingUtilities.invokeAndWait(() -> {
        for (Window w : Window.getWindows()) w.dispose();
      });
    }
  }

  /** Output of a finished child run: exit code, stdout and stderr. */
  private static final class Run {
    int code;
    String out;
    String err;
  }

  /**
   * Each start in a folder overwrites that folder's child.out and child.err, so tests that poll
   * child.out read only the newest child.
   */
  private Process start(File dir, String classPath, String... args) throws IOException {
    List<String> cmd = new ArrayList<>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath,
        "com.gp.design.Main"));
    cmd.addAll(Arrays.asList(args));
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir);
    pb.redirectOutput(new File(dir, "child.out"));
    pb.redirectError(new File(dir, "child.err"));
    Process p = pb.start();
    children.add(p);
    return p;
  }

  private Run run(File dir, String classPath, String... args) throws Exception {
    Process p = start(dir, classPath, args);
    // The output files are read only after the exit, so they hold the whole output. A run longer
    // than 120 s fails the test.
    assertTrue(p.waitFor(120, TimeUnit.SECONDS), "timed out: " + Arrays.toString(args));
    Run r = new Run();
    r.code = p.exitValue();
    r.out = read(new File(dir, "child.out"));
    r.err = read(new File(dir, "child.err"));
    return r;
  }

  private Run run(String... args) throws Exception {
    // Defaults to tmp as the working folder and to this JVM's own class path.
    return run(tmp.toFile(), System.getProperty("java.class.path"), args);
  }

  private static String read(File f) throws IOException {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  private static void write(File f, String text) throws IOException {
    // Creates parent folders so files can go into "per" or WEB-INF subfolders.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void versionAndDriver() throws Exception {
    Run version = run("--version");
    // Both sides are plain "\n" lines, so carriage returns are stripped from the child's output.
    assertEquals("Version: " + MxResourceRepository.getResourceAsString("version") + "\nBuild: "
        + MxResourceRepository.getBuild() + "\n", version.out.replace("\r", ""));

    // A loadable class name exits 0 with no output. An unknown one exits non-zero with
    // `ClassNotFoundException` on stderr.
    Run driver = run("--driver", "java.lang.String");
    assertEquals(0, driver.code);
    assertEquals("", driver.out + driver.err);
    Run missing = run("--driver", "no.such.Driver");
    assertNotEquals(0, missing.code);
    assertTrue(missing.err.contains("ClassNotFoundException: no.such.Driver"), missing.err);
  }

  @Test
  void licenseReports() throws Exception {
    // a key that is no client key is read again as a server key; no WAN/LAN flag ends the line
    Run report = run("--license", "not-a-key");
    assertEquals("Invalid\nComputers:0\nProcessors:0\nServer Ent ", report.out.replace("\r", ""));
    // a client key that does not pass keeps its client reading: status, counts, kind and edition
    String client = run("--license", "1234-5678-90AB-CDEF").out.replace("\r", "");
    // Either edition and an optional WAN or LAN flag are accepted, with or without a trailing
    // newline.
    assertTrue(client.matches("Requires upgrade\nComputers:\\d+\nProcessors:\\d+\nClient (Pro|Ent) (WAN |LAN )?\n?"), client);

    // Skips only the rest of this test when headless.
    assumeFalse(GraphicsEnvironment.isHeadless(), "-lic builds the designer frame class");
    Run lic = run("-lic");
    assertEquals(0, lic.code, lic.err);
    // no design.xml in the working folder: the designer runs without a key, as an evaluation
    assertTrue(lic.out.startsWith("License status: Evaluation\nDays left: "), lic.out);
  }

  @Test
  void galleryBuildsPreviewsAndToc() throws Exception {
    // Copies the gallery sources without the .img previews or gallery.toc, so the run must create
    // both. Each .wcp file is recorded as a path from tmp without its extension: "x.wcp" under
    // gallery becomes "gallery/x".
    File gallery = new File(tmp.toFile(), "gallery");
    List<String> wcps = new ArrayList<>();
    Path src = Path.of("src/main/resources/gallery");
    try (Stream<Path> files = Files.walk(src)) {
      for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
        String rel = src.relativize(p).toString().replace('\\', '/');
        if (rel.endsWith(".img") || rel.equals("gallery.toc")) continue;
        Path to = gallery.toPath().resolve(rel);
        Files.createDirectories(to.getParent());
        Files.copy(p, to);
        if (rel.endsWith(".wcp")) wcps.add("gallery/" + rel.substring(0, rel.length() - 4));
      }
    }
    assertFalse(wcps.isEmpty());
    Run r = run("-gallery", "gallery");
    assertEquals(0, r.code, r.err);

    // Sorted in natural order, the prefixes must equal gallery.toc line by line.
    wcps.sort(null);
    assertEquals(wcps, Files.readAllLines(new File(gallery, "gallery.toc").toPath()));
    for (String prefix : wcps) {
      // Each preview is read from the prefix plus ".img" and must be 128 pixels wide.
      BufferedImage preview = ImageIO.read(new File(tmp.toFile(), prefix + ".img"));
      assertNotNull(preview, prefix);
      assertEquals(128, preview.getWidth());
    }
  }

  @Test
  void produceWritesEachImageTypeBesideTheControlFile() throws Exception {
    String model = "<XML type=\"default\">\n<COL>2001</COL>\n<COL>2002</COL>\n"
        + "<ROW col0=\"5.0\" col1=\"8.0\">Income</ROW>\n</XML>\n";
    File dir = tmp.toFile();
    write(new File(dir, "s1.xml"), "<frameChart is3D=\"true\">\n</frameChart>\n");
    write(new File(dir, "model.xml"), model);
    // license, image types, file name pattern, shared model, then a selector and its style XML
    write(new File(dir, "control.txt"), "\nPNG;PNG;JPG\ns\\d\\.xml\nmodel.xml\nchart\n"
        + "<title>Sales</title>\n" + SEPARATOR + "\n");
    Run shared = run("-produce", "control.txt");
    assertEquals(0, shared.code, shared.err);
    // The first image type is written with "_l" before the counter, at 360x250.
    assertSize(new File(dir, "chart_l1.png"), 360, 250);
    // later types are scaled to 25 per cent of 400x280
    assertSize(new File(dir, "chart1.png"), 100, 70);
    assertSize(new File(dir, "chart1.jpg"), 100, 70);

    // '*': each matching file takes the next block as its own model
    File per = new File(dir, "per");
    write(new File(per, "s1.xml"), "<pieChart>\n</pieChart>\n");
    // After the "pie" selector come an empty style block and then the model block used for s1.xml,
    // each ended by SEPARATOR.
    write(new File(per, "control.txt"), "\nGIF;PNG\ns1\\.xml\n*\npie\n" + SEPARATOR + "\n"
        + model + SEPARATOR + "\n");
    Run own = run("-produce", new File(per, "control.txt").getPath());
    assertEquals(0, own.code, own.err);
    // Here the first type, GIF, is 400x280 and carries no "_l", unlike the first file of the
    // shared run.
    assertSize(new File(per, "pie1.gif"), 400, 280);
    assertSize(new File(per, "pie1.png"), 100, 70);
  }

  private static void assertSize(File image, int width, int height) throws IOException {
    BufferedImage img = ImageIO.read(image);
    assertNotNull(img, image.getName());
    // Width and height are compared as one "WxH" string, so a failure shows both.
    assertEquals(width + "x" + height, img.getWidth() + "x" + img.getHeight(), image.getName());
  }

  @Test
  void makeconfigAndLangtest() throws Exception {
    File sub = new File(tmp.toFile(), "sub");
    sub.mkdir();
    // The folder name is taken relative to the working folder. The written file holds the
    // defaults: port 8802 and no license.
    Run r = run("-makeconfig", "sub");
    assertEquals(0, r.code, r.err);
    MxServerProperties props = MxServerProperties.read(new File(sub, "webcharts3D.xml").getPath());
    assertEquals(8802, props.PORT);
    assertNull(props.license);

    Run lang = run("-langtest");
    String xml = lang.out.replace("\r", "");
    assertTrue(xml.startsWith("<?xml"), xml);
    // `(?s)` lets `.*` span lines, so the `trueType` block may sit anywhere in the printed XML.
    assertTrue(xml.matches("(?s).*<trueType>\\s*<map key=\"testfont\" value=\"c:\\\\Windows\\\\Fonts\\\\andlso.TTF\"/>\\s*</trueType>.*"), xml);
  }

  /** A jar of the classes folder Main was loaded from, so the jar options have one to copy. */
  private File buildJar() throws Exception {
    // Where Main's classes were loaded from. Only a folder can be packed, and a jar skips the
    // test.
    File classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    assumeTrue(classes.isDirectory(), "classes come from a jar");
    File jar = new File(tmp.toFile(), "app.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
         Stream<Path> files = Files.walk(classes.toPath())) {
      // The sorted walk puts each folder before its contents. The root's empty name is skipped,
      // folder entries end in "/", and backslashes become "/".
      for (Path p : files.sorted().collect(Collectors.toList())) {
        String name = classes.toPath().relativize(p).toString().replace('\\', '/');
        if (name.isEmpty()) continue;
        boolean dir = Files.isDirectory(p);
        out.putNextEntry(new JarEntry(dir ? name + "/" : name));
        if (!dir) Files.copy(p, out);
        out.closeEntry();
      }
    }
    return jar;
  }

  /** The jar followed by the test class path without the classes folder. */
  private static String jarClassPath(File jar) throws Exception {
    String classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    StringBuilder cp = new StringBuilder(jar.getPath());
    // Dropping the classes folder makes the child load Main from the jar, so the jar options find
    // a jar to copy.
    for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
      if (!new File(e).getPath().equals(classes)) cp.append(File.pathSeparator).append(e);
    }
    return cp.toString();
  }

  @Test
  void runtimeJarsAreCopiesOfTheRunningJar() throws Exception {
    File jar = buildJar();
    String cp = jarClassPath(jar);
    File dir = tmp.toFile();
    // -makejar copies runtime classes into rt.jar and leaves out designer and image-server classes
    // such as Main and `ExImageServer`.
    Run make = run(dir, cp, "-makejar", "rt.jar");
    assertEquals(0, make.code, make.err);
    try (JarFile rt = new JarFile(new File(dir, "rt.jar"))) {
      assertNotNull(rt.getEntry("com/gp/client/MxWidget.class"));
      assertNotNull(rt.getEntry("com/gp/image/server/IcResourceManager.class"));
      assertNull(rt.getEntry("com/gp/design/Main.class"));
      assertNull(rt.getEntry("com/gp/wcis3D/ExImageServer.class"));
    }

    // -setup writes a WEB-INF tree with the configuration, the tag library and the server runtime
    // jar, plus an applet jar without server classes.
    Run setup = run(dir, cp, "-setup");
    assertEquals(0, setup.code, setup.err);
    assertNotNull(MxServerProperties.read(new File(dir, "WEB-INF/lib/webcharts3D.xml").getPath()));
    assertTrue(read(new File(dir, "WEB-INF/wc3d50.tld")).contains("<taglib"));
    try (JarFile server = new JarFile(new File(dir, "WEB-INF/lib/wcruntime.jar"));
         JarFile applet = new JarFile(new File(dir, "wcapplet.jar"))) {
      assertNotNull(server.getEntry("com/gp/image/server/IcResourceManager.class"));
      assertNull(applet.getEntry("com/gp/image/server/IcResourceManager.class"));
      assertNotNull(applet.getEntry("com/gp/client/MxWidget.class"));
      assertNotNull(server.getEntry("META-INF/faces-config.xml"));
      assertNull(server.getEntry("META-INF/jpms.args"));
    }
    // the configuration beside the runtime jar is the one its classes read
    File config = new File(dir, "WEB-INF/lib/webcharts3D.xml");
    // The class is loaded from wcruntime.jar alone, with only the platform loader as parent, so
    // the no-argument `read` must find the edited GIF configuration beside that jar. Being a
    // different class from the test's own, it is reached by reflection.
    write(config, read(config).replace("image=\"PNG\"", "image=\"GIF\""));
    try (URLClassLoader rt = new URLClassLoader(new URL[] {new File(dir, "WEB-INF/lib/wcruntime.jar").toURI().toURL()},
        ClassLoader.getPlatformClassLoader())) {
      Object props = rt.loadClass(MxServerProperties.class.getName()).getMethod("read").invoke(null);
      assertEquals("GIF", props.getClass().getField("image").get(props));
    }

    // -serverconfig without a path edits the jar it runs from
    Process edit = start(dir, cp, "-serverconfig");
    File out = new File(dir, "child.out");
    for (int i = 0; i < 200 && read(out).isEmpty(); i++) Thread.sleep(100);
    assertEquals("Editing " + jar.getPath(), read(out).trim().split("\n")[0].trim());
    edit.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
  }

  @Test
  void serverconfigNamesAJarInAFolderWithASpace() throws Exception {
    // The jar is moved into a folder whose name holds a space, and the printed path must still
    // match it exactly.
    File jar = new File(tmp.toFile(), "a b/app.jar");
    jar.getParentFile().mkdir();
    Files.move(buildJar().toPath(), jar.toPath());
    start(tmp.toFile(), jarClassPath(jar), "-serverconfig");
    File out = new File(tmp.toFile(), "child.out");
    for (int i = 0; i < 200 && read(out).isEmpty(); i++) Thread.sleep(100);
    assertEquals("Editing " + jar.getPath(), read(out).trim().split("\n")[0].trim());
  }

  /** Waits for a showing window holding a button with the given text and clicks it. */
  private static void click(String text) throws Exception {
    // Up to 300 tries 100 ms apart, about 30 s. Both the search and `doClick` run on the event
    // thread.
    for (int i = 0; i < 300; i++) {
      AbstractButton[] found = new AbstractButton[1];
      SwingUtilities.invokeAndWait(() -> {
        for (Window w : Window.getWindows()) {
          if (w.isShowing() && found[0] == null) found[0] = find(w, AbstractButton.class, text);
        }
      });
      if (found[0] != null) {
        SwingUtilities.invokeAndWait(found[0]::doClick);
        return;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no button " + text);
  }

  private static <T extends Component> T find(Component c, Class<T> type, String text) {
    // A non-null text is read through an `AbstractButton` cast, so it is given only with button
    // types.
    if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T t = find(child, type, text);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** Runs the blocking dialog call on its own thread; the returned thread ends when it closes. */
  private static Thread open(ThrowingRunnable dialog, Throwable[] failure) {
    // Anything the dialog throws is stored in `failure[0]`, so the test thread can check it after
    // `join`.
    Thread t = new Thread(() -> {
      try {
        dialog.run();
      } catch (Throwable e) {
        failure[0] = e;
      }
    });
    t.start();
    return t;
  }

  private interface ThrowingRunnable {
    void run() throws Exception;
  }

  @Test
  void configCreatesAMissingFileThroughTheDialog() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    File folder = tmp.toFile();
    // -config FOLDER dispatches to this method, which ends without System.exit
    java.lang.reflect.Method edit = Main.class.getDeclaredMethod("editConfig", String.class);
    edit.setAccessible(true);
    Throwable[] failure = new Throwable[1];
    Thread t = open(() -> edit.invoke(null, folder.getPath()), failure);
    // Yes agrees to create the missing file, and Ok closes the configuration dialog, which writes
    // the defaults with port 8802.
    click(UIManager.getString("OptionPane.yesButtonText"));
    click(MxResourceRepository.getLocalString("Ok"));
    t.join(20000);
    assertFalse(t.isAlive());
    assertNull(failure[0]);
    assertEquals(8802, MxServerProperties.read(new File(folder, "webcharts3D.xml").getPath()).PORT);
  }

  @Test
  void serverconfigRewritesTheConfigurationInAJar() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    File jar = new File(tmp.toFile(), "rt.jar");
    // A jar holding one unrelated entry, which must survive the rewrite that adds webcharts3D.xml.
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new JarEntry("a.txt"));
      out.write("kept".getBytes(StandardCharsets.UTF_8));
      out.closeEntry();
    }
    Throwable[] failure = new Throwable[1];
    Thread t = open(() -> DxServerOptionsPanel.CreateOrEditInJar(null, jar.getPath(), null), failure);
    // the first integer field of the panel is the cache size
    for (int i = 0; i < 300; i++) {
      GpIntegerField[] field = new GpIntegerField[1];
      SwingUtilities.invokeAndWait(() -> {
        for (Window w : Window.getWindows()) {
          if (w.isShowing() && field[0] == null) field[0] = find(w, GpIntegerField.class, null);
        }
        if (field[0] != null) field[0].setText("55");
      });
      if (field[0] != null) break;
      Thread.sleep(100);
    }
    click(MxResourceRepository.getLocalString("Ok"));
    t.join(20000);
    assertFalse(t.isAlive());
    assertNull(failure[0]);
    try (JarFile rt = new JarFile(jar)) {
      assertNotNull(rt.getEntry("a.txt"));
      try (InputStream config = rt.getInputStream(rt.getEntry("webcharts3D.xml"))) {
        assertEquals(55, MxServerProperties.newInstance(config).cacheSize);
      }
    }
  }

  private static int freePort() throws IOException {
    // Port 0 lets the OS pick a free port. The socket is closed again before the server is told to
    // use that port.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** Fetches / once the server answers, then stops it with GET /stop and waits for the exit. */
  private static void fetchAndStop(Process server, int port) throws Exception {
    int code = -1;
    // An `IOException` means the server is not listening yet, which is allowed only while the
    // process is alive. Up to 300 tries 100 ms apart.
    for (int i = 0; i < 300 && code == -1; i++) {
      try {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        code = c.getResponseCode();
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<IMG SRC="));
      } catch (IOException notYet) {
        assertTrue(server.isAlive());
        Thread.sleep(100);
      }
    }
    assertEquals(200, code);
    // A raw HTTP/1.0 request to /stop. Reading one byte waits for the server's answer, and the
    // server must then exit with 0 within 30 s.
    try (Socket s = new Socket("127.0.0.1", port)) {
      OutputStream out = s.getOutputStream();
      out.write("GET /stop HTTP/1.0\n\n".getBytes(StandardCharsets.US_ASCII));
      out.flush();
      s.getInputStream().read();
    }
    assertTrue(server.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, server.exitValue());
  }

  @Test
  void serversAnswerAndStop() throws Exception {
    int port = freePort();
    // A configuration holding the chosen port, passed to --server. Each server runs in its own
    // folder so the output files stay apart.
    MxServerProperties props = MxServerProperties.newInstance();
    props.PORT = port;
    File config = new File(tmp.toFile(), "server.xml");
    props.writeTo(config.getPath());
    File dir = new File(tmp.toFile(), "a");
    dir.mkdir();
    fetchAndStop(start(dir, System.getProperty("java.class.path"), "--server", config.getPath()), port);

    boolean free;
    // -server without a file uses the default port 8802, so that part is skipped if binding 8802
    // here fails.
    try (ServerSocket s = new ServerSocket(8802)) {
      free = true;
    } catch (IOException busy) {
      free = false;
    }
    assumeTrue(free, "port 8802 is in use");
    File dir2 = new File(tmp.toFile(), "b");
    dir2.mkdir();
    fetchAndStop(start(dir2, System.getProperty("java.class.path"), "-server"), 8802);
  }

  @Test
  void scheduleAndEmsize() throws Exception {
    // Without a file name, -schedule prints its usage to stderr and exits 0. A named file absent
    // from tmp produces no output at all.
    Run usage = run("-schedule");
    assertEquals(0, usage.code);
    assertEquals("FORMAT: -schedule <filename>", usage.err.trim());
    Run named = run("-schedule", "jobs.txt");
    assertEquals("", named.out + named.err);

    assumeFalse(GraphicsEnvironment.isHeadless());
    // The designer must still be running after 8 s, with no exception on stderr. `cleanUp` then
    // kills it.
    Process designer = start(tmp.toFile(), System.getProperty("java.class.path"), "-emsize", "14");
    assertFalse(designer.waitFor(8, TimeUnit.SECONDS), read(new File(tmp.toFile(), "child.err")));
    assertFalse(read(new File(tmp.toFile(), "child.err")).contains("Exception"));
  }
}
