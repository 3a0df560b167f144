package com.gp.design.help.build;

import com.gp.design.help.url.JpStringBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *	Container for topic location and path.
 *
 * @see JpHelpTopic
 *
 * <br><br><b>Function: Container for topic location and path<br>
 * Description: Container for topic location and path<br>
 **/

public class JpPathInfo {
	/**
	 * file to hold the style
	 **/
	public static final String Style = "_style.html";
	/**
	 *	true : srcPath is a file/dir; String is file path.<br>
	 *	false : srcPath is on the class path or in a jar file; String is resource/entry name.
	 **/
	private boolean isFile;

	/**
	 *  make path reducing :
	 *		de1/de2/../file1.txt => de1/file1.txt
	 *		de1/de2/./file1.txt => de1/de2/file1.txt
	 *		de1/de2/../file1/./file2.txt => de1/file1/file2.txt
	 **/
	private final PathReducer reducer = new PathReducer();

	private String root;
	public final JpHelpTopic[] topics;

	/**
	 * Constructs an input stream for the help topic contents.
	 * @param filename the name of the contents to be opened.
	 *	help.idx, help.cnt are used by the reader/writer
	 *	_style.html is added internally.
	 **/
	public InputStream getInputStream (String filename) throws FileNotFoundException
	{
		// The style file is never looked up on disk or the class path; it always comes from
		// JpStringBuffer.
		if (filename == null) throw new NullPointerException ("name is null");

		if (filename.equals(Style)) return JpStringBuffer.getStyleIndex ();
		// A null root leaves the name unchanged; an empty root, as from none(), gives "/name".
		if (root != null) filename = root + '/' + filename;

		if (isFile) return new FileInputStream (filename);

		// A relative name resolves against this class's package, a name starting with '/' against
		// the class path root.
		InputStream in = JpPathInfo.class.getResourceAsStream (filename);
		if (in != null) return in;
		throw new FileNotFoundException (filename);
	}

	/**
	 * <br><br><b>Function: Get the item in the corresponding location<br>
	 * Description: Get the item in the corresponding location<br>
	 **/

	public static JpPathInfo scanHelp (String dir, JpPattern pattern) throws IOException {
		// A "file" protocol means the classes are unpacked in a directory and can be listed; any
		// other protocol is treated as a jar.
		URL classpath = JpPathInfo.class.getClassLoader().
			getResource (JpPathInfo.class.getPackage().getName().replace ('.', '/'));
		if (classpath.getProtocol().toLowerCase().startsWith ("file")) return scanDir (dir, pattern);

		String filename = classpath.getFile();
		// A jar URL's file part is itself a URL, such as "file:/x.jar!/pkg"; a plain path throws
		// MalformedURLException and is kept.
		try { filename = new URL (filename).getFile(); } 
		catch (MalformedURLException e) {}

		// strip the jar entry part ("!/...") to get the jar file name
		int index = filename.indexOf('!');
		if (index != -1) filename = URLDecoder.decode(filename.substring(0, index).replace("+", "%2B"), "UTF-8");

		if (new File(filename).exists()) return scanJar (dir, filename, pattern);
		else {
			// If the jar path cannot be resolved, a fixed jar name relative to the working
			// directory is tried.
			return scanJar (dir, "wc50.jar", pattern);
		}
	}

	/**
	 * <br><br><b>Function: get empty jpPathInfo<br>
	 * Description: get empty jpPathInfo<br>
	 **/

	public static JpPathInfo none () {
		return new JpPathInfo (new TreeSet(), false, "");
	}

	/**
	 * <br><br><b>Function: scan a directory on the class path<br>
	 * Description: scan a directory on the class path<br>
	 **/

	private static JpPathInfo scanDir (String dir, JpPattern pattern) throws IOException {
		SortedSet files = new TreeSet();
		scanDir (dir, null, pattern, files);

		return new JpPathInfo (files, false, dir);
	}

	/**
	 * <br><br><b>Function: scan a directory inside a jar file<br>
	 * Description: scan a directory inside a jar file<br>
	 **/

	private static JpPathInfo scanJar (String dir, String jarFilename, JpPattern pattern) throws IOException {
		// a relative path from the 'com' -> 'dir'.
		if (dir != null && dir.charAt (0) != '/') {
			// The scanned entries start with '/', so the relative dir is made absolute under this
			// package and reduced; "../doc" becomes "/com/gp/design/help/doc".
			dir = '/' + JpPathInfo.class.getPackage().getName().replace ('.', '/') + '/' + dir;
			dir = new PathReducer().reduce (dir);
		}

		SortedSet files = new TreeSet();
		// Dir is prefix-matched and then dir.length()+1 characters are cut, so it must not end
		// with '/'.
		scanJar (dir, new ZipInputStream (new FileInputStream (jarFilename)), pattern, files);

		return new JpPathInfo (files, false, dir);
	}

	/**
	 * <br><br><b>Function: scan a directory in the file system<br>
	 * Description: scan a directory in the file system<br>
	 *	Otherwise generate excepts
	 **/

	public static JpPathInfo scanFile (String path, JpPattern pattern) throws IOException {
		SortedSet files = new TreeSet();
		scanFile (path, null, pattern, files);

		return new JpPathInfo (files, true, path);
	}

