package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

/**
 * This property handler is used to represent "logical" boolean properties for
 * which there is no direct backing in the database. These boolean properties
 * are derived through some other means (typically, the element type in the
 * tree). These properties are not editable.
 * 
 */
public abstract class LogicallyDerivedBooleanPropertyHandler implements TabularPropertyHandler<Boolean>
{
   private final String _propertyName;

   public LogicallyDerivedBooleanPropertyHandler(String propertyName)
   {
      _propertyName = propertyName;
   }

   public String getHandledProperty()
   {
      return _propertyName;
   }

   public TypeMultiplicity getValueType()
   {
      return new TypeMultiplicity("Boolean", false);
   }

   /**
    * A null element is passed on to the subclass unchanged.
    */
   public Boolean getValue(GuiModelElementWrapper element)
   {
      return deriveBooleanValue(element);
   }

   /**
    * Override this helper method to provide logical boolean evaluation
    * operation from the provided element wrapping class.
    * 
    * @param element GuiModelElementWrapper containing the concrete tree element
    *        to be described
    * @return Boolean indicating the boolean value of this element (true, false
    *         or null).
    */
   protected abstract Boolean deriveBooleanValue(GuiModelElementWrapper element);

   /**
    * This method is left deliberetly empty, as these properties are designed to
    * be non-editable.
    */
   public void setValue(GuiModelElementWrapper element, Boolean value)
   {
   }

   /**
    * Always false, which matches the empty setValue and batch methods.
    */
   public boolean isEditable(GuiModelElementWrapper element)
   {
      return false;
   }

   /**
    * This method is left deliberetly empty, as these properties are designed to
    * be non-editable.
    */
   public void beginBatchElementChange()
   {
   }

   /**
    * This method is left deliberetly empty, as these properties are designed to
    * be non-editable.
    */
   public void completeBatchElementChange()
   {
   }
}
