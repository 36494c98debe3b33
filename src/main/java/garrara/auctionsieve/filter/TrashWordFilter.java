package garrara.auctionsieve.filter;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Removes auctions whose title holds a Trash word. AuctionResults does the removing, so apply does
 * nothing. A new one starts on.
 */
public class TrashWordFilter extends Filter {

    public TrashWordFilter() {
        setOn(true);
    }

    public JComponent createUI() {
        return new JLabel("Remove auctions containing Trash words");
    }

    public void apply(ArrayList itemList) {

    }

    public static String getName() {
        return "Trash words";
    }

    public static String getDescription() {
        return "the title contains none of your Trash words.";
    }

}
