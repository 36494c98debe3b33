/*
 * Polls the watchlist every 30 seconds on a low-priority background thread while watching is
 * switched on. Each poll records ended items in the price history, beeps and asks the user about
 * items due to end soon, and scrapes ended items that lack their final scrape. The two volatile
 * flags are shared between callers of startWatching and stopWatching and the polling thread, which
 * clears validThreadRunning when it exits.
 */
package garrara.auctionsieve;

import java.awt.Toolkit;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

public class WatchListNotifier implements Runnable {

    public static WatchListNotifier instance = new WatchListNotifier();

    private volatile boolean keepWatching;

    /**
     * Items already asked about; the shown code only adds to this set, so each item is asked about
     * at most once while this notifier lives.
     */
    private Set itemsNotifiedAbout = new HashSet();

    private static final int itemEndPollingSleepTime = 30000;

    public volatile boolean validThreadRunning;

    private WatchListNotifier() {
    }

    /**
     * Synchronized with the flag check, so two calls cannot start two threads. A thread that is
     * still sleeping after a stop keeps running.
     */
    public synchronized void startWatching() {
        keepWatching = true;
        if (!validThreadRunning) {
            validThreadRunning = true;
            final Thread thread = new Thread(AuctionSieve.myThreadGroup, this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    public void stopWatching() {
        keepWatching = false;
    }

    public void run() {
        while (keepWatching) {
            try {
                // Stopping takes effect only when the current sleep ends, because the flag is
                // checked again only then; an interrupt ends the thread at once.
                Thread.sleep(itemEndPollingSleepTime);
            }
            catch (InterruptedException e) {
                keepWatching = false;
                return;
            }

            if (keepWatching) {

                // Check for items which have ended
                final Set endedItems = WatchList.instance.getEndedItems();
                PriceHistory.instance.addEbayItems(endedItems);
                final Set ebayItems = WatchList.instance.getEbayItems();
                try {
                    // Check for items approaching their ending
                    for (final Iterator iter = ebayItems.iterator(); iter.hasNext();) {
                        final EbayItem ebayItem = (EbayItem) iter.next();
                        if (ebayItem.isEndingInXMinutes() && !itemsNotifiedAbout.contains(ebayItem)) {
                            // The dialog is modal, so this thread waits for the answer and no
                            // other item is checked or polled meanwhile.
                            askUser(ebayItem);
                            itemsNotifiedAbout.add(ebayItem);
                        }
                    }
                    // deal with ended items
                    for (final Iterator iter = ebayItems.iterator(); iter.hasNext();) {
                        final EbayItem ebayItem = (EbayItem) iter.next();
                        if (ebayItem.hasEnded()) {
                            // An ended item is scraped once more only if it lacks its final
                            // scrape, and it is then recorded in the price history on every poll.
                            if (!ebayItem.doneFinalScrape) {
                                new EbayItemScraper(ebayItem).scrape();
                            }
                            PriceHistory.instance.addEbayItem(ebayItem);
                        }
                    }
                }
                catch (ConcurrentModificationException e) {
                    // The list changed while being iterated; try again on the next poll
                }
            }
        }
        validThreadRunning = false;
    }

    private void askUser(final EbayItem ebayItem) {
        final String message = "\"" + ebayItem.title + "\" is ending in " + ebayItem.getTimeLeftInMinutes()
                               + " minutes. Do you want to view it?";
        Toolkit.getDefaultToolkit().beep();
        if (JOptionPane.showConfirmDialog(AuctionSieve.ui, message, "Auction about to end", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            new ViewLauncher().showSingleEbayItem(ebayItem);
        }
    }
}
