/*
 * Drives the options dialog from the main window's menu and checks what Ok and Cancel leave in
 * AuctionSieveOptions.instance. It also checks a freshly loaded AuctionSieveOptions, comparing the
 * whole state as one flags string. A separate test runs a local HttpServer as the proxy and
 * records each request's host and Proxy-Authorization header. Every test begins with freshStart,
 * which deletes saved files and makes new default options.
 */
package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class OptionsTest {
  AuctionSieveUI ui;

  @BeforeEach
  void start() throws Exception {
    // Starting from deleted files means every check box begins at its default, so the expected
    // flags after toggling are fixed.
    freshStart();
    Sieve sieve = new Sieve("Options", new ArrayList());
    ui = openMainWindow(sieve);
  }

  private Window openOptions() throws Exception {
    // invokeLater is needed because the dialog is modal and invokeAndWait would not return until
    // it closed. window then polls for it. Menu 1, item 0 is where the options item sits.
    SwingUtilities.invokeLater(() -> ui.getJMenuBar().getMenu(1).getItem(0).doClick());
    return window("AuctionSieve Options");
  }

  /**
   * Booleans are joined with no separator, so the order here must match the expected string
   * exactly.
   */
  private static String flags(AuctionSieveOptions o) {
    return "" + o.showBackgroundImage + o.showToolTips + o.ignoreAlreadySeen + o.autoFind + o.scrollToCatchWordOnAdd
        + o.downloadAuctionImages + o.showWeighting + o.refreshWatchlistOnStartup + o.downloadWatchlistAuctionImages
        + o.notifyUserBeforeItemEnd + o.reuseBrowserWindowOnView + o.useFastViewAll + o.useProxy + o.useSocksProxy
        + o.autoUpdateCheckOnStartup + " " + o.minutesBeforeItemEndNotification + " " + o.proxyHost + ":" + o.proxyPort
        + " " + o.username + "/" + o.password + " " + o.getDefaultEbaySite().getCountryCode();
  }

  @Test
  void everyTabIsSavedAndApplied() throws Exception {
    AuctionSieveOptions options = AuctionSieveOptions.instance;
    Window dialog = openOptions();
    onEdt(() -> {
      // Inverting every box flips every boolean option at once.
      for (Object box : find(dialog, c -> c instanceof JCheckBox))
        ((JCheckBox) box).setSelected(!((JCheckBox) box).isSelected());
      // The exact class test excludes JPasswordField, a JTextField subclass. Indices 0 to 3 are
      // then minutes, proxy host, port and username, in component order.
      List fields = find(dialog, c -> c.getClass() == JTextField.class);
      ((JTextField) fields.get(0)).setText("12");
      ((JTextField) fields.get(1)).setText("http://proxy.example");
      ((JTextField) fields.get(2)).setText("3128");
      ((JTextField) fields.get(3)).setText("bob");
      ((JPasswordField) first(dialog, JPasswordField.class)).setText("secret");
      // Only the site combo holds EbaySite items, so other combos keep their values.
      for (Object combo : find(dialog, c -> c instanceof JComboBox))
        if (((JComboBox) combo).getItemAt(0) instanceof EbaySite)
          ((JComboBox) combo).setSelectedItem(EbaySite.UK);
    });
    // click only queues the press; closed waits for the dialog to vanish and the event queue to
    // drain before the checks read the options.
    click(dialog, "Ok");
    closed(dialog);
    // The host typed with an http scheme is saved without it, and the minutes, port, username,
    // password and site UK appear as entered.
    String saved = "falsefalsetruetruefalsefalsetruefalsefalsetruetruefalsetruetruefalse 12 proxy.example:3128 bob/secret uk";
    assertEquals(saved, flags(options));
    // A new AuctionSieveOptions loads from the saved file, so this proves Ok wrote the options to
    // disk, not only to memory.
    assertEquals(saved, flags(new AuctionSieveOptions()));
    // showWeighting ends up true (the seventh flag), and the Catch Word table shows 3 columns.
    // showToolTips ends up false, which disables the shared ToolTipManager.
    assertEquals(3, ui.getWordListsPanel().catchWordsJTable.getColumnCount());
    assertFalse(ToolTipManager.sharedInstance().isEnabled());
    assertSame(EbaySite.UK, EbaySite.defaultEbaySite);

    // A change followed by Cancel must leave both the flags and the saved values untouched.
    Window again = openOptions();
    onEdt(() -> ((JCheckBox) find(again, c -> c instanceof JCheckBox).get(0)).doClick());
    click(again, "Cancel");
    closed(again);
    assertEquals(saved, flags(options));
  }

  @Test
  void proxyPromptBeforeTheMainWindowSavesLookOptions() throws Exception {
    // The proxy entry point opens the same options dialog. Only the two look boxes are flipped, to
    // show they are saved from this path too.
    SwingUtilities.invokeLater(() -> new OptionsDialog().showProxy());
    Window dialog = window("AuctionSieve Options");
    onEdt(() -> {
      for (Object box : find(dialog, c -> c instanceof JCheckBox))
        if (((JCheckBox) box).getText().matches("Show Catch Word weighting|Show background image"))
          ((JCheckBox) box).setSelected(!((JCheckBox) box).isSelected());
    });
    // Read before Ok so the values loaded from disk can be compared with their inverses.
    boolean weighting = AuctionSieveOptions.instance.showWeighting, background = AuctionSieveOptions.instance.showBackgroundImage;
    click(dialog, "Ok");
    closed(dialog);
    AuctionSieveOptions saved = new AuctionSieveOptions();
    assertEquals(!weighting, saved.showWeighting);
    assertEquals(!background, saved.showBackgroundImage);
  }

  @Test
  void proxySendsCredentialsOnlyWithUsername() throws Exception {
    List<String> seen = new ArrayList<>();
    // Port 0 lets the system choose a free port. As a proxy, the server receives absolute URIs, so
    // getHost gives the target host, and a missing header is recorded as null.
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", ex -> {
      seen.add(ex.getRequestURI().getHost() + " " + ex.getRequestHeaders().getFirst("Proxy-Authorization"));
      // The length 3 matches the three bytes written below.
      ex.sendResponseHeaders(200, 3);
      ex.getResponseBody().write("ok\n".getBytes());
      ex.close();
    });
    proxy.start();
    AuctionSieveOptions options = AuctionSieveOptions.instance;
    options.useProxy = true;
    options.proxyHost = "127.0.0.1";
    options.proxyPort = "" + proxy.getAddress().getPort();
    try {
      // No username is set yet, so this request must carry no credentials.
      assertEquals("ok\n", ProxyManager.instance().getRawHtml("http://www.bargainfinder.example/a"));
      options.username = "bob";
      options.password = "secret";
      // Username and password are set only between the two requests, so a header on this request
      // shows the options are picked up after the first call.
      ProxyManager.instance().getRawHtml("http://www.bargainfinder.example/b");
    } finally {
      // Stopping in finally frees the port even when a fetch fails.
      proxy.stop(0);
    }
    // The first request has no header and the second has a Basic Proxy-Authorization header.
    assertEquals("[www.bargainfinder.example null, www.bargainfinder.example Basic Ym9iOnNlY3JldA==]", seen.toString());
  }
}
