/*
 * Wraps another aggregation algorithm so that nodes of different types are aggregated apart. When
 * type separation does not apply, the call is passed straight to the core. Otherwise the graph is
 * shown one node type at a time, the core runs on each partition, and the resulting top-level
 * aggregations are all passed to `c` together with one shared root AggregationInfo. The partition
 * manager is unhidden on every exit path.
 */
package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

class SeparateTypeAggregation implements AggregationAlgorithm {
  /**
   * Stands in for a null node type, so nodes without a type still form their own group.
   */
  private static final Object nullSentinel = new Object();
  
  private final AggregationAlgorithm core;
  
  /**
   * Picks which aggregations go under the shared root: the view's top-level children when set,
   * else each partition's single root aggregation.
   */
  private boolean aggregateNodes;
  private boolean separateAll;
  
  SeparateTypeAggregation(AggregationAlgorithm core) {
    this(core, false);
  }

  SeparateTypeAggregation(AggregationAlgorithm core, boolean separateAll) {
    this.core = core;
    this.separateAll = separateAll;
  }

  public boolean getAggregateNodes() {
    return aggregateNodes;
  }

  public void setAggregateNodes(boolean aggregateNodes) {
    this.aggregateNodes = aggregateNodes;
  }

  @Override
  public boolean accepts(AggregationContext context) {
    return core.accepts(context);
  }

  @Override
  public boolean acceptsGraph(Graph graph, INodeMap aggregationMap, AggregationContext ctx) {
    IDataProvider dp = graph.getDataProvider(NodeAggregation.NODE_TYPE_DPKEY);
    byte policy = ctx.getNodeTypePolicy();
    // Delegates unchanged when there is no type data, the policy is IGNORE, or neither separateAll
    // nor SEPARATE_AT_ROOT asks for separation.
    if ((dp == null || policy == (byte)NodeTypeHandlingPolicy.IGNORE.value() || !(separateAll || policy == (byte)NodeTypeHandlingPolicy.SEPARATE_AT_ROOT.value())) ) {
      return core.acceptsGraph(graph, aggregationMap, ctx);
    } else {
      ArrayList types = new ArrayList();
      HashSet reg = new HashSet();
      
      // Collects the distinct types in first-seen order; the HashSet filters repeats and the list
      // keeps the order.
      for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        Object type = dp.get(n) == null ? nullSentinel : dp.get(n);
        if(reg.add(type)) {
          types.add(type);
        }
      }
      // One shared root, created once, so aggregations from all partitions meet under the same
      // node.
      AggregationInfo rootArea = new AggregationInfo(null, true);
      
      GraphPartitionManager r = new GraphPartitionManager(graph, dp);
      
      // aggregate each node type separately
      for(Iterator it = types.iterator(); it.hasNext();) {
        Object o = it.next();
        // The sentinel is turned back into null before the partition is shown.
        r.displayPartition(nullSentinel.equals(o) ? null : o);
        
        // One failing partition fails the whole call, and hidden elements are restored first.
        if(!core.acceptsGraph(graph, aggregationMap, ctx)) {
          r.unhideAll();
          return false;
        }
        
        if(aggregateNodes) {
          AggregationView groups = new AggregationView(graph, aggregationMap);
          
          for(INodeCursor nc = groups.getChildren(groups.getRoot()).nodes(); nc.ok(); nc.next()) {
            groups.getAggregationInfo(nc.node()).c(rootArea);
          }
          
          groups.dispose();
        } else {
          // Climbs from the first visible node's aggregation to its topmost ancestor.
          findRootAggregation((AggregationInfo)aggregationMap.get(graph.firstNode()))
            .c(rootArea);
        }
      }
      r.unhideAll();
    }
    return true;
  }

  @Override
  public String toString() {
    return "SeparateTypeAggregation{" +
        "core=" + core +
        '}';
  }

  private static AggregationInfo findRootAggregation(AggregationInfo ai) {
    while ((ai.getParentAggregation()!= null)) {
      ai = ai.getParentAggregation();
    }
    return ai;
  }

  public boolean getSeparateAll() {
    return separateAll;
  }

  public void setSeparateAll(boolean separateAll) {
    this.separateAll = separateAll;
  }
}
