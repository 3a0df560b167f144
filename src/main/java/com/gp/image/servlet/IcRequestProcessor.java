/*
 * Serves one image-server HTTP request: send() routes it to a cached image, to a named ".wcis"
 * command invoked by reflection, to an extension-less chart preview, or to a static resource.
 * Commands and HTML pages build or load markup and pass it through expand(), which replaces <% %>
 * macros by calling subst() with values from the server, the request and freshly rendered chart
 * images. Password-gated paths call verifypwd(), which tries a cookie and then a form field, and
 * sends a login page itself when both fail. Failures become HTML error pages through the warning
 * overloads, which set the response status before sending. The server, request and response are
 * held per instance; the command table is static and built on first use.
 */
package com.gp.image.servlet;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxChartDescription;
import com.gp.api.jsp.MxServerProperties;
import com.gp.client.MxWidget;
import com.gp.image.server.IcHashtable;
import com.gp.image.server.IcImageServer;
import com.gp.image.server.IcResourceLocator;
import com.gp.image.server.cache.IcImage;
import com.gp.image.servlet.impl.IcGPServletResponse;
import com.gp.wcis3D.ExImageServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Each instance is bound to one request/response pair through its final fields, so handlers read
 * input from rqst and write their reply through response.
 */
public class IcRequestProcessor
{
   protected final IcImageServer       server;
   protected final IcServletRequest    rqst;
   protected final IcServletResponse   response;
   //
   public IcRequestProcessor(IcImageServer server, IcServletRequest rqst, IcServletResponse response)
   {
      this.server   = server;
      this.rqst     = rqst;
      this.response = response;
   }
   public IcServletRequest getRequest()
   {
      return rqst;
   }
   public IcServletResponse getResponse()
   {
      return response;
   }
   public void send()
   throws IOException
   {
      // Image-cache names and script.js are looked up in the image cache by the request name
      // without its slash; _rname() guarantees a leading '/', so substring(1) removes exactly that
      // character. Any other name is first offered to sendCmnd(), and is served as a file only
      // when that returns false.
      if (server.properties.folders.isImageCache(rqst.getName()) || rqst.getName().equals("script.js"))
         sendImage(server.getImage(_rname().substring(1)));
      else if (!sendCmnd())
         sendFile();
   }
   public void sendFile()
   throws IOException
   {
      // favicon.ico is served from a fixed bundled icon with a fixed type. Any other name resolves
      // against the request path, and its MIME type is looked up from the lower-cased locator
      // text, so "A.PNG" is matched as "a.png".
      boolean           icon    = rqst.getName().equals("favicon.ico");
      IcResourceLocator source  = icon ? server.properties.folders.getResourcePath("/wcis.res/com/gp/icon16.ico") : getResource();
      String            type    = icon ? "image/x-icon" : server.properties.mime.getType(source.toString().toLowerCase());
      //
      try
      {
         // A null type means the name has no MIME mapping; code 200 renders the "Invalid MIME
         // type" page.
         if (type == null)
            warning(200, "GET "+source);
         else if(type.equals("text/html"))
         {
            String html = source.getContents();
            //
            // Pages containing the PASSWORD macro are sent only after the password is verified
            //
            if (html.indexOf("<%?PASSWORD%>") == -1 || verifypwd())
               response.send("text/html", expand(html));
         }
         else if (type.equals("application/octet-stream") && response instanceof IcGPServletResponse)
            response.send(null, source);
         else
            response.send(type, source);
      }
      catch(FileNotFoundException e)
      {
         // Code 201 is shown as "File not found or empty" but sent with status 200 by warning().
         warning(201, source.toString());
      }
      catch(RuntimeException e)
      {
         // Any unchecked failure while reading or sending becomes a 400 page carrying its stack
         // trace.
         warning(400, e);
      }
   }
   public final void sendImage(IcImage cimg)
   throws IOException
   {
      // The content type comes from the image guid, so an image whose guid maps to no MIME type is
      // never streamed; it gets the error page and is still freed below.
      String ctype         = server.properties.mime.getType(cimg.guid);
      //
      if (ctype == null)
      {
         // An IOException while sending the error page is swallowed here so that the free() call
         // after the branch still runs.
         try { warning(200, "GET "+cimg.guid); } catch(IOException e) {}
      }
      else
      {
         // Headers are set before the output stream is taken, since the length and expiry must
         // precede the body.
         response.setContentType(ctype);
         response.setContentLength((int)cimg.length());
         //
         if (cimg.no_cache)
            response.setExpires();
         //
         IcOutputStream out = response.getOutputStream();
         //
         // File images are streamed unless the whole image has to be sent at once
         if (cimg.isFileImage() && !bSendAtOnce)
            out.putByteStream(cimg.getByteStream());
         else
            out.putBytes(cimg.getBytes());
      }
      //
      cimg.free();
   }
   /**
    * Public and per instance; a caller must set it to false before sendImage() for file images to
    * be streamed instead of loaded whole.
    */
   public boolean bSendAtOnce = true;
   //
   // COMMAND FACILLITIES
   //
   public void doCmd()
   throws IOException
   {
      // A failed check has already sent the login page, so the command is not run. The do
      // parameter is read without a null check and must be present.
      if (!verifypwd())
         return;
      //
      String  cmd = rqst.get("do");
      String go = rqst.get("go");
      //
      if (cmd.equalsIgnoreCase("clscache"))
      {
         // clscache empties the whole image cache, then hands the go parameter to metaeqiv(); any
         // other command gets a 400 page.
         server.cache.destroy();
         //
         metaeqiv(go);
      }
      else
      {
         warning(400, "Unknown command: "+cmd);
      }
   }

