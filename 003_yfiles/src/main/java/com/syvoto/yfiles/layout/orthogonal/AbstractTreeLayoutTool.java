package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Dfs;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Substructure;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Abstract base class for tools of the orthogonal layout that deal with tree structures.
 */
abstract class AbstractTreeLayoutTool {
  
  /**
   * Data provider key used by tree tools.
   */
  static final Object treeDataProviderKey = "AbstractTreeTool_YTF_TEST_DPKEY";

  /**
   * Whether the layout tool is enabled.
   */
  private boolean enabled = true;
  
  /**
   * Whether hiding is active. 
   */
  private boolean hidingActive;
  
  /**
   * Items that were excluded from the layout.
   */
  private List<Object> hiddenItems;
  
  /**
   * Graph helper used to hide nodes excluded from the layout. 
   */
  private LayoutGraphHider graphHider;
  
  /**
   * Style for arranging tree structures.
   */
  private byte layoutStyleValue;
  
  /**
   * Orientation for the layout style.
   * @see #setOrientation(byte)
   */
  private byte orientation;
  
  /**
   * The spacing value.
   * The default value is <code>0</code>. 
   */
  private int spacing;
  
  /**
   * Style for arranging chains of trees. 
   */
  private byte chainLayoutStyleValue;
  
  /**
   * The minimum number of nodes of a chain candidate.
   */
  private int minimumSize;
  
  /**
   * Indicates that this layout tool is allowed to emit outline paths.
   * The default value is <code>false</code>. 
   */
  private boolean outlineAllowed;

  /**
   * Container for edge costs if available. 
   */
  private IEdgeMap edgeCosts;
  
  /**
   * Default properties for edges.
   */
  private EdgeLayoutDescriptor defaultEdgeDescriptor;
  
  /**
   * Indicates that this layout tool tries to produce compact layouts.
   * The default value is <code>false</code>. 
   */
  private boolean compact;
  
  public abstract boolean canLayout(LayoutGraph graph);

  public abstract void prepare(LayoutGraph graph);
  
  public abstract void applyShape(LayoutGraph graph, QuasiOrthogonalShape shape);
  
  public abstract void applyLayout(LayoutGraph graph, QuasiOrthogonalShape shape,
      PlanarInformation plenoid);
  
  public abstract Collection<Object> collectItems();

  public abstract boolean needsPreprocessing(LayoutGraph graph);
  
  public abstract void runLayout(LayoutGraph graph);

  /**
   * Returns whether the whole graph is one tree that this tool lays out on its own.
   */
  public boolean isTree(LayoutGraph graph) {
    return canLayout(graph);
  }

  /**
   * Returns whether this tool is enabled and has found trees to lay out.
   */
  public boolean isActive() {
    return isEnabled() && getTrees() != null && !getTrees().isEmpty();
  }

  /**
   * Returns the style for arranging the tree structures; same as {@link #getLayoutStyle()}.
   */
  public TreeLayoutStyle getStyle() {
    return getLayoutStyle();
  }

  /**
   * Returns whether the trees stay part of the core graph (integrated style), so that the blocks of
   * a subdivision handler need not be split for the tree detection.
   */
  public boolean keepsSubdivisions() {
    return (byte) getStyle().value() == (byte) TreeLayoutStyle.INTEGRATED.value();
  }

  /**
   * Returns the detected trees, or <code>null</code> if none have been detected.
   */
  public List<Object> getTrees() {
    return getHiddenItems();
  }

  /**
   * Returns the nodes of all detected trees.
   */
  public Collection<Object> getTreeNodes() {
    List<Object> nodes = new ArrayList<Object>();
    if (getTrees() != null) {
      for (Object tree : getTrees()) {
        for (INodeCursor nc = ((Substructure) tree).getNodes().nodes(); nc.ok(); nc.next()) {
          nodes.add(nc.node());
        }
      }
    }
    return nodes;
  }

