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

// Distributes the edge labels stored in the label map to the edges that
// result from subdividing an edge, according to their preferred placement.
class EdgeLabelHandler extends SubdivisionHandlerBase {

  public EdgeLabelHandler(IEdgeMap p) {
    labelMap = p;
  }

  @Override
  public void initialize(PlanarInformation plan, IDataProvider provider, int level) {
    planarInfo = plan;
    this.level = level;

    graph = (LayoutGraph) planarInfo.getGraph();
    nodeMap = graph.createNodeMap();
    // Reset so that the first label model found on any labelled edge is used.
    labelModel = null;
    graph.addDataProvider(nodeDataKey, nodeMap);
    // collect all labels that must be distributed
    IEdgeCursor iec = graph.getEdgeCursor();
    while (iec.ok()) {
      Edge e = iec.edge();

      ArrayList elList = (ArrayList) labelMap.get(e);
      if (elList != null && elList.size() > 0) {
        labels.addAll(elList);
        if (labelModel == null) {
          IEdgeLabelLayout[] labelLayouts = graph.getEdgeLabelLayout(e);
          // retrieve the first label model occurring for the edge labels (if any)
          if (labelLayouts != null && labelLayouts.length > 0) {
            labelModel = labelLayouts[0].getLabelModel();
          }
        }
      }

      iec.next();
    }
    plan.addSubdivisionHandler(this);
    // Built only after every edge label has been gathered, so the list sees the complete set.
    labelList = createLabelList();
  }

  public void initializeFromEdges(PlanarLayoutState graphContext, PlanarInformation p, IDataProvider provider,
      EdgeList el) {
    planarInfo = p;
    graph = (LayoutGraph) planarInfo.getGraph();
    // Disposes a node map left from an earlier run before a new one is created, so the old map is
    // not leaked.
    if (nodeMap != null) {
      graph.disposeNodeMap(nodeMap);
    }
    nodeMap = graph.createNodeMap();
    labelModel = null;
    graph.addDataProvider(nodeDataKey, nodeMap);
    // collect all labels that must be distributed
    IEdgeCursor iec = el.edges();
    while (iec.ok()) {
      Edge e = iec.edge();

      ArrayList elList = (ArrayList) labelMap.get(e);
      if (elList != null && !elList.isEmpty()) {
        // the labels are moved to the edges that the edge has been subdivided into
        EdgeList path = graphContext.getEdgeList(e);
        // Edges that were never subdivided have no path, so their labels stay where they are.
        if (path != null) {
          if (graphContext.isDone(e)) {
            // For finished edges, processed entries are removed first so labels only land on the
            // remaining segments.
            removeFlaggedEdges(path, graphContext);
          }

          distributeLabels(e, path.toEdgeArray());
        }

        if (labelModel == null) {
          IEdgeLabelLayout[] labelLayouts = graph.getEdgeLabelLayout(e);
          // retrieve the first label model occurring for the edge labels (if any)
          if (labelLayouts != null && labelLayouts.length > 0) {
            labelModel = labelLayouts[0].getLabelModel();
          }
        }
      }

      iec.next();
    }
    p.addSubdivisionHandler(this);
  }

  private void removeFlaggedEdges(EdgeList path, PlanarLayoutState state) {
    IEdgeCursor iec = path.edges();
    while (iec.ok()) {
      Edge processed = iec.edge();
      // flagged edges get removed
      if (state.isProcessed(processed)) {
        path.removeAt(iec);
      }
      iec.next();
    }
  }

  private void distributeLabels(Edge e, Edge[] subdivision) {
    ArrayList elList = (ArrayList) labelMap.get(e);
    if (elList == null || elList.isEmpty() || subdivision.length == 0) {
      return;
    }
    // With one segment the whole list moves across unchanged, keeping the original list object.
    if (subdivision.length == 1) {
      labelMap.set(subdivision[0], elList);
      return;
    }

    // distribute all labels to the subdivisions
    // first, the source label(s):
    byte labelPlacement;
    ArrayList sourceList = new ArrayList();
    // then the target label(s)
    ArrayList targetList = new ArrayList();
    // and all other labels
    ArrayList centerList = new ArrayList();
    // all edge labels to distribute
    for (final Object aElList : elList) {
      LabelLayoutData descriptor = (LabelLayoutData) aElList;
      labelPlacement = (byte) descriptor.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      // simply separate according to preferred placement along the edge.
      if (labelPlacement == (byte) LabelPlacements.AT_SOURCE.value()) {
        sourceList.add(descriptor);
      }
      else if (labelPlacement == (byte) LabelPlacements.AT_TARGET.value()) {
        targetList.add(descriptor);
      }
      else {
        centerList.add(descriptor);
      }
    }

    // ok, now fill them according to rank
    if (subdivision.length == 2) {
      labelMap.set(subdivision[0], sourceList);
      // center labels first, then target labels
      centerList.addAll(targetList);
      labelMap.set(subdivision[1], centerList);
      return;
    }

    Edge firstEdge = subdivision[0];
    Edge lastEdge = subdivision[subdivision.length - 1];
    // Rounded middle, counted from one: for 3 segments floor(2.0) - 1 = index 1, and for 4
    // segments floor(2.5) - 1 = index 1; it is never the first or last index once the length is at
    // least 3.
    Edge middleEdge = subdivision[((int) Math.floor((subdivision.length) / 2f + 0.5f)) - 1];
    labelMap.set(firstEdge, sourceList);
    labelMap.set(lastEdge, targetList);
    labelMap.set(middleEdge, centerList);
  }

  /**
   * Orders labels source, then middle, then target; labels with equal rank compare as equal.
   */
  static class PlacementComparator implements Comparator {
    private final static int RANK_SOURCE = 0;
    private final static int RANK_MIDDLE = 1;
    private final static int RANK_TARGET = 2;

    @Override
    public int compare(Object obj1, Object obj2) {
      LabelLayoutData data1 = (LabelLayoutData) obj1;
      LabelLayoutData data2 = (LabelLayoutData) obj2;
      int rank1 = rankOf((byte) data1.getPreferredPlacementDescriptor().getPlaceAlongEdge().value());
      int rank2 = rankOf((byte) data2.getPreferredPlacementDescriptor().getPlaceAlongEdge().value());
      if (rank1 < rank2) {
        return -1;
      }
      else if (rank1 > rank2) {
        return 1;
      }
      else {
        return 0;
      }
    }

    /**
     * Any placement other than source or target, including combined ones, counts as middle.
     */
    private int rankOf(int placement) {
      if (placement == (byte) LabelPlacements.AT_SOURCE.value()) {
        return RANK_SOURCE;
      }
      if (placement == (byte) LabelPlacements.AT_TARGET.value()) {
        return RANK_TARGET;
      }
      return RANK_MIDDLE;
    }
  }

}
