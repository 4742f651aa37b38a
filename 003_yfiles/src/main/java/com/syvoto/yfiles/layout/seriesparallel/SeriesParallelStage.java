/*
 * Turns a graph that is not series-parallel into one the series-parallel core layout can handle,
 * runs that core layout, and then routes the edges it left out. applyLayout hides group nodes,
 * reverses cycle edges, adds temporary source and sink nodes and connector edges, and builds a set
 * of marked edges. It grows that set by tentative edits, each kept only when
 * SeriesParallelDecomposer.decompose still succeeds on the visible graph. Only marked edges are
 * visible to the core layout. Afterwards the swapped data providers are restored, group bounds are
 * computed, reversals are undone and temporary edges and nodes are removed. The router then draws
 * the unmarked edges, and the same selection goes to the restorer, which must be set through
 * setRestorer before applyLayout runs.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IndependentSets;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.InsetsGroupBoundsCalculator;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;
import com.syvoto.yfiles.layout.router.Scope;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Series-parallel layout stage. Transforms a non series-parallel graph to a series parallel graph,
 * lays out the graph using the core layout algorithm and routes the original edges
 * accordingly.
 */
class SeriesParallelStage extends AbstractLayoutStage
{

  /**
   * Key under which applyRouting publishes the routing selection while the router runs; when null,
   * no selection is published.
   */
  private Object affectedEdgesKey;
  /**
   * Draws the edges that the core layout did not see; by default a polyline EdgeRouter whose paths
   * must be monotonic in both directions.
   */
  private ILayoutAlgorithm router;
  /**
   * Fetched from the graph at the start of each applyLayout, before any runCheck call; the repair
   * loops end once check() returns true.
   */
  private AbortHandler abortHandler;
  /**
   * Has no null check at its use, so it must be set before applyLayout reaches the routing step.
   */
  private SeriesParallelContext restorer;

  /**
   * Creates a new instance of this layout stage.
   */
  public SeriesParallelStage()
  {
    // Starts without a core layout; applyLayout hands the transformed graph to whatever core
    // layout the stage holds.
    super((ILayoutAlgorithm) null);
    EdgeRouter temp = new EdgeRouter((ILayoutAlgorithm) null);
    temp.getDefaultEdgeLayoutDescriptor().setMonotonicPathRestriction(
        MonotonicPathRestriction.BOTH);
    router = temp;
    affectedEdgesKey = LayoutKeys.AFFECTED_EDGES_DPKEY;
  }

  /**
   * Picks one incoming edge per node: the first in-edge, replaced only by a later edge whose
   * priority is strictly smaller. applyLayout passes a constant provider, so every tie keeps the
   * first in-edge, and the result is its set of connector edges.
   */
  private static EdgeList collectMaxInEdges(Graph g, IDataProvider priorities)
  {
    EdgeList edges = new EdgeList();
    boolean b = EdgeLayoutDescriptor.b();
    INodeCursor cnc = g.getNodeCursor();
    while (cnc.ok())
    {
      Node cn = cnc.node();
      Edge me = null;
      IEdgeCursor iec = cn.getInEdgeCursor(null);
      while (iec.ok())
      {
        if (me != null)
        {
          // Strict comparison keeps the earlier edge on ties; with priorities 3, 1, 1 the second
          // edge is chosen.
          if (priorities.getDouble(me) > priorities.getDouble(iec.edge()))
          {
            me = iec.edge();
          }
        }
        else
        {
          me = iec.edge();
        }
        iec.next();
        if (!b)
        {
          break;
        }
      }
      edges.add(me);
      cnc.next();
      if (!b)
      {
        break;
      }
    }
    return edges;
  }

  /**
   * Hides every edge of g that is not in markedEdges, leaving a graph of marked edges only for the
   * next decomposition tests; callers undo this with hider.unhideAll.
   */
  private static void hideUnmarkedEdges(LayoutGraph g, LayoutGraphHider hider, Set<Object> markedEdges)
  {
    boolean b = EdgeLayoutDescriptor.b();
    IEdgeCursor ec = g.getEdgeCursor();
    while (ec.ok())
    {
      if (!markedEdges.contains(ec.edge()))
      {
        hider.hide(ec.edge());
      }
      ec.next();
      if (!b)
      {
        break;
      }
    }
  }

  /**
   * Polls the abort handler and ignores its result; callers test for abort in their own loop
   * conditions. Returns whether the edges currently visible still decompose into series-parallel
   * form.
   */
  private boolean runCheck(LayoutGraph g, SeriesParallelDummyInserter dummyInserter)
  {
    abortHandler.check();
    return SeriesParallelDecomposer.decompose(g, null, dummyInserter);
  }

