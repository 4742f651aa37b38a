/*
 * Holds two copy factories for graph copying. B_2 creates the nodes, edges and graph, giving each
 * copy createCopy of its original's realizer; afterwards it marks every copied edge dirty. A_2
 * wraps any factory and forwards every call. After the delegate's post-copy step it rebuilds the
 * group hierarchy in the copy: group flags first, then parents, then inter-edges. Every lookup
 * goes through the node map, so nodes missing from the map are left out of the rebuilt hierarchy.
 */
package y.J;

import java.util.Iterator;
import java.util.Map;

/**
 * Copy factories ({@link y.E.w.E}) for the graphs of this package: {@link B_2} copies nodes and
 * edges together with copies of their realizers, {@link A_2} also carries the hierarchy (group
 * nodes, parents and inter-edges, {@link y.J.A.A_2}) of the copied nodes over to the copy.
 */
public final class HA {
  /**
   * Serves only as a namespace for the two factories and is never instantiated.
   */
  private HA() {
  }

  /**
   * Copies the items of a {@link gA}: each copy gets a copy of the realizer of its original, and
   * a new graph gets copies of the default realizers of the original graph. Items of other graphs
   * get the default realizers of the target graph.
   */
  public static class B_2 implements y.E.w.E {
    public B_2() {
    }

    public y.A.V ā(final y.A.E graph, final y.A.V original) {
      final gA target = (gA) graph;
      if (original.getGraph() instanceof gA) {
        // The original node's realizer is looked up in its own graph and copied, so the new node
        // gets its own realizer instead of sharing the original's.
        return target.Ă(((gA) original.getGraph()).Ģ(original).createCopy());
      }
      // A node from a graph that is not a gA has no realizer to copy and gets the target graph's
      // default.
      return target.Č();
    }

    public y.A.J ā(final y.A.E graph, final y.A.V source, final y.A.V target,
        final y.A.J original) {
      final gA copy = (gA) graph;
      if (original.getGraph() instanceof gA) {
        return copy.ā(source, target, ((gA) original.getGraph()).ę(original).createCopy());
      }
      return copy.ā(source, target);
    }

    public y.A.E ā() {
      // The graph created here is always a new gA, so the casts to gA in the other methods hold
      // for graphs made by this factory.
      return new gA();
    }

    /** Gives a copy graph copies of the default realizers of the original graph. */
    public void ā(final y.A.E original, final y.A.E copy) {
      if (original instanceof gA && copy instanceof gA) {
        final gA from = (gA) original;
        final gA to = (gA) copy;
        if (from.getNodeRealizer() != null) {
          to.setNodeRealizer(from.getNodeRealizer().createCopy());
        }
        if (from.getEdgeRealizer() != null) {
          to.setEdgeRealizer(from.getEdgeRealizer().createCopy());
        }
      }
    }

    /**
     * Marks the realizers of the copied edges dirty, so that their paths are computed again at
     * the places of the copied nodes.
     */
    public void ā(final y.A.E original, final y.A.E copy, final Map nodeMap, final Map edgeMap) {
      if (copy instanceof gA) {
        for (Iterator it = edgeMap.values().iterator(); it.hasNext();) {
          final y.A.J edge = (y.A.J) it.next();
          // Edges mapped to null, or living in a graph other than the copy, are skipped.
          if (edge != null && edge.getGraph() == copy) {
            ((gA) copy).ę(edge).setDirty();
          }
        }
      }
    }
  }

  /**
   * Copies with a delegate factory and then carries the hierarchy of the copied nodes over to the
   * copy graph: group nodes stay group nodes, a node whose parent was copied too gets the copy of
   * that parent, and an inter-edge whose real end nodes were copied stays an inter-edge.
   */
  public static class A_2 implements y.E.w.E {
    private final y.E.w.E delegate;

    /** Creates a factory that copies the items with the given factory. */
    public A_2(final y.E.w.E delegate) {
      this.delegate = delegate;
    }

    public y.A.V ā(final y.A.E graph, final y.A.V original) {
      return delegate.ā(graph, original);
    }

    public y.A.J ā(final y.A.E graph, final y.A.V source, final y.A.V target,
        final y.A.J original) {
      return delegate.ā(graph, source, target, original);
    }

    public y.A.E ā() {
      return delegate.ā();
    }

    public void ā(final y.A.E original, final y.A.E copy) {
      delegate.ā(original, copy);
    }

    public void ā(final y.A.E original, final y.A.E copy, final Map nodeMap, final Map edgeMap) {
      delegate.ā(original, copy, nodeMap, edgeMap);
      final y.J.A.A_2 from = y.J.A.A_2.Ą(original);
      // When the original has no hierarchy, or its Ċ() is false, nothing is done beyond the
      // delegate's work.
      if (from == null || !from.Ċ()) {
        return;
      }
      y.J.A.A_2 to = y.J.A.A_2.Ą(copy);
      if (to == null) {
        // A copy without a hierarchy object gets a new one attached.
        to = new y.J.A.A_2(copy);
      }
      for (Iterator it = nodeMap.entrySet().iterator(); it.hasNext();) {
        final Map.Entry entry = (Map.Entry) it.next();
        final y.A.V node = (y.A.V) entry.getKey();
        final y.A.V nodeCopy = (y.A.V) entry.getValue();
        if (from.Ę(node)) {
          to.setGroupNode(nodeCopy, true);
        }
      }
      for (Iterator it = nodeMap.entrySet().iterator(); it.hasNext();) {
        final Map.Entry entry = (Map.Entry) it.next();
        // The original node's parent is mapped through nodeMap. A parent that was not copied maps
        // to null, so no parent is set for that copy.
        final y.A.V parentCopy = (y.A.V) nodeMap.get(from.ā((y.A.V) entry.getKey()));
        if (parentCopy != null) {
          to.setParentNode((y.A.V) entry.getValue(), parentCopy);
        }
      }
      for (Iterator it = edgeMap.entrySet().iterator(); it.hasNext();) {
        final Map.Entry entry = (Map.Entry) it.next();
        final y.A.J edge = (y.A.J) entry.getKey();
        if (from.Ć(edge)) {
          // Ă and ā of the original hierarchy give the edge's real end nodes. Both must have been
          // copied; otherwise the copied edge is not made an inter-edge.
          final y.A.V source = (y.A.V) nodeMap.get(from.Ă(edge));
          final y.A.V target = (y.A.V) nodeMap.get(from.ā(edge));
          if (source != null && target != null) {
            to.Ă((y.A.J) entry.getValue(), source, target);
          }
        }
      }
    }
  }
}
