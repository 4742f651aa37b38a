/*
 * Builds the comparators that order edges around the nodes of a layered drawing, using per-node
 * layer and in-layer position arrays plus per-edge side codes and ranks for each edge end.
 * createFromGraph walks every layer once and fills the node arrays. For each node it turns the
 * port constraint at each edge end into a side code, and it numbers strongly constrained ports by
 * their relative coordinates; it then hands everything to create. create turns a priority mode and
 * a rank mode into one side-code comparator and one rank comparator per edge end, and the getters
 * combine these with a layer comparator and a position comparator into composite edge orderings.
 * The composites hold references to the arrays, not copies, and treat a node with a negative layer
 * entry as unassigned, placing its edges by a sibling edge instead. The standalone port and order
 * comparators place edges by a node position plus a small fractional offset taken from the port
 * side and coordinate.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Factory class for Comparator instances that implement the orderings used for sorting the nodes and edges
 * of each layer.
 */
final class HierarchicEdgeComparators {
  /**
   * Side codes written into the priority arrays for each edge end: a constraint that is null or at
   * any side gives UNCONSTRAINED, otherwise the side gives WEST, EAST or CENTER. The priority
   * comparators order constrained codes by value, so WEST comes before CENTER before EAST. The
   * port comparators below also match getSide() against EAST and WEST.
   */
  public static final byte UNCONSTRAINED = -2;
  public static final byte WEST = -1;
  public static final byte CENTER = 0;
  public static final byte EAST = 1;

  /**
   * Building blocks stored by the constructor; when the parameter-driven create builds them, the
   * edge comparators hold side-code orders and the port comparators hold rank orders.
   */
  private final Comparator<Object> layerComparator;
  private final Comparator<Object> nodeComparator;
  private final Comparator<Object> sourceEdgeComparator;
  private final Comparator<Object> targetEdgeComparator;
  private final Comparator<Object> sourcePortComparator;
  private final Comparator<Object> targetPortComparator;
  /**
   * Per-node layer array shared with every composite comparator; a negative entry marks a node as
   * unassigned, which makes those comparators place its edges by a sibling edge instead of by the
   * node's own position.
   */
  private final int[] ranks;

  /**
   * Values for priorityMode in the parameter-driven create; ORDER_SOURCE and any value not listed
   * fall through to the ascending side-code comparator.
   */
  public static final byte ORDER_NONE   = 0;
  public static final byte ORDER_SOURCE = 1;
  public static final byte ORDER_TARGET = 2;
  public static final byte ORDER_BOTH = 3;

  /**
   * Values for rankMode in the parameter-driven create; PRIORITY_NONE and any value not listed
   * fall through to the reverse rank comparator.
   */
  public static final byte PRIORITY_NONE = 0;
  public static final byte PRIORITY_LOW = 1;
  public static final byte PRIORITY_HIGH = 3;

  /**
   * Creates a comparator suitable for the given parameters.
   */
  public static final HierarchicEdgeComparators create(int[] nodeLayers, int[] nodePositions,
      byte[] sourcePriorities, int[] sourceRanks, byte[] targetPriorities, int[] targetRanks,
      byte priorityMode, byte rankMode) {

    // Both edge ends always get the same kind of side-code comparator; only the array each one
    // reads differs.
    Comparator< Object > sourcePriorityComparator;
    Comparator< Object > targetPriorityComparator;

    // ORDER_NONE reads unconstrained ends as CENTER, ORDER_TARGET puts them after constrained
    // ends, ORDER_BOTH ties them with everything, and every other value puts them first.
    switch (priorityMode) {
      case ORDER_NONE:
        sourcePriorityComparator = new EdgePriorityComparator(sourcePriorities);
        targetPriorityComparator = new EdgePriorityComparator(targetPriorities);
        break;
      case ORDER_TARGET:
        sourcePriorityComparator = new ReverseEdgePriorityComparator(sourcePriorities);
        targetPriorityComparator = new ReverseEdgePriorityComparator(targetPriorities);
        break;
      case ORDER_BOTH:
        sourcePriorityComparator = new PartialPriorityComparator(sourcePriorities);
        targetPriorityComparator = new PartialPriorityComparator(targetPriorities);
        break;
      default:
        sourcePriorityComparator = new AscendingPriorityComparator(sourcePriorities);
        targetPriorityComparator = new AscendingPriorityComparator(targetPriorities);
        break;
    }

    Comparator< Object > sourceRankComparator;
    Comparator< Object > targetRankComparator;

    // PRIORITY_LOW puts unranked edges (rank 0 or less) last, PRIORITY_HIGH ties them with
    // everything, and other values put them first; two positive ranks compare ascending in all
    // three comparators.
    switch (rankMode) {
      case PRIORITY_LOW:
        sourceRankComparator = new EdgeRankComparator(sourceRanks);
        targetRankComparator = new EdgeRankComparator(targetRanks);
        break;
      case PRIORITY_HIGH:
        sourceRankComparator = new PositiveEdgeRankComparator(sourceRanks);
        targetRankComparator = new PositiveEdgeRankComparator(targetRanks);
        break;
      default:
        sourceRankComparator = new ReverseEdgeRankComparator(sourceRanks);
        targetRankComparator = new ReverseEdgeRankComparator(targetRanks);
        break;
    }

    // The constructor takes the source pair before the target pair, so the side-code comparators
    // become the edge comparators and the rank comparators become the port comparators; nodeLayers
    // doubles as the ranks array that marks unassigned nodes.
    return new HierarchicEdgeComparators(nodeLayers,
        new NodeLayerComparator(nodeLayers), // layer comparator
        new NodeRankComparator(nodePositions), // node comparator
        sourcePriorityComparator,
        sourceRankComparator,
        targetPriorityComparator,
        targetRankComparator);
  }


