/*
 * Finds overlaps and crossings among a layout graph's nodes, edge segments and labels, and returns
 * one IntersectionInfo per pair found. collectItems wraps each graph element in a SelectableItem,
 * marking it as selected when the caller's affectedItems contains it, or always when that argument
 * is null. IntersectionChecker then turns candidate pairs into IntersectionInfo objects. It skips
 * pairs in which neither item is selected, and it records every edge-edge result per edge in an
 * IEdgeMap. After checking, pruneIntersections uses that map and the list of overlapping edge
 * pairs to drop repeated reports where edges share a point or run along each other.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SimpleSet;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.utils.IterableExtensions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class that provides methods to detect intersections between the various kinds of
 * layout items.
 *
 * @see IntersectionInfo
 */
public final class Intersections {

  /**
   * Margin added on each side of node and label boxes and used as the tolerance in the oriented
   * rectangle tests, so that items which only touch are still found.
   */
  private static final double EPSILON = 0.001;

  private Intersections() {
  }

  /**
   * Determines the intersections between different components of the given graph.
   * <p>
   * If {@code affectedItems} is {@code null} the method finds all intersections between the graph's
   * items.
   * </p>
   * <p>
   * To determine the intersections only with respect to a set of selected items specify these
   * items via {@code affectedItems}.
   * In this case the method does not find intersections between unselected items.
   * </p>
   * @param graph The graph whose items are checked for intersections.
   * @param itemsToCheck Determines the types of items to check.
   * @param affectedItems Optional collection of items to focus on when checking for intersections.
   * If {@code null} all items will be checked for intersections.
   * @return A list of {@link IntersectionInfo} instances, one for each intersection that was
   * encountered.
   */
  @Nonnull
  public static final List<IntersectionInfo> findIntersections(
      @Nonnull
      LayoutGraph graph, @Nonnull
      IntersectionItemTypes itemsToCheck, @Nullable
      Iterable<Object> affectedItems) {
    // Filled by collectItems with only the selected items. It is empty when no element of the
    // requested types exists or none of them is in affectedItems, and then an empty list is
    // returned.
    YList affected = new YList();
    YList items = collectItems(graph, (byte) itemsToCheck.value(), affected, affectedItems);
    if (affected.size()==0) {
      return new ArrayList<IntersectionInfo>();
    }
    // Maps each edge to the list of edge-edge intersections found for it. It must live until
    // pruning is done, which is why it is disposed only just before returning.
    IEdgeMap edgeStorage = graph.createEdgeMap();
    ArrayList intersections = new ArrayList(30);
    // Receives only the edge pairs whose segments overlap; pruning runs only when at least one
    // such pair was found.
    ArrayList edgeIntersections = new ArrayList();
    IntersectionChecker checker = new IntersectionChecker(
            intersections, edgeIntersections, edgeStorage);

    // a single item of interest is checked directly against all other items
    if (affected.size()==1) {
      checkAgainstAll((IPlaneObject) affected.first(), items, checker);
    } else {
      // Hands candidate pairs from all collected items to the checker's checkIntersection.
      IntersectionAlgorithm.intersect(items, checker);
    }

    if (edgeIntersections.size() > 0) {
      pruneIntersections(intersections, edgeIntersections, edgeStorage);
    }
    graph.disposeEdgeMap(edgeStorage);
    return IterableExtensions.toList(IterableExtensions.cast(intersections));
  }

  /**
   * Pairs the one selected item with every other item whose axis-aligned bounding box meets its
   * own. Identity is compared so the item is never paired with itself.
   */
  private static void checkAgainstAll(IPlaneObject selected, YList objects,
                                      IntersectionChecker checker) {
    YRectangle rect = selected.getBoundingBox();

    for (ListCell cell = objects.firstCell(); cell!=null; cell = cell.succ()) {
      IPlaneObject object = (IPlaneObject) cell.getInfo();
      if (object!=selected && YRectangle.intersects(rect, object.getBoundingBox())) {
        checker.checkIntersection(selected, object);
      }
    }
  }

