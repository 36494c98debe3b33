/*
 * Exposes a CatchWordDB as a table of position, word and weight, taking its first data from the
 * current sieve. Column 2 is shown only when weighting is on and is the only editable column;
 * weight edits refilter results and save at once. Move, add and remove delegate to the database
 * and fire table events so views redraw.
 */
package garrara.auctionsieve;

import javax.swing.table.AbstractTableModel;

public class CatchWordsTableModel extends AbstractTableModel
{

	private CatchWordDB catchWordDB;
	
	public static String ORDER_COLUMN_NAME = "#";
	public static String WORD_COLUMN_NAME = "Catch Word";
	public static String WEIGHT_COLUMN_NAME = "Weight";

	private String [] columnNames = { ORDER_COLUMN_NAME, WORD_COLUMN_NAME, WEIGHT_COLUMN_NAME };
	
	public CatchWordsTableModel() {
		setData(AuctionSieve.instance.currentSieve.getCatchWordDB());
	}

	public int getRowCount() {
		return catchWordDB.catchWords.size();
	}

	/**
	 * Returns 3 columns with weighting on and 2 otherwise, dropping the weight column.
	 */
	public int getColumnCount() {
		if (AuctionSieveOptions.instance.showWeighting)
			return columnNames.length;
		else
			return 2;
	}

	public boolean isCellEditable(int row, int column) {
		return column == 2;
	}
	
	public String getColumnName(int index) {
		return columnNames[index];
	}
	
	public CatchWord getCatchWord(int row) {
		return ((CatchWord)catchWordDB.catchWords.get(row));
	}

	public Object getValueAt(int row, int column) {
		switch (column) {
		case 0:
			// The order column holds no data; its renderer draws the row number.
			return null;
		case 1:
			return catchWordDB.catchWords.get(row);
		case 2:
			return ((CatchWord)catchWordDB.catchWords.get(row)).weight;
		default:
			return null;
		}
	}
	
	public void setValueAt(Object value, int row, int column) {
		if (column == 2) {
			CatchWord catchWord = (CatchWord)catchWordDB.catchWords.get(row);
			// Weights are compared by reference, so choosing the same weight again neither
			// refilters nor saves.
			if (catchWord.weight != value) {
				catchWord.weight = (Weight)value;
				AuctionSieve.ui.getFilteredResultsPanel().refilterMainResults();
				writeOut();
			}
		} else
			super.setValueAt(value, row, column);
	}
	
	/**
	 * Finds the word by identity, not equality, and returns -1 when it is not in the list.
	 */
	public int getPosition(CatchWord catchWord ) {
		for (int x=0; x < catchWordDB.catchWords.size(); x++ )
			if (catchWord == (CatchWord)catchWordDB.catchWords.get(x) )
				return x;
		return -1;
	}
	
	public synchronized void setData(CatchWordDB catchWordDB) {
		this.catchWordDB = catchWordDB;
		fireTableDataChanged();
	}
	
	public void moveWord(int fromIndex, int toIndex) {
		catchWordDB.moveWord(fromIndex, toIndex);
		// The updated range runs from the smaller to the larger index, so moving 5 to 2 redraws
		// rows 2 through 5.
		if (fromIndex < toIndex)
			fireTableRowsUpdated(fromIndex, toIndex);
		else
			fireTableRowsUpdated(toIndex, fromIndex);
	}
	
	public void writeOut() {
		catchWordDB.writeOut();
	}
	
	public void addCatchWord(String word) {
		catchWordDB.addNewCatchWord(word);
		fireTableDataChanged();
	}
	
	public void addCatchWordAbove(CatchWord w, String word) {
		catchWordDB.addNewCatchWordAbove(w, word);
		fireTableDataChanged();
	}
	
	public void removeCatchWord(CatchWord w) {
		catchWordDB.remove(w);
		fireTableDataChanged();
	}
	
}
