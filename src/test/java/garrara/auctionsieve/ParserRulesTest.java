/*
 * Parses pages served by the local eBay server set up in TestSupport. The tests walk every result
 * page of searches and categories and compare items as a pipe-joined signature. They also cover
 * page counts, time-frame cuts, skipped store ads, item-page scraping, FieldStringTokenizer cursor
 * rules, the already-seen file and time-left text. @BeforeAll resets the options and points the
 * proxy at that server once for the whole class.
 */
package garrara.auctionsieve;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.EbayStandIn;

class ParserRulesTest {
  static final AuctionEndingTime ALL = AuctionEndingTime.ALL;

  @BeforeAll
  static void start() throws Exception {
    TestSupport.freshStart();
    TestSupport.useStandIn();
  }

  static SearchGetter search(String term, EbaySite site) {
    SearchGetter g = new SearchGetter();
    g.searchTerm = term;
    g.ebaySite = site;
    return g;
  }

  static CategoryGetter category(String id, EbaySite site) {
    Category c = new Category(id);
    c.ebaySite = site;
    return new CategoryGetter(c);
  }

  /**
   * calculateTheURLPrefix must run before getURL because the prefix depends on the time frame.
   * EbayPage is also told whether the getter's pages use the JavaScript layout.
   */
  static EbayPage page(Getter g, AuctionEndingTime frame, int n) throws Exception {
    g.calculateTheURLPrefix(frame);
    return new EbayPage(ProxyManager.instance().getRawHtml(g.getURL(n)), g.getEbaySite(), n, g.useJavaScript());
  }

  /** Every page of a getter as AdRetriever walks them, checked against the count the page states. */
  static Map<String, EbayItem> all(Getter g, int pages) throws Exception {
    // Only the first page states the total. At 50 ads a page the count is rounded up, so 101 found
    // gives (101+49)/50 = 3 pages.
    EbayPage first = page(g, ALL, 1);
    Matcher m = Pattern.compile("<b>(\\d+)</b> items found").matcher(first.rawHtml);
    assertTrue(m.find());
    int found = Integer.parseInt(m.group(1));
    assertEquals(pages, (found + 49) / 50);
    assertEquals(pages, first.getTotalPageNumber());
    Map<String, EbayItem> ads = new LinkedHashMap<>();
    for (int i = 1; i <= pages; i++) {
      EbayPage p = page(g, ALL, i);
      assertTrue(p.containsAds());
      List list = p.getAds(ALL);
      // Full pages hold 50 ads. With 101 found, page 3 holds 101 - 100 = 1.
      assertEquals(Math.min(50, found - 50 * (i - 1)), list.size());
      for (Object o : list) {
        EbayItem item = (EbayItem) o;
        assertSame(g.getEbaySite(), item.ebaySite);
        // Keyed by id in arrival order; the size check below then proves no id repeats across
        // pages.
        ads.put(item.id, item);
      }
    }
    assertEquals(found, ads.size());
    return ads;
  }

  /**
   * Empty fields show as nothing between the pipes, so a Buy It Now only item has an empty price.
   */
  static String sig(EbayItem i) {
    return i.id + "|" + i.categoryId + "|" + i.title + "|" + i.price + "|" + i.buyItNowPrice + "|" + i.hasBuyItNow + "|"
        + i.bids + "|" + i.hasPicture + "|" + i.isDefaultPicture + "|" + i.isNew;
  }

  /**
   * Minutes left are counted from the current clock, so a parsed value may fall up to 3 below the
   * expected one.
   */
  static void near(int expected, int minutes) {
    assertTrue(minutes <= expected && minutes >= expected - 3, expected + " vs " + minutes);
  }

  static List<String> ids(List items) {
    List<String> ids = new ArrayList<>();
    for (Object o : items)
      ids.add(((EbayItem) o).id);
    return ids;
  }

  static List<String> sigs(List items) {
    List<String> sigs = new ArrayList<>();
    for (Object o : items)
      sigs.add(sig((EbayItem) o));
    return sigs;
  }

