/*
 * Builds the Swing form for one eBay search and converts between its widgets and a SearchGetter.
 * The constructor stacks six row panels. Each row is built by a create method that also assigns
 * the widget fields it owns, so every field is set once construction returns. getSearchGetter
 * reads the widgets into a new SearchGetter, and setFields writes one back. The category id field
 * and its Choose button caption are kept in step by alterChooseButton, which runs after each key
 * release and after a category is picked.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SearchGetterPanel extends JPanel implements Comparable {

	private JTextField searchTermTextField;
	private JComboBox searchTermTypeComboBox;
	private JCheckBox includeDescriptionCheckBox;
	private JCheckBox onlyPayPalCheckBox;
	private JCheckBox onlyBINCheckBox;
	private JCheckBox quantityGreaterThanOneCheckBox;
	private JCheckBox onlySearchInCategoriesCheckBox;
	private JTextField minPriceTextField;
	private JTextField maxPriceTextField;
	private JTextField catIdField;

	private JButton chooseCategoryButton;
	private JTextField excludeWordsTextField;

	private JComboBox ebaySiteComboBox;

	private JCheckBox locatedInCheckBox;

	private JComboBox locatedInComboBox;

	/**
	 * One left-aligned FlowLayout with no horizontal gap and a 1-pixel vertical gap, shared by
	 * every flow row of every panel of this class.
	 */
	private static FlowLayout FLOW_LAYOUT_LEFT = new FlowLayout(FlowLayout.LEFT, 0, 1);

	public SearchGetterPanel() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// Column 0 is fixed while gridy stays RELATIVE, so each add below lands in a new row under
		// the previous one.
		gbc.gridx = 0;
		Insets noInsets = new Insets(0, 0, 0, 0);
		Insets leftInset = new Insets(0, 5, 0, 0);
		// Only the first and last rows get the 5-pixel left indent; insets are switched between
		// adds for that reason.
		gbc.insets = leftInset;
		add(createSearchTermAndExcludePanel(), gbc);
		gbc.insets = noInsets;
		// Rows two to four stretch to the full width, which lets the location row push its site
		// chooser to the right edge; fill goes back to NONE for the last two rows.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(createSearchInDescriptionPanel(), gbc);
		add(createLocationPanel(), gbc);
		add(createCatIdPanel(), gbc);
		gbc.fill = GridBagConstraints.NONE;
		add(createFifthLinePanel(), gbc);
		gbc.insets = leftInset;
		add(createSixthLinePanel(), gbc);
		setBorder(BorderFactory.createEtchedBorder());
	}

	private JPanel createSearchTermAndExcludePanel() {
		searchTermTextField = new JTextField("", 20);
		searchTermTextField.setToolTipText("Can be a complex eBay search term");
		JLabel searchTermLabel = new JLabel("Search term : ");
		searchTermLabel.setDisplayedMnemonic(KeyEvent.VK_S);
		//set the label to be for the text field so that its mnemonic works
		searchTermLabel.setLabelFor(searchTermTextField);

		searchTermTypeComboBox = new JComboBox(SearchGetter.searchTermTypes);
		excludeWordsTextField = new JTextField("", 20);
		excludeWordsTextField.setToolTipText("List of words separated by spaces");
		JLabel excludeWordsLabel = new JLabel("Words to exclude : ");
		excludeWordsLabel.setDisplayedMnemonic(KeyEvent.VK_E);
		//set the label to be for the text field so that its mnemonic works
		excludeWordsLabel.setLabelFor(excludeWordsTextField);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		// With gridx RELATIVE, each add goes to the right of the previous one in the same gridy
		// row, so row 0 holds the label, the term field and the type combo.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.gridy = 0;
		p.add(searchTermLabel, gbc);
		p.add(searchTermTextField, gbc);
		p.add(searchTermTypeComboBox, gbc);
		gbc.gridy = 1;
		p.add(excludeWordsLabel, gbc);
		// The exclude field starts at column 1 beside its label and spans two columns, under both
		// the term field and the type combo; with anchor WEST and no fill it keeps its 20-column
		// width at the left of that span.
		gbc.gridwidth = 2;
		p.add(excludeWordsTextField, gbc);
		return p;
	}

	private JPanel createSearchInDescriptionPanel() {
		includeDescriptionCheckBox = new JCheckBox("Search title and description");
		includeDescriptionCheckBox.setToolTipText("Usually returns more results");
		includeDescriptionCheckBox.setMnemonic(KeyEvent.VK_D);
		// By default Swing underlines the first matching letter, which for VK_D is the 'd' of
		// "and" at index 15; index 17 is the first letter of "description".
		UIUtils.setDisplayedMnemonicIndex(includeDescriptionCheckBox, 17);
		JPanel p = new JPanel(new BorderLayout());
		p.add(includeDescriptionCheckBox, BorderLayout.WEST);
		return p;
	}

	private JPanel createLocationPanel() {
		JPanel pLocatedIn = createLocatedInPanel();
		JPanel pSite = createSitePanel();
		JPanel p = new JPanel(new BorderLayout());
		p.add(pLocatedIn, BorderLayout.WEST);
		p.add(pSite, BorderLayout.EAST);
		return p;
	}

	private JPanel createLocatedInPanel() {
		locatedInCheckBox = new JCheckBox("Located in");
		locatedInCheckBox.setMnemonic(KeyEvent.VK_L);
		locatedInCheckBox.setToolTipText("Only get auctions located in the specified country");
		// Offers every entry of Country.allCountries; getSearchGetter casts the selection back to
		// Country.
		locatedInComboBox = new JComboBox(Country.allCountries);
		JPanel p = new JPanel(FLOW_LAYOUT_LEFT);
		p.add(locatedInCheckBox);
		p.add(locatedInComboBox);
		return p;
	}

	private JPanel createSitePanel() {
		ebaySiteComboBox = new JComboBox(EbaySite.VALUES);
		ebaySiteComboBox.setToolTipText("Choose the ebay site you'd like to search");
		// Starts on EbaySite.defaultEbaySite; both getSearchGetter and the category chooser cast
		// the selection to EbaySite.
		ebaySiteComboBox.setSelectedItem(EbaySite.defaultEbaySite);
		JLabel l = new JLabel("Use : ");
		l.setDisplayedMnemonic(KeyEvent.VK_U);
		l.setLabelFor(ebaySiteComboBox);
		JPanel p = new JPanel(FLOW_LAYOUT_LEFT);
		p.add(l);
		p.add(ebaySiteComboBox);
		return p;
	}

	private JPanel createCatIdPanel() {
		onlySearchInCategoriesCheckBox = new JCheckBox("Only search in categories : ");
		onlySearchInCategoriesCheckBox.setMnemonic(KeyEvent.VK_O);
		onlySearchInCategoriesCheckBox.setToolTipText("Can greatly help to narrow down your search");
		catIdField = new JTextField("", 9);
		catIdField.setToolTipText("A comma separated list of category IDs from eBay");
		// Recomputes the button caption after every key release, so it tracks whether the field
		// holds any non-blank text.
		catIdField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				alterChooseButton();
			}
		});
		chooseCategoryButton = new JButton("Choose...");
		chooseCategoryButton.setMnemonic(KeyEvent.VK_C);
		chooseCategoryButton.setToolTipText("To find eBay categories easily click here");
		chooseCategoryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is given the currently selected eBay site; a null result leaves the
				// field unchanged because addCategoryIdToTextField ignores null.
				String newId = EbayCategoryChooserDialog
					.displayAndGetCategoryForSearch(SearchGetterPanel.this, (EbaySite)ebaySiteComboBox
					.getSelectedItem());
				addCategoryIdToTextField(newId);
			}
		});
		JPanel p = new JPanel(FLOW_LAYOUT_LEFT);
		p.add(onlySearchInCategoriesCheckBox);
		p.add(catIdField);
		p.add(chooseCategoryButton);
		return p;
	}

	private JPanel createFifthLinePanel() {
		onlyPayPalCheckBox = new JCheckBox("Must accept PayPal");
		onlyPayPalCheckBox.setMnemonic(KeyEvent.VK_P);
		onlyPayPalCheckBox.setToolTipText("Only gets auctions where the user accepts PayPal");
		// With VK_P the first match is the 'p' of "accept" at index 9; index 12 is the 'P' of
		// "PayPal".
		UIUtils.setDisplayedMnemonicIndex(onlyPayPalCheckBox, 12);
		onlyBINCheckBox = new JCheckBox("Buy It Now items only");
		onlyBINCheckBox.setMnemonic(KeyEvent.VK_B);
		onlyBINCheckBox.setToolTipText("Only gets auctions with a Buy It Now");
		quantityGreaterThanOneCheckBox = new JCheckBox("Quantity greater than 1");
		quantityGreaterThanOneCheckBox.setMnemonic(KeyEvent.VK_Q);
		quantityGreaterThanOneCheckBox.setToolTipText("Only gets lot auctions");
		JPanel p = new JPanel(FLOW_LAYOUT_LEFT);
		p.add(onlyPayPalCheckBox);
		p.add(onlyBINCheckBox);
		p.add(quantityGreaterThanOneCheckBox);
		return p;
	}

	private JPanel createSixthLinePanel() {
		minPriceTextField = new JTextField("", 4);
		minPriceTextField.setToolTipText("Only get auctions greater than or equal to this amount");
		JLabel l = new JLabel("Min price : ");
		l.setDisplayedMnemonic(KeyEvent.VK_N);
		l.setLabelFor(minPriceTextField);
		maxPriceTextField = new JTextField("", 4);
		maxPriceTextField.setToolTipText("Only get auctions with prices less than or equal to this amount");
		JLabel l2 = new JLabel("    Max price : ");
		l2.setDisplayedMnemonic(KeyEvent.VK_X);
		l2.setLabelFor(maxPriceTextField);
		JPanel p = new JPanel(FLOW_LAYOUT_LEFT);
		p.add(l);
		p.add(minPriceTextField);
		p.add(l2);
		p.add(maxPriceTextField);
		return p;
	}

	/**
	 * Appends a chosen category id to the comma separated list, writing the trimmed current text
	 * back. A blank field becomes just the id. Otherwise a comma is inserted unless the text ends
	 * in a letter, so "123" plus "456" gives "123,456" while "abc" plus "456" gives "abc456".
	 */
	private void addCategoryIdToTextField(String newId) {
		if (newId != null) {
			String currentString = catIdField.getText().trim();
			if (currentString.length() > 0) {
				char lastChar = currentString.charAt(currentString.length() - 1);
				if (Character.isLetter(lastChar))
					catIdField.setText(currentString + newId);
				else
					catIdField.setText(currentString + ',' + newId);
			} else
				catIdField.setText(newId);
			alterChooseButton();
		}
	}

	/**
	 * The caption depends only on the trimmed field text being non-empty, so a field holding only
	 * spaces shows "Choose...".
	 */
	final void alterChooseButton() {
		if (catIdField.getText().trim().length() > 0)
			chooseCategoryButton.setText("Choose another...");
		else
			chooseCategoryButton.setText("Choose...");
	}

	/**
	 * Builds a fresh SearchGetter from the current widget state on every call; the search term,
	 * type and prices are copied as raw text, untrimmed and unchecked.
	 */
	public SearchGetter getSearchGetter() {
		SearchGetter g = new SearchGetter();
		g.searchTerm = searchTermTextField.getText();
		g.searchTermType = (String)searchTermTypeComboBox.getSelectedItem();
		g.includeDescription = includeDescriptionCheckBox.isSelected();
		g.onlyPayPal = onlyPayPalCheckBox.isSelected();
		g.onlyBIN = onlyBINCheckBox.isSelected();
		g.quantityGreaterThanOne = quantityGreaterThanOneCheckBox.isSelected();
		g.minPrice = minPriceTextField.getText();
		g.maxPrice = maxPriceTextField.getText();
		// Ids are parsed only when the checkbox is ticked; otherwise categories keep whatever
		// value a new SearchGetter starts with, even if ids were typed.
		if (onlySearchInCategoriesCheckBox.isSelected())
			g.categories = Category.getCategories(catIdField.getText());
		// Exclude words are trimmed, and any commas become spaces before the StringUtils call, so
		// "a,b" is passed on as "a b"; text without a comma is only trimmed.
		String excludeWords = excludeWordsTextField.getText().trim();
		if (excludeWords.indexOf(',') != -1)
			excludeWords = StringUtils.ensureNoDoubleSpacesOrTabs(excludeWords.replace(',', ' '));

		// An unticked box stores an empty location rather than the combo's current country.
		if (locatedInCheckBox.isSelected()) {
			g.setLocatedIn(((Country)locatedInComboBox.getSelectedItem()).code);
		} else
			g.setLocatedIn("");

		g.setExcludeWords(excludeWords);
		g.ebaySite = (EbaySite)ebaySiteComboBox.getSelectedItem();
		return g;
	}

	/**
	 * Writes a SearchGetter back into the widgets; g.categories must be non-null because its size
	 * is read.
	 */
	public void setFields(SearchGetter g) {
		searchTermTextField.setText(g.searchTerm);
		searchTermTypeComboBox.setSelectedItem(g.searchTermType);
		includeDescriptionCheckBox.setSelected(g.includeDescription);
		onlyPayPalCheckBox.setSelected(g.onlyPayPal);
		onlyBINCheckBox.setSelected(g.onlyBIN);
		quantityGreaterThanOneCheckBox.setSelected(g.quantityGreaterThanOne);
		minPriceTextField.setText(g.minPrice);
		maxPriceTextField.setText(g.maxPrice);
		excludeWordsTextField.setText(g.getExcludeWords());
		// An empty category list neither unticks the checkbox nor clears the id field; on a
		// freshly built panel both are still empty.
		if (g.categories.size() > 0) {
			onlySearchInCategoriesCheckBox.setSelected(true);
			catIdField.setText(Category.categoryListToIdList(g.categories));
		}
		// When no location is set, only the checkbox is cleared and the combo keeps its current
		// country.
		if (g.isLocatedInSet()) {
			locatedInCheckBox.setSelected(true);
			locatedInComboBox.setSelectedItem(Country.getCountry(g.locatedIn));
		} else
			locatedInCheckBox.setSelected(false);
		ebaySiteComboBox.setSelectedItem(g.ebaySite);
	}

	/**
	 * Called after a new row is added, so typing goes straight into its search term.
	 */
	public void getFocus() {
		searchTermTextField.requestFocus();
	}

	/**
	 * Orders panels by their untrimmed search term using String.compareTo, which is case-sensitive
	 * and compares char codes, so "Zebra" sorts before "apple". An argument of any other type
	 * throws ClassCastException at the cast.
	 */
	public int compareTo(Object o) {
		SearchGetterPanel p = (SearchGetterPanel)o;
		return searchTermTextField.getText().compareTo(p.searchTermTextField.getText());
	}

}
