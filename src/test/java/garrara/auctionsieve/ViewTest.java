package garrara.auctionsieve;

import static garrara.auctionsieve.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ViewTest {
  AuctionSieveUI ui;
  ResultsTableModel model;
  AuctionSieveOptions options;

  @BeforeEach
  void start() throws Exception {
    options = freshStart();
    useStandIn();
    options.downloadAuctionImages = false;
    Sieve sieve = new Sieve("View", Category.getCategories("201010"));
    sieve.getCatchWordDB().addNewCatchWord("compact");
    sieve.getCatchWordDB().addNewCatchWord("case");
    ui = openMainWindow(sieve);
    model = ui.getFilteredResultsPanel().filteredResultsTableModel;
    click(ui, "Get auctions!");
    // More than 20 rows lets the tests address items in rows 1 to 3 and a catch word heading in
    // row 0.
    waitFor(() -> model.getRowCount() > 20);
  }

  /**
   * Puts the View cell of the row into edit mode on the event thread, then sends the editor a
   * left-button press and release at (2, 2). The mouse events are queued with invokeLater and not
   * waited for, so callers wait on the OPENED file instead.
   */
  private void clickView(int row) throws Exception {
    onEdt(() -> ui.getFilteredResultsPanel().filteredResultsTable.editCellAt(row, ResultsTableModel.VIEW_COLUMN_INDEX));
    Component field = ui.getFilteredResultsPanel().filteredResultsTable.getEditorComponent();
    SwingUtilities.invokeLater(() -> {
      field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
      field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    });
  }

  /**
   * The item id as it appears, URL-encoded ("item=" becomes "item%3D"), inside the opened links.
   * The cast needs the row to hold an EbayItem, so it suits rows below a catch word heading.
   */
  private String itemParam(int row) {
    return "item%3D" + ((EbayItem) model.getRowAt(row)).id;
  }

  /**
   * Turns checked exceptions into unchecked ones so it can be called inside waitFor lambdas.
   */
  private static String opened() {
    try {
      return read(OPENED);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private int lines(String text) {
    // Without the isEmpty check, empty text would count as one line, since splitting "" gives one
    // empty element.
    return text.isEmpty() ? 0 : text.split("\n").length;
  }

  @Test
  void viewsOneItemAndTheCheckedItems() throws Exception {
    // Viewing a single item opens it directly, which writes exactly one line. Checking rows 2 and
    // 3 and pressing the panel's View button instead goes through view.html, whose script must
    // hold a window.open('http call, a window.location.href assignment, and both items.
    clickView(1);
    waitFor(() -> lines(opened().trim()) == 1);
    assertTrue(opened().contains(itemParam(1)));
    onEdt(() -> {
      model.setValueAt(Boolean.TRUE, 2, ResultsTableModel.CHECKBOX_COLUMN_INDEX);
      model.setValueAt(Boolean.TRUE, 3, ResultsTableModel.CHECKBOX_COLUMN_INDEX);
    });
    click(ui.getFilteredResultsPanel().getPanel(), "View");
    waitFor(() -> opened().contains("view.html"));
    String page = read(new File("view.html"));
    assertTrue(page.contains("window.open('http") && page.contains(itemParam(2)) && page.contains("window.location.href='") && page.contains(itemParam(3)));
  }

  @Test
  void viewAllWarnsAboutManyLinksUntilToldNotTo() throws Exception {
    // With fast View All off, View on catch word row 0 (more than 8 items) asks first. Ticking the
    // dialog's check box and answering No must clear warnLotsOfLinks and open nothing.
    options.useFastViewAll = false;
    int count = model.getCatchWordRows(0).size();
    assertTrue(count > 8);
    clickView(0);
    Window warn = window("View All");
    onEdt(() -> ((JCheckBox) first(warn, JCheckBox.class)).setSelected(true));
    click(warn, "No");
    waitFor(() -> !options.warnLotsOfLinks);
    // Gives a late open time to show up before asserting that the file is still empty.
    Thread.sleep(500);
    assertEquals("", opened());
    // The second click shows no warning and opens one line per item, directly and without
    // view.html. The item at row count is the last item under heading row 0.
    clickView(0);
    waitFor(() -> lines(opened()) == count);
    assertTrue(opened().contains(itemParam(count)) && !opened().contains("view.html"));
  }

  @Test
  void viewPageOptions() throws Exception {
    // With both options on, even one item goes through a view.html opened by a file: address. The
    // page's window.open uses the qksrv.net link with the ViewItem URL percent-encoded after loc=,
    // and passes the window name 'auctionsieve0'.
    options.useFileToURL = true;
    options.reuseBrowserWindowOnView = true;
    clickView(1);
    waitFor(() -> opened().contains("file:") && opened().contains("view.html"));
    assertTrue(read(new File("view.html")).contains("window.open('http://www.qksrv.net/click-PUBLISHER_ID-5463217?loc=http%3A//cgi.ebay.com/ws/eBayISAPI.dll%3FViewItem%26" + itemParam(1)));
    assertTrue(read(new File("view.html")).contains("', 'auctionsieve0');"));
  }
}
