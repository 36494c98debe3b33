/*
 * Holds the user's settings as public fields, starting from built-in defaults (two differ on Mac
 * systems). The constructor then overrides each setting with a value from auctionsieve.properties
 * when that key is present. load runs inside the constructor, and only then is the static instance
 * set. save writes every field back, stamped with the current program version. A file that can't
 * be read marks the run as a first run. Setting the default eBay site also updates EbaySite's
 * static default. Keys match field names except autoFind, which is stored as filterOnTheFly.
 */
package garrara.auctionsieve;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AuctionSieveOptions {
  /**
   * Relative name, so the file is read from and written to the working directory.
   */
  private String AUCTION_SIEVE_OPTIONS_FILENAME = "auctionsieve.properties";
  /**
   * Assigned only at the end of the constructor, after load has finished.
   */
  public static AuctionSieveOptions instance;
  public boolean ignoreAlreadySeen;
  public boolean scrollToCatchWordOnAdd = true;
  public boolean autoFind;
  public boolean warnLotsOfLinks = true;
  public boolean showTipsOnStartup = true;
  public boolean showWeighting;
  public boolean showBackgroundImage = true;
  public boolean useFastViewAll = true;
  public boolean reuseBrowserWindowOnView = false;
  public boolean useFileToURL = false;
  public boolean showToolTips;
  public boolean downloadAuctionImages;
  public boolean autoUpdateCheckOnStartup;
  public boolean refreshWatchlistOnStartup;
  public boolean downloadWatchlistAuctionImages;
  public int tipNumber;
  public int x; public int y; public int width; public int height;
  public int mainAndWordPaneDividerLocation;
  public int leftPaneDividerLocation;
  public int catchAndTrashPaneDividerLocation;
  public int mainAndSinglewWordPaneDividerLocation;
  /**
   * Stays null until the file supplies it or AuctionSieve.setSieve sets it; save passes it through
   * the null-checking setter.
   */
  public String lastSieveUsedName;
  public Version propertiesLastSavedWithVersion;
  public String lookAndFeel;
  public boolean useProxy;
  public boolean useSocksProxy;
  public String proxyHost;
  public String proxyPort;
  public String username;
  public String password;
  public int viewClicks;
  public int auctionsRetrieved;
  private EbaySite defaultEbaySite;
  /**
   * True only when reading the properties file threw an IOException.
   */
  public boolean firstRun;

  // Watchlist options
  public boolean doneFirstAddToWatchlist;
  public boolean notifyUserBeforeItemEnd;
  /**
   * Default of 5, used when the file has no value for this key.
   */
  public int minutesBeforeItemEndNotification;

  public AuctionSieveOptions() {
    // Set defaults values for Mac users
    if (System.getProperty("os.name").toLowerCase().startsWith("mac")) {
      reuseBrowserWindowOnView = true;
      useFileToURL = true;
    }

    // Set defaults values for all users
    showToolTips = true;
    downloadAuctionImages = true;
    autoUpdateCheckOnStartup = true;
    refreshWatchlistOnStartup = true;
    downloadWatchlistAuctionImages = true;
    // A fresh install places the window at 20,20; the -1 values are what width and height keep
    // until the file supplies others.
    x = 20; y = 20; width = -1; height = -1;
    mainAndWordPaneDividerLocation = 200;
    leftPaneDividerLocation = -1; catchAndTrashPaneDividerLocation = -1;
    mainAndSinglewWordPaneDividerLocation = -1;
    propertiesLastSavedWithVersion = new Version(1, 0, 0, 0);
    useProxy = false; useSocksProxy = false; proxyHost = ""; proxyPort = "";
    username = ""; password = "";
    viewClicks = 0; auctionsRetrieved = 0;
    defaultEbaySite = EbaySite.US;
    minutesBeforeItemEndNotification = 5;

    // Loading after the defaults are set means every key missing from the file keeps its default.
    load();
    instance = this;
  }
  private void load() {
    HBProperties prop = new HBProperties();
    try {
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(AUCTION_SIEVE_OPTIONS_FILENAME));
      prop.load(bis); bis.close();
    }
    catch (IOException ioe) {
      firstRun = true;
      // Makes the parse at the version line below yield the running version when no file was read.
      propertiesLastSavedWithVersion = AuctionSieve.VERSION;
    }
    // Each call passes the current field as the fallback, so an absent key leaves the field
    // unchanged; the typed overloads return int, boolean or String to match the field.
    x = prop.getProperty("x", x);
    y = prop.getProperty("y", y);
    width = prop.getProperty("width", width);
    height = prop.getProperty("height", height);
    mainAndWordPaneDividerLocation = prop.getProperty("mainAndWordPaneDividerLocation", mainAndWordPaneDividerLocation);
    catchAndTrashPaneDividerLocation = prop.getProperty("catchAndTrashPaneDividerLocation", catchAndTrashPaneDividerLocation);
    mainAndSinglewWordPaneDividerLocation = prop.getProperty("mainAndSinglewWordPaneDividerLocation", mainAndSinglewWordPaneDividerLocation);
    leftPaneDividerLocation = prop.getProperty("leftPaneDividerLocation", leftPaneDividerLocation);
    lastSieveUsedName = prop.getProperty("lastSieveUsedName", lastSieveUsedName);
    // Round-trips through the string form: Version.toString on save, and the Version(String)
    // constructor here.
    propertiesLastSavedWithVersion = new Version(prop.getProperty("propertiesLastSavedWithVersion", propertiesLastSavedWithVersion.toString()));
    ignoreAlreadySeen = prop.getProperty("ignoreAlreadySeen", ignoreAlreadySeen);
    scrollToCatchWordOnAdd = prop.getProperty("scrollToCatchWordOnAdd", scrollToCatchWordOnAdd);
    // Stored under filterOnTheFly rather than the field name; save uses the same key, so both must
    // change together.
    autoFind = prop.getProperty("filterOnTheFly", autoFind);
    warnLotsOfLinks = prop.getProperty("warnLotsOfLinks", warnLotsOfLinks);
    showWeighting = prop.getProperty("showWeighting", showWeighting);
    showBackgroundImage = prop.getProperty("showBackgroundImage", showBackgroundImage);
    useFastViewAll = prop.getProperty("useFastViewAll", useFastViewAll);
    reuseBrowserWindowOnView = prop.getProperty("reuseBrowserWindowOnView", reuseBrowserWindowOnView);
    useFileToURL = prop.getProperty("useFileToURL", useFileToURL);
    showToolTips = prop.getProperty("showToolTips", showToolTips);
    downloadAuctionImages = prop.getProperty("downloadAuctionImages", downloadAuctionImages);
    autoUpdateCheckOnStartup = prop.getProperty("autoUpdateCheckOnStartup", autoUpdateCheckOnStartup);
    refreshWatchlistOnStartup = prop.getProperty("refreshWatchlistOnStartup", refreshWatchlistOnStartup);
    downloadWatchlistAuctionImages = prop.getProperty("downloadWatchlistAuctionImages", downloadWatchlistAuctionImages);
    lookAndFeel = prop.getProperty("lookAndFeel", lookAndFeel);
    showTipsOnStartup = prop.getProperty("showTipsOnStartup", showTipsOnStartup);
    tipNumber = prop.getProperty("tipNumber", tipNumber);
    viewClicks = prop.getProperty("viewClicks", viewClicks);
    auctionsRetrieved = prop.getProperty("auctionsRetrieved", auctionsRetrieved);
    // Goes through setDefaultEbaySite so the loaded site also becomes EbaySite's static default,
    // replacing the US value set directly in the constructor.
    setDefaultEbaySite(EbaySite.get(prop.getProperty("defaultEbaySite", "")));

    // Load watchlist options
    doneFirstAddToWatchlist = prop.getProperty("doneFirstAddToWatchlist", doneFirstAddToWatchlist);
    minutesBeforeItemEndNotification = prop.getProperty("minutesBeforeItemEndNotification", minutesBeforeItemEndNotification);
    notifyUserBeforeItemEnd = prop.getProperty("notifyUserBeforeItemEnd", notifyUserBeforeItemEnd);

    // Load proxy details
    useProxy = prop.getProperty("useProxy", useProxy);
    useSocksProxy = prop.getProperty("useSocksProxy", useSocksProxy);
    proxyHost = prop.getProperty("proxyHost", proxyHost);
    proxyPort = prop.getProperty("proxyPort", proxyPort);
    username = prop.getProperty("username", username);
    password = prop.getProperty("password", password);
  }

  /**
   * Builds a new property set from every field. String fields use the null-checking setter, so a
   * null String field goes through that check instead of being passed to the plain setter.
   */
  public void save() {
    HBProperties prop = new HBProperties();
    prop.setProperty("x", x);
    prop.setProperty("y", y);
    prop.setProperty("width", width);
    prop.setProperty("height", height);
    prop.setProperty("mainAndWordPaneDividerLocation", mainAndWordPaneDividerLocation);
    prop.setProperty("catchAndTrashPaneDividerLocation", catchAndTrashPaneDividerLocation);
    prop.setProperty("mainAndSinglewWordPaneDividerLocation", mainAndSinglewWordPaneDividerLocation);
    prop.setProperty("leftPaneDividerLocation", leftPaneDividerLocation);
    prop.setPropertyWithNullCheck("lastSieveUsedName", this.lastSieveUsedName);
    // Always the running version, not the version that was loaded.
    prop.setPropertyWithNullCheck("propertiesLastSavedWithVersion", AuctionSieve.VERSION.toString());
    prop.setProperty("ignoreAlreadySeen", ignoreAlreadySeen);
    prop.setProperty("filterOnTheFly", autoFind);
    prop.setProperty("scrollToCatchWordOnAdd", scrollToCatchWordOnAdd);
    prop.setProperty("warnLotsOfLinks", warnLotsOfLinks);
    prop.setProperty("showWeighting", showWeighting);
    prop.setProperty("showBackgroundImage", showBackgroundImage);
    prop.setProperty("useFastViewAll", useFastViewAll);
    prop.setProperty("reuseBrowserWindowOnView", reuseBrowserWindowOnView);
    prop.setProperty("useFileToURL", useFileToURL);
    prop.setProperty("showToolTips", showToolTips);
    prop.setProperty("downloadAuctionImages", downloadAuctionImages);
    prop.setProperty("autoUpdateCheckOnStartup", autoUpdateCheckOnStartup);
    prop.setProperty("refreshWatchlistOnStartup", refreshWatchlistOnStartup);
    prop.setProperty("downloadWatchlistAuctionImages", downloadWatchlistAuctionImages);
    prop.setPropertyWithNullCheck("lookAndFeel", lookAndFeel);
    prop.setProperty("showTipsOnStartup", showTipsOnStartup);
    prop.setProperty("tipNumber", tipNumber);
    prop.setProperty("viewClicks", viewClicks);
    prop.setProperty("auctionsRetrieved", auctionsRetrieved);
    // Requires a non-null default site, because its country code is read here.
    prop.setPropertyWithNullCheck("defaultEbaySite", getDefaultEbaySite().getCountryCode());

    // Save watchlist options
    prop.setProperty("doneFirstAddToWatchlist", doneFirstAddToWatchlist);
    prop.setProperty("minutesBeforeItemEndNotification", minutesBeforeItemEndNotification);
    prop.setProperty("notifyUserBeforeItemEnd", notifyUserBeforeItemEnd);

    // Save proxy details
    prop.setProperty("useProxy", useProxy);
    prop.setProperty("useSocksProxy", useSocksProxy);
    prop.setPropertyWithNullCheck("proxyHost", proxyHost);
    prop.setPropertyWithNullCheck("proxyPort", proxyPort);
    prop.setPropertyWithNullCheck("username", username);
    prop.setPropertyWithNullCheck("password", password);

    // try-with-resources closes the stream even if store throws; a failure is shown in the error
    // dialog rather than thrown to the caller.
    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(AUCTION_SIEVE_OPTIONS_FILENAME))) {
      prop.store(bos, "AuctionSieve properties");
    }
    catch (IOException ioe) {
      AuctionSieve.showGenericExceptionMessage(ioe);
    }
  }

  public EbaySite getDefaultEbaySite() {
    return defaultEbaySite;
  }

  /**
   * Keeps this field and EbaySite's static default in step.
   */
  public void setDefaultEbaySite(EbaySite defaultEbaySite) {
    this.defaultEbaySite = defaultEbaySite;
    EbaySite.defaultEbaySite = defaultEbaySite;
  }
}
