/*
 * Edits an existing sieve in the shared SieveDialog form. It loads the sieve's name, categories
 * and search getters, opens the search panel or the category panel depending on the sieve's type,
 * and writes the edited values back and saves only when the dialog ends with OK.
 */
package garrara.auctionsieve;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SieveDetailsDialog extends SieveDialog
{
    public SieveDetailsDialog(JFrame owner)
    {
        super(owner);
        title = "Sieve Details";
    }

    public void show(Sieve sieve)
    {
        sieveNameField.setText(sieve.name);
        ebayCategoryEntryPanel.setCategories(sieve.categories);
        setSearchGetters(sieve.searchGetters);
        if (sieve.isSearchSieve())
            selectSearchPanel();
        else
            selectEbayCategoryPanel();

        // Cancel or closing the dialog leaves the sieve and its file untouched.
        if ( super.show() == JOptionPane.OK_OPTION )
        {
            sieve.name = sieveNameField.getText();
            sieve.categories = getCategories();
            sieve.searchGetters = getSearchGetters();
            sieve.save();
        }
    }
}
