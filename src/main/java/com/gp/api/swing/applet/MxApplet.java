package com.gp.api.swing.applet;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.swing.MxComponent;
import com.gp.api.swing.MxComponentEvent;
import com.gp.api.swing.MxComponentListener;
import com.gp.client.license.MxLicenseKey;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

/**
 * <p>Applet class to display WebCharts3D Charts.</p>
 */
public class MxApplet extends JApplet implements MxComponentListener
{
	/**
	 * The configuration properties.
	 */
	private MxAppletProperties properties;
	/**
	 * Chart Component.
	 */
	private final MxComponent chart = new MxComponent();

	/**
	 * Creates a new applet.
	 */
	public MxApplet()
	{
		// The chart component is the whole content pane, so the applet shows nothing but the
		// chart.
		setContentPane(chart);
	}

	/**
	 * Initialization method that will be called after the applet is loaded
	 * into the browser.
	 */
	public void init()
	{
		try {
			// If the properties cannot be read, the error is reported and defaults are used, so
			// init still goes on.
			properties	= MxAppletProperties.read(getCodeBase());
		} catch (Exception e) {
			process(e);
			properties	= new MxAppletProperties();
		}
		/**
		 * Reading the parameters.
		 */
		String xmlStyle	= getParameter("xmlStyle");
		// An inline xmlStyle wins. xmlStyleURL is fetched only when xmlStyle is missing or empty.
		if (xmlStyle == null || xmlStyle.length() == 0) {
			xmlStyle	= getParameter("xmlStyleURL");
			if (xmlStyle != null && xmlStyle.length() != 0) {
				try {
					xmlStyle	= loadDocument(xmlStyle);
				} catch (IOException exc) {
					process(exc);
				}
			}
		}
		String xmlModel	= getParameter("xmlModel");
		// The model URL is kept apart from xmlModel because the refresh thread needs it even when
		// the model was given inline.
		String xmlModelURL	= getParameter("xmlModelURL");
		if ((xmlModel == null || xmlModel.length() == 0) &&
			xmlModelURL != null && xmlModelURL.length() != 0) {
			try {
				xmlModel	= loadDocument(xmlModelURL);
			} catch (IOException exc) {
				process(exc);
			}
		}
		int refresh	= getIntParameter("refresh", 0);
		// Periodic reload needs both a positive refresh, in seconds, and a model URL. The thread
		// is only created here; start() runs it.
		if (refresh > 0 && xmlModelURL != null && xmlModelURL.length() != 0) {
			try {
				updateThread	= new UpdateThread(this, new URL(xmlModelURL), refresh);
			} catch (MalformedURLException exc) {
				process(exc);
			}
		}
		int rowSelection	= 0;
		int colSelection	= -1;
		// Unlike getIntParameter, a non-numeric value here throws NumberFormatException out of
		// init.
		if (getParameter("rowSelection") != null)
			rowSelection	= Integer.parseInt(getParameter("rowSelection"));
		if (getParameter("colSelection") != null)
			colSelection	= Integer.parseInt(getParameter("colSelection"));

		/**
		 * Setting up the chart.
		 */
		MxLicenseKey key	= MxLicenseKey.newClientLicense(properties.license);
		// This is a static field, so the license string is shared by every MxComponent loaded by
		// the same class loader.
		MxComponent.License	= properties.license;

		// With no style XML, a default MxFrameChartStyle is used.
		MxWidgetStyle chartStyle	= (xmlStyle == null || xmlStyle.length() == 0) ? (MxWidgetStyle)new MxFrameChartStyle() : MxWidgetStyle.read(xmlStyle, properties.getXmlParser());
		chart.setWidget(chartStyle.newComponent(key));
		// newInstance is called on the model the chart holds at this point, after setWidget.
		chart.setModel((xmlModel == null || xmlModel.length() == 0) ? new MxStandardChartModel() : chart.getModel().newInstance(xmlModel, properties.getXmlParser()));
		// The listener is added last, so events fired while the widget and model are set up are
		// not handled here.
		chart.addMxComponentListener(this);
	}

