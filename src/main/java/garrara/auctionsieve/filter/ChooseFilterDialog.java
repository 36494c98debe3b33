/*
 * Builds a modal chooser over every class in FilterFactory.filterClasses and shows the chosen
 * one's description as the selection moves. Each class's static getName and getDescription are
 * read through reflection. On Add, it creates the chosen class through its no-argument constructor
 * and switches the new filter on. Cancel, closing the window, or any exception during reflection
 * or instantiation gives null; exceptions are also reported through
 * AuctionSieve.showGenericExceptionMessage.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.AuctionSieve;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lets the user pick one of the filter types to add to the sieve.
 */
public class ChooseFilterDialog {

    /**
     * Because custom options are passed to showOptionDialog, the value it returns is an index into
     * this array (0 for Add, 1 for Cancel), or -1 when the window is closed.
     */
    static Object[] optionNames = {"Add", "Cancel"};

    /**
     * Returns a new filter of the chosen type, switched on, or null when nothing was chosen.
     */
    public Filter show() {
        try {
            // The names and descriptions arrays use the same indices as this array, so the list
            // index picked later maps straight back to the class to instantiate.
            Class[] classes = FilterFactory.filterClasses;
            // getName and getDescription are static, so each class is asked through reflection.
            final String[] names = new String[classes.length];
            final String[] descriptions = new String[classes.length];
            for (int i = 0; i < classes.length; i++) {
                // A null target works only because these methods are static. A class without them
                // throws NoSuchMethodException, which the catch below turns into a message and a
                // null.
                names[i] = (String) classes[i].getMethod("getName", new Class[0]).invoke(null, new Object[0]);
                descriptions[i] = (String) classes[i].getMethod("getDescription", new Class[0]).invoke(null, new Object[0]);
            }

            final JList nameList = new JList(names);
            nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            final JTextArea descriptionTextArea = new JTextArea(5, 30);
            descriptionTextArea.setLineWrap(true);
            descriptionTextArea.setWrapStyleWord(true);
            descriptionTextArea.setEditable(false);
            nameList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    int index = nameList.getSelectedIndex();
                    if (index != -1) {
                        // Descriptions are written as the end of a sentence, so "the title
                        // contains none of your Trash words." becomes "Shows only the auctions
                        // where the title contains none of your Trash words."
                        descriptionTextArea.setText("Shows only the auctions where " + descriptions[index]);
                    }
                }
            });
            // The listener is already attached, so this first selection fills the description area
            // before the dialog appears.
            nameList.setSelectedIndex(0);

            JPanel panel = new JPanel(new BorderLayout(5, 5));
            panel.add(new JLabel("Choose a filter :"), BorderLayout.NORTH);
            panel.add(new JScrollPane(nameList), BorderLayout.CENTER);
            panel.add(new JScrollPane(descriptionTextArea), BorderLayout.SOUTH);

            // Blocks until the user answers, with the main window as the parent.
            int choice = JOptionPane.showOptionDialog(AuctionSieve.ui, panel, "Add filter",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames[0]);
            // Index 0 is "Add"; Cancel or closing the window adds nothing.
            int index = nameList.getSelectedIndex();
            if (choice != 0 || index == -1) {
                return null;
            }
            // newInstance runs the constructor, which may set the filter's own starting state. The
            // setOn(true) after it overrides that, so an IgnoreAlreadySeenFilter added here starts
            // on whatever the ignoreAlreadySeen option says.
            Filter filter = (Filter) classes[index].newInstance();
            filter.setOn(true);
            return filter;
        } catch (Exception e) {
            // Callers cannot tell a failure from a cancel; both give null.
            AuctionSieve.showGenericExceptionMessage("adding a filter", e);
            return null;
        }
    }
}
