package jpdf.gui.controller;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.manage.ResourceAdministrator;

/**
 * Used by data views to select the page orientation, either <code>Portrait</code>,
 * <code>Landscape</code>, <code>ReversePortrait</code>, or <code>ReverseLandscape</code>.
 * The <code>Landscape</code> option can also be mapped to the <code>ReverseLandscape</code>
 * attribute when the reverse options are not displayed.
 */
public class PageOrientationPanel extends AbstractRadioButtonPanel 
  implements PrintServiceSelectionObserver
{
  // Static constants:
  /** Flag for indexing the <code>Portrait</code> option */
  private static final int PORTRAIT_INDEX = 0;
  /** Flag for indexing the <code>Landscape</code> option */
  private static final int LANDSCAPE_INDEX = 1;
  /** Flag for indexing the <code>ReversePortrait</code> option */
  private static final int REVERSE_PORTRAIT_INDEX = 2;
  /** Flag for indexing the <code>ReverseLandscape</code> option */
  private static final int REVERSE_LANDSCAPE_INDEX = 3;
  
  /**
   * Listens for <code>JRadioButton</code> menu-option selection.
   */
  private class OrientationSelectionActionListener
    implements ActionListener
  {
    /**
     * Captures orientation selections and updates the print options accordingly.
     */
	public void actionPerformed(ActionEvent theEvent)
    {
      updatePrintOptions(getPrintInfoHolder());
    }
  }

  /** Whether the landscape option stands for reverse landscape when no reverse options are displayed */
  private static boolean toUseReverseForLandscape = false;
  
  /** The object with all the print information and commands */
  private PrintInfoHolder printInfoHolder = null;
  
  /**
   * Constructs a new <code>PageOrientationPanel</code> with a default title.
   * 
   * @param isReverseIncluded whether or not the reverse orientations are displayed
   * @param theIconWidth the width to set all icons to
   *
   * @see javax.swing.ImageIcon#getIconWidth
   */
  public PageOrientationPanel(boolean isReverseIncluded, int theIconWidth)
  { 
    this(null, "Orientation",  isReverseIncluded, theIconWidth);
  }

  
  /**
   * Constructs a new <code>PageOrientationPanel</code> with a localized default title.
   * 
   * @param theLocale the locale to display the orientation labels in; if <code>null</code> defaults to English
   * @param isReverseIncluded whether or not the reverse orientations are displayed
   * @param theIconWidth the width to set all icons to
   *
   * @see javax.swing.ImageIcon#getIconWidth
   */
  public PageOrientationPanel(Locale theLocale, boolean isReverseIncluded, int theIconWidth)
  { 
    this(theLocale, ResourceAdministrator.getLocalizedString("orientation.title"), isReverseIncluded, theIconWidth);
  }

  
  /**
   * Constructs a new <code>PageOrientationPanel</code>, 
   * displaying the given name.
   * 
   * @param theName the name to display as the panel label
   * @param isReverseIncluded whether or not the reverse orientations are displayed
   * @param theIconWidth the width to set all icons to
   *
   * @see javax.swing.ImageIcon#getIconWidth
   */
  public PageOrientationPanel(String theName, boolean isReverseIncluded, int theIconWidth)
  { 
    this(null, theName, isReverseIncluded, theIconWidth);
  }

  
  /**
   * Constructs a new <code>PageOrientationPanel</code>, 
   * displaying the given name.
   * 
   * @param theLocale the locale to display the orientation labels in; if <code>null</code> defaults to English
   * @param theName the name to display as the panel label
   * @param isReverseIncluded whether or not the reverse orientations are displayed
   * @param theIconWidth the width to set all icons to
   *
   * @see javax.swing.ImageIcon#getIconWidth
   */
  public PageOrientationPanel(Locale theLocale, String theName, boolean isReverseIncluded, int theIconWidth)
  { 
    super(theName);
    JPanel theContentPanel = createContentPanel(theLocale, isReverseIncluded, theIconWidth, null);
    
    initializeBorderLayoutContents(theContentPanel, theName);
  }

  
  /**
   * Constructs a new <code>PageOrientationPanel</code> with the given
   * layout manager.
   * 
   * @param theLocale the locale to display the orientation labels in; if <code>null</code> defaults to English
   * @param theName the name to display as the panel label
   * @param isReverseIncluded whether or not the reverse orientations are displayed
   * @param theIconWidth the width to set all icons to
   * @param isBorderTitleIncluded whether to include the given label in the panel border; 
   *                              if <code>false</code> uses the border with no title
   * @param theLayout the panel layout manager; if <code>null</code> a single-column grid is used
   * 
   * @see javax.swing.ImageIcon#getIconWidth
   */
  public PageOrientationPanel(Locale theLocale, String theName, 
      boolean isReverseIncluded, int theIconWidth,
      boolean isBorderTitleIncluded, LayoutManager theLayout)
  {
    super(theName);
    JPanel theContentPanel = createContentPanel(theLocale, isReverseIncluded, theIconWidth, theLayout);
    
    initializeBorderLayoutContents(theContentPanel, isBorderTitleIncluded? theName : null);
  }


  ////////////////////////////////////////////////////////////////
  
  
  
  /**
   * Initializes the print options to be displayed by this component. If no 
   * page orientation is found among the print attributes, the 
   * default print orientation of the selected print service is added to the print attribute set.
   * The matching orientation option is then selected, and the printable area is initialized.
   * This method should be called before the panel is made visible.
   * 
   * @param theInfoHolder the set of attributes and utilities that deal with printing
   * 
   * @see javax.print.attribute.PrintRequestAttributeSet
   * @see javax.print.PrintService
   */
  public void initializePrintOptions(PrintInfoHolder theInfoHolder)
  {
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    OrientationRequested theOrientationAttribute = null;
    PrintService thePrintService = theInfoHolder.getSelectedPrintService();
    JRadioButton[] theRadioButtonArray = getButtonList();

    // Only two buttons are built without the reverse options, so a length above two means all four
    // exist and the reverse indexes 2 and 3 are valid.
    boolean isReverseIncluded = (theRadioButtonArray.length > 2);

    setPrintInfoHolder(theInfoHolder);
    
    // See whether there is an orientation setting among the print attributes:
    theOrientationAttribute = (OrientationRequested) thePrintRequestAttributeSet.get(OrientationRequested.class);
    // An orientation already in the set wins over the service default, so a caller's earlier
    // choice survives initialization.
    if ( theOrientationAttribute == null)
    {
      // Then no orientation attribute has been set: get and add the default:
      theOrientationAttribute = (OrientationRequested) thePrintService.getDefaultAttributeValue(OrientationRequested.class);
      // A service may report no default orientation; then nothing is added and Portrait, selected
      // at construction, stays selected.
      if ( theOrientationAttribute != null)
      {
        thePrintRequestAttributeSet.add(theOrientationAttribute);
      }
    }
    
    if ( theOrientationAttribute != null)
    {
      // The button is chosen from the set rather than from the local variable, so a value already
      // present and one just added take the same path.
      selectRadioButton(thePrintRequestAttributeSet);
    }

    // The holder must be stored before any button event arrives, because the listener reads it
    // through getPrintInfoHolder.
    initializeUpdatableContainer(theInfoHolder);

    // Display the default printing area corresponding to the default media and orientation:
    initializePrintableArea(thePrintRequestAttributeSet, thePrintService);
    
    // Registering last means a service change can only reach this panel once its buttons and
    // printable area are set up.
    theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
  }

  
  /**
   * Determines whether or not a landscape orientation (normal or reverse) was specified.
   *  
   * @param theAttributeSet the print attributes holding orientation information
   * @return <code>true</code> if landscape or reverse landscape was selected, and
   *         <code>false</code> otherwise 
   */
  public static boolean isLandscape(AttributeSet theAttributeSet)
  {
    OrientationRequested theOrientationAttribute = null;
    
    theOrientationAttribute = (OrientationRequested) theAttributeSet.get(OrientationRequested.class);
    // The attribute is compared by identity with the standard constants; an absent attribute gives
    // null and so counts as not landscape.
    if ( theOrientationAttribute == OrientationRequested.LANDSCAPE
      || theOrientationAttribute == OrientationRequested.REVERSE_LANDSCAPE)
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Determines whether or not reverse orientation was specified.
   *  
   * @param theAttributeSet the print attributes holding orientation information
   * @return <code>true</code> if reverse orientation was selected, and
   *         <code>false</code> otherwise 
   */
  public static boolean isReverse(AttributeSet theAttributeSet)
  {
    OrientationRequested theOrientationAttribute = null;
    
    theOrientationAttribute = (OrientationRequested) theAttributeSet.get(OrientationRequested.class);
    // An absent orientation counts as not reverse.
    if ( theOrientationAttribute == OrientationRequested.REVERSE_PORTRAIT
      || theOrientationAttribute == OrientationRequested.REVERSE_LANDSCAPE)
    {
      return true;
    }
    
    return false;
  }
  
  
  /**
   * Used to determine whether the <code>Landscape</code> option stands for
   * <code>ReverseLandscape</code> when the reverse options are not displayed.
   *  
   * @return <code>true</code> if <code>ReverseLandscape</code> is
   *         to be used instead of standard <code>Landscape</code>,
   *         and <code>false</code> otherwise 
   * 
   * @see #setToUseReverseForLandscape
   */
  public static boolean isToUseReverseForLandscape()
  {
    // This flag is static, so it applies to every panel in the program, not only this instance.
    return toUseReverseForLandscape;
  }

  
  /**
   * @see jpdf.gui.PrintServiceSelectionObserver
   */
  public void selectedPrintService(PrintInfoHolder theInfoHolder)
  {
    OrientationRequested[] theOrientationArray = null;
    JRadioButton[] theRadioButtonArray = getButtonList();
    PrintService theSelectedPrintService = theInfoHolder.getSelectedPrintService();
    DocFlavor theDocFlavor = theInfoHolder.getDocFlavor();
    boolean isReverseIncluded = (theRadioButtonArray.length > 2);
    int theButtonIndex = 0;

    for ( int ii = 0;  ii < theRadioButtonArray.length;  ii++)
    {
      // Disabling leaves the selection unchanged, so the selected button may end up disabled; the
      // check below handles that.
      theRadioButtonArray[ii].setEnabled(false); // leaves the last button pressed intact
    }

    // enable the options supported by the given PrintService
    theOrientationArray = (OrientationRequested[])
        theSelectedPrintService.getSupportedAttributeValues(OrientationRequested.class, theDocFlavor, null);
    
    // A null array leaves every button disabled, and the selected one then falls back to Portrait
    // below.
    if ( theOrientationArray != null )
    {
      for ( int ii = 0;  ii < theOrientationArray.length;  ii++ )
      {
        if( theOrientationArray[ii] == OrientationRequested.PORTRAIT )
        {
          theRadioButtonArray[PORTRAIT_INDEX].setEnabled(true);
        }
        else if( theOrientationArray[ii] == OrientationRequested.LANDSCAPE )
        {
          // With two buttons and reverse mapping on, plain landscape does not enable the Landscape
          // button, because that button would print reverse landscape.
          if (isReverseIncluded  || !isToUseReverseForLandscape())
          {
            theRadioButtonArray[LANDSCAPE_INDEX].setEnabled(true);            
          }
        }
        else if( theOrientationArray[ii] == OrientationRequested.REVERSE_PORTRAIT )
        {
          if (isReverseIncluded)
          {
            theRadioButtonArray[REVERSE_PORTRAIT_INDEX].setEnabled(true);
          }
        }
        else if( theOrientationArray[ii] == OrientationRequested.REVERSE_LANDSCAPE )
        {
          if (isReverseIncluded)
          {
            theRadioButtonArray[REVERSE_LANDSCAPE_INDEX].setEnabled(true);            
          }
          else if (isToUseReverseForLandscape())
          {
            theRadioButtonArray[LANDSCAPE_INDEX].setEnabled(true);
          }
        }
      }

    }

    // The button group always holds a selection from construction onward, so the index is normally
    // zero or more.
    theButtonIndex = getSelectedButtonIndex();
    // see whether the currently selected option is supported by the current printer
    if ( theButtonIndex >= 0)
    {
      if ( !theRadioButtonArray[theButtonIndex].isEnabled())
      {
        // The currently selected orientation is not supported, so fall back to Portrait:
        theRadioButtonArray[PORTRAIT_INDEX].setSelected(true);
      }
      
    }
    
  }


  /**
   * Selects the radio button corresponding to the 
   * orientation in the given attribute set.  Nothing is selected
   * if the attribute set holds no orientation or one that is not displayed.
   * A reverse-landscape attribute selects the landscape button when the
   * reverse options are not displayed and reverse landscape is used for landscape.
   * 
   * @param thePrintRequestAttributeSet the PrintRequestAttributeSet contains the new orientation setting information
   */
  public void selectRadioButton(PrintRequestAttributeSet thePrintRequestAttributeSet)
  {
    OrientationRequested theOrientationAttribute = null;
    JRadioButton[] theRadioButtonArray = getButtonList();
    boolean isReverseIncluded = (theRadioButtonArray.length > 2);
    
    theOrientationAttribute = (OrientationRequested) thePrintRequestAttributeSet.get(OrientationRequested.class);
    // An absent orientation leaves the current button selection as it is.
    if ( theOrientationAttribute == null)
    {
      return; // nothing to set
    }
        
    if ( theOrientationAttribute == OrientationRequested.PORTRAIT)
    {
      theRadioButtonArray[PORTRAIT_INDEX].setSelected(true);
    }
    else if ( theOrientationAttribute == OrientationRequested.LANDSCAPE)
    {
      // Plain landscape always selects the Landscape button, even when that button is mapped to
      // reverse landscape.
      theRadioButtonArray[LANDSCAPE_INDEX].setSelected(true);
    }
    else if ( theOrientationAttribute == OrientationRequested.REVERSE_PORTRAIT)
    {
      // Without reverse buttons, reverse portrait selects nothing and the previous selection
      // stays.
      if (isReverseIncluded)
      {
        theRadioButtonArray[REVERSE_PORTRAIT_INDEX].setSelected(true);
      }
    }
    else if ( theOrientationAttribute == OrientationRequested.REVERSE_LANDSCAPE)
    {
      if (isReverseIncluded)
      {
        theRadioButtonArray[REVERSE_LANDSCAPE_INDEX].setSelected(true);
      }
      else if (isToUseReverseForLandscape())
      {
        theRadioButtonArray[LANDSCAPE_INDEX].setSelected(true);
      }
    }
    
  }
  
  
  /**
   * A low-level setting used to determine whether the <code>Landscape</code>
   * option stands for <code>ReverseLandscape</code> when the reverse options
   * are not displayed.
   * The default uses standard <code>Landscape</code>.
   *   
   * @param isLandscapeReversed whether <code>ReverseLandscape</code> is
   *                            to be used instead of 
   *                            <code>Landscape</code> 
   * 
   * @see #isToUseReverseForLandscape
   */
  public static void setToUseReverseForLandscape(boolean isLandscapeReversed)
  {
    // Set this before panels are initialized; it is read each time the buttons are enabled or
    // mapped, and it does not update the current selection.
    toUseReverseForLandscape = isLandscapeReversed;
  }

  
  /**
   * Updates the orientation attribute and the printable area 
   * according to the selected option and the information in the current 
   * <code>PrintInfoHolder</code>.
   * 
   * @return always <code>true</code>
   * 
   * @see PrintableAreaContainer
   * @see AbstractUpdatablePrintableArea
   */
  public boolean updatePrintOptions(PrintInfoHolder theInfoHolder)
  {
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    OrientationRequested theOrientationInputValue = null;
    OrientationRequested theOrientationAttributeValue = null;
    MarginValuesHolder theMarginValues = null;
    boolean isReverseIncluded = (getButtonList().length > 2);
    
    // The index is used unchecked, so a button must be selected; the constructor's Portrait
    // selection keeps that true.
    int theSelectedButtonIndex = getSelectedButtonIndex();
    // A selection that is disabled for the current printer leaves the attributes and printable
    // area unchanged.
    if( getButtonList()[ theSelectedButtonIndex ].isEnabled() )
    {
      // Margins are taken from the set before the orientation changes, so the old margins carry
      // over to the new layout.
      theMarginValues = computeMarginValues(thePrintRequestAttributeSet, null);

      // Map the selected button to its orientation attribute:
      if( theSelectedButtonIndex == PORTRAIT_INDEX )
      {
        theOrientationInputValue = OrientationRequested.PORTRAIT;
      }
      else if( theSelectedButtonIndex == LANDSCAPE_INDEX )
      {
        // With two buttons and reverse mapping on, the Landscape button writes reverse landscape,
        // matching how selectRadioButton and selectedPrintService treat it.
        if (!isReverseIncluded  && isToUseReverseForLandscape())
        {
          theOrientationInputValue = OrientationRequested.REVERSE_LANDSCAPE;
        }
        else
        {
          theOrientationInputValue = OrientationRequested.LANDSCAPE;
        }
      }
      else if( theSelectedButtonIndex == REVERSE_PORTRAIT_INDEX )
      {
        theOrientationInputValue = OrientationRequested.REVERSE_PORTRAIT;
      }
      else
      {
        theOrientationInputValue = OrientationRequested.REVERSE_LANDSCAPE;        
      }
      theOrientationAttributeValue = (OrientationRequested) thePrintRequestAttributeSet.get(OrientationRequested.class);
      // The attribute is replaced only when it differs; add replaces any earlier value of the same
      // category.
      if ( !theOrientationInputValue.equals(theOrientationAttributeValue))
      {
        thePrintRequestAttributeSet.add(theOrientationInputValue);
      }

      // recompute the printing area displays, using the given margin values:
      updatePrintableArea(theInfoHolder, theMarginValues, true, true);
    }
    
    return true; // never false
  }



  /////////////////////////////////////////////////////


  
  @Override
  protected PrintInfoHolder getPrintInfoHolder()
  {
    return printInfoHolder;
  }



  private JPanel createContentPanel(Locale theLocale, 
      boolean isReverseIncluded, int theIconWidth, LayoutManager theLayout)
  {
    JRadioButton[] theRadioButtonList = createOrientationRadioButtonList(theLocale, isReverseIncluded);
    JPanel theContentPanel = null;

    if (theLayout == null)
    {
      // The default grid is one column with one row per button, two or four.
      theLayout = new GridLayout(theRadioButtonList.length, 1, 0, 0);
    }
    theContentPanel = new JPanel(theLayout);

    // The icon array uses the same indexes and length as the button array, so each icon goes with
    // its button.
    addIconPanels(theContentPanel, createOrientationIconList(isReverseIncluded), 
        theRadioButtonList, theIconWidth, 28);

    // The button list is stored here, and other methods read its length to tell whether reverse
    // options exist.
    setButtonList(theRadioButtonList);
    
    return theContentPanel;
  }

  
  private Icon[] createOrientationIconList(boolean isReverseIncluded)
  {
    // The array sizes must match createOrientationRadioButtonList: four with reverse options, two
    // without.
    Icon[] theIconList = new Icon[isReverseIncluded? 4 : 2];
    
    theIconList[PORTRAIT_INDEX] = ResourceAdministrator.getPrintIconResource("orientPortrait.gif"); 
    theIconList[LANDSCAPE_INDEX] = ResourceAdministrator.getPrintIconResource("orientLandscape.gif"); 
    if (isReverseIncluded)
    {
      theIconList[REVERSE_PORTRAIT_INDEX] = ResourceAdministrator.getPrintIconResource("orientRevPortrait.gif"); 
      theIconList[REVERSE_LANDSCAPE_INDEX] = ResourceAdministrator.getPrintIconResource("orientRevLandscape.gif");
    }
    
    return theIconList;
  }

  
  private JRadioButton[] createOrientationRadioButtonList(Locale theLocale, boolean isReverseIncluded)
  {
    ActionListener theActionListener = new OrientationSelectionActionListener();
    JRadioButton[] theRadioButtonList = new JRadioButton[isReverseIncluded? 4 : 2];
    ButtonGroup theButtonGroup = getButtonGroup();
    String theLocalString = null;

    // A null locale gives fixed English labels; any other locale uses the resource strings for
    // whatever locale the administrator holds.
    if (theLocale == null)
    {
      theRadioButtonList[PORTRAIT_INDEX] = new JRadioButton("Portrait");
      theRadioButtonList[LANDSCAPE_INDEX] = new JRadioButton("Landscape");
      if (isReverseIncluded)
      {
        theRadioButtonList[REVERSE_PORTRAIT_INDEX] = new JRadioButton("Reverse Portrait");
        theRadioButtonList[REVERSE_LANDSCAPE_INDEX] = new JRadioButton("Reverse Landscape");
      }
    }
    else
    {
      theLocalString = ResourceAdministrator.getLocalizedString("orientation.portrait");
      theRadioButtonList[PORTRAIT_INDEX] = new JRadioButton(theLocalString);
      theLocalString = ResourceAdministrator.getLocalizedString("orientation.landscape");
      theRadioButtonList[LANDSCAPE_INDEX] = new JRadioButton(theLocalString);
      if (isReverseIncluded)
      {
        theLocalString = ResourceAdministrator.getLocalizedString("orientation.revportrait");
        theRadioButtonList[REVERSE_PORTRAIT_INDEX] = new JRadioButton(theLocalString);
        theLocalString = ResourceAdministrator.getLocalizedString("orientation.revlandscape");
        theRadioButtonList[REVERSE_LANDSCAPE_INDEX] = new JRadioButton(theLocalString);
      }
    }
    
    // One shared listener and the group make the buttons mutually exclusive, and each selection
    // updates the print options.
    for ( int ii = 0;  ii < theRadioButtonList.length;  ii++ )
    {
      theRadioButtonList[ii].addActionListener(theActionListener);
      theButtonGroup.add(theRadioButtonList[ii]);
    }
    
    // Selecting Portrait first guarantees a selection exists before any attribute is read.
    theRadioButtonList[PORTRAIT_INDEX].setSelected(true);
    
    return theRadioButtonList;
  }
  

  private void setPrintInfoHolder(PrintInfoHolder theInfoHolder)
  {
    printInfoHolder = theInfoHolder;
  }

}
