/*
 * Keeps the watchlist of eBay items, backed by the watchlist database's item set, along with a
 * parallel set of item ids used for duplicate checks. Adding, removing and refreshing all pass
 * through here. List changes and item refreshes are written out through the database before
 * listeners hear of them. An add asks the user about end-of-auction notifications until the shared
 * options record an answer. Refreshing scrapes items one at a time and hands finished items to the
 * price history.
 */
package garrara.auctionsieve;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The Watch list. Singleton.*/
public class WatchList extends EbayItemList {

    public static WatchList instance = new WatchList();
    /**
     * Mirrors the id of every item in ebayItems, and each add and remove below updates both, so
     * that isIdAlreadyInList and the duplicate checks stay in step with the list.
     */
    private Set ids = new HashSet();

    private WatchListEbayItemDB watchListEbayItemDB;

    private WatchList() {
        watchListEbayItemDB = WatchListEbayItemDB.getInstance();
        // The database's own set object is assigned here, not a copy, so items added or removed
        // through ebayItems change the set the database holds.
        ebayItems = watchListEbayItemDB.ebayItemSet;
        ids.clear();
        for (Iterator iter = ebayItems.iterator(); iter.hasNext();) {
            EbayItem ebayItem = (EbayItem) iter.next();
            ids.add(ebayItem.id);
        }
    }

    /** @param id The Id of the item e.g. "8762998801"
     * @return true if the watchlist contains an item with that id "8762998801"*/
    public boolean isIdAlreadyInList(String id) {
        return ids.contains(id);
    }

    public void addEbayItem(final EbayItem ebayItem) {

        // Set.add returns false when the id is already present, so re-adding a watched item does
        // nothing: no dialog, no scrape, no event.
        if (ids.add(ebayItem.id)) {
            askAboutNotification();
            // The item is scraped before it joins the list, so its eBay validity is known for the
            // check below; a failed scrape does not stop the add.
            refreshItem(ebayItem);

            if (ebayItem.ebayInvalidItem) {
                final String message = "Item <" + ebayItem.id + "> is invalid according to eBay\nAdd to Watchlist anyway?";

                int n = JOptionPane.showConfirmDialog(AuctionSieve.ui, message, "Invalid Item", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);

                if (n == JOptionPane.NO_OPTION) {
                    // The id was reserved on entry, so declining must release it, or the item
                    // could never be added later.
                    ids.remove(ebayItem.id);
                    return;
                }
            }
            ebayItems.add(ebayItem);
            notifyListChanged();
        }
    }

    public void addEbayItems(Collection ebayItems) {
        askAboutNotification();
        for (Iterator iterator = ebayItems.iterator(); iterator.hasNext();) {
            EbayItem ebayItem = (EbayItem) iterator.next();
            if (ids.add(ebayItem.id))
                this.ebayItems.add(ebayItem);
        }
        notifyListChanged();
        // This refreshes the collection passed in, not the watchlist, so items that were already
        // watched are scraped again unless their final scrape is done; the write-out and list
        // event happen before any scraping.
        refreshItems(ebayItems, false);
    }

    private void askAboutNotification() {
        final AuctionSieveOptions options = AuctionSieveOptions.instance;
        // The flag is set at the end whatever the user answers, so the dialog is not shown again
        // while the options keep it.
        if (!options.doneFirstAddToWatchlist) {
            final JLabel label1 = new JLabel("Do you want to be notified ");
            final JTextField minutesTextField = new JTextField(3);
            minutesTextField.setText(Integer.toString(options.minutesBeforeItemEndNotification));
            final JLabel label2 = new JLabel(" minutes before Watchlist items end? (AuctionSieve must be running)");

            final JPanel panel = new JPanel();
            panel.add(label1);
            panel.add(minutesTextField);
            panel.add(label2);

            int minutes = options.minutesBeforeItemEndNotification;
            boolean userPressedOk;
            boolean minutesValidated;

            int n;
            // Example: text "abc" with Yes shows the whole-number error and asks again; text " 15
            // " with Yes parses to 15 and ends the loop; No ends the loop whatever the text holds.
            do {
                n = JOptionPane.showConfirmDialog(AuctionSieve.ui, panel, "Ending Auction Notifications", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);

                userPressedOk = (n == JOptionPane.YES_OPTION);
                try {
                    minutes = Integer.parseInt(minutesTextField.getText().trim());
                    minutesValidated = true;
                }
                catch (NumberFormatException e1) {
                    JOptionPane.showMessageDialog(AuctionSieve.ui, "Number of minutes must be a whole number", "Number of minutes invalid",
                                                  JOptionPane.PLAIN_MESSAGE);
                    minutesValidated = false;
                }
            } while (userPressedOk && !minutesValidated);
            options.notifyUserBeforeItemEnd = userPressedOk;
            if (userPressedOk)
                options.minutesBeforeItemEndNotification = minutes;
            else
                WatchListNotifier.instance.stopWatching();
            options.doneFirstAddToWatchlist = true;
        }
    }