	/**
	 * <br><br><b>Function: Determine whether the topics are files<br>
	 * Description: Determine whether the topics are files<br>
	 **/

	public boolean isFile() {
		return isFile;
	}

	private JpPathInfo (SortedSet files, boolean isFile, String root) {
		// The style file is always added, so every path, even none(), has that topic; files is
		// changed by this call.
		files.add (Style);

		// files
		String[] filenames = (String[]) files.toArray (new String[files.size()]);

		// topic list
		topics = new JpHelpTopic[filenames.length];
		// Topics keep the sorted filename order, the same order the index file refers to by
		// number.
		for (int i = 0; i < filenames.length; i++)
			topics[i] = isFile ? (JpHelpTopic) new JpHelpTopic.External (filenames[i]) :
				(JpHelpTopic) new JpHelpTopic.Internal (filenames[i]);

		this.isFile = isFile;
		this.root = root;
	}

	private static void scanDir (String dir, String subdir, JpPattern pattern, SortedSet files)
		throws IOException {

		// find files/directories
		String queryDir = (subdir == null) ? dir : (dir + "/" + subdir);
		// A class path directory resource is read as a listing, one name per line.
		InputStream in = JpPathInfo.class.getResourceAsStream (queryDir);
		if (in == null) throw new FileNotFoundException (queryDir);

		LineNumberReader reader = new LineNumberReader (new InputStreamReader (in));
		String file;
		while ((file = reader.readLine()) != null) {
			if (file.equals ("CVS")) continue;

			String newFile = (subdir == null) ? file : (subdir + "/" + file);

			// A name without a dot, or whose only dot is at the start, is taken as a subdirectory
			// and scanned.
			if (getExtension (file) == null) scanDir (dir, newFile, pattern, files);
			else if (pattern == null || pattern.match (getExtension (file)))
				files.add (newFile);
		}
	}

	/**
	 *	dir : relative path to archive root; null means archive root.
	 *	zstream : input stream.
	 *	pattern : null means all items.
	 **/
	private static void scanJar (String dir, ZipInputStream zstream, JpPattern pattern, SortedSet files)
		throws IOException {

		ZipEntry e;
		while ((e = zstream.getNextEntry()) != null) {
			if (!e.isDirectory()) {
				String filename = '/' + e.getName();
				if (dir == null || filename.startsWith (dir)) {
					if (pattern == null || pattern.match (getExtension (filename)))
						files.add (filename.substring ((dir == null) ? 1 : dir.length() + 1));
				}
			}
		}
		zstream.close();
	}

	/**
	 *  start with file.getPath().
	 */
	private static void scanFile (String dir, String subdir, JpPattern pattern, Set files) 
		throws IOException {
		File file = (subdir == null) ? new File (dir) : new File (dir, subdir);
		String[] filenames = file.list();
		// list() returns null when the path is missing or not a directory; the exception message
		// is null at the top level.
		if (filenames == null) throw new FileNotFoundException (subdir);

		for (int i = 0; i < filenames.length; i++) {
			File f = new File (file, filenames[i]);
			String newFile = (subdir == null) ? filenames[i] : (subdir + "/" + filenames[i]);
			if (f.isDirectory()) scanFile (dir, newFile, pattern, files);
			else if (pattern == null || pattern.match (getExtension (filenames[i])))
				files.add (newFile);
		}
	}

	/**
	 *  with the leading "."; null if there is none.
	 */
	private static String getExtension (String file) {
		// The first dot is used, so "a.tar.gz" gives ".tar.gz", which the pattern must match
		// whole.
		int i = file.indexOf (".");
		return (i > 0) ? file.substring (i) : null;
	}

	/**
	 * Finds the topic with the given location, ignoring case.
	 * @param location the topic location.
	 * @return null if <code>location</code> is not found.
	 */
	public JpHelpTopic getTopic( String location ) {
		// convert to directory path	
		if (location.charAt (0) == '/') location = location.substring (1);
		else if (location.indexOf ('.') != location.lastIndexOf ('.')) location = reducer.reduce (location);

		for( int i = 0; i < topics.length; i++ ) {
			// Linear search over all topics on each call.
			if (topics[i].location.equalsIgnoreCase (location))
				return topics[i];
		}
		return null;
	}

//	----------------------------------------------------------------

	public static final class PathReducer {
		private final ArrayList list = new ArrayList();
		private final StringBuffer sb = new StringBuffer();

		public final String reduce (String path) {
			list.clear();

			int pos = 0;
			int found;
			String name;
			do {
				// Each segment between slashes is visited once, and the loop ends after the last
				// one; ".." above the first segment is dropped, so "../a" gives "a".
				found = path.indexOf ('/', pos);
				name = (found == -1) ? path.substring (pos) : path.substring (pos, found);
				if (name.equals ("."))
					;
				else if (name.equals (".."))
				{
					if (!list.isEmpty()) list.remove (list.size() - 1);
				}
				else
					list.add (name);
				pos = found + 1;
			}
			while (pos != 0);

			// The buffer and list are reused between calls, so one reducer is not usable from two
			// threads at once.
			sb.setLength (0);
			for (int i = 0; i < list.size(); i++) {
				if( i > 0 )
					sb.append( '/' );
				sb.append (list.get (i));
			}

			return sb.toString();
		}
	}
}
