/*
 * Gives temporary port constraints to edges that run against the layer order. It first records
 * each node's layer index. For every edge it then compares the target's index with the source's,
 * under a signed weight taken from the edge-directedness provider (1 when absent) and negated for
 * reversed edges. For each such edge, an end without its own constraint receives one from
 * createPortConstraint, which is handed to the item factory. Ends that already have explicit
 * constraints or directed candidates are left alone.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MirrorModes;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.PortSide;

import java.util.Collection;

/**
 * Methods for assigning port constraints for edges which run against the partial layering order.
 */
class PortConstraintAssigner2 {


  /**
   * Reads layer membership from layers, so the layers must already be filled; the node-to-layer
   * map lives only for this call.
   */
  static final void assignPortConstraints(LayoutGraph g, ILayers layers, ILayoutDataProvider ldp, IItemFactory itemFactory, byte layoutOrientation, int mirrorLayout) {
    // check whether some edges are connected against the layering order and assign ports where necessary
    //we have to remember in which layer node is contained in.
    INodeMap nodeLayerMap = Maps.createHashedNodeMap();
    //init map
    for (int i = 0; i < layers.size(); i++) {
      for (INodeCursor n = layers.getLayer(i).getList().nodes(); n.ok(); n.next()) {
        // Layer indices count from 0 in the order of layers, and the sign test in
        // isInconsistentWithLayers compares these indices.
        nodeLayerMap.setInt(n.node(), i);
      }
    }

    IDataProvider edgeDirections = g.getDataProvider(HierarchicLayout.EDGE_DIRECTEDNESS_DPKEY);

    for (IEdgeCursor ecIt = g.getEdgeCursor(); ecIt.ok(); ecIt.next()) {
      Edge e = ecIt.edge();
      if (isInconsistentWithLayers(e, nodeLayerMap, ldp, edgeDirections)) {
        IEdgeData ed = ldp.getEdgeData(e);

        // The weight is computed once per edge and shared by both ends, so the two ends get
        // opposite sides.
        double cw = getSignedWeight(e, ldp, edgeDirections);
        if (!hasPortConstraint(ed, true)) {
          itemFactory.setTemporaryPortConstraint(e, true, createPortConstraint(ed, true, g, e, layoutOrientation, mirrorLayout, cw));
        }
        if (!hasPortConstraint(ed, false)) {
          itemFactory.setTemporaryPortConstraint(e, false, createPortConstraint(ed, false, g, e, layoutOrientation, mirrorLayout, cw));
        }
      }
    }
  }

  /**
   * The side is SOUTH when atSource matches cw > 0, and NORTH otherwise: a positive weight puts
   * the source on SOUTH and the target on NORTH, and a negative weight swaps them. An existing
   * any-side constraint keeps its strength. Otherwise the first candidate, if its direction is
   * ANY, decides the strength.
   */
  private static PortConstraint createPortConstraint(
          IEdgeData ed,
          boolean atSource,
          LayoutGraph g,
          Edge e,
          byte layoutOrientation, int mirrorLayout,
          double cw) {
    // set temporary port constraint
    byte side = atSource == (cw > 0) ? (byte) PortSide.SOUTH.value() : (byte) PortSide.NORTH.value();
    PortConstraint pc = atSource ? ed.getSourcePortConstraint() : ed.getTargetPortConstraint();

    if (pc == null) {
      PortCandidate pcd = getAnyDirectionCandidate(ed, atSource);
      if (pcd != null) {
        // Only a fixed candidate yields a strong constraint. Its offsets are mapped through the
        // layout orientation and mirror mode and then stored as the edge's relative port point.
        if (pcd.isFixed()) {
          //we create an explicit port constraint based on the candidate position
          double x = pcd.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(layoutOrientation), MirrorModes.fromOrdinal(mirrorLayout));
          double y = pcd.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(layoutOrientation), MirrorModes.fromOrdinal(mirrorLayout));

          if (atSource) {
            g.setSourcePointRel(e, new YPoint(x, y));
            return PortConstraint.create(PortSide.fromOrdinal(side), pcd.isFixed());
          } else {
            g.setTargetPointRel(e, new YPoint(x, y));
            return PortConstraint.create(PortSide.fromOrdinal(side), pcd.isFixed());
          }
        }
        return PortConstraint.create(PortSide.fromOrdinal(side), pcd.isFixed());
      }
      // With no constraint and no usable candidate, the result is a weak constraint.
      return PortConstraint.create(PortSide.fromOrdinal(side), false);
    } else {
      return PortConstraint.create(PortSide.fromOrdinal(side), pc.isStrong());
    }
  }

  /**
   * Only the first candidate is examined, and it is returned only when its direction is ANY;
   * otherwise the result is null.
   */
  private static PortCandidate getAnyDirectionCandidate(IEdgeData ed, boolean atSource) {
    Collection pcs = atSource ? ed.getSourcePortCandidates() : ed.getTargetPortCandidates();
    PortCandidate pc = pcs != null && !pcs.isEmpty() ? (PortCandidate) pcs.iterator().next() : null;
    return pc != null && pc.getDirection().value() == PortDirections.ANY.value() ? pc : null;
  }

  /**
   * An end counts as constrained when its constraint names a side other than any, or when it has
   * several candidates, or a single candidate whose direction is not ANY. An any-side constraint
   * returns false without looking at the candidates.
   */
  private static boolean hasPortConstraint(IEdgeData ed, boolean atSource) {
    PortConstraint pc = atSource ? ed.getSourcePortConstraint() : ed.getTargetPortConstraint();
    if (pc != null) {
      return !pc.isAtAnySide();
    }
    Collection pcs = atSource ? ed.getSourcePortCandidates() : ed.getTargetPortCandidates();
    if (pcs != null && !pcs.isEmpty()) {
      if (pcs.size() == 1) {
        PortCandidate pc2 = (PortCandidate) pcs.iterator().next();
        return pc2.getDirection().value() != PortDirections.ANY.value();
      }
      return true;
    }
    return false;
  }

  /**
   * Missing directedness data counts as weight 1. The sign flips for edges marked reversed, so a
   * weight of 0 stays 0.
   */
  private static double getSignedWeight(Edge e, ILayoutDataProvider ldp, IDataProvider edgeDirections) {
    double weight = edgeDirections == null ? 1 : edgeDirections.getDouble(e);
    if (ldp.getEdgeData(e).isReversed()) {
      return -weight;
    } else {
      return weight;
    }
  }

  /**
   * Example: with weight 1, a source in layer 3 and a target in layer 1 give s = -2, so the edge
   * is inconsistent. For a reversed edge the weight becomes -1, and only s > 0 is inconsistent.
   * Edges touching recursive edge dummies, and edges of weight 0, never qualify.
   */
  private static boolean isInconsistentWithLayers(Edge e, INodeMap nodeLayerMap, ILayoutDataProvider ldp, IDataProvider edgeDirections) {
    //don't consider edges at recursive edge dummies
    if ((byte) ldp.getNodeData(e.source()).getType().value() == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value() ||
            (byte) ldp.getNodeData(e.target()).getType().value() == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value()) {
      return false;
    }
    //no preferences, non relevant
    double cw = getSignedWeight(e, ldp, edgeDirections);
    if (cw == 0) {
      return false;
    }

    int s = nodeLayerMap.getInt(e.target()) - nodeLayerMap.getInt(e.source());
    return (cw > 0 && s < 0) || (cw < 0 && s > 0);
  }
}
