/*
 * Polls the system clipboard on a low-priority background thread, and when the text changes and
 * contains "item=" followed by digits, offers to add that eBay item to the watch list. The single
 * instance holds the last text seen, the parsed item id and the lazily built prompt window, which
 * are shared between the polling thread and the Swing event thread. startWatching records the
 * current contents first, then loops through sleep, read, compare and parse, and hands each new id
 * to the event thread, which either adds it at once or shows the prompt. Ticking "stop watching"
 * and answering the prompt ends the loop at its next check of the flag.
 */
package garrara.auctionsieve;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ClipboardWatcher {
  private static ClipboardWatcher ourInstance = new ClipboardWatcher();
  /**
   * Last clipboard text seen; new text is acted on only when it differs, so copying the same link
   * twice prompts once.
   */
  private Object oldContents;
  private JLabel questionToUser;
  private JFrame addToWatchlistWindow;
  private JCheckBox addToWatchlistWithoutAskingCheckbox;
  private JCheckBox stopWatchingTheClipboardCheckbox;
  /**
   * Written by the polling thread and read on the event thread by the prompt and by
   * addToWatchlist; a later match overwrites it, so Yes adds whichever id was parsed last.
   */
  private String itemId;
  /**
   * Volatile because saveOptions clears it on the event thread while the polling thread reads it.
   */
  private volatile boolean keepWatching = true;
  private JButton yesButton;
  /**
   * Milliseconds slept between polls.
   */
  private int timeToSleep = 1000;

  public static ClipboardWatcher getInstance() {
    return ourInstance;
  }

  private ClipboardWatcher() {
  }

  /**
   * Each call starts another polling thread.
   */
  public void startWatching() {
    final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    // Read the current clipboard contents, so we don't pop ourselves up straight away...
    try {
      // Taking the starting contents means text already on the clipboard is not offered; if this
      // read fails, oldContents stays null and the first readable text counts as a change.
      Transferable transferable = systemClipboard.getContents(null);

      if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        oldContents = transferable.getTransferData(DataFlavor.stringFlavor);
      }
    } catch (Exception e) {
      // We weren't expecting this, so swallow it.
    }

    Thread clipboardWatcherThread = new Thread(AuctionSieve.myThreadGroup, new Runnable() {
      public void run() {
        while(keepWatching) {
          // Go to sleep for a bit...
          try {
            Thread.sleep(timeToSleep);
          } catch (InterruptedException e) {
            // Our thread has been asked to stop.
            return;
          }

          try {
            Transferable transferable = systemClipboard.getContents(null);

            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
              String newContents = (String) transferable.getTransferData(DataFlavor.stringFlavor);

              // The new text becomes the old text before parsing, so text with no usable id is not
              // parsed again.
              if(!newContents.equals(oldContents)) {
                oldContents = newContents;

                int itemParameterPosition = newContents.indexOf("item=");

                if(itemParameterPosition != -1) {
                  // Right, let's assume that what follows this is an eBay item number, ending either at
                  // a non-digit or the end of the string.

                  StringBuffer itemIdBuffer = new StringBuffer();

                  // Starts just past the five characters of the first "item="; for example
                  // "...?item=12345&x=1" gives "12345", while "item=abc" gives an empty id that
                  // the check below ignores.
                  for(int counter = itemParameterPosition + 5; counter < newContents.length(); counter++) {
                    char thisCharacter = newContents.charAt(counter);

                    if(Character.isDigit(thisCharacter)) {
                      itemIdBuffer.append(thisCharacter);
                    } else {
                      break; // Come out of the for loop.
                    }
                  }

                  itemId = itemIdBuffer.toString();

                  // Check that we're not already watching this item, and that the user is interested.
                  // (we have no idea if the clipboard data really is an auction item)

                  if (itemId.length() > 0 && !WatchList.instance.isIdAlreadyInList(itemId)) {
                    // Display the new item to the user, check if they want it added to their watchlist...
                    // The window is made, read and shown on the event thread, as the buttons are.
                    SwingUtilities.invokeAndWait(new Runnable() {
                      public void run() {
                        // The window must exist before the checkbox below is read, because the
                        // checkbox is created with it.
                        if(addToWatchlistWindow == null) {
                          createAddToWatchlistWindow();
                        }

                        // The auto-add box can only be ticked from the window, so in each run the
                        // first matching item is prompted for.
                        if(addToWatchlistWithoutAskingCheckbox.isSelected()) {
                          addToWatchlist();
                        } else {
                          showAddToWatchlistWindow();
                        }
                      }
                    });
                  }
                }
              }
            }
          } catch (Exception e) {
            // Clipboard contents we can't read are ignored; we just try again later.
          }
        }
      }
    });

    // Lowest priority so the polling yields to the UI and other threads.
    clipboardWatcherThread.setPriority(Thread.MIN_PRIORITY);
    clipboardWatcherThread.start();
  }

  /**
   * Reuses the one window, retitling it and rewording the question with the current itemId on each
   * call; toFront after show raises it above other windows, and focus goes to Yes.
   */
  private void showAddToWatchlistWindow() {
    if(addToWatchlistWindow == null) {
      createAddToWatchlistWindow();
    }

    addToWatchlistWindow.setTitle("Add " + itemId + " to watchlist?");
    questionToUser.setText("Would you like to add eBay item <" + itemId + "> to your Watchlist?");
    addToWatchlistWindow.toBack();
    addToWatchlistWindow.show();
    addToWatchlistWindow.toFront();
    yesButton.requestFocus();
  }

  private void createAddToWatchlistWindow() {
    addToWatchlistWindow = new JFrame("Add to watchlist?");

    questionToUser = new JLabel("Would you like to add eBay item <1234567890> to your Watchlist?");

    addToWatchlistWithoutAskingCheckbox = new JCheckBox("In future, automatically add to watchlist without asking me");
    addToWatchlistWithoutAskingCheckbox.setMnemonic(KeyEvent.VK_A);
    // The two options exclude each other: ticking one clears the other, so auto-adding and
    // stopping cannot both be chosen.
    addToWatchlistWithoutAskingCheckbox.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if(addToWatchlistWithoutAskingCheckbox.isSelected()) {
          stopWatchingTheClipboardCheckbox.setSelected(false);
        }
      }
    });

    stopWatchingTheClipboardCheckbox = new JCheckBox("Stop watching the clipboard");
    stopWatchingTheClipboardCheckbox.setMnemonic(KeyEvent.VK_S);
    stopWatchingTheClipboardCheckbox.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if(stopWatchingTheClipboardCheckbox.isSelected()) {
          addToWatchlistWithoutAskingCheckbox.setSelected(false);
        }
      }
    });

    JPanel optionsPanel = new JPanel(new GridLayout(2,1));
    optionsPanel.setBorder(
      BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        "Options"
      )
    );
    optionsPanel.add(addToWatchlistWithoutAskingCheckbox);
    optionsPanel.add(stopWatchingTheClipboardCheckbox);

    JButton noButton = new JButton("No");
    noButton.setMnemonic(KeyEvent.VK_N);
    // Both buttons apply the options before hiding the window; only Yes then adds the item.
    noButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveOptions();
        addToWatchlistWindow.hide();
      }
    });

    yesButton = new JButton("Yes");
    yesButton.setMnemonic(KeyEvent.VK_Y);
    yesButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveOptions();
        addToWatchlistWindow.hide();
        addToWatchlist();
      }
    });

    JPanel buttonsPanelLeft = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttonsPanelLeft.add(yesButton);
    buttonsPanelLeft.add(noButton);

    JPanel insidePanel = new JPanel(new GridBagLayout());

    GridBagConstraints layoutRules = new GridBagConstraints();
    layoutRules.anchor = GridBagConstraints.NORTHWEST;
    layoutRules.insets = new Insets(3,3,3,3);

    layoutRules.gridx = 0;
    layoutRules.gridy = GridBagConstraints.RELATIVE;

    insidePanel.add(questionToUser, layoutRules);
    insidePanel.add(optionsPanel, layoutRules);

    layoutRules.anchor = GridBagConstraints.SOUTHEAST;
    insidePanel.add(buttonsPanelLeft, layoutRules);

    JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    mainPanel.add(insidePanel);

    addToWatchlistWindow.getContentPane().add(mainPanel);

    addToWatchlistWindow.pack();

    addToWatchlistWindow.setIconImage(AuctionSieve.iconImage.getImage());

    addToWatchlistWindow.setResizable(false);

    UIUtils.positionWindow(addToWatchlistWindow, AuctionSieve.ui);
  }

  /**
   * Only the id is set on the new item before it goes into the watch list.
   */
  private void addToWatchlist() {
    EbayItem item = new EbayItem();
    item.id = itemId;

    WatchList.instance.addEbayItem(item);
  }

  /**
   * Only stopping is handled here, since the auto-add box is read directly on each match; once
   * cleared, keepWatching is never set again, so unticking the box later does not restart polling.
   */
  private void saveOptions() {
    if(stopWatchingTheClipboardCheckbox.isSelected()) {
      keepWatching = false;
    }
  }

}
