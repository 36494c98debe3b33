/*
 * Renders and re-sorts a results table that shows the auctions matching a single word. Each cell
 * is tinted by whether its auction is in the trashed set. Sorting goes through the shared auction
 * results, after which the word filter is applied again to refill the model.
 */
package garrara.auctionsieve;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

public class SingleWordResultsTable extends ResultsTable {
	static final Color normalBackgroundColor = Color.white;
	final Color trashBackgroundColor = new Color(248,232,232);

	public SingleWordResultsTable(ResultsTableModel resultsTableModel) {
		super(resultsTableModel);
	}
	
	protected void setHighlightedWord(String newHighlight) {
		AuctionSieve.ui.getFilteredResultsPanel()
			.highlightedWordPanel.setHighlightedWordFromSingleWordTable(newHighlight);
	}

	/**
	 * The renderer component is reused for other cells, so every branch sets the background, and
	 * also the foreground outside the View column and the Title tooltip. Without that, a trashed
	 * row's colour or tooltip would carry over into a normal row.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
		JComponent c = (JComponent)super.prepareRenderer(renderer, rowIndex, vColIndex);
		ResultsTableModel rtm = (ResultsTableModel)getModel();
		
		Object ebayItem = rtm.getRowAt(rowIndex);
		int modelCol = convertColumnIndexToModel(vColIndex);
		boolean isTrashed = AuctionSieve.ui.auctionResults.trashedAuctions.contains(ebayItem);

		if (isTrashed) {
			// every column except the picture gets the trash background
			if (modelCol == ResultsTableModel.PICTURE_COLUMN_INDEX) { 
				c.setBackground(normalBackgroundColor);
			} else {
				c.setBackground(trashBackgroundColor);  
				// The View column keeps whatever foreground the renderer gave it, trashed or not.
				if (modelCol != ResultsTableModel.VIEW_COLUMN_INDEX) c.setForeground(Color.black);
			}
			
			if (modelCol == ResultsTableModel.TITLE_COLUMN_INDEX) {
				c.setToolTipText("This auction has been trashed");
			}
		} else {
			c.setBackground(normalBackgroundColor);		
			if (modelCol != ResultsTableModel.VIEW_COLUMN_INDEX) c.setForeground(Color.black);
			if (modelCol == ResultsTableModel.TITLE_COLUMN_INDEX) { 
				c.setToolTipText(null);
			} 
		}

		return c;
	}
	
	/**
	 * Sorting changes the order of the shared results, so the table is refilled from a fresh word
	 * filter. When no word is shown, the model keeps its current rows.
	 */
	protected void resort(int modelCol, boolean isAscending) {
		AuctionSieve.ui.auctionResults.resort(modelCol, isAscending);
		SingleWordResultsPanel singleWordResultsPanel = AuctionSieve.ui.getSingleWordResultsPanel();
		String word = singleWordResultsPanel.currentSingleWordResultsWord;
		if (word != null && word.length() > 0) {
			ArrayList ebayItems = AuctionSieve.ui.auctionResults.getWordFiltered(word);
			resultsTableModel.setData(ebayItems);
		}
	}
}
