/*
 * Contract for choosing the partition key under which an activity's business-plan data is stored.
 */
package com.drarator.boeing.analysis.busplan;

import com.drarator.boeing.model.elements.BoeingActivity;

import java.util.HashMap;

public interface PartitionSelectionCriteria
{
   Object getPartitionKey(
      BoeingActivity activity,
      HashMap<Object, BusinessPlanDataPartition> partitionedBPD);
}
