/*
 * Tests the catch word and trash word lists through the main window. The tests cover adding words
 * from the highlighted word field, moving words between the two lists, reordering, deleting and
 * reweighting in the catch words table, the effect of weights on result order, and the
 * .catch.sieve file format. Each test starts from fresh options with weighting shown and a new
 * sieve named "Words" with no categories. catchWords and trashWords read the lists back through a
 * new Sieve built from the same file prefix, not through the open sieve.
 */
package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WordListsTest {
  Sieve sieve;
  AuctionSieveUI ui;

  @BeforeEach
  void start() throws Exception {
    freshStart().showWeighting = true;
    sieve = new Sieve("Words", new ArrayList());
    ui = openMainWindow(sieve);
  }

  private void add(String word, String button) throws Exception {
    // Sets the word on the event thread, then presses the named button.
    onEdt(() -> ui.getFilteredResultsPanel().highlightedWordPanel.highlightedWordTextField.setText(word));
    click(ui, button);
  }

  private String catchWords() {
    return new Sieve(sieve.filenamePrefix).getCatchWordDB().catchWords.toString();
  }

  private String trashWords() {
    return new Sieve(sieve.filenamePrefix).getTrashWordDB().trashWords.toString();
  }

  /**
   * Calls each key listener's keyPressed with VK_DELETE directly, skipping the event queue, so the
   * delete happens at once in the caller's thread. Callers run it inside onEdt.
   */
  private static void pressDelete(Component c) {
    for (KeyListener l : c.getKeyListeners())
      l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
  }

  @Test
  void wordFieldAddsAndMovesWordsBetweenLists() throws Exception {
    // Words are stored in lower case: "Broken" is read back as "broken", "Leica" as "leica".
    add("Leica", "Add to Catch Words");
    add("nikon", "Add to Catch Words");
    add("Broken", "Add to Trash words");
    waitFor(() -> trashWords().equals("[broken]"));
    assertEquals("[leica, nikon]", catchWords());
    // Adding a catch word that is already there shows a Message dialog and changes nothing.
    add("leica", "Add to Catch Words");
    click(window("Message"), "OK");
    // A trash word added as a catch word asks to move. No keeps the lists as they are; Yes moves
    // the word to the end of the catch list. The opposite move asks the mirror question.
    add("broken", "Add to Catch Words");
    click(window("Move from Trash to Catch?"), "No");
    add("broken", "Add to Catch Words");
    click(window("Move from Trash to Catch?"), "Yes");
    waitFor(() -> catchWords().equals("[leica, nikon, broken]") && trashWords().equals("[]"));
    add("nikon", "Add to Trash words");
    click(window("Move from Catch to Trash?"), "Yes");
    waitFor(() -> catchWords().equals("[leica, broken]") && trashWords().equals("[nikon]"));
  }

  @Test
  void catchTableReordersDeletesAndReweights() throws Exception {
    // Words go straight into the databases, so updateUI is needed before the table shows them.
    for (String w : new String[] {"leica", "nikon", "canon"})
      sieve.getCatchWordDB().addNewCatchWord(w);
    sieve.getTrashWordDB().addNewTrashWord("parts");
    onEdt(() -> {
      ui.updateUI(sieve);
      CatchWordsTable table = ui.getWordListsPanel().catchWordsJTable;
      int h = table.getRowHeight();
      // Drags from the middle of row 0 (h/2) to the middle of row 2 (5h/2), which moves "leica"
      // from first to last.
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 20, h / 2, 1, false, MouseEvent.BUTTON1));
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 20, h * 5 / 2, 1, false, MouseEvent.BUTTON1));
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 20, h * 5 / 2, 1, false, MouseEvent.BUTTON1));
    });
    assertEquals("[nikon, canon, leica]", catchWords());
    onEdt(() -> {
      CatchWordsTable table = ui.getWordListsPanel().catchWordsJTable;
      // Row 1 is now "canon", and column 2 holds its weight editor. Row 0, "nikon", is then
      // selected and deleted.
      table.editCellAt(1, 2);
      ((JComboBox) table.getEditorComponent()).setSelectedItem(Weight.allWeights[0]);
      table.setRowSelectionInterval(0, 0);
      pressDelete(table);
      // The trash word is selected first so that the Delete key on the TrashWordsList removes
      // "parts".
      ui.getWordListsPanel().selectTrashWord("parts");
      pressDelete((Component) first(ui, TrashWordsList.class));
    });
    // The file holds one "word<TAB>weight" line per word with the platform line separator. The
    // weight chosen from allWeights[0] is saved as 9, and untouched "leica" as 5.
    assertEquals("canon\t9" + System.lineSeparator() + "leica\t5" + System.lineSeparator(),
        Files.readString(new File(sieve.filenamePrefix + ".catch.sieve").toPath()));
    assertEquals("[]", trashWords());
    // a left click below the rows left after the delete starts no drag and ends none
    onEdt(() -> {
      CatchWordsTable table = ui.getWordListsPanel().catchWordsJTable;
      // Five rows down is below the two rows left, so no row is under the press.
      int y = table.getRowHeight() * 5;
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 20, y, 1, false, MouseEvent.BUTTON1));
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 20, y, 1, false, MouseEvent.BUTTON1));
    });
    assertEquals("[canon, leica]", catchWords());
  }

  @Test
  void weightsDecideTheGroupOnlyWhileShown() throws Exception {
    useStandIn();
    AuctionSieveOptions.instance.downloadAuctionImages = false;
    sieve.categories = Category.getCategories("201010");
    // Both words get the same weight, so "compact", added first, heads the results.
    sieve.getCatchWordDB().addNewCatchWord("compact");
    sieve.getCatchWordDB().addNewCatchWord("rangefinder");
    ResultsTableModel model = ui.getFilteredResultsPanel().filteredResultsTableModel;
    onEdt(() -> ui.updateUI(sieve));
    click(ui, "Get auctions!");
    waitFor(() -> model.getRowCount() > 20);
    assertEquals("compact", model.getRowAt(0).toString());
    // Raising row 1 ("rangefinder") to allWeights[3] must reorder the results by the time
    // setValueAt returns, since the asserts follow with no wait. After the change "compact" has no
    // heading row at all (-1).
    onEdt(() -> ui.getWordListsPanel().catchWordsJTable.setValueAt(Weight.allWeights[3], 1, 2));
    assertEquals("rangefinder", model.getRowAt(0).toString());
    assertEquals(-1, model.getCatchWordRow(sieve.getCatchWordDB().getKeywordFromValue("compact")));
    // With weighting hidden, refiltering must bring back the original order, "compact" first.
    AuctionSieveOptions.instance.showWeighting = false;
    onEdt(() -> ui.getFilteredResultsPanel().refilterMainResults());
    assertEquals("compact", model.getRowAt(0).toString());
  }

  @Test
  void catchWordFileFormat() throws Exception {
    // Names are lower-cased, a weight of 9 reads as "++++", and a missing weight, a non-number
    // ("x") and 0 all read as normal.
    Files.writeString(new File("w.catch.sieve").toPath(), "Leica\t9\nnikon\ncanon\tx\npentax\t0\n");
    CatchWordDB db = new CatchWordDB("w.catch.sieve");
    assertEquals("[leica, nikon, canon, pentax]", db.catchWords.toString());
    assertEquals("++++ normal normal normal", ((CatchWord) db.catchWords.get(0)).weight + " " + ((CatchWord) db.catchWords.get(1)).weight
        + " " + ((CatchWord) db.catchWords.get(2)).weight + " " + ((CatchWord) db.catchWords.get(3)).weight);
    // A missing file gives an empty list and is created on disk.
    assertTrue(new CatchWordDB("none.catch.sieve").catchWords.isEmpty());
    assertTrue(new File("none.catch.sieve").exists());
  }
}