   /**
    * Empty arrays used both to look up the zero-argument handlers and to invoke them.
    */
   private final static Object[] cmdsargs = new Object[0];
   private final static Class [] cmdsclss = new Class[0];
   /**
    * Static, so the name-to-Method table is shared by all processors and built once by the first
    * initcmds() call.
    */
   private static Hashtable      cmds;
   /**
    * Builds the table only while cmds is null. Lookup uses getClass(), and Method.invoke
    * dispatches virtually, so a subclass overriding a handler still has its version run.
    */
   private void initcmds()
   {
      if (cmds == null)
      {
         try
         {
            cmds = new Hashtable();
            // Keys are bare file names; sendCmnd() strips the path first, so "/x/get.wcis" and
            // "get.wcis" both reach doGet().
            cmds.put("get.wcis", getClass().getMethod("doGet", cmdsclss));
            cmds.put("tag.wcis", getClass().getMethod("doTag", cmdsclss));
            cmds.put("src.wcis", getClass().getMethod("doSrc", cmdsclss));
            cmds.put("cmd.wcis", getClass().getMethod("doCmd", cmdsclss));
            cmds.put("pwd.wcis", getClass().getMethod("doPwd", cmdsclss));
            cmds.put("def.wcis", getClass().getMethod("doDef", cmdsclss));
            cmds.put("dbg.wcis", getClass().getMethod("doDbg", cmdsclss));
            cmds.put("frm.wcis", getClass().getMethod("doFrm", cmdsclss));
         }
         catch (NoSuchMethodException e)
         {
            // Every listed handler must stay public and take no arguments, or getMethod fails and
            // the error surfaces as an unchecked exception out of send().
            throw new RuntimeException("Method not found internal error: "+e.getMessage());
         }
      }
   }
   protected boolean sendCmnd()
   throws IOException
   {
      // Only the last path segment is matched: "/charts/png" becomes "png", which has no dot and
      // so renders the preview in that format. An empty name also has no dot and gives a PNG
      // preview. False is returned only for a dotted name missing from the table, which send()
      // then serves as a file.
      initcmds();
      String rname    = rqst.getName();
      int   extindex = rname.lastIndexOf('/');
      //
      if (extindex != -1)
         rname = rname.substring(extindex+1);
      //
      if (rname.indexOf('.') == -1)
      {
         //
         // a name without extension shows the default chart in that format
         //
         doDefault(rname);
         //
         return true;
      }
      else if (!cmds.containsKey(rname))
         return false;
      //
      try
      {
         ((Method)cmds.get(rname)).invoke(this, cmdsargs);
      }
      catch (IllegalAccessException e)
      {
      }
      catch (InvocationTargetException e)
      {
         // Unwraps handler failures so IOException and RuntimeException propagate as the handler
         // threw them; any other target, such as an Error, is not rethrown and true is still
         // returned.
         if (e.getTargetException() instanceof IOException)
            throw (IOException)e.getTargetException();
         else if (e.getTargetException() instanceof RuntimeException)
            throw (RuntimeException)e.getTargetException();
      }
      //
      return true;
   }
   //
   public void doFrm()
   throws IOException
   {
      // The spec is built from request fields, so the form shows the values just submitted. The
      // form has no action attribute, so submitting posts back to the same URL and re-enters this
      // handler with the edited fields.
      MxChartDescription spec = rqst.newImageSpec(server.properties);
      StringBuffer html = new StringBuffer();
      //
      html.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
      html.append("<title>").append("WebCharts3D Debugger").append("</title>");
      html.append("</head>\n<body>\n");
      html.append("<table cellspacing=0 style='font-family: Verdana, Sans-Serif, Helvetica, Arial;  font-size: 13px;  BORDER-TOP: black 1px solid; BORDER-BOTTOM: black 1px solid;'width='100%' cellpadding=0><tr><td width=10><img src=\"/wcis.res/com/gp/logo.gif\"></td>");
      html.append("<td width=10 bgcolor='#f3f8f6'>&nbsp;</td><td bgcolor='#f3f8f6'><b>").append("WebCharts3D ")
          .append(MxResourceRepository.formatLocalString("%Splash.Version","%",MxResourceRepository.getResourceAsString("version")))
          .append("</b><br></td></tr></table>");
      html.append("<TABLE><TR><TD><FORM name='CHART' id='CHART' method='POST'>");
      //
      html.append("<p>Width:<INPUT name='width' id='width' value='").append(spec.width).append("'>");
      html.append("<p>Height:<INPUT name='height' id='height' value='").append(spec.height).append("'>");
      html.append("<p>Xml Style:<br><TEXTAREA id='xstl' name='xstl'>").append(escape(spec.style)).append("</TEXTAREA>");
      html.append("<p>Xml Style:<br><TEXTAREA id='xcnt' name='xcnt'>").append(escape(spec.model)).append("</TEXTAREA>");
      html.append("<p><INPUT type=\"submit\" >");
      html.append("</FORM></TD><TD>");
      //
      IcImage cimg = null;
      try
      {
          // A render failure discards the form built so far and sends only the 202 error page.
          cimg = server.getImage(spec);
      }
      catch (Exception e)
      {
         warning(202, e);
         return;
      }
      //
      html.append(cimg.getImageTag("", ""));
      //
      html.append("</TD></TR></TABLE>");
      //
      response.send("text/html", html.toString().getBytes("UTF-8"));
   }
   /**
    * Replaces only '<' and '>', enough to keep XML text from closing the TEXTAREA; '&' and quotes
    * pass through. For example "a<b>" becomes "a&lt;b&gt;". A null source throws when its length
    * is read.
    */
   private static String escape(String source)
   {
      StringBuffer dsrc = new StringBuffer();
      //
      for (int i = 0; i < source.length(); i++)
         switch (source.charAt(i))
         {
            case '<':
               dsrc.append("&lt;");
               break;
            case '>':
               dsrc.append("&gt;");
               break;
            default:
               dsrc.append(source.charAt(i));
         }
      //
      return dsrc.toString();
   }
   //
   // Sends a preview page of the default chart rendered in the given format
   //
   public void doDefault(String extension)
   throws IOException
   {
      // Size, style XML and model XML are taken from the widget held by ExImageServer.target; a
      // widget with no model contributes an empty model.
      MxChartDescription spec = new MxChartDescription(server.properties);
      MxWidget widget = ExImageServer.target.getWidget();

      spec.width  = ExImageServer.target.getWidth();
      spec.height = ExImageServer.target.getHeight();
      spec.style  = widget.style.toXML("UTF-8", false);
      spec.model  = widget.getModel() == null ? "" : widget.getModel().toXML("UTF-8");

      // The extension is used as the type unchanged, so "gif" stays lower case; only an empty
      // extension falls back to PNG.
      spec.type   = extension.length() == 0 ? "PNG" : extension;

      // Taken before rendering, so the reported time covers getImage() and the page header built
      // before it is printed.
      long stime = System.currentTimeMillis();
      //
      IcImage cimg  = null;
      try
      {
         cimg = server.getImage(spec);
      }
      catch(Exception e)
      {
         warning(202, e);
         return;
      }
      //
      StringBuffer html = new StringBuffer();
      String suffix = "";
      //
      html.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
      html.append("<title>").append(MxResourceRepository.formatLocalString("%Server.Title", "WebCharts3D Preview (%)",cimg.type)).append("</title>");
      html.append("</head>\n<body>\n");
      html.append("<table cellspacing=0 style='font-family: Verdana, Sans-Serif, Helvetica, Arial;  font-size: 13px;  BORDER-TOP: black 1px solid; BORDER-BOTTOM: black 1px solid;'width='100%' cellpadding=0><tr><td width=10><img src=\"/wcis.res/com/gp/logo.gif\"></td>");
      html.append("<td width=10 bgcolor='#f3f8f6'>&nbsp;</td><td bgcolor='#f3f8f6'><b>").append("WebCharts3D ")
          .append(MxResourceRepository.formatLocalString("%Splash.Version","%",MxResourceRepository.getResourceAsString("version")))
          .append("</b><br>");
      html.append("<small>");
      html.append(MxResourceRepository.getLocalString("%Server.ChartSize", "Chart size:")).append(' ').append(cimg.length()).append("<br>");
      html.append(MxResourceRepository.getLocalString("%Server.TimeTaken", "Time taken:")).append(' ').append(System.currentTimeMillis()-stime).append(' ').append(MxResourceRepository.getLocalString("%Server.msec", "msec"));
      //
      if (cimg.framesWritten != 0)
      {
         // durat is the movie length in tenths of a second using integer division: 25 frames at 10
         // fps gives 10*25/10 = 25, shown as "2" plus ".5" = "2.5"; 30 frames gives 30, shown as
         // "3". getFrameRate() must be non-zero whenever frames were written.
         int durat = 10*cimg.framesWritten/widget.style.getFrameRate();
         //
         suffix = Integer.toString(durat/10);
         //
         if (durat%10 != 0)
            suffix = suffix+"."+durat%10;
         //
         html.append("<br>");
         html.append(MxResourceRepository.getLocalString("%Server.FramesWritten", "Frames written: "));
         html.append(cimg.framesWritten);
         html.append(" @ ").append(widget.style.getFrameRate()).append(MxResourceRepository.getLocalString("%Server.FramesPerSecond", " fps"));
         html.append("&nbsp;&nbsp;&nbsp;&nbsp;");
         // The singular label is chosen only when durat is exactly 10, meaning a duration of
         // exactly one second.
         html.append(MxResourceRepository.getLocalString("%Server.MovieDuration", "Movie duration: ")).append(suffix).append(MxResourceRepository.getLocalString("%Server.Seconds",durat == 10 ? " second" : " seconds"));
      }
      //
      html.append("</small></td></tr></table>\n");
      html.append("\n<p>&nbsp;</p>\n<!----------------------------------------------- Generated tags  ------------------------------------------->\n<center>\n");
      // The generated tag sits between two marker comments in the page source.
      html.append(cimg.getImageTag(hostname(), ""));
      html.append("\n<!---------------------------------------------------------------------------------------------------------->\n</center>\n");
      html.append("<p>&nbsp;</p><center><small>");
      //
      List formats = MxResourceRepository.getAvailableFormats();
      //
      for (int i = 0; i < formats.size(); i++)
         if (!"wbmp".equalsIgnoreCase(formats.get(i).toString()))
            html.append("<a href='").append(formats.get(i).toString().toLowerCase()).append("'>")
                .append(formats.get(i).toString().toUpperCase()).append("</a>&nbsp;&nbsp;");
      //
      html.append("</small></center>");
      //
      html.append("\n</body></html>");
      //
      response.setExpires();
      response.send("text/html", html.toString().getBytes("UTF-8"));
   }
   //
   // Showing an image
   //
   public void doGet()
   throws IOException
   {
      // A missing or empty image parameter renders a chart from the request fields; otherwise a
      // cached image is fetched by name. Unlike build() and doFrm(), no exception is caught here,
      // so a failing render propagates out of the handler.
      String imgname = rqst.get("image");
      IcImage cimg   = imgname == null || imgname.length() <= 0 ? server.getImage(rqst.newImageSpec(server.properties)) : server.getImage(imgname);
      //
      sendImage(cimg);
   }
   //
   public void doTag()
   throws IOException
   {
      build(false);
   }
   public void doSrc()
   throws IOException
   {
      build(true);
   }
   /**
    * Shared by doTag() and doSrc(); src selects getImageSrc() over getImageTag(). The reply is
    * marked to expire and encoded with the platform default charset, unlike the UTF-8 pages.
    */
   private void build(boolean src)
   throws IOException
   {
      MxChartDescription spec = rqst.newImageSpec(server.properties);
      IcImage cimg   = null;
      //
      try
      {
          cimg = server.getImage(spec);
      }
      catch (Exception e)
      {
         // A render failure sends the 202 page and skips the reply.
         warning(202, e);
         return;
      }
      //
      String html = src ? cimg.getImageSrc(hostname()) : cimg.getImageTag(hostname(),"");
      //
      response.setExpires();
      response.send("text/html", html.getBytes());
   }
   //
   // HOME PAGE HANDLE;
   //
   public static String HOME="wcis.html";
   public final void doDef()
   throws IOException
   {
      // The home page is resolved by its own name, not relative to the request path, and is gated
      // by the PASSWORD macro exactly as in sendFile().
      String html = server.properties.folders.getResourcePath(HOME).getContents();
      //
      // Pages containing the PASSWORD macro are sent only after the password is verified
      //
      if (html.indexOf("<%?PASSWORD%>") == -1 || verifypwd())
         response.send("text/html", expand(html));
   }
   //
   // PASWORD MANAGEMENT FACILLITIES
   //
   public void doPwd()
   throws IOException
   {
      // All outcomes re-render changepwd.html with a status in the MESSAGE macro. The old password
      // is checked first, so a missing opassword always gives "Invalid password"; when no password
      // is set, an empty old password passes.
      String opwd = rqst.get("opassword");
      String npwd = rqst.get("npassword");
      String vpwd = rqst.get("vpassword");
      //
      if (opwd == null || !checkpwd(opwd))
      {
         String html = getResource("changepwd.html").getContents();
         response.send("text/html", expand(html,"Invalid password"));
      }
      else if (npwd == null || vpwd == null || !npwd.equals(vpwd))
      {
         String html = getResource("changepwd.html").getContents();
         response.send("text/html", expand(html,"New passwords do not match."));
      }
      else
      {
         // Only the in-memory property changes. An empty new password puts checkpwd() into the
         // no-password mode, where only missing or empty passwords are accepted.
         server.properties.password = npwd;
         String html = getResource("changepwd.html").getContents();
         response.send("text/html", expand(html,"Password changed."));
      }
   }
   //
   // Debugger
   //
   public void doDbg()
   throws IOException
   {
   }
   //
   // Cookie and form field name carrying the password
   //
   public final static String WCISPASSWORD = "WCISPASSQADF";
   //
   public final boolean verifypwd()
   throws IOException
   {
      // The cookie is tried first; if it fails, the form field is tried and, when it matches,
      // stored as the cookie so later requests pass on the cookie alone. When both fail,
      // login.html is sent, with no message if no password was submitted and "Invalid password"
      // otherwise, and the caller must send nothing more.
      if (!checkpwd(rqst.getCookie(WCISPASSWORD)))
      {
         String pwd = rqst.get(WCISPASSWORD);
         //
         if (!checkpwd(pwd))
         {
            String html = getResource("login.html").getContents();
            response.send("text/html", expand(html, pwd == null || pwd.length() == 0 ? "" : "Invalid password"));
            return false;
         }
         else
            response.setCookie(WCISPASSWORD, pwd);
      }
      //
      return true;
   }
   private final boolean checkpwd(String pwd)
   {
      // With no server password, only a null or empty candidate passes; otherwise the match is
      // exact and case-sensitive. For server password "abc", "abc" passes while "ABC" and null
      // fail.
      String mpwd = server.properties.password;
      //
      return mpwd == null || mpwd.length() == 0 ? pwd == null || pwd.length() == 0 : pwd != null && pwd.equals(mpwd);
   }
   public void warning(int errno, Throwable t)
   throws IOException
   {
      // The full stack trace becomes the message; the string overload turns its newlines into <br>
      // line breaks.
      StringWriter sw = new StringWriter();
      PrintWriter  w  = new PrintWriter(sw);
      //
      t.printStackTrace(w);
      w.flush();
      //
      warning(errno, sw.toString());
   }
   public void warning(int errno, String message)
   throws IOException
   {
      // Codes 201, 202 and 401 get their text but are sent with status 200; unknown codes keep
      // their number with "Unknown Error". For example, warning(201, "x") sends status 200 with
      // the title "Error 200 File not found or empty".
      String errstr = "Unknown Error";
      //
      switch (errno)
      {
         case 400:
            errstr = "Bad Request";
            break;
         case 404:
            errstr = "Object Not Found";
            break;
         case 201:
            errstr = "File not found or empty";
            errno  = 200;
            break;
         case 202:
            errstr = "Internal Error";
            errno  = 200;
            break;
         case 401:
            errstr = "Unsupported on HTTP port";
            errno  = 200;
            break;
         case 501:
            errstr = "Not Supported - File outside of WCIS area!";
            break;
         case 200:
            errstr = "Invalid MIME type";
            break;
      }
      //
      StringBuffer buf = new StringBuffer();
      //
      for (int i = 0; i < message.length(); i++)
         switch (message.charAt(i))
         {
            case '<':
               buf.append("&lt;");
               break;
            case '>':
               buf.append("&gt;");
               break;
            case '\n':
                buf.append("<br>");
                break;
            default:
                buf.append(message.charAt(i));
         }
      //
      StringBuffer html = new StringBuffer();
      //
      html.append("<html><head><style>BODY{font-family:Verdana, Arial; size:10pt</style>" +
                  "<title>Error "+errno+" "+errstr+"</title></head><body>");
      //
      html.append("<TABLE WIDTH=400><TR><TD WIDTH=400>\n");
      //
      html.append("<h2>"+errno+" "+errstr+"</h2>\n");
      html.append("<p><small>WebCharts Image Server could not complete your request\n<br> ");
      html.append(buf.toString());
      html.append(getCopyrightNotice());
      html.append("</TD></TR></TABLE>");
      //
      html.append("</body></html>");
      //
      response.setStatus(errno, errstr);
      response.send("text/html", html.toString().getBytes());
   }
   public final void warning(Exception e)
   throws IOException
   {
      // Strips the RuntimeException class name from toString(), so "java.lang.RuntimeException:
      // bad size" becomes ": bad size"; other exception types keep their full name.
      String se = "java.lang.RuntimeException";
      String sn = e.toString();
      //
      if (sn.startsWith(se))
         sn = sn.substring(se.length());
      //
      warning
      (
         202,
         " Exception <b>"+
         sn+
         "</b> was raised by the server"
      );
   }
   //
   protected String getCopyrightNotice()
   {
      // The closing year is formatted from the current date on every call.
      return "<p><hr width=400><ADDRESS><small>Copyright \u00a9 1998-"+(new SimpleDateFormat("yyyy")).format(new Date())+" Acme Charting Ltd.</small></ADDRESS></p>";
   }
   //
   // Expansion facilities.
   //
   public String expand(String source)
   throws IOException
   {
      // Passes an empty message, so a MESSAGE macro in the source adds no text.
      return expand(source,"");
   }

