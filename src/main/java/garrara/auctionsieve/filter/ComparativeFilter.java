/*
 * Base class for filters that compare one item field with a typed value using greater than, less
 * than or equal to. isValid trims the text, records the chosen operator index, and passes the text
 * to the subclass's isValid(String), which parses it and keeps the value. matchesCriteria then
 * dispatches on the recorded index. Both the operator and the value are captured at validation, so
 * edits take effect only after isValid runs again.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.EbayItem;
import garrara.auctionsieve.HBProperties;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class ComparativeFilter extends Filter {
  /**
   * The index order matches the cases 0, 1 and 2 in matchesCriteria and the value saved under
   * "gle".
   */
  private static String[] gleOptions = { "greater than", "less than", "equal to" };
  /**
   * These fields are assigned by createUI while Filter's constructor runs. An initializer on them
   * would run afterwards and overwrite them with null.
   */
  private JComboBox greaterLessEqualComboBox;
  private int optionSelected;
  private JTextField valueTextField;

  public JComponent createUI() {
    FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
    layout.setHgap(5);

    greaterLessEqualComboBox = new JComboBox(gleOptions);
    greaterLessEqualComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        filterChanged();
      }
    });
    valueTextField = new JTextField(5);
    valueTextField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        filterChanged();
      }
    });
    valueTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        filterChanged();
      }
    });

    JPanel panel = new JPanel(layout);
    // Called during Filter's construction, before subclass fields are initialized, so getLabelText
    // implementations cannot rely on their own fields.
    panel.add(new JLabel(getLabelText()));
    panel.add(greaterLessEqualComboBox);
    panel.add(valueTextField);

    return panel;
  }

  public boolean isValid() {
    String value = valueTextField.getText().trim();
    if (value.length() == 0) {
      return false;
    }
    optionSelected = greaterLessEqualComboBox.getSelectedIndex();
    return isValid(value);
  }

  /**
   * Subclasses parse the trimmed, non-empty text, store it for the match methods, and return false
   * to reject it.
   */
  public abstract boolean isValid(String compareWithValue);

  public boolean matchesCriteria(EbayItem item) {
    // -1 (no selection) or any other index falls through and matches nothing.
    switch (optionSelected) {
    case 0:
      return matchesGreaterThan(item);
    case 1:
      return matchesLessThan(item);
    case 2:
      return matchesEqualTo(item);
    }
    return false;
  }

  public abstract String getLabelText();

  public abstract boolean matchesGreaterThan(EbayItem item);

  public abstract boolean matchesLessThan(EbayItem item);

  public abstract boolean matchesEqualTo(EbayItem item);

  public void populate(HBProperties props, String prefixForDottedName) {
    greaterLessEqualComboBox.setSelectedIndex(
        props.getProperty(prefixForDottedName + "gle", 0));
    valueTextField.setText(
        props.getProperty(prefixForDottedName + "value", ""));
  }

  public void save(HBProperties props, String prefixForDottedName) {
    props.setProperty(prefixForDottedName + "gle",
        greaterLessEqualComboBox.getSelectedIndex());
    props.setProperty(prefixForDottedName + "value",
        valueTextField.getText());
  }
}
