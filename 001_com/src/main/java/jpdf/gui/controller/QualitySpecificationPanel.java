package jpdf.gui.controller;

import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PrintQuality;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.manage.ResourceAdministrator;

/**
 * Class that controls how the quality of the print menu is controlled. This
 * is one way to handle a single-valued attribute.
 * 
 * @see PrintRequestAttributeSet
 */
public class QualitySpecificationPanel extends AbstractRadioButtonPanel 
                                       implements PrintServiceSelectionObserver
{
  //
  // private constants
  //
  
  /**
   * Array index corresponding to the draft quality.
   */
  private static final int DRAFT_INDEX = 0;
  
  /**
   * Array index corresponding to the normal quality.
   */
  private static final int NORMAL_INDEX = 1; 
  
  /**
   * Array index corresponding to the high quality.
   */
  private static final int HIGH_INDEX = 2; 
  
  //
  // constructors
  //
  
  /**
   * Construct a panel titled "Quality" for the set of quality
   * radio buttons. No locale is used, so the button texts are English.
   * 
   * @see #QualitySpecificationPanel(String)
   */
  public QualitySpecificationPanel() {
    this(null, "Quality");
  }
  
  /**
   * Construct a panel with a localized title for the set of quality
   * radio buttons. The button texts are localized as well.
   * 
   * @param theLocale  local for components
   * @see #QualitySpecificationPanel(String)
   */
  public QualitySpecificationPanel(Locale theLocale) {
    this(theLocale, ResourceAdministrator.getLocalizedString("quality.title"));
  }
  
  /**
   * Construct a panel with a titled border. The title is defined by a 
   * text string. No locale is used.
   * 
   * @param theTitle  title of panel
   * @see #QualitySpecificationPanel(Locale, String)
   */
  public QualitySpecificationPanel(String theTitle) {
    this(null, theTitle);
  }
  
  /**
   * Construct a panel with a titled border. The title is defined by a 
   * text string. The locale is also defined. Without a locale the
   * button texts are English.
   * 
   * @param theLocale  locale for components
   * @param theTitle  title of panel using a string
   * @see #QualitySpecificationPanel(String)
   */
  public QualitySpecificationPanel(Locale theLocale, String theTitle) {
    super(theTitle);
    
    initializeBorderLayoutContents(createContentPanel(theLocale), theTitle);
  }
  
  //
  // AbstractPrintOptionPanel methods 
  //
  
  /**
   * {@inheritDoc}
   * <p>
   * The requested print can be queried for each of the attributes. The 
   * first one that is found will be how the quality service selected.
   * If this is not present, then default services will be used.
   */
  @Override
  public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet(); 
    PrintService thePrintService = null;
    PrintQuality theQualityAttribute = null;
    JRadioButton[] theRadioButtonArray = null;
    int theButtonIndex = 0;
    
    theQualityAttribute = (PrintQuality)thePrintRequestAttributeSet.get(PrintQuality.class);
    // When the request gives no quality, the selected service's default is used instead; this
    // needs a selected service to be present.
    if (theQualityAttribute == null) {
      thePrintService = theInfoHolder.getSelectedPrintService();
      theQualityAttribute = (PrintQuality)thePrintService.getDefaultAttributeValue(PrintQuality.class);
    } // end if
    
    if (theQualityAttribute != null) {
      theRadioButtonArray = getButtonList();
      // Only DRAFT, NORMAL and HIGH are mapped to buttons; for any other value, the button chosen
      // at creation stays selected.
      if (theQualityAttribute == PrintQuality.DRAFT) {
        theRadioButtonArray[DRAFT_INDEX].setSelected(true);
      } else if (theQualityAttribute == PrintQuality.NORMAL) {
        theRadioButtonArray[NORMAL_INDEX].setSelected(true);
      } else if (theQualityAttribute == PrintQuality.HIGH) {
        theRadioButtonArray[HIGH_INDEX].setSelected(true);
      } // end else if
      
    } // end if
    
    // indicate that the print service is being observed
    theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
  }
  
  //
  // PrintServiceSelectionObserver methods
  //
  
  /**
   * {@inheritDoc}
   * <p> 
   * The job will contain all the needed information as to what attributes
   * are supported. The default button will be enabled if it is needed.
   */
  @Override
  public void selectedPrintService(PrintInfoHolder theInfoHolder) {
    DocFlavor theDocFlavor = theInfoHolder.getDocFlavor(); 
    PrintQuality[] theQualityArray = null;
    JRadioButton[] theRadioButtonArray = getButtonList();
    PrintService theSelectedPrintService = theInfoHolder.getSelectedPrintService();
    int theButtonIndex = 0;
    
    // disable every button until the supported values are known
    for (int ii = 0; ii < theRadioButtonArray.length; ii++) {
      theRadioButtonArray[ii].setEnabled(false);
    } // end for
    
    // The supported values depend on the document flavor; a null result leaves every button
    // disabled.
    theQualityArray = (PrintQuality[])theSelectedPrintService.getSupportedAttributeValues(PrintQuality.class,  
                                                                                          theDocFlavor, 
                                                                                          null);
    if (theQualityArray != null) {
      for (int ii = 0; ii < theQualityArray.length; ++ii) {
        if (theQualityArray[ii] == PrintQuality.DRAFT) {
          theRadioButtonArray[DRAFT_INDEX].setEnabled(true);
        } else if (theQualityArray[ii] == PrintQuality.NORMAL) {
          theRadioButtonArray[NORMAL_INDEX].setEnabled(true);
        } else if (theQualityArray[ii] == PrintQuality.HIGH) {
          theRadioButtonArray[HIGH_INDEX].setEnabled(true);
        } // end else if
      } // end for
    } // end if
    
    // make sure that the selected button is valid
    theButtonIndex = getSelectedButtonIndex();
    if (theButtonIndex >= 0) {
      // If the selected quality is not supported, the choice falls back to Normal, but only when
      // Normal is supported; otherwise the disabled choice stays selected.
      if (!theRadioButtonArray[theButtonIndex].isEnabled()) {
        if (theRadioButtonArray[NORMAL_INDEX].isEnabled()) {
          theRadioButtonArray[NORMAL_INDEX].setSelected(true);
        } // end if
      } // end if
    } // end if
  } // end selectedPrintService
  
  /**
   * {@inheritDoc}
   * <p>
   * The inputted services will be enabled at this stage. Thus, the
   * choice will represent only the desired settings of the user to follow.
   */
  @Override
  public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    PrintQuality theQualityInputValue = null;
    PrintQuality theQualityAttributeValue = null;
    JRadioButton[] theRadioButtonArray = getButtonList();
    int theSelectedButtonIndex = getSelectedButtonIndex();
    
    // A disabled selection means the service does not support it, so the quality attribute is
    // removed from the request instead of being sent.
    if (!theRadioButtonArray[theSelectedButtonIndex].isEnabled()) {
      thePrintRequestAttributeSet.remove(PrintQuality.class);
    } else {
      // get the quality level that is selected by the user
      if (theSelectedButtonIndex == DRAFT_INDEX) {
        theQualityInputValue = PrintQuality.DRAFT;
      } else if (theSelectedButtonIndex == NORMAL_INDEX) {
        theQualityInputValue = PrintQuality.NORMAL;
      } else {
        theQualityInputValue = PrintQuality.HIGH;
      } // end else
      
      // get the quality level of the current attribute request set
      theQualityAttributeValue = (PrintQuality)thePrintRequestAttributeSet.get(PrintQuality.class);
      
      // only modify the set if the values differ
      if (!theQualityInputValue.equals(theQualityAttributeValue)) {
        thePrintRequestAttributeSet.add(theQualityInputValue);
      } // end if
    } // end else
    
    return true;
  }
    
  //
  // private methods
  //
  
  /**
   * Create the content panel that will control the quality settings for
   * the print menu. Note that a localized object is returned.
   * <p>
   * This panel is a set of radio buttons corresponding to different
   * quality selection options.
   * 
   * @param theLocale  locale for components
   * @return  panel that allows the user to control the quality
   */
  private JPanel createContentPanel(Locale theLocale) {
    return createVerticalRadioButtonsPanel(createQualityRadioButtonList(theLocale), 3);
  } // end createContentPanel 
  
  /**
   * Create the array of radio buttons that correspond to the set of available
   * quality options. The return value is an array of radio buttons where the
   * index of the quality specifications is specified by the relevant
   * constant values:
   * <ul>
   *   <li>Draft: {@link #DRAFT_INDEX}</li>
   *   <li>Normal: {@link #NORMAL_INDEX}</li>
   *   <li>High: {@link #HIGH_INDEX}</li>
   * </ul>
   * All buttons are disabled by default.
   * 
   * @param theLocale  local for components
   * @return  array of buttons with the created quality options
   */
  private JRadioButton[] createQualityRadioButtonList(Locale theLocale) {
    // The array positions must match DRAFT_INDEX, NORMAL_INDEX and HIGH_INDEX, because the rest of
    // the class reads the buttons by those constants.
    JRadioButton[] theRadioButtonList = new JRadioButton[3]; // return value
    ButtonGroup theButtonGroup = getButtonGroup();
    String theLocalString = null;
    
    /*
     * Hardcoded strings are used when no locale is given. Otherwise
     * the strings come from the string resources.
     */
    
    // initialize each radio button, enabled to false by default
    if (theLocale == null) {
      theRadioButtonList[DRAFT_INDEX] = new JRadioButton("Draft");
      theRadioButtonList[NORMAL_INDEX] = new JRadioButton("Normal");
      theRadioButtonList[HIGH_INDEX] = new JRadioButton("High");
    } else { 
      // load string resource values      
      theLocalString = ResourceAdministrator.getLocalizedString("quality.draft");
       theRadioButtonList[DRAFT_INDEX] = new JRadioButton(theLocalString);
      theLocalString = ResourceAdministrator.getLocalizedString("quality.normal");
      theRadioButtonList[NORMAL_INDEX] = new JRadioButton(theLocalString);
      theLocalString = ResourceAdministrator.getLocalizedString("quality.high");
      theRadioButtonList[HIGH_INDEX] = new JRadioButton(theLocalString);
    } // end else
      
    // only allow one button to be pressed
    for (int ii = 0; ii < theRadioButtonList.length; ++ii) {
      theButtonGroup.add(theRadioButtonList[ii]);
      
      // disable each button by default
      theRadioButtonList[ii].setEnabled(false);
    } // end for
      
    // Normal starts out selected so there is always a selection, even though every button begins
    // disabled.
    theRadioButtonList[NORMAL_INDEX].setSelected(true);
    
    return theRadioButtonList;
  } // end createQualityRadioButtonList
} // end class QualitySpecificationPanel
