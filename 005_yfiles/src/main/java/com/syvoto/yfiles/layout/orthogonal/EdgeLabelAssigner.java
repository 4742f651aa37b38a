package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * This class determines label assignments for edges with several subparts after the routing phase.
 *
 */
class EdgeLabelAssigner extends EdgeMapHandler {

  /**
   * Creates a new instance of this class for the given edge label mapping.
   */
  public EdgeLabelAssigner(IEdgeMap labelMapping) {
    this.labelMapping = labelMapping;
  }

  /**  Collects the label data of all edges of the graph and registers this object as subdivision handler. */
  @Override
  public void initialize(PlanarInformation planarInformation, IDataProvider provider, int mode) {
    this.planarInformation = planarInformation;
    this.mode = mode;
    // get the graph
    graph = (LayoutGraph) planarInformation.getGraph();
    labelModel = null;
    // data provider for the node map

    nodeMap = graph.createNodeMap();
    graph.addDataProvider(nodeMapKey, nodeMap);
    // determine single label layout model to use
    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge chainEdge = ec.edge();
      // get all label data for the original edge
      ArrayList labelData = (ArrayList) labelMapping.get(chainEdge);
      if (labelData != null && labelData.size() > 0) {
        // store labels data

        allLabelData.addAll(labelData);
        // Check whether there is a label layout
        if (labelModel == null) {
          // Only the first label layout of the first labelled edge sets the single label model
          // used from here on.
          IEdgeLabelLayout[] labelLayouts = graph.getEdgeLabelLayout(chainEdge);
          if (labelLayouts != null && labelLayouts.length > 0) {
            // we use the first layout object for our single new layout
            labelModel = labelLayouts[0].getLabelModel();
          }
        }
      }
      ec.next();
    }
    // Register as handler
    planarInformation.addSubdivisionHandler(this);
    labelContext = createLabelContext();
  }

  /**  Distributes the label data of the given edges onto their routing edges and registers this object as subdivision handler. */
  public void initializeFromEdges(OrthogonalNetwork routingGraph, PlanarInformation planarInformation, IDataProvider provider, EdgeList edges) {
    this.planarInformation = planarInformation;

    // get the graph
    graph = (LayoutGraph) planarInformation.getGraph();
    // dispose the old map if there was already a mapping

    if (nodeMap != null) {
      graph.disposeNodeMap(nodeMap);
    }
    nodeMap = graph.createNodeMap();
    labelModel = null;
    graph.addDataProvider(nodeMapKey, nodeMap);
    IEdgeCursor ec = edges.edges();
    while (ec.ok()) {
      Edge chainEdge = ec.edge();
      // get all label data for the original edge
      ArrayList labelData = (ArrayList) labelMapping.get(chainEdge);
      if (labelData != null && !labelData.isEmpty()) {
        // get the subsegments for this edge
        EdgeList segments = routingGraph.getRoutingEdges(chainEdge);
        // distribute the label data for the edge onto the routing edges of this label
        if (segments != null) {
          // remove all flagged edges
          if (routingGraph.hasFlaggedEdges(chainEdge)) {
            // Flagged edges are removed from the routing list itself before labels are spread, so
            // the removal lasts.
            removeFlaggedEdges(segments, routingGraph);
          }
          // we have subedges and label data
          distributeLabels(chainEdge, segments.toEdgeArray());
        }
        // Check whether there is a label layout
        if (labelModel == null) {
          IEdgeLabelLayout[] labelLayouts = graph.getEdgeLabelLayout(chainEdge);
          if (labelLayouts != null && labelLayouts.length > 0) {
            // we use the first layout object for our single new layout
            labelModel = labelLayouts[0].getLabelModel();
          }
        }
      }
      ec.next();
    }
    // Register as handler
    planarInformation.addSubdivisionHandler(this);
  }

  /**
   * Removes all flagged edges from the given edge list.
   */
  private void removeFlaggedEdges(EdgeList edges, OrthogonalNetwork routingGraph) {
    // search for all edges that have their flag set
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge nextSubEdge = ec.edge();
      // delete edges that are flagged
      if (routingGraph.isFlagged(nextSubEdge)) {
        // remove the element at the position of the edge cursor
        edges.removeAt(ec);
      }
    }
  }

  /**
   * Distributes the label data for the given chain edge onto the subedges that it has been mapped to. In case of an edge
   * with 2 subedges, the first subedge is assigned all the labels located at the beginning of the edge, while the
   * second subedge is assigned the labels from the middle and the end of the edge
   */
  private void distributeLabels(Edge chainEdge, Edge[] subedges) {
    ArrayList labelData = (ArrayList) labelMapping.get(chainEdge);
    // Returns with nothing set when there are no labels or no sub edges, so the sub edges keep any
    // mapping they had.
    if (labelData == null || labelData.isEmpty() || subedges.length == 0) {
      return;
    }
    if (subedges.length == 1) {
      // assign all labels to this subedge and leave
      labelMapping.set(subedges[0], labelData);
      return;
    }
    ArrayList placementLeftSide = new ArrayList();
    ArrayList placementMiddle = new ArrayList();
    ArrayList placementRightSide = new ArrayList();
    // assign the right placement labels to each side of the multi-edge chain
    for (Iterator dataIt = labelData.iterator(); dataIt.hasNext();) {
      LabelLayoutData ldata = (LabelLayoutData) dataIt.next();
      byte place = (byte) ldata.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      if (place == (byte) LabelPlacements.AT_SOURCE.value()) {
        placementLeftSide.add(ldata);
      } else if (place == (byte) LabelPlacements.AT_TARGET.value()) {
        placementRightSide.add(ldata);
      } else {
        placementMiddle.add(ldata);
      }
    }
    if (subedges.length == 2) {
      // in this case all labels that should be placed at the target side
      // go to the second edge
      labelMapping.set(subedges[0], placementLeftSide);
      // With two sub edges there is no separate middle, so target labels join the middle labels on
      // the second edge.
      placementMiddle.addAll(placementRightSide);
      labelMapping.set(subedges[1], placementMiddle);
    } else {
      // the first edge gets the source side labels,
      // the last edge gets the target side labels,
      // the middle edge gets the rest of the labels

      // get the edges in question
      Edge firstEdge = subedges[0];
      Edge lastEdge = subedges[subedges.length - 1];
      // With 3 sub edges the middle is index 1; with 4 it is (4+1)/2-1 = 1, the left of the two
      // middle edges. When an edge also serves as first or last, a later set call overwrites an
      // earlier one.
      Edge middleEdge = subedges[(subedges.length + 1) / 2 - 1];
      // assign the labels to the chosen edges
      labelMapping.set(firstEdge, placementLeftSide);
      labelMapping.set(lastEdge, placementRightSide);
      labelMapping.set(middleEdge, placementMiddle);
    }
  }

  /**
   * Provides an ordering of label placements where source -> middle -> target.
   */
  static class PlacementComparator implements Comparator<Object> {
    private static final int SOURCE_SIDE = 0;
    private final static int MIDDLE_SIDE = 1;
    private final static int TARGET_SIDE = 2;

    /**
     * Compares the two given objects and returns an integer that represents which of the given objects should be
     * ordered first. Hence this value indicates the preference for the placements of two labels.
     */
    @Override
    public int compare(Object o1, Object o2) {
      LabelLayoutData ldata1 = (LabelLayoutData) o1;
      LabelLayoutData ldata2 = (LabelLayoutData) o2;
      // get the placements of the objects

      int placement1 = placementRank((byte) ldata1.getPreferredPlacementDescriptor().getPlaceAlongEdge().value());
      int placement2 = placementRank((byte) ldata2.getPreferredPlacementDescriptor().getPlaceAlongEdge().value());
      // source placements come first, then the middle, then the target placements
      if (placement1 < placement2) {
        return -1;
      } else if (placement1 > placement2) {
        return 1;
      }
      return 0;
    }

    /**
     * Any placement other than at source or at target ranks as middle, so mixed or unknown
     * placements sort between the two ends.
     */
    private int placementRank(int placement) {
      if (placement == (byte) LabelPlacements.AT_SOURCE.value()) {
        return SOURCE_SIDE;
      } else if (placement == (byte) LabelPlacements.AT_TARGET.value()) {
        return TARGET_SIDE;
      }
      return MIDDLE_SIDE;
    }

  }
}
