package garrara.auctionsieve;

import javax.swing.AbstractListModel;

public class TrashWordsListModel extends AbstractListModel {

  private TrashWordDB trashWordDB;

  public TrashWordsListModel(TrashWordDB trashWordDBToUse) {
    this.trashWordDB = trashWordDBToUse;
  }

  public synchronized void setData(TrashWordDB newTrashWords)
  {
    // The old size must be read before the database is replaced. For example, going from 5 words
    // to 3 reports indices 3 to 4 as removed.
    int oldSize = trashWordDB.trashWords.size();

    trashWordDB = newTrashWords;

    int newSize = getSize();

    if (oldSize > newSize) {
      fireIntervalRemoved(this, newSize, oldSize - 1);
    } else if (oldSize < newSize) {
      fireIntervalAdded(this, oldSize, newSize - 1);
    }
    // the contents of the remaining indices may also have changed
    if (newSize > 0)
      fireContentsChanged(this, 0, newSize - 1);
  }

  public int getSize() {
    return trashWordDB.trashWords.size();
  }


  public Object getElementAt(int index) {
    try {
      return trashWordDB.trashWords.get(index);
    } catch (Exception e) {
      // An index out of range yields "" instead of throwing.
      return "";
    }
  }

  public void addTrashWord(String word) {
    trashWordDB.addNewTrashWord(word);
    // One change event covering the whole list is fired instead of add or remove events.
    fireContentsChanged(this, 0, getSize());
  }

   public void removeTrashWord(String word) {
    trashWordDB.remove(word);
    fireContentsChanged(this, 0, getSize());
  }

}
