package garrara.auctionsieve;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * PriceHistory publishes notifications to its listener when it changes
 */
public class PriceHistory extends EbayItemList
{
    /**
     * Built when the class is first used, loading its items from PriceHistoryEbayItemDB.
     */
    public static PriceHistory instance = new PriceHistory();

    // keep a set of the item ids for
    // quick lookups for duplicates
    private Set ids = new HashSet();

    private PriceHistoryEbayItemDB priceHistoryEbayItemDB;

    private PriceHistory()
    {
        priceHistoryEbayItemDB = PriceHistoryEbayItemDB.getInstance();
        // ebayItems is the DB's own set, not a copy, so changes made here are what writeOut saves.
        ebayItems = priceHistoryEbayItemDB.ebayItemSet;
        ids.clear();
        for (Iterator i = ebayItems.iterator(); i.hasNext();)
        {
            EbayItem e = (EbayItem)i.next();
            ids.add(e.id);
        }
    }

    public boolean isIdAlreadyInList(String id)
    {
        return ids.contains(id);
    }


    public void addEbayItem(EbayItem item)
    {
        // ids must hold exactly the ids in ebayItems. ids.add is false for a duplicate id, so that
        // item is skipped with no notification.
        if (ids.add(item.id))
        {
            ebayItems.add(item);
            notifyListChanged();
        }
    }

    /**
     * One notification is sent for the whole batch, and none if every id was already present.
     */
    public void addEbayItems(Collection items)
    {
        boolean itemAdded = false;
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            EbayItem item = (EbayItem)i.next();
            if (ids.add(item.id))
            {
                itemAdded = true;
                ebayItems.add(item);
            }
        }
        if (itemAdded)
            notifyListChanged();
    }

    public void refreshItems(Collection items)
    {
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            EbayItem item = (EbayItem)i.next();
            // Items whose final scrape is done are skipped. After a failure the user is asked only
            // if more items follow. Only a No answer stops, so closing the dialog keeps going.
            if (!item.doneFinalScrape && ! refreshItem(item))
            {
                // the refresh failed,
                // give user a chance to abort

                if (i.hasNext())
                {
                    if (userSaysWeShouldStop(item))
                        break;
                }
            }
        }
    }

    private boolean userSaysWeShouldStop(EbayItem item)
    {
        // The title names the item in the message, falling back to the id when the title is empty.
        String title = item.title;
        if (title.length() == 0)
            title = item.id;
        return JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(AuctionSieve.ui,
                                                  "I couldn't retrieve the details for item <" + title + ">. Do you want to keep going?",
                                                  "Keep going?",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.PLAIN_MESSAGE);
    }

    public boolean refreshItem(EbayItem item)
    {
        // A successful scrape of an invalid item returns true with no notification, so it never
        // triggers the stop prompt.
        if (new EbayItemScraper(item).scrape())
        {
            // let the listeners know that this item has
            // been refreshed, unless it's an invalid item
            if (!item.ebayInvalidItem)
                notifyItemRefreshed(item);
            return true;
        }
        else
        {
            return false;
        }
    }

    public void removeEbayItem(EbayItem item)
    {
        ebayItems.remove(item);
        ids.remove(item.id);
        notifyListChanged();
    }

    public void removeEbayItems(Collection items)
    {
        ebayItems.removeAll(items);
        for (Iterator i = items.iterator(); i.hasNext();)
            ids.remove(((EbayItem)i.next()).id);
        // Listeners are notified even when none of the items were in the list.
        notifyListChanged();
    }

    public void itemsChanged()
    {
        priceHistoryEbayItemDB.writeOut();
    }

    // we override these so that the items are written out right away
    protected void notifyListChanged()
    {
        itemsChanged();
        super.notifyListChanged();
    }

    // Refresh runs off the event thread, so the save and the listeners are handed to the event
    // thread: there they come after any Remove already clicked and never meet the set half changed.
    protected void notifyItemRefreshed(final EbayItem item)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                itemsChanged();
                PriceHistory.super.notifyItemRefreshed(item);
            }
        });
    }
}
