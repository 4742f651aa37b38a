/*
 * Groups activities by subassembly: a BoeingJob with a non-null subassembly uses that string as
 * its key. Every other activity shares the fixed default key.
 */
package com.drarator.boeing.analysis.busplan;

import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.HashMap;

public class PartitionByWpiCriteria implements PartitionSelectionCriteria
{
   protected static final String DEFAULT_KEY = "no WPI";

   public PartitionByWpiCriteria()
   {

   }

   @Override
   public Object getPartitionKey(
      BoeingActivity activity,
      HashMap<Object, BusinessPlanDataPartition> partitionedBPD)
   {
      if (activity instanceof BoeingJob)
      {
         final String id = ((BoeingJob) activity).getSubAssembly();
         if (id != null)
         {
            return id;
         }
      }
      return DEFAULT_KEY;
   }

}
