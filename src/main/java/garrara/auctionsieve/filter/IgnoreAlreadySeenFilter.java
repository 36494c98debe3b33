package garrara.auctionsieve.filter;

import garrara.auctionsieve.AuctionSieveOptions;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Drops auctions this sieve has already got before. AuctionResults does the dropping, so apply does
 * nothing. A new one starts as the ignoreAlreadySeen option says.
 */
public class IgnoreAlreadySeenFilter extends Filter {

    public IgnoreAlreadySeenFilter() {
        setOn(AuctionSieveOptions.instance.ignoreAlreadySeen);
    }

    public JComponent createUI() {
        return new JLabel("Ignore auctions already seen");
    }

    public void apply(ArrayList itemList) {

    }

    public static String getName() {
        return "Ignore auctions already seen";
    }

    public static String getDescription() {
        return "the auction has not been got before by this Sieve.";
    }

}
