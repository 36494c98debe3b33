/*
 * Builds the main window and keeps the shared options in step with it: the saved window bounds are
 * read when the window is built, and the divider positions and bounds are written back when it
 * closes. Building is split in two. The constructor sets only the title and icon, and createIt
 * makes the dialogs, tabs and menus once AuctionSieve.ui is set. Menu actions that switch sieves
 * first set the sieve on AuctionSieve.instance and then call updateUI, which clears the results
 * shown. Closing the window and the Exit item both end in exit, which saves the options and stops
 * the JVM.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;

/**
 * The main window: the Sieve, Watchlist and Price history tabs under the menus.
 */
public class AuctionSieveUI extends JFrame {
  public JTabbedPane tabbedPane;
  public SievePanel sievePanel;
  /**
   * Set to null by updateUI, so results from a previous sieve do not outlive a sieve switch.
   */
  public AuctionResults auctionResults;
  /**
   * Shared options object: createIt reads the tooltip flag and the window bounds from it, and exit
   * writes the bounds and divider positions back to it.
   */
  private AuctionSieveOptions options = AuctionSieveOptions.instance;
  private OptionsDialog optionsDialog;
  private SelectSieveDialog selectSieveDialog;
  private SieveDetailsDialog sieveDetailsDialog;

  /**
   * Shown by the Help menu in a read-only text area that wraps at word boundaries, so the long
   * paragraphs need no line breaks of their own.
   */
  static String weightingHelp =
      "Catch Words sort your auctions into groups. Each auction goes under one Catch Word " +
      "found in its title; auctions with no Catch Word in their title go under 'Not categorised' " +
      "at the bottom.\n\n" +
      "Order: when a title holds several Catch Words, the auction goes under the one highest " +
      "in the list. Drag Catch Words up and down to change the order.\n\n" +
      "Weight: turn on 'Show Catch Word weighting' in the 'Sieve Actions' tab under Tools->Options " +
      "and a Weight column appears beside the Catch Words. Click a weight to change it, from " +
      "++++ (highest) through normal down to ---- (lowest). An auction then goes under the Catch " +
      "Word in its title with the highest weight; between Catch Words of equal weight, the one " +
      "higher in the list wins. With the option off, weights are ignored and only the order counts.\n\n" +
      "Finding hidden bargains: put a very common Catch Word high in the list with a low weight " +
      "(--). Auctions whose titles also hold a more specific Catch Word go under that word, so " +
      "the common word collects just the auctions with vague, non-specific titles - which is " +
      "often where the bargains are hiding!";

  public AuctionSieveUI() {
    super("AuctionSieve");
    setIconImage(AuctionSieve.iconImage.getImage());
  }

