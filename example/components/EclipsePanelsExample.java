import com.gp.design.eclipse.ExCodePanel;
import com.gp.design.eclipse.ExXmlStylePanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * An SWT shell holding the two panels of the Eclipse plug-in side by side: the client code of a
 * chart for the platform picked in the combo, and the style as XML, XSD, DTD or Java (the XML can
 * be edited and applied).
 */
public class EclipsePanelsExample {
  public static void main(String[] args) {
    Display display = new Display();
    Shell shell = new Shell(display);
    shell.setText("EclipsePanelsExample");
    shell.setLayout(new FillLayout());

    // The two panels sit side by side with a draggable divider.
    SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
    new ExCodePanel(sash, null); // no chart component: the code of a sample bar chart
    ExXmlStylePanel style = new ExXmlStylePanel(sash);
    style.reset();

    shell.setSize(1000, 600);
    shell.open();
    // SWT event loop: runs until the shell is closed and sleeps when no event is waiting.
    while (!shell.isDisposed())
      if (!display.readAndDispatch())
        display.sleep();
    // Frees the display's system resources once the shell is gone.
    display.dispose();
  }
}
