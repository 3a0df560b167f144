import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.swing.MxComponent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A Swing frame holding the chart component: a bar chart of sample data. A click on a bar selects
 * it, the right button opens the component's menu (styles, Morph Into, Print, Save As).
 */
public class SwingExample {
  public static void main(String[] args) {
    // Swing components are created and shown on the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        MxComponent chart = new MxComponent();
        chart.setStyle(new MxFrameChartStyle());
        chart.setModel(new MxSampleChartModel(2, 5));
        // The id is 0 for a model change, 1 for a style change, 2 for a click, 3 for a popup
        // change.
        chart.addMxComponentListener(e -> System.out.println("component event " + e.getID()));

        JFrame frame = new JFrame("SwingExample");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(chart);
        // Sizes the frame to the chart's preferred size.
        frame.pack();
        frame.setVisible(true);
      }
    });
  }
}
