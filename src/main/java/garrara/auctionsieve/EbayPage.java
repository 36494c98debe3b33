package garrara.auctionsieve;

import java.util.ArrayList;

/**
 * Gets ad results from a single ebay page.
 */
public class EbayPage {
    
    /** Delimiter to find the start of an ad. */
    private String AD_START_DELIMITER = "align=\"middle\" width=\"12%\"";
    private String AD_START_DELIMITER2 = "<td valign=\"center\" align=\"middle\"";
    private String AD_START_DELIMITER3 = "<td valign=\"top\" align=\"middle\"";
    private String AD_START_DELIMITER4 = "<td valign=\"middle\" align=\"middle\"";
    /**
     * getAds tries this array in one pass, while containsAds checks each entry separately. A new
     * delimiter must be added to both.
     */
    private String[] AD_START_DELIMITERS = {
    		AD_START_DELIMITER, AD_START_DELIMITER2, AD_START_DELIMITER3, AD_START_DELIMITER4};
    /** Javascript ad start string. */
    private String JS_AD_START_DELIMITER = "dSI(";    
    
    /** Raw html of page. */
    public String rawHtml;
    
    /** Ebay site being parsed. */
    private final EbaySite ebaySite;
    
    /** Number of the page (1 up). */
    private int pageNumber;
    
    /** If true, try and get auctions using javascript instead of HTML. */
    private boolean useJavascript;
    
    /** True when this page is the last we want. */
    private boolean isLastPage;
    

    /** Construct. */
    public EbayPage(String rawHtml, EbaySite ebaySite, int pageNumber, boolean useJavascript) {
        this.rawHtml = rawHtml;
        this.ebaySite = ebaySite;
        this.pageNumber = pageNumber;
        this.useJavascript = useJavascript;
    }

    /** Checks to see if this page has ads: Javascript auctions and regular ones. */
    public boolean containsAds() {
        boolean hasAds = false;
        // check for javascript auctions
        if (useJavascript) {
            hasAds = contains(rawHtml, JS_AD_START_DELIMITER);            
        }
        // then check for regular ones
        if (!hasAds) {
            // When no javascript ads are found, the flag is cleared for good. getAds then parses
            // HTML, but only if containsAds ran before it.
            useJavascript = false;
            hasAds = contains(rawHtml, AD_START_DELIMITER);
            if (!hasAds) {
                hasAds = contains(rawHtml, AD_START_DELIMITER2);
                if (!hasAds) {
                    hasAds = contains(rawHtml, AD_START_DELIMITER3);
                    if (!hasAds) {
                        hasAds = contains(rawHtml, AD_START_DELIMITER4);
                    }
                }
            }
        }
        return hasAds;
    }
    
    /** Helper function. */
    private boolean contains(String s, String matchStr) {
        return s.indexOf(matchStr) != -1;
    }    
    
    /**
     * Gets the total number of pages that results will be displayed over.
     * @return the total pages, or 1 if there's a single page of ads.
     */
    public int getTotalPageNumber() {
        // get top line with total pages: '1 of 41'
        FieldStringTokenizer st = new FieldStringTokenizer(rawHtml);
        if (!st.seek(ebaySite.getPageText())) {
            return 1;
        }
        // get tag after 'Page 1...'
        try {
	        // Four page-count layouts are tried in order, and the first that matches wins. The
	        // last two use a literal "of" whatever the site. For example, "1</b> of 41<" yields "
	        // 41".
	        String totalPageStr = st.getField("1</b> " + ebaySite.getOfText(), "<");
	        if (totalPageStr == null) {
	            totalPageStr = st.getField("1 " + ebaySite.getOfText() + " </b>", "</");
	            if (totalPageStr == null) {
                    totalPageStr = st.getField("1 of </b>", "</");
		            if (totalPageStr == null) {
		                totalPageStr = st.getField("1</b> of", "</");		            
			            if (totalPageStr == null) {
			                return 1;
			            }
		            }
	            }
	        }
	        // find digits
	        totalPageStr = totalPageStr.trim();
	        // A leading "<b>" is stripped so only the number is left. For example, "<b>41" becomes
	        // "41", and its digits are parsed.
	        if (totalPageStr.startsWith("<b>")) {
	            totalPageStr = totalPageStr.substring("<b>".length());
            }
	        return Integer.parseInt(StringUtils.getDigits(totalPageStr));
        } catch (Exception e) {
            AuctionSieve.showGenericExceptionMessage("interpreting an eBay page.", e);
            return 1;
        }
    }