  /**
   * Builds the item list for all requested element types. Each selected item also goes into
   * affected. Node items are added before edge items, in cursor order.
   */
  private static YList collectItems(LayoutGraph lg, byte index, YList affected,
                                    Iterable<Object> affectedItems)
  {
    SimpleSet affectedElements = affectedItems != null ? new SimpleSet(affectedItems) : null;

    // Each flag tests whether one item type's bit is set in the mask passed as index.
    boolean addNode = (index & (byte) IntersectionItemTypes.NODE.value()) != 0;
    boolean addNodeLabel = (index & (byte) IntersectionItemTypes.NODE_LABEL.value()) != 0;
    boolean addEdge = (index & (byte) IntersectionItemTypes.EDGE.value()) != 0;
    boolean addEdgeLabel = (index & (byte) IntersectionItemTypes.EDGE_LABEL.value()) != 0;
    // If these providers exist, label geometry comes only from them. A provider value of null then
    // means that no labels are collected for that element, even if the graph has label layouts for
    // it.
    IDataProvider nlay = lg.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
    IDataProvider elay = lg.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    YList objects = new YList();

    if (addNode || addNodeLabel) {
      final INodeCursor cursor = lg.getNodeCursor();
      while (cursor.ok()) {
        Node node = cursor.node();
        INodeLayout layout = lg.getNodeLayout(node);

        double x = layout.getX(), y = layout.getY();
        double h = layout.getHeight(), w = layout.getWidth();
        // Node box grown by EPSILON on every side. For example, x=10, y=20, w=30, h=40 gives the
        // box (9.999, 19.999, 30.002, 40.002).
        YRectangle box = new YRectangle(x - EPSILON, y - EPSILON, w + 2 * EPSILON, h + 2 * EPSILON);

        if (addNode) {
          boolean selected = affectedElements == null || affectedElements.contains(node);
          NodeItem item = new NodeItem(node, box, selected);
          objects.add(item);
          if (selected) {
            affected.add(item);
          }
        }
        if (addNodeLabel) {
          // labels come either from the provided layout data or from the graph's label layouts
          Object value = null;
          boolean fromLayout = true;
          if (nlay != null) {
            value = nlay.get(node);
            fromLayout = false;
          }
          if (fromLayout) {
            for (INodeLabelLayout labelLayout : lg.getLabelLayout(node)) {
              YDimension size = labelLayout.getOrientedBox().getSize();
              YOrientedRectangle bounds = labelLayout.getLabelModel().getLabelPlacement(size,
                      lg.getNodeLayout(node),
                      labelLayout.getModelParameter());

              YOrientedRectangle rect = enlargeRectangle(bounds);

              // The enlarged rect is used for collision tests, while the handle keeps the
              // unenlarged bounds.
              boolean selected = affectedElements == null || affectedElements.contains(labelLayout);

              LabelItem item = new LabelItem(new LabelHandle(labelLayout, bounds), rect, selected);

              objects.add(item);
              if (selected) {
                affected.add(item);
              }
            }
          } else if (value != null) {
            for (LabelLayoutData data : (LabelLayoutData[]) value) {
              // move the stored bounds to the center of the node
              YOrientedRectangle bounds = data.getBounds().getMovedInstance(
                      box.getX() + box.getWidth() * 0.5, box.getY() + box.getHeight() * 0.5);

              YOrientedRectangle rect = enlargeRectangle(bounds);

              boolean selected = affectedElements == null || affectedElements.contains(data);

              LabelItem item = new LabelItem(new LabelHandle(data, bounds), rect, selected);

              objects.add(item);
              if (selected) {
                affected.add(item);
              }
            }
          }
        }
        cursor.next();
      }
    }
    if (addEdge || addEdgeLabel) {
      final IEdgeCursor cursor = lg.getEdgeCursor();
      while (cursor.ok()) {
        Edge edge = cursor.edge();

        if (addEdge) {
          // we need a straight line path (maybe simplify a polybend bent edge)
          YPointPath path = simplifyPath(lg.getPathList(edge));
          int pos = 0;
          // pos is the zero-based index of the segment along the simplified path. The adjacency
          // checks in edgePairIntersection and pruneAtSharedPoint compare these indices.
          for (ILineSegmentCursor seg = path.lineSegments(); seg.ok(); seg.next(), pos++) {
            LineSegment line = seg.lineSegment();
            // Selection is per edge, so every segment of a selected edge is selected.
            boolean selected = affectedElements == null || affectedElements.contains(edge);
            EdgeItem item = new EdgeItem(edge, line, pos, selected);
            objects.add(item);
            if (selected) {
              affected.add(item);
            }
          }
        }

        if (addEdgeLabel) {
          // labels come either from the provided layout data or from the graph's label layouts
          Object value = null;
          boolean fromLayout = true;
          if (elay != null) {
            value = elay.get(edge);
            fromLayout = false;
          }

          if (fromLayout) {
            for (IEdgeLabelLayout labelLayout : lg.getLabelLayout(edge)) {
              YDimension size = labelLayout.getOrientedBox().getSize();

              // place the label according to its model
              YOrientedRectangle bounds = labelLayout.getLabelModel().getLabelPlacement(size,
                      lg.getEdgeLayout(edge),
                      lg.getNodeLayout(edge.source()),
                      lg.getNodeLayout(edge.target()),
                      labelLayout.getModelParameter());

              YOrientedRectangle rect = enlargeRectangle(bounds);
              boolean selected = affectedElements == null || affectedElements.contains(labelLayout);

              LabelItem item = new LabelItem(new LabelHandle(labelLayout, bounds), rect, selected);
              objects.add(item);
              if (selected) {
                affected.add(item);
              }
            }
          } else if (value != null) {
            for (LabelLayoutData data : (LabelLayoutData[]) value) {
              // use the stored layout data instead
              YOrientedRectangle bounds = new YOrientedRectangle(data.getBounds());

              YOrientedRectangle rect = enlargeRectangle(bounds);
              boolean selected = affectedElements == null || affectedElements.contains(data);

              LabelItem item = new LabelItem(new LabelHandle(data, bounds), rect, selected);
              objects.add(item);
              if (selected) {
                affected.add(item);
              }
            }
          }
        }
        cursor.next();
      }
    }

    return objects;
  }

