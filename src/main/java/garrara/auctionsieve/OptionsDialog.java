/*
 * Builds a tabbed Swing panel whose controls mirror fields of the shared AuctionSieveOptions
 * instance, and shows it as a modal Ok/Cancel dialog. The constructor builds all six tabs once and
 * keeps the controls in fields, so one object can be shown many times. Each call to show copies
 * the current option values into the controls, waits for the user, and only on Ok copies them
 * back. It then applies the side effects (tooltips, watchlist notifier, look and feel, table
 * refreshes) and saves the options. Two checkboxes are inverted: ticking them sets their option to
 * false.
 */
package garrara.auctionsieve;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;

import edu.stanford.ejalbert.BrowserLauncher;

public class OptionsDialog {

  /**
   * Button labels for showOptionDialog, which returns the index of the pressed button; show treats
   * index 0 as Ok, so reordering this array changes which button applies the changes.
   */
  static Object[] optionNames = {"Ok", "Cancel"};
  
  static String title = "AuctionSieve Options";
  
  JTabbedPane mainPanel;
  
  /**
   * The shared options object: read at the start of every show, written only on Ok, then persisted
   * by save at the end of show.
   */
  private AuctionSieveOptions auctionSieveOptions = AuctionSieveOptions.instance;
  
  /**
   * Each checkbox is created by one of the create...Tab methods called from the constructor, and
   * show pairs it with one options field.
   */
  private JCheckBox ignoreAlreadySeenCheckBox
    , scrollToCatchWordOnAddCheckBox
    , autoFindCheckBox
    , showWeightingCheckBox
    , showBackgroundImageCheckBox
    , dontUseFastViewAllCheckBox
    , forceNewBrowserWindowOnViewCheckBox
    , showToolTipsCheckBox
    , downloadAuctionImagesCheckBox
    , autoUpdateCheckOnStartupCheckBox
    , refreshWatchlistOnStartupCheckBox
    , downloadWatchlistAuctionImagesCheckBox
    , notifyUserBeforeItemEndCheckBox
    ;
  
  /**
   * Holds whole minutes as text; show parses it on Ok and keeps the previous value if the text is
   * not an integer.
   */
  private JTextField minutesBeforeItemEndNotificationTextField;
  
  /**
   * Filled in the same order as the combo box names, so a combo index is also an index into this
   * array when the chosen look and feel is applied.
   */
  private UIManager.LookAndFeelInfo[] lookAndFeels;
  private JComboBox lookAndFeelComboBox;

  private JComboBox ebaySiteComboBox;
  
  /**
   * Kept so showProxy can bring this tab to the front.
   */
  private JPanel proxyTabPanel;

  private JCheckBox useProxyCheckBox, useSocksProxyCheckBox;
  private JLabel proxyHostLabel;
  private JLabel proxyPortLabel;
  private JTextField proxyHostTextField;
  private JTextField proxyPortTextField;
  private JLabel usernameLabel;
  private JLabel passwordLabel;
  private JTextField usernameTextField;
  private JPasswordField passwordTextField;
  
  /**
   * Page that both link labels try to open; createFileLink also writes a redirect page pointing
   * here.
   */
  String googleurl = "http://www.google.com";
  /**
   * Status label that the link click handlers update; the single space gives it a line of height
   * before any message is set.
   */
  JLabel tryingLabel = new JLabel(" ");
  
  private String FILE_SEPARATOR = System.getProperty("file.separator");

