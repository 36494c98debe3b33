package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog for naming a sieve and choosing where its auctions come from: either an eBay search or an
 * eBay category. The two radio buttons share a ButtonGroup, so exactly one source is selected, and
 * the getters below return an empty list for the other one.
 */
public class SieveDialog {
    // Base object of the dialog. All sub panels added here.
    JPanel mainPanel;
    // The entry panel for an ebay category
    EbayCategoryEntryPanel ebayCategoryEntryPanel;
    // The text entry field where a name for the sieve is entered.
    JTextField sieveNameField;
    // The search getter(s) associated with this sieve.
    ArrayList searchGetters;
    // The radio button to choose the ebay category option.
    JRadioButton ebayCategoryRadioButton;
    /**
     * The radio button to choose the search option. The constructor selects it, so a new dialog
     * starts on the search option.
     */
    JRadioButton searchRadioButton;
    // The title label above the search entry fields.
    JLabel searchOptionTitleLabel;
    // The label of the search text entry field.
    JLabel searchLabel;
    // The text entry field for search criteria.
    JTextField searchTextField;
    // The button to bring up the dialog to change search options.
    JButton searchOptionsButton;
    // Text for the dialog.
    Object[] optionNames = {"Ok", "Cancel"};
    String title = "Create New Sieve";
    // The parent frame of the dialog.
    JFrame parent;

