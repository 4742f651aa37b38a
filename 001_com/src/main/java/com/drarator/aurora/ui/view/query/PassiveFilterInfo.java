/*
 * Filter info that filters nothing: the filtered and unfiltered views return the same tree data,
 * and replacing the coordinator stores it, then reports it through criteriaReplaced.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.trees.SimpleTreeData;

public class PassiveFilterInfo extends FilterInfo
{
  public PassiveFilterInfo(SimpleTreeData data, CriteriaCoordinator coord)
  {
    _treeData = data;
    _criteriaCoordinator = coord;
  }

  @Override
  public CriteriaCoordinator getCriteriaCoordinator()
  {
    return _criteriaCoordinator;
  }

  @Override
  public void setCriteriaCoordinator(CriteriaCoordinator coord)
  {
    _criteriaCoordinator = coord;
    // Stored before notifying, so getCriteriaCoordinator already returns the new coordinator
    // during the callback.
    criteriaReplaced(coord);
  }

  @Override
  public SimpleTreeData getFilteredData()
  {
    return _treeData;
  }

  @Override
  public SimpleTreeData getUnfilteredData()
  {
    return _treeData;
  }

  SimpleTreeData _treeData;
  CriteriaCoordinator _criteriaCoordinator;
}