  public OptionsDialog() {
    
    // The tabs must be built before show runs, because each create method assigns the control
    // fields that show reads and writes.
    JPanel appearanceTabPanel = createAppearanceTab();
    JPanel sieveActionsTabPanel = createSieveActionsTab();
    JPanel updatesTabPanel = createUpdatesTab();
    JPanel watchlistTabPanel = createWatchlistTab();
    JPanel browserTabPanel = createBrowserTab();
    proxyTabPanel = createProxyTab();

    // One 10-pixel empty border on every side, shared by all six tab panels.
    Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    
    appearanceTabPanel.setBorder(emptyBorder);
    sieveActionsTabPanel.setBorder(emptyBorder);
    updatesTabPanel.setBorder(emptyBorder);
    watchlistTabPanel.setBorder(emptyBorder);
    browserTabPanel.setBorder(emptyBorder);
    proxyTabPanel.setBorder(emptyBorder);
    
    // The add order fixes the tab indices used below: 0 Appearance, 1 Sieve Actions, 2 Watchlist,
    // 3 Browser, 4 Proxy, 5 Updates; inserting or moving a tab needs the mnemonic indices shifted
    // too.
    mainPanel = new JTabbedPane();
    mainPanel.addTab("Appearance", appearanceTabPanel);
    mainPanel.addTab("Sieve Actions", sieveActionsTabPanel);
    mainPanel.addTab("Watchlist", watchlistTabPanel);
    mainPanel.addTab("Browser", browserTabPanel);
    mainPanel.addTab("Proxy", proxyTabPanel);
    mainPanel.addTab("Updates", updatesTabPanel);
    
    // Catching Throwable also covers a NoSuchMethodError on runtimes whose JTabbedPane lacks
    // setMnemonicAt, so the dialog still builds, only without tab shortcuts.
    try {
      mainPanel.setMnemonicAt(0, java.awt.event.KeyEvent.VK_A);
      mainPanel.setMnemonicAt(1, java.awt.event.KeyEvent.VK_S);
      mainPanel.setMnemonicAt(2, java.awt.event.KeyEvent.VK_W);
      mainPanel.setMnemonicAt(3, java.awt.event.KeyEvent.VK_B);
      mainPanel.setMnemonicAt(4, java.awt.event.KeyEvent.VK_P);
      mainPanel.setMnemonicAt(5, java.awt.event.KeyEvent.VK_U);
    } catch (Throwable ignore) {}

  }
  
