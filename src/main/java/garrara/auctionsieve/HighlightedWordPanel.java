/*
 * Builds a one-row Swing panel where the user types or receives a word, then adds it to the catch
 * or trash lists or searches for it in the single-word results. The constructor makes the text
 * field first, then the buttons, then the autofind check box, and lays them out last. That order
 * matters: the label points at the field, and the check box's initial setSelected can run
 * updateFindWordButtonEnabled, which reads the field and the find button. Caret moves on the field
 * set which buttons are enabled, key releases search only while autofind is on, and Enter always
 * searches. Typed text is lowercased before it is used.
 */
package garrara.auctionsieve;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * HighlightedWordPanel is the gui panel that lets the user choose a word to display
 */
public class HighlightedWordPanel {
    private JPanel panel;
    private JLabel wordLabel;
    JTextField highlightedWordTextField;
    private JButton addToCatchButton;
    private JButton addToTrashButton;
    private JButton findWordButton;
    /**
     * Public; its selected state gates autofind searches and is copied into
     * AuctionSieveOptions.instance.autoFind each time the find button's state is refreshed.
     */
    public JCheckBox autoFindCheckBox;

    public HighlightedWordPanel()
    {
        createHighlightedWordTextField();
        createWordLabel();

        createAddToCatchButton();
        createAddToTrashButton();
        createFindWordButton();
        createAutoFindCheckBox();

        layoutPanel();
    }

    private void layoutPanel()
    {
        panel = new JPanel(new GridBagLayout());

        GridBagConstraints wordLabelConstraints;
        wordLabelConstraints = new GridBagConstraints();
        wordLabelConstraints.gridx = 0;
        wordLabelConstraints.gridy = 0;
        panel.add(wordLabel, wordLabelConstraints);

        GridBagConstraints highlightedWordTextFieldConstraints;
        highlightedWordTextFieldConstraints = new GridBagConstraints();
        // The field fills its cell horizontally and takes a small 0.1 share of spare width, and
        // ipadx adds 50 pixels to the width GridBagLayout gives it.
        highlightedWordTextFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        highlightedWordTextFieldConstraints.anchor = GridBagConstraints.WEST;
        highlightedWordTextFieldConstraints.weightx = 0.1;
        highlightedWordTextFieldConstraints.gridx = 1;
        highlightedWordTextFieldConstraints.gridy = 0;
        highlightedWordTextFieldConstraints.ipadx = 50;
        // After these calls the field's minimum width is 50 and its preferred width is 500, both
        // at the height the field first preferred, so the 25-column width from its constructor no
        // longer sets its preferred size.
        Dimension d = highlightedWordTextField.getPreferredSize();
        d.width = 50;
        highlightedWordTextField.setMinimumSize(d);
        Dimension d1 = new Dimension();
        d1.setSize(d);
        d1.width = 50;
        highlightedWordTextField.setPreferredSize(d1);
        Dimension d2 = new Dimension();
        d2.setSize(d);
        d2.width = 500;
        highlightedWordTextField.setPreferredSize(d2);
        panel.add(highlightedWordTextField, highlightedWordTextFieldConstraints);

        GridBagConstraints c;

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        c.gridy = 0;
        // Spare width is shared by weightx: 0.1 for the field, 1 and 1 for the two add buttons, 4
        // for Find and 100 for the check box, so of 106 extra pixels the check box cell takes
        // about 100 and each add button about 1.
        c.weightx = 1;
        // With these insets the field and the first button sit 4 pixels apart, and neighbouring
        // buttons are 2+2=4 pixels apart.
        c.insets = new Insets(0,4,0,2);
        panel.add(addToCatchButton, c);

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 3;
        c.gridy = 0;
        c.weightx = 1;
        c.insets = new Insets(0,2,0,2);
        panel.add(addToTrashButton, c);

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 4;
        c.gridy = 0;
        c.weightx = 4;
        c.insets = new Insets(0,2,0,2);
        panel.add(findWordButton, c);

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 5;
        c.gridy = 0;
        c.weightx = 100;
        panel.add(autoFindCheckBox, c);

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.gridx = 1;
        c.gridy = 1;
        // A 50×1 rigid area in row 1, under the text field, gives column 1 a 50-pixel floor that
        // does not depend on the field's own sizes.
        panel.add(Box.createRigidArea(new Dimension(50,1)), c);

    }


