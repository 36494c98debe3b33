/*
 * Base filter, plus a shared NULL_FILTER instance. The UI is built at construction through the
 * overridable createUI, and edits and on/off changes are passed on to an attached FiltersPanel.
 * apply removes, in place, every item for which matchesCriteria is false. The base matchesCriteria
 * always returns false, so applying a plain Filter empties the list.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.EbayItem;
import garrara.auctionsieve.HBProperties;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

public class Filter {
  public static Filter NULL_FILTER = new Filter();

  /**
   * Runs before subclass constructors and field initializers, so a createUI override can use only
   * state it creates itself.
   */
  protected JComponent ui = createUI();
  private FiltersPanel filtersPanel;
  private boolean isOn;

  public JComponent createUI() {
    return null;
  }

  public JComponent getUI() {
    return ui;
  }

  public boolean isValid() {
    return true;
  }

  public void setFiltersPanel(FiltersPanel filtersPanel) {
    this.filtersPanel = filtersPanel;
  }

  public void filterChanged() {
    // Before setFiltersPanel is called, changes are not passed on.
    if (filtersPanel != null) {
      filtersPanel.filterChanged();
    }
  }

  public void setOn(boolean isOn) {
    this.isOn = isOn;
    filterChanged();
  }

  public boolean isOn() {
    return isOn;
  }

  /**
   * Changes the caller's list rather than returning a filtered copy.
   */
  public void apply(ArrayList ebayItems) {
    for (Iterator i = ebayItems.iterator(); i.hasNext(); ) {
      EbayItem item = (EbayItem)i.next();
      if (!matchesCriteria(item)) {
        // Removing through the iterator lets the list shrink during the loop without a
        // ConcurrentModificationException.
        i.remove();
      }
    }
  }

  public boolean matchesCriteria(EbayItem item) {
    return false;
  }

  /**
   * Static methods are hidden rather than overridden, so each subclass's name is reached through
   * its class, not through an instance.
   */
  public static String getName() {
    return "";
  }

  public static String getDescription() {
    return "";
  }

  public void populate(HBProperties props, String prefixForDottedName) {
  }

  public void save(HBProperties props, String prefixForDottedName) {
  }
}
