package garrara.auctionsieve;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Scrapes the ebay page for an item.
 */
public class EbayItemScraper {    
    /** String to prepend to ebay.com URL to get the page for an item. */
    static String urlPrefix = "http://cgi.ebay.com/ws/eBayISAPI.dll?ViewItem&item=";
    
    /** The resulting ebay item as scraped from the site. */
    private EbayItem ebayItem;

    /** How eBay formats end-times. */
    private static final DateFormat endTimeDateFormat = new SimpleDateFormat("MMM-dd-yy HH:mm:ss zzz");
    
    
    /** Create a scraper to scrape the URL for the given ebay item. */
    public EbayItemScraper(EbayItem ebayItem) {
        // The scraper writes its results straight into this item, so the caller's object is the
        // one updated.
        this.ebayItem = ebayItem;
    }
    
    /**
     * Scrape the URL for the ebay item.
     * @return false if there's a network connection problem.
     */
    public boolean scrape() {
        // The item id is appended as is. For example, id 123 gives "...ViewItem&item=123".
        String url = urlPrefix + ebayItem.id;
                
        // connect, get html
        String rawHtml = null;
        // This is set only when the "Ended:" field is found. It marks doneFinalScrape at the very
        // end, after every field has been read.
        boolean ebayAuctionAlreadyDone = false;
        try {
            rawHtml = ProxyManager.instance().getRawHtml(url);
        } catch (IOException e) {
            String msg = "Failed to connect to eBay. Perhaps try again later.\n" + e;
            JOptionPane.showMessageDialog(AuctionSieve.ui, msg,
                 "Network connection failed",
                 JOptionPane.ERROR_MESSAGE);
        }
        if (rawHtml == null) {
            return false;
        }
        // The page is written to ebayitem.html before any parsing, so invalid-item pages are saved
        // too. Each call overwrites the file.
        writeExampleFile(rawHtml, url);
        
        // check if invalid item
        if (rawHtml.indexOf("invalid, still pending, or no longer in our database") != -1) {
            ebayItem.ebayInvalidItem = true;
            return true;
        }
        
        FieldStringTokenizer st = new FieldStringTokenizer(rawHtml);
        
        // set title
        st.seek("title");
        String title = st.getField(" - ", "</title");
        title = StringUtils.removeHTML(title);
        title = StringUtils.ensureNoDoubleSpacesOrTabs(title);
        ebayItem.setTitle(title.trim());
        
        // check if item has picture
        if (StringUtils.containsSubString(rawHtml, "ebayphotohosting")) {
            ebayItem.hasPicture = true;
        }       
        
        // set price, either bid or direct purchase
        if (st.seek("bid:")) {
            ebayItem.setPrice(st.getField("<b>", "<"));
        }
        
        // if has buy it now, set it
        st.setMark();
        if (st.seek("Price:")) {
            ebayItem.setBuyItNowPrice(st.getField("<b>", "<"));
        }
        st.goToMark();
        
        // time left
        if (st.seek("Ended:")) {
            // auction is over, doesn't have time left instead has ended time
            // note 'Ended:' seek should find 'Ended:' before 'Time left'
            String endTimeStr = st.getField("<td>", "<");
            
            // An end time that doesn't parse still counts the auction as done. It is flagged as
            // ended instead of failing the scrape.
            try {
                // parse end time as date obj
                Date endTime = endTimeDateFormat.parse(endTimeStr);
                // millis is what we're interested in
                ebayItem.setEndingTimeInMillis(endTime.getTime());
            } catch (ParseException e) {
                // set time left as ended
                ebayItem.setTimeLeftAsEnded();
            }

            ebayAuctionAlreadyDone = true;
        } else {
            // still in progress, has a time left field
            st.seek("Time left");
            ebayItem.setTimeLeft(st.getField("<b>", "<"));
        }
        
        // set bids
        if (st.seek("History")) {
            st.seek("<a");
            String bids = st.getField(">", " ");
            // "Purc" in the bid-history link text means a direct purchase. Bids then show "-" and
            // no high bidder is looked up.
            if (bids.indexOf("Purc") != -1) {
                ebayItem.setBids("-");
            } else {
                ebayItem.setBids(bids);

                // find out high bidder
                if (st.seek("bidder:")) {
                    st.seek("<a");
                    ebayItem.highBidder = st.getField(">", "<");
                }
            }
        }
        
        // find out seller
        st.seek("Seller info");
        // The seller is the text between "userid=" and "&" after "Seller info".
        ebayItem.seller = st.getField("userid=", "&");
        
        // done - set last checked
        ebayItem.setLastUpdated();
        
        if (ebayAuctionAlreadyDone) {
            ebayItem.doneFinalScrape = true;
        }
        return true;
    }    
    
    /** Dump the ebay item to file. */
    protected void writeExampleFile(String rawHtml, String url) {
        BufferedWriter w;
        try {
            w = new BufferedWriter(new FileWriter("ebayitem.html"));        
            w.write(rawHtml);
            w.write('\n');
            w.write(url);
            w.flush();
            w.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
