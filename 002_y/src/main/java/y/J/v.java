package y.J;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterators and item orders used by the graph renderers ({@link ItemPainter}). The item kinds of
 * a mask are those of {@link LC}: 1 nodes, 2 edges, 4 edge ports, 8 bends, 16 node labels,
 * 32 edge labels, 64 node ports.
 */
final class v {
  private v() {
  }

  /** Iterates a list from first to last. */
  static final class A_2 implements Iterator {
    private final List items;
    private int next;

    A_2(final List items) {
      this.items = items;
    }

    public boolean hasNext() {
      // The size is read on every call, so items appended while iterating are reached.
      return next < items.size();
    }

    public Object next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      return items.get(next++);
    }
  }

  /** Iterates a list from last to first. */
  static final class C_2 implements Iterator {
    private final List items;
    private int next;

    C_2(final List items) {
      this.items = items;
      // An empty list starts at -1, so hasNext is false at once.
      next = items.size() - 1;
    }

    public boolean hasNext() {
      return next >= 0;
    }

    public Object next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      return items.get(next--);
    }
  }

  /**
   * Expands the nodes and edges of another iterator into the items the mask asks for: a node
   * gives itself (1), its labels (16) and ports (64); an edge gives itself (2), its bends (8) and
   * labels (32). In painting order (<code>forward</code>) an owner comes before its parts; the
   * other way round the parts come first. Edge ports (4) have no items of their own here.
   */
  static final class E implements Iterator {
    private final gA graph;
    private final Iterator base;
    private final int mask;
    private final boolean forward;
    private final List pending = new ArrayList();

    E(final gA graph, final Iterator base, final int mask, final boolean forward) {
      this.graph = graph;
      this.base = base;
      this.mask = mask;
      this.forward = forward;
    }

    public boolean hasNext() {
      // An item may expand to nothing, e.g. a node when the mask has no node bits, so base items
      // are taken until something is pending or the base is used up.
      while (pending.isEmpty() && base.hasNext()) {
        expand(base.next());
      }
      return !pending.isEmpty();
    }

    public Object next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      return pending.remove(0);
    }

    private void expand(final Object item) {
      final List parts = new ArrayList();
      if (item instanceof y.A.V) {
        // The realizer is looked up even when only the node bit is set.
        final LA realizer = graph.Ģ((y.A.V) item);
        if ((mask & 1) != 0) {
          parts.add(item);
        }
        if ((mask & 16) != 0) {
          for (int i = 0; i < realizer.labelCount(); i++) {
            parts.add(realizer.getLabel(i));
          }
        }
        if ((mask & 64) != 0) {
          for (int i = 0; i < realizer.portCount(); i++) {
            parts.add(realizer.getPort(i));
          }
        }
      } else if (item instanceof y.A.J) {
        final y_2 realizer = graph.ę((y.A.J) item);
        if ((mask & 2) != 0) {
          parts.add(item);
        }
        if ((mask & 8) != 0) {
          for (int i = 0; i < realizer.bendCount(); i++) {
            parts.add(realizer.getBend(i));
          }
        }
        if ((mask & 32) != 0) {
          for (int i = 0; i < realizer.labelCount(); i++) {
            parts.add(realizer.getLabel(i));
          }
        }
      } else {
        // Items that are neither nodes nor edges pass through as they are, whatever the mask.
        parts.add(item);
      }
      if (!forward) {
        // For example, a node with two labels under mask 1 | 16 gives node, first label, second
        // label forward, and second label, first label, node backward.
        java.util.Collections.reverse(parts);
      }
      pending.addAll(parts);
    }
  }

  /**
   * An item order that keeps selected nodes and edges together: in painting order they come after
   * all others (so they are drawn on top), in hit test order before them. With
   * <code>reverse</code> the selected items go the other way (drawn underneath).
   */
  static final class F implements nB {
    private final nB base;
    private final boolean reverse;

    F(final nB base, final boolean reverse) {
      this.base = base;
      this.reverse = reverse;
    }

    public Iterator Ă(final gA graph, final int types) {
      // With reverse false, painting order puts selected items last and the other order puts them
      // first.
      return partition(graph, base.Ă(graph, types), !reverse);
    }

    public Iterator ā(final gA graph, final int types) {
      return partition(graph, base.ā(graph, types), reverse);
    }

    /**
     * The whole base iterator is drained first; inside each group the base order is kept.
     */
    private static Iterator partition(final gA graph, final Iterator items, final boolean selectedLast) {
      final List selected = new ArrayList();
      final List others = new ArrayList();
      while (items.hasNext()) {
        final Object item = items.next();
        if (isSelected(graph, item)) {
          selected.add(item);
        } else {
          others.add(item);
        }
      }
      final List result = new ArrayList(selected.size() + others.size());
      if (selectedLast) {
        result.addAll(others);
        result.addAll(selected);
      } else {
        result.addAll(selected);
        result.addAll(others);
      }
      return result.iterator();
    }

    private static boolean isSelected(final gA graph, final Object item) {
      if (item instanceof y.A.V) {
        return graph.Ģ((y.A.V) item).isSelected();
      }
      if (item instanceof y.A.J) {
        return graph.ę((y.A.J) item).isSelected();
      }
      if (item instanceof Y) {
        return ((Y) item).isSelected();
      }
      if (item instanceof QB) {
        return ((QB) item).isSelected();
      }
      if (item instanceof fA) {
        return ((fA) item).isSelected();
      }
      // Any other kind of item counts as not selected and stays with the others.
      return false;
    }
  }
}
