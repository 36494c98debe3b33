package garrara.auctionsieve;

import garrara.auctionsieve.filter.FiltersPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The panel which does the sieving, and requires a current sieve to be selected
 * before the user can go ahead and use it.
 */
public class SievePanel {
    // The container for anything and everything here in the sieve GUI
    JPanel myPanel;

    // The panel at the top for retrieving auctions from ebay
    EbayRetrievalPanel ebayRetrievalPanel;

    // The panel with resizable panels on the left and right side
    JSplitPane mainPane;

    // The split pane with the filtered results at the top and the single word results at the bottom.
    JSplitPane resultsPane;

    // A panel to hold the results as they are filtered from the sieve criteria
    FilteredResultsPanel filteredResultsPanel;

    // The panel to view all results for an individual token
    SingleWordResultsPanel singleWordResultsPanel;

    // The panel in the bottom left which contains the word filter lists
    WordListsPanel wordListsPanel;

    // The panel on the left of the mainpane
    // Contains the filters and word lists in two rows.
    JSplitPane leftPanel;

    /**
     * The panel at the top of leftPanel, showing the current sieve's filters.
     */
    FiltersPanel filtersPanel;

    // The about image.
    ImageIcon aboutImage = new ImageIcon(AuctionSieve.imagesDir + "about.jpg");

    // The program icon image.
    ImageIcon iconImage = new ImageIcon(AuctionSieve.imagesDir + "icon.jpg");
    
    // The sieve image drawn as the background of the results pane.
    ImageIcon sieveImage;

    // An Image of the sieve scaled to the window size.
    volatile Image bufferedImage;
    /**
     * True only after the scaled image has reported through its observer that it is complete. It
     * is set from the image-producing thread and read while painting.
     */
    volatile boolean bufferedImageValid;
    // Last known window width and height of the sieve image
    int lastWidth = -1;
    /**
     * Starting at -1 means the first paint never matches a real size, so it always starts a
     * scaling.
     */
    int lastHeight = -1;
    // Time-delay thread which will create a scaled version of the sieve image.
    // If it is null then there is no current scaling of the sieve, or the sieve image
    // has been completely scaled.
    Thread bufferedImageCreator;

    // Current instance of AuctionSieve
    AuctionSieve auctionSieve;

    /**
     * Constructor
     */
    public SievePanel() {
        // AuctionSieve.instance and its currentSieve must already exist; createMainPane reads
        // options and filters through them.
        auctionSieve = AuctionSieve.instance;

        myPanel = new JPanel(new BorderLayout());
            ebayRetrievalPanel = new EbayRetrievalPanel();
        myPanel.add(ebayRetrievalPanel.getPanel(), BorderLayout.NORTH);
            createMainPane();
        myPanel.add(mainPane, BorderLayout.CENTER);
    }

    /**
     * Create the list pane with an adjustable divider in the middle
     */
    private void createMainPane() {
        mainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        mainPane.setOpaque(false);
        UIUtils.setDividerSize(mainPane);

        // Set the divider to the last known location
        mainPane.setDividerLocation(auctionSieve.auctionSieveOptions.mainAndWordPaneDividerLocation);

        // Left panel contains filter table, and word lists table
        leftPanel = createLeftPanel();
        mainPane.setLeftComponent(leftPanel);
        
        // The right panel contains two panes containing the filtered auction results and unfiltered auction results
        createResultsPane();
        // Set the minimum acceptable size the pane must be before the user can make it any smaller
        resultsPane.setMinimumSize(new Dimension(0, 0));
        mainPane.setRightComponent(resultsPane);
    }

    private JSplitPane createLeftPanel() {
        JSplitPane leftPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

        filtersPanel = new FiltersPanel();
        filtersPanel.setFilters(AuctionSieve.instance.currentSieve.filters);
        leftPanel.setTopComponent(filtersPanel.getPanel());

        UIUtils.setDividerSize(leftPanel);
        // Give the filters 30% of any extra space when a resize occurs
        leftPanel.setResizeWeight(0.3);
        // Set the last-known value for where the filters and word filters split.
        // -1 means there is no known value yet
        int leftPaneDividerLocation = AuctionSieveOptions.instance.leftPaneDividerLocation;
        if (leftPaneDividerLocation != -1) {
            leftPanel.setDividerLocation(leftPaneDividerLocation);
        }

        wordListsPanel = new WordListsPanel();
        leftPanel.setBottomComponent(wordListsPanel.getPanel());

        return leftPanel;
    }

