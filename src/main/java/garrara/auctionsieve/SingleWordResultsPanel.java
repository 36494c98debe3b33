package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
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
 * This panel displays all of the results with a particular word in their title, no matter whether
 * they appear or match in the filtered results area or not.
 *
 */
public class SingleWordResultsPanel {
    // The JPanel which is the parent to all other components here on out
    JPanel panel;

    // The table to display all results for the current word.
    ResultsTable singleWordResultsTable;

    // The word which the singleWordResultsTable is currently displaying
    String currentSingleWordResultsWord;

    // Text labels in the singleWordResults pane
    JLabel singleWordResultsLabel1;
    /**
     * Shows the selected token and its result count. singleWordResultsLabel1 shows the text in
     * front of it.
     */
    JLabel singleWordResultsLabel;

    // Used to display the number of items selected
    JLabel numberSelectedLabel;

    // The table model used by the single word results table
    ResultsTableModel singleWordResultsTableModel;

    /**
     * Create a new single word results panel
     */
    public SingleWordResultsPanel() {
        panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);
        // Because the panel is not opaque, the white background is not painted, and the results
        // pane's background image shows through.
        panel.setOpaque(false);

        JPanel singleWordResultsTitlePane = createSingleWordResultsTitlePane();
        panel.add(singleWordResultsTitlePane, BorderLayout.NORTH);

        JComponent singleWordResultsMainPane = createSingleWordResultsMainPane();
        panel.add(singleWordResultsMainPane, BorderLayout.CENTER);
    }

    /**
     * Creates the title for the single word results pane.
     */
    private JPanel createSingleWordResultsTitlePane() {
        JLabel workAreaTitleLabel = new JLabel("Temporary Work Area - ");

        singleWordResultsLabel1 = new JLabel("No word selected");
        // Change the font to plain
        Font font = singleWordResultsLabel1.getFont();
        // Font.PLAIN is 0, so the mask always gives 0. For example, BOLD (1) & 0 = 0, which clears
        // bold and italic.
        int style = font.getStyle() & Font.PLAIN;
        font = font.deriveFont(style);
        singleWordResultsLabel1.setFont(font);

        this.singleWordResultsLabel = new JLabel("");
        JPanel lhsTextPanel = new JPanel(new BorderLayout());
        JPanel lhsTextPanelCompositePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lhsTextPanelCompositePanel.add(workAreaTitleLabel);
        lhsTextPanelCompositePanel.add(singleWordResultsLabel1);
        lhsTextPanelCompositePanel.add(this.singleWordResultsLabel);

        // Add the label before the other components
        lhsTextPanel.add(lhsTextPanelCompositePanel, BorderLayout.WEST);

        // Put the text panel and the action pane side by side in two columns
        JPanel singleWordResultsTitlePane = new JPanel(new GridLayout(1, 2));
        singleWordResultsTitlePane.setBorder(BorderFactory.createLoweredBevelBorder());

        singleWordResultsTitlePane.add(lhsTextPanel);
        singleWordResultsTitlePane.add(createActionPane());

        return singleWordResultsTitlePane;
    }

    public void updateSelectedLabel() {
        // The count comes from the model, so this must be called after the checked items change.
        numberSelectedLabel.setText(singleWordResultsTableModel.getCheckedItemCount() + " items selected");
    }

    /**
     * Returns a JPanel with a label that displays number of auctions selected, and buttons
     * to add them to the watch list, clear them and view them.
     */
    private JPanel createActionPane() {
        numberSelectedLabel = new JLabel("0 items selected");

        JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Uncheck all checkboxes.
                singleWordResultsTableModel.setAllCheckboxes(false);
                singleWordResultsTable.getTableHeader().repaint();
            }
        });

        JButton viewButton = new JButton("View");
        viewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The user wants to see all the checked auctions.
                ArrayList checkedItems = singleWordResultsTableModel.getCheckedItems();
                new ViewLauncher().showMultipleEbayItems(checkedItems);
            }
        });

        JButton watchListButton = new JButton("Add to Watchlist");
        watchListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Add all the checked auctions to the watch list.
                ArrayList checkedItems = singleWordResultsTableModel.getCheckedItems();
                WatchList.instance.addEbayItems(checkedItems);
            }
        });

        // Right-aligned, with 5 px horizontal and 3 px vertical gaps between the label and
        // buttons.
        JPanel actionPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
        actionPane.add(numberSelectedLabel);
        actionPane.add(watchListButton);
        actionPane.add(clearButton);
        actionPane.add(viewButton);
        return actionPane;
    }

    /**
     * Create the main pane in the SingleWordResults panel
     */
    private JComponent createSingleWordResultsMainPane() {
        singleWordResultsTableModel = new ResultsTableModel();
        singleWordResultsTable = new SingleWordResultsTable(singleWordResultsTableModel);
        JScrollPane scrollPane = new JScrollPane(singleWordResultsTable);

        scrollPane.setOpaque(false);
        // Both the scroll pane and its viewport must be non-opaque for the background to show
        // behind the table.
        scrollPane.getViewport().setOpaque(false);

        return scrollPane;
    }

    /**
     * Update the display table with a different word.
     *
     * If the same word is being requested twice, this method just returns. This is important to minimise screen
     * flickering during mouseover handling.
     *
     * @param selectedToken The token whose results should be displayed.
     */
    public void redisplaySingleWordResults(String selectedToken) {
        // Repeating the same token changes nothing; the model is not reset.
        if (!isSameAsCurrentSingleWordResultsWord(selectedToken)) {
            // Another word is being moused over, so update screen.
            currentSingleWordResultsWord = selectedToken;

            // A null or empty token, or no auction results loaded yet, empties the table.
            if (selectedToken == null || selectedToken.length() == 0
                    || AuctionSieve.ui.auctionResults == null)  {
                // Clear the table to be empty - nothing being moused over
                singleWordResultsLabel1.setText("No word results");
                singleWordResultsLabel.setText("");
                singleWordResultsTableModel.setData(new ArrayList());


            } else {
                // Show the word that is currently being moused over in a label
                // and update the table to display its results

                // Get all the results associated with this token (unfiltered this time).
                ArrayList singleWordResults = AuctionSieve.ui.auctionResults.getWordFiltered(selectedToken);
                // Update the label at the top of this panel
                String labelText = selectedToken + " (" + singleWordResults.size() + " results)";
                singleWordResultsLabel1.setText("All results for : ");
                singleWordResultsLabel.setText(labelText);

                // Update the model to show all these results.
                singleWordResultsTableModel.setData(singleWordResults);
            }
        }
    }

    /**
     * Returns true if the given string is equivalent to the word currently displayed by this panel.
     *
     * @param string The string to be compared
     * @return boolean
     */
    private boolean isSameAsCurrentSingleWordResultsWord(String string) {
        // The == test covers two nulls or the same instance, and equals covers equal text, so a
        // null argument never calls equals.
        return string == currentSingleWordResultsWord
                || (string != null && string.equals(currentSingleWordResultsWord));
    }

        /**
     * @return Returns the panel.
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * Forces the table within this panel to be repainted.
     */
    public void repaint() {
        singleWordResultsTable.repaint();
    }
}
