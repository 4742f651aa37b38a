/*
 * Keeps per-cluster data for a graph in a tree node map obtained from TreeContext. One path is to
 * call addEdgesToClusters, then hide or show edges per cluster, or for every non-leaf cluster
 * through the traversal visitors. The other path is createRepresentativeEdges, which replaces each
 * edge between nodes with different parents by an edge between their sibling ancestors and hides
 * the original; removeRepresentativeEdges undoes this. Each created map is released again in
 * dispose.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;

class ClusterHierarchy implements HierarchyProvider, ClusterListener {

  protected Graph graph;
  protected TreeContext provider;
  protected TreeNodeMap clusterMap;

  private EdgeList addedEdges;
  private IEdgeMap originalEdges;

  public ClusterHierarchy(Graph graph, TreeContext provider)
  {
    this.graph = graph;
    this.provider = provider;
    this.clusterMap = this.provider.createTreeNodeMap();
    this.addedEdges = new EdgeList();
    this.originalEdges = this.graph.createEdgeMap();

    attach();
  }

  public void attach() {
     this.clusterMap.initialize(this);
  }

  /**
   * Representative edges still in the graph and the addedEdges list are left untouched here.
   */
  public void dispose()
  {
    this.provider.disposeTreeNodeMap(this.clusterMap);
    this.graph.disposeEdgeMap(this.originalEdges);
  }

  @Override
  public Object createInfo()
  {
    // Each cluster info is an EdgeHidingCluster, and the casts in hideEdges, showEdges and both
    // visitors expect this type.
    return new EdgeHidingCluster();
  }

  @Override
  public TreeItem getRootCluster()
  {
    return this.clusterMap.getRoot();
  }

  /**
   * Adds each edge to the parent cluster of its end nodes.
   * All edges must connect two members of the same cluster.
   */
  public void addEdgesToClusters()
  {
    attach();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge current = ec.edge();
      GraphNodeInfo sourceInfo = this.provider.getNodeInfo(ec.edge().source());
      GraphNodeInfo targetInfo = this.provider.getNodeInfo(ec.edge().target());
      // An edge whose ends have different parents cannot belong to one cluster; the message asks
      // for such edges to be replaced by representatives first, which createRepresentativeEdges
      // does.
      if(sourceInfo.getParent() != targetInfo.getParent())
  		{
        throw new RuntimeException("Replace edges by their representatives!");
      }

      EdgeHidingCluster cluster =
        (EdgeHidingCluster) this.clusterMap.get((TreeNode) sourceInfo.getParent());
      cluster.addEdge(current);
    }
  }

  public void hideEdges(GraphNodeInfo cluster)
  {
    ((EdgeHidingCluster) this.clusterMap.get(cluster)).hideEdges(this.graph);
  }

  public void showEdges(GraphNodeInfo cluster)
  {
    ((EdgeHidingCluster) this.clusterMap.get(cluster)).unhideEdges(this.graph);
  }

  public void hideClusters()
  {
    // ClusterHider is called for each item the traversal visits and skips leaves.
    ClusterTraversal.traverse(new ClusterHider(this), this.clusterMap);
  }

  public void showClusters()
  {
    ClusterTraversal.traverse(new ClusterUnhider(this), this.clusterMap);
  }

  /**
   * Creates representative edges and hides the original edges.
   */
  public void createRepresentativeEdges()
  {
    GraphNodeInfo source = null;
    GraphNodeInfo target = null;

    // Create the representative edges
    for(IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      source = this.provider.getNodeInfo(e.source());
      target = this.provider.getNodeInfo(e.target());

      // Only edges between nodes with different parents need a representative
      if(!TreeAlgo.haveSameParent(source, target))
      {
        // s[0] and s[1] stand in for the source and target, so the new edge keeps the original
        // direction; it is recorded in addedEdges and mapped to its original.
        TreeItem[] s = TreeAlgo.getSiblingAncestors(source, target);
        GraphNodeInfo nsource = (GraphNodeInfo)s[0];
        GraphNodeInfo ntarget = (GraphNodeInfo)s[1];
        Edge rep = this.graph.createEdge(nsource.getNode(), ntarget.getNode());
        this.addedEdges.add(rep);
        this.originalEdges.set(rep, e);

        // Now hide the original edge
        this.graph.hide(e);
      }
    }
  }

  public void removeRepresentativeEdges()
  {
    Edge e = null;
    for(IEdgeCursor ec = this.addedEdges.edges(); ec.ok(); ec.next())
    {
      e = ec.edge();
      // The original is looked up and unhidden before the representative is removed, while its map
      // entry still exists.
      this.graph.unhide((Edge) this.originalEdges.get(e));
      this.graph.removeEdge(e);
    }
    // Clearing makes a second call do nothing and empties the list getRepresentativeEdges returns.
    this.addedEdges.clear();
  }

  public EdgeList getRepresentativeEdges()
  {
    // Returns the live list, so later calls to create or remove representatives change what the
    // caller holds.
    return addedEdges;
  }

  public Edge getOriginalEdge(Edge e)
  {
    // Only edges created by createRepresentativeEdges have an entry here.
    return (Edge) this.originalEdges.get(e);
  }

  public static class ClusterUnhider implements ClusterVisitor
  {
    private final ClusterHierarchy hierarchy;

    @Override
    public void action(TreeItem item)
    {
      // Leaves are skipped before the cast to EdgeHidingCluster.
      if(item.isLeaf()) return;
      ((EdgeHidingCluster) item).unhideEdges(hierarchy.graph);
    }

    ClusterUnhider(final ClusterHierarchy hierarchy) {
      this.hierarchy = hierarchy;
    }
  }

  public static class ClusterHider implements ClusterVisitor
  {
    private final ClusterHierarchy hierarchy;

    @Override
    public void action(TreeItem item)
    {
      // Same leaf check as in ClusterUnhider, so only clusters hide their edges.
      if(item.isLeaf()) return;
      ((EdgeHidingCluster) item).hideEdges(hierarchy.graph);
    }

    ClusterHider(final ClusterHierarchy hierarchy) {
      this.hierarchy = hierarchy;
    }
  }
}