    /**
     * Create the resultsPane with the filtered results at the top and the single word results at the bottom.
     */
    private void createResultsPane() {
        sieveImage = new ImageIcon(AuctionSieve.imagesDir + "background.jpg");

        // The split pane paints the sieve image behind its children. Until a scaled copy for the
        // current size is ready, it draws the full image stretched on each paint.
        resultsPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true) {
            @Override
            public void paintComponent(Graphics g) {
                if (auctionSieve.auctionSieveOptions.showBackgroundImage) {
                    int width = getWidth();
                    int height = getHeight();
                    if (width == lastWidth && height == lastHeight) {
                        // The size hasn't changed from the last image size

                        if (bufferedImageValid) {
                            // The image has already been scaled to this size.
                            g.drawImage(bufferedImage, 0, 0, null);
                        } else {
                            // Currently being scaled, or not scaled at all.
                            g.drawImage(sieveImage.getImage(), 0, 0, width, height, null);
                        }

                    } else {
                        // The image will need to be scaled, delay for a short time if no-one else has requested it yet.

                        // Invalidate the currently bufferedImage
                        bufferedImageValid = false;

                        lastWidth = width;
                        lastHeight = height;
                        // Only one scaling thread runs at a time. Resizes during its 200 ms sleep
                        // just update lastWidth and lastHeight, which the thread reads after
                        // waking, so it scales to the latest size.
                        if (bufferedImageCreator == null) {
                            bufferedImageCreator = new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Wait a short time so that a burst of resizes only causes one scaling.
                                        Thread.sleep(200);
                                    } catch (InterruptedException ex) {
                                    }
                                    if (Thread.currentThread() == bufferedImageCreator) {
                                        bufferedImage = sieveImage.getImage().getScaledInstance(lastWidth, lastHeight,
                                            Image.SCALE_FAST);
                                        // This is cleared before production starts, so the next
                                        // resize can start a new thread.
                                        bufferedImageCreator = null;
                                        // Start producing the scaled image (this method returns immediately),
                                        // and mark the buffered image valid when the observer reports it complete
                                        bufferedImage.getHeight(new ImageObserver() {
                                            @Override
                                            public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
                                                // Only the whole image, scaled for the size now
                                                // shown, makes it valid.
                                                if ((infoflags & ALLBITS) != 0 && img == bufferedImage
                                                    && img.getWidth(null) == lastWidth && img.getHeight(null) == lastHeight)
                                                    bufferedImageValid = true;
                                                // Returning true asks for further updates on this
                                                // image.
                                                return true;
                                            }
                                        });
                                    }
                                }
                            });
                            bufferedImageCreator.start();
                        }
                        // Draw the original image at nonscaled sizes at first (until the scaling thread has completed)
                        g.drawImage(sieveImage.getImage(), 0, 0, width, height, null);
                    }
                }
                // The pane is not opaque, so super does not fill the background over the image
                // just drawn.
                super.paintComponent(g);
            }
        };
        // Needed for the background image drawn in paintComponent to stay visible under the
        // children.
        resultsPane.setOpaque(false);

        UIUtils.setDividerSize(resultsPane);

        // Set the divider to the last known location
        int mainAndSinglewWordPaneDividerLocation = auctionSieve.auctionSieveOptions.mainAndSinglewWordPaneDividerLocation;
        // Of any extra height, 67% goes to the top (filtered) results and 33% to the single word
        // results.
        resultsPane.setResizeWeight(0.67); // give most of any extra space to the filtered results.
        if (mainAndSinglewWordPaneDividerLocation == -1) {
            // There is currently no value for where it should be
            resultsPane.setDividerLocation(0.67);
        } else {
            resultsPane.setDividerLocation(mainAndSinglewWordPaneDividerLocation);
        }

        filteredResultsPanel = new FilteredResultsPanel();
        resultsPane.setTopComponent(filteredResultsPanel.getPanel());

        singleWordResultsPanel = new SingleWordResultsPanel();
        resultsPane.setBottomComponent(singleWordResultsPanel.getPanel());
    }
}
