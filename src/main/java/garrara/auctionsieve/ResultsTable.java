package garrara.auctionsieve;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table of auctions grouped under bold catch word rows, sorted by clicking a column header.
 */
public abstract class ResultsTable extends JTable {
	public static final Color catchWordRowBGColor = new Color(220, 220, 255);

	// Preferred widths, in model column order; the title takes what is left.
	private static final int[] COLUMN_WIDTHS = {80, 400, 50, 110, 40, 100, 20};

	protected ResultsTableModel resultsTableModel;

	public ResultsTable(ResultsTableModel resultsTableModel) {
		super(resultsTableModel);
		this.resultsTableModel = resultsTableModel;
		resultsTableModel.setJTable(this);
		// The model finds the date/time column by its view index, so columns must stay in place.
		getTableHeader().setReorderingAllowed(false);
		for (int i = 0; i < COLUMN_WIDTHS.length; i++)
			getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
		getColumnModel().getColumn(ResultsTableModel.CHECKBOX_COLUMN_INDEX).setMaxWidth(COLUMN_WIDTHS[ResultsTableModel.CHECKBOX_COLUMN_INDEX]);
		setupColumnViewsAndControllers();
		setupHeaderMouseHandling();
	}

	protected abstract void setHighlightedWord(String newHighlight);

	protected abstract void resort(int modelCol, boolean isAscending);

	public void updateLookAndFeel() {
		setupColumnViewsAndControllers();
	}

	private void setupColumnViewsAndControllers() {
		setupHeaderRenderer();
		setupTitleColumn();
		setupViewColumn();
	}

	/**
	 * Every cell of a catch word row gets the catch word background; the others the table's
	 * own, or the selection colour.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
		Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
		if (resultsTableModel.isCatchWordRow[rowIndex].booleanValue())
			c.setBackground(catchWordRowBGColor);
		else
			c.setBackground(isCellSelected(rowIndex, vColIndex) ? getSelectionBackground() : getBackground());
		return c;
	}

	/**
	 * The header draws the sort arrow on the sorted column, and a box on the checkbox column
	 * showing whether every checkbox is set.
	 */
	private void setupHeaderRenderer() {
		final JCheckBox allCheckBox = new JCheckBox();
		allCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		allCheckBox.setBorderPainted(true);
		allCheckBox.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		TableCellRenderer headerRenderer = new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				int modelCol = convertColumnIndexToModel(column);
				if (modelCol == ResultsTableModel.CHECKBOX_COLUMN_INDEX) {
					allCheckBox.setSelected(resultsTableModel.areAllCheckboxesSelected());
					return allCheckBox;
				}
				// The header's own renderer is asked each time, so it follows look and feel changes.
				JLabel label = (JLabel)getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				label.setHorizontalTextPosition(SwingConstants.LEFT);
				if (modelCol == resultsTableModel.sortedColumnIndex)
					label.setIcon(resultsTableModel.sortedAscending ? SortArrowIcon.ASCENDING : SortArrowIcon.DESCENDING);
				else
					label.setIcon(SortArrowIcon.NONE);
				return label;
			}
		};
		for (int i = 0; i < getColumnCount(); i++)
			getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
	}

	/**
	 * A click on the checkbox header flips every checkbox; a click on another sortable header
	 * sorts by it, reversing the order when it is already the sorted column.
	 */
	private void setupHeaderMouseHandling() {
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int modelCol = convertColumnIndexToModel(getTableHeader().columnAtPoint(e.getPoint()));
				if (modelCol == ResultsTableModel.CHECKBOX_COLUMN_INDEX) {
					resultsTableModel.flipAllCheckboxes();
				} else if (modelCol != -1 && modelCol != ResultsTableModel.VIEW_COLUMN_INDEX
						&& AuctionSieve.ui.auctionResults != null) {
					boolean isAscending = modelCol != resultsTableModel.sortedColumnIndex || !resultsTableModel.sortedAscending;
					resultsTableModel.setSortedColumn(modelCol, isAscending);
					resort(modelCol, isAscending);
				}
				getTableHeader().repaint();
			}
		});
	}

	/**
	 * Catch word titles are bold. An auction title edits in a read-only field, and any text
	 * selected in it becomes the highlighted word.
	 */
	private void setupTitleColumn() {
		TableColumn col = getColumnModel().getColumn(ResultsTableModel.TITLE_COLUMN_INDEX);
		final JLabel titleLabel = new FastJLabel();
		final JLabel catchWordLabel = new FastJLabel();
		titleLabel.setFont(getFont());
		catchWordLabel.setFont(getFont().deriveFont(Font.BOLD));
		col.setCellRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel label = (value instanceof CatchWord) ? catchWordLabel : titleLabel;
				label.setText(value == null ? "" : value.toString());
				return label;
			}
		});

		final JTextField titleField = new JTextField();
		titleField.setEditable(false);
		titleField.setBackground(Color.white);
		titleField.setBorder(BorderFactory.createEmptyBorder());
		titleField.setFont(getFont());
		titleField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				String selectedText = titleField.getSelectedText();
				if (selectedText != null)
					setHighlightedWord(selectedText);
			}
		});
		DefaultCellEditor titleEditor = new DefaultCellEditor(titleField);
		titleEditor.setClickCountToStart(1);
		col.setCellEditor(titleEditor);
	}

	/**
	 * The view value is true on catch word rows, which read "View All".
	 */
	private void setupViewColumn() {
		TableColumn col = getColumnModel().getColumn(ResultsTableModel.VIEW_COLUMN_INDEX);
		final JLabel viewLabel = new FastJLabel();
		viewLabel.setFont(getFont());
		viewLabel.setForeground(Color.blue);
		viewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		col.setCellRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				viewLabel.setText(Boolean.TRUE.equals(value) ? "View All" : "View");
				return viewLabel;
			}
		});

		final LinkingJTextField linkingJTextField = new LinkingJTextField(resultsTableModel, this);
		linkingJTextField.setFont(getFont());
		linkingJTextField.setForeground(Color.blue);
		linkingJTextField.setHorizontalAlignment(SwingConstants.CENTER);
		DefaultCellEditor viewEditor = new DefaultCellEditor(linkingJTextField) {
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				linkingJTextField.rowBeingEdited = row;
				if (Boolean.TRUE.equals(value)) {
					linkingJTextField.setText("View All");
					linkingJTextField.setBackground(catchWordRowBGColor);
				} else {
					linkingJTextField.setText("View");
					linkingJTextField.setBackground(Color.white);
				}
				return linkingJTextField;
			}
		};
		viewEditor.setClickCountToStart(1);
		col.setCellEditor(viewEditor);
	}
}
