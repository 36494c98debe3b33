/*
 * Holds one auction listing and turns the scraped text for it into numbers used for sorting and
 * alerts. Bid text becomes bidsInt, price text becomes cents plus a currency prefix, and a
 * time-left string becomes an absolute ending time. Display strings for time left and last update
 * are recomputed from the clock at most once a minute. Setters zero the refresh stamp so that the
 * next getter call rebuilds the display. Comparator factories sort on the same fields, and a
 * static helper averages bid prices per currency.
 */
package garrara.auctionsieve;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EbayItem {
    public static final String PICTURE_URL_PREFIX = "http://thumbs.ebaystatic.com/pict/";
    /**
     * Milliseconds per minute; every minute-based conversion below divides or multiplies by it.
     */
    private static final int ONE_MINUTE = 1000 * 60;

    public String id = "";
    public String categoryId = "";
    public String title = "";
    /**
     * Kept in step with title by setTitle, so titleContains and compareTitleTo ignore case without
     * lowering the title on each call; assigning title directly leaves this stale.
     */
    public String lowerCaseTitle = "";
    public String price = "";
    public boolean hasBuyItNow;
    /**
     * The price as shown: the plain price, or the price followed by the buy-it-now price in
     * parentheses once setBuyItNowPrice runs.
     */
    public String displayPrice = "";
    /**
     * Every character of the price text before its first digit, e.g. "$" for "$12.50";
     * averagePriceMultipleCurrencies groups items by it.
     */
    private String currencyPrefix = "";
    public int priceInCents;
    public int buyItNowPriceInCents;
    public String buyItNowPrice = "";
    /**
     * "-" stands for zero bids; setBids stores it for "0" while bidsInt holds 0.
     */
    public String bids = "-";
    public int bidsInt;
    public String timeLeft = "";
    /**
     * Set only when the time-left text contains a colon; the display then shows this text as is
     * instead of a countdown.
     */
    public String dateListed;
    /**
     * Several methods overwrite this cache. getTimeLeftInMinutes sets it to whole minutes left,
     * while updateTimeLeftDisplay leaves only the minutes that remain after days and hours are
     * taken out.
     */
    public int timeLeftInMinutes;
    private long endingTimeInMillis;
    /**
     * The ending time truncated to whole minutes, so compareEndingTimeTo treats items ending
     * within the same minute as equal.
     */
    private int endingTimeInMinutes;

    public boolean hasPicture;
    /**
     * Together with hasPicture, ranks items in getPictureCompareValue: no picture 0, default
     * picture 1, any other picture 2.
     */
    public boolean isDefaultPicture = true;
    public boolean isNew;

    public boolean doneFinalScrape;
    public String highBidder = "";
    public String seller = "";
    public EbaySite ebaySite = EbaySite.defaultEbaySite;
    public long lastUpdated;
    public String lastUpdatedDisplay = "";
    /**
     * When lastUpdatedDisplay was last rebuilt; zero forces the next getLastUpdated to rebuild it.
     */
    public long lastUpdatedDisplayWasRefreshedAtThisTime;
    public String timeLeftDisplay = "";
    /**
     * Same role for timeLeftDisplay in getTimeLeft.
     */
    public long timeLeftDisplayWasRefreshedAtThisTime;

    public boolean ebayInvalidItem;

    /**
     * Zero marks an unknown time: the display methods show "Unknown" for it, and hasEnded returns
     * false.
     */
    public static long LAST_UPDATED_UNKNOWN = 0;
    public static long ENDING_TIME_UNKNOWN = 0;

    /**
     * Shared placeholder item with blank text fields; its bids is blanked to "" rather than the
     * "-" a new item gets, and the constructor stamps its lastUpdated when the class loads.
     */
    public static final EbayItem NULL_EBAY_ITEM = new EbayItem();
    static {
        NULL_EBAY_ITEM.id = "";
        NULL_EBAY_ITEM.title = "";
        NULL_EBAY_ITEM.lowerCaseTitle = "";
        NULL_EBAY_ITEM.price = "";
        NULL_EBAY_ITEM.bids = "";
        NULL_EBAY_ITEM.timeLeft = "";
    }

    private static NumberFormat currencyInstance;

    static {
        // Number format for the default locale, fixed at two decimals and with no currency sign,
        // since the stored prefix is written in front of it.
        currencyInstance = NumberFormat.getNumberInstance();
        currencyInstance.setMinimumFractionDigits(2);
        currencyInstance.setMaximumFractionDigits(2);
    }

    public EbayItem() {
        // A new item counts as updated now, so lastUpdatedDisplay starts as "<1m ago".
        setLastUpdated();
    }

    /**
     * The text is stored as given, except that "0" becomes "-". bidsInt is parsed from the
     * argument; non-numeric text, including null, throws NumberFormatException, which is ignored,
     * so bidsInt keeps its old value (0 for a new item).
     */
    public void setBids(String newBids) {
        bids = StringUtils.ensureNotNull(newBids);

        try {
            if (bids.equals("0"))
                bids = "-";
            bidsInt = Integer.parseInt(newBids);
        } catch (NumberFormatException e) {
        }
    }

    public long getEndingTimeInMillis() {
        return endingTimeInMillis;
    }

    /**
     * Also caches the whole-minute value, e.g. 125000 ms gives 125000 / 60000 = 2 minutes.
     */
    public void setEndingTimeInMillis(long endingTimeInMillis) {
        this.endingTimeInMillis = endingTimeInMillis;
        this.endingTimeInMinutes = (int) (endingTimeInMillis / ONE_MINUTE);
    }

    public void setTimeLeftAsEnded() {
        timeLeft = "Ended";
        timeLeftInMinutes = -1;
        // The exact end is unknown but past, so hasEnded holds and getTimeLeft shows it as ended.
        setEndingTimeInMillis(System.currentTimeMillis() - ONE_MINUTE);
        timeLeftDisplayWasRefreshedAtThisTime = 0; // force update in getTimeLeft
    }

    /**
     * Parses scraped time-left text such as "2d 3h 15m" into minutes and an ending time counted
     * from now. Text containing a colon is also kept in dateListed for display.
     */
    public void setTimeLeft(String text) {
        timeLeft = StringUtils.ensureNotNull(text);
        // Checked on the raw text, before the "&lt;" rewrite below.
        if (timeLeft.indexOf(':') == -1)
            dateListed = null;
        else
            dateListed = timeLeft;

        //// set timeLeftInMinutes
        if (timeLeft.startsWith("&lt;") && timeLeft.length() > 4) {
            timeLeft = '<' + timeLeft.substring(4);
            timeLeftInMinutes = 0;
            // Less than a minute is left, so the auction is over within a minute from now.
            setEndingTimeInMillis(System.currentTimeMillis() + ONE_MINUTE - 1);
            timeLeftDisplayWasRefreshedAtThisTime = 0; // force update in getTimeLeft
            return;
        }

        // Digits accumulate until a unit letter assigns them to days, hours or minutes; other
        // characters neither end nor reset the number. Several letters are accepted for each unit,
        // and a letter with no digits before it is ignored. Text with no unit letters gives 0
        // minutes, so the ending time becomes the current time.
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int num = 0;
        boolean haveNumber = false;
        for (int i = 0; i < timeLeft.length(); i++) {
            char c = timeLeft.charAt(i);
            if (Character.isDigit(c)) {
                // accumulate number
                num = num * 10 + c - '0';
                haveNumber = true;
            } else if (c == 'd' || c == 'T' || c == 'j' || c == 'g') {
                // parse (this iteration encounters beginning of unit, previous
                // iteration encountered the digit)
                if (haveNumber) {
                    days = num;
                    num = 0;
                    haveNumber = false;
                }
            } else if (c == 'h' || c == 'S' || c == 'u') {
                if (haveNumber) {
                    hours = num;
                    num = 0;
                    haveNumber = false;
                }
            } else if (c == 'm' || c == 'M') {
                if (haveNumber) {
                    minutes = num;
                    num = 0;
                    haveNumber = false;
                }
            }
        }
        // e.g. 2d 3h 15m gives 2*1440 + 3*60 + 15 = 3075 minutes.
        timeLeftInMinutes = days * 60 * 24 + hours * 60 + minutes;
        // Casting ONE_MINUTE to long makes the product long, so large minute counts don't overflow
        // int before they are added to the clock.
        setEndingTimeInMillis(System.currentTimeMillis() + timeLeftInMinutes * (long) ONE_MINUTE);
        timeLeftDisplayWasRefreshedAtThisTime = 0; // force update in getTimeLeft
    }

    /**
     * Returns the cached display, after rebuilding it if a minute has passed or a setter cleared
     * the stamp.
     */
    public String getTimeLeft() {
        updateTimeLeftDisplay();
        return timeLeftDisplay;
    }

    /**
     * Priority order: a listed date wins, then an unknown ending time shows "Unknown", and
     * otherwise the text is a countdown or an "Ended ... ago" message.
     */
    private void updateTimeLeftDisplay() {
        if (dateListed != null) {
            timeLeftDisplay = dateListed;
            return;
        }
        if (endingTimeInMillis == ENDING_TIME_UNKNOWN) {
            timeLeftDisplay = "Unknown";
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Between refreshes the old text is returned, even though the clock has moved on.
        if (currentTimeMillis - timeLeftDisplayWasRefreshedAtThisTime > ONE_MINUTE) {
            // only update display every minute
            timeLeftInMinutes = (int) ((endingTimeInMillis - currentTimeMillis) / ONE_MINUTE);
            if (timeLeftInMinutes < 0) {
                // item has ended
                int days = -timeLeftInMinutes / 60 / 24;
                if (days > 0) {
                    // Display "Ended Nd ago" for items that ended more than 24h ago
                    timeLeftDisplay = "Ended " + days + "d ago";
                } else {
                    int hours = -timeLeftInMinutes / 60;
                    if (hours > 0) {
                        // Display "Ended Nh ago" for items that ended more than
                        // 1h ago
                        timeLeftDisplay = "Ended " + hours + "h ago";
                    } else {
                        // Display "Ended Nm ago" otherwise
                        int minutes = -timeLeftInMinutes;
                        timeLeftDisplay = "Ended " + minutes + "m ago";
                    }
                }
            } else {
                if (timeLeftInMinutes == 0) {
                    timeLeftDisplay = "<1m";
                } else {
                    // Don't display seconds in display of countdown timer
                    // (except for last minute)
                    int days = timeLeftInMinutes / 60 / 24;
                    timeLeftInMinutes -= days * 60 * 24;
                    int hours = timeLeftInMinutes / 60;
                    timeLeftInMinutes -= hours * 60;
                    StringBuffer buf = new StringBuffer();
                    if (days > 0) {
                        buf.append(days);
                        buf.append("d ");
                    }
                    if (hours > 0) {
                        buf.append(hours);
                        buf.append("h ");
                    }
                    buf.append(timeLeftInMinutes);
                    buf.append("m");
                    timeLeftDisplay = buf.toString();
                }
            }
            timeLeftDisplayWasRefreshedAtThisTime = currentTimeMillis;
        }
    }

    /**
     * An unknown ending time counts as not ended; otherwise this compares with the clock directly,
     * without the once-a-minute throttle.
     */
    public boolean hasEnded() {
        if (endingTimeInMillis == ENDING_TIME_UNKNOWN)
            return false;
        long currentTimeMillis = System.currentTimeMillis();
        return endingTimeInMillis < currentTimeMillis;
    }

    /**
     * Recomputed from the clock on each call. With an unknown ending time of 0 the result is a
     * large negative number, so isEndingInXMinutes is false for such items.
     */
    public int getTimeLeftInMinutes() {
        long currentTimeMillis = System.currentTimeMillis();
        timeLeftInMinutes = (int) ((endingTimeInMillis - currentTimeMillis) / ONE_MINUTE);
        return timeLeftInMinutes;
    }


    /**
     * Clearing the stamp makes the display rebuild at once for the new time.
     */
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
        lastUpdatedDisplayWasRefreshedAtThisTime = 0; // force update in getLastUpdated
        updateLastUpdatedDisplay();
    }

    public void setLastUpdated() {
        setLastUpdated(System.currentTimeMillis());
    }

    /**
     * Unlike the countdown, only one unit is shown: e.g. 90 minutes ago gives 0 days, then 1 hour,
     * "1 Hours ago"; 3000 minutes gives "2 Days ago".
     */
    private void updateLastUpdatedDisplay() {
        if (lastUpdated == LAST_UPDATED_UNKNOWN) {
            lastUpdatedDisplay = "Unknown";
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastUpdatedDisplayWasRefreshedAtThisTime > ONE_MINUTE) {
            // only update display every minute
            int minutesAgo = (int) ((currentTimeMillis - lastUpdated) / ONE_MINUTE);
            if (minutesAgo < 1) {
                lastUpdatedDisplay = "<1m ago";
            } else {
                // Don't display seconds in display of countdown timer
                // (except for last minute)
                int days = minutesAgo / 60 / 24;
                minutesAgo -= days * 60 * 24;
                int hours = minutesAgo / 60;
                minutesAgo -= hours * 60;
                StringBuffer buf = new StringBuffer();
                if (days > 0) {
                    buf.append(days);
                    buf.append(" Days ago");
                } else if (hours > 0) {
                    buf.append(hours);
                    buf.append(" Hours ago");
                } else {
                    buf.append(minutesAgo);
                    buf.append(" m ago");
                }
                lastUpdatedDisplay = buf.toString();
            }
            lastUpdatedDisplayWasRefreshedAtThisTime = currentTimeMillis;
        }
    }

    public String getLastUpdated() {
        updateLastUpdatedDisplay();
        return lastUpdatedDisplay;
    }

    /**
     * Resets displayPrice to the plain price, so calling this after setBuyItNowPrice drops the
     * buy-it-now part from the display.
     */
    public void setPrice(String newPrice) {
        price = StringUtils.ensureNotNull(newPrice);
        displayPrice = price;
        priceInCents = getPriceInCents(displayPrice);
        currencyPrefix = getCurrencyPrefix(displayPrice);
    }

    /**
     * Returns an empty string for empty text or text that starts with a digit.
     */
    private String getCurrencyPrefix(String text) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                break;
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Splits the text into runs of digits and shifts the last four runs into small, medium, large
     * and largest before weighting them. e.g. "$1,234.56" gives runs 1, 234 and 56, so 1*100000 +
     * 234*100 + 56 = 123456. Text without digits gives 0.
     */
    private int getPriceInCents(String text) {
        int largest = 0;
        int large = 0;
        int medium = 0;
        int small = 0;
        int value = 0;
        boolean haveDigits = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                value = value * 10 + c - '0'; // ASCII conversion
                haveDigits = true;
            } else {
                if (haveDigits) {
                    largest = large;
                    large = medium;
                    medium = small;
                    small = value;
                    value = 0;
                    haveDigits = false;
                }
            }
        }
        // Flushes the final run when the text ends in a digit.
        if (haveDigits) {
            largest = large;
            large = medium;
            medium = small;
            small = value;
        }
        largest *= 100000000; // millions
        large *= 100000; // thousands
        medium *= 100; // units
        return largest + large + medium + small; // cents as units
    }


    /**
     * Builds displayPrice from the current price, so setPrice must run first: "(X)" when there is
     * no price, "P (X)" otherwise.
     */
    public void setBuyItNowPrice(String text) {
        buyItNowPrice = StringUtils.ensureNotNull(text);
        buyItNowPriceInCents = getPriceInCents(buyItNowPrice);

        if (price.equals("")) {
            displayPrice = new StringBuffer().append('(')
                    .append(buyItNowPrice)
                    .append(')')
                    .toString();
        } else {
            displayPrice = new StringBuffer().append(price)
                    .append(" (")
                    .append(buyItNowPrice)
                    .append(')')
                    .toString();
        }
    }

    /**
     * Afterwards price is "" and priceInCents is 0, and displayPrice becomes the old price in
     * parentheses.
     */
    public void ensureBuyItNowFilled() {
        // if buy it now price is blank, move standard price over
        if (buyItNowPrice.equals("")) {
            String tmpPrice = price;
            setPrice(""); // clear off old price
            setBuyItNowPrice(tmpPrice);
        }
    }

    public void setTitle(String text) {
        title = StringUtils.ensureNotNull(text);
        lowerCaseTitle = title.toLowerCase();
    }

    /**
     * A plain substring match on lowerCaseTitle, so an argument containing capitals never matches.
     */
    public boolean titleContains(String text) {
        // the passed in string should already be .toLowerCase()d
        return lowerCaseTitle.indexOf(text) != -1;
    }

    /**
     * Builds the item page link for the item's site from id and categoryId, with the site page
     * address encoded as a parameter of another link; any site other than Australia or UK gets the
     * US form.
     */
    public String getURL() {
        // default = US
        if (ebaySite == EbaySite.AUSTRALIA) {
            return new StringBuffer()
            .append(
                 "http://www.qksrv.net/click-PUBLISHER_ID-10281274?loc=http%3A//cgi.ebay.com.au/ws/eBayISAPI.dll%3FViewItem%26item%3D")
            .append(id)
            .append("%26category%3D")
            .append(categoryId)
                    .toString();
        } else if (ebaySite == EbaySite.UK) {
            return new StringBuffer()
            .append(
                 "http://www.qksrv.net/click-PUBLISHER_ID-9479574?loc=http%3A//cgi.ebay.co.uk/ws/eBayISAPI.dll%3FViewItem%26item%3D")
            .append(id)
            .append("%26category%3D")
            .append(categoryId)
                    .toString();
        } else { // default to US
            return new StringBuffer()
            .append(
                 "http://www.qksrv.net/click-PUBLISHER_ID-5463217?loc=http%3A//cgi.ebay.com/ws/eBayISAPI.dll%3FViewItem%26item%3D")
            .append(id)
            .append("%26category%3D")
            .append(categoryId)
                    .toString();
        }
    }

    public String toString() {
        return title;
    }

    /**
     * Thumbnail address made from the fixed prefix and the item id.
     */
    public String getImageUrl() {
        return new StringBuffer().append(PICTURE_URL_PREFIX).append(id).append(".jpg").toString();
    }

    private int getPictureCompareValue() {
        if (hasPicture) {
            if (isDefaultPicture) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Picture rank always sorts ascending, and the flag only sets the direction of the title
     * tie-break; e.g. an item with its own picture against one with none gives 2 - 0 = 2.
     */
    public int compareImageTo(EbayItem item, boolean ascending) {
        int imageCompare = this.getPictureCompareValue() - item.getPictureCompareValue();
        if (imageCompare == 0) {
            if (ascending)
                return compareTitleTo(item);
            else
                return -compareTitleTo(item);
        } else {
            return imageCompare;
        }
    }

    public int compareTitleTo(EbayItem item) {
        // case-insensitive comparison via the pre-lowered titles
        return this.lowerCaseTitle.compareTo(item.lowerCaseTitle);
    }

    public int compareBidsTo(EbayItem item) {
        return this.bidsInt - item.bidsInt;
    }

    public int comparePriceTo(EbayItem item) {
        // equal prices are ordered by buy-it-now price
        double val = this.priceInCents - item.priceInCents;
        if (val == 0) {
            // e.g. two items at 500 cents with buy-it-now prices of 900 and 700 give 200, so the
            // second sorts first.
            return this.buyItNowPriceInCents - item.buyItNowPriceInCents;
        } else {
            return (int) val;
        }
    }

    public int compareEndingTimeTo(EbayItem item) {
        // compare on ending time without seconds
        return endingTimeInMinutes - item.endingTimeInMinutes;
    }

    /**
     * Compares ids as strings, so "10" sorts before "9".
     */
    public static Comparator getIDComparator() {
        return new EbayItemComparator() {
           public int compareItems(EbayItem item, EbayItem otherItem) {
              return item.id.compareTo(otherItem.id);
           }
        };
    }
    public static Comparator getPriceComparator() {
        return new EbayItemComparator() {
           public int compareItems(EbayItem item, EbayItem otherItem) {
              return item.comparePriceTo(otherItem);
           }
        };
     }
    public static Comparator getTitleComparator() {
        return new EbayItemComparator() {
           public int compareItems(EbayItem item, EbayItem otherItem) {
              return item.compareTitleTo(otherItem);
           }
        };
    }
    public static Comparator getHighBidderComparator() {
        return new EbayItemComparator() {
           public int compareItems(EbayItem item, EbayItem otherItem) {
              return item.highBidder.compareTo(otherItem.highBidder);
           }
        };
     }
    public static Comparator getSellerComparator() {
        return new EbayItemComparator() {
           public int compareItems(EbayItem item, EbayItem otherItem) {
              return item.seller.compareTo(otherItem.seller);
           }
        };
     }
    public static Comparator getBidComparator() {
        return new EbayItemComparator() {
           public int compareItems(EbayItem item, EbayItem otherItem) {
              return item.compareBidsTo(otherItem);
           }
        };
     }
    public static Comparator getTimeLeftComparator() {
        return new EbayItemComparator() {
           public int compareItems(EbayItem item, EbayItem otherItem) {
              return item.compareEndingTimeTo(otherItem);
           }
        };
    }
    /**
     * The arguments are swapped, so the most recently updated items come first.
     */
    public static Comparator getLastUpdatedComparator() {
        return new EbayItemComparator() {
           public int compareItems(EbayItem item, EbayItem otherItem) {
              return Long.compare(otherItem.lastUpdated, item.lastUpdated);
           }
        };
    }

    /**
     * True from the notification threshold down to 0 minutes left; ended items give a negative
     * value and are excluded, and so are items whose ending time is unknown.
     */
    public boolean isEndingInXMinutes() {
        int timeLeftInMins = getTimeLeftInMinutes();
        return (timeLeftInMins > -1 && timeLeftInMins <= AuctionSieveOptions.instance.minutesBeforeItemEndNotification);
    }

    /**
     * Averages bid prices per currency prefix and joins them with ", ", e.g. "$12.34, £5.00", in
     * HashMap iteration order. Items with a zero price or zero bids are left out, and if nothing
     * is left the result is "".
     */
    public static String averagePriceMultipleCurrencies(Collection items) {
        Iterator i = items.iterator();
        Map<String, Average> averagesByCurrency = new HashMap<String, Average>();
        while (i.hasNext()) {
            EbayItem item = (EbayItem) i.next();
            // Requiring bids drops listings that are buy-it-now only, whose bidsInt stays 0.
            if (item.priceInCents > 0 && item.bidsInt > 0) { // skip BINs
               Average average = averagesByCurrency.get(item.currencyPrefix);
               if (average == null) {
                  average = new Average();
                  averagesByCurrency.put(item.currencyPrefix, average);
               }
               average.add(item.priceInCents);
            }
         }
         StringBuffer buf = new StringBuffer();
         Iterator currencyIterator = averagesByCurrency.keySet().iterator();
         while (currencyIterator.hasNext()) {
             String currencyPrefix = (String)currencyIterator.next();
             Average currencyAverage = averagesByCurrency.get(currencyPrefix);
             buf.append(currencyPrefix);
             // Converts cents back to whole units before formatting with two decimals.
             buf.append(currencyInstance.format(currencyAverage.getAverage() / 100.0));
             if (currencyIterator.hasNext()) {
                 buf.append(", ");
             }
         }
        return buf.toString();
    }

    /**
     * Adapts the raw Comparator interface to typed comparisons; passing anything other than an
     * EbayItem throws ClassCastException.
     */
    private static abstract class EbayItemComparator implements Comparator {
       public int compare(Object object, Object other) {
          return compareItems((EbayItem)object, (EbayItem)other);
       }
       public abstract int compareItems(EbayItem item, EbayItem otherItem);
    }
}
