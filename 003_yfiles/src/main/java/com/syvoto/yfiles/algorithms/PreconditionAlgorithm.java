package com.syvoto.yfiles.algorithms;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Wraps another aggregation algorithm. If node types are available and the nodes are to be separated at the leaves,
 * the children of each aggregation are additionally grouped by their node type.
 */
class PreconditionAlgorithm implements AggregationAlgorithm
{
  private final AggregationAlgorithm core;


  public PreconditionAlgorithm(AggregationAlgorithm core) {
    this.core = core;
  }


  /**
   * Delegates this method to the core.
   */
  @Override
  public boolean accepts(AggregationContext context) {
    return core.accepts(context);
  }


  /**
   * Lets the core aggregate the graph and afterwards gives the children of each aggregation a new aggregation
   * per node type if there are at least two node types among them.
   */
  @Override
  public boolean acceptsGraph(Graph graph, INodeMap aggregations, AggregationContext context) {
    int[] savedYList = YList.getCheckFlags();
    IDataProvider typedp = graph.getDataProvider(NodeAggregation.NODE_TYPE_DPKEY);
    // Without a type provider, or with any other policy, the core result is returned unchanged.
    if (typedp == null || context.getNodeTypePolicy() != (byte) NodeTypeHandlingPolicy.SEPARATE_AT_LEAVES.value()) {
      // no type separation needed
      return core.acceptsGraph(graph, aggregations, context);
    }

    // Grouping by type runs only after the core succeeds; on failure the aggregations stay as the
    // core left them.
    if (!core.acceptsGraph(graph, aggregations, context))
      return false;

    AggregationView aggregationView = new AggregationView(graph, aggregations);

    // group the children of each aggregation by node type
    for(INodeCursor ncit = aggregationView.getGraph().getNodeCursor(); ncit.ok(); ncit.next()) {
      Node root = ncit.node();
      // A node without outgoing edges has no children in the view, so there is nothing to group.
      if (root.outDegree() == 0) {
        continue;
      }
      final AggregationInfo info = aggregationView.getAggregationInfo(root);
      final NodeList children = aggregationView.getChildren(root);
      final HashMap types = new HashMap();
      for(INodeCursor it = children.nodes(); it.ok(); it.next()) {
        final Node child = it.node();
        final AggregationInfo ai = aggregationView.getAggregationInfo(child);
        // Marked children and children without an original node or type stay in their current
        // aggregation.
        if (ai != null && !ai.marked) {
          Node newOrig = aggregationView.getOriginalNode(child);
          Object type = newOrig == null? null : typedp.get(newOrig);
          if (type != null) {
            if (types.get(type) == null) {
              types.put(type, new NodeList());
            }
            final NodeList nl = (NodeList) types.get(type);
            nl.add(child);
          }
        }
      }
      // With only one type, a per-type aggregation would just repeat the parent.
      if (types.keySet().size() < 2) {
        continue;
      }

      for(Iterator it = types.keySet().iterator(); it.hasNext();) {
        final Object type = it.next();
        final NodeList nl = (NodeList) types.get(type);
        // Each type gets its own new aggregation under info, e.g. children of three types yield
        // three new aggregations.
        final AggregationInfo newInfo = new AggregationInfo(info, true);
        for(INodeCursor it2 = nl.nodes(); it2.ok(); it2.next()) {
          final Node child = it2.node();
          final Node origNode = aggregationView.getOriginalNode(child);
          if (origNode != null) {
            ((AggregationInfo) aggregations.get(origNode)).attachTo(newInfo);
          }
        }
      }
    }

    // The view is only created past the early returns, so only this path needs to dispose it.
    aggregationView.dispose();

    return true;
  }


  @Override
  public String toString() {
    return "PartlySeparateTypeAggregation{" +
        "core=" + core +
        '}';
  }
}
