/*
 * Key listener that DxConsole attaches to its read-only text area; it keeps a back-reference to
 * that console so it can reach the shared console writer and the console's server start and stop
 * methods.
 */
package com.gp.design.designer.pane;

import com.gp.MxResourceRepository;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.wcis3D.ExImageServer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ConsoleKeyListener extends KeyAdapter{

	private boolean isServerRunning;

	/**
	 * Owning console; this listener reaches the console's package-visible writer and its server
	 * methods only through this reference.
	 */
	private final DxConsole owner;

	ConsoleKeyListener (DxConsole owner) { this.owner = owner; }

	public synchronized void keyTyped(KeyEvent ke){
		if(ke.isControlDown()) {}
	}

	private void _init(){

		if(isServerRunning = ExImageServer.isRunning ()) owner.stopServer();

	}

	private void _done(){

		owner.console.write(MxResourceRepository.getLocalString("%Server.FontMode", "Font rendering mode set to "));
		owner.console.write((MxGraphicsEnvironment.useSoftwareFontRendering) ? MxResourceRepository.getLocalString("%Server.FontSoftware", "Software") : MxResourceRepository.getLocalString("%Server.FontPlatform", "Platform"));
		owner.console.write('/');
		owner.console.write((MxGraphicsEnvironment.useFlashFontRepository) ? MxResourceRepository.getLocalString("%Server.FontFlash", "Flash") : MxResourceRepository.getLocalString("%Server.FontSwing", "Swing"));
		owner.console.write('\n');

		owner.console.write('\n');
		owner.console.flush();

		if(isServerRunning) owner.startServer();

	}

}