  @Test
  void usSearchPagesInHtmlAndCategoryPagesInJavascriptParseAlike() throws Exception {
    Map<String, EbayItem> html = all(search("camera", EbaySite.US), 3);
    for (EbayItem i : html.values())
      assertTrue(i.lowerCaseTitle.contains("camera"), i.title);
    // This item is Buy It Now only: empty price, a Buy It Now price, and "-" for bids.
    assertEquals("4001000059|201020|Corvid M5a film camera kit with flash & case||US $151.99|true|-|true|false|false", sig(html.get("4001000059")));
    assertEquals("4001000009|201020|Halcyon S9 SLR camera black body, new light seals|US $113.15|US $248.99|true|-|true|true|false", sig(html.get("4001000009")));
    assertEquals("4001000007|201020|Meridian K4n SLR camera black body, new light seals|US $108.66||false|-|false|true|true", sig(html.get("4001000007")));
    EbayItem bid = html.get("4001000003");
    assertEquals("4001000003|201020|Vintage Kestrel M50 film camera - tested|US $115.48||false|8|true|false|false", sig(bid));
    // "US $115.48" becomes 11548 cents, and bids "8" becomes 8.
    assertEquals(11548, bid.priceInCents);
    assertEquals(8, bid.bidsInt);
    near(2636, bid.timeLeftInMinutes);

    // The same items reached through a category use the JavaScript layout and must give identical
    // signatures.
    Map<String, EbayItem> js = all(category("20", EbaySite.US), 4);
    int same = 0;
    for (EbayItem j : js.values()) {
      EbayItem h = html.get(j.id);
      if (h != null) {
        assertEquals(sig(h), sig(j));
        // The two pages are fetched at different moments, so minutes left may differ by 1.
        assertTrue(Math.abs(h.timeLeftInMinutes - j.timeLeftInMinutes) <= 1);
        same++;
      }
    }
    assertTrue(same > 100);

    EbayPage jsPage = page(category("20", EbaySite.US), AuctionEndingTime.ENDING_TODAY, 1);
    // Read as HTML, a JavaScript-layout page finds no ads, so the layout flag picks the parser.
    assertFalse(new EbayPage(jsPage.rawHtml, EbaySite.US, 1, false).containsAds());
    for (Object o : jsPage.getAds(AuctionEndingTime.ENDING_TODAY))
      assertTrue(((EbayItem) o).timeLeftInMinutes < 24 * 60);
    // The reverse still works: an HTML page parsed with the JavaScript flag gives all 50 ads.
    EbayPage htmlAsJs = new EbayPage(page(search("camera", EbaySite.US), ALL, 1).rawHtml, EbaySite.US, 1, true);
    assertTrue(htmlAsJs.containsAds());
    assertEquals(50, htmlAsJs.getAds(ALL).size());
  }

  @Test
  void germanAndUkPagesAndOtherPageCountLayouts() throws Exception {
    Map<String, EbayItem> de = all(category("210", EbaySite.GERMANY), 2);
    EbayItem lumen = de.get("4003000001");
    // The comma is the decimal mark here, so "EUR 124,68" becomes 12468 cents.
    assertEquals("4003000001|21010|Lumen M40 Spiegelreflexkamera Geh\u00e4use|EUR 124,68||false|17|true|false|false", sig(lumen));
    assertEquals(12468, lumen.priceInCents);
    near(7346, lumen.timeLeftInMinutes);
    assertEquals("4003000019|21010|Kestrel X50 Spiegelreflexkamera Geh\u00e4use||EUR 121,99|true|-|true|false|true", sig(de.get("4003000019")));
    Map<String, EbayItem> uk = all(category("110", EbaySite.UK), 1);
    assertEquals("4002000007|11010|Falcon F1a film camera with 50mm lens||GBP 189.99|true|-|true|true|false", sig(uk.get("4002000007")));

    // An empty category counts as a single last page with no ads.
    EbayPage empty = page(category("230", EbaySite.GERMANY), ALL, 1);
    assertFalse(empty.containsAds());
    assertEquals(1, empty.getTotalPageNumber());
    assertTrue(empty.getAds(ALL).isEmpty());
    assertTrue(empty.isLastPage());
    assertFalse(page(category("6000", EbaySite.US), ALL, 1).containsAds());

    // Each pair is an HTML snippet and the total page count expected from it. The last two pairs
    // yield 1, showing that similar text outside the first three forms gives 1.
    String[][] counts = {{"<b>Seite 1 von </b><b>12</b>", "12"}, {"page 1 of </b>7</b>", "7"}, {"Seite <b>1</b> of 9</td>", "9"},
        {"page 2 of 3", "1"}, {"<b>1</b> of 3", "1"}};
    // The site is chosen by the German word, so German and English page markers are both tried.
    for (String[] c : counts)
      assertEquals(Integer.parseInt(c[1]), new EbayPage(c[0], c[0].contains("Seite") ? EbaySite.GERMANY : EbaySite.US, 1, false).getTotalPageNumber(), c[0]);
  }

