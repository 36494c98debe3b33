package garrara.auctionsieve;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import standin.EbayStandIn;

/** Shared test set-up: a clean working folder, the eBay stand-in on a free port, and Swing lookups. */
public class TestSupport {
  public static EbayStandIn standIn;
  /** Where the browser stand-in command writes each URL it is given. */
  public static final File OPENED = new File("opened.txt");

  /** Deletes the program's files from the working folder (target/testrun) and makes new options. */
  public static AuctionSieveOptions freshStart() throws Exception {
    File[] files = new File(".").getAbsoluteFile().listFiles();
    for (int i = 0; i < files.length; ++i) {
      String name = files[i].getName();
      if (name.endsWith(".sieve") || name.endsWith(".txt") || name.endsWith(".html") || name.endsWith(".properties")
          || name.endsWith(".zip"))
        files[i].delete();
    }
    File browser = new File("browser.sh");
    Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" >> " + OPENED.getAbsolutePath() + "\n");
    browser.setExecutable(true);
    System.setProperty("browser", browser.getAbsolutePath());
    new AuctionSieve();
    ProxyManager.initialise();
    return AuctionSieveOptions.instance;
  }

  /** Starts the stand-in once and points the program's proxy options at it. */
  public static void useStandIn() throws Exception {
    if (standIn == null)
      standIn = EbayStandIn.start(0, new File(System.getProperty("basedir", "../.."), "stubs/data"));
    AuctionSieveOptions options = AuctionSieveOptions.instance;
    options.useProxy = true;
    options.proxyHost = "127.0.0.1";
    options.proxyPort = "" + standIn.getPort();
  }

  /** Opens the main window on the sieve as AuctionSieve.run does. */
  public static AuctionSieveUI openMainWindow(Sieve sieve) throws Exception {
    AuctionSieve.instance.setSieve(sieve);
    onEdt(() -> {
      AuctionSieve.ui = new AuctionSieveUI();
      AuctionSieve.ui.createIt();
      AuctionSieve.ui.updateUI(sieve);
      AuctionSieve.ui.setVisible(true);
    });
    return AuctionSieve.ui;
  }

  public static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  public static void waitFor(BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out");
      Thread.sleep(50);
    }
  }

  /** Waits for a showing window whose title contains the text (dialogs of JOptionPane included). */
  public static Window window(String title) throws Exception {
    final Window[] found = new Window[1];
    waitFor(() -> {
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; ++i) {
        String t = windows[i] instanceof java.awt.Dialog ? ((java.awt.Dialog) windows[i]).getTitle()
            : windows[i] instanceof java.awt.Frame ? ((java.awt.Frame) windows[i]).getTitle() : null;
        if (windows[i].isShowing() && t != null && t.contains(title)) {
          found[0] = windows[i];
          return true;
        }
      }
      return false;
    });
    // lets the dialog finish showing before it is clicked
    Thread.sleep(200);
    onEdt(() -> {});
    return found[0];
  }

  /** Waits until the window has closed and what its caller runs next has been done. */
  public static void closed(Window w) throws Exception {
    waitFor(() -> !w.isShowing());
    Thread.sleep(200);
    onEdt(() -> {});
  }

  public static List find(Component root, Predicate test) {
    List result = new ArrayList();
    if (test.test(root))
      result.add(root);
    if (root instanceof Container) {
      Component[] children = ((Container) root).getComponents();
      for (int i = 0; i < children.length; ++i)
        result.addAll(find(children[i], test));
    }
    return result;
  }

  public static Object first(Component root, Class type) {
    return find(root, c -> type.isInstance(c)).get(0);
  }

  /** Clicks the button with this text inside the window, on the event thread, without waiting. */
  public static void click(Component root, String text) {
    final AbstractButton b = (AbstractButton) find(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())).get(0);
    SwingUtilities.invokeLater(() -> b.doClick());
  }

  public static String read(File file) throws Exception {
    return file.exists() ? Files.readString(file.toPath()) : "";
  }
}
