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
 * Subdivision handler that distributes edge labels if an edge is split into several bendless subpaths.
 * <p>
 * Labels are distributed as follows:
 * <ul>
 * <li> If the edge path consists of one edge, all labels stay on that edge.
 * <li> If the edge path consists of two edges, labels with preferred placement at the source are attached to the
 *   first edge and all other labels to the second edge.
 * <li> Otherwise labels with preferred placement at the source or target are attached to the first or last edge,
 *   all other labels are attached to the center edge. For an even number of edges this is the middle edge
 *   towards the source.
 * </ul>
 */
class EdgeLabelDistributor extends SubdivisionHandlerBase
{
  /**
   * Orders labels by where they prefer to sit: at the source first, then in the middle, then at
   * the target. Any placement other than source or target counts as middle.
   */
  static class LabelPlacementComparator implements Comparator<Object>
  {
    private static final int RANK_SOURCE = 0;
    private static final int RANK_MIDDLE = 1;
    private static final int RANK_TARGET = 2;

    @Override
    public int compare(final Object o1, final Object o2)
    {
      final LabelLayoutData llData1 = ((LabelLayoutData)o1);
      final LabelLayoutData llData2 = ((LabelLayoutData) o2);
      final int rank1 = placementRank((byte)llData1.getPreferredPlacementDescriptor().getPlaceAlongEdge().value());
      final int rank2 = placementRank((byte)llData2.getPreferredPlacementDescriptor().getPlaceAlongEdge().value());
      if (rank1 < rank2) {
          return -1;
      }
      if (rank1 > rank2) {
          return 1;
      }
      return 0;
    }

    private int placementRank(int placement)
    {
      if (placement == ((byte) LabelPlacements.AT_SOURCE.value())) {
          return RANK_SOURCE;
      }
      if (placement == ((byte) LabelPlacements.AT_TARGET.value())) {
          return RANK_TARGET;
      }
      return RANK_MIDDLE;
    }
  }

  public EdgeLabelDistributor(final IEdgeMap edgeLabels)
  {
    // Maps each edge to an ArrayList of LabelLayoutData. This map is read and also rewritten by
    // distributeLabels.
    labelMap = edgeLabels;
  }

  /**
   * Collects the labels of all edges and registers this handler.
   *
   * @param graphInfo       The PlanarInformation object storing the topological information.
   * @param context         The dataProvider that can be used to obtain some common data during the algorithm process.
   * @param expansionFactor The subdivision process will distribute the edges on a grid using the expansionFactor as
   *                        step size. Thus it is an indicator of number of grid points per unit.
   */
  @Override
  public void initialize(PlanarInformation graphInfo, IDataProvider context, int expansionFactor)
  {
    planarInformation = graphInfo;
    final boolean altFlow = PlanarInformation.isAltFlow();
    this.expansionFactor = expansionFactor;
    layoutGraph = (LayoutGraph) graphInfo.getGraph();
    // A new node map each time. It is published under nodeMapKey so other subdivision steps can
    // find it.
    nodeMap = layoutGraph.createNodeMap();
    labelModel = null;
    layoutGraph.addDataProvider(nodeMapKey, nodeMap);
    final IEdgeCursor ec = layoutGraph.getEdgeCursor();
    while (ec.ok()) {
      final Edge e = ec.edge();
      final ArrayList edgeLabels = (ArrayList) labelMap.get(e);
      if (altFlow) {
        return;
      }
      if (edgeLabels != null && edgeLabels.size() > 0) {
        labels.addAll(edgeLabels);
        if (labelModel == null) {
          final IEdgeLabelLayout[] labelLayouts = layoutGraph.getEdgeLabelLayout(e);
          if (labelLayouts != null && labelLayouts.length > 0) {
            // Only the label model of the first labelled edge that has label layouts is used.
            labelModel = labelLayouts[0].getLabelModel();
          }
        }
      }
      ec.next();
      if (altFlow) {
        break;
      }
    }
    graphInfo.addSubdivisionHandler(this);
    // Runs after all labels have been collected and this handler has been registered.
    preparedLabels = prepareLabels();
  }

