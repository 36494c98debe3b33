/*
 * Filter whose choice is whether items have or have not been categorised into Catch Words. It
 * supplies the combo box UI, stores and restores the selected index under the prefix plus
 * "hasHasNot", and exposes the live choice through hasBeenCategorisedIsSelected. Its apply method
 * is empty and leaves the item list unchanged.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.HBProperties;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NotCategorisedFilter extends Filter {

    private static String [] hasOptions = new String [] {"Has", "Has not"};
    private JComboBox hasHasNotComboBox;

    public JComponent createUI() {

        FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
        layout.setHgap(5);

        hasHasNotComboBox = new JComboBox(hasOptions);
        hasHasNotComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                filterChanged();
            }
        });
        JPanel panel = new JPanel(layout);
        panel.add(hasHasNotComboBox);
        panel.add(new JLabel("been categorised"));
        
        return panel;
    }

    /**
     * Reads the combo box on each call rather than a cached copy: index 0, "Has", gives true and
     * index 1, "Has not", gives false.
     */
    public boolean hasBeenCategorisedIsSelected() {
        return hasHasNotComboBox.getSelectedIndex() == 0;
    }

    /**
     * The body is empty, so itemList is returned to the caller exactly as passed.
     */
    public void apply(ArrayList itemList) {
        
    }
    
    public static String getName() {
        return "Has been categorised";
    }
    
    public static String getDescription() {
        return "they have (or have not) been categorised into Catch Words. This can provide a quick view of just those auctions which are not caught by any Catch Words or can be used to filter out those items that don't match any Catch Words.";
    }
    
    public void populate(HBProperties properties, String filterPrefix) {
        // A missing entry selects index 0, "Has"; the combo box from createUI must already exist
        // when this runs.
        hasHasNotComboBox.setSelectedIndex(properties.getProperty(filterPrefix+"hasHasNot", 0));
    }
    
    public void save(HBProperties properties, String filterPrefix) {
        properties.setProperty(filterPrefix+"hasHasNot", hasHasNotComboBox.getSelectedIndex());
    }
    
}
