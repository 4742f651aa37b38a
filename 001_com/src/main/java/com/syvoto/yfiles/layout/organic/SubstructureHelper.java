/*
 * Simplifies a graph for organic layout: cycles, stars, chains and groups of parallel nodes are
 * found, laid out on their own and replaced by a proxy node (for parallel groups, an auxiliary
 * edge) while the rest is arranged. FilterManager builds one filter per enabled style and overlays
 * data providers for affected nodes, parent ids, edge direction and port group ids. Each filter
 * then creates Substructure objects whose apply2 redirects boundary edges, lays out the members
 * and hides them. Callers run applyFilters, then the two overlap-removal hooks, then restoreGraph,
 * which restores filters in reverse and reinstates the original providers.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.ComponentArrangementStyles;
import com.syvoto.yfiles.layout.ComponentLayout;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.GraphTransformer;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.OperationType;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.circular.SingleCycleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Provides helper methods and classes.
 * 
 */
class SubstructureHelper
{
  // fallback for zero length vectors
  static private final YVector UP_VECTOR = new YVector(0.0, -1.0);

  /**
   * Answer a vector having 0 in origin and p in end if it is not 0 itself. If p==0, it answers a
   * unit vector pointing upwards.
   */
  static final YVector vectorFromOrigin(YPoint p)
  {
    // A point exactly at the origin yields the shared UP_VECTOR instead of a zero-length vector,
    // so callers that measure angles between vectors always get a direction; any other point
    // builds a new vector from p.
    return (p.getX() == 0.0) && (p.getY() == 0.0) ? UP_VECTOR : new YVector(p, (YPoint)null);
  }

  /**
   * Answer a vector having p0 in origin and p1 is end if it is not 0 itself. If p1==p0, it answers
   * a unit vector pointing upwards.
   */
  static final YVector vectorBetween(YPoint p0, YPoint p1)
  {
    // Only exact coordinate equality triggers the fallback; two points a tiny distance apart still
    // give a new, very short vector.
    return (p0.getX() == p1.getX()) && (p0.getY() == p1.getY()) ? UP_VECTOR : new YVector(p0, p1);
  }

  /**
   * Returns a copy of the specified nodes and the connecting edges.
   */
  private static DefaultLayoutGraph copyNodes(NodeList nodes, LayoutGraph graph, INodeMap nodeMap)
  {
    // The copy holds only node sizes, locations and connecting edges; edge paths and data
    // providers are not copied, so an algorithm run on it sees a bare subgraph.
    DefaultLayoutGraph copy = new DefaultLayoutGraph();
    YDimension size;
    // The first pass creates every copy node and fills nodeMap, so the second pass can look up
    // both ends of each edge.
    for (INodeCursor cursor = nodes.nodes(); cursor.ok(); cursor.next())
    {
      Node node = cursor.node();
      size = graph.getSize(node);
      Node newNode = copy.createNode();
      copy.setSize(newNode, size);
      copy.setLocation(newNode, graph.getLocation(node));
      nodeMap.set(node, newNode);
    }
    for (INodeCursor cursor = nodes.nodes(); cursor.ok(); cursor.next())
    {
      Node node = cursor.node();
      Node newNode = (Node)nodeMap.get(node);

      // Walking out-edges copies each internal edge once, from its source; an edge whose target is
      // not in the list finds no entry in nodeMap and is skipped, so boundary edges never enter
      // the copy.
      for (IEdgeCursor outEdges = node.getOutEdgeCursor((Edge)null); outEdges.ok(); outEdges
          .next())
      {
        Node target = (Node)nodeMap.get(outEdges.edge().target());
        if (target != null)
        {
          copy.createEdge(newNode, target);
        }
      }
    }
    return copy;
  }

  /**
   * Applies the specified layout to the specified nodes and connecting edges.
   */
  static final void applyLayoutToNodes(LayoutGraph graph, NodeList nodes, ILayoutAlgorithm algorithm)
  {
    // The algorithm runs on a copy so it cannot touch the rest of the graph; only node centers are
    // written back, so edge paths in the original keep what they had and callers reset them where
    // needed.
    INodeMap nodeMap = Maps.createHashedNodeMap();
    DefaultLayoutGraph copy = copyNodes(nodes, graph, nodeMap);
    algorithm.applyLayout(copy);
    for (INodeCursor cursor = nodes.nodes(); cursor.ok(); cursor.next())
    {
      Node node = cursor.node();
      graph.setCenter(node, copy.getCenter((Node)nodeMap.get(node)));
    }
  }

  /**
   * Arranges the specified nodes in a line along the x-axis. The y-center value will be set to half
   * of the maximum diagonal of the nodes. The x-center values will be filled from left to right
   * starting at zero.
   * 
   * @return the height of the row, i.e. the maximum diagonal of the nodes
   */
  static final double arrangeInRow(LayoutGraph graph, NodeList nodes, double minDistance)
  {
    // maxDiagonal tracks half of the largest diagonal, not the full diagonal; the return value
    // doubles it.
    double maxDiagonal = 0.0;
    double currentX = 0.0;
    for (INodeCursor cursor = nodes.nodes(); cursor.ok(); cursor.next())
    {
      Node node = cursor.node();
      // use diagonal due to subsequent rotations
      double w = 0.5 * getDiagonal(graph, node);
      maxDiagonal = Math.max(maxDiagonal, w);
      // Each node advances currentX by half its diagonal before its center is set and by half plus
      // minDistance after. Example: diagonals 10 and 20 with minDistance 5 put centers at x = 5
      // and x = 25, and currentX ends at 40.
      currentX += w;
      graph.setCenter(node, currentX, 0.0);
      currentX += w + minDistance;
    }
    // The second pass moves every center down to the largest half-diagonal (10 in the example), so
    // the largest node's top touches y = 0 and the returned height is 20.
    for (INodeCursor cursor = nodes.nodes(); cursor.ok(); cursor.next())
    {
      Node node = cursor.node();
      graph.setCenter(node, graph.getCenterX(node), maxDiagonal);
    }
    return maxDiagonal * 2.0;
  }

  /**
   * Arranges the specified nodes on a grid. The number of columns will be the ceiling of the square
   * root of the node count. The number of rows will be the node count divided by the column count,
   * rounded up. Rows are filled alternately from left to right and from right to left. The node
   * locations will represent the center values of the node boxes.
   */
  static final void arrangeInGrid(LayoutGraph graph, NodeList nodes, double distance)
  {
    // Example: 10 nodes give cc = ceil(sqrt(10)) = 4 columns and rc = ceil(10 / 4) = 3 rows, the
    // last row holding 2 nodes.
    int cc = (int)Math.ceil(Math.sqrt(nodes.size()));
    int rc = (int)(Math.ceil((double)nodes.size() / cc));
    double[] heights = new double[rc];
    INodeCursor nc = nodes.nodes();
    // An index map sized by the whole graph's node count caches each diagonal, so the second pass
    // reads it instead of recomputing it.
    INodeMap diagonalMap = Maps.createIndexNodeMap(new double[graph.nodeCount()]);
    // First pass: the cursor walks the nodes in list order, row by row, and stores each row's
    // largest diagonal as that row's height.
    for (int r = 0; r < rc; ++r)
    {
      double maxh = 0;
      for (int c = 0; c < cc && nc.ok(); ++c)
      {
        double d = getDiagonal(graph, nc.node());
        diagonalMap.setDouble(nc.node(), d);
        maxh = Math.max(maxh, d);
        nc.next();
      }
      heights[r] = maxh;
    }

    // The second pass restarts the same cursor, so nodes land in exactly the rows measured above.
    nc.toFirst();
    double cx = diagonalMap.getDouble(nc.node()) * 0.5; // use diagonal of box for minimum distance
                                                        // calculation - box will later be rotated
    double cy = 0.0;
    double w = 0.0;
    boolean forward = true;
    // Rows alternate direction without resetting cx, so the first node of a new row sits directly
    // below the last node of the previous one and consecutive list nodes stay next to each other
    // in snake order.
    for (int r = 0; r < rc; ++r)
    {
      // cy moves to the middle of the current row here and past the rest of the row plus distance
      // at the end of the loop.
      cy += heights[r] * 0.5;
      double previousW = 0.0;
      for (int c = 0; c < cc && nc.ok(); ++c)
      {
        Node n = nc.node();
        w = diagonalMap.getDouble(n);
        if (forward)
        {
          // The center-to-center step is half the previous diagonal, plus the spacing, plus half
          // the current diagonal; diagonals 10 and 14 with distance 5 step by 5 + 5 + 7 = 17.
          if (c > 0)
          {
            cx += 0.5 * previousW + distance + 0.5 * w;
          }
          graph.setCenter(n, cx, cy);
        }
        else
        {
          if (c > 0)
          {
            cx -= 0.5 * previousW + distance + 0.5 * w;
          }
          graph.setCenter(n, cx, cy);
        }
        previousW = w;
        nc.next();
      }
      cy += heights[r] * 0.5 + distance;
      forward = !forward;
    }
  }

  /**
   * Computes the extent of the intersection of the specified line segment and rectangle. This
   * method assumes the line segment to be parallel to one of the rectangle sides.
   */
  static final YDimension segmentOverlap(LineSegment line, Rectangle2D rect)
  {
    // Each axis is clamped separately: the segment's range is intersected with the rectangle's
    // range and a negative result becomes 0. Example: a segment from (10, 20) to (50, 20) against
    // a rectangle spanning x 0..30 and y 0..40 gives width 20 and height 0.
    double xmin = Math.min(line.getFirstEndPoint().getX(), line.getSecondEndPoint().getX());
    double xmax = Math.max(line.getFirstEndPoint().getX(), line.getSecondEndPoint().getX());
    xmin = Math.max(xmin, rect.getX());
    xmax = Math.min(xmax, rect.getX() + rect.getWidth());

    double ymin = Math.min(line.getFirstEndPoint().getY(), line.getSecondEndPoint().getY());
    double ymax = Math.max(line.getFirstEndPoint().getY(), line.getSecondEndPoint().getY());
    ymin = Math.max(ymin, rect.getY());
    ymax = Math.min(ymax, rect.getY() + rect.getHeight());
    return new YDimension(Math.max(0.0, xmax - xmin), Math.max(0.0, ymax - ymin));
  }

  /**
   * Answer a distance value suitable between nodes and edges as well as between two nodes.
   */
  static final double getNodeDistance(OrganicLayout organicLayout)
  {
    // Taking the larger value lets one spacing serve both node-to-node and node-to-edge gaps;
    // values 10 and 25 give 25.
    return Math.max(organicLayout.getPreferredMinimumNodeToEdgeDistance(), organicLayout
        .getMinimumNodeDistance());
  }

  /**
   * Returns the diagonal length of the specified node.
   */
  static final double getDiagonal(LayoutGraph graph, Node node)
  {
    // The diagonal serves as the node's extent in any orientation, since it does not change when
    // the node is rotated; a 30 by 40 node gives 50.
    YDimension size = graph.getSize(node);
    double w = size.getWidth();
    double h = size.getHeight();
    return Math.sqrt(w * w + h * h);
  }

