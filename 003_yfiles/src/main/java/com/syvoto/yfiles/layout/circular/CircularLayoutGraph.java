/*
 * Builds a condensed graph for the circular layout: each node stands for a group of nodes of an
 * input graph, and each edge bundles the input edges running between two groups. applyGrouping
 * drives everything. It maps input nodes to group nodes using biconnected components, a block-cut
 * decomposition or custom groups from a data provider. In the provider-based modes it then hides
 * every condensed edge outside a minimum spanning tree. Finally it collects border members and
 * inner edges, picks the largest group as root and directs the tree from it. Block-cut mode adds
 * temporary input edges, so cleanup must run afterwards to remove them and dispose the input-graph
 * maps.
 */
package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.SpanningTrees;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps made with createNodeMap or createEdgeMap belong to this condensed graph, while maps made
 * with graph.createNodeMap belong to the input graph.
 */
class CircularLayoutGraph extends DefaultLayoutGraph
{
  /**
   * applyGrouping and initPartitionsAndEdges test the literal values 0, 1 and 2, so these
   * constants must keep those values.
   */
  static final byte GROUPING_BICONNECTED = 0x0;
  static final byte GROUPING_BLOCK_CUT = 0x01;
  static final byte GROUPING_CUSTOM = 0x02;
  /**
   * The input graph supplies the group object for each node under this key in custom mode.
   */
  static final NodeDpKey<Object> customGroupsDpKey = new NodeDpKey<Object>(Object.class, CircularLayoutGraph.class, "PartitionGraph", "CircularCustomGroupsDpKey");

  /**
   * Maps each group node to the NodeList of input nodes it stands for.
   */
  private INodeMap nodeGroups;
  /**
   * Maps each group node to the input edges with both ends in that group; computeInnerEdges fills
   * it.
   */
  private INodeMap innerEdges;
  /**
   * Maps each input node to its group node; this map lives on the input graph and is disposed by
   * cleanup.
   */
  private INodeMap nodeToGroupNode;
  /**
   * Maps each group node to those of its members that are an endpoint of an input edge bundled by
   * a visible condensed edge.
   */
  private INodeMap groupNodes;
  /**
   * Input-graph flags that keep collectGroupNodes from filing a member twice.
   */
  private INodeMap nodeVisited;

  /**
   * Maps each condensed edge to the EdgeList of input edges it bundles.
   */
  private IEdgeMap edgeGroups;
  private Graph graph;
  private IEdgeMap edgeMarks;
  
  /**
   * Temporary input-graph edges from block-cut mode, used as a set by removeAddedEdges.
   */
  private Map<Object, Object> addedEdges;
  byte groupingMode;
  byte pendingMode;

  private Node rootNode;

  /**
   * Holds the condensed edges hidden outside the spanning tree; it is set only in the
   * provider-based modes.
   */
  private LayoutGraphHider graphHider;
  private GraphPartitionManager partitionManager;
  
  private EdgeList hiddenEdges;
  

  /**
   * Only the two maps that every grouping needs are created here; applyGrouping and its steps
   * create the rest.
   */
  public CircularLayoutGraph(Graph graph)
  {
    this.graph = graph;
    this.nodeGroups = createNodeMap();
    this.edgeGroups = createEdgeMap();
  }


  public void computeInnerEdges()
  {
    // An existing map is reused, so a second call overwrites each group's list.
    if (this.innerEdges == null)
    {
      this.innerEdges = createNodeMap();
    }
    // Each group gets a fresh stamp starting at 1, so 0 means not stamped yet, and an edge is
    // inner when its target carries its source's stamp. For example, with group {a, b} stamped 3
    // and c stamped 2, a->b is kept and a->c is not.
    int[] nodeIndices = new int[this.graph.nodeCount() + 1];
    int nextIndex = 1;
    for (INodeCursor nc = getNodeCursor(); nc.ok(); nc.next())
    {
      NodeList group = getGroupMembers(nc.node());
      for (INodeCursor ncInner = group.nodes(); ncInner.ok(); ncInner.next())
      {
        nodeIndices[ncInner.node().index()] = nextIndex;
      }
      EdgeList currentInnerEdges = new EdgeList();
      for (INodeCursor ncInner = group.nodes(); ncInner.ok(); ncInner.next())
      {
        Node current = ncInner.node();
        int sourceIndex = nodeIndices[current.index()];
        // Only out-edges are scanned, so each inner edge is listed once; a self-loop matches its
        // own stamp and is included. Stamps left from earlier groups never equal the current one.
        for (IEdgeCursor ecInner = current.getOutEdgeCursor((Edge) null); ecInner.ok(); ecInner.next())
        {
          Edge currentEdge = ecInner.edge();
          int targetIndex = nodeIndices[currentEdge.target().index()];
          if (targetIndex == sourceIndex) {
            currentInnerEdges.push(currentEdge);
          }
        }
      }
      this.innerEdges.set(nc.node(), currentInnerEdges);
      nextIndex++;
    }
  }