  /**
   * Simplifies the given path such that no line has a redundant midpoint.
   */
  private static YPointPath simplifyPath(YList path) {
    YPoint p0;
    YPoint p1;
    YPoint p2;

    ListCell cell = path.firstCell();
    p0 = (YPoint) cell.getInfo();
    // middle always refers to the cell of p1, so the cell removed is the one holding the redundant
    // point.
    ListCell middle = cell.succ();
    p1 = (YPoint) middle.getInfo();
    cell = middle.succ();
    while (cell!=null) {
      p2 = (YPoint) cell.getInfo();
      ListCell tmp = cell.succ();
      if (isRedundantPoint(p0, p1, p2)) {
        path.removeCell(middle);
      } else {
        p0 = p1;
      }
      middle = cell;
      p1 = p2;
      cell = tmp;
    }

    return new YPointPath(path);
  }

  /**
   * Checks whether the midpoint is on the straight line between
   * p0 and p2 and lies between them.
   */
  private static boolean isRedundantPoint(YPoint p0, YPoint p1, YPoint p2) {
    return Geom.collinear(p0, p1, p2) && isMonotone(p0, p1, p2);
  }

  /**
   * True when neither coordinate turns back at p1. For example, (0,0),(5,0),(10,0) passes, while
   * (0,0),(10,0),(5,0) fails on x because the path reverses.
   */
  private static boolean isMonotone(YPoint p0, YPoint p1, YPoint p2) {
    return (p0.x > p1.x) == (p1.x > p2.x) &&
            (p0.y > p1.y) == (p1.y > p2.y);
  }

  /**
   * Removes the superfluous reported intersections between consecutive edges.
   */
  private static void pruneIntersections(ArrayList intersections, ArrayList edgeIntersections, IEdgeMap edgeLists) {
    YPoint sharedPoint;
    Edge edge1;
    Edge edge2;
    ArrayList list1;
    ArrayList list2;
    List points;

    SimpleSet pruned = new SimpleSet(edgeIntersections.size());

    for (int i = 0; i < edgeIntersections.size(); i++) {
      IntersectionInfo info = (IntersectionInfo) edgeIntersections.get(i);
      sharedPoint = null;

      points = info.getIntersectionPoints();
      if (points.size() < 2) {
        sharedPoint = (YPoint) points.get(0);
        pruned.add(info);
      }

      edge1 = (Edge) info.getItem1();
      edge2 = (Edge) info.getItem2();
      list1 = (ArrayList) edgeLists.get(edge1);
      list2 = (ArrayList) edgeLists.get(edge2);

      // Both edges' lists are scanned, because another intersection at the same point may be
      // recorded for only one of the two edges.
      pruneAtSharedPoint(info, edge1, edge2, intersections, sharedPoint, list1, pruned);
      pruneAtSharedPoint(info, edge1, edge2, intersections, sharedPoint, list2, pruned);
    }
  }

