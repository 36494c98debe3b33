/*
 * Provides a row for entering comma separated eBay category IDs, plus a button that opens the
 * category chooser and appends its result to the field. The button and note wording switch between
 * "Choose..." and "Choose another..." according to whether the field holds any text. This is
 * refreshed after each key release, each appended choice and each setCategories call. Converting
 * between the field text and category lists is left to Category's static helpers.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EbayCategoryEntryPanel
{
  private JLabel        optionTitleLabel;
  private JLabel        noteLabel;
  private JLabel        catIdLabel = new JLabel( "eBay category IDs : " );
  private JTextField    catIdField = new JTextField( "" , 9 );
  private JPanel        mainPanel;
  private JButton       chooseCategoryButton;
  
  public EbayCategoryEntryPanel( final Component parent )
  {
    catIdField.setToolTipText( "A comma separated list of category IDs from eBay" );
    catIdField.addKeyListener
    (
      new KeyAdapter()
      {
        // Key release is used so the field text already includes the typed character.
        public void keyReleased( KeyEvent evt )
        {
          alterChooseButton();
        }
      }
    );
    catIdLabel.setDisplayedMnemonic( 'B' );
    catIdLabel.setLabelFor( catIdField );
    
    chooseCategoryButton = new JButton( "Choose..." );
    chooseCategoryButton.setMnemonic( 'C' );
    chooseCategoryButton.setToolTipText( "To find eBay categories easily click here" );
    chooseCategoryButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed( ActionEvent event)
        {
          //open category chooser
          addCategoryIdToTextField( EbayCategoryChooserDialog.displayAndGetCategory( parent ) );
        }
      }
    );
    JPanel row = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
    row.add( catIdLabel );
    row.add(catIdField);
    row.add(chooseCategoryButton);
    
    noteLabel = new JLabel( "(Click 'Choose...' to browse categories)" );
    
    mainPanel = new JPanel( new BorderLayout() );
    optionTitleLabel = new JLabel( "from an eBay category" );
    mainPanel.add( optionTitleLabel , BorderLayout.NORTH );
    mainPanel.add( noteLabel , BorderLayout.CENTER );
    mainPanel.add( row , BorderLayout.SOUTH );
  }
  
  /**
   * Existing text is trimmed and joined with a comma, e.g. "A" plus a chosen "B" gives "A,B";
   * blank text is replaced outright.
   */
  private void addCategoryIdToTextField( String catString )
  {
    if( catString != null )
    {
      String idString = catIdField.getText().trim();
      if( idString.length() > 0 )
      {
        catIdField.setText( idString + ',' + catString );
      } else
      {
        catIdField.setText( catString );
      }
      alterChooseButton();
    }
  }
  
  /**
   * Only non-whitespace text counts as entered, so a field of spaces keeps the "Choose..."
   * wording.
   */
  final void alterChooseButton()
  {
    if( catIdField.getText().trim().length() > 0 )
    {
      chooseCategoryButton.setText( "Choose another..." );
      noteLabel.setText( "(Click 'Choose another...' to add another category)" );
    } else
    {
      chooseCategoryButton.setText( "Choose..." );
      noteLabel.setText( "(Click 'Choose...' to browse categories)" );
    }
  }
  
  
  public JPanel getJPanel()
  {
    return( mainPanel );
  }
  
  public void setCategories( ArrayList categories )
  {
    catIdField.setText( Category.categoryListToIdList( categories ) );
    alterChooseButton();
  }
  
  public ArrayList getCategories()
  {
    return( Category.getCategories( catIdField.getText() ) );
  }
  
  /**
   * Each child is set individually, because disabling a Swing container does not disable the
   * components inside it.
   */
  public void setEnabled( boolean isEnabled )
  {
    noteLabel.setEnabled( isEnabled );
    catIdLabel.setEnabled( isEnabled );
    catIdField.setEnabled( isEnabled );
    mainPanel.setEnabled( isEnabled );
    chooseCategoryButton.setEnabled( isEnabled );
  }
  
  public void getFocus()
  {
    catIdField.requestFocus();
  }
  
  /**
   * Hands out the live field itself, so callers' changes show directly in this panel.
   */
  public JTextField getCatIdField()
  {
    return( catIdField );
  }
  
}
