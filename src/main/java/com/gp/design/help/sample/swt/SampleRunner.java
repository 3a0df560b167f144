/*
 * Runs a Sample's SWT window on its own thread: it creates the Display and Shell under
 * sample.monitor, builds the window through sample.init, starts any worker thread as a daemon, and
 * dispatches events until the shell closes, then interrupts the worker and disposes the display.
 */
package com.gp.design.help.sample.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class SampleRunner extends Thread {

  private final Sample sample;

  SampleRunner(Sample sample, String name) {
    super(name);
    this.sample = sample;
  }

  public void run() {
    final Display display;
    final Shell shell;
    synchronized (sample.monitor) {
      try {
        display = new Display();
        shell = new Shell(display);
      } catch (Throwable exception) {
        this.sample.exception = exception;
        return;
      } finally {
        // The finally block wakes waiters and clears swtThread whether creation succeeded or its
        // failure was stored in sample.exception.
        sample.monitor.notifyAll();
        sample.swtThread = null;
      }
    }

    Composite parent = new Composite(shell, SWT.NONE);
    shell.setLayout(new FillLayout());
    shell.setText(sample.title);
    shell.setSize(400, 300);
    sample.init(parent);

    shell.open();

    if (sample.thread != null) {
      sample.thread.setDaemon(true);
      sample.thread.start();
    }

    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }

    // The shell is closed: interrupt the sample's worker thread.
    if (sample.thread != null)
      sample.thread.interrupt();

    display.dispose();
  }

}
