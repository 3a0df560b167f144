/*
 * Renders the chart component as HTML and turns a click on the chart back into a selected cell and
 * an action event. At run time it asks a chart server for an image tag, either the one from the
 * JSP tag or, when there is none, an embedded image server started once. When the component has an
 * action or listener, it adds script that fills three hidden fields and submits the enclosing
 * form; decode reads those fields on the next request. At design time it renders through a shared
 * image cache, backed by the embedded HTTP server or by temporary PNG files if that server cannot
 * start.
 */
package com.gp.api.jsf;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxChartDescription;
import com.gp.api.jsp.MxServerComponent;
import com.gp.api.jsp.MxServerProperties;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.server.IcResourceManager;
import com.gp.wcis3D.ExImageServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.ActionEvent;
import javax.faces.render.Renderer;

public class MxChartComponentRenderer extends Renderer {

    /**
     * Shared by all renderers; its backing cache is created on the first design-time render.
     */
    private static ImageCacheDelegate cache = new ImageCacheDelegate();
    /**
     * The embedded server used at run time when the tag supplies none, created at most once per
     * loaded class.
     */
    private static HttpImageCache localServer;

    /**
     * Set by the component's bean-context hook, and read by encodeEnd to choose the design or
     * runtime path.
     */
    public boolean isDesignTime = false;

    public void decode(FacesContext context, UIComponent component) {
        super.decode(context, component);

        if (component instanceof MxChartComponent) {
            MxChartComponent chart = (MxChartComponent)component;
            String buttonClientId = chart.getClientId(context);

            // Field names are the client id plus _value, _row and _col, matching renderFields and
            // getOnClickURL.
            String value = context.getExternalContext().getRequestParameterMap().get(buttonClientId + "_value");

            String rs = context.getExternalContext().getRequestParameterMap().get(buttonClientId + "_row");
            String cs = context.getExternalContext().getRequestParameterMap().get(buttonClientId + "_col");

            // Only the value "selected" marks a click. A missing or non-numeric row or column then
            // throws NumberFormatException from parseInt.
            if (value != null && value.equals("selected")) {

                chart.setSelectedRow(Integer.parseInt(rs));
                chart.setSelectedCol(Integer.parseInt(cs));

                // For example, submitted fields "selected", "2" and "1" set the selection to row
                // 2, column 1 before the queued event reaches the action and listeners.
                chart.queueEvent(new ActionEvent(chart));
            }

        }
    }

    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (context == null || component == null)
             throw new NullPointerException();
        MxChartComponent chart = (MxChartComponent)component;
        ResponseWriter writer = context.getResponseWriter();

        // Design time skips the server lookup; a null server at run time makes renderRuntime use
        // the embedded server.
        MxServerComponent server = isDesignTime ? null : MxChartComponentTag.getServer();

