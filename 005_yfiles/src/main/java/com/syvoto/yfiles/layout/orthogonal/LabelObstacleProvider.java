/*
 * Builds the rectangles a node occupies for obstacle calculation, taking node halos and node label
 * layouts into account. prepareNodeDistances runs first and, for each node not filtered out as a
 * parent, stores the margins between the node box and its halo-plus-label box as a MinDist in a
 * hashed node map. getNodeObstacles then reads that map to return the adjusted node box plus one
 * box per label, and dispose releases the MinDistAroundNodes helper.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.HashSet;

/**
 *  Provides information about the nodes for obstacle calculation.
 */
class LabelObstacleProvider {
  private MinDistAroundNodes minDist;
  /**
   * Holds entries only for nodes whose halo-and-label box differs from their bounding box; it
   * stays null when the graph has neither halos nor label layouts, so getNodeObstacles then
   * returns plain bounding boxes.
   */
  private INodeMap distances;

  private static IDataProvider createGroupFilter(LayoutGraph graph) {
    IDataProvider parentDp = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    String i = PlanarInformation.b();
    IDataProvider idDp = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    if (idDp == null || parentDp == null) {
      // if we have no information on the grouping, we imagine that every node/edge is ok
      return DataProviders.createConstantDataProvider(false);
    } 
    // Gathers the parent ID of every node, so the filter matches exactly the nodes that are the
    // parent of at least one node.
    HashSet idsToFilter = new HashSet();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      idsToFilter.add(parentDp.get(nc.node()));
      if (i == null) {
        break;
      }
    }