  /**
   * Tries to replace a marked out-edge of each leaf node with one of that node's original
   * out-edges. With only marked edges visible, each candidate is shown while the marked edge is
   * hidden, and the swap is kept when the graph still decomposes. Passes repeat until one changes
   * nothing or the abort handler reports true.
   */
  private void breakCyclesAtNodes(LayoutGraph g, NodeList outgoingNodes, Set<Object> markedEdges,
      IDataProvider sps, SeriesParallelDummyInserter dummyInserter)
  {
    NodeList sources = new NodeList();
    boolean b = EdgeLayoutDescriptor.c();
    INodeMap outgoingEdges = Maps.createHashedNodeMap();
    INodeMap destinationEdges = Maps.createHashedNodeMap();
    for (INodeCursor ioit = outgoingNodes.nodes(); ioit.ok(); ioit.next())
    {
      Node eioit = ioit.node();
      EdgeList outEdges = new EdgeList();
      for (IEdgeCursor oeit = eioit.getOutEdgeCursor(null); oeit.ok(); oeit.next())
      {
        Edge eoeit = oeit.edge();
        // sps marks edges that existed before applyLayout changed the graph, so only original
        // edges become replacement candidates.
        if (sps.getBool(eoeit))
        {
          outEdges.add(eoeit);
          if (!b)
          {
            continue;
          }
        }
        if (markedEdges.contains(eoeit))
        {
          sources.add(eioit);
          // When a node has several marked out-edges, only the last one seen is kept as the edge
          // to replace.
          destinationEdges.set(eioit, eoeit);
        }
        if (b)
        {
          break;
        }
      }
      outgoingEdges.set(eioit, outEdges);
      if (b)
      {
        break;
      }
    }
    LayoutGraphHider hider = new LayoutGraphHider(g);
    hideUnmarkedEdges(g, hider, markedEdges);
    boolean modified = true;
    while (modified && !abortHandler.check())
    {
      modified = false;
      for (INodeCursor incnc = sources.nodes(); incnc.ok(); incnc.next())
      {
        Node node = incnc.node();
        Edge destEdge = (Edge) destinationEdges.get(node);
        EdgeList l = (EdgeList) outgoingEdges.get(node);
        for (IEdgeCursor iec = l.edges(); iec.ok(); iec.next())
        {
          Edge dummyInEdge = iec.edge();
          // Tentative swap: show the candidate and hide the current marked edge, test, then show
          // the marked edge again, so a rejected swap leaves the graph as it was.
          hider.unhideEdge(dummyInEdge);
          hider.hide(destEdge);
          boolean result = runCheck(g, dummyInserter);
          hider.unhideEdge(destEdge);
          if (result)
          {
            // An accepted swap marks the candidate, drops the node from further attempts and
            // deletes the replaced edge from the graph.
            markedEdges.add(dummyInEdge);
            sources.removeAt(incnc);
            g.removeEdge(destEdge);
            modified = true;
            if (!b)
            {
              break;
            }
          }
          hider.hide(dummyInEdge);
          if (b)
          {
            break;
          }
        }
        if (b)
        {
          break;
        }
      }
      if (b)
      {
        break;
      }
    }
    hider.unhideAll();
  }

  /**
   * Tries to move the start of each edge in sources onto destination. The old edge is hidden and
   * an edge from destination to its target is created and tested. An accepted move marks the new
   * edge and deletes the old one; a rejected one deletes the new edge. Passes repeat until none
   * changes anything or abort is reported.
   */
  private void connectEdgesToNode(LayoutGraph g, EdgeList sources, Node destination,
      Set<Object> markedEdges, SeriesParallelDummyInserter dummyInserter)
  {
    LayoutGraphHider hider = new LayoutGraphHider(g);
    boolean b = EdgeLayoutDescriptor.c();
    hideUnmarkedEdges(g, hider, markedEdges);
    boolean modified = true;
    while (modified)
    {
      if (abortHandler.check())
      {
        break;
      }
      modified = false;
      for (IEdgeCursor iec = sources.edges(); iec.ok(); iec.next())
      {
        Edge eo = iec.edge();
        if (b)
        {
          break;
        }
        // An edge that already starts at destination is left alone, since moving it would only
        // duplicate it.
        if (eo.source() != destination)
        {
          g.hide(eo);
          Edge e = g.createEdge(destination, eo.target());
          boolean in = runCheck(g, dummyInserter);
          g.unhide(eo);
          if (in)
          {
            markedEdges.add(e);
            sources.removeAt(iec);
            g.removeEdge(eo);
            modified = true;
            if (b)
            {
              g.removeEdge(e);
            }
          }
          else
          {
            g.removeEdge(e);
          }
        }
        if (b)
        {
          break;
        }
      }
      if (b)
      {
        break;
      }
    }
    hider.unhideAll();
  }

  // try to keep as many of the remaining original edges as possible without destroying the
  // series-parallel decomposition
  private void removeRedundantEdges(LayoutGraph g, Set<Object> markedEdges, IDataProvider sps,
      SeriesParallelDummyInserter dummyInserter)
  {
    // Candidates are the original edges not yet marked, taken in graph order. Each is tested with
    // all earlier accepted edges visible, so the final set depends on that order.
    EdgeList others = new EdgeList();
    boolean b = EdgeLayoutDescriptor.c();
    for (IEdgeCursor iec = g.getEdgeCursor(); iec.ok(); iec.next())
    {
      Edge eiec = iec.edge();
      if (sps.getBool(eiec) && !markedEdges.contains(eiec))
      {
        others.add(eiec);
      }
      if (b)
      {
        break;
      }
    }
    LayoutGraphHider hider = new LayoutGraphHider(g);
    hideUnmarkedEdges(g, hider, markedEdges);
    for (IEdgeCursor freeit = others.edges(); freeit.ok(); freeit.next())
    {
      Edge dropit = freeit.edge();
      // A candidate stays visible and is marked only if the graph still decomposes with it;
      // otherwise it is hidden again before the next candidate is tested.
      hider.unhideEdge(dropit);
      boolean b1 = runCheck(g, dummyInserter);
      if (b)
      {
        return;
      }
      if (b1)
      {
        markedEdges.add(dropit);
        if (b)
        {
          hider.hide(dropit);
        }
      }
      else
      {
        hider.hide(dropit);
      }
      if (b)
      {
        break;
      }
    }
    // Shows every hidden edge again; whether an edge reaches the core layout is decided later by
    // markedEdges alone.
    hider.unhideAll();
  }

