/*
 * Starts the whole program on its own thread, as a user would, and checks the first-run welcome
 * dialog, the options saved on closing, the reopening of the last sieve and the reading of sieve
 * info files in three layouts. Each test begins with freshStart, which empties the working folder.
 * While the window is closed, a temporary security manager turns System.exit into a recorded
 * status, so the test JVM keeps running.
 */
package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import garrara.auctionsieve.filter.IgnoreAlreadySeenFilter;
import garrara.auctionsieve.filter.TrashWordFilter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StartTest {
  /**
   * Written from the event thread by checkExit and read by the polling test thread, hence
   * volatile.
   */
  private volatile Integer exitStatus;

  @BeforeEach
  void clean() throws Exception {
    freshStart();
  }

  private void start() throws Exception {
    // Cleared before each start so that waitFor sees the flag set by this start and not an earlier
    // one.
    AuctionSieve.uiConstructed = false;
    new Thread(new AuctionSieve()).start();
  }

  @Test
  void firstRunAsksForSieveSavesOptionsOnExitAndSecondStartReopensIt() throws Exception {
    // Options written before the first start turn the startup update check, tips and watchlist
    // refresh off and place the window at x=5, y=6.
    Files.writeString(Path.of("auctionsieve.properties"),
        "autoUpdateCheckOnStartup=false\nshowTipsOnStartup=false\nrefreshWatchlistOnStartup=false\nx=5\ny=6\n");
    start();
    Window welcome = window("Welcome to AuctionSieve");
    onEdt(() -> {
      java.util.List f = find(welcome, c -> c instanceof JTextField);
      ((JTextField) f.get(0)).setText("Cameras");
      ((JTextField) f.get(1)).setText("camera");
    });
    click(welcome, "Ok");
    waitFor(() -> AuctionSieve.uiConstructed);
    AuctionSieveUI ui = AuctionSieve.ui;
    assertEquals("AuctionSieve - Cameras", ui.getTitle());
    assertEquals("Sieve", ui.tabbedPane.getTitleAt(0));
    assertEquals("Watchlist (0)", ui.tabbedPane.getTitleAt(1));
    assertEquals("Price history", ui.tabbedPane.getTitleAt(2));
    // Polls because the saved position is applied after the UI is flagged as constructed.
    waitFor(() -> ui.getX() == 5);
    assertEquals("camera", ((SearchGetter) AuctionSieve.instance.currentSieve.searchGetters.get(0)).searchTerm);

    // A second sieve exists before exit, so the later reopen of "Cameras" shows that the last-used
    // name is followed, not simply the only sieve.
    new Sieve("Antiques", new ArrayList());
    onEdt(() -> ui.setBounds(30, 40, 640, 480));
    // checkPermission is empty so that every other check passes. checkExit records the status and
    // throws, which stops the exit.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {
      }
      public void checkExit(int status) {
        exitStatus = status;
        throw new SecurityException("exit");
      }
    });
    try {
      // The close event is posted with invokeLater so that this thread can answer the Feedback
      // dialog shown during shutdown. The exception thrown by the blocked exit is swallowed there.
      SwingUtilities.invokeLater(() -> {
        try {
          ui.dispatchEvent(new WindowEvent(ui, WindowEvent.WINDOW_CLOSING));
        } catch (SecurityException expected) {
        }
      });
      click(window("Feedback"), "Cancel");
      waitFor(() -> exitStatus != null);
    } finally {
      // Removed in finally so that a failed wait does not leave exits blocked for later tests.
      System.setSecurityManager(null);
    }
    assertEquals(0, exitStatus);
    Properties saved = new Properties();
    saved.load(new FileInputStream("auctionsieve.properties"));
    assertEquals("Cameras", saved.getProperty("lastSieveUsedName"));
    // The width comes from the setBounds call above, showing that the closing window's size is
    // saved.
    assertEquals("640", saved.getProperty("width"));
    assertEquals("false", saved.getProperty("showTipsOnStartup"));

    onEdt(ui::dispose);
    start();
    waitFor(() -> AuctionSieve.uiConstructed);
    assertEquals("Cameras", AuctionSieve.instance.currentSieve.name);
    // The second start restores the full bounds that were saved, not the x=5, y=6 written at
    // first.
    waitFor(() -> new Rectangle(30, 40, 640, 480).equals(AuctionSieve.ui.getBounds()));
    onEdt(AuctionSieve.ui::dispose);
  }

  @Test
  void sieveInfoFilesInOldAndNewFormat() throws Exception {
    Files.writeString(Path.of("7.info.sieve"), "201020,uk11020\nOld cameras\nEnding today\n");
    Files.writeString(Path.of("8.info.sieve"), "VERSION1.1.4.0\n2010\nOlder\n");
    Files.writeString(Path.of("9.info.sieve"), "VERSION1.6.0.0\nsieveName=New\nlastEndingTime=New today\n"
        + "searchGetter.count=2\nsearchGetter.0.searchTerm=lens\nsearchGetter.0.ebaySite=uk\n"
        + "searchGetter.0.categoryList=uk11020\nsearchGetter.0.onlyBIN=true\nsearchGetter.1.searchTerm= \n"
        + "filter.count=1\nfilter.0.type=no.such.Filter\n");
    Sieve old = new Sieve("7");
    assertEquals("Old cameras", old.name);
    assertEquals("201020,uk11020", Category.categoryListToIdList(old.categories));
    // With no ending time line, file 8 falls back to ALL.
    assertSame(AuctionEndingTime.ENDING_TODAY, old.lastEndingTime);
    assertFalse(old.isSearchSieve());
    Sieve older = new Sieve("8");
    assertEquals("Older", older.name);
    assertEquals("2010", Category.categoryListToIdList(older.categories));
    assertSame(AuctionEndingTime.ALL, older.lastEndingTime);

    Sieve current = new Sieve("9");
    assertEquals("New", current.name);
    assertSame(AuctionEndingTime.NEW_TODAY, current.lastEndingTime);
    // Only one search getter is kept, since the second search term is a single blank. The unknown
    // filter type leaves just the two built-in filters.
    assertEquals(1, current.searchGetters.size());
    SearchGetter g = (SearchGetter) current.searchGetters.get(0);
    assertEquals("lens", g.searchTerm);
    assertSame(EbaySite.UK, g.ebaySite);
    assertTrue(g.onlyBIN);
    assertEquals("uk11020", Category.categoryListToIdList(g.categories));
    assertEquals(2, current.filters.size());
    assertTrue(current.filters.get(0) instanceof TrashWordFilter);
    assertTrue(current.filters.get(1) instanceof IgnoreAlreadySeenFilter);

    current.name = "Saved";
    current.save();
    assertEquals(java.util.List.of("Old cameras", "Older", "Saved"), SieveList.getInstance().getNames());
    assertEquals("lens", ((SearchGetter) SieveList.getInstance().getSieve("Saved").searchGetters.get(0)).searchTerm);
    // The next prefix is 10, one past the highest numbered file, 9.
    assertEquals("10", SieveList.getInstance().getNextFilenamePrefix());
  }
}
