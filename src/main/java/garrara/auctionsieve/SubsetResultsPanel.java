/*
 * Builds a panel that searches the price history for items whose title contains a word and lists
 * them in a checkbox table, with a result count, an average price and a count of ticked items. A
 * word arrives from typing, from a highlight change or from the Find word button. redisplayResults
 * skips repeats and pushes the matching set into subsetEbayItemList, whose listeners refill the
 * table model and the count and price labels. The Autofind checkbox decides whether typing and
 * highlighting search at once or the button must be pressed, and its state is stored in the shared
 * options.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SubsetResultsPanel {
	JPanel panel;
	String currentWord;
	WatchListTableModel watchListTableModel;
	WatchListTable watchListTable;
	JLabel resultCountLabel;
	JLabel numberSelectedLabel;
	JLabel averagePriceLabel;
	private JLabel averagePriceActualLabel;

	JTextField highlightedWordTextField;
	HighlightListener highlightListener;
	private JButton findWordButton;
	public JCheckBox autoFindCheckBox;
	/**
	 * Source of the table rows; setting items here notifies both the table model and the summary
	 * labels.
	 */
	private EbayItemList subsetEbayItemList;

	public SubsetResultsPanel() {
		panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.white);
		panel.setOpaque(false);

		JPanel top = createControlAreaPanel();
		panel.add(top, BorderLayout.NORTH);

		JComponent center = createResultAreaPanel();
		panel.add(center, BorderLayout.CENTER);
		
		// Must follow createResultAreaPanel, which is where watchListTableModel is created.
		linkUpListeners();
	}
	
	private void linkUpListeners() {
		watchListTableModel.setCountListener(new CountListener() {
			public void updateCount(int count) {
				// For example, a count of 1 gives "1 item selected" and 3 gives "3 items
				// selected".
				numberSelectedLabel.setText(count+" item"+(count==1?"":"s")+" selected");
			}
		});
	}

	private JPanel createControlAreaPanel() {
		// Order matters: the Autofind checkbox comes last because selecting it at creation can
		// fire its listener, which reads the text field and the Find word button.
		createHighlightedWordTextField();
		createFindWordButton();
		createAutoFindCheckBox();
		
		JLabel priceHistoryLabel = new JLabel("Price history - ");
		resultCountLabel = new JLabel("");
		averagePriceLabel = new JLabel("Average price : ");
		averagePriceActualLabel = new JLabel("");
		Font f = averagePriceActualLabel.getFont().deriveFont(Font.BOLD|Font.ITALIC);
		averagePriceActualLabel.setFont(f);
		
		JPanel wordPanel = new JPanel(new BorderLayout());
		JPanel wordPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		wordPanel2.add(priceHistoryLabel);
		wordPanel2.add(highlightedWordTextField);
		wordPanel2.add(findWordButton);
		wordPanel2.add(autoFindCheckBox);
		wordPanel2.add(resultCountLabel);
		wordPanel2.add(averagePriceLabel);
		wordPanel2.add(averagePriceActualLabel);
		wordPanel.add(wordPanel2, BorderLayout.WEST);

		JPanel header = new JPanel(new BorderLayout());
		header.setBorder(BorderFactory.createLoweredBevelBorder());
		header.add(wordPanel, BorderLayout.CENTER);
		header.add(createCheckboxesActionPanel(), BorderLayout.EAST);
		return header;
	}

	private JPanel createCheckboxesActionPanel() {
		// package in the number selected and Clear and View buttons
		numberSelectedLabel = new JLabel("0 items selected");
		JButton clearAllButton = new JButton("Clear");
		clearAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				watchListTableModel.setAllCheckboxes(false);
				watchListTable.getTableHeader().repaint();
			}
		});
		JButton viewButton = new JButton("View");
		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ArrayList checkedEbayItems = watchListTableModel.getCheckedItems();
				new ViewLauncher().showMultipleEbayItems(checkedEbayItems);
			}
		});
	
		JPanel numberSelectedPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
		numberSelectedPanel.add(numberSelectedLabel);
		numberSelectedPanel.add(clearAllButton);
		numberSelectedPanel.add(viewButton);
		return numberSelectedPanel;
	}

	private JComponent createResultAreaPanel() {
		watchListTableModel = new WatchListTableModel(WatchListTableModel.priceHistoryColumnNames, 1);
		subsetEbayItemList = new EbayItemList();
		watchListTable = new WatchListTable(watchListTableModel, new WatchListTableColumnModel(watchListTableModel), subsetEbayItemList);
		// The model and table refer to each other; the model gets its table only after the table
		// has been built from it.
		watchListTableModel.setJtable(watchListTable);
		// Listen to the items in the list to update the result count and avg price
		subsetEbayItemList.addListener(watchListTableModel);
		subsetEbayItemList.addListener(new EbayItemListListener() {
			public void ebayItemListChanged(Collection newEbayItems) {
				// For example, 1 item shows " (1 result)" and 4 items show " (4 results)"; the
				// average is recomputed over the same collection.
				String text = newEbayItems.size()==1?" (1 result)":" ("+newEbayItems.size()+" results)";
				resultCountLabel.setText(text);
				String averagePriceText = EbayItem.averagePriceMultipleCurrencies(newEbayItems);
				averagePriceActualLabel.setText(averagePriceText);
			}
			public void ebayItemListItemRefreshed(EbayItem ebayItem) {
			}
		});
		return new JScrollPane(watchListTable);
	}

	public void redisplayResults(String word) {
		// A repeat of the current word does nothing, so a key release that leaves the text
		// unchanged does not search again.
		if (isSameAsCurrentWord(word)) return;
		currentWord = word;
		if (word == null || word.length() == 0) {
			subsetEbayItemList.setEbayItems(new HashSet());
		} else {
			Set matchingEbayItems = getMatchingPriceHistoryItems(word);
			subsetEbayItemList.setEbayItems(matchingEbayItems);
		}
	}

	private boolean isSameAsCurrentWord(String word) {
		// Identity covers two nulls or the same object, and equals covers equal text. A null
		// current word and an empty word are not the same, so the first empty search still clears
		// the list.
		return word == currentWord || (word != null && word.equals(currentWord));
	}

	/**
	 * Scans every price history item and keeps those whose title contains the word. The result is
	 * a new set, so changing it does not touch the price history's own set.
	 */
	public Set getMatchingPriceHistoryItems(String word) {
		Set priceHistoryItems = PriceHistory.instance.getEbayItems();
		Set matchingPriceHistoryItems = new HashSet();
		for (Iterator iter = priceHistoryItems.iterator(); iter.hasNext();) {
			EbayItem priceHistoryItem = (EbayItem) iter.next();
			if (priceHistoryItem.titleContains(word)) {
				matchingPriceHistoryItems.add(priceHistoryItem);
			}
		}
		return matchingPriceHistoryItems;
	}
	
	public JPanel getPanel() {
		return panel;
	}

	private void createHighlightedWordTextField() {
		highlightedWordTextField = new JTextField (25);
		highlightedWordTextField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				// keep the Find word button in step with the text
				updateFindWordButtonEnabled();
			}
		});
		highlightedWordTextField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Typed text is lowercased before searching, while a highlight change passes its
				// word unchanged.
				String text = highlightedWordTextField.getText().toLowerCase();
				redisplayResultsOnTheFly(text);
			}
		});
		highlightedWordTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		
		// show the highlighted word in the text field and search for it
		highlightListener = new HighlightListener() {
			public void highlightChanged(String newHighlight) {
				highlightedWordTextField.setText(newHighlight);
				redisplayResultsOnTheFly(newHighlight);
			}
		};
	}

	/**
	 * Searches only while Autofind is ticked; otherwise the word waits for the Find word button.
	 */
	public void redisplayResultsOnTheFly(String word) {
		if (autoFindCheckBox.isSelected()) {
			redisplayResults(word);
		}
	}
	
	private void createFindWordButton() {
		findWordButton = new JButton("Find word");
		findWordButton.setMnemonic(KeyEvent.VK_D);
		findWordButton.setToolTipText("Find all the auctions in your price history that contain the word and display them in the area below");
		findWordButton.setEnabled(false);
		findWordButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateFindWordButtonEnabled();
				redisplayResults(highlightedWordTextField.getText().toLowerCase());
				highlightedWordTextField.requestFocus();
			}
		});
	}

	/**
	 * Called on every caret move and checkbox change. With Autofind on, the button stays disabled
	 * since results already follow the text; with it off, the button is enabled only when the
	 * field has text. The checkbox state is also copied into the shared options each time.
	 */
	private void updateFindWordButtonEnabled() {
		boolean hasTextInIt = highlightedWordTextField.getText().length() > 0;
		boolean autoFind = autoFindCheckBox.isSelected();
		AuctionSieveOptions.instance.autoFind = autoFind;
		if (autoFind) {
			findWordButton.setEnabled(false);
		} else {
			findWordButton.setEnabled(hasTextInIt);
		}
	}
	
	private void createAutoFindCheckBox() {
		autoFindCheckBox = new JCheckBox("Autofind");
		autoFindCheckBox.setMnemonic(KeyEvent.VK_A);
		autoFindCheckBox.setToolTipText("Updates results instantly in the area below as you type or highlight");
		autoFindCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				updateFindWordButtonEnabled();
			}
		});
		// Fires the change listener only when the stored value differs from the checkbox's initial
		// unselected state, which is why the text field and button must already exist.
		autoFindCheckBox.setSelected(AuctionSieveOptions.instance.autoFind);
	}
}
