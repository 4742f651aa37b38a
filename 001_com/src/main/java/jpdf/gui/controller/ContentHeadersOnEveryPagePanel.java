/*
 * Offers one checkbox for the ContentHeadersOnEveryPage print attribute, which controls whether
 * headers are repeated on every page. The checkbox starts from that attribute's default.
 * initializePrintOptions keeps the holder, copies any stored value onto the checkbox and then
 * initializes the updatable container. updatePrintOptions writes the checkbox back as TRUE or
 * FALSE and then updates the container, so the two calls move the value in opposite directions
 * between the request and the checkbox.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.ContentHeadersOnEveryPage;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
* <p>
* Title: ContentHeadersOnEveryPagePanel.java
* </p>
*
* <p>
* Description: This class is an interactive GUI component to specify that <i>headers</i> be included with 
* displayed text, and that headers are to be included on every displayed content item's construct/subconstruct.
* </p>
*/

public class ContentHeadersOnEveryPagePanel extends AbstractImmediateUpdateCheckBoxPanel{
  /**
   * Uses the fixed English title "Headers On Every Page".
   */
  public ContentHeadersOnEveryPagePanel(boolean isUpdatedImmediately){
    this("Headers On Every Page", isUpdatedImmediately, BorderLayout.CENTER);
  }
  
  /**
   * The locale only selects this constructor; the title is read by the "headersOnEveryPage" key.
   */
  public ContentHeadersOnEveryPagePanel(Locale theLocale, boolean isUpdatedImmediately){
    this(ResourceAdministrator.getLocalizedString("headersOnEveryPage"), isUpdatedImmediately, BorderLayout.CENTER);
  }

  public ContentHeadersOnEveryPagePanel(String theName, boolean isUpdatedImmediately){
    this(theName, isUpdatedImmediately, BorderLayout.CENTER);
  }

  /**
   * Reached by every other constructor; the constraint names the BorderLayout region for the
   * checkbox and defaults to CENTER elsewhere.
   */
  public ContentHeadersOnEveryPagePanel(String theName, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    super(theName);

    initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
  }
  
  public void initializePrintOptions(PrintInfoHolder theInfoHolder){
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet(); 
    ContentHeadersOnEveryPage theHeadersAttribute = null;
    
    setPrintInfoHolder(theInfoHolder);

    theHeadersAttribute = (ContentHeadersOnEveryPage)thePrintRequestAttributeSet.get(ContentHeadersOnEveryPage.class);
    // Without a stored value the checkbox keeps its default; only TRUE leaves it checked.
    if(theHeadersAttribute != null){
      getControlCheckBox().setSelected(theHeadersAttribute.equals(ContentHeadersOnEveryPage.TRUE));
    }
    
    initializeUpdatableContainer(theInfoHolder);
   }
  
  public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
  boolean isUpdateSuccessful = true;
  
  PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet(); 
    
  // The checkbox always produces one of the two values, which replaces any
  // ContentHeadersOnEveryPage value already in the set.
  thePrintRequestAttributeSet.add( getControlCheckBox().isSelected() ? ContentHeadersOnEveryPage.TRUE : ContentHeadersOnEveryPage.FALSE);
  
  updateUpdatableContainer(theInfoHolder);
  
  // Always true.
  return isUpdateSuccessful;
  }   
 
  // =====================Private Methods=====================
  private void initializeContents(String theTitle, boolean isUpdatedImmediately, String theBorderLayoutConstraint){
    // Uses 7-pixel gaps between layout regions.
    setLayout(new BorderLayout(7, 7));
  // The initial checkbox state comes from ContentHeadersOnEveryPage.getDefaultValue().
  add(createControlCheckBox(theTitle, isUpdatedImmediately, ContentHeadersOnEveryPage.getDefaultValue()),
      theBorderLayoutConstraint);    
  }
}