    /**
     * Constructor - create the GUI components and add.
     */
    public SieveDialog(JFrame parent) {
        this.parent = parent;

        // Create the ebay category and search field panel
        ebayCategoryEntryPanel = new EbayCategoryEntryPanel(parent);

        JLabel orLabel = new JLabel("     OR");

        ebayCategoryRadioButton = new JRadioButton();
        ebayCategoryRadioButton.setVerticalAlignment(SwingConstants.TOP);
        JPanel ebayCategoryPanelWithRadioButton = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ebayCategoryPanelWithRadioButton.add(ebayCategoryRadioButton);
        ebayCategoryPanelWithRadioButton.add(ebayCategoryEntryPanel.getJPanel());
        searchRadioButton = new JRadioButton();

        searchLabel = new JLabel("Search term: ");
        searchTextField = new JTextField(20);
        searchOptionsButton = new JButton("More...");
        searchOptionsButton.setMnemonic(KeyEvent.VK_M);
        searchOptionsButton.setToolTipText("Add extra searches or change search options");
        searchOptionsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // User wants to add more searches or change the search options
                SearchOptionsDialog searchOptionsDialog = new SearchOptionsDialog();
                // Reading the getters here first copies any term typed in the field into the
                // single getter, so the options dialog starts from the user's latest text.
                ArrayList existingSearchGetterList = getSearchGetters();
                ArrayList newSearchGetterList = searchOptionsDialog.show(parent, existingSearchGetterList);
                // A null result leaves the current getters untouched.
                if (newSearchGetterList != null) {
                    setSearchGetters(newSearchGetterList);
                }
            }
        });

        JPanel searchDescriptionPanel = new JPanel(new BorderLayout());
        JPanel searchEntryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        searchEntryPanel.add(searchRadioButton);
        searchEntryPanel.add(searchLabel);
        searchEntryPanel.add(searchTextField);
        searchEntryPanel.add(searchOptionsButton);
        searchOptionTitleLabel = new JLabel("by performing an eBay search");
        searchDescriptionPanel.add(searchOptionTitleLabel, BorderLayout.NORTH);
        searchDescriptionPanel.add(searchEntryPanel, BorderLayout.CENTER);

        // getSearchGetters and getCategories decide what to return from which of these two buttons
        // is selected.
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(ebayCategoryRadioButton);
        radioButtonGroup.add(searchRadioButton);

        // listener for a click anywhere on the category panel
        MouseAdapter ebayCategoryPanelClickListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                selectEbayCategoryPanel();
            }
        };
        ebayCategoryEntryPanel.getJPanel().addMouseListener(ebayCategoryPanelClickListener);
        // The text field gets its own clicks instead of passing them to the panel, so it needs the
        // listener as well.
        ebayCategoryEntryPanel.getCatIdField().addMouseListener(ebayCategoryPanelClickListener);

        ebayCategoryRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectEbayCategoryPanel();
            }
        });

        MouseAdapter searchPanelClickListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                selectSearchPanel();
            }
        };
        searchDescriptionPanel.addMouseListener(searchPanelClickListener);
        searchRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectSearchPanel();
            }
        });        
        searchTextField.addMouseListener(searchPanelClickListener);

        JPanel getAuctionsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Adding the button here moves it out of searchEntryPanel, because a component can have
        // only one parent. The same applies to the category panel at row 2.
        getAuctionsPanel.add(searchRadioButton, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        getAuctionsPanel.add(searchDescriptionPanel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // The constraints object is reused for every add, so the padding for the OR label is reset
        // to 0 straight after it.
        gridBagConstraints.ipady = 8;
        getAuctionsPanel.add(orLabel, gridBagConstraints);
        gridBagConstraints.ipady = 0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        getAuctionsPanel.add(ebayCategoryRadioButton, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        getAuctionsPanel.add(ebayCategoryEntryPanel.getJPanel(), gridBagConstraints);
        getAuctionsPanel.setBorder(BorderFactory.createTitledBorder("Get auctions..."));

        // Create the text field to enter the name of this sieve
        sieveNameField = new JTextField("", 30);
        sieveNameField.setToolTipText("Enter a name for your sieve, eg 'First edition books sieve'");
        JLabel sieveNameLabel = new JLabel("Sieve name:   ");
        sieveNameLabel.setDisplayedMnemonic(KeyEvent.VK_N);
        // With the label linked to the field, Alt+N moves focus to the sieve name field.
        sieveNameLabel.setLabelFor(sieveNameField);

        JPanel sieveNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sieveNamePanel.add(sieveNameLabel);
        sieveNamePanel.add(sieveNameField);
        sieveNamePanel.add(new JLabel(" "));

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(sieveNamePanel, BorderLayout.NORTH);
        mainPanel.add(getAuctionsPanel, BorderLayout.CENTER);

        // This must come before selectSearchPanel. setSearchPanelEnabled reads searchGetters,
        // which is still null until this call.
        createNewSearchGetters();

        selectSearchPanel();
    }

    /**
     * Set the search getter up with a single search getter.
     */
    private void createNewSearchGetters() {
        ArrayList newSearchGetters = new ArrayList();
        newSearchGetters.add(new SearchGetter());
        setSearchGetters(newSearchGetters);
    }

    /**
     * setSelected does not fire the button's ActionListener, so calling this from that listener
     * does not loop.
     */
    protected void selectEbayCategoryPanel() {
        ebayCategoryRadioButton.setSelected(true);
        ebayCategoryEntryPanel.setEnabled(true);
        setSearchPanelEnabled(false);
        ebayCategoryEntryPanel.getFocus();
    }

    protected void selectSearchPanel() {
        searchRadioButton.setSelected(true);
        ebayCategoryEntryPanel.setEnabled(false);
        setSearchPanelEnabled(true);
        searchTextField.requestFocus();
    }

    /**
     * The search field stays disabled whenever there is more than one search getter, even when the
     * search option is chosen. Those searches are edited only through More...
     */
    private void setSearchPanelEnabled(boolean enabled) {
        searchLabel.setEnabled(enabled);
        // This call also writes the field text into a single getter when the search option is
        // selected. When the category option is selected it returns an empty list, so the field
        // follows the enabled flag.
        if (getSearchGetters().size() > 1) {
            // Multiple searches, so don't let user edit them in this panel.
            searchTextField.setEnabled(false);
        } else {
            // Single search term, editable if search panel is enabled.
            searchTextField.setEnabled(enabled);
        }
        searchOptionsButton.setEnabled(enabled);
    }

    /**
     * Set the search getter which will be represented in SieveDialog.
     * If the specified list of search getters contains more than one search getter, then
     * the user will not be able to edit the search term in the main panel of SieveDialog.
     */
    public void setSearchGetters(ArrayList newSearchGetters) {
        // This is a shallow copy: the list is new, but the SearchGetter objects are shared with
        // the caller.
        searchGetters = new ArrayList(newSearchGetters);
        populateSearchFields();
    }

    /**
     * Get the search getter which is represented in SieveDialog.
     * The value returned is the value last passed into setSearchGetters, or also potentially the user's
     * changes to the search term in SieveDialog (if there is just one).
     */
    public ArrayList getSearchGetters() {
        // While the category option is chosen, the stored getters are kept but not returned, so
        // switching back to search restores them.
        if (searchRadioButton.isSelected()) {
            // If there is only one search getter, use the user's latest search term.
            // Otherwise, the searchgetters have been changed in the search options dialog.
            if (searchGetters.size() == 0) {
                // There should at least be something empty in here.
                // The empty getter goes into the stored list, so while search is selected the
                // returned list is never empty.
                searchGetters.add(new SearchGetter());
            } else if (searchGetters.size() == 1) {
                // The user is able to edit the search term of the single search.
                SearchGetter searchGetter = (SearchGetter) searchGetters.get(0);
                searchGetter.searchTerm = searchTextField.getText();
            }
            // This returns the stored list itself, so changes made by the caller are seen by this
            // dialog.
            return searchGetters;
        } else {
            return new ArrayList(); // no searches
        }
    }

    /**
     * Get the list of eBay category(ies) which the user selected as the auction source for this sieve.
     * If the category option is not selected, returns an empty list.
     */
    public ArrayList getCategories() {
        if (ebayCategoryRadioButton.isSelected()) {
            return ebayCategoryEntryPanel.getCategories();
        } else {
            return new ArrayList();
        }
    }

    private void populateSearchFields() {
        if (searchGetters.size() > 1) {
            // There are multiple search getters, so add a message that this makes the panel un-editable.
            searchTextField.setText("{Multiple searches, click More...}");
            searchTextField.setEnabled(false);

        } else if (searchGetters.size() == 0) {
            searchTextField.setText("");
            searchTextField.setEnabled(true);

        } else {
            // There is one search, so it can be edited.
            SearchGetter searchGetter = (SearchGetter) searchGetters.get(0);
            searchTextField.setText(searchGetter.searchTerm);
            searchTextField.setEnabled(true);
        }
    }

    /**
     * Show this dialog to the user and wait for them to fill out all details adequately.
     * If the return value is not OK, then the changes have been cancelled.
     */
    protected int show() {
        // Only an "Ok" press with valid entries ends the loop with OK_OPTION. With these custom
        // options the result is the option index ("Ok" = 0 = OK_OPTION, "Cancel" = 1), or
        // CLOSED_OPTION if the window is closed. Either of the last two ends the loop without
        // validation.
        int answer;
        // Display this dialog until the user fills in a valid combination
        do {
            answer = JOptionPane.showOptionDialog(parent, mainPanel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames[0]);

        // Check the entry is valid. User may cancel immediately
        } while (answer == JOptionPane.OK_OPTION && !hasValidEntries());
        return answer;
    }

    /**
     * Returns whether or not a category or keyword search has been specified, and whether or not a
     * name for this sieve has been specified. If there is no valid entry, then an informational dialog
     * message displays the problems to the user.
     */
    protected boolean hasValidEntries() {
        // The checks run in order and only the first problem found is shown each time.
        if (ebayCategoryRadioButton.isSelected() && ebayCategoryEntryPanel.getCategories().size() == 0) {
            String message = "Please choose an ebay category before continuing.";
            String title = "Choose an ebay category";
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.PLAIN_MESSAGE);
            return false;

        } else if (searchRadioButton.isSelected() && searchTextField.getText().trim().length() == 0) {
            String message = "Please enter a search term before continuing.";
            String title = "Enter a search term";
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.PLAIN_MESSAGE);
            return false;

        } else if (sieveNameField.getText().trim().length() == 0) {
            String message = "Please enter a name for the sieve";
            String title = "Please enter a name";
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.PLAIN_MESSAGE);
            return false;
        }
        return true;
    }
}
