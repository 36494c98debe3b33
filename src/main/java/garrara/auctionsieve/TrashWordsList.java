/*
 * Shows the trash words from its model as a list whose selection drives the results panel.
 * Selecting a word clears any catch word selection and highlights that word in the filtered
 * results. Pressing Delete or Backspace, or choosing the popup menu item, removes the selected
 * word through the word lists panel and refilters the main results. Mouse presses select the cell
 * under the pointer before the popup check. A custom renderer draws a coloured border around the
 * focused cell.
 */
package garrara.auctionsieve;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TrashWordsList extends JList {

  JPopupMenu popupMenu;
  JMenuItem deleteMenuItem;
  /**
   * Border colour for the focused cell; the background colour below is used for selected cells.
   */
  Color trashBorderColor = new Color(255, 128, 128);
  Color trashBackgroundColor = new Color(248, 210, 210);
  private DefaultListCellRenderer listCellRenderer;

  public TrashWordsList(TrashWordsListModel model) {
    super(model);
    setupSelectionHandling();
    setupDeletionHandling();
    setupClickHandling();

    // configure the appearance of the list

    // set selected items' background colour
    setSelectionBackground(trashBackgroundColor);

    // rollover text
    setToolTipText("Click to see auctions removed by a Trash word");

    // right click menu
    popupMenu = new JPopupMenu();

    deleteMenuItem = new JMenuItem("Delete");
    deleteMenuItem.setMnemonic(KeyEvent.VK_D);
    deleteMenuItem.setToolTipText("You can also press the Delete key on your keyboard");
    deleteMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        deleteWord();
      }
    });
    popupMenu.add(deleteMenuItem);

    // One border object shared by every rendered cell.
    final Border border = BorderFactory.createLineBorder(trashBorderColor);

    // draws a coloured border around the focused cell
    listCellRenderer = new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value,
                                                    int index, boolean isSelected,
                                                    boolean cellHasFocus)
      {
        // The superclass call sets its own border each time, so only the focused cell gets the
        // coloured border and other cells keep the default.
        if (cellHasFocus)
        {
          JComponent c = (JComponent) super.getListCellRendererComponent(
              list, value, index, isSelected, cellHasFocus);
          c.setBorder(border);
          return c;
        }
        else
          return super.getListCellRendererComponent(
              list, value, index, isSelected, cellHasFocus);
      }
    };

  }

  private void setupSelectionHandling() {
    // highlight results when list selections are made
    addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Clearing the selection, as deleteWord does, also fires this listener; this check skips
        // that case.
        if (!isSelectionEmpty()) {
          AuctionSieve.ui.getWordListsPanel().clearCatchWordSelection();
          // make sure the element is visible
          ensureIndexIsVisible(getSelectedIndex());
          String word = getSelectedValue().toString();
          AuctionSieve.ui.getFilteredResultsPanel().highlightedWordPanel.setHighlightedWord(word, true);
        }
      }
    });
  }

  private void setupDeletionHandling() {
    // handle deletion with either the Delete or the Backspace key
    this.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        int keyCode = evt.getKeyCode();
        if (keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE) {
          deleteWord();
        }
      }
    });

  }

  final void deleteWord() {
    if (!isSelectionEmpty()) {
      AuctionSieve.ui.getWordListsPanel().removeTrashWord((String)getSelectedValue());
      // Clearing afterwards keeps the selection from staying on the index the removed word
      // occupied.
      clearSelection();
      AuctionSieve.ui.getFilteredResultsPanel().refilterMainResults();
    }
  }

  private void setupClickHandling() {
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        // locationToIndex returns the closest cell, so a press below the last word selects the
        // last word.
        int index = locationToIndex(me.getPoint());
        // select the item under the pointer before any popup menu is shown
        setSelectedIndex(index);
        // Popup triggers arrive on press on some platforms and on release on others, so both
        // handlers check.
        maybeDoPopup(me);
      }

      public void mouseReleased(MouseEvent me) {
        maybeDoPopup(me);

        // display results
        final Object selectedValue = getSelectedValue();
        if (selectedValue != null) {
          String word = selectedValue.toString();
          AuctionSieve.ui.getFilteredResultsPanel().highlightedWordPanel.setHighlightedWord(word, true);
        }
      }
    });

  }

  final void maybeDoPopup(MouseEvent me) {
    if (me.isPopupTrigger()) {
      int index = locationToIndex(me.getPoint());
      setSelectedIndex(index);

      // Names the word in the menu item, for example "Delete 'broken'".
      deleteMenuItem.setText("Delete '" + getSelectedValue() + '\'');
      popupMenu.show(this, me.getX(), me.getY());
    }
  }

  /**
   * The list draws cells with whatever this getter returns, so it always uses the focused-border
   * renderer built in the constructor, whatever setCellRenderer was given.
   */
  public ListCellRenderer getCellRenderer() {
    return listCellRenderer;
  }
}
