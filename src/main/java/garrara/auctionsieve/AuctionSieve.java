/*
 * Starts the application and holds the state that other classes reach through its static fields.
 * main installs exception handlers and builds the AuctionSieve, which loads the options. It then
 * runs the startup sequence on a thread in its own thread group. run sets up the proxy and look
 * and feel, shows a splash screen, optionally checks for updates, picks the initial sieve, builds
 * and shows the main UI, and finally starts clipboard watching. ui, firstRun and createdFirstSieve
 * are shared statics, and the error dialog uses ui as its parent once it exists. shutdown moves
 * ended watch-list items into the price history.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class AuctionSieve implements Runnable {
  /**
   * Shown at the top of every error dialog's text, and written by AuctionSieveOptions.save as the
   * version that last saved the properties.
   */
  public static Version VERSION = new Version(1, 6, 0, 0);

  /**
   * Set true only when setInitialSieve had to create the first sieve; beforeFirstSieveCreation
   * combines it with firstRun.
   */
  public static boolean createdFirstSieve = false;
  public static AuctionSieve instance;
  public static ThreadGroup myThreadGroup;
  public AuctionSieveOptions auctionSieveOptions;
  /**
   * Null until run builds the main window; uiConstructed turns true only after it has been shown.
   */
  public static AuctionSieveUI ui;
  public static boolean uiConstructed;
  public Sieve currentSieve;
  private SplashScreen splashScreen;
  /**
   * Relative to the working directory, e.g. "images/" where the file separator is "/", so icon.jpg
   * is looked up there.
   */
  public static final String imagesDir = "images" + System.getProperty("file.separator");
  public static ImageIcon iconImage = new ImageIcon(imagesDir + "icon.jpg");
  public static void main(String[] args) {
    // Names GenericExceptionHandler as the handler for exceptions on the AWT event thread in JVMs
    // that read this property.
    System.setProperty("sun.awt.exception.handler", "garrara.auctionsieve.GenericExceptionHandler");
    // Java 7 and later ignore that property, so the event thread's exceptions come through here.
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable e) {
          new GenericExceptionHandler().handle(e);
        }
      });
    try {
      AuctionSieve auctionSieve = new AuctionSieve();
      // Uncaught exceptions from the startup thread go to the error dialog; ThreadDeath is skipped
      // because it is what Thread.stop throws, not an error to report.
      myThreadGroup =         new ThreadGroup("mine") {
          public void uncaughtException(Thread t, Throwable e) {
            if (!(e instanceof ThreadDeath)) {
              showGenericExceptionMessage(e);
            }
          }
        };

      (new Thread(AuctionSieve.myThreadGroup, auctionSieve)).start();
    }
    catch (Throwable e) {
      // Catches failures while constructing AuctionSieve, which includes loading the options file.
      AuctionSieve.showGenericExceptionMessage(e);
    }

  }
  /**
   * Sets instance before the options are loaded, so it exists even if later startup steps fail.
   */
  public AuctionSieve() {
    instance = this;
    auctionSieveOptions = new AuctionSieveOptions();
  }
  public void run() {
    ProxyManager.initialise();
    setLookAndFeel();
    splashScreen = new SplashScreen();
    splashScreen.show();
    // Copied before setInitialSieve, which also sets it true when no sieve exists yet; the update
    // check receives this earlier value.
    firstRun = auctionSieveOptions.firstRun;
    if (auctionSieveOptions.autoUpdateCheckOnStartup) {
      new UpdateHandler(splashScreen, false).checkForUpdates(firstRun);
    }
    setInitialSieve();
    ui = new AuctionSieveUI();
    ui.createIt();
    ui.updateUI(currentSieve);
    ui.show();
    // Set only after the window is shown, so code reading it can tell whether ui is fully built.
    uiConstructed = true;
    splashScreen.hide();

    // Shows a tip only while tipNumber is still an index inside the tips array; once it reaches
    // the array length, no dialog appears.
    if (auctionSieveOptions.showTipsOnStartup && (auctionSieveOptions.tipNumber < TipOfTheDayDialog.tips.length)) {
      new TipOfTheDayDialog().show();
    }
    ClipboardWatcher.getInstance().startWatching();
  }
  /**
   * With no saved name, records the current look and feel; if that is Metal, it tries the system
   * look and feel and records that name instead. If switching fails, the Metal name stays
   * recorded. With a saved name that differs from the current one, it applies the first installed
   * look and feel whose name matches; with no match, nothing changes.
   */
  private void setLookAndFeel() {
    LookAndFeel currentLookAndFeel = UIManager.getLookAndFeel();
    String appLookAndFeelName = auctionSieveOptions.lookAndFeel;
    if (appLookAndFeelName == null) {
      auctionSieveOptions.lookAndFeel = currentLookAndFeel.getName();
      if ("Metal".equalsIgnoreCase(auctionSieveOptions.lookAndFeel))
      {
        String defaultSystemLookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
        try {
          UIManager.setLookAndFeel(defaultSystemLookAndFeelClassName);
          auctionSieveOptions.lookAndFeel = UIManager.getLookAndFeel().getName();
        }
        catch (Exception e) {
        }
      }
    }
    else if (!appLookAndFeelName.equals(currentLookAndFeel.getName())) {
      UIManager.LookAndFeelInfo[] lookAndFeelsInfo = UIManager.getInstalledLookAndFeels();
      for (int i = 0; i < lookAndFeelsInfo.length; ++i) {
        UIManager.LookAndFeelInfo info = lookAndFeelsInfo[i];
        if (info.getName().equals(appLookAndFeelName)) {
           try {
            UIManager.setLookAndFeel(info.getClassName());
           }
           catch (Exception e) {
           }
        // Stops at the first name match whether or not setLookAndFeel succeeded.
        return;
        }
      }
    }
  }
  /**
   * A first sieve must be created when the list is empty; otherwise the last one used is restored.
   * Either way setSieve records it.
   */
  private void setInitialSieve() {
    Sieve sieve;
    if (noSievesExist()) {
      firstRun = true;
      sieve = createNewSieve();
      createdFirstSieve = true;
    }
    else {
      sieve = getLastSieveUsed();
    }
    setSieve(sieve);
  }
  private boolean noSievesExist() {
    return (SieveList.getInstance().getNames().size() == 0);
  }
  private Sieve createNewSieve() {
    // The splash screen is hidden so it does not cover the dialog; cancelling the dialog ends the
    // process.
    splashScreen.hide();
    Sieve sieve = new FirstTimeNewSieveDialog().showAndGetNewSieve();
    if (sieve == null) {
      JOptionPane.showMessageDialog(null, "You must create a new Sieve to continue. Thanks for trying AuctionSieve.");
      System.exit(0);
    }
    return sieve;
  }
  private Sieve getLastSieveUsed() {
    String lastSieveUsedName = auctionSieveOptions.lastSieveUsedName;
    Sieve sieve = null;
    if ((lastSieveUsedName != null) && (lastSieveUsedName.length() != 0)) {
      sieve = SieveList.getInstance().getSieve(lastSieveUsedName);
    }
    // Falls back to the first listed name when the saved name is null, empty or no longer found;
    // this relies on setInitialSieve having already confirmed that the list is not empty.
    if (sieve == null) {
      ArrayList sieveNames = SieveList.getInstance().getNames();
      sieve = SieveList.getInstance().getSieve((String)sieveNames.get(0));
    }
    return sieve;
  }
  public void setSieve(Sieve currentSieve) {
    this.currentSieve = currentSieve;
    // Recording the name here means the next save writes it as lastSieveUsedName.
    auctionSieveOptions.lastSieveUsedName = currentSieve.name;
  }
  public static void showGenericExceptionMessage(Throwable exception) {
    showGenericExceptionMessage(null, exception);
  }
  public static void showGenericExceptionMessage(String taskDescription, Throwable exception) {
    showGenericExceptionMessage(taskDescription, exception, null);
  }

  /**
   * Builds a six-row grid of labels, then a read-only text area. The text area holds the version
   * line, the optional additional text and the full stack trace. A button copies that text to the
   * system clipboard.
   */
  public static void showGenericExceptionMessage(String taskDescription, Throwable exception, String additionalText) {
    StringWriter stringWriter = new StringWriter();
    exception.printStackTrace(new PrintWriter(stringWriter));
    JPanel errorPanel = new JPanel(new GridLayout(6, 1));
    if (taskDescription == null) {
      errorPanel.add(new JLabel("An error has occurred:"));
    }
    else {
      errorPanel.add(new JLabel("An error has occurred while " + taskDescription));
    }
    errorPanel.add(new JLabel(" "));
    errorPanel.add(new JLabel(exception.toString()));
    errorPanel.add(new JLabel(" "));
    errorPanel.add(new JLabel("If you are unable to resolve this problem,"));
    errorPanel.add(new JLabel("please contact support@helpdesk.example with the following information:"));
    final String stackTraceText;
    if (additionalText == null) {
      stackTraceText = "AuctionSieve version " + AuctionSieve.VERSION + '\n' + stringWriter.toString();
    }
    else {
      stackTraceText = "AuctionSieve version " + AuctionSieve.VERSION + '\n' + additionalText + '\n' + stringWriter.toString();
    }
    final JTextArea stackTraceTextArea = new JTextArea(stackTraceText, 8, 60);
    stackTraceTextArea.setEditable(false);
    stackTraceTextArea.setToolTipText("Copy this text and paste it in an email to support@helpdesk.example");
    JButton copyButton = new JButton("Copy to clipboard");
    copyButton.setMnemonic('C');
    copyButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          Transferable contents = new StringSelection(stackTraceTextArea.getText());
          // The owner does nothing, because losing the clipboard to another program needs no
          // action here.
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, new ClipboardOwner() {
              public void lostOwnership(Clipboard clipboard, Transferable contents) {
            }
            });
          JOptionPane.showMessageDialog(AuctionSieve.ui, "Text copied!");
        }
      });
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttonPanel.add(copyButton);
    JPanel stackTracePanel = new JPanel(new BorderLayout());
    stackTracePanel.add(errorPanel, "North");
    stackTracePanel.add(new JScrollPane(stackTraceTextArea), "Center");
    stackTracePanel.add(buttonPanel, "South");
    // ui is null before the main window exists, so the dialog then has no parent.
    JOptionPane.showMessageDialog(ui, stackTracePanel, "Error!", JOptionPane.ERROR_MESSAGE);
  }
  /**
   * Listeners are removed before the item moves. Ended items from the watch list are added to the
   * price history and then removed from the watch list. The feedback dialog is shown only on a
   * first run.
   */
  public void shutdown() {
    PriceHistory.instance.removeListeners();
    WatchList.instance.removeListeners();
    Set endedItems = WatchList.instance.getEndedItems();
    PriceHistory.instance.addEbayItems(endedItems);
    WatchList.instance.removeEbayItems(endedItems);
    if (firstRun)
      new FeedbackDialog(false).show();
  }
  /**
   * True during a first run until setInitialSieve has created the first sieve.
   */
  public static boolean beforeFirstSieveCreation() {
    return (firstRun && !createdFirstSieve);
  }

  // Members to store startup states
  public static boolean firstRun;
}
