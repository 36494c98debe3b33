package garrara.auctionsieve;

/**
 * The time frames auctions can be retrieved for: all, ending today or newly listed today.
 */
public class AuctionEndingTime {
  public static final AuctionEndingTime ALL = new AuctionEndingTime("All", "list");
  public static final AuctionEndingTime ENDING_TODAY = new AuctionEndingTime("Ending today", "endtoday");
  public static final AuctionEndingTime NEW_TODAY = new AuctionEndingTime("New today", "newtoday");
  public static final AuctionEndingTime[] allEndingTimes = {ALL, ENDING_TODAY, NEW_TODAY};

  private String name;
  private String urlString;

  private AuctionEndingTime(String name, String urlString) {
    this.name = name;
    this.urlString = urlString;
  }

  /** The time frame with this display name; ALL for an unknown or null name. */
  public static AuctionEndingTime get(String name) {
    for (int i = 0; i < allEndingTimes.length; ++i) {
      if (allEndingTimes[i].name.equals(name))
        return allEndingTimes[i];
    }
    return ALL;
  }

  /** The path part of the old static listing pages. */
  public String getUrlString() {
    return urlString;
  }

  /** The parameters the US listing URL adds for this time frame. */
  public String getNewCategoryURLParameters() {
    if (this == ALL)
      return "";
    return "QQtimeframeZ" + urlString;
  }

  public boolean isInTimeFrame(EbayItem item) {
    if (this == ENDING_TODAY)
      return item.timeLeftInMinutes < 24 * 60;
    if (this == NEW_TODAY)
      return item.isNew;
    return true;
  }

  public String toString() {
    return name;
  }
}