  @Test
  void timeFramesCutHtmlPagesAndStoreAdsAreSkipped() throws Exception {
    SearchGetter g = search("camera", EbaySite.US);
    // Parsed with ALL, the ending-today page gives every ad. The ENDING_TODAY parse must return
    // exactly the leading ads under 24*60 minutes; if the first 12 end within a day, it returns
    // those 12 ids.
    EbayPage ending = page(g, AuctionEndingTime.ENDING_TODAY, 1);
    List every = new EbayPage(ending.rawHtml, EbaySite.US, 1, false).getAds(ALL);
    int today = 0;
    // Relies on the page listing ads by ending time, soonest first.
    while (((EbayItem) every.get(today)).timeLeftInMinutes < 24 * 60)
      today++;
    assertTrue(today > 0 && today < 50);
    assertEquals(ids(every).subList(0, today), ids(ending.getAds(AuctionEndingTime.ENDING_TODAY)));
    // A cut on ending time marks the page as last, so the walk stops there.
    assertTrue(ending.isLastPage());

    // NEW_TODAY keeps only items flagged isNew. Their time left is shown as a month, day and clock
    // time rather than a duration.
    EbayPage newest = page(g, AuctionEndingTime.NEW_TODAY, 1);
    List newAds = newest.getAds(AuctionEndingTime.NEW_TODAY);
    int fresh = 0;
    for (Object o : new EbayPage(newest.rawHtml, EbaySite.US, 1, false).getAds(ALL))
      fresh += ((EbayItem) o).isNew ? 1 : 0;
    assertTrue(fresh > 0 && fresh < 50);
    assertEquals(fresh, newAds.size());
    for (Object o : newAds)
      assertTrue(((EbayItem) o).getTimeLeft().matches("\\w{3}-\\d\\d \\d\\d:\\d\\d"));

    String raw = page(g, ALL, 1).rawHtml;
    List plain = new EbayPage(raw, EbaySite.US, 1, false).getAds(ALL);
    // A store link placed before the first ad's font tag makes the parser skip that ad, so the
    // result equals the plain list minus its first entry.
    String store = raw.replaceFirst("<br><font", "<br><a href=\"http://stores.ebay.com/camerabarn\">Shop</a><font");
    assertEquals(sigs(plain).subList(1, 50), sigs(new EbayPage(store, EbaySite.US, 1, false).getAds(ALL)));
    // Either picture icon file gives the same signatures.
    assertEquals(sigs(plain), sigs(new EbayPage(raw.replace("_p__64x15.gif", "iconPic_20x20.gif"), EbaySite.US, 1, false).getAds(ALL)));
  }

  /**
   * scrape must return true even for an invalid id, which instead sets ebayInvalidItem.
   */
  static EbayItem scrape(String id) {
    EbayItem item = new EbayItem();
    item.id = id;
    assertTrue(new EbayItemScraper(item).scrape());
    return item;
  }

  static String scraped(EbayItem i) {
    return i.title + "|" + i.price + "|" + i.buyItNowPrice + "|" + i.bids + "|" + i.highBidder + "|" + i.seller + "|" + i.hasPicture
        + "|" + i.doneFinalScrape;
  }