    /** Returns the ad EbayItems from this page, or an empty list. */
    protected ArrayList getAds(AuctionEndingTime auctionEndingTime) {
        // regular HTML ads or javascript
        if (useJavascript) {
            return getJavascriptAds(auctionEndingTime);
        } else {
            ArrayList ads = new ArrayList();

            // no ads on this page
            if (rawHtml.indexOf("<b>0</b>") != -1) {
                isLastPage = true;
                return ads;
            }
            
            // set up for parsing - cut off the page count text
            FieldStringTokenizer st = new FieldStringTokenizer(rawHtml);
            // These patterns mirror those in getTotalPageNumber but use this page's number. For
            // example, page 3 on the US site cuts at "3</b> of".
            st.cutFromEnd(pageNumber + "</b> " + ebaySite.getOfText());
            st.cutFromEnd(pageNumber + " " + ebaySite.getOfText() + " </b>");
            st.cutFromEnd(pageNumber + " of </b>");
            st.cutFromEnd(pageNumber + "</b> of");
            
            // skip any featured items
            skipFeaturedItems(st);
            
            // parse out items
            String adRawHtml = st.getClosestField(AD_START_DELIMITERS, "</tr>");
            while (adRawHtml != null) {
                // skip ad if from stores.ebay.com
                if (StringUtils.containsSubString(adRawHtml, "stores.ebay.com")) {
                    adRawHtml = st.getClosestField(AD_START_DELIMITERS, "</tr>");
                    continue;
                }

                EbayItem item = new EbayPageAd(adRawHtml, useJavascript).scrapeItem();                
                // if not in auctionEndingTime frame, don't continue, don't need them
                if (!auctionEndingTime.isInTimeFrame(item)) {
                    isLastPage = true;
                    return ads;
                }
                
                // The site is set only on ads that are kept.
                item.ebaySite = this.ebaySite;
                ads.add(item);
                
                // find next item
                adRawHtml = st.getClosestField(AD_START_DELIMITERS, "</tr>");
            } // finish adding ads
            
            // no more ads, last page
            isLastPage = true;
            return ads;
        }
    }
    
    /** Parses all the javascript ads, each starting with the javascript ad start string. */
    private ArrayList getJavascriptAds(AuctionEndingTime auctionEndingTime) {
        ArrayList ads = new ArrayList();
        
        FieldStringTokenizer st = new FieldStringTokenizer(rawHtml);
        // Each javascript ad is the text from one "dSI(" to the next. The final ad has no marker
        // after it, so it is taken with getRest.
        String adRawHtml = st.getField(JS_AD_START_DELIMITER, JS_AD_START_DELIMITER);
        if (adRawHtml == null) {
            // there is no ending, see if last ad
            adRawHtml = st.getRest(JS_AD_START_DELIMITER);
            if (adRawHtml == null) {
                // there's really no ads here
                return ads;
            }
        }
        
        // parse out all ads
        while (adRawHtml != null) {
            EbayItem item = getJavascriptAd(adRawHtml);
            item.ebaySite = this.ebaySite;
            ads.add(item);

            // find next item
            adRawHtml = st.getField(JS_AD_START_DELIMITER, JS_AD_START_DELIMITER);
            if (adRawHtml == null) {
                adRawHtml = st.getRest(JS_AD_START_DELIMITER);
                if (adRawHtml == null) {
                    // the end
                    return ads;
                }
            }
        }
        
        return ads;
    }
    
    /** Get a single javascript ad from its comma separated parameters. */
    private EbayItem getJavascriptAd(String adRawHtml) {
        EbayItem ebayItem = new EbayItem();
        
        // initialize, complain if bad format
        FieldStringTokenizer st = new FieldStringTokenizer(adRawHtml);
        st.complain = true;
        
        // HAS PICTURE
        st.seekNext(",", 3);
        if (st.getField(",", ",").equals("1")) {
            ebayItem.hasPicture = true;
            ebayItem.isDefaultPicture = false;
        }
        
        st.seekNext(",", 5);
        // if has picture or not
        if (st.getField(",", ",").equals("1")) {
            ebayItem.hasPicture = true;
        }
        // if is new
        if (st.getField(",", ",").equals("1")) {
            ebayItem.isNew = true;
        }
        
        // NUMBER OF BIDS
        st.seekNext(",", 2);
        ebayItem.setBids(st.getField(",", ","));
        
        // TITLE
        String title = st.getField("\"", "\"");
        title = StringUtils.removeHTML(title);
        title = StringUtils.ensureNoDoubleSpacesOrTabs(title);
        ebayItem.setTitle(title.trim());
        
        // CATEGORY
        ebayItem.categoryId = st.getField("category=", "&");
        
        // ID
        ebayItem.id = st.getField("item=", "&");        

        // PRICE
        String price = StringUtils.ensureNotNull(st.getField("','", "','"));
        ebayItem.setPrice(StringUtils.removeTags(price));
        
        // BUY IT NOW
        st.seek(",");
        String buyItNow = StringUtils.ensureNotNull(st.getField("','", "',"));
        // A missing buy-it-now field becomes "" through ensureNotNull and is left unset.
        if (buyItNow.length() > 0) {
            ebayItem.hasBuyItNow = true;
            ebayItem.setBuyItNowPrice(StringUtils.removeTags(buyItNow));
        }

        // TIME LEFT
        ebayItem.setTimeLeft(StringUtils.removeHTML(st.getField("\",\"", "\",\"")));
        
        return ebayItem;
    }
    
    
    
    public boolean isLastPage() {
        return isLastPage;
    }

    /** Skip over the featured items. */
    private void skipFeaturedItems(FieldStringTokenizer st) {
        // The column header row is passed first. The end of the item details table is then sought,
        // so featured items aren't parsed as ads.
        st.seek(">" + ebaySite.getItemTitle() + "<");
        // find "alt=""></td></tr></table></td></tr>" located right after the item details table
        st.seek("alt=\"\"></td></tr></table></td></tr>");
    }
}
