/*
 * Starts an embedded Jetty server on a free port that serves the example web application, then
 * fetches its pages with one shared HttpClient that keeps cookies. Each page must carry an image
 * tag whose URL answers with a 400 by 300 PNG, and the JSP pages also need an image map and a
 * script. start() must set the static server and base URL before any test runs, and stop() ends
 * the server after all of them. Two tests use no HTTP: one reads an image from the legacy
 * component's file cache in a temporary directory, the other writes cached image bytes through a
 * JSP writer over a proxied response. The JSF test also posts its form back with the view state it
 * found on the page.
 */
package com.gp.api.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import com.gp.image.ExServerComponent;
import com.gp.image.server.IcDescription;

import org.apache.jasper.runtime.JspWriterImpl;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the example web application (example/web) in Jetty 9.4 with Jasper and Mojarra and
 * requests its JSP, legacy and JSF pages over HTTP.
 */
public class WebHostsTest {
  /**
   * Shared by every test; it is created in start() and stopped in stop().
   */
  private static Server server;
  /**
   * Root URL holding the port Jetty picked. It ends in a slash, so page paths are appended
   * directly.
   */
  private static String base;
  /**
   * The CookieManager sends the session cookie from the JSF page's GET along with the later POST
   * of its form.
   */
  private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the operating system choose a free port, which is read back from the first
    // connector once the server has started.
    server = new Server(0);
    // The example/web folder is resolved against the working directory and served at the context
    // root.
    WebAppContext context = new WebAppContext("example/web", "/");
    // TLDs of the JSF jar and the JSF registration of the project's META-INF come from the class path
    context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/javax\\.faces-[^/]*\\.jar$|.*/classes/?$");
    // Registers the Jasper initializer as a container initializer so that JSP pages can be
    // compiled.
    context.setAttribute("org.eclipse.jetty.containerInitializers",
      Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
    // The starter is added as a managed bean, so it runs the registered initializers when the
    // context starts.
    context.addBean(new ServletContainerInitializersStarter(context), true);
    server.setHandler(context);
    server.start();
    // getLocalPort gives the chosen port only after start(), which is why base is built here.
    base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/";
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  @Test
  void jspPage() throws Exception {
    // The images of index.jsp are served through getimage.jsp, and its script.js comes from the
    // same path.
    checkImagePage(get("index.jsp"), "getimage.jsp?image=");
  }

  @Test
  void legacyPage() throws Exception {
    checkImagePage(get("legacy.jsp"), "getlegacyimage.jsp?image=");
  }

  @Test
  void legacyFileCacheServesItsImage(@TempDir Path root) throws Exception {
    // SAVE and the Root entry of vdTable are set before init(); the Root entry points the cache at
    // the temporary directory.
    ExServerComponent legacy = new ExServerComponent();
    legacy.SAVE = 0;
    legacy.vdTable.define("Root", root.toString());
    legacy.init();
    IcDescription icd = legacy.newImageSpec();
    icd.getDescription().style = "<pieChart/>";
    // The SRC value of the generated tag is the key for getCachedBytes, and the bytes stored under
    // it must decode as an image.
    String src = find(legacy.getImageTag(icd, ""), "<IMG SRC=\"([^\"]+)\"");
    assertNotNull(ImageIO.read(new ByteArrayInputStream(legacy.getCachedBytes(src))));
  }

  @Test
  void imageBytesThroughTheWriterOfABusyPageStayIntact() throws Exception {
    // The image id is taken from the SRC of a tag built for a default image spec.
    MxServerComponent component = new MxServerComponent(MxServerProperties.newInstance());
    String id = find(component.getImageTag(component.newImageSpec(), ""), "<IMG SRC=\"([^\"]+)\"");
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // ISO-8859-1 turns each character from 0 to 255 into the same single byte, so image bytes
    // written as characters can be read back unchanged.
    PrintWriter writer = new PrintWriter(new OutputStreamWriter(body, StandardCharsets.ISO_8859_1));
    // the page's writer is in use, so the response gives no output stream
    HttpServletResponse response = (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
        // The proxy behaves like a response whose writer is already taken: getOutputStream throws,
        // getWriter returns the byte-backed writer, boolean methods return false and every other
        // method returns null.
        if (method.getName().equals("getOutputStream")) throw new IllegalStateException("writer in use");
        return method.getName().equals("getWriter") ? writer : method.getReturnType() == boolean.class ? false : null;
      });
    // A JspWriterImpl with an 8192-character buffer and autoflush on sits between the component
    // and the response; if the bytes decode as an image, they came through that path intact.
    component.writeCachedBytesTo(id, new JspWriterImpl(response, 8192, true), response);
    assertNotNull(ImageIO.read(new ByteArrayInputStream(body.toByteArray())));
  }