	/**
	 * Returns the chart component.
	 *
	 * @return a chart component.
	 */
	public final MxComponent getChart()
	{
		return chart;
	}

	/**
	 * Invoked after the component is changed.
	 * Provides selection link support.
	 *
	 * @param ce the component event.
	 */
	public void componentChanged(MxComponentEvent ce)
	{
		// Only event ID 2 drives the selection link. Every other ID is ignored.
		switch (ce.getID()) {
			case 2:
				break;
			default:
				return;
		}
		// The cast of the style below assumes a chart style whenever the model is an MxChartModel.
		if (!(chart.getModel() instanceof MxChartModel)) return;
		MxChartStyle style	= (MxChartStyle)chart.getStyle();
		MxChartModel model	= (MxChartModel)chart.getModel();
		String userAction	= style.getUserAction(model, model.getRowSelection(), model.getColSelection(), NumberFormat.getInstance());
		String userTarget	= style.getUserTarget(model, model.getRowSelection(), model.getColSelection());

		if (userAction == null || userAction.length() == 0) return;

		// "javascript:" actions are evaluated in the browser window. Any other action is opened as
		// a URL, in the named target frame when one is given.
		if (userAction.startsWith("javascript:")) {
			try {
				JSObject win	= JSObject.getWindow(this);
				if (win != null) {
					win.eval(userAction);
				} else
					process(new RuntimeException("Cannot access jsWindow"));
			} catch (Exception exc) {
				// The action text is added to the message so the failing script can be found in
				// the console.
				process(new RuntimeException(exc.getMessage() + "(" + userAction + ")"));
			}
		} else {
			try {
				// MalformedURLException is an IOException, so a bad action URL is reported here.
				if (userTarget != null && userTarget.length() != 0)
					getAppletContext().showDocument(new URL(userAction), userTarget);
				else
					getAppletContext().showDocument(new URL(userAction));
			} catch (IOException exc) {
				process(exc);
			}
		}
	}

	public String getXmlStyle()
	{
		return chart.getStyle().toXML();
	}

	public String getXmlModel()
	{
		return chart.getModel().toXML();
	}

	public void setXmlStyle(String xmlStyle)
	{
		// Styles and models set through these methods are parsed with a null parser, not the one
		// from the properties used in init.
		chart.setStyle(MxWidgetStyle.read(xmlStyle, null));
	}

	public void setXmlModel(String xmlModel)
	{
		chart.setModel(chart.getModel().newInstance(xmlModel, null));
	}

	/*
		Update support methods.
	 */

	/**
	 * Update thread.
	 */
	private Thread updateThread;

	/**
	 * Method called automatically when the browser loads a web page containing
	 * the applet.
	 */
	@SuppressWarnings("deprecation")
	public void start()
	{
		super.start();
		if (updateThread != null) {
			// A Thread can be started only once. After a stop, a new thread is built with the same
			// URL and interval. For example, a refresh of 30000 ms is passed back as 30 seconds.
			if (updateThread.getState() != Thread.State.NEW) {
				UpdateThread old	= (UpdateThread)updateThread;
				updateThread	= new UpdateThread(this, old.url, (int)(old.refresh / 1000L));
			}
			updateThread.start();
		}
	}

	/**
	 * Method called automatically by the browser when the web page is exited
	 * and the applet should shut itself down.
	 */
	@SuppressWarnings("deprecation")
	public void stop()
	{
		super.stop();
		// This sets the stop flag and wakes the thread, so it ends at its next check or sleep.
		if (updateThread != null)
			updateThread.interrupt();
	}

	/**
	 * Loads the document specified by url.
	 *
	 * @param url a document URL.
	 * @return document source.
	 * @exception IOException if any I/O error occurs.
	 */
	public String loadDocument(String url) throws IOException
	{
		// The document is decoded with the platform default charset.
		return loadStream(new URL(url).openConnection().getInputStream(), null);
	}

