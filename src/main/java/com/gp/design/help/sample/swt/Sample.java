package com.gp.design.help.sample.swt;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the SWT samples: open() shows the sample in a shell of its own, whose display and event
 * loop run on a separate SWT thread (a SampleRunner); init fills the shell.
 */
public abstract class Sample {

  /**
   * Guards the start of the SWT thread; open() waits on it until the display and shell exist or
   * their creation failed.
   */
  final Object monitor = new Object();
  /**
   * The SWT thread while it starts up; the runner clears it once the display and shell exist.
   */
  Thread swtThread;
  /**
   * Why the display or shell could not be created, or null.
   */
  Throwable exception;
  /**
   * Optional worker a sample sets in init; it is started as a daemon once the shell is open, and
   * interrupted when the shell closes.
   */
  protected Thread thread;
  /**
   * Shell title.
   */
  protected String title;

  protected Sample() {
    // The title defaults to the short class name, e.g. "FirstChartSample".
    String name = getClass().getName();
    title = name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * Fills the parent composite of the sample's shell; runs on the SWT thread before the shell
   * opens.
   */
  protected abstract void init(Composite parent);

  /**
   * Opens the sample in its own shell and returns once the SWT display and shell exist. The
   * returned thread runs the event loop until the shell is closed.
   *
   * @exception RuntimeException if the display or shell could not be created
   */
  public Thread open() {
    Thread runner = new SampleRunner(this, title);
    synchronized (monitor) {
      // Cleared so that a failure from an earlier open is not thrown again.
      exception = null;
      swtThread = runner;
      // Started while the monitor is held, so the runner cannot clear swtThread until wait
      // releases the monitor.
      runner.start();
      // The runner holds the monitor while it creates the display, and clears swtThread when done.
      while (swtThread != null) {
        try {
          monitor.wait();
        } catch (InterruptedException e) {
          // Keeps the interrupt flag and stops waiting; open then returns without knowing whether
          // the shell exists.
          Thread.currentThread().interrupt();
          break;
        }
      }
    }
    // Errors are rethrown as they are; other throwables are wrapped.
    if (exception instanceof Error)
      throw (Error) exception;
    if (exception != null)
      throw new RuntimeException(exception);
    return runner;
  }

  /**
   * Opens the sample under the given shell title; the designer's help links
   * (class://exec/&lt;class&gt;?&lt;title&gt;) start samples this way.
   */
  public Thread open(String title) {
    // The title is kept for later calls to open().
    this.title = title;
    return open();
  }

}
