/*
 * Shows a yes/no warning giving the auction count, with a "don't warn" checkbox, and returns
 * whether the user chose Yes.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Asks before View All opens a lot of auctions at once.
 */
public class WarnLotsOfLinksDialog {

  public boolean showAndGetConfirmation(Component parent, int count) {
    JCheckBox dontWarnCheckBox = new JCheckBox("Don't warn me again");
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel("This will open " + count + " auctions in your browser. Continue?"), BorderLayout.CENTER);
    panel.add(dontWarnCheckBox, BorderLayout.SOUTH);
    int answer = JOptionPane.showConfirmDialog(parent, panel, "View All", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    // The option is cleared whatever the answer, even No.
    if (dontWarnCheckBox.isSelected()) {
      AuctionSieveOptions.instance.warnLotsOfLinks = false;
    }
    // Closing the dialog counts as No, since only YES_OPTION returns true.
    return answer == JOptionPane.YES_OPTION;
  }
}
