/*
 * Comparative filter on an item's price in whole cents. isValid parses the typed amount into the
 * priceInCents threshold, and the greater-than, less-than and equal-to checks compare
 * item.priceInCents with it. A parse failure shows a message and returns false, leaving the
 * previous threshold in place.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.EbayItem;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JOptionPane;

public class PriceFilter extends ComparativeFilter {

    private int priceInCents;

    public boolean isValid(String value) {
        try {
            // In a locale with a decimal point, "12.345" parses to 12.345, times 100 is 1234.5,
            // and rounding gives 1235 cents.
            priceInCents = (int)Math.round(NumberFormat.getNumberInstance().parse(value).doubleValue()*100);
            return true;
        } catch (ParseException parseException) {
            JOptionPane.showMessageDialog(AuctionSieve.ui,
                                          "Problem with Price Filter : I couldn't figure out what you mean by <" + value + ">");
        
        }
        return false;
    }

    public String getLabelText() {
        return "Price";
    }

    public boolean matchesGreaterThan(EbayItem item) {
        return item.priceInCents > priceInCents;
    }

    public boolean matchesLessThan(EbayItem item) {
        return item.priceInCents < priceInCents;
    }

    /**
     * Equality needs an exact match in cents.
     */
    public boolean matchesEqualTo(EbayItem item) {
        return item.priceInCents == priceInCents;
    }

    public static String getName() {
        return "Price";
    }
    
    public static String getDescription() {
        return "the price is less than, greater than, or equal to an amount you specify.";
    }
        
}
