/*
 * Rebuilds a separate graph from chosen items of another graph, on request and from scratch. A_2
 * keeps its focus nodes and edges in ordered sets. Each rebuild first clears the target, then
 * copies the shown nodes and the edges between them, then runs the selection hook and the layout.
 * A map from copies to originals lets callers trace view items back.
 */
package y.J;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A local view: a graph ({@link #ă()}) that shows a part of another graph, laid out on its own
 * with a layout algorithm ({@link #getLayouter()}, none by default). Subclasses say which part is shown.
 */
public abstract class sA {
  /**
   * Null by default, which makes A_2.Ą skip the layout.
   */
  private y.G.y_2 layouter;

  /** Returns the graph of the local view. */
  public abstract gA ă();

  /** Returns the layout algorithm of the local view, or null for none. */
  public y.G.y_2 getLayouter() {
    return layouter;
  }

  /** Sets the layout algorithm of the local view (null for none). */
  public void setLayouter(final y.G.y_2 layouter) {
    this.layouter = layouter;
  }

  /**
   * A local view of chosen items of a graph (the focus nodes or the focus edges) that can be
   * updated on request ({@link #ā()}).
   */
  public interface H {
    /** Returns the graph the shown items come from. */
    gA Ć();

    /** Returns the graph of the local view. */
    gA ă();

    /** Returns the original of a node of the local view, or null. */
    y.A.V ā(y.A.V node);

    /** Returns the original of an edge of the local view, or null. */
    y.A.J ā(y.A.J edge);

    /** Returns the kind of items in focus: 1 for nodes, 2 for edges. */
    byte ď();

    /** Adds a node of the original graph to the focus. */
    void ą(y.A.V node);

    /** Returns the focus nodes. */
    Iterator Ď();

    /** Removes all focus nodes. */
    void Ċ();

    /** Adds an edge of the original graph to the focus. */
    void ą(y.A.J edge);

    /** Returns the focus edges. */
    Iterator Č();

    /** Removes all focus edges. */
    void ċ();

    /** Builds the local view from the focus items again. */
    void ā();
  }

  /**
   * The local view of the focus items: the focus nodes, the focus edges with their end nodes, and
   * the edges of the original graph between the shown nodes. Nodes and edges are copied with a
   * copy factory; a hierarchy aware view also carries the hierarchy of the shown nodes over. Each
   * time the view is built, {@link #ć()} runs on the new content (this base selects the copies of
   * the focus items) and then {@link #Ą()} lays it out.
   */
  public static class A_2 extends sA implements H {
    /** Kind of focus: nodes. */
    public static final byte NODES = 1;
    /** Kind of focus: edges. */
    public static final byte EDGES = 2;

    private final gA origin;
    private final y.E.w.E copier;
    private final gA target;
    /**
     * Insertion-ordered sets: an item added twice keeps one entry, and copies are made in the
     * order the items were added.
     */
    private final Set focusNodes = new LinkedHashSet();
    private final Set focusEdges = new LinkedHashSet();
    /** Copies to originals. */
    private final Map originals = new HashMap();
    private boolean hierarchyAware;
    /**
     * Cleared only after a complete rebuild including layout; a rebuild that throws leaves it as
     * it was.
     */
    private boolean first = true;

    /**
     * Creates the local view of items of <code>origin</code> shown in <code>target</code>, copied
     * with the given factory.
     */
    public A_2(final gA origin, final y.E.w.E copier, final gA target) {
      this.origin = origin;
      this.copier = copier;
      this.target = target;
    }

    public gA Ć() {
      return origin;
    }

    public gA ă() {
      return target;
    }

    /** Sets whether the hierarchy of the shown nodes is carried over to the local view. */
    public void setHierarchyAware(final boolean hierarchyAware) {
      this.hierarchyAware = hierarchyAware;
    }

    /** Returns whether the view has not been built yet. */
    public boolean isFirst() {
      return first;
    }

    public y.A.V ā(final y.A.V node) {
      return (y.A.V) originals.get(node);
    }

    public y.A.J ā(final y.A.J edge) {
      return (y.A.J) originals.get(edge);
    }

    /** Focus edges without focus nodes make an edge view; anything else is a node view. */
    public byte ď() {
      // One edge alone gives 2, a node plus an edge gives 1, and an empty focus gives 1.
      return focusNodes.isEmpty() && !focusEdges.isEmpty() ? EDGES : NODES;
    }

    public void ą(final y.A.V node) {
      focusNodes.add(node);
    }

    public Iterator Ď() {
      // Walks a snapshot, so the focus can change during iteration without disturbing the
      // iterator.
      return new ArrayList(focusNodes).iterator();
    }

    public void Ċ() {
      focusNodes.clear();
    }

    public void ą(final y.A.J edge) {
      focusEdges.add(edge);
    }

    public Iterator Č() {
      return new ArrayList(focusEdges).iterator();
    }

    public void ċ() {
      focusEdges.clear();
    }

    /** Builds the local view again, then calls {@link #ć()} and {@link #Ą()}. */
    public void ā() {
      // The rebuild runs between target.Ğ() and target.č(); the latter is in finally, so it runs
      // even if copying or ć() throws.
      target.Ğ();
      try {
        target.Ą();
        originals.clear();
        copy();
        ć();
      } finally {
        target.č();
      }
      // The layout runs after č(), outside the try, so a failed rebuild skips it.
      Ą();
      first = false;
      target.Ř();
    }

    private void copy() {
      // The HA.A_2 wrapper is made for this rebuild only; the stored factory is left unchanged.
      final y.E.w.E factory = hierarchyAware ? new HA.A_2(copier) : copier;
      // The factory gets both graphs before the first copy and, at the end, the full node and edge
      // maps.
      factory.ā(origin, target);
      final Set shown = new LinkedHashSet();
      for (Iterator it = focusNodes.iterator(); it.hasNext();) {
        final y.A.V node = (y.A.V) it.next();
        // Items that are no longer in the origin graph are skipped, so stale focus entries make no
        // copies.
        if (node.getGraph() == origin) {
          shown.add(node);
        }
      }
      for (Iterator it = focusEdges.iterator(); it.hasNext();) {
        final y.A.J edge = (y.A.J) it.next();
        if (edge.getGraph() == origin) {
          // Both ends of a focus edge are shown, and the set keeps a shared node once: focus node
          // c and focus edge a to b give the shown nodes c, a and b.
          shown.add(edge.source());
          shown.add(edge.target());
        }
      }
      final Map nodeMap = new HashMap();
      for (Iterator it = shown.iterator(); it.hasNext();) {
        final y.A.V node = (y.A.V) it.next();
        final y.A.V copy = factory.ā(target, node);
        nodeMap.put(node, copy);
        originals.put(copy, node);
      }
      final Map edgeMap = new HashMap();
      for (Iterator it = shown.iterator(); it.hasNext();) {
        final y.A.V node = (y.A.V) it.next();
        // Each edge is met once, at its source, and copied only if its target is shown too: with
        // a, b and c shown, an edge from c to a is copied but one from a to d is not.
        for (y.A.X ec = node.outEdges(); ec.ă(); ec.Ă()) {
          final y.A.J edge = ec.ċ();
          final y.A.V copyTarget = (y.A.V) nodeMap.get(edge.target());
          if (copyTarget != null) {
            final y.A.J copy = factory.ā(target, (y.A.V) nodeMap.get(node), copyTarget, edge);
            edgeMap.put(edge, copy);
            originals.put(copy, edge);
          }
        }
      }
      factory.ā(origin, target, nodeMap, edgeMap);
    }

    /** Called on the new content of the view: selects the copies of the focus items. */
    protected void ć() {
      final List copies = new ArrayList(originals.keySet());
      for (Iterator it = copies.iterator(); it.hasNext();) {
        final Object copy = it.next();
        final Object original = originals.get(copy);
        // Only the copies of focus items are selected; the end nodes added for focus edges and the
        // edges between shown nodes stay unselected.
        if (copy instanceof y.A.V && focusNodes.contains(original)) {
          target.ā((y.A.V) copy, true);
        } else if (copy instanceof y.A.J && focusEdges.contains(original)) {
          target.Ă((y.A.J) copy, true);
        }
      }
    }

    /** Lays out the view with its layout algorithm, if it has one and it can. */
    protected void Ą() {
      final y.G.y_2 layouter = getLayouter();
      if (layouter != null && layouter.ā(target)) {
        layouter.Ă(target);
      }
    }
  }
}
