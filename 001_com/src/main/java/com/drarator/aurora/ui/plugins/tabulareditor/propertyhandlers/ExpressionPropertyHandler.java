package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;

import java.util.Iterator;

/**
 * Property handler that is based on an expression on one or more column values.
 * This involves the definition of a filtering criteria made up from an include
 * filter that lets through elements, and a series of exclusion filters that
 * block other elements deemed undesirable.<br>
 * This handler acts as boolean value-holding column, returning the results of
 * the filtering operations. Since only the inclusion filter is really required
 * to perform the decision, the remaining exclusion filters that are irrelevant
 * to the operation, but do exist in the coordinator, serve primarily has a
 * channel for querying the results, and as evidence for the calculation.
 * 
 */
public class ExpressionPropertyHandler implements TabularPropertyHandler<Boolean>
{
   private CriteriaCoordinator _coordinator;
   
   public ExpressionPropertyHandler() {
   }
   
   /**
    * Constructor.
    * 
    * @param coord CriteriaCoordinator filtering object, expected to contain
    * both one include filter and one or more exclude filters.
    */
   public ExpressionPropertyHandler(CriteriaCoordinator coord)
   {
      _coordinator = coord;
   }

   public CriteriaCoordinator getCoordinator()
   {
      return _coordinator;
   }
   
   public void setCoordinator(CriteriaCoordinator coordinator)
   {
      _coordinator = coordinator;
   }

   /**
    * Only the first filter found is used, and null is returned when the coordinator holds no
    * filters. A coordinator must be set first, since the no-argument constructor leaves it null.
    */
   public String getHandledProperty()
   {
      // cheat a bit and take a valid property from the filters
      // while criteria filters might be complex composites, there must be at
      // least one bound to a property so we can safely take the first one
      Iterator iterator = _coordinator.collectAllFilters(true).iterator();
      if (iterator.hasNext())
      {
         BasicFilter filter = (BasicFilter) iterator.next();
         return filter.getPropName();
      }
      return null;
   }

   public Boolean getValue(GuiModelElementWrapper element)
   {
      // The cell value comes entirely from the coordinator's filter decision for this element.
      return _coordinator.passesFilters(element);
   }

   public void setValue(GuiModelElementWrapper element, Boolean value)
   {
      // Unlike the other read-only handlers, this one throws rather than ignoring the call, so
      // callers must check isEditable first.
      throw new UnsupportedOperationException("Expression-based columns are not editable");
   }

   public boolean isEditable(GuiModelElementWrapper element)
   {
      return false;
   }

   // nothing special
   public void beginBatchElementChange()
   {
   }

   // nothing special
   public void completeBatchElementChange()
   {
   }

   // by nature, this column value is boolean
   public TypeMultiplicity getValueType()
   {
      // A new TypeMultiplicity is built on every call; the value is a single Boolean.
      return new TypeMultiplicity("Boolean", false);
   }

}
