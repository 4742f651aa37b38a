package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.BfsDirection;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** 
 An algorithm that determines the <i>layers</i> of nodes,
 determined by a breadth-first search starting from a <see cref="CoreNodes"/> collection.
 <p>The <see cref="TraversalDirection"/> controls which edges are considered, the <see cref="LayerCount"/> controls
 how far the traversal is allowed to go, and the <see cref="SubgraphEdges"/> and <see cref="SubgraphNodes"/> restrict
 which items will be considered. The results of the algorithm are made available as an instance of <see cref="Result"/>.</p>
*/
public class Bfs {
  
  private int layerCount;
  
  private ItemCollection<INode> coreNodes;
  
  
  /** 
   Gets the nodes of the initial layer the traversal will start from.
   <p>
   The returned collection is not a snapshot, but the collection used as input of the algorithm.
  </p>
  */
@Nonnull
public final
  ItemCollection<INode> getCoreNodes() {
    // Created on first access, so the getter never returns null and the setCoreNodes overloads
    // below can always configure it in place.
    if (this.coreNodes == null) {
      this.coreNodes = new ItemCollection<INode>();
    }

    return this.coreNodes;
  }
  
  /** 
   Sets the initial layer of the traversal, which determines the starting node(s).
  */
public final
  void setCoreNodes(@Nonnull ItemCollection<INode> value) {
    // Null is refused here, unlike setSubgraphNodes and setSubgraphEdges.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }

    this.coreNodes = value;
  }
  
  /** 
   Sets the <see cref="CoreNodes"/> as a collection defined by an <see cref="IMapper{T, TValue}"/> applied to the nodes of the input graph.
  */
public final
  void setCoreNodes(@Nullable IMapper<INode,Boolean> value) {
    // Reconfigures the existing collection instead of replacing it, so a collection already handed
    // out by getCoreNodes sees the change.
    getCoreNodes().setMapper(value);
  }
  
  /** 
   Sets the <see cref="CoreNodes"/> as a collection defined by a predicate applied to the nodes of the input graph.
  */
public final
  void setCoreNodes(@Nullable Predicate<INode> value) {
    getCoreNodes().setPredicate(value);
  }
  
  /** 
   Sets the <see cref="CoreNodes"/> as a collection defined by the given nodes.
  */
public final
  void setCoreNodes(@Nullable Iterable<INode> items) {
    getCoreNodes().setSource(items);
  }
  
  /** 
   Sets the <see cref="CoreNodes"/> to contain a single item or no item at all.
  */
public final
  void setCoreNodes(@Nullable INode item) {
    getCoreNodes().setItem(item);
  }
  
  private TraversalDirection traversalDirection = TraversalDirection.BOTH;
  
  /** 
   Gets the direction in which edges are traversed. The search can be limited to follow either <em>predecessor</em> or <em>successor</em> edges, or continue along <em>both</em> directions.
   <p>
    The default is BOTH.
   </p>
  */
  @DefaultValue(valueType=DefaultValue.ValueType.ENUM_TYPE,classValue=TraversalDirection.class,stringValue="BOTH")
  @Nonnull
  public final
  TraversalDirection getTraversalDirection() {
    return this.traversalDirection;
  }
  
  /** 
   Sets the direction in which edges are traversed. The search can be limited to follow either <em>predecessor</em> or <em>successor</em> edges, or continue along <em>both</em> directions.
  */
@DefaultValue(valueType=DefaultValue.ValueType.ENUM_TYPE,classValue=TraversalDirection.class,stringValue="BOTH")
public final
  void setTraversalDirection(@Nonnull TraversalDirection value) {
    // anything else, including null, is rejected
    if (value != TraversalDirection.BOTH && value != TraversalDirection.PREDECESSOR && value != TraversalDirection.SUCCESSOR) {
      // This guarantees that toBfsDirection only ever receives one of its three mapped values.
      throw ExceptionHelper.createIllegalArgumentException("Direction must be one of Predecessor, Successor, or Both", "value");
    }

    this.traversalDirection = value;
  }
  
  
  /** 
   Gets the maximum number of layers to be considered.
   This limits how deep the search is allowed to go.
   <p>
    A value of zero means that the number of layers is not limited.
   </p>
  */
@DefaultValue(intValue=0,valueType=DefaultValue.ValueType.INT_TYPE)
public final
  int getLayerCount() {
    return layerCount;
  }
  
  /** 
   Sets the maximum number of layers to be considered.
   This limits how deep the search is allowed to go. The value must not be negative.
  */
@DefaultValue(intValue=0,valueType=DefaultValue.ValueType.INT_TYPE)
public final
  void setLayerCount(int value) {
    if (value < 0) {
      // Zero passes this check and means the layer count is not limited.
      throw ExceptionHelper.createArgumentNullException("value", "The number of layers must be non-negative.");
    }

    this.layerCount = value;
  }
  
  private ItemCollection<INode> subgraphNodes;
  
