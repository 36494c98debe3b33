/*
 * Wraps one SearchGetterPanel with Remove, Move Up and Move Down buttons in a single JPanel,
 * exposed as panel, which SearchOptionsDialog adds to its container. Each button calls back into
 * that dialog with this wrapper, and the dialog locates it in its list with indexOf and remove;
 * this class does not override equals, so that lookup matches this exact instance. Reading a
 * search and sorting both delegate to the inner panel.
 */
package garrara.auctionsieve;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SearchGetterPanelPlusControls implements Comparable {
	/**
	 * Created at field initialisation, before the constructor body adds it to panel.
	 */
	SearchGetterPanel searchGetterPanel = new SearchGetterPanel();
	JPanel panel;

	public SearchGetterPanelPlusControls(final SearchOptionsDialog searchOptionsDialog) {
		JButton removeButton = new JButton("Remove");
		removeButton.setMnemonic(KeyEvent.VK_R);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchOptionsDialog.removeSearchGetterPanelPlusControls(SearchGetterPanelPlusControls.this);
			}
		});
		JButton moveUpButton = new JButton("Move Up");
		moveUpButton.setMnemonic(KeyEvent.VK_V);
		moveUpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchOptionsDialog.moveSearchGetterPanelPlusControlsUp(SearchGetterPanelPlusControls.this);
			}
		});
		JButton moveDownButton = new JButton("Move Down");
		moveDownButton.setMnemonic(KeyEvent.VK_W);
		moveDownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchOptionsDialog.moveSearchGetterPanelPlusControlsDown(SearchGetterPanelPlusControls.this);
			}
		});
		// Three equal rows stack the buttons in one column.
		JPanel buttonsPanel = new JPanel(new GridLayout(3, 1));
		buttonsPanel.add(removeButton);
		buttonsPanel.add(moveUpButton);
		buttonsPanel.add(moveDownButton);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		panel = new JPanel(new GridBagLayout());
		// Both adds share constraints with gridx RELATIVE, so the buttons sit to the right of the
		// form, and both are anchored top-left.
		panel.add(searchGetterPanel, gbc);
		panel.add(buttonsPanel, gbc);
	}

	public SearchGetter getSearchGetter() {
		return searchGetterPanel.getSearchGetter();
	}

	public int compareTo(Object o) {
		SearchGetterPanelPlusControls p = (SearchGetterPanelPlusControls)o;
		return searchGetterPanel.compareTo(p.searchGetterPanel);
	}

}
