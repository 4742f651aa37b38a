/*
 * Ties one checkbox to the ContentFrame print attribute. The checkbox starts from the attribute's
 * default. initializePrintOptions stores the holder, sets the checkbox from any ContentFrame value
 * in the request and initializes the updatable container. updatePrintOptions stores the checkbox
 * state as TRUE or FALSE and then updates that container.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.ContentFrame;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
* <p>
* Title: ContentFramePanel.java
* </p>
*
* <p>
* Description: This class is an interactive GUI component to specify that a <i>content frame</i>
* be included with displayed text.
* </p>
*/

public class ContentFramePanel extends AbstractImmediateUpdateCheckBoxPanel{
  /**
   * Uses the fixed English title "Content Frame".
   */
  public ContentFramePanel(boolean isUpdatedImmediately){
    this("Content Frame", isUpdatedImmediately, BorderLayout.CENTER);
  }

  /**
   * The locale only chooses this constructor; the title is found by the "contentFrame" key.
   */
  public ContentFramePanel(Locale theLocale,boolean isUpdatedImmediately){
    this(ResourceAdministrator.getLocalizedString("contentFrame"), isUpdatedImmediately, BorderLayout.CENTER);
  }

  public ContentFramePanel(String theName, boolean isUpdatedImmediately){
    this(theName, isUpdatedImmediately, BorderLayout.CENTER);
  }

  /**
   * Target of the other constructors, which default the placement to BorderLayout.CENTER.
   */
  public ContentFramePanel(String theName, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    super(theName);
    
    initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
  }
  
   public void initializePrintOptions(PrintInfoHolder theInfoHolder){
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet(); 
    ContentFrame theFrameAttribute = null;
    
    setPrintInfoHolder(theInfoHolder);

    theFrameAttribute = (ContentFrame)thePrintRequestAttributeSet.get(ContentFrame.class);
    // No ContentFrame in the request leaves the checkbox at its default; any value but TRUE
    // unchecks it.
    if(theFrameAttribute != null){
      getControlCheckBox().setSelected(theFrameAttribute.equals(ContentFrame.TRUE));
    }
    
    initializeUpdatableContainer(theInfoHolder);
   }
   
  public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
  boolean isUpdateSuccessful = true;
  
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet(); 
    
  // A value is always written, so after the first update the set always holds a ContentFrame
  // value, replacing any earlier one.
  thePrintRequestAttributeSet.add( getControlCheckBox().isSelected() ? ContentFrame.TRUE : ContentFrame.FALSE);
    
    updateUpdatableContainer(theInfoHolder);
  
  // Always returns true.
  return isUpdateSuccessful;
  }   
 
  // =====================Private Methods=====================
  private void initializeContents(String theTitle, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    // Uses 7-pixel gaps between regions.
    setLayout(new BorderLayout(7, 7));
    // The checkbox starts checked or unchecked according to ContentFrame.getDefaultValue().
    add(createControlCheckBox(theTitle, isUpdatedImmediately, ContentFrame.getDefaultValue()),
      theBorderLayoutConstraint);    
  }
}
