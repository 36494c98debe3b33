package garrara.auctionsieve;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/** Fetches the eBay result pages of each getter and gathers their auctions. */
public class AdRetriever {
    private EbayRetrievalPanel panel;
    private volatile boolean stopRequested;

    public AdRetriever(EbayRetrievalPanel panel) {
        this.panel = panel;
    }

    /** Ends the retrieval after the page being fetched. */
    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Returns the auctions of every getter, each id once. A getter ends at its last page, at a page
     * without ads, or on a network error.
     */
    public ArrayList getAds(ArrayList getters, AuctionEndingTime auctionEndingTime) {
        ArrayList ads = new ArrayList();
        HashSet ids = new HashSet();
        for (Iterator i = getters.iterator(); i.hasNext() && !stopRequested;) {
            Getter getter = (Getter) i.next();
            getter.calculateTheURLPrefix(auctionEndingTime);
            ProxyManager.instance().useJavascript = getter.useJavaScript();
            panel.gettingLabel.setText(getter.getGettingLabel());
            int totalPages = 1;
            for (int page = 1; page <= totalPages && !stopRequested; page++) {
                EbayPage ebayPage;
                try {
                    String html = ProxyManager.instance().getRawHtml(getter.getURL(page));
                    ebayPage = new EbayPage(html, getter.getEbaySite(), page, getter.useJavaScript());
                } catch (IOException e) {
                    AuctionSieve.showGenericExceptionMessage("getting <" + getter.getGettingLabel() + "> from eBay", e);
                    break;
                }
                // containsAds must come before getAds: it settles javascript or HTML parsing
                if (!ebayPage.containsAds())
                    break;
                if (page == 1)
                    totalPages = ebayPage.getTotalPageNumber();
                panel.totalPagesLabel.setText("Page " + page + " of " + totalPages);
                ArrayList pageAds = ebayPage.getAds(auctionEndingTime);
                if (pageAds.size() == 0)
                    break;
                for (Iterator j = pageAds.iterator(); j.hasNext();) {
                    EbayItem item = (EbayItem) j.next();
                    // an item found by an earlier search or page is dropped
                    if (ids.add(item.id))
                        ads.add(item);
                }
                panel.auctionCountRetrievedLabel.setText("Auctions : " + ads.size());
            }
        }
        return ads;
    }
}
