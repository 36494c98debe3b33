/*
 * Provides the single item database bound to the watchlist.txt file, whose description simply
 * names that file.
 */
package garrara.auctionsieve;

public class WatchListEbayItemDB extends EbayItemDB {

	private static String watchListFileName = "watchlist.txt";

	private static WatchListEbayItemDB ourInstance = new WatchListEbayItemDB();

    public static WatchListEbayItemDB getInstance() {
        return ourInstance;
    }

    private WatchListEbayItemDB() {
        super(watchListFileName);
    }

    protected String getDescription() {
		return watchListFileName + " file";
	}
}
