/*
 * Shows a modal OK/Cancel dialog holding one editable row per SearchGetter and returns the edited
 * searches on OK. Each row is a SearchGetterPanelPlusControls, and two structures must stay in the
 * same order: searchPanelPlusControlList and the children of searchPanelsPanel. Every add, remove,
 * move and sort changes both, then calls resizeSearchPanelsScrollingPanel and revalidates
 * mainPanel. The scroll pane shows at most visiblePanelCount rows, using a per-row height measured
 * once when the rows are first built.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class SearchOptionsDialog {

	/**
	 * showOptionDialog returns an index into this array, so "OK" at index 0 matches OK_OPTION.
	 */
	static Object[] optionNames = {"OK", "Cancel"};
	static String title = "Search Options";
	private static int searchPanelHGap = 0;
	private static int searchPanelVGap = 8;

	private JPanel mainPanel;
	private JPanel searchPanelsPanel;
	private int searchPanelWidth;
	private int searchPanelHeight;
	private JScrollPane searchPanelsScrollingPanel;
	private ArrayList searchPanelPlusControlList;
	private GridLayout searchPanelsLayout;

	/**
	 * Maximum number of rows shown before the list scrolls; being static, it is shared by every
	 * dialog.
	 */
	private static int visiblePanelCount = 2;

	private JButton sortButton;

	/**
	 * Returns null on Cancel and when the dialog is closed, since both give a choice other than 0.
	 */
	public ArrayList show(Component c, ArrayList origList) {
		JPanel panel = createUI(origList);
		int choice = JOptionPane.showOptionDialog(
			c,
			panel,
			title,
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE,
			null,
			optionNames,
			optionNames[0]
		);

		if (choice == JOptionPane.OK_OPTION) {
			return getSearchGetters();
		}
		return null;
	}

	/**
	 * Keeps the current on-screen order and drops each row whose trimmed search term is empty, so
	 * an all-blank dialog yields an empty list rather than null.
	 */
	private ArrayList getSearchGetters() {
		ArrayList sglist = new ArrayList();
		Iterator i = searchPanelPlusControlList.iterator();
		while (i.hasNext()) {
			SearchGetterPanelPlusControls sc = (SearchGetterPanelPlusControls)i.next();
			SearchGetter g = sc.getSearchGetter();
			if (g.searchTerm.trim().length() > 0)
				sglist.add(g);
		}
		return sglist;
	}

	private JPanel createUI(ArrayList origList) {
		JPanel messagePanel = createTopMessagePanel();
		// Built before createSearchPanels because the resize that method triggers sets
		// sortButton's visibility.
		JPanel bottomPanel = createBottomButtonsPanel();
		createSearchPanels(origList);
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(messagePanel, BorderLayout.NORTH);
		mainPanel.add(searchPanelsScrollingPanel, BorderLayout.CENTER);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(mainPanel, BorderLayout.NORTH);
		JButton neverSeenButton = new JButton("never seen");
		neverSeenButton.setVisible(false);
		panel.add(neverSeenButton, BorderLayout.CENTER);
		// The initial height fits visiblePanelCount rows, whatever the number of searches, plus
		// the message and button panels.
		int height = calculateSearchPanelsHeight(visiblePanelCount) +
			bottomPanel.getPreferredSize().height + messagePanel.getPreferredSize().height;
		panel.setPreferredSize(new Dimension(mainPanel.getPreferredSize().width, height));
		return panel;
	}

	private void createSearchPanels(ArrayList origList) {
		searchPanelPlusControlList = new ArrayList();
		// origList must hold at least one search, as the row height below is divided by its size.
		int cnt = origList.size();
		searchPanelsLayout = new GridLayout(cnt, 1, searchPanelHGap, searchPanelVGap);
		searchPanelsPanel = new JPanel(searchPanelsLayout);
		for (int i = 0; i < cnt; i++) {
			SearchGetterPanelPlusControls sc = addSearchGetterPanel();
			SearchGetter g = (SearchGetter)origList.get(i);
			sc.searchGetterPanel.setFields(g);
		}
		searchPanelsScrollingPanel = new JScrollPane(searchPanelsPanel,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		searchPanelsScrollingPanel.setBorder(BorderFactory.createEmptyBorder());
		// Horizontal scrolling is off, so the vertical scrollbar's width is added to let the rows
		// fit beside it.
		int vscrollbarwidth = searchPanelsScrollingPanel.getVerticalScrollBar().getMinimumSize().width;
		searchPanelWidth = searchPanelsPanel.getPreferredSize().width + vscrollbarwidth;
		// Average row height is the total preferred height minus the gaps, divided by the row
		// count: two rows totalling 300 pixels with an 8-pixel gap give (300 - 8) / 2 = 146.
		searchPanelHeight = (searchPanelsPanel.getPreferredSize().height - searchPanelVGap * (cnt - 1)) / cnt;
		resizeSearchPanelsScrollingPanel();
	}

	private JPanel createBottomButtonsPanel() {
		JButton addAnotherButton = createAddAnotherSearchButton();
		JButton sortByKeywordButton = createSortButton();
		JPanel bottomPanel = new JPanel(new BorderLayout());
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		buttonsPanel.add(addAnotherButton);
		bottomPanel.add(buttonsPanel, BorderLayout.CENTER);
		bottomPanel.add(sortByKeywordButton, BorderLayout.EAST);
		return bottomPanel;
	}

	private JButton createAddAnotherSearchButton() {
		JButton addAnotherButton = new JButton("Add another search");
		addAnotherButton.setMnemonic(KeyEvent.VK_A);
		addAnotherButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SearchGetterPanelPlusControls sc = addSearchGetterPanel();
				//copy the search info from the second to last entry.
				SearchGetterPanel sgp = sc.searchGetterPanel;
				// The new row copies every setting of the row that was last before it, except the
				// search term, which is blanked; a first row keeps its defaults.
				int cnt = searchPanelPlusControlList.size();
				if (cnt >= 2) {
					sc = (SearchGetterPanelPlusControls)searchPanelPlusControlList.get(cnt - 2);
					SearchGetter sg = sc.getSearchGetter();
					sg.searchTerm = "";
					sgp.setFields(sg);
				}
				resizeSearchPanelsScrollingPanel();
				mainPanel.revalidate();
				sgp.getFocus();

				int height = calculateSearchPanelsHeight(searchPanelPlusControlList.size());
				JViewport viewport = searchPanelsScrollingPanel.getViewport();
				// Aims at the bottom pixel of the whole stack so the new row scrolls into view:
				// three 146-pixel rows give 3 × 146 + 2 × 8 = 454, a rectangle at y 453.
				viewport.scrollRectToVisible(new Rectangle(0, height - 1, 1, 1));
			}
		});
		return addAnotherButton;
	}

	private JButton createSortButton() {
		sortButton = new JButton("Sort by keyword");
		sortButton.setMnemonic(KeyEvent.VK_T);
		sortButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sorting uses compareTo, which compares the search term text, and
				// Collections.sort is stable, so equal terms keep their order; the container's
				// children are then rebuilt to match the list.
				Collections.sort(searchPanelPlusControlList);
				searchPanelsPanel.removeAll();
				Iterator i = searchPanelPlusControlList.iterator();
				while (i.hasNext()) {
					SearchGetterPanelPlusControls sc = (SearchGetterPanelPlusControls)i.next();
					searchPanelsPanel.add(sc.panel);
				}
				resizeSearchPanelsScrollingPanel();
				mainPanel.revalidate();
			}
		});
		return sortButton;
	}

	private JPanel createTopMessagePanel() {
		JLabel l1 = new JLabel("A sieve can get auctions from multiple eBay searches.");
		JLabel l2 = new JLabel("Results will be combined and any duplicates consolidated.");
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.add(l1);
		p.add(l2);
		return p;
	}

	private SearchGetterPanelPlusControls addSearchGetterPanel() {
		SearchGetterPanelPlusControls sc = new SearchGetterPanelPlusControls(this);
		searchPanelsPanel.add(sc.panel);
		searchPanelPlusControlList.add(sc);
		return sc;
	}

	private void resizeSearchPanelsScrollingPanel() {
		int cnt = searchPanelPlusControlList.size();
		// change the number of rows for the layout
		searchPanelsLayout.setRows(cnt);
		int visibleCount = cnt;
		// Only when rows exceed visiblePanelCount does the list scroll and the sort button appear.
		if (visibleCount > visiblePanelCount) {
			visibleCount = visiblePanelCount;
			sortButton.setVisible(true);
		} else
			sortButton.setVisible(false);

		int height = calculateSearchPanelsHeight(visibleCount);

		searchPanelsScrollingPanel.setPreferredSize(new Dimension(searchPanelWidth, height));
	}

	private int calculateSearchPanelsHeight(int visibleCount) {
		// n rows plus n - 1 gaps, e.g. 2 × 146 + 8 = 300.
		return (searchPanelHeight * visibleCount) + (searchPanelVGap * (visibleCount - 1));
	}

	public void removeSearchGetterPanelPlusControls(SearchGetterPanelPlusControls sc) {
		searchPanelsPanel.remove(sc.panel);
		searchPanelPlusControlList.remove(sc);
		resizeSearchPanelsScrollingPanel();
		mainPanel.revalidate();
	}

	public void moveSearchGetterPanelPlusControlsUp(SearchGetterPanelPlusControls sc) {
		//swap this item with the previous item
		int index = searchPanelPlusControlList.indexOf(sc);
		// The first row cannot move up.
		if (index > 0) {
			moveSearchGetterPanel(index, index - 1);
			scrollSearchPanels(true);
			mainPanel.revalidate();
		}
	}

	public void moveSearchGetterPanelPlusControlsDown(SearchGetterPanelPlusControls sc) {
		//swap with the next item
		int index = searchPanelPlusControlList.indexOf(sc);
		// The last row cannot move down.
		if (index < searchPanelPlusControlList.size() - 1) {
			moveSearchGetterPanel(index, index + 1);
			scrollSearchPanels(false);
			mainPanel.revalidate();
		}
	}

	/**
	 * Moves one entry at the same indices in both the list and the container, which is correct
	 * only while their orders match.
	 */
	private void moveSearchGetterPanel(int index, int newIndex) {
		SearchGetterPanelPlusControls sc = (SearchGetterPanelPlusControls)searchPanelPlusControlList.remove(index);
		searchPanelPlusControlList.add(newIndex, sc);
		searchPanelsPanel.remove(index);
		searchPanelsPanel.add(sc.panel, newIndex);
	}

	private void scrollSearchPanels(boolean up) {
		JViewport viewport = searchPanelsScrollingPanel.getViewport();
		Point p = viewport.getViewPosition();
		// Scrolls by one row pitch in the direction of the move so the moved row stays in view.
		int panelHeight = searchPanelHeight + searchPanelVGap;
		if (up) {
			p.y -= panelHeight;
			if (p.y < 0)
				p.y = 0;
		} else {
			p.y += panelHeight;
			// don't scroll past the last visible page of panels
			int maxY = viewport.getView().getHeight() -
				(searchPanelHeight * visiblePanelCount + searchPanelVGap * (visiblePanelCount - 1));
			if (p.y > maxY)
				p.y = maxY;
		}
		viewport.setViewPosition(p);
	}

}