  /**
   * Creates a comparator suitable for the given parameters.
   */
  public static final HierarchicEdgeComparators createFromGraph(
      LayoutGraph graph,
      ILayers layers,
      ILayoutDataProvider ldp,
      int[] nodeLayers,
      int[] nodePositions,
      byte[] sourcePriorities,
      int[] sourceRanks,
      byte[] targetPriorities,
      int[] targetRanks,
      byte priorityMode, byte rankMode) {
    // The scratch array receives a copy of whichever list is being ranked; it is sized to the edge
    // count, which bounds the out or in edges of any node.
    Edge[] sortedEdges = new Edge[graph.edgeCount()];
    ArrayList<Edge> inPorts = new ArrayList<Edge>(31);
    ArrayList<Edge> outPorts = new ArrayList<Edge>(31);
    ArrayList<Edge> inPortsCenter = new ArrayList<Edge>(31);
    // Port comparators order by the relative x of the chosen edge end and rank comparators by the
    // relative y; all four read their arguments swapped, so sorts with them run from the largest
    // coordinate down.
    EdgePointComparator sourcePortComparator = new EdgePointComparator(graph, true, true);
    EdgePointComparator sourceRankComparator = new EdgePointComparator(graph, true, false);
    EdgePointComparator targetPortComparator = new EdgePointComparator(graph, false, true);
    EdgePointComparator targetRankComparator = new EdgePointComparator(graph, false,
        false);

    // Missing arrays are created here, and both priority arrays are then overwritten with
    // UNCONSTRAINED, so values a caller passed in are lost and only constrained ends receive
    // another code below.
    if (sourcePriorities == null) {
      sourcePriorities = new byte[graph.edgeCount()];
    }
    Arrays.fill(sourcePriorities, UNCONSTRAINED);
    // Rank arrays are only allocated, never cleared: fresh ones start at 0, which the rank
    // comparators treat as unranked, while entries of a passed-in array that the loops below do
    // not write keep their old values.
    if (sourceRanks == null) {
      sourceRanks = new int[graph.edgeCount()];
    }
    if (targetPriorities == null) {
      targetPriorities = new byte[graph.edgeCount()];
    }
    Arrays.fill(targetPriorities, UNCONSTRAINED);
    if (targetRanks == null) {
      targetRanks = new int[graph.edgeCount()];
    }

    // Layers and positions come from the order in which each layer lists its nodes, and positions
    // restart at 0 in every layer.
    for (int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
      ListCell cell =
          layers.getLayer(layerIndex).getList().firstCell();
      int position = 0;
      while (cell != null) {
        // Walks the remaining cells of the layer in one pass and breaks when the list ends, so the
        // enclosing while runs its body once per layer.
        for (Node n = (Node)cell.getInfo(); ; ) {
          nodeLayers[n.index()] = layerIndex;
          nodePositions[n.index()] = position;

          inPorts.clear();
          outPorts.clear();
          inPortsCenter.clear();
          // Ranks for one node grow in steps of degree + 1 and start at that step, so every rank
          // assigned here is positive; for example, a node of degree 3 gives ranks 4, 8 and 12 to
          // its first three distinct coordinates.
          int offset = n.degree() + 1;

          // determine and sort incident edges according to source ports
          dynamic_switch:
          for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            int i = e.index();
            PortConstraint pc = ldp.getEdgeData(e).getSourcePortConstraint();

            // An end with no constraint, or with an any-side one, gets UNCONSTRAINED and no rank.
            if (pc == null || pc.isAtAnySide()) {
              sourcePriorities[i] = UNCONSTRAINED;
              continue dynamic_switch;
            }

            // Only strong constraints put the edge into a list that gets ranked, while weak ones
            // record the side code alone; east, west and other sides go into three separate lists,
            // each numbered from the step value again.
            if (pc.isStrong()) {
              if (pc.isAtEast()) {
                sourcePriorities[i] = EAST;
                inPorts.add(e);
                continue dynamic_switch;
              }
              if (pc.isAtWest()) {
                sourcePriorities[i] = WEST;
                outPorts.add(e);
                continue dynamic_switch;
              }
              sourcePriorities[i] = CENTER;
              inPortsCenter.add(e);
              continue dynamic_switch;
            } else {
              if (pc.isAtEast()) {
                sourcePriorities[i] = EAST;
                continue dynamic_switch;
              }
              if (pc.isAtWest()) {
                sourcePriorities[i] = WEST;
                continue dynamic_switch;
              }
              sourcePriorities[i] = CENTER;
              continue dynamic_switch;
            }
          }

          // East-side source ports: the descending sort and forward walk give the largest relative
          // y the smallest rank, and ports with equal y share one rank because equal values sit
          // next to each other after sorting.
          ArrayList<Edge> sortList = inPorts;

          if (sortList.size() > 0) {
            sortList.toArray(sortedEdges);
            Comparators.sort(sortedEdges, 0, sortList.size(), sourceRankComparator);
            double lastPos = -Double.MAX_VALUE;
            int r = 0;
            // Example with offset 4 and source y values 5, 10, 5: sorted as 10, 5, 5 they get
            // ranks 4, 8, 8; lastPos starts at the most negative double so that the first edge
            // opens a rank.
            for (int i = 0; i < sortList.size(); ++i) {
              Edge e = sortedEdges[i];
              YPoint pos = graph.getSourcePointRel(e);
              if (pos.y != lastPos) {
                lastPos = pos.y;
                r += offset;
              }
              int edgeIndex = e.index();
              sourceRanks[edgeIndex] = r;
            }
          }

          // West-side source ports walk the same descending sort backwards, so the smallest
          // relative y gets the smallest rank.
          sortList = outPorts;
          if (sortList.size() > 0) {
            sortList.toArray(sortedEdges);
            Comparators.sort(sortedEdges, 0, sortList.size(), sourceRankComparator);
            double lastPos = -Double.MAX_VALUE;
            int r = 0;
            for (int i = sortList.size() - 1; i >= 0; --i) {
              Edge e = sortedEdges[i];
              YPoint pos = graph.getSourcePointRel(e);
              if (pos.y != lastPos) {
                lastPos = pos.y;
                r += offset;
              }
              int edgeIndex = e.index();
              sourceRanks[edgeIndex] = r;
            }
          }

          // Strong constraints at neither east nor west are ranked by relative x from the smallest
          // up, again by walking the descending sort backwards.
          sortList = inPortsCenter;
          if (sortList.size() > 0) {
            sortList.toArray(sortedEdges);
            Comparators.sort(sortedEdges, 0, sortList.size(), sourcePortComparator);
            double lastPos = -Double.MAX_VALUE;
            int r = 0;
            for (int i = sortList.size() - 1; i >= 0; --i) {
              Edge e = sortedEdges[i];
              YPoint pos = graph.getSourcePointRel(e);
              if (pos.x != lastPos) {
                lastPos = pos.x;
                r += offset;
              }
              int edgeIndex = e.index();
              sourceRanks[edgeIndex] = r;
            }
          }
          // The same lists are refilled next with the in edges' target constraints, so they must
          // be emptied first.
          inPorts.clear();
          outPorts.clear();
          inPortsCenter.clear();

          // determine and sort incident edges according to target ports
          dynamic_switch:
          for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
            int i = e.index();
            // Same classification as for out edges, but it reads the target port constraint and
            // writes the target arrays.
            PortConstraint pc = ldp.getEdgeData(e).getTargetPortConstraint();

            if (pc == null || pc.isAtAnySide()) {
              targetPriorities[i] = UNCONSTRAINED;
              continue dynamic_switch;
            }

            if (pc.isStrong()) {
              if (pc.isAtEast()) {
                targetPriorities[i] = EAST;
                inPorts.add(e);
                continue dynamic_switch;
              }
              if (pc.isAtWest()) {
                targetPriorities[i] = WEST;
                outPorts.add(e);
                continue dynamic_switch;
              }
              targetPriorities[i] = CENTER;
              inPortsCenter.add(e);
              continue dynamic_switch;
            } else {
              if (pc.isAtEast()) {
                targetPriorities[i] = EAST;
                continue dynamic_switch;
              }
              if (pc.isAtWest()) {
                targetPriorities[i] = WEST;
                continue dynamic_switch;
              }
              targetPriorities[i] = CENTER;
              continue dynamic_switch;
            }
          }

          // East-side target ports are ranked from the smallest relative y up, which is the
          // reverse of the east-side source ranking above.
          sortList = inPorts;

          if (sortList.size() > 0) {
            sortList.toArray(sortedEdges);
            Comparators.sort(sortedEdges, 0, sortList.size(), targetRankComparator);
            double lastPos = -Double.MAX_VALUE;
            int r = 0;
            for (int i = sortList.size() - 1; i >= 0; --i) {
              Edge e = sortedEdges[i];
              YPoint pos = graph.getTargetPointRel(e);
              if (pos.y != lastPos) {
                lastPos = pos.y;
                r += offset;
              }
              int edgeIndex = e.index();
              targetRanks[edgeIndex] = r;
            }
          }

          // West-side target ports walk forward over the descending sort, so the largest relative
          // y gets the smallest rank, which mirrors the west-side source case.
          sortList = outPorts;

          if (sortList.size() > 0) {
            sortList.toArray(sortedEdges);
            Comparators.sort(sortedEdges, 0, sortList.size(), targetRankComparator);
            double lastPos = -Double.MAX_VALUE;
            int r = 0;
            for (int i = 0; i < sortList.size(); ++i) {
              Edge e = sortedEdges[i];
              YPoint pos = graph.getTargetPointRel(e);
              if (pos.y != lastPos) {
                lastPos = pos.y;
                r += offset;
              }
              int edgeIndex = e.index();
              targetRanks[edgeIndex] = r;
            }
          }

          // Other strong target sides are ranked from the smallest relative x up, as on the source
          // side.
          sortList = inPortsCenter;

          if (sortList.size() > 0) {
            sortList.toArray(sortedEdges);
            Comparators.sort(sortedEdges, 0, sortList.size(), targetPortComparator);
            double lastPos = -Double.MAX_VALUE;
            int r = 0;
            for (int i = sortList.size() - 1; i >= 0; --i) {
              Edge e = sortedEdges[i];
              YPoint pos = graph.getTargetPointRel(e);
              if (pos.x != lastPos) {
                lastPos = pos.x;
                r += offset;
              }
              int edgeIndex = e.index();
              targetRanks[edgeIndex] = r;
            }
          }

          cell = cell.succ();
          ++position;

          if (cell == null) {
            break;
          }

          n = (Node) cell.getInfo();
        }
      }

    }

    // Passes the filled arrays to the parameter-driven create, so the same mode switches choose
    // the comparators.
    return create(nodeLayers,
        nodePositions,
        sourcePriorities,
        sourceRanks,
        targetPriorities,
        targetRanks,
        priorityMode, rankMode);
  }


  /**
   * Takes the target edge comparator before the source port comparator and reorders the arguments
   * for the constructor, which expects the source pair first.
   */
  public static final HierarchicEdgeComparators create(int[] ranks,
      Comparator<Object> layerComparator, Comparator<Object> nodeComparator,
      Comparator<Object> sourceEdgeComparator, Comparator<Object> targetEdgeComparator,
      Comparator<Object> sourcePortComparator, Comparator<Object> targetPortComparator) {
    return new HierarchicEdgeComparators(ranks, layerComparator, nodeComparator,
        sourceEdgeComparator, sourcePortComparator, targetEdgeComparator, targetPortComparator);
  }


  /**
   * Stores the arrays and comparators as given; later writes to those arrays change what every
   * comparator built from this instance returns.
   */
  private HierarchicEdgeComparators(int[] ranks, Comparator<Object> layerComparator,
                                    Comparator<Object> nodeComparator,
                                    Comparator<Object> sourceEdgeComparator,
                                    Comparator<Object> sourcePortComparator,
                                    Comparator<Object> targetEdgeComparator,
                                    Comparator<Object> targetPortComparator) {
    this.layerComparator = layerComparator;
    this.ranks = ranks;
    this.nodeComparator = nodeComparator;
    this.sourceEdgeComparator = sourceEdgeComparator;
    this.targetEdgeComparator = targetEdgeComparator;
    this.sourcePortComparator = sourcePortComparator;
    this.targetPortComparator = targetPortComparator;
  }

  /**
   * Returns an edge comparator used for sorting the edges incident to a node.
   */
  public final Comparator<Object> getSourceEdgeComparator(boolean outgoing) {
    // Outgoing edges get the source side-code and rank comparators and incoming edges get the
    // target ones; both results fall back on the in-layer node order when the compared edges'
    // nodes differ.
    if (outgoing) {
      return new SourceEdgeOrderComparator(ranks, nodeComparator, sourceEdgeComparator,
          sourcePortComparator);
    } else {
      return new TargetEdgeOrderComparator(ranks, nodeComparator, targetEdgeComparator,
          targetPortComparator);
    }
  }

  /**
   * In-edge results try the source-end comparators first (the side code through compareWithPorts)
   * and the target-end ones after comparing target positions; out-edge results do the reverse,
   * starting with the target end.
   */
  public final Comparator<Object> getPortEdgeComparator(boolean inEdge,
                                                        ILayoutDataProvider ldp) {
    if (inEdge) {
      return new InEdgePortOrderComparator(ranks, layerComparator, nodeComparator,
          sourceEdgeComparator, sourcePortComparator, targetEdgeComparator, targetPortComparator,
          ldp);
    } else {
      return new OutEdgePortOrderComparator(ranks, layerComparator, nodeComparator,
          targetEdgeComparator, targetPortComparator, sourceEdgeComparator, sourcePortComparator,
          ldp);
    }
  }

  /**
   * Returns an edge comparator used for sorting the incoming or outgoing edges of a node.
   *
   * @param inEdge if true, returns a comparator for the in edges, otherwise for the
   *               out edges.
   */
  public final Comparator<Object> getEdgeComparator(boolean inEdge) {
    // Same composites without the leading port step: the in-edge version compares target
    // positions, then target side code, target rank and edge index, and uses the source pair only
    // when targets are unassigned; the out-edge version mirrors this with sources.
    if (inEdge) {
      return new InEdgeOrderComparator(ranks, layerComparator, nodeComparator, sourceEdgeComparator,
          sourcePortComparator, targetEdgeComparator, targetPortComparator);
    } else {
      return new OutEdgeOrderComparator(ranks, layerComparator, nodeComparator, targetEdgeComparator,
          targetPortComparator, sourceEdgeComparator, sourcePortComparator);
    }

  }

  /**
   * Returns 0 when either edge touches an unassigned node and has no constraint other than
   * any-side at either end, which leaves the decision to later steps; otherwise the port
   * comparator decides. Example: if e0's target has layer -1 and neither of its ends is
   * constrained, the result is 0 whatever e1 is.
   */
  static final int compareWithPorts(Edge e0, Edge e1, Comparator<Object> portComparator, int[] ranks, ILayoutDataProvider ldp) {
    if (isUnassigned(e0, ranks) && !hasStrongPort(e0, ldp)) {
      return 0;
    }
    if (isUnassigned(e1, ranks) && !hasStrongPort(e1, ldp)) {
      return 0;
    }
    return portComparator.compare(e0, e1);
  }

  /**
   * True when either end node has a negative entry in the ranks (layer) array.
   */
  private static boolean isUnassigned(Edge e, int[] ranks) {
    return ranks[e.source().index()] < 0 || ranks[e.target().index()] < 0;
  }

  /**
   * Counts any constraint that is set and not at any side, at either end, whether or not it is
   * strong; a null provider or missing edge data gives false.
   */
  private static boolean hasStrongPort(Edge e, ILayoutDataProvider ldp) {
    if (ldp == null || ldp.getEdgeData(e) == null) {
      return false;
    }
    IEdgeData edep = ldp.getEdgeData(e);
    PortConstraint sourcePortConstraint = edep.getSourcePortConstraint();
    PortConstraint targetPortConstraint = edep.getTargetPortConstraint();
    return (sourcePortConstraint != null && !sourcePortConstraint.isAtAnySide()) ||
        (targetPortConstraint != null && !targetPortConstraint.isAtAnySide());
  }

  static final class TargetPortComparator implements Comparator<Object> {
    private final ILayoutDataProvider provider;
    private final LayoutGraph graph;
    private final ILayers layers;

    public TargetPortComparator(LayoutGraph graph, ILayers layers, ILayoutDataProvider provider) {
      this.graph = graph;
      this.provider = provider;
      this.layers = layers;
    }

    /**
     * Offset examples for a node at position 2: an unconstrained port at x = -200 gives 1.98, an
     * east port at y = 500 gives 2.35 and a west port at y = 500 gives 1.65. For small
     * coordinates, west ports come before centre ports and east ports after them, with east ports
     * rising and west ports falling in y.
     */
    final float getTargetPosition(Edge e) {
      PortConstraint targetPortConstraint = provider.getEdgeData(e).getTargetPortConstraint();
      YPoint targetPointRel = graph.getTargetPointRel(e);
      float pos;

      // Missing or any-side constraints take x like the default branch, so they sort among the
      // centre ports.
      if (targetPortConstraint == null || targetPortConstraint.isAtAnySide()) {
        pos = (float) (targetPointRel.x / 1.0E04);
      } else {
        switch (targetPortConstraint.getSide()) {
          case EAST:
            pos = 3.0E-1f + (float) (targetPointRel.y / 1.0E04);
            break;

          case WEST:
            pos = -3.0E-1f - (float) (targetPointRel.y / 1.0E04);
            break;

          default:
            pos = (float) (targetPointRel.x / 1.0E04);
            break;
        }
      }

      // The base comes from the target node's layout data, not from its place in the layer list.
      return provider.getNodeData(e.target()).getPosition() + pos;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      Edge e0 = (Edge) o0;
      Edge e1 = (Edge) o1;

      // Group handling looks only at e0's source type: when it is a group begin or end, an edge
      // whose target has that same type goes after the other edge for group begins and before it
      // for group ends; if both or neither target matches, positions decide.
      byte sourceType = (byte) provider.getNodeData(e0.source()).getType().value();
      if (sourceType == (byte) NodeDataType.GROUP_BEGIN.value() || sourceType == (byte) NodeDataType.GROUP_END.value()) {
        boolean begin = (sourceType == (byte) NodeDataType.GROUP_BEGIN.value());
        INodeData targetData0 = provider.getNodeData(e0.target());
        INodeData targetData1 = provider.getNodeData(e1.target());
        if (sourceType == (byte)targetData0.getType().value() && sourceType != (byte)targetData1.getType().value()) {
          return begin ? 1 : -1;
        }
        if (sourceType != (byte)targetData0.getType().value() && sourceType == (byte)targetData1.getType().value()) {
          return begin ? -1 : 1;
        }
      }

      return Comparators.compare(getTargetPosition(e0), getTargetPosition(e1));
    }
  }

  /**
   * Precomputes the same target offsets as TargetPortComparator, but adds the node's index in its
   * layer list instead of the layout-data position, so compare is just two array reads.
   */
  static final class TargetOrderComparator implements Comparator<Object> {

    private final float[] positions;

    public TargetOrderComparator(LayoutGraph graph, ILayers layers, ILayoutDataProvider provider) {
      // Indexed by edge index; an edge whose target is not listed in any layer keeps 0.
      positions = new float[graph.edgeCount()];

      // calculate positions
      for (int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
        ListCell cell =
            layers.getLayer(layerIndex).getList().firstCell();

        int position = 0;
        while (cell != null) {
          for (Node n = (Node) cell.getInfo(); ; ) {
            float pos = 0;
            for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
              PortConstraint targetPortConstraint = provider.getEdgeData(e).getTargetPortConstraint();
              YPoint targetPointRel = graph.getTargetPointRel(e);

              if (targetPortConstraint == null || targetPortConstraint.isAtAnySide()) {
                pos = (float) (targetPointRel.x / 1.0E04);
              } else {
                switch (targetPortConstraint.getSide()) {
                  case EAST:
                    pos = 3.0E-1f + (float) (targetPointRel.y / 1.0E04);
                    break;

                  case WEST:
                    pos = -3.0E-1f - (float) (targetPointRel.y / 1.0E04);
                    break;

                  default:
                    pos = (float) (targetPointRel.x / 1.0E04);
                    break;
                }
              }
              // Example: the third node of a layer (position 2) with an east target port at y =
              // 500 stores 2.35 for that edge.
              pos += position;
              positions[e.index()] = pos;
            }
            cell = cell.succ();
            ++position;
            if (cell == null) {
              break;
            }
            n = (Node) cell.getInfo();
          }
        }
      }
    }

    @Override
    public final int compare(Object o0, Object o1) {
      Edge e0 = (Edge) o0;
      Edge e1 = (Edge) o1;

      return Comparators.compare(positions[e0.index()], positions[e1.index()]);
    }
  }

  /**
   * Mirror of TargetPortComparator for out edges, based on the source node's layout-data position.
   */
  static final class SourcePortComparator implements Comparator<Object> {
    private final ILayoutDataProvider provider;
    private final LayoutGraph graph;
    private final ILayers layers;

    public SourcePortComparator(LayoutGraph graph, ILayers layers, ILayoutDataProvider provider) {
      this.graph = graph;
      this.provider = provider;
      this.layers = layers;
    }

    final float getSourcePosition(Edge e) {
      PortConstraint sourcePortConstraint = provider.getEdgeData(e).getSourcePortConstraint();
      YPoint sourcePointRel = graph.getSourcePointRel(e);
      float pos;

      if (sourcePortConstraint == null || sourcePortConstraint.isAtAnySide()) {
        pos = (float) (sourcePointRel.x / 1.0E04);
      } else {
        // The sign of the y term is flipped compared with the target side, so east ports fall and
        // west ports rise in y; for example, y = 500 gives 0.25 for east and -0.25 for west.
        switch (sourcePortConstraint.getSide()) {
          case EAST:
            pos = 3.0E-1f - (float) (sourcePointRel.y / 1.0E04);
            break;

          case WEST:
            pos = -3.0E-1f + (float) (sourcePointRel.y / 1.0E04);
            break;

          default:
            pos = (float) (sourcePointRel.x / 1.0E04);
            break;
        }
      }

      return provider.getNodeData(e.source()).getPosition() + pos;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      Edge e0 = (Edge) o0;
      Edge e1 = (Edge) o1;

      // Group handling checks e0's target type against both source types, with results opposite to
      // TargetPortComparator: the edge with a matching source goes first for group begins and last
      // for group ends.
      byte targetType = (byte) provider.getNodeData(e0.target()).getType().value();
      if (targetType == (byte) NodeDataType.GROUP_BEGIN.value() || targetType == (byte) NodeDataType.GROUP_END.value()) {
        boolean begin = (targetType == (byte) NodeDataType.GROUP_BEGIN.value());
        INodeData sourceData0 = provider.getNodeData(e0.source());
        INodeData sourceData1 = provider.getNodeData(e1.source());
        if (targetType == (byte)sourceData0.getType().value() && targetType != (byte)sourceData1.getType().value()) {
          return begin ? -1 : 1;
        }
        if (targetType != (byte)sourceData0.getType().value() && targetType == (byte)sourceData1.getType().value()) {
          return begin ? 1 : -1;
        }
      }

      return Comparators.compare(getSourcePosition(e0), getSourcePosition(e1));
    }
  }

  /**
   * Precomputed variant of SourcePortComparator that uses the node's index in its layer list as
   * the base.
   */
  static final class SourceOrderComparator implements Comparator<Object> {

    private final float[] positions;

    public SourceOrderComparator(LayoutGraph graph, ILayers layers, ILayoutDataProvider provider) {
      positions = new float[graph.edgeCount()];

      // calculate positions
      for (int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
        ListCell cell = layers.getLayer(layerIndex).getList().firstCell();

        int position = 0;
        while (cell != null) {
          for (Node n = (Node) cell.getInfo(); ; ) {
            float pos = 0;
            for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              PortConstraint sourcePortConstraint = provider.getEdgeData(e).getSourcePortConstraint();
              YPoint sourcePointRel = graph.getSourcePointRel(e);

              if (sourcePortConstraint == null || sourcePortConstraint.isAtAnySide()) {
                pos = (float) (sourcePointRel.x / 1.0E04);
              } else {
                switch (sourcePortConstraint.getSide()) {
                  case EAST:
                    pos = 3.0E-1f - (float) (sourcePointRel.y / 1.0E04);
                    break;

                  case WEST:
                    pos = -3.0E-1f + (float) (sourcePointRel.y / 1.0E04);
                    break;

                  default:
                    pos = (float) (sourcePointRel.x / 1.0E04);
                    break;
                }
              }
              pos += position;
              positions[e.index()] = pos;
            }
            cell = cell.succ();
            ++position;
            if (cell == null) {
              break;
            }
            n = (Node) cell.getInfo();
          }
        }
      }
    }


    @Override
    public final int compare(Object o0, Object o1) {
      Edge e0 = (Edge) o0;
      Edge e1 = (Edge) o1;

      return Comparators.compare(positions[e0.index()], positions[e1.index()]);
    }
  }

  /**
   * Compares one coordinate of the edge's end point relative to its node; fromSource picks the end
   * and useX picks the axis.
   */
  static final class EdgePointComparator implements Comparator<Object>
  {
    LayoutGraph graph;
    boolean fromSource, useX;

    EdgePointComparator(LayoutGraph graph, boolean fromSource, boolean useX)  {
      this.fromSource = fromSource;
      this.graph = graph;
      this.useX = useX;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      // Arguments are read in swapped order, so a sort with this comparator puts the largest
      // coordinate first; the walk directions of the rank loops in createFromGraph depend on this.
      Edge e0 = (Edge) o1;
      Edge e1 = (Edge) o0;

      if (fromSource)
        if (useX)
          return Comparators.compare(graph.getSourcePointRel(e0).x, graph.getSourcePointRel(e1).x);
        else
          return Comparators.compare(graph.getSourcePointRel(e0).y, graph.getSourcePointRel(e1).y);
      else
        if (useX)
          return Comparators.compare(graph.getTargetPointRel(e0).x, graph.getTargetPointRel(e1).x);
        else
          return Comparators.compare(graph.getTargetPointRel(e0).y, graph.getTargetPointRel(e1).y);
    }
  }

  /**
   * Compares nodes by layer after mapping a negative entry r to -(r + 1), so -1 compares like
   * layer 0 and -3 like layer 2; an unassigned node therefore ties with assigned nodes of its
   * decoded layer.
   */
  static final class NodeLayerComparator implements Comparator<Object> {
    final int[] ranks;

    NodeLayerComparator(int[] ranks) {
      this.ranks = ranks;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      int r0 = ranks[((Node) o0).index()];
      int r1 = ranks[((Node) o1).index()];
      if (r0 < 0) {
        r0 = -(r0 + 1);
      }
      if (r1 < 0) {
        r1 = -(r1 + 1);// since -0 = 0
      }
      return Comparators.compare(r0, r1);
    }
  }

  /**
   * Positive ranks compare ascending and sort before ranks of 0 or less, which tie among
   * themselves; for example, ranks 8, 0, 4 sort as 4, 8, 0.
   */
  static final class EdgeRankComparator implements Comparator<Object> {
    final int[] ranks;

    EdgeRankComparator(int[] ranks) {
      this.ranks = ranks;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      int r0 = ranks[((Edge) o0).index()];
      int r1 = ranks[((Edge) o1).index()];
      if (r0 <= 0) {
        return r1 <= 0 ? 0 : 1;
      }
      if (r1 <= 0) {
        return -1;
      }
      return Comparators.compare(r0, r1);
    }
  }

  /**
   * Like EdgeRankComparator, except that ranks of 0 or less sort first: 8, 0, 4 sort as 0, 4, 8.
   */
  static final class ReverseEdgeRankComparator implements Comparator<Object> {
    final int[] ranks;

    ReverseEdgeRankComparator(int[] ranks) {
      this.ranks = ranks;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      int r0 = ranks[((Edge) o0).index()];
      int r1 = ranks[((Edge) o1).index()];
      if (r0 <= 0) {
        return r1 <= 0 ? 0 : -1;
      }
      if (r1 <= 0) {
        return 1;
      }
      return Comparators.compare(r0, r1);

    }
  }

    /**
     * Compares only when both ranks are positive; an edge with rank 0 or less ties with every
     * other edge.
     */
    static final class PositiveEdgeRankComparator implements Comparator<Object> {
    final int[] ranks;

    PositiveEdgeRankComparator(int[] ranks) {
      this.ranks = ranks;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      int r0 = ranks[((Edge) o0).index()];
      int r1 = ranks[((Edge) o1).index()];
      if (r0 <= 0 || r1 <= 0) {
        return 0;
      }
      return Comparators.compare(r0, r1);
    }
  }

  /**
   * Side codes compare by value with UNCONSTRAINED read as CENTER; for example, WEST against
   * UNCONSTRAINED compares -1 with 0 and returns a negative value.
   */
  static final class EdgePriorityComparator implements Comparator<Object> {
    final byte[] priorities;

    EdgePriorityComparator(byte[] priorities) {
      this.priorities = priorities;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      byte r0 = priorities[((Edge) o0).index()];
      byte r1 = priorities[((Edge) o1).index()];
      if (r0 == UNCONSTRAINED) {
        return r1 == UNCONSTRAINED ? 0 : Comparators.compare(CENTER, r1);
      }
      if (r1 == UNCONSTRAINED) {
        return Comparators.compare(r0, CENTER);
      }
      return Comparators.compare(r0, r1);
    }
  }

  /**
   * Constrained codes compare by value, and every UNCONSTRAINED end sorts after them.
   */
  static final class ReverseEdgePriorityComparator implements Comparator<Object> {
    final byte[] priorities;

    ReverseEdgePriorityComparator(byte[] priorities) {
      this.priorities = priorities;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      byte priority0 = priorities[((Edge) o0).index()];
      byte priority1 = priorities[((Edge) o1).index()];
      if (priority0 == UNCONSTRAINED) {
        return (priority1 == UNCONSTRAINED) ? 0 : 1;
      }

      if (priority1 == UNCONSTRAINED) {
        return -1;
      }

      return Comparators.compare(priority0, priority1);
    }
  }

  /**
   * Constrained codes compare by value, and every UNCONSTRAINED end sorts before them.
   */
  static final class AscendingPriorityComparator implements Comparator<Object> {
    final byte[] priorities;

    AscendingPriorityComparator(byte[] priorities) {
      this.priorities = priorities;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      byte priority0 = priorities[((Edge) o0).index()];
      byte priority1 = priorities[((Edge) o1).index()];
      if (priority0 == UNCONSTRAINED) {
        return (priority1 == UNCONSTRAINED) ? 0 : -1;
      }

      if (priority1 == UNCONSTRAINED) {
        return 1;
      }

      return Comparators.compare(priority0, priority1);
    }
  }

  /**
   * Returns 0 whenever either end is UNCONSTRAINED and declares itself a partial order through
   * Comparators.IPartialOrder.
   */
  static final class PartialPriorityComparator implements Comparator<Object>, Comparators.IPartialOrder {
    final byte[] priorities;

    PartialPriorityComparator(byte[] priorities) {
      this.priorities = priorities;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      byte priority0 = priorities[((Edge) o0).index()];
      byte priority1 = priorities[((Edge) o1).index()];
      if (priority0 == UNCONSTRAINED || priority1 == UNCONSTRAINED) {
        return 0;
      }

      return Comparators.compare(priority0, priority1);
    }
  }

  /**
   * Compares nodes by one int per node index; create passes the in-layer positions, so the
   * composites use this as their position order.
   */
  static final class NodeRankComparator implements Comparator<Object> {
    final int[] ranks;

    NodeRankComparator(int[] ranks) {
      this.ranks = ranks;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      int r0 = ranks[((Node) o0).index()];
      int r1 = ranks[((Node) o1).index()];
      return Comparators.compare(r0, r1);
    }
  }

  /**
   * Comparator implementing the ordering for out edges of layer nodes.
   */
  static final class OutEdgeOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {

    /**
     * When getEdgeComparator(false) builds it, sourceComparator is the layer comparator,
     * inEdgeOrder and outEdgeOrder are the target side-code and rank comparators, and portOrder
     * and fallbackComparator are the source ones.
     */
    private final Comparator<Object> sourceComparator;
    private final Comparator<Object> nodeOrder;
    private final Comparator<Object> inEdgeOrder;
    private final Comparator<Object> outEdgeOrder;
    private final Comparator<Object> portOrder;
    /**
     * Unlike the other fields, this one can be replaced through setFallbackComparator.
     */
    private Comparator<Object> fallbackComparator;
    private final int[] ranks;

    OutEdgeOrderComparator(int[] ranks,
                           Comparator<Object> sourceComparator,
                           Comparator<Object> nodeOrder,
                           Comparator<Object> inEdgeOrder,
                           Comparator<Object> outEdgeOrder,
                           Comparator<Object> portOrder,
                           Comparator<Object> fallbackComparator) {
      this.ranks = ranks;
      this.sourceComparator = sourceComparator;
      this.nodeOrder = nodeOrder;
      this.inEdgeOrder = inEdgeOrder;
      this.outEdgeOrder = outEdgeOrder;
      this.fallbackComparator = fallbackComparator;
      this.portOrder = portOrder;
    }

    /**
     * Returns the Comparator used to order incident edges of the same source node.
     */
    final Comparator<Object> getFallbackComparator() {
      return fallbackComparator;
    }

    /**
     * Sets the Comparator to use to order incident edges of the same source node.
     */
    final void setFallbackComparator(Comparator<Object> fallbackComparator) {
      this.fallbackComparator = fallbackComparator;
    }

    /**
     * With both sources assigned, edges compare by source position, source side code, source rank
     * and edge index. An unassigned source is placed by the target of a sibling out edge (the next
     * out edge, or the previous one for the last), so such a source needs at least two out edges.
     */
    public final int compare(final Object o1, final Object o2) {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;

      Node v1 = e1.target();
      Node v2 = e2.target();

      // relation between source nodes
      Node cv1 = e1.source();
      Node cv2 = e2.source();

      if (ranks[cv1.index()] < 0) {
        Edge ne1 = (e1.nextOutEdge() == null) ? e1.prevOutEdge() : e1.nextOutEdge();
        Node w1 = ne1.target();

        if (ranks[cv2.index()] < 0) {
          Edge ne2 = (e2.nextOutEdge() == null) ? e2.prevOutEdge() : e2.nextOutEdge();
          Node w2 = ne2.target();

          int v1w1 = nodeOrder.compare(v1, w1);
          int v2w2 = nodeOrder.compare(v2, w2);

          // When both sources are unassigned, v1w1 and v2w2 tell on which side of its sibling's
          // target each edge's own target lies, and an edge whose target lies first goes after one
          // whose target lies later. Example: v1w1 = -1 and v2w2 = 1 returns 1, so e1 follows e2.
          if (v1w1 < 0) {
            if (v2w2 > 0) {
              return 1;
            }
          } else {
            if (v2w2 < 0) {
              return -1;
            }
          }

          // now we know that the edges should be ordered like their
          // corresponding target node

          int w12 = nodeOrder.compare(w2, w1);
          // Sibling targets compare in reverse, so the edge whose sibling target has the larger
          // position comes first; the tie-breaks on the sibling edges are reversed the same way.
          if (w12 != 0) {
            return w12;
          }

          // now the two final nodes coincide

          int c = inEdgeOrder.compare(ne2, ne1);
          if (c != 0) {
            return c;
          }

          // If everything ties, source indices decide: their order is flipped when e1's target
          // lies before its sibling's, and the result is 0 when the two share a position.
          c = outEdgeOrder.compare(ne2, ne1);
          if (c != 0) {
            return c;
          }

          // now they also coincide

          return Comparators.compare(cv1.index(), cv2.index()) * v1w1;

        } else {
          // With only e1's source unassigned, the sign comes from e1's sibling target against e1's
          // own target, and e2 is not consulted.
          return nodeOrder.compare(w1, v1);
        }
      } else if (ranks[cv2.index()] < 0) {
        // Mirror case: only e2's own target against its sibling's target decides.
        Edge ne2 = (e2.nextOutEdge() == null) ? e2.prevOutEdge() : e2.nextOutEdge();
        Node w2 = ne2.target();
        return nodeOrder.compare(v2, w2);
      }

      int pos = nodeOrder.compare(cv1, cv2);
      if (pos != 0) {
        return pos;
      }

      pos = portOrder.compare(e1, e2);
      if (pos != 0) {
        return pos;
      }

      pos = fallbackComparator.compare(e1, e2);
      if (pos != 0) {
        return pos;
      }

      // Edge index is the last tie-break, so edges with different indices never compare equal on
      // this path.
      return Comparators.compare(e1.index(), e2.index());
    }
  }

  /**
   * When getPortEdgeComparator(false, ...) builds it, portRankComparator and outEdgeComparator are
   * the target side-code and rank comparators, portOrder and fallbackComparator are the source
   * ones, and edgeRankComparator holds the layer comparator.
   */
  static final class OutEdgePortOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {

    private final Comparator<Object> edgeRankComparator;
    private final Comparator<Object> nodeOrder;
    private final Comparator<Object> portRankComparator;
    private final Comparator<Object> outEdgeComparator;
    private final Comparator<Object> portOrder;
    private Comparator<Object> fallbackComparator;
    private final int[] ranks;
    private final ILayoutDataProvider provider;

    OutEdgePortOrderComparator(int[] ranks,
                               Comparator<Object> edgeRankComparator,
                               Comparator<Object> nodeOrder,
                               Comparator<Object> portRankComparator,
                               Comparator<Object> outEdgeComparator,
                               Comparator<Object> portOrder,
                               Comparator<Object> fallbackComparator,
                               ILayoutDataProvider provider) {
      this.ranks = ranks;
      this.provider = provider;
      this.edgeRankComparator = edgeRankComparator;
      this.nodeOrder = nodeOrder;
      this.portRankComparator = portRankComparator;
      this.outEdgeComparator = outEdgeComparator;
      this.fallbackComparator = fallbackComparator;
      this.portOrder = portOrder;
    }

    /**
     * Returns the Comparator used to order incident edges of the same source node.
     */
    public final Comparator<Object> getFallbackComparator() {
      return fallbackComparator;
    }

    /**
     * Sets the Comparator to use to order incident edges of the same source node.
     */
    public final void setFallbackComparator(Comparator<Object> fallbackComparator) {
      this.fallbackComparator = fallbackComparator;
    }

    public final int compare(final Object o1, final Object o2) {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;

      Node v1 = e1.target();
      Node v2 = e2.target();

      // Unlike OutEdgeOrderComparator, the target-end comparators run first, before any node
      // position: the side code through compareWithPorts, which ignores unconstrained edges at
      // unassigned nodes, and then the target rank.
      int c = compareWithPorts(e1, e2, portRankComparator, ranks, provider);
      if (c != 0) {
        return c;
      }

      c = outEdgeComparator.compare(e1, e2);
      if (c != 0) {
        return c;
      }

      // relation between source nodes
      Node cv1 = e1.source();
      Node cv2 = e2.source();

      if (ranks[cv1.index()] < 0) {
        Edge ne1 = (e1.nextOutEdge() == null) ? e1.prevOutEdge() : e1.nextOutEdge();
        Node w1 = ne1.target();

        if (ranks[cv2.index()] < 0) {
          Edge ne2 = (e2.nextOutEdge() == null) ? e2.prevOutEdge() : e2.nextOutEdge();
          Node w2 = ne2.target();

          int v1w1 = nodeOrder.compare(v1, w1);
          int v2w2 = nodeOrder.compare(v2, w2);

          if (v1w1 < 0) {
            if (v2w2 > 0) {
              return 1;
            }
          } else {
            if (v2w2 < 0) {
              return -1;
            }
          }

          // now we know that the edges should be ordered like their
          // corresponding target node

          int w12 = nodeOrder.compare(w2, w1);
          if (w12 != 0) {
            return w12;
          }

          // now the two final nodes coincide

          c = portRankComparator.compare(ne2, ne1);
          if (c != 0) {
            return c;
          }

          c = outEdgeComparator.compare(ne2, ne1);
          if (c != 0) {
            return c;
          }

          // now they also coincide

          return Comparators.compare(cv1.index(), cv2.index()) * v1w1;

        } else {
          return nodeOrder.compare(w1, v1);
        }
      } else if (ranks[cv2.index()] < 0) {
        Edge ne2 = (e2.nextOutEdge() == null) ? e2.prevOutEdge() : e2.nextOutEdge();
        Node w2 = ne2.target();
        return nodeOrder.compare(v2, w2);
      }

      c = nodeOrder.compare(cv1, cv2);
      if (c != 0) {
        return c;
      }

      c = portOrder.compare(e1, e2);
      if (c != 0) {
        return c;
      }

      c = fallbackComparator.compare(e1, e2);
      if (c != 0) {
        return c;
      }

      return Comparators.compare(e1.index(), e2.index());
    }
  }

  /**
   * Comparator implementing the ordering for in edges of layer nodes.
   */
  static final class TargetEdgeOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {
    /**
     * When getSourceEdgeComparator(false) builds it, edgeComparator is the target side-code
     * comparator and fallbackComparator is the target rank comparator.
     */
    final Comparator<Object> nodeOrder;
    final Comparator<Object> edgeComparator;
    final Comparator<Object> fallbackComparator;
    final int[] ranks;

    TargetEdgeOrderComparator(int[] ranks, Comparator<Object> nodeOrder,
                              Comparator<Object> edgeComparator,
                              Comparator<Object> fallbackComparator) {
      this.ranks = ranks;
      this.nodeOrder = nodeOrder;
      this.edgeComparator = edgeComparator;
      this.fallbackComparator = fallbackComparator;
    }

    public final int compare(final Object e1o, final Object e2o) {
      final Edge e1 = (Edge) e1o;
      final Edge e2 = (Edge) e2o;
      final Node v1 = e1.target(), v2 = e2.target();

      // In edges of one target are ordered by side code and then rank; no edge-index tie-break
      // follows, so the result can be 0.
      if (v1 == v2) {
        int pos = edgeComparator.compare(e1, e2);

        if (pos != 0) {
          return pos;
        } else {
          return fallbackComparator.compare(e1, e2);
        }
      }

      // Unassigned target nodes (negative rank) are compared via the source
      // of their neighboring in edge.

      if (ranks[v1.index()] < 0) {
        // v1 is unassigned
        final Edge ne1 = e1.nextInEdge() == null ? e1.prevInEdge() : e1.nextInEdge();
        // ne1 is the next in edge of the same target, or the previous one for the last, so an
        // unassigned target needs at least two in edges.
        final Node cw1 = ne1.source();
        if (ranks[v2.index()] < 0) {
          // both are unassigned -> compare by neighbors order
          final Edge ne2 = e2.nextInEdge() == null ? e2.prevInEdge() : e2.nextInEdge();
          final Node cw2 = ne2.source();

          // vw1 and vw2 place each edge's source against its sibling's source; edges on opposite
          // sides are separated before sibling sources are compared in reverse.
          int vw1 = nodeOrder.compare(e1.source(), cw1);
          int vw2 = nodeOrder.compare(e2.source(), cw2);

          if (vw1 < 0) {
            if (vw2 > 0) {
              return 1;
            }
          } else {
            if (vw2 < 0) {
              return -1;
            }
          }

          final int cw12 = nodeOrder.compare(cw2, cw1);

          if (cw12 != 0) {
            return cw12;
          }

          // now the two first nodes coincide

          int c = edgeComparator.compare(ne2, ne1);
          if (c != 0) {
            return c;
          }

          c = fallbackComparator.compare(ne2, ne1);
          if (c != 0) {
            return c;
          }

          // now they also coincide

          return Comparators.compare(v1.index(), v2.index()) * vw1;

        } else {
          // v1 unassigned, v2 assigned
          return nodeOrder.compare(cw1, e1.source());
        }
      } else if (ranks[v2.index()] < 0) {
        // v1 assigned, v2 unassigned
        final Node cw2 = e2.nextInEdge() == null ? e2.prevInEdge().source() : e2.nextInEdge()
            .source();

        // Only e2 and its sibling decide here: when e2's source lies after its sibling's source,
        // e1 sorts after e2.
        return nodeOrder.compare(e2.source(), cw2);
      }

      // both target nodes are assigned
      return nodeOrder.compare(v1, v2);
    }
  }

  /**
   * When getEdgeComparator(true) builds it, edgeComparator and portComparator are the source
   * side-code and rank comparators, outEdgeComparator and fallbackComparator are the target ones,
   * and sourceComparator is the layer comparator.
   */
  static final class InEdgeOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {

    private final Comparator<Object> sourceComparator;
    private final Comparator<Object> nodeOrder;
    private final Comparator<Object> edgeComparator;
    private final Comparator<Object> portComparator;
    private final Comparator<Object> outEdgeComparator;
    private Comparator<Object> fallbackComparator;
    private final int[] ranks;

    InEdgeOrderComparator(int[] ranks,
                          Comparator<Object> sourceComparator,
                          Comparator<Object> nodeOrder,
                          Comparator<Object> edgeComparator,
                          Comparator<Object> portComparator,
                          Comparator<Object> outEdgeComparator,
                          Comparator<Object> fallbackComparator) {
      this.ranks = ranks;
      this.sourceComparator = sourceComparator;
      this.nodeOrder = nodeOrder;
      this.edgeComparator = edgeComparator;
      this.portComparator = portComparator;
      this.fallbackComparator = fallbackComparator;
      this.outEdgeComparator = outEdgeComparator;
    }

    /**
     * Returns the Comparator used to order incident edges of the same target node.
     */
    final Comparator<Object> getFallbackComparator() {
      return fallbackComparator;
    }

    /**
     * Sets the Comparator to use to order incident edges of the same target node.
     */
    final void setFallbackComparator(Comparator<Object> fallbackComparator) {
      this.fallbackComparator = fallbackComparator;
    }

    public final int compare(final Object o1, final Object o2) {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;

      // Mirror of OutEdgeOrderComparator with the ends swapped: targets are the compared nodes,
      // and an unassigned target is placed by the source of a sibling in edge.
      Node v1 = e1.source();
      Node v2 = e2.source();

      // relation between target nodes
      Node cv1 = e1.target();
      Node cv2 = e2.target();

      if (ranks[cv1.index()] < 0) {
        Edge ne1 = (e1.nextInEdge() == null) ? e1.prevInEdge() : e1.nextInEdge();
        Node w1 = ne1.source();
        if (ranks[cv2.index()] < 0) {
          Edge ne2 = (e2.nextInEdge() == null) ? e2.prevInEdge() : e2.nextInEdge();
          Node w2 = ne2.source();
          int v1w1 = nodeOrder.compare(v1, w1);
          int v2w2 = nodeOrder.compare(v2, w2);

          if (v1w1 < 0) {
            if (v2w2 > 0) {
              return 1;
            }
          } else {
            if (v2w2 < 0) {
              return -1;
            }
          }

          // now we know that the edges should be ordered like their
          // corresponding source node

          int w12 = nodeOrder.compare(w2, w1);
          if (w12 != 0) {
            return w12;
          }

          // now the two final nodes coincide

          int c = edgeComparator.compare(ne2, ne1);
          if (c != 0) {
            return c;
          }

          c = portComparator.compare(ne2, ne1);
          if (c != 0) {
            return c;
          }

          // now they also coincide

          return Comparators.compare(cv1.index(), cv2.index()) * v1w1;

        } else {
          return nodeOrder.compare(w1, v1);
        }

      } else if (ranks[cv2.index()] < 0) {
        Edge ne2 = (e2.nextInEdge() == null) ? e2.prevInEdge() : e2.nextInEdge();
        Node w2 = ne2.source();
        return nodeOrder.compare(v2, w2);
      }

      // With both targets assigned, the order is target position, then target side code, target
      // rank and edge index.
      int pos = nodeOrder.compare(cv1, cv2);
      if (pos != 0) {
        return pos;
      }

      pos = outEdgeComparator.compare(e1, e2);
      if (pos != 0) {
        return pos;
      }

      pos = fallbackComparator.compare(e1, e2);
      if (pos != 0) {
        return pos;
      }

      return Comparators.compare(e1.index(), e2.index());
    }
  }

  /**
   * When getPortEdgeComparator(true, ...) builds it, portRankComparator and edgeComparator are the
   * source side-code and rank comparators, and outEdgeComparator and fallbackComparator are the
   * target ones.
   */
  static final class InEdgePortOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {

    private final Comparator<Object> sourceComparator;
    private final Comparator<Object> nodeOrder;
    private final Comparator<Object> portRankComparator;
    private final Comparator<Object> edgeComparator;
    private final Comparator<Object> outEdgeComparator;
    private Comparator<Object> fallbackComparator;
    private final int[] ranks;
    private final ILayoutDataProvider provider;

    InEdgePortOrderComparator(int[] ranks,
                              Comparator<Object> sourceComparator,
                              Comparator<Object> nodeOrder,
                              Comparator<Object> portRankComparator,
                              Comparator<Object> edgeComparator,
                              Comparator<Object> outEdgeComparator,
                              Comparator<Object> fallbackComparator,
                              ILayoutDataProvider provider) {
      this.ranks = ranks;
      this.provider = provider;
      this.sourceComparator = sourceComparator;
      this.nodeOrder = nodeOrder;
      this.portRankComparator = portRankComparator;
      this.edgeComparator = edgeComparator;
      this.fallbackComparator = fallbackComparator;
      this.outEdgeComparator = outEdgeComparator;
    }

    /**
     * Returns the Comparator used to order incident edges of the same target node.
     */
    public final Comparator<Object> getFallbackComparator() {
      return fallbackComparator;
    }

    /**
     * Sets the Comparator to use to order incident edges of the same target node.
     */
    public final void setFallbackComparator(Comparator<Object> fallbackComparator) {
      this.fallbackComparator = fallbackComparator;
    }

    public final int compare(final Object o1, final Object o2) {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;

      Node v1 = e1.source();
      Node v2 = e2.source();

      // The source side code (through compareWithPorts) and then the source rank run before any
      // node position, which mirrors OutEdgePortOrderComparator.
      int c = compareWithPorts(e1, e2, portRankComparator, ranks, provider);
      if (c != 0) {
        return c;
      }

      c = edgeComparator.compare(e1, e2);
      if (c != 0) {
        return c;
      }

      // relation between target nodes
      Node cv1 = e1.target();
      Node cv2 = e2.target();

      if (ranks[cv1.index()] < 0) {
        Edge ne1 = (e1.nextInEdge() == null) ? e1.prevInEdge() : e1.nextInEdge();
        Node w1 = ne1.source();
        if (ranks[cv2.index()] < 0) {
          Edge ne2 = (e2.nextInEdge() == null) ? e2.prevInEdge() : e2.nextInEdge();
          Node w2 = ne2.source();
          int v1w1 = nodeOrder.compare(v1, w1);
          int v2w2 = nodeOrder.compare(v2, w2);

          if (v1w1 < 0) {
            if (v2w2 > 0) {
              return 1;
            }
          } else {
            if (v2w2 < 0) {
              return -1;
            }
          }

          // now we know that the edges should be ordered like their
          // corresponding source node

          int w12 = nodeOrder.compare(w2, w1);
          if (w12 != 0) {
            return w12;
          }

          // now the two final nodes coincide

          c = portRankComparator.compare(ne2, ne1);
          // Sibling ties use the source pair in reverse argument order: side code first, then
          // rank.
          if (c != 0) {
            return c;
          }

          c = edgeComparator.compare(ne2, ne1);
          if (c != 0) {
            return c;
          }

          // now they also coincide

          return Comparators.compare(cv1.index(), cv2.index()) * v1w1;

        } else {
          return nodeOrder.compare(w1, v1);
        }

      } else if (ranks[cv2.index()] < 0) {
        Edge ne2 = (e2.nextInEdge() == null) ? e2.prevInEdge() : e2.nextInEdge();
        Node w2 = ne2.source();
        return nodeOrder.compare(v2, w2);
      }

      // Target position, then target side code and rank, and finally edge index break the
      // remaining ties.
      c = nodeOrder.compare(cv1, cv2);
      if (c != 0) {
        return c;
      }

      c = outEdgeComparator.compare(e1, e2);
      if (c != 0) {
        return c;
      }

      c = fallbackComparator.compare(e1, e2);
      if (c != 0) {
        return c;
      }

      return Comparators.compare(e1.index(), e2.index());
    }
  }

  /**
   * Comparator implementing the ordering for out edges of layer nodes.
   */
  static final class SourceEdgeOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {

    /**
     * When getSourceEdgeComparator(true) builds it, edgeComparator is the source side-code
     * comparator and fallbackComparator is the source rank comparator.
     */
    final int[] ranks;
    final Comparator<Object> nodeOrder;
    final Comparator<Object> edgeComparator;
    final Comparator<Object> fallbackComparator;

    SourceEdgeOrderComparator(int[] ranks,
                              Comparator<Object> nodeOrder,
                              Comparator<Object> edgeComparator,
                              Comparator<Object> fallbackComparator) {
      this.ranks = ranks;
      this.nodeOrder = nodeOrder;
      this.edgeComparator = edgeComparator;
      this.fallbackComparator = fallbackComparator;
    }

    public final int compare(final Object e1o, final Object e2o) {
      final Edge e1 = (Edge) e1o;
      final Edge e2 = (Edge) e2o;
      Node v1 = e1.source();
      Node v2 = e2.source();
      // Out edges of one source compare by side code and then rank, and the result may still be 0.
      if (v1 == v2) {
        int pos = edgeComparator.compare(e1, e2);
        if (pos != 0) {
          return pos;
        } else {
          return fallbackComparator.compare(e1, e2);
        }
      }
      // ok, we have different source nodes

      // first, determine successors in same layer
      if (ranks[v1.index()] < 0) {
        // v1 is unassigned -> compare according to its neighbor
        Edge ne1 = (e1.nextOutEdge() == null) ? e1.prevOutEdge() : e1.nextOutEdge();
        Node cw1 = ne1.target();
        if (ranks[v2.index()] < 0) {
          // both are unassigned -> compare by neighbors order
          final Edge ne2 = e2.nextOutEdge() == null ? e2.prevOutEdge() : e2.nextOutEdge();
          final Node cw2 = ne2.target();
          // vw1 and vw2 place each edge's target against its sibling's target; the code then
          // separates edges on opposite sides and compares sibling targets and sibling edges in
          // reverse, and finally compares source indices flipped by vw1.
          int vw1 = nodeOrder.compare(e1.target(), cw1);
          int vw2 = nodeOrder.compare(e2.target(), cw2);
          if (vw1 < 0) {
            if (vw2 > 0) {
              return 1;
            }
          } else {
            if (vw2 < 0) {
              return -1;
            }
          }

          int cw = nodeOrder.compare(cw2, cw1);
          if (cw != 0) {
            return cw;
          }

          // the two successors coincide

          int ce = edgeComparator.compare(ne2, ne1);
          if (ce != 0) {
            return ce;
          }

          ce = fallbackComparator.compare(ne2, ne1);

          if (ce != 0) {
            return ce;
          }

          // the two edges pointing to the same successor coincide

          return Comparators.compare(v1.index(), v2.index()) * vw1;

        } else {
          // Only e1 and its sibling decide here: e1 goes after e2 when its sibling target lies
          // after e1's own target.
          return nodeOrder.compare(cw1, e1.target());
        }
      } else if (ranks[v2.index()] < 0) {
        // v1 is assigned but v2 is not
        final Node cw2 = e2.nextOutEdge() == null ? e2.prevOutEdge().target() : e2.nextOutEdge()
            .target();

        // Mirror of the case above: e1 goes after e2 when e2's own target lies after its sibling's
        // target.
        return nodeOrder.compare(e2.target(), cw2);
      }

      // now we have two assigned source nodes
      return nodeOrder.compare(v1, v2);
    }
  }
}
