package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.RowInterpretationHelper;

/**
 * Boolean property handler that simply indicates if this element is a
 * "derived" row or not. 
 *
 */
public class IsDerivedRowPropertyHandler extends LogicallyDerivedBooleanPropertyHandler {

   public IsDerivedRowPropertyHandler(String propertyName) {
      super(propertyName);
   }

   @Override
   protected Boolean deriveBooleanValue(GuiModelElementWrapper element) {
      // Only detail rows count as derived; every other element, including null, gives false.
      if(element instanceof RowInterpretationHelper.DetailRowElement)
         return true;
      else
         return false;
   }

}
