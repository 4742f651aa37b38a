package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** 
 An analysis algorithm that clusters the nodes of a graph by their <em>biconnected</em> components.
 The modularity of the resulting grouping is computed as well.
 The results of the algorithm are made available as an instance of <see cref="Result"/>.
*/
public class BiconnectedComponentClustering {
  
  /**
   * Stays null until accessed or set, and is then passed to init as null.
   */
  private ItemCollection<INode> subgraphNodes;
  
  private ItemCollection<IEdge> subgraphEdges;
  
  /** 
   Runs this algorithm on the given graph and returns the results.
  */
@Nonnull
public final
  Result run(@Nonnull IGraph graph) {
    RunContext data = new RunContext();
    prepare(graph, data);
    return computeResult(graph, data);
  }
  
  /** 
   Runs this algorithm asynchronously on the given graph.
  */
@Nonnull
public final
  CompletionStage<Result> runAsync(@Nonnull IGraph graph) {
    RunContext data = new RunContext();
    prepare(graph, data);
    // prepare runs on the caller's thread. computeResult is static and reads only the prepared
    // context, so later changes to this instance do not affect the scheduled run.
    return PromiseLike.create(() -> computeResult(graph, data));
  }
  
private static Result computeResult(IGraph graph, RunContext data) {
    try {
      final YGraphAdapter yGraphAdapter = new YGraphAdapter(
        graph,
        data.filterNodes ? data.nodes : null,
        data.filterEdges ? data.edges : null);
      // nodes that are not assigned to a component keep the id -1
      final Mapper<INode, Integer> clusterIds = new Mapper<INode, Integer>(Integer.class);
      clusterIds.setDefaultValue(-1);
      final INodeMap nodeMap = yGraphAdapter.createNodeMap(clusterIds);
      // The returned count sizes the cluster list in Result. Every id stored in clusterIds is used
      // as an index into it.
      final int componentCount = Groups.biconnectedComponentGrouping(yGraphAdapter.getYGraph(), nodeMap);
      
      // modularity of the resulting grouping
      final double modularity = Groups.getModularity(yGraphAdapter.getYGraph(), nodeMap, (IDataProvider) null);
      
      return new Result(componentCount, new ResultItemMapping<INode, Integer>(Integer.class, clusterIds, data.nodes),
        modularity);
    } catch (RuntimeException e) {
      // Any runtime failure from the adapter or the grouping leaves as an IllegalStateException
      // with the same message.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
  
  /** 
   Gets the nodes to be considered for the clustering.
   <p>
    If not set, all nodes of the input graph will be considered.
   </p>
  */
@Nonnull
public final
  ItemCollection<INode> getSubgraphNodes() {
    if (this.subgraphNodes == null) {
      this.subgraphNodes = new ItemCollection<INode>();
    }

    return this.subgraphNodes;
  }
  
  /** 
   Sets the <see cref="SubgraphNodes"/> to be considered.
  */
public final
  void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    // A null value is stored; the next getSubgraphNodes call then creates a new empty collection.
    this.subgraphNodes = value;
  }
  
  /** 
   Sets the <see cref="SubgraphNodes"/> as a collection defined by an <see cref="IMapper{T, TValue}"/> applied to the nodes of the input graph.
  */
public final
  void setSubgraphNodes(@Nullable IMapper<INode,Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }
  
  /** 
   Sets the <see cref="SubgraphNodes"/> as a collection defined by a predicate applied to the nodes of the input graph.
  */
public final
  void setSubgraphNodes(@Nullable Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }
  
  /** 
   Sets the <see cref="SubgraphNodes"/> as a collection defined by the given nodes.
  */
public final
  void setSubgraphNodes(@Nullable Iterable<INode> items) {
    getSubgraphNodes().setSource(items);
  }
  
  /** 
   Sets the <see cref="SubgraphNodes"/> to contain a single item or no item at all.
  */
public final
  void setSubgraphNodes(@Nullable INode item) {
    getSubgraphNodes().setItem(item);
  }
  
  /** 
   Gets the edges to be considered for the clustering.
   <p>
    If not set, all edges of the input graph will be considered.
   </p>
  */
@Nonnull
public final
  ItemCollection<IEdge> getSubgraphEdges() {
    if (this.subgraphEdges == null) {
      this.subgraphEdges = new ItemCollection<IEdge>();
    }

    return this.subgraphEdges;
  }
  
  /** 
   Sets the <see cref="SubgraphEdges"/> to be considered for clustering.
  */
public final
  void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    // A null value is stored; the next getSubgraphEdges call then creates a new empty collection.
    this.subgraphEdges = value;
  }
  
  /** 
   Sets the <see cref="SubgraphEdges"/> as a collection defined by an <see cref="IMapper{T, TValue}"/> applied to the edges of the input graph.
  */
public final
  void setSubgraphEdges(@Nullable IMapper<IEdge,Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }
  