  /**
   * Returns the maximum of the layout's preferred edge length and the preferred lengths of the edges
   * at the specified nodes.
   */
  static final double getPreferredEdgeLength(OrganicLayout layout, LayoutGraph graph,
      NodeList nodes, boolean outgoingOnly)
  {
    // The layout-wide value is the floor; individual edge values can only raise it.
    double maxLength = layout.getPreferredEdgeLength();
    IDataProvider edgeLengths = graph.getDataProvider(OrganicLayout.PREFERRED_EDGE_LENGTH_DPKEY);
    if (edgeLengths != null)
    {
      // if specified, only edges between the given nodes are considered
      HashSet outEdges = outgoingOnly ? new HashSet(nodes) : null;

      // With outgoingOnly set, an edge counts only when its other end is also among the nodes, so
      // boundary edges are ignored; otherwise every edge at the nodes counts. Edges inside the set
      // are visited from both ends, which does not change a maximum.
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
        {
          Edge edge = ec.edge();
          // A null value means no preferred length is stored for the edge, so getDouble is
          // consulted only for edges that have one.
          if (edgeLengths.get(edge) != null && (!outgoingOnly || outEdges.contains(edge.opposite(node))))
          {
            maxLength = Math.max(maxLength, edgeLengths.getDouble(edge));
          }
        }
      }
    }
    return maxLength;
  }

  /**
   * A substructure that is laid out separately and replaced by a proxy node while the rest of the
   * graph is laid out. Afterwards it is placed at the location of its proxy node again.
   */
  abstract static class Substructure
  {
    /**
     * Holds the nodes of this directed sub graph.
     */
    protected final NodeList nodes;

    /**
     * Holds the edges leaving the subgraph.
     */
    protected EdgeList boundaryEdges;

    /**
     * Holds a proxy node, which will occupy a rectangle as large as the subgraph.
     */
    protected Node proxyNode;

    /**
     * Holds a mapping between edges and the proxy nodes used as their bend points on restore.
     */
    protected IEdgeMap edgeProxies;

    /**
     * Holds a mapping between boundary edges and their original end node inside the subgraph.
     */
    protected IEdgeMap proxyEdgeMap;

    /**
     * Holds the subgraph.
     */
    protected final LayoutGraph graph;

    /**
     * Holds the proxy replacement setting. By default proxy replacement is disabled.
     */
    protected boolean hasProxies;

    /**
     * Holds the proxy size setting. By default uses a square with the diagonal size of the subgraph
     * as side length. Alternatively, use the subgraph bounding box as size.
     */
    protected boolean useBoundingBox;

    /**
     * The movable elements overlay used to mark created proxy nodes as movable.
     */
    protected DataMapOverlay overlay;

    /**
     * The original parentIds of the subgraph if the graph was grouped initially.
     */
    private IDataProvider parentIds;
    /**
     * Node map that FilterManager registers under newParentIdKey for grouped graphs;
     * createProxyNode writes each proxy's parent id into it. It is null when the graph is not
     * grouped.
     */
    private INodeMap newParentIds;

    /**
     * The providers are looked up once here, so the keys FilterManager installs must already be
     * present when a filter creates its substructures; changes made afterwards are not seen.
     */
    protected Substructure(NodeList nodes, LayoutGraph graph)
    {
      this.nodes = nodes;
      this.graph = graph;
      this.parentIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      this.newParentIds = (INodeMap)graph.getDataProvider(FilterManager.newParentIdKey);
      this.overlay = (DataMapOverlay)graph.getDataProvider(FilterManager.movableElementsKey);
    }

    protected Node createProxyNode(Node originalRepresentativeNode)
    {
      // Proxies start at 1 by 1; apply2 resizes the main proxy to the substructure's extent, while
      // extra proxies that subclasses create keep this size.
      Node node = graph.createNode();
      graph.setSize(node, 1, 1);
      // The proxy takes the parent id of the representative node and is marked movable in the
      // overlay, so isFixed treats it as movable in later filters.
      if (originalRepresentativeNode != null && parentIds != null && newParentIds != null)
      {
        newParentIds.set(node, parentIds.get(originalRepresentativeNode));
      }
      if (overlay != null)
      {
        overlay.setBool(node, true);
      }

      return node;
    }

    /**
     * Applies this substructure to the subgraph.
     */
    public void apply2(LayoutGraphHider hider)
    {
      // Order matters: redirectEdges must run while the member nodes are visible and before
      // layoutNodes, since it records the boundary edges and moves them onto the proxy; the
      // bounding box is taken only after layoutNodes has placed the nodes.
      proxyNode = createProxyNode(nodes.firstNode());
      redirectEdges();
      layoutNodes();
      Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(graph, nodes.nodes());

      // By default the proxy is a square whose side is the diagonal of the laid-out bounds, so the
      // substructure fits in any rotation; bounds of 30 by 40 give a 50 by 50 proxy.
      final double dia =
          Math.sqrt(bounds.getWidth() * bounds.getWidth() + bounds.getHeight() * bounds.getHeight());
      if (useBoundingBox)
      {
        graph.setSize(proxyNode, bounds.getWidth(), bounds.getHeight());
      }
      else
      {
        graph.setSize(proxyNode, dia, dia);
      }
      // The nodes are shifted so their bounding box starts at the origin, matching the proxy's
      // corner; placeAtProxy relies on this when it later adds the proxy location.
      graph.setLocation(proxyNode, 0, 0);
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        graph.setLocation(node, graph.getX(node) - bounds.getX(), graph.getY(node)
            - bounds.getY());
      }

      // hide nodes
      hider.hide(nodes);
    }

    /**
     * Layouts the subgraph.
     */
    public abstract void layoutNodes();

    /**
     * Redirects the boundary edges to the proxy node.
     */
    public void redirectEdges()
    {
      // Boundary edges are collected first; because boundaryEdges is created lazily, it stays null
      // when nothing connects the substructure to the rest of the graph.
      HashSet nodeSet = collectBoundaryEdges();

      if (boundaryEdges != null)
      {
        proxyEdgeMap = Maps.createHashedEdgeMap();
        for (IEdgeCursor ec = boundaryEdges.edges(); ec.ok(); ec.next())
        {
          Edge edge = ec.edge();
          // proxyEdgeMap remembers which end lay inside the substructure, so restoreEdges can move
          // the edge back; the outside end is never changed.
          if (nodeSet.contains(edge.source()))
          {
            proxyEdgeMap.set(edge, edge.source());
            graph.changeEdge(edge, proxyNode, edge.target());
          }
          else
          {
            proxyEdgeMap.set(edge, edge.target());
            graph.changeEdge(edge, edge.source(), proxyNode);
          }
        }
      }
    }

    /**
     * Collects the edges connecting this substructure with the rest of the graph and returns the
     * set of the nodes of this substructure.
     */
    public HashSet collectBoundaryEdges()
    {
      // A node set makes the membership test constant time; self-loops and edges between members
      // have their opposite end inside the set and so are not boundary edges.
      HashSet nodeSet = new HashSet(nodes);
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
        {
          Edge edge = ec.edge();
          if (!nodeSet.contains(edge.opposite(node)))
          {
            if (boundaryEdges == null)
            {
              boundaryEdges = new EdgeList();
            }
            boundaryEdges.add(edge);
          }
        }
      }
      return nodeSet;
    }

    /**
     * Hook run by AbstractFilter.preRestore before any filter restores; empty here and overridden
     * where a proxy must be repositioned first.
     */
    public void preRestore2(LayoutGraphHider hider)
    {

    }

    /**
     * Nodes and their edges come back first so boundary edges can be reconnected; restoreEdges
     * must precede removing the proxy, because removing a node also removes the edges still
     * attached to it. rotateToProxy runs last, after placement.
     */
    public void restore2(LayoutGraphHider hider)
    {
      hider.unhideNodes(nodes, true);

      restoreEdges();

      placeAtProxy();

      // delete proxy node
      graph.removeNode(proxyNode);

      rotateToProxy(hider);
    }

    /**
     * Places the subgraph so its center point is congruent to the center of the proxy node.
     */
    private void placeAtProxy()
    {
      // proxy.getX() appears both in centerX and in the final location, so offsetX reduces to half
      // the proxy width minus half the subgraph width. Example: a proxy at x = 100 with width 50
      // and a subgraph of width 30 starting at 0 give offsetX = 10, so the nodes span 110..140,
      // centered at 125.
      INodeLayout proxy = graph.getNodeLayout(proxyNode);
      Rectangle2D subGraphBounds = LayoutGraphUtilities.getBoundingBox(graph, nodes.nodes());

      final double centerX = proxy.getX() + subGraphBounds.getWidth() / 2.0;
      final double centerY = proxy.getY() + subGraphBounds.getHeight() / 2.0;

      // calculate how much we have to move the subgraph
      final double offsetX = proxy.getX() + proxy.getWidth() / 2.0 - centerX;
      final double offsetY = proxy.getY() + proxy.getHeight() / 2.0 - centerY;
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        YPoint loc = graph.getLocation(node);
        graph.setLocation(node, proxy.getX() + loc.getX() + offsetX, proxy.getY() + loc.getY()
            + offsetY);

      }
    }

    /**
     * Restores the edges this substructure changed on applying.
     */
    public void restoreEdges()
    {
      // Each boundary edge is expected to still touch the proxy; the proxy end is the one replaced
      // by the recorded inner node, and an edge touching neither end raises the state exception.
      if (boundaryEdges != null)
      {
        for (IEdgeCursor ec = boundaryEdges.edges(); ec.ok(); ec.next())
        {
          Edge edge = ec.edge();
          Node neighbor = (Node)proxyEdgeMap.get(edge);
          if (edge.source() == proxyNode)
          {
            graph.changeEdge(edge, neighbor, edge.target());
          }
          else if (edge.target() == proxyNode)
          {
            graph.changeEdge(edge, edge.source(), neighbor);
          }
          else
          {
            throw new IllegalStateException("Neither source nor target are equal to the proxy node");
          }
        }
      }
    }

    /**
     * Called by AbstractFilter around overlap removal; empty by default, so only substructures
     * that keep auxiliary geometry override these hooks.
     */
    public void updateBeforeOverlapRemoval2(LayoutGraphHider hider)
    {

    }

    public void updateAfterOverlapRemoval2(LayoutGraphHider hider)
    {

    }

    /**
     * Hook run after the proxy has been removed; by default the orientation from layoutNodes is
     * kept.
     */
    protected void rotateToProxy(LayoutGraphHider hider)
    {

    }
  }

  /**
   * Data map that stores boolean values in a node map and falls back to a data provider for nodes
   * without a stored value. All other accessors are unsupported.
   */
  static class DataMapOverlay implements IDataMap
  {
    /**
     * Fallback consulted for nodes without a stored value; FilterManager passes the user's
     * affected-nodes provider.
     */
    private final IDataProvider provider;
    /**
     * Holds the values written through setBool, such as proxies marked movable.
     */
    private final INodeMap map;

    public DataMapOverlay(IDataProvider provider, INodeMap map)
    {
      this.provider = provider;
      this.map = map;
    }

    @Override
    public void set(Object key, Object value)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void setInt(Object key, int value)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void setDouble(Object key, double value)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void setBool(Object key, boolean value)
    {
      // Writes go only to the map and leave the fallback provider untouched.
      this.map.setBool(key, value);
    }

    @Override
    public Object get(Object key)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public int getInt(Object key)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public double getDouble(Object key)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean getBool(Object node)
    {
      // A stored entry wins even when it is false; otherwise the answer comes from the provider.
      if (this.map.get(node) != null)
      {
        return this.map.getBool(node);
      }
      return this.provider.getBool(node);
    }
  }

  /**
   * Base class for filters that detect substructures, replace them by proxy nodes and restore them
   * afterwards.
   */
  public abstract static class AbstractFilter
  {
    /**
     * Layout whose settings (distances, styles, preferred lengths) the substructures read.
     */
    protected OrganicLayout sol;
    /**
     * Holds the data provider for node fixing.
     */
    private IDataProvider fixedProvider;

    /**
     * Filled by apply and walked by every later phase, so apply must run before the update and
     * restore calls.
     */
    protected List<Object> substructures;
    /**
     * One hider shared by all substructures of this filter, so restore2 can unhide what apply2
     * hid.
     */
    protected LayoutGraphHider hider;

    protected AbstractFilter(OrganicLayout sol)
    {
      this.sol = sol;
    }

    public void apply(LayoutGraph graph)
    {
      hider = new LayoutGraphHider(graph);
      // fixedProvider comes from movableElementsKey, which FilterManager installs only when an
      // affected-nodes provider exists; otherwise it is null and no node counts as fixed.
      fixedProvider = graph.getDataProvider(FilterManager.movableElementsKey);
      this.substructures = createSubstructures(graph);
      for (Iterator iter = this.substructures.iterator(); iter.hasNext();)
      {
        SubstructureHelper.Substructure substructure = (SubstructureHelper.Substructure)iter.next();
        substructure.apply2(this.hider);
      }
    }

    abstract List<Object> createSubstructures(LayoutGraph graph);

    protected boolean isFixed(Node node)
    {
      // A node is fixed when the movable overlay exists and reports false for it; proxies created
      // by earlier filters were marked true and stay movable.
      return fixedProvider != null && !fixedProvider.getBool(node);
    }

    protected void updateBeforeOverlapRemoval()
    {
      for (Iterator iter = this.substructures.iterator(); iter.hasNext();)
      {
        Substructure substructure = (Substructure)iter.next();
        substructure.updateBeforeOverlapRemoval2(this.hider);
      }
    }

    protected void updateAfterOverlapRemoval()
    {
      for (Iterator iter = this.substructures.iterator(); iter.hasNext();)
      {
        Substructure substructure = (Substructure)iter.next();
        substructure.updateAfterOverlapRemoval2(this.hider);
      }
    }

    public void restore()
    {
      for (Iterator iter = this.substructures.iterator(); iter.hasNext();)
      {
        Substructure substructure = (Substructure)iter.next();
        substructure.restore2(this.hider);
      }
    }

    public void preRestore()
    {
      for (Iterator iter = this.substructures.iterator(); iter.hasNext();)
      {
        Substructure substructure = (Substructure)iter.next();
        substructure.preRestore2(this.hider);
      }
    }
  }

  /**
   * Finds and filters substructures on an input and reapplies them on an output graph.
   */
  static class FilterManager
  {

    /**
     * Key under which a node map of proxy parent ids is registered while a grouped graph is
     * filtered.
     */
    static final Object newParentIdKey = "FilterManager.NEW_PARENT_ID_DPKEY";

    /**
     * Key under which the DataMapOverlay marking movable nodes is registered while the filters
     * run.
     */
    static final Object movableElementsKey = "FilterManager.MOVABLE_ELEMENTS_DPKEY";

    /**
     * Replaces data providers for the layout and restores the originals in restoreGraph.
     */
    private DataProviders.DataProviderOverlayManager overlayManager;

    private ArrayList filters;
    /**
     * Edges reversed in applyFilters because of negative directedness; restoreGraph turns them
     * back.
     */
    private EdgeList reversedEdges;

    public FilterManager(OrganicLayout layout)
    {
      super();
      this.filters = createFilters(layout);
      this.reversedEdges = new EdgeList();
    }

    /**
     * Creates the filter chain based on the layouts settings.
     */
    private static ArrayList createFilters(OrganicLayout layout)
    {
      // Filters run in the order added here (cycles, stars, chains, parallel structures), so a
      // later filter sees the proxies of earlier ones; restoreGraph restores them in reverse.
      ArrayList filterList = new ArrayList();
      // Cycles are filtered only for the CIRCULAR style; each other filter is added for any style
      // except NONE.
      if ((byte)layout.getCycleSubstructureStyle().value() == (byte)CycleSubstructureStyle.CIRCULAR
          .value())
      {
        filterList.add(new CycleFilter(layout));
      }
      if ((byte)layout.getStarSubstructureStyle().value() != (byte)StarSubstructureStyle.NONE
          .value())
      {
        filterList.add(new StarFilter(layout));
      }
      if ((byte)layout.getChainSubstructureStyle().value() != (byte)ChainSubstructureStyle.NONE
          .value())
      {
        filterList.add(new ChainFilter(layout));
      }
      if ((byte)layout.getParallelSubstructureStyle().value() != (byte)ParallelSubstructureStyle.NONE
          .value())
      {
        filterList.add(new ParallelStructureFilter(layout));
      }
      return filterList;
    }

    private boolean hasFilters()
    {
      return !this.filters.isEmpty();
    }

    public void applyFilters(LayoutGraph graph)
    {
      // With no filters nothing is changed and overlayManager stays unset; the other public
      // methods return early for the same reason.
      if (!hasFilters())
      {
        return;
      }

      this.overlayManager = new DataProviders.DataProviderOverlayManager(graph);

      final IDataProvider affectedNodesProvider =
          graph.getDataProvider(OrganicLayout.AFFECTED_NODES_DPKEY);

      // affectedNodes records proxies marked movable during filtering; it backs the temporary
      // movable overlay and, afterwards, the affected-nodes overlay.
      INodeMap affectedNodes = Maps.createHashedNodeMap();
      if (affectedNodesProvider != null)
      {
        graph.addDataProvider(movableElementsKey, new DataMapOverlay(affectedNodesProvider,
            affectedNodes));
      }

      // Without an affected-nodes set every edge path is reset; with one, only edges touching an
      // affected node are reset, so the other edges keep their routes.
      if (affectedNodesProvider == null)
      {
        LayoutGraphUtilities.resetPaths(graph, true);
      }
      else
      {
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
        {
          Edge edge = ec.edge();
          if (affectedNodesProvider.getBool(edge.source())
              || affectedNodesProvider.getBool(edge.target()))
          {
            LayoutGraphUtilities.resetPath(graph, edge, true);
          }
        }
      }

      // grouping
      boolean isGrouped = GroupingSupport.isGrouped(graph);

      // For grouped graphs, proxies get their parent ids through newParentIds and the overlaid
      // parent-id provider; the node-id overlay returns the node itself when the real provider has
      // no id, which covers proxies.
      if (isGrouped)
      {
        INodeMap newParentIds = Maps.createHashedNodeMap();
        graph.addDataProvider(newParentIdKey, newParentIds);

        IDataProvider parentIds =
            graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);

        this.overlayManager.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY,
            new ParentIdProvider(newParentIds, parentIds));

        IDataProvider realIds =
            graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
        this.overlayManager.addDataProvider(GroupingKeys.NODE_ID_DPKEY,
            new NodeIdFallbackProvider(realIds));
      }

      // edges
      final IDataProvider edgeDirectedness =
          graph.getDataProvider(OrganicLayout.EDGE_DIRECTEDNESS_DPKEY);
      if (edgeDirectedness != null)
      {
        final IEdgeMap reversedEdgeMap = Maps.createHashedEdgeMap();
        // ensure that all edges are drawn in source-target direction
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
        {
          final Edge e = ec.edge();
          final double directedness = edgeDirectedness.getDouble(e);
          // A negative directedness means the edge points against its stored direction; reversing
          // it lets every directed edge be read source to target, and the edge is remembered for
          // restoreGraph.
          if (directedness < 0)
          {
            graph.reverseEdge(e);
            this.reversedEdges.add(e);
            // keep reversed information in a part of the map so we don't need to put the default
            // value in here
            reversedEdgeMap.setBool(e, true);
          }
        }

        // provide the directedness of the now correctly oriented edges as 0 or 1
        this.overlayManager.addDataProvider(OrganicLayout.EDGE_DIRECTEDNESS_DPKEY,
            new DirectednessProvider(edgeDirectedness));

        // Port group ids swap roles for reversed edges: the overlaid source id of a reversed edge
        // is its original target id and the other way round, while unreversed edges pass through
        // unchanged. These overlays are installed only when at least one of the two providers
        // exists.
        if (!this.reversedEdges.isEmpty())
        {
          // port group ids must be provided reversed as well
          IDataProvider realSourcePorts =
              graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
          IDataProvider realTargetPorts =
              graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
          if (realSourcePorts != null || realTargetPorts != null)
          {

            this.overlayManager.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY,
                new SourceGroupIdProvider(reversedEdgeMap, realTargetPorts, realSourcePorts));

            this.overlayManager.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY,
                new TargetGroupIdProvider(reversedEdgeMap, realSourcePorts, realTargetPorts));
          }
        }
      }

      // Filters run after the overlays are in place, so substructures see normalized directions,
      // parent ids and the movable overlay.
      for (Iterator iter = this.filters.iterator(); iter.hasNext();)
      {
        AbstractFilter filter = (AbstractFilter)iter.next();
        filter.apply(graph);
      }
      // The temporary movable key is dropped and the affected-nodes key is overlaid, so proxies
      // created by the filters count as affected while all other nodes keep the user's values.
      if (affectedNodesProvider != null)
      {
        graph.removeDataProvider(movableElementsKey);
        this.overlayManager.addDataProvider(OrganicLayout.AFFECTED_NODES_DPKEY,
            new AffectedNodesProvider(affectedNodes, affectedNodesProvider));
      }
    }

    public void beforeOverlapRemoval()
    {
      if (!hasFilters())
      {
        return;
      }
      // Reverse order, so the filter applied last updates first.
      for (int i = this.filters.size() - 1; i >= 0; --i)
      {
        AbstractFilter filter = (AbstractFilter)this.filters.get(i);
        filter.updateBeforeOverlapRemoval();
      }
    }

    public void afterOverlapRemoval()
    {
      if (!hasFilters())
      {
        return;
      }
      for (int i = this.filters.size() - 1; i >= 0; --i)
      {
        AbstractFilter filter = (AbstractFilter)this.filters.get(i);
        filter.updateAfterOverlapRemoval();
      }
    }

    public void restoreGraph(LayoutGraph graph)
    {
      if (!hasFilters())
      {
        return;
      }
      // first part of the restore phase
      // for node property reapplications like node layouts etc.
      for (int i = 0; i < this.filters.size(); ++i)
      {
        AbstractFilter filter = (AbstractFilter)this.filters.get(i);
        filter.preRestore();
      }

      // reverse order of the application of filters for correct
      // restoration
      for (int i = this.filters.size() - 1; i >= 0; --i)
      {
        AbstractFilter filter = (AbstractFilter)this.filters.get(i);
        filter.restore();
      }

      // Original providers come back before the helper keys are removed and the reversed edges are
      // turned back.
      this.overlayManager.restoreOriginalDataProviders();

      // cleanup any remains
      if (graph.getDataProvider(newParentIdKey) != null)
      {
        graph.removeDataProvider(newParentIdKey);
      }
      if (graph.getDataProvider(movableElementsKey) != null)
      {
        graph.removeDataProvider(movableElementsKey);
      }
      // Each reversed edge is turned back and its layout reversed as well, so the computed path
      // runs from the edge's original source to its original target.
      for (IEdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next())
      {
        final Edge e = ec.edge();
        graph.reverseEdge(e);
        LayoutGraphUtilities.reverseEdgeLayout(graph.getLayout(e));
      }
      reversedEdges.clear();
    }

    /**
     * For an edge marked in edgeMap, meaning reversed, it answers from the first provider,
     * otherwise from the second; a missing provider gives null. FilterManager passes the real
     * target ids first, so a reversed edge reports its original target id as its source id.
     */
    private static final class SourceGroupIdProvider extends DataProviderAdapter
    {
      private final IEdgeMap edgeMap;
      private final IDataProvider target;
      private final IDataProvider source;

      public SourceGroupIdProvider(IEdgeMap edgeMap, IDataProvider target, IDataProvider source)
      {
        this.edgeMap = edgeMap;
        this.target = target;
        this.source = source;
      }

      @Override
      public Object get(Object edge)
      {
        if (this.edgeMap.getBool(edge))
        {
          return this.target == null ? null : this.target.get(edge);
        }
        else
        {
          return this.source == null ? null : this.source.get(edge);
        }
      }
    }

    /**
     * Counterpart of SourceGroupIdProvider: FilterManager passes the real source ids first, so a
     * reversed edge reports its original source id as its target id.
     */
    private static final class TargetGroupIdProvider extends DataProviderAdapter
    {
      private final IEdgeMap edgeMap;
      private final IDataProvider target;
      private final IDataProvider source;

      public TargetGroupIdProvider(IEdgeMap edgeMap, IDataProvider target, IDataProvider source)
      {
        this.edgeMap = edgeMap;
        this.target = target;
        this.source = source;
      }

      @Override
      public Object get(Object edge)
      {
        if (this.edgeMap.getBool(edge))
        {
          return this.target == null ? null : this.target.get(edge);
        }
        else
        {
          return this.source == null ? null : this.source.get(edge);
        }
      }
    }

    private static final class DirectednessProvider extends DataProviderAdapter
    {
      private final IDataProvider provider;

      public DirectednessProvider(IDataProvider provider2)
      {
        this.provider = provider2;
      }

      @Override
      public double getDouble(Object edge)
      {
        // Reduces any directedness to 0 or 1 once the edges are reversed: -1 and 0.5 both become
        // 1, and 0 stays 0.
        return this.provider.getDouble(edge) == 0.0 ? 0.0 : 1.0;
      }
    }

    private static final class NodeIdFallbackProvider extends DataProviderAdapter
    {
      private final IDataProvider provider;

      public NodeIdFallbackProvider(IDataProvider provider3)
      {
        this.provider = provider3;
      }

      @Override
      public Object get(Object node)
      {
        // Falls back to the node object itself as its id when there is no id provider or it has no
        // id for the node, which is the case for proxies.
        final Object result = this.provider == null ? null : this.provider.get(node);
        return result == null ? node : result;
      }
    }

    private static final class ParentIdProvider extends DataProviderAdapter
    {
      private final INodeMap map;
      private final IDataProvider provider;

      public ParentIdProvider(INodeMap map2, IDataProvider provider2)
      {
        this.map = map2;
        this.provider = provider2;
      }

      @Override
      public Object get(Object node)
      {
        // Parent ids recorded for proxies win; every other node uses the original parent-id
        // provider.
        final Object result = this.map.get(node);
        return result != null ? result : this.provider.get(node);
      }
    }

    private static final class AffectedNodesProvider extends DataProviderAdapter
    {
      private final INodeMap map;
      private final IDataProvider provider;

      public AffectedNodesProvider(INodeMap nodes, IDataProvider nodesProvider)
      {
        this.map = nodes;
        this.provider = nodesProvider;
      }

      @Override
      public boolean getBool(Object data)
      {
        // Same fallback scheme as DataMapOverlay but read-only: nodes with an entry in the map,
        // the proxies, use it, and all others use the user's provider.
        if (this.map.get(data) != null)
        {
          return this.map.getBool(data);
        }
        else
        {
          return this.provider.getBool(data);
        }
      }
    }
  }

  /**
   * Removes cyclic structures and replaces them by proxy nodes.
   */
  public static class CycleFilter extends AbstractFilter
  {
    /**
     * Smallest number of edges a biconnected component needs to be tested as a cycle.
     */
    private static final int MIN_SIZE = 4;

    /**
     * Number of component edges each node must touch in an accepted cycle.
     */
    private static final int DEGREE = 2;

    public CycleFilter(OrganicLayout layout)
    {
      super(layout);
    }

    @Override
    List<Object> createSubstructures(LayoutGraph graph)
    {
      // ignore group nodes
      GroupingSupport groupingSupport = new GroupingSupport(graph);

      LayoutGraphHider hider = new LayoutGraphHider(graph);

      boolean isGrouped = GroupingSupport.isGrouped(graph);

      // Group nodes are hidden while components are computed so they cannot join a cycle;
      // hider.unhideAll brings them back before returning.
      if (isGrouped)
      {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
        {
          Node node = nc.node();
          if (groupingSupport.isGroupNode(node))
          {
            hider.hide(node);
          }
        }
      }

      List<Object> cycles = new ArrayList<Object>();
      // Biconnected components come as edge lists; a simple cycle has as many nodes as edges,
      // which the test below relies on.
      EdgeList[] components = GraphConnectivity.biconnectedComponents(graph);
      // degreeInCycle counts how often a node is the source of a component edge and
      // degreeNotInCycle how often it is the target; both are reset after each component.
      // nodesInCycle marks nodes already taken by an accepted cycle.
      INodeMap degreeInCycle = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
      INodeMap degreeNotInCycle = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
      INodeMap nodesInCycle = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);
      final IDataProvider directedness =
          graph.getDataProvider(OrganicLayout.EDGE_DIRECTEDNESS_DPKEY);
      // determine all components with at least four nodes and cycles
      for (int i = 0; i < components.length; i++)
      {
        EdgeList component = components[i];
        if (component.size() >= MIN_SIZE)
        {
          NodeList nodes = new NodeList();
          int nodeSum = 0;
          int directedEdgeCount = 0;
          // All members must share the parent of the first edge's source; a member with another
          // parent, a fixed member or one already in a cycle ends the scan with isCycle false.
          Node representativNode = groupingSupport.getParent(component.firstEdge().source());
          boolean isCycle = true;
          for (IEdgeCursor ec = component.edges(); ec.ok(); ec.next())
          {
            Edge edge = ec.edge();
            if (directedness != null)
            {
              if (directedness.getDouble(edge) != 0.0)
              {
                directedEdgeCount++;
              }
            }
            // count outgoing (source) and incoming (target) edges of each node in the component
            Node source = edge.source();
            // A zero count means the node is met for the first time, so it is added once and its
            // full degree, including edges leaving the component, is summed.
            if (degreeInCycle.getInt(source) + degreeNotInCycle.getInt(source) == 0)
            {
              nodes.add(source);
              nodeSum += source.degree();
              if (groupingSupport.getParent(source) != representativNode || isFixed(source)
                  || nodesInCycle.getBool(source))
              {
                isCycle = false;
                break;
              }
            }
            degreeInCycle.setInt(source, degreeInCycle.getInt(source) + 1);

            Node target = edge.target();
            if (degreeInCycle.getInt(target) + degreeNotInCycle.getInt(target) == 0)
            {
              nodes.add(target);
              nodeSum += target.degree();
              if (groupingSupport.getParent(target) != representativNode || isFixed(target)
                  || nodesInCycle.getBool(target))
              {
                isCycle = false;
                break;
              }
            }
            degreeNotInCycle.setInt(target, degreeNotInCycle.getInt(target) + 1);
          }

          // now we test if really all edges are part of a cycle, note that we have to exclude nodes
          // with higher degrees and nodes that were not counted
          if (isCycle && nodes.size() == component.size())
          {
            // Undirected cycles need each node touched by exactly two component edges; when any
            // edge is directed, each node needs one incoming and one outgoing edge, so the cycle
            // runs one way round.
            boolean isSet = true;
            for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
            {
              Node node = nc.node();
              if (directedEdgeCount == 0)
              {
                if (degreeInCycle.getInt(node) + degreeNotInCycle.getInt(node) != DEGREE)
                {
                  isSet = false;
                  break;
                }
              }
              else
              {
                if (!(degreeInCycle.getInt(node) == 1 && degreeNotInCycle.getInt(node) == 1))
                {
                  isSet = false;
                  break;
                }
              }
            }
            if (isSet)
            {
              // nodeSum minus two per node counts edge ends leaving the cycle, and at most two are
              // allowed. Example: five nodes of degree 2 plus one of degree 4 give 14 - 12 = 2,
              // accepted; with a second degree-4 node instead of a degree-2 one the result is 4,
              // rejected.
              if (nodeSum - DEGREE * nodes.size() <= DEGREE)
              {
                // Mixed cycles are skipped: either no edge is directed or all of them are.
                if (directedEdgeCount == 0 || directedEdgeCount == component.size())
                {
                  // Spacing is the larger of the node distance and the largest preferred length
                  // among edges between cycle members.
                  double len =
                      Math.max(SubstructureHelper.getNodeDistance(sol), SubstructureHelper
                          .getPreferredEdgeLength(sol, graph, nodes, true));
                  cycles.add(new CycleSubstructure(nodes, graph, len));

                  // mark the nodes so they are not part of another cycle
                  for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
                  {
                    nodesInCycle.setBool(nc.node(), true);
                  }
                }
              }
            }
          }
          // Counts are cleared for every node added to nodes, including the one that caused an
          // early break, so the next component starts from zero.
          for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
          {
            Node node = nc.node();
            degreeInCycle.setInt(node, 0);
            degreeNotInCycle.setInt(node, 0);
          }
        }
      }
      hider.unhideAll();
      groupingSupport.dispose();
      return cycles;
    }
  }

  /**
   * Filters chains, i.e. paths of nodes without branching, and replaces them by proxy nodes.
   */
  public static class ChainFilter extends AbstractFilter
  {
    /**
     * A connected component must have more than this many nodes to become a chain.
     */
    private static final int MIN_DEGREE = 3;

    public ChainFilter(OrganicLayout layout)
    {
      super(layout);
    }

    /**
     * Creates a rectangular or a row substructure for each chain, depending on the chain style.
     */
    @Override
    List<Object> createSubstructures(LayoutGraph graph)
    {
      NodeList[] chains = findChains(graph);

      boolean rectangular;
      try
      {
        rectangular =
            (byte)this.sol.getChainSubstructureStyle().value() == (byte)ChainSubstructureStyle.RECTANGULAR
                .value();
      }
      catch (IllegalStateException ise)
      {
        throw ise;
      }

      List<Object> substructures = new ArrayList<Object>();
      for (int i = 0; i < chains.length; i++)
      {
        // Spacing is the larger of the node distance and the largest preferred length among edges
        // inside the chain.
        double len =
            Math.max(SubstructureHelper.getNodeDistance(sol), SubstructureHelper
                .getPreferredEdgeLength(sol, graph, chains[i], true));
        Substructure chain =
            rectangular ? (SubstructureHelper.Substructure)new RectangularChainSubstructure(
                chains[i], graph, len) : new RowChainSubstructure(chains[i], graph, len);
        substructures.add(chain);
      }
      return substructures;
    }

    private NodeList[] findChains(LayoutGraph graph)
    {
      final GroupingSupport groupingSupport = new GroupingSupport(graph);
      // collect all nodes that cannot be part of a chain
      NodeList targets = new NodeList();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        // Nodes with more than two edges, group nodes and fixed nodes break chains; once they are
        // hidden, the remaining components are paths and cycles.
        if (node.degree() > 2 || groupingSupport.isGroupNode(node) || isFixed(node))
        {
          targets.add(node);
        }
      }

      // hide them as well as all edges between nodes with different parents
      LayoutGraphHider hider = new LayoutGraphHider(graph);
      hider.hide(targets);
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
      {
        Edge edge = ec.edge();
        // Edges between nodes with different parents are hidden too, so a chain never crosses a
        // group boundary.
        if (groupingSupport.getParent(edge.source()) != groupingSupport.getParent(edge.target()))
        {
          hider.hide(edge);
        }
      }

      final IDataProvider directedness =
          graph.getDataProvider(OrganicLayout.EDGE_DIRECTEDNESS_DPKEY);
      // in this case directedness could influence the chain
      if (directedness != null)
      {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
        {
          Node node = nc.node();
          // Degrees here count only visible elements. A node whose two edge slots hold the same
          // edge is hidden; otherwise its second edge is hidden when one edge is directed and the
          // other not, or both are directed without forming an in-out path, which splits the chain
          // at this node.
          if (node.degree() == 2)
          {
            IEdgeCursor ec = node.getEdgeCursor();
            Edge a = ec.edge();
            boolean aIsDirected = directedness.getDouble(a) != 0;
            ec.next();
            Edge b = ec.edge();
            boolean bIsDirected = directedness.getDouble(b) != 0;
            if (a == b)
            {
              hider.hide(node);
            }
            else
            {
              // the chain continues only through two undirected edges or through a directed path
              if (aIsDirected != bIsDirected
                  || (aIsDirected && (node.outDegree() != 1 || node.inDegree() != 1)))
              {
                hider.hide(b);
              }
            }
          }
        }
      }

      YList chainList = new YList();
      // detect the chains
      NodeList[] components = GraphConnectivity.connectedComponents(graph);
      for (int i = 0; i < components.length; i++)
      {
        final NodeList nodes = components[i];
        // detect components with more than MIN_DEGREE nodes and two terminal nodes
        if (nodes.size() > MIN_DEGREE)
        {
          // With every degree at most two, a component is either a path with two degree-1 ends or
          // a cycle with none; cycles leave both terminals null and are skipped.
          Node terminal1 = null;
          Node terminal2 = null;
          for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
          {
            Node node = nc.node();
            if (node.degree() == 1)
            {
              if (terminal1 == null)
              {
                terminal1 = node;
              }
              else if (terminal2 == null)
              {
                terminal2 = node;
              }
              else
              {
                throw new IllegalStateException("More than two terminal nodes for chain found!");
              }
            }
          }
          if (terminal1 != null && terminal2 != null)
          {
            // --> chain detected --> store chain start
            NodeList chain = new NodeList();
            chain.add(terminal1);
            Node previous = terminal1;
            // The walk follows the other edge at each degree-2 node until it reaches a node of
            // another degree, which is the far terminal of the path. Example: a-b-c-d yields the
            // list [a, b, c, d].
            Edge neighbor = terminal1.getEdgeCursor().edge();
            // collect chain
            while (neighbor != null)
            {
              Node next = neighbor.opposite(previous);
              chain.add(next);
              previous = next;
              if (next.degree() != 2)
              {
                // completed..
                break;
              }
              for (IEdgeCursor ec = next.getEdgeCursor(); ec.ok(); ec.next())
              {
                Edge candidate = ec.edge();
                if (candidate != neighbor)
                {
                  neighbor = candidate;
                  break;
                }
              }
            }
            chainList.add(chain);
          }
        }
      }

      // collect chains from list
      int combinedIndex = 0;
      // The list is copied into an array; hider.unhideAll then restores every hidden node and
      // edge, so chain members are visible again for the substructures.
      NodeList[] combinedChainList = new NodeList[chainList.size()];
      for (Iterator it = chainList.iterator(); it.hasNext();)
      {
        NodeList chainTupel = (NodeList)it.next();
        combinedChainList[combinedIndex++] = chainTupel;
      }

      hider.unhideAll();
      groupingSupport.dispose();
      return combinedChainList;
    }
  }

  /**
   * Lays out a cycle on a circle and rotates it to fit its first boundary edge.
   */
  private static class CycleSubstructure extends Substructure
  {
    /**
     * Holds the startVector on which the cycle is calculated.
     */
    private YVector startVector;

    /**
     * Holds the first boundary neighbor.
     */
    private Node boundaryNeighbor;

    /**
     * Holds the first boundary edge.
     */
    private Edge firstBoundary;

    private final SingleCycleLayout cycleLayout;

    /**
     * Minimum node distance for the circle, passed to the cycle layout truncated to an int; 37.8
     * becomes 37.
     */
    private double minDistance;

    public CycleSubstructure(NodeList nodes, LayoutGraph graph, double len)
    {
      super(nodes, graph);
      this.minDistance = len;
      this.cycleLayout = new SingleCycleLayout();
      this.cycleLayout.setComponentLayoutEnabled(false);
    }

    @Override
    public void layoutNodes()
    {
      this.cycleLayout.setAutomaticRadiusEnabled(true);
      this.cycleLayout.setMinimumNodeDistance((int)this.minDistance);
      SubstructureHelper.applyLayoutToNodes(graph, nodes, this.cycleLayout);
      // Paths of every edge at a member, including the boundary edges now ending at the proxy, are
      // reset after the nodes move.
      for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
        {
          LayoutGraphUtilities.resetPath(graph, ec.edge(), true);
        }
      }
      // The start vector is taken from the outside neighbor's center while the rest of the graph
      // still has its old positions; rotateToProxy compares it with the neighbor's position after
      // the main layout.
      if (boundaryEdges != null)
      {
        this.startVector =
            SubstructureHelper.vectorFromOrigin(this.graph.getCenter(this.boundaryNeighbor));
      }
    }

    @Override
    public HashSet collectBoundaryEdges()
    {
      // The first boundary edge and its outside end are read here, before redirectEdges moves the
      // edge onto the proxy, since afterwards the inner end is no longer on the edge.
      HashSet nodeSet = super.collectBoundaryEdges();
      if (this.boundaryEdges != null)
      {
        this.firstBoundary = this.boundaryEdges.firstEdge();
        this.boundaryNeighbor =
            nodeSet.contains(this.firstBoundary.source()) ? this.firstBoundary.target()
                : this.firstBoundary.source();
      }
      return nodeSet;
    }

    @Override
    protected void rotateToProxy(LayoutGraphHider hider)
    {
      if (this.startVector != null)
      {
        // bnc subtracts the start vector from the neighbor's new center; the angle between
        // startVector and the vector from the cycle node on the first boundary edge to bnc becomes
        // the rotation, converted to degrees for the transformer.
        final YPoint center = this.graph.getCenter(this.boundaryNeighbor);
        final YPoint bnc =
            new YPoint(center.getX() - this.startVector.getX(), center.getY()
                - this.startVector.getY());

        YVector currentVector =
            SubstructureHelper.vectorBetween(this.graph.getCenter(this.firstBoundary
                .opposite(this.boundaryNeighbor)), bnc);
        double angle = YVector.angle(this.startVector, currentVector);
        GraphTransformer transformer = new GraphTransformer();
        transformer.setOperation(OperationType.ROTATE);
        transformer.setRotationAngle(Geom.toDegrees(angle));
        SubstructureHelper.applyLayoutToNodes(this.graph, nodes, transformer);
      }
    }
  }

  /**
   * Arranges the chain in a row that is afterwards rotated to fit the boundary edges.
   */
  private static class RowChainSubstructure extends Substructure
  {
    /**
     * Proxy center saved in restore2 before the base class removes the proxy; rotateToProxy uses
     * it for rings.
     */
    private YPoint centerPoint;
    /**
     * Minimum gap between consecutive nodes of the row.
     */
    private final double spacing;

    public RowChainSubstructure(NodeList chain, LayoutGraph graph, double distance)
    {
      super(chain, graph);
      this.spacing = distance;
    }

    @Override
    public void layoutNodes()
    {
      SubstructureHelper.arrangeInRow(graph, nodes, this.spacing);
    }

    @Override
    public void restore2(LayoutGraphHider hider)
    {
      // Must be read before super.restore2, which deletes the proxy node.
      this.centerPoint = this.graph.getCenter(this.proxyNode);
      super.restore2(hider);
    }

    @Override
    protected void rotateToProxy(LayoutGraphHider hider)
    {
      if (boundaryEdges == null)
      {
        return;
      }
      // firstNode and lastNode are the outside ends of the first and last boundary edges.
      HashSet nodeSet = new HashSet(nodes);
      Edge firstBoundary = boundaryEdges.firstEdge();
      Node firstNode =
          nodeSet.contains(firstBoundary.source()) ? firstBoundary.target() : firstBoundary
              .source();

      Edge lastBoundary = boundaryEdges.lastEdge();
      Node lastNode =
          nodeSet.contains(lastBoundary.source()) ? lastBoundary.target() : lastBoundary.source();
      // When both boundary edges lead to the same outside node, a ring, the saved proxy center
      // replaces the second point in both vectors.
      boolean isRing = firstNode == lastNode;

      YPoint lastPoint = isRing ? this.centerPoint : this.graph.getCenter(lastNode);
      // updatedVector runs between the outside neighbors and edgeVector between the chain's own
      // end nodes on those edges; rotating by the angle between them lines the chain up with its
      // neighbors.
      YVector updatedVector =
          SubstructureHelper.vectorBetween(this.graph.getCenter(firstNode), lastPoint);
      YVector edgeVector =
          SubstructureHelper.vectorBetween(this.graph.getCenter(firstBoundary
              .opposite(firstNode)), isRing ? this.centerPoint : this.graph
              .getCenter(lastBoundary.opposite(lastNode)));
      double angle = YVector.angle(edgeVector, updatedVector);
      GraphTransformer transformer = new GraphTransformer();
      transformer.setOperation(OperationType.ROTATE);
      transformer.setRotationAngle(Geom.toDegrees(angle));
      SubstructureHelper.applyLayoutToNodes(this.graph, nodes, transformer);
    }
  }

  /**
   * Layouts the chain in a rectangular grid.
   */
  private static class RectangularChainSubstructure extends Substructure
  {
    private final double spacing;

    public RectangularChainSubstructure(NodeList chain, LayoutGraph graph, double distance)
    {
      super(chain, graph);
      this.spacing = distance;
    }

    /*
     * Layouts the nodes in a grid and resets the paths of the edges between them.
     */
    @Override
    public void layoutNodes()
    {
      // Only edges with both ends in the chain have their paths reset, each once from its source;
      // boundary edges keep theirs here.
      SubstructureHelper.arrangeInGrid(graph, nodes, this.spacing);
      HashSet nodeSet = new HashSet(nodes);
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        for (IEdgeCursor ec = node.getOutEdgeCursor((Edge)null); ec.ok(); ec.next())
        {
          Edge edge = ec.edge();
          if (nodeSet.contains(edge.source()) && nodeSet.contains(edge.target()))
          {
            LayoutGraphUtilities.resetPath(graph, edge, true);
          }
        }
      }
    }

    @Override
    protected void rotateToProxy(LayoutGraphHider hider)
    {
      if (boundaryEdges == null)
      {
        return;
      }
      // The first line segments of the first and last boundary edges are compared with the chain
      // bounds; segmentOverlap gives how far each runs across the bounds on each axis.
      Rectangle2D oldBounds = LayoutGraphUtilities.getBoundingBox(this.graph, nodes.nodes());
      double qx = oldBounds.getCenterX();
      double qy = oldBounds.getCenterY();
      Edge first = boundaryEdges.firstEdge();
      LineSegment segment1 = (this.graph.getPath(first)).getLineSegment(0);
      YDimension d0 = segmentOverlap(segment1, oldBounds);
      Edge second = boundaryEdges.lastEdge();
      LineSegment segment2 = (this.graph.getPath(second)).getLineSegment(0);
      YDimension d1 = segmentOverlap(segment2, oldBounds);
      GraphTransformer transformer = new GraphTransformer();
      // If the horizontal overlaps together exceed the bounds width, the grid is mirrored on the
      // y-axis, and the vertical check likewise mirrors on the x-axis. Example: bounds 100 wide
      // with overlaps 60 and 50 give 110 > 100, so it mirrors.
      if (d0.getWidth() + d1.getWidth() > oldBounds.getWidth())
      {
        transformer.setOperation(OperationType.MIRROR_Y_AXIS);
        SubstructureHelper.applyLayoutToNodes(this.graph, nodes, transformer);
      }
      if (d0.getHeight() + d1.getHeight() > oldBounds.getHeight())
      {
        transformer.setOperation(OperationType.MIRROR_X_AXIS);
        SubstructureHelper.applyLayoutToNodes(this.graph, nodes, transformer);
      }
      // When mirroring moved the bounding-box center, the subgraph is shifted by the new center
      // minus the old one.
      Rectangle2D newBounds = LayoutGraphUtilities.getBoundingBox(this.graph, nodes.nodes());
      double dx = newBounds.getCenterX();
      double dy = newBounds.getCenterY();
      if (qx != dx || qy != dy)
      {
        LayoutGraphUtilities.moveSubgraph(this.graph, nodes.nodes(), dx - qx, dy - qy);
      }
    }
  }

  /**
   * Filters star structures and lays them out according to the star substructure style.
   */
  public static class StarFilter extends AbstractFilter
  {
    /**
     * Minimum number of leaves in a star group.
     */
    private static final int MIN_CHILDREN = 3;

    /**
     * These three providers are read only for the separated radial style and are null otherwise,
     * so for other styles separate puts all qualifying leaves of a center in one group.
     */
    private IDataProvider edgeDirectedness;

    private IDataProvider sourceGroupIds;

    private IDataProvider targetGroupIds;

    public StarFilter(OrganicLayout layout)
    {
      super(layout);
    }

    @Override
    List<Object> createSubstructures(LayoutGraph graph)
    {
      boolean separateNodes;
      try
      {
        separateNodes =
            (byte)this.sol.getStarSubstructureStyle().value() == (byte)StarSubstructureStyle.SEPARATED_RADIAL
                .value();
        this.edgeDirectedness =
            separateNodes ? graph
                .getDataProvider(OrganicLayout.EDGE_DIRECTEDNESS_DPKEY) : null;

        this.sourceGroupIds =
            separateNodes ? graph
                .getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY) : null;

        this.targetGroupIds =
            separateNodes ? graph
                .getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY) : null;

      }
      catch (IllegalArgumentException iae)
      {
        throw iae;
      }
      // findStars returns one list per star: the leaves of the group followed by the center as the
      // last element.
      ArrayList starNodeLists = findStars(graph, MIN_CHILDREN, separateNodes);

      ArrayList stars = new ArrayList();
      for (Iterator i = starNodeLists.iterator(); i.hasNext();)
      {
        SubstructureHelper.Substructure star;
        // SEPARATED_RADIAL uses SeparatedStarSubstructure, RADIAL uses StarSeparatedSubstructure,
        // and every other style the circular arrangement.
        if (separateNodes)
        {
          star = new SeparatedStarSubstructure((NodeList)i.next(), graph, this.sol);
        }
        else if ((byte)this.sol.getStarSubstructureStyle().value() == (byte)StarSubstructureStyle.RADIAL
            .value())
        {
          star = new StarSeparatedSubstructure((NodeList)i.next(), graph, this.sol);
        }
        else
        {
          star = new StarCircularSubstructure((NodeList)i.next(), graph, this.sol);
        }
        stars.add(star);
      }
      return stars;
    }

    /**
     * @param separateTreeStars true if the separated radial style is used
     */
    private ArrayList findStars(LayoutGraph graph, int minimumChildNodeCount,
        boolean separateTreeStars)
    {
      // Values below 2 are rejected; createSubstructures passes MIN_CHILDREN, which is 3.
      if (minimumChildNodeCount < 2)
      {
        throw new IllegalArgumentException("Minimum child count must be greater than or equal to 2");
      }
      GroupingSupport grouping = new GroupingSupport(graph);

      ArrayList starNodeLists = new ArrayList();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
      {
        Node n = nc.node();
        // check for enough children
        if (n.degree() < minimumChildNodeCount)
        {
          // not enough
          continue;
        }
        // fixed nodes and group nodes are no star centers unless separated stars are used
        if (!separateTreeStars && (isFixed(n) || grouping.isGroupNode(n)))
        {
          continue;
        }
        // each group of children must have at least minimumChildNodeCount nodes
        NodeList[] groups = separate(n, grouping, grouping.getParent(n));
        for (int i = 0; i < groups.length; ++i)
        {
          if (groups[i].size() >= minimumChildNodeCount)
          {
            // A group qualifies only with at least the minimum number of leaves; the center is
            // then appended after them.
            groups[i].add(n);
            starNodeLists.add(groups[i]);
          }
        }
      }
      grouping.dispose();
      return starNodeLists;
    }

    private Object edgeValue(Edge e, boolean sourceValue)
    {
      // Returns the source or target port group id of the edge, or null when that provider is
      // absent.
      return sourceValue ? (this.sourceGroupIds != null ? this.sourceGroupIds.get(e) : null)
          : (this.targetGroupIds != null ? this.targetGroupIds.get(e) : null);
    }

    /**
     * Separates the leaf neighbors of the specified node into groups by the port group id and the
     * directedness of their edges.
     */
    private NodeList[] separate(Node node, GroupingSupport grouping, Node parentNode)
    {
      YList keys = new YList();
      HashMap sizeMap = new HashMap();
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
      {
        Edge e = ec.edge();
        Node opp = e.opposite(node);
        // Only leaves qualify: degree 1, not a group node, same parent as the center and not
        // fixed.
        if (opp.degree() == 1 && !grouping.isGroupNode(opp)
            && grouping.getParent(opp) == parentNode && !isFixed(opp))
        {
          final boolean directed =
              this.edgeDirectedness != null && this.edgeDirectedness.getDouble(e) != 0.0;
          // The key uses the port group id at the center's end of the edge, so leaves are grouped
          // by center, that id and, for directed edges, whether the edge leaves the center.
          Object key =
              new ParallelKey(node, e, e.source() == node ? edgeValue(e, true)
                  : edgeValue(e, false), directed);
          if (sizeMap.containsKey(key))
          {
            NodeList keyNodes = (NodeList)sizeMap.get(key);
            keyNodes.add(opp);
          }
          else
          {
            sizeMap.put(key, new NodeList(opp));
            keys.add(key);
          }
        }
      }
      // Groups come out in the order their keys first appeared, which follows the center's edge
      // order.
      NodeList[] nl = new NodeList[keys.size()];
      int i = 0;
      for (Iterator it = keys.iterator(); it.hasNext();)
      {
        nl[i++] = (NodeList)sizeMap.get(it.next());
      }
      return nl;
    }
  }

  /**
   * Hash key for grouping star leaves; equality covers the center node, the port group value,
   * directedness and, for directed edges only, whether the center is the source.
   */
  private static class ParallelKey
  {
    private final Node node;
    private final Object value;
    private final boolean flag;
    private final boolean sourceMatch;

    ParallelKey(Node node, Edge e, Object value, boolean isDirected)
    {
      this.node = node;
      this.value = value;
      this.flag = isDirected;
      // sourceMatch is false for undirected edges, so their orientation never splits a group.
      this.sourceMatch = isDirected && e.source() == node;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null || getClass() != obj.getClass())
      {
        return false;
      }

      final ParallelKey parallelKey = (ParallelKey)obj;

      if (this.flag != parallelKey.flag)
      {
        return false;
      }
      if (this.sourceMatch != parallelKey.sourceMatch)
      {
        return false;
      }
      if (!this.node.equals(parallelKey.node))
      {
        return false;
      }
      // Null values are equal to each other and to nothing else.
      return !(this.value != null ? !this.value.equals(parallelKey.value) : parallelKey.value != null);
    }

    @Override
    public int hashCode()
    {
      int result;
      result = this.node.hashCode();
      result = 31 * result + (this.value != null ? this.value.hashCode() : 0);
      result = 31 * result + (this.flag ? 1 : 0);
      result = 31 * result + (this.sourceMatch ? 1 : 0);
      return result;
    }
  }

  /**
   * Identifies a parallel group by its two outer nodes, the port group ids at their ends and
   * whether orientation counts.
   */
  private static class EdgeGroupKey
  {
    final Node first;

    final Node second;

    private final Object firstData;

    private final Object secondData;

    private final boolean oriented;

    EdgeGroupKey(Node source, Object sourceKey, Node target, Object targetKey, boolean isOriented)
    {
      // unoriented keys are normalized by node index
      boolean swap = !isOriented && source.index() >= target.index();
      // Example: an unoriented key for nodes with indices 7 and 3 stores node 3 first together
      // with its data, so (7, 3) and (3, 7) give equal keys; oriented keys keep the given order.
      this.first = swap ? target : source;
      this.firstData = swap ? targetKey : sourceKey;
      this.second = swap ? source : target;
      this.secondData = swap ? sourceKey : targetKey;
      this.oriented = isOriented;
    }

    public boolean hasData()
    {
      // True when either outer end has a port group id; createSubstructures then lets the
      // substructure route edges through proxies.
      return firstData != null || secondData != null;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null || getClass() != obj.getClass())
      {
        return false;
      }
      final EdgeGroupKey edgeGroupKey = (EdgeGroupKey)obj;
      if (this.oriented != edgeGroupKey.oriented)
      {
        return false;
      }
      if (!this.first.equals(edgeGroupKey.first))
      {
        return false;
      }
      if (!this.second.equals(edgeGroupKey.second))
      {
        return false;
      }
      if (this.firstData != null ? !this.firstData.equals(edgeGroupKey.firstData)
          : edgeGroupKey.firstData != null)
      {
        return false;
      }
      return !(this.secondData != null ? !this.secondData.equals(edgeGroupKey.secondData)
          : edgeGroupKey.secondData != null);
    }

    @Override
    public int hashCode()
    {
      int result;
      result = this.first.hashCode();
      result = 31 * result + this.second.hashCode();
      result = 31 * result + (this.firstData != null ? this.firstData.hashCode() : 0);
      result = 31 * result + (this.secondData != null ? this.secondData.hashCode() : 0);
      result = 31 * result + (this.oriented ? 1 : 0);
      return result;
    }
  }

  /**
   * Filters parallel structures and lays them out collinear or circular with the nodes of the
   * parallel structure on the vicinity of their line or circle arc.
   */
  public static class ParallelStructureFilter extends AbstractFilter
  {
    private IDataProvider sourceGroupIds;

    private IDataProvider targetGroupIds;

    private IDataProvider directedness;

    /**
     * User preferred edge lengths saved before the filter overlays its own provider; restore puts
     * them back, or removes the key when there were none.
     */
    private IDataProvider preferredLengths;

    /**
     * Graph of the last createSubstructures call, needed by restore.
     */
    private LayoutGraph graph;

    public ParallelStructureFilter(OrganicLayout layout)
    {
      super(layout);
    }

    @Override
    public void restore()
    {
      // The preferred-length provider is swapped back before the substructures restore.
      if (this.preferredLengths != null)
      {
        this.graph.addDataProvider(OrganicLayout.PREFERRED_EDGE_LENGTH_DPKEY,
            this.preferredLengths);
      }
      else
      {
        this.graph.removeDataProvider(OrganicLayout.PREFERRED_EDGE_LENGTH_DPKEY);
      }
      super.restore();
    }

    @Override
    List<Object> createSubstructures(LayoutGraph graph)
    {
      this.graph = graph;
      this.sourceGroupIds = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
      this.targetGroupIds = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
      this.directedness =
          graph.getDataProvider(OrganicLayout.EDGE_DIRECTEDNESS_DPKEY);
      this.preferredLengths =
          graph.getDataProvider(OrganicLayout.PREFERRED_EDGE_LENGTH_DPKEY);
      // typicalLengths receives the lengths substructures compute for their auxiliary edges;
      // PreferredLengthProvider answers user values first and these otherwise.
      IEdgeMap typicalLengths = Maps.createHashedEdgeMap();
      graph.addDataProvider(OrganicLayout.PREFERRED_EDGE_LENGTH_DPKEY, new PreferredLengthProvider(
          this, typicalLengths));

      List<Object> substructures = new ArrayList<Object>();
      INodeMap nodeGroups = Maps.createHashedNodeMap();
      // Groups need at least three middle nodes; nodeGroups maps each middle node to its group
      // key, so the outer nodes can be recovered from any member.
      NodeList[] nodeListArray = findParallels(graph, 3, nodeGroups);

      byte parallelArrangementMode;
      parallelArrangementMode = (byte)sol.getParallelSubstructureStyle().value();

      for (int i = 0; i < nodeListArray.length; i++)
      {
        NodeList nodeList = nodeListArray[i];
        EdgeGroupKey key = (EdgeGroupKey)nodeGroups.get(nodeList.firstNode());
        // structures with fewer than four nodes are always laid out in a line
        Substructure substructure;

        // The straight-line style, or a group of fewer than four nodes, gives a row; otherwise a
        // radial or compact-row arrangement, radial only for the RADIAL style. Groups whose outer
        // ends carry port group ids use proxies.
        if (parallelArrangementMode == (byte)ParallelSubstructureStyle.STRAIGHT_LINE.value()
            || nodeList.size() < 4)
        {
          substructure = new ParallelLineSubstructure(key.first, key.second, nodeList, graph, sol, typicalLengths, key.hasData());
        }
        else
        {
          substructure = new ParallelRadialSubstructure(key.first, key.second, nodeList, graph, sol, typicalLengths, key.hasData(),
              parallelArrangementMode == (byte)ParallelSubstructureStyle.RADIAL.value());
        }
        substructures.add(substructure);
      }
      return substructures;
    }

    private Object edgeValue(Edge e, boolean sourceValue)
    {
      return sourceValue ? (this.sourceGroupIds != null ? this.sourceGroupIds.get(e) : null)
          : (this.targetGroupIds != null ? this.targetGroupIds.get(e) : null);
    }

    private EdgeGroupKey edgeGroupKey(Node centerNode, Node node0, Node node1)
    {
      // Two parallel edges to one neighbor give the same node twice, and such a node gets no key.
      if (node0 == node1)
      {
        return null;
      }
      /*
       * We check the edge directedness settings first. The edges between the center node and the
       * two other nodes must either both be undirected or form a directed path through the center.
       */
      Edge edge0 = centerNode.getEdge(node0);
      boolean directed0 = this.directedness != null && this.directedness.getDouble(edge0) != 0;
      Edge edge1 = centerNode.getEdge(node1);
      boolean directed1 = this.directedness != null && this.directedness.getDouble(edge1) != 0;
      // Directed structures must run into the center on one edge and out on the other; the key is
      // oriented from predecessor to successor, with the source group id at the start and the
      // target group id at the end. Any other mix of directions gives no key.
      if (directed0 || directed1)
      {
        // structure must be incoming and outgoing
        if (!directed0 || !directed1)
          return null;
        if (edge0.target() == centerNode && edge1.source() == centerNode)
        {
          return new EdgeGroupKey(edge0.source(), edgeValue(edge0, true), edge1.target(),
              edgeValue(edge1, false), true);
        }
        if (edge0.source() != centerNode || edge1.target() != centerNode)
          return null;
        return new EdgeGroupKey(edge1.source(), edgeValue(edge1, true), edge0.target(),
            edgeValue(edge0, false), true);
      }
      // port group ids at the ends of the outer nodes
      Object key0 = edgeValue(edge0, edge0.source() == node0);
      Object key1 = edgeValue(edge1, edge1.source() == node1);
      return new EdgeGroupKey(node0, key0, node1, key1, false);
    }

    private NodeList[] findParallels(LayoutGraph graph, int minimumChildNodeCount, INodeMap nodeGroups)
    {
      if (minimumChildNodeCount < 1)
      {
        throw new IllegalArgumentException(
            "Minimum element count must be greater than or equal to 1");
      }
      GroupingSupport grouping = new GroupingSupport(graph);

      YList keyList = new YList();
      HashMap nlContainer = new HashMap();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
      {
        Node n = nc.node();
        // only nodes with exactly two distinct neighbors
        if (!isFixed(n) && n.degree() == 2 && !n.getEdgeCursor().edge().isSelfLoop() && !grouping.isGroupNode(n))
        {
          // Only movable, non-group nodes with two edges and no self-loop reach here; their two
          // neighbors are the first and last entries of the neighbor list.
          NodeList pair = new NodeList(n.getNeighborCursor());
          Node first = pair.firstNode();
          Node second = pair.lastNode();

          Node parent = grouping.getParent(n);
          EdgeGroupKey key = edgeGroupKey(n, first, second);
          // Center and both outer nodes must share one parent. Members with equal keys collect in
          // one list in nlContainer, and keyList keeps the order in which keys first appeared.
          if (key != null && parent == grouping.getParent(first)
              && parent == grouping.getParent(second))
          {
            if (nlContainer.containsKey(key))
            {
              ((NodeList)nlContainer.get(key)).add(n);
              nodeGroups.set(n, key);
            }
            else
            {
              nlContainer.put(key, new NodeList(n));
              keyList.add(key);
              nodeGroups.set(n, key);
            }
          }
        }

      }
      // Groups below the minimum are dropped from keyList, so only surviving groups reach the
      // result array.
      for (Iterator it = keyList.iterator(); it.hasNext();)
      {
        NodeList nl = (NodeList)nlContainer.get(it.next());
        if (nl.size() < minimumChildNodeCount)
        {
          it.remove();
        }
      }

      NodeList[] nl = new NodeList[keyList.size()];
      int i = 0;
      for (Iterator it = keyList.iterator(); it.hasNext();)
      {
        EdgeGroupKey p = (EdgeGroupKey)it.next();
        nl[i++] = (NodeList)nlContainer.get(p);
      }
      grouping.dispose();
      return nl;
    }

    /**
     * Reads the filter's saved user provider at call time; edges without a user value get the
     * length stored in typicalLengths.
     */
    private static final class PreferredLengthProvider extends DataProviderAdapter
    {
      private final IEdgeMap edgeMap;

      private final ParallelStructureFilter filter;

      public PreferredLengthProvider(ParallelStructureFilter filter2, IEdgeMap typicalLengths)
      {
        this.filter = filter2;
        this.edgeMap = typicalLengths;
      }

      @Override
      public double getDouble(Object data)
      {
        if (this.filter.preferredLengths == null || this.filter.preferredLengths.get(data) == null)
        {
          return this.edgeMap.getDouble(data);
        }
        return this.filter.preferredLengths.getDouble(data);
      }

      @Override
      public Object get(Object data)
      {
        if (this.filter.preferredLengths == null || this.filter.preferredLengths.get(data) == null)
        {
          return this.edgeMap.get(data);
        }
        return this.filter.preferredLengths.get(data);
      }
    }
  }

  /**
   * Lays out all nodes of the nodeList in one row based on the distance parameter. The row is
   * afterwards rotated perpendicular to the line between sourceNode and targetNode.
   * <p>
   * Note: Fixed nodes would be moved to the new position!
   * </p>
   */
  private static class ParallelLineSubstructure extends Substructure
  {
    /**
     * Distance of the two proxies above and below the row.
     */
    protected static final double OFFSET = 50.0d;

    protected final Node sourceNode;

    protected Node sourceProxy;

    protected final Node targetNode;

    protected Node targetProxy;

    /**
     * Auxiliary edge between the two outer nodes that stands for the whole group during the main
     * layout.
     */
    protected Edge proxyEdge;

    /**
     * Hides the group's own edges during the layout, separately from the filter's hider.
     */
    private final LayoutGraphHider proxyHider;

    protected final OrganicLayout layout;

    private final IEdgeMap edgeLengths;

    /**
     * Displacement of the proxy node from the auxiliary edge midpoint, recorded after overlap
     * removal and reapplied in preRestore2.
     */
    private double offsetX;

    private double offsetY;

    public ParallelLineSubstructure(Node source, Node target, NodeList nodes,
        LayoutGraph graph, OrganicLayout layout, IEdgeMap edgeLengths, boolean useProxies)
    {
      super(nodes, graph);
      this.sourceNode = source;
      this.targetNode = target;
      this.layout = layout;
      this.edgeLengths = edgeLengths;
      this.proxyHider = new LayoutGraphHider(graph);
      this.hasProxies = useProxies;
    }

    @Override
    public void apply2(LayoutGraphHider hider)
    {
      // Preferred length over all edges at the members, outer edges included, read before
      // super.apply2 hides those edges.
      final double nodeLengths = getPreferredEdgeLength(layout, graph, nodes, false);

      super.apply2(hider);
      // hide the proxy node
      hider.hide(this.proxyNode);
      // With the proxy hidden, only the auxiliary edge represents the group; its preferred length
      // is the proxy height plus twice the larger spacing. Example: height 50, node distance 20
      // and lengths 60 give 50 + 2 * 60 = 170.
      if (this.edgeLengths != null)
        this.edgeLengths.setDouble(this.proxyEdge, graph.getHeight(this.proxyNode) + 2.0
            * Math.max(getNodeDistance(layout), nodeLengths));
    }

    /**
     * Layouts the nodes and creates a connecting edge between sourceNode and targetNode.
     */
    @Override
    public void layoutNodes()
    {
      // The row also holds the two proxies when they exist, since redirectEdges appended them to
      // nodes before this runs.
      double maxDiagonal =
          arrangeInRow(graph, nodes, getNodeDistance(this.layout));
      INodeLayout endNodeLayout = this.graph.getNodeLayout(this.nodes.lastNode());

      // With the row starting at x = 0, half the right edge of the last node lies about at the
      // row's middle, where both proxies are centered, OFFSET above and below it.
      final double averageX = (endNodeLayout.getX() + endNodeLayout.getWidth()) / 2.0d;
      if (this.sourceProxy != null)
      {
        this.graph.setCenter(this.sourceProxy, averageX, -ParallelLineSubstructure.OFFSET);
      }
      if (this.targetProxy != null)
      {
        this.graph.setCenter(this.targetProxy, averageX, maxDiagonal
            + ParallelLineSubstructure.OFFSET);
      }
      // The auxiliary edge is created after redirectEdges has hidden the members' edges, so it
      // stays visible.
      this.proxyEdge = this.graph.createEdge(this.sourceNode, this.targetNode);
    }

    /**
     * Creates two proxy nodes "over" and "below" the row and hides the edges of the row nodes.
     */
    @Override
    public void redirectEdges()
    {
      // Proxies are created only when the key has port group ids. Each member edge is mapped to
      // the proxy on the side of its opposite node: the source-side proxy for edges to sourceNode,
      // the target-side one for all others.
      if (this.hasProxies)
      {
        this.sourceProxy = createProxyNode(this.nodes.firstNode());
        this.targetProxy = createProxyNode(this.nodes.firstNode());
        this.nodes.add(this.sourceProxy);
        this.nodes.add(this.targetProxy);
        // for later resetting the edgeProxy values
        this.edgeProxies = Maps.createHashedEdgeMap();
        for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
        {
          Node node = nc.node();
          for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
          {
            Edge edge = ec.edge();
            Node t = edge.opposite(node);
            if (t == this.sourceNode)
            {
              this.edgeProxies.set(edge, this.sourceProxy);
            }
            else
            {
              this.edgeProxies.set(edge, this.targetProxy);
            }
          }
        }
      }
      // All edges of members, proxies included, are hidden through proxyHider; boundaryEdges stays
      // null, so no edge is redirected to the main proxy.
      for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        this.proxyHider.hide(node.getEdgeCursor());
      }
    }

    /**
     * Unhides the edges of the row nodes and removes the auxiliary edge.
     */
    @Override
    public void restoreEdges()
    {
      // Unhides the member edges and drops the auxiliary edge; no redirected edges exist to move
      // back.
      this.proxyHider.unhideAll();
      this.graph.removeEdge(this.proxyEdge);
    }

    @Override
    public void preRestore2(LayoutGraphHider hider)
    {
      // place the proxy node at the midpoint of the auxiliary edge
      hider.unhideNode(this.proxyNode, true);
      // The proxy is unhidden and centered on the auxiliary edge midpoint plus the offset recorded
      // after overlap removal, so placeAtProxy puts the members where overlap removal moved the
      // proxy.
      YPoint midpoint = edgeMidpoint(this.graph, this.proxyEdge);
      // translate center point by overlap movement vector to keep the changes
      // introduced by the overlap removal
      this.graph.setCenter(this.proxyNode, midpoint.getX() + this.offsetX, midpoint.getY()
          + this.offsetY);
    }

    @Override
    public void updateBeforeOverlapRemoval2(LayoutGraphHider hider)
    {
      // check whether we need to do this at all
      if (!this.graph.contains(this.proxyEdge.source())
          || !this.graph.contains(this.proxyEdge.target()))
      {
        return;
      }
      // Positions the proxy on the midpoint so overlap removal starts from where the auxiliary
      // edge lies.
      this.graph.setCenter(this.proxyNode, edgeMidpoint(this.graph, this.proxyEdge));
    }

    private static YPoint edgeMidpoint(LayoutGraph g, Edge e)
    {
      // compute edge midpoint
      YPoint s = g.getSourcePointAbs(e);
      YPoint t = g.getTargetPointAbs(e);
      double x0 = s.getX();
      double x1 = t.getX();
      double y0 = s.getY();
      double y1 = t.getY();
      double temp = Math.sqrt(((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1)));
      double m = temp / 2;
      // Moves half the edge length from the source point along the unit direction, which is the
      // midpoint of the straight line between the two end points.
      return new YPoint(x0 + (m * (x1 - x0)) / temp, y0 + (m * (y1 - y0)) / temp);
    }

    @Override
    public void updateAfterOverlapRemoval2(LayoutGraphHider hider)
    {
      // source and targetProxies should be valid
      if (!this.graph.contains(this.proxyEdge.source())
          || !this.graph.contains(this.proxyEdge.target()))
      {
        return;
      }
      YPoint proxyNodeCenter = this.graph.getCenter(this.proxyNode);
      // calculate the displacement due to the overlap removal
      YPoint edgeMidpoint = edgeMidpoint(this.graph, this.proxyEdge);
      // Example: a proxy center of (120, 80) and a midpoint of (100, 80) record an offset of (20,
      // 0).
      this.offsetX = proxyNodeCenter.getX() - edgeMidpoint.getX();
      this.offsetY = proxyNodeCenter.getY() - edgeMidpoint.getY();
      hider.hide(this.proxyNode);
    }

    /**
     * Translates the nodes to their new position, sets edge bendings and removes proxies.
     */
    @Override
    public void restore2(LayoutGraphHider hider)
    {
      // After the base class has placed and rotated the members, every member edge path is reset;
      // with proxies, each mapped edge then gets one bend at its proxy's center before the proxies
      // are removed.
      super.restore2(hider);
      for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
        {
          LayoutGraphUtilities.resetPath(this.graph, ec.edge(), true);
        }
      }
      if (this.hasProxies)
      {
        // correctly set the edge bendings
        for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
        {
          Node node = nc.node();
          for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
          {
            Edge edge = ec.edge();
            Node neighbor = (Node)this.edgeProxies.get(edge);
            if (neighbor != null)
            {
              final YList newList = new YList();
              newList.add(this.graph.getCenter(neighbor));
              this.graph.setPoints(edge, newList);
            }
          }
        }
      }

      if (this.sourceProxy != null)
      {
        this.graph.removeNode(this.sourceProxy);
      }
      if (this.targetProxy != null)
      {
        this.graph.removeNode(this.targetProxy);
      }
    }

    @Override
    protected void rotateToProxy(LayoutGraphHider hider)
    {
      LayoutGraph graph = this.graph;
      // The rotation turns the row's x-axis onto the perpendicular of the auxiliary edge, taken
      // from its source point to its target point, so the row lies across the line between the
      // outer nodes.
      YVector current =
          SubstructureHelper.vectorBetween(graph.getSourcePointAbs(this.proxyEdge), graph
              .getTargetPointAbs(this.proxyEdge));
      current = YVector.orthoNormal(current);
      YVector x = new YVector(1.0d, 0.0d);
      double angle = YVector.angle(x, current);
      GraphTransformer transformer = new GraphTransformer();
      transformer.setOperation(OperationType.ROTATE);
      transformer.setRotationAngle(Geom.toDegrees(angle));
      SubstructureHelper.applyLayoutToNodes(graph, nodes, transformer);
    }
  }

  /**
   * Lays out all nodes of the nodeList radially or in compact rows and rotates the result
   * perpendicular to the line between sourceNode and targetNode.
   * <p>
   * Note: Fixed nodes would be moved to the new position!
   * </p>
   */
  private static class ParallelRadialSubstructure extends Substructure
  {
    protected static final double OFFSET = 50.0d;

    protected final Node sourceNode;

    protected Node sourceProxy;

    protected final Node targetNode;

    protected Node targetProxy;

    protected final OrganicLayout layout;

    /**
     * True for the RADIAL style, false for compact rows.
     */
    private boolean radial;

    private final IEdgeMap edgeLengths;

    /**
     * Auxiliary edge between the outer nodes; unlike the line variant, the proxy node stays
     * visible.
     */
    private Edge proxyEdge;

    public ParallelRadialSubstructure(Node source, Node target, NodeList nodes,
        LayoutGraph graph, OrganicLayout layout, IEdgeMap edgeLengths, boolean useProxies,
        boolean arrangeRadially)
    {
      super(nodes, graph);
      this.sourceNode = source;
      this.targetNode = target;
      this.layout = layout;
      this.hasProxies = useProxies;
      this.edgeLengths = edgeLengths;
      this.radial = arrangeRadially;

    }

    /**
     * Layouts the nodes and creates a connecting edge between sourceNode and targetNode.
     */
    @Override
    public void layoutNodes()
    {

      double nodeDistance = getNodeDistance(this.layout);
      // radial arrangement or compact rows of components
      final ILayoutAlgorithm layouter;
      // The radial style uses ComponentSpacingLayout with the node distance; otherwise a
      // ComponentLayout in compact multi-row style with the node distance as component spacing.
      if (this.radial)
      {
        ComponentSpacingLayout radialLayout = new ComponentSpacingLayout();
        radialLayout.setNodeDistance(nodeDistance);
        layouter = radialLayout;
      }
      else
      {
        ComponentLayout componentLayout = new ComponentLayout((ILayoutAlgorithm)null);
        componentLayout.setPreferredSize(new YDimension(10.0d, 8.0d));
        componentLayout.setStyle(ComponentArrangementStyles.MULTI_ROWS_COMPACT);
        componentLayout.setComponentSpacing(nodeDistance);
        layouter = componentLayout;
      }
      SubstructureHelper.applyLayoutToNodes(this.graph, this.nodes, layouter);
      // The proxies, which are part of nodes, are placed OFFSET above and below the bounding box
      // at its center x. Example: bounds x 0..200 and y 0..100 put them at (100, -50) and (100,
      // 150).
      if (this.hasProxies)
      {
        // place the proxies above and below the bounds of the nodes
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
        {
          Node n = nc.node();
          minX = Math.min(minX, this.graph.getX(n));
          maxX = Math.max(maxX, this.graph.getX(n) + this.graph.getWidth(n));
          minY = Math.min(minY, this.graph.getY(n));
          maxY = Math.max(maxY, this.graph.getY(n) + this.graph.getHeight(n));
        }
        final double dx = (maxX + minX) / 2.0d;
        final double dy1 = minY - ParallelRadialSubstructure.OFFSET;
        final double dy2 = maxY + ParallelRadialSubstructure.OFFSET;
        if (this.sourceProxy != null)
        {
          this.graph.setCenter(this.sourceProxy, dx, dy1);
        }
        if (this.targetProxy != null)
        {
          this.graph.setCenter(this.targetProxy, dx, dy2);
        }
      }
      this.proxyEdge = this.graph.createEdge(this.sourceNode, this.targetNode);
    }

    /**
     * Creates two proxy nodes "over" and "below" the nodes.
     */
    @Override
    public void redirectEdges()
    {
      if (this.hasProxies)
      {
        this.sourceProxy = createProxyNode(this.nodes.firstNode());
        this.targetProxy = createProxyNode(this.nodes.firstNode());
        this.nodes.add(this.sourceProxy);
        this.nodes.add(this.targetProxy);
        // for later resetting the edgeProxy values
        this.edgeProxies = Maps.createHashedEdgeMap();
        for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
        {
          Node node = nc.node();
          for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
          {
            Edge edge = ec.edge();
            Node t = edge.opposite(node);
            if (t == this.sourceNode)
            {
              this.edgeProxies.set(edge, this.sourceProxy);
            }
            else
            {
              this.edgeProxies.set(edge, this.targetProxy);
            }
          }
        }
      }
      // Unlike the line variant, the base redirection runs, so boundary edges move onto the main
      // proxy and back on restore.
      super.redirectEdges();
    }

    /**
     * Applies this substructure to the subgraph.
     */
    @Override
    public void apply2(LayoutGraphHider hider)
    {
      // Measured before super.apply2 hides the members.
      final double minEdgeLength = getPreferredEdgeLength(this.layout, this.graph, nodes, false);
      super.apply2(hider);
      // The length uses the proxy diagonal rather than its height; a 50 by 50 proxy has a diagonal
      // of about 70.7.
      if (this.edgeLengths != null)
      {
        // length of the auxiliary edge
        this.edgeLengths
            .setDouble(this.proxyEdge, getDiagonal(this.graph, this.proxyNode) + 2.0
                * Math.max(getNodeDistance(this.layout), minEdgeLength));
      }
    }

    @Override
    public void restore2(LayoutGraphHider hider)
    {
      super.restore2(hider);
      // remove the auxiliary edge between source and target node
      this.graph.removeEdge(this.proxyEdge);
      // Edges mapped in edgeProxies get one bend at their proxy's center; edges to sourceNode bend
      // at the upper proxy and all others at the lower one, as placed in layoutNodes.
      if (this.hasProxies)
      {
        // correctly set the edge bendings
        for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
        {
          Node node = nc.node();
          for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
          {
            Edge edge = ec.edge();
            Node neighbor = (Node)this.edgeProxies.get(edge);
            if (neighbor != null)
            {
              final YList newList = new YList();
              newList.add(this.graph.getCenter(neighbor));
              this.graph.setPoints(edge, newList);
            }
          }
        }
      }

      if (this.sourceProxy != null)
      {
        this.graph.removeNode(this.sourceProxy);
      }
      if (this.targetProxy != null)
      {
        this.graph.removeNode(this.targetProxy);
      }
    }

    @Override
    protected void rotateToProxy(LayoutGraphHider hider)
    {
      LayoutGraph graph = this.graph;
      // Rotation uses the current centers of the outer nodes; restore2 removes the auxiliary edge
      // only after this runs.
      YVector current =
          SubstructureHelper.vectorBetween(graph.getCenter(this.sourceNode), graph
              .getCenter(this.targetNode));
      current = YVector.orthoNormal(current);
      YVector x = new YVector(1.0d, 0.0d);
      double angle = YVector.angle(x, current);
      GraphTransformer transformer = new GraphTransformer();
      transformer.setOperation(OperationType.ROTATE);
      transformer.setRotationAngle(Geom.toDegrees(angle));
      SubstructureHelper.applyLayoutToNodes(graph, nodes, transformer);
    }
  }

  /**
   * Arranges star structures circular and ignores the star center node.
   */
  private static class StarCircularSubstructure extends Substructure
  {
    private final SingleCycleLayout cycleLayout;

    private OrganicLayout layout;

    public StarCircularSubstructure(NodeList nodes, LayoutGraph graph, OrganicLayout layout)
    {
      super(nodes, graph);
      this.layout = layout;
      this.cycleLayout = new SingleCycleLayout();
      this.cycleLayout.setComponentLayoutEnabled(false);
    }

    /**
     * Answers the first node with a degree > 1.
     */
    private Node findCenterNode()
    {
      // Leaves have degree 1, so the first node with more edges is the center that findStars
      // appended; null is returned only if there is none.
      for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        if (node.degree() > 1)
        {
          return node;
        }
      }
      return null;
    }

    /**
     * Translates the nodes to their new position.
     */
    @Override
    public void layoutNodes()
    {
      // The spacing covers only edges between the star's members, center to leaf.
      double distance =
          Math.max(getNodeDistance(this.layout), getPreferredEdgeLength(this.layout, this.graph,
              this.nodes, true));
      Node center = findCenterNode();
      // omit center node in layout
      this.nodes.remove(center);
      // estimate radius
      this.graph.setCenter(center, 0, 0);

      // The minimum radius is the largest leaf half-diagonal plus the center's half-diagonal plus
      // the spacing. Example: 20 by 20 leaves (about 14.1), a 30 by 40 center (25) and spacing 40
      // give about 79.1.
      double maxHalfDiagonal = 0.0d;
      for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
      {
        maxHalfDiagonal = Math.max(maxHalfDiagonal, getHalfDiagonal(graph, nc.node()));
      }
      // add distance
      this.cycleLayout.setAutomaticRadiusEnabled(true);
      this.cycleLayout.setMinimumRadius(maxHalfDiagonal + getHalfDiagonal(this.graph, center)
          + distance);

      // Only the leaves go through the cycle layout; the center is re-added afterwards so it is
      // hidden, placed and restored with them.
      SubstructureHelper.applyLayoutToNodes(this.graph, nodes, this.cycleLayout);
      // restore the node
      this.nodes.add(center);
    }

    /**
     * Answer the diagonal / 2 of the node size.
     */
    private static double getHalfDiagonal(LayoutGraph graph, Node node)
    {
      return SubstructureHelper.getDiagonal(graph, node) * 0.5d;
    }
  }

  /**
   * Arranges star structures radially.
   */
  private static class StarSeparatedSubstructure extends Substructure
  {
    private final ComponentSpacingLayout spacing;

    private OrganicLayout layout;

    public StarSeparatedSubstructure(NodeList nodes, LayoutGraph graph, OrganicLayout layout)
    {
      super(nodes, graph);
      this.layout = layout;
      this.spacing = new ComponentSpacingLayout();
    }

    /**
     * Translates the nodes to their new position.
     */
    @Override
    public void layoutNodes()
    {
      // Leaves and center are arranged by ComponentSpacingLayout with the node spacing and the
      // largest preferred length among the star's internal edges.
      spacing.setNodeDistance(Math.max(
          getNodeDistance(this.layout), this.layout.getPreferredMinimumNodeToEdgeDistance()));
      spacing.setPreferredEdgeLength(
          getPreferredEdgeLength(this.layout, this.graph, this.nodes, true));

      SubstructureHelper.applyLayoutToNodes(this.graph, nodes, spacing);
    }
  }

  /**
   * Arranges the leaves of a separated star without the center node, whose place is taken by the
   * proxy node.
   */
  private static class SeparatedStarSubstructure extends Substructure
  {
    /**
     * Extra proxy linked to the leaves when the center's edges have port group ids; boundary edges
     * bend through it on restore.
     */
    private Node centerProxy;

    /**
     * The center stays in the graph; only the leaves are hidden behind the proxy.
     */
    private final Node centerNode;

    private final OrganicLayout layout;

    public SeparatedStarSubstructure(NodeList nodes, LayoutGraph graph, OrganicLayout layout)
    {
      super(nodes, graph);
      this.layout = layout;

      // Bounding-box sizing gives a proxy exactly as large as the leaf arrangement. The center is
      // found before it is removed from nodes, so the leaves' edges to it become boundary edges
      // that are redirected to the proxy.
      useBoundingBox = true;

      // find center node
      this.centerNode = findCenterNode();

      // simply move the rest of the nodes
      nodes.remove(centerNode);

      // use a center proxy if the edges at the center node have port group ids
      this.hasProxies = isTerminalSource();
    }

    private boolean isTerminalSource()
    {
      // Only the first leaf's edge is checked: StarFilter groups leaves by the port group id at
      // the center's end, so one edge stands for all of them.
      final Edge edge = this.centerNode.getEdge(this.nodes.firstNode());
      if (edge.source() == this.centerNode)
      {
        IDataProvider ids = this.graph
            .getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
        return ids != null && ids.get(edge) != null;
      }
      else
      {
        IDataProvider ids = this.graph
            .getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
        return ids != null && ids.get(edge) != null;
      }
    }

    private Node findCenterNode()
    {
      for (INodeCursor nc = this.nodes.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        if (node.degree() > 1)
        {
          return node;
        }
      }
      return null;
    }

    /**
     * Translates the nodes to their new position.
     */
    @Override
    public void layoutNodes()
    {
      // add center proxy to allow node distances between the outgoing
      // edges
      if (this.centerProxy != null)
      {
        // The center proxy joins nodes here, after redirectEdges created it, so it is laid out,
        // hidden and restored together with the leaves.
        nodes.add(this.centerProxy);
      }

      // layout rest of the nodes
      ComponentSpacingLayout layout = new ComponentSpacingLayout();
      layout.setNodeDistance(getNodeDistance(this.layout));
      SubstructureHelper.applyLayoutToNodes(graph, nodes, layout);
    }

    @Override
    public void redirectEdges()
    {
      super.redirectEdges();
      // connect a center proxy with the original ends of the boundary edges
      if (this.hasProxies && this.boundaryEdges != null)
      {
        // Each redirected boundary edge is mapped to the center proxy, and a new edge joins the
        // edge's inner leaf to the proxy in the original direction; these edges take part in the
        // spacing layout and are removed with the proxy.
        this.centerProxy = createProxyNode(this.nodes.firstNode());
        this.edgeProxies = Maps.createHashedEdgeMap();
        for (IEdgeCursor ec = this.boundaryEdges.edges(); ec.ok(); ec.next())
        {
          Edge edge = ec.edge();
          this.edgeProxies.set(edge, this.centerProxy);
          Node owner = (Node)this.proxyEdgeMap.get(edge);

          if (edge.source() == this.proxyNode)
          {
            this.graph.createEdge(owner, this.centerProxy);
          }
          else
          {
            this.graph.createEdge(this.centerProxy, owner);
          }
        }
      }
    }

    @Override
    public void restore2(LayoutGraphHider hider)
    {
      super.restore2(hider);
      // Each boundary edge gets one bend at the center proxy's final position; then the center
      // proxy is removed together with the edges created for it.
      if (this.edgeProxies != null)
      {
        for (IEdgeCursor ec = this.boundaryEdges.edges(); ec.ok(); ec.next())
        {
          Edge edge = ec.edge();
          Node owner = (Node)this.edgeProxies.get(edge);
          if (owner != null)
          {
            final YList newList = new YList();
            newList.add(this.graph.getCenter(owner));
            this.graph.setPoints(edge, newList);
          }
        }
        this.graph.removeNode(this.centerProxy);
      }
    }
  }
}
