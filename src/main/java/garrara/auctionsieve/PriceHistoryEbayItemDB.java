/*
 * A single, eagerly created EbayItemDB tied to the price history file name and reached through
 * getInstance.
 */
package garrara.auctionsieve;

public class PriceHistoryEbayItemDB extends EbayItemDB {
    private static String priceHistoryFileName = "pricehistory.txt";
    /**
     * Static fields initialise in textual order, so priceHistoryFileName is already set when this
     * constructor passes it to super.
     */
    private static PriceHistoryEbayItemDB ourInstance = new PriceHistoryEbayItemDB();

    public static PriceHistoryEbayItemDB getInstance() {
        return ourInstance;
    }

    private PriceHistoryEbayItemDB() {
        super(priceHistoryFileName);
    }

    protected String getDescription() {
        return priceHistoryFileName + " file";
    }
}
