/*
 * Compares an item's bid count with a whole number the user types, using the operator
 * ComparativeFilter records.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.EbayItem;

import javax.swing.JOptionPane;

public class BidFilter extends ComparativeFilter {
  private int bidCount;

  public boolean isValid(String value) {
    try {
      // The caller has already trimmed the text. A value such as "2.5" still fails and shows the
      // dialog, while negative numbers are accepted.
      bidCount = Integer.parseInt(value);
      return true;
    } catch (NumberFormatException e) {
      JOptionPane.showMessageDialog(AuctionSieve.ui,
          "Problem with Bid Filter : Bids should be a number");
      return false;
    }
  }

  public boolean matchesGreaterThan(EbayItem item) {
    return item.bidsInt > bidCount;
  }

  public boolean matchesLessThan(EbayItem item) {
    return item.bidsInt < bidCount;
  }

  public boolean matchesEqualTo(EbayItem item) {
    return item.bidsInt == bidCount;
  }

  public static String getName() {
    return "Bids";
  }

  public static String getDescription() {
    return "the number of bids is less than, greater than, or equal to an amount you specify.";
  }

  public String getLabelText() {
    return "Bids";
  }
}
