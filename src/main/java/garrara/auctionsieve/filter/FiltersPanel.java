/*
 * Swing panel that shows one row per filter in a scrollable vertical box, with an "Add filter..."
 * button beneath. It keeps the filters list in step with those rows. Adding takes a filter from
 * ChooseFilterDialog, appends it, pushes the list to AuctionSieve.instance.currentSieve, builds
 * its FilterPanel row and triggers a refilter, and removing undoes each of those steps. setFilters
 * instead swaps in a whole list and rebuilds the rows without touching the sieve or the results.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.AuctionSieve;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FiltersPanel {
    private JPanel panel;
    /**
     * The same list object is handed to the current sieve and returned by getFilters, and
     * setFilters adopts the caller's list rather than copying it.
     */
    private ArrayList filters = new ArrayList();
    private Box filterBox;

    public FiltersPanel() {
        create();
    }

    public JPanel getPanel() {
        return panel;
    }

    private void create() {
        filterBox = Box.createVerticalBox();

        // use a filterContainer inside the scroll pane so it scrolls
        // and the scrollpane doesn't border the
        // whole vertical height.
        JPanel filterContainer = new JPanel(new BorderLayout());
        filterContainer.add(filterBox, BorderLayout.NORTH);
        JButton unused = new JButton("never seen");
        unused.setVisible(false);
        filterContainer.add(unused, BorderLayout.CENTER);
        JScrollPane scrollPane = new JScrollPane(filterContainer,
                                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("Filters"), BorderLayout.NORTH);

        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(scrollPane, BorderLayout.CENTER);
        JButton addButton = createAddFilterButton();
        JPanel addFilterPanel = new JPanel();
        addFilterPanel.add(addButton);
        southPanel.add(addFilterPanel, BorderLayout.SOUTH);
        panel.add(southPanel, BorderLayout.CENTER);
    }

    private JButton createAddFilterButton() {
        JButton addButton = new JButton("Add filter...");
        // Alt+E activates the button.
        addButton.setMnemonic(KeyEvent.VK_E);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // A null result from the dialog adds nothing.
                Filter filter = new ChooseFilterDialog().show();
                if (filter != null) {
                    addFilter(filter);
                }
            }
        });
        return addButton;
    }

    private void addFilter(Filter filter) {
        filters.add(filter);
        AuctionSieve.instance.currentSieve.setFilters(filters);
        addFilterPanel(filter);
        filterChanged();
    }

    private void addFilterPanel(Filter filter) {
        // Gives the filter a reference back to this panel before its row is built.
        filter.setFiltersPanel(this);
        FilterPanel filterPanel = new FilterPanel(filter, this);
        filterBox.add(filterPanel.getPanel());
        // Revalidating makes the box lay out again so the newly added row appears.
        filterBox.revalidate();
    }

    public void removeFilter(FilterPanel filterPanel) {
        // ArrayList.remove drops only the first element equal to the row's filter.
        filters.remove(filterPanel.getFilter());
        filterBox.remove(filterPanel.getPanel());
        filterBox.revalidate();
        AuctionSieve.instance.currentSieve.setFilters(filters);
        filterChanged();    
    }

    public ArrayList getFilters() { return filters; }

    /**
     * Rows are rebuilt in list order; neither the sieve nor the filtered results are updated here.
     */
    public void setFilters(ArrayList newFilters) {
        this.filters = newFilters;
        filterBox.removeAll();
        for (Iterator i=filters.iterator(); i.hasNext();) {
            Filter filter = (Filter)i.next();
            addFilterPanel(filter);
        }
    }

    /**
     * Nothing happens until the UI has its sievePanel, so changes made before it exists neither
     * refilter the main results nor push the list to the sieve. Once it exists, the results are
     * refiltered first and the list is pushed afterwards.
     */
    public void filterChanged() {
        if (AuctionSieve.ui.sievePanel != null) {
            AuctionSieve.ui.getFilteredResultsPanel().refilterMainResults();
            AuctionSieve.instance.currentSieve.setFilters(filters);
        }
        
    }
}