  @Test
  void itemPagesGivePricesTimesBidsAndSellers() throws Exception {
    EbayItem bid = scrape("4001000003");
    assertEquals("Vintage Kestrel M50 film camera - tested|US $115.48||8|bidder_anna|estate_sales_ny|true|false", scraped(bid));
    near(2636, bid.timeLeftInMinutes);
    assertEquals("Corvid M5a film camera kit with flash & case||US $151.99|-||darkroom_dan|true|false", scraped(scrape("4001000059")));
    assertEquals("Halcyon S9 SLR camera black body, new light seals|US $113.15|US $248.99|-||lenswerks|false|false", scraped(scrape("4001000009")));
    EbayItem de = scrape("4003000001");
    assertEquals("Lumen M40 Spiegelreflexkamera Geh\u00e4use|EUR 124,68||17|anna.b|kamera-kiste|true|false", scraped(de));
    near(7346, de.timeLeftInMinutes);
    EbayItem invalid = scrape("4009999999");
    assertTrue(invalid.ebayInvalidItem);
    assertFalse(bid.ebayInvalidItem);

    File dir = new File("ended-data");
    dir.mkdirs();
    // A one-listing data folder for a second server. The assertions below expect that listing to
    // have ended 90 minutes ago.
    Files.writeString(new File(dir, "categories.tsv").toPath(), "");
    Files.writeString(new File(dir, "listings.tsv").toPath(),
        "4005000001\t-\t1010\tBrass ship clock\tTicks.\t45.00\t-\t3\tnone\tn\ty\t1\tclock_shop\twinner_y\tUnited States\t-90\n");
    EbayStandIn endedSite = EbayStandIn.start(0, dir, new File(dir, "feedback.txt"));
    // Only the proxy port changes, so the scrape goes to the second server.
    AuctionSieveOptions.instance.proxyPort = "" + endedSite.getPort();
    try {
      EbayItem ended = scrape("4005000001");
      assertEquals("Brass ship clock|US $45.00||3|winner_y|clock_shop|false|true", scraped(ended));
      assertTrue(Math.abs(System.currentTimeMillis() - 90 * 60000L - ended.getEndingTimeInMillis()) < 120000);
      assertTrue(ended.hasEnded());
      // 90 minutes after the end is shown in whole hours, rounded down: "Ended 1h ago".
      assertEquals("Ended 1h ago", ended.getTimeLeft());
    } finally {
      endedSite.stop();
      // Points the proxy back at the shared server for the tests that follow.
      TestSupport.useStandIn();
    }
  }

  @Test
  void tokenizerCursorRules() {
    FieldStringTokenizer st = new FieldStringTokenizer("a,b,c,d,e");
    // A missing start leaves the cursor where it was, so the next call still finds "b".
    assertNull(st.getField("#", ","));
    // From the first comma to the next gives "b". The cursor stops on that closing comma, so it
    // opens the next field "c".
    assertEquals("b", st.getField(",", ","));
    assertEquals("c", st.getField(",", ","));
    // A missing end also gives null without moving the cursor, so the mark set below sits before
    // "d".
    assertNull(st.getField(",", "#"));
    assertFalse(st.seek("#"));
    st.setMark();
    assertEquals("d", st.getField(",", ","));
    st.goToMark();
    // getRest returns everything after the next delimiter, "d,e", and then null once none is left.
    assertEquals("d,e", st.getRest(","));
    assertNull(st.getRest(","));
    st.rewind();
    // Moves past the second comma, so the next field read runs from the third comma: "d".
    st.seekNext(",", 2);
    assertEquals("d", st.getField(",", ","));
    st.rewind();
    st.seekNext(",", 3);
    // An empty delimiter returns the rest from the cursor itself.
    assertEquals("d,e", st.getRest(""));

    st = new FieldStringTokenizer("<x>1</tr><y>2</tr><x>3");
    String[] starts = {"<y>", "<x>"};
    // Whichever start appears first wins: "<x>" gives "1", then "<y>" gives "2".
    assertEquals("1", st.getClosestField(starts, "</tr>"));
    assertEquals("2", st.getClosestField(starts, "</tr>"));
    // The last "<x>" has no "</tr>" after it, and the failed calls leave the cursor before it, so
    // getRest still reaches "3".
    assertNull(st.getClosestField(starts, "</tr>"));
    assertNull(st.getClosestField(new String[] {"<z>"}, ""));
    assertEquals("3", st.getRest("<x>"));

    st = new FieldStringTokenizer("1</b> of 2|A|1</b> of 2|");
    // Drops the text from the last occurrence of the marker onwards, leaving "1</b> of 2|A|". An
    // absent marker, as on the next line, changes nothing.
    st.cutFromEnd("1</b> of");
    st.cutFromEnd("#");
    assertEquals("1</b> of 2|A|", st.getRest(""));
  }

  static ArrayList items(String... ids) {
    ArrayList list = new ArrayList();
    for (String id : ids) {
      EbayItem i = new EbayItem();
      i.id = id;
      list.add(i);
    }
    return list;
  }