  /**
   * The panels call back through AuctionSieve.ui while they are built, so this runs after it is set.
   */
  public void createIt() {
    // The tooltip option is applied once here, when the window is built.
    ToolTipManager.sharedInstance().setEnabled(options.showToolTips);
    optionsDialog = new OptionsDialog();
    selectSieveDialog = new SelectSieveDialog();
    sieveDetailsDialog = new SieveDetailsDialog(this);

    tabbedPane = new JTabbedPane();
    sievePanel = new SievePanel();
    tabbedPane.addTab("Sieve", sievePanel.myPanel);
    // The watchlist size is read only here, so the tab title holds the count from the time the
    // window was built.
    tabbedPane.addTab("Watchlist (" + WatchList.instance.getEbayItems().size() + ")", new WatchListPanel().myPanel);
    tabbedPane.addTab("Price history", new PriceHistoryPanel().myPanel);
    getContentPane().add(tabbedPane, BorderLayout.CENTER);
    setJMenuBar(createMenuBar());

    // Closing must not dispose of the window directly; the listener below routes it through exit
    // so the options are saved first.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        exit();
      }
    });
    // -1 means no saved size yet, so the window takes its packed size.
    if (options.width == -1 || options.height == -1) {
      pack();
      // Even with no saved size, the saved position is still used for the packed window.
      setLocation(options.x, options.y);
    } else {
      // Both width and height were saved by exit, so the whole previous frame is restored.
      setBounds(options.x, options.y, options.width, options.height);
    }
  }

  private JMenuBar createMenuBar() {
    JMenu fileMenu = new JMenu("File");
    fileMenu.setMnemonic(KeyEvent.VK_F);
    fileMenu.add(createMenuItem("New Sieve...", KeyEvent.VK_N, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A null sieve means the dialog was cancelled, and the current sieve and view are left as
        // they were.
        Sieve sieve = new StandardNewSieveDialog(AuctionSieveUI.this).showAndGetNewSieve();
        if (sieve != null) {
          AuctionSieve.instance.setSieve(sieve);
          updateUI(sieve);
        }
      }
    }));
    fileMenu.add(createMenuItem("Select Sieve...", KeyEvent.VK_S, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Sieve sieve = selectSieveDialog.showAndGetSieve();
        if (sieve != null) {
          AuctionSieve.instance.setSieve(sieve);
          updateUI(sieve);
        }
      }
    }));
    fileMenu.add(createMenuItem("Sieve Details...", KeyEvent.VK_D, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Acts on the current sieve itself, so any edits made in the details dialog apply to it in
        // place.
        Sieve sieve = AuctionSieve.instance.currentSieve;
        sieveDetailsDialog.show(sieve);
        // The name may have changed.
        AuctionSieve.instance.setSieve(sieve);
        setTitle("AuctionSieve - " + sieve.name);
      }
    }));
    fileMenu.addSeparator();
    fileMenu.add(createMenuItem("Exit", KeyEvent.VK_X, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exit();
      }
    }));

    JMenu toolsMenu = new JMenu("Tools");
    toolsMenu.setMnemonic(KeyEvent.VK_T);
    toolsMenu.add(createMenuItem("Options...", KeyEvent.VK_O, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        optionsDialog.show(AuctionSieveUI.this);
      }
    }));

    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic(KeyEvent.VK_H);
    helpMenu.add(createMenuItem("Tip of the day", KeyEvent.VK_T, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new TipOfTheDayDialog().show();
      }
    }));
    helpMenu.add(createMenuItem("Catch Word weighting Help", KeyEvent.VK_W, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A 16-row by 45-column area inside a scroll pane keeps the dialog a fixed size, however
        // long the help text is.
        JTextArea text = new JTextArea(weightingHelp, 16, 45);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        JOptionPane.showMessageDialog(AuctionSieveUI.this, new JScrollPane(text), "Catch Word weighting Help", JOptionPane.PLAIN_MESSAGE);
      }
    }));
    helpMenu.add(createMenuItem("Check for updates", KeyEvent.VK_U, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Network access stays off the event thread.
        new Thread(AuctionSieve.myThreadGroup, new Runnable() {
          public void run() {
            new UpdateHandler(null, true).checkForUpdates(false);
          }
        }).start();
      }
    }));
    helpMenu.add(createMenuItem("Send feedback...", KeyEvent.VK_F, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new FeedbackDialog(true).show();
      }
    }));
    helpMenu.addSeparator();
    helpMenu.add(createMenuItem("About", KeyEvent.VK_A, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JPanel aboutPanel = new JPanel(new BorderLayout());
        // Reads sievePanel, so this item works only after createIt has built the panels.
        aboutPanel.add(new JLabel(sievePanel.aboutImage), BorderLayout.CENTER);
        aboutPanel.add(new JLabel("AuctionSieve version " + AuctionSieve.VERSION), BorderLayout.SOUTH);
        JOptionPane.showMessageDialog(AuctionSieveUI.this, aboutPanel, "About AuctionSieve", JOptionPane.PLAIN_MESSAGE);
      }
    }));

    JMenuBar menuBar = new JMenuBar();
    menuBar.add(fileMenu);
    menuBar.add(toolsMenu);
    menuBar.add(helpMenu);
    return menuBar;
  }

  /**
   * Each menu item gets its label, its mnemonic key and a single listener in one place.
   */
  private JMenuItem createMenuItem(String text, int mnemonic, ActionListener listener) {
    JMenuItem item = new JMenuItem(text, mnemonic);
    item.addActionListener(listener);
    return item;
  }

  /**
   * Shows the given sieve, which must already be AuctionSieve's current sieve, and clears the results.
   */
  public void updateUI(Sieve sieve) {
    setTitle("AuctionSieve - " + sieve.name);
    // Each panel is handed the new sieve's own data: the retrieval settings, the word lists and
    // the filters.
    sievePanel.ebayRetrievalPanel.setSieve(sieve);
    getWordListsPanel().setWordLists(sieve);
    sievePanel.filtersPanel.setFilters(sieve.filters);
    auctionResults = null;
    // An empty list empties the results table, to match auctionResults being null.
    getFilteredResultsPanel().filteredResultsTableModel.setData(new ArrayList());
    getFilteredResultsPanel().highlightedWordPanel.setHighlightedWord("", true);
  }

  public FilteredResultsPanel getFilteredResultsPanel() {
    return sievePanel.filteredResultsPanel;
  }

  public WordListsPanel getWordListsPanel() {
    return sievePanel.wordListsPanel;
  }

  public SingleWordResultsPanel getSingleWordResultsPanel() {
    return sievePanel.singleWordResultsPanel;
  }

  /**
   * The new look and feel has put back its own divider sizes, so they are halved again.
   */
  public void lnfChangedToMetal() {
    // Starts at the content pane, so every split pane in the window is reached.
    setDividerSizes(getContentPane());
  }

  /**
   * Walks the component tree depth first. A JSplitPane is also a Container, so split panes nested
   * inside one another are resized too, for example a split pane inside the Sieve tab, which sits
   * inside the tabbed pane.
   */
  private void setDividerSizes(Container container) {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof JSplitPane) {
        UIUtils.setDividerSize((JSplitPane)components[i]);
      }
      if (components[i] instanceof Container) {
        setDividerSizes((Container)components[i]);
      }
    }
  }

  private void exit() {
    // All four divider positions and the bounds are copied into options before save, so the next
    // launch restores this layout.
    options.mainAndWordPaneDividerLocation = sievePanel.mainPane.getDividerLocation();
    options.leftPaneDividerLocation = sievePanel.leftPanel.getDividerLocation();
    options.catchAndTrashPaneDividerLocation = getWordListsPanel().getPanel().getDividerLocation();
    options.mainAndSinglewWordPaneDividerLocation = sievePanel.resultsPane.getDividerLocation();
    options.x = getX();
    options.y = getY();
    // A real width and height replace the -1 default here, so on the next launch createIt uses
    // setBounds rather than pack.
    options.width = getWidth();
    options.height = getHeight();
    // Saving comes before shutdown and System.exit, because nothing runs after System.exit ends
    // the JVM.
    options.save();
    AuctionSieve.instance.shutdown();
    System.exit(0);
  }
}
