package garrara.auctionsieve;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Table of watchlist or price history items, sorted by clicking a column header.
 */
public class WatchListTable extends JTable {

    private WatchListTableModel watchListTableModel;
    private HighlightListener highlightListener;

    public WatchListTable(WatchListTableModel watchListTableModel, WatchListTableColumnModel columnModel, EbayItemList ebayItemList) {
        super(watchListTableModel, columnModel);
        this.watchListTableModel = watchListTableModel;
        setupHeader();
        setupTitleColumn();
        setupViewColumn();
        if (watchListTableModel.pictureColumn != -1) {
            ebayItemList.addListener(new EbayItemListListener() {
                public void ebayItemListChanged(Collection ebayItems) {
                    loadImages(ebayItems);
                }
                public void ebayItemListItemRefreshed(EbayItem ebayItem) {
                    loadImages(Collections.singleton(ebayItem));
                }
            });
            // The list was filled from its file without notifying, so its items are loaded now.
            loadImages(ebayItemList.getEbayItems());
        }
    }

    public void setHighlightListener(HighlightListener highlightListener) {
        this.highlightListener = highlightListener;
    }

    /**
     * Replacing every row resets the row heights, so the picture rows get theirs back.
     */
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        if (e.getLastRow() == Integer.MAX_VALUE)
            setRowHeights();
    }

    /**
     * Rows only grow to fit their picture. Uses getModel(), because the model can fire before
     * this constructor has finished.
     */
    private void setRowHeights() {
        WatchListTableModel model = (WatchListTableModel)getModel();
        if (model.pictureColumn == -1)
            return;
        for (int row = 0; row < getRowCount(); row++) {
            ImageIcon icon = (ImageIcon)model.getValueAt(row, model.pictureColumn);
            if (icon != null && icon.getIconHeight() > getRowHeight()) {
                icon.setImageObserver(new CellImageObserver(this, row));
                setRowHeight(row, icon.getIconHeight());
            }
        }
    }

    /**
     * Downloads, on a thread of its own, the pictures of the items that have one and are not in
     * ImageCache yet.
     */
    private void loadImages(Collection ebayItems) {
        if (!AuctionSieveOptions.instance.downloadWatchlistAuctionImages)
            return;
        final ArrayList items = new ArrayList(ebayItems);
        new Thread(AuctionSieve.myThreadGroup, new Runnable() {
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    EbayItem ebayItem = (EbayItem)items.get(i);
                    if (ebayItem.hasPicture && !ebayItem.isDefaultPicture && ImageCache.instance.getImage(ebayItem) == null) {
                        try {
                            ImageCache.instance.putImage(ebayItem, new ImageIcon(new URL(ebayItem.getImageUrl())));
                        } catch (MalformedURLException e) {
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                setRowHeights();
                                repaint();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * The header draws the sort arrow on the sorted column and a box on the checkbox column
     * showing whether every checkbox is set. A click on the checkbox header flips every checkbox;
     * a click on another sortable header sorts by it, reversing the order when it is already
     * sorted by it.
     */
    private void setupHeader() {
        final JCheckBox allCheckBox = new JCheckBox();
        allCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        allCheckBox.setBorderPainted(true);
        allCheckBox.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        TableCellRenderer headerRenderer = new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                int modelCol = convertColumnIndexToModel(column);
                if (modelCol == watchListTableModel.checkboxColumn) {
                    allCheckBox.setSelected(watchListTableModel.areAllCheckboxesSelected());
                    return allCheckBox;
                }
                JLabel label = (JLabel)getTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                label.setHorizontalTextPosition(SwingConstants.LEFT);
                if (modelCol == watchListTableModel.sortedColumnIndex)
                    label.setIcon(watchListTableModel.sortedAscending ? SortArrowIcon.ASCENDING : SortArrowIcon.DESCENDING);
                else
                    label.setIcon(SortArrowIcon.NONE);
                return label;
            }
        };
        for (int i = 0; i < getColumnCount(); i++)
            getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);

        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int modelCol = convertColumnIndexToModel(getTableHeader().columnAtPoint(e.getPoint()));
                if (modelCol == watchListTableModel.checkboxColumn)
                    watchListTableModel.flipAllCheckboxes();
                else if (watchListTableModel.isSortable(modelCol))
                    watchListTableModel.setSortedColumn(modelCol, modelCol != watchListTableModel.sortedColumnIndex || !watchListTableModel.sortedAscending);
                getTableHeader().repaint();
            }
        });
    }

    /**
     * A title edits in a read-only field, and any text selected in it goes, lower-cased as the
     * title search wants it, to the highlight listener.
     */
    private void setupTitleColumn() {
        final JTextField titleField = new JTextField();
        titleField.setEditable(false);
        titleField.setBackground(Color.white);
        titleField.setBorder(BorderFactory.createEmptyBorder());
        titleField.setFont(getFont());
        titleField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                String selectedText = titleField.getSelectedText();
                if (selectedText != null && highlightListener != null)
                    highlightListener.highlightChanged(selectedText.toLowerCase());
            }
        });
        DefaultCellEditor titleEditor = new DefaultCellEditor(titleField);
        titleEditor.setClickCountToStart(1);
        getColumnModel().getColumn(watchListTableModel.titleColumn).setCellEditor(titleEditor);
    }

    /**
     * View cells read as a blue link, and a click on one opens the item.
     */
    private void setupViewColumn() {
        DefaultTableCellRenderer viewRenderer = new DefaultTableCellRenderer();
        viewRenderer.setForeground(Color.blue);
        viewRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        getColumnModel().getColumn(watchListTableModel.viewColumn).setCellRenderer(viewRenderer);

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row != -1 && convertColumnIndexToModel(columnAtPoint(e.getPoint())) == watchListTableModel.viewColumn) {
                    final EbayItem ebayItem = watchListTableModel.getItem(row);
                    new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                        public void run() {
                            new ViewLauncher().showSingleEbayItem(ebayItem);
                        }
                    }).start();
                }
            }
        });
    }
}
