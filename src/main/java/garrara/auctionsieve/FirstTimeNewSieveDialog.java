package garrara.auctionsieve;

/**
 * The new sieve dialog shown on a first run, before the main window exists.
 */
public class FirstTimeNewSieveDialog extends NewSieveDialog {

    public FirstTimeNewSieveDialog() {
        super(null);
        title = "Welcome to AuctionSieve! Create your first Sieve";
    }
}
