/*
 * Drives the main window through Swing to check how fetched auctions are grouped under catch
 * words, removed by trash words and filters, found by word search and reordered by header clicks.
 * Each test starts with freshStart, builds a sieve over three uk categories, opens the window and
 * presses the retrieval start button, so 30 listings reach the filtered results table through the
 * proxy. The helpers change widgets inside onEdt tasks and then read rows back from the table
 * model. groups() relies on each run of item rows following a CatchWord header row. Filters are
 * added through the "Add filter" dialog and are then set through their combo box, text field and
 * on/off check box.
 */
package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import garrara.auctionsieve.filter.Filter;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SievingTest {
  /**
   * Sieve under test; filterChangesAreSavedWithTheSieve and
   * ignoringAlreadySeenDropsWhatEarlierRunsGot compare it with a copy reloaded from its filename
   * prefix.
   */
  Sieve sieve;
  AuctionSieveUI ui;

  /**
   * The count of 30 confirms that the first retrieval finished before any test changes words or
   * filters.
   */
  @BeforeEach
  void getUkAuctions() throws Exception {
    freshStart();
    useStandIn();
    sieve = new Sieve("uk", Category.getCategories("uk110,uk120,uk130"));
    ui = openMainWindow(sieve);
    get();
    assertEquals(30, items().size());
  }

  @AfterEach
  void close() throws Exception {
    // Disposes the window so that the next test's freshStart and openMainWindow begin without it.
    onEdt(() -> ui.dispose());
  }

  private void get() throws Exception {
    // A new group means activeCount sees no threads from an earlier run, so the wait ends only
    // when this group has none active (20 s limit in waitFor).
    AuctionSieve.myThreadGroup = new ThreadGroup("get");
    onEdt(() -> ui.sievePanel.ebayRetrievalPanel.startButton.doClick());
    waitFor(() -> AuctionSieve.myThreadGroup.activeCount() == 0);
  }

  /**
   * Returns every row in table order, CatchWord group headers included, not only auctions.
   */
  private List<Object> rows(ResultsTableModel m) {
    List<Object> rows = new ArrayList<>();
    for (int i = 0; i < m.getRowCount(); i++)
      rows.add(m.getRowAt(i));
    return rows;
  }

  /**
   * Drops the header rows, so the sizes asserted elsewhere count auctions only.
   */
  private List<EbayItem> items() {
    return rows(ui.getFilteredResultsPanel().filteredResultsTableModel).stream().filter(r -> r instanceof EbayItem)
        .map(r -> (EbayItem) r).collect(Collectors.toList());
  }

  private String ids() {
    // Cuts the first eight characters off each id, then sorts and joins the rest with spaces, so
    // the result does not depend on the current table sort.
    return items().stream().map(i -> i.id.substring(8)).sorted().collect(Collectors.joining(" "));
  }

  /**
   * LinkedHashMap keeps groups in table order. Each item goes into the list opened by the last
   * CatchWord row, so the first row must be a header or group is still null.
   */
  private Map<String, List<EbayItem>> groups() {
    Map<String, List<EbayItem>> groups = new LinkedHashMap<>();
    List<EbayItem> group = null;
    for (Object row : rows(ui.getFilteredResultsPanel().filteredResultsTableModel))
      if (row instanceof CatchWord)
        groups.put(row.toString(), group = new ArrayList<>());
      else
        group.add((EbayItem) row);
    return groups;
  }

  /**
   * Gives strings such as "{camera=23, Not categorised=7}", which check group order and sizes in
   * one assertion.
   */
  private String sizes() {
    Map<String, Integer> sizes = new LinkedHashMap<>();
    groups().forEach((k, v) -> sizes.put(k, v.size()));
    return sizes.toString();
  }

  /**
   * Takes the first matching button in depth-first order. With no match, get(0) throws.
   */
  private static AbstractButton button(JComponent root, String text) {
    return (AbstractButton) find(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())).get(0);
  }

  /**
   * Setting the text and clicking happen in one event-thread task, so the click always reads the
   * new word.
   */
  private void word(String word, String buttonText) throws Exception {
    HighlightedWordPanel hw = ui.getFilteredResultsPanel().highlightedWordPanel;
    onEdt(() -> {
      hw.highlightedWordTextField.setText(word);
      button(hw.getPanel(), buttonText).doClick();
    });
  }

  /**
   * The new filter is expected at index "before", the end of the list. closed() waits until the
   * dialog is gone and the event queue has drained, then the size check proves one filter was
   * added.
   */
  private Filter addFilter(int index) throws Exception {
    int before = sieve.filters.size();
    click(ui, "Add filter...");
    Window w = window("Add filter");
    onEdt(() -> ((JList) first(w, JList.class)).setSelectedIndex(index));
    click(w, "Add");
    closed(w);
    assertEquals(before + 1, sieve.filters.size());
    return (Filter) sieve.filters.get(before);
  }

  /**
   * The option is a combo box index. postActionEvent fires the field's action listeners as Enter
   * would. A null value leaves the field alone for filters that use only the combo.
   */
  private void set(Filter f, int option, String value) throws Exception {
    onEdt(() -> {
      ((JComboBox) first(f.getUI(), JComboBox.class)).setSelectedIndex(option);
      if (value != null) {
        JTextField field = (JTextField) first(f.getUI(), JTextField.class);
        field.setText(value);
        field.postActionEvent();
      }
    });
  }

  /**
   * The on/off box sits in the filter UI's parent. It is clicked only when its state differs, so
   * calling turn twice with the same value changes nothing.
   */
  private void turn(Filter f, boolean on) throws Exception {
    JCheckBox box = (JCheckBox) first(f.getUI().getParent(), JCheckBox.class);
    onEdt(() -> {
      if (box.isSelected() != on)
        box.doClick();
    });
  }

  /**
   * Each filter is written as class name, isOn and its saved properties. The properties go through
   * a TreeMap so their order is stable, e.g. "BidFilter true{gle=2, value=17}; ".
   */
  private static String describe(List filters) {
    StringBuilder sb = new StringBuilder();
    for (Object o : filters) {
      Filter f = (Filter) o;
      HBProperties props = new HBProperties();
      f.save(props, "");
      sb.append(f.getClass().getSimpleName()).append(' ').append(f.isOn()).append(new TreeMap(props)).append("; ");
    }
    return sb.toString();
  }

  @Test
  void catchWordsGroupInListOrderAndByWeightWhenShown() throws Exception {
    for (String w : new String[] {"camera", "lens", "halcyon"})
      word(w, "Add to Catch Words");
    assertEquals("{camera=23, Not categorised=7}", sizes());
    CatchWordsTableModel words = (CatchWordsTableModel) ui.getWordListsPanel().catchWordsJTable.getModel();
    onEdt(() -> {
      words.setValueAt(Weight.allWeights[3], 1, 2);
      words.setValueAt(Weight.allWeights[3], 2, 2);
    });
    assertEquals("{camera=23, Not categorised=7}", sizes());
    onEdt(() -> {
      AuctionSieveOptions.instance.showWeighting = true;
      ui.getFilteredResultsPanel().refilterMainResults();
    });
    assertEquals("{camera=7, lens=14, halcyon=2, Not categorised=7}", sizes());
    // Even though its title starts with Halcyon, this auction sits under lens while lens and
    // halcyon carry the same weight.
    assertTrue(groups().get("lens").stream().anyMatch(i -> i.title.startsWith("Halcyon X4")));
    onEdt(() -> words.setValueAt(Weight.allWeights[2], 2, 2));
    assertEquals("{camera=7, lens=13, halcyon=3, Not categorised=7}", sizes());
    // The catch words file lists each word with its weight, tab-separated, in list order.
    assertEquals("camera\t5\nlens\t6\nhalcyon\t7\n", read(new File(sieve.filenamePrefix + ".catch.sieve")));
  }

  @Test
  void trashWordsRemoveAuctionsWhileTheirFilterIsOn() throws Exception {
    word("halcyon", "Add to Catch Words");
    word("boxed", "Add to Trash words");
    // Polls until the three auctions holding "boxed" have gone, leaving 27, before checking the
    // trashed list.
    waitFor(() -> items().size() == 27);
    assertEquals(3, ui.auctionResults.trashedAuctions.size());
    assertEquals("{halcyon=1, Not categorised=26}", sizes());
    // Filter 0 is the built-in trash filter. It has no "X" remove button, unlike the added
    // filters.
    Filter trash = (Filter) sieve.filters.get(0);
    assertTrue(find(trash.getUI().getParent(), c -> c instanceof AbstractButton && "X".equals(((AbstractButton) c).getText())).isEmpty());
    // Switching it off brings back all three trashed auctions: halcyon grows from 1 to 3 and the
    // total returns to 30.
    turn(trash, false);
    assertEquals("{halcyon=3, Not categorised=27}", sizes());
    turn(trash, true);
    assertEquals(27, items().size());
  }

  @Test
  void eachFilterKeepsOnlyMatchingAuctions() throws Exception {
    Filter bids = addFilter(0);
    set(bids, 0, "8");
    assertEquals("01 11 14 16 23", ids());
    set(bids, 2, "17");
    assertEquals("11 14 23", ids());
    // Typing "many" brings up a modal "Message" box. invokeLater keeps the test thread free to
    // press OK. After that the bid filter passes all 30, and the field is cleared.
    JTextField value = (JTextField) first(bids.getUI(), JTextField.class);
    SwingUtilities.invokeLater(() -> {
      value.setText("many");
      value.postActionEvent();
    });
    click(window("Message"), "OK");
    waitFor(() -> items().size() == 30);
    onEdt(() -> value.setText(""));

    Filter category = addFilter(5);
    set(category, 0, "uk11020");
    assertEquals("19 20 21 22 23", ids());
    set(bids, 0, "8");
    assertEquals("23", ids());
    turn(bids, false);
    set(category, 0, "11020");
    assertEquals("", ids());
    set(category, 1, "uk11020,uk13010");
    assertEquals(22, items().size());
    turn(category, false);

    Filter price = addFilter(1);
    set(price, 0, "110");
    assertEquals("14 16 21 23", ids());
    set(price, 2, "45.42");
    assertEquals("01", ids());
    turn(price, false);

    Filter hasBin = addFilter(2);
    // A new has-BIN filter applies at once with option 0 and keeps 9 auctions. Option 1 keeps the
    // other 21.
    assertEquals("02 07 08 10 15 17 18 25 28", ids());
    set(hasBin, 1, null);
    assertEquals(21, items().size());
    turn(hasBin, false);

    Filter bin = addFilter(3);
    set(bin, 1, "150");
    assertEquals(25, items().size());
    set(bin, 0, "150");
    assertEquals(26, items().size());
    turn(bin, false);

    word("lens", "Add to Catch Words");
    Filter categorised = addFilter(4);
    // With one catch word, option 0 of the categorised filter keeps the 14 lens auctions and
    // option 1 keeps the 16 others, 30 in all.
    assertEquals("{lens=14}", sizes());
    set(categorised, 1, null);
    assertEquals("{Not categorised=16}", sizes());
  }

  @Test
  void ignoringAlreadySeenDropsWhatEarlierRunsGot() throws Exception {
    // Filter 1 is the built-in already-seen filter. The run after it is turned on still returns
    // 30, and the next run returns none.
    Filter seen = (Filter) sieve.filters.get(1);
    turn(seen, true);
    get();
    assertEquals(30, items().size());
    get();
    assertEquals(0, items().size());
    assertEquals("New auctions : 0", ui.sievePanel.ebayRetrievalPanel.auctionCountRetrievedLabel.getText());
    // The sieve is reloaded from disk and handed to the window, so the record of seen auctions
    // must survive the reload to keep the next run empty.
    sieve = new Sieve(sieve.filenamePrefix);
    AuctionSieve.instance.setSieve(sieve);
    onEdt(() -> ui.updateUI(sieve));
    get();
    assertEquals(0, items().size());
    turn((Filter) sieve.filters.get(1), false);
    get();
    assertEquals(30, items().size());
  }

  @Test
  void filterChangesAreSavedWithTheSieve() throws Exception {
    Filter bids = addFilter(0);
    set(bids, 2, "17");
    Filter hasBin = addFilter(2);
    set(hasBin, 1, null);
    turn(hasBin, false);
    Filter category = addFilter(5);
    set(category, 0, "uk11020");
    onEdt(() -> button((JComponent) category.getUI().getParent(), "X").doClick());
    turn((Filter) sieve.filters.get(0), false);
    String saved = "TrashWordFilter false{}; IgnoreAlreadySeenFilter false{}; BidFilter true{gle=2, value=17}; "
        + "HasBINFilter false{hasHasNot=1}; ";
    assertEquals(saved, describe(sieve.filters));
    assertEquals(saved, describe(new Sieve(sieve.filenamePrefix).filters));
    // The bid filter's option 2 with 17 is still applied after the removals, giving the same ids
    // as in eachFilterKeepsOnlyMatchingAuctions.
    assertEquals("11 14 23", ids());
  }

  @Test
  void findWordShowsEveryAuctionHoldingItWithTrashedOnesMarked() throws Exception {
    word("boxed", "Add to Trash words");
    waitFor(() -> items().size() == 27);
    word("Halcyon", "Find word");
    SingleWordResultsPanel area = ui.getSingleWordResultsPanel();
    // The label shows the word in lower case, and its count includes the auctions already trashed
    // by "boxed".
    assertEquals("halcyon (3 results)", area.singleWordResultsLabel.getText());
    ResultsTable table = area.singleWordResultsTable;
    List<Object> found = rows(area.singleWordResultsTableModel);
    onEdt(() -> {
      for (int r = 0; r < found.size(); r++) {
        // Renders each title cell as the table would: trashed auctions get a tinted background and
        // a tooltip, the others white with none.
        JComponent c = (JComponent) table.prepareRenderer(table.getCellRenderer(r, ResultsTableModel.TITLE_COLUMN_INDEX), r, ResultsTableModel.TITLE_COLUMN_INDEX);
        boolean trashed = ((EbayItem) found.get(r)).titleContains("boxed");
        assertEquals(trashed ? new Color(248, 232, 232) : Color.white, c.getBackground());
        assertEquals(trashed ? "This auction has been trashed" : null, c.getToolTipText());
      }
    });

    HighlightedWordPanel hw = ui.getFilteredResultsPanel().highlightedWordPanel;
    // A key release of 'l' on the word field. Before auto find is ticked it leaves the results on
    // halcyon. After the tick the same event searches "Kestrel".
    KeyEvent typed = new KeyEvent(hw.highlightedWordTextField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_L, 'l');
    onEdt(() -> {
      hw.highlightedWordTextField.setText("Kestrel");
      hw.highlightedWordTextField.dispatchEvent(typed);
    });
    assertEquals("halcyon (3 results)", area.singleWordResultsLabel.getText());
    onEdt(() -> {
      hw.autoFindCheckBox.doClick();
      hw.highlightedWordTextField.dispatchEvent(typed);
    });
    assertEquals("kestrel (3 results)", area.singleWordResultsLabel.getText());
    ResultsTable main = ui.getFilteredResultsPanel().filteredResultsTable;
    // Finds the view row of the "Vega X7a" auction, then selects its first four title characters
    // in the cell editor. That starts a search, and the label keeps the case of the selected text.
    int row = rows(ui.getFilteredResultsPanel().filteredResultsTableModel).indexOf(
        items().stream().filter(i -> i.title.startsWith("Vega X7a")).findFirst().get());
    onEdt(() -> {
      main.editCellAt(row, ResultsTableModel.TITLE_COLUMN_INDEX);
      ((JTextField) main.getEditorComponent()).select(0, 4);
    });
    assertEquals("Vega (4 results)", area.singleWordResultsLabel.getText());
  }

  /**
   * Converts the model column to its view position in case columns were moved, then clicks 3
   * pixels inside that header cell.
   */
  private void clickHeader(ResultsTable table, int column) throws Exception {
    onEdt(() -> {
      JTableHeader h = table.getTableHeader();
      Rectangle r = h.getHeaderRect(table.convertColumnIndexToView(column));
      h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 3, r.y + 3, 1, false));
    });
  }

  @Test
  void headerClicksSortEachColumnBothWays() throws Exception {
    word("lens", "Add to Catch Words");
    ResultsTable table = ui.getFilteredResultsPanel().filteredResultsTable;
    ResultsTableModel model = ui.getFilteredResultsPanel().filteredResultsTableModel;
    // Sort key for each column. The picture key ranks no picture 0, default picture 1 and own
    // picture 2.
    Map<Integer, Function<EbayItem, Comparable>> keys = new LinkedHashMap<>();
    keys.put(ResultsTableModel.PRICE_COLUMN_INDEX, i -> i.priceInCents);
    keys.put(ResultsTableModel.BID_COLUMN_INDEX, i -> i.bidsInt);
    keys.put(ResultsTableModel.DATE_TIME_COLUMN_INDEX, i -> i.getEndingTimeInMillis());
    keys.put(ResultsTableModel.PICTURE_COLUMN_INDEX, i -> i.hasPicture ? i.isDefaultPicture ? 1 : 2 : 0);
    keys.put(ResultsTableModel.TITLE_COLUMN_INDEX, i -> i.lowerCaseTitle);
    for (Map.Entry<Integer, Function<EbayItem, Comparable>> key : keys.entrySet()) {
      // Two clicks on one header give ascending and then descending. Group sizes stay fixed, and
      // each adjacent pair inside a group must follow the key, so sorting happens within groups.
      for (boolean ascending : new boolean[] {true, false}) {
        clickHeader(table, key.getKey());
        assertEquals(key.getKey(), model.sortedColumnIndex);
        assertEquals(ascending, model.sortedAscending);
        assertEquals("{lens=14, Not categorised=16}", sizes());
        for (List<EbayItem> group : groups().values())
          for (int i = 1; i < group.size(); i++) {
            int c = key.getValue().apply(group.get(i - 1)).compareTo(key.getValue().apply(group.get(i)));
            assertTrue(ascending ? c <= 0 : c >= 0, key.getKey() + " " + ascending + " " + group);
          }
      }
    }
    // Clicking the check box header ticks all 30 auctions, and clicking again clears them.
    clickHeader(table, ResultsTableModel.CHECKBOX_COLUMN_INDEX);
    assertEquals(30, model.getCheckedItemCount());
    clickHeader(table, ResultsTableModel.CHECKBOX_COLUMN_INDEX);
    assertEquals(0, model.getCheckedItemCount());
  }
}
