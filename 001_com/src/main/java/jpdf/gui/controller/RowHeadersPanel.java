package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.RowHeaders;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * Class that represents the {@code RowHeaders} attributes value.
 * It is important to note that this is a new attribute value
 * within this library and is not part of the 
 * existing Java Print Service formalism.
 * 
 * @see RowHeaders
 */
public class RowHeadersPanel extends AbstractImmediateUpdateCheckBoxPanel {
  //
  // constructors
  //
  
  /**
   * Set whether or not row headers should be printed. The
   * name of the panel will be "Row Headers".
   * 
   * @param isUpdatedImmediately  is the component updated immediately?
   */
  public RowHeadersPanel(boolean isUpdatedImmediately) {
    this("Row Headers", isUpdatedImmediately, BorderLayout.CENTER);
  }
  
  /**
   * Set whether or not row headers should be printed. The
   * name of the panel is taken from the localized string resources.
   * 
   * @param theLocale  locale for components
   * @param isUpdatedImmediately  is the component updated immediately?
   */
  public RowHeadersPanel(Locale theLocale, boolean isUpdatedImmediately) {
    // The locale argument is not passed on here; only the localized title is used.
    this(ResourceAdministrator.getLocalizedString("rowHeaders"), isUpdatedImmediately, BorderLayout.CENTER);
  }
  
  /**
   * Set whether or not row headers should be printed.
   * 
   * @param theName  name of panel
   * @param isUpdatedImmediately  is the component updated immediately?
   */
  public RowHeadersPanel(String theName, boolean isUpdatedImmediately) {
    this(theName, isUpdatedImmediately, BorderLayout.CENTER);
  }
  
  /**
   * Set whether or not row headers should be printed.
   * 
   * @param theName  name of panel
   * @param isUpdatedImmediately  is the component updated immediately?
   * @param theBorderLayoutConstraint  horizontal alignment of panel
   */
  public RowHeadersPanel(String theName, boolean isUpdatedImmediately, String theBorderLayoutConstraint) {
    super(theName);
    
    initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
  }
  
  //
  // AbstractPrintOptionPanel methods 
  //
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    RowHeaders theRowHeadersAttribute = null;

    // The holder is stored first so the updatable container code that runs afterwards can reach
    // it.
    setPrintInfoHolder(theInfoHolder);
    
    theRowHeadersAttribute = (RowHeaders)thePrintRequestAttributeSet.get(RowHeaders.class);
    // When the request has no RowHeaders attribute, the check box keeps the default it was created
    // with.
    if (theRowHeadersAttribute != null) {
      getControlCheckBox().setSelected(theRowHeadersAttribute.equals(RowHeaders.TRUE));
    } // end if
    
    initializeUpdatableContainer(theInfoHolder);
  }  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    
    // This always writes TRUE or FALSE, so after an update the request holds an explicit value
    // even when the user left the default.
    thePrintRequestAttributeSet.add((getControlCheckBox().isSelected()) ? 
                                      RowHeaders.TRUE : RowHeaders.FALSE);
    updateUpdatableContainer(theInfoHolder);
    
    return true;
  }
  
  //
  // private methods
  //
  
  /**
   * Initialize the panel with the name of the panel. The panel is
   * centered based on the inputted constraint.
   * 
   * @param theTitle  title of panel
   * @param isUpdatedImmediately  is the component updated immediately?
   * @param theBorderLayoutConstraint  horizontal alignment of panel
   */
  private void initializeContents(String theTitle, 
                                  boolean isUpdatedImmediately, 
                                  String theBorderLayoutConstraint) {
    setLayout(new BorderLayout(7, 7));
    // The check box starts from the RowHeaders default value, and the constraint argument decides
    // where it sits in the BorderLayout.
    add(createControlCheckBox(theTitle, isUpdatedImmediately, RowHeaders.getDefaultValue()), 
        theBorderLayoutConstraint);       
  }
} // end class RowHeadersPanel
