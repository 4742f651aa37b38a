/*
 * Turns an activity's chain links into dummy constraints tagged CCPM and reports which properties
 * count as chain constraints. getConstraints ignores any element that is not a
 * BoeingActivityWrapper. isConstraintProperty reads the layer's display configuration on every
 * call, so toggling CCPM takes effect without rebuilding the provider.
 */
package com.drarator.boeing.ui.plugins.chain.constraints;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.DummyConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;

import java.util.List;

public class ChainConstraintProvider extends PlotConstraintProvider
{

   private final ConstraintLayer _constraintLayer;

   public ChainConstraintProvider(ConstraintLayer constraintLayer)
   {
      _constraintLayer = constraintLayer;
   }

   @Override
   public Iterable<ConstraintWrapper> getConstraints(GuiModelElementWrapper element)
   {
      // A new list is built on each call; non-activities and activities without links get an empty
      // one.
      List<ConstraintWrapper> constraints = Lists.newArrayList();

      if(element instanceof BoeingActivityWrapper)
      {
         BoeingActivityWrapper activity = (BoeingActivityWrapper)element;

         List<Identifier> predecessors = activity.getChainPredecessor();
         if(predecessors != null)
         {
            for(Identifier predecessorID : predecessors)
            {
               // Edge from the predecessor to this activity, so predecessor P of A gives P to A.
               constraints.add(new DummyConstraintWrapper(predecessorID, activity.getUniqueName(), null, "CCPM"));
            }
         }
         List<Identifier> successors = activity.getChainSuccessor();
         if(successors != null)
         {
            for(Identifier successorID : successors)
            {
               // Mirror case from this activity to each successor; a link listed on both ends
               // yields the same edge from each side.
               constraints.add(new DummyConstraintWrapper(activity.getUniqueName(), successorID, null, "CCPM"));
            }
         }
      }

      return constraints;
   }

   @Override
   public boolean isConstraintProperty(LinkedPlotEntity entity, String propertyName)
   {
      // When CCPM is disabled, even the two chain property names return false.
      if(_constraintLayer.getDisplayConfiguration().isEnabledForRelation("CCPM") &&
            ("chain successor(s)".equals(propertyName)||
               "chain predecessor".equals(propertyName)))
      {
         return true;
      }

      return false;
   }

   @Override
   public String getProviderName()
   {
      return "chain";
   }

}
