/*
 * Plot logic for a context PERT view around a selected activity, driven by a ContextPertSettings
 * object that the menu edits in place. The settings choose predecessor and successor depths and an
 * optional neighbor-count cutoff. With the cutoff on, each new neighbor collector gets a fresh
 * HiddenNeighborsManager shared with this class. Counts gathered during filtering become text
 * boxes once plot elements are created, and the boxes are moved once elements are positioned. Each
 * filtering pass first removes the boxes left by the previous pass.
 */
package com.drarator.boeing.ui.plugins.contextpert.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.basisActivityPert.logic.ActivityNeighborsCollector;
import com.drarator.boeing.ui.plugins.basisActivityPert.logic.BasisActivityPertPlotLogic;

import java.util.function.Function;

public class ContextPertPlotLogic extends BasisActivityPertPlotLogic {
  private static final int DEFAULT_NEIGHBOR_DEPTH = 2;
  private static final int DEFAULT_NEIGHBOR_COUNT_CUTOFF = 10;

  private ContextPertSettings _contextPertSettings;
  private HiddenNeighborsManager _hiddenNeighborsManager;

  public ContextPertPlotLogic(
      SchedulingGuiDataModel dataModel, PertXAxisLogic xAxisLogic,
      PertYAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic,
      boolean inEditTab, PlotEventHandler eventHandler, Identifier selectedID) {
    super(dataModel, xAxisLogic, yAxisLogic, displayLogic, inEditTab, eventHandler, selectedID);

    // Defaults: two layers each of predecessors and successors, with a cutoff of 10 switched on.
    _contextPertSettings = new ContextPertSettings();
    _contextPertSettings._includePredecessors = true;
    _contextPertSettings._predecessorDepth = DEFAULT_NEIGHBOR_DEPTH;
    _contextPertSettings._includeSuccessors = true;
    _contextPertSettings._successorDepth = DEFAULT_NEIGHBOR_DEPTH;
    _contextPertSettings._useNeighborCountCutoff = true;
    _contextPertSettings._neighborCountCutoff = DEFAULT_NEIGHBOR_COUNT_CUTOFF;
  }

  @Override
  public void filterEntities() {
    // The manager is null before the first collector is built and whenever the cutoff is off.
    if (_hiddenNeighborsManager != null) {
      _hiddenNeighborsManager.clear();
    }
    super.filterEntities();
  }

  @Override
  protected ActivityNeighborsCollector createActivityNeighborsCollector(
      Integer predecessorDepth, Integer successorDepth) {
    Integer neighborCountCutoff = (_contextPertSettings._useNeighborCountCutoff ?
        _contextPertSettings._neighborCountCutoff : null);
    // A null cutoff selects the plain collector and drops the manager, so the notify hooks below
    // do nothing.
    if (neighborCountCutoff != null) {
      Function<Identifier, PlotElement> plotElementFn =
          (Identifier id) -> lookupEntity(id).getAnyPlotElement();
      // A new manager per collector keeps hidden counts from the previous settings out of this
      // pass.
      _hiddenNeighborsManager = new HiddenNeighborsManager(getMarkupLogic(), neighborCountCutoff, plotElementFn);
      return new ActivityNeighborsCollectorWithCutoff(
          predecessorDepth, successorDepth, getConstraintLogic(), _dataModel,
          neighborCountCutoff, _hiddenNeighborsManager);
    }
    _hiddenNeighborsManager = null;
    return super.createActivityNeighborsCollector(predecessorDepth, successorDepth);
  }

  @Override
  protected Pair<Integer, Integer> getActivityNeighborDepths() {
    Integer predecessorDepth = _contextPertSettings._includePredecessors ?
        _contextPertSettings._predecessorDepth : null;
    // A depth of 0 is treated as excluded. For example, include on with depth 0 yields null, the
    // same as include off.
    if (predecessorDepth != null && predecessorDepth == 0) {
      predecessorDepth = null;
    }
    Integer successorDepth = _contextPertSettings._includeSuccessors ?
        _contextPertSettings._successorDepth : null;
    if (successorDepth != null && successorDepth == 0) {
      successorDepth = null;
    }
    return new Pair<>(predecessorDepth, successorDepth);
  }

  @Override
  public void notifyPlotElementsCreated() {
    if (_hiddenNeighborsManager != null) {
      // Keeps the anchor line from each box to its element visible at all times.
      getMarkupLogic().setAnchorLinesAlwaysOn(true);
      _hiddenNeighborsManager.addMarkupTextBoxes();
    }
  }

  @Override
  public void notifyPlotElementsInPosition() {
    if (_hiddenNeighborsManager != null) {
      _hiddenNeighborsManager.repositionMarkupTextBoxes();
    }
  }

  public ContextPertSettings getContextPertSettings() {
    return _contextPertSettings;
  }

  /**
   * Called by the menu after it writes new values into the settings, so the plot is rebuilt with
   * them.
   */
  public void update() {
    refreshPlotEntities();
  }
}
