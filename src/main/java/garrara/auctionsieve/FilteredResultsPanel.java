package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This panel displays the sieved results, each auction under its catch word, with the
 * highlighted word panel below them.
 */
public class FilteredResultsPanel {
    // The JPanel which is the parent to all other components here on out
    JPanel panel;

    // The word selected in a title, with the buttons to add it to the word lists
    public HighlightedWordPanel highlightedWordPanel;

    // The table of filtered results and its model
    ResultsTable filteredResultsTable;
    ResultsTableModel filteredResultsTableModel;

    // Used to display the number of items selected
    JLabel numberSelectedLabel;

    public FilteredResultsPanel() {
        panel = new JPanel(new BorderLayout());
        // Not opaque, so the results pane's background image shows through.
        panel.setOpaque(false);

        panel.add(createTitlePane(), BorderLayout.NORTH);
        panel.add(createMainPane(), BorderLayout.CENTER);

        highlightedWordPanel = new HighlightedWordPanel();
        panel.add(highlightedWordPanel.getPanel(), BorderLayout.SOUTH);
    }

    /**
     * Creates the title, with the action pane beside it.
     */
    private JPanel createTitlePane() {
        JPanel lhsTextPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lhsTextPanel.add(new JLabel("Sieve results"));

        JPanel titlePane = new JPanel(new GridLayout(1, 2));
        titlePane.setBorder(BorderFactory.createLoweredBevelBorder());
        titlePane.add(lhsTextPanel);
        titlePane.add(createActionPane());
        return titlePane;
    }

    public void updateSelectedLabel() {
        numberSelectedLabel.setText(filteredResultsTableModel.getCheckedItemCount() + " items selected");
    }

    /**
     * Returns a JPanel with a label that displays number of auctions selected, and buttons
     * to add them to the watch list, clear them and view them.
     */
    private JPanel createActionPane() {
        numberSelectedLabel = new JLabel("0 items selected");

        JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                filteredResultsTableModel.setAllCheckboxes(false);
                filteredResultsTable.getTableHeader().repaint();
            }
        });

        JButton viewButton = new JButton("View");
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ArrayList checkedItems = filteredResultsTableModel.getCheckedItems();
                new ViewLauncher().showMultipleEbayItems(checkedItems);
            }
        });

        JButton watchListButton = new JButton("Add to Watchlist");
        watchListButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ArrayList checkedItems = filteredResultsTableModel.getCheckedItems();
                WatchList.instance.addEbayItems(checkedItems);
            }
        });

        JPanel actionPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
        actionPane.add(numberSelectedLabel);
        actionPane.add(watchListButton);
        actionPane.add(clearButton);
        actionPane.add(viewButton);
        return actionPane;
    }

    /**
     * Creates the scrolling table of filtered results.
     */
    private JComponent createMainPane() {
        filteredResultsTableModel = new ResultsTableModel();
        filteredResultsTable = new ResultsTable(filteredResultsTableModel) {
            protected void setHighlightedWord(String newHighlight) {
                highlightedWordPanel.setHighlightedWord(newHighlight, false);
            }

            protected void resort(int modelCol, boolean isAscending) {
                AuctionSieve.ui.auctionResults.resort(modelCol, isAscending);
                refilterMainResults();
            }
        };
        JScrollPane scrollPane = new JScrollPane(filteredResultsTable);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        return scrollPane;
    }

    /**
     * Shows the current results again, sieved by the current words and filters. Before any
     * auctions are retrieved there is nothing to show.
     */
    public void refilterMainResults() {
        if (AuctionSieve.ui.auctionResults != null)
            filteredResultsTableModel.setData(AuctionSieve.ui.auctionResults.getFilteredResults());
    }

    /**
     * Scrolls the catch word's row into view; a catch word with no row is left alone.
     */
    public void ensureFilteredCatchWordIsVisible(CatchWord catchWord) {
        int row = filteredResultsTableModel.getCatchWordRow(catchWord);
        if (row != -1)
            filteredResultsTable.scrollRectToVisible(filteredResultsTable.getCellRect(row, 0, true));
    }

    public JPanel getPanel() {
        return panel;
    }
}