  /**
   * Removes the superfluous reported intersections between consecutive edges.
   */
  private static void pruneAtSharedPoint(IntersectionInfo intersectInfo, Edge edge1, Edge edge2,
                                         ArrayList intersections, YPoint sharedPoint,
                                         ArrayList intersectionLists, SimpleSet pruned) {
    List points;
    IntersectionInfo info;
    for (int i = 0; i < intersectionLists.size(); i++) {
      info = (IntersectionInfo) intersectionLists.get(i);
      points = info.getIntersectionPoints();
      if (points.size() < 2) {
        if (sharedPoint != null) {
          // if we've got points, which are shared by three edges,
          // eliminate all except the reported initial intersection
          if (!pruned.contains(info) && sharedPoint.equals(points.get(0))) {
            intersections.remove(info);
            pruned.add(info);
          }
          continue;
        }
        Edge ie1 = (Edge) info.getItem1();
        Edge ie2 = (Edge) info.getItem2();

        // if they are shared, we eliminate the intersection at their end points (if they are
        // adjacent edges)
        if ((ie1.equals(edge1) && ie2.equals(edge2)) || (ie1.equals(edge2) && ie2.equals(edge1))) {
          // i3 and i4 are lined up so that i3 is always edge1's segment index and i4 is edge2's.
          // For example, overlap indices (2,0) and another report at (3,0) give |2-3| = 1, so that
          // report is tested.
          int i1 = intersectInfo.firstSegmentIndex;
          int i2 = intersectInfo.secondSegmentIndex;
          int i3 = ie1.equals(edge1) ? info.firstSegmentIndex : info.secondSegmentIndex;
          int i4 = ie1.equals(edge1) ? info.secondSegmentIndex : info.firstSegmentIndex;

          if (Math.abs(i1 - i3) == 1 || Math.abs(i2 - i4) == 1) {
            YPoint point = (YPoint) points.get(0);
            if (intersectInfo.secondSegment.contains(point) || intersectInfo.firstSegment.contains(point)) {
              intersections.remove(info);
            }
          }
        }
      }
    }
  }

  /**
   * Creates a copy of the original rectangle and enlarges the copy by {@link #EPSILON}
   * on each side while keeping its center.
   */
  private static YOrientedRectangle enlargeRectangle(YOrientedRectangle rSource) {
    YOrientedRectangle result = new YOrientedRectangle(rSource);
    YPoint center = result.getCenter();
    result.setSize(rSource.getWidth() + 2 * EPSILON, rSource.getHeight() + 2 * EPSILON);
    result.setCenter(center);
    return result;
  }

  /**
   * Returns the proper crossing point, or else an endpoint of one segment that lies on the other,
   * which covers touching and collinear overlap. It returns null when the segments have no common
   * point.
   */
  static final YPoint getIntersectionPoint(LineSegment l1, LineSegment l2) {
    YPoint p = LineSegment.getIntersection(l1, l2);
    if (p==null) {
      p = findContainedEndPoint(l1, l2);
      if (p==null) {
        p = findContainedEndPoint(l2, l1);
      }
    }
    return p;
  }

  /**
   * Checks l2's first endpoint, then its second, against l1.
   */
  private static YPoint findContainedEndPoint(LineSegment l1, LineSegment l2) {
    YPoint p = l2.getFirstEndPoint();
    if (l1.contains(p)) {
      return p;
    }

    p = l2.getSecondEndPoint();
    return l1.contains(p) ? p : null;
  }


  /**
   * Classifies each pair and adds a matching IntersectionInfo to results. Edge-edge results are
   * also indexed per edge in edgeLists, and overlapping ones are added to edgePairs for the later
   * pruning step.
   */
  private static class IntersectionChecker implements IntersectionAlgorithm.IIntersectionHandler {
    private static final int NODE_TYPE = 0;
    private static final int EDGE_TYPE = 1;
    private static final int LABEL_TYPE = 2;

