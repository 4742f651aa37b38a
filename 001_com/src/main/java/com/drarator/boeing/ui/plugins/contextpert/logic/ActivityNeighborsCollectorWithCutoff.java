/*
 * Extends neighbor collection so that, away from the basis activity, a neighbor list longer than
 * the cutoff is not followed; its size is reported to the HiddenNeighborsManager instead. The
 * overload that takes an id records the activity in _currentID, and the list overload reads it
 * when reporting. A hidden count is therefore filed under whichever id that overload last
 * received.
 */
package com.drarator.boeing.ui.plugins.contextpert.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.view.query.ConstrainedRelation;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.basisActivityPert.logic.ActivityNeighborsCollector;

import java.util.List;

public class ActivityNeighborsCollectorWithCutoff extends ActivityNeighborsCollector {
  private int _neighborCountCutoff;
  private HiddenNeighborsManager _hiddenNeighborsManager;
  /**
   * The activity whose neighbors are being collected. It is set by the id overload and used as the
   * key when a hidden count is reported.
   */
  private Identifier _currentID;

  public ActivityNeighborsCollectorWithCutoff(
      Integer predecessorDepth, Integer successorDepth, ConstraintLogic constraintLogic,
      SchedulingGuiDataModel dataModel, int neighborCountCutoff,
      HiddenNeighborsManager hiddenNeighborsManager) {
    super(predecessorDepth, successorDepth, constraintLogic, dataModel);
    _neighborCountCutoff = neighborCountCutoff;
    _hiddenNeighborsManager = hiddenNeighborsManager;
  }

  @Override
  protected void collectNeighbors(Identifier id, ConstrainedRelation.SetOfInterest setOfInterest, int depth, int depthLimit) {
    _currentID = id;
    super.collectNeighbors(id, setOfInterest, depth, depthLimit);
  }

  @Override
  protected void collectNeighbors(ConstrainedRelation.SetOfInterest setOfInterest,
      int depth, int depthLimit, List<Identifier> neighbors) {
    int neighborCount = neighbors.size();
    // When the list is kept, the super class handles it as usual. When it is dropped, only its
    // size is recorded.
    if (shouldCollectNeighbors(depth, neighborCount)) {
      super.collectNeighbors(setOfInterest, depth, depthLimit, neighbors);
    } else {
      _hiddenNeighborsManager.update(_currentID, setOfInterest, neighborCount);
    }
  }

  private boolean shouldCollectNeighbors(int depth, int neighborCount) {
    // The assumption is that any job associated with the basis should be included, even if it
    // pulls in a lot of predecessors / successors.
    boolean isBasisActivity = (depth == 0);
    // Depth 0 is the basis activity, which is never cut. With a cutoff of 10, 11 neighbors at
    // depth 1 are hidden, 10 are kept, and 50 at depth 0 are kept.
    if (!isBasisActivity && neighborCount > _neighborCountCutoff) {
      return false;
    }
    return true;
  }
}
