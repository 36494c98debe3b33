/*
 * Callback pair: one for a replaced item collection, one for a single refreshed item.
 */
package garrara.auctionsieve;

import java.util.Collection;

public interface EbayItemListListener {
    public void ebayItemListChanged(Collection ebayItems);
    public void ebayItemListItemRefreshed(EbayItem item);
}
