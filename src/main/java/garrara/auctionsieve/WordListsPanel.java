/*
 * Builds a vertical split pane with the catch words on top and the trash words below, and sends
 * select, add and remove requests to whichever catch-word view is active. The flag
 * useTableForCatchWord chooses between a table and a list paired with a numbered column, and each
 * method that touches catch words branches on it, so both branches have to stay in step. The views
 * are first filled from the current sieve in AuctionSieve.instance and are later switched to
 * another sieve by setWordLists. When a catch word is added, the selected row of the filtered
 * results table decides where it goes.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class WordListsPanel {
  /**
   * Chooses the table (true) or the numbered list (false) for catch words. Nothing in this class
   * reassigns it, so while it is true the list fields below stay null.
   */
  private boolean useTableForCatchWord = true;
  /**
   * Used only in list mode: a column of 1-based positions shown to the left of the catch-word
   * list.
   */
  private JList catchWordOrderJList;

  private CatchWordsList catchWordsJList;
  private CatchWordsListModel catchWordsListModel;
  public CatchWordsTable catchWordsJTable;
  private CatchWordsTableModel catchWordsTableModel;

  private TrashWordsList trashWordsJList;
  private TrashWordsListModel trashWordsListModel;

  /**
   * Holds whichever catch-word view createCatchWordsPane built.
   */
  JScrollPane catchWordsScrollPane;

  private final JSplitPane panel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

  public WordListsPanel() {
    setupDivider();
    JPanel topPanel = createCatchWordsPane();
    panel.setTopComponent(topPanel);
    JPanel bottomPanel = createTrashWordsPane();
    panel.setBottomComponent(bottomPanel);
  }

  /**
   * A saved location of -1 means none was stored, so the split pane keeps its default placement. A
   * resize weight of 0.5 shares extra height equally between the two panes.
   */
  private void setupDivider() {
      UIUtils.setDividerSize(panel);
      int dividerLocation = AuctionSieveOptions.instance.catchAndTrashPaneDividerLocation;
      panel.setResizeWeight(0.5);
      if (dividerLocation != -1) {
        panel.setDividerLocation(dividerLocation);
      }
  }

  private JPanel createCatchWordsPane() {
    JPanel catchWordsPanel = new JPanel(new BorderLayout());
    if (useTableForCatchWord) {
      catchWordsTableModel = new CatchWordsTableModel();
      catchWordsJTable = new CatchWordsTable(catchWordsTableModel);
      catchWordsScrollPane = new JScrollPane(catchWordsJTable);
    } else {
      // Builds the labels 1..n from the same catch-word DB as the list model. For example, three
      // catch words give {1, 2, 3}, one label per list row.
      Integer[] catchWordNumbers = new Integer[AuctionSieve.instance.currentSieve.getCatchWordDB().catchWords.size()];
      for (int x=0; x<catchWordNumbers.length; x++) {
        catchWordNumbers[x] = new Integer(x+1);
      }
      catchWordOrderJList = new JList(catchWordNumbers);
      Font f = catchWordOrderJList.getFont();
      catchWordOrderJList.setFont(f.deriveFont(Font.PLAIN));
      catchWordOrderJList.setBackground(new Color(235, 235, 255));
      catchWordOrderJList.setForeground(Color.darkGray);

      catchWordsListModel = new CatchWordsListModel(AuctionSieve.instance.currentSieve.getCatchWordDB());
      catchWordsJList = new CatchWordsList(catchWordsListModel);
      JPanel catchWordsListPanel = new JPanel(new BorderLayout());
      catchWordsListPanel.add(catchWordOrderJList, BorderLayout.WEST);
      catchWordsListPanel.add(catchWordsJList, BorderLayout.CENTER);
      catchWordsScrollPane = new JScrollPane(catchWordsListPanel);
    }
    JLabel catchWordsLabel = new JLabel("Catch Words");
    // With setLabelFor below, Alt+O moves focus to the active catch-word view.
    catchWordsLabel.setDisplayedMnemonic('O');
    if (useTableForCatchWord) {
      catchWordsLabel.setLabelFor(catchWordsJTable);
    } else {
      catchWordsLabel.setLabelFor(catchWordsJList);
    }
    catchWordsPanel.add(catchWordsLabel, BorderLayout.NORTH);
    catchWordsPanel.add(catchWordsScrollPane, BorderLayout.CENTER);
    return catchWordsPanel;
  }

  private JPanel createTrashWordsPane() {
    JPanel trashWordsPanel = new JPanel(new BorderLayout());
    trashWordsListModel = new TrashWordsListModel(AuctionSieve.instance.currentSieve.getTrashWordDB());
    trashWordsJList = new TrashWordsList(trashWordsListModel);
    JLabel trashWordsLabel = new JLabel("Trash words");
    trashWordsLabel.setDisplayedMnemonic('R');
    trashWordsLabel.setLabelFor(trashWordsJList);
    JScrollPane trashWordsScrollPane = new JScrollPane(trashWordsJList);
    trashWordsPanel.add(trashWordsLabel, BorderLayout.NORTH);
    trashWordsPanel.add(trashWordsScrollPane, BorderLayout.CENTER);
    return trashWordsPanel;
  }

  /**
   * Selections are cleared before the data is swapped, so no selected index is left pointing into
   * the old sieve's words. In list mode the number column is rebuilt so its length matches the new
   * catch-word count.
   */
  public void setWordLists(Sieve s) {
    if (useTableForCatchWord) {
      catchWordsJTable.clearSelection();
      catchWordsTableModel.setData(s.getCatchWordDB());
    } else {
      Integer[] catchWordNumbers = new Integer[s.getCatchWordDB().catchWords.size()];
      for (int x=0; x<catchWordNumbers.length; x++) {
        catchWordNumbers[x] = new Integer(x+1);
      }
      catchWordOrderJList.setListData(catchWordNumbers);
      catchWordsListModel.setData(s.getCatchWordDB());
    }
    trashWordsJList.clearSelection();
    trashWordsListModel.setData(s.getTrashWordDB());
  }

  /**
   * In table mode a row of -1 means the word is not in the model, and the selection is left
   * unchanged. Otherwise ensureCatchWordIsVisible's changeSelection replaces the added selection
   * with just this row and scrolls to it. In list mode, setSelectedValue with true also scrolls.
   */
  public void selectCatchWord(CatchWord catchWord) {
    if (useTableForCatchWord) {
      int row = catchWordsTableModel.getPosition(catchWord);
      if (row != -1) {
        catchWordsJTable.addRowSelectionInterval(row, row);
        ensureCatchWordIsVisible(row);
      }
    } else {
      catchWordsJList.setSelectedValue(catchWord, true);
    }
  }

  public void selectTrashWord(String trashWord) {
    trashWordsJList.setSelectedValue(trashWord, true);
  }

  public void clearCatchWordSelection() {
    if (useTableForCatchWord) {
      catchWordsJTable.clearSelection();
    } else {
      catchWordsJList.clearSelection();
    }
  }

  public void clearTrashWordSelection() {
    trashWordsJList.clearSelection();
  }

  /**
   * If a results row is selected and its context catch word is a real one (not null and not
   * THE_REST), the new word is inserted above that catch word. In every other case it is appended
   * at the end. The word is then looked up by its text in the current sieve's catch-word DB and
   * selected, and the trash selection is cleared, so only one of the two views shows a selection.
   */
  public CatchWord addCatchWord(String word) {
    int contextRow = AuctionSieve.ui.getFilteredResultsPanel().filteredResultsTable.getSelectedRow();
    if (contextRow != -1) {
      CatchWord contextCatchWord = AuctionSieve.ui.getFilteredResultsPanel().filteredResultsTableModel.getContextCatchWord(contextRow);
      if (contextCatchWord == null || contextCatchWord == CatchWord.THE_REST) {
        // no catch word context for this row, so put it at the end.
        if (useTableForCatchWord) {
          catchWordsTableModel.addCatchWord(word);
        } else {
          catchWordsListModel.addCatchWord(word);
        }
      } else {
        if (useTableForCatchWord) {
          catchWordsTableModel.addCatchWordAbove(contextCatchWord, word);
        } else {
          catchWordsListModel.addCatchWordAbove(contextCatchWord, word);
        }
      }
    } else {
      if (useTableForCatchWord) {
        catchWordsTableModel.addCatchWord(word);
      } else {
        catchWordsListModel.addCatchWord(word);
      }
    }
    CatchWord catchWord = AuctionSieve.instance.currentSieve.getCatchWordDB().getKeywordFromValue(word);
    selectCatchWord(catchWord);
    clearTrashWordSelection();
    return catchWord;
  }

  /**
   * Selects the new trash word, clears the catch-word selection, and repaints the single-word
   * results panel so it reflects the changed trash list.
   */
  public void addTrashWord(String word) {
    trashWordsListModel.addTrashWord(word);
    trashWordsJList.setSelectedValue(word, true);
    clearCatchWordSelection();
    AuctionSieve.ui.getSingleWordResultsPanel().repaint();
  }

  /**
   * Unlike removeTrashWord, this neither changes any selection nor repaints the single-word
   * results panel.
   */
  public void removeCatchWord(CatchWord word) {
    if (useTableForCatchWord) {
      catchWordsTableModel.removeCatchWord(word);
    } else {
      catchWordsListModel.removeCatchWord(word);
    }
  }

  public void removeTrashWord(String word) {
    trashWordsListModel.removeTrashWord(word);
    AuctionSieve.ui.getSingleWordResultsPanel().repaint();
  }

  public JSplitPane getPanel() {
    return panel;
  }

  /**
   * Works in table mode only. In list mode catchWordsJTable is null. With toggle and extend both
   * false, changeSelection clears the selection, selects this row's cell in column 1, and scrolls
   * to it when autoscrolls is on.
   */
  public void ensureCatchWordIsVisible(int row) {
    catchWordsJTable.changeSelection(row, 1, false, false);
  }
}
