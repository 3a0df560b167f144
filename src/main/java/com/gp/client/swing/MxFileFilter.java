package com.gp.client.swing;

import com.gp.MxResourceRepository;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.license.MxLicenseKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * This class is an implementation of the javax.swing.filechooser.FileFilter. It accepts <code>.png</code>, <code>.eps</code>, <code>.jpg</code>, <code>.tif</code>, <code>.swf</code>, <code>.svg</code>, <code>.pdf</code>, <code>.wbmp</code>, <code>.gif</code>,
* <code>.xml</code>, <code>.dtd</code>, <code>.xsd</code>, <code>.wcp</code>, <code>.csv</code>, <code>.txt</code>, <code>.jsp</code>, <code>.java</code>, <code>.exe</code>, <code>.map</code>, and <code>.log</code> files.
 *
 */
public abstract class MxFileFilter extends FileFilter {

	//Private Static Variables
	// must be initialized before the filters below, whose constructors register in it
	private static HashMap map = new HashMap();

	//Public Static Variables

	/**
	 * A file filter that accepts only files with the <code>.png</code> file extension.
	 */
	public final static MxFileFilter PNG = new MxFileFilter() {
		public String getExtension() {return "png";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("PNG");}
		public String getDefaultDescription() {return "PNG  (Portable Network Graphics)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.eps</code> file extension.
	 */
	public final static MxFileFilter EPS = new MxFileFilter() {
		public String getExtension() {return "eps";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("EPS");}
		public String getDefaultDescription() {return "EPS  (Encapsulated PostScript)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.jpg</code> file extension.
	 */
	public final static MxFileFilter JPG = new MxFileFilter() {
		public String getExtension() {return "jpg";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("JPEG") || ext.equalsIgnoreCase("JPG");}
		public String getDefaultDescription() {return "JPEG (Joint Photographic Experts Group)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.tif</code> file extension.
	 */
	public final static MxFileFilter TIF = new MxFileFilter() {
		public String getExtension() {return "tif";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("TIFF") || ext.equalsIgnoreCase("TIF");}
		public String getDefaultDescription() {return "TIFF (Tag Image File Format) ";}
	};

	/**
	 * A file filter that accepts only files with the <code>.swf</code> file extension.
	 */
	public final static MxFileFilter SWF = new MxFileFilter() {
		public String getExtension() {return "swf";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("SWF");}
		public String getDefaultDescription() {return "SWF (Macromedia Flash movie)  ";}
	};

	/**
	 * A file filter that accepts only files with the <code>.svg</code> file extension.
	 */
	public final static MxFileFilter SVG = new MxFileFilter() {
		public String getExtension() {return "svg";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("SVG");}
		public String getDefaultDescription() {return "SVG (Adobe Scaleable Vector Graphics)  ";}
	};

	/**
	 * A file filter that accepts only files with the <code>.pdf</code> file extension.
	 */
	public final static MxFileFilter PDF = new MxFileFilter() {
		public String getExtension() {return "pdf";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("PDF");}
		public String getDefaultDescription() {return "PDF (Adobe Portable Document Format)  ";}
	};

	/**
	 * A file filter that accepts only files with the <code>.wbmp</code> file extension.
	 */
	public final static MxFileFilter WBMP = new MxFileFilter() {
		public String getExtension() {return "wbmp";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("WBM") || ext.equalsIgnoreCase("WBMP");}
		public String getDefaultDescription() {return "WBMP (Wireless BitMap Format)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.gif</code> file extension.
	 */
	public final static MxFileFilter GIF = new MxFileFilter() {
		public String getExtension() {return "gif";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("GIF");}
		public String getDefaultDescription() {return "GIF  (Graphical Interchange Format)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.xml</code> file extension.
	 */
	public final static MxFileFilter XML = new MxFileFilter() {
		public String getExtension() {return "xml";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("XML");}
		public String getDefaultDescription() {return "XML  (XML Document)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.dtd</code> file extension.
	 */
	public final static MxFileFilter DTD = new MxFileFilter() {
		public String getExtension() {return "dtd";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("DTD");}
		public String getDefaultDescription() {return "DTD  (Document Type Definition)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.xsd</code> file extension.
	 */
	public final static MxFileFilter XSD = new MxFileFilter() {
		public String getExtension() {return "xsd";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("XSD");}
		public String getDefaultDescription() {return "XSD  (XML Schema)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.wcp</code> file extension.
	 */
	public final static MxFileFilter WCP = new MxFileFilter() {
		public String getExtension() {return "wcp";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("WCP");}
		public String getDefaultDescription() {return "WCP  (WebCharts3D Project)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.txt</code> file extension.
	 */
	public final static MxFileFilter TXT = new MxFileFilter() {
		public String getExtension() {return "txt";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("TXT");}
		public String getDefaultDescription() {return "TXT  (Text Document)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.csv</code> file extension.
	 */
	public final static MxFileFilter CSV = new MxFileFilter() {
		public String getExtension() {return "csv";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("CSV");}
		public String getDefaultDescription() {return "CSV  (Comma separated file)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.jsp</code> file extension.
	 */
	public final static MxFileFilter JSP = new MxFileFilter() {
		public String getExtension() {return "jsp";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("JSP");}
		public String getDefaultDescription() {return "JSP (Java Server Pages)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.java</code> file extension.
	 */
	public final static MxFileFilter JAVA = new MxFileFilter() {
		public String getExtension() {return "java";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("JAVA");}
		public String getDefaultDescription() {return "JAVA (Java Source File)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.exe</code> file extension.
	 */
	public final static MxFileFilter EXE = new MxFileFilter() {
		public String getExtension() {return "exe";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("EXE");}
		public String getDefaultDescription() {return "EXE (Windows Executable Files)";}
	};

	/**
	 * A file filter that accepts only files with the <code>.map</code> file extension.
	 */
	public final static MxFileFilter MAP = new MxFileFilter() {
		public String getExtension() {return "map";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("MAP");}
		public String getDefaultDescription() {return "MAP (WebCharts3D Map Files)";}
	};
	/**
	 * A file filter that accepts only files with the <code>.log</code> file extension.
	 */
	public final static MxFileFilter LOG = new MxFileFilter() {
		public String getExtension() {return "log";}
		public boolean accept(final String ext) {return ext.equalsIgnoreCase("LOG");}
		public String getDefaultDescription() {return "LOG (WebCharts3D Log Files)";}
	};
	//End Public Static Variables

	//Private Constants
	private static final MxFileFilter[] SupportedExportFilters = {PNG,SWF,SVG,PDF,EPS,JPG,GIF,TIF,WBMP};
	/**
	 * Static initializers run in textual order, so SupportedExportFilters must be declared above.
	 * Otherwise initFilters would read null.
	 */
	private static final MxFileFilter[] EnterpriseExportFilters = initFilters(MxResourceRepository.getAvailableFormats());
	private static final MxFileFilter[] ProfessionalExportFilters = {PNG,JPG};
	//Public Constants
	public final static MxFileFilter[] XMLFilter = {XML};
	public final static MxFileFilter[] JSPFilter = {JSP,JAVA};
	public final static MxFileFilter[] ImageFilters = {GIF,PNG,JPG};
	public final static MxFileFilter[] MapFilter = {MAP};

	// Static Methods

	/**
	 * Returns the extension of a file.
	 *
	 * @param  f  the file whose extension is requested
	 */
	public static String getExtension(final File f) {
		// The extension is the text after the last dot. A name without a dot gives null, "a."
		// gives "" (which no filter accepts), and ".log" gives "log".
		final String ext;
		final int period = f.getName().lastIndexOf('.');
		if(period == -1) {
			ext = null;
		} else {
			ext = f.getName().substring(period + 1);
		}
		return ext;
	}

	//Constructors

	public MxFileFilter() {
		// Every instance registers itself under its lower-cased extension, and a later filter with
		// the same extension replaces the earlier one. getExtension runs during construction, so
		// an override must not depend on its own subclass fields.
		map.put(getExtension().toLowerCase(),this);
	}

	//Public Methods

	/**
	 * Accepts directories and files whose extension is accepted by this filter.
	 */
	public final boolean accept(final File f) {
		// Directories are always accepted so the chooser can still navigate into them.
		if(f.isDirectory()) return true;
		final String extension = getExtension(f);
		return extension != null && accept(extension);
	}

	/**
	 * Returns the human readable description of this filter.
	 */
	public final String getDescription() {
		// The lookup key is "%Filter." plus the upper-cased extension, for example "%Filter.PNG".
		// If it is missing, the default description is used.
		return MxResourceRepository.getLocalString("%Filter." + getExtension().toUpperCase(),getDefaultDescription());
	}
	//Protected Methods
	protected abstract String getDefaultDescription();

	//Abstract Methods
	public abstract boolean accept(String ext);
	public abstract String getExtension();

	//Overriden Methods

	public final String toString() {
		return getDescription();
	}

	/**
	 * Only fields whose type is MxFileFilter or a subclass are considered; array fields such as
	 * ImageFilters are skipped. Names match case-insensitively, so "png" returns PNG. Returns null
	 * when nothing matches.
	 */
	public static MxFileFilter getByName(final String name) {
		final Field[] fields = MxFileFilter.class.getFields();
		for(int i = 0; i < fields.length; i++) {
			if(MxFileFilter.class.isAssignableFrom(fields[i].getType())) {
				final int m = fields[i].getModifiers();
				if(Modifier.isStatic(m) && Modifier.isStatic(m) && fields[i].getName().equalsIgnoreCase(name)) {
					try {
						return (MxFileFilter)fields[i].get(MxFileFilter.class);
					} catch(final IllegalAccessException ex) {
						throw new MxRuntimeException(ex);
					}
				}
			}
		}
		return null;
	}
	/**
	 * This matches getExtension only, so "jpeg" finds nothing even though JPG accepts it. Null or
	 * empty input returns null.
	 */
	public static MxFileFilter getByExtension(final String ext) {
		if(ext == null || ext.length() == 0)
			return null;
		final Field[] fields = MxFileFilter.class.getFields();
		for(int i = 0; i < fields.length; i++) {
			if(MxFileFilter.class.isAssignableFrom(fields[i].getType())) {
				final int m = fields[i].getModifiers();
				if(Modifier.isStatic(m) && Modifier.isStatic(m)) {
					final MxFileFilter filter;
					try {
						filter = (MxFileFilter)fields[i].get(MxFileFilter.class);
					} catch(final IllegalAccessException ex) {
						throw new MxRuntimeException(ex);
					}
					if(filter.getExtension().equalsIgnoreCase(ext)) {
						return filter;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Keeps the supported filters whose upper-cased extension is in the list, in
	 * SupportedExportFilters order. contains uses equals, so entries must be upper-case strings
	 * such as "PNG".
	 */
	private static MxFileFilter[] initFilters(final List list) {
		final List filters = new ArrayList();
		for(int i = 0; i < SupportedExportFilters.length; i++) {
			if(list.contains(SupportedExportFilters[i].getExtension().toUpperCase())) {
				filters.add(SupportedExportFilters[i]);
			}
		}
		return (MxFileFilter[])filters.toArray(new MxFileFilter[filters.size()]);
	}
	public final static MxFileFilter[] getExportFilters(final MxLicenseKey key) {
		// A null or non-Professional key gets the enterprise filters. The returned arrays are
		// shared, so callers must not modify them.
		return key == null || !key.isProfessional() ? EnterpriseExportFilters : ProfessionalExportFilters;
	}

	public static MxFileFilter forExtension(final String extension) {
		// Case-insensitive lookup by registered extension only; aliases such as "jpeg" return
		// null. A null argument throws NullPointerException.
		return (MxFileFilter)map.get(extension.toLowerCase());
	}

}
