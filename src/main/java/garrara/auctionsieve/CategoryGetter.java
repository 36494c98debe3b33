/*
 * Builds the listing-page URLs for one category, choosing the URL form by site: US categories use
 * the long parameter form, and other sites use the pool3 path form. calculateTheURLPrefix must run
 * before getURL, because getURL only appends the page number (plus a suffix for the path form) to
 * the stored prefix.
 */
package garrara.auctionsieve;

import java.util.ArrayList;
import java.util.Iterator;

public class CategoryGetter implements Getter {
  private Category category;
  private String urlPrefix;

  public CategoryGetter(Category category) {
    this.category = category;
  }

  public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime) {
    if(useJavaScript()) {
      this.urlPrefix = "http://listings." + category.ebaySite.getHostName() +
        "/a_W0QQfromZR0QQsacategoryZ" + this.category.id +
        "QQsocmdZListingItemListQQsocolumnlayoutZ3QQsocomparecolumnlayoutZ1QQsorecordsperpageZ50QQsosortorderZ1QQsosortpropertyZ1" +
        auctionEndingTime.getNewCategoryURLParameters() +
        "QQlopgZ";
    } else {
      this.urlPrefix = "http://listings." + category.ebaySite.getHostName() +
        "/pool3/plistings/" + auctionEndingTime.getUrlString() + "/all/category" + this.category.id + "/page";
    }
  }

  public String getURL(int pageNumber) {
    if(useJavaScript()) {
      return this.urlPrefix + pageNumber;
    } else {
      return this.urlPrefix + pageNumber + ".html?from=R0";
    }
  }

  public String getGettingLabel() {
    return "Ebay category " + category.getFullId();
  }

  public EbaySite getEbaySite() {
    return category.ebaySite;
  }

  /**
   * This flag picks the URL form in both methods above, so changing the category's site after
   * calculateTheURLPrefix would pair a prefix of one form with the page suffix of the other.
   */
  public boolean useJavaScript() {
    return category.ebaySite == EbaySite.US;
  }

  public static ArrayList getCategoryGetters(ArrayList categories) {
    ArrayList result = new ArrayList();

    for(Iterator i = categories.iterator(); i.hasNext();) {
      Category category = (Category) i.next();

      result.add(new CategoryGetter(category));
    }

    return result;
  }
}
