package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The scheduler that computes the forces on all nodes first and then moves all nodes at once. The sum of the forces
 * on a node is weighted with its mobility and cut to the temperature of the iteration.
 */
class DefaultScheduler implements Scheduler
{
  private final boolean threeDimensional;
  private List<Object> rules = new ArrayList<>();
  private ComponentArranger componentArranger;
  private EdgeRouter2 edgeRouter;
  private boolean started;

  /**
   * Creates the scheduler.
   * @param threeDimensional whether nodes move in three dimensions; otherwise they stay in the plane
   */
  DefaultScheduler(boolean threeDimensional) {
    this.threeDimensional = threeDimensional;
  }

  @Override
  public void setRules(List<Object> rules) {
    // Copied, so later changes to the caller's list do not affect the run; each entry must be a
    // ForceCalculator or the cast in step throws.
    this.rules = new ArrayList<>(rules);
  }

  @Override
  public void setComponentArranger(ComponentArranger arranger) {
    this.componentArranger = arranger;
  }

  @Override
  public void setEdgeRouter(EdgeRouter2 router) {
    this.edgeRouter = router;
  }

  @Override
  public void initialize() {
    // Clearing the flag makes the next step route edges and record the arrangement again.
    started = false;
  }

  @Override
  public void step(ForceContext ctx) {
    if (!started) {
      started = true;
      // Routing and recording the barycenter happen before any node moves.
      if (edgeRouter != null) {
        edgeRouter.route(ctx);
      }
      if (componentArranger != null) {
        componentArranger.initialize(ctx);
      }
    }

    final GraphInformationMutable mi = ctx.getGraphInformation();
    final Node[] nodes = mi.getGraph().getNodeArray();
    // Moves are buffered so that every force is computed from the same positions before any node
    // moves.
    final double[] moves = new double[3 * nodes.length];
    final ForceAccumulator acc = new ForceAccumulator();
    final double temperature = ctx.getTemperature();
    for (int i = 0; i < nodes.length; i++) {
      final ForceNode v = mi.getNodeInfo(nodes[i]);
      // Fixed nodes and nodes without information keep a zero move.
      if (v == null || v.getInertia() >= 1) {
        continue;
      }
      double fx = 0;
      double fy = 0;
      double fz = 0;
      for (Object rule : rules) {
        // Reset before each rule, because a calculator may return the accumulator itself.
        acc.reset();
        final ForceResult f = ((ForceCalculator) rule).calculate(v, ctx, acc);
        fx += f.getX();
        fy += f.getY();
        fz += f.getZ();
      }
      if (!threeDimensional) {
        fz = 0;
      }
      // border nodes of a partition grid move along one axis only
      if (v.isColumnBorderNode()) {
        fy = 0;
        fz = 0;
      } else if (v.isRowBorderNode()) {
        fx = 0;
        fz = 0;
      }
      final double length = Math.sqrt(fx * fx + fy * fy + fz * fz);
      // Stress keeps the length before it is cut to the temperature.
      v.stress = length;
      // Cutting keeps the direction. Example: force 30 at temperature 10 is scaled by one third.
      if (length > temperature && length > 0) {
        final double f = temperature / length;
        fx *= f;
        fy *= f;
        fz *= f;
      }
      moves[3 * i] = fx;
      moves[3 * i + 1] = fy;
      moves[3 * i + 2] = fz;
    }

    double maximumMovement = 0;
    for (int i = 0; i < nodes.length; i++) {
      final double fx = moves[3 * i];
      final double fy = moves[3 * i + 1];
      final double fz = moves[3 * i + 2];
      // Zero moves are skipped, so fixed nodes are never fetched as mutable.
      if (fx == 0 && fy == 0 && fz == 0) {
        continue;
      }
      final GraphInformationMutable.NodeInformationMutable v = mi.getMutableNodeInfo(nodes[i]);
      v.setX(v.getCenterX() + fx);
      v.setY(v.getCenterY() + fy);
      v.setZ(v.getCenterZ() + fz);
      maximumMovement = Math.max(maximumMovement, Math.sqrt(fx * fx + fy * fy + fz * fz));
    }
    // The convergence criterion compares this with the minimum movement.
    ctx.setMaximumMovement(maximumMovement);

    // The arranger shifts after the movement is recorded, so its shift does not count toward it.
    if (componentArranger != null) {
      componentArranger.arrange(ctx);
    }
  }
}
