/*
 * End-to-end tests of an image server, driven with raw HTTP text over sockets. start() picks a
 * free port, writes template pages into a temporary folder mapped as "Pages", and launches the
 * server for a 400 by 300 sample frame chart. Each test builds requests through get() or post(),
 * which both go through send(); send() splits the reply into head and body. image() pulls an
 * Images path out of returned HTML, and assertPng() checks the size that PNG bytes declare. The
 * port, properties and chart component are static and shared, so a test that changes the password
 * must put it back.
 */
package com.gp.wcis3D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.api.jsp.MxChartDescription;
import com.gp.api.jsp.MxServerProperties;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.api.swing.MxComponent;
import com.gp.image.server.IcQueryString;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Talks HTTP over a socket to the image server started on a free port; the tests that replace or
 * stop the server run last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImageServerTest {
  private static final Pattern IMAGE = Pattern.compile("(?i)(?:img|embed) src=\"[^\"]*?(/?Images/[^\"]+)\"");
  /**
   * The server reads this name as a query field, a form field and a cookie name carrying the
   * password.
   */
  private static final String PASS = "WCISPASSQADF";

  /**
   * Static, so JUnit creates the folder once for the whole class and the server can serve it for
   * every test.
   */
  @TempDir
  static File pages;
  private static int port;
  private static MxServerProperties properties;
  private static MxComponent target;

  @BeforeAll
  static void start() throws IOException {
    // Port 0 lets the system choose a free port; the socket is closed at once so the server can
    // bind that port.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // Covers a query field, IMAGESERVER macros nested two deep with VRSN innermost, an optional
    // field that is absent, an include, and an unknown keyword.
    write("page.html", "f=<%FIELD name%> n=<%IMAGESERVER a<%IMAGESERVER b<%VRSN%>c%>d%> r=<%?remark%>"
        + " i=[<%INCLUDE inc.html%>] u=<%NOPE%>");
    write("inc.html", "inc <%PATH_INFO%>");
    // The leading password macro makes the server demand the password before it shows the rest of
    // the page.
    write("secret.html", "<%?PASSWORD%>secret page");
    // Placed beside the pages; the password test expects the prompt to carry the password field
    // and the original query.
    try (InputStream login = ImageServerTest.class.getResourceAsStream("/res/html/login.html")) {
      Files.copy(login, new File(pages, "login.html").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    target = new MxComponent(null);
    target.setStyle(new MxFrameChartStyle());
    target.setModel(new MxSampleChartModel(2, 5));
    // These bounds are the size the preview test expects the PNG to declare.
    target.setBounds(0, 0, 400, 300);
    properties = MxServerProperties.newInstance();
    properties.PORT = port;
    // Requests under /Pages/ are served from the temporary folder.
    properties.folders.define("Pages", pages.getPath());
    // the SVG preload needs a script resource the class path may lack, and it only costs time
    ExImageServer.preload = false;
    ExImageServer.isInsideDesigner = false;
    ExImageServer.launch(properties, target);
  }

  @AfterAll
  static void stop() throws IOException {
    ExImageServer.stopServer();
    // Binding the port again fails with an exception if the stopped server still holds it.
    new ServerSocket(port).close();
  }

  @Test
  void previewPagesShowTheSampleChartAsRealImages() throws IOException {
    String[] page = get("/");
    assertTrue(page[1].contains("<title>WebCharts3D Preview (PNG)</title>"), page[1]);
    assertPng(get(image(page[1])), 400, 300);
    String[] flash = get(image(get("/swf")[1]));
    assertTrue(flash[0].contains("Content-Type: application/x-shockwave-flash"), flash[0]);
    // SWF files begin with FWS when uncompressed and with CWS when compressed.
    assertTrue(flash[1].startsWith("FWS") || flash[1].startsWith("CWS"));
  }

  @Test
  void getReturnsTheBytesOfTheChartOfTheQuery() throws IOException {
    assertPng(get("/get.wcis?" + chartQuery(200, 150)), 200, 150);
  }

  @Test
  void tagGivesAnImageMapWhoseImageAndScriptCanBeFetched() throws IOException {
    String tag = get("/tag.wcis?" + chartQuery(220, 160))[1];
    assertTrue(tag.contains("<IMG SRC=\"http://localhost:" + port + "/Images/"), tag);
    assertTrue(tag.contains("<map") || tag.contains("<MAP"), tag);
    assertPng(get(image(tag)), 220, 160);
    String[] script = get("/script.js");
    assertTrue(script[0].contains("Content-Type: application/x-javascript"), script[0]);
    assertTrue(script[1].contains("function xx_set_visible"));
  }

  @Test
  void srcFormAndHomePagesDescribeTheCache() throws IOException {
    String src = get("/src.wcis?width=120&height=90&type=GIF")[1];
    // The reply body is just the image URL; it is served without a leading slash and is fetched
    // below.
    assertTrue(src.matches("http://localhost:" + port + "/Images/\\d+\\.GIF"), src);
    assertTrue(get(src.substring(src.indexOf("/Images/")))[1].startsWith("GIF8"));
    String form = get("/frm.wcis?" + chartQuery(130, 100))[1];
    assertTrue(form.contains("<INPUT name='width' id='width' value='130'>"), form);
    // The chart XML is shown HTML-escaped in the form's text area.
    assertTrue(form.contains("&lt;pieChart&gt;"), form);
    assertPng(get("/" + image(form)), 130, 100);
    String home = get("/def.wcis")[1];
    assertTrue(home.contains("<h3>Image Server " + MxServerProperties.VERSION + "</h3>"), home);
    // The absence of "<%" shows that every macro on the home page was expanded.
    assertTrue(home.contains("<td>Memory</td>") && !home.contains("<%"), home);
  }

  @Test
  void staticPagesExpandNestedMacrosAndMissingOnesGiveTheErrorPage() throws IOException {
    // The query decodes to "<b> x+y": '+' becomes a space and %2B becomes '+', and the field is
    // HTML-escaped when it is written out.
    String page = get("/Pages/page.html?name=%3Cb%3E+x%2By")[1];
    assertEquals("f=&lt;b&gt; x+y n= a b" + MxServerProperties.VERSION + "cd r= i=[inc /Pages/page.html]"
        + " u=UNDEFINED KEYWORD: NOPE", page);
    String[] missing = get("/Pages/missing.html");
    // A missing page still gets status 200, with the reason phrase naming the fault.
    assertTrue(missing[0].startsWith("HTTP/1.1 200 File not found or empty"), missing[0]);
    assertTrue(missing[1].contains("missing.html"), missing[1]);
  }

  @Test
  void passwordPagesAskForThePasswordAndThenLetItThrough() throws IOException {
    String login = get("/Pages/secret.html?go=1")[1];
    assertTrue(login.contains("name=\"" + PASS + "\"") && login.contains("name=\"go\" value=\"1\""), login);
    assertTrue(get("/Pages/secret.html?" + PASS + "=bad")[1].contains("Invalid password"));
    String body = PASS + "=wcis";
    String[] passed = post("/Pages/secret.html", body);
    // Once the password is accepted, the cookie alone admits later requests, even when another
    // cookie comes first.
    assertTrue(passed[0].contains("Set-Cookie: " + PASS + "=wcis; path=/"), passed[0]);
    assertEquals("secret page", passed[1]);
    assertEquals("secret page", send("GET /Pages/secret.html HTTP/1.0\r\nCookie: a=1; " + body + "\r\n\r\n")[1]);
  }

  @Test
  void thePasswordCanBeChangedAndTheOldOneIsThenRefused() throws IOException {
    try {
      assertTrue(post("/pwd.wcis", "opassword=bad&npassword=new&vpassword=new")[1].contains("Invalid password"));
      assertTrue(post("/pwd.wcis", "opassword=wcis&npassword=new&vpassword=new")[1].contains("Password changed."));
      assertTrue(get("/Pages/secret.html?" + PASS + "=wcis")[1].contains("Invalid password"));
      assertEquals("secret page", get("/Pages/secret.html?" + PASS + "=new")[1]);
    } finally {
      // The properties object is shared with the running server, so the old password is restored
      // whatever order the other tests run in.
      properties.password = "wcis";
    }
  }

  @Test
  void aSizeOverTheLargestIsCutToIt() throws IOException {
    // The width is clamped to MAXSIZE and the height is left unchanged.
    assertPng(get("/get.wcis?" + chartQuery(100000, 150)), MxChartDescription.MAXSIZE, 150);
  }

  @Test
  void badRequestsGet400() throws IOException {
    assertTrue(send("GARBAGE\r\n\r\n")[0].startsWith("HTTP/1.1 400 Bad Request"));
    // A header line with no colon also makes the request malformed.
    assertTrue(send("GET /def.wcis HTTP/1.0\r\nno colon\r\n\r\n")[0].startsWith("HTTP/1.1 400 Bad Request"));
    String[] outside = get("/Pages/../../etc/hosts.html");
    assertTrue(outside[0].startsWith("HTTP/1.1 400 Bad Request") && outside[1].contains("non-secure"), outside[1]);
    assertTrue(get("/get.wcis?width=wide")[0].startsWith("HTTP/1.1 400 Bad Request"));
  }

  @Test
  void keepAliveConnectionAnswersRequestsInTurn() throws IOException {
    // Both requests are written at once; Keep-Alive makes the server read the second one from the
    // same connection. The second carries no Keep-Alive, so the server then closes the connection
    // and readAllBytes returns.
    String both = send("GET /Pages/page.html?name=one HTTP/1.1\r\nConnection: Keep-Alive\r\n\r\n"
        + "GET /Pages/page.html?name=two HTTP/1.1\r\n\r\n")[1];
    assertTrue(both.indexOf("f=one") != -1 && both.indexOf("f=one") < both.indexOf("f=two"), both);
  }

  @Test
  void queryStringsDecodeUtf8EscapesAndKeepBadOnes() {
    // Keys keep first-seen order without repeats, and the later "a" overrides the first. A key
    // without '=' maps to "", and malformed escapes such as "%" or "%zz" are kept as written.
    IcQueryString qs = new IcQueryString("?a=1&flag&%C3%A9t%C3%A9=caf%C3%A9+au+lait&pct=50%&bad=%zz&a=%2B2");
    assertEquals("[a, flag, \u00e9t\u00e9, pct, bad]", Collections.list(qs.keys()).toString());
    assertEquals("+2", qs.get("a"));
    assertEquals("", qs.get("flag"));
    assertEquals("caf\u00e9 au lait", qs.get("\u00e9t\u00e9"));
    assertEquals("50%", qs.get("pct"));
    assertEquals("%zz", qs.get("bad"));
  }

  @Test
  @Order(Order.DEFAULT + 1)
  void configurationFoldersReadFromXmlAreServed() throws IOException {
    write("server.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<server PORT=\"" + port + "\"><folders>"
        + "<map key=\"pages\" value=\"" + pages.getPath() + "\"/></folders>"
        + "<mime><map key=\"text/html\" value=\".html\"/></mime></server>\n");
    // Relaunching on the same port puts the folders read from the file into service.
    ExImageServer.launch(MxServerProperties.read(new File(pages, "server.xml").getPath()), target);
    assertTrue(get("/Pages/page.html?name=xml")[1].startsWith("f=xml "));
    // the default folders stay beside the ones of the file
    assertTrue(get("/def.wcis")[1].contains("<h3>Image Server"));
  }

  @Test
  @Order(Order.DEFAULT + 2)
  void aSecondServerOnThePortReplacesTheFirst() throws Exception {
    ExImageServer first = ExImageServer.getDefaultInstance();
    ExImageServer.launch(properties, target);
    // The new launch pauses the first instance's daemon and takes over the port.
    assertTrue(first.daemon.isPaused());
    assertTrue(get("/def.wcis")[0].startsWith("HTTP/1.1 200 OK"));
    ExImageServer.stopServer();
    // a server of another process gets the stop request and frees the port
    final ServerSocket other = new ServerSocket(port);
    final String[] asked = new String[1];
    Thread thread = new Thread() {
      public void run() {
        try (Socket s = other.accept()) {
          asked[0] = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
          other.close();
        } catch (IOException e) {
          asked[0] = e.toString();
        }
      }
    };
    thread.start();
    ExImageServer.launch(properties, target);
    // The time limit keeps the test from hanging if no stop request arrives.
    thread.join(5000);
    assertEquals("GET /stop HTTP/1.0\n\n", asked[0]);
    assertTrue(get("/def.wcis")[0].startsWith("HTTP/1.1 200 OK"));
  }

  @Test
  @Order(Order.DEFAULT + 3)
  void stopFromLoopbackStopsTheServer() throws Exception {
    // The stop request gets no reply at all, so send() returns an empty head.
    assertEquals("", get("/stop")[0]);
    // Stopping is asynchronous; this polls for at most 50 × 100 ms = 5 s.
    for (int i = 0; i < 50 && ExImageServer.isRunning(); i++) {
      Thread.sleep(100);
    }
    assertFalse(ExImageServer.isRunning());
  }

  private static String chartQuery(int width, int height) throws IOException {
    // Sends a pie chart style and a 2 by 3 sample model as URL-encoded XML.
    return "width=" + width + "&height=" + height + "&type=PNG"
        + "&xstl=" + URLEncoder.encode(new MxPieChartStyle().toXML("UTF-8", false), "UTF-8")
        + "&xcnt=" + URLEncoder.encode(new MxSampleChartModel(2, 3).toXML("UTF-8"), "UTF-8");
  }

  private static String image(String html) {
    Matcher m = IMAGE.matcher(html);
    assertTrue(m.find(), html);
    return m.group(1);
  }

  private static void assertPng(String[] response, int width, int height) {
    assertTrue(response[0].contains("Content-Type: image/png"), response[0]);
    // Decoded as ISO-8859-1, byte 0x89 becomes U+0089.
    assertTrue(response[1].startsWith("\u0089PNG"));
    ByteBuffer header = ByteBuffer.wrap(response[1].getBytes(StandardCharsets.ISO_8859_1));
    // In PNG, the 8-byte signature, the 4-byte chunk length and "IHDR" put the width at offset 16
    // and the height at 20. ByteBuffer reads them big-endian, as PNG stores them.
    assertEquals(width, header.getInt(16));
    assertEquals(height, header.getInt(20));
  }

  private static String[] post(String path, String body) throws IOException {
    return send("POST " + path + " HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
        + "Content-Length: " + body.length() + "\r\n\r\n" + body);
  }

  private static String[] get(String path) throws IOException {
    // HTTP/1.0 makes the server close the connection after one reply, which ends readAllBytes.
    return send("GET " + path + " HTTP/1.0\r\nHost: localhost:" + port + "\r\n\r\n");
  }

  /** The head and body of the reply, as ISO-8859-1 text so the bytes of an image are kept */
  private static String[] send(String request) throws IOException {
    try (Socket s = new Socket("localhost", port)) {
      // A read with no reply fails after 30 s instead of blocking the test forever.
      s.setSoTimeout(30000);
      s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
      String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
      // The first blank line separates head from body; a reply without one is returned whole as
      // the head.
      int end = reply.indexOf("\r\n\r\n");
      return end == -1 ? new String[] {reply, ""} : new String[] {reply.substring(0, end), reply.substring(end + 4)};
    }
  }

  private static void write(String name, String text) throws IOException {
    // Pages are written as UTF-8 bytes in the temporary folder.
    Files.write(new File(pages, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}
