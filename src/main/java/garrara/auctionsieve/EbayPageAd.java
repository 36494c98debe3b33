package garrara.auctionsieve;

/** Parses out auction data into an EbayItem from an ad's rawHtml. */
public class EbayPageAd {
    /** Ad's rawHtml. */
    private final String adRawHtml;
    
    /** Constructs from the target item's raw html. */
    public EbayPageAd(String adRawHtml, boolean scrapingFromJavascript) {
        this.adRawHtml = adRawHtml;
    }
        
    /** Parses out the item details from the rawHtml. */
    public EbayItem scrapeItem() {
        EbayItem ebayItem = new EbayItem();
        
        // has picture?
        if (!hasCameraSpacer()) {
            ebayItem.hasPicture = true;
            
            // is a custom picture?
            if (!hasDefaultCameraPicture()) {
                ebayItem.isDefaultPicture = false;
            }
        }
        // is new?
        ebayItem.isNew = hasNewIcon();
        
        FieldStringTokenizer st = new FieldStringTokenizer(adRawHtml);
        st.complain = true;
        // seek past potential picture link, so don't get that '&amp;item'
        if (ebayItem.hasPicture) {
            st.seek("item");    
            st.seek(">");    
        }
        
        // ITEM ID
        // cut off stuff after the id - we only care about the digits portion
        ebayItem.id = StringUtils.getLeadingDigits(st.getField("&amp;item=", "\""));
        // The category is searched from the start of the ad. The title is then the first link text
        // after the category field.
        st.rewind();

        // CATEGORY ID
        // again, do something similar
        ebayItem.categoryId = StringUtils.getLeadingDigits(st.getField("&amp;category=", "\""));
        
        // TITLE 
        String title = StringUtils.removeHTML(st.getField(">", "</a"));
        title = StringUtils.ensureNoDoubleSpacesOrTabs(title);
        ebayItem.setTitle(title.trim());
        
        // PRICE
        st.seek("<td");
        String price = StringUtils.ensureNotNull(st.getField("<b>", "</b"));
        price = StringUtils.removeTags(price);
        ebayItem.setPrice(price);
        
        // has buy it now price? has 'bin_15x54.gif' image
        if (hasBuyItNowImage()) {
            ebayItem.hasBuyItNow = true;
            
            // An empty price means the ad has only a buy-it-now price. That price is read from the
            // text after the image tag, as in the format shown.
            if (price.length() == 0) {
                // format for buy-it-now:
                    // <td align="center" nowrap=""><font face="Arial,Helvetica" size="-2" color="black">Buy It Now</font><br />
                    // <img src="http://pics.ebay.com/aw/pics/bin_15x54.gif" alt="Buy It Now" hspace="2" border="0" width="54" height="15"></img><br />
                    // <b>US $139</b></td>
                
                // get price if no current price
                ebayItem.setBuyItNowPrice(st.getField("\">", "</td"));
            } else {
                st.seek("<br");
                ebayItem.setBuyItNowPrice(StringUtils.removeTags(st.getField(">", "</td")));
            }
            // remove html stuff
            ebayItem.setBuyItNowPrice(StringUtils.removeTags(ebayItem.buyItNowPrice));
            ebayItem.ensureBuyItNowFilled();
        }
        
        // NUM BIDS - numbids always right in between tags
        st.seek("<td");
        ebayItem.setBids(st.getField(">", "<"));
        
        // TIME LEFT
        st.seek("<td");
        ebayItem.setTimeLeft(StringUtils.removeHTML(st.getField(">", "</td")));
        
        return ebayItem;
    }
    
    /** Returns true if the target item has the camera spacer, indicating no picture. */
    protected boolean hasCameraSpacer() {
        // This spacer image means no picture. A default camera image still sets hasPicture but
        // leaves isDefaultPicture as it was.
        return StringUtils.containsSubString(adRawHtml, "____64x15.gif");
    }
    
    /** Returns true if the target item has a new icon. */
    protected boolean hasNewIcon() {
        return StringUtils.containsSubString(adRawHtml, "iconNew")
            || StringUtils.containsSubString(adRawHtml, "new.gif");
    }
    
    /** Returns true if the target item has the ebay camera (default picture). */
    protected boolean hasDefaultCameraPicture() {
        return StringUtils.containsSubString(adRawHtml, "_p__64x15.gif")
            || StringUtils.containsSubString(adRawHtml, "iconPic_20x20.gif");
    }
    
    /** Returns true if this ad has a "buy it now" image. I.e. it has a buy it now price. */
    protected boolean hasBuyItNowImage() {
        return adRawHtml.indexOf("bin_15x54.gif") != -1;
    }
}
