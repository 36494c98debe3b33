package garrara.auctionsieve;

import garrara.auctionsieve.filter.Filter;
import garrara.auctionsieve.filter.IgnoreAlreadySeenFilter;
import garrara.auctionsieve.filter.NotCategorisedFilter;
import garrara.auctionsieve.filter.TrashWordFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** The auctions of one retrieval, sorted, filtered and grouped under the sieve's catch words. */
public class AuctionResults {
    private Sieve sieve;
    /** The retrieved items, less those already seen, in the current sort. */
    private ArrayList items;
    /** Items holding a trash word, as found by the last getFilteredResults. */
    public Set trashedAuctions = new HashSet();

    /** Drops the items already seen (when that filter is on) from items itself. */
    public AuctionResults(Sieve sieve, ArrayList items, ProgressListener listener) {
        this.sieve = sieve;
        this.items = items;
        for (Iterator i = sieve.filters.iterator(); i.hasNext();) {
            Filter filter = (Filter) i.next();
            if (filter instanceof IgnoreAlreadySeenFilter && filter.isOn())
                sieve.getItemsAlreadySeen().removeAlreadySeen(items, listener);
        }
        ResultsTableModel model = AuctionSieve.ui.getFilteredResultsPanel().filteredResultsTableModel;
        resort(model.sortedColumnIndex, model.sortedAscending);
    }

    /**
     * Rows for the main table: each catch word followed by its items, then THE_REST and its items.
     * An item goes under the first catch word in its title, or, while weighting is shown, the one
     * of highest weight (ties to the one higher in the list).
     */
    public ArrayList getFilteredResults() {
        trashedAuctions = new HashSet();
        ArrayList kept = new ArrayList(items);
        boolean showCaught = true;
        boolean showRest = true;
        for (Iterator i = sieve.filters.iterator(); i.hasNext();) {
            Filter filter = (Filter) i.next();
            if (!filter.isOn())
                continue;
            if (filter instanceof TrashWordFilter)
                findTrashedAuctions();
            else if (filter instanceof NotCategorisedFilter) {
                if (((NotCategorisedFilter) filter).hasBeenCategorisedIsSelected())
                    showRest = false;
                else
                    showCaught = false;
            } else if (filter.isValid())
                filter.apply(kept);
        }
        kept.removeAll(trashedAuctions);

        ArrayList catchWords = sieve.getCatchWordDB().catchWords;
        boolean weighting = AuctionSieveOptions.instance.showWeighting;
        HashMap groups = new HashMap();
        for (Iterator i = kept.iterator(); i.hasNext();) {
            EbayItem item = (EbayItem) i.next();
            CatchWord group = CatchWord.THE_REST;
            for (Iterator j = catchWords.iterator(); j.hasNext();) {
                CatchWord catchWord = (CatchWord) j.next();
                if (item.titleContains(catchWord.word)
                        && (group == CatchWord.THE_REST || catchWord.weight.value > group.weight.value)) {
                    group = catchWord;
                    if (!weighting)
                        break;
                }
            }
            ArrayList groupItems = (ArrayList) groups.get(group);
            if (groupItems == null) {
                groupItems = new ArrayList();
                groups.put(group, groupItems);
            }
            groupItems.add(item);
        }

        ArrayList rows = new ArrayList();
        if (showCaught) {
            for (Iterator i = catchWords.iterator(); i.hasNext();)
                addGroup(rows, groups, (CatchWord) i.next());
        }
        if (showRest)
            addGroup(rows, groups, CatchWord.THE_REST);
        return rows;
    }

    private void addGroup(ArrayList rows, HashMap groups, CatchWord catchWord) {
        ArrayList groupItems = (ArrayList) groups.get(catchWord);
        if (groupItems != null) {
            rows.add(catchWord);
            rows.addAll(groupItems);
        }
    }

    private void findTrashedAuctions() {
        ArrayList trashWords = sieve.getTrashWordDB().trashWords;
        for (Iterator i = items.iterator(); i.hasNext();) {
            EbayItem item = (EbayItem) i.next();
            for (Iterator j = trashWords.iterator(); j.hasNext();) {
                if (item.titleContains((String) j.next())) {
                    trashedAuctions.add(item);
                    break;
                }
            }
        }
    }

    /** Every item whose title contains the word, in any case, trashed or filtered or not. */
    public ArrayList getWordFiltered(String word) {
        ArrayList wordItems = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            EbayItem item = (EbayItem) i.next();
            if (item.titleContains(word.toLowerCase()))
                wordItems.add(item);
        }
        return wordItems;
    }

    /** Sorts the items by a ResultsTableModel column; other columns sort by title. */
    public void resort(int modelColumn, final boolean ascending) {
        Comparator comparator;
        switch (modelColumn) {
            case ResultsTableModel.PICTURE_COLUMN_INDEX:
                comparator = new Comparator() {
                    public int compare(Object a, Object b) {
                        return ((EbayItem) a).compareImageTo((EbayItem) b, ascending);
                    }
                };
                break;
            case ResultsTableModel.PRICE_COLUMN_INDEX:
                comparator = EbayItem.getPriceComparator();
                break;
            case ResultsTableModel.BID_COLUMN_INDEX:
                comparator = EbayItem.getBidComparator();
                break;
            case ResultsTableModel.DATE_TIME_COLUMN_INDEX:
                comparator = EbayItem.getTimeLeftComparator();
                break;
            default:
                comparator = EbayItem.getTitleComparator();
        }
        if (!ascending)
            comparator = new ReverseComparator(comparator);
        Collections.sort(items, comparator);
    }
}
