/*
 * Sends log text over TCP to a listener on localhost, and its main method runs that listener. The
 * write methods connect lazily and share one static socket and writer. If a connection attempt
 * fails, nothing is written and the next call tries again. main accepts clients on the same port
 * and starts a Trace thread for each one, which copies incoming bytes to standard output until the
 * stream ends.
 */
package com.gp.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class MxLog {
	private static final int port = 10271;
	private static Socket socket;
	private static PrintWriter writer;

	public static void write(String message) throws IOException {
		if (connect()) {
			writer.println(message);
			writer.flush();
		}
	}

	private static boolean connect() {
		if (socket == null) {
			try {
				// After a connection succeeds, socket stays set, and later calls reuse it without
				// checking its state.
				socket = new Socket("localhost", port);
				writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
			} catch (IOException ex) {
				return false;
			}
		}

		return true;
	}

	public static void write(Exception exception) {
		if (connect()) {
			exception.printStackTrace(writer);
			writer.println();
			writer.flush();
		}
	}

	public static void main(String args[]) throws Exception {
		ServerSocket server = new ServerSocket(port);
		while (true) {
			Socket sock = null;

			try {
				sock = server.accept();
			} catch (IOException ex) {
				// A failed accept is skipped and the loop keeps listening.
				continue;
			}

			new Trace(sock).start();
		}
	}

	private static class Trace extends Thread {
		private final Socket socket;

		public Trace(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			InputStream in;

			try {
				in = new BufferedInputStream(this.socket.getInputStream());
			} catch (IOException ex) {
				disconnect();
				return;
			}

			try {
				int read;
				while ((read = in.read()) != -1) {
					// Each byte is printed as one char.
					System.out.print((char) read);
				}
			} catch (IOException ex) {
			}

			disconnect();
		}

		private void disconnect() {
			try {
				this.socket.close();
			} catch (IOException ex) {
			}
		}
	}
}