  void collectGroupNodes()
  {
    this.groupNodes = createNodeMap();
    
    this.nodeVisited = this.graph.createNodeMap();
    
    for (INodeCursor nc = getNodeCursor(); nc.ok(); nc.next())
    {
      Node current = nc.node();
      
      this.groupNodes.set(current, new NodeList());
    }
    // Only edges present in this graph are walked, so condensed edges hidden by
    // hideNonSpanningEdges contribute no members.
    for (IEdgeCursor ec = getEdgeCursor(); ec.ok(); ec.next())
    {
      EdgeList group = getEdgeList(ec.edge());

      for (IEdgeCursor ecInner = group.edges(); ecInner.ok(); ecInner.next())
      {
        Edge currentEdge = ecInner.edge();

        Node source = currentEdge.source();
        Node target = currentEdge.target();

        // Each endpoint is filed under its own group node, so one input edge adds a member to each
        // of the two groups it joins.
        if (!this.nodeVisited.getBool(source))
        {
          getGroupNodes((Node)this.nodeToGroupNode.get(source)).add(source);
          this.nodeVisited.setBool(source, true);
        }
        if (!this.nodeVisited.getBool(target))
        {
          getGroupNodes((Node)this.nodeToGroupNode.get(target)).add(target);
          this.nodeVisited.setBool(target, true);
        }
      }
    }
  }

  NodeList getGroupMembers(Node node)
  {
    return (NodeList)this.nodeGroups.get(node);
  }

  void setGroupMembers(Node node, NodeList nodeList)
  {
    this.nodeGroups.set(node, nodeList);
  }

  NodeList getGroupNodes(Node node)
  {
    return (NodeList)this.groupNodes.get(node);
  }

  EdgeList getEdgeList(Edge edge)
  {
    return (EdgeList)this.edgeGroups.get(edge);
  }

  void setEdgeList(Edge edge, EdgeList edgeList)
  {
    this.edgeGroups.set(edge, edgeList);
  }

  EdgeList getInnerEdges(Node node)
  {
    return (EdgeList)this.innerEdges.get(node);
  }

  public void applyGrouping(byte grouping)
  {
    // Order matters: the group nodes must exist before collectGroupNodes, initPartitionsAndEdges
    // and computeInnerEdges read them, and orientTree runs last on the final edge set.
    this.groupingMode = grouping;

    // This map is recreated on every call; a grouping value other than 0, 1 or 2 creates no group
    // nodes.
    this.nodeToGroupNode = this.graph.createNodeMap();
    switch (grouping)
    {
      case 1:
        groupByBlockCuts();
        break;
      case 0:
        // Biconnected mode computes a component index per input node and then treats it like
        // custom provider data.
        INodeMap nodeToComponentIndex = this.graph.createNodeMap();
        Groups.biconnectedComponentGrouping(this.graph, nodeToComponentIndex);
        groupByDataProvider(nodeToComponentIndex);
        this.graph.disposeNodeMap(nodeToComponentIndex);
        break;
      case 2:
        groupByDataProvider(this.graph.getDataProvider(customGroupsDpKey));
        break;
    }

    this.partitionManager = new GraphPartitionManager(this.graph, this.nodeToGroupNode);
    
    collectGroupNodes();
    initPartitionsAndEdges();

    computeInnerEdges();
    orientTree();
  }

  protected void groupByDataProvider(IDataProvider nodeToComponentIndex)
  {
    createGroupsFromProvider(nodeToComponentIndex);
    hideNonSpanningEdges();
  }

