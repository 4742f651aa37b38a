package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * This property handler tracks through a sequence of properties towards a final
 * property. The first property in the series must returns an Identifier to the
 * next element until the final property returns the value of concern.<br>
 * Such property handlers are often used for "resolved" columns where the value
 * is derived from a "hidden" sequence of preliminary properties. The indicated
 * property must return an element ID to a resolvable element of the common data
 * model in order for this to work.
 * 
 */
public class EmbeddedValuePropertyHandler<T> implements TabularPropertyHandler<T>
{
   private final TypeMultiplicity _propertyType;
   private final String _finalPropertyName;
   private final String[] _embedSeries;

   /**
    * Constructor.
    * 
    * @param propertyEmbedSeries String[] containing the series of property
    *        names that lead from this element to the required property
    * @param finProp String that contains the name of the property that
    *        indicates the column's value for the least element of the
    *        propertyEmbedSeries chain.
    * @param finPropType TypeMultiplicity containing this column's
    * value type
    */
   public EmbeddedValuePropertyHandler(String[] propertyEmbedSeries, String finProp, TypeMultiplicity finPropType)
   {
      _propertyType = finPropType;
      _finalPropertyName = finProp;
      _embedSeries = propertyEmbedSeries;
   }

   /**
    * Assumes a non-empty series. With an empty array this throws, even though getValue would then
    * read the final property directly.
    */
   public String getHandledProperty()
   {
      // for handling purposes, we indicate the initial property in the embedded
      // series
      return _embedSeries[0];
   }

   public TypeMultiplicity getValueType()
   {
      return _propertyType;
   }

   /**
    * Starts the walk at layer 0 on the row's own element.
    */
   public T getValue(GuiModelElementWrapper element)
   {
      return getValue(element, 0);
   }

   
   /**
    * Recursive helper method that compiles the resolved value at the
    * specified layer of the embedded columns series.
    * 
    * @param element GuiModelElementWrapper containing the element from which to
    *        continue.
    * @param layer int indicating the current layer further from the initial
    *        element
    * @return T containing the value at the indicated layer for
    *         resulting from the provided element.
    */
   public T getValue(GuiModelElementWrapper element, int layer)
   {
      // are we at the final stage in the hierarchy? return the value directly
      // from this element
      if (layer == _embedSeries.length)
      {
         return element.<T>getPropertyValue(_finalPropertyName);
      }
      else
      {
         String embedProp = _embedSeries[layer];
         Identifier targetId = element.getPropertyValue(embedProp);
         // A missing link at any layer gives null for the whole cell rather than an error.
         if (targetId == null)
            return null;
         GuiModelElementWrapper nextElement = GuiFacade.getGuiDataModel()
             .getElement(targetId);
         if (nextElement == null)
            return null;
         return getValue(nextElement, layer + 1);
      }
   }

   // setting values not supported for resolved-derived cells
   public void setValue(GuiModelElementWrapper element, T value)
   {
      // ignore
   }

   /**
    * Resolved cells are always read-only; setValue below is a no-op to match.
    */
   public boolean isEditable(GuiModelElementWrapper element)
   {
      return false;
   }

   public void beginBatchElementChange()
   {
      // nothing to do
   }

   public void completeBatchElementChange()
   {
      // nothing to do
   }



}
