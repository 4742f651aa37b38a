/*
 * Holds when both values are non-null Doubles and the target is strictly greater than the
 * candidate. For example, a target of 10.0 with a candidate of 25.0 fails.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.util.identifiers.Identifier;

public class PriorityRankTopPercentRelation 
    extends QueryRelation
{

  @Override
  public boolean meetsRelation(Identifier subject, String propertyName,
      Object targetVal, Object candidate)
  {
    Double cand = (Double)candidate;
    Double targ = (Double)targetVal;
    if (cand == null || targ == null)
    {
      return false;
    }
    return (targ > cand);
  }

}
