package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.List;

class SourceTargetOverlapExtension extends PathSearchExtension implements EntranceUpdateListener {

  private boolean overlapping;

  /** Tolerance for the overlap test. */
  private static final double TOLERANCE = 1.0E-6d;

  /**
   * Minimum distance that edge paths are required to keep from node borders.
   */
  private double minNodeToEdgeDistance;

  /**
   * Range of the x-coordinates taken by the target node's border.
   */
  private Interval targetXRange;

  /**
   * Range of the y-coordinates taken by the target node's border.
   */
  private Interval targetYRange;

  /**
   * Range of the x-coordinates taken by the target node's border expanded by the minimum
   * node to edge distance and the node halo.
   */
  private Interval expandedXRange;

  /**
   * Range of the y-coordinates taken by the target node's border expanded by the minimum
   * node to edge distance and the node halo.
   */
  private Interval expandedYRange;

  /**
   Penalty costs to add.
   */
  private double overlapPenalty;

  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
    minNodeToEdgeDistance = getConfiguration().getEdgeRouter().getMinimumNodeToEdgeDistance();
  }

  @Override
  protected void cleanUp() {
    super.cleanUp();
    targetXRange = null;
    targetYRange = null;
    expandedXRange = null;
    expandedYRange = null;
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    // Runs before super.initializeCurrentEdge is not called; the overlap test uses the combined
    // source and target cells of the context.
    overlapping = overlapsTarget();
    if (overlapping) {
      YRectangle targetRect = context.getCombinedTargetCell().getBounds();
      NodeHalo halo = NodeHalo.getHalo(getConfiguration().getGraph(), context.getCurrentEdge().target());
      targetXRange = new Interval(targetRect.getX(), targetRect.getX() + targetRect.getWidth());
      targetYRange = new Interval(targetRect.getY(), targetRect.getY() + targetRect.getHeight());
      // Expanded by the minimum distance and halo; e.g. target x 100..150, distance 10, halo 5 on
      // both sides gives 85..165.
      expandedXRange = new Interval(targetRect.getX() - minNodeToEdgeDistance - halo.left,
              targetRect.getX() + targetRect.getWidth() + minNodeToEdgeDistance + halo.right);
      expandedYRange = new Interval(targetRect.getY() - minNodeToEdgeDistance - halo.top,
              targetRect.getY() + targetRect.getHeight() + minNodeToEdgeDistance + halo.bottom);
      // Capped at twice the bend penalty, so a path prefers two bends over staying in the overlap.
      overlapPenalty = Math.min(context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getMinimumNodeToEdgeDistancePenalty(),
              2 * context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getBendPenalty());
    }

    // make sure that we are notified upon entrance updates
    context.getPathSearch().addEntranceUpdateListener(this);
  }

  @Override
  protected void cancelCurrentEdge(PathSearchContext context) {
    super.cancelCurrentEdge(context);
    // stop notification of entrance updates
    getContext().getPathSearch().removeEntranceUpdateListener(this);
  }

  @Override
  protected void finalizeCurrentEdge(PathSearchContext context) {
    super.finalizeCurrentEdge(context);
    // stop notification of entrance updates
    getContext().getPathSearch().removeEntranceUpdateListener(this);
  }

  @Override
  protected double calculateHeuristicCosts(CellEntrance entrance) {
    double costs = 0;
    if (overlapping) {
      CellEntrance previousEntrance = entrance.getPreviousEntrance();
      // only penalize paths that have not yet resolved the overlap
      if (previousEntrance == null || !previousEntrance.isOverlapResolved()) {
        PartitionCell cell = entrance.getCell();
        boolean containsTarget = containsTargetNode(cell);

        if (containsTarget &&isEnteringTargetRange(entrance) && isWithinExpandedRange(entrance)) {
          costs += overlapPenalty;
          b("HEUR Punish intersecting source and target", overlapPenalty, true);
        }
      }
    }
    return costs;
  }

  private boolean isEnteringTargetRange(CellEntrance entrance) {
    Direction enterDirection = entrance.getEnterDirection();
    Interval targetCoordRange = enterDirection.isHorizontal() ? targetXRange : targetYRange;
    // Moving right or down enters while the location is not yet past the max; other directions
    // mirror this with the min.
    if ((enterDirection == Direction.RIGHT || enterDirection == Direction.DOWN)) {
      return entrance.getEnterInterval().getLocation() <= targetCoordRange.getMax();
    }
    else {
      return entrance.getEnterInterval().getLocation() >= targetCoordRange.getMin();
    }
  }

  private boolean isWithinExpandedRange(CellEntrance entrance) {
    Direction enterDirection = entrance.getEnterDirection();
    Interval restrictingRange = enterDirection.isHorizontal() ? expandedYRange : expandedXRange;
    return entrance.getEnterInterval().getRange().coveredBy(restrictingRange);
  }

  /**
   Updates the overlap state of entrances that have been added or changed.
   @see PathSearch#addEntranceUpdateListener(EntranceUpdateListener)
   @see PathSearch#removeEntranceUpdateListener(EntranceUpdateListener)
   */
  @Override
  public void entranceUpdated(CellEntrance entrance, PathSearchContext context, ChangeKind changekind) {

    if (!overlapping) {
      // Without an overlap every entrance counts as resolved, so isValidTargetEntrance accepts it.
      entrance.setOverlapResolved(true);
      return;
    }

    if ((byte) changekind.getValue() == (byte) ChangeKind.ADDED.getValue() || (byte) changekind.getValue() == (byte) ChangeKind.CHANGED.getValue()) {
      CellEntrance previousEntrance = entrance.getPreviousEntrance();
      // Resolution is inherited along the path; once resolved it stays resolved.
      if (previousEntrance != null && previousEntrance.isOverlapResolved()) {
        entrance.setOverlapResolved(true);
        return;
      }

      // Leaving cells that touch the target, including its node-to-edge distance zone, resolves
      // the overlap.
      if (!containsTargetNode(entrance.getCell())) {
        entrance.setOverlapResolved(true);
      }
    }
  }

  @Override
  protected boolean isValidTargetEntrance(CellEntrance entrance) {
    // the entrance needs edge cell information of its previous entrance
    boolean overlapHasNextEntrance = entrance.getPreviousEdgeCellInfo() != null;

    // A target entrance also needs edge cell info from its predecessor.
    return (!overlapping || entrance.isOverlapResolved()) && overlapHasNextEntrance;
  }

  private boolean overlapsTarget() {
    YRectangle sourceBounds = getContext().getCombinedSourceCell().getBounds();
    YRectangle targetBounds = getContext().getCombinedTargetCell().getBounds();

    // Rectangles touching within TOLERANCE already count as overlapping.
    return sourceBounds.x + sourceBounds.width > targetBounds.x - TOLERANCE && sourceBounds.y + sourceBounds.height > targetBounds.y - TOLERANCE && sourceBounds.x < targetBounds.x + targetBounds.width + TOLERANCE && sourceBounds.y < targetBounds.y + targetBounds.height + TOLERANCE;
  }

  private boolean containsTargetNode(PartitionCell cell) {
    List nodesInEdgeDistance = getNodesInDistance(cell);
    List nodes = getCellNodes(cell);
    Node target = getContext().getCurrentEdge().target();

    return nodesInEdgeDistance.contains(target) || nodes.contains(target);
  }

  private List getNodesInDistance(PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  private List getCellNodes(PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
