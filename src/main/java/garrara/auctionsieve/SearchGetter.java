/*
 * Holds one saved search's criteria and turns them into search URLs. calculateTheURLPrefix
 * assembles host, sort order, filters, categories, location and the encoded term into a prefix
 * ending in a records-to-skip parameter; getURL then appends the offset for a page.
 * getFullSearchTerm formats the term for the chosen match type and appends exclusions. getURL
 * relies on calculateTheURLPrefix having run first.
 */
package garrara.auctionsieve;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class SearchGetter implements Getter {

    String searchTerm = "";
    /**
     * Holds one of the searchTermTypes strings, not an index.
     */
    String searchTermType = searchTermTypes[0];
    boolean includeDescription;
    String excludeWords = "";
    // start off as default site, in case host not explicitly set
    EbaySite ebaySite = EbaySite.defaultEbaySite;

    ArrayList categories = new ArrayList();
    String minPrice = "";
    String maxPrice = "";
    boolean onlyPayPal;
    boolean onlyBIN;
    boolean quantityGreaterThanOne;
    private String urlPrefix;

    /**
     * Order matters: getSearchTermType maps position 1 to code 2, position 2 to code 3, and
     * anything else to 1.
     */
    public static String searchTermTypes[] = {
        "All of these words",
        "Any of these words",
        "Exact phrase",
    };
    
    public int getSearchTermType() {
        if (searchTermType.equals(searchTermTypes[1]))
            return 2;
        else if (searchTermType.equals(searchTermTypes[2]))
            return 3;
        else
            return 1;
    }

    /**
     * Formats this search term so that it can be used within an URL.
     * @return printable search term
     */
    public String getFullSearchTerm() {
        String term = this.searchTerm;
        // For code 2, "red  blue" becomes "(red, blue)", since StringTokenizer skips the empty
        // token between spaces; for code 3 it becomes "\"red  blue\"".
        if (getSearchTermType() == 2) {
            StringTokenizer st = new StringTokenizer(term, " ");
            StringBuffer sb = new StringBuffer();
            sb.append('(');
            boolean isFirstToken = true;
            while (st.hasMoreTokens()) {
                if (isFirstToken)
                    isFirstToken = false;
                else
                    sb.append(", ");
                sb.append(st.nextToken());
            }
            sb.append(')');
            term = sb.toString();
        } else if (getSearchTermType() == 3)
            term = '"' + term + '"';

        if (excludeWords.trim().length() == 0)
            return term;
        else
            return term + formatExcludeWords();
    }

    public String getExcludeWords() {
        return excludeWords;
    }
    
    public void setExcludeWords(String excludeWords) {
        this.excludeWords = excludeWords;
    }

    /**
     * Prefixes each word with a minus: "foo bar" gives " -foo -bar", ready to follow the term.
     */
    private String formatExcludeWords() {
        StringBuffer sb = new StringBuffer();
        sb.append(" -");
        for (int i = 0; i < excludeWords.length(); i++) {
            char c = excludeWords.charAt(i);
            if (c == ' ')
                sb.append(" -");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Country code for the location filter; empty means no filter.
     */
    String locatedIn = "";

    /**
     * Rebuilds urlPrefix from the current fields; call it again after they change.
     */
    public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime) {
        StringBuffer myurl = new StringBuffer();
        try {
            myurl.append("http://search-desc.");
            myurl.append(ebaySite.getHostName());
            myurl.append("/ws/search/SaleSearch?exclude=&ht=1");
            // sosortproperty: 1 = ending soonest, 2 = newly listed
            if (auctionEndingTime == AuctionEndingTime.NEW_TODAY)
                myurl.append("&sosortproperty=2");
            else
                myurl.append("&sosortproperty=1");
            myurl.append("&from=R7");

            myurl.append("&search_option=" + getSearchTermType());
            if (includeDescription)
                myurl.append("&sotextsearched=2");
            if (onlyPayPal)
                myurl.append("&pt=2");
            if (onlyBIN)
                myurl.append("&itf=2");

            if (quantityGreaterThanOne)
                myurl.append("&qty=y");

            // Prices are appended as typed, without URL encoding.
            if (minPrice.length() > 0) {
                myurl.append("&minPrice=");
                myurl.append(minPrice);
            }

            if (maxPrice.length() > 0) {
                myurl.append("&maxPrice=");
                myurl.append(maxPrice);
            }

            // go through each category specified
            StringBuffer sbCategory = new StringBuffer();
            // One sacategory parameter per Category; an empty list adds none.
            for (Iterator it = categories.iterator(); it.hasNext();) {
                Category category = (Category)it.next();
                sbCategory.append("&sacategory=");
                sbCategory.append(category.id);
            }
            myurl.append(sbCategory);

            // keywords param
            String encodedSrchTerm = "";
            // Tries UTF-8 encoding, then the single-argument URLEncoder.encode, and as a last
            // resort escapes only spaces as %20.
            try {
                encodedSrchTerm = new StringBuffer().
                        append("&satitle=").
                        append(URLEncoder.encode(getFullSearchTerm(), "UTF-8")).
                        toString();
            } catch (Throwable e) {
                try {
                    encodedSrchTerm = new StringBuffer().
                            append("&satitle=").
                            append(URLEncoder.encode(getFullSearchTerm())).
                            toString();
                } catch (Throwable e2) {
                    String spaceEscapedTerm = StringUtils.replaceSubstring(getFullSearchTerm(), " ", "%20");
                    encodedSrchTerm = new StringBuffer().
                            append("&satitle=").
                            append(spaceEscapedTerm).
                            toString();
                }
            }

            if (locatedIn.equals("") == false) {
                myurl.append("&salocatedincountry=");
                myurl.append(locatedIn);
            }
            
            myurl.append(encodedSrchTerm);
            
            // the number of records to skip is appended by getURL()
            myurl.append("&sorecordstoskip=");
            urlPrefix = myurl.toString();
        } catch (Throwable e) {
            AuctionSieve.showGenericExceptionMessage("Got error encoding string <" + myurl.toString() + ">", e, "Only managed to do <" + myurl.toString() + ">");
        }
    }

    public String getURL(int page) {
        // Pages are 1-based with 50 records each: page 1 skips 0, page 3 skips 100.
        return urlPrefix + ((page - 1) * 50);
    }

    /**
     * Uses the raw term, without match-type formatting or exclusions.
     */
    public String getGettingLabel() {
        StringBuffer sb = new StringBuffer();
        sb.append("Search ");
        sb.append(searchTerm);
        return sb.toString();
    }

    public EbaySite getEbaySite() {
        return ebaySite;
    }

    public boolean useJavaScript() {
        return false;
    }
    
    public void setLocatedIn(String countryCode) {
        this.locatedIn = countryCode;
    }
    
    public boolean isLocatedInSet() {
        return locatedIn.equals("") == false;
    }
}