  private JPanel createAppearanceTab() {

    showBackgroundImageCheckBox = new JCheckBox("Show background image");
    showBackgroundImageCheckBox.setMnemonic('G');
    
    showToolTipsCheckBox = new JCheckBox("Show help popups");
    showToolTipsCheckBox.setMnemonic('H');
    // Index 5 of "Show help popups" is the h of "help"; without it the first h, in "Show", would
    // be marked.
    UIUtils.setDisplayedMnemonicIndex(showToolTipsCheckBox, 5);
    showToolTipsCheckBox.setToolTipText("Turn off to get rid of these!");
    // Applies the tooltip setting as soon as the box is clicked, before Ok; on Ok the manager is
    // set again from the stored option.
    showToolTipsCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ToolTipManager.sharedInstance().setEnabled(showToolTipsCheckBox.isSelected());
      }
    });
    
    lookAndFeels = UIManager.getInstalledLookAndFeels();
    // Names are copied in array order, so combo index i always names lookAndFeels[i].
    String[] lookAndFeelNames = new String[lookAndFeels.length];
    for (int i = 0; i < lookAndFeelNames.length; i++) {
      lookAndFeelNames[i] = lookAndFeels[i].getName();
    }
    
    // The items are display names, so setSelectionOnLookAndFeelComboBox can select by the stored
    // name string.
    lookAndFeelComboBox = new JComboBox(lookAndFeelNames);
    
    JLabel lookAndFeelLabel = new JLabel("Look and Feel: ");
    lookAndFeelLabel.setDisplayedMnemonic('L');
    lookAndFeelLabel.setLabelFor(lookAndFeelComboBox);
    
    JPanel lookAndFeelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
    lookAndFeelPanel.add(lookAndFeelLabel);
    lookAndFeelPanel.add(lookAndFeelComboBox);
    lookAndFeelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    
    // The items are EbaySite objects, which is why show casts the selected item back to EbaySite.
    ebaySiteComboBox = new JComboBox(EbaySite.VALUES);
    ebaySiteComboBox.setToolTipText("Choose the ebay site you'd like to appear by default in dropdowns");
    
    JLabel ebaySiteLabel = new JLabel("Default eBay site : ");
    ebaySiteLabel.setDisplayedMnemonic('E');
    ebaySiteLabel.setLabelFor(ebaySiteComboBox);
    // Index 8 of "Default eBay site : " is the e of "eBay"; the try guards against runtimes
    // without this JLabel method, as with the tab mnemonics.
    try {
      ebaySiteLabel.setDisplayedMnemonicIndex(8);
    } catch (Throwable ignore) {}
    
    JPanel defaultEbaySitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
    defaultEbaySitePanel.add(ebaySiteLabel);
    defaultEbaySitePanel.add(ebaySiteComboBox);
    defaultEbaySitePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    
    // gridx 0 with gridy RELATIVE puts every added component in a new row of a single column,
    // anchored top-left; one constraints object can be reused because GridBagLayout copies it on
    // each add.
    JPanel boxPanel = new JPanel(new GridBagLayout());
    GridBagConstraints boxPanelGbc = new GridBagConstraints();
    boxPanelGbc.anchor = GridBagConstraints.NORTHWEST;
    boxPanelGbc.gridx = 0;
    boxPanelGbc.gridy = GridBagConstraints.RELATIVE;
    boxPanel.add(showBackgroundImageCheckBox, boxPanelGbc);
    boxPanel.add(showToolTipsCheckBox, boxPanelGbc);
    boxPanel.add(lookAndFeelPanel, boxPanelGbc);
    boxPanel.add(defaultEbaySitePanel, boxPanelGbc);

    // The zero-gap left FlowLayout keeps the grid at its preferred size in the top-left corner
    // instead of letting the tab stretch or centre it.
    JPanel borderedPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    borderedPanel.add(boxPanel);
    return borderedPanel;
  }
  
  private JPanel createSieveActionsTab() {
    
    ignoreAlreadySeenCheckBox = new JCheckBox("Turn on 'Ignore auctions already seen filter' by default for new Sieves");
    ignoreAlreadySeenCheckBox.setMnemonic('I');
    ignoreAlreadySeenCheckBox.setToolTipText("When you get auctions, those you've gotten before will be removed from the results");
    
    autoFindCheckBox = new JCheckBox("Automatically find word");
    autoFindCheckBox.setMnemonic('F');
    autoFindCheckBox.setToolTipText("Makes results appear in the Temporary Work Area as you type or highlight");
    
    scrollToCatchWordOnAddCheckBox = new JCheckBox("After adding a Catch Word, scroll to it in the main results");
    scrollToCatchWordOnAddCheckBox.setMnemonic('R');
    // Index 29 is the r of "scroll"; the default would mark the r in "After".
    UIUtils.setDisplayedMnemonicIndex(scrollToCatchWordOnAddCheckBox, 29);
    scrollToCatchWordOnAddCheckBox.setToolTipText("Turn this off so you can stay where you are in the results");
    
    downloadAuctionImagesCheckBox = new JCheckBox("Download auction images");
    downloadAuctionImagesCheckBox.setMnemonic('D');
    downloadAuctionImagesCheckBox.setToolTipText("Turn off to keep the results more compact or save bandwidth");
    
    showWeightingCheckBox = new JCheckBox("Show Catch Word weighting");
    showWeightingCheckBox.setMnemonic('C');
    showWeightingCheckBox.setToolTipText("This is a powerful option! See the 'Help->Catch Word weighting Help' menu");
    
    // BoxLayout Y_AXIS stacks the checkboxes top to bottom in the order they are added.
    JPanel answer = new JPanel();
    answer.setLayout(new BoxLayout(answer, BoxLayout.Y_AXIS));
    
    answer.add(ignoreAlreadySeenCheckBox);
    answer.add(autoFindCheckBox);
    answer.add(scrollToCatchWordOnAddCheckBox);
    answer.add(downloadAuctionImagesCheckBox);
    answer.add(showWeightingCheckBox);
    
    return answer;
  }
  
  private JPanel createUpdatesTab() {
    
    autoUpdateCheckOnStartupCheckBox = new JCheckBox("Automatically check for AuctionSieve updates on startup");
    autoUpdateCheckOnStartupCheckBox.setMnemonic('C');
    // Index 14 is the c of "check"; the default would mark the c in "Automatically".
    UIUtils.setDisplayedMnemonicIndex(autoUpdateCheckOnStartupCheckBox, 14);
    autoUpdateCheckOnStartupCheckBox.setToolTipText("Recommended in case ebay changes page formats");
    
    JPanel answer = new JPanel();
    answer.setLayout(new BoxLayout(answer, BoxLayout.Y_AXIS));
    
    answer.add(autoUpdateCheckOnStartupCheckBox);
    
    return answer;
  }


  
  private JPanel createWatchlistTab() {
    
    refreshWatchlistOnStartupCheckBox = new JCheckBox("Refresh watchlist on startup");
    refreshWatchlistOnStartupCheckBox.setMnemonic('R');
    refreshWatchlistOnStartupCheckBox.setToolTipText("Ensures your watchlist has the latest details");
    
    downloadWatchlistAuctionImagesCheckBox = new JCheckBox("Download auction images for watchlist items");
    downloadWatchlistAuctionImagesCheckBox.setMnemonic('D');
    downloadWatchlistAuctionImagesCheckBox.setToolTipText("Turn off to keep the results more compact or save bandwidth");
    
    notifyUserBeforeItemEndCheckBox = new JCheckBox("Notify me ");
    notifyUserBeforeItemEndCheckBox.setMnemonic('N');
    notifyUserBeforeItemEndCheckBox.setToolTipText("Will beep and pop up a dialog");
     
    // Three columns is only a width hint; the field accepts longer text, and show parses it on Ok.
    minutesBeforeItemEndNotificationTextField = new JTextField(3);
    JLabel minutesAfterNotifyLabel = new JLabel(" minutes before items end");
    
    // Zero horizontal gap makes the checkbox, field and label read as one sentence: "Notify me [n]
    // minutes before items end".
    FlowLayout itemEndLayout = new FlowLayout(FlowLayout.LEFT);
    itemEndLayout.setHgap(0);
    
    JPanel setEndNotifyTimePanel = new JPanel(itemEndLayout);
    setEndNotifyTimePanel.add(notifyUserBeforeItemEndCheckBox);
    setEndNotifyTimePanel.add(minutesBeforeItemEndNotificationTextField);
    setEndNotifyTimePanel.add(minutesAfterNotifyLabel);
    setEndNotifyTimePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    
    JPanel answer = new JPanel();
    answer.setLayout(new BoxLayout(answer, BoxLayout.Y_AXIS));
    
    answer.add(refreshWatchlistOnStartupCheckBox);
    answer.add(downloadWatchlistAuctionImagesCheckBox);
    answer.add(setEndNotifyTimePanel);
    
    return answer;
  }

  private JPanel createBrowserTab() {

    // Ticked means the fast View All option is off: show stores the negation into useFastViewAll.
    dontUseFastViewAllCheckBox = new JCheckBox("Use alternative 'View All' browser loading");
    dontUseFastViewAllCheckBox.setMnemonic('V');
    // Index 17 is the V of "View", just after the opening quote.
    UIUtils.setDisplayedMnemonicIndex(dontUseFastViewAllCheckBox, 17);
    dontUseFastViewAllCheckBox.setToolTipText("Turn this on if View All isn't working. May be slower.");
    
    // The trailing spaces widen the checkbox's preferred size and so the Browser tab; ticked
    // stores false into reuseBrowserWindowOnView.
    forceNewBrowserWindowOnViewCheckBox = new JCheckBox("Force creation of new browser window when clicking View                             ");
    forceNewBrowserWindowOnViewCheckBox.setMnemonic('F');
    forceNewBrowserWindowOnViewCheckBox.setToolTipText("May not always work - sensitive to browser settings");
    
    JPanel answer = new JPanel();
    answer.setLayout(new BoxLayout(answer, BoxLayout.Y_AXIS));
    
    answer.add(forceNewBrowserWindowOnViewCheckBox);
    answer.add(dontUseFastViewAllCheckBox);
    
    return answer;
  }

  /**
   * Returns a blue, hand-cursor label that acts as a link: a click turns it purple and shows a
   * status, then a new thread in AuctionSieve.myThreadGroup writes a redirect page for googleurl
   * to filename, passes jvm to BrowserLauncher and opens fileUrl. The file write and browser
   * launch stay off the event thread so the dialog does not freeze. "Did that work?" appears only
   * if openURL returns without an exception; any exception goes to the generic error message.
   */
  private JLabel createFileLink(String text, final String filename, final String fileUrl, final int jvm) {

    final JLabel label = new JLabel(text);
    label.setForeground(Color.blue);
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    label.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        label.setForeground(new Color(64, 0, 128));
        tryingLabel.setText("Trying to launch...");
        new Thread(AuctionSieve.myThreadGroup, new Runnable() {
          public void run() {
            try {
              writeViewFile(googleurl, filename);
              BrowserLauncher.setJVM(jvm);
              BrowserLauncher.openURL(fileUrl);
              tryingLabel.setText("Did that work?");
            } catch (Exception ex) {
              AuctionSieve.showGenericExceptionMessage("trying to load your browser", ex);
            }
          }
        }).start();
      }
    });

    return label;
  }
  
  /**
   * Same link behaviour as createFileLink, but opens googleurl directly without writing a redirect
   * file.
   */
  private JLabel createDirectLink(String text, final int jvm) {
    
    final JLabel label = new JLabel(text);
    label.setForeground(Color.blue);
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    label.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        label.setForeground(new Color(64, 0, 128));
        tryingLabel.setText("Trying to launch...");
        new Thread(AuctionSieve.myThreadGroup, new Runnable() {
          public void run() {
            try {
              BrowserLauncher.setJVM(jvm);
              BrowserLauncher.openURL(googleurl);
              tryingLabel.setText("Did that work?");
            } catch (Exception ex) {
              AuctionSieve.showGenericExceptionMessage("trying to load your browser", ex);
            }
          }
        }).start();
      }
    });

    return label;
  }
  
  /**
   * Writes a five-line HTML page whose script sets window.location.href to source, so opening the
   * view file in a browser redirects to source. FileWriter replaces any existing file at the view
   * path and uses the platform default encoding; an IOException propagates to the caller.
   */
  final void writeViewFile(String source, String view) throws IOException {
    BufferedWriter writer = new BufferedWriter(new FileWriter(view));
    writeFileLine(writer, "<html><body>");
    writeFileLine(writer, "<script language=\"JavaScript\"><!--");
    writeFileLine(writer, "window.location.href='" + source  + "';");
    writeFileLine(writer, "//--></script>");
    writeFileLine(writer, "</body></html>");
    writer.flush();
    writer.close();
  }
  
  /**
   * newLine writes the platform line separator, so the file's line endings depend on the system.
   */
  private void writeFileLine(BufferedWriter writer, String line) throws IOException {
    writer.write(line);
    writer.newLine();
  }
  private JPanel createProxyTab() {
    useProxyCheckBox = new JCheckBox("Use proxy");
    useProxyCheckBox.setMnemonic('Y');
    useProxyCheckBox.setToolTipText("Turn on if you're behind a firewall");

    // Greys the proxy fields out or back in as the box is clicked; show calls the same method
    // after loading stored values.
    useProxyCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateProxyFieldsEnabled();
      }
    });

    useSocksProxyCheckBox = new JCheckBox("Use socks protocol");
    useSocksProxyCheckBox.setMnemonic('T');

    proxyHostTextField = new JTextField("", 16);
    proxyHostLabel = new JLabel("Proxy host : ");
    proxyHostLabel.setDisplayedMnemonic('H');
    proxyHostLabel.setLabelFor(proxyHostTextField);
    
    JPanel proxyHostPanel = createLinePanel(proxyHostLabel, proxyHostTextField);

    proxyPortTextField = new JTextField("", 8);
    proxyPortLabel = new JLabel("Proxy port : ");
    proxyPortLabel.setDisplayedMnemonic('R');
    // Index 8 is the r of "port"; the default would mark the r in "Proxy".
    try {
      proxyPortLabel.setDisplayedMnemonicIndex(8);
    } catch (Throwable ignore) {}
    proxyPortLabel.setLabelFor(proxyPortTextField);
    
    JPanel proxyPortPanel = createLinePanel(proxyPortLabel, proxyPortTextField);

    usernameTextField = new JTextField("", 8);
    usernameLabel = new JLabel("Username : ");
    usernameLabel.setDisplayedMnemonic('U');
    usernameLabel.setLabelFor(usernameTextField);
    
    JPanel usernamePanel = createLinePanel(usernameLabel, usernameTextField);

    // A JPasswordField masks the typed characters on screen.
    passwordTextField = new JPasswordField("", 8);
    passwordLabel = new JLabel("Password : ");
    passwordLabel.setDisplayedMnemonic('O');
    passwordLabel.setLabelFor(passwordTextField);
    
    JPanel passwordPanel = createLinePanel(passwordLabel, passwordTextField);

    // This local panel shadows the field of the same name; the constructor stores the returned
    // panel in the field.
    JPanel proxyTabPanel = new JPanel();
    proxyTabPanel.setLayout(new BoxLayout(proxyTabPanel, BoxLayout.Y_AXIS));
    proxyTabPanel.add(useProxyCheckBox);
    proxyTabPanel.add(useSocksProxyCheckBox);
    proxyTabPanel.add(proxyHostPanel);
    proxyTabPanel.add(proxyPortPanel);
    proxyTabPanel.add(usernamePanel);
    proxyTabPanel.add(passwordPanel);

    return proxyTabPanel;
  }
  
  /**
   * Puts a label and its field on one left-aligned row; the LEFT_ALIGNMENT matters in the
   * BoxLayout tabs, where rows of different alignments would be offset from each other.
   */
  private JPanel createLinePanel(JLabel label, JTextField field) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
    panel.setAlignmentX(Component.LEFT_ALIGNMENT);
    panel.add(label);
    panel.add(field);
    return panel;
  }

  /**
   * Normal entry from the main window; opens on whichever tab was last selected.
   */
  public void show(AuctionSieveUI auctionSieveUI) {
    show(auctionSieveUI, false);
  }
  /**
   * Passes a null owner, so JOptionPane uses its default frame; every later use of auctionSieveUI
   * in show is guarded against null.
   */
  public void showProxy() {
    show(null, true);
  }
  public void show(AuctionSieveUI auctionSieveUI, boolean showProxy) {

    ignoreAlreadySeenCheckBox.setSelected(auctionSieveOptions.ignoreAlreadySeen);
    scrollToCatchWordOnAddCheckBox.setSelected(auctionSieveOptions.scrollToCatchWordOnAdd);
    autoFindCheckBox.setSelected(auctionSieveOptions.autoFind);

    // The starting values are kept so that, after Ok, only settings that actually changed trigger
    // the costly table and window refreshes.
    boolean previousShowWeighting = auctionSieveOptions.showWeighting;
    showWeightingCheckBox.setSelected(previousShowWeighting);
    
    autoFindCheckBox.setSelected(auctionSieveOptions.autoFind);

    boolean previousShowBackgroundImage = auctionSieveOptions.showBackgroundImage;
    showBackgroundImageCheckBox.setSelected(previousShowBackgroundImage);
    
    // Inverted pair: the box is ticked when the fast option is off, and Ok stores the negation
    // back.
    dontUseFastViewAllCheckBox.setSelected(!auctionSieveOptions.useFastViewAll);
    forceNewBrowserWindowOnViewCheckBox.setSelected(!auctionSieveOptions.reuseBrowserWindowOnView);
    showToolTipsCheckBox.setSelected(auctionSieveOptions.showToolTips);
    
    downloadAuctionImagesCheckBox.setSelected(auctionSieveOptions.downloadAuctionImages);
    autoUpdateCheckOnStartupCheckBox.setSelected(auctionSieveOptions.autoUpdateCheckOnStartup);
    
    refreshWatchlistOnStartupCheckBox.setSelected(auctionSieveOptions.refreshWatchlistOnStartup);
    downloadWatchlistAuctionImagesCheckBox.setSelected(auctionSieveOptions.downloadWatchlistAuctionImages);
    notifyUserBeforeItemEndCheckBox.setSelected(auctionSieveOptions.notifyUserBeforeItemEnd);
    // For example, a stored 10 appears as "10" and parses back to 10 on Ok if left untouched.
    minutesBeforeItemEndNotificationTextField.setText(Integer.toString(auctionSieveOptions.minutesBeforeItemEndNotification));
    
    setSelectionOnLookAndFeelComboBox();
    // Read after syncing the combo to the stored name, so on Ok a different index means the user
    // picked another look and feel.
    int initialLookAndFeelComboBoxIndex = lookAndFeelComboBox.getSelectedIndex();
    
    ebaySiteComboBox.setSelectedItem(auctionSieveOptions.getDefaultEbaySite());
    
    useProxyCheckBox.setSelected(auctionSieveOptions.useProxy);
    useSocksProxyCheckBox.setSelected(auctionSieveOptions.useSocksProxy);
    proxyHostTextField.setText(auctionSieveOptions.proxyHost);
    proxyPortTextField.setText(auctionSieveOptions.proxyPort);
    usernameTextField.setText(auctionSieveOptions.username);
    passwordTextField.setText(auctionSieveOptions.password);
    // setSelected on a checkbox fires no ActionEvent, so the listener does not run for
    // programmatic changes; this call brings the enabled state in line with the loaded useProxy
    // value.
    updateProxyFieldsEnabled();
    
    // mainPanel is reused between calls, so without this the dialog opens on the tab that was last
    // selected.
    if (showProxy) {
      mainPanel.setSelectedComponent(proxyTabPanel);
    }
    
    // Blocks until the dialog closes; returns 0 for Ok, 1 for Cancel, or JOptionPane.CLOSED_OPTION
    // (-1) when the window is closed, and only 0 applies the changes.
    int choice = JOptionPane.showOptionDialog(auctionSieveUI
        , mainPanel
        , title
        , JOptionPane.OK_CANCEL_OPTION
        , JOptionPane.PLAIN_MESSAGE
        , null
        , optionNames
        , optionNames[0]);
    
    if (choice==0) {
      
      boolean refreshGUI = false;
      
      auctionSieveOptions.ignoreAlreadySeen = ignoreAlreadySeenCheckBox.isSelected();
      auctionSieveOptions.scrollToCatchWordOnAdd = scrollToCatchWordOnAddCheckBox.isSelected();
      auctionSieveOptions.autoFind = autoFindCheckBox.isSelected();
      auctionSieveOptions.showBackgroundImage = showBackgroundImageCheckBox.isSelected();
      auctionSieveOptions.useFastViewAll = !dontUseFastViewAllCheckBox.isSelected();
      auctionSieveOptions.reuseBrowserWindowOnView = !forceNewBrowserWindowOnViewCheckBox.isSelected();
      auctionSieveOptions.downloadAuctionImages = downloadAuctionImagesCheckBox.isSelected();
      auctionSieveOptions.autoUpdateCheckOnStartup = autoUpdateCheckOnStartupCheckBox.isSelected();
      auctionSieveOptions.refreshWatchlistOnStartup = refreshWatchlistOnStartupCheckBox.isSelected();
      auctionSieveOptions.downloadWatchlistAuctionImages = downloadWatchlistAuctionImagesCheckBox.isSelected();    
      auctionSieveOptions.notifyUserBeforeItemEnd = notifyUserBeforeItemEndCheckBox.isSelected();
      try {
        // parseInt does not trim, so " 15" fails as well as "abc" and leaves the previous value; a
        // negative number such as "-5" is accepted.
        auctionSieveOptions.minutesBeforeItemEndNotification = Integer.parseInt(minutesBeforeItemEndNotificationTextField.getText());
      } catch (NumberFormatException ignore) {}
      // Runs on every Ok, whether or not the checkbox changed, so the notifier always matches the
      // stored option.
      if (auctionSieveOptions.notifyUserBeforeItemEnd) {
        WatchListNotifier.instance.startWatching();
      } else {
        WatchListNotifier.instance.stopWatching();
      }
      auctionSieveOptions.showToolTips = showToolTipsCheckBox.isSelected();

      auctionSieveOptions.useProxy = useProxyCheckBox.isSelected();
      auctionSieveOptions.useSocksProxy = useSocksProxyCheckBox.isSelected();

      auctionSieveOptions.setDefaultEbaySite((EbaySite) ebaySiteComboBox.getSelectedItem());
      
      String proxyHost = proxyHostTextField.getText();
      String httpPrefix = "http://";
      if (proxyHost.startsWith(httpPrefix)) {
        proxyHost = proxyHost.substring(httpPrefix.length());
        proxyHostTextField.setText(proxyHost);
      }
      
      auctionSieveOptions.proxyHost = proxyHost;
      // The port is kept as the text typed, without any check that it is a number.
      auctionSieveOptions.proxyPort = proxyPortTextField.getText();

      auctionSieveOptions.username = usernameTextField.getText();
      auctionSieveOptions.password = passwordTextField.getText();

      // Re-applies the tooltip setting from the stored option, since the checkbox listener only
      // acted on clicks.
      ToolTipManager.sharedInstance().setEnabled(auctionSieveOptions.showToolTips);
      
      if (auctionSieveOptions.showBackgroundImage != previousShowBackgroundImage) {
        refreshGUI = true;
      }
      
      auctionSieveOptions.showWeighting = showWeightingCheckBox.isSelected();
      // showProxy opens the dialog before the main window exists: there is no table to change.
      if (auctionSieveOptions.showWeighting != previousShowWeighting && auctionSieveUI != null) {
        auctionSieveUI.getWordListsPanel().catchWordsJTable.weightColumnVisibilityChanged();
      }
      
      boolean lookAndFeelChanged = false;
      // Valid as an index into lookAndFeels because the combo names were built in the same order.
      int lookAndFeelComboBoxIndex = lookAndFeelComboBox.getSelectedIndex();
      if (lookAndFeelComboBoxIndex != initialLookAndFeelComboBoxIndex) {
        lookAndFeelChanged = true;
      }
      
      if (lookAndFeelChanged) {
        try {
          UIManager.LookAndFeelInfo lookAndFeelInfo = lookAndFeels[lookAndFeelComboBoxIndex];
          // If setting the look and feel throws, the catch shows the error; the stored name is not
          // updated and this branch does not set refreshGUI.
          UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
          if (auctionSieveUI != null)
            SwingUtilities.updateComponentTreeUI(auctionSieveUI);
          auctionSieveOptions.lookAndFeel = lookAndFeelInfo.getName();
          refreshGUI = true;
        } catch (Exception e) {
          AuctionSieve.showGenericExceptionMessage(e);
        }
      }
      
      // The three tables refresh their own look, then invalidate and validate relay out the window
      // before repaint.
      if (refreshGUI && auctionSieveUI != null) {
        auctionSieveUI.getWordListsPanel().catchWordsJTable.updateLookAndFeel();
        auctionSieveUI.getFilteredResultsPanel().filteredResultsTable.updateLookAndFeel();
        auctionSieveUI.getSingleWordResultsPanel().singleWordResultsTable.updateLookAndFeel();
        auctionSieveUI.invalidate();
        auctionSieveUI.validate();
        // lnfChangedToMetal is called only when the newly chosen look and feel is named exactly
        // "Metal".
        if (lookAndFeelChanged && auctionSieveOptions.lookAndFeel.equals("Metal")) {
          auctionSieveUI.lnfChangedToMetal();
        }
        auctionSieveUI.repaint();
      }
      
      // Persists all options on every Ok, even when nothing changed; Cancel and closing the window
      // skip it.
      auctionSieveOptions.save();
      
    }

  }

  /**
   * Enables or disables every proxy control except the Use proxy checkbox itself, so the user can
   * always switch the proxy back on.
   */
  private void updateProxyFieldsEnabled() {
    boolean useProxy = useProxyCheckBox.isSelected();
    useSocksProxyCheckBox.setEnabled(useProxy);
    proxyHostLabel.setEnabled(useProxy);
    proxyPortLabel.setEnabled(useProxy);
    proxyHostTextField.setEnabled(useProxy);
    proxyPortTextField.setEnabled(useProxy);
    usernameLabel.setEnabled(useProxy);
    passwordLabel.setEnabled(useProxy);
    usernameTextField.setEnabled(useProxy);
    passwordTextField.setEnabled(useProxy);
  }

  /**
   * Selects by display name; with no stored name, or a name that matches no installed look and
   * feel, the non-editable combo keeps its current selection, which is the first item on the first
   * show.
   */
  private void setSelectionOnLookAndFeelComboBox() {
    
    String lookAndFeel = auctionSieveOptions.lookAndFeel; 
    if (lookAndFeel != null) {
      lookAndFeelComboBox.setSelectedItem(lookAndFeel);
    }
  }

}
