/*
 * Exercises the sieve menus and dialogs of a running application. Before each test it writes
 * options that turn off start-up prompts, saves a search sieve "Cameras" with catch and trash
 * words, starts the application on its own thread and waits for the UI flag; the window is
 * disposed afterwards. Menu items are clicked through invokeLater so the test thread stays free to
 * drive the modal dialog that opens, which is then found by title. Results are checked by reading
 * sieves back through SieveList, so the tests check what was saved rather than only dialog state.
 */
package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class SieveDialogsTest {

  @BeforeEach
  void startWithCamerasSieve() throws Exception {
    freshStart();
    // Written before start-up so that no update check, tips or watchlist refresh runs.
    Files.writeString(Path.of("auctionsieve.properties"),
        "autoUpdateCheckOnStartup=false\nshowTipsOnStartup=false\nrefreshWatchlistOnStartup=false\n");
    Sieve s = new Sieve("Cameras", new ArrayList());
    SearchGetter g = new SearchGetter();
    g.searchTerm = "camera";
    s.searchGetters.add(g);
    s.save();
    s.getCatchWordDB().addNewCatchWord("slr");
    s.getCatchWordDB().addNewCatchWord("rangefinder");
    s.getTrashWordDB().addNewTrashWord("parts");
    // Cleared before starting, so the wait below sees this run's UI and not an earlier one.
    AuctionSieve.uiConstructed = false;
    new Thread(new AuctionSieve()).start();
    waitFor(() -> AuctionSieve.uiConstructed);
  }

  @AfterEach
  void closeWindow() throws Exception {
    onEdt(AuctionSieve.ui::dispose);
  }

  /**
   * Searches every top menu for an item with exactly this text. The click goes through invokeLater
   * because the dialog it opens is modal and would block a synchronous call; an unknown text fails
   * the test.
   */
  private static void menu(String text) {
    JMenuBar bar = AuctionSieve.ui.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++)
      for (Component c : bar.getMenu(i).getMenuComponents())
        if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
          SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
          return;
        }
    fail(text);
  }

  /**
   * Fields come in find order; these dialogs use index 0 for the name, 1 for the search term and 2
   * for category ids.
   */
  private static JTextField text(Component root, int i) {
    return (JTextField) find(root, c -> c instanceof JTextField).get(i);
  }

  private static void press(Component root, String label) throws Exception {
    onEdt(() -> ((AbstractButton) find(root, c -> c instanceof AbstractButton && label.equals(((AbstractButton) c).getText())).get(0)).doClick());
  }

  /**
   * The parent of one search row, so buttons such as "Move Up" are found only within that row.
   */
  private static Component searchPanel(Window w, int i) {
    return ((Component) find(w, c -> c instanceof SearchGetterPanel).get(i)).getParent();
  }

  private static Sieve reload(String name) {
    SieveList.getInstance().getNames();
    return SieveList.getInstance().getSieve(name);
  }

  private static List terms(Sieve s) {
    List result = new ArrayList();
    for (Object g : s.searchGetters)
      result.add(((SearchGetter) g).searchTerm);
    return result;
  }

  /**
   * In the options dialog, rows are sorted and moved, the blank row is dropped on save, and with
   * several searches the dialog's single term field is disabled.
   */
  @Test
  void newSieveFromSeveralSearches() throws Exception {
    menu("New Sieve...");
    Window d = window("Create New Sieve");
    onEdt(() -> {
      text(d, 0).setText("Camera searches");
      text(d, 1).setText("camera");
    });
    click(d, "More...");
    Window o = window("Search Options");
    press(o, "Buy It Now items only");
    press(o, "Add another search");
    // Row 1 is the search just added.
    onEdt(() -> text(searchPanel(o, 1), 0).setText("lens"));
    press(o, "Add another search");
    onEdt(() -> text(searchPanel(o, 2), 0).setText("film"));
    press(o, "Sort by keyword");
    // Sorting orders the rows camera, film, lens, so row 1 becomes film.
    onEdt(() -> assertEquals("film", text(searchPanel(o, 1), 0).getText()));
    // camera film lens -> film camera lens -> film lens camera -> film lens, then a blank search
    press(searchPanel(o, 0), "Move Down");
    press(searchPanel(o, 2), "Move Up");
    press(searchPanel(o, 2), "Remove");
    press(o, "Add another search");
    press(o, "OK");
    closed(o);
    onEdt(() -> assertFalse(text(d, 1).isEnabled()));
    click(d, "Ok");
    waitFor(() -> AuctionSieve.ui.getTitle().equals("AuctionSieve - Camera searches"));
    Sieve s = reload("Camera searches");
    assertEquals(List.of("film", "lens"), terms(s));
    // The lens search was added after "Buy It Now items only" was set and still carries it.
    assertTrue(((SearchGetter) s.searchGetters.get(1)).onlyBIN);
  }

  @Test
  void newSieveFromCategoriesCopyingWords() throws Exception {
    menu("New Sieve...");
    Window d = window("Create New Sieve");
    onEdt(() -> {
      text(d, 0).setText("Film cameras");
      ((JRadioButton) find(d, c -> c instanceof JRadioButton).get(1)).doClick();
      text(d, 2).setText("201020, uk11020");
    });
    press(d, "Copy Catch and Trash words from other Sieve :");
    onEdt(() -> ((JList) first(d, JList.class)).setSelectedValue("Cameras", false));
    click(d, "Ok");
    waitFor(() -> AuctionSieve.ui.getTitle().equals("AuctionSieve - Film cameras"));
    Sieve s = reload("Film cameras");
    assertFalse(s.isSearchSieve());
    // Spaces after commas are not kept in the saved ids.
    assertEquals("201020,uk11020", Category.categoryListToIdList(s.categories));
    assertEquals("[slr, rangefinder]", s.getCatchWordDB().catchWords.toString());
    // Words are copied in their stored order.
    assertEquals("[parts]", s.getTrashWordDB().trashWords.toString());
  }

  /**
   * After each refusal and its message, a new lookup finds the New Sieve dialog shown again: a
   * blank term, a missing name and category mode with no ids are refused in turn, and Cancel
   * leaves only "Cameras".
   */
  @Test
  void newSieveDialogRefusesIncompleteEntries() throws Exception {
    menu("New Sieve...");
    Window d1 = window("Create New Sieve");
    onEdt(() -> text(d1, 1).setText(" "));
    click(d1, "Ok");
    click(window("Enter a search term"), "OK");
    Window d2 = window("Create New Sieve");
    onEdt(() -> text(d2, 1).setText("lens"));
    click(d2, "Ok");
    click(window("Please enter a name"), "OK");
    Window d3 = window("Create New Sieve");
    onEdt(() -> ((JRadioButton) find(d3, c -> c instanceof JRadioButton).get(1)).doClick());
    click(d3, "Ok");
    click(window("Choose an ebay category"), "OK");
    Window d = window("Create New Sieve");
    click(d, "Cancel");
    closed(d);
    assertEquals(List.of("Cameras"), SieveList.getInstance().getNames());
    assertEquals("AuctionSieve - Cameras", AuctionSieve.ui.getTitle());
  }

  @Test
  void chooseCategoriesOnTwoSites() throws Exception {
    useStandIn();
    EbayCategoryEntryPanel entry = new EbayCategoryEntryPanel(null);
    PrintStream out = System.out;
    // Captures standard output while the chooser opens, to count requests for the top-level list,
    // which must be made exactly once.
    ByteArrayOutputStream requests = new ByteArrayOutputStream();
    System.setOut(new PrintStream(requests, true));
    try {
      click(entry.getJPanel(), "Choose...");
      window("Choose Ebay category");
      Thread.sleep(500);
    } finally {
      System.setOut(out);
    }
    assertEquals(1, requests.toString().split("categoryid=0 ", -1).length - 1);
    Window w = window("Choose Ebay category");
    List lists = find(w, c -> c instanceof JList);
    // The lists found in this first dialog are checked again in the later dialogs, so the test
    // relies on the same chooser components being shown each time.
    JList top = (JList) lists.get(0), sub = (JList) lists.get(1), third = (JList) lists.get(2);
    waitFor(() -> top.getModel().getSize() == 4 && top.isEnabled());
    onEdt(() -> top.setSelectedIndex(1));
    onEdt(() -> assertEquals("", text(w, 0).getText()));
    waitFor(() -> sub.getModel().getSize() == 3 && sub.isEnabled());
    onEdt(() -> sub.setSelectedIndex(0));
    waitFor(() -> third.getModel().getSize() == 2 && third.isEnabled());
    onEdt(() -> third.setSelectedIndex(1));
    // Choosing US top entry 1, then 0 and 1 below it, fills the id field with 201020.
    onEdt(() -> assertEquals("201020", text(w, 0).getText()));
    click(w, "Ok");
    waitFor(() -> entry.getCategories().size() == 1);
    click(entry.getJPanel(), "Choose another...");
    Window w2 = window("Choose Ebay category");
    // Switching the site to UK reloads the top list with three entries; the second choice is added
    // as uk11020.
    onEdt(() -> ((JComboBox) first(w2, JComboBox.class)).setSelectedItem(EbaySite.UK));
    waitFor(() -> top.getModel().getSize() == 3 && top.isEnabled());
    onEdt(() -> top.setSelectedIndex(0));
    waitFor(() -> sub.getModel().getSize() == 2 && sub.isEnabled());
    onEdt(() -> sub.setSelectedIndex(1));
    click(w2, "Ok");
    waitFor(() -> entry.getCategories().size() == 2);
    assertEquals("201020,uk11020", Category.categoryListToIdList(entry.getCategories()));

    // the slow sublist of an earlier choice is not shown under a later one
    List<String> asked = Collections.synchronizedList(new ArrayList<>());
    HttpServer cgi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    cgi.setExecutor(Executors.newCachedThreadPool());
    // Answers category requests on a local port: id 0 returns two entries, "Slow" and "Leaf", id 1
    // is answered after 1.5 seconds and any other id gets a one-line sublist. The id is whatever
    // follows the last categoryid= in the query.
    cgi.createContext("/", ex -> {
      String id = ex.getRequestURI().getQuery().replaceAll(".*categoryid=", "");
      try {
        Thread.sleep(id.equals("1") ? 1500 : 0);
      } catch (InterruptedException e) {
      }
      byte[] body = (id.equals("0") ? "1.Slow  -->\n2.Leaf\n" : id + "1.Sub of " + id + "\n").getBytes();
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
      asked.add(id);
    });
    cgi.start();
    // Pointing the proxy port at this server routes the chooser's requests to it.
    AuctionSieveOptions.instance.proxyPort = "" + cgi.getAddress().getPort();
    try {
      click(entry.getJPanel(), "Choose another...");
      Window w3 = window("Choose Ebay category");
      onEdt(() -> ((JComboBox) first(w3, JComboBox.class)).setSelectedItem(EbaySite.GERMANY));
      waitFor(() -> top.getModel().getSize() == 2 && top.isEnabled());
      onEdt(() -> top.setSelectedIndex(0));
      // Selecting "Slow" and then "Leaf" at once: "Leaf" requests nothing, and the late reply for
      // "Slow" must not fill the sublist.
      onEdt(() -> top.setSelectedIndex(1));
      waitFor(() -> asked.contains("1"));
      // Each id is recorded after its reply is sent, so this pause gives the late reply time to
      // reach the dialog.
      Thread.sleep(300);
      onEdt(() -> assertEquals(0, sub.getModel().getSize()));
      assertEquals("[0, 1]", asked.toString());
      click(w3, "Cancel");
      closed(w3);
    } finally {
      // Stopped in finally so the port is released even when an assertion fails.
      cgi.stop(0);
    }
  }

  @Test
  void selectAnotherSieveAndDeleteOne() throws Exception {
    new Sieve("books", Category.getCategories("30"));
    new Sieve("Lenses", Category.getCategories("2020"));
    menu("Select Sieve...");
    Window w = window("Select Sieve");
    JList list = (JList) first(w, JList.class);
    onEdt(() -> {
      // The dialog lists names ignoring case: books, Cameras, Lenses, while getNames below keeps a
      // different order.
      assertEquals("books", list.getModel().getElementAt(0));
      assertEquals("Lenses", list.getModel().getElementAt(2));
      list.setSelectedValue("books", false);
    });
    click(w, "Select");
    waitFor(() -> AuctionSieve.ui.getTitle().equals("AuctionSieve - books"));
    // Selecting a sieve also records it as the last one used.
    assertEquals("books", AuctionSieve.instance.auctionSieveOptions.lastSieveUsedName);
    assertEquals("30", Category.categoryListToIdList(AuctionSieve.instance.currentSieve.categories));

    menu("Select Sieve...");
    Window w2 = window("Select Sieve");
    onEdt(() -> list.setSelectedValue("Lenses", false));
    click(w2, "Delete...");
    click(window("Select an Option"), "Yes");
    // Deletion after the confirmation shrinks the open list to two; the current sieve stays books.
    waitFor(() -> list.getModel().getSize() == 2);
    click(w2, "Cancel");
    closed(w2);
    assertEquals(List.of("Cameras", "books"), SieveList.getInstance().getNames());
    assertEquals("AuctionSieve - books", AuctionSieve.ui.getTitle());
  }

  @Test
  void editSieveDetails() throws Exception {
    menu("Sieve Details...");
    Window w = window("Sieve Details");
    onEdt(() -> {
      assertEquals("Cameras", text(w, 0).getText());
      assertEquals("camera", text(w, 1).getText());
      text(w, 0).setText("Camera bodies");
      text(w, 1).setText("camera body");
    });
    click(w, "Ok");
    waitFor(() -> AuctionSieve.ui.getTitle().equals("AuctionSieve - Camera bodies"));
    // Renaming updates the title and the last-used name and replaces the old name in the list;
    // "camera body" is saved as a single term.
    assertEquals("Camera bodies", AuctionSieve.instance.auctionSieveOptions.lastSieveUsedName);
    assertEquals(List.of("camera body"), terms(reload("Camera bodies")));

    menu("Sieve Details...");
    Window w2 = window("Sieve Details");
    onEdt(() -> {
      ((JRadioButton) find(w2, c -> c instanceof JRadioButton).get(1)).doClick();
      text(w2, 2).setText("2010,uk110");
    });
    click(w2, "Ok");
    closed(w2);
    Sieve s = reload("Camera bodies");
    assertFalse(s.isSearchSieve());
    assertEquals("2010,uk110", Category.categoryListToIdList(s.categories));
    assertEquals(List.of("Camera bodies"), SieveList.getInstance().getNames());
  }

  /**
   * Types a term, opens and cancels the options dialog, then cancels the sieve dialog that
   * reappears.
   */
  private static void typeThenCancel(String title) throws Exception {
    Window w = window(title);
    onEdt(() -> text(w, 1).setText("lens"));
    click(w, "More...");
    click(window("Search Options"), "Cancel");
    Window w2 = window(title);
    click(w2, "Cancel");
    closed(w2);
  }

  @Test
  void cancelledNewSieveLeavesTheCurrentSieveUntouched() throws Exception {
    menu("New Sieve...");
    Window d = window("Create New Sieve");
    onEdt(() -> {
      text(d, 0).setText("Film");
      text(d, 1).setText("film");
    });
    click(d, "Ok");
    waitFor(() -> AuctionSieve.ui.getTitle().equals("AuctionSieve - Film"));
    menu("New Sieve...");
    typeThenCancel("Create New Sieve");
    // The cancelled dialog must not change the search terms of the current sieve.
    assertEquals(List.of("film"), terms(AuctionSieve.instance.currentSieve));
  }

  @Test
  void categoryIdListsKeepTheirSite() {
    // Ids are split on commas with spaces trimmed and empty entries skipped; a uk or de prefix
    // sets the site and is removed from the id, and no prefix means US. Joining writes the
    // prefixes back, and an empty string gives "".
    ArrayList c = Category.getCategories(" 201020, uk11020 ,,de21010");
    assertEquals(3, c.size());
    assertSame(EbaySite.US, ((Category) c.get(0)).ebaySite);
    assertSame(EbaySite.UK, ((Category) c.get(1)).ebaySite);
    assertEquals("11020", ((Category) c.get(1)).id);
    assertSame(EbaySite.GERMANY, ((Category) c.get(2)).ebaySite);
    assertEquals("201020,uk11020,de21010", Category.categoryListToIdList(c));
    assertEquals("", Category.categoryListToIdList(Category.getCategories("")));
  }
}
