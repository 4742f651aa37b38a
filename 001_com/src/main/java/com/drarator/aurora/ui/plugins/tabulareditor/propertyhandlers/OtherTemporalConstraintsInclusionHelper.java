package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * This temporal inclusion helper checks that the tested constraint is of a
 * temporal nature of one of the various relation types except for FS and SF
 * relations. Non-temporal constraints are included unless they are capacity
 * change constraints.
 * 
 */
public class OtherTemporalConstraintsInclusionHelper implements ConstraintPropertyHandler.InclusionHelper, ConstraintProperties.TemporalConstraintProperties
{
   public boolean includeConstraint(Identifier elementID, Constraint constraint)
   {
      // Temporal constraints pass unless their relation is FS or SF; all other kinds pass except
      // capacity change.
      if (isTemporalConstraint(constraint))
      {
         // should not be FS or SF
         if(hasFsRelation(constraint) ||
               hasSfRelation(constraint)) {
            return false;
         } else {
            return true;
         }
      } else {
         // only exclude capacity change constraint, all else is fine
         return !isCapacityChangeConstraint(constraint);
      }
   }

   private boolean isTemporalConstraint(Constraint constraint)
   {
      // This checks getConstraintType, while PredecessorInclusionHelper reads the "type" property.
      return "temporalConstraintType".equals(constraint.getConstraintType());
   }
   private boolean isCapacityChangeConstraint(Constraint constraint) 
   {
      return "capacityChangeConstraintType".equals(constraint.getConstraintType());
   }
   
   private boolean hasFsRelation(Constraint constraint)
   {
      return "FS".equals(constraint.getPropertyValue("relation"));
   }

   private boolean hasSfRelation(Constraint constraint)
   {
      return "SF".equals(constraint.getPropertyValue("relation"));
   }

}
