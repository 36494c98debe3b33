/*
 * Tests the update check, the tip-of-the-day dialog and the feedback request at shutdown, with the
 * main window open on an empty sieve and the proxy pointed at the local eBay server. Any work that
 * may show a modal dialog runs on a plain thread from run(), so the test thread can find the
 * window and click it. showsNothing counts a thread that ends within ten seconds as one that
 * showed no dialog. helpMenu clicks items of the third menu.
 */
package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EbayStandIn;

class UpdateAndFeedbackTest {
  AuctionSieveUI ui;
  AuctionSieveOptions options;

  @BeforeEach
  void start() throws Exception {
    options = freshStart();
    useStandIn();
    // Cleared here so that the feedback test decides for itself whether shutdown asks for
    // feedback.
    AuctionSieve.firstRun = false;
    Sieve sieve = new Sieve("Updates", new ArrayList());
    ui = openMainWindow(sieve);
  }

  private void helpMenu(int item) {
    // Menu index 2, where item 0 opens the tips and item 2 checks for updates. It is posted with
    // invokeLater because the resulting dialog is modal.
    SwingUtilities.invokeLater(() -> ui.getJMenuBar().getMenu(2).getItem(item).doClick());
  }

  private static Thread run(Runnable r) {
    Thread t = new Thread(r);
    t.start();
    return t;
  }

  /**
   * A thread still alive after the join is taken as blocked on a dialog, so the result is false.
   */
  private static boolean showsNothing(Runnable r) throws Exception {
    Thread t = run(r);
    t.join(10000);
    return !t.isAlive();
  }

  /**
   * Collects every label text in the window, one per line, for contains checks.
   */
  private static String text(Window w) {
    StringBuilder sb = new StringBuilder();
    for (Object l : find(w, c -> c instanceof JLabel))
      sb.append(((JLabel) l).getText()).append('\n');
    return sb.toString();
  }

  @Test
  void newerVersionIsOfferedAtStartupAndDownloaded() throws Exception {
    SplashScreen splash = new SplashScreen();
    splash.show();
    Thread t = run(() -> new UpdateHandler(splash, false).checkForUpdates(false));
    Window offer = window("Update available");
    // The splash screen must already be hidden by the time the update offer appears.
    assertFalse(splash.isShowing());
    assertTrue(text(offer).contains("AuctionSieve 1.6.1.0 is available (you have 1.6.0.0)"));
    click(offer, "Yes");
    Window done = window("Message");
    assertTrue(text(done).contains(new File("AuctionSieve-1.6.1.0.zip").getAbsolutePath()));
    click(done, "OK");
    t.join(10000);
    // The downloaded file's size must match what the server sent for the zip.
    assertEquals(1843200, new File("AuctionSieve-1.6.1.0.zip").length());
  }

  @Test
  void upToDateAndNetworkFailureAreToldOnlyWhenAsked() throws Exception {
    // Builds a second server folder with the same listings and categories but a version file
    // naming the running version, so the check finds nothing newer.
    File data = new File("samever");
    data.mkdirs();
    File stubs = new File(System.getProperty("basedir", "../.."), "stubs/data");
    for (String name : new String[] {"listings.tsv", "categories.tsv"})
      Files.copy(new File(stubs, name).toPath(), new File(data, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    Files.writeString(new File(data, "version.txt").toPath(), "1.6.0.0\nhttp://www.bargainfinder.example/auctionsieve/a.zip\n10\n");
    EbayStandIn same = EbayStandIn.start(0, data);
    options.proxyPort = "" + same.getPort();
    try {
      // A startup-style check stays silent when up to date. The menu check, by contrast, reports
      // it in a Message box.
      assertTrue(showsNothing(() -> new UpdateHandler(null, false).checkForUpdates(false)));
      helpMenu(2);
      Window told = window("Message");
      assertTrue(text(told).contains("You have the latest version of AuctionSieve (1.6.0.0)."));
      click(told, "OK");
    } finally {
      same.stop();
    }
    // Binding to port 0 and closing at once yields a port with no listener, so the connection
    // fails. Again only the menu check reports it, as an "Error!" dialog.
    ServerSocket closed = new ServerSocket(0);
    options.proxyPort = "" + closed.getLocalPort();
    closed.close();
    assertTrue(showsNothing(() -> new UpdateHandler(null, false).checkForUpdates(false)));
    helpMenu(2);
    Window error = window("Error!");
    assertTrue(text(error).contains("checking for updates"));
    click(error, "OK");
  }

  @Test
  void tipOfTheDayStepsWrapsAndSaves() throws Exception {
    helpMenu(0);
    Window tips = window("Tip of the Day");
    JTextArea tip = (JTextArea) first(tips, JTextArea.class);
    assertEquals(TipOfTheDayDialog.tips[0], tip.getText());
    // From tip 0, Next and then Previous twice pass through tip 1 and wrap round to the last tip.
    click(tips, "Next tip");
    waitFor(() -> tip.getText().equals(TipOfTheDayDialog.tips[1]));
    click(tips, "Previous tip");
    click(tips, "Previous tip");
    waitFor(() -> tip.getText().equals(TipOfTheDayDialog.tips[TipOfTheDayDialog.tips.length - 1]));
    onEdt(() -> ((JCheckBox) first(tips, JCheckBox.class)).setSelected(false));
    click(tips, "OK");
    closed(tips);
    // Freshly loaded options read what the dialog saved: tipNumber equals tips.length, and the
    // next opening wraps that back to tip 0.
    AuctionSieveOptions saved = new AuctionSieveOptions();
    assertEquals(TipOfTheDayDialog.tips.length, saved.tipNumber);
    assertFalse(saved.showTipsOnStartup);
    helpMenu(0);
    Window again = window("Tip of the Day");
    assertEquals(TipOfTheDayDialog.tips[0], ((JTextArea) first(again, JTextArea.class)).getText());
    click(again, "OK");
  }

  @Test
  void feedbackAfterFirstRunIsSentAndCancelSendsNothing() throws Exception {
    // With firstRun set, shutdown asks for feedback in a dialog. Shutdown runs on its own thread
    // so the test thread can fill in the dialog and click it.
    AuctionSieve.firstRun = true;
    File feedback = new File("feedback.txt");
    Thread t = run(() -> AuctionSieve.instance.shutdown());
    Window ask = window("AuctionSieve Feedback");
    assertTrue(text(ask).contains("Thanks for trying AuctionSieve!"));
    onEdt(() -> ((JTextArea) first(ask, JTextArea.class)).setText("Great & quick"));
    click(ask, "Send");
    click(window("Message"), "OK");
    t.join(10000);
    // The sent comment appears in feedback.txt as a query string with the version.
    assertTrue(read(feedback).contains("query: version=1.6.0.0&comments=Great & quick"));
    String sent = read(feedback);
    t = run(() -> AuctionSieve.instance.shutdown());
    Window cancelled = window("AuctionSieve Feedback");
    onEdt(() -> ((JTextArea) first(cancelled, JTextArea.class)).setText("Not this"));
    click(cancelled, "Cancel");
    t.join(10000);
    // A cancelled request leaves feedback.txt exactly as it was after the sent one.
    assertEquals(sent, read(feedback));
  }
}