  /** 
   Sets the <see cref="SubgraphEdges"/> as a collection defined by a predicate applied to the edges of the input graph.
  */
public final
  void setSubgraphEdges(@Nullable Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }
  
  /** 
   Sets the <see cref="SubgraphEdges"/> as a collection defined by the given edges.
  */
public final
  void setSubgraphEdges(@Nullable Iterable<IEdge> items) {
    getSubgraphEdges().setSource(items);
  }
  
  /** 
   Sets the <see cref="SubgraphEdges"/> to contain a single item or no item at all.
  */
public final
  void setSubgraphEdges(@Nullable IEdge item) {
    getSubgraphEdges().setItem(item);
  }
  
  private void prepare(IGraph graph, RunContext data) {
    // The fields are read directly, so collections never set or accessed reach init as null.
    data.init(graph, this.subgraphNodes, this.subgraphEdges);
  }
  
  private static RuntimeException passThrough(RuntimeException e)
  {
    return e;
  }
  
  /** 
   Models the result of a <see cref="BiconnectedComponentClustering"/> run.
  */
public static final class Result {
    /**
     * Every id iterated from resultMapping must lie in 0..componentCount-1. Such an id is used
     * directly as a list index, so -1 would make get throw IndexOutOfBoundsException.
     */
    Result(int componentCount, ResultItemMapping<INode,Integer> resultMapping, double modularity) {
      this.setNodeClusterIds(resultMapping);
      
      // set clusters
      final ArrayList<ArrayList<INode>> nodeListClusters = new ArrayList<ArrayList<INode>>(componentCount);
      for (int i = 0; i < componentCount; i++) {
        nodeListClusters.add(new ArrayList<INode>());
      }
      // With no components the list is empty, so the mapping is not iterated and no index lookup
      // can occur.
      if (componentCount > 0) {
        for (Map.Entry<INode,Integer> e : resultMapping) {
          // With count 2 and ids a=0, b=0, c=1, the buckets become [[a, b], [c]].
          nodeListClusters.get(e.getValue()).add(e.getKey());
        }
      }
      ArrayList<Cluster> resultClusters = new ArrayList<Cluster>(componentCount);
      // Cluster i is built from bucket i, so a cluster's position in getClusters equals the id of
      // its nodes.
      for (int i=0; i<nodeListClusters.size(); i++) {
        ArrayList<INode> nodeList = nodeListClusters.get(i);
        
        Cluster c = new Cluster();
        c.setNodes(ResultItemCollection.fromList(nodeList));
        resultClusters.add(c);
      }
      
      // set cluster references for nodes
      ArrayList<Cluster> clusters = resultClusters;
      Mapper<INode,Cluster> clusterMembershipMapper = new Mapper<INode,Cluster>(Cluster.class);
      
      if (componentCount > 0) {
        for (Map.Entry<INode,Integer> kv : resultMapping) {
          // Stores the same Cluster instances that getClusters returns, so a node's cluster can be
          // compared by identity.
          clusterMembershipMapper.setValue(kv.getKey(), clusters.get(kv.getValue()));
        }
      }
      setNodeClusters(new ResultItemMapping<INode, Cluster>(Cluster.class, clusterMembershipMapper));
      setClusters(ResultItemCollection.fromList(resultClusters));
      
      setModularity(modularity);
    }
    
    /** 
     A mapping from <see cref="com.syvoto.yfiles.graph.INode" /> to the id of the cluster the node belongs to.
    */
@Nonnull
private ResultItemMapping<INode, Integer> nodeClusterIds;
    
    @Nonnull
public final ResultItemMapping<INode, Integer> getNodeClusterIds()
    {
      return nodeClusterIds;
    }
    
    final void setNodeClusterIds(@Nonnull ResultItemMapping<INode, Integer> nodeClusterIds)
    {
      this.nodeClusterIds = nodeClusterIds;
    }
    
    /** 
     A mapping from <see cref="com.syvoto.yfiles.graph.INode" /> to <see cref="Cluster" />.
    */
@Nonnull
private ResultItemMapping<INode, Cluster> nodeClusters;
    
    @Nonnull
public final ResultItemMapping<INode, Cluster> getNodeClusters()
    {
      return nodeClusters;
    }
    
    final void setNodeClusters(@Nonnull ResultItemMapping<INode, Cluster> nodeClusters)
    {
      this.nodeClusters = nodeClusters;
    }
    
    /** 
     The clusters that have been computed.
    */
@Nonnull
private ResultItemCollection<Cluster> clusters;
    
    @Nonnull
public final ResultItemCollection<Cluster> getClusters()
    {
      return clusters;
    }
    
    final void setClusters(@Nonnull ResultItemCollection<Cluster> clusters)
    {
      this.clusters = clusters;
    }
    
    private double modularity;
    
    public final double getModularity()
    {
      return modularity;
    }
    
    final void setModularity(double modularity)
    {
      this.modularity = modularity;
    }
  }
  
  /**
   * Adds no state of its own; one context is created per run.
   */
  private static final class RunContext extends LayoutDataTypes {
  }
}
