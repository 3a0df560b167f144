/*
 * Console pane that collects text written through a Writer into an in-memory buffer, shows it in a
 * read-only text area, and has a button that starts or stops the embedded image server. Text
 * reaches the screen only on flush, when the whole buffer is copied into the text area on the
 * Swing event thread. The same buffer feeds the popup's Save action, and Clear empties it. The
 * server button is disabled while a start is in progress, and updateButton re-enables it and sets
 * its label from the server's current state.
 */
package com.gp.design.designer.pane;

import com.gp.MxResourceRepository;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.DxPaneInterface;
import com.gp.wcis3D.ExImageServer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DxConsole extends JPanel implements DxPaneInterface {


	/**
	 * Shared buffer behind out; it has package access so the key listener can write to it
	 * directly.
	 */
	final ConsoleOutputStream console = new ConsoleOutputStream(this);

	/**
	 * Not auto-flushing, so nothing printed here appears until flush or close is called.
	 */
	public final PrintWriter out = new PrintWriter(console);

	private final JButton button =
		new JButton(MxResourceRepository.getLocalString("%Server.Start", "Start server"));

	private final ActionListener clearAction = new ActionListener() {

		public void actionPerformed(ActionEvent actionEvent) {
			clear();
		}
	};

	private final ActionListener saveListener = new ActionListener() {

		public void actionPerformed(ActionEvent actionEvent) {

			File f = DxMainFrame.getFileToSave (MxFileFilter.LOG);
			if(f == null) return;

			try {

				// Saves the whole buffer using the encoding configured in the XML options; any
				// failure, including an unsupported encoding, goes to the frame's report.
				Writer os = new OutputStreamWriter(new FileOutputStream(f), DxMainFrame.options.xml.encoding);
				os.write(console.os.toString());
				os.close();
			}
			catch(Throwable t) { DxMainFrame.report(t); }
		}

	};

	private ActionListener actionListener = new ActionListener() {

		public void actionPerformed(ActionEvent arg0) {
			if(ExImageServer.isRunning ()) stopServer();
			else startServer();
		}
	};

	private KeyListener cntlKeyListener = new ConsoleKeyListener (this);

	/**
	 * Package access so ConsoleTextArea can show it from its mouse handling.
	 */
	JPopupMenu popup;

	private JTextArea text = new ConsoleTextArea (this);
	private JScrollPane s_text;

	public DxConsole() {

		text.setEditable(false);
		// With a null layout, doLayout places the scroll pane and button by hand.
		setLayout(null);

		JMenuItem menuItem;

		popup = new JPopupMenu ();

		menuItem = new JMenuItem(MxResourceRepository.getLocalString("%Server.Clear", "Clear"));
		popup.add(menuItem);
		menuItem.addActionListener (clearAction);

		menuItem = new JMenuItem(MxResourceRepository.getLocalString("%Server.SaveLog", "Save"));
		popup.add(menuItem);
		menuItem.addActionListener (saveListener);

		text.setBackground(Color.white);
		// A null font makes the text area use its parent's font.
		text.setFont(null);
	
		s_text = new JScrollPane(text);
		add(s_text);
	
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		add(button);
		// The size is set here because doLayout reads the button height and no layout manager will
		// size it.
		button.setSize(button.getPreferredSize());

		button.addActionListener (actionListener);

		text.addKeyListener(cntlKeyListener);

	}

	public void startServer(){

		button.setEnabled(false);

		// The button stays disabled until the server runs the Runnable, which calls updateButton;
		// if starting throws, the error is reported and the finally block in stopServer re-enables
		// the button.
		try { ExImageServer.startServer (DxMainFrame.frame, DxMainFrame.options.embeddedServerPort, new Runnable() { public void run() { updateButton(); }}); }

		catch(Exception e) { DxMainFrame.report(e); stopServer(); }

	}

	public void stopServer() {
		// The finally block keeps the button usable even when stopping the server throws.
		try { ExImageServer.stopServer (); } finally { updateButton (); }
	}

	private void updateButton(){

		button.setEnabled(true);
		button.setText(
			(ExImageServer.isRunning ()) ? MxResourceRepository.getLocalString("%Server.Stop", "Stop server") : 
			                               MxResourceRepository.getLocalString("%Server.Start", "Start server")
		);

	}

	public void doLayout() {

		// The scroll pane gets the full width and all height except the button plus a 10-pixel
		// gap, and the button sits 5 pixels above the bottom. Example: a height of 300 with a
		// 25-pixel button gives a 265-pixel scroll pane and a button at y 270.
		s_text.setBounds(0, 0, getWidth(), getHeight() - button.getHeight() - 10);
		button.setLocation(0, getHeight() - 5 - button.getHeight());
		button.setSize(button.getPreferredSize().width, button.getHeight());

	}

	public void clear(){
		// reset empties the buffer and then flushes, so the text area is cleared as well.
		console.reset();
	}

	public void onShow(){}

	public void onHide(){}

	public String getTitle () { return "Console"; }

	/**
	 * Writer whose writes only append to a StringBuffer; the text area changes only through run,
	 * which flush invokes.
	 */
	static class ConsoleOutputStream extends Writer implements Runnable {

		private StringBuffer os;

		private final DxConsole owner;

		public void write (int b) { os.append((char)b); }

		private ConsoleOutputStream(DxConsole owner) { this.owner = owner; os = new StringBuffer(); }
		public void write (char[] b, int off, int len ) { for(int i=0; i < len; i++) os.append(b[off+i]); }
		public void write (String b) { os.append(b); }

		public void reset(){ os.setLength(0); flush(); }

		public void run(){ owner.text.setText(os.toString()); }

		/**
		 * On the event thread the copy runs at once; otherwise it is queued there. Each run copies
		 * the full buffer, so several queued runs all end up showing the latest text.
		 */
		public void flush() {

			if(EventQueue.isDispatchThread()) run(); 
			else SwingUtilities.invokeLater (this);

		}

		public void close() { flush(); } 

	}

}
