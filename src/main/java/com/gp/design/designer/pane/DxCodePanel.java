/*
 * Shows generated source code for the current project in a read-only text area, for the platform
 * picked in a combo box, and lets the user save that text to a file. Platforms with a template
 * resource name run the template through the inner Preprocessor. The Preprocessor fills named
 * arguments from project and server settings and obeys #IF-style directive lines. Platforms
 * without a template get their code from CodeDocumentWriter instead. Choosing a platform, showing
 * the pane, or confirming the options dialog all call updateCodePanel, which reads the combo index
 * into the parallel Platforms and Scriplets arrays.
 */
package com.gp.design.designer.pane;

import com.gp.MxResourceRepository;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.DxMainPanel;
import com.gp.design.designer.DxPaneInterface;
import com.gp.design.designer.DxProject;
import com.gp.design.designer.dialogs.DxFileChooser;
import com.gp.design.designer.options.DxDatabaseOptionPanel;
import com.gp.design.designer.options.DxImportOptionPanel;
import com.gp.design.designer.options.DxOptionPanel;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.misc.GpButtonField;
import com.gp.design.widget.misc.GpTextArea;
import com.gp.util.MxStringExpander;
import com.gp.xml.util.CodeDocumentWriter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DxCodePanel extends JPanel implements ItemListener, ActionListener, DxPaneInterface {
	
	/**
	 * Combo labels. Entry i here must line up with entry i in Scriplets, so both arrays need the
	 * same length and order.
	 */
	public static final String[] Platforms = {
		MxResourceRepository.getLocalString("%Platform.JSPIndirect", "JSP (Java Server Pages) Indirect"),
		MxResourceRepository.getLocalString("%Platform.JSPDirect", "JSP (Java Server Pages) Direct "),
		MxResourceRepository.getLocalString("%Platform.CustomTags", "Custom Tags (Java Server Pages)"),
		MxResourceRepository.getLocalString("%Platform.JSF", "JSF (JavaServer Faces)"),
		MxResourceRepository.getLocalString("%Platform.Applet", "Applet"),
		MxResourceRepository.getLocalString("%Platform.Swing", "Swing"),
		MxResourceRepository.getLocalString("%Platform.SWT", "SWT")
	};
	
	/**
	 * Template resource names per platform. A null entry means there is no template and the code
	 * comes from CodeDocumentWriter, e.g. index 5 (Swing) leads to setClientSideCode(false).
	 */
	public static final String[] Scriplets = {
		"jsp_script",
		"jsp_direct",
		"tag_script",
		"jsf_script",
		"applet",
		null,
		null
	};
	
	/**
	 * Kept as a field so the same chooser is reused on every save.
	 */
	private DxFileChooser deploymentChooser = new DxFileChooser();

	/**
	 * Supplies the project settings and widget model that the generated code is built from.
	 */
	private final DxMainPanel frame;
	
	private final JTextArea area = new GpTextArea();
	private final JLabel lplatform = new JLabel(MxResourceRepository.getLocalString("%Code.Platform", "Platform"));
	private final JComboBox cplatform = new JComboBox();
	
	private final JScrollPane scroll = new JScrollPane(area);
	private final JButton options = new JButton(MxResourceRepository.getLocalString("Options"));
	private final JButton save = new JButton(MxResourceRepository.getLocalString("Save"));
	/**
	 * One instance serves every regeneration; process clears its buffer and arguments on each
	 * call.
	 */
	private final Preprocessor preprocessor = new Preprocessor();
	
	/**
	 * The listener is attached only after the items are added and index 0 is selected, so filling
	 * the combo does not trigger code generation. Each component is given its preferred size
	 * because doLayout positions them by their current width and height rather than through a
	 * layout manager.
	 */
	public DxCodePanel(DxMainPanel frame) {
		this.frame = frame;
		for(int i = 0; i < Platforms.length; i++){
			cplatform.addItem(Platforms[i]);
		}
		cplatform.setSelectedIndex(0);
		cplatform.addItemListener(this);
		area.setEditable(false);
		
		add(lplatform);
		add(cplatform);
		add(scroll);
		add(save);
		
		save.setSize(save.getPreferredSize());
		cplatform.setSize(cplatform.getPreferredSize());
		// The label borrows the combo's height so both sit on the same row.
		lplatform.setSize(lplatform.getPreferredSize().width, cplatform.getHeight());
		options.setSize(options.getPreferredSize());
		
		options.addActionListener(this);
		save.addActionListener(this);
		
		add(options);
	}
	
	/**
	 * Lays out by hand: the scroll pane fills the top and the bottom row holds the label and combo
	 * on the left and Options and Save on the right. Example: a height of 300 with a row height of
	 * 25 gives labelLine 270 and a scroll height of 265.
	 */
	public void doLayout() {
		int line      = Math.max(options.getHeight(), cplatform.getHeight());
		int labelLine = getHeight() - 5 - line;
		
		scroll.setBounds(0, 0, getWidth(), getHeight() - line - 10);
		
		lplatform.setBounds(0, labelLine, lplatform.getWidth(), line);
		cplatform.setBounds(lplatform.getWidth() + 5, labelLine, cplatform.getWidth(), line);
		
		int width = getWidth();
		
		// Options sits 2 pixels to the left of Save, which is flush with the right edge.
		options.setLocation(width - options.getWidth() - save.getWidth() - 2, labelLine);
		save.setLocation(width - save.getWidth(), labelLine);
	}
	
	/**
	 * Regenerates on any item event; a selection change delivers both a deselect and a select
	 * event, so the text is rebuilt twice.
	 */
	public void itemStateChanged(ItemEvent evt) {
		updateCodePanel();

	}
	
	public void updateCodePanel() {
		// A negative index means nothing is selected, so the area keeps its current text.
		int selected = cplatform.getSelectedIndex();
		if(selected < 0) return;
		
		if(Scriplets[selected] == null) {
			// isSWT is true only when the shown label equals "SWT" ignoring case.
			setClientSideCode(Platforms[selected].equalsIgnoreCase("SWT"));
		} else {
			String text = MxResourceRepository.getResourceAsString(Scriplets[selected]);
			
			try{
				area.setText(preprocessor.process(text));
			} catch(IOException ex) {
				// The template is read from an in-memory string, and any IOException is rethrown
				// unchecked because this method declares none.
				throw new RuntimeException(ex);
			}
		}
	}
	
	private void setClientSideCode(boolean isSWT) {
		area.setText(CodeDocumentWriter.getClientSideCode(frame.project.style, frame.getWidgetModel(), 
			isSWT, frame.project.width, frame.project.height));
	}
	
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == options) doOptions();
		if(event.getSource() == save) {
			try {
				doSave();
			}
			catch(IOException e) {
				DxMainFrame.report(e);
			}
		}
	}
	
	/**
	 * Picks a suggested file for the chooser. That is the last saved pageLocation if it is
	 * non-empty, otherwise unnamed.jsp in webServerRoot, otherwise unnamed.jsp relative to the
	 * working directory. IOException from writing propagates to actionPerformed, which reports it.
	 */
	private void doSave() throws IOException {
		File testRoot = null;;
		
		if(DxMainFrame.options.server.pageLocation != null  && DxMainFrame.options.server.pageLocation.length() > 0){
			testRoot = new File(DxMainFrame.options.server.pageLocation);
		}else{
			
			if(DxMainFrame.options.server.webServerRoot != null) 
			{
				testRoot = new File(DxMainFrame.options.server.webServerRoot, "unnamed.jsp");
			} 		
			else 
			{
				testRoot = new File("unnamed.jsp");
			}
		}
	
		File root = null;
		try {
			root = deploymentChooser.getFile(frame, MxResourceRepository.getLocalString("Save"), MxFileFilter.JSPFilter, testRoot);
		}
		catch(SecurityException ex) {
			// If the chooser is refused with a SecurityException, the method beeps and returns
			// without writing.
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		// A cancelled dialog or a chosen directory writes nothing.
		if(root == null) return;
		if(root.isDirectory()) return;
		
		
		// The chosen path is remembered before writing, so the next save suggests it even if this
		// write fails.
		DxMainFrame.options.server.pageLocation = root.getAbsolutePath();
		
		String encoding = getPageEncoding();
		Writer out;
		
		// A null encoding means the repository lists none, so FileWriter uses the platform default
		// charset.
		if(encoding == null){
			// default
			out = new FileWriter(root);
		}else{
			// set file encoding
			out = new OutputStreamWriter(new FileOutputStream(root), encoding);
		}
		
		out.write(area.getText());
		out.close();
		
		
		
	}
	
	/**
	 * Returns null when the repository lists no encodings. Otherwise it returns the project's
	 * encoding, or the first listed one when the project value is null or empty. Example: list
	 * {"UTF-8", ...} with project "" gives "UTF-8".
	 */
	private String getPageEncoding(){
		String[] encodings = MxResourceRepository.getPageEncodings();
		if(encodings == null || encodings.length == 0) return null;
		return frame.project.pageEncoding == null || frame.project.pageEncoding.length() == 0 ?
			encodings[0] : frame.project.pageEncoding; 
	}
	
	/**
	 * Copies project settings into a fresh pane, and copies them back only when the dialog is
	 * confirmed; a cancel discards every change. Listeners are bound after the initial values are
	 * set, so those setters do not fire updateWidgets, which is called once explicitly instead.
	 */
	private void doOptions() {
		OptionsPane pane = new OptionsPane(this, frame);
		// binding widgets to project settings
		pane.embedStyles.setSelected(frame.project.embedStyles);
		pane.styleFile.setText(frame.project.xmlStyleFilename);
		pane.modelFile.setText(frame.project.xmlModelFilename);
		pane.modelType.setSelectedItem(frame.project.source);
		pane.image.setSelectedItem(MxFileFilter.getByName(frame.project.imageType));
		if(pane.pageEncoding != null){
			pane.pageEncoding.setSelectedItem(frame.project.pageEncoding);
		}
		
		pane.updateWidgets();
		pane.bind();
		
		if(pane.openDialog()){
			frame.project.embedStyles = pane.embedStyles.isSelected();
			frame.project.xmlStyleFilename = pane.styleFile.getText();
			frame.project.xmlModelFilename = pane.modelFile.getText();
			frame.project.source = (DxProject.DataSource)pane.modelType.getSelectedItem();
			// Stores only the extension of the chosen filter, and the next dialog maps it back
			// with getByName.
			frame.project.imageType = ((MxFileFilter)pane.image.getSelectedItem()).getExtension();
			
			if(pane.pageEncoding != null){
				frame.project.pageEncoding = (String)pane.pageEncoding.getSelectedItem();
				// A cleared encoding is stored as empty so getPageEncoding falls back to the first
				// listed encoding.
				if(frame.project.pageEncoding == null) frame.project.pageEncoding = "";
			}
			updateCodePanel();
			
		}
	}
	
	/**
	 * Regenerates every time the pane is shown so the text reflects the latest project state.
	 */
	public void onShow() {
		updateCodePanel();
	}
	
	public void onHide() {}
	
	public String getTitle() {
		return "Code View";
	}
	
	/**
	 * Body of the code options dialog. Its fields are package-visible so doOptions can read and
	 * write them directly.
	 */
	private static final class OptionsPane extends DxOptionPanel implements ItemListener, ActionListener {
		JCheckBox embedStyles;
		
		GpButtonField.FileChooser styleFile;
		GpButtonField.FileChooser modelFile;
		
		JLabel lStyleFile;
		JLabel lModelFile;
		
		JComboBox modelType;
		JLabel lModelType;
		
		JButton importButton;
		JButton databaseButton;
		
		JLabel limage;
		JComboBox image;
		
		JLabel lPageEncoding;
		/**
		 * Stays null when the repository returns no encoding list, so every use checks it first.
		 */
		JComboBox pageEncoding;
		
		private final DxCodePanel codePanel;
		
		public OptionsPane(DxCodePanel codePanel, DxMainPanel frame) {
			super(frame);
			
			this.codePanel = codePanel;
			
			embedStyles = new JCheckBox(MxResourceRepository.getLocalString("%Code.OptionPanel.EmbedStyles", "Embed styles"));
				
			styleFile = new GpButtonField.FileChooser(MxFileFilter.XMLFilter);
			modelFile = new GpButtonField.FileChooser(MxFileFilter.XMLFilter);
			
			lStyleFile = new JLabel(MxResourceRepository.getLocalString("%Code.OptionPanel.StyleLocation", "Style location:"));
			lModelFile = new JLabel(MxResourceRepository.getLocalString("%Code.OptionPanel.ModelLocation", "Model location:"));
			
			modelType = new MxLocalizedConstantComboBox(DxProject.DataSource.class);
			lModelType = new JLabel(MxResourceRepository.getLocalString("%Code.OptionPanel.Model", "Model:"));
					
			importButton = new JButton(MxResourceRepository.getLocalString("%Code.OptionPanel.FileImportProperties", "File Import Properties "));
				
			databaseButton = new JButton(MxResourceRepository.getLocalString("%Code.OptionPanel.DatabaseProperties", "Database Properties "));
				
			
			limage = new JLabel(MxResourceRepository.getLocalString("%Code.OptionsPanel.ImageType", "Image type:"));		
			
			// Which image formats are offered depends on the license key in the global options.
			image = new JComboBox(MxFileFilter.getExportFilters(DxMainFrame.options.licenseKey));
			
			/** page encoding **/
			
			lPageEncoding = new JLabel(MxResourceRepository.getLocalString("%Code.OptionsPanel.Encoding", "Page Encoding:"));
			String[] encodings = MxResourceRepository.getPageEncodings();
			if(encodings != null){
				pageEncoding = new JComboBox();
				for(int i = 0; i < encodings.length; i++){
					pageEncoding.addItem(encodings[i]);
				}
				add(lPageEncoding);
				lPageEncoding.setSize(lPageEncoding.getPreferredSize());
				add(pageEncoding);
				pageEncoding.setSize(pageEncoding.getPreferredSize());
			}
		
			
			add(embedStyles);
			add(styleFile);
			add(lStyleFile);
			add(modelType);
			add(lModelType);
			
			embedStyles.setSize(embedStyles.getPreferredSize());
			lStyleFile.setSize(lStyleFile.getPreferredSize());
			styleFile.setSize(styleFile.getPreferredSize());
			lModelType.setSize(lModelType.getPreferredSize());
			modelType.setSize(modelType.getPreferredSize());
			
			importButton.setSize(importButton.getPreferredSize());
			databaseButton.setSize(databaseButton.getPreferredSize());
			
			add(importButton);
			add(databaseButton);
			
			add(modelFile);
			modelFile.setSize(modelFile.getPreferredSize());
			add(lModelFile);
			lModelFile.setSize(lModelFile.getPreferredSize());
			
			add(limage);
			add(image);
			
			limage.setSize(limage.getPreferredSize());
			image.setSize(image.getPreferredSize());
		}
		
		public void bind(){
			modelType.addItemListener(this);
			embedStyles.addItemListener(this);
			
			importButton.addActionListener(this);
			databaseButton.addActionListener(this);
		}
		
		public void apply() {
			
		}
		
		public void reset() {
			
		}
		
		public String getTitle() {
			return MxResourceRepository.getLocalString("Options");
		}
		
		/**
		 * Stacks rows top to bottom with 2-pixel gaps, aligning every field at the widest label
		 * plus 5. The model file field and both property buttons share the last row. updateWidgets
		 * makes at most one of the three visible at a time.
		 */
		public void doLayout() {
			int width = labelWidth();
			
			int y     = 0;
			int line  = image.getHeight();
			
			limage.setBounds(0, y, limage.getWidth(), line);
			image.setBounds(width + 5, y, getWidth() - width - 10, line);
			y += line + 2;
			
			if(pageEncoding != null){
				line = pageEncoding.getHeight();
				lPageEncoding.setBounds(0, y, lPageEncoding.getWidth(), line);
				pageEncoding.setBounds(width + 5, y, getWidth() - width - 10, line);
				y += line + 2;	
			}
			
			embedStyles.setLocation(0, y);
			y += embedStyles.getHeight();
			
			line  = styleFile.getHeight();
			lStyleFile.setBounds(0, y, lStyleFile.getWidth(), line);
			styleFile.setBounds(width + 5, y, getWidth() - width - 10, line);
			y += line + 2;
			
			line  = modelType.getHeight();
			lModelType.setBounds(0, y, lModelType.getWidth(), line);
			modelType.setBounds(width + 5, y, getWidth() - width - 10, line);
			y += line + 2;
			
			line = modelFile.getHeight();
			lModelFile.setBounds(0, y, lModelFile.getWidth(), line);
			modelFile.setBounds(width + 5, y, getWidth() - width - 10, line);			
			importButton.setLocation(width + 5, y + 2);
			databaseButton.setLocation(width + 5, y + 2);
		}
	
		/**
		 * Widest of the model-type, style-file and (if present) encoding labels, plus 2; the image
		 * and model-file labels are not measured.
		 */
		private int labelWidth() {
			int w = Math.max(lModelType.getWidth(), lStyleFile.getWidth());
			if(pageEncoding != null){
				w = Math.max(lPageEncoding.getWidth(), w);
			}
			return w + 2;
		}
		
		public Dimension getPreferredSize() {
			Dimension d = new Dimension();
			d.height += image.getHeight();
			if(pageEncoding != null){
				d.height += pageEncoding.getHeight() + 2;
			}
			d.height += embedStyles.getHeight();
			d.height += styleFile.getHeight();
			d.height += modelType.getHeight();
			d.height += Math.max(modelFile.getHeight(), importButton.getHeight());
			// Four 2-pixel row gaps.
			d.height += 2 * 4;
			d.width = 400;
			return d;
		}
		
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
		
		public void itemStateChanged(ItemEvent evt){
			updateWidgets();
		}
		
		/**
		 * Shows only the controls the chosen data source needs. Value 0 shows none of them, 1
		 * shows the model file, 2 shows the database button and 3 shows the import button. Other
		 * values leave visibility unchanged. The style file field is disabled while styles are
		 * embedded.
		 */
		private void updateWidgets(){
			DxProject.DataSource type = (DxProject.DataSource)modelType.getSelectedItem();
			switch(type.value()){
				case 0:
					enable(modelFile, false);
					enable(lModelFile, false);
					enable(importButton, false);
					enable(databaseButton, false);
					break;
				case 1:
					enable(modelFile, true);
					enable(lModelFile, true);		
					enable(importButton, false);
					enable(databaseButton, false);
					break;
				case 2:
					enable(modelFile, false);
					enable(lModelFile, false);
					enable(importButton, false);
					enable(databaseButton, true);
					break;
				case 3:
					enable(modelFile, false);
					enable(lModelFile, false);
					enable(importButton, true);
					enable(databaseButton, false);					
			}
			
			styleFile.setEnabled(!embedStyles.isSelected());
		}
		
		/**
		 * Hides as well as disables, so the overlapping last-row controls never show together.
		 */
		private void enable(JComponent comp, boolean flag){
			comp.setEnabled(flag);
			comp.setVisible(flag);
		}
		
		public void actionPerformed(ActionEvent evt){
			if(evt.getSource() == importButton) DxImportOptionPanel.getDefaultInstance(frame).openDialog();
			if(evt.getSource() == databaseButton) DxDatabaseOptionPanel.getDefaultInstance(frame).openDialog();
		}
	}
	
	
	/**
	 * Turns a template into code one line at a time. An empty line gives a newline, a line
	 * starting with '#' is a directive, and a line starting with ';' is dropped. Any other line is
	 * expanded with the arguments unless an enclosing condition is false. Directives and empty
	 * lines are handled even inside skipped blocks, which keeps nesting balanced.
	 */
	private class Preprocessor extends MxStringExpander {
		private StringBuffer sb = new StringBuffer();
		private LineNumberReader rdr;
		
		/**
		 * Condition stack holding at most 16 nested levels; ifscount indexes the top and is -1
		 * when empty.
		 */
		private boolean[] ifs = new boolean[16];
		private int ifscount = -1;
		
		public String process(String script) throws IOException {
			// Clearing the buffer and arguments first keeps values from the previous platform out
			// of this run.
			sb.setLength(0);
			super.reset();
			
			// Called before any project field is read so the arguments reflect the current design.
			frame.updateProject();
			super.setArgument("LANG", MxResourceRepository.getLanguage());
			String encoding = getPageEncoding();
			if(encoding != null){
				super.setArgument("PAGEENCODING", encoding);
			}
			
			super.setArgument("GETIMAGE", DxMainFrame.options.server.getImageURL);
			
			super.setArgument("WIDTH", new Integer(frame.project.width));
			super.setArgument("HEIGHT", new Integer(frame.project.height));
			super.setArgument("TYPE", frame.project.imageType);
			super.setArgument("STYLE", frame.project.style.toXML(null, false));
			super.setArgument("STYLEFILE", frame.project.xmlStyleFilename);
			
			super.setArgument("DATASOURCE", new Integer(frame.project.source.value()).toString());
			super.setArgument("MODEL", frame.project.model.toString());
			super.setArgument("MODELFILE", frame.project.xmlModelFilename.toString());
			
			super.setArgument("SEP", String.valueOf(frame.project.importOptions.getSeparator()));
			
			String quote = String.valueOf(frame.project.importOptions.quote);
			// An empty quote is replaced by a one-character string holding a NUL character, so the
			// argument is never empty.
			super.setArgument("QUOTE", quote.length() == 0 ? "\0" : quote);
			
			super.setArgument("IMPORTFILE", frame.project.importOptions.filename);
			super.setArgument("CROSSTAB", new Boolean(frame.project.importOptions.isCrosstab));
			super.setArgument("HASROWLABELS", new Boolean(frame.project.importOptions.hasRowLabels));
			super.setArgument("HASCOLLABELS", new Boolean(frame.project.importOptions.hasColLabels));
			
			String enc = frame.project.importOptions.encoding;
			// ENCODING is passed as a source literal, either bare null or a quoted name, e.g.
			// UTF-8 becomes "UTF-8" with the quotes.
			String value = enc == null || enc.length() == 0 ? "null" : ("\"" + enc + "\"");
			super.setArgument("ENCODING", value);
			
			// For a database source, CROSSTAB and HASROWLABELS are overwritten with the database
			// settings, while HASCOLLABELS keeps the import value.
			if(frame.project.source == DxProject.DataSource.DATABASE) {
				super.setArgument("SQL", oneline(frame.project.databaseOptions.sql.toString()));
				super.setArgument("CROSSTAB", new Boolean(frame.project.databaseOptions.isCrosstab));
				super.setArgument("HASROWLABELS", new Boolean(frame.project.databaseOptions.hasRowLabels));
				super.setArgument("DRIVER", frame.project.databaseOptions.driver);
				super.setArgument("CONNECTION", frame.project.databaseOptions.connection);
				super.setArgument("USERNAME", frame.project.databaseOptions.username);
			}
			
			if(frame.project.embedStyles){
				// Only the presence of EMBEDXML matters, for #IFDEFINED tests, so any non-null
				// object serves.
				super.setArgument("EMBEDXML", new Object());
			}
			rdr = new LineNumberReader(new StringReader(script));
			String line;
			
			while((line = rdr.readLine()) != null) {
				
				if(line.length() == 0){
					sb.append('\n');
					continue;
				}
				
				switch(line.charAt(0)){
					case '#':
						command(line);
						break;
					case ';': // comment
						break;
					default:
						// A line is skipped when any enclosing condition on the stack is false,
						// so an inner true block inside an outer false block emits nothing.
						if(ignore()) continue;
						sb.append(super.expand(line));
						sb.append('\n');
				}
			}
			
			return sb.toString();
		}
		
		/**
		 * Recognises #IFDEFINED, #IFEQUAL, #ELSE and #ENDIF by prefix; any other '#' line is
		 * ignored and emits nothing.
		 */
		private void command(String line){
			if(line.startsWith("#IFDEFINED")){
				// True when the named argument has been set to a non-null value.
				doIf(null != getArgument(line.substring("#IFDEFINED".length()).trim()));
			}else if(line.startsWith("#IFEQUAL")){
				String a = line.substring("#IFEQUAL".length()).trim();
				// "#IFEQUAL NAME value" splits at the first space. With no space, the whole text
				// is the name and the value is empty.
				int sep = a.indexOf(' ');
				String b = sep < 0 ? "" : a.substring(sep + 1).trim();
				a = sep < 0 ? a : a.substring(0, sep).trim();
				Object val = getArgument(a);
				// A missing argument compares as an empty string. The match ignores case, e.g.
				// "#IFEQUAL DATASOURCE 2" is true when the source value is 2.
				if(val == null) val = "";
				doIf(val.toString().equalsIgnoreCase(b));
			}else if(line.startsWith("#ELSE")){
				doElse();
			}else if(line.startsWith("#ENDIF")){
				doEnd();
			}
		}
		
		private void doIf(boolean flag){
			// Pushes a new condition onto the stack.
			ifs[++ifscount] = flag;			
		}
		
		private void doElse(){
			// Inverts the innermost condition, so its following lines use the opposite branch.
			ifs[ifscount] = !ifs[ifscount];
		}
		
		private void doEnd(){
			// Pops the innermost condition.
			ifscount--;
		}
		
		/**
		 * Returns true when any condition on the stack is false; an empty stack never skips.
		 */
		private boolean ignore(){
			if(ifscount < 0){
				return false;
			}
			for(int i = 0; i <= ifscount; i++){
				if(!ifs[i]) return true;
			}
			return false;
		}
		
		/**
		 * Turns line breaks into spaces so the SQL fits on one template line, e.g. "SELECT
		 * a\r\nFROM t" becomes "SELECT a  FROM t".
		 */
		private String oneline(String sql) {
			return sql.replace('\n', ' ').replace('\r', ' ');
		}
	}
}
