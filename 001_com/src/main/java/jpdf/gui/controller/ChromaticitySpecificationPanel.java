/*
 * Shows a Monochrome/Color radio-button pair tied to the standard Chromaticity print attribute,
 * and keeps a separate flag, stored as the RequestColorChromaticity attribute, saying whether the
 * user wants color. initializePrintOptions selects a button from the request or the service
 * default, restores that flag and registers the panel for print-service changes.
 * selectedPrintService then enables only the buttons the new service supports and moves the
 * selection as needed, using the two boolean fields as state shared between calls.
 * updatePrintOptions writes the chosen value and the flag back into the request set.
 */
package jpdf.gui.controller;

import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jpdf.attribute.RequestColorChromaticity;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.manage.ResourceAdministrator;

/**
* <p>
* Title: ChromaticitySpecificationPanel.java
* </p>
*
* <p>
* Description: This class is an interactive GUI component to specify <i>chromaticity</i> 
* (<i>colorfulness</i>) information.
* </p>
*/

public class ChromaticitySpecificationPanel
  extends AbstractRadioButtonPanel
  implements PrintServiceSelectionObserver{
  
  /**
   * Positions in the button array; createChromaticityRadioButtonList puts Monochrome at 0 and
   * Color at 1, and every index lookup below relies on that order.
   */
  private static final int MONO_INDEX = 0;
  private static final int COLOR_INDEX = 1;
  
  /**
   * Holds the wish for color while the current service cannot print it, so the wish survives
   * moving to a monochrome-only service and back; it is read from the request in
   * initializePrintOptions and written back in updatePrintOptions.
   */
  private boolean colorChromaticityRequested = false;
  /**
   * Stays false until the first selectedPrintService call has run, so that first call only sets up
   * the buttons and does not treat the color button as newly enabled.
   */
  private boolean initialPrintServiceSelected = false;
  
  public ChromaticitySpecificationPanel(){
    // A null locale makes the buttons use the fixed English labels.
    this(null, "Color Appearance");
  }
  
  public ChromaticitySpecificationPanel(Locale theLocale){
    this(theLocale, ResourceAdministrator.getLocalizedString("chromaticity.title"));
  }
  
  public ChromaticitySpecificationPanel(String theName){
    this(null, theName);
  }
  
  public ChromaticitySpecificationPanel(Locale theLocale, String theName){
    super(theName);
    
    initializeBorderLayoutContents(createContentPanel(theLocale), theName);
  }
  
  public void initializePrintOptions(PrintInfoHolder theInfoHolder){
    PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet();
    PrintService thePrintService = null;
    Chromaticity theChromaticityAttribute = null;
    boolean isColorRequested = false;
    int theButtonIndex = 0;
    
    // If the request has no Chromaticity, the selected service's default is used; a selected
    // service must already be set at this point.
    theChromaticityAttribute = (Chromaticity)theAttributeSet.get(Chromaticity.class);
    if(theChromaticityAttribute == null) {
      thePrintService = theInfoHolder.getSelectedPrintService();
      theChromaticityAttribute = (Chromaticity)thePrintService.getDefaultAttributeValue(Chromaticity.class);
    }
    
    // Any value other than COLOR selects Monochrome; if neither the request nor the service gives
    // a value, no button is selected.
    if(theChromaticityAttribute != null){
      theButtonIndex = (theChromaticityAttribute  == Chromaticity.COLOR) ? COLOR_INDEX : MONO_INDEX ;
      getButtonList()[theButtonIndex].setSelected(true);
    }
        
    isColorRequested = RequestColorChromaticity.isColorChromaticityRequested(theAttributeSet);
    setColorChromaticityRequested(isColorRequested);
        
    // Registers this panel with the print service setter so that later service choices reach
    // selectedPrintService.
    theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
  }

  public void selectedPrintService(PrintInfoHolder theInfoHolder){
    Chromaticity[] theChromaticityArray = null;
    JRadioButton[] theRadioButtonArray = getButtonList();
    PrintService theSelectedPrintService = theInfoHolder.getSelectedPrintService();
    DocFlavor theDocFlavor = theInfoHolder.getDocFlavor();
    // The color button's state is read before the loop below disables every button, because the
    // old state is needed to tell whether color support was gained or lost.
    boolean isColorEnabledOld = theRadioButtonArray[COLOR_INDEX].isEnabled();
    boolean isColorEnabledNew = false;
    boolean isColorSelectedOld = theRadioButtonArray[COLOR_INDEX].isSelected();
    int theButtonIndex = 0;
    
    // All buttons start disabled so only values the new service lists for this document flavor are
    // turned back on.
    for(int ii =0; ii < theRadioButtonArray.length; ii++){
      theRadioButtonArray[ii].setEnabled(false);
    }

    // A null result leaves both buttons disabled; no attribute set is passed, so support is
    // checked for the flavor alone.
    theChromaticityArray = (Chromaticity[])theSelectedPrintService.getSupportedAttributeValues(Chromaticity.class, theDocFlavor, null);
    if(theChromaticityArray != null) {
      for(int ii = 0; ii<theChromaticityArray.length; ii++){
        // Any value other than COLOR enables the Monochrome button.
        theButtonIndex = (theChromaticityArray[ii] == Chromaticity.COLOR)? COLOR_INDEX : MONO_INDEX;
        theRadioButtonArray[theButtonIndex].setEnabled(true);
      }
    }
    
    // A negative index means no button is selected and nothing is changed. If the selected button
    // was just disabled, the other one is chosen when it is enabled; for example, Monochrome
    // selected on a service that lists only COLOR switches to Color. If both are disabled, the
    // selection stays on the disabled button.
    theButtonIndex = getSelectedButtonIndex();
    if(theButtonIndex >=0 && ! theRadioButtonArray[theButtonIndex].isEnabled()){
      theButtonIndex = (theButtonIndex == MONO_INDEX) ? COLOR_INDEX : MONO_INDEX;
      if(theRadioButtonArray[theButtonIndex].isEnabled()){
        theRadioButtonArray[theButtonIndex].setSelected(true);
      }
    }
    
    // Skipped on the first call, when the old enabled state describes the freshly built panel and
    // not a previous service.
    if(isInitialPrintServiceSelected()){
      isColorEnabledNew = theRadioButtonArray[COLOR_INDEX].isEnabled();
    
      // Color has just become available: it is selected again if the flag says it was wanted.
      // Example: Color chosen on service A, then a monochrome-only service B saves the flag as
      // true, then a color service C brings Color back.
      if(!isColorEnabledOld && isColorEnabledNew){
        if(isColorChromaticityRequested()){
          theRadioButtonArray[COLOR_INDEX].setSelected(true);
        }
      }else if(isColorEnabledOld && !isColorEnabledNew){
        setColorChromaticityRequested(isColorSelectedOld);
      }
    }
    
    // From here on every call runs the gain/loss logic above; the flag is never reset.
    setInitialPrintServiceSelected();
  }
  
  public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
    PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet();
    PrintService theSelectedPrintService = theInfoHolder.getSelectedPrintService();
    Chromaticity theChromaticityInputValue = null;
    Chromaticity theChromaticityAttributeValue = null;
    int theSelectedButtonIndex = getSelectedButtonIndex();
    
    // Any index other than COLOR_INDEX, including a negative one when nothing is selected, gives
    // MONOCHROME.
    theChromaticityInputValue = (theSelectedButtonIndex == COLOR_INDEX) ? 
      Chromaticity.COLOR : Chromaticity.MONOCHROME;
    theChromaticityAttributeValue = (Chromaticity)theAttributeSet.get(Chromaticity.class);

    // The value is added only when it differs from the stored one and the service accepts it with
    // the current request set; otherwise the set keeps its existing Chromaticity, if any.
    if(theChromaticityInputValue != theChromaticityAttributeValue && 
      theSelectedPrintService.isAttributeValueSupported(theChromaticityInputValue, theInfoHolder.getDocFlavor(), theAttributeSet)){
      theAttributeSet.add(theChromaticityInputValue);
    }
    
    // The flag is kept as the presence or absence of RequestColorChromaticity, the form that
    // initializePrintOptions reads back.
    if(isColorChromaticityRequested()){
      theAttributeSet.add(RequestColorChromaticity.TRUE);
    }else{
      theAttributeSet.remove(RequestColorChromaticity.class);
    }
    
    // Always reports success, even when the chosen value was not supported and was not stored.
    return true;
  }
  
  private JPanel createContentPanel(Locale theLocale){
    return createVerticalRadioButtonsPanel(createChromaticityRadioButtonList(theLocale), 3);
  }
  
  private JRadioButton[] createChromaticityRadioButtonList(Locale theLocale){
    JRadioButton[] theRadioButtonList = new JRadioButton[2];
    ButtonGroup theButtonGroup = getButtonGroup();
    String theLocalString = null;
    
    // With a locale, the labels come from ResourceAdministrator by key; the locale itself is not
    // passed on.
    if(theLocale == null){
      theRadioButtonList[MONO_INDEX] = new JRadioButton("Monochrome");
      theRadioButtonList[COLOR_INDEX] = new JRadioButton("Color");
    }else{
      theLocalString = ResourceAdministrator.getLocalizedString("chromaticity.monochrome");
      theRadioButtonList[MONO_INDEX] = new JRadioButton(theLocalString);
      theLocalString = ResourceAdministrator.getLocalizedString("chromaticity.color");
      theRadioButtonList[COLOR_INDEX] = new JRadioButton(theLocalString);
    }
    
    // Adding both buttons to the inherited group makes them mutually exclusive.
    for(int ii=0; ii < theRadioButtonList.length; ii++){
      theButtonGroup.add(theRadioButtonList[ii]);
    }
    return theRadioButtonList;
  }
 
 //==============================Accessors==========================
 private boolean isColorChromaticityRequested(){ return colorChromaticityRequested; }

  private boolean isInitialPrintServiceSelected(){ return initialPrintServiceSelected; }

  private void setColorChromaticityRequested(boolean isColorRequested){
    colorChromaticityRequested = isColorRequested;
  }
 
  /**
   * A one-way switch: it only sets the field to true.
   */
  private void setInitialPrintServiceSelected(){
    initialPrintServiceSelected = true;
  }
}