	/**
	 * Loads data from specified stream.
	 *
	 * @param s input stream.
	 * @param encoding input character encoding.
	 * @return String object containig all data from stream.
	 * @exception IOException if any I/O error occurs.
	 */
	private static String loadStream(InputStream s, String encoding) throws IOException
	{
		InputStreamReader in = (encoding == null) ? new InputStreamReader(s) :
								  		  new InputStreamReader(s, encoding);
		// The text is read one char at a time through an 8096-char buffer until end of stream.
		Reader  bufreader = new BufferedReader(in, 8096);
		StringBuffer buffer	= new StringBuffer(8096);
		int ch;
		while ((ch = bufreader.read()) != -1)
			buffer.append((char)ch);
		bufreader.close();
		return buffer.toString();
	}

	/**
	 * Processes exceptions in debug console.
	 *
	 * @param throwable a <code>Throwable</code> object.
	 */
	private void process(Throwable throwable)
	{
		// Errors go to both the console and the status bar. They are never rethrown.
		System.out.println(throwable.getClass().getName() + ": " + throwable.getMessage());
		showStatus(throwable.getClass().getName() + ": " + throwable.getMessage());
	}

	/**
	 * Returns parameter converted to <code>int</code>.
	 *
	 * @param name parameter name.
	 * @param defaultValue default value.
	 */
	private int getIntParameter(String name, int defaultValue)
	{
		String ps	= getParameter(name);
		// A missing, empty or non-numeric value gives the default.
		if (ps == null || ps.length() == 0) return defaultValue;
		try {
			return Integer.parseInt(ps);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Applet Updater.
	 */
	static final class UpdateThread extends Thread
	{
		/**
		 * Stop flag.
		 */
		private boolean stopped;
		/**
		 * Delay between updates.
		 */
		private final long refresh;
		/**
		 * URL used to retrieve data.
		 */
		private final URL url;
		/**
		 * Reply string.
		 */
		String xml;
		/**
		 * Update runnable.
		 */
		private Runnable update;
		/**
		 * Parent applet.
		 */
		final MxApplet applet;

		/**
		 * Creates a new thread.
		 *
		 * @param applet parent applet.
		 * @param url URL to retrieve data before update.
		 * @param seconds refresh delay.
		 */
		public UpdateThread(MxApplet applet, URL url, int seconds)
		{
			super("WebCharts3D Update Thread");
			this.applet	= applet;
			// stopped stays true until start(), so calling run() directly returns at once.
			stopped		= true;
			update = new Runnable() {
				public void run()
				{
					// The text is taken and cleared before it is applied, so the same reply is
					// never applied twice.
					if (xml != null) {
						String txt	= xml;
						xml			= null;
						applet.setXmlModel(txt);
					}
				}
			};
			this.url	= url;
			// The interval is stored in milliseconds, e.g. 30 becomes 30000. The long multiply
			// avoids int overflow.
			refresh		= seconds * 1000L;
		}

		/**
		 * Starts this thread.
		 *
		 * @exception IllegalThreadStateException If the thread was already started.
		 */
		public synchronized void start()
		{
			stopped	= false;
			super.start();
		}

		/**
		 * Interrupts this thread.
		 *
		 * @exception SecurityException  if the current thread cannot interrupt this thread.
		 */
		public void interrupt()
		{
			stopped	= true;
			super.interrupt();
		}

		public void run()
		{
			// The loop polls every 250 ms so a stop is noticed quickly. The first fetch comes one
			// full interval after start, not at once.
			long last	= System.currentTimeMillis();
			while (true) {
				if (stopped) return;
				try {
					sleep(250);
				} catch (InterruptedException e) {
					return;
				}
				long now	= System.currentTimeMillis();
				if (now - last < refresh) continue;
				try {
					// The interval counts from the start of each fetch, whether or not the fetch
					// succeeds.
					last	= now;
					xml		= loadStream(url.openConnection().getInputStream(), null);
				} catch (IOException exc) {
					// A failed fetch clears the reply, so nothing old is posted.
					xml		= null;
					applet.process(exc);
				}
				// The model is applied on the event dispatch thread, because it changes Swing
				// components.
				if (xml != null)
					EventQueue.invokeLater(update);
			}
		}
	}
}
