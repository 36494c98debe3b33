package garrara.auctionsieve;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * ItemsAlreadySeen represents a list of auction item ids. It's used to remove
 * items that have already been seen from a list of results.
 */
public class ItemsAlreadySeen {
	ArrayList itemsSeenFileOrder = new ArrayList(256); // store the entries in the order in which they appeared in the file
	HashSet itemsSeen = new HashSet(256);
    String ebayItemsSeenFileName;
    /**
     * The (long) cast below matters here. 15 days is 1,296,000,000 ms, which fits an int, but 25
     * or more days would overflow one.
     */
    private static int DAYS_TO_KEEP_IDS = 15;

    public ItemsAlreadySeen(String ebayItemsSeenFileName) {
        this.ebayItemsSeenFileName = ebayItemsSeenFileName;
        loadItemsAlreadySeen();
    }

    /**
     * The file holds "#" lines carrying a time in milliseconds, each followed by the ids seen at
     * that time. A block older than DAYS_TO_KEEP_IDS is skipped. Only kept lines enter
     * itemsSeenFileOrder, so the next write removes expired blocks from the file. Ids before any
     * "#" line are always kept.
     */
    private void loadItemsAlreadySeen()
    {
        try
        {
            Date now = new Date();
            boolean dropTheNextIds = false;
            // A missing file or any bad line, such as a "#" line that is not a number, ends the
            // load silently. Only what was read before it is kept, and the next write replaces the
            // file with just that.
            BufferedReader in = new BufferedReader(new FileReader(ebayItemsSeenFileName));
            while (true)
            {
                String line = in.readLine();

                if (line == null)
                    break;
                else if (line.startsWith("#"))
                {
                    // need to check the expiry date of these entries
                    long expiry = Long.parseLong(line.substring(1)) + (long)DAYS_TO_KEEP_IDS*24*60*60*1000;
                    if (new Date(expiry).before(now))
                    {
                        dropTheNextIds = true;
                    }
                    else
                    {
                        dropTheNextIds = false;
                        // The kept "#" line is written back, so its ids keep their original time.
                        itemsSeenFileOrder.add(line);
                    }
                }
                else if (line.trim().length() == 0)
                {
                    // ignore this blank line
                }
                else if (dropTheNextIds)
                {
                    // drop ids that follow an expired control entry
                }
                else
                {
                    itemsSeen.add(line);
                    itemsSeenFileOrder.add(line);
                }
            }
            in.close();
        }
        catch (Exception e) { }
    }

    public void writeItemsAlreadySeen()
    {
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(ebayItemsSeenFileName));
            for (Iterator i = itemsSeenFileOrder.iterator(); i.hasNext();)
            {
                String line = (String)i.next();
                out.write(line);
                out.newLine();
            }
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            AuctionSieve.showGenericExceptionMessage("saving the items already seen list",
                                                     e,
                                                     "Problem saving " + ebayItemsSeenFileName);
        }
    }


	/**
	 * Removes already seen ids from results in place and records the rest under a new "#" line.
	 * That line is added even when results is empty. A repeated id within the same results keeps
	 * only its first copy. The whole file is rewritten on each call.
	 */
	public void removeAlreadySeen(ArrayList results, ProgressListener listener)
	{
        // add a control entry with today's date before the new ids
        itemsSeenFileOrder.add("#"+new Date().getTime());

        {
            int n = 0;
            for (Iterator i = results.iterator(); i.hasNext();)
            {
                EbayItem e = (EbayItem) i.next();
                if (itemsSeen.contains(e.id))
                    i.remove();
                else
                {
                    itemsSeen.add(e.id);
                    itemsSeenFileOrder.add(e.id);
                }

                ++n;
                // The listener is called with 0 after every 50 items.
                if (n%50 == 0)
                    listener.update(0);
            }
        }

        // save the new ebay items seen
        writeItemsAlreadySeen();
	}

}