  /**
   * Prepares the graph and runs the layout algorithm.
   */
  @Override
  public void applyLayout(LayoutGraph g)
  {
    boolean b = EdgeLayoutDescriptor.c();
    // Graphs that are null, empty or have no edges need no transformation and go straight to the
    // core layout.
    if (g == null || g.isEmpty() || g.edgeCount() == 0 || new SeriesParallelLayout().lg(g))
    {
      applyLayoutCore(g);
      if (!b)
      {
        return;
      }
    }
    abortHandler = AbortHandler.getFromGraph(g);
    // Each decomposition test covers the whole graph, so the repair steps run only below 300
    // edges: 299 edges get repaired, 300 do not.
    boolean shouldRepair = g.edgeCount() < 300;
    // A dummy inserter is created only for grouped graphs within the repair limit; in every other
    // case decompose receives null.
    SeriesParallelDummyInserter dummyInserter = shouldRepair && !GroupingSupport.isFlat(g) ? new SeriesParallelDummyInserter(g,
        null) : null;
    // While this wrapper is installed, a node without an ID, such as a node this stage creates,
    // reports itself as its ID; the original provider is put back after the core layout.
    IDataProvider prevNodeIDProvider = g.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    if (prevNodeIDProvider != null)
    {
      g.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DefaultValueProvider(
          prevNodeIDProvider));
    }
    // remember the original edges
    IEdgeMap sps = Maps.createHashedEdgeMap();
    // Edges marked here count as original; at the end every unmarked edge is deleted as temporary.
    for (IEdgeCursor iec = g.getEdgeCursor(); iec.ok(); iec.next())
    {
      sps.setBool(iec.edge(), true);
      if (b)
      {
        return;
      }
    }
    Set groupNodes = new HashSet();
    // Nodes with children are hidden for the core layout, and all their edges are collected so
    // that routing always includes them.
    LayoutGraphHider groupNodeHider = hideGroupNodes(g, groupNodes);
    // make the graph acyclic by reversing cycle edges
    EdgeList reversedEdges = new EdgeList();
    IEdgeMap cycleContainment = Maps.createHashedEdgeMap();
    // Reversing each edge found by Cycles.findCycleEdges makes the remaining graph acyclic; every
    // reversed edge is recorded so that it can be turned back later.
    Cycles.findCycleEdges(g, cycleContainment, (IDataProvider) null);
    // newCycleContainment marks only the edges reversed here; edges that addIndependentEdges
    // reverses later are not in it, so their port and label data are not swapped.
    IEdgeMap newCycleContainment = null;
    for (IEdgeCursor iec = g.getEdgeCursor(); iec.ok(); iec.next())
    {
      Edge eo = iec.edge();
      if (b)
      {
        newCycleContainment = cycleContainment;
        break;
      }
      if (cycleContainment.getBool(eo))
      {
        reverseEdge(eo, g);
        reversedEdges.add(eo);
      }
    }
    if (newCycleContainment == null)
    {
      newCycleContainment = Maps.createHashedEdgeMap();
    }
    for (IEdgeCursor rit = reversedEdges.edges(); rit.ok(); rit.next())
    {
      newCycleContainment.setBool(rit.edge(), true);
      if (b)
      {
        return;
      }
    }
    IDataProvider labelLayoutProvider = g.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    EdgeLabelOrientationSupport portLabelHandler = new PortLabelOrientationSupport();
    // Labels of reversed edges are mirrored so that they keep their end and side relative to the
    // original direction. Ambiguous descriptors are first replaced by explicit ones that the
    // mirroring can swap.
    if (labelLayoutProvider != null && !reversedEdges.isEmpty())
    {
      portLabelHandler.replaceAmbiguousLabelDescriptors(g);
      IDataMap reversedLabelLayoutData = Maps.createHashedDataMap();
      mirrorLabels:
      {
        for (IEdgeCursor iec = reversedEdges.edges(); iec.ok(); iec.next())
        {
          Edge eo = iec.edge();
          LabelLayoutData[] reversedLabels = mirrorLabelDataArray((LabelLayoutData[]) labelLayoutProvider.get(eo));
          reversedLabelLayoutData.set(eo, reversedLabels);
          if (b)
          {
            break mirrorLabels;
          }
        }
        // Reversed edges read mirrored label data, all others the original provider; the original
        // is reinstalled after the core layout.
        g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY,
            new EdgeLabelLayoutProvider(newCycleContainment, reversedLabelLayoutData,
                labelLayoutProvider));
      }
    }
    // connect sources to a predecessor of one of their successors where this keeps the graph acyclic
    NodeList unused = new NodeList();
    EdgeList newEdges = new EdgeList();
    for (INodeCursor noit = g.getNodeCursor(); noit.ok(); noit.next())
    {
      Node n = noit.node();
      if (b)
      {
        break;
      }
      // For a node without in-edges, each successor's other predecessors are tried as new parents.
      // The first edge that leaves the graph acyclic is kept in newEdges. For example, a source s
      // whose successor t also has predecessor p gets the edge p to s, unless that edge closes a
      // cycle.
      if (n.inDegree() == 0)
      {
        boolean hasNeighbors = false;
        for (INodeCursor nnit = n.getSuccessorCursor(); nnit.ok() && !hasNeighbors; nnit.next())
        {
          for (INodeCursor pit = nnit.node().getPredecessorCursor(); pit.ok() && !hasNeighbors; pit.next())
          {
            Node no = pit.node();
            if (no != n)
            {
              Edge ne = g.createEdge(no, n);
              // Each attempt checks the whole graph for cycles; a rejected edge is deleted at
              // once.
              if (GraphChecker.isCyclic(g))
              {
                g.removeEdge(ne);
                if (b)
                {
                  newEdges.add(ne);
                  hasNeighbors = true;
                }
              }
              else
              {
                newEdges.add(ne);
                hasNeighbors = true;
              }
            }
          }
        }
        // Sources that received no new parent are collected to be joined under one root.
        if (!hasNeighbors)
        {
          unused.add(n);
        }
      }
    }
    // Two or more unconnected sources get a new common root node dest with an edge to each; with
    // exactly one, that source itself is dest.
    Node dest = unused.size() > 1 ? g.createNode() : unused.firstNode();
    if (unused.size() > 1)
    {
      for (INodeCursor uit = unused.nodes(); uit.ok(); uit.next())
      {
        g.createEdge(dest, uit.node());
        if (b)
        {
          return;
        }
      }
    }
    // The constant priority makes each node contribute its first in-edge, so every node has at
    // most one incoming connector.
    EdgeList incomingEdges = collectMaxInEdges(g, DataProviders.createConstantDataProvider(Integer.valueOf(1)));
    LayoutGraphHider nodesHider = new LayoutGraphHider(g);
    Set connectors = new HashSet(incomingEdges);
    for (IEdgeCursor in = g.getEdgeCursor(); in.ok(); in.next())
    {
      Edge eo = in.edge();
      if (b)
      {
        return;
      }
      // With only the connectors visible, the graph is a forest, and Trees.getLeafNodes returns
      // its leaves; all edges are shown again right after.
      if (!connectors.contains(eo))
      {
        nodesHider.hide(eo);
      }
      if (b)
      {
        break;
      }
    }
    NodeList outgoingNodes = Trees.getLeafNodes(g, true);
    nodesHider.unhideAll();
    // Connectors form the initial marked set; every later step only adds edges that keep the
    // marked subgraph series-parallel.
    Set markedEdges = new HashSet(incomingEdges);
    Node rootLeaf = findRootLeaf(outgoingNodes);
    // When no leaf qualifies as a common sink, a new node is created instead, and every leaf gets
    // a marked edge to it.
    Node unique = rootLeaf == null ? g.createNode() : null;
    EdgeList outgoingCreatedEdges = connectLeavesTo(rootLeaf == null ? unique : rootLeaf,
        outgoingNodes, g, markedEdges);
    // When an existing leaf became the sink, a new node below it serves as the final sink. Each
    // created leaf edge is then moved to end at that node if the graph still decomposes, repeating
    // until a pass changes nothing or abort is reported.
    if (unique == null && shouldRepair && !abortHandler.check())
    {
      unique = g.createNode();
      markedEdges.add(g.createEdge(rootLeaf, unique));
      hideUnmarkedEdges(g, nodesHider, markedEdges);
      boolean modified = true;
      while (modified)
      {
        if (b)
        {
          break;
        }
        if (abortHandler.check())
        {
          break;
        }
        modified = false;
        for (IEdgeCursor iec = outgoingCreatedEdges.edges(); iec.ok(); iec.next())
        {
          Edge eo = iec.edge();
          nodesHider.hide(eo);
          Edge e = g.createEdge(eo.source(), unique);
          boolean in = runCheck(g, dummyInserter);
          nodesHider.unhideEdge(eo);
          if (in)
          {
            g.removeEdge(eo);
            outgoingCreatedEdges.removeAt(iec);
            markedEdges.add(e);
            modified = true;
            if (b)
            {
              g.removeEdge(e);
            }
          }
          else
          {
            g.removeEdge(e);
          }
          if (b)
          {
            break;
          }
        }
      }
      nodesHider.unhideAll();
    }
    // Chains follow paths of connector edges; addIndependentEdges marks a set of non-conflicting
    // extra edges inside each chain.
    List l = collectChains(g, connectors);
    addIndependentEdges(g, reversedEdges, markedEdges, l);
    if (shouldRepair && !abortHandler.check())
    {
      // Repair steps run in a fixed order, each starting from the marked set the previous one left
      // behind.
      breakCyclesAtNodes(g, outgoingNodes, markedEdges, sps, dummyInserter);
      connectEdgesToNode(g, newEdges, dest, markedEdges, dummyInserter);
      removeRedundantEdges(g, markedEdges, sps, dummyInserter);
    }
    // From here to the core layout, only marked edges are visible.
    hideUnmarkedEdges(g, nodesHider, markedEdges);
    IDataProvider spcp = g.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    IDataProvider tpcp = g.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    // Reversed edges get their source and target port constraints swapped, so each constraint
    // stays at the same node end. A reversed edge reads its original target constraint as its
    // source constraint, while every other edge keeps its own.
    if ((spcp != null || tpcp != null) && !reversedEdges.isEmpty())
    {
      g.addDataProvider(
          PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY,
          conditionalProvider(newCycleContainment, spcp, tpcp));
      g.addDataProvider(
          PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY,
          conditionalProvider(newCycleContainment, tpcp, spcp));
    }
    IDataProvider sgp = g.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    IDataProvider tgp = g.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
    // Port group IDs are swapped in the same way, for the same reason.
    if ((sgp != null || tgp != null) && !reversedEdges.isEmpty())
    {
      g.addDataProvider(
          PortConstraintKeys.SOURCE_GROUP_ID_DPKEY,
          conditionalProvider(newCycleContainment, sgp, tgp));
      g.addDataProvider(
          PortConstraintKeys.TARGET_GROUP_ID_DPKEY,
          conditionalProvider(newCycleContainment, tgp, sgp));
    }
    applyLayoutCore(g);
    // All hidden edges come back before the original providers are restored and routing runs.
    nodesHider.unhideAll();
    // Each original provider is reinstalled, or the wrapper is removed when none existed before.
    if (!reversedEdges.isEmpty())
    {
      if (spcp != null)
      {
        g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, spcp);
        if (b)
        {
          g.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
        }
      }
      else
      {
        g.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      }
      if (tpcp != null)
      {
        g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, tpcp);
        if (b)
        {
          g.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
        }
      }
      else
      {
        g.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
      }
      if (sgp != null)
      {
        g.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, sgp);
        if (b)
        {
          g.removeDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
        }
      }
      else
      {
        g.removeDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
      }
      if (tgp != null)
      {
        g.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY, tgp);
        if (b)
        {
          g.removeDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
        }
      }
      else
      {
        g.removeDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
      }
      if (labelLayoutProvider != null && !reversedEdges.isEmpty())
      {
        g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, labelLayoutProvider);
        portLabelHandler.resetAmbiguousLabelDescriptors(g);
      }
    }
    // Group nodes return before layoutGroups, which computes their bounds around the children that
    // have just been placed.
    unhideIfPresent(groupNodeHider);
    layoutGroups(g);
    if (prevNodeIDProvider != null)
    {
      g.addDataProvider(GroupingKeys.NODE_ID_DPKEY, prevNodeIDProvider);
    }
    // Reverses every edge in reversedEdges, including those from addIndependentEdges, geometry
    // included, so that all edges again point in their original direction.
    reverseEdges(g, reversedEdges);
    // remove all edges that were added temporarily
    for (IEdgeCursor iec = g.getEdgeCursor(); iec.ok(); iec.next())
    {
      if (b)
      {
        break;
      }
      if (!sps.getBool(iec.edge()))
      {
        g.removeEdge(iec.edge());
      }
    }
    // dest is a created node only when there were at least two unconnected sources; otherwise it
    // is part of the original graph and stays.
    if (unused.size() > 1)
    {
      g.removeNode(dest);
    }
    if (unique != null)
    {
      g.removeNode(unique);
    }
    // Selects for routing every edge that is not marked, plus every edge of a group node, even a
    // marked one; marked edges keep the core-layout geometry.
    ExcludedEdgesBoolProvider removeIfNeccessary = new ExcludedEdgesBoolProvider(
        markedEdges, groupNodes);
    applyRouting(g, removeIfNeccessary);
    // The restorer gets the same edge selection that the router used.
    restorer.setExtraDataProvider(removeIfNeccessary);
    if (dummyInserter != null)
    {
      // Reset only after all decomposition tests have finished.
      dummyInserter.reset();
    }
  }

  /**
   * Builds a new array holding a mirrored copy of each entry; the input array is not changed.
   */
  private static LabelLayoutData[] mirrorLabelDataArray(LabelLayoutData[] labelLayoutData)
  {
    LabelLayoutData[] reversedLabelData = new LabelLayoutData[labelLayoutData.length];
    boolean b = EdgeLayoutDescriptor.c();
    for (int i = 0; i < labelLayoutData.length; i++)
    {
      if (b)
      {
        break;
      }
      reversedLabelData[i] = mirrorLabelData(labelLayoutData[i]);
    }
    return reversedLabelData;
  }

  /**
   * Copies the preferred placement with both ends and both sides swapped, so that after the edge
   * is reversed its label stays where it was.
   */
  private static LabelLayoutData mirrorLabelData(LabelLayoutData labelLayoutData)
  {
    PreferredPlacementDescriptor ppd = labelLayoutData.getPreferredPlacementDescriptor();
    boolean b = EdgeLayoutDescriptor.b();
    PreferredPlacementDescriptor rd = new PreferredPlacementDescriptor(ppd);
    placeAlong:
    {
      // Both checks read the unchanged ppd, so an at-target label becomes at-source and an
      // at-source label becomes at-target without interfering with each other.
      if (ppd.isAtTarget())
      {
        rd.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
        if (b)
        {
          break placeAlong;
        }
      }
      if (ppd.isAtSource())
      {
        rd.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
      }
    }
    sideOfEdge:
    {
      // Only sides defined relative to the edge direction depend on that direction; absolute sides
      // are kept.
      if (ppd.isSideRelativeToEdgeFlow())
      {
        if (ppd.isLeftOfEdge())
        {
          rd.setSideOfEdge(LabelPlacements.RIGHT_OF_EDGE);
          if (b)
          {
            break sideOfEdge;
          }
        }
        if (ppd.isRightOfEdge())
        {
          rd.setSideOfEdge(LabelPlacements.LEFT_OF_EDGE);
        }
      }
    }
    if (ppd.isAngleRelativeToEdgeFlow())
    {
      // A flow-relative angle is turned by half a circle; 0.5 becomes 0.5 + π.
      rd.setAngle(ppd.getAngle() + Math.PI);
    }
    // The label bounds are kept; only the placement descriptor is replaced.
    return new LabelLayoutData(labelLayoutData.getBounds(), rd);
  }

  /**
   * Edges for which condition is true read from negative, all others from positive. With
   * newCycleContainment, spcp and tpcp, a reversed edge reads tpcp, its original target
   * constraint, as its source constraint.
   */
  private static IDataProvider conditionalProvider(IDataProvider condition,
      IDataProvider positive, IDataProvider negative)
  {
    return new ConditionalDataProvider(condition, negative, positive);
  }

  /**
   * Counts, for each leaf, how many of its predecessors are also leaves. The highest count wins,
   * and ties go to the larger in-degree minus out-degree. Returns null when the best count is
   * below half of (leaves − 1). With 5 leaves the threshold is 2, so a best count of 1 gives null.
   * A single leaf has threshold 0 and is always returned.
   */
  private Node findRootLeaf(NodeList outgoingNodes)
  {
    Set onList = new HashSet(outgoingNodes);
    Node r = null;
    boolean b = EdgeLayoutDescriptor.c();
    int best = 0;
    for (INodeCursor itit = outgoingNodes.nodes(); itit.ok(); itit.next())
    {
      Node mi = itit.node();
      int count = 0;
      if (b)
      {
        return mi;
      }
      for (INodeCursor pred = mi.getPredecessorCursor(); pred.ok(); pred.next())
      {
        if (onList.contains(pred.node()))
        {
          ++count;
        }
      }
      if (r == null || (count > best)
          || (count == best && mi.inDegree() - mi.outDegree() > r.inDegree() - r.outDegree()))
      {
        best = count;
        r = mi;
      }
      if (b)
      {
        break;
      }
    }
    return best < 0.5 * (outgoingNodes.size() - 1) ? null : r;
  }

  /**
   * Connects every leaf except dest to dest, reusing an existing leaf-to-dest edge. All these
   * edges are marked, but only the newly created ones are returned, as candidates for later moves.
   */
  private EdgeList connectLeavesTo(Node dest, NodeList leaves, LayoutGraph g,
      Set<Object> markedEdges)
  {
    EdgeList newEdges = new EdgeList();
    boolean b = EdgeLayoutDescriptor.b();
    for (INodeCursor lit = leaves.nodes(); lit.ok(); lit.next())
    {
      Node n = lit.node();
      if (!n.equals(dest))
      {
        Edge e = n.getEdgeTo(dest);
        if (e == null)
        {
          e = g.createEdge(n, dest);
          newEdges.add(e);
        }
        markedEdges.add(e);
      }
      if (!b)
      {
        break;
      }
    }
    return newEdges;
  }

  /**
   * Builds one chain from each unvisited node with at most one incoming and one outgoing
   * connector. The chain extends backward, then forward, along connectors through such nodes, and
   * keeps the end node even when that node branches. Non-connector edges whose ends both lie on
   * the chain become its edges.
   */
  private List<Object> collectChains(LayoutGraph g, Set<Object> connectors)
  {
    List chains = new ArrayList();
    boolean b = EdgeLayoutDescriptor.c();
    Set alreadyVisited = new HashSet();
    for (INodeCursor nit = g.getNodeCursor(); nit.ok(); nit.next())
    {
      Node na = nit.node();
      walkallthewayback: do
      {
        // The loop body runs once per node; HashSet.add returning false means the node already
        // belongs to a chain.
        if (!alreadyVisited.add(na) || !isSimpleNode(na, connectors))
        {
          break;
        }
        SeriesParallelChain inner = new SeriesParallelChain(na);
        if (countIncomingMarked(na, connectors) > 0)
        {
          Node ch = findIncomingMarked(na, connectors).source();
          while (countIncomingMarked(ch, connectors) > 0 && isSimpleNode(ch, connectors))
          {
            alreadyVisited.add(ch);
            inner.addFirstNode(ch);
            ch = findIncomingMarked(ch, connectors).source();
          }
          inner.addFirstNode(ch);
          // The start node is marked visited only when no connector leads into it, so a branching
          // end remains free.
          if (countIncomingMarked(ch, connectors) == 0)
          {
            alreadyVisited.add(ch);
          }
        }
        if (countOutgoingMarked(na, connectors) > 0)
        {
          Node ch = findOutgoingMarked(na, connectors).target();
          while (countOutgoingMarked(ch, connectors) > 0 && isSimpleNode(ch, connectors))
          {
            alreadyVisited.add(ch);
            inner.addLastNode(ch);
            ch = findOutgoingMarked(ch, connectors).target();
          }
          inner.addLastNode(ch);
          if (countOutgoingMarked(ch, connectors) == 0)
          {
            alreadyVisited.add(ch);
          }
        }
        NodeList tempList = inner.getNodes();
        Set tempSet = new HashSet(tempList);
        for (INodeCursor tnit = tempList.nodes(); tnit.ok(); tnit.next())
        {
          Node ch = tnit.node();
          na = ch;
          if (b)
          {
            continue walkallthewayback;
          }
          for (IEdgeCursor ceit = ch.getEdgeCursor(); ceit.ok(); ceit.next())
          {
            Edge ce = ceit.edge();
            // Each such edge is met from both of its ends; addEdge ignores the second occurrence.
            if (!connectors.contains(ce) && tempSet.contains(ce.opposite(ch)))
            {
              inner.addEdge(ce);
            }
            if (b)
            {
              break;
            }
          }
        }
        chains.add(inner);
        break;
      }
      while (true);
      if (b)
      {
        break;
      }
    }
    return chains;
  }

  /**
   * Simple means at most one incoming and at most one outgoing connector edge.
   */
  private static boolean isSimpleNode(Node chc, Set<Object> connectors)
  {
    return countIncomingMarked(chc, connectors) < 2
        && countOutgoingMarked(chc, connectors) < 2;
  }

  /**
   * Counts the in-edges of node that are in connectors.
   */
  private static int countIncomingMarked(Node node, Set<Object> connectors)
  {
    int count = 0;
    boolean b = EdgeLayoutDescriptor.b();
    IEdgeCursor iec = node.getInEdgeCursor(null);
    while (iec.ok())
    {
      int contains = connectors.contains(iec.edge()) ? 1 : 0;
      if (!b)
      {
        return contains;
      }
      if (contains != 0)
      {
        ++count;
      }
      iec.next();
    }
    return count;
  }

  private static int countOutgoingMarked(Node node, Set<Object> connectors)
  {
    int count = 0;
    boolean b = EdgeLayoutDescriptor.c();
    IEdgeCursor iec = node.getOutEdgeCursor(null);
    while (iec.ok())
    {
      int contains = connectors.contains(iec.edge()) ? 1 : 0;
      if (b)
      {
        return contains;
      }
      if (contains != 0)
      {
        ++count;
      }
      iec.next();
    }
    return count;
  }

  /**
   * Returns the first in-edge of chc that is in connectors, or null when there is none.
   */
  private static Edge findIncomingMarked(Node chc, Set<Object> connectors)
  {
    boolean b = EdgeLayoutDescriptor.b();
    IEdgeCursor iec = chc.getInEdgeCursor(null);
    while (iec.ok())
    {
      Edge ic = iec.edge();
      if (connectors.contains(ic))
      {
        return ic;
      }
      iec.next();
      if (!b)
      {
        break;
      }
    }
    return null;
  }

  private static Edge findOutgoingMarked(Node chc, Set<Object> connectors)
  {
    boolean b = EdgeLayoutDescriptor.c();
    IEdgeCursor iec = chc.getOutEdgeCursor(null);
    while (iec.ok())
    {
      Edge ic = iec.edge();
      if (connectors.contains(ic))
      {
        return ic;
      }
      iec.next();
      if (b)
      {
        break;
      }
    }
    return null;
  }

  /**
   * For each chain, builds a conflict graph with one node per chain edge and marks the edges of an
   * independent set of it. Chain edges that point backward along the chain are reversed and added
   * to reversedEdges, so applyLayout turns them back later.
   */
  private void addIndependentEdges(LayoutGraph graph, EdgeList reversedEdges,
      Set<Object> markedEdges, List<Object> l)
  {
    boolean b = EdgeLayoutDescriptor.b();
    for (Iterator it = l.iterator(); it.hasNext();)
    {
      SeriesParallelChain inner = (SeriesParallelChain) it.next();
      // conflict graph: one node per chain edge, connected if the edges' index ranges are nested
      Graph g = new Graph();
      // Slot i lists the chain edges processed so far whose index range covers chain position i;
      // positions run from 0 to node count − 1.
      EdgeList edgeConnect[] = new EdgeList[inner.getNodes().size()];
      Map edgeNodeMap = new HashMap();
      Map nodeEdgeMap = new HashMap();
      for (IEdgeCursor iec = inner.getEdges().edges(); iec.ok(); iec.next())
      {
        Edge ie = iec.edge();
        Node meie = g.createNode();
        edgeNodeMap.put(meie, ie);
        nodeEdgeMap.put(ie, meie);
        int low = inner.indexOfNode(ie.source());
        int high = inner.indexOfNode(ie.target());
        if (!b)
        {
          break;
        }
        if (low > high)
        {
          reverseEdge(ie, graph);
          reversedEdges.add(ie);
          int tmp = low;
          low = high;
          high = tmp;
        }
        Set list = new HashSet();
        // Earlier edges seen in the range conflict unless they start at low or end at high. On
        // chain a0..a3, edges 0→2 and 1→3 conflict, and so do 0→3 and 1→2, but 0→2 and 0→3 do not.
        for (int i = low; i <= high; i++)
        {
          EdgeList allEdges = edgeConnect[i];
          if (allEdges != null)
          {
            for (IEdgeCursor iec2 = allEdges.edges(); iec2.ok(); iec2.next())
            {
              Edge x = iec2.edge();
              if (list.add(x) && inner.indexOfNode(x.source()) != low
                  && inner.indexOfNode(x.target()) != high)
              {
                g.createEdge(meie, (Node) nodeEdgeMap.get(x));
              }
              if (!b)
              {
                break;
              }
            }
          }
          if (allEdges == null)
          {
            allEdges = new EdgeList();
            edgeConnect[i] = allEdges;
          }
          allEdges.add(ie);
          if (!b)
          {
            break;
          }
        }
        if (!b)
        {
          break;
        }
      }
      // Edges whose conflict nodes are pairwise non-adjacent are all marked.
      for (INodeCursor nc2 = IndependentSets.getIndependentSet(g).nodes(); nc2.ok(); nc2.next())
      {
        markedEdges.add((Edge) edgeNodeMap.get(nc2.node()));
        if (!b)
        {
          break;
        }
      }
      if (!b)
      {
        return;
      }
    }
  }

  /**
   * Reverses every edge in the list; a null or empty list is ignored.
   */
  private static void reverseEdges(LayoutGraph g, EdgeList edges)
  {
    boolean b = EdgeLayoutDescriptor.b();
    if (edges != null)
    {
      if (!edges.isEmpty())
      {
        for (IEdgeCursor iec = edges.edges(); iec.ok(); iec.next())
        {
          reverseEdge(iec.edge(), g);
          if (!b)
          {
            break;
          }
        }
      }
    }
  }

  /**
   * The edge geometry is reversed together with the edge, so the route still starts at the new
   * source.
   */
  private static void reverseEdge(Edge e, LayoutGraph graph)
  {
    LayoutGraphUtilities.reverseEdgeLayout(graph.getEdgeLayout(e));
    graph.reverseEdge(e);
  }

  /**
   * Returns null for a flat graph. Otherwise it hides each node with children and adds all of that
   * node's edges to the given set, reading them before the node is hidden.
   */
  private static LayoutGraphHider hideGroupNodes(LayoutGraph g, Set<Object> groupEdges)
  {
    boolean b = EdgeLayoutDescriptor.c();
    LayoutGraphHider h = null;
    if (!GroupingSupport.isFlat(g))
    {
      h = new LayoutGraphHider(g);
      GroupingSupport grp = new GroupingSupport(g);
      for (INodeCursor nodeit = g.getNodeCursor(); nodeit.ok(); nodeit.next())
      {
        Node nie = nodeit.node();
        if (b)
        {
          break;
        }
        if (grp.hasChildren(nie))
        {
          for (IEdgeCursor iec = nie.getEdgeCursor(); iec.ok(); iec.next())
          {
            groupEdges.add(iec.edge());
          }
          h.hide(nie);
        }
      }
      grp.dispose();
      if (b)
      {
        return null;
      }
    }
    return h;
  }

  /**
   * Accepts the null hider that hideGroupNodes returns for flat graphs.
   */
  private static void unhideIfPresent(LayoutGraphHider hider)
  {
    if (hider != null)
    {
      hider.unhideAll();
    }
  }

  /**
   * Calculates the bounds of the group nodes of the given graph.
   * 
   * @param g The graph to layout.
   */
  protected void layoutGroups(LayoutGraph g)
  {
    // NULL_LAYOUT leaves the children where the core layout put them, so only group bounds are
    // computed, with the bounding-box calculator below and without empty groups.
    RecursiveGroupLayout rgl = new RecursiveGroupLayout(RecursiveGroupLayout.NULL_LAYOUT);
    rgl.setEmptyGroupsConsiderationEnabled(false);
    rgl.setGroupBoundsCalculator(new BoundingBoxGroupBoundsCalculator());
    rgl.applyLayout(g);
  }

  /**
   * Routes the original edges. By default an EdgeRouter is used.
   * 
   * @param graph The graph containing edges to be routed.
   * @param selection The edges to consider for routing.
   */
  protected void applyRouting(LayoutGraph graph, IDataProvider selection)
  {
    // Publishes selection under the key only while the router runs, then reinstalls the provider
    // that was there before. An EdgeRouter is additionally limited to the selected edges.
    IDataProvider backup = null;
    if (affectedEdgesKey != null)
    {
      backup = graph.getDataProvider(affectedEdgesKey);
      graph.addDataProvider(affectedEdgesKey, selection);
    }

    if (router instanceof EdgeRouter)
    {
      ((EdgeRouter) router).setScope(Scope.ROUTE_AFFECTED_EDGES);
      ((EdgeRouter) router).setAffectedEdgesDpKey(affectedEdgesKey);
    }
    router.applyLayout(graph);

    graph.removeDataProvider(affectedEdgesKey);
    if (backup != null)
    {
      graph.addDataProvider(affectedEdgesKey, backup);
    }
  }

  SeriesParallelContext getRestorer()
  {
    return restorer;
  }

  void setRestorer(SeriesParallelContext restorer)
  {
    this.restorer = restorer;
  }

  /**
   * Returns the edge router that is used for routing the original edges.
   * 
   * @return The current edge router.
   */
  public ILayoutAlgorithm getRouter()
  {
    return router;
  }

  /**
   * Sets the edge router that is used for routing the original edges. If <code>value</code> is an
   * {@link EdgeRouter}, it is restricted to routing the affected edges.
   * 
   * @param value The new edge router.
   */
  public void setRouter(ILayoutAlgorithm value)
  {
    router = value;
  }

  /**
   * Returns the data provider key for selecting the edges to route.
   * 
   * @return The key of the affected edges provider.
   */
  public Object getAffectedEdgesKey()
  {
    return affectedEdgesKey;
  }

  /**
   * Sets the data provider key for selecting the edges to route. The value <code>true</code>
   * indicates routing.
   * 
   * @param affectedEdgesKey The new key for the affected edges provider.
   */
  public void setAffectedEdgesKey(Object affectedEdgesKey)
  {
    this.affectedEdgesKey = affectedEdgesKey;
  }

  /**
   * For each holder, the boolean of sourceProvider picks one of two delegates; a missing delegate
   * yields null.
   */
  private static final class ConditionalDataProvider extends DataProviderAdapter
  {
    private final IDataProvider sourceProvider;
    private final IDataProvider trueProvider;
    private final IDataProvider falseProvider;

    public ConditionalDataProvider(IDataProvider sourceProvider, IDataProvider trueProvider,
        IDataProvider falseProvider)
    {
      this.sourceProvider = sourceProvider;
      this.trueProvider = trueProvider;
      this.falseProvider = falseProvider;
    }

    @Override
    public Object get(Object dataHolder)
    {
      return sourceProvider.getBool(dataHolder) ? (trueProvider == null ? null : trueProvider
          .get(dataHolder)) : (falseProvider == null ? null : falseProvider.get(dataHolder));
    }
  }

  /**
   * Falls back to the holder itself when the delegate has no value, so a node without an ID uses
   * itself as its ID.
   */
  private static final class DefaultValueProvider extends DataProviderAdapter
  {
    private final IDataProvider delegate;

    public DefaultValueProvider(IDataProvider delegate)
    {
      this.delegate = delegate;
    }

    @Override
    public Object get(Object dataHolder)
    {
      Object result = delegate.get(dataHolder);
      return result == null ? dataHolder : result;
    }
  }

  /**
   * True for every edge outside excludedEdges, and also for one inside it that allowedEdges
   * contains; a marked edge of a group node is therefore still routed.
   */
  private static final class ExcludedEdgesBoolProvider extends DataProviderAdapter
  {
    private final Set<Object> excludedEdges;
    private final Set<Object> allowedEdges;

    public ExcludedEdgesBoolProvider(Set<Object> excludedEdges, Set<Object> allowedEdges)
    {
      this.excludedEdges = excludedEdges;
      this.allowedEdges = allowedEdges;
    }

    @Override
    public boolean getBool(Object dataHolder)
    {
      return !excludedEdges.contains(dataHolder) || allowedEdges.contains(dataHolder);
    }
  }

  /**
   * Bounds come from the bounding box of the nodes and edges of the graph it is given, raised to
   * the minimum size that SeriesParallelDummyInserter enforces for the group node.
   */
  private static final class BoundingBoxGroupBoundsCalculator extends InsetsGroupBoundsCalculator
  {
    public BoundingBoxGroupBoundsCalculator()
    {
      super(null, (YInsets) null);
    }

    @Override
    public Rectangle2D calculateBounds(LayoutGraph graph, Node child, NodeList children)
    {
      final Rectangle2D bbox = LayoutGraphUtilities.getBoundingBox(graph, graph
          .getNodeCursor(), graph.getEdgeCursor(), false, false, true);
      return SeriesParallelDummyInserter.enforceMinimumSize(graph, child, bbox.getX(), bbox.getY(),
          bbox.getWidth(), bbox.getHeight());
    }
  }

  /**
   * Ordered nodes of a chain plus its edges, each stored once; indexOfNode returns the position of
   * a node, or −1 when the node is not on the chain.
   */
  private static class SeriesParallelChain
  {

    private final NodeList nodes;

    private final EdgeList edges;

    private final Set<Object> seenEdges;

    public SeriesParallelChain(Node node)
    {
      seenEdges = new HashSet<>();
      nodes = new NodeList();
      edges = new EdgeList();
      nodes.add(node);
    }

    public void addFirstNode(Node node)
    {
      nodes.addFirst(node);
    }

    public void addLastNode(Node node)
    {
      nodes.addLast(node);
    }

    public NodeList getNodes()
    {
      return nodes;
    }

    public EdgeList getEdges()
    {
      return edges;
    }

    public void addEdge(Edge e)
    {
      if (seenEdges.add(e))
      {
        edges.add(e);
      }
    }

    public int indexOfNode(Node node)
    {
      return nodes.indexOf(node);
    }
  }

  /**
   * Edges flagged in labelledEdges read mirrored label data; every other edge reads the original
   * provider.
   */
  private static final class EdgeLabelLayoutProvider extends DataProviderAdapter
  {
    private final IEdgeMap labelledEdges;
    private final IDataMap labelData;
    private final IDataProvider originalProvider;

    public EdgeLabelLayoutProvider(IEdgeMap labelledEdges, IDataMap labelData,
        IDataProvider originalProvider)
    {
      this.labelledEdges = labelledEdges;
      this.labelData = labelData;
      this.originalProvider = originalProvider;
    }

    @Override
    public Object get(Object dataHolder)
    {
      if (labelledEdges.getBool(dataHolder))
      {
        return labelData.get(dataHolder);
      }
      else
      {
        return originalProvider.get(dataHolder);
      }
    }
  }

  /**
   * After the base conversion, port-relative placements become plain at-source or at-target ones,
   * so that mirrorLabelData can swap their ends.
   */
  private static class PortLabelOrientationSupport extends EdgeLabelOrientationSupport
  {
    @Override
    protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor lld)
    {
      boolean b = EdgeLayoutDescriptor.c();
      final PreferredPlacementDescriptor result = super.createNonAmbiguous(lld);
      if (result.isAtSourcePort())
      {
        result.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
        if (!b)
        {
          return result;
        }
      }
      if (result.isAtTargetPort())
      {
        result.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
      }
      return result;
    }
  }

}