  @Test
  void itemsAlreadySeenForgetsOldBlocksAndKeepsTheRestInItsFile() throws Exception {
    long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
    File f = new File("already-seen.txt");
    // Lines starting with # stamp the ids that follow with a time. Z comes before any stamp, A and
    // B sit in a block 16 days old, and C sits in a block 14 days old.
    Files.writeString(f.toPath(), "Z\n#" + (now - 16 * day) + "\nA\nB\n#" + (now - 14 * day) + "\nC\n\n");
    ArrayList list = items("Z", "A", "B", "C", "D", "D");
    new ItemsAlreadySeen(f.getName()).removeAlreadySeen(list, v -> {});
    // A and B are forgotten with the old block, Z and C still count as seen, and the second D goes
    // because the first one was already kept.
    assertEquals(Arrays.asList("A", "B", "D"), ids(list));
    assertFalse(TestSupport.read(f).contains("#" + (now - 16 * day)));
    // The old block is gone from the file and a new stamped block follows C.
    assertTrue(TestSupport.read(f).startsWith("Z\n#" + (now - 14 * day) + "\nC\n#"));
    list = items("A", "B", "C", "D", "Z", "E");
    new ItemsAlreadySeen(f.getName()).removeAlreadySeen(list, v -> {});
    // Everything from the first run is now in the file, so only E is new.
    assertEquals(Arrays.asList("E"), ids(list));

    Files.writeString(f.toPath(), "X\n#bad\nY\n");
    list = items("X", "Y");
    new ItemsAlreadySeen(f.getName()).removeAlreadySeen(list, v -> {});
    // Y follows an unreadable stamp and is not treated as seen.
    assertEquals(Arrays.asList("Y"), ids(list));
  }

  @Test
  void timeLeftTextGivesMinutesEndingTimeAndDisplay() {
    long now = System.currentTimeMillis(), min = 60000;
    // The same day, hour and minute text in five languages must give 2*1440 + 3*60 + 4 = 3064
    // minutes.
    for (String text : new String[] {"2d 03h 04m", "2T 03Std. 04Min.", "2j 03h 04min", "2g 03h 04m", "2d 03u 04m"}) {
      EbayItem i = new EbayItem();
      i.setTimeLeft(text);
      assertEquals(2 * 1440 + 3 * 60 + 4, i.timeLeftInMinutes, text);
      assertTrue(Math.abs(i.getEndingTimeInMillis() - now - 3064 * min) < 5000);
      assertFalse(i.hasEnded());
      // The display is worked out again from the ending time, so seconds passing can show 3 or 4
      // minutes.
      assertTrue(i.getTimeLeft().matches("2d 3h [34]m"), i.getTimeLeft());
    }
    EbayItem i = new EbayItem();
    // Text that is not a duration is shown exactly as given.
    i.setTimeLeft("Dec-15 10:20");
    assertEquals("Dec-15 10:20", i.getTimeLeft());
    i.setTimeLeft("5m");
    assertTrue(i.getTimeLeft().matches("[45]m"));
    // The escaped less-than sign is decoded to "<1m". It counts as 0 minutes, yet the ending time
    // lies about a minute ahead (55 to 65 seconds).
    i.setTimeLeft("&lt;1m");
    assertEquals(0, i.timeLeftInMinutes);
    assertEquals("<1m", i.timeLeft);
    assertEquals("<1m", i.getTimeLeft());
    assertFalse(i.hasEnded());
    assertTrue(i.getEndingTimeInMillis() - now <= 65000 && i.getEndingTimeInMillis() - now >= 55000);
    // 30 days is 2,592,000,000 ms, more than the int maximum, so the ending time must be right
    // beyond that range.
    i.setTimeLeft("30d 0h 0m");
    assertFalse(i.hasEnded());
    assertTrue(Math.abs(i.getEndingTimeInMillis() - now - 30L * 1440 * min) < 5000);
    i.setTimeLeftAsEnded();
    assertTrue(i.hasEnded());
    assertTrue(i.getTimeLeft().startsWith("Ended"), i.getTimeLeft());
    // Ended times show the largest whole unit, rounded down: 3 days 1 minute gives 3d, 125 minutes
    // gives 2h, and 5.5 minutes gives 5m.
    long[] ago = {3 * 1440 * min + min, 125 * min, 5 * min + 30000};
    String[] shown = {"Ended 3d ago", "Ended 2h ago", "Ended 5m ago"};
    for (int k = 0; k < ago.length; k++) {
      EbayItem e = new EbayItem();
      e.setEndingTimeInMillis(now - ago[k]);
      assertTrue(e.hasEnded());
      assertEquals(shown[k], e.getTimeLeft());
    }
  }
}
