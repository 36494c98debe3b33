package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URLEncoder;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Asks the user for comments and sends them to the maker's site.
 */
public class FeedbackDialog {

  static String feedbackURL = "http://www.bargainfinder.example/auctionsieve/feedback";
  static Object[] optionNames = {"Send", "Cancel"};
  private boolean userAsked;

  /**
   * userAsked is false when the dialog comes up by itself at the end of a first run.
   */
  public FeedbackDialog(boolean userAsked) {
    this.userAsked = userAsked;
  }

  public void show() {
    JPanel labelPanel = new JPanel(new BorderLayout());
    if (!userAsked) {
      labelPanel.add(new JLabel("Thanks for trying AuctionSieve!"), BorderLayout.NORTH);
    }
    labelPanel.add(new JLabel("Please tell us what you think, what you'd like to see, or any problems you had:"), BorderLayout.SOUTH);
    JTextArea commentsTextArea = new JTextArea(8, 40);
    commentsTextArea.setLineWrap(true);
    commentsTextArea.setWrapStyleWord(true);
    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(labelPanel, BorderLayout.NORTH);
    mainPanel.add(new JScrollPane(commentsTextArea), BorderLayout.CENTER);

    int choice = JOptionPane.showOptionDialog(AuctionSieve.ui, mainPanel, "AuctionSieve Feedback",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames[0]);
    // Index 0 is "Send"; Cancel or closing the window sends nothing.
    if (choice == 0 && commentsTextArea.getText().trim().length() != 0) {
      try {
        ProxyManager.instance().getRawHtml(feedbackURL + "?version=" + AuctionSieve.VERSION
            + "&comments=" + URLEncoder.encode(commentsTextArea.getText(), "UTF-8"));
        JOptionPane.showMessageDialog(AuctionSieve.ui, "Thank you for your feedback!");
      } catch (IOException e) {
        AuctionSieve.showGenericExceptionMessage("sending your feedback", e);
      }
    }
  }
}
