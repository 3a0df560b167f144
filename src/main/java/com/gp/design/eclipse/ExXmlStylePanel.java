/*
 * Lets the user view and edit a widget style as text, with a bottom strip holding a mode combo,
 * Apply and Reset buttons and a message label. The combo's index picks how reset renders the
 * current style: plain XML, XSD schema, DTD, full XML or Java code. The result is written as UTF-8
 * into a byte buffer and shown in the text area. Typing marks the panel modified, which swaps the
 * combo for the Apply and Reset buttons. Apply parses the text back into a new style; on failure
 * the panel stays modified, shows the error and selects the offending line.
 */
package com.gp.design.eclipse;

import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.xml.XmlDescription;
import com.gp.xml.XmlReader;
import com.gp.xml.XmlWriter;
import com.gp.xml.util.CodeDocumentWriter;
import com.gp.xml.util.XmlInputStream;

import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.xml.sax.SAXParseException;

public class ExXmlStylePanel extends Composite {
	
	/**
	 * The order defines the mode numbers used by writeText and reset: 0 XML, 1 XSD, 2 DTD, 3 ALL,
	 * 4 Java.
	 */
	private static final String [] items = {"XML", "XSD", "DTD", "ALL", "Java"};

    Text text;
    Bottom bottom;
    private SelectionListener comboSelectionListener = new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {
        	mode = bottom.combo.getSelectionIndex();
        	reset();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        	widgetSelected(e);
        }
    };
    private ModifyListener textModifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
        	setModified(true);
        }        
    };
    
    /**
     * Index into items; it stays 0 until the combo is used.
     */
    private int mode = 0;
    /**
     * Reused for each rendering; reset empties it first.
     */
    private ByteArrayOutputStream stream = new ByteArrayOutputStream(1024); 
    private boolean isModified;

	public ExXmlStylePanel(Composite parent) {
		super(parent, SWT.NONE);
		text = new Text(this, SWT.MULTI);
		bottom = new Bottom(this);
		text.setLocation(0, 0);
		addControlListener(new ControlAdapter() {
		    @Override
		    public void controlResized(ControlEvent e) {
		    	Point size = getSize();
		    	int y = bottom.buttonsSize.y;
		    	bottom.setSize(size.x, y);
		    	bottom.setLocation(0, size.y - y);
		    	text.setSize(size.x, size.y - y);
		    }
		});
		text.addModifyListener(textModifyListener);
		// Starting from true makes setModified(false) run its body, which setModified would skip
		// if the value were unchanged; this hides Apply and Reset and shows the combo.
		isModified = true;
		setModified(false);
	}
	
	/**
	 * The style being shown; it starts as a pie chart style and is replaced by apply.
	 */
	private MxWidgetStyle widgetStyle = new MxPieChartStyle();

	private MxWidgetStyle getWidgetStyle() {
		return widgetStyle;
	}
	
	private void setWidgetStyle(MxWidgetStyle widgetStyle) {
		this.widgetStyle = widgetStyle;
	}

	private void setModified(boolean modified) {
		if (isModified == modified) return;
		isModified = modified;
		bottom.apply.setVisible(modified);
		bottom.apply.setEnabled(modified);
		bottom.reset.setVisible(modified);
		bottom.reset.setEnabled(modified);
		// The combo and the buttons sit at the same spot in Bottom, so this shows one and hides
		// the other.
		bottom.combo.setEnabled(!modified);
		bottom.combo.setVisible(!modified);
		if (!modified) {
			bottom.message.setText("");
		}
	}

    public void reset() {
    	
    	// Only the two XML modes are editable; XSD, DTD and Java are read-only views.
    	boolean editable = mode == 0 || mode == 3;
    	text.setEditable(editable);
    	
    	stream.reset();
    	String encoding = "UTF-8";
    	writeText(stream, encoding);
    	
    	String text;
    	
    	try {
			text = stream.toString(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
    	
    	// The listener is detached while the text is replaced, so regenerated text does not count
    	// as a user edit.
    	this.text.removeModifyListener(textModifyListener);
    	this.text.setText(text);
    	this.text.addModifyListener(textModifyListener);
		
		// Same forcing as in the constructor: clears any modified state and error message.
		isModified = true;
		setModified(false);
    }
    
    private void writeText(OutputStream os, String encoding) {
    	// Any other mode writes nothing, leaving the text empty.
    	switch (mode) {
    	case 0: writeXML(os, false, encoding); break;
    	case 1: writeXSD(os, encoding); break;
    	case 2: writeDTD(os, encoding); break;
    	case 3: writeXML(os, true, encoding); break;
    	case 4: writeJAVA(os, encoding); break;
    	}    	
    }
    
	public void writeXML(OutputStream out, boolean fullInformation, String encoding) {
		MxWidgetStyle componentStyle = getWidgetStyle();
		if (componentStyle != null) {
			XmlWriter writer;
			// XML mode passes a freshly created instance of the style as the reference; full mode
			// passes null.
			writer = XmlWriter.forWidget(
					componentStyle, true, fullInformation ? null : (MxWidgetStyle)componentStyle.createNewInstance(), null, encoding);
			writer.write(out);
		}
	}
	
	public void writeXSD(OutputStream out, String encoding) {
		MxWidgetStyle componentStyle = getWidgetStyle();
		if (componentStyle != null) {
			XmlWriter writer;
			writer = XmlWriter.forWidget(
					componentStyle, true, null, new XmlDescription.XSD("webcharts3d.xsd"), encoding);
			writer.writeDescription(out);
		}
	}
	
	public void writeDTD(OutputStream out, String encoding) {
		MxWidgetStyle componentStyle = getWidgetStyle();
		if (componentStyle != null) {
			XmlWriter writer;
			writer = XmlWriter.forWidget(
					componentStyle, true, null, new XmlDescription.DTD("webcharts3d.dtd"), encoding);
			writer.writeDescription(out);
		}
	}	

	public void writeJAVA(OutputStream out, String encoding) {
		MxWidgetStyle componentStyle = getWidgetStyle();
		try {
			// Java code is written against a new instance created through the style class's
			// no-argument constructor; reflection and encoding failures become unchecked
			// exceptions.
			CodeDocumentWriter.write(new OutputStreamWriter(out, encoding), componentStyle, (MxWidgetStyle)componentStyle.getClass().newInstance());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		}		
	}
	
	public void apply() {
		
    	MxWidgetStyle type;
    	
		try {
			// A null result beeps and leaves both the style and the modified state untouched.
			type = (MxWidgetStyle)XmlReader.ComponentStyleReader.read(new XmlInputStream(new StringReader(text.getText())), null);
			if (type == null) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			setWidgetStyle(type);
		} catch (Throwable th) {
			processParseException(th);
			return;
		}
		setModified(false);
	}
	
	private void processParseException(Throwable e) {
		
		String text = e.getLocalizedMessage();

		// Only a SAX cause carries a position: the message becomes, for example, "[3, 7]: …" and
		// that line is selected; an IOException while locating it is ignored.
		if (e.getCause() != null && e.getCause() instanceof SAXParseException) {
			SAXParseException exception = (SAXParseException)e.getCause();
			text = "["
			+ exception.getLineNumber()
			+ ", "
			+ exception.getColumnNumber()
			+ "]: " + exception.getLocalizedMessage();
			try {
				processSaxParseException(exception);
			} catch (IOException ex) { }
		}
		
		bottom.message.setText(text);
	}
	
	protected void processSaxParseException(SAXParseException exception) throws IOException {
		
		int line = exception.getLineNumber() - 1;
		int cr = 0;
		int i = 0;
		int ch;
		StringReader reader = new StringReader(text.getText());
		
		if (line > 0) {
			while ((ch = reader.read()) != -1) {
				++i;
				// After a CR, a directly following LF is skipped so that a CRLF pair counts as one
				// line break.
				if (cr != 0) {
					if (ch == '\n') {
						ch = reader.read();
						++i;
					}
					cr = 0;
				}
				switch (ch) {
				// CR falls through to the LF case on purpose so that both end a line; other
				// characters continue the scan.
				case '\r': cr = 1;
				case '\n': if (--line <= 0) break;
				default: continue;
				}
				break;
			}
		}
		
		int k = i;
		
		while ((ch = reader.read()) != -1) {
			if (ch != '\t' && ch != ' ') break;
			++k;
		}
		
		// The plus one covers the non-blank character that the previous loop consumed when it
		// stopped.
		i = k + 1;
		
		while ((ch = reader.read()) != -1) {
			if (ch == '\n' || ch == '\r') break;
			++i;
		}
		
		text.setSelection(k, i);
	}
	    

	/**
	 * Bottom strip: the combo and the button pair overlap at the left edge, and the message label
	 * fills the space to the right of the buttons.
	 */
	static class Bottom extends Composite {
		
		private Combo combo = new Combo(this, SWT.READ_ONLY);
		private Button apply, reset;
		Label message;
		private Composite buttons;
		Point buttonsSize, messageSize;
		private Point comboSize;
		
		public Bottom(final ExXmlStylePanel parent) {
			super(parent, SWT.NONE);
			
			combo.setItems(items);
			combo.select(0);
			
			buttons = new Composite(this, SWT.NONE);
			buttons.setLayout(new GridLayout(2, true));
			
			apply = new Button(buttons, SWT.READ_ONLY);
			apply.setText("Apply");
			reset = new Button(buttons, SWT.READ_ONLY);
			reset.setText("Reset");
			
			SelectionListener listener = new SelectionListener() {
			    // One listener serves both buttons; the event source decides between apply and
			    // reset.
			    public void widgetSelected(SelectionEvent e) {
			    	if (e.getSource() == apply)
			    		parent.apply();
			    	else
			    		parent.reset();
			    }

			    public void widgetDefaultSelected(SelectionEvent e) {
			    	widgetSelected(e);
			    }
			};
			apply.addSelectionListener(listener);
			reset.addSelectionListener(listener);
			
			message = new Label(this, SWT.NONE);
			message.setText("");
			messageSize = message.computeSize(-1, -1);
			buttonsSize = buttons.computeSize(-1, -1);
			comboSize = combo.computeSize(-1, -1);
			buttons.setSize(buttonsSize);
			combo.setSize(comboSize);
			// Centres the shorter of combo and buttons vertically against the taller: with buttons
			// 30 high and a combo 24 high, the combo goes to y 3 and the buttons stay at 0.
			combo.setLocation(0, Math.max(0, (buttonsSize.y - comboSize.y)/2));
			buttons.setLocation(0, Math.max(0, -(buttonsSize.y - comboSize.y)/2));
			combo.addSelectionListener(parent.comboSelectionListener);
			addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					// Shift binds more loosely than minus, so this is half the height difference
					// and centres the label: buttons 30 high and a label 16 high give y 7.
					message.setLocation(buttonsSize.x, buttonsSize.y - messageSize.y >> 1);
					message.setSize(getSize().x - buttonsSize.x, messageSize.y);
				}			    
			});
		}
		
		/**
		 * The strip's preferred height is always the button row's height, which is what the
		 * parent's resize listener allots.
		 */
		public Point computeSize(int wHint, int hHint) {
			return new Point(getSize().x, buttonsSize.y);
		}

		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			return computeSize(wHint, hHint);
		}
	}
}
