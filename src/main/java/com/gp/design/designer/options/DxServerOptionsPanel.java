/*
 * Edits a server properties object in a Swing panel. reset copies values from MxServerProperties
 * into the fields, and apply writes them back, converting timeouts between seconds in the UI and
 * milliseconds in the model. Layout is manual: doLayout stacks the labeled widgets through
 * GpLabeledComponent and then places the check boxes and the parser row below them. Two static
 * entry points build a panel, reset it from loaded properties and apply it on OK. One works on a
 * properties file on disk and the other on the configuration inside a jar.
 */
package com.gp.design.designer.options;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxServerProperties;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxLicenseKey;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.dialogs.DxFileChooser;
import com.gp.design.designer.options.server.DxServerDeploymentPanel;
import com.gp.design.jar.DxWebCharts3DXMLJarSource;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.design.widget.frame.GpLabeledComponent;
import com.gp.design.widget.misc.GpButtonField;
import com.gp.design.widget.misc.GpIntegerField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class DxServerOptionsPanel
	extends JPanel
{

	/**
	 * Filled with the export filters allowed by the current license key; apply stores the selected
	 * filter's extension, and reset selects a filter again by that extension.
	 */
	private final JComboBox image =							new JComboBox(MxFileFilter.getExportFilters(DxMainFrame.options.licenseKey));
	private final GpLabeledComponent imageC =				newComponent ("%Dialog.Options.DefaultImageType" , "Default image type: " , image);
	private final JComboBox cache =							new MxLocalizedConstantComboBox( MxServerProperties.Cache.class);
	private final GpLabeledComponent cacheC =				newComponent ("%Dialog.Options.CacheType" , "Cache type:" , cache);
	private final GpIntegerField cacheSize = 				new GpIntegerField(1);
	private final GpLabeledComponent cacheSizeC =			newComponent ("%Dialog.Options.CacheSize" , "Cache size:" , cacheSize);
	
	/**
	 * Shared with cachePath; the constructor limits it to directories, so the cache path is always
	 * picked as a folder.
	 */
	private final DxFileChooser fileChooser =				new DxFileChooser();
	
	private final GpButtonField.FileChooser cachePath = 	new GpButtonField.FileChooser(null,fileChooser);
	private final GpLabeledComponent cCachePath =			newComponent ("%Dialog.Options.CachePath" , "Cache path:" , cachePath);
	private final GpIntegerField minTimeout =				new GpIntegerField(1);
	private final GpLabeledComponent minTimeoutC =			newComponent ("%Dialog.Options.MinTimeout" , "Min timeout (sec):" , minTimeout);
	private final GpIntegerField maxTimeout =				new GpIntegerField(1);
	private final GpLabeledComponent maxTimeoutC =			newComponent ("%Dialog.Options.MaxTimeout" , "Max timeout (sec):" , maxTimeout);
	private final GpIntegerField  gcInterval =				new GpIntegerField(2);
	private final GpLabeledComponent gcIntervalC =			newComponent ("%Dialog.Options.GCInterval" , "GC Inteval (sec):" , gcInterval);
	private final GpIntegerField maxThreads =				new GpIntegerField(1);
	private final GpLabeledComponent maxThreadsC =			newComponent ("%Dialog.Options.MaxThreads" , "Max threads:" , maxThreads);
	private final JCheckBox throwException =				newCheckBox ("%Dialog.Options.ThrowException" , "Throw exception");
	private final JCheckBox  useBuiltinXmlParser =			newCheckBox ("%Dialog.Options.UseBuiltInParser" , "Use built-in parser");
	private final JLabel xmlParserL =                       new JLabel(MxResourceRepository.getLocalString ("%Dialog.Options.Parser" , "Parser:"));
	private final JTextField xmlParser =					new JTextField("org.apache.xerces.parsers.SAXParser");
	private final DxLicenseKey.Panel license = 		        new DxLicenseKey.Panel();
	private final GpLabeledComponent licenseC =			    newComponent ("%Dialog.Options.License" , "License:" , license);
	/**
	 * Array order is the vertical order used by doLayout and getPreferredSize, and
	 * widgets[0].labelWidth sets the column where the parser field starts.
	 */
	private final GpLabeledComponent widgets[] =
		{
			imageC , cacheC , cacheSizeC,cCachePath,  minTimeoutC , maxTimeoutC , gcIntervalC ,
				maxThreadsC , licenseC
		};

	/**
	 * The four components added outside widgets are sized here to their preferred sizes, because
	 * doLayout only moves them and resizes just the parser field's width.
	 */
	public DxServerOptionsPanel()
	{
		// configure file chooser to show only folders
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// add widgets
		GpLabeledComponent.addTo(this,widgets);
		add(throwException);
		add(useBuiltinXmlParser);
		add(xmlParserL);
		add(xmlParser);
		throwException.setSize           (throwException.getPreferredSize());
		useBuiltinXmlParser.setSize      (useBuiltinXmlParser.getPreferredSize());
		xmlParser.setSize                (xmlParser.getPreferredSize());
		// The label takes the text field's height so both share one row.
		xmlParserL.setSize               (xmlParserL.getPreferredSize().width, xmlParser.getHeight());

		// enable dependent fields according to the current selection
		useBuiltinXmlParser.addItemListener(
			new ItemListener()
			{
				// The parser class name is editable only while the built-in parser is not
				// selected.
				public void itemStateChanged(ItemEvent event)
				{
					xmlParser.setEnabled(!useBuiltinXmlParser.isSelected());
				}
			}
			);
		cache.addItemListener(
			new ItemListener()
			{
				// The cache path only applies to the FILE cache type, so the path field is
				// disabled for every other selection.
				public void itemStateChanged(ItemEvent event)
				{
					cachePath.setEnabled(cache.getSelectedItem() == MxServerProperties.Cache.FILE);
				}
			});
	}

	/**
	 * Uses one resource key both for the tooltip and for the localized label, falling back to
	 * defaultLabel when no translation exists.
	 */
	private GpLabeledComponent newComponent(String key , String defaultLabel , JComponent component)
	{
		component.setToolTipText ((MxResourceRepository.getToolTip (key)));
		return new GpLabeledComponent((MxResourceRepository.getLocalString (key, defaultLabel)),component);
	}

	private JCheckBox newCheckBox(String key , String defaultLabel)
	{
		JCheckBox returnValue = new JCheckBox((MxResourceRepository.getLocalString (key, defaultLabel)));
		returnValue.setToolTipText (key);
		return returnValue;
	}

	/**
	 * GpLabeledComponent.layout returns the y just below the labeled widgets. Each check box then
	 * takes its own row, and the parser label is indented by one check box height. The parser
	 * field stretches from the label column to the right inset.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int y = GpLabeledComponent.layout(widgets,insets.left,insets.top,getWidth()-insets.left-insets.right,getHeight()-insets.top-insets.bottom);
		throwException.setLocation       (insets.left,y); y+=throwException.getHeight();
		useBuiltinXmlParser.setLocation  (insets.left,y); y+=useBuiltinXmlParser.getHeight();
		xmlParserL.setLocation           (insets.left+useBuiltinXmlParser.getHeight(),y);
		xmlParser.setLocation            (insets.left + widgets[0].labelWidth,y);
		xmlParser.setSize                (getWidth()-insets.left-insets.right-xmlParser.getX(),xmlParser.getHeight());
		y+=xmlParser.getHeight();
	}

	public Dimension getPreferredSize()
	{
		Insets insets = getInsets();
		Dimension returnValue = GpLabeledComponent.getPreferredSize(widgets);
		// Adds the parser row and two check box rows, counting throwException's height for both,
		// plus 10 pixels of padding.
		returnValue.height+=xmlParser.getHeight()+throwException.getHeight()*2;
		returnValue.width +=insets.left+insets.right;
		returnValue.height+=insets.top+insets.bottom+10;
		return returnValue;
	}

	/**
	 * Reporting the preferred size as the minimum keeps containers from shrinking the manually
	 * laid out rows.
	 */
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	/**
	 * Timeouts and the GC interval are multiplied by 1000L, so 30 seconds becomes 30000 ms without
	 * int overflow. After the license text is stored, the license field is disabled when the
	 * resulting license status is 3.
	 */
	public void apply(MxServerProperties properties)
	{
		properties.image               = ((MxFileFilter)image.getSelectedItem()).getExtension();
		properties.cache               = (MxServerProperties.Cache) cache.getSelectedItem();
		properties.cacheSize           = cacheSize.getInteger();
		properties.folders.setRelativeImagesRoot(cachePath.getText());
		properties.minTimeout          = minTimeout.getInteger() * 1000L;
		properties.maxTimeout          = maxTimeout.getInteger() * 1000L;
		properties.gcInterval          = gcInterval.getInteger() * 1000L;
		properties.maxThreads          = maxThreads.getInteger();
		properties.throwException      = throwException.isSelected();
		properties.useBuiltinXmlParser = useBuiltinXmlParser.isSelected();
		properties.xmlParser           = xmlParser.getText();
		properties.license             = license.getText();
		license.setEnabled             (properties.getLicense().status != 3);
	}

	public void reset(MxServerProperties properties)
	{
		// Image
		image.setSelectedItem            (MxFileFilter.getByExtension(properties.image));
		cache.setSelectedItem            (properties.cache);
		cacheSize.setInteger             (properties.cacheSize);
		cachePath.setText                (properties.folders.getRelativeImagesRoot());
		// Integer division truncates, so 1500 ms shows as 1 second and applying again writes 1000
		// ms.
		minTimeout.setInteger            ((int)(properties.minTimeout/1000));
		maxTimeout.setInteger            ((int)(properties.maxTimeout/1000));
		gcInterval.setInteger            ((int)(properties.gcInterval/1000));
		maxThreads.setInteger            (properties.maxThreads);
		throwException.setSelected       (properties.throwException);
		useBuiltinXmlParser.setSelected  (properties.useBuiltinXmlParser);
		xmlParser.setText                (properties.xmlParser);
		license.setText                  (properties.license,true);
	}

	/**
	 * A missing file only gets default properties written and a confirmation message, with no
	 * dialog. An existing file is read, edited in an OK/Cancel dialog, and written back only when
	 * OK is chosen. Write errors in the creation branch are reported through DxMainFrame, while
	 * the edit branch lets its exceptions propagate.
	 */
	public static void CreateOrEdit(File file)
	{
		String name=file.getAbsolutePath();
		if (!file.exists())
		{
			try
			{
				MxServerProperties.newInstance().writeTo(name);
				DxMainFrame.showMessageDialog(MxResourceRepository.getLocalString("Created")+" "+name);
			}
			catch (Exception e)
			{
				DxMainFrame.report(e);
			}
		}
		else
		{
			MxServerProperties serverProperties= MxServerProperties.read(name);
			DxServerOptionsPanel panel = new DxServerOptionsPanel();
			panel.setName     (MxResourceRepository.getLocalString("%Dialog.Options.Title","Server Configuration"));
			panel.reset       (serverProperties);
			if (DxMainFrame.showOkCancelDialog(panel))
			{
				panel.apply       (serverProperties);
				serverProperties.writeTo (name);
			}
		}
	}

	public static void CreateOrEditInJar(JComponent parent,String path,JProgressBar progressBar)
	throws IOException
	{
		// Loads the configuration entry named by DxServerDeploymentPanel.CONFIG from the jar,
		// reporting progress on the given bar.
		final DxWebCharts3DXMLJarSource source= new DxWebCharts3DXMLJarSource(new File(path), DxServerDeploymentPanel.CONFIG,progressBar);
		DxServerOptionsPanel panel = new DxServerOptionsPanel();
		panel.reset     (source.properties);
		panel.setOpaque (false);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension pref= panel.getPreferredSize();
		// Centers the dialog on the screen using the panel's preferred size; for example, a
		// 1920x1080 screen and a 400x500 panel give x=760 and y=290.
		int x 		  = (dim.width-pref.width)/2;
		int y  		  = (dim.height-pref.height)/2;
		GpDialog dialog= GpDialog.newDialog(parent,panel,MxResourceRepository.getLocalString("%Dialog.Options.Title","Server Configuration"),
										    GpDialog.OK+GpDialog.CANCEL,x,y,8);
		dialog.setVisible(true);
		// The changes are applied and the jar is rewritten only when the pressed button is OK.
		if (dialog.getPressedButton()==GpDialog.OK)
		{
			panel.apply (source.properties);
			source.update();
		}
	}
}