  @Test
  void jsfPage() throws Exception {
    String page = get("chart.faces");
    // The JSF page must render the three hidden fields that a data point's script fills in.
    assertTrue(page.contains("name=\"form:chart_value\""), page);
    assertTrue(page.contains("name=\"form:chart_row\""), page);
    assertTrue(page.contains("name=\"form:chart_col\""), page);
    checkImage(page, "getimage.jsp?image=");
    // the onclick script of a data point fills the hidden fields and submits the form
    assertTrue(page.contains("['form:chart_value'].value='selected'"), page);
    // The view state is taken from the page and URL-encoded, since it may hold characters that are
    // reserved in a form body.
    String state = find(page, "name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"");
    // Form body with ':' encoded as %3A, posting the value "selected" for row 1 and column 2; the
    // answer page must echo "Clicked row 1, column 2".
    String form = "form=form&form%3Achart_value=selected&form%3Achart_row=1&form%3Achart_col=2"
      + "&javax.faces.ViewState=" + URLEncoder.encode(state, "UTF-8");
    // The raw HttpResponse type makes body() an Object, so it is turned into a String with
    // toString().
    HttpResponse response = client.send(HttpRequest.newBuilder(URI.create(base + "chart.faces"))
      .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
      HttpResponse.BodyHandlers.ofString());
    assertEquals(200, response.statusCode());
    assertTrue(response.body().toString().contains("Clicked row 1, column 2"), response.body().toString());
  }

  /**
   * Adds the image map and the script to what checkImage already requires.
   */
  private static void checkImagePage(String page, String docbase) throws Exception {
    checkImage(page, docbase);
    assertTrue(page.contains("<MAP name='"), page);
    assertTrue(page.contains("<AREA shape="), page);
    // With the docbase "getimage.jsp?image=", this requests "getimage.jsp?image=script.js".
    String script = get(docbase + "script.js");
    assertTrue(script.contains("function"), script);
  }

  private static void checkImage(String page, String docbase) throws Exception {
    // Pattern.quote is needed because the docbase contains '?' and '.', which are regex
    // metacharacters; the group captures the relative URL starting at the docbase.
    String src = find(page, "<IMG SRC=\"(" + Pattern.quote(docbase) + "[^\"]+)\"");
    HttpResponse response = client.send(HttpRequest.newBuilder(URI.create(base + src)).build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, response.statusCode());
    // orElse(null) turns a missing header into a failed comparison instead of an exception.
    assertEquals("image/png", response.headers().firstValue("Content-Type").orElse(null));
    BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[])response.body()));
    assertNotNull(image, src);
    assertEquals(400, image.getWidth());
    assertEquals(300, image.getHeight());
  }

  private static String get(String path) throws Exception {
    HttpResponse response = client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    // The response body is added to the failure message, so a server error page shows up in the
    // report.
    assertEquals(200, response.statusCode(), path + ": " + response.body());
    return response.body().toString();
  }

  /**
   * Returns the first capture group of the first match, and fails the test when the pattern does
   * not match at all.
   */
  private static String find(String text, String regex) {
    Matcher m = Pattern.compile(regex).matcher(text);
    assertTrue(m.find(), regex + " in " + text);
    return m.group(1);
  }
}
