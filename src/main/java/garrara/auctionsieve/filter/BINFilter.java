/*
 * Filters items by their Buy It Now price, in whole cents, against an amount the user types.
 * isValid parses the amount and stores it, and the three match methods compare against that stored
 * value. Items without Buy It Now pass every comparison.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.EbayItem;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JOptionPane;

public class BINFilter extends ComparativeFilter {
  private int priceInCents;

  public boolean isValid(String value) {
    try {
      // Parsing follows the default locale. parse(String) may stop before the end of the text, so
      // "5 dollars" is read as 5.
      double price = NumberFormat.getNumberInstance().parse(value).doubleValue();
      // Rounds to the nearest cent instead of truncating, so binary error in price * 100 cannot
      // drop a cent. For example, 3.5 becomes 350.
      priceInCents = (int)Math.round(price * 100.0);
      return true;
    } catch (ParseException e) {
      // Shows a dialog every time validation fails.
      JOptionPane.showMessageDialog(AuctionSieve.ui,
          "Problem with Buy It Now Filter : I couldn't figure out what you mean by <" + value + ">");
      return false;
    }
  }

  public String getLabelText() {
    return "BIN";
  }

  public boolean matchesGreaterThan(EbayItem item) {
    return !item.hasBuyItNow || item.buyItNowPriceInCents > priceInCents;
  }

  public boolean matchesLessThan(EbayItem item) {
    return !item.hasBuyItNow || item.buyItNowPriceInCents < priceInCents;
  }

  public boolean matchesEqualTo(EbayItem item) {
    return !item.hasBuyItNow || item.buyItNowPriceInCents == priceInCents;
  }

  public static String getName() {
    return "Buy It Now Price";
  }

  public static String getDescription() {
    return "the Buy It Now price is less than, greater than, or equal to an amount you specify. Note: this will not filter out auctions which don't have a Buy It Now price - use the 'Has Buy It Now' filter to do that.";
  }
}
