package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.INodeCursor;

/**
 * Keeps the barycenter of the movable nodes where it was at the start of the run, so that the forces do not let the
 * drawing drift away.
 */
class DefaultComponentArranger implements ComponentArranger
{
  private double centerX;
  private double centerY;
  private double centerZ;

  @Override
  public void initialize(ForceContext ctx) {
    // The start barycenter is recorded once; every later arrange shifts back to it.
    final double[] c = barycenter(ctx.getGraphInformation());
    centerX = c[0];
    centerY = c[1];
    centerZ = c[2];
  }

  @Override
  public void arrange(ForceContext ctx) {
    final GraphInformationMutable mi = ctx.getGraphInformation();
    final double[] c = barycenter(mi);
    final double dx = centerX - c[0];
    final double dy = centerY - c[1];
    final double dz = centerZ - c[2];
    // An exact zero shift skips the pass over the nodes.
    if (dx == 0 && dy == 0 && dz == 0) {
      return;
    }
    for (INodeCursor nc = mi.getGraph().getNodeCursor(); nc.ok(); nc.next()) {
      final GraphInformationMutable.NodeInformationMutable v = mi.getMutableNodeInfo(nc.node());
      // Nodes with inertia 1 or more are fixed: they are left out of the barycenter and not
      // shifted, so the shift applies to the measured set.
      if (v != null && v.getInertia() < 1) {
        v.setX(v.getCenterX() + dx);
        v.setY(v.getCenterY() + dy);
        v.setZ(v.getCenterZ() + dz);
      }
    }
  }

  /**
   * Returns the barycenter of the movable nodes, or the origin if there is none.
   */
  private static double[] barycenter(GraphInformationMutable mi) {
    double x = 0;
    double y = 0;
    double z = 0;
    int count = 0;
    for (INodeCursor nc = mi.getGraph().getNodeCursor(); nc.ok(); nc.next()) {
      final ForceNode v = mi.getNodeInfo(nc.node());
      if (v != null && v.getInertia() < 1) {
        x += v.getCenterX();
        y += v.getCenterY();
        z += v.getCenterZ();
        count++;
      }
    }
    // Without movable nodes the origin is returned, and the shift is zero.
    return count == 0 ? new double[3] : new double[] {x / count, y / count, z / count};
  }
}
