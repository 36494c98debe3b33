/*
 * Saves a set of items to a tab-separated text file and loads them back. The constructor reads the
 * file at once if it exists, building each item through the EbayItem setters so that derived
 * fields such as cents, the lowercase title and the displays are recomputed. A bad line is
 * reported and skipped without stopping the load. writeOut rewrites the whole file as a version
 * line followed by one line per item, sorted by id. The column order in initialise and writeOut
 * must stay the same: fourteen fields, from id to doneFinalScrape.
 */
package garrara.auctionsieve;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EbayItemDB {
    /**
     * Public and shared: callers and writeOut use it directly, and initialise replaces it with a
     * new set on each load.
     */
    public Set ebayItemSet;
    private String filename;
    
    private static final String VERSION_LABEL = "VERSION";
    
    protected EbayItemDB(String filename) {
        this.filename = filename;
        initialise();
    }
    
    private synchronized void initialise() {
        ebayItemSet = new HashSet();
        if (new File(filename).exists()) {
            // Fourteen columns, matching field indexes 0 through 13 read below.
            TSVFile tsv = new TSVFile(filename, 14);
            String[] fields = getNextLineFields(tsv);
            while (fields != null) {
                EbayItem item = new EbayItem();
                try {
                    item.id = fields[0];
                    item.categoryId = fields[1];
                    item.setTitle(fields[2]);
                    // setPrice must come before setBuyItNowPrice, because the latter builds
                    // displayPrice from the price.
                    item.setPrice(fields[3]);
                    String buyItNowPrice = fields[4];
                    // An empty column leaves the buy-it-now fields at their defaults and
                    // displayPrice as the plain price.
                    if (buyItNowPrice.length() != 0) {
                        item.setBuyItNowPrice(buyItNowPrice);
                    }
                    // A saved "-" fails to parse, so bidsInt stays 0, matching the zero bids it
                    // stands for.
                    item.setBids(fields[5]);
                    try {
                        // A non-numeric value falls back to the unknown marker, which shows as
                        // "Unknown" and never counts as ended.
                        item.setEndingTimeInMillis(Long.parseLong(fields[6]));
                    } catch (NumberFormatException e) {
                        item.setEndingTimeInMillis(EbayItem.ENDING_TIME_UNKNOWN);
                    }
                    // Boolean.valueOf gives true only for "true", ignoring case; any other text
                    // gives false.
                    item.hasPicture = Boolean.valueOf(fields[7]).booleanValue();
                    item.isDefaultPicture = Boolean.valueOf(fields[8]).booleanValue();
                    item.highBidder = fields[9];
                    item.seller = fields[10];
                    item.ebaySite = EbaySite.get(fields[11]);
                    try {
                        item.setLastUpdated(Long.parseLong(fields[12]));
                    } catch (NumberFormatException e) {
                        item.setLastUpdated(EbayItem.LAST_UPDATED_UNKNOWN);
                    }
                    item.doneFinalScrape = Boolean.valueOf(fields[13]).booleanValue();
                    ebayItemSet.add(item);
                } catch (Throwable e) {
                    AuctionSieve.showGenericExceptionMessage(
                       "loading an item from the " + getDescription(), 
                       e, "Problem line <" + tsv.currentLineStr + ">");
                }
                fields = getNextLineFields(tsv);
            }
        }
    }

    /**
     * Keeps reading past lines that the TSV reader rejects, reporting each one, until it gets a
     * line's fields; a null from the reader is passed through and ends the loop in initialise.
     */
    private String[] getNextLineFields(TSVFile tsv) {
        boolean lineRead = false;
        String[] fields = null;
        do {
            try {
                fields = tsv.getNextLineFields();
                lineRead = true;            
            } catch (BadLineException e) {
                AuctionSieve.showGenericExceptionMessage(
                   "loading an item from the " + getDescription(), 
                   e, "Problem line <" + tsv.currentLineStr + ">");
            }            
        } while (!lineRead);
        return fields;
    }
    
    /**
     * Text placed after "the " in load error messages; empty here.
     */
    protected String getDescription() {
        return "";
    }
    
    /**
     * Synchronized like initialise, so loading and saving on the same object do not interleave.
     */
    public synchronized void writeOut() {
        BufferedWriter bufferedWriter = null;
        try {
            // open for writing
            bufferedWriter = new BufferedWriter(new FileWriter(filename));

            // Write version number
            bufferedWriter.write(VERSION_LABEL + AuctionSieve.VERSION);
            bufferedWriter.newLine();
            
            // Write items
            ArrayList dbArrayList = new ArrayList(ebayItemSet);
            // Sorting by id gives a fixed file order, which HashSet iteration order alone would
            // not.
            Collections.sort(dbArrayList, EbayItem.getIDComparator());
            Iterator it = dbArrayList.iterator();
            while (it.hasNext()) {
                EbayItem item = (EbayItem) it.next();
                StringBuffer sb = new StringBuffer();
                try {
                    appendField(sb, item.id);
                    appendField(sb, item.categoryId);
                    appendField(sb, item.title);
                    appendField(sb, item.price);
                    appendField(sb, item.buyItNowPrice);
                    // bids is saved as display text, so zero bids are written as "-".
                    appendField(sb, item.bids);
                    appendField(sb, Long.toString(item.getEndingTimeInMillis()));
                    appendField(sb, (new Boolean(item.hasPicture)).toString());
                    appendField(sb, (new Boolean(item.isDefaultPicture)).toString());
                    appendField(sb, item.highBidder);
                    appendField(sb, item.seller);
                    appendField(sb, item.ebaySite.getCountryCode());
                    appendField(sb, Long.toString(item.lastUpdated));
                    appendField(sb, ((new Boolean(item.doneFinalScrape)).toString()));
                } catch (Exception e) {
                    AuctionSieve.showGenericExceptionMessage("saving item in your watchlist", e,
                            "Problem item id <" + item.id + ">, title <" + item + ">");
                    // A failed item is skipped and the rest are still saved.
                    continue;
                }
                bufferedWriter.write(sb.toString());
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            AuctionSieve.showGenericExceptionMessage("saving your watchlist or pricehistory", e,
                    "Problem saving " + filename);
        } finally {
            // Also runs after the normal close; flushing a closed BufferedWriter throws
            // IOException, which the empty catch absorbs.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Each field is followed by a tab, so every line ends with one.
     */
    private void appendField(StringBuffer sb, String fieldvalue) {
        sb.append(fieldvalue).append('\t');
    }
}
