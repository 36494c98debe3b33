/*
 * Filter that keeps items according to whether they have a Buy It Now price. The combo box offers
 * "Has" at index 0 and "Doesn't have" at index 1. isValid copies that choice into hasSelected,
 * which matchesCriteria compares with item.hasBuyItNow, so isValid has to run after a change
 * before matching sees it. populate and save keep the index under the prefix plus "hasHasNot",
 * using the combo box that createUI creates.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.EbayItem;
import garrara.auctionsieve.HBProperties;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HasBINFilter extends Filter {

    private static String [] hasOptions = new String [] {"Has", "Doesn't have"};
    private JComboBox hasHasNotComboBox;
    /**
     * Holds false until isValid first sets it.
     */
    private boolean hasSelected;    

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
        panel.add(new JLabel("a BuyItNow price"));
        
        return panel;
    }

    public boolean isValid() {
        // Index 0 gives true, keeping only items whose hasBuyItNow is true; index 1 gives false,
        // keeping only those without.
        hasSelected = hasHasNotComboBox.getSelectedIndex() == 0;
        return true;
    }

    public boolean matchesCriteria(EbayItem item) {
        return hasSelected == item.hasBuyItNow;
    }

    public static String getName() {
        return "Has Buy It Now";
    }
    
    public static String getDescription() {
        return "a Buy It Now price has (or has not) been specified.";
    }
    
    public void populate(HBProperties properties, String filterPrefix) {
        // A missing entry selects index 0, "Has".
        hasHasNotComboBox.setSelectedIndex(properties.getProperty(filterPrefix+"hasHasNot", 0));
    }
    
    public void save(HBProperties properties, String filterPrefix) {
        properties.setProperty(filterPrefix+"hasHasNot", hasHasNotComboBox.getSelectedIndex());
    }
  
}