    private final ArrayList results;
    private final ArrayList edgePairs;
    private final IEdgeMap edgeLists;

    IntersectionChecker(ArrayList _results, ArrayList _edgePairs, IEdgeMap _edgeLists) {
      results = _results;
      edgePairs = _edgePairs;
      edgeLists = _edgeLists;
    }

    @Override
    public void checkIntersection(Object o1, Object o2) {
      // This is how affectedItems narrows the search: pairs made only of unselected items are
      // never reported.
      if (!((SelectableItem) o1).isSelected() && !((SelectableItem) o2).isSelected()) {
        return;
      }

      byte type1 = typeOf(o1);
      byte type2 = typeOf(o2);

      IntersectionInfo ii = null;

      if (type1==NODE_TYPE && type2==NODE_TYPE) {
        ii = nodePairIntersection(o1, o2);
      } else if (type1==EDGE_TYPE && type2==EDGE_TYPE) {
        ii = edgePairIntersection(o1, o2);
      } else if (type1==LABEL_TYPE && type2==LABEL_TYPE) {
        ii = labelPairIntersection(o1, o2);
      } else if ((type1==NODE_TYPE && type2==EDGE_TYPE) || (type1==EDGE_TYPE && type2==NODE_TYPE)) {
        ii = nodeEdgeIntersection(o1, o2);
      } else if ((type1==NODE_TYPE && type2==LABEL_TYPE) || (type1==LABEL_TYPE && type2==NODE_TYPE)) {
        ii = nodeLabelIntersection(o1, o2);
      } else if ((type1==EDGE_TYPE && type2==LABEL_TYPE) || (type1==LABEL_TYPE && type2==EDGE_TYPE)) {
        ii = edgeLabelIntersection(o1, o2);
      }

      if (ii!=null) {
        results.add(ii);
      }
    }

    private byte typeOf(Object o) {
      if (o instanceof NodeItem) {
        return NODE_TYPE;
      }
      if (o instanceof EdgeItem) {
        return EDGE_TYPE;
      }
      if (o instanceof LabelItem) {
        return LABEL_TYPE;
      }

      // Thrown for any object that is not one of the three item classes built by collectItems.
      throw new IllegalStateException("Unknown plane object!");
    }

    /**
     * Reports the pair without any further geometric test, so the geometric test is whatever came
     * before the call. In checkAgainstAll, that is the overlap of the enlarged bounding boxes.
     */
    private IntersectionInfo nodePairIntersection(Object o1, Object o2) {
      Node n1 = ((NodeItem) o1).getNode();
      Node n2 = ((NodeItem) o2).getNode();
      return new IntersectionInfo((byte) 0, n1, n2);
    }

    private IntersectionInfo edgePairIntersection(Object o1, Object o2) {
      EdgeItem ei1 = (EdgeItem) o1;
      EdgeItem ei2 = (EdgeItem) o2;

      LineSegment l1 = ei1.getSegment();
      LineSegment l2 = ei2.getSegment();

      Edge e1 = ei1.getEdge();
      Edge e2 = ei2.getEdge();

      int i1 = ei1.index;
      int i2 = ei2.index;

      YPoint p = getIntersectionPoint(l1, l2);
      if (p==null) {
        // NO CROSSING, NO COMMON POINTS!
        return null;
      }

      YPoint p1i = l1.getFirstEndPoint();
      YPoint p2i = l1.getSecondEndPoint();
      YPoint p1j = l2.getFirstEndPoint();
      YPoint p2j = l2.getSecondEndPoint();

      // Segments of the same edge are reported unless they are neighbours that meet only at their
      // shared bend point.
      if (e1.equals(e2)) {
        if (Math.abs(i1 - i2) == 1) {
          // Consecutive line segments from a polyline path
          // that only meet at their common bend point.
          if ((p2i.equals(p1j) && p2i.equals(p)) || (p2j.equals(p1i) && p2j.equals(p))) {
            return null;
          }
        }
      } else if (segmentsOverlap(l1, l2)) {
        IntersectionInfo ii = createEdgeIntersection(l1, l2, e1, e2, i1, i2);
        edgePairs.add(ii);
        return ii;
      } else if ((i1 > 0 && p.equals(p1i)) || (i2 > 0 && p.equals(p1j))) {
        // NOT AN INTERSECTION (they only touch at a bend point)!
        return null;
      }

      return createEdgeIntersection(l1, l2, e1, e2, i1, i2);
    }

