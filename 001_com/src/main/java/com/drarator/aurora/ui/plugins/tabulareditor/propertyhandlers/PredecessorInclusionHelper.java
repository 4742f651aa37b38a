package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * This inclusion helper implementation lets through SF and FS temporal
 * constraints whose second element is the tested element.
 * 
 */
public class PredecessorInclusionHelper implements ConstraintPropertyHandler.InclusionHelper,ConstraintProperties.TemporalConstraintProperties
{

   public boolean includeConstraint(Identifier elementID, Constraint constraint)
   {
      // All three conditions must hold: a temporal type, an FS or SF relation, and the tested
      // element in the second position.
      boolean isTemporalConstraint = "temporalConstraintType".equals(constraint.getPropertyValue("type"));
      boolean isFsRelation = "FS".equals(constraint.getPropertyValue("relation")) || "SF".equals(constraint.getPropertyValue("relation"));
      // The element's id decides, so that the abstract id (by IP number) of a compared file's job matches too.
      boolean targetElement = elementID.equals(constraint.getSecondElement());
      boolean toInclude = 
         isTemporalConstraint && isFsRelation  && targetElement;
      
      return toInclude; 
   }

}
