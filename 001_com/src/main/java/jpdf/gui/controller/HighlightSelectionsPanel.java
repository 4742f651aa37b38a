/*
 * Presents the HighlightSelections print attribute as a single check box. The constructor creates
 * the box with the attribute's default value. initializePrintOptions stores the holder and ticks
 * the box only when the set holds HighlightSelections.TRUE. updatePrintOptions writes TRUE or
 * FALSE from the box on every call, and both methods finish with the inherited updatable-container
 * hook.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.HighlightSelections;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class HighlightSelectionsPanel  extends AbstractImmediateUpdateCheckBoxPanel{

   // Constructors----------------------------------------------------
   /**
    * Constructor
    */
   public HighlightSelectionsPanel(boolean isUpdatedImmediately){
      this("Highlight Selections", isUpdatedImmediately, BorderLayout.CENTER);
   }
   /**
    * The locale is not used beyond selecting the localized "highlightSelections" title.
    */
   public HighlightSelectionsPanel(Locale theLocale, boolean isUpdatedImmediately){
      this(ResourceAdministrator.getLocalizedString("highlightSelections"), isUpdatedImmediately, BorderLayout.CENTER);
   }
   public HighlightSelectionsPanel(String theName, boolean isUpdatedImmediately){
      this(theName, isUpdatedImmediately, BorderLayout.CENTER);
   }
   /**
    * The other constructors delegate here with BorderLayout.CENTER; this one takes any constraint.
    */
   public HighlightSelectionsPanel(String theName, 
                                   boolean isUpdatedImmediately,
                                   String theBorderLayoutConstraint)
   {
      super(theName);
      initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
   }
   
   
   // Communicative--------------------------------------------------
   public void initializePrintOptions(PrintInfoHolder theInfoHolder){
      PrintRequestAttributeSet   	thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
      HighlightSelections          	theHighlightAttribute = null;
      // Save reference to PrintInfoHolder.
      setPrintInfoHolder(theInfoHolder);

      // Get highlight selections attribute
      theHighlightAttribute = (HighlightSelections)thePrintRequestAttributeSet.get(HighlightSelections.class);
      // Any attribute other than TRUE unticks the box; with no attribute the box keeps its current
      // state.
      if(theHighlightAttribute != null)
         //  Update print info appearance based on attribute
         getControlCheckBox().setSelected(theHighlightAttribute.equals(HighlightSelections.TRUE));
      //  Initialize Updatable Container
      initializeUpdatableContainer(theInfoHolder);   
   }
   /**
    * Adds the attribute on every call without comparing, relying on the set replacing the earlier
    * value of the same category. The method always returns true.
    */
   public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
      PrintRequestAttributeSet   thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();

      // Add/Update attribute
      thePrintRequestAttributeSet.add(
                              getControlCheckBox().isSelected() ?
                                    HighlightSelections.TRUE :
                                    HighlightSelections.FALSE);
      //  Update Updatable Container
      updateUpdatableContainer(theInfoHolder);   
   
      //  Return "Update Successful"
      return true;   
   }

   
   // Initializing--------------------------------------------------
   private void initializeContents(String theTitle, 
	                                 boolean isUpdatedImmediately,
	                                 String theBorderLayoutConstraint)
   {
      setLayout(new BorderLayout(7,7));
      // The box's initial state comes from HighlightSelections.getDefaultValue(), so an attribute
      // set that lacks this attribute still shows the default.
      add(createControlCheckBox(theTitle, isUpdatedImmediately, HighlightSelections.getDefaultValue()), 
          theBorderLayoutConstraint);
   }
}