  /** 
   Specifies the nodes to consider.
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
   Sets the nodes to be considered.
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
  
  private ItemCollection<IEdge> subgraphEdges;
  
  /** 
   Specifies the edges to consider.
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
   Sets the edges to be considered.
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
  
  /** 
   Runs this algorithm on the given graph and returns the results.
  */
@Nonnull
public final
  Result run(@Nonnull IGraph graph) {
    RunContext data = new RunContext();
    prepare(graph, data);
    return execute(graph, data);
  }
  
  /** 
   Runs this algorithm asynchronously on the given graph.
  */
@Nonnull
public final
  CompletionStage<Result> runAsync(@Nonnull IGraph graph) {
    RunContext data = new RunContext();
    prepare(graph, data);
    // Only execute runs later. It reads the traversal direction and layer count from this instance
    // at that time, so changing them before the stage completes can affect the run.
    return PromiseLike.create(() -> execute(graph, data));
  }
  
  private void prepare(IGraph graph, RunContext data) {
    // The fields are read directly, not through the getters, so a collection that was never set or
    // accessed reaches init as null.
    data.init(graph, this.subgraphNodes, this.subgraphEdges);
    
    // The core nodes are resolved against the node set prepared by init, not against the whole
    // graph.
    Iterable<INode> coreNodes = this.coreNodes != null ? this.coreNodes.provideCollection(data.nodes) : null;
    data.coreNodes = coreNodes;
    // Missing or empty core nodes fail here, on the calling thread, even for runAsync, because
    // prepare runs before anything is scheduled.
    if (data.coreNodes == null || !IterableExtensions.any(data.coreNodes)) {
      throw new IllegalStateException("CoreNodes must be provided.");
    }
  }
  
