package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A path found by an analysis algorithm: its edges, its nodes from start to end and its distance.
 */
public final class Path {
  private final double distance;
  private final ResultItemCollection<IEdge> edges;
  private final ResultItemCollection<INode> nodes;
  private final INode start;
  private final INode end;

  /**
   * The collections are stored as given, not copied.
   */
  Path(double distance, @Nonnull ResultItemCollection<IEdge> edges, @Nonnull ResultItemCollection<INode> nodes,
       INode start, INode end) {
    this.distance = distance;
    this.edges = edges;
    this.nodes = nodes;
    this.start = start;
    this.end = end;
  }

  /**
   * Returns the distance of the path (the sum of the edge costs).
   */
  public final double getDistance() {
    return distance;
  }

  /**
   * Returns the edges of the path, from start to end.
   */
  @Nonnull
  public final ResultItemCollection<IEdge> getEdges() {
    return edges;
  }

  /**
   * Returns the nodes of the path, from start to end.
   */
  @Nonnull
  public final ResultItemCollection<INode> getNodes() {
    return nodes;
  }

  /**
   * Returns the first node of the path.
   */
  public final INode getStart() {
    return start;
  }

  /**
   * Returns the last node of the path.
   */
  public final INode getEnd() {
    return end;
  }

  /**
   * Returns the edges of the path that ends at <code>target</code>, from its start to
   * <code>target</code>; <code>predecessors</code> gives for each node the edge it was reached
   * by (<code>null</code> at the start).
   */
  static List<IEdge> collectEdges(INode target, IMapper<INode, IEdge> predecessors) {
    List<IEdge> result = new ArrayList<IEdge>();
    INode node = target;
    IEdge edge;
    // Walks back from target over the predecessor edges until it reaches a node without one, the
    // start.
    while ((edge = predecessors.getValue(node)) != null) {
      result.add(edge);
      // Edges may point either way; the other end is the node closer to the start.
      node = edge.getSourceNode() == node ? edge.getTargetNode() : edge.getSourceNode();
      // Getting back to target means the predecessors form a cycle, so the walk stops here.
      if (node == target) {
        break;
      }
    }
    // Collected from target backwards, then reversed. Example: C reached by e2 from B, B by e1
    // from A, A by null gives [e1, e2].
    Collections.reverse(result);
    return result;
  }

  /**
   * Returns the nodes of the path that ends at <code>target</code>, from its start to
   * <code>target</code>; see {@link #collectEdges(INode, IMapper)}.
   */
  static List<INode> collectNodes(INode target, IMapper<INode, IEdge> predecessors) {
    List<INode> result = new ArrayList<INode>();
    INode node = target;
    // A target without a predecessor gives the one-node path [target].
    result.add(node);
    IEdge edge;
    while ((edge = predecessors.getValue(node)) != null) {
      node = edge.getSourceNode() == node ? edge.getTargetNode() : edge.getSourceNode();
      if (node == target) {
        break;
      }
      result.add(node);
    }
    Collections.reverse(result);
    return result;
  }
}
