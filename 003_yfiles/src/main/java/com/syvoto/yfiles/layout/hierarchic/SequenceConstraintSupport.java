package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The sequence constraints of a graph, registered with it under {@link #SEQUENCE_CONSTRAINTS_DPKEY}: pairs of
 * nodes of which the first one is placed before the second one in their layer.
 * <p>
 * Without registered constraints the layer orders are free.
 * </p>
 */
class SequenceConstraintSupport implements ISequenceConstraintFactory
{
  /**
   * Key of the graph data provider that holds the constraints.
   */
  static final GraphDpKey<SequenceConstraintSupport> SEQUENCE_CONSTRAINTS_DPKEY =
      new GraphDpKey<>(SequenceConstraintSupport.class, SequenceConstraintSupport.class, "SequenceConstraintsDpKey");

  private final LayoutGraph graph;

  // the nodes each node has to precede
  private final Map<Object, Set<Object>> successors = new HashMap<>();

  private SequenceConstraintSupport(LayoutGraph graph)
  {
    this.graph = graph;
  }

  /**
   * Creates empty constraints for the given graph and registers them with it.
   */
  static SequenceConstraintSupport register(LayoutGraph graph)
  {
    final SequenceConstraintSupport support = new SequenceConstraintSupport(graph);
    // The constant provider hands out this same instance for every lookup of the key.
    graph.addDataProvider(SEQUENCE_CONSTRAINTS_DPKEY, DataProviders.createConstantDataProvider(support));
    return support;
  }

  /**
   * Returns the constraints registered with the graph, or <code>null</code> if there are none.
   */
  static SequenceConstraintSupport fromGraph(LayoutGraph graph)
  {
    final IDataProvider dp = graph.getDataProvider(SEQUENCE_CONSTRAINTS_DPKEY);
    final Object support = dp != null ? dp.get(graph) : null;
    // Anything registered under the key that is not a SequenceConstraintSupport is treated like no
    // registration and yields null.
    return support instanceof SequenceConstraintSupport ? (SequenceConstraintSupport) support : null;
  }

  @Override
  public void addPlaceAfterConstraint(Object reference, Object after)
  {
    add(reference, after);
  }

  @Override
  public void addPlaceBeforeConstraint(Object reference, Object before)
  {
    // The item placed before the reference is stored as the first of the pair.
    add(before, reference);
  }

  private void add(Object first, Object second)
  {
    // Items are compared by identity, so two equal but distinct objects are accepted; a repeated
    // pair is kept only once by the set.
    if (first == null || second == null || first == second)
    {
      throw new IllegalArgumentException("A sequence constraint needs two different items.");
    }
    Set<Object> set = successors.get(first);
    if (set == null)
    {
      set = new HashSet<>();
      successors.put(first, set);
    }
    set.add(second);
  }

  /**
   * Returns whether any constraint was added.
   */
  boolean hasConstraints()
  {
    return !successors.isEmpty();
  }

  /**
   * Returns whether the edge connects two nodes whose order is constrained.
   */
  boolean isConstraintEdge(Edge edge)
  {
    final Object source = edge.source();
    final Object target = edge.target();
    final Set<Object> fromSource = successors.get(source);
    final Set<Object> fromTarget = successors.get(target);
    // Both directions count, so an edge still matches after the layering reversed it.
    return fromSource != null && fromSource.contains(target) || fromTarget != null && fromTarget.contains(source);
  }

  @Override
  public void dispose()
  {
    // The provider is removed only while it still holds this instance, so disposing a support that
    // was replaced leaves the newer registration in place.
    if (fromGraph(graph) == this)
    {
      graph.removeDataProvider(SEQUENCE_CONSTRAINTS_DPKEY);
    }
    // Afterwards hasConstraints returns false.
    successors.clear();
  }
}