  private Result execute(IGraph graph, RunContext data) {
    try {
      // ---
      // step 1 - initialize
      final YGraphAdapter yGraphAdapter = new YGraphAdapter(graph,
        data.filterNodes ? data.nodes : null,
        data.filterEdges ? data.edges : null);
      // Translates the core nodes into nodes of the adapter's graph, which the search below works
      // on.
      final NodeList coreNodes = yGraphAdapter.createNodeList(data.coreNodes);
      final Mapper<INode, Integer> nodeLayerIds = new Mapper<>(Integer.class);
      {
        // During the search, nodes without a stored id read as 0. The default changes to -1 only
        // after the search.
        nodeLayerIds.setDefaultValue(0);
        
      }
      
      // limit layer count, if necessary
      final IMapper<INode, Integer> rescaledNodeLayerIds;
      // With zero, the wrapper is skipped and the search writes its ids straight into
      // nodeLayerIds.
      if (this.getLayerCount() > 0) {
        // With layerCount 3, a node reported at layer 4 is stored as 4 in the wrapper but as -1 in
        // nodeLayerIds.
        rescaledNodeLayerIds = new LayerLimitMapper(nodeLayerIds, layerCount);
      }
      else {
        rescaledNodeLayerIds = nodeLayerIds;
      }
      
      // The search writes its layer ids through this node map, into either the wrapper or
      // nodeLayerIds.
      final INodeMap yNodeLayerIds = yGraphAdapter.createNodeMap(rescaledNodeLayerIds);
      
      
      // ---
      // step 2 - actual BFS
      final NodeList[] yLayers = com.syvoto.yfiles.algorithms.Bfs.getLayers(yGraphAdapter.getYGraph(),
        coreNodes,
        Bfs.toBfsDirection(this.traversalDirection),
        yNodeLayerIds,
        this.getLayerCount());
      
      // ---
      // step 3 - add layers and namings to the result
      final java.util.List<Layer> mutableLayers = new java.util.ArrayList<Layer>(yLayers.length);
      final Mapper<INode, Layer> mutableNodeLayers = new Mapper<>(Layer.class);
      for (int i = 0; i < yLayers.length; i++) {
        // Converts the nodes of layer i back to graph nodes. i is both the layer's position in the
        // array and its index.
        final IListEnumerable<INode> nodes = yGraphAdapter.createNodeEnumerable(yLayers[i]);
        {
          final Layer mutableLayer = new Layer();
          mutableLayer.setIndex(i);
          mutableLayer.setNodes(ResultItemCollection.fromEnumerable(nodes));
          mutableLayers.add(mutableLayer);
          
          for (INode node : nodes) {
            mutableNodeLayers.setValue(node, mutableLayer);
          }
        }
      }
      
      // set unreachable items
      nodeLayerIds.setDefaultValue(-1);
      
      
      Result result = new Result();
      result.setNodeLayerIds(new ResultItemMapping<INode, Integer>(Integer.class, nodeLayerIds, data.nodes));
      result.setLayers(ResultItemCollection.fromList(mutableLayers));
      result.setNodeLayers(new ResultItemMapping<INode, Layer>(Layer.class, mutableNodeLayers, data.nodes));
      
      // Collects the nodes whose entry in nodeLayerIds holds -1. With a layer limit, these include
      // the nodes the wrapper capped.
      result.setUnreachableNodes(ResultItemCollection.fromList(IterableExtensions.toList(IterableExtensions.select(IterableExtensions.where(nodeLayerIds.getEntries(), new Function<Map.Entry<INode, Integer>, Boolean>() {
        @Override
        public Boolean apply(Map.Entry<INode, Integer> e) {
          return e.getValue() == -1;
        }
      }), new Function<Map.Entry<INode, Integer>, INode>() {
        @Override
        public INode apply(Map.Entry<INode, Integer> e) {
          return e.getKey();
        }
      }))));
      
      return result;
    } catch (RuntimeException ex) {
      // Every runtime failure during execution, from the adapter, the search or the result
      // building, leaves as an IllegalStateException with the same message.
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }
  
  @Nonnull
private static BfsDirection toBfsDirection(@Nonnull TraversalDirection direction) {
    // The setter admits only these three values, so the default branch is reached only if the enum
    // gains a constant.
    switch (direction) {
    case PREDECESSOR:
      return BfsDirection.PREDECESSOR;
    case SUCCESSOR:
      return BfsDirection.SUCCESSOR;
    case BOTH:
      return BfsDirection.BOTH;
    default:
      throw ExceptionHelper.createIllegalArgumentException("Unknown direction", "direction");
    }
  }
  
  /**
   * A layer's index equals its position in Result.getLayers.
   */
  public static final class Layer {
    Layer() {
    }
    
    
    private int index;
    
    public final int getIndex()
    {
      return index;
    }
    
    final void setIndex(int index)
    {
      this.index = index;
    }
    
    
    @Nonnull
private ResultItemCollection<INode> nodes;
    
    @Nonnull
public final ResultItemCollection<INode> getNodes()
    {
      return nodes;
    }
    
    final void setNodes(@Nonnull ResultItemCollection<INode> nodes)
    {
      this.nodes = nodes;
    }
  }
  
  /** 
   Models the result of a <see cref="Bfs"/> run.
  */
public static final class Result {
    /**
     * Instances are created and filled only by execute; until then the getters return null.
     */
    Result() {
    }
    
    
    @Nonnull
private ResultItemMapping<INode, Integer> nodeLayerIds;
    
    @Nonnull
public final ResultItemMapping<INode, Integer> getNodeLayerIds()
    {
      return nodeLayerIds;
    }
    
    final void setNodeLayerIds(@Nonnull ResultItemMapping<INode, Integer> nodeLayerIds)
    {
      this.nodeLayerIds = nodeLayerIds;
    }
    
    
    @Nonnull
private ResultItemMapping<INode, Layer> nodeLayers;
    
    @Nonnull
public final ResultItemMapping<INode, Layer> getNodeLayers()
    {
      return nodeLayers;
    }
    
    final void setNodeLayers(@Nonnull ResultItemMapping<INode, Layer> nodeLayers)
    {
      this.nodeLayers = nodeLayers;
    }
    
    
    @Nonnull
private ResultItemCollection<Layer> layers;
    
    @Nonnull
public final ResultItemCollection<Layer> getLayers()
    {
      return layers;
    }
    
    final void setLayers(@Nonnull ResultItemCollection<Layer> layers)
    {
      this.layers = layers;
    }
    
    
    
    @Nonnull
private ResultItemCollection<INode> unreachableNodes;
    
    @Nonnull
public final ResultItemCollection<INode> getUnreachableNodes()
    {
      return unreachableNodes;
    }
    
    final void setUnreachableNodes(@Nonnull ResultItemCollection<INode> unreachableNodes)
    {
      this.unreachableNodes = unreachableNodes;
    }
  }
  
  
  /** 
   Records the layer ids reported by the search and forwards them to a delegate mapper,
   where nodes at or beyond the layer limit are marked with <code>-1</code>.
  */
private static class LayerLimitMapper
    implements IMapper<INode, Integer>
  {
    /** 
     Creates an instance that forwards the limited layer ids to the given delegate.
    */
public LayerLimitMapper(IMapper<INode,Integer> delegate, int layerLimit)
    {
      super();
      this.delegate = delegate;
      this.layerLimit = layerLimit;
    }
    
    
    
    
    /**
     * Nodes never written through setValue read as 0 here.
     */
    private final IMapper<INode, Integer> values = LayerLimitMapper.<INode>withZeroDefault(new Mapper<INode, Integer>(Integer.class));
    
    private static <T> Mapper<T,Integer> withZeroDefault(Mapper<T,Integer> result) {
      result.setDefaultValue(0);
      return result;
    }
    
    /**
     * Returns the id as stored by setValue, not the capped value held by the delegate.
     */
    @Override
    public final Integer getValue(INode node) {
      return values.getValue(node);
    }
    
    
    
    private IMapper<INode, Integer> delegate;
    
    private final int layerLimit;
    
    @Override
    public final void setValue(INode node, Integer layerId) {
      // keep the unlimited layer id for queries
      values.setValue(node, layerId);
      // nodes beyond the layer limit are marked with -1 in the delegate
      delegate.setValue(node, layerLimit >= 0 && layerId >= layerLimit ? -1 : layerId);
    }
  }
  
  
  private static RuntimeException passThrough(RuntimeException e)
  {
    return e;
  }
  
  /**
   * A fresh context is created for every run, so runs never share the resolved core nodes.
   */
  private static final class RunContext extends LayoutDataTypes {
    public Iterable<INode> coreNodes;
  }
}
