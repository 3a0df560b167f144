/*
 * Shows generated client-side code for a chart widget in a read-only text area, with a bottom
 * combo choosing the target platform from DxCodePanel.Platforms. Construction and every platform
 * change call reset. When the platform has no template in DxCodePanel.Scriplets, reset asks
 * CodeDocumentWriter for the code directly. Otherwise it loads the template resource and runs it
 * through the inner Preprocessor. The Preprocessor sets the widget's style, model, size and server
 * settings as expander arguments, then walks the template line by line, honouring the #IF
 * directives.
 */
package com.gp.design.eclipse;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.swt.MxComponent;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.pane.DxCodePanel;
import com.gp.util.MxStringExpander;
import com.gp.xml.util.CodeDocumentWriter;

import java.beans.EventHandler;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ExCodePanel extends Composite {
	
    //----------------------------------------------------------------------
    // Private
    //----------------------------------------------------------------------

	private Preprocessor preprocessor = new Preprocessor();
	/**
	 * Source of style, model and size; when null, reset falls back to a frame chart style, a
	 * sample model and a 400 by 300 size.
	 */
	private MxComponent widget;

	Combo combo;
	Text text;
	Point comboSize;
	
    //----------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------

	public ExCodePanel(final Composite parent, MxComponent widget) {
		super(parent, SWT.NONE);
		
		this.widget = widget;
		this.text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
		this.combo = new Combo(this, SWT.READ_ONLY);
		
		combo.setItems(DxCodePanel.Platforms);
		combo.select(0);
		// The combo keeps its preferred size; the resize listener below pins it to the bottom-left
		// corner and gives the text everything above it.
		comboSize = combo.computeSize(-1, -1);
		combo.setSize(comboSize);
		text.setLocation(0, 0);
		addControlListener(new ControlAdapter() {
		    @Override
		    public void controlResized(ControlEvent e) {
		    	Point size = getSize();
		    	combo.setLocation(0, size.y - comboSize.y);
		    	text.setSize(size.x, size.y - comboSize.y);
		    }
		});
		// EventHandler builds a SelectionListener proxy that calls reset for either listener
		// method, so picking a platform regenerates the text.
		combo.addSelectionListener(EventHandler.create(
				SelectionListener.class, this, "reset"));

		reset();
	}	
	
    //----------------------------------------------------------------------
    // Public
    //----------------------------------------------------------------------
	
	public void reset() {
		int index = combo.getSelectionIndex();
		MxWidgetStyle widgetStyle = widget == null ? new MxFrameChartStyle() : widget.getWidgetStyle();
		MxWidgetModel widgetModel = widget == null ? new MxSampleChartModel(2, 5) : widget.getModel();
		int width = widget == null ? 400 : widget.getSize().x;
		int height = widget == null ? 300 : widget.getSize().y;
		
		// With no selection nothing is shown, although the defaults above are already built.
		if (index < 0) return;
		
		// A null template entry means the code comes straight from CodeDocumentWriter, with the
		// SWT flag true only when the platform name is "SWT" in any letter case.
		if (DxCodePanel.Scriplets[index] == null) {
			text.setText(CodeDocumentWriter.getClientSideCode(widgetStyle, widgetModel,
					DxCodePanel.Platforms[index].equalsIgnoreCase("SWT"),
					width, height));		
		} else {
			String tmplt = MxResourceRepository.getResourceAsString(DxCodePanel.Scriplets[index]);
			try {
				text.setText(preprocessor.process(tmplt, widgetStyle, widgetModel, width, height));
			} catch (IOException ex) {
				// Template read errors surface as unchecked exceptions from reset, including when
				// reset runs from the selection listener.
				throw new RuntimeException(ex);
			}
		}
	}

    /**
     * Line-based template engine over MxStringExpander. Lines starting with ';' are dropped and
     * lines starting with '#' are directives. Any other line is expanded and kept unless an open
     * condition is false. Empty lines are kept as newlines even inside a false block.
     */
    private class Preprocessor extends MxStringExpander {
    	
    	private StringBuffer sb = new StringBuffer();
    	private LineNumberReader rdr;
    	/**
    	 * Stack of open conditions: ifscount is the index of the innermost one and is -1 when none
    	 * is open, so at most 16 can be nested.
    	 */
    	private boolean [] ifs = new boolean[16];
    	private int ifscount = -1;
    	
    	public String process(String tmplt, MxWidgetStyle widgetStyle, MxWidgetModel widgetModel, int width, int height) throws IOException {
    		sb.setLength(0);
    		// Clears the output and arguments left from the previous template, so one instance
    		// serves every reset.
    		super.reset();
    		super.setArgument("LANG", MxResourceRepository.getLanguage());
    		super.setArgument("GETIMAGE", DxMainFrame.options.server.getImageURL);
    		super.setArgument("WIDTH", new Integer(width));
    		super.setArgument("HEIGHT", new Integer(height));
    		super.setArgument("TYPE", "PNG");
    		super.setArgument("STYLE", widgetStyle.toXML(null, false));
			super.setArgument("DATASOURCE", "0");
    		super.setArgument("MODEL", widgetModel.toXML());
    		// A plain object, so that the name counts as defined for #IFDEFINED tests.
    		super.setArgument("EMBEDXML", new Object());
    		String encoding = "UTF-8";
    		// With "UTF-8" the argument is the quoted text "UTF-8", quotes included; the unquoted
    		// word null would be used only for an empty encoding.
    		super.setArgument("ENCODING"	, encoding == null || encoding.length() == 0 ?  "null" : "\"" + encoding + "\"");
    		
    		rdr = new LineNumberReader(new StringReader(tmplt));
    		
    		String line;
    		
    		while ((line = rdr.readLine()) != null) {
    			
    			if (line.length() == 0) {
    				sb.append('\n');
    				continue;
    			}
    			
    			switch (line.charAt(0)) {
    			case ';':
    				break;
    			case '#':
    				command(line);
    				break;
    			default:
    				if (ignore()) break;
    				sb.append(super.expand(line)).append('\n');
    				break;
    			}
    		}
    		
    		return sb.toString();
    	}
    	
    	private void command(String line) {
    		if (line.startsWith("#IFDEFINED")) {
    			doIf(null != getArgument(line.substring("#IFDEFINED".length()).trim()));
    		} else if (line.startsWith("#IFEQUAL")) {
    			// For "#IFEQUAL TYPE png" the name is TYPE and the compared value is "png", which
    			// matches the "PNG" set above.
    			String tail = line.substring("#IFEQUAL".length()).trim();
    			int index = tail.indexOf(' ');
    			String val2 = index < 0 ? "" : tail.substring(index + 1).trim();
    			// Compares the named argument, case-insensitively, with the rest of the line after
    			// the first space, or with "" when there is none. An unset argument throws.
    			doIf(getArgument(index < 0 ? tail : tail.substring(0, index).trim()).toString().equalsIgnoreCase(val2));
    		} else if (line.startsWith("#ELSE")) {
    			doElse();
    		} else if (line.startsWith("#ENDIF")) {
    			doEnd();
    		}
    	}
    	
    	private void doIf(boolean val) {
    		// Pushes a new innermost condition.
    		ifs[++ifscount] = val;
    	}
    	
    	private void doElse() {
    		// Flips only the innermost condition, so #ELSE applies to the nearest open #IF.
    		ifs[ifscount] = !ifs[ifscount];
    	}
    	
    	private void doEnd() {
    		// Pops the innermost condition without looking at its value.
    		--ifscount;
    	}
    	
    	private boolean ignore() {
    		// Every open condition is checked, so a false outer block also suppresses the lines
    		// of any inner block.
    		for (int i = 0; i <= ifscount; i++) if (!ifs[i]) return true;
    		return false;
    	}
    	
    	private String oneline(String text) {
    		return text.replace('\n', ' ').replace('\r', ' ');    		
    	}
    }
}