    private void createWordLabel()
    {
        wordLabel = new JLabel("Word : ");
        // Alt+W moves focus to the text field because setLabelFor ties the label's mnemonic to it,
        // so the field must already exist when this runs.
        wordLabel.setDisplayedMnemonic('W');
        wordLabel.setLabelFor(highlightedWordTextField);
    }

    private void createHighlightedWordTextField()
    {
        highlightedWordTextField = new JTextField(25);
        // Runs on every caret move, including those from typing, so the add buttons track whether
        // the field is empty. The test uses the raw length, so text of only spaces enables them
        // and the click handlers then reject it.
        highlightedWordTextField.addCaretListener(new CaretListener()
            {
                public void caretUpdate(CaretEvent e)
                {
                    if (highlightedWordTextField.getText().length() == 0)
                    {
                        addToCatchButton.setEnabled(false);
                        addToTrashButton.setEnabled(false);
                    }
                    else
                    {
                        addToCatchButton.setEnabled(true);
                        addToTrashButton.setEnabled(true);
                    }
                    updateFindWordButtonEnabled();
                }
            });

        // Fires after each key release, when the field already holds the new text, and searches
        // only when autofind is on.
        highlightedWordTextField.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    redisplaySingleWordResultsOnTheFly(highlightedWordTextField.getText().toLowerCase());
                }
            });

        // Enter in the field searches whether or not autofind is on.
        highlightedWordTextField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    AuctionSieve.ui.getSingleWordResultsPanel().redisplaySingleWordResults(highlightedWordTextField.getText().toLowerCase());
                }
            });
    }

    private void createAddToCatchButton()
    {
        addToCatchButton = new JButton("Add to Catch Words");
        addToCatchButton.setMnemonic('C');
        addToCatchButton.setToolTipText("Add the word to the list of Catch Words " +
                                        "and refilter the main results");
        // Starts disabled, and the caret listener enables it once the field has text.
        addToCatchButton.setEnabled(false);

        addToCatchButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Lowercased but not trimmed: trim is used only for the empty check, so "
                    // shoe" is looked up and added with its leading space.
                    String newCatchWord = highlightedWordTextField.getText().toLowerCase();

                    if (newCatchWord.trim().length() == 0)
                    {
                        JOptionPane.showMessageDialog(AuctionSieve.ui, "Please select some text or type a word");
                    }
                    else
                    {
                        // An existing catch word takes precedence: it is selected in the word
                        // lists and nothing is added.
                        CatchWord existingWord = AuctionSieve.instance.currentSieve.getCatchWordDB().getKeywordFromValue(newCatchWord);
                        if (existingWord != null)
                        {
                            AuctionSieve.ui.getWordListsPanel().selectCatchWord(existingWord);
                            JOptionPane.showMessageDialog(AuctionSieve.ui, "That Catch Word already exists");
                        }
                        else
                        {
                            // A word already in the trash list is moved only after the user
                            // confirms. removeTrashWord runs before addCatchWord, so the refilter
                            // inside addCatchWord sees the word in one list only.
                            if (AuctionSieve.instance.currentSieve.getTrashWordDB().trashWords.contains(newCatchWord))
                            {
                                AuctionSieve.ui.getWordListsPanel().selectTrashWord(newCatchWord);
                                // No, or closing the dialog, leaves both lists unchanged.
                                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog
                                    (AuctionSieve.ui, "This is already a Trash word. Remove from Trash words and add to Catch Words?"
                                     ,"Move from Trash to Catch?",JOptionPane.YES_NO_OPTION))
                                {
                                    AuctionSieve.ui.getWordListsPanel().removeTrashWord(newCatchWord);
                                    addCatchWord(newCatchWord);
                                }
                            }
                            else
                                addCatchWord(newCatchWord);
                        }
                        // Focus returns to the field after any non-empty attempt, whether or not a
                        // word was added, so the user can type the next word.
                        highlightedWordTextField.requestFocus();
                    }
                }
            });
    }

    /**
     * Adds through the word-lists panel, which returns the CatchWord used for scrolling, then
     * refilters the main results. The scroll comes last so it works on results that already
     * include the new word, and it happens only if scrollToCatchWordOnAdd is on.
     */
    private void addCatchWord(String catchWord)
    {
        CatchWord c = AuctionSieve.ui.getWordListsPanel().addCatchWord(catchWord);
        AuctionSieve.ui.getFilteredResultsPanel().refilterMainResults();

        if (AuctionSieveOptions.instance.scrollToCatchWordOnAdd)
            AuctionSieve.ui.getFilteredResultsPanel().ensureFilteredCatchWordIsVisible(c);
    }

    private void createAddToTrashButton()
    {
        addToTrashButton = new JButton("Add to Trash words");
        addToTrashButton.setMnemonic('T');
        // Index 7 of "Add to Trash words" is the capital T of "Trash", so that letter is
        // underlined instead of the t in "to", which a plain 'T' mnemonic would mark first.
        UIUtils.setDisplayedMnemonicIndex(addToTrashButton,7);
        addToTrashButton.setToolTipText("Add the word to the list of Trash words " +
                                        "and refilter the main results");
        addToTrashButton.setEnabled(false);

        addToTrashButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // the trash word is added on the event thread, after this handler returns
                    Runnable r = new Runnable()
                        {
                            public void run()
                            {
                                // The text is read when the queued task runs, not at the moment of
                                // the click.
                                String newTrashWord = highlightedWordTextField.getText().toLowerCase();

                                if (newTrashWord.trim().length() == 0)
                                {
                                    JOptionPane.showMessageDialog(AuctionSieve.ui, "Please select some text or type a word");
                                }
                                else
                                {
                                    // The checks run in reverse of the catch button: an existing
                                    // trash word is only selected, and an existing catch word is
                                    // moved only on confirmation.
                                    if (AuctionSieve.instance.currentSieve.getTrashWordDB().trashWords.contains(newTrashWord))
                                    {
                                        AuctionSieve.ui.getWordListsPanel().selectTrashWord(newTrashWord);
                                        JOptionPane.showMessageDialog(AuctionSieve.ui, "That Trash word already exists");
                                    }
                                    else
                                    {
                                        CatchWord existingWord
                                            = AuctionSieve.instance.currentSieve.getCatchWordDB().getKeywordFromValue(newTrashWord);
                                        if (existingWord != null)
                                        {
                                            AuctionSieve.ui.getWordListsPanel().selectCatchWord(existingWord);
                                            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog
                                                    (AuctionSieve.ui, "This is already a Catch Word. Remove from Catch Words and add to Trash words?"
                                                     ,"Move from Catch to Trash?",JOptionPane.YES_NO_OPTION))
                                            {
                                                // Removal from the catch list comes before the add
                                                // and the refilter, so the main results are
                                                // refiltered once with the word in the trash list
                                                // only. Declining skips the refilter and leaves both
                                                // lists as they were.
                                                AuctionSieve.ui.getWordListsPanel().removeCatchWord(existingWord);
                                                AuctionSieve.ui.getWordListsPanel().addTrashWord(newTrashWord);
                                                AuctionSieve.ui.getFilteredResultsPanel().refilterMainResults();
                                            }
                                        }
                                        else
                                        {
                                            AuctionSieve.ui.getWordListsPanel().addTrashWord(newTrashWord);
                                            AuctionSieve.ui.getFilteredResultsPanel().refilterMainResults();
                                        }
                                    }
                                    highlightedWordTextField.requestFocus();
                                }
                            }
                        };

                    // Queued on the event thread, so the click handler returns at once and two
                    // quick clicks are handled one after the other.
                    SwingUtilities.invokeLater(r);
                }
            });
    }

    private void createFindWordButton()
    {
        findWordButton = new JButton("Find word");
        // Alt+D presses it, and the first d in the text, the one in "Find", is underlined.
        findWordButton.setMnemonic('D');
        findWordButton.setToolTipText("Find all the auctions that contain the word and display them in the Temporary Work Area below");
        // From here on, the enabled state is set only by updateFindWordButtonEnabled and
        // setHighlightedWordFromSingleWordTable.
        findWordButton.setEnabled(false);

        findWordButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Refreshes the enabled state and saves the check box state into the options
                    // before searching.
                    updateFindWordButtonEnabled();
                    // Searches with the lowercased text whatever the autofind state, since the
                    // button can be pressed only when enabled.
                    AuctionSieve.ui.getSingleWordResultsPanel().redisplaySingleWordResults(highlightedWordTextField.getText().toLowerCase());
                    highlightedWordTextField.requestFocus();
                }
            });
    }

    private void createAutoFindCheckBox()
    {
        autoFindCheckBox = new JCheckBox("Autofind");
        autoFindCheckBox.setMnemonic('A');
        autoFindCheckBox.setToolTipText("Makes results appear in the Temporary Work Area below as you type or highlight");

        // A ChangeListener hears every model change of the check box, including rollover and press
        // as well as selection, so this may run several times per click. Each run sets the same
        // state.
        autoFindCheckBox.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    updateFindWordButtonEnabled();
                }
            });

        // Called after the listener is added, so when the saved option is on the listener disables
        // the find button at once. When it is off no change fires, and the button keeps its
        // initial disabled state.
        autoFindCheckBox.setSelected(AuctionSieveOptions.instance.autoFind);
    }

    /**
     * The button is disabled while autofind is on, and otherwise enabled only when there is
     * text. Every call also copies the check box state into AuctionSieveOptions.autoFind.
     */
    private void updateFindWordButtonEnabled()
    {
        boolean hasText = highlightedWordTextField.getText().length() > 0;
        boolean autoFind = autoFindCheckBox.isSelected();
        AuctionSieveOptions.instance.autoFind = autoFind;
        if (autoFind)
            findWordButton.setEnabled(false);
        else
            findWordButton.setEnabled(hasText);
    }

    /**
     * Puts the word into the field as given, without lowercasing. With searchNow true it searches
     * even when autofind is off; with false it searches only if autofind is on.
     */
    public void setHighlightedWord(String word, boolean searchNow)
    {
        highlightedWordTextField.setText(word);
        if (searchNow)
            AuctionSieve.ui.getSingleWordResultsPanel().redisplaySingleWordResults(word);
        else
            redisplaySingleWordResultsOnTheFly(word);
    }

    /**
     * Fills the field without searching. For any non-empty word it enables the find button after
     * setText, even while autofind is on; the next updateFindWordButtonEnabled call applies its
     * own rule again.
     */
    public void setHighlightedWordFromSingleWordTable(String word)
    {
        highlightedWordTextField.setText(word);
        if (word.length() != 0)
            findWordButton.setEnabled(true);
    }

    /**
     * Autofind gates searches only here; the key handler and setHighlightedWord(word, false) both
     * go through this method.
     */
    public void redisplaySingleWordResultsOnTheFly(String word)
    {
        if (autoFindCheckBox.isSelected())
            AuctionSieve.ui.getSingleWordResultsPanel().redisplaySingleWordResults(word);
    }

    public JPanel getPanel()
    {
        return panel;
    }
}