    return new NodeIdSetProvider(idDp, idsToFilter);
  }

  private static final class NodeIdSetProvider extends DataProviderAdapter {
    private final IDataProvider idProvider;
    private final HashSet idSet;

    public NodeIdSetProvider(IDataProvider idProvider, HashSet idSet) {
      this.idProvider = idProvider;
      this.idSet = idSet;
    }

    @Override
    public boolean getBool(Object dataHolder) {
      Object id = idProvider.get(dataHolder);
      // A node without an ID is never filtered, even though nodes without a parent put null into
      // the set.
      return id != null && idSet.contains(id);
    }
  }

  public void prepareNodeDistances(LayoutGraph graph, int minimumNodeDistance) {
    String i = PlanarInformation.b();

    if (hasHaloOrLabels(graph)) {
      IDataProvider filterMap = createGroupFilter(graph);

      minDist = new MinDistAroundNodes(graph, minimumNodeDistance);
      distances = Maps.createHashedNodeMap();
      INodeCursor nc = graph.getNodeCursor();
      for (; nc.ok(); nc.next()) {
        Node n = nc.node();
        if (!filterMap.getBool(n)) {
          YRectangle halo = NodeHalo.getHaloBox(graph, n);
          IDataProvider nodeLabelLayoutDP = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
          if (nodeLabelLayoutDP != null && nodeLabelLayoutDP.get(n) != null) {
            LabelLayoutData[] datas = (LabelLayoutData[])nodeLabelLayoutDP.get(nc.node());
            for (int j = 0; j < datas.length; j++) {
              // Label bounds are relative to the node center, so each box is moved by the center
              // before it is merged into the halo box.
              halo = unionBounds(halo, translateToPoint(datas[j].getBounds().getBoundingBox(), graph.getCenter(n)));
              if (i == null) {
                return;
              }
            }
          }

          YRectangle nodeBB = graph.getBoundingBox(n);
          // Worked margins: node box (10,10,20,20) and halo box (5,8,30,24) give top 2, bottom
          // 8+24-10-20=2, left 5 and right 5+30-10-20=5.
          if (!nodeBB.equals(halo)) {
            double topDist = nodeBB.getY() - halo.getY();
            double bottomDist = (halo.getY() + halo.getHeight()) - nodeBB.getY() - nodeBB.getHeight();
            double leftDist = nodeBB.getX() - halo.getX();
            double rightDist = (halo.getX() + halo.getWidth()) - nodeBB.getX() - nodeBB.getWidth();
            MinDistAroundNodes.MinDist dist = minDist.b(n, topDist, bottomDist, leftDist, rightDist);
            distances.set(n, dist);
          }
        }
        if (i == null) {
          break;
        }
      }
    }
  }

  /**
   * distances is kept, so margins already prepared remain readable; a second call finds minDist
   * null and does nothing.
   */
  public void dispose() {
    if (minDist != null) {
      minDist.b();
      minDist = null;
    }
  }

  /**
   * Same as {@link #getNodeObstacles(LayoutGraph, Node)}.
   */
  public YList getObstacles(LayoutGraph graph, Node n) {
    return getNodeObstacles(graph, n);
  }

  public YList getNodeObstacles(LayoutGraph graph, Node n) {
    String i = PlanarInformation.b();

    YList obstacles = new YList();
    MinDistAroundNodes.MinDist dist = distances != null ? (MinDistAroundNodes.MinDist) distances.get(n) : null;

    // A node without stored margins, or any node when the graph has no halos or label layouts,
    // yields just its bounding box.
    if (dist == null || !hasHaloOrLabels(graph)) {
      obstacles.add(graph.getBoundingBox(n));
      if (i != null) {
        return obstacles;
      }
    }

    // The node box is first adjusted by the stored margins and then grown by the halo; labels are
    // placed around the center of the adjusted box, not of the original one.
    YRectangle nodeBB = applyMinDist(graph.getBoundingBox(n), dist);
    YPoint nodeCenter = centerOf(nodeBB);
    obstacles.add(expandByHalo(nodeBB, NodeHalo.getHalo(graph, n)));

    IDataProvider nodeLabelLayoutDP = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
    if (nodeLabelLayoutDP != null && nodeLabelLayoutDP.get(n) != null) {
      LabelLayoutData[] datas = (LabelLayoutData[])nodeLabelLayoutDP.get(n);
      if (datas != null && datas.length > 0) {
        for (int i1 = 0; i1 < datas.length; i1++) {
          YRectangle bounds = translateToPoint(datas[i1].getBounds().getBoundingBox(), nodeCenter);
          if (i == null) {
            return obstacles;
          }
          obstacles.add(bounds);
        }
      }
    }

    return obstacles;
  }

  /**
   * Grows each side by the halo, e.g. box (4,2,31,25) with left 1, right 2, top 3 and bottom 4
   * becomes (3,-1,34,32); a null halo returns the same box object.
   */
  private static YRectangle expandByHalo(YRectangle bb, NodeHalo halo) {
    if (halo == null) {
      return bb;
    }

    return new YRectangle(bb.x - halo.left, bb.y - halo.top, bb.width + halo.left + halo.right, bb.height + halo.top + halo.bottom);
  }

  /**
   *  Shrinks a bounding box by the distances of a MinDist
   */
  private static YRectangle applyMinDist(YRectangle bb, MinDistAroundNodes.MinDist dist) {
    // Each side moves inward by its distance: box (0,0,40,30) with top 2, bottom 3, left 4 and
    // right 5 becomes (4,2,31,25); large distances can leave a negative width or height.
    double dt = dist.getTopDist();
    double db = dist.getBottomDist();
    double dl = dist.getLeftDist();
    double dr = dist.getRightDist();

    return new YRectangle(bb.getX() + dl, bb.getY() + dt, bb.getWidth() - dl - dr, bb.getHeight() - dt - db);
  }

  /**
   *  Checks whether the graph has node label layouts or node halos.
   */
  private static boolean hasHaloOrLabels(LayoutGraph graph) {
    return graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY) != null || NodeHalo.hasHalos(graph);
  }

  private static YPoint centerOf(YRectangle bb) {
    return new YPoint(bb.getX() + bb.getWidth() * 0.5, bb.getY() + bb.getHeight() * 0.5);
  }

  /**
   * Treats the box's x and y as an offset from the point and keeps its size: (-5,-3,10,6) at point
   * (20,20) becomes (15,17,10,6).
   */
  private static YRectangle translateToPoint(YRectangle bb, YPoint pnt) {
    return new YRectangle(pnt.x + bb.x, pnt.y + bb.y, bb.getWidth(), bb.getHeight());
  }

  /**
   * Smallest box enclosing both, e.g. (0,0,10,10) and (5,-5,10,10) give (0,-5,15,15).
   */
  private static YRectangle unionBounds(YRectangle rect, YRectangle other) {
    double minX = Math.min(rect.getX(), other.getX());
    double maxX = Math.max(rect.getX() + rect.getWidth(), other.getX() + other.getWidth());
    double minY = Math.min(rect.getY(), other.getY());
    double maxY = Math.max(rect.getY() + rect.getHeight(), other.getY() + other.getHeight());

    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }
}