   public String expand(String source, String message)
   throws IOException
   {
      // Text outside macros is copied character by character; each "<%...%>" span is replaced by
      // subst() of its key.
      StringBuffer txt = new StringBuffer();
      int i = 0;
      //
      while (i < source.length())
      {
         // <% %>
         if
         (
            (i != source.length()-1)      &&
            (source.charAt(i  ) == '<')   &&
            (source.charAt(i+1) == '%')
         )
         {
            i += 2;
            StringBuffer key = new StringBuffer();
            // depth counts nested "<%" so inner macros stay inside the key. Because of
            // short-circuit evaluation, --depth runs only at a "%>" pair. For "<%WEBCHARTS3D
            // <%VRSN%>%>", the inner "%>" lowers depth to 1 and is kept, the outer one reaches 0
            // and stops, giving the key "WEBCHARTS3D <%VRSN%>", which subst() expands again.
            int depth = 1;
            //
            while (i < source.length()-1 && (source.charAt(i) != '%' || source.charAt(i+1) != '>' || --depth != 0))
            {
               if (source.charAt(i) == '<' && source.charAt(i+1) == '%')
                  ++depth;
               //
               key.append(source.charAt(i++));
            }
            // Skips the closing "%>". In an unterminated macro the scan stops at the final
            // character, which is skipped rather than added: "<%AB" yields the key "A".
            if (source.charAt(i) == '%')
               i += 2;
            else
               ++i;
            //
            txt.append(subst(key.toString(), message));
         }
         else
            txt.append(source.charAt(i++));
      }
      //
      return txt.toString();
   }
   //
   // Resolves the key of a single <% %> macro
   //
   protected String subst(String key, String message)
   throws IOException
   {
      // Keys starting with '?' are remarks, which is how "<%?PASSWORD%>" marks a gated page
      // without printing anything. Exact keys and prefix keys are mixed, so order matters: CHARTEX
      // must be tested before CHART, which is its prefix. HOST, PATH_INFO and FIELD values pass
      // through htmlText(); MESSAGE, QSFORM and LIST are inserted as they are. Unknown keys show a
      // visible marker in the page.
      if (key.length() == 0 || key.charAt(0) == '?') // Empty key or simple remark
         return "";
      //
      if (key.equals("CIMG"))
         return Integer.toString(server.getImageCount());
      else if (key.equals("CSZE"))
         return Long.toString(server.getMemorySize()/1024)+"K";
      else if (key.equals("RQST"))
         return Long.toString(IcServletRequest.request_count);
      else if (key.equals("MESSAGE"))
         return message;
      else if (key.equals("HOST"))
         return htmlText(rqst.getHeader("host"));
      else if (key.equals("COPY"))
         return getCopyrightNotice();
      else if (key.equals("PASS"))
         return WCISPASSWORD;
      else if (key.equals("LIST"))
         return server.cache.getHTML();
      else if (key.equals("VRSN"))
         return MxServerProperties.VERSION;
      else if (key.startsWith("IMAGESERVER"))
         return "";
      else if (key.startsWith("WEBCHARTS3D"))
         return expand(key.substring(11).trim());
      else if (key.equals("MINTIMEOUT"))
         return IcHashtable.formatTimePeriod(server.properties.minTimeout);
      else if (key.equals("MAXTIMEOUT"))
         return IcHashtable.formatTimePeriod(server.properties.maxTimeout);
      else if (key.equals("REFRESH"))
         return IcHashtable.formatTimePeriod(server.properties.gcInterval);
      else if (key.equals("STORAGE"))
         return server.properties.cache.toString();
      else if (key.equals("MEMORY"))
         return Long.toString(Runtime.getRuntime().totalMemory()/1024)+"K";
      else if (key.equals("QSFORM"))
         return rqst.asFormFields();
      else if (key.equals("YEAR"))
         return (new SimpleDateFormat("yyyy")).format(new Date());
      else if (key.startsWith("HREF"))
         return rqst.metaeqiv(key.substring(4).trim());
      else if (key.equals("IMAGES_FREE"))
         return Integer.toString(server.getFreeImages());
      else if (key.equals("IMAGES_TOTAL"))
         return Integer.toString(server.getTotalImages());
      else if (key.startsWith("DEMO"))
         return getDemoChart(rqst, key.substring(4).trim());
      else if (key.startsWith("CHARTEX"))
         return getChartEx(rqst, key.substring(7).trim());
      else if (key.startsWith("CHART"))
         return getChart(rqst, key.substring(5).trim());
      else if (key.equals("RESOURCES"))
      {
         StringBuffer result = new StringBuffer();
         // One table row per resource type with its free count; names under the plugin package
         // lose the "com.gp.image.plugins.Im" prefix, so "com.gp.image.plugins.ImX" is shown as
         // "X".
         Enumeration  rsinfo = server.getResourceTypes();
         //
         while (rsinfo.hasMoreElements())
         {
            String resource  = rsinfo.nextElement().toString();
            int    frecount  = server.getFreeResourceCount(resource);
            //
            if (resource.startsWith("com.gp.image.plugins.Im"))
               resource = resource.substring("com.gp.image.plugins.Im".length());
            //
            result.append
            (
            "<tr>"+
            "<td>"+resource+"</td>"+
            "<td align=right>"+frecount+"</td>"+
            "</tr>\n"
            );
         }
         //
         return result.toString();
      }
      else if (key.equals("PATH_INFO"))
         return htmlText(rqst.getPathInfo());
      else if (key.startsWith("FIELD "))
         return htmlText(rqst.get(key.substring(6).trim()));
      else if (key.startsWith("INCLUDE "))
      {
         // The include name resolves relative to the request directory unless it starts with '/'.
         // Its contents are expanded recursively, so nested INCLUDE macros also work.
         IcResourceLocator resource = getResource(key.substring(8).trim());
         //
         try
         {
            return expand(resource.getContents());
         }
         catch(FileNotFoundException e)
         {
            // A missing include becomes text in the page rather than an error; other IOExceptions
            // propagate to the page's sender.
            return "Include file not found: "+resource.toString();
         }
      }
      else
         return "UNDEFINED KEYWORD: "+key;
   }
   //
   // Encodes request text for output in page text or attribute values
   //
   private static String htmlText(String value)
   {
      // A missing header or field returns null, which StringBuffer.append in expand() writes as
      // the text "null".
      if (value == null)
         return null;
      //
      StringBuffer buf = new StringBuffer();
      //
      for (int i = 0; i < value.length(); i++)
         switch (value.charAt(i))
         {
            // Encodes all five markup-significant characters, unlike escape() and warning(), so
            // the value is usable both in page text and in quoted attributes.
            case '&':
               buf.append("&amp;");
               break;
            case '<':
               buf.append("&lt;");
               break;
            case '>':
               buf.append("&gt;");
               break;
            case '"':
               buf.append("&quot;");
               break;
            case '\'':
               buf.append("&#39;");
               break;
            default:
               buf.append(value.charAt(i));
         }
      //
      return buf.toString();
   }
   //
   // WebCharts Demo
   //
   private String getChart(IcServletRequest rqst, String options)
   {
      // Options are comma-separated as width,height,style,model,ratio. A token that fails to parse
      // leaves that spec default, and later tokens still apply, so "CHART 300,x,s.xml" sets width
      // 300, keeps the default height and uses style "s.xml". Style and model therefore cannot
      // contain commas.
      MxChartDescription spec = new MxChartDescription(server.properties);
      StringTokenizer tok = new StringTokenizer(options, ",");
      IcImage cimg = null;
      //
      if (options.length() > 0)
      {
         try
         {
            spec.width  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      if (tok.hasMoreElements())
      {
         try
         {
            spec.height  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      if (tok.hasMoreElements())
         spec.style  = tok.nextToken();
      //
      if (tok.hasMoreElements())
         spec.model = tok.nextToken();
      //
      if (tok.hasMoreElements())
      {
         try
         {
            spec.ratio  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      try
      {
         cimg = server.getImage(spec);
      }
      catch(Exception e)
      {
         // A render failure puts the exception message into the page in place of the image tag.
         return e.getMessage();
      }
      //
      return cimg.getImageTag(hostname(), "");
   }
   //
   // WebCharts Demo
   //
   private final static String[] rowLabels = {"Europe","Asia","N. America","S. America","Africa"};
   /**
    * The five row and seven column labels give 35 random values per demo chart.
    */
   private final static String[] colLabels = {"Compaq","Dell","Gateway","IBM","HP","Micron","Other"};
   //
   private String getDemoChart(IcServletRequest rqst, String options)
   {
      // Builds the model fresh on each call, so every expansion shows new values, each rounded
      // from 0 to 1000 inclusive, with "</>" closing every element.
      String xml = "";
      xml += "<cols>" + "Company";
      for (int col = 0; col < colLabels.length; col++)
         xml += "<COL>" + colLabels[col] + "</>";
      xml += "</>";
      xml += "<rows>" + "Country";
      for (int row = 0; row < rowLabels.length; row++)
         xml += "<ROW>" + rowLabels[row] + "</>";
      xml += "</>";
      xml += "<DATA>"+"Sales";
      for (int row = 0; row < rowLabels.length; row++)
         for (int col = 0; col < colLabels.length; col++)
            xml += "<VALUE>" + Math.round(Math.random()*1000) + "</>";
      xml += "</>";
      xml = "<xml>" + xml + "</>";

      MxChartDescription spec = new MxChartDescription(server.properties);
      // Only width, height and style are read from the options; the model is always the generated
      // XML.
      StringTokenizer tok = new StringTokenizer(options, ",");
      IcImage cimg = null;
      //
      if (options.length() > 0)
      {
         try
         {
            spec.width  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      if (tok.hasMoreElements())
      {
         try
         {
            spec.height  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      if (tok.hasMoreElements())
         spec.style  = tok.nextToken();
      //
      spec.model = xml;
      //
      try
      {
         cimg = server.getImage(spec);
      }
      catch(Exception e)
      {
         return e.getMessage();
      }
      //
      return cimg.getImageTag(hostname(), "")+
             "<script language=javascript>\n"+
             "   DemoChart=document."+cimg.getID()+"\n"+
             "   DemoData = \""+xml+"\"\n"+
             "</script>";
   }
   //
   // Chart with an optional script variable bound to the image
   //
   private String getChartEx(IcServletRequest rqst, String options)
   {
      MxChartDescription spec = new MxChartDescription(server.properties);
      // Options are separated by semicolons, so style and model may contain commas. The first
      // token names a script variable, followed by width;height;style;model;ratio;rsel;csel.
      // "CHARTEX c1;400;300" binds c1 to a 400 by 300 chart.
      StringTokenizer    tok  = new StringTokenizer(options, ";");
      IcImage            cimg = null;
      String             nmef = null;
      //
      if (options.length() > 0)
         nmef = tok.nextToken();
      //
      if (tok.hasMoreElements())
      {
         try
         {
            spec.width  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      if (tok.hasMoreElements())
      {
         try
         {
            spec.height  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      if (tok.hasMoreElements())
         spec.style  = tok.nextToken();
      //
      if (tok.hasMoreElements())
         spec.model = tok.nextToken();
      //
      if (tok.hasMoreElements())
      {
         try
         {
            spec.ratio  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      //
      if (tok.hasMoreElements())
      {
         try
         {
            spec.rsel  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      //
      if (tok.hasMoreElements())
      {
         try
         {
            spec.csel  = Integer.parseInt(tok.nextToken());
         }
         catch(Exception e)
         {
         }
      }
      //
      if (rqst.get("rsel") != null)
      {
         try
         {
            spec.rsel  = Integer.parseInt(rqst.get("rsel"));
         }
         catch(Exception e)
         {
         }
      }

      if (rqst.get("csel") != null)
      {
         try
         {
            spec.csel  = Integer.parseInt(rqst.get("csel"));
         }
         catch(Exception e)
         {
         }
      }
      //
      try
      {
         cimg = server.getImage(spec);
      }
      catch(Exception e)
      {
         return e.getMessage();
      }
      //
      String text = cimg.getImageTag(hostname(), "");
      //
      if (nmef != null)
          text += "<script language=javascript>"+nmef+"=document."+cimg.getID()+"</script>";
      //
      return text;
   }
   //
   // Name or File name
   //
   public IcResourceLocator getResource(String file)
   {
      // Names starting with '/' pass through unchanged. Relative names, including an empty one,
      // are joined to the directory of the request path: "/demo/page.html" with "inc.html" gives
      // "/demo/inc.html", and "/page.html" gives "/inc.html". _rname() always begins with '/', so
      // findex is at least 0.
      if (file.length() == 0 || file.charAt(0) != '/')
      {
         String rname   = _rname();
         int   findex  = rname.lastIndexOf('/');
         //
         if (findex != -1)
            file = rname.substring(0,findex)+"/"+file;
      }
      //
      return server.properties.folders.getResourcePath(file);
   }
   public IcResourceLocator getResource()
   {
      // Resolves the request's own name after _rname() normalisation.
      return server.properties.folders.getResourcePath(_rname());
   }
   private String _rname()
   {
      // An empty name or a lone "/" maps to HOME, and a leading '/' is added when missing, so
      // "a.html" becomes "/a.html".
      String file = rqst.getName();
      //
      if (file.length() == 0 || (file.length() == 1 && file.charAt(0) == '/'))
         file = HOME;
      //
      return file.charAt(0) == '/' ? file : "/"+file;
   }
   private String hostname()
   {
      // The request builds the image reference from the server properties; it is passed as the
      // first argument to the image tag and source builders.
      return rqst.getImageRef(server.properties);
   }
   //
   public void metaeqiv(String relative)
   throws IOException
   {
      // The request's metaeqiv() result for the relative target is handed to the response's
      // metaeqiv(); doCmd() uses this after clearing the cache.
      response.metaeqiv(rqst.metaeqiv(relative));
   }
}
