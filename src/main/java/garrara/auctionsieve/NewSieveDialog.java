package garrara.auctionsieve;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class NewSieveDialog extends SieveDialog {

    public NewSieveDialog(JFrame parentFrame) {
        super(parentFrame);
    }

    /**
     * showAndGetNewSieve shows the dialog and moves the focus to the search field.
     * If the user clicks OK, a new sieve will be created and saved.
     * @return a new Sieve object if OK was clicked else null
     */
    protected Sieve showAndGetNewSieve()
    {
        // The focus request starts before show() and waits 300 ms, so the search field gets focus
        // once the dialog has had time to appear. An interrupt just skips it.
        Runnable r = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(300);
                        searchTextField.requestFocus();
                    }
                    catch (Exception e) { }
                }
            };
        new Thread(r).start();

        if (show() == JOptionPane.OK_OPTION)
            return createNewSieve();
        else
            return null;
    }

    /**
     * The new sieve is saved before it is returned.
     */
    protected Sieve createNewSieve()
    {
        String name = sieveNameField.getText();
        ArrayList categories = getCategories();

        Sieve sieve = new Sieve(name, categories);
        sieve.searchGetters = getSearchGetters();

        sieve.save();
        return sieve;
    }
}
