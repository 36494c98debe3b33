/*
 * Builds the price history view: a vertical split with a checkbox table of price-history items on
 * top and a SubsetResultsPanel below, joined through the table's highlight listener. The panel
 * registers both itself and the table model as listeners on PriceHistory.instance. The model
 * listener fills the table rows, and the panel listener keeps the item count and the shown card in
 * step. The buttons act on the ticked rows returned by the model's getCheckedItems, passing them
 * to PriceHistory or to a ViewLauncher.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class PriceHistoryPanel implements EbayItemListListener {
    JPanel myPanel;
    WatchListTableModel watchListTableModel;
    WatchListTable watchListTable;
    JLabel priceHistorySummaryLabel;

    /**
     * Card names under which tablePanel's two children are added and later shown by
     * ebayItemListChanged.
     */
    private static final String NO_ITEMS_LABEL = "NoItemsLabel";
    private static final String RESULTS_TABLE = "ResultsTable";
    JPanel tablePanel;
    CardLayout cardLayout;

    public PriceHistoryPanel() {
        JSplitPane pane = createPriceResultsPane();

        myPanel = new JPanel(new BorderLayout());
        myPanel.add(pane, BorderLayout.CENTER);
    }

    private JSplitPane createPriceResultsPane() {
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        UIUtils.setDividerSize(pane);
        // A stored location of -1 means no saved position, so the divider keeps its default place,
        // while resize weight 0.67 gives the top table two thirds of any extra height.
        int mainAndSinglewWordPaneDividerLocation = AuctionSieveOptions.instance.mainAndSinglewWordPaneDividerLocation;
        pane.setResizeWeight(0.67);
        if (mainAndSinglewWordPaneDividerLocation != -1) {
            pane.setDividerLocation(mainAndSinglewWordPaneDividerLocation);
        }

        // createAllResultsPanel must run before the highlight listener is set, because it is what
        // assigns watchListTable.
        pane.setTopComponent(createAllResultsPanel());
        SubsetResultsPanel panel = new SubsetResultsPanel();
        watchListTable.setHighlightListener(panel.highlightListener);
        pane.setBottomComponent(panel.getPanel());

        return pane;
    }

    private JPanel createAllResultsPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        watchListTableModel = new WatchListTableModel(WatchListTableModel.priceHistoryColumnNames, 1);
        // Registering the model with PriceHistory is what carries later list changes into the
        // table rows.
        PriceHistory.instance.addListener(watchListTableModel);
        watchListTable = new WatchListTable(watchListTableModel, new WatchListTableColumnModel(watchListTableModel), PriceHistory.instance);
        watchListTableModel.setJtable(watchListTable);
        JScrollPane pane = new JScrollPane(watchListTable);
        panel.setBackground(Color.white);

        JLabel label = new JLabel("Watchlist items will appear here after auctions end");
        label.setHorizontalAlignment(JLabel.CENTER);

        cardLayout = new CardLayout();
        tablePanel = new JPanel(cardLayout);
        tablePanel.add(label, NO_ITEMS_LABEL);
        tablePanel.add(pane, RESULTS_TABLE);
        // Starts on the empty label; the ebayItemListChanged call below picks the right card once
        // the current item count is known.
        cardLayout.show(tablePanel, NO_ITEMS_LABEL);
        panel.add(tablePanel, BorderLayout.CENTER);

        panel.add(createTitlePane(), BorderLayout.NORTH);

        // createTitlePane must already have run, because ebayItemListChanged writes
        // priceHistorySummaryLabel, which it creates; the direct call then sets the count and card
        // from the items already held.
        PriceHistory.instance.addListener(this);
        ebayItemListChanged(PriceHistory.instance.getEbayItems());

        // The table model is filled on a minimum-priority thread in AuctionSieve.myThreadGroup, so
        // construction returns without waiting for the rows.
        Thread thread = new Thread(AuctionSieve.myThreadGroup, new Runnable() {
            public void run() {
                watchListTableModel.ebayItemListChanged(PriceHistory.instance.getEbayItems());
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        return panel;
    }

    private JPanel createTitlePane() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createLoweredBevelBorder());

        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        priceHistorySummaryLabel = new JLabel("No items in price history");
        priceHistorySummaryLabel.setToolTipText("When an auction for a watched item finishes, it will be moved here");
        labelPanel.add(priceHistorySummaryLabel);
        leftPanel.add(labelPanel, BorderLayout.WEST);
        panel.add(leftPanel, BorderLayout.WEST);

        panel.add(createActionPane(), BorderLayout.EAST);

        return panel;
    }


    private JPanel createActionPane() {
        final JLabel numberSelectedLabel = new JLabel("0 items selected");
        // The model reports the ticked-row count and the label pluralises it, e.g. 1 gives "1 item
        // selected" and 3 gives "3 items selected".
        watchListTableModel.setCountListener(new CountListener() {
            public void updateCount(int count) {
                numberSelectedLabel.setText(count + " item" + (count == 1 ? "" : "s") + " selected");
            }
        });

        final JButton deselect = new JButton("Clear");
        deselect.setToolTipText("Untick all the checkboxes");
        deselect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                watchListTableModel.setAllCheckboxes(false);
                watchListTable.getTableHeader().repaint();
            }
        });

        final JButton view = new JButton("View");
        view.setToolTipText("View the selected items");
        view.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                ArrayList checkedItems = watchListTableModel.getCheckedItems();
                new ViewLauncher().showMultipleEbayItems(checkedItems);
            }
        });

        final JButton remove = new JButton("Remove");
        remove.setToolTipText("Remove the selected items from the watchlist");
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                ArrayList checkedItems = watchListTableModel.getCheckedItems();
                // The table is not edited here; it relies on its PriceHistory listener
                // registration to show the removal.
                PriceHistory.instance.removeEbayItems(checkedItems);
            }
        });

        final JButton refresh = new JButton("Refresh");
        refresh.setToolTipText("Refresh the selected items in the watchlist");
        refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The ticked items are read once on the button's thread and held final so the
                // background Runnable refreshes that fixed list.
                final ArrayList checkedItems = watchListTableModel.getCheckedItems();
                Thread thread = new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                    public void run() {
                        PriceHistory.instance.refreshItems(checkedItems);
                    }
                });
                thread.start();
            }
        });

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
        panel.add(numberSelectedLabel);
        panel.add(refresh);
        panel.add(remove);
        panel.add(deselect);
        panel.add(view);
        return panel;
    }

    /**
     * Runs once at construction and then as a PriceHistory listener; an empty collection shows the
     * NO_ITEMS_LABEL card, any other size shows the table, and the tooltip set in createTitlePane
     * is cleared.
     */
    public void ebayItemListChanged(Collection ebayItems) {
        priceHistorySummaryLabel.setText(ebayItems.size() + " items in your price history");
        priceHistorySummaryLabel.setToolTipText("");

        if (ebayItems.size() == 0) {
            cardLayout.show(tablePanel, NO_ITEMS_LABEL);
        } else {
            cardLayout.show(tablePanel, RESULTS_TABLE);
        }
    }

    /**
     * Refreshing a single item changes neither the count nor the card, so nothing is done here.
     */
    public void ebayItemListItemRefreshed(EbayItem ebayItem) {
    }
}