    public void refreshItems(final Collection ebayItems, final boolean forceIfAlreadyScraped) {
        for (Iterator iterator = ebayItems.iterator(); iterator.hasNext();) {
            final EbayItem ebayItem = (EbayItem) iterator.next();
            boolean succeeded = true;
            // Items with a finished final scrape are skipped unless forced, and a skipped item
            // counts as succeeded.
            if (forceIfAlreadyScraped || !ebayItem.doneFinalScrape)
                 succeeded = refreshItem(ebayItem);

            if (!succeeded) {
                // The user is asked only when more items remain, so a failure on the last item
                // ends quietly; with three items and a failure on the second, answering No leaves
                // the third unrefreshed.
                if (iterator.hasNext() && userSaysWeShouldStop(ebayItem))
                    break;
            }
        }
    }

    private boolean userSaysWeShouldStop(EbayItem ebayItem) {

        String title = ebayItem.title;
        if (title.length() == 0)
            title = ebayItem.id;

        final String message = "I couldn't retrieve the details for item <" + title + ">. Do you want to keep going?";


        int n = JOptionPane.showConfirmDialog(AuctionSieve.ui, message, "Keep going?", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);

        // Only an explicit No stops; Yes or closing the dialog keeps going.
        return (n == JOptionPane.NO_OPTION);
    }

    /**
     * @return true if refresh suceeded
     */
    public boolean refreshItem(final EbayItem ebayItem) {
        if (!new EbayItemScraper(ebayItem).scrape())
            return false;
        else {
            // Items eBay reports as invalid are not announced as refreshed, so they also skip the
            // write-out that notifyItemRefreshed does.
            if (!ebayItem.ebayInvalidItem)
                notifyItemRefreshed(ebayItem);

            if (ebayItem.doneFinalScrape)
                PriceHistory.instance.addEbayItem(ebayItem);
            return true;
        }

    }

    public void removeEbayItem(EbayItem ebayItem) {
        ebayItems.remove(ebayItem);
        ids.remove(ebayItem.id);
        notifyListChanged();
    }

    public void removeEbayItems(Collection ebayItems) {
        this.ebayItems.removeAll(ebayItems);
        for (Iterator iterator = ebayItems.iterator(); iterator.hasNext();) {
            EbayItem ebayItem = (EbayItem) iterator.next();
            ids.remove(ebayItem.id);
        }
        notifyListChanged();
    }

    public void itemsChanged() {
        watchListEbayItemDB.writeOut();
    }

    protected void notifyListChanged() {
        // Persist the watchlist before telling the listeners
        itemsChanged();
        super.notifyListChanged();
    }

    protected void notifyItemRefreshed(EbayItem ebayItem) {
        // Persist the watchlist before telling the listeners
        itemsChanged();
        super.notifyItemRefreshed(ebayItem);
    }

    public Set getEndedItems() {
        final Set result = new HashSet();
        for (Iterator iter = ebayItems.iterator(); iter.hasNext();) {
            EbayItem ebayItem = (EbayItem) iter.next();
            if (ebayItem.hasEnded())
                result.add(ebayItem);
        }
        return result;
    }
}
