/*
 * Adapts a CatchWordDB's catchWords list for a Swing list, reading size and elements straight from
 * it. Each mutator first changes the database and then fires a contents-changed event so attached
 * views repaint; setData swaps in a whole new database the same way.
 */
package garrara.auctionsieve;

import javax.swing.AbstractListModel;

public class CatchWordsListModel extends AbstractListModel
{

	private CatchWordDB catchWordDB;
	
	public CatchWordsListModel(CatchWordDB catchWordDB) {
		this.catchWordDB = catchWordDB;
	}
	
	public void setData(CatchWordDB catchWordDB) {
		this.catchWordDB = catchWordDB;
		fireContentsChanged(this, 0, getSize());
	}

	public int getSize() {
		return catchWordDB.catchWords.size();
	}

	/**
	 * Any failed lookup, such as an index past the end, returns an empty string rather than
	 * throwing.
	 */
	public Object getElementAt(int index) {
		try {
			return catchWordDB.catchWords.get(index);
		} catch (Exception e) {
			return "";
		}
	}
	
	public void moveWord(int fromIndex, int toIndex) {
		catchWordDB.moveWord(fromIndex, toIndex);
		// ListDataEvent stores the smaller index first, so a move in either direction reports the
		// right range.
		fireContentsChanged(this, fromIndex, toIndex);
	}
	
	public void addCatchWord(String word) {
		catchWordDB.addNewCatchWord(word);
		fireContentsChanged(this, 0, getSize());
	}
	
	public void addCatchWordAbove(CatchWord w, String word) {
		catchWordDB.addNewCatchWordAbove(w, word);
		fireContentsChanged(this, 0, getSize());
	}
	
	public void removeCatchWord(CatchWord w) {
		catchWordDB.remove(w);
		fireContentsChanged(this, 0, getSize());
	}
}