        if (!isDesignTime) {
            renderRuntime(context, writer, server, chart, chart.getServletPath());
        } else {
            renderDesign(writer, chart);
        }
    }

    private static void initLocalServer() throws IOException {
        if (localServer == null) {
            // The lock is the renderer's Class object; the null test inside the lock keeps two threads
            // from both starting the image server.
            synchronized (MxChartComponentRenderer.class) {
                if (localServer == null) {
                    localServer = new HttpImageCache();
                }
            }
        }
    }

    private static class ImageCacheDelegate implements ImageCache {
        private ImageCache delegate;

        private void init() {
            if (delegate == null) {
                synchronized (this) {
                    if (delegate == null) {
                        try {
                            delegate = new HttpImageCache();
                        } catch (Exception e) {
                            // fall back to temporary files when the image server cannot be started
                            delegate = new FileImageCache();
                        }
                    }
                }
            }
        }

        public URL getImagePath(final MxChartDescription imageSpec) throws IOException {
            // Forced to PNG whatever type the chart asked for, matching the .png files that
            // FileImageCache writes.
            imageSpec.type = "PNG";
            // Requires init to have run first, as renderDesign does; otherwise the delegate is
            // still null.
            return delegate.getImagePath(imageSpec);
        }

        public MxChartDescription newImageSpec() {
            return delegate.newImageSpec();
        }
    }

    private void renderDesign(ResponseWriter writer, MxChartComponent chart) throws IOException {

        cache.init();

        String _url;
        MxChartDescription spec = cache.newImageSpec();
        fillDescription(spec, chart);
        try {
            // A failure to produce the image becomes warning text in the page in place of the
            // image.
            _url = cache.getImagePath(spec).toExternalForm();
        } catch (IOException x) {
            renderWarning(writer, chart, x.toString());
            return;
        }
        writer.startElement("img",chart);
        writeCoreAttributes(writer, chart);
        writer.writeAttribute("src", _url, null);
        writer.writeAttribute("width", Integer.toString(chart.getWidth()), null);
        writer.writeAttribute("height", Integer.toString(chart.getHeight()), null);
        writer.writeAttribute("border","0", null);
        writer.endElement("img");
    }
    private void renderWarning(ResponseWriter writer, MxChartComponent chart, String message) throws IOException {
        writer.startElement("center", chart);
        writeCoreAttributes(writer, chart);

        writer.write("WebCharts3D");
        writer.startElement("br", chart);
        writer.endElement("br");
        writer.write("Unable to produce preview");
        writer.startElement("br", chart);
        writer.endElement("br");
        writer.write(message);

        writer.endElement("center");
    }
    private void renderRuntime(FacesContext context, ResponseWriter writer, MxServerComponent server, MxChartComponent chart, String servletPath) throws IOException {
        boolean isLocalServer = server == null;
        if (server == null) {
            initLocalServer();

            // The embedded server and its own URL prefix replace the component's servlet path.
            server = localServer.server;
            servletPath = localServer.servletPath;
        }

        MxChartDescription spec = server.newImageSpec();

        fillDescription(spec, chart);
        if (isLocalServer) {
            // Images from the embedded server are always PNG.
            spec.type = "PNG";
        }

        // Only charts with an action or listener get the click script and hidden fields. The style
        // is reparsed from the spec, given the script as its user action, and serialized again in
        // the component's encoding.
        if (chart.getAction() != null || chart.getActionListener() != null) {
            MxWidgetStyle style = MxWidgetStyle.read(spec.style, null);

            style.setUserAction(getOnClickURL(context, chart));

            spec.style = style.toXML(chart.getEncoding(), false);

            // The hidden fields are written before the image tag, so both sit inside the same
            // form.
            renderFields(context, writer, chart);
        }
        writer.write(server.getImageTag(spec,servletPath, getCoreAttributes(chart), false));
    }

    private void fillDescription(MxChartDescription spec, MxChartComponent chart) {
        spec.type = chart.getType();
        // A type binding that evaluates to null still yields PNG here; the style and model get
        // similar fallbacks below.
        if (spec.type == null) { spec.type = "PNG"; }

        spec.width = chart.getWidth();
        spec.height = chart.getHeight();
        spec.style = chart.getXmlStyle();
        if (spec.style == null) { spec.style = "<frameChart/>"; }
        spec.model = chart.getXmlModel();
        if (spec.model == null) { spec.model = "<xml/>"; }
        spec.rsel = chart.getSelectedRow();
        spec.csel = chart.getSelectedCol();
    }

    /**
     * Builds the JavaScript that stores the clicked cell in the hidden fields and submits the form.
     */
    private String getOnClickURL(FacesContext context, MxChartComponent chart) {
        String parentFormName = getFormName(chart, context);

        if (parentFormName == null) { return null; }

        StringBuffer _formNameFragment=new StringBuffer(254);
        // For a form with client id f1 this gives document.forms['f1'].
        _formNameFragment.append("document.forms['").append(parentFormName).append("']");

        String formNameFragment = _formNameFragment.toString();
        // The buffer is reused to build the whole script, with the form reference repeated in each
        // statement.
        _formNameFragment.setLength(0);

        _formNameFragment.append("javascript:");
        String clientId = chart.getClientId(context);

        _formNameFragment.append(formNameFragment).append("['").append(clientId).append("_value'].value='selected';");
        // The row and column are written as the literal text $(rowIndex) and $(colIndex); this
        // method inserts no numbers. For chart id f1:c the script sets
        // document.forms['f1']['f1:c_value'].value='selected', then the row and column, and ends
        // with document.forms['f1'].submit().
        _formNameFragment.append(formNameFragment).append("['").append(clientId).append("_row'].value='$(rowIndex)';");
        _formNameFragment.append(formNameFragment).append("['").append(clientId).append("_col'].value='$(colIndex)';");

        _formNameFragment.append(formNameFragment).append(".submit()");

        return _formNameFragment.toString();
    }

    /**
     * <p>Return the form element name within which the specified
     * component is nested.</p>
     *
     * @param component Component to now find the nesting form
     * @param context FacesContext for the current request
     */
    private static String getFormName(UIComponent component, FacesContext context) {
        UIComponent parent = component.getParent();
        // Walks up to the nearest UIForm ancestor; with none, a fixed form name is returned
        // instead.
        while ((parent != null) && !(parent instanceof UIForm)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            return ((UIForm) parent).getClientId(context);
        } else {
            return "localFormName";
        }
    }

    private void renderFields(FacesContext context, ResponseWriter writer, MxChartComponent chart) throws IOException {
        String clientId = chart.getClientId(context);

        writer.startElement("input", chart);
        writer.writeAttribute("type","hidden", null);
        // This field gets no value attribute, so decode sees "selected" only after the click
        // script has set it.
        writer.writeAttribute("name", clientId + "_value", "clientId");
        writer.endElement("input");

        writer.startElement("input", chart);
        writer.writeAttribute("type","hidden", null);
        writer.writeAttribute("name", clientId + "_row", null);
        // The current selection is pre-filled, so a plain resubmit sends the same row and column
        // back.
        writer.writeAttribute("value", Integer.toString(chart.getSelectedRow()), null);
        writer.endElement("input");

        writer.startElement("input", chart);
        writer.writeAttribute("type","hidden", null);
        writer.writeAttribute("name", clientId + "_col", null);
        writer.writeAttribute("value", Integer.toString(chart.getSelectedCol()), null);
        writer.endElement("input");
    }

    private String getCoreAttributes(MxChartComponent chart) throws IOException{
        StringBuffer attributes = new StringBuffer();
        // The attribute map reads the component's styleClass property, so its binding is honoured.
        String styleClass = (String)chart.getAttributes().get("styleClass");
        if (styleClass != null){
            attributes.append("class=\"").append(styleClass).append("\" ");
        }

        Object style = chart.getAttributes().get("style");
        // The width and height are always appended; with no style and a 400 by 300 chart this
        // gives style="; width: 400px; height: 300px".
        attributes.append("style=\"")
          .append(style == null ? "" : (String)style)
          .append("; width: ").append(chart.getWidth()).append("px")
          .append("; height: ").append(chart.getHeight()).append("px")
          .append("\"");

        return attributes.toString();
    }

    private void writeCoreAttributes(ResponseWriter writer, MxChartComponent chart) throws IOException{
        String styleClass = (String)chart.getAttributes().get("styleClass");
        if (styleClass != null){
            writer.writeAttribute("class", styleClass, null);
        }

        // Builds the same text as getCoreAttributes, but each value goes out through the writer's
        // writeAttribute.
        StringBuffer attributes = new StringBuffer();
        Object style = chart.getAttributes().get("style");
        attributes
          .append(style == null ? "" : (String)style)
          .append("; width: ").append(chart.getWidth()).append("px")
          .append("; height: ").append(chart.getHeight()).append("px");

        writer.writeAttribute("style", attributes.toString(), null);
    }

    private interface ImageCache {
        MxChartDescription newImageSpec();
        URL getImagePath(final MxChartDescription spec) throws IOException;
    }

    private static class FileImageCache implements ImageCache {
        private final String prefix = "wc3daix_";
        private final MxServerProperties properties = new MxServerProperties();
        /**
         * Every temporary file written is remembered so that finalize can delete it.
         */
        private final Set files = new HashSet();

        public URL getImagePath(final MxChartDescription spec) throws IOException {
            File f = File.createTempFile(prefix, ".png");
            String path = f.getAbsolutePath();
            URL url = new URL("file", "", path);
            // The chart is saved to the temporary path by the builder for the spec's type, and the
            // file URL of that path is returned.
            getBuilder(spec.type).saveAs(spec.newComponent(), path);
            files.add(f);
            return url;
        }

        public MxChartDescription newImageSpec() {
            return new MxChartDescription(properties);
        }

        /**
         * Deletes each temporary file this cache wrote when the cache object is finalized.
         */
        protected void finalize() {
            for (Iterator it = files.iterator(); it.hasNext();) {
                ((File)it.next()).delete();
            }
        }

        private ImChartBuilder getBuilder(String type) {
            // A new resource manager is made on each call; an unknown type raises a runtime
            // exception naming the type.
            ImChartBuilder builder = (new IcResourceManager(MxServerProperties.newInstance())).newBuilder(type);

            if (builder == null) { throw MxResourceRepository.runtimeException("%Error.Invalid.ImageType", "Invalid image type: %", type); }

            return builder;
        }
    }

    private static class HttpImageCache implements ImageCache {
        private MxServerComponent server;
        /**
         * The port the embedded server is launched on; the URL prefix is built from the local host
         * address and this port.
         */
        private final int port = 8803;
        private String servletPath;

        public HttpImageCache() throws IOException {
            servletPath = "http://" + InetAddress.getLocalHost().getHostAddress() + ':' + port + '/';
            // The preload flag is cleared before the server is launched on the current directory.
            ExImageServer.preload = false;
            ExImageServer.launch(".", port);
            // Built over the launched server's cache, so the image ids it hands out are served by
            // that server.
            server = new MxServerComponent(ExImageServer.getDefaultInstance().cache);
        }

        public URL getImagePath(final MxChartDescription spec) throws IOException {
            // the image id's underscore-separated parts become the URL path, the last one the extension
            String imageID = server.getImageID(spec);
            // Underscores in the id become path separators, and the part after the last one
            // becomes the extension. For example, a_b_png gives servletPath + "a/b.png"; an id
            // with no underscore makes substring throw.
            int dotPos = imageID.lastIndexOf('_');
            StringBuffer _url = new StringBuffer(servletPath);

            for (StringTokenizer st = new StringTokenizer(imageID.substring(0, dotPos), "_"); st.hasMoreElements();) {
                _url.append(st.nextToken());
                if (st.hasMoreElements()) { _url.append('/'); }
            }

            _url.append('.').append(imageID.substring(dotPos+1));
            return new URL(_url.toString());
        }

        public MxChartDescription newImageSpec() {
            return server.newImageSpec();
        }
    }
}
