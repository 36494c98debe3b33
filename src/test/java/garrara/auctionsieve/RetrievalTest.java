/*
 * Drives retrievals from the main window's retrieval panel and checks what reaches the filtered
 * results table. Each test starts fresh and opens a window on a sieve. press installs a new thread
 * group before clicking Start, so shown can wait for that group to empty before reading rows, and
 * the window is disposed after each test. The tests cover paging across searches and categories,
 * each ending-time frame, stopping midway, a refused proxy port and the query strings of search
 * URLs.
 */
package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RetrievalTest {
  @BeforeEach
  void start() throws Exception {
    freshStart();
    useStandIn();
  }

  @AfterEach
  void close() throws Exception {
    if (AuctionSieve.ui != null)
      onEdt(() -> AuctionSieve.ui.dispose());
  }

  private static EbayRetrievalPanel open(Sieve sieve) throws Exception {
    openMainWindow(sieve);
    return AuctionSieve.ui.sievePanel.ebayRetrievalPanel;
  }

  /**
   * The group is replaced before the click so its active count covers only this retrieval; the
   * frame is chosen and Start is clicked in one event-thread step.
   */
  private static void press(EbayRetrievalPanel p, AuctionEndingTime frame) throws Exception {
    AuctionSieve.myThreadGroup = new ThreadGroup("get");
    onEdt(() -> {
      p.auctionTimeFrameComboBox.setSelectedItem(frame);
      p.startButton.doClick();
    });
  }

  /**
   * Waits until no thread in the group is alive, then keeps only the EbayItem rows.
   */
  private static List<EbayItem> shown() throws Exception {
    waitFor(() -> AuctionSieve.myThreadGroup.activeCount() == 0);
    ResultsTableModel m = AuctionSieve.ui.getFilteredResultsPanel().filteredResultsTableModel;
    List<EbayItem> items = new ArrayList<>();
    for (int i = 0; i < m.getRowCount(); i++)
      if (m.getRowAt(i) instanceof EbayItem)
        items.add((EbayItem) m.getRowAt(i));
    return items;
  }

  private static SearchGetter search(String term) {
    SearchGetter g = new SearchGetter();
    g.searchTerm = term;
    return g;
  }

  @Test
  void searchSieveGetsEveryPageOfEachSearchAndDropsDuplicates() throws Exception {
    Sieve sieve = new Sieve("search", new ArrayList());
    sieve.searchGetters.add(search("camera"));
    sieve.searchGetters.add(search("lens"));
    EbayRetrievalPanel p = open(sieve);
    press(p, AuctionEndingTime.ALL);
    List<EbayItem> items = shown();
    // 146 camera (3 pages) + 35 lens, 22 of them also camera
    assertEquals(159, items.size());
    // Distinct ids show duplicates were removed, not just miscounted.
    assertEquals(159, items.stream().map(i -> i.id).distinct().count());
    assertTrue(items.stream().allMatch(i -> i.titleContains("camera") || i.titleContains("lens")));
    assertEquals("New auctions : 159", p.auctionCountRetrievedLabel.getText());
    // The label keeps the last getter run.
    assertEquals("Search lens", p.gettingLabel.getText());
  }

  @Test
  void categorySievesGetEveryPageInEachTimeFrame() throws Exception {
    EbayRetrievalPanel p = open(new Sieve("cats", Category.getCategories("2010,de210")));
    // Expected totals and German-site counts per frame index, for US category 2010 and German
    // category 210.
    int[] all = {191, 42, 31}, german = {56, 9, 9};
    for (int f = 0; f < 3; f++) {
      AuctionEndingTime frame = AuctionEndingTime.allEndingTimes[f];
      press(p, frame);
      List<EbayItem> items = shown();
      assertEquals(all[f], items.size(), frame.toString());
      assertEquals(german[f], items.stream().filter(i -> i.ebaySite == EbaySite.GERMANY).count(), frame.toString());
      // NEW_TODAY items must be new; ALL accepts any item, and the other frame needs under 24 × 60
      // = 1440 minutes left.
      assertTrue(items.stream().allMatch(i -> frame == AuctionEndingTime.NEW_TODAY ? i.isNew
          : frame == AuctionEndingTime.ALL || i.getTimeLeftInMinutes() < 24 * 60), frame.toString());
      assertEquals(frame, AuctionSieve.instance.currentSieve.lastEndingTime);
      // Only the third frame switches the date column to the listing date.
      assertEquals(f == 2 ? "Date listed" : "Time left",
          AuctionSieve.ui.getFilteredResultsPanel().filteredResultsTableModel.getColumnName(ResultsTableModel.DATE_TIME_COLUMN_INDEX));
    }
  }

  @Test
  void stopKeepsWhatCameSoFar() throws Exception {
    EbayRetrievalPanel p = open(new Sieve("stop", Category.getCategories("2010,de210")));
    // Stop is clicked as soon as the first of three pages is announced, so only that page's 50
    // items remain.
    p.totalPagesLabel.addPropertyChangeListener("text", e -> {
      if ("Page 1 of 3".equals(e.getNewValue()))
        p.stopButton.doClick();
    });
    press(p, AuctionEndingTime.ALL);
    assertEquals(50, shown().size());
    assertEquals("New auctions : 50", p.auctionCountRetrievedLabel.getText());
    assertTrue(p.startButton.isEnabled());
    assertFalse(p.stopButton.isEnabled());
  }

  @Test
  void networkFailureIsToldForEachGetterAndRetrievalEnds() throws Exception {
    EbayRetrievalPanel p = open(new Sieve("down", Category.getCategories("uk110,de210")));
    // Binds a free port and closes it at once, so connections to that port are refused.
    try (ServerSocket closed = new ServerSocket(0)) {
      AuctionSieveOptions.instance.proxyPort = "" + closed.getLocalPort();
    }
    press(p, AuctionEndingTime.ALL);
    // One error per category getter, in order, each naming its getter; retrieval then ends with no
    // items.
    for (String getter : new String[] {"uk110", "de210"}) {
      Window w = window("Error!");
      assertFalse(find(w, c -> c instanceof JLabel && ("" + ((JLabel) c).getText()).contains("<Ebay category " + getter + ">")).isEmpty());
      click(w, "OK");
      waitFor(() -> !w.isShowing());
    }
    assertEquals(0, shown().size());
    assertEquals("New auctions : 0", p.auctionCountRetrievedLabel.getText());
  }

  /**
   * Reduces a URL to host, path and decoded parameters sorted by key, collecting repeated keys
   * into lists, so assertions do not depend on parameter order.
   */
  private static String query(String url) throws Exception {
    URI uri = new URI(url);
    TreeMap<String, List<String>> q = new TreeMap<>();
    for (String pair : uri.getRawQuery().split("&")) {
      String[] kv = pair.split("=", 2);
      q.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(URLDecoder.decode(kv[1], "UTF-8"));
    }
    return uri.getHost() + uri.getPath() + q;
  }

  @Test
  void searchUrlsCarryEachSetting() throws Exception {
    SearchGetter g = search("halcyon camera");
    g.searchTermType = SearchGetter.searchTermTypes[1];
    g.setExcludeWords("broken parts");
    g.includeDescription = g.onlyPayPal = g.onlyBIN = g.quantityGreaterThanOne = true;
    g.minPrice = "10";
    g.maxPrice = "99.50";
    g.categories = Category.getCategories("2010,2020");
    g.ebaySite = EbaySite.UK;
    g.setLocatedIn("uk");
    g.calculateTheURLPrefix(AuctionEndingTime.NEW_TODAY);
    // Page 3 skips 100 records, page 1 skips 0 and page 2 skips 50, so pages hold 50. Term type 1
    // groups the words and appends exclude words as minus terms; NEW_TODAY sorts by property 2 and
    // the UK site uses the .co.uk host.
    assertEquals("search-desc.ebay.co.uk/ws/search/SaleSearch{exclude=[], from=[R7], ht=[1], itf=[2], maxPrice=[99.50], "
        + "minPrice=[10], pt=[2], qty=[y], sacategory=[2010, 2020], salocatedincountry=[uk], "
        + "satitle=[(halcyon, camera) -broken -parts], search_option=[2], sorecordstoskip=[100], sosortproperty=[2], "
        + "sotextsearched=[2]}", query(g.getURL(3)));

    g = search("old camera");
    g.searchTermType = SearchGetter.searchTermTypes[2];
    g.calculateTheURLPrefix(AuctionEndingTime.ENDING_TODAY);
    // Term type 2 quotes the whole phrase, and type 0 below passes it unchanged.
    assertEquals("search-desc.ebay.com/ws/search/SaleSearch{exclude=[], from=[R7], ht=[1], satitle=[\"old camera\"], "
        + "search_option=[3], sorecordstoskip=[0], sosortproperty=[1]}", query(g.getURL(1)));

    g.searchTermType = SearchGetter.searchTermTypes[0];
    g.calculateTheURLPrefix(AuctionEndingTime.ALL);
    assertEquals("search-desc.ebay.com/ws/search/SaleSearch{exclude=[], from=[R7], ht=[1], satitle=[old camera], "
        + "search_option=[1], sorecordstoskip=[50], sosortproperty=[1]}", query(g.getURL(2)));
  }
}
