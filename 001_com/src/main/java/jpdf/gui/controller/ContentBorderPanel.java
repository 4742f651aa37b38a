/*
 * Maps a single checkbox to the ContentBorder print attribute. The checkbox starts from the
 * attribute's default. initializePrintOptions keeps the holder, copies any ContentBorder value in
 * the request onto the checkbox and then initializes the updatable container. updatePrintOptions
 * writes the checkbox state back as TRUE or FALSE and then updates the container.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.ContentBorder;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
* <p>
* Title: ContentBorderPanel.java
* </p>
*
* <p>
* Description: This class is an interactive GUI component to specify that a <i>content border</i>
* be included with displayed text.
* </p>
*/

public class ContentBorderPanel extends AbstractImmediateUpdateCheckBoxPanel{
  /**
   * Uses the fixed English title "Border".
   */
  public ContentBorderPanel(boolean isUpdatedImmediately){
    this("Border", isUpdatedImmediately, BorderLayout.CENTER);
  }
  
  /**
   * The locale is not used beyond choosing this constructor; the title comes from the "border"
   * key.
   */
  public ContentBorderPanel(Locale theLocale, boolean isUpdatedImmediately){
    this(ResourceAdministrator.getLocalizedString("border"), isUpdatedImmediately, BorderLayout.CENTER);
  }

  public ContentBorderPanel(String theName, boolean isUpdatedImmediately){
    this(theName, isUpdatedImmediately, BorderLayout.CENTER);
  }

  /**
   * The other constructors delegate here, passing BorderLayout.CENTER unless a constraint is
   * given.
   */
  public ContentBorderPanel(String theName, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    super(theName);

    initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
  }
  
  public void initializePrintOptions(PrintInfoHolder theInfoHolder){
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet(); 
    ContentBorder theBorderAttribute = null;
    
    setPrintInfoHolder(theInfoHolder);

    theBorderAttribute = (ContentBorder)thePrintRequestAttributeSet.get(ContentBorder.class);
    // With no ContentBorder in the request, the checkbox keeps its default; only TRUE checks it.
    if(theBorderAttribute != null){
      getControlCheckBox().setSelected(theBorderAttribute.equals(ContentBorder.TRUE));
    }
    
    initializeUpdatableContainer(theInfoHolder);
   }
  
  public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
  boolean isUpdateSuccessful = true;
  
  PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet(); 
    
  // Always writes either TRUE or FALSE, replacing any earlier ContentBorder value in the set.
  thePrintRequestAttributeSet.add( getControlCheckBox().isSelected() ? ContentBorder.TRUE : ContentBorder.FALSE);
  
  updateUpdatableContainer(theInfoHolder);
  
  // Never false here.
  return isUpdateSuccessful;
  }   
 
  // =====================Private Methods=====================
  private void initializeContents(String theTitle, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    // Sets 7-pixel gaps between layout regions.
    setLayout(new BorderLayout(7, 7));
    // The initial checkbox state comes from ContentBorder.getDefaultValue().
    add(createControlCheckBox(theTitle, isUpdatedImmediately, ContentBorder.getDefaultValue()),
      theBorderLayoutConstraint);    
  }
}
