/*
 * Shows a modal option dialog listing sieve names and returns the Sieve the user picks, or null.
 * The constructor builds the panel once. showAndGetSieve refills the list from SieveList's sorted
 * names before each showing. handleDeleteRequest can be reached from the Delete button or from the
 * Delete or Backspace key while the list has focus; it asks for confirmation, removes the chosen
 * sieve's files and refills the list.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectSieveDialog {
    static Object[] optionNames = { "Select", "Cancel" };
    static String title = "Select Sieve";
    private JList sieveNameList;
    private JPanel mainPanel;

    public SelectSieveDialog()
    {
        JLabel label = new JLabel("Select Sieve :");

        sieveNameList = new JList();
        sieveNameList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A single click only changes the selection, so only a click count of two or more
                // goes on to the synthesized key presses.
                if (e.getClickCount() <= 1 )
                    return;
                // double click: move focus to the default button and press it
                try {
                    // Robot sends real platform input events, so they reach whichever component
                    // has focus at that moment. If the Robot cannot be created or used, the empty
                    // catch swallows the exception and the double click just leaves the selection.
                    Robot robot = new Robot();
                    robot.keyPress(KeyEvent.VK_TAB);
                    robot.keyRelease(KeyEvent.VK_TAB);
                    robot.keyPress(KeyEvent.VK_ENTER);
                    robot.keyRelease(KeyEvent.VK_ENTER);
                }
                catch(Exception ex) {
                }
            }
        });

        sieveNameList.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                int keyCode = e.getKeyCode();
                // Delete and Backspace both go through the same confirmation path as the Delete
                // button.
                if (keyCode == KeyEvent.VK_DELETE ||
                    keyCode == KeyEvent.VK_BACK_SPACE )
                    handleDeleteRequest();
            }
        });
        
        JScrollPane sieveNameScrollPane = new JScrollPane(sieveNameList);

        JButton deleteButton = new JButton("Delete...");
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleDeleteRequest();
            }
        });
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(deleteButton,BorderLayout.NORTH);

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(label, BorderLayout.NORTH);
        mainPanel.add(sieveNameScrollPane, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.EAST);
    }

    final void handleDeleteRequest()
    {
        // With nothing selected there is no name to look up, so no confirmation is shown.
        if ( sieveNameList.isSelectionEmpty() )
            return;

        String name = (String) sieveNameList.getSelectedValue();
        // The confirm dialog offers Yes, No and Cancel, and only Yes deletes. No, Cancel or
        // closing the window leaves the sieve and the list as they were.
        int choice = JOptionPane.showConfirmDialog(AuctionSieve.ui,
             "Are you sure you want to delete '" + name + "'?");
        if ( choice == JOptionPane.YES_OPTION )
        {
            // The sieve is found by its displayed name. Its files are removed, then the list is
            // refilled with whatever names SieveList now reports.
            Sieve sieve = SieveList.getInstance().getSieve(name);
            sieve.delete();
            populateSieveList();
        }
    }

    public Sieve showAndGetSieve()
    {
        populateSieveList();
        // The option dialog returns the index of the pressed option, so "Select" (index 0) matches
        // OK_OPTION (0), "Cancel" gives 1 and closing the window gives CLOSED_OPTION (-1).
        // PLAIN_MESSAGE shows no icon.
        int choice = JOptionPane.showOptionDialog(AuctionSieve.ui,
            mainPanel,
            title,
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE,
            null,
            optionNames,
            optionNames[0]);
        // Pressing Select with no row chosen still returns null, the same as Cancel or closing the
        // window.
        if ( choice == JOptionPane.OK_OPTION )
        {
            String name = (String) sieveNameList.getSelectedValue();
            if ( name != null )
                return SieveList.getInstance().getSieve(name);
        }
        return null;
    }

    private void populateSieveList()
    {
        // The names are copied into an array sized to the list, which becomes the JList's contents
        // and replaces any earlier entries.
        ArrayList list = SieveList.getNamesSorted();
        sieveNameList.setListData(list.toArray(new Object[list.size()]));
    }
}
