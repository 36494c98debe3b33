/*
 * Shows a CatchWordDB as a table (1-based position, word, and optionally weight) and lets the user
 * reorder words by dragging, delete them by key or popup menu, and edit weights with a combo box.
 * Every edit goes through CatchWordsTableModel, which owns the data; afterwards the table tells
 * the filtered-results panel to refilter or to highlight the affected word. Column renderers and
 * editors are reinstalled whenever the column set or look-and-feel changes, because a structure
 * change rebuilds the columns. Drag state lives in fields shared between the mouse and motion
 * listeners, so a press must come before the drags and the release it belongs to.
 */
package garrara.auctionsieve;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class CatchWordsTable extends JTable
{

	CatchWordsTableModel catchWordsTableModel;
	/**
	 * Set by a left press on a row and cleared by the matching release; motion events are ignored
	 * while it is false.
	 */
	boolean dragging;
	/**
	 * Row where the drag began, compared on release to decide whether the order must be saved.
	 */
	int startDragIndex;
	/**
	 * Row the dragged word currently occupies; it follows the word as it moves so each step moves
	 * from the right place.
	 */
	int currentDragIndex;
	JPopupMenu popupMenu;
	JMenuItem deleteMenuItem;
	/**
	 * Digit count of the row count when the order column was last sized; zero forces the next
	 * resize.
	 */
	private int lastMaxStringLength;
	
	private Color BACKGROUND_COLOR = new Color(220, 220, 255);

	public CatchWordsTable(CatchWordsTableModel catchWordsTableModel)
	{
		super(catchWordsTableModel);
		this.catchWordsTableModel = catchWordsTableModel;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setToolTipText("Click and drag to move a Catch Word up or down");
		
		// Any model change, such as adding or removing words, may change how many digits the order
		// column needs.
		catchWordsTableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				updateSortOrderColumnWidth();
			}
		});
		
		setupColumnViewsAndControllers();
		setupMouseHandling();
		setupPopupMenu();
		setupKeyHandling();
	}
	
	/**
	 * Runs from the constructor and after structure or look-and-feel changes, because newly
	 * created TableColumn objects lose their renderers and editors.
	 */
	private void setupColumnViewsAndControllers() {
		setupOrderColumnRenderer();
		setupCatchWordColumnRenderer();
		if (AuctionSieveOptions.instance.showWeighting) {
			setupWeightColumnRenderer();
			setupWeightEditor();
			setWeightColumnWidth();
		}
		// Reset so that updateSortOrderColumnWidth resizes the rebuilt order column even if the
		// digit count is unchanged.
		lastMaxStringLength = 0;
		updateSortOrderColumnWidth();
	}
	
	public void weightColumnVisibilityChanged() {
		// Firing first makes JTable rebuild its columns from the new getColumnCount, and the setup
		// that follows reattaches renderers to them.
		catchWordsTableModel.fireTableStructureChanged();
		setupColumnViewsAndControllers();
	}
	
	public void updateLookAndFeel() {
		setupColumnViewsAndControllers();
	}

	private void setupMouseHandling() {
		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				int row = rowAtPoint(evt.getPoint());
				// Popup triggers are checked on both press and release because platforms differ on
				// which event carries them; a trigger ends handling here so no drag starts.
				if (maybeDoPopup(evt))
					return;
				int buttonClicked;
				// If getButton fails, the event is treated as a left click.
				try {
					buttonClicked = evt.getButton();
				} catch (Throwable t) {
					buttonClicked = MouseEvent.BUTTON1;
				}
				if (buttonClicked == MouseEvent.BUTTON1 && row != -1) {
					AuctionSieve.ui.getWordListsPanel().clearTrashWordSelection();
					dragging = true;
					setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
					startDragIndex = row;
					currentDragIndex = startDragIndex;
				}

			}

			public void mouseReleased(MouseEvent evt) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				if (maybeDoPopup(evt))
					return;
				int buttonClicked;
				try {
					buttonClicked = evt.getButton();
				} catch (Throwable t) {
					buttonClicked = MouseEvent.BUTTON1;
				}
				// Only a release that ends a drag started by a press on a row is acted on.
				if (buttonClicked == MouseEvent.BUTTON1 && dragging) {
					dragging = false;
					// The word was moved live during the drag, so only saving and refiltering
					// remain, and only when it ended on a different row.
					if (startDragIndex != currentDragIndex) {
						// move CatchWord
						catchWordsTableModel.writeOut();
						AuctionSieve.ui.getFilteredResultsPanel().refilterMainResults();
					}
					// Highlights the word at its final row whether or not it moved, so a plain
					// click also selects it in the results.
					CatchWord catchWord = (CatchWord)getValueAt(currentDragIndex, 1);
					AuctionSieve.ui.getFilteredResultsPanel().highlightedWordPanel.setHighlightedWord(catchWord.word, true);
					AuctionSieve.ui.getFilteredResultsPanel().ensureFilteredCatchWordIsVisible(catchWord);
				}
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if (dragging) {
					// The selected row follows the pointer during a drag, so it gives the row
					// under the mouse; for example, dragging from row 3 to row 1 calls moveWord(3,
					// 1) and sets currentDragIndex to 1.
					int overRow = getSelectedRow();
					if (overRow != -1 && overRow != currentDragIndex) {
						catchWordsTableModel.moveWord(currentDragIndex, overRow);
						currentDragIndex = overRow;
					}
				}
			}
		});
		
	}
	

    /**
     * Returns true for any popup trigger, even off a row, so callers skip their own handling; on a
     * row it selects that row and names the word in the delete item before showing the menu.
     */
    final boolean maybeDoPopup(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			int row = rowAtPoint(evt.getPoint());
			if (row != -1) {
				AuctionSieve.ui.getWordListsPanel().clearTrashWordSelection();
				changeSelection(row, row, false, false);
				deleteMenuItem.setText("Delete '" + getValueAt(row, 1)+"'");
				popupMenu.show(this, evt.getX(), evt.getY());
			}
			return true;
		} else {
			return false;
		}
    }
    
    private void setupPopupMenu() {
       	popupMenu = new JPopupMenu();

        deleteMenuItem = new JMenuItem();
        deleteMenuItem.setMnemonic('D');
        deleteMenuItem.setText("Delete");
        deleteMenuItem.setToolTipText("You can also press the Delete key on your keyboard");
        deleteMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		deleteWord();
        	}
        });
        popupMenu.add(deleteMenuItem);
    }

	private void setupKeyHandling()
	{
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				int keyCode = e.getKeyCode();
				// Both Delete and Backspace remove the selected word; other keys may move the
				// selection.
				if (keyCode==KeyEvent.VK_DELETE || keyCode==KeyEvent.VK_BACK_SPACE) {
					deleteWord();
				} else {
					handleKeyUpOrDown(e.getKeyCode());
				}
			}
			
			// The highlight is also refreshed on release, after the arrow key has moved the
			// selection.
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				handleKeyUpOrDown(e.getKeyCode());
			}
		});
	}
	
	
    /**
     * Only up and down arrows act, highlighting whichever word is selected, so the results follow
     * keyboard navigation.
     */
    final void handleKeyUpOrDown(int keyCode) {
    	if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP) {
    		int row = getSelectedRow();
    		if (row != -1) {
    			CatchWord catchWord = catchWordsTableModel.getCatchWord(row);
    			AuctionSieve.ui.getFilteredResultsPanel().highlightedWordPanel.setHighlightedWord(catchWord.word, true);
    		}
    	}
    }
	
	
	private void setupOrderColumnRenderer() {
		TableColumn col = getColumn(CatchWordsTableModel.ORDER_COLUMN_NAME);
		final JLabel label = new FastJLabel();
		label.setFont(new JTextField().getFont());
		label.setForeground(Color.darkGray);
		label.setBackground(BACKGROUND_COLOR);
		col.setCellRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The model returns null for this column, so the number comes from the row index:
				// row 0 shows 1.
				label.setText(Integer.toString(row+1));
				return label;
			}
		});
	}
	
	private void setupCatchWordColumnRenderer() {
		TableColumn col = getColumn(CatchWordsTableModel.WORD_COLUMN_NAME);
		final JLabel wordLabel = new FastJLabel();
		final JLabel wordSelectedLabel = new FastJLabel();
		wordLabel.setBackground(BACKGROUND_COLOR);
		wordLabel.setBackground(getBackground());
		wordLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		wordSelectedLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		wordSelectedLabel.setBackground(BACKGROUND_COLOR);
		// Two shared labels stand for every cell, chosen by selection state, so each call only
		// resets the text.
		col.setCellRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				String s = value==null?"":value.toString();
				if (isSelected) {
					wordSelectedLabel.setText(s);
					return wordSelectedLabel;
				} else {
					wordLabel.setText(s);
					return wordLabel;
				}
			}
		});
	}
	
	
	private void setupWeightColumnRenderer() {
		
		TableColumn col = getColumn(CatchWordsTableModel.WEIGHT_COLUMN_NAME);
		
		final JLabel weightPlusLabel = new FastJLabel();
		weightPlusLabel.setForeground(Color.green);
		
		final JLabel weightMinusLabel = new FastJLabel();
		weightMinusLabel.setForeground(Color.red);
		
		final JLabel weightPlusSelectedLabel = new FastJLabel();
		weightPlusSelectedLabel.setForeground(Color.green);
		
		final JLabel weightMinusSelectedLabel = new FastJLabel();
		weightMinusSelectedLabel.setForeground(Color.red);
		
		weightPlusLabel.setBackground(Color.white);
		weightMinusLabel.setBackground(Color.white);
		weightPlusSelectedLabel.setBackground(BACKGROUND_COLOR);
		weightMinusSelectedLabel.setBackground(BACKGROUND_COLOR);
		col.setCellRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Weight w = (Weight)value;
				
				// Weights with value 5 or more show in green, lower ones in red, with separate
				// labels for selected rows.
				if (w.value >= 5) {
					if (isSelected) {
						weightPlusSelectedLabel.setText(value.toString());
						return weightPlusSelectedLabel;
					} else {
						weightPlusLabel.setText(value.toString());
						return weightPlusLabel;
					}
				} else {
					if (isSelected) {
						weightMinusSelectedLabel.setText(value.toString());
						return weightMinusSelectedLabel;
					} else {
						weightMinusLabel.setText(value.toString());
						return weightMinusLabel;
					}
				}
			}
		});
	}
	
	public void setupWeightEditor() {
		// One combo box over Weight.allWeights serves every weight cell; the override preselects
		// the cell's current weight before it is shown.
		final JComboBox box = new JComboBox(Weight.allWeights);
		final DefaultCellEditor weightEditor = new DefaultCellEditor(box) {
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				box.setSelectedItem(value);
				return box;
			}
		};
		// A single click opens the editor instead of the default double click.
		weightEditor.setClickCountToStart(1);
		getColumn(CatchWordsTableModel.WEIGHT_COLUMN_NAME).setCellEditor(weightEditor);
	}
	
	/**
	 * Sizes the order column to fit the widest number it will show, the row count; for example
	 * going from 9 to 10 rows changes the digit count from 1 to 2 and triggers a resize, while 10
	 * to 11 does not.
	 */
	public void updateSortOrderColumnWidth() {
		int rowCount = catchWordsTableModel.getRowCount();
		String str = Integer.toString(rowCount);
		int maxStringLength = str.length();
		if (maxStringLength != lastMaxStringLength) {
			lastMaxStringLength = maxStringLength;
			// update the width for this column
	        Component cellRendererComp = getCellRenderer(rowCount-1, 0).getTableCellRendererComponent(this, str, false, false, rowCount-1, 0);
	        int width = SwingUtilities.computeStringWidth(cellRendererComp.getFontMetrics(cellRendererComp.getFont()), str) + 5;
	        // Setting minimum and maximum to the same width fixes the column so it does not
	        // stretch with the table.
	        getColumnModel().getColumn(0).setMinWidth(width);
	        getColumnModel().getColumn(0).setMaxWidth(width);
		}
	}
	
	public void setWeightColumnWidth() {
        String str = "++++++";
        // Measures six plus signs with the order column's renderer and fixes the weight column,
        // index 2, to that width plus 5.
        Component cellRendererComp = getCellRenderer(0, 0).getTableCellRendererComponent(this, str, false, false, 0, 0);
        int width = SwingUtilities.computeStringWidth(cellRendererComp.getFontMetrics(cellRendererComp.getFont()), str) + 5;
        getColumnModel().getColumn(2).setMinWidth(width);
        getColumnModel().getColumn(2).setMaxWidth(width);
	}
	
	final void deleteWord() {
		if (getSelectedRow() != -1) {
			// Removal goes through the word lists panel rather than the model directly, then
			// selection is cleared and results are refiltered.
			AuctionSieve.ui.getWordListsPanel().removeCatchWord((CatchWord)getValueAt(getSelectedRow(), 1));
			clearSelection();
			AuctionSieve.ui.getFilteredResultsPanel().refilterMainResults();
		}
	}
	
}
