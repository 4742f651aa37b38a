package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

/**
 * The largest distances of edge label candidates from the end of their edge that the preferred placement asks for.
 * <p>
 * The distances of an edge are stored as an array of four values: at the source port only, at the source, at the
 * target port only and at the target.
 * </p>
 */
final class PlacementDistances {
  private PlacementDistances() {
  }

  /**
   * Returns the largest distance a candidate of a label of the edge may have from the edge end that the descriptor
   * prefers. If the descriptor prefers both ends, the larger of the two distances applies; without a preferred end
   * or without distances for the edge there is no limit.
   * @param graph the graph of the edge
   * @param edge the edge
   * @param descriptor the preferred placement of the label
   * @param distances provides the array of the four distances of each edge
   */
  static double getMaxDistance(LayoutGraph graph, Edge edge, PreferredPlacementDescriptor descriptor,
      IDataProvider distances) {
    final Object value = distances != null ? distances.get(edge) : null;
    // No provider, no entry for the edge, or an entry that is not a double array all mean no
    // limit.
    if (!(value instanceof double[])) {
      return Double.MAX_VALUE;
    }
    final double[] d = (double[]) value;
    boolean limited = false;
    double max = 0;
    // Index 1 is the source distance and 0 the source-port-only one; isAtSource wins when both
    // flags are set. The array must hold at least four values.
    if (descriptor.isAtSource() || descriptor.isAtSourcePort()) {
      max = Math.max(max, descriptor.isAtSource() ? d[1] : d[0]);
      limited = true;
    }
    if (descriptor.isAtTarget() || descriptor.isAtTargetPort()) {
      max = Math.max(max, descriptor.isAtTarget() ? d[3] : d[2]);
      limited = true;
    }
    // A preferred end with distance 0 yields 0, not unlimited. Example: source with d[1] = 20 and
    // target with d[3] = 35 gives 35.
    return limited ? max : Double.MAX_VALUE;
  }
}
