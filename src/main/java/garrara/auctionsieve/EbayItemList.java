/*
 * Listeners are kept in registration order, and each notification walks them in that order,
 * passing either the current set or the refreshed item.
 */
package garrara.auctionsieve;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A set of eBay items whose listeners are notified when the set is replaced
 * or an item is refreshed.
 */
public class EbayItemList {

    protected Set ebayItems;
    private ArrayList ebayItemListListeners;

    public EbayItemList() {
        this.ebayItems = new HashSet();
        this.ebayItemListListeners = new ArrayList();
    }

    /**
     * Returns the live set, so changes made through it are not announced to listeners.
     */
    public Set getEbayItems() {
        return ebayItems;
    }

    /**
     * Replaces the set, then notifies every listener with the new one.
     */
    public void setEbayItems(Set ebayItems) {
        this.ebayItems = ebayItems;
        notifyListChanged();
    }

    protected void notifyListChanged() {
        for (int i = 0; i < ebayItemListListeners.size(); i++) {
            ((EbayItemListListener) ebayItemListListeners.get(i)).ebayItemListChanged(ebayItems);
        }
    }

    protected void notifyItemRefreshed(EbayItem item) {
        for (int i = 0; i < ebayItemListListeners.size(); i++) {
            ((EbayItemListListener) ebayItemListListeners.get(i)).ebayItemListItemRefreshed(item);
        }
    }

    public void addListener(EbayItemListListener listener) {
        ebayItemListListeners.add(listener);
    }

    /**
     * Drops all listeners at once; there is no method to remove a single one.
     */
    public void removeListeners() {
        ebayItemListListeners.clear();
    }

    public int getCount() {
        return ebayItems.size();
    }
}
