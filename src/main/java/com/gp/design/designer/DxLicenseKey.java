package com.gp.design.designer;

import com.gp.MxResourceRepository;
import com.gp.client.license.MxLicenseKey;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 License of the designer. The designer holds no key of its own: its widgets and an unset license
 option get none, and MxLicenseKey then treats the designer as an evaluation copy. A key entered
 in the options dialog is checked by MxLicenseKey alone.
*/
public final class DxLicenseKey
{
 /** License string given to the designer's own widgets: none */
 public static final String internal = null;

 /**
  License used when the options hold none: no key, so the designer runs as an evaluation.
 */
 public static String getEvaluationLicense() { return null; }

 /**
  Prints the status of the license in the designer options (the -lic switch).
 */
 public static void check()
  {
   MxLicenseKey aKey = DxMainFrame.options.licenseKey;
   System.out.println(MxResourceRepository.getLocalString("%License.Status", "License status:") + ' ' + aKey.getStatus());
   // Only evaluation and permanent keys print details; any other status prints just the status
   // line.
   switch(aKey.status) {
    case MxLicenseKey.Evaluation:
     System.out.println(MxResourceRepository.formatLocalString("%License.DaysLeft", "Days left: %", Integer.toString(aKey.getDaysLeft())));
     break;
    case MxLicenseKey.Permanent:
     System.out.println(MxResourceRepository.formatLocalString("%License.Licenses", "Licenses: %", Integer.toString(aKey.numberOfLicenses)));
     // A processor count of zero is not printed.
     if(aKey.numberOfProcessors != 0)
      System.out.println(MxResourceRepository.formatLocalString("%License.Processors", "Processors: %", Integer.toString(aKey.numberOfProcessors)));
     break;
   }
   if(aKey.getNotice() != null)
    System.out.println(aKey.getNotice());
  }

 /**
  Entry field for a license key, with the status of the key typed so far below it.
 */
 public static class Panel extends JPanel implements DocumentListener
 {
  private final JTextField key = new JTextField(24);
  private final JLabel status = new JLabel(" ");
  /**
   * Whether the key is checked as a server key; changed only by setText.
   */
  private boolean server;

  public Panel()
   {
    super(new BorderLayout(0, 2));
    add(key, BorderLayout.CENTER);
    add(status, BorderLayout.SOUTH);
    key.getDocument().addDocumentListener(this);
    // Shows the status of the empty field at once, so the label has text before anything is typed.
    updateStatus();
   }

  /**
   Shows a key; a server key is checked as one.
  */
  public void setText(String aKey, boolean aServer)
   {
    server = aServer;
    // A null key shows as an empty field, which getText reports as null again.
    key.setText(aKey == null ? "" : aKey);
    updateStatus();
   }

  /** The key typed, or null when the field is empty */
  public String getText()
   {
    // Spaces around the key are dropped; a field of spaces counts as empty.
    String aKey = key.getText().trim();
    return aKey.length() == 0 ? null : aKey;
   }

  /**
   * The field is disabled with the panel, since disabling a panel leaves its children as they
   * were.
   */
  public void setEnabled(boolean anEnabled)
   {
    super.setEnabled(anEnabled);
    key.setEnabled(anEnabled);
   }

  private void updateStatus()
   {
    // Keys are not verified against a license server while they are typed.
    MxLicenseKey aKey = server ? MxLicenseKey.newServerLicense(getText(), false)
                               : MxLicenseKey.newClientLicense(getText(), false);
    String aText = aKey.getStatus();
    if(aKey.status == MxLicenseKey.Evaluation)
     aText = MxResourceRepository.formatLocalString("%License.EvaluationDays", "% (% days left)", aText, Integer.toString(aKey.getDaysLeft()));
    status.setText(aText);
   }

  /**
   * Every edit, setText included, refreshes the status line.
   */
  public void insertUpdate(DocumentEvent e)  { updateStatus(); }
  public void removeUpdate(DocumentEvent e)  { updateStatus(); }
  public void changedUpdate(DocumentEvent e) { updateStatus(); }
 }
}
