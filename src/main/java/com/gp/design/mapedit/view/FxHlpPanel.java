/*
 * Help tab that shows a read-only HTML page, loaded from help.html beside this class, in a scroll
 * pane.
 */
package com.gp.design.mapedit.view;

import com.gp.MxStringPool;
import com.gp.design.designer.DxPaneInterface;

import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public		class FxHlpPanel extends JPanel implements DxPaneInterface {

	private final JEditorPane	pane;

	public			FxHlpPanel () {
		pane = new JEditorPane ();
	
		// A one-by-one grid makes the single scroll pane fill the whole panel.
		setLayout (new GridLayout (1, 1)
		);
		pane.setEditable (false);
		pane.setContentType ("text/html");
		this.add (new JScrollPane (pane));

		try {
			pane.setPage (
				FxHlpPanel.class.
					getResource ("help.html")
			);
		}
		catch (IOException ex) {
			// If the page cannot be read, the stack trace is printed and the pane stays empty.
			ex.printStackTrace ();
		}
	}

	public void	onShow ()   {
	}
	public void	onHide ()   {
	}
	public String	getTitle () {
		return MxStringPool .getString ("maps.editor.Help");
	}
}