    private boolean segmentsOverlap(LineSegment l1, LineSegment l2) {
      // Equal slopes are needed but not enough: parallel segments on different lines fail all of
      // the endpoint tests below.
      if (l1.getSlope() != l2.getSlope()) {
        return false;
      }

      YPoint p1i = l1.getFirstEndPoint();
      YPoint p2i = l1.getSecondEndPoint();
      YPoint p1j = l2.getFirstEndPoint();
      YPoint p2j = l2.getSecondEndPoint();

      if ((p1i.equals(p1j) && p2i.equals(p2j)) ||
              (p1i.equals(p2j) && p2i.equals(p1j)) ||
              l1.contains(p1j) || l1.contains(p2j) ||
              l2.contains(p1i) || l2.contains(p2i)
              ) {

        // THEY CERTAINLY DO OVERLAP!
        return true;
      }
      return false;
    }

    private IntersectionInfo createEdgeIntersection(LineSegment l1, LineSegment l2, Edge e1,
                                                    Edge e2, int i1, int i2) {
      // Registers the result in both edges' lists. When e1 and e2 are the same edge, the one list
      // receives the info twice.
      IntersectionInfo ii = new IntersectionInfo((byte) 1, e1, e2, l1, l2, i1, i2);

      ArrayList list1 = (ArrayList) edgeLists.get(e1);
      ArrayList list2;
      if (list1==null) {
        list1 = new ArrayList();
        edgeLists.set(e1, list1);
      }
      list2 = (ArrayList) edgeLists.get(e2);
      if (list2==null) {
        list2 = new ArrayList();
        edgeLists.set(e2, list2);
      }
      list1.add(ii);
      list2.add(ii);
      return ii;
    }

    private IntersectionInfo labelPairIntersection(Object o1, Object o2) {
      LabelItem li1 = (LabelItem) o1;
      LabelItem li2 = (LabelItem) o2;
      // Tests the enlarged boxes with an EPSILON tolerance, so labels that only touch are
      // reported.
      if (YOrientedRectangle.intersects(li1.getBox(), li2.getBox(), EPSILON)) {
        LabelHandle ido = li1.getHandle();
        LabelHandle idn = li2.getHandle();
        return new IntersectionInfo((byte) 2, ido, idn);
      }
      return null;
    }

    private IntersectionInfo nodeEdgeIntersection(Object o1, Object o2) {
      // Items are sorted by class, so the result does not depend on the order of the pair.
      NodeItem ni = (NodeItem) (o1 instanceof NodeItem ? o1 : o2);
      EdgeItem ei = (EdgeItem) (o1 instanceof NodeItem ? o2 : o1);

      YRectangle rect = ni.getBoundingBox();
      LineSegment line = ei.getSegment();

      if (line.intersects(rect)) {
        Node node = ni.getNode();
        Edge edge = ei.getEdge();

        // The segment that was hit is stored, so a bent edge yields one result for each of its
        // segments that meets the node.
        return new IntersectionInfo((byte) 3, node, edge, line);
      }

      return null;
    }

    private IntersectionInfo nodeLabelIntersection(Object o1, Object o2) {
      NodeItem ni = (NodeItem) (o1 instanceof NodeItem ? o1 : o2);
      LabelItem li = (LabelItem) (o1 instanceof NodeItem ? o2 : o1);

      YRectangle rect = ni.getBoundingBox();
      if (YOrientedRectangle.intersects(li.getBox(), rect, EPSILON)) {
        LabelHandle id = li.getHandle();
        return new IntersectionInfo((byte) 4, ni.getNode(), id);
      }

      return null;
    }

