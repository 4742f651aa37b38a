package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.util.HashMap;
import java.util.Map;

/**
 * This property handler is a decorator class that performs a unifying function
 * over another vanilla property handler. The purpose of the handler is to
 * stitch together batches of operations so that they are committed together
 * when the batch completes.
 * 
 */
public class MultiplexPropertyBatchCoordinator<T> implements TabularPropertyHandler<T>
{
   private final Map<GuiModelElementWrapper, T> _batchedChanges;
   private final TabularPropertyHandler<T> _helper;
   private boolean _batching;

   /**
    * Constructor.
    * 
    * @param propertyHandler TabularPropertyHandler to use to perform the
    *        actual property operations.
    */
   public MultiplexPropertyBatchCoordinator(TabularPropertyHandler<T> propertyHandler)
   {
      _batchedChanges = new HashMap<GuiModelElementWrapper, T>();
      _helper = propertyHandler;
      _batching = false;
   }

   /**
    * While a batch is open, the first read of an element caches the helper's value, so later reads
    * return pending edits. A null value is cached like any other, so a pending null edit is kept.
    */
   public T getValue(GuiModelElementWrapper element)
   {
      if (_batching)
      {
         T batchedValue = _batchedChanges.get(element);
         if (batchedValue == null && !_batchedChanges.containsKey(element))
         {
            batchedValue = _helper.getValue(element);
            _batchedChanges.put(element, batchedValue);
         }
         return batchedValue;
      }
      else
      {
         return _helper.getValue(element);
      }
   }

   /**
    * Depending on whether batched operations are performed or not, we either
    * delegate the operation to the helper, or we record the operation.
    */
   public void setValue(GuiModelElementWrapper element, T value)
   {
      if (_batching)
      {
         // While batching, only the last value set for each element is kept; earlier ones are
         // overwritten.
         _batchedChanges.put(element, value);
      }
      else
      {
         _helper.setValue(element, value);
      }
   }

   public String getHandledProperty()
   {
      return _helper.getHandledProperty();
   }

   public boolean isEditable(GuiModelElementWrapper element)
   {
      return _helper.isEditable(element);
   }

   /**
    * Begins the batched operations by initiating their delegation, but also by
    * clearing out any previous residues from previous operations and setting up
    * the batched operations recording helpers.
    */
   public void beginBatchElementChange()
   {
      // A second begin while already batching is ignored, so nested batches are not counted and
      // one complete ends them all.
      if (!_batching)
      {
         _helper.beginBatchElementChange();
         _batching = true;
         _batchedChanges.clear();
      }
   }

   /**
    * Calling completeBatchElementChange will trigger all of the operations so
    * far collected to be committed, otherwise no property operations will be
    * effected during batched operations.
    */
   public void completeBatchElementChange()
   {
      if (_batching)
      {
         // The pending values are replayed before the helper's batch is completed, so the replayed
         // setValue calls run inside the helper's batch. Values that were only read are written
         // back too.
         _batching = false;

         // HashMap order is unspecified, so elements are updated in no fixed order.
         for (Map.Entry<GuiModelElementWrapper, T> entry : _batchedChanges.entrySet())
         {
            GuiModelElementWrapper element = entry.getKey();
            T value = entry.getValue();
            _helper.setValue(element, value);
         }
         _helper.completeBatchElementChange();

         // clean up
         _batchedChanges.clear();
      }
      // negligent usage, do not respond.
   }

   public TypeMultiplicity getValueType()
   {
      return _helper.getValueType();
   }

}