  /**
   * Hides the inner nodes of the detected trees (those whose neighbours all belong to the same
   * tree) with the graph hider, for a step that must not see them.
   */
  public void hideComponents() {
    if (getGraphHider() == null || getTrees() == null) {
      return;
    }
    List<Node> inner = new ArrayList<Node>();
    for (Object tree : getTrees()) {
      NodeList treeNodes = ((Substructure) tree).getNodes();
      for (INodeCursor nc = treeNodes.nodes(); nc.ok(); nc.next()) {
        boolean allInside = true;
        for (IEdgeCursor ec = nc.node().getEdgeCursor(); ec.ok() && allInside; ec.next()) {
          allInside = treeNodes.contains(ec.edge().opposite(nc.node()));
        }
        if (allInside) {
          inner.add(nc.node());
        }
      }
    }
    for (Node node : inner) {
      getGraphHider().hide(node);
    }
  }

  /**
   * Shows the elements hidden by {@link #hideComponents()} again.
   */
  public void restoreComponents(LayoutGraph graph) {
    unhideAll();
  }

  /**
   * Applies the space reserved for the trees to the routed shape.
   */
  public void reinsert(LayoutGraph graph, QuasiOrthogonalShape shape, PlanarInformation planarInformation) {
    applyShape(graph, shape);
  }

  /**
   * Places the trees on the routed shape.
   */
  public void layoutTrees(LayoutGraph graph, QuasiOrthogonalShape shape) {
    applyLayout(graph, shape, shape.getPlanarInformation());
  }

  /**
   * Finishes the layout of the trees and restores the graph.
   */
  public void finishLayout(LayoutGraph graph) {
    runLayout(graph);
  }
  
  /**
   * Restores all hidden elements if any items were excluded from the layout.
   */
  public void unhideAll() {
    // Skipped when nothing was hidden, so a missing graph hider is not touched.
    if (hiddenItems == null || hiddenItems.isEmpty()) {
      return;
    }
    getGraphHider().unhideAll();
  }
  
  List<Object> getHiddenItems() {
    return hiddenItems;
  }
  
  void setHiddenItems(List<Object> hiddenItems) {
    this.hiddenItems = hiddenItems;
  }
  
  LayoutGraphHider getGraphHider() {
    return graphHider;
  }

  void setGraphHider(LayoutGraphHider graphHider) {
    this.graphHider = graphHider;
  }

  public IEdgeMap getEdgeCosts() {
    return edgeCosts;
  }

  public void setEdgeCosts(IEdgeMap edgeCosts) {
    this.edgeCosts = edgeCosts;
  }

  public EdgeLayoutDescriptor getDefaultEdgeDescriptor() {
    return defaultEdgeDescriptor;
  }

  public void setDefaultEdgeDescriptor(EdgeLayoutDescriptor defDescriptor) {
    this.defaultEdgeDescriptor = defDescriptor;
  }

  public @Nonnull TreeLayoutStyle getLayoutStyle() {
    return TreeLayoutStyle.fromOrdinal(this.layoutStyleValue);
  }

  public void setLayoutStyle(@Nonnull TreeLayoutStyle layoutStyle) {
    this.layoutStyleValue = (byte) layoutStyle.value();
  }

  public byte getOrientation() {
    return orientation;
  }
  
  public void setOrientation(byte orientation) {
    this.orientation = orientation;
  }
  
