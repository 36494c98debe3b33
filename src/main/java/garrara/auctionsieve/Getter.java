package garrara.auctionsieve;

/**
 * Something that knows the eBay pages to fetch auctions from: a search or a category.
 */
public interface Getter {
  public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime);
  public String getURL(int page);
  public String getGettingLabel();
  public EbaySite getEbaySite();
  public boolean useJavaScript();
}
