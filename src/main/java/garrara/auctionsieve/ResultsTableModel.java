/*
 * Backs a Swing results table whose rows mix CatchWord header rows with EbayItem rows, and keeps
 * per-row checkbox state and pictures. setData replaces the list, keeps the checked state of items
 * still present, fills pictures from a shared cache, and starts a background loader that downloads
 * missing images. Each loader checks currentRunnable under the model lock and stops once a newer
 * setData has installed a different one. Checking a CatchWord row also checks every item below it
 * up to the next CatchWord. setJTable must be called before setData or any method that uses the
 * table.
 */
package garrara.auctionsieve;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class ResultsTableModel extends AbstractTableModel {

    /**
     * These stay declared above columnNames, since instance fields are initialized in textual
     * order and columnNames copies their values.
     */
    public String PICTURE_COLUMN_NAME = "Picture";
    public String CHECKBOX_COLUMN_NAME = " ";
    public String TITLE_COLUMN_NAME = "Auction title";
    public String VIEW_COLUMN_NAME = "View";
    public String PRICE_COLUMN_NAME = "Price (BuyItNow)";
    public String BIDS_COLUMN_NAME = "Bids";
    private JTable jTable;
    /**
     * Holds CatchWord and EbayItem objects, one per row; checkboxValues, imageArray and
     * isCatchWordRow are parallel arrays of the same length, indexed by row.
     */
    private ArrayList itemList = new ArrayList();
    // Shared by the loader threads of the current and earlier data sets.
    private Map cachedImages = Collections.synchronizedMap(new HashMap());
    private ImageIcon[] imageArray;
    private Boolean[] checkboxValues;
    private static final String DATE_TIME_COLUMN_NAME_TIME_LEFT = "Time left";
    private static final String DATE_TIME_COLUMN_NAME_DATE_LISTED = "Date listed";
    private String[] columnNames = new String[] {PICTURE_COLUMN_NAME, TITLE_COLUMN_NAME, VIEW_COLUMN_NAME, PRICE_COLUMN_NAME, BIDS_COLUMN_NAME, DATE_TIME_COLUMN_NAME_TIME_LEFT, CHECKBOX_COLUMN_NAME};
    /**
     * Marks the one loader allowed to keep working; setData nulls it before swapping data and then
     * assigns the new loader, so older loaders see a mismatch and return.
     */
    private volatile Runnable currentRunnable;
    /**
     * Only the select-all actions and setData change this; toggling single rows leaves it as it
     * was.
     */
    private boolean allCheckboxesSelected;
    /**
     * Row whose values are cached in the three fields below; any negative value forces getValueAt
     * to reload on the next call.
     */
    private int lastRow = -1;
    private boolean currentIsCatchWordRow;
    private Object currentRowItem;
    private EbayItem currentEbayItem;
    public Boolean[] isCatchWordRow;
    public int sortedColumnIndex = TITLE_COLUMN_INDEX;
    public boolean sortedAscending = true;

    public void setJTable(JTable jTable) {
        this.jTable = jTable;
    }

    /**
     * Commits a pending edit while the old arrays are still in place, so the editor's value lands
     * in the data it was started on.
     */
    private void stopAllCellEditing() {
        if (jTable.isEditing())
            jTable.getCellEditor().stopCellEditing();
    }


    public synchronized void setData(ArrayList itemList) {
        stopAllCellEditing();
        // Cleared first so a loader running for the previous list stops at its next check instead
        // of writing into the new arrays.
        currentRunnable = null;
        int length = itemList.size();
        Boolean[] newCheckboxValues = new Boolean[length];
        ImageIcon[] newImageArray = new ImageIcon[length];
        Boolean[] newIsCatchWordRow = new Boolean[length];
        int i = 0;
        // to preserve checkbox values of still-visible items, first create
        // array of default values
        for (Iterator it = itemList.iterator(); it.hasNext(); i++) {
            newCheckboxValues[i] = Boolean.FALSE;
            Object item = it.next();
            // now, check if any items were previously checked, either
            // single items, or all items in a catchword row
            int item_index = this.itemList.indexOf(item);
            if (item_index != -1 && checkboxValues[item_index] == true)
                newCheckboxValues[i] = Boolean.TRUE;
            newIsCatchWordRow[i] = (item instanceof CatchWord) ? Boolean.TRUE : Boolean.FALSE;
        }
        // The lock is already held by this synchronized method and Java locks are reentrant; the
        // block swaps all four fields together for the loader thread, which reads them under the
        // same lock.
        synchronized (this) {
            this.checkboxValues = newCheckboxValues;
            this.itemList = itemList;
            this.imageArray = newImageArray;
            this.isCatchWordRow = newIsCatchWordRow;
            this.allCheckboxesSelected = false;
            // The item cached for lastRow may belong to the old list, so a value no row can have
            // forces a reload.
            this.lastRow = -2; // so getValueAt() will detect this
        }
        // Fired before any setRowHeight call below, because a full data change makes JTable
        // discard per-row heights.
        fireTableDataChanged();
        if (length > 0)
            setupDefaultImage();
        // Pull images out of cache. Use default image for items that only
        // have a default picture or when image downloading is off.
        for (int j = 0; j < length; j++) {
            Object item = itemList.get(j);
            if (item instanceof EbayItem) {
                EbayItem ebayItem = (EbayItem)item;
                if (ebayItem.hasPicture) {
                    // Items with a real picture get only a cached image here; the loader fetches
                    // the rest. Items with a default picture, or all items when downloads are off,
                    // get defaultImage; items without a picture stay null.
                    if (ebayItem.isDefaultPicture == false && AuctionSieveOptions.instance.downloadAuctionImages) {
                        ImageIcon img = (ImageIcon)cachedImages.get(ebayItem);
                        // (will be null if not in cache)
                        if (img != null) {
                            newImageArray[j] = img;
                            int imageHeight = img.getIconHeight();
                            // getIconHeight returns -1 when the image failed to load, so the row
                            // keeps its height.
                            if (imageHeight != -1)
                                jTable.setRowHeight(j, imageHeight);
                        }
                    } else
                        newImageArray[j] = defaultImage;
                }
            }
        }
        // Started only after the new arrays are in place, so its index j always refers to the list
        // it was created for.
        currentRunnable = createLoadImagesRunnable();
        new Thread(AuctionSieve.myThreadGroup, currentRunnable).start();
        AuctionSieve.ui.getFilteredResultsPanel().updateSelectedLabel();
        AuctionSieve.ui.getSingleWordResultsPanel().updateSelectedLabel();
    }

    /**
     * Shared by every model and created lazily on the first non-empty setData.
     */
    private static ImageIcon defaultImage;

    private void setupDefaultImage() {
        if (defaultImage == null) {
            try {
                defaultImage = new ImageIcon(new URL("http://pics.ebay.com/aw/pics/listings/camera_64x15.gif"));
            } catch (MalformedURLException e) {
            }
        }
    }

    private Runnable createLoadImagesRunnable() {
        return new Runnable() {
            public void run() {
                // The length is read once; if itemList is replaced later, the identity check below
                // returns before the old index is used against the new list.
                int length = itemList.size();
                for (int j = 0; j < length; j++) {
                    Object item;
                    synchronized (ResultsTableModel.this) {
                        // stop if a newer data set has replaced the one this
                        // runnable was started for
                        if (this != currentRunnable)
                            return;
                        item = itemList.get(j);
                    }
                    if (item instanceof EbayItem) {
                        EbayItem ebayItem = (EbayItem)item;
                        if (ebayItem.hasPicture && !ebayItem.isDefaultPicture) {
                            if (AuctionSieveOptions.instance.downloadAuctionImages) {
                                // don't bother if already in the cache
                                if (cachedImages.get(ebayItem) == null) {
                                    try {
                                        // The ImageIcon constructor waits for the download to
                                        // finish, so the slow work happens on this thread, outside
                                        // the lock.
                                        ImageIcon icon = new ImageIcon(new URL(ebayItem.getImageUrl()));
                                        // Cached before the staleness check, so a download
                                        // finished after a newer setData still serves later lists
                                        // that contain the same item.
                                        cachedImages.put(ebayItem, icon);
                                        int imageHeight = icon.getIconHeight();
                                        synchronized (ResultsTableModel.this) {
                                            // stop if a newer data set has
                                            // replaced the one this runnable
                                            // was started for
                                            if (this != currentRunnable)
                                                return;
                                            if (imageHeight != -1) {
                                                // The table is changed on the event thread, while
                                                // this data set is still shown.
                                                final int row = j;
                                                // The height change is re-checked on the event
                                                // thread because another setData may run between
                                                // invokeLater and the event.
                                                final Runnable loader = this;
                                                SwingUtilities.invokeLater(new Runnable() {
                                                    public void run() {
                                                        if (loader == currentRunnable)
                                                            jTable.setRowHeight(row, imageHeight);
                                                    }
                                                });
                                            }
                                            imageArray[j] = icon;
                                        }
                                    } catch (MalformedURLException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    public Object getRowAt(int row) {
        return itemList.get(row);
    }

    /**
     * Collects the items after the given CatchWord row up to the next CatchWord or the end; for
     * rows [CW A, i1, i2, CW B, i3], getCatchWordRows(0) gives [i1, i2].
     */
    public ArrayList getCatchWordRows(int catchWordRow) {
        ArrayList catchWordRows =  new ArrayList();
        for (int i = catchWordRow + 1; i < itemList.size(); i++) {
            Object o = itemList.get(i);
            if (o instanceof CatchWord)
                break;
            else
                catchWordRows.add(o);
        }
        return catchWordRows;
    }

    /**
     * Walks upward from row inclusive; in the list above, row 2 gives CW A, and null comes back if
     * no CatchWord is at or above the row.
     */
    public CatchWord getContextCatchWord(int row) {
        for (int i = row; i >= 0; i--) {
            Object o = itemList.get(i);
            if (o instanceof CatchWord)
                return (CatchWord)o;
        }
        return null;
    }

    public int getCatchWordRow(CatchWord catchWord) {
        for (int i = 0; i < itemList.size(); i++) {
            Object o = itemList.get(i);
            // Matches by identity, not equals, so only the exact CatchWord object in the list is
            // found.
            if (o == catchWord)
                return i;
        }
        return -1;
    }

    public int getRowCount() {
        return itemList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    static Class imageIconClass;
    static Class booleanClass;

    /**
     * Turns the checked ClassNotFoundException into an error so callers need no try block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * ImageIcon makes JTable draw the picture and Boolean draws a checkbox; all other columns fall
     * back to Object.
     */
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case PICTURE_COLUMN_INDEX:
                return (imageIconClass == null) ? (imageIconClass = classForName("javax.swing.ImageIcon")) : imageIconClass;
            case CHECKBOX_COLUMN_INDEX:
                // note - must be Boolean class (not Boolean.TYPE)
                return (booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
            default:
                return super.getColumnClass(columnIndex);
        }
    }

    /**
     * The View and checkbox columns are editable on every row, the title only on item rows; all
     * other cells inherit false.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == VIEW_COLUMN_INDEX || columnIndex == CHECKBOX_COLUMN_INDEX)
            return true;
        else if (columnIndex == TITLE_COLUMN_INDEX) {
            Object row = itemList.get(rowIndex);
            if (row instanceof CatchWord)
                // disable editing of catchwords
                return false;
            else
                return true;
        } else
            return super.isCellEditable(rowIndex, columnIndex);
    }

    public void setSortedColumn(int columnIndex, boolean sortedAscending) {
        this.sortedColumnIndex = columnIndex;
        this.sortedAscending = sortedAscending;
    }

    /**
     * Both columnNames and the TableColumn header are updated, because the JTable header shows the
     * TableColumn's own value rather than calling getColumnName again.
     */
    public void setDisplayingNewItems(boolean displayingNewItems) {
        TableColumn dateTimeColumn = jTable.getColumnModel()
                .getColumn(DATE_TIME_COLUMN_INDEX);
        if (displayingNewItems) {
            columnNames[DATE_TIME_COLUMN_INDEX] = DATE_TIME_COLUMN_NAME_DATE_LISTED;
            dateTimeColumn.setHeaderValue(DATE_TIME_COLUMN_NAME_DATE_LISTED);
        } else {
            columnNames[DATE_TIME_COLUMN_INDEX] = DATE_TIME_COLUMN_NAME_TIME_LEFT;
            dateTimeColumn.setHeaderValue(DATE_TIME_COLUMN_NAME_TIME_LEFT);
        }
        jTable.getTableHeader().repaint();
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // We only respond to checkbox events
        if (columnIndex == CHECKBOX_COLUMN_INDEX) {
            Boolean checked = (Boolean)value;
            // Any click on a CatchWord row checkbox sets every row below it to the same value:
            // checking row 0 in [CW A, i1, i2, CW B] also checks rows 1 and 2 and stops at row 3.
            checkboxValues[rowIndex] = checked;
            // if toggling a catchword row, propagate it to all items below it
            if (isCatchWordRow[rowIndex]) {
                for (int i = rowIndex + 1; i < itemList.size(); i++) {
                    if (isCatchWordRow[i])
                        break;
                    checkboxValues[i] = checked;
                    fireTableCellUpdated(i, CHECKBOX_COLUMN_INDEX);
                }
            }
            AuctionSieve.ui.getFilteredResultsPanel().updateSelectedLabel();
            AuctionSieve.ui.getSingleWordResultsPanel().updateSelectedLabel();
        }
    }

    /**
     * Consecutive calls for one row reuse the cached item, so the type check and cast happen once
     * per row, not once per cell.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex != lastRow) {
            if (rowIndex < 0 || rowIndex >= itemList.size())
                return null;
            currentIsCatchWordRow = isCatchWordRow[rowIndex];
            currentRowItem = itemList.get(rowIndex);
            // currentEbayItem is only refreshed for item rows; on CatchWord rows the columns that
            // use it return null first.
            if (!currentIsCatchWordRow)
                currentEbayItem = (EbayItem)currentRowItem;
            lastRow = rowIndex;
        }

        try {
        switch (columnIndex) {
            case PICTURE_COLUMN_INDEX:
                return imageArray[rowIndex];
            case TITLE_COLUMN_INDEX:
                return currentRowItem;
            case VIEW_COLUMN_INDEX:
                // The View cell value is the row's CatchWord flag.
                return isCatchWordRow[rowIndex];
            case PRICE_COLUMN_INDEX:
                if (currentIsCatchWordRow)
                    return null;
                else
                    return currentEbayItem.displayPrice;
            case BID_COLUMN_INDEX:
                if (currentIsCatchWordRow)
                    return null;
                else
                    return currentEbayItem.bids;
            case DATE_TIME_COLUMN_INDEX:
                if (currentIsCatchWordRow)
                    return null;
                else
                    return currentEbayItem.getTimeLeft();
            case CHECKBOX_COLUMN_INDEX:
                return checkboxValues[rowIndex];
            default:
                return null;
        }
        } catch (Exception e) {
            return "";
        }
    }

    public boolean areAllCheckboxesSelected() {
        return allCheckboxesSelected;
    }

    /**
     * Sets every row, CatchWord rows included, and fires one update per row.
     */
    public void setAllCheckboxes(boolean checked) {
        this.allCheckboxesSelected = checked;
        Boolean checkboxValue = this.allCheckboxesSelected ? Boolean.TRUE :
                Boolean.FALSE;
        for (int i = 0; i < itemList.size(); i++) {
            checkboxValues[i] = checkboxValue;
            fireTableCellUpdated(i, CHECKBOX_COLUMN_INDEX);
        }
        AuctionSieve.ui.getFilteredResultsPanel().updateSelectedLabel();
        AuctionSieve.ui.getSingleWordResultsPanel().updateSelectedLabel();
    }

    public void flipAllCheckboxes() {
        allCheckboxesSelected = !allCheckboxesSelected;
        setAllCheckboxes(allCheckboxesSelected);
    }

    /**
     * CatchWord rows are skipped even when checked, so only EbayItem rows are returned.
     */
    public ArrayList getCheckedItems() {
        ArrayList checkedItems = new ArrayList();
        for (int i = 0; i < itemList.size(); i++) {
            if (checkboxValues[i] == true && isCatchWordRow[i] == false)
                checkedItems.add(itemList.get(i));
        }
        return checkedItems;
    }

    // returns number of checked items
    public int getCheckedItemCount() {
        int num = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (checkboxValues[i] == true && isCatchWordRow[i] == false)
                num++;
        }
        return num;
    }

    /**
     * These indices follow the order of columnNames.
     */
    public static final int PICTURE_COLUMN_INDEX = 0;
    public static final int TITLE_COLUMN_INDEX = 1;
    public static final int VIEW_COLUMN_INDEX = 2;
    public static final int PRICE_COLUMN_INDEX = 3;
    public static final int BID_COLUMN_INDEX = 4;
    public static final int DATE_TIME_COLUMN_INDEX = 5;
    public static final int CHECKBOX_COLUMN_INDEX = 6;
}
