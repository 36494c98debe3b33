package garrara.auctionsieve;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** UI panel for the ebay retrieval settings and results. */
public class EbayRetrievalPanel {
    private JLabel sieveNameLabel;    
    private JLabel timeFrameLabel;
    JComboBox auctionTimeFrameComboBox;
    JButton startButton;
    JButton stopButton;
    JLabel gettingLabel;
    JLabel totalPagesLabel;
    JLabel auctionCountRetrievedLabel;
    
    /** Manages retrieving eBay ads. */
    AdRetriever adRetriever;
    
    /** Panel to display selected items into. */
    private final JPanel panel;
    
    
    /** Constructor. */
    public EbayRetrievalPanel() {
        // init
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        // create the components
        addSieveNameLabel();
        // Components join a left-aligned FlowLayout, so this call order is their display order.
        addTimeFrameComponents();
        addStartButton();
        addStopButton();
        addStatusLabels();
    }
    
    /** Adds the sieve name label. */
    private void addSieveNameLabel() {
        sieveNameLabel = new JLabel();
        panel.add(sieveNameLabel);
    }
    
    /** Adds the jlabel and the jcombobox used to set the auction timeframe. */
    private void addTimeFrameComponents() {
        // combo box
        auctionTimeFrameComboBox = new JComboBox(AuctionEndingTime.allEndingTimes);
        auctionTimeFrameComboBox.setToolTipText("Select auction time frame");
        // when user picks a different auction timeframe, set it on the current sieve
        auctionTimeFrameComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AuctionEndingTime s = (AuctionEndingTime) auctionTimeFrameComboBox.getSelectedItem();
                // getSelectedItem returns null when nothing is selected. In that case the sieve
                // keeps its ending time.
                if (s != null) {
                    AuctionSieve.instance.currentSieve.setEndingTime(s);
                }
            }
        });
        // label
        timeFrameLabel = new JLabel("Time frame :");
        timeFrameLabel.setDisplayedMnemonic(KeyEvent.VK_M);
        timeFrameLabel.setLabelFor(auctionTimeFrameComboBox);
        // add
        panel.add(timeFrameLabel);
        panel.add(auctionTimeFrameComboBox);
    }
    
    /** Creates the 'get auctions' button. */
    private void addStartButton() {
        startButton = new JButton("Get auctions!");
        startButton.setMnemonic(KeyEvent.VK_G);
        startButton.setToolTipText("Gets all the auctions from eBay for your selected categories and time frame");
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // set stop button to enabled
                stopButton.setEnabled(true);
                // disable start button
                startButton.setEnabled(false);
                
                // made here, so Stop always finds the retriever of this retrieval
                adRetriever = new AdRetriever(EbayRetrievalPanel.this);

                // get current auction time frame
                final AuctionEndingTime selectedTime = (AuctionEndingTime) auctionTimeFrameComboBox.getSelectedItem();
                
                // do retrieval in thread
                Runnable runner = new Runnable() {
                    public void run() {
                        auctionCountRetrievedLabel.setText("");
                            
                        // get category getters
                        ArrayList categoryGetters;
                        // Search sieves bring their own getters. Other sieves build them from
                        // their categories.
                        if (AuctionSieve.instance.currentSieve.isSearchSieve()) {
                            categoryGetters = AuctionSieve.instance.currentSieve.searchGetters;
                        } else {
                            categoryGetters = CategoryGetter.getCategoryGetters(
                                AuctionSieve.instance.currentSieve.categories);
                        }
                        
                        // get the auctions - this does most of the work
                        // This call blocks until retrieval finishes. The Stop button asks this
                        // retriever to stop, and the items gathered so far are then filtered and
                        // shown.
                        ArrayList itemsRetrieved = adRetriever.getAds(categoryGetters, selectedTime);
                        auctionCountRetrievedLabel.setText("Filtering..");
                        
                        // set auctions retrieved stat
                        int itemsRetrievedCount = itemsRetrieved.size();
                        // The running total counts every retrieved auction, before filtering.
                        AuctionSieveOptions.instance.auctionsRetrieved += itemsRetrievedCount;
                        
                        // enable 'get auctions' button, disable 'stop' button
                        stopButton.setEnabled(false);
                        // The buttons are reset before filtering begins, so a new retrieval can
                        // start while this one is still filtering.
                        startButton.setEnabled(true);

                        // filter the ads
                        ResultsTableModel filteredResultsTableModel = 
                                AuctionSieve.ui.getFilteredResultsPanel().filteredResultsTableModel;
                        // if getting new today, then the items shown will match up
                        filteredResultsTableModel.setDisplayingNewItems(selectedTime == AuctionEndingTime.NEW_TODAY);
                        
                        // update display as the ads are filtered
                        final StringBuffer filteredTextProgress = new StringBuffer("Filtering...");
                        auctionCountRetrievedLabel.setText(filteredTextProgress.toString());
                        
                        // AuctionResults filters while it is being built. Each progress update
                        // adds one dot and ignores the percentage.
                        AuctionSieve.ui.auctionResults = new AuctionResults(
                            AuctionSieve.instance.currentSieve, itemsRetrieved, new ProgressListener() {
                                public void update(int percentComplete) {
                                    // update UI
                                    filteredTextProgress.append('.');
                                    auctionCountRetrievedLabel.setText(filteredTextProgress.toString());
                                }
                        });
                        // get displayable items count
                        int displayedItemsCount = itemsRetrieved.size();
                        // reset item number up top
                        auctionCountRetrievedLabel.setText("New auctions : " + displayedItemsCount);
                        // clear highlighted word
                        AuctionSieve.ui.getFilteredResultsPanel().highlightedWordPanel.setHighlightedWord("", true);
                        
                        // re-filter by highlighted word
                        AuctionSieve.ui.getFilteredResultsPanel().refilterMainResults();
                    }
                };
                // do it
                Thread t = new Thread(AuctionSieve.myThreadGroup, runner);
                t.start();
            }
        });

        panel.add(startButton);
    }
    
    /** Add the stop button. */
    private void addStopButton() {
        stopButton = new JButton("Stop");
        stopButton.setMnemonic(KeyEvent.VK_S);
        stopButton.setToolTipText("Stop the current retrieval process and just display what we've got");
        // Stop starts disabled, and only the Start handler enables it.
        stopButton.setEnabled(false);
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // interrupt loading eBay results
                adRetriever.requestStop();                
            }
        });

        panel.add(stopButton);
    }
    
    /** Status info added to layout. */
    private void addStatusLabels() {
        // labels
        gettingLabel = new JLabel();
        panel.add(gettingLabel);
        totalPagesLabel = new JLabel();
        panel.add(totalPagesLabel);
        auctionCountRetrievedLabel = new JLabel();
        panel.add(auctionCountRetrievedLabel);
    }

    /** Sets a new sieve. */
    public void setSieve(Sieve sieve) {
        // set name and time frame
        updateNameAndTimeFrame(sieve);
        
        // clear status
        gettingLabel.setText("");
        totalPagesLabel.setText("");
        auctionCountRetrievedLabel.setText("");
    }    
    
    /** Updates the sieve name and time frame from the current sieve. */
    public void updateNameAndTimeFrame(Sieve sieve) {
        setSieveNameLabel(sieve.name);
        auctionTimeFrameComboBox.setSelectedItem(sieve.lastEndingTime);
    }
    
    /** Sets the sieve's name displayed on the UI; the label is currently kept blank. */
    public void setSieveNameLabel(String name) {
        sieveNameLabel.setText("");
    }    
    
    public JPanel getPanel() {
        return panel;
    }
}
