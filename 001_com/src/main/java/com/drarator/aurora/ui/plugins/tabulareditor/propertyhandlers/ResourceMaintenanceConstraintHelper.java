package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

/**
 * This inclusion helper checks for resource maintenance constraints, with
 * {@link SameResourceConstraintHelper} performing the operation.
 * 
 */
public class ResourceMaintenanceConstraintHelper extends SameResourceConstraintHelper
{

   public ResourceMaintenanceConstraintHelper()
   {
      // Only the constraint type key is supplied here; all matching is done by
      // SameResourceConstraintHelper.
      super("resourceMaintenanceConstraintType");
   }

}
