package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Routing scope information of one edge, as the automatic scope detection of
 * {@link AutoScopeSupport} collects it: whether the edge was in the original scope, whether the
 * whole edge or only some of its segments are rerouted, and where its labels are. The settings
 * that decide which conflicts count (distances, penalties, local routing) come from the router
 * and are supplied by the subclass that {@link AutoScopeSupport#createAutoScopeInfo} creates.
 */
public abstract class AutoScopeInfo {
  /**
   * Fixed at construction; all other state is changed through setters after the info is created.
   */
  private final boolean affectedInOriginalScope;
  private boolean wholeEdgeSelectedForRouting;
  /**
   * Stays null until setSegmentsToRoute; the getter returns the stored list itself, so changes to
   * it affect this info.
   */
  private ArrayList segmentsToRoute;
  private ArrayList labelObjects;
  /**
   * All four maps are keyed by index and start empty. An index never set reads as -1 from
   * getLabelSegmentIndex, false from the two label flags and null from getFixedDirection.
   */
  private final Map<Integer, Integer> labelSegmentIndices = new HashMap<>();
  private final Map<Integer, Boolean> labelOnReroutedSegment = new HashMap<>();
  private final Map<Integer, Boolean> labelsToPlace = new HashMap<>();
  private final Map<Integer, Direction> longSegmentDirections = new HashMap<>();
  private YPointPath originalPath;

  /**
   * Creates the information of an edge.
   * @param affectedInOriginalScope whether the edge is in the scope given to the router
   */
  protected AutoScopeInfo(boolean affectedInOriginalScope) {
    this.affectedInOriginalScope = affectedInOriginalScope;
  }

  /**
   * Returns whether the edge is in the scope given to the router.
   */
  public boolean isAffectedInOriginalScope() {
    return affectedInOriginalScope;
  }

  /**
   * Returns whether the whole edge is rerouted.
   */
  public boolean isWholeEdgeSelectedForRouting() {
    return wholeEdgeSelectedForRouting;
  }

  public void setWholeEdgeSelectedForRouting(boolean selected) {
    this.wholeEdgeSelectedForRouting = selected;
  }

  /**
   * Returns the indices (<code>Integer</code>) of the segments that are rerouted, or
   * <code>null</code> if no single segments are selected.
   */
  public ArrayList getSegmentsToRoute() {
    return segmentsToRoute;
  }

  public void setSegmentsToRoute(ArrayList segments) {
    this.segmentsToRoute = segments;
  }

  /**
   * Returns the label objects of the edge, in the order of its labels, or <code>null</code>.
   */
  public ArrayList b() {
    return labelObjects;
  }

  /**
   * Sets the label objects of the edge; <code>null</code> releases them.
   */
  public void b(ArrayList labels) {
    this.labelObjects = labels;
  }

  /**
   * Returns the index of the segment the label with the given index belongs to, or -1.
   */
  public int getLabelSegmentIndex(int labelIndex) {
    Integer index = labelSegmentIndices.get(labelIndex);
    // The map holds no entry for an unset label index; checking for null before unboxing avoids a
    // NullPointerException.
    return index != null ? index : -1;
  }

  /**
   * Sets the index of the segment the label with the given index belongs to.
   */
  public void b(int labelIndex, int segmentIndex) {
    // Calling this again for the same label index replaces the earlier segment index.
    labelSegmentIndices.put(labelIndex, segmentIndex);
  }

  /**
   * Records whether the segment of the label with the given index is rerouted.
   */
  public void b(int labelIndex, boolean onReroutedSegment) {
    labelOnReroutedSegment.put(labelIndex, onReroutedSegment);
  }

  /**
   * Returns whether the segment of the label with the given index is rerouted.
   */
  public boolean isLabelAtSelectedSegment(int labelIndex) {
    // Boolean.TRUE.equals treats a missing entry, which is null, as false, so unset labels are
    // never on a rerouted segment.
    return Boolean.TRUE.equals(labelOnReroutedSegment.get(labelIndex));
  }

  /**
   * Returns whether the label with the given index has to be placed again.
   */
  public boolean isLabelShouldBePlaced(int labelIndex) {
    return Boolean.TRUE.equals(labelsToPlace.get(labelIndex));
  }

  /**
   * Marks whether the label with the given index has to be placed again.
   */
  public void c(int labelIndex, boolean place) {
    labelsToPlace.put(labelIndex, place);
  }

  /**
   * Records the direction of a long segment of the edge.
   */
  public void b(int segmentIndex, Direction direction) {
    // A later call for the same segment index replaces the earlier direction; passing null makes
    // the segment read as having none.
    longSegmentDirections.put(segmentIndex, direction);
  }

  /**
   * Returns the direction recorded for the segment with the given index, or <code>null</code> if
   * none was recorded.
   */
  public Direction getFixedDirection(int segmentIndex) {
    return longSegmentDirections.get(segmentIndex);
  }

  /**
   * Records the path the edge had before routing.
   */
  public void b(YPointPath path) {
    this.originalPath = path;
  }

  /**
   * Returns the path the edge had before routing, or <code>null</code> if none was recorded.
   */
  public YPointPath getOriginalPath() {
    return originalPath;
  }

  /**
   * Returns whether the edge is routed locally, that is, only its selected segments change.
   */
  public abstract boolean localRouting();

  public abstract double getMinimumEdgeToEdgeDistance();

  public abstract double getMinimumEdgeToEdgeDistancePenalty();

  public abstract double getMinimumNodeToEdgeDistancePenalty();

  public abstract double getMinimumGroupNodeToEdgeDistancePenalty();

  public abstract double getNodeCrossingPenalty();

  public abstract double getGroupNodeCrossingPenalty();

  public abstract double getEdgeLabelCrossingPenalty();

  public abstract double getNodeLabelCrossingPenalty();

  public abstract double getSelfCrossingPenalty();

  public abstract boolean isDirectGroupContentEdgeRoutingEnabled();
}
