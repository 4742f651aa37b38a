package com.drarator.aurora.ui.view.conflicts;

// Conflict type names, as compared against Conflict.getConflictType()
public enum ConflictTypeEnum {
  
  /**
   * Names must match the strings returned by getConflictType(), because the factory compares them
   * with name().
   */
  resourceRequirementConflicts,
  
  constraintConflicts,
  
  dateConflicts,
  capacityChangeConflict,
  invalidShiftConflict,
  exclusivityConflict,
  
  sameResourceConflict, ;

  
}