  void createGroupsFromProvider(IDataProvider provider)
  {
    // Group objects are matched through the HashMap, so equal provider values share one group
    // node.
    HashMap group2node = new HashMap();

    for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next())
    {
      Node currentNode = nc.node();
      Object group = provider.get(currentNode);
      if (group != null)
      {
        if (!group2node.containsKey(group))
        {
          Node groupNode = createNode();
          group2node.put(group, groupNode);
          NodeList n = new NodeList();
          this.nodeGroups.set(groupNode, n);
          n.add(currentNode);
          this.nodeToGroupNode.set(currentNode, groupNode);
        }
        else
        {
          Object o = group2node.get(group);
          ((NodeList)this.nodeGroups.get(o)).add(currentNode);
          this.nodeToGroupNode.set(currentNode, o);
        }
      }
      else
      {
        // A node whose group is null gets a singleton group node of its own.
        Node groupNode = createNode();
        NodeList n = new NodeList();
        this.nodeGroups.set(groupNode, n);
        n.add(currentNode);
        this.nodeToGroupNode.set(currentNode, groupNode);
      }
    }

    for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge currentEdge = ec.edge();
      Node source = (Node)this.nodeToGroupNode.get(currentEdge.source());
      Node target = (Node)this.nodeToGroupNode.get(currentEdge.target());
      // Edges inside one group are skipped. Input edges between the same pair of groups share one
      // condensed edge, found with getEdge, and are appended to its list.
      if (source != target)
      {
        Edge e = source.getEdge(target);
        if (e == null)
        {
          e = createEdge(source, target);
          EdgeList edgeList = new EdgeList();
          edgeList.add(currentEdge);
          setEdgeList(e, edgeList);
        }
        else
        {
          getEdgeList(e).add(currentEdge);
        }
      }
    }
  }

  protected void hideNonSpanningEdges()
  {
    IEdgeMap edgeCosts = this.createEdgeMap();

    for (IEdgeCursor ec = this.getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge currentEdge = ec.edge();
      EdgeList edgeList = this.getEdgeList(currentEdge);
      int size = edgeList.size();
      // A cost of 1/size² makes heavily bundled edges cheap, so the minimum spanning tree prefers
      // them: a bundle of 1 costs 1.0, while a bundle of 3 costs about 0.111.
      edgeCosts.setDouble(currentEdge, 1.0 / (double)(size * size));
    }
    EdgeList spanningTree = SpanningTrees.minimum(this, edgeCosts);
    boolean[] spanningTreeEdge = new boolean[edgeCount()];

    hiddenEdges = new EdgeList();
    for (IEdgeCursor ec = spanningTree.edges(); ec.ok(); ec.next())
    {
      spanningTreeEdge[ec.edge().index()] = true;
    }
    // Every condensed edge not flagged as a tree edge is hidden, leaving only spanning-tree edges
    // visible.
    for (IEdgeCursor ec = getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge currentEdge = ec.edge();
      if (!spanningTreeEdge[currentEdge.index()])
      {
        hiddenEdges.add(currentEdge);
      }
    }

    graphHider = new LayoutGraphHider(this);
    graphHider.hide(hiddenEdges);

    disposeEdgeMap(edgeCosts);
  }

  /**
   * Every cut vertex gets a singleton group. Each biconnected component gets a group holding its
   * not-yet-assigned non-cut vertices. The exception is a one-edge component between two cut
   * vertices, which instead joins those two cut-vertex groups directly.
   */
  void groupByBlockCuts()
  {
    INodeMap isCutVertex = this.graph.createNodeMap();
    // The edge map receives, per input edge, the index of its component, and toEdgeListArray turns
    // that into one EdgeList per component.
    IEdgeMap cutVertexEdgeMap = Maps.createIndexEdgeMap(new int[this.graph.edgeCount()]);
    int componentCount = GraphConnectivity.biconnectedComponents(this.graph, cutVertexEdgeMap, isCutVertex);
    EdgeList[] components = GraphConnectivity.toEdgeListArray(this.graph, cutVertexEdgeMap, componentCount);

    HashMap cutvertex2groupNode = new HashMap();
    int nodeIndex;
    boolean[] assignedNodes = new boolean[this.graph.nodeCount()];
    for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next())
    {
      Node current = nc.node();
      if (isCutVertex.getBool(current))
      {
        Node group = createNode();
        NodeList c1 = new NodeList();
        c1.add(current);
        this.nodeGroups.set(group, c1);
        cutvertex2groupNode.put(current, group);
        this.nodeToGroupNode.set(current, group);
      }
    }

    Node[] componentGroupNode = new Node[components.length];
    for (nodeIndex = 0; nodeIndex < components.length; nodeIndex++)
    {
      EdgeList component = components[nodeIndex];

      int edgeCount = component.size();
      // a single edge between two cut vertices directly connects their group nodes
      if ((edgeCount == 1) &&
        (isCutVertex.getBool(component.firstEdge().source())) &&
        (isCutVertex.getBool(component.firstEdge().target())))
      {
        Edge componentBlockCutEdge = createEdge(
          (Node)cutvertex2groupNode.get(component.firstEdge().source()), 
          (Node)cutvertex2groupNode.get(component.firstEdge().target()));
        EdgeList el = new EdgeList();
        el.add(component.firstEdge());
        setEdgeList(componentBlockCutEdge, el);
        continue;
      }

      Node gn = createNode();
      NodeList nodesInComponent = new NodeList();
      for (IEdgeCursor ec = component.edges(); ec.ok(); ec.next())
      {
        Edge e = ec.edge();
        Node source = e.source();
        // A non-cut vertex stays in the first component that reaches it; cut vertices never join a
        // component group.
        if ((!assignedNodes[source.index()]) && (!isCutVertex.getBool(source)))
        {
          nodesInComponent.add(source);
          assignedNodes[source.index()] = true;
          this.nodeToGroupNode.set(source, gn);
        }
        Node target = e.target();
        if ((!assignedNodes[target.index()]) && (!isCutVertex.getBool(target)))
        {
          nodesInComponent.add(target);
          assignedNodes[target.index()] = true;
          this.nodeToGroupNode.set(target, gn);
        }
      }
      this.nodeGroups.set(gn, nodesInComponent);
      componentGroupNode[nodeIndex] = gn;
    }

    // edge2component is filled one component at a time just before use, so the comparison with c
    // below matches only edges of the current component.
    EdgeList[] edge2component = new EdgeList[this.graph.edgeCount()];
    Node[] endNodes = new Node[2];
    for (nodeIndex = 0; nodeIndex < components.length; nodeIndex++)
    {
      EdgeList c = components[nodeIndex];
      Node gn = componentGroupNode[nodeIndex];
      // A null entry marks a direct cut-vertex edge that was already handled above.
      if (gn == null)
      {
        continue;
      }
      for (IEdgeCursor ec = c.edges(); ec.ok(); ec.next())
      {
        edge2component[ec.edge().index()] = c;
      }

      // connect the component's group node with the group nodes of its cut vertices
      for (IEdgeCursor ec = c.edges(); ec.ok(); ec.next())
      {
        endNodes[0] = ec.edge().source();
        endNodes[1] = ec.edge().target();
        for (int i = 0; i < 2; i++)
        {
          Node cutNode = endNodes[i];
          Node groupNode = (Node)cutvertex2groupNode.get(cutNode);
          // The cut-vertex test comes first, so groupNode is never dereferenced for a non-cut
          // vertex. Each cut vertex gets one condensed edge to this component, running from the
          // component group to the cut-vertex group.
          if (isCutVertex.getBool(cutNode) && groupNode.getEdge(gn) == null)
          {
            EdgeList componentEdgeList = new EdgeList();
            for (IEdgeCursor ecInner = cutNode.getEdgeCursor(); ecInner.ok(); ecInner.next())
            {
              Edge currentEdge = ecInner.edge();
              // Edges to other cut vertices are left out, so the bundle can be empty.
              if ((!isCutVertex.getBool(currentEdge.opposite(cutNode))) && 
                (edge2component[currentEdge.index()] == c)) {
                componentEdgeList.add(currentEdge);
              }
            }
            Edge newEdge = createEdge(gn, groupNode);
            setEdgeList(newEdge, componentEdgeList);
          }
        }
      }
    }
    this.graph.disposeNodeMap(isCutVertex);
  }

  void initPartitionsAndEdges()
  {
    this.addedEdges = new HashMap();
    // Block-cut edges bundling two or more input edges point to a cut-vertex group, so the
    // target's first member is the cut vertex. The opposite ends of its bundled edges are then
    // chained with temporary input edges; for example, c-a, c-b, c-d adds a-b and b-d where no
    // such edge exists yet.
    if (this.groupingMode == 1)
    {
      for (IEdgeCursor ec = getEdgeCursor(); ec.ok(); ec.next())
      {
        Edge currentEdge = ec.edge();

        EdgeList currentEdgeList = getEdgeList(currentEdge);
        if (currentEdgeList.size() > 1)
        {
          IEdgeCursor ecInner = currentEdgeList.edges();
          NodeList group = getGroupMembers(currentEdge.target());
          Node thisNode = group.firstNode();
          Node startNode = ecInner.edge().opposite(thisNode);
          ecInner.next();
          // chain consecutive opposite nodes with temporary edges
          while (ecInner.ok())
          {
            Node oppositeNode = ecInner.edge().opposite(thisNode);
            if (startNode.getEdge(oppositeNode) == null)
            {
              Edge addedEdge = graph.createEdge(startNode, oppositeNode);
              this.addedEdges.put(addedEdge, Boolean.valueOf(true));
            }
            
            startNode = oppositeNode;
            ecInner.next();
          }
        }
      }
    }
    // The partitions are initialised only after the temporary edges exist in the input graph.
    this.partitionManager.initPartitions(this.nodeToGroupNode);
  }

  /**
   * The next applyGrouping replaces addedEdges, so earlier temporary edges must be removed before
   * then.
   */
  void removeAddedEdges()
  {
    IEdgeCursor ec = this.graph.getEdgeCursor();
    while (ec.ok())
    {
      if (this.addedEdges.containsKey(ec.edge()))
      {
        this.graph.removeEdge(ec.edge());
      }
      ec.next();
    }
  }

  /**
   * Only a strictly larger size replaces the current pick, so the first list of greatest size
   * wins; an empty array gives null.
   */
  EdgeList findLargestEdgeList(INodeMap group2size, EdgeList[] groups)
  {
    EdgeList largestEdgeList = null;
    int largestEdgeListSize = -1;
    for (int i = 0; i < groups.length; i++)
    {
      EdgeList currentEdgeList = groups[i];
      if (currentEdgeList.size() > largestEdgeListSize)
      {
        largestEdgeList = groups[i];
        largestEdgeListSize = largestEdgeList.size();
      }
    }

    return largestEdgeList;
  }

  /**
   * This needs applyGrouping to have run, because it relies on addedEdges and the two input-graph
   * maps that applyGrouping creates.
   */
  void cleanup()
  {
    removeAddedEdges();
    
    this.graph.disposeNodeMap(this.nodeToGroupNode);
    this.graph.disposeNodeMap(this.nodeVisited);
  }

  protected void findLargestGroupRoot()
  {
    // The strict comparison keeps the first largest group in cursor order; with no group nodes the
    // root stays null.
    int maxSize = -1;
    Node rootCandidate = null;

    for (INodeCursor nc = getNodeCursor(); nc.ok(); nc.next())
    {
      Node node = nc.node();
      NodeList nl = getGroupMembers(node);
      if (nl.size() > maxSize)
      {
        rootCandidate = node;
        maxSize = getGroupMembers(rootCandidate).size();
      }
    }
    
    this.rootNode = rootCandidate;
  }

  public Node getRootNode()
  {
    return this.rootNode;
  }

  /**
   * Only visible edges are directed; in the provider-based modes, hidden non-tree edges are not
   * part of this graph while they stay hidden.
   */
  void orientTree()
  {
    findLargestGroupRoot();
    Trees.directTree(this, this.rootNode);
  }

  /**
   * The partition methods work only after applyGrouping has created the partition manager.
   */
  public void hideAllPartitions()
  {
    this.partitionManager.hideAll();
  }

  public void unhideAllPartitions()
  {
    this.partitionManager.unhideAll();
  }

  public void unhidePartition(Node node)
  {
    this.partitionManager.unhidePartition(node);
  }

  public void hidePartition(Node node)
  {
    this.partitionManager.hidePartition(node);
  }

  /**
   * This is valid only between applyGrouping and cleanup, which disposes the backing map.
   */
  public Node getGroupNode(Node node)
  {
    return (Node)this.nodeToGroupNode.get(node);
  }
}
