package garrara.auctionsieve;

import javax.swing.JList;

/**
 * Catch Words as a plain list, for WordListsPanel when it is not using the table.
 */
public class CatchWordsList extends JList
{
	public CatchWordsList(CatchWordsListModel model) {
		super(model);
	}
}
