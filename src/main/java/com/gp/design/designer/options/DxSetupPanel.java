/*
 * Combines the designer options and the server deployment settings in one tabbed panel, kept as a
 * lazily created shared instance. edit binds both tabs to a DxOptions object, shows the dialog and
 * then either commits or discards the changes depending on the pressed button.
 */
package com.gp.design.designer.options;

import com.gp.MxResourceRepository;
import com.gp.design.designer.options.server.DxServerDeploymentPanel;
import com.gp.design.widget.dialog.GpDialog;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

public class DxSetupPanel
	extends JPanel
{
	private final JTabbedPane panel	        		=new JTabbedPane();
	private final DxServerDeploymentPanel runtime   =new DxServerDeploymentPanel();
	private final DxDesignOptionsPanel design		=new DxDesignOptionsPanel();
	private static DxSetupPanel anInst;
	/**
	 * Created on the first edit call, centered on the parent, and reused after that; HIDE_ON_CLOSE
	 * keeps it alive between calls.
	 */
	private GpDialog dialog;

	public static DxSetupPanel getDefaultInstance()
	{
		if ( anInst == null )
		{
			anInst = new DxSetupPanel();
		}
		return anInst;
	}

	/**
	 * Only drops the shared reference, so the next getDefaultInstance call builds new tabs and a
	 * new dialog.
	 */
	public static void onUIChanged()
	{
		anInst = null;
	}

	private DxSetupPanel()
	{
		panel.addTab(MxResourceRepository.getLocalString("%Setup.Designer","Designer"),design);
		panel.addTab(MxResourceRepository.getLocalString("%Setup.Server","Server"),runtime);
		runtime.setBorder(new EtchedBorder());
		setLayout(new GridLayout());
		add(panel);
	}

	public void edit(JFrame parent,DxOptions options)
	{
		if (dialog==null)
		{
			dialog = GpDialog.newDialog(parent,this,
				MxResourceRepository.getLocalString("%Setup.Options","Options"),
				GpDialog.OK+GpDialog.CANCEL+GpDialog.VERTICAL+GpDialog.HIDE_ON_CLOSE,
				parent.getWidth()/2-getPreferredSize().width/2,
				parent.getHeight()/2-getPreferredSize().height/2,
				5);
		}
		runtime.setModel      (options.server);
		design.setModel       (options);
		dialog.show();
		// On OK the server model is copied back into options and the designer tab applies its
		// changes; otherwise the designer tab resets and options.server is left unchanged.
		if (dialog.getPressedButton()==GpDialog.OK)
		{
			options.server      =runtime.getModel();
			design.apply();
		}
		else
		{
			design.reset();
		}
	}
}