  /**
   * Distributes the labels of the given edges onto their current paths and registers this handler.
   *
   * @param planarization   The planarization that holds the paths of the edges.
   * @param graphInfo       The PlanarInformation object storing the topological information.
   * @param context         The DataProvider that can be used to obtain some common data during the algorithm process.
   * @param newSubEdges     A list containing the edges that were replaced by edge routes.
   */
  public void registerRoutedEdges(Planarization planarization, PlanarInformation graphInfo, IDataProvider context,
                             EdgeList newSubEdges)
  {
    planarInformation = graphInfo;
    final boolean mainFlow = PlanarInformation.isMainFlow();
    layoutGraph = (LayoutGraph) graphInfo.getGraph();
    // Releases the map left over from an earlier call before a new one is created.
    if (nodeMap != null) {
      layoutGraph.disposeNodeMap(nodeMap);
    }
    nodeMap = layoutGraph.createNodeMap();
    labelModel = null;
    layoutGraph.addDataProvider(nodeMapKey, nodeMap);
    final IEdgeCursor ec = newSubEdges.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      final ArrayList edgeLabels = (ArrayList) labelMap.get(e);
      if (!mainFlow) {
        return;
      }
      if (edgeLabels != null && !edgeLabels.isEmpty()) {
        final EdgeList path = planarization.getPath(e);
        if (path != null) {
          if (planarization.hasMarkedPathEdges(e)) {
            // Marked edges are taken out of the path first, so labels are not placed on them.
            removeMarkedEdges(path, planarization);
          }
          distributeLabels(e, path.toEdgeArray());
        }
        if (labelModel == null) {
          final IEdgeLabelLayout[] labelLayouts = layoutGraph.getEdgeLabelLayout(e);
          if (labelLayouts != null && labelLayouts.length > 0) {
            labelModel = labelLayouts[0].getLabelModel();
          }
        }
      }
      ec.next();
      if (!mainFlow) {
        break;
      }
    }
    graphInfo.addSubdivisionHandler(this);
  }

  /**
   * Removes all edges from the list that are marked in the planarization.
   */
  private void removeMarkedEdges(final EdgeList edges, final Planarization planarization)
  {
    final boolean altFlow = PlanarInformation.isAltFlow();
    final IEdgeCursor ec = edges.edges();
    while (ec.ok()) {
      final Edge aktEdge = ec.edge();
      if (planarization.isMarked(aktEdge)) {
        // Removes through the cursor, which is how the list can be changed while it is being
        // walked.
        edges.removeAt(ec);
      }
      ec.next();
      if (altFlow) {
        break;
      }
    }
  }

  /**
   * Attaches the labels of <code>originalEdge</code> to the elements of <code>subPaths</code>.
   *
   * <ul>
   * <li> If there is only one edge, all labels are attached to edge[0].
   * </li>
   * <li> If there are two edges, labels with PreferredPlacement = source are attached to edge[0], all other labels
   * to edge[1].
   * </li>
   * <li> Otherwise labels with PreferredPlacement = source/target are attached to edge[0]/edge[n-1] and all other
   * labels to edge[(n+1)/2 - 1].
   * </li>
   * </ul>
   *
   * @param originalEdge The original edge and the labels that are to be distributed on the <code>subPaths</code>
   * @param subPaths     The curves of the routed edge
   */
  private void distributeLabels(final Edge originalEdge, final Edge[] subPaths)
  {
    final boolean altFlow = PlanarInformation.isAltFlow();
    final ArrayList edgeLabels = (ArrayList) labelMap.get(originalEdge);
    // Nothing to distribute when the edge has no labels or the path is empty. In that case
    // labelMap keeps its current entries.
    if (edgeLabels == null || edgeLabels.isEmpty() || subPaths.length == 0) {
      return;
    }

    if (subPaths.length == 1) {
      // The single edge gets the same list object as the original edge, not a copy.
      labelMap.set(subPaths[0], edgeLabels);
      if (!altFlow) {
        return;
      }
    }
    final ArrayList sourceLabels = new ArrayList();
    final ArrayList middleLabels = new ArrayList();
    final ArrayList targetLabels = new ArrayList();
    byte placement;
    boolean firstAtSource = false;
    for (Iterator elementIterator = edgeLabels.iterator(); elementIterator.hasNext();) {
      LabelLayoutData llData = (LabelLayoutData) elementIterator.next();
      placement = (byte) llData.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      if (altFlow) {
        // Only the placement of the first label is checked.
        firstAtSource = placement == ((byte) LabelPlacements.AT_SOURCE.value());
        break;
      }
      if (placement == ((byte) LabelPlacements.AT_SOURCE.value())) {
        sourceLabels.add(llData);
        continue;
      }
      if (placement == ((byte) LabelPlacements.AT_TARGET.value())) {
        targetLabels.add(llData);
        continue;
      }
      middleLabels.add(llData);
    }
    Edge sourceEdge;
    Edge middleEdge;
    Edge targetEdge;

    if (altFlow ? firstAtSource : subPaths.length == 2) {
      labelMap.set(subPaths[0], sourceLabels);
      // With two edges, labels placed at the target share the second edge with the middle labels.
      middleLabels.addAll(targetLabels);
      labelMap.set(subPaths[1], middleLabels);
      if (!altFlow) {
        return;
      }
    }
    sourceEdge = subPaths[0];
    targetEdge = subPaths[subPaths.length - 1];
    // Picks the middle edge, or the one toward the source when the count is even. For example, 5
    // edges give (6)/2-1 = 2 and 4 edges give (5)/2-1 = 1.
    middleEdge = subPaths[(subPaths.length + 1)/2 - 1];
    labelMap.set(sourceEdge, sourceLabels);
    labelMap.set(targetEdge, targetLabels);
    // This is set last, so middleLabels wins if middleEdge is also the source or target edge.
    labelMap.set(middleEdge, middleLabels);
  }
}
