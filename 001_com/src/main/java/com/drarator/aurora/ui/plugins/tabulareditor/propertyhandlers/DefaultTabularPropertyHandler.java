package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.FlagHelpers;

import java.util.Arrays;

/**
 * Default backend column property handler for {@link TabularEditorData} based
 * tables. Extracts and sets property values through the
 * {@link GuiModelElementWrapper} API.
 * 
 * @param <T> The column value type
 */
public class DefaultTabularPropertyHandler<T> implements TabularPropertyHandler<T>
{
   private final String _propertyName;
   private final TypeMultiplicity _propertyType;
   
   /**
    * Constructor.
    * 
    * @param propertyName String containing the property's name
    * @param type TypeMultiplicity containing this property's type
    */
   public DefaultTabularPropertyHandler(String propertyName, TypeMultiplicity type)
   {
      _propertyName = propertyName;
      _propertyType = type;
   }
   
   public String getHandledProperty()
   {
      return _propertyName;
   }
   
   public TypeMultiplicity getValueType()
   {
      return _propertyType;
   }

   /**
    * Returns null for a null element; otherwise the stored value is returned unchecked as T, so a
    * mismatched column type shows up only where the caller uses it.
    */
   public T getValue(GuiModelElementWrapper element)
   {
      if (element == null)
         return null;
      return element.getPropertyValue(_propertyName);
   }

   public void setValue(GuiModelElementWrapper element, T value)
   {
      sendEditMessage(element, value);
   }

   /**
    * Protected helper method that generates an edit message to the backend so
    * it handles editing a new value for the column property this handler
    * represents.
    * 
    * @param element GuiModelElementWrapper containing the element to be
    *        edited
    * @param newValue Object containing the new value to apply
    */
   protected void sendEditMessage(GuiModelElementWrapper element, Object newValue)
   {
      if (element == null)
         return;
      // The current property supplies the existing flags, so the edit keeps every flag it already
      // had and only adds the edited mark.
      ElementProperty oldProp = element.getProperty(_propertyName);
      if (oldProp == null)
      {
         System.out.println(
               "WARNING: trying to edit non-existent property " + _propertyName);
         return;
      }

      // Flag 2 is set on a copy of the old flags; the old property object itself is not changed.
      int newFlags = oldProp.getFlags();
      // mark as edited
      newFlags = FlagHelpers.setFlag(newFlags, 2, true);
      AttributeValue newAttr = new AttributeValue(_propertyName, newValue, newFlags);
      // apply value locally
      element.setPropertyValue(newAttr);

      // create edit message to send backend
      AuroraMessage msg = new AuroraMessage(element.getEditMessage());
      msg.setField("name", element.getUniqueName());
      // The backend receives a one-element list holding the same attribute that was applied
      // locally.
      msg.setField("slotsChangedArray", Arrays.asList(newAttr));
      GuiFacade.getDispatcher().sendMessage(msg);
   }

   public boolean isEditable(GuiModelElementWrapper element)
   {
      // Unlike getValue, a null element is not guarded here. A missing property is treated as
      // read-only, and otherwise flag 1 decides.
      ElementProperty property = element.getProperty(_propertyName);
      if (property == null)
         return false;
      return property.getFlag(1);
   }

   // not required for default handler
   public void beginBatchElementChange()
   {
   }

   // not required for default handler
   public void completeBatchElementChange()
   {
   }
   
   
}
