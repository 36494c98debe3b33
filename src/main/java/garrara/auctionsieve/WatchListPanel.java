/*
 * Builds the watchlist tab: a split pane with the watchlist table and its title bar on top and a
 * subset results panel below, which is fed by the table's highlight listener. The panel and its
 * table model both register with the watchlist. List changes therefore update the table, the item
 * count label, the tab title and the visible card, either the empty message or the table. Buttons
 * act on ticked rows and run scraping on separate threads off the event thread. At construction a
 * low-priority thread loads the table, files ended items, may start the end notifier and may
 * refresh all items.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

public class WatchListPanel implements EbayItemListListener {

    JPanel myPanel;

    WatchListTableModel watchListTableModel;
    WatchListTable watchListTable;
    JLabel watchlistSummaryLabel;

    private static final String NO_ITEMS_LABEL = "NoItemsLabel";
    private static final String RESULTS_TABLE = "ResultsTable";
    /**
     * Holds the two cards named above; ebayItemListChanged switches between them by list size.
     */
    JPanel tablePanel;
    CardLayout cardLayout;

    public WatchListPanel() {
        final JSplitPane watchlistAndResultsPane = createWatchlistResultsPane();
        myPanel = new JPanel(new BorderLayout());
        myPanel.add(watchlistAndResultsPane, BorderLayout.CENTER);
    }

    private JSplitPane createWatchlistResultsPane() {
        final JSplitPane watchlistAndResultsPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        UIUtils.setDividerSize(watchlistAndResultsPane);

        // -1 means no stored position, which leaves the split pane's default divider.
        final int loc = AuctionSieveOptions.instance.mainAndSinglewWordPaneDividerLocation;
        if (loc != -1)
            watchlistAndResultsPane.setDividerLocation(loc);
        final JPanel watchlistPanel = createAllResultsPanel();
        watchlistAndResultsPane.setTopComponent(watchlistPanel);
        final  SubsetResultsPanel subsetResultsPanel = new SubsetResultsPanel();
        // Row highlights in the watchlist table reach the lower panel through this listener.
        watchListTable.setHighlightListener(subsetResultsPanel.highlightListener);
        watchlistAndResultsPane.setBottomComponent(subsetResultsPanel.getPanel());
        return watchlistAndResultsPane;
    }

    private JPanel createAllResultsPanel() {
        final JPanel allResultsPanel = new JPanel(new BorderLayout());

        // Rows start sorted by time left.
        final int sortedColumnIndex = WatchListTableModel.TIME_LEFT_COLUMN;
        watchListTableModel = new WatchListTableModel(WatchListTableModel.watchListColumnNames, sortedColumnIndex);
        // Listen to the watchlist to update the table
        WatchList.instance.addListener(watchListTableModel);
        watchListTable = new WatchListTable(watchListTableModel, new WatchListTableColumnModel(watchListTableModel), WatchList.instance);
        watchListTableModel.setJtable(watchListTable);
        final JScrollPane scrollPane = new JScrollPane(watchListTable);
        allResultsPanel.setBackground(Color.white);
        final JLabel noItemsLabel = new JLabel("There are no items in your watchlist");
        noItemsLabel.setHorizontalAlignment(SwingConstants.CENTER);

        cardLayout = new CardLayout();
        tablePanel = new JPanel(cardLayout);
        tablePanel.add(noItemsLabel, NO_ITEMS_LABEL);
        tablePanel.add(scrollPane, RESULTS_TABLE);
        // Starts on the empty message; the call below switches to the table at once if the list
        // has items.
        cardLayout.show(tablePanel, NO_ITEMS_LABEL);
        allResultsPanel.add(tablePanel, BorderLayout.CENTER);
        // The title pane must be built before ebayItemListChanged is called below, because that
        // method writes to watchlistSummaryLabel, which is created there.
        allResultsPanel.add(createTitlePane(), BorderLayout.NORTH);
        WatchList.instance.addListener(this);
        // Brings the label and the card in line with the items already held by the watchlist.
        ebayItemListChanged(WatchList.instance.getEbayItems());

        // Fetch all the items in the background
        final Thread thread = new Thread(AuctionSieve.myThreadGroup, new Runnable() {
            public void run() {

                watchListTableModel.ebayItemListChanged(WatchList.instance.getEbayItems());
                // Check for items which have ended
                final Set endedItems = WatchList.instance.getEndedItems();
                // Items that have already ended at start are filed in the price history before any
                // refresh.
                PriceHistory.instance.addEbayItems(endedItems);

                // Set off the watchlist item completion notifier and price ranger scraper
                if (!AuctionSieveOptions.instance.doneFirstAddToWatchlist || AuctionSieveOptions.instance.notifyUserBeforeItemEnd)
                    WatchListNotifier.instance.startWatching();

                if (AuctionSieveOptions.instance.refreshWatchlistOnStartup) {
                    // Update the watches after a short delay
                    try {
                        // Waits two seconds before refreshing; an interrupt only cuts the wait
                        // short.
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e) {
                    }
                    // Passing false skips items whose final scrape is done, so ended items are not
                    // fetched again.
                    WatchList.instance.refreshItems(watchListTableModel.getAllItems(), false);
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        return allResultsPanel;

    }

    private JPanel createTitlePane() {

        final JPanel titlePane = new JPanel(new BorderLayout());
        titlePane.setBorder(BorderFactory.createLoweredBevelBorder());
        final JPanel titleLeftPane = new JPanel(new BorderLayout());
        final JPanel summaryPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        watchlistSummaryLabel = new JLabel("No items being watched");
        watchlistSummaryLabel.setToolTipText("Select some auctions from the sieve results and click 'Add to watchlist'");
        final JButton refreshAllButton = new JButton("Refresh all");
        refreshAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final Thread thread = new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                    // Scraping and any keep-going dialogs run on this new thread rather than the
                    // event thread; each click starts another thread.
                    public void run() {
                        WatchList.instance.refreshItems(watchListTableModel.getAllItems(), false);
                    }
                });
                thread.start();
            }
        });
        summaryPane.add(watchlistSummaryLabel);
        summaryPane.add(refreshAllButton);
        titleLeftPane.add(summaryPane, BorderLayout.WEST);
        titlePane.add(titleLeftPane, BorderLayout.WEST);
        titlePane.add(createActionPane(), BorderLayout.EAST);
        return titlePane;
    }

    private JPanel createActionPane() {
        final JLabel numberSelectedLabel = new JLabel("0 items selected");
        watchListTableModel.setCountListener(new CountListener() {
            public void updateCount(int count) {
                // Example: 1 gives "1 item selected", while 0 and 2 give "0 items selected" and "2
                // items selected".
                numberSelectedLabel.setText(count + " item" + (count == 1 ? "" : "s") + " selected");
            }
        });
        final JButton clearButton = new JButton("Clear");
        clearButton.setToolTipText("Untick all the checkboxes");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                watchListTableModel.setAllCheckboxes(false);
                watchListTable.getTableHeader().repaint();
            }
        });
        final JButton viewButton = new JButton("View");
        viewButton.setToolTipText("View the selected items");
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final ArrayList items = watchListTableModel.getCheckedItems();
                new ViewLauncher().showMultipleEbayItems(items);
            }
        });
        final JButton removeButton = new JButton("Remove");
        removeButton.setToolTipText("Remove the selected items from the watchlist");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final ArrayList checkedItems = watchListTableModel.getCheckedItems();
                // Removal runs on the event thread; WatchList writes the list out and fires the
                // change event, which updates this panel's label and card.
                WatchList.instance.removeEbayItems(checkedItems);
            }
        });

        final JButton refreshButton = new JButton("Refresh");
        refreshButton.setToolTipText("Refresh the selected items in the watchlist");
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The ticked rows are read on the event thread before the worker starts; true
                // forces a scrape even of items that have already had their final scrape.
                final ArrayList checkedItems = watchListTableModel.getCheckedItems();
                final Thread thread = new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                    public void run() {
                        WatchList.instance.refreshItems(checkedItems, true);
                    }
                });
                thread.start();
            }
        });

        final JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
        actionPanel.add(numberSelectedLabel);
        actionPanel.add(refreshButton);
        actionPanel.add(removeButton);
        actionPanel.add(clearButton);
        actionPanel.add(viewButton);
        return actionPanel;
    }

    public void ebayItemListChanged(Collection ebayItems) {
        watchlistSummaryLabel.setText(ebayItems.size() + " items being watched");
        watchlistSummaryLabel.setToolTipText("");
        // The tab title is set only when AuctionSieve.uiConstructed is true, since this method
        // also runs while the panel is being built; tab index 1 is the one retitled, e.g.
        // "Watchlist (3)" for three items.
        if (AuctionSieve.uiConstructed)
            AuctionSieve.ui.tabbedPane.setTitleAt(1, "Watchlist (" + ebayItems.size() + ")");
        // An empty list shows the "no items" message in place of an empty table.
        if (ebayItems.size() == 0)
            cardLayout.show(tablePanel, NO_ITEMS_LABEL);
        else
            cardLayout.show(tablePanel, RESULTS_TABLE);
    }

    /**
     * Per-item refreshes need no change here, as the summary depends only on the item count.
     */
    public void ebayItemListItemRefreshed(EbayItem ebayItem) {
    }

}