    private IntersectionInfo edgeLabelIntersection(Object o1, Object o2) {
      EdgeItem ei = (EdgeItem) (o1 instanceof EdgeItem ? o1 : o2);
      LabelItem li = (LabelItem) (o1 instanceof EdgeItem ? o2 : o1);

      LineSegment segment = ei.getSegment();
      if (YOrientedRectangle.intersects(li.getBox(), segment, EPSILON)) {
        Edge edge = ei.getEdge();
        LabelHandle id = li.getHandle();

        return new IntersectionInfo((byte) 5, edge, id, segment);
      }

      return null;
    }
  }

  /**
   * One straight segment of an edge path, with its zero-based index along the simplified path.
   */
  private static class EdgeItem implements SelectableItem {
    private final Edge edge;
    private final LineSegment segment;
    final int index;
    private final YRectangle boundingBox;
    private final boolean selected;

    EdgeItem(Edge edge, LineSegment ls, int index, boolean selected) {
      this.edge = edge;
      segment = ls;
      this.index = index;
      boundingBox = computeBounds(ls);
      this.selected = selected;
    }

    Edge getEdge() {
      return edge;
    }

    LineSegment getSegment() {
      return segment;
    }

    @Override
    public YRectangle getBoundingBox() {
      return boundingBox;
    }

    /**
     * Axis-aligned box around the segment. For example, (10,5)-(2,9) gives x=2, y=5, width=8,
     * height=4; a horizontal segment gets height 0.
     */
    private static YRectangle computeBounds(LineSegment l) {
      YPoint p1 = l.getFirstEndPoint();
      YPoint p2 = l.getSecondEndPoint();
      double minX = Math.min(p1.x, p2.x);
      double maxX = Math.max(p1.x, p2.x);
      double minY = Math.min(p1.y, p2.y);
      double maxY = Math.max(p1.y, p2.y);

      return new YRectangle(minX, minY, maxX - minX, maxY - minY);
    }

    @Override
    public boolean isSelected() {
      return selected;
    }
  }

  /**
   * Container for a label's layout, given either as {@link ILabelLayout} or as
   * {@link LabelLayoutData}, together with its box.
   */
  static final class LabelHandle {

    private ILabelLayout layout;
    private LabelLayoutData data;
    private final YOrientedRectangle box;

    LabelHandle(ILabelLayout layout, YOrientedRectangle box) {
      this.layout = layout;
      this.box = box;
    }

    LabelHandle(LabelLayoutData ld, YOrientedRectangle box) {
      this.data = ld;
      this.box = box;
    }

    public final YOrientedRectangle getBox() {
      return box;
    }

    /**
     * Returns whichever source the handle was built from. This is the label object placed in the
     * IntersectionInfo through the handle.
     */
    public final Object getOwner() {
      return layout != null ? layout : data;
    }
  }

  /**
   * Carries the EPSILON-enlarged box used for the tests, while the handle keeps the unenlarged
   * one.
   */
  private static class LabelItem implements SelectableItem {
    private final LabelHandle handle;
    private final YOrientedRectangle box;
    private final boolean selected;

    LabelItem(LabelHandle handle, YOrientedRectangle _box, boolean selected) {
      this.handle = handle;
      this.box = _box;
      this.selected = selected;
    }

    LabelHandle getHandle() {
      return handle;
    }

    YOrientedRectangle getBox() {
      return box;
    }

    @Override
    public YRectangle getBoundingBox() {
      // The axis-aligned box around the rotated rectangle, used for the bounding-box prefilter in
      // checkAgainstAll.
      return box.getBoundingBox();
    }

    @Override
    public boolean isSelected() {
      return selected;
    }
  }

  /**
   * Common type of all collected items. isSelected is the flag the checker reads to skip pairs in
   * which neither side is selected.
   */
  private interface SelectableItem extends IPlaneObject {
    boolean isSelected();
  }

  private static class NodeItem implements SelectableItem {
    private final Node node;
    /**
     * Already enlarged by EPSILON in collectItems; node tests use this box as given.
     */
    private final YRectangle boundingBox;
    private final boolean selected;

    NodeItem(Node node, YRectangle boundingBox, boolean selected) {
      this.node = node;
      this.boundingBox = boundingBox;
      this.selected = selected;
    }

    @Override
    public YRectangle getBoundingBox() {
      return boundingBox;
    }

    Node getNode() {
      return node;
    }

    @Override
    public boolean isSelected() {
      return selected;
    }
  }
}
