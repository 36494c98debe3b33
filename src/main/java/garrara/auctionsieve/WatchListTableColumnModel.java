package garrara.auctionsieve;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * One column per WatchListTableModel column, with its header text and width.
 */
public class WatchListTableColumnModel extends DefaultTableColumnModel {

    /**
     * Preferred widths, indexed by the model's column constants. The checkbox and View columns
     * keep theirs as their maximum.
     */
    private static final int[] COLUMN_WIDTHS = {20, 80, 350, 50, 110, 40, 90, 90, 90, 90};

    public WatchListTableColumnModel(WatchListTableModel model) {
        for (int i = 0; i < model.getColumnCount(); i++) {
            int kind = model.columnKinds[i];
            TableColumn column = new TableColumn(i, COLUMN_WIDTHS[kind]);
            column.setHeaderValue(model.getColumnName(i));
            if (kind == WatchListTableModel.CHECKBOX_COLUMN || kind == WatchListTableModel.VIEW_COLUMN)
                column.setMaxWidth(COLUMN_WIDTHS[kind]);
            addColumn(column);
        }
    }
}
