/*
 * Builds the Swing row for one filter. The check box writes straight into filter.setOn,
 * filter.getUI supplies the middle, and the remove button hands this row back to the owning
 * FiltersPanel. The panel and filter are fixed at construction and only read afterwards through
 * the getters.
 */
package garrara.auctionsieve.filter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * One row of the filters panel: an on/off box, the filter's own controls and a remove button.
 */
public class FilterPanel {
    private JPanel panel;
    private Filter filter;

    public FilterPanel(final Filter filter, final FiltersPanel filtersPanel) {
        this.filter = filter;

        final JCheckBox onCheckBox = new JCheckBox();
        // The box starts from the filter's current state, so a row built for an existing filter
        // shows whether it is on.
        onCheckBox.setSelected(filter.isOn());
        onCheckBox.setToolTipText("Turn this filter on or off");
        onCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The box has already toggled when this runs, so the filter simply follows the box
                // and no other state is kept.
                filter.setOn(onCheckBox.isSelected());
            }
        });

        panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(onCheckBox, BorderLayout.WEST);
        panel.add(filter.getUI(), BorderLayout.CENTER);

        // The sieve always puts the two default filters back, so they cannot be removed.
        if (!(filter instanceof TrashWordFilter) && !(filter instanceof IgnoreAlreadySeenFilter)) {
            JButton removeButton = new JButton("X");
            removeButton.setToolTipText("Remove this filter");
            removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Passes the row rather than the filter, so FiltersPanel can drop the panel
                    // and still reach the filter through getFilter.
                    filtersPanel.removeFilter(FilterPanel.this);
                }
            });
            panel.add(removeButton, BorderLayout.EAST);
        }
    }

    public JPanel getPanel() {
        return panel;
    }

    public Filter getFilter() {
        return filter;
    }
}
