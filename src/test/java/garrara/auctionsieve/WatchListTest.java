package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.EbayStandIn;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class WatchListTest {
  static AuctionSieveOptions options;
  static AuctionSieveUI ui;

  @BeforeAll
  static void start() throws Exception {
    options = freshStart();
    Path data = Files.createDirectories(Path.of("watchlist-data"));
    // REPLACE_EXISTING lets a rerun overwrite the copies. The basedir property, if unset, points
    // two folders up.
    for (String f : new String[] {"listings.tsv", "categories.tsv", "version.txt"})
      Files.copy(Path.of(System.getProperty("basedir", "../.."), "stubs/data", f), data.resolve(f), StandardCopyOption.REPLACE_EXISTING);
    Files.writeString(data.resolve("listings.tsv"), "4009000001\t-\t201010\tEnded Halcyon Q1 rangefinder\tWorks.\t41.00\t-\t4\tnone\tn\ty\t1"
        + "\tcamerabarn\tjcollects\tUnited States\t-90\n", StandardOpenOption.APPEND);
    // Port 0 lets the server pick a free port. It is stored in TestSupport.standIn before
    // useStandIn is called.
    TestSupport.standIn = EbayStandIn.start(0, data.toFile());
    useStandIn();
    Sieve sieve = new Sieve("cameras", Category.getCategories("201010"));
    ui = openMainWindow(sieve);
    AuctionSieve.uiConstructed = true;
  }

  static Component tab(int i) {
    // Tab 1 is the watch list, as the "Watchlist (n)" title checks show.
    return ui.tabbedPane.getComponentAt(i);
  }

  static WatchListTableModel watchModel() {
    // Reaches the model through the first WatchListTable found inside the watch list tab.
    return (WatchListTableModel) ((WatchListTable) first(tab(1), WatchListTable.class)).getModel();
  }

  static EbayItem watched(String id) {
    // Linear search by id; null means the id is not on the watch list, which later asserts rely
    // on.
    for (Iterator i = WatchList.instance.getEbayItems().iterator(); i.hasNext();) {
      EbayItem item = (EbayItem) i.next();
      if (item.id.equals(id))
        return item;
    }
    return null;
  }

  static void check(WatchListTableModel model, String id) throws Exception {
    // Waits until the model holds the item, then looks up its row index on the event thread right
    // before ticking the checkbox column.
    waitFor(() -> model.getAllItems().contains(watched(id)));
    onEdt(() -> model.setValueAt(Boolean.TRUE, model.getAllItems().indexOf(watched(id)), model.checkboxColumn));
  }

  @Test
  @Order(1)
  void addsCheckedResultsRefreshesAndRemoves() throws Exception {
    ResultsTableModel results = ui.getFilteredResultsPanel().filteredResultsTableModel;
    click(ui, "Get auctions!");
    waitFor(() -> results.getRowCount() > 10);
    // Only EbayItem rows are looked at, which skips catch word headings, and only the two ids are
    // ticked.
    onEdt(() -> {
      for (int row = 0; row < results.getRowCount(); row++)
        if (results.getRowAt(row) instanceof EbayItem && Arrays.asList("4001000008", "4001000016").contains(((EbayItem) results.getRowAt(row)).id))
          results.setValueAt(Boolean.TRUE, row, ResultsTableModel.CHECKBOX_COLUMN_INDEX);
    });
    click(ui.getFilteredResultsPanel().getPanel(), "Add to Watchlist");
    // The first add to the watch list asks about end notifications. Entering 10 and answering Yes
    // must switch notifications on and store 10 minutes.
    Window ask = window("Ending Auction Notifications");
    onEdt(() -> ((JTextField) first(ask, JTextField.class)).setText("10"));
    click(ask, "Yes");
    waitFor(() -> ui.tabbedPane.getTitleAt(1).equals("Watchlist (2)"));
    assertTrue(options.notifyUserBeforeItemEnd && options.doneFirstAddToWatchlist);
    assertEquals(10, options.minutesBeforeItemEndNotification);
    // High bidders are not shown in the results rows, so this waits until the items have been read
    // from their item pages. The second wait is for the save to watchlist.txt.
    waitFor(() -> "jcollects".equals(watched("4001000016").highBidder) && "silverhalide".equals(watched("4001000008").highBidder));
    waitFor(() -> text("watchlist.txt").contains("jcollects"));

    // Spoils price, bidder, bids and time left so that Refresh can be seen restoring them from the
    // item page: 9966 cents, 3 bids and more than 500 minutes.
    EbayItem item = watched("4001000008");
    item.setPrice("US $1.00");
    item.highBidder = "stale";
    item.setBids("1");
    item.setTimeLeft("1m");
    WatchListTableModel model = watchModel();
    check(model, "4001000008");
    click(tab(1), "Refresh");
    waitFor(() -> item.priceInCents == 9966 && "silverhalide".equals(item.highBidder) && item.bidsInt == 3 && item.timeLeftInMinutes > 500);
    // The table shows the refreshed price as site text, so 9966 cents appears as "US $99.66".
    assertEquals("US $99.66", model.getValueAt(model.getAllItems().indexOf(item), WatchListTableModel.PRICE_COLUMN));

    // Remove acts on the checked item, 4001000008, only. 4001000016 must stay in the list and in
    // the file.
    click(tab(1), "Remove");
    waitFor(() -> ui.tabbedPane.getTitleAt(1).equals("Watchlist (1)"));
    assertFalse(WatchList.instance.isIdAlreadyInList("4001000008"));
    assertFalse(text("watchlist.txt").contains("4001000008"));
    assertTrue(text("watchlist.txt").contains("4001000016"));
  }

  @Test
  @Order(2)
  void addsCopiedItemLinkAndDeclinesInvalidOne() throws Exception {
    // Clipboard watching starts here, so copies made in the first test were never seen.
    ClipboardWatcher.getInstance().startWatching();
    copy("http://cgi.ebay.com/ws/eBayISAPI.dll?ViewItem&item=4001000020&rd=1");
    click(window("Add 4001000020 to watchlist?"), "Yes");
    waitFor(() -> watched("4001000020") != null && "prairie_optics".equals(watched("4001000020").seller));
    // The count is taken after 4001000020 is in, so the invalid id below must leave it unchanged.
    int count = WatchList.instance.getCount();

    copy("see item=4001999999 please");
    Window ask = window("Add 4001999999 to watchlist?");
    onEdt(() -> ((JCheckBox) find(ask, c -> c instanceof JCheckBox && ((JCheckBox) c).getText().startsWith("In future")).get(0)).setSelected(true));
    click(ask, "Yes");
    Window invalid = window("Invalid Item");
    click(invalid, "No");
    waitFor(() -> !invalid.isShowing());
    // An empty event-thread task lets work already queued on that thread finish before the count
    // is checked.
    onEdt(() -> {});
    assertEquals(count, WatchList.instance.getCount());
    assertFalse(WatchList.instance.isIdAlreadyInList("4001999999"));

    // added without asking: the watchlist hears of it on the event thread
    List<Boolean> onEventThread = new ArrayList<>();
    WatchList.instance.addListener(new EbayItemListListener() {
      public void ebayItemListChanged(Collection items) {
        onEventThread.add(SwingUtilities.isEventDispatchThread());
      }

      public void ebayItemListItemRefreshed(EbayItem item) {}
    });
    copy("item=4001000030");
    // Requires at least one change notice, so the check below cannot pass on an empty list.
    waitFor(() -> watched("4001000030") != null && !onEventThread.isEmpty());
    assertFalse(onEventThread.contains(false));
  }

  static void copy(String text) throws Exception {
    // Sets the system clipboard on the event thread, with no clipboard owner.
    onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null));
  }

  @Test
  @Order(3)
  void notifiesBeforeEndAndMovesEndedItemsToPriceHistory() throws Exception {
    options.notifyUserBeforeItemEnd = true;
    options.minutesBeforeItemEndNotification = 10;
    WatchListNotifier.instance.startWatching();
    // Bare items that carry only an id. Adding them must finish the final scrape of the ended one
    // at once, mark it ended, and put it into the price history and its file.
    EbayItem ending = new EbayItem(), ended = new EbayItem();
    ending.id = "4001000092";
    ended.id = "4009000001";
    WatchList.instance.addEbayItems(Arrays.asList(ending, ended));
    assertTrue(ended.doneFinalScrape && ended.hasEnded());
    assertTrue(PriceHistory.instance.isIdAlreadyInList("4009000001"));
    assertTrue(text("pricehistory.txt").contains("Ended Halcyon Q1"));

    // Polls for up to 45 seconds, 200 ms apart, for the visible "Auction about to end" dialog
    // before handing it to window().
    long end = System.currentTimeMillis() + 45000;
    while (System.currentTimeMillis() < end && !aboutToEndShowing())
      Thread.sleep(200);
    Window notice = window("Auction about to end");
    click(notice, "Yes");
    // Answering Yes opens the item, which shows up in OPENED as its URL-encoded id.
    waitFor(() -> text(OPENED.getPath()).contains("item%3D4001000092"));

    // After shutdown, the ended item must be gone from the watch list and its file but kept in the
    // price history, while the still-running item stays.
    AuctionSieve.instance.shutdown();
    assertNull(watched("4009000001"));
    assertNotNull(watched("4001000092"));
    assertFalse(text("watchlist.txt").contains("4009000001"));
    assertTrue(text("pricehistory.txt").contains("4009000001"));
  }

  /**
   * Turns checked exceptions into unchecked ones so it can be called inside waitFor lambdas.
   */
  static String text(String file) {
    try {
      return read(new File(file));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static boolean aboutToEndShowing() {
    // True only while a showing Dialog carries that exact title.
    for (Window w : Window.getWindows())
      if (w.isShowing() && w instanceof java.awt.Dialog && "Auction about to end".equals(((java.awt.Dialog) w).getTitle()))
        return true;
    return false;
  }
}
