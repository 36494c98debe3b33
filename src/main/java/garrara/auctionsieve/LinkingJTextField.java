/*
 * A non-editable, hand-cursor text field that shows the View link for one row of a
 * ResultsTableModel and opens the auction pages behind it when clicked. rowBeingEdited picks the
 * row that both mouse handlers read. A press recolours the field and sets its text by row type. A
 * release inside the field starts a thread in AuctionSieve.myThreadGroup that adds to
 * AuctionSieveOptions.instance.viewClicks and hands the item or catch-word rows to the
 * ViewLauncher.
 */
package garrara.auctionsieve;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * LinkingJTextField is the JTextField that just displays the little "View" link in the
 * filtered results and fetches the details on click
 */
public class LinkingJTextField extends JTextField
{
    public int rowBeingEdited; // the row whose link this field currently shows
    ViewLauncher viewLauncher = new ViewLauncher();

    public LinkingJTextField(final ResultsTableModel model, final Component component) {
        setEditable(false);
        setBackground(Color.white);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setBorder(BorderFactory.createEmptyBorder(0,1,1,1));
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                setForeground(Color.darkGray);
                // Item rows read "View" on white; any other row is treated as a catch-word row and
                // reads "View All" on the catch-word row colour.
                if (model.getRowAt(rowBeingEdited) instanceof EbayItem)
                {
                    setBackground(Color.white);
                    LinkingJTextField.this.setText("View");

                }
                else
                {
                    setBackground(ResultsTable.catchWordRowBGColor);
                    LinkingJTextField.this.setText("View All");
                }
            }
            public void mouseReleased(MouseEvent e) {
                // Blue is restored on every release, even one outside the field.
                setForeground(Color.blue);
                // A release outside the field, for example after dragging off it, opens nothing.
                if (contains(e.getPoint())) {
                    Object r = model.getRowAt(rowBeingEdited);
                    if (r instanceof EbayItem)
                    {
                        final EbayItem ebayItem = (EbayItem)r;
                        Runnable runnable = new Runnable() {
                            public void run()
                            {
                                ++AuctionSieveOptions.instance.viewClicks;
                                viewLauncher.showSingleEbayItem(ebayItem);
                            }
                        };
                        // The launch runs on its own thread so the mouse handler returns at once,
                        // and viewClicks is updated from that thread.
                        Thread thread = new Thread(AuctionSieve.myThreadGroup, runnable);
                        thread.start();
                    }
                    else
                    {
                        final ArrayList catchWordRows = model.getCatchWordRows(rowBeingEdited);
                        // With the warning option on, 9 or more rows ask for confirmation first,
                        // and declining returns before any click is counted.
                        if (AuctionSieveOptions.instance.warnLotsOfLinks && catchWordRows.size() > 8)
                        {
                            if (!new WarnLotsOfLinksDialog().showAndGetConfirmation(component, catchWordRows.size()))
                                return;
                        }

                        Runnable runnable = new Runnable() {
                          public void run()
                          {
                              // Counts one click per row, so 12 rows add 12.
                              AuctionSieveOptions.instance.viewClicks += catchWordRows.size();
                              viewLauncher.showMultipleEbayItems(catchWordRows);
                          }
                      };
                      Thread thread = new Thread(AuctionSieve.myThreadGroup, runnable);
                      thread.start();
                    }
                }
            }
        });



    }

}
