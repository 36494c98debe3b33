/*
 * Extends the new-sieve dialog with a checkbox and a list of existing sieve names, so a new sieve
 * can start with another sieve's Catch and Trash words. Each showing clears the category and name
 * inputs and reloads the names. The created sieve gets the copied words only when the box is
 * ticked and a name is picked.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StandardNewSieveDialog extends NewSieveDialog {
	JCheckBox copyCheckBox;
	JList sieveNameList;

	public StandardNewSieveDialog(JFrame parent) {
		super(parent);
		addSieveCopyPanel();
	}

	private void addSieveCopyPanel() {
		copyCheckBox = new JCheckBox("Copy Catch and Trash words from other Sieve :");
		copyCheckBox.setMnemonic(KeyEvent.VK_S);
		copyCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				sieveNameList.setEnabled(copyCheckBox.isSelected());
			}
		});
		sieveNameList = new JList();
		JScrollPane jsp = new JScrollPane(sieveNameList);
		JPanel copyWordsPanel = new JPanel(new BorderLayout());
		copyWordsPanel.add(copyCheckBox, BorderLayout.NORTH);
		copyWordsPanel.add(jsp, BorderLayout.CENTER);
		mainPanel.add(copyWordsPanel, BorderLayout.SOUTH);
	}

	/**
	 * With the box unticked, or ticked but with no name selected, the sieve from the base dialog
	 * is returned without copied words.
	 */
	protected Sieve createNewSieve() {
		Sieve sieve = super.createNewSieve();
		if (copyCheckBox.isSelected()) {
			String name = (String) sieveNameList.getSelectedValue();
			if (name != null) {
				Sieve sieveToCopyFrom = SieveList.getInstance().getSieve(name);
				sieve.copyWordLists(sieveToCopyFrom);
			}
		}
		return sieve;
	}
	
	public Sieve showAndGetNewSieve() {
		ebayCategoryEntryPanel.setCategories(new ArrayList());
		sieveNameField.setText("");
		// Reloaded before the base dialog is shown, so the list matches the sieves that exist at
		// that moment.
		populateSieveList();
		return super.showAndGetNewSieve();
	}

	private void populateSieveList() {
		ArrayList names = SieveList.getInstance().getNames();
		// With no sieves to copy from, the checkbox is greyed out.
		if (names.size() > 0) {
			copyCheckBox.setEnabled(true);
		} else {
			copyCheckBox.setEnabled(false);
		}
		sieveNameList.setListData(names.toArray(new Object[names.size()]));
		// The list follows the checkbox, which keeps its state from the previous show.
		sieveNameList.setEnabled(copyCheckBox.isSelected());
	}
}
