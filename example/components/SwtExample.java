/*
 * Opens an SWT shell filled by a pie chart built from sample data, prints the id of each component
 * event, and runs the event loop until the shell is closed.
 */
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.api.swt.MxComponent;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * An SWT shell holding the SWT chart component: a pie chart of sample data.
 */
public class SwtExample {
  public static void main(String[] args) {
    Display display = new Display();
    Shell shell = new Shell(display);
    shell.setText("SwtExample");
    shell.setLayout(new FillLayout());

    // The shell's FillLayout makes the chart, its only child, fill the shell.
    MxComponent chart = new MxComponent(shell);
    chart.setWidgetStyle(new MxPieChartStyle());
    chart.setModel(new MxSampleChartModel(1, 5));
    chart.addMxComponentListener(e -> System.out.println("component event " + e.getID()));

    shell.setSize(480, 360);
    shell.open();
    // Events are dispatched until the shell is disposed; only then is the display released.
    while (!shell.isDisposed())
      if (!display.readAndDispatch())
        display.sleep();
    display.dispose();
  }
}
