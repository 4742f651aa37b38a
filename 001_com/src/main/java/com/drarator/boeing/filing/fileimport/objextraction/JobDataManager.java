package com.drarator.boeing.filing.fileimport.objextraction;

import com.drarator.boeing.interfaces.cmad.fencedates.FenceDates;

/**
 * Looks up fence dates by fence type, rule id and fence value.
 */
public interface JobDataManager {
  /**
   * Retrieves the fence dates matching the given fence type, rule id and fence value.
   */
  public FenceDates getFenceDates(String fenceType, Integer ruleId, String fenceValue);

}
