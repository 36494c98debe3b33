/*
 * Keeps or drops items depending on whether their category id and eBay site match any category in
 * a comma-separated list the user edits. The combo box, the text field and the chooser button all
 * call filterChanged. isValid records the include or exclude choice and parses the list into
 * categories, which matchesCriteria then reads, so isValid has to run before any matching.
 * populate and save keep the settings under the keys "isIsNot" and "categoryIds", after a prefix
 * the caller supplies.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.Category;
import garrara.auctionsieve.EbayCategoryChooserDialog;
import garrara.auctionsieve.EbayItem;
import garrara.auctionsieve.HBProperties;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CategoryFilter extends Filter {
  /**
   * The order of these options sets the indexes that isValid tests and that save stores.
   */
  private static String[] isIsNotOptions = { "Is in", "Isn't in" };
  private JComboBox isIsNotComboBox;
  private boolean isInSelected;
  private JTextField categoryIdsTextField;

  /**
   * Null until the first successful isValid, and replaced on each later call.
   */
  private ArrayList categories;

  public JComponent createUI() {
    FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
    layout.setHgap(5);

    isIsNotComboBox = new JComboBox(isIsNotOptions);
    isIsNotComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        filterChanged();
      }
    });

    categoryIdsTextField = new JTextField(5);
    // Key releases notify on every keystroke, and the action listener below notifies on Enter.
    categoryIdsTextField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        filterChanged();
      }
    });
    categoryIdsTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        filterChanged();
      }
    });

    JButton categoryChooserButton = new JButton("...");
    categoryChooserButton.setToolTipText("Choose an eBay category");
    categoryChooserButton.setMargin(new Insets(0, 2, 2, 0));
    categoryChooserButton.setHorizontalAlignment(SwingConstants.CENTER);
    categoryChooserButton.setHorizontalTextPosition(SwingConstants.CENTER);
    categoryChooserButton.setVerticalTextPosition(SwingConstants.CENTER);
    categoryChooserButton.setVerticalAlignment(SwingConstants.CENTER);
    categoryChooserButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A null id leaves the text field unchanged, but filterChanged still runs.
        String categoryId = EbayCategoryChooserDialog.displayAndGetCategory(AuctionSieve.ui);
        addCategoryIdToTextField(categoryId);
        filterChanged();
      }
    });

    JPanel panel = new JPanel(layout);
    panel.add(isIsNotComboBox);
    panel.add(new JLabel("categories"));
    panel.add(categoryIdsTextField);
    panel.add(categoryChooserButton);

    return panel;
  }

  /**
   * Appends the id after a comma. For example, the text "1234 " with a chosen "567" becomes
   * "1234,567", and an empty field becomes just "567".
   */
  private void addCategoryIdToTextField(String categoryId) {
    if (categoryId != null) {
      String text = categoryIdsTextField.getText().trim();
      if (text.length() > 0) {
        categoryIdsTextField.setText(text + ',' + categoryId);
      } else {
        categoryIdsTextField.setText(categoryId);
      }
    }
  }

  public boolean isValid() {
    String categoryIds = categoryIdsTextField.getText().trim();
    // An empty list makes the filter invalid, and neither the choice nor the categories are
    // updated.
    if (categoryIds.length() == 0) {
      return false;
    }
    // Index 0 is "Is in"; this depends on the order of isIsNotOptions and on the index saved under
    // "isIsNot".
    isInSelected = (isIsNotComboBox.getSelectedIndex() == 0);
    categories = Category.getCategories(categoryIds);
    return true;
  }

  /**
   * On the first category whose id and site both match, the item passes only under "Is in". When
   * nothing matches, it passes only under "Isn't in". For example, the same id on another site is
   * not a match, so "Isn't in" keeps that item.
   */
  public boolean matchesCriteria(EbayItem item) {
    for (Iterator i = categories.iterator(); i.hasNext(); ) {
      Category category = (Category)i.next();
      if (category.id.equals(item.categoryId) && category.ebaySite == item.ebaySite) {
        return isInSelected;
      }
    }

    return !isInSelected;
  }

  public static String getName() {
    return "Category";
  }

  public static String getDescription() {
    return "they are (or are not) in the specified category list. Note that this does not filter subcategories automatically - you'll have to specify each individually.";
  }

  /**
   * Missing keys default to index 0 ("Is in") and an empty list. This needs the combo box and text
   * field, which createUI builds while the object is constructed.
   */
  public void populate(HBProperties props, String prefixForDottedName) {
    isIsNotComboBox.setSelectedIndex(
        props.getProperty(prefixForDottedName + "isIsNot", 0));
    categoryIdsTextField.setText(
        props.getProperty(prefixForDottedName + "categoryIds", ""));
  }

  /**
   * Stores the untrimmed text, so loading it back restores exactly what was typed.
   */
  public void save(HBProperties props, String prefixForDottedName) {
    props.setProperty(prefixForDottedName + "isIsNot",
        isIsNotComboBox.getSelectedIndex());
    props.setProperty(prefixForDottedName + "categoryIds",
        categoryIdsTextField.getText());
  }
}
