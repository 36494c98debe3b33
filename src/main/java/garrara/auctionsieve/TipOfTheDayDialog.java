/*
 * Builds a Tip of the Day panel with a read-only wrapped text area, a 'Show tips on startup' check
 * box and Previous/Next buttons, and shows it in a modal dialog. The current position lives in the
 * shared options object as tipNumber. The buttons just step that value and call setTipMessage,
 * which wraps it into range before indexing the tips array. show() copies the stored preference
 * into the check box and displays the current tip. After the dialog closes, it advances tipNumber,
 * stores the check box state and saves the options, so the next call opens on the following tip.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TipOfTheDayDialog {

  JPanel mainPanel;
  JTextArea tipMessage;
  JCheckBox showTips;
  /**
   * Held from construction; the dialog reads and writes tipNumber and showTipsOnStartup directly
   * on this shared object rather than keeping its own copy.
   */
  private AuctionSieveOptions auctionSieveOptions = AuctionSieveOptions.instance;

  /**
   * Display order of the tips. A saved tipNumber is an index into this array, so inserting or
   * removing an entry shifts which tip a stored number shows.
   */
  public static String[] tips = {
      "Pressing the 'Get auctions!' button at the top of the screen will start downloading auctions.",
      "You can highlight words in an auction title with your mouse and add them " +
      "as Catch Words or Trash words using the buttons below. Notice how this alters " +
      "the results according to the order of the Catch Words.",
      "Turning on AutoFind makes checking your selections much faster.",
      "Turning on the 'Ignore auctions already seen' filter will filter out all " +
      "the auctions you've previously retrieved, for example the auctions that " +
      "you looked at when you ran AuctionSieve yesterday or a few days ago.",
      "Clicking on a Catch Word or Trash word will make AuctionSieve find every " +
      "auction title which contains that word. These results will appear " +
      "in the Temporary Work Area below the main results.",
      "Catch and Trash words aren't just limited to single words - they " +
      "can be phrases or any piece of text.",
      "You can rearrange the Catch Words to alter their significance - simply " +
      "drag and drop them up and down. Any changes you make will be instantly " +
      "reflected in the main results.",
      "You can delete a Catch Word or Trash word - select the word and press the Delete key " +
      "or right-click on the word and select 'Delete word' from the popup menu.",
      "Another way of adding items to your Watchlist is simply to copy any ebay item url " +
      "from another program - AuctionSieve detects that you have copied the text and asks " +
      "if you want to add it to your watchlist. Try it!",
      "When auctions in your Watchlist end, they automatically get transferred to your " +
      "Price History. When you quit AuctionSieve, they will be automatically removed from " +
      "your Watchlist - no more manual cleanup!",
      "In the Watchlist, you can highlight part of the title of an auction and all the matching " +
      "auctions in your Price History will be displayed instantly along with the average price.",
      "To find the hidden bargains on eBay, activate the 'Show CatchWord weighting' option from the "+
      "'Sieve Actions' tab under the Tools->Options menu. See the 'Help->Catch Word "+
      "Weighting' menu for more details.",
      "One way to use weighting is to create a very common Catch Word and place it high up in "+
      "the order but with a low weighting (--). This will catch auctions which have non-specific "+
      "titles and these are often where the bargains are hiding!",
      "If AuctionSieve appears to be having problems getting auctions, check out bargainfinder.example. " +
      "Ebay may have changed their page layout in such a way that you require an updated version " +
      "of AuctionSieve.",
      "If you have a question, feature request, or just want to join in the chat, check out " +
      "the AuctionSieve forums at http://www.bargainfinder.example/forums/",
      "This is the last tip of the day! We hope you find lots of unbelievable bargains and " +
      "save time with AuctionSieve! And don't forget to tell everyone you know about it! :-)"
  };


  public TipOfTheDayDialog() {
    JLabel topLabel = new JLabel("Did you know ... ?");
    // Six rows by 30 columns set the preferred size; longer tips wrap at word boundaries and
    // scroll inside the scroll pane.
    tipMessage = new JTextArea(6, 30);
    tipMessage.setLineWrap(true);
    tipMessage.setWrapStyleWord(true);
    tipMessage.setEditable(false);
    tipMessage.setBorder(BorderFactory.createEtchedBorder());
    JScrollPane scroller = new JScrollPane(tipMessage);

    showTips = new JCheckBox("Show tips on startup");
    JButton previousButton = new JButton("Previous tip");
    previousButton.setMnemonic(KeyEvent.VK_P);
    previousButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // This can reach -1; setTipMessage then wraps it to the last tip.
        auctionSieveOptions.tipNumber -= 1;
        setTipMessage();
      }
    });

    JButton nextButton = new JButton("Next tip");
    nextButton.setMnemonic(KeyEvent.VK_N);
    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // This can reach tips.length; setTipMessage then wraps it back to the first tip.
        auctionSieveOptions.tipNumber += 1;
        setTipMessage();
      }
    });

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttonPanel.add(showTips);
    buttonPanel.add(previousButton);
    buttonPanel.add(nextButton);

    mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(topLabel, BorderLayout.NORTH);
    mainPanel.add(scroller, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
  }

  private void setTipMessage() {
    ensureValidTipNumber();
    tipMessage.setText(tips[auctionSieveOptions.tipNumber]);
    // Setting the text can leave the caret at the end, which would scroll a long tip to its
    // bottom; moving the caret to 0 shows the tip from its start.
    tipMessage.setCaretPosition(0);
  }

  // wraps the tip number around at either end of the list
  private void ensureValidTipNumber() {
    // With the 16 tips, 16 becomes 0 and -1 becomes 15; any value past the end, such as 20, also
    // becomes 0 rather than being taken modulo the length.
    if (auctionSieveOptions.tipNumber >= tips.length) {
      auctionSieveOptions.tipNumber = 0;
    } else {
      if (auctionSieveOptions.tipNumber < 0) {
        auctionSieveOptions.tipNumber = tips.length-1;
      }
    }
  }

  public void show() {
    showTips.setSelected(auctionSieveOptions.showTipsOnStartup);
    setTipMessage();
    // This blocks until the user closes the dialog, so the lines below run only afterwards and
    // read the final check box state. The main window is the parent the dialog is placed against.
    JOptionPane.showMessageDialog(AuctionSieve.ui, mainPanel, "Tip of the Day", JOptionPane.PLAIN_MESSAGE);
    // Advanced without wrapping, so the saved value can equal tips.length; the next display turns
    // that into 0.
    auctionSieveOptions.tipNumber++;
    auctionSieveOptions.showTipsOnStartup = showTips.isSelected();
    // Persists both the new position and the startup preference.
    auctionSieveOptions.save();
  }

}
