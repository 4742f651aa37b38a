package jpdf.gui.controller;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jpdf.gui.InputDataException;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.field.DigitField;

/**
 * This component allows the user to specify one contiguous range 
 * of pages to print or to print all pages.
 * <P>
 * @see javax.print.attribute.standard.PageRanges
 */
public class PrintPageRangePanel extends AbstractRadioButtonPanel
  implements PrintServiceSelectionObserver
{
  
  /**
   * All ranges index constant.
   */
  private static final int ALL_INDEX            = 0;
  /**
   * Page range index constant.
   */
  private static final int RANGE_INDEX          = 1;
  
  /**
   * Ranges from an existing attribute that end above this page are not shown as a range; the panel
   * falls back to "All" instead.
   */
  private static final int MAX_PAGE             = 9999;
  /**
   * Four digits is what the DigitField accepts, so typed pages stay within 1..9999, matching
   * MAX_PAGE.
   */
  private static final int MAX_DIGITS           = 4;
  
  /**
   * Shared by both radio buttons: the from and to fields are enabled only while the range button
   * is chosen.
   */
  private class AllRangeSelectionActionListener implements ActionListener
  {
    public AllRangeSelectionActionListener()
    {
      super();
    }
    
    public void actionPerformed( ActionEvent theEvent )
    {
      final JRadioButton theRadioButton = (JRadioButton)theEvent.getSource();
      final JTextField theFromTextField = getFromTextField();
      // The index is looked up rather than compared by identity, so the listener works for either
      // button.
      final int theIndex = PrintPageRangePanel.this.getButtonIndex( theRadioButton );
      final boolean isRangeButton = theIndex == RANGE_INDEX;
      
      theFromTextField.setEnabled( isRangeButton );
      getToTextField().setEnabled( isRangeButton );
      
      // Give the from text field focus if the range radio 
      // button was selected.
      if( isRangeButton )
      {
        theFromTextField.requestFocus();
      }
    }
    
  }
  
  private class FromToTextFieldMouseListener extends MouseAdapter
  {
    public FromToTextFieldMouseListener()
    {
      super();
    }
    
    /**
     * Clicking a disabled field switches the selection to the range button, so the user can start
     * typing without choosing the button first.
     */
    public void mousePressed( MouseEvent theEvent )
    {
      final JTextField theRangeTextField = (JTextField)theEvent.getSource();
      
      getFromTextField().setEnabled( true );
      getToTextField().setEnabled( true );
      // Selecting directly through the button does not fire an action event, so the fields are
      // enabled above rather than by the action listener.
      getButtonList()[RANGE_INDEX].setSelected( true );
      theRangeTextField.requestFocus();
    }
  }
  
  private class FromToFocusListener extends FocusAdapter
  {
    public FromToFocusListener()
    {
      super();
    }
    
    /**
     * Normalises both fields whenever either loses focus, so the shown range is always from >= 1
     * and to >= from. Example: from "0", to "" becomes "1" to "1"; from "7", to "3" becomes "7" to
     * "7".
     */
    public void focusLost( FocusEvent theEvent )
    {
      
      final JTextField theFromTextField = getFromTextField();
      final JTextField theToTextField = getToTextField();
      int theFromPage = 1;
      int theToPage = 1;
      boolean isUpdateNeeded = false;
      
      try
      {
        theFromPage = Integer.parseInt( theFromTextField.getText() );
      }
      catch( NumberFormatException theEx )
      {
        // An unparsable from page keeps its default of 1, which is then written back.
        isUpdateNeeded = true;
      }
      
      try
      {
        theToPage = Integer.parseInt( theToTextField.getText() );
      }
      catch( NumberFormatException theEx )
      {
        // Set the to page equal to the from page.
        theToPage = theFromPage;
        isUpdateNeeded = true;
      }
      
      if( theFromPage < 1 )
      {
        theFromPage = 1;
        isUpdateNeeded = true;
      }
      
      if( theToPage < theFromPage )
      {
        theToPage = theFromPage;
        isUpdateNeeded = true;
      }
      
      // Text is rewritten only when something changed, so a valid entry is left exactly as typed.
      if( isUpdateNeeded )
      {
        theFromTextField.setText( Integer.toString( theFromPage ) );
        theToTextField.setText( Integer.toString( theToPage ) );
      }
      
    }
  }
  
  /**
   * One listener instance is shared by both fields; it reads both fields each time, so it does not
   * matter which one lost focus.
   */
  private final FromToFocusListener FOCUS_LISTENER  = new FromToFocusListener();
  
  private JTextField fromTextField                  = null;
  private JTextField toTextField                    = null;
  
  public PrintPageRangePanel()
  {
    // With a null locale, the buttons and label use the built-in English text instead of
    // resources.
    this( null, "Page Range" );
  } // constructor
  
  public PrintPageRangePanel( java.util.Locale theLocale )
  {
    this( theLocale, ResourceAdministrator.getLocalizedString( "printrange.title" ) );
  } // constructor
  
  public PrintPageRangePanel( String theName )
  {
    this( null, theName );
  } // constructor
  
  public PrintPageRangePanel( Locale theLocale, String theName )
  {
    super( theName );
    // The content panel becomes component 0, which addComponentBelow relies on.
    initializeBorderLayoutContents( this.createContentPanel( theLocale ), theName );
  } // constructor
  
  ////////////////////////////////////////////////////////////////////////////////////////
  // EXTERNAL METHODS
  ////////////////////////////////////////////////////////////////////////////////////////
  
  /**
   * Adds the given component to this panel below the existing ranges 
   * selection panel.
   * @param theComponent The component to be added below the ranges selection panel.
   */
  public void addComponentBelow( JComponent theComponent )
  {
    // Assumes component 0 is the GridLayout content panel built in the constructor.
    final Container theContentPanel = (Container)this.getComponent( 0 );
    final GridLayout theContentLayout = (GridLayout)theContentPanel.getLayout();
    
    theContentPanel.add( theComponent );
    // The grid starts with 2 rows; each added component needs one more row, or GridLayout would
    // add columns instead.
    theContentLayout.setRows( theContentLayout.getRows() + 1 );
  } // addComponentBelow( JComponent )
  
  ////////////////////////////////////////////////////////////////////////////////////////
  // ObservablePrintOptionsHandler Methods
  ////////////////////////////////////////////////////////////////////////////////////////
  
  public void initializePrintOptions( PrintInfoHolder theInfoHolder )
  {
    // Shows an existing PageRanges attribute as a single span from the first member's start to the
    // last member's end. Example: 1-3,7-9 is shown as 1 to 9, and updatePrintOptions writes it
    // back as the single range 1-9.
    final PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    PageRanges thePageRangesAttribute = null;
    boolean isAllSelected = true;
    
    int[][] theMembers = null;
    int theFromPage = 1;
    int theToPage = 1;
    int theLastMember = 0;
    
    thePageRangesAttribute = (PageRanges)thePrintRequestAttributeSet.get( PageRanges.class );
    
    if( thePageRangesAttribute != null )
    {
      theMembers = thePageRangesAttribute.getMembers();
      if( theMembers.length > 0 )
      {
        theLastMember = theMembers.length - 1;
        // Only the last member's end is checked; members are in ascending order, so it is the
        // highest page.
        if( theMembers[ theLastMember ][ 1 ] <= MAX_PAGE )
        {
          theFromPage = theMembers[ 0 ][ 0 ];
          theToPage = theMembers[ theLastMember ][ 1 ];
          isAllSelected = false;
        }
      }
    }
    
    // With no usable attribute, "All" is selected and both fields show 1.
    getButtonList()[ isAllSelected ? ALL_INDEX : RANGE_INDEX ].setSelected( true );
    
    getFromTextField().setText( Integer.toString( theFromPage ) );
    getToTextField().setText( Integer.toString( theToPage ) );
    
    // Register to receive notification of PrintService changes.
    theInfoHolder.getPrintServiceSetter().addSelectionObserver( this );
  }
  
  /**
   * Responds to a change made to the selected print service. Enables 
   * or disables the radio buttons and text fields depending on whether 
   * or not the service supports the print request attributes of this panel.
   * 
   * @param theInfoHolderSetter The holder of the selected print service.
   */
  public void selectedPrintService( PrintInfoHolder theInfoHolderSetter )
  {
    // The buttons are created disabled and stay that way until a service is selected that supports
    // PageRanges.
    JRadioButton[] theButtonList = null;
    final PrintService theSelectedPrintService = theInfoHolderSetter.getSelectedPrintService();
    boolean isRangeSelected = false;
    boolean isRangeSupported = false;
    
    isRangeSupported = theSelectedPrintService.isAttributeCategorySupported( PageRanges.class );
    
    theButtonList = this.getButtonList();
    theButtonList[ ALL_INDEX ].setEnabled( isRangeSupported );
    theButtonList[ RANGE_INDEX ].setEnabled( isRangeSupported );
    isRangeSelected = theButtonList[ RANGE_INDEX ].isSelected();
    
    // The fields need both conditions, so a range that was selected earlier stays selected but
    // cannot be edited on a service without page range support.
    this.getFromTextField().setEnabled( isRangeSupported & isRangeSelected );
    this.getToTextField().setEnabled( isRangeSupported & isRangeSelected );
  } // selectedPrintService( PrintInfoHolder )
  
  /**
   * @return <CODE>true</CODE>.
   * @throws InputDataException If a text field is empty or not numeric 
   * while the range is selected.
   */
  public boolean updatePrintOptions( PrintInfoHolder theInfoHolder ) throws InputDataException
  {
    // Raises InputDataException on bad text, naming the field at fault, so the caller can point at
    // it; out-of-order values are corrected here just as they are on focus loss.
    final PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    PageRanges thePageRangesAttribute = null;
    JTextField theFromTextField = null;
    JTextField theToTextField = null;
    String theMsg = null;
    final boolean isAllSelected = getButtonList()[ ALL_INDEX ].isSelected();
    int theFromPage = 1;
    int theToPage = 1;
    
    if( isAllSelected )
    {
      // "All" is expressed by the absence of the attribute, not by a full range.
      thePrintRequestAttributeSet.remove( PageRanges.class );
    }
    else
    {
      theFromTextField = this.getFromTextField();
      theToTextField = this.getToTextField();
      
      try
      {
        theFromPage = Integer.parseInt( theFromTextField.getText() );
      }
      catch( NumberFormatException theEx )
      {
        // Blank and non-numeric input get different messages; whitespace alone counts as missing.
        if( theFromTextField.getText().trim().length() == 0 )
        {
          theMsg = ResourceAdministrator.getLocalizedString( "msg.missingFromPage" );
        }
        else
        {
          theMsg = ResourceAdministrator.getLocalizedString( "msg.nonNumericFromPage" );
        }
        throw new InputDataException( theMsg, theFromTextField );
      }
      
      try
      {
        theToPage = Integer.parseInt( theToTextField.getText() );
      }
      catch( NumberFormatException theEx )
      {
        if( theToTextField.getText().trim().length() == 0 )
        {
          theMsg = ResourceAdministrator.getLocalizedString( "msg.missingToPage" );
        }
        else
        {
          theMsg = ResourceAdministrator.getLocalizedString( "msg.nonNumericToPage" );
        }
        throw new InputDataException( theMsg, theToTextField );
      }
      
      if( theFromPage < 1 )
      {
        theFromPage = 1;
      }
      
      if( theToPage < theFromPage )
      {
        theToPage = theFromPage;
      }
      
      // Both values are at least 1 at this point, which is what the PageRanges constructor needs.
      thePageRangesAttribute = new PageRanges( theFromPage, theToPage );
      
      thePrintRequestAttributeSet.add( thePageRangesAttribute );
    }
    
    return true;
  } // updatePrintOptions( PrintInfoHolder )
  
  ////////////////////////////////////////////////////////////////////////////////////////
  // INTERNAL METHODS
  ////////////////////////////////////////////////////////////////////////////////////////
  
  /**
   * Creates a panel with the given all radio button. FlowLayout 
   * is used for the panel layout.
   * @param theAllRadioButton The all radio button to add to the panel.
   * @return The panel with the all radio button.
   */
  private JPanel createAllPanel( JRadioButton theAllRadioButton )
  {
    final JPanel thePanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 0 ) );
    
    thePanel.add( theAllRadioButton );
    return thePanel;
  } // createAllPanel(...)
  
  /**
   * Creates the contents of this panel. Sets <code>GridLayout</code> 
   * as the layout manager. Also sets the button list.
   * @param theLocale The locale of this panel.
   * @return The contents of this panel.
   */
  private JPanel createContentPanel( Locale theLocale )
  {
    final JRadioButton[] theRadioButtonList = createPrintRangeRadioButtonList( theLocale );
    final JPanel theContentPanel = new JPanel( new GridLayout( 2, 1, 0, 0 ) );
    
    theContentPanel.add( createAllPanel( theRadioButtonList[ ALL_INDEX ] ) );
    theContentPanel.add( createRangePanel( theLocale, theRadioButtonList[ RANGE_INDEX ] ) );
    
    setButtonList( theRadioButtonList );
    
    return theContentPanel;
  } // createContentPanel( Locale )
  
  /**
   * Stores the field so the getters and listeners can reach it; this must run before any listener
   * fires.
   */
  private JTextField createFromTextField( FromToTextFieldMouseListener theMouseListener )
  {
    fromTextField = createInputTextField();
    
    fromTextField.addMouseListener( theMouseListener );
    
    return fromTextField;
  } // createFromTextField( FromToTextFieldMouseListener )
  
  private JTextField createInputTextField()
  {
    // Fields start disabled; they are enabled only through the range button or a mouse press.
    final JTextField theInputTextField = new DigitField( MAX_DIGITS, true, false );
    theInputTextField.setEnabled( false );
    
    theInputTextField.addFocusListener( FOCUS_LISTENER );
    
    return theInputTextField;
  } // createInputTextField()
  
  /**
   * @return An array with all and range print options.
   * @param theLocale The locale of the text. If 
   * <code>null</code>, the default text is used.
   */
  private JRadioButton[] createPrintRangeRadioButtonList( Locale theLocale )
  {
    final ActionListener theActionListener = new AllRangeSelectionActionListener();
    final JRadioButton[] theRadioButtonList = new JRadioButton[ 2 ];
    final ButtonGroup theButtonGroup = getButtonGroup();
    String theLocalString = null;
    
    if( theLocale == null )
    {
      theRadioButtonList[ ALL_INDEX ] = new JRadioButton( "All" );
      theRadioButtonList[ RANGE_INDEX ] = new JRadioButton( "Pages" );
    }
    else
    {
      theLocalString = ResourceAdministrator.getLocalizedString( "printrange.rangeall" );
      theRadioButtonList[ ALL_INDEX ] = new JRadioButton( theLocalString );
      theLocalString = ResourceAdministrator.getLocalizedString( "printrange.rangepages" );
      theRadioButtonList[ RANGE_INDEX ] = new JRadioButton( theLocalString );
    }
    
    for( int ii = 0; ii < theRadioButtonList.length; ii++ )
    {
      theRadioButtonList[ ii ].addActionListener( theActionListener );
      theRadioButtonList[ ii ].setEnabled( false );
      theButtonGroup.add( theRadioButtonList[ ii ] );
    }
    
    return theRadioButtonList;
  } // createPrintRangeRadioButtonList( Locale )
  
  /**
   * @param theLocale The locale for the text in the panel. If 
   * <code>null</code>, the default text is used.
   * @param theRangeRadioButton The range radio button to add to the panel.
   * @return The panel with the range radio button and the from and to text fields.
   */
  private JPanel createRangePanel( Locale theLocale, JRadioButton theRangeRadioButton )
  {
    final FromToTextFieldMouseListener theMouseListener = new FromToTextFieldMouseListener();
    final JTextField theFromTextField = createFromTextField( theMouseListener );
    final JTextField theToTextField = createToTextField( theMouseListener );
    JLabel theToLabel = null;
    JPanel theOuterPanel = null;
    JPanel theInnerPanel = null;
    
    // The negative horizontal gap in the outer panel pulls the inner row to the left, which
    // offsets its 5 pixel gap.
    theOuterPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, -2, 0 ) );
    theInnerPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
    
    if( theLocale == null )
    {
      theToLabel = new JLabel( "To" );
    }
    else
    {
      theToLabel = new JLabel( ResourceAdministrator.getLocalizedString( "printrange.rangeto" ) );
    }
    // Links the "To" label to the to field for accessibility and mnemonics.
    theToLabel.setLabelFor( theToTextField );
    
    theInnerPanel.add( theRangeRadioButton );
    theInnerPanel.add( theFromTextField );
    theInnerPanel.add( theToLabel );
    theInnerPanel.add( theToTextField );
    theOuterPanel.add( theInnerPanel );
    
    return theOuterPanel;
  } // createRangePanel( Locale, JRadioButton )
  
  private JTextField createToTextField( FromToTextFieldMouseListener theMouseListener )
  {
    toTextField = createInputTextField();
    
    toTextField.addMouseListener( theMouseListener );
    
    return toTextField;
  } // createToTextField( FromToTextFieldMouseListener )
  
  /**
   * @return The text field for the beginning of a printed range.
   */
  private JTextField getFromTextField()
  {
    return fromTextField;
  } // getFromTextField()
  
  /**
   * @return The text field for the end of a printed range.
   */
  private JTextField getToTextField()
  {
    return toTextField;
  } // getToTextField()
  
} // class PrintPageRangePanel
// :folding=explicit:tabSize=2:collapseFolds=1:
