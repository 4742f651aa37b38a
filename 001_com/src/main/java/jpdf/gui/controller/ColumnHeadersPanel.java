/*
 * Shows a single checkbox that turns the ColumnHeaders print attribute on or off.
 * initializePrintOptions records the holder, sets the checkbox from any ColumnHeaders value in the
 * request and then initializes the updatable container. updatePrintOptions always writes TRUE or
 * FALSE from the checkbox before updating that container. The isUpdatedImmediately flag is handed
 * to the inherited createControlCheckBox when the panel is built.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.ColumnHeaders;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
* <p>
* Title: ColumnHeadersPanel.java
* </p>
*
* <p>
* Description: This class is an interactive GUI component to specify that <i>column header lines</i>
* be included with displayed text.
* </p>
*/

public class ColumnHeadersPanel extends AbstractImmediateUpdateCheckBoxPanel{
  /**
   * Uses a fixed English title.
   */
  public ColumnHeadersPanel(boolean isUpdatedImmediately){
    this("Column Headers", isUpdatedImmediately, BorderLayout.CENTER);
  }

  /**
   * The locale only picks this constructor; the title is looked up by key.
   */
  public ColumnHeadersPanel(Locale theLocale, boolean isUpdatedImmediately){
    this(ResourceAdministrator.getLocalizedString("columnHeaders"), isUpdatedImmediately, BorderLayout.CENTER);
  }

  public ColumnHeadersPanel(String theName, boolean isUpdatedImmediately){
    this(theName, isUpdatedImmediately, BorderLayout.CENTER);
  }

  /**
   * Every other constructor ends here; the constraint chooses the BorderLayout region that holds
   * the checkbox.
   */
  public ColumnHeadersPanel(String theName, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    super(theName);
    
    initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
  }
  
   public void initializePrintOptions(PrintInfoHolder theInfoHolder){
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet(); 
    ColumnHeaders theColHeadersAttribute = null;
    
    setPrintInfoHolder(theInfoHolder);

    theColHeadersAttribute = (ColumnHeaders)thePrintRequestAttributeSet.get(ColumnHeaders.class);
    // If the request has no ColumnHeaders, the checkbox keeps the default it was built with; any
    // value other than TRUE clears it.
    if(theColHeadersAttribute != null){
      getControlCheckBox().setSelected(theColHeadersAttribute.equals(ColumnHeaders.TRUE));
    }
    
    initializeUpdatableContainer(theInfoHolder);
   }
 
  public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
  boolean isUpdateSuccessful = true;
  
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet(); 
    
  // One of the two values is always written, and it replaces any ColumnHeaders value already in
  // the set because an attribute set holds one value per category.
  thePrintRequestAttributeSet.add( getControlCheckBox().isSelected() ? ColumnHeaders.TRUE : ColumnHeaders.FALSE);
  
    updateUpdatableContainer(theInfoHolder);

  // Always true; this panel has no failing case.
  return isUpdateSuccessful;
  }   
 
  // =====================Private Methods=====================
  private void initializeContents(String theTitle, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    // Leaves 7-pixel horizontal and vertical gaps around the checkbox.
    setLayout(new BorderLayout(7, 7));
    // The checkbox starts from ColumnHeaders.getDefaultValue() until initializePrintOptions finds
    // a value in the request.
    add(createControlCheckBox(theTitle, isUpdatedImmediately, ColumnHeaders.getDefaultValue()),
      theBorderLayoutConstraint);    
  }
}
