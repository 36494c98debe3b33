/*
 * Tests the price-history tab of the main window and the item file format behind it. A one-time
 * setup writes a history file of six tab-separated records, opens the main window on a category
 * sieve and selects the third tab. The GUI tests then share that window, its two watch-list tables
 * and the single PriceHistory instance, so they depend on the records written there. Helpers find
 * tables, labels and rows by walking the tab's component tree, and text reads saved files back.
 * The remaining tests load item files on a worker thread while dismissing error dialogs, and check
 * price parsing, time-left text and per-currency averages on items built in code.
 */
package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class PriceHistoryTest {
  /**
   * Set once in start and read by every GUI helper, so the tests share one open window.
   */
  static AuctionSieveUI ui;
  /**
   * One hour in milliseconds, used to place ending times just before or after now.
   */
  static final long HOUR = 3600000;

  /**
   * Builds one record in the item file format: fourteen tab-separated fields, then a tab and a
   * newline, in the order id, a fixed "1", title, price, buy-it-now price, bids, end time, two
   * fixed flags, high bidder, a fixed seller, site code, a fixed "0" and the done flag.
   */
  static String line(String id, String title, String price, String bin, String bids, String bidder, String site, String end, boolean done) {
    return String.join("\t", id, "1", title, price, bin, bids, end, "false", "true", bidder, "seller1", site, "0", "" + done) + "\t\n";
  }

  @BeforeAll
  static void start() throws Exception {
    freshStart();
    useStandIn();
    // Ends one hour ago, so every record written below has already ended.
    String ended = "" + (System.currentTimeMillis() - HOUR);
    // Written before the window opens so that the history loads these records; the first line is
    // the version header. Both records with bidder "stale" are checked in the refresh test, which
    // expects only the one not marked done to be updated.
    Files.writeString(Path.of("pricehistory.txt"), "VERSION1.6.0.0\n"
        + line("4001000011", "Lumen K4 SLR camera with 50mm f/1.8 lens", "US $1.00", "", "1", "stale", "", ended, false)
        + line("4001000048", "Compact Halcyon K9 rangefinder camera - works", "US $65.93", "", "2", "stale", "", ended, true)
        + line("4001000092", "Compact Halcyon X4n rangefinder camera - works", "US $35.11", "", "17", "tomtom_77", "", ended, true)
        + line("4002000001", "Boxed Halcyon F90 rangefinder camera", "GBP 45.42", "", "12", "kettleon", "uk", ended, true)
        + line("4003000011", "Halcyon T5n Messsucherkamera 35mm", "EUR 18,67", "", "-", "", "de", ended, true)
        + line("4001000010", "Meridian X5 film camera kit with flash & case", "", "US $38.99", "-", "", "", ended, true));
    Sieve sieve = new Sieve("cameras", Category.getCategories("201010"));
    ui = openMainWindow(sieve);
    // The price history is tab index 2; tab() and every lookup below assume that index.
    onEdt(() -> ui.tabbedPane.setSelectedIndex(2));
    // The window was opened through openMainWindow here, so the flag that marks the UI as built is
    // set explicitly.
    AuctionSieve.uiConstructed = true;
  }

  /**
   * Lookups are scoped to this tab so that same-named buttons elsewhere in the window are not
   * matched.
   */
  static Component tab() {
    return ui.tabbedPane.getComponentAt(2);
  }

  /**
   * Tables are taken in find order: index 0 holds the whole history and index 1 the subset filled
   * by "Find word".
   */
  static WatchListTable table(int i) {
    return (WatchListTable) find(tab(), c -> c instanceof WatchListTable).get(i);
  }

  static WatchListTableModel model(int i) {
    return (WatchListTableModel) table(i).getModel();
  }

  /**
   * Rows are looked up by id each time because removal shifts row indices; -1 means the id is
   * absent.
   */
  static int row(WatchListTableModel model, String id) {
    for (int i = 0; i < model.getRowCount(); i++)
      if (model.getItem(i).id.equals(id))
        return i;
    return -1;
  }

  /**
   * Exact text match, so a label such as " (4 results)" must include its leading space.
   */
  static boolean label(String text) {
    return !find(tab(), c -> c instanceof JLabel && text.equals(((JLabel) c).getText())).isEmpty();
  }

  /**
   * Wraps checked exceptions so the call can sit inside assertions and wait conditions.
   */
  static String text(String file) {
    try {
      return read(new File(file));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Test
  void refreshesAndRemovesCheckedItems() throws Exception {
    WatchListTableModel model = model(0);
    // Waits until loading has finished and the count label agrees with the table.
    waitFor(() -> model.getRowCount() >= 5 && label(model.getRowCount() + " items in your price history"));
    // References are kept so their fields can be checked after the refresh updates these same
    // objects.
    EbayItem refreshed = model.getItem(row(model, "4001000011")), done = model.getItem(row(model, "4001000048"));
    onEdt(() -> {
      model.setValueAt(Boolean.TRUE, row(model, "4001000011"), model.checkboxColumn);
      model.setValueAt(Boolean.TRUE, row(model, "4001000048"), model.checkboxColumn);
    });
    assertTrue(label("2 items selected"));
    // Records, for each refresh callback, whether it arrived on the event dispatch thread; exactly
    // one callback is expected, from the checked item not marked done.
    List<Boolean> onEventThread = new ArrayList<>();
    PriceHistory.instance.addListener(new EbayItemListListener() {
      public void ebayItemListChanged(Collection items) {}

      public void ebayItemListItemRefreshed(EbayItem item) {
        onEventThread.add(SwingUtilities.isEventDispatchThread());
      }
    });
    click(tab(), "Refresh");
    // 10982 cents is the US $109.82 that must then appear in the saved file.
    waitFor(() -> "bidder_anna".equals(refreshed.highBidder) && refreshed.priceInCents == 10982);
    waitFor(() -> onEventThread.size() == 1);
    assertTrue(onEventThread.get(0));
    assertTrue(text("pricehistory.txt").contains("US $109.82"));
    // Although checked, the item marked done keeps its old bidder.
    assertEquals("stale", done.highBidder);

    // Clearing first ensures that only the item checked next is removed.
    click(tab(), "Clear");
    waitFor(() -> model.getCheckedItems().isEmpty());
    // Taken after clearing, so the expected drop of one is relative to the current count.
    int before = model.getRowCount();
    onEdt(() -> model.setValueAt(Boolean.TRUE, row(model, "4001000010"), model.checkboxColumn));
    click(tab(), "Remove");
    waitFor(() -> model.getRowCount() == before - 1 && label((before - 1) + " items in your price history"));
    // Removal must reach both the shared instance and the saved file.
    assertFalse(PriceHistory.instance.isIdAlreadyInList("4001000010"));
    assertFalse(text("pricehistory.txt").contains("4001000010"));
  }

  @Test
  void highlightedTitleWordShowsMatchingItemsAndAveragePrice() throws Exception {
    WatchListTableModel model = model(0), subset = model(1);
    waitFor(() -> row(model, "4002000001") != -1);
    // Highlighting a word in a title fills the word field, lowercased, without searching yet.
    select(row(model, "4001000092"), "Halcyon");
    // The word field is the only text field 25 columns wide.
    JTextField word = (JTextField) find(tab(), c -> c instanceof JTextField && ((JTextField) c).getColumns() == 25).get(0);
    assertEquals("halcyon", word.getText());
    assertEquals(0, subset.getRowCount());
    click(tab(), "Find word");
    // Four titles contain "halcyon" in any case: 4001000048, 4001000092, 4002000001 and
    // 4003000011.
    waitFor(() -> subset.getRowCount() == 4 && label(" (4 results)"));
    JLabel average = (JLabel) find(tab(), c -> c instanceof JLabel && ((JLabel) c).getText().contains("GBP")).get(0);
    // US average is (65.93 + 35.11) / 2 = 50.52. The EUR item has bids "-" and is left out, as the
    // averages test below also shows. The currency order is not fixed, so the parts are compared
    // as sets.
    assertEquals(new HashSet(Arrays.asList("US $50.52", "GBP 45.42")), new HashSet(Arrays.asList(average.getText().split(", "))));

    // With Autofind on, highlighting a word runs the search without pressing "Find word"; "Boxed"
    // matches only 4002000001.
    click(tab(), "Autofind");
    waitFor(() -> AuctionSieveOptions.instance.autoFind);
    select(row(model, "4002000001"), "Boxed");
    waitFor(() -> subset.getRowCount() == 1 && label(" (1 result)") && average.getText().equals("GBP 45.42"));
  }

  /**
   * Opens the title editor on the row and selects the first occurrence of the word, as a user
   * highlighting it would.
   */
  static void select(int row, String word) throws Exception {
    WatchListTable table = table(0);
    onEdt(() -> {
      table.editCellAt(row, ((WatchListTableModel) table.getModel()).titleColumn);
      JTextField field = (JTextField) table.getEditorComponent();
      int at = field.getText().indexOf(word);
      field.select(at, at + word.length());
    });
  }

  /**
   * The database is built on its own thread because its constructor can block on error dialogs.
   * This thread dismisses exactly the given number of them, then joins with a ten-second limit, so
   * an extra dialog fails the test instead of hanging it. The one-element array carries the result
   * out of the lambda.
   */
  static EbayItemDB load(String name, int errors) throws Exception {
    EbayItemDB[] db = new EbayItemDB[1];
    Thread loader = new Thread(() -> db[0] = new EbayItemDB(name));
    loader.start();
    for (int i = 0; i < errors; i++) {
      Window error = window("Error!");
      click(error, "OK");
      waitFor(() -> !error.isShowing());
    }
    loader.join(10000);
    assertFalse(loader.isAlive());
    return db[0];
  }

  /**
   * Linear search of the loaded set by id; null when absent.
   */
  static EbayItem item(EbayItemDB db, String id) {
    for (Iterator i = db.ebayItemSet.iterator(); i.hasNext();) {
      EbayItem item = (EbayItem) i.next();
      if (item.id.equals(id))
        return item;
    }
    return null;
  }

  @Test
  void itemFilesSetAsideBadFilesAndSkipBadLines() throws Exception {
    Path file = Path.of("items.txt");
    // Without a version line the file yields one error and no items, and it is renamed to
    // items.txt.bad1.txt.
    Files.writeString(file, line("1", "No version line", "US $1.00", "", "1", "", "", "0", false));
    assertTrue(load("items.txt", 1).ebayItemSet.isEmpty());
    assertTrue(new File("items.txt.bad1.txt").exists() && !Files.exists(file));

    // The comment and blank lines pass silently. The three-field and eight-field lines cause the
    // two errors expected below, while the record whose end time is "soon" still loads.
    Files.writeString(file, "VERSION1.6.0.0\n# note\n\n"
        + line("2", "Good", "GBP 45.42", "GBP 90.00", "12", "kettleon", "uk", "" + (System.currentTimeMillis() + HOUR), false)
        + "3\ttoo\tfew\n"
        + String.join("\t", "4", "1", "Eight", "US $2.00", "", "1", "0", "false") + "\t\n"
        + line("5", "Unknown end", "US $3.00", "", "0", "", "", "soon", true));
    EbayItemDB db = load("items.txt", 2);
    Set ids = new HashSet();
    for (Iterator i = db.ebayItemSet.iterator(); i.hasNext();)
      ids.add(((EbayItem) i.next()).id);
    assertEquals(Set.of("2", "5"), ids);
    EbayItem good = item(db, "2"), unknown = item(db, "5");
    // A bid price with a buy-it-now price shows the latter in parentheses; site code "uk" becomes
    // EbaySite.UK.
    assertEquals("GBP 45.42 (GBP 90.00)", good.displayPrice);
    assertEquals(EbaySite.UK, good.ebaySite);
    assertFalse(good.hasEnded());
    // An unparseable end time reads "Unknown" and does not count as ended; the done flag is kept.
    assertEquals("Unknown", unknown.getTimeLeft());
    assertFalse(unknown.hasEnded());
    assertTrue(unknown.doneFinalScrape);

    // Writing out and reloading with no errors shows the file round-trips; the fields are joined
    // so one assertion compares them all.
    db.writeOut();
    EbayItem reloaded = item(load("items.txt", 0), "2");
    assertEquals(good.displayPrice + good.bids + good.highBidder + good.seller + good.getEndingTimeInMillis(),
        reloaded.displayPrice + reloaded.bids + reloaded.highBidder + reloaded.seller + reloaded.getEndingTimeInMillis());
  }

  /**
   * The setters parse the texts; buy-it-now is set only when given.
   */
  static EbayItem priced(String price, String bin, String bids) {
    EbayItem item = new EbayItem();
    item.setPrice(price);
    if (bin != null)
      item.setBuyItNowPrice(bin);
    item.setBids(bids);
    return item;
  }

  /**
   * Returns time-left text either from given text or from an end time fromNow milliseconds ahead;
   * fromNow 0 sets the end time to 0.
   */
  static String left(String text, long fromNow) {
    EbayItem item = new EbayItem();
    if (text != null)
      item.setTimeLeft(text);
    else
      item.setEndingTimeInMillis(fromNow == 0 ? 0 : System.currentTimeMillis() + fromNow);
    return item.getTimeLeft();
  }

  @Test
  void pricesTimeLeftAndAverages() {
    EbayItem big = priced("US $1,234.56", null, "3"), euro = priced("EUR 1.234,50", null, "1");
    // Commas are thousands separators in US prices, while EUR "1.234,50" uses dots for thousands
    // and a comma for decimals; both give 123450-style cents.
    assertEquals(123456, big.priceInCents);
    assertEquals(123450, euro.priceInCents);
    EbayItem binOnly = priced("", "US $38.99", "-"), both = priced("US $113.15", "US $248.99", "0");
    assertEquals("(US $38.99)", binOnly.displayPrice);
    assertEquals(3899, binOnly.buyItNowPriceInCents);
    assertEquals("US $113.15 (US $248.99)", both.displayPrice);
    // Bids of "0" are stored as "-".
    assertEquals("-", both.bids);
    EbayItem moved = priced("GBP 20.00", null, "1");
    // With no buy-it-now price, the bid price is moved into it and the price becomes 0.
    moved.ensureBuyItNowFilled();
    assertEquals("(GBP 20.00)", moved.displayPrice);
    assertEquals(0, moved.priceInCents);

    List items = List.of(big, euro, binOnly, both, moved, priced("US $15.44", null, "1"), priced("GBP 3.00", null, "2"));
    // Items with bids "-" and zero prices are left out: the US average is (1234.56 + 15.44) / 2 =
    // 625.00 and GBP keeps only 3.00, while EUR is rewritten with US-style separators. With no
    // priced item the result is empty.
    assertEquals(Set.of("US $625.00", "EUR 1,234.50", "GBP 3.00"), Set.of(EbayItem.averagePriceMultipleCurrencies(items).split(", ")));
    assertEquals("", EbayItem.averagePriceMultipleCurrencies(List.of(binOnly)));

    EbayItem t = new EbayItem();
    int[] minutes = new int[5];
    String[] texts = {"2d 03h 15m", "5T 03Std. 10Min.", "1j 02h 05min", "3u 07m", "1g 4m"};
    for (int i = 0; i < texts.length; i++) {
      t.setTimeLeft(texts[i]);
      minutes[i] = t.timeLeftInMinutes;
    }
    // The letters T, j and g count as days, and h, Std. and u as hours: 2d 03h 15m is 2×1440 +
    // 3×60 + 15 = 3075, and 3u 07m is 187.
    assertArrayEquals(new int[] {3075, 7390, 1565, 187, 1444}, minutes);
    // The HTML entity is decoded, and "<1m" counts as 0 minutes.
    t.setTimeLeft("&lt;1m");
    assertEquals("<1m", t.timeLeft);
    assertEquals(0, t.timeLeftInMinutes);
    // Text that is not a duration is kept as given.
    assertEquals("Dec-17 20:07", left("Dec-17 20:07", 0));
    long min = 60000;
    // Each offset adds 30 seconds so it sits off a minute boundary: 90 minutes 30 seconds gives
    // "1h 30m", zero hours are left out of "2d 5m", and under a minute gives "<1m".
    assertEquals("1h 30m", left(null, 90 * min + 30000));
    assertEquals("2d 5m", left(null, (2 * 24 * 60 + 5) * min + 30000));
    assertEquals("<1m", left(null, 30000));
    assertEquals("Ended 5m ago", left(null, -5 * min - 30000));
    // Ended items show only the largest unit: 181 minutes ago is "Ended 3h ago".
    assertEquals("Ended 3h ago", left(null, -181 * min));
    assertEquals("Ended 2d ago", left(null, -2 * 24 * 60 * min - min));
    assertEquals("Unknown", left(null, 0));

    EbayItem soon = new EbayItem();
    // This changes the shared options: 4.5 minutes is inside the 5-minute window and 6.5 minutes
    // is not, and an ended item never counts as ending.
    AuctionSieveOptions.instance.minutesBeforeItemEndNotification = 5;
    soon.setEndingTimeInMillis(System.currentTimeMillis() + 4 * min + 30000);
    assertTrue(soon.isEndingInXMinutes() && !soon.hasEnded());
    soon.setEndingTimeInMillis(System.currentTimeMillis() + 6 * min + 30000);
    assertFalse(soon.isEndingInXMinutes());
    soon.setEndingTimeInMillis(System.currentTimeMillis() - 2 * min);
    assertTrue(soon.hasEnded() && !soon.isEndingInXMinutes());
  }
}