  public int getSpacing() {
    return spacing;
  }
  
  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }
  
  public @Nonnull ChainLayoutStyle getChainLayoutStyle() {
    return ChainLayoutStyle.fromOrdinal(chainLayoutStyleValue);
  }

  public void setChainLayoutStyle(@Nonnull ChainLayoutStyle style) {
    this.chainLayoutStyleValue = (byte) style.value();
  }

  public int getMinimumSize() {
    return minimumSize;
  }

  public void setMinimumSize(int minimumSize) {
    this.minimumSize = minimumSize;
  }

  public boolean isHidingActive() {
    return hidingActive;
  }
  
  public void setHidingActive(boolean hidingActive) {
    this.hidingActive = hidingActive;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  public boolean isOutlineAllowed() {
    return outlineAllowed;
  }

  public void setOutlineAllowed(boolean outlineAllowed) {
    this.outlineAllowed = outlineAllowed;
  }
  
  public boolean isCompact() {
    return compact;
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
  }
  
  /*
   * Provides access to the EdgeLayoutDescriptor for the given edge.
   */
  EdgeLayoutDescriptor getEdgeDescriptor(IDataProvider edpKeyDP, Edge edge) {
    // A per-edge descriptor overrides the default, and a missing provider or entry falls back to
    // the default.
    if (edpKeyDP != null) {
      EdgeLayoutDescriptor descr = ((EdgeLayoutDescriptor) edpKeyDP.get(edge));
      if(descr != null) {
        return descr;
      }
    }
    return defaultEdgeDescriptor;
  }

  protected boolean coversWholeTree(Graph graph, List<Object> structures) {
    // True only for a tree covered entirely by a single structure.
    if (structures.size() == 1) {
      if (Trees.isTree(graph)) {
        Substructure structure = (Substructure)(structures.get(0));
        return structure.getNodes().size() == graph.nodeCount();
      }
    }
    return false;
  }

  Edge chooseOutEdge(Node start, QuasiOrthogonalShape shape, PlanarInformation plenoid, Direction2[] outDirection, boolean[] stickyDirection) {
    return selectOrientedEdge(start, shape, plenoid, outDirection, stickyDirection, getOrientation(), isEnabled());
  }

  /**
   * Selects the out-edge of the given node next to which a new structure is placed and
   * reports the entry direction and whether the edge was chosen by balancing.
   */
  static final Edge selectOrientedEdge(Node start, QuasiOrthogonalShape shape, PlanarInformation plenoid, Direction2[] outEdgeEntryDirection, boolean[] outEdgeCanBeFlipped, byte orientation, boolean enableBalance) {
    Edge result = null;
    // the used directions count
    int[] usedDirections = new int[4];
    // true unless the orientation is auto-detected
    boolean freeOrientation = orientation != (byte) SubstructureOrientation.AUTO_DETECT.value();
    Direction2 defaultDir = freeOrientation ? toDirection(orientation) : null;

    // collect the occupied angles
    if (plenoid.getOuterFace() != null && start.outDegree() > 0) {
      IEdgeCursor ec = start.getOutEdgeCursor((Edge) null);
      for (; ec.ok(); ec.next()) {
        Edge outEdge = ec.edge();
        int bends = shape.getAngle(outEdge);
        Direction2 entryDir = shape.getDirection(outEdge);
        ++usedDirections[entryDir.index()];

        // An angle above one gives room to attach a structure next to this edge. When the
        // orientation is auto-detected, the first such edge is taken immediately.
        if (bends > 1) {
          if (!freeOrientation) {
            result = outEdge;
            break;
          }
          if (defaultDir.isSame(entryDir)) {
            continue;
          }
          boolean s_able = false;
          
          // A full angle of 4 means the edge is alone in its sector, so any direction is possible.
          boolean full = (bends == 4);
          if (full) {
            s_able = true;
          } else {
            // Checks each intermediate direction swept by the angle. The edge qualifies when one
            // of them equals the direction that the fixed layout orientation points to.
            for (int i = 0; i < bends - 1; ++i) {
              Direction2 turnDir = entryDir.rotate(i + 1);
              if (orientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value() && Direction2.DOWN.isSame(turnDir) ||
                  orientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value() && Direction2.UP.isSame(turnDir) ||
                  orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value() && Direction2.RIGHT.isSame(turnDir) ||
                  orientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value() && Direction2.LEFT.isSame(turnDir)) {
                s_able = true;
                break;
              }
            } // for i all angles
          }
          if (s_able) {
            result = outEdge;
            break;
          }
        } // bends > 1
      } // for all angles
    } else {
      // With no outer face or no out-edges there is nothing to place beside, so null is returned
      // and the default direction is reported.
      outEdgeCanBeFlipped[0] = true;
      outEdgeEntryDirection[0] = defaultDir;
      return null;
    }
    if (result != null) {
      outEdgeCanBeFlipped[0] = true;
      // With an auto-detected orientation, the structure faces away from the chosen edge's
      // direction.
      outEdgeEntryDirection[0] = freeOrientation ? defaultDir : shape.getDirection(result).opposite();
      return result;
    }
    if (!freeOrientation) {
      // find the edge with the most free space
      Direction2 dir = Direction2.fromIndex(indexOfMinimum(usedDirections));
      if (enableBalance) {
        result = findFreeEdge(start, dir, shape, plenoid);
        outEdgeCanBeFlipped[0] = true;
      } else {
        result = nextEdgeInDirection(shape, dir, start.firstOutEdge()); 
        outEdgeCanBeFlipped[0] = false;
      }
      outEdgeEntryDirection[0] = dir;
    } else {
      if (enableBalance) {
        result = findFreeEdge(start, defaultDir, shape, plenoid);
        outEdgeCanBeFlipped[0] = true;
      } else { 
        result = nextEdgeInDirection(shape, defaultDir, start.firstOutEdge());
        outEdgeCanBeFlipped[0] = false;
      }
      outEdgeEntryDirection[0] = defaultDir;
    }
    return result;
  }

  /**
   * Returns the first out-edge after the out-edges pointing in the given direction or,
   * if there is none, an out-edge with a full angle.
   */
  private static Edge nextEdgeInDirection(QuasiOrthogonalShape shape, Direction2 angle, Edge firstOutEdge) {
    Edge result = null;

    // With a single out-edge, its next out-edge is the edge itself, which would end the loop at
    // once. The edge is therefore returned directly.
    if (firstOutEdge.source().outDegree() == 1) {
      // single out-edge
      return firstOutEdge;
    }

    SimplePlanarInformation cycle = shape.getPlanarInformation();

    Direction2 edgeDir;

    boolean crossedAngle = angle.isSame(shape.getDirection(firstOutEdge));
    // Walks the cyclic edge order starting after firstOutEdge. It returns the first edge that
    // follows a run of edges pointing in the given direction.
    for (Edge candidate = firstOutEdge.nextOutEdge(); candidate != firstOutEdge; candidate = cycle.cyclicNextEdge(candidate)) {
      edgeDir = shape.getDirection(candidate);
      if (crossedAngle && !angle.isSame(edgeDir)) {
        // in the direction we are interested in
        return candidate;
      }
      if (angle.isSame(edgeDir)) {
        crossedAngle = true;
      }
    }

    // The reference comparison is intentional, because the code relies on direction instances
    // being shared. When no run was crossed, firstOutEdge itself is used if it points elsewhere.
    if (shape.getDirection(firstOutEdge) != angle) {
      return firstOutEdge;
    }
    // The fallback is an edge owning a full angle. The result is null if there is none.
    for (Edge candidate = firstOutEdge; candidate != null; candidate = candidate.nextOutEdge()) {
      if (shape.getAngle(candidate) == 4) {
        return candidate;
      }
    }
    return result;
  }

  /**
   * Determines the out-edge of the given node into whose angle a new structure in the
   * given direction is placed and adjusts the paths and angles of the affected edges.
   */
  private static Edge findFreeEdge(Node node, Direction2 angle, QuasiOrthogonalShape shape, PlanarInformation plenoid) {
    Edge firstEdgeFound = null;

    IEdgeCursor ec = node.getOutEdgeCursor((Edge) null);
    for (; ec.ok(); ec.next()) {
      Edge outEdge = ec.edge();

      Direction2 dir = shape.getDirection(outEdge);
      if (!dir.isSame(angle)) {
        firstEdgeFound = outEdge;
        break;
      }
    }

    Edge result = null;
    EdgeList possibleEdges = new EdgeList();
    // When every out-edge points in the requested direction, all of them are candidates and no
    // initial result exists. In that case no angle is reduced for the first match.
    if (firstEdgeFound == null) {
      for (ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
        possibleEdges.add(ec.edge());
      }
    } else {
      // Starts after an edge pointing elsewhere, so the candidates are the edges facing the
      // requested direction in cyclic order.
      for (Edge candidate = plenoid.cyclicNextEdge(firstEdgeFound); candidate != firstEdgeFound; candidate = plenoid.cyclicNextEdge(candidate)) {
        Direction2 dir = shape.getDirection(candidate);
        if (dir.isSame(angle)) {
          possibleEdges.add(candidate);
        }
      }
      // The edge following the last same-direction candidate in the cyclic order is the initial
      // result. It is the edge whose angle is reduced when a candidate later takes over.
      result = possibleEdges.isEmpty() ? null : plenoid.cyclicNextEdge(possibleEdges.lastEdge());
    }

    boolean done = false;

    for (ec = possibleEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      String path = shape.getPath(edge);

      // A path of length one is a straight edge, so one turn into the requested direction
      // suffices. The edge's angle becomes 1 and the previously chosen edge gives up one unit of
      // angle, which keeps the angle total around the node unchanged.
      if (path.length() == 1) {
        // single angle suffices
        if (Direction2.UP.isSame(angle)) {
          shape.setPath(edge, ">^");
        } else if (Direction2.RIGHT.isSame(angle)) {
          shape.setPath(edge, "_>");
        } else if (Direction2.DOWN.isSame(angle)) {
          shape.setPath(edge, "<_");
        } else if (Direction2.LEFT.isSame(angle)) {
          shape.setPath(edge, "^<");
        }
        shape.setAngle(edge, 1);
        if (result != null) {
          shape.setAngle(result, shape.getAngle(result) - 1);
        }
        result = edge;
        done = true;
      } else {
        // The first multi-bend edge whose second path character is the turned direction becomes
        // the result. Earlier candidates lose the unit of angle that the new result gains.
        if (!done) {
          done = Direction2.fromChar(path.charAt(1)).isSame(angle.turned());
          if (done) {
            if (result != null) {
              shape.setAngle(result, shape.getAngle(result) - 1);
            }
            result = edge;
          }
        }
        if (done) {
          shape.setPath(edge, angle.turned().toString() + path);
          if (edge != result) {
            shape.setAngle(edge, 0);
          }
        } else {
          // Edges before a match get an extra segment in the opposite direction and a zero angle.
          // The first such edge is kept as a fallback result when no better candidate appears.
          shape.setPath(edge, angle.opposite().toString() + path);
          shape.setAngle(edge, 0);
          if (result == null) {
            // no candidate present so far, therefore choose this edge
            result = edge;
          }
        }
      }
      shape.updateEdge(edge);
    }
    return result;
  }
  
  
  /**
   * Returns the index of the lowest number in the specified array
   */
  private static int indexOfMinimum(int[] data) {
    int result = 0;
    int min = data[0];
    for (int i = 1; i < data.length; i++) {
      if (data[i] < min) {
        result = i;
        min = data[i];
      }
    }
    return result;
  }

  /**
   * Converts the given orientation to the corresponding direction.
   */
  static final Direction2 toDirection(byte orientation) {
    if (orientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
      return Direction2.DOWN;
    } else if (orientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {
      return Direction2.UP;
    } else if (orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {
      return Direction2.RIGHT;
    } else if (orientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value()) {
      return Direction2.LEFT;
    } else {
      // AUTO_DETECT and unknown values are rejected here.
      throw new IllegalArgumentException("Illegal tree orientation");
    }
  }
  
  /**
   * Converts the given direction to the corresponding orientation.
   */
  static final byte toOrientation(Direction2 direction) {
    if (Direction2.UP.isSame(direction)) {
      return (byte) LayoutOrientation.BOTTOM_TO_TOP.value();
    } else if (Direction2.DOWN.isSame(direction)) {
      return (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
    } else if (Direction2.RIGHT.isSame(direction)) {
      return (byte) LayoutOrientation.LEFT_TO_RIGHT.value();
    } else if (Direction2.LEFT.isSame(direction)) {
      return (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
    } else {
      throw new IllegalArgumentException("Illegal direction.");
    }
  }

  /**
   * Sorts the out-edges of node such that minorEdge is placed directly after or before
   * majorEdge while the order of the other out-edges remains unchanged.
   * 
   * @param node The node whose out-edges are to be sorted.
   * @param minorEdge The edge whose position is adjusted.
   * @param majorEdge The edge relative to which the position of minorEdge will be accounted for.
   * @param after whether minorEdge follows majorEdge
   */
  static final void sortOutEdgesAround(Node node, Edge minorEdge,
      Edge majorEdge, boolean after) {
    // Builds a temporary priority map in which each out-edge gets its current position (0, 1, 2,
    // ...). Moving minorEdge to majorPos ± 0.5 slots it between majorEdge and its neighbour
    // without renumbering the others. With four edges at 0..3 and majorEdge at 1, after=true gives
    // 1.5, so minorEdge sorts between positions 1 and 2.
    final IEdgeMap order = Maps.createHashedEdgeMap();

    // adjust out edge priorities such that they reflect the current order.
    double counter = 0d;
    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      order.setDouble(ec.edge(), counter++);
    }
    double majorPos = order.getDouble(majorEdge);
    // place the edge after/before the given edge
    order.setDouble(minorEdge, after ? majorPos + 0.5 : majorPos - 0.5);
    // sort the out-edges by priority
    node.sortOutEdges(new EdgeMapComparator(order));
  }

  /**
   * Tests whether the nodes of the given list, except the first one, form a chain candidate.
   */
  boolean checkNodes(NodeList rootPath, IDataProvider fcdpKeyDP, IDataProvider scdpKeyDP) {
    INodeCursor nc = rootPath.nodes();
    nc.next(); // skip the first node
    return isChainCandidate(nc, fcdpKeyDP, scdpKeyDP);
  }

  boolean isChainCandidate(INodeCursor nc, IDataProvider fcdpKeyDP, IDataProvider scdpKeyDP) {
    if ((byte) getChainLayoutStyle().value() == (byte) ChainLayoutStyle.NONE.value()) {
      return false;
    }
    // The cursor size counts every node in the list, including a node already skipped by
    // checkNodes.
    if (nc.size() < getMinimumSize()) {
      return false;
    }
    if (!AbstractTreeLayoutTool.allEqualData(nc, scdpKeyDP)) {
      return false;
    }
    if (fcdpKeyDP == null) {
      return AbstractTreeLayoutTool.allDegreesAtMostTwo(nc);
    }

    // The last degree-1 node seen becomes the start of the path walk. Without any degree-1 node,
    // for example in a cycle, the nodes are not a chain.
    Node firstnode = null;
    for (; nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n.degree() > 2) {
        return false;
      }
      if (n.degree() == 1) {
        firstnode = n;
      }
    }
    if (firstnode == null) {
      return false;
    }
    Edge e = firstnode.getEdgeCursor().edge();
    // When the first edge has the value zero, every edge along the path must also be zero. The
    // walk stops at the first node whose degree is not 2.
    if (fcdpKeyDP.getDouble(e) == 0) { // all edges along the path must have zero values
      Node current_node = firstnode;
      for (Edge current_edge = e; current_edge != null; ) {
        if (fcdpKeyDP.getDouble(current_edge) != 0) {
          return false;
        }
        Node next_node = current_edge.opposite(current_node); // since firstnode has only one edge, first iteration should always work.
        if (next_node.degree() == 2) {
          IEdgeCursor ec = next_node.getEdgeCursor();
          if (ec.edge() == current_edge) ec.next();
          current_edge = ec.edge();
          current_node = next_node;
        } else break;
      }
      return true;
    }
    return hasConsistentPath(firstnode, e, fcdpKeyDP);
  }

  private static final Object nullMarker = new Object();

  /**
   * All nodes have either an empty data, or the same non-empty data.
   */
  private static boolean allEqualData(INodeCursor nc, IDataProvider dp) {
    if (dp == null) return true;
    // Missing data is mapped to a shared marker, so nodes without data compare equal to each other
    // but unequal to nodes that have data. This reads the node at the cursor's current position,
    // so the cursor must be valid.
    Node start = nc.node();
    Object allTheSameData = AbstractTreeLayoutTool.getDataOrSentinel(start, dp);
    for (; nc.ok(); nc.next()) {
      if (!allTheSameData.equals(AbstractTreeLayoutTool.getDataOrSentinel(nc.node(), dp))) return false;
    }
    nc.toFirst();
    while (nc.node() != start) {
      nc.next();
    }
    return true;
  }

  private static Object getDataOrSentinel(Node n, IDataProvider dp) {
    Object result = null;
    if (dp != null) {
      result = dp.get(n);
    }
    return result != null ? result : nullMarker;
  }

  private static boolean hasConsistentPath(Node firstnode, Edge e, IDataProvider scdpKeyDP) {
    double value = scdpKeyDP.getDouble(e);
    // The entry direction is true when the sign of the value agrees with the edge's orientation
    // relative to the walking node. Every later edge must have the same sign relation, and a zero
    // value breaks consistency.
    boolean entryDirection = value > 0 && e.source() == firstnode || value < 0 && e.target() == firstnode;
    Edge pre = e;
    Node prev_n = e.opposite(firstnode);
    while (prev_n != null && (prev_n == firstnode || prev_n.degree() == 2)) {
      IEdgeCursor ec = prev_n.getEdgeCursor();
      if (ec.edge() == pre) ec.next();
      pre = ec.edge();
      double preValue = scdpKeyDP.getDouble(pre);
      if (preValue == 0) return false; // inconsistent edge data
      boolean current_entry_direction = preValue > 0 && pre.source() == prev_n || preValue < 0 && pre.target() == prev_n;
      if (current_entry_direction != entryDirection) return false; // inconsistent to previous
      prev_n = pre.opposite(prev_n);
    }
    return true;
  }

  private static boolean allDegreesAtMostTwo(INodeCursor nc) {
    for (; nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n.degree() > 2) return false;
    }
    return true;
  }

  /**
   * Collects the tree edges of an undirected depth-first search starting at the given node.
   */
  static final EdgeList collectTreeEdges(Graph graph, Node root) {
    EdgeList edges = new EdgeList();
    Dfs dfs = new TreeEdgeCollector(edges);
    dfs.setDirectedMode(false);
    dfs.start(graph, root);
    return edges;
  }

  /**
   * Collects the tree edges of a depth-first search whose source is the given node.
   */
  private static final class TreeEdgeCollector extends Dfs {

    private final EdgeList collectedEdges;

    /**
     * Creates a new TreeEdgeCollector, that adds edges to the
     * passed edge list.
     */
    public TreeEdgeCollector(EdgeList edgesOfDFS) {
      collectedEdges = edgesOfDFS;
    }

    @Override
    protected void preTraverse(Edge e, Node w, boolean isTreeEdge) {
      // Only tree edges leaving the node being visited are kept. This drops tree edges traversed
      // against their direction in undirected mode.
      if (isTreeEdge && e.source() == w) {
        collectedEdges.push(e);
      }
    }
  }

  /**
   * Returns a list of EdgeLists for a list of NodeLists such
   * that the i-th EdgeList contains the edges that connect the nodes of the i-th NodeList.
   */
  final static ArrayList collectComponentEdges(Graph g, ArrayList structures) {
    ArrayList dfsEdges = new ArrayList<>(structures.size());
    // mark all nodes to be able to find out easily whether an edge is inside a structure.
    int[] compFlag = new int[g.nodeCount()];
    Node current;
    int j = 1;
    for (int i = 0, m = structures.size(); i < m; i++) {
      NodeList nodes = (NodeList) structures.get(i);
      EdgeList cedges = new EdgeList();

      // mark the component with its index
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        compFlag[nc.node().index()] = j;
      }

      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        current = nc.node();
        for (IEdgeCursor ec = current.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          // Only outgoing edges are scanned, so each internal edge is added once. Self-loops are
          // excluded.
          final int j2 = compFlag[e.opposite(current).index()];
          if (j2 == j && !e.isSelfLoop()) {
            cedges.push(e);
          }
        }
      }
      j++;
      dfsEdges.add(cedges);
    }
    return dfsEdges;
  }

  /**
   * Compares two edges according to their weight in an edge map. 
   */
  private static final class EdgeMapComparator implements Comparator<Object> {
    private final IEdgeMap weights;

    public EdgeMapComparator(IEdgeMap weights) {
      this.weights = weights;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      return Comparators.compare(weights.getDouble(o1), weights.getDouble(o2));
    }
  }
}
