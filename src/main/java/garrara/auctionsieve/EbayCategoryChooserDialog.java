/*
 * Presents a modal chooser in which the user drills down through up to six cascading lists of eBay
 * categories, and returns the site's country code joined to the chosen category ID, or null on
 * cancel or a failed load. One shared instance owns the panel. The static display methods set
 * whether a top-level pick may yield an ID, then showAndGetCategory loads the site's top
 * categories if needed and shows the panel in an option dialog. Selecting an entry fills the name
 * and ID fields, empties every deeper list and loads the next level on a background thread through
 * getSubCategoryList, which caches each list by parent ID until the site changes.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EbayCategoryChooserDialog 
{
  /**
   * Created lazily by getInstance, so the panel, lists and cache state carry over between
   * displays.
   */
  private static EbayCategoryChooserDialog  instance;
    
  private JPanel        mainPanel;
  private String        title = "Choose Ebay category";
  static Object[]       optionNames = { "Ok", "Cancel" };
  private JTextField    catNameField;
  private JTextField    catIdField;
  private int           MAX_CATEGORY_LEVELS = 6;
  /**
   * One list per level in array order; index 0 holds the top-level categories.
   */
  private JList[]       categoryJList = new JList[ MAX_CATEGORY_LEVELS ];
  /**
   * Stays null until a site's top list has loaded, then always refers to categoryJList[0].
   */
  private JList         topCategoryJList;
  private EbaySite      currentEbaySite;
  private JLabel        loadingLabel;
  /**
   * Written on the event thread and read by loader threads; compared by identity both to skip
   * repeat selections and to discard sub-list loads that a newer choice has superseded.
   */
  private volatile Category lastSelectedCategory;
  /**
   * Reset by each of the two display entry points before every show.
   */
  private boolean       allowTopLevelIDSelection;
  private JComboBox     siteComboBox;
  /**
   * Keyed by parent category ID string ("0" for a site's top list), holding Vectors of Category;
   * cleared only after a new site loads successfully.
   */
  private static        HashMap cachedCategoryIdLists = new HashMap();      //static so cached lists persist between dialog displays
  
  

  private static EbayCategoryChooserDialog getInstance()
  {
  	if( instance == null )
  	{
  	  instance = new EbayCategoryChooserDialog();
  	}
    return( instance );
  }
  
  private EbayCategoryChooserDialog() 
  {
  	mainPanel = new JPanel( new BorderLayout() );
    siteComboBox = new JComboBox( EbaySite.VALUES );
    siteComboBox.setToolTipText( "Different eBay sites have different categories" );
    siteComboBox.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed( ActionEvent event)
        {
          final EbaySite ebaySite = (EbaySite) siteComboBox.getSelectedItem();
          // Compared by identity, so reselecting the loaded site does nothing; showAndGetCategory
          // also relies on this by loading before it sets the combo box.
          if( ebaySite != currentEbaySite )
          {
            loadingLabel.setText( "   Loading....." );
            setListsEnabled( false , 0 );
            Runnable loader = new Runnable()
            {
              public void run()
              {
                try
                {
                  loadEbaySiteTopCategories( ebaySite );
                } catch( Exception e )
                {
                  // The failed load has already restored currentEbaySite, so this reselection
                  // refires the listener but it matches and starts no load.
                  siteComboBox.setSelectedItem( currentEbaySite );
                }
                // Runs whether or not the load succeeded, so the lists never stay disabled.
                setListsEnabled( true , 0 );
                loadingLabel.setText( "" );
              }        
            };
            // Network loading runs off the event dispatch thread so the open dialog stays
            // responsive.
            new Thread( AuctionSieve.myThreadGroup , loader ).start();
          }
        }
      }
    );
    JLabel siteLabel = new JLabel( "Choose eBay site : " );
    siteLabel.setDisplayedMnemonic( 'S' );
    siteLabel.setLabelFor( siteComboBox );
    FlowLayout  siteComboRowLayout = new FlowLayout( FlowLayout.LEFT );
    siteComboRowLayout.setHgap( 0 );
    JPanel siteComboRow = new JPanel( siteComboRowLayout );
    siteComboRow.add( siteLabel );
    siteComboRow.add( siteComboBox );
    JLabel catLabel = new JLabel("Select category");
    JPanel topPanel = new JPanel( new BorderLayout() );
    topPanel.add( siteComboRow , BorderLayout.NORTH );
    topPanel.add( catLabel , BorderLayout.SOUTH );
    mainPanel.add( topPanel , BorderLayout.NORTH );
    JLabel categoryLabel = new JLabel("Selected category : " );
    JLabel categoryIdLabel = new JLabel("Ebay category ID : " );
    catNameField = new JTextField( "" , 10 );
    catNameField.setEditable( false );
    catIdField = new JTextField( "" , 6 );
    catIdField.setEditable( false );
    loadingLabel = new JLabel( "" );
    // Shares the zero-gap left-aligned layout of the site row.
    JPanel idAndLoadingWrapper = new JPanel( siteComboRowLayout );
    idAndLoadingWrapper.add( catIdField );
    idAndLoadingWrapper.add( loadingLabel );
    // Two-by-two grid: labels in column 0, fields in column 1, with only the name field stretching
    // to take extra width.
    JPanel detailsPanel = new JPanel( new GridBagLayout() );
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    detailsPanel.add( categoryLabel , gbc );
    gbc.gridy = 1;
    detailsPanel.add( categoryIdLabel , gbc );
    gbc.gridx = 1;
    gbc.gridy = 1;
    detailsPanel.add( idAndLoadingWrapper , gbc );
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL ;
    gbc.weightx = 1.0;
    detailsPanel.add( catNameField , gbc );
    mainPanel.add( detailsPanel , BorderLayout.SOUTH );
    // Two rows of three cells fit exactly the six level lists, filled left to right and then down.
    JPanel listPanel = new JPanel( new GridLayout( 2 , 3 , 10 , 10 ) );
    mainPanel.add( listPanel , BorderLayout.CENTER );
    for( int i = 0 ; i < MAX_CATEGORY_LEVELS ; i++ )
    {
      final JList catJList = new JList();
      catJList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      catJList.addListSelectionListener
      (
        new ListSelectionListener()
        {
          public void valueChanged( ListSelectionEvent event )
          {
            refilterLists( catJList );
          }        
        }
      );
      // A click can trigger both this and the selection listener; the identity check in
      // refilterLists turns the second call into an early return.
      catJList.addMouseListener
      ( 
      	new MouseAdapter()
      	{
          public void mousePressed(MouseEvent event)
          {
          	refilterLists( catJList );
          }
      	}
      );
       
      categoryJList[ i ] = catJList;
      listPanel.add( new JScrollPane( catJList ) );
    }
    
  }
  
  /**
   * Ignores an empty selection and a repeat of the last category. Otherwise it records the
   * category, shows its ID and full path name (blank for a top-level pick when top-level IDs are
   * disallowed), empties every deeper list and, if the category has children, fetches them into
   * the next list on a background thread.
   */
  final void refilterLists( JList list )
  {
  	if( !list.isSelectionEmpty() )
  	{
  	  final Category category = (Category) list.getSelectedValue();
      if( category == lastSelectedCategory )
      {
        //already done this forget it
        return;
      }
      lastSelectedCategory = category;
      if( ( list == topCategoryJList )
          && ( allowTopLevelIDSelection == false ) )
      {
        catIdField.setText( "" );
        catNameField.setText( "" );
      } else
      {
        catIdField.setText( category.id );
        catNameField.setText( getCategoryName( list ) );
      }
      //refresh following lists as necessary
      int levelIndex = 0;
      for( int i = 0 ; i < categoryJList.length ; i++ )
      {
        if( list == categoryJList[ i ] )
        {
          // Position just below the clicked list, e.g. clicking index 2 gives 3; a list not in the
          // array leaves 0.
          levelIndex = i + 1;
          break;
        }
      }
      final int nextSubLevelIndex = levelIndex;
      // For the last list (index 5) this is 6, so nothing is cleared or loaded.
      if( nextSubLevelIndex < categoryJList.length )
      {
        final JList nextSubList = categoryJList[ nextSubLevelIndex ];
        //empty following lists
        for( int i = nextSubLevelIndex ; i < categoryJList.length ; i++ )
        {
          categoryJList[ i ].setListData( new Object[] { } );
        }
        if( category.hasSubCategories )
        {
          //load sublist
          loadingLabel.setText( "   Loading.....");
          // Only the levels below are disabled, so upper lists stay usable and a newer choice can
          // supersede this load.
          setListsEnabled( false , nextSubLevelIndex );
          Runnable loader = new Runnable()
          {
            public void run()
            {
              try
              {
                // May block on the network; synchronized with the site loader, so it cannot run
                // while the site is being swapped.
                Vector subCategoryList = getSubCategoryList( category.id );
                // A later choice or a site change has replaced this one: its lists are not shown.
                if( category == lastSelectedCategory )
                  nextSubList.setListData( subCategoryList );
              } catch( Exception e )
              {
                //following lists were already emptied
              }
              // Re-enables the lower lists even when the load failed or its result was discarded.
              setListsEnabled( true , nextSubLevelIndex );
              loadingLabel.setText( "" );
            }        
          };
          new Thread( AuctionSieve.myThreadGroup , loader ).start();
        }
      }
  	}
  }
  
  /**
   * Builds the name from the display text of each upper list's selection, followed by the chosen
   * category's name. A trailing " -->" and the spaces before it are cut off that last name, e.g.
   * "Books  -->" becomes "Books".
   */
  private String getCategoryName( JList list )
  {
    StringBuffer sb = new StringBuffer();
    // If the list is not found, all six levels' selections are joined.
    for( int i = 0 ; i < MAX_CATEGORY_LEVELS ; i++ )
    {
      JList catJList = categoryJList[ i ];
      if( catJList == list )
      {
        String catName = ( (Category) catJList.getSelectedValue() ).name;
        if( catName.endsWith( " -->" ) )
        {
          catName = catName.substring( 0 , catName.length() - 4 ).trim();
        }
        sb.append( catName );
        break;
      }
      // Upper levels add their selected entry's display text with no separator between levels.
      sb.append( catJList.getSelectedValue() );
    }
    return( sb.toString() );
  }
  
  /**
   * Top-level picks yield no ID here, and the site shown is the one last loaded, or the default on
   * first use.
   */
  public static String displayAndGetCategory( Component parent )
  {
    EbayCategoryChooserDialog instance = EbayCategoryChooserDialog.getInstance();
    instance.allowTopLevelIDSelection = false;
    return( instance.showAndGetCategory( parent , null ) );
  }
  
  //allows the top level category ID to be selected for use in a search
  public static String displayAndGetCategoryForSearch( Component parent , EbaySite optionalSite )
  {
    EbayCategoryChooserDialog instance = EbayCategoryChooserDialog.getInstance();
    instance.allowTopLevelIDSelection = true;
    return( instance.showAndGetCategory( parent , optionalSite ) );
  }
  
  private String showAndGetCategory( Component parent , EbaySite optionalSite )
  {
    if( ( currentEbaySite == null ) && ( optionalSite == null ) )
    {
      // The first display with no site given falls back to the default site.
      optionalSite = EbaySite.defaultEbaySite;
    }
    if( ( optionalSite != null ) && ( optionalSite != currentEbaySite ) )
    {
      //switch site and reload categories
    	try
      {
    	  // Loaded first, so the combo box listener finds the site loaded and starts no second load.
    	  loadEbaySiteTopCategories( optionalSite );
    	  siteComboBox.setSelectedItem( optionalSite );
      } catch( Exception e )
      {
        // The dialog is not shown; the failed load leaves the previous site in place.
        return( null );
      }      
    }
    // If a previous search-mode display left a top-level entry selected, its ID is cleared so this
    // non-search display cannot return it.
    if( !allowTopLevelIDSelection && topCategoryJList.getSelectedValue() == lastSelectedCategory )
    {
      // a top-level category chosen for a search gives no ID here
      catIdField.setText( "" );
      catNameField.setText( "" );
    }
    if( JOptionPane.showOptionDialog( parent , 
    		                              mainPanel , 
                                      title , 
                                      JOptionPane.OK_CANCEL_OPTION ,
                                      JOptionPane.PLAIN_MESSAGE ,
                                      null ,
                                      optionNames , 
                                      optionNames[0]  ) == JOptionPane.OK_OPTION )
    {
      // The ID is appended directly after the country code, with no separator; an empty ID field
      // returns just the country code.
      return( currentEbaySite.getCountryCode() + catIdField.getText() );
    }
    return( null );
  }
  
  /**
   * Points currentEbaySite at the new site only while fetching, because the fetch reads that field
   * to build its URL; the finally restores the old site, so a failure keeps the previous site and
   * its cache intact. Only after success are the cache, remembered selection and all lists reset
   * and level 0 filled.
   */
  private synchronized void loadEbaySiteTopCategories( EbaySite ebaySite ) throws Exception
  {
  	final EbaySite previousEbaySite = currentEbaySite;
  	//try and get categories from eBay for new site
    currentEbaySite = ebaySite;
    Vector v;
    try
    {
      v = getSubCategoryList( "0" );
    } finally
    {
      currentEbaySite = previousEbaySite;
    }
    //success so clear cache and other stuff and set up new site and load list
    currentEbaySite = ebaySite;
    cachedCategoryIdLists.clear();
    lastSelectedCategory = null;
    clearCategoryJLists();
    topCategoryJList = categoryJList[ 0 ];
    categoryJList[ 0 ].setListData( v );
    catIdField.setText( "" );
    catNameField.setText( "" );
  }
  
  private void clearCategoryJLists()
  {
    for( int i = 0 ; i < categoryJList.length ; i++ )
    {
      categoryJList[ i ].setListData( new Object[] { } );      
    }    
  }
  
  /**
   * Returns the cached list or fetches and caches it. An IOException is reported to the user and
   * then surfaces as a generic Exception, so failures are never cached; an empty result is cached
   * like any other.
   */
  private synchronized Vector getSubCategoryList( String categoryId ) throws Exception
  {
    Vector result = (Vector) cachedCategoryIdLists.get( categoryId );
    if( result == null )
    {
      try
      {
        result = getSubCategoryListFromEbay( categoryId );
      } catch( IOException e )
      {
        AuctionSieve.showGenericExceptionMessage( "trying to contact eBay" , e );
      }
      if( result == null )
      {
        throw new Exception( "No categories returned" );
      }
      cachedCategoryIdLists.put( categoryId , result );
    }
    return( result );
  }
  
  /**
   * Each response line is read as an ID, a dot and a name, e.g. "123.Books  -->" gives ID "123"
   * and name "Books  -->" and is marked as having subcategories.
   */
  private Vector getSubCategoryListFromEbay( String categoryId ) throws IOException
  {
    Vector result = new Vector();
    String url = "http://cgi5." + currentEbaySite.getHostName() + 
                 "/aw-cgi/eBayISAPI.dll?GetCategories?categoryid="
                 + categoryId;
    String html = ProxyManager.instance().getRawHtml( url );
    StringTokenizer st = new StringTokenizer( html , "\n" );
    while( st.hasMoreTokens() )
    {
      String line = st.nextToken();
      int dotIndex = line.indexOf( "." );
      String id = line.substring( 0 , dotIndex );
      if( id.equals( "6000" ) )
      {
        //skip this category
        continue;
      }
      Category cat = new Category( id );
      cat.name = line.substring( dotIndex + 1 );
      // The trailing marker stays in the name; getCategoryName strips it when the category is
      // shown as the selection.
      if( line.endsWith( "  -->" ) )
      {
        cat.hasSubCategories = true;
      }
      result.add( cat );
    }
    return( result );
  }
  
  /**
   * Affects only levels from startFrom downward, leaving upper lists as they are.
   */
  private void setListsEnabled( boolean enabled , int startFrom )
  {
    for( int i = startFrom ; i < categoryJList.length ; i++ )
    {
      categoryJList[ i ].setEnabled( enabled );
    }
  }
  
  
}
