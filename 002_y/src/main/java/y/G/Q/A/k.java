/*
 * Reads the label layouts of edges and nodes from the providers that graph.Ă returns for y.G.h
 * keys, and measures the room an edge's labels take. The static ā(y.A.E) caches the provider it
 * finds at that moment. If that provider was null, each edge query asks the graph passed to it
 * again, so a provider added later is still found. The measuring method filters one edge's labels
 * by preferred placement and by end. It sums their widths, keeps the largest height, and gives
 * each label's height to the room before the edge, after it, or half to each.
 */
package y.G.Q.A;

import java.util.ArrayList;
import java.util.List;

import y.A.J;
import y.A.V;
import y.G.S_2;
import y.G.mA;

/**
 * Access to the edge label data of a graph, the arrays of label layouts ({@link S_2}) registered
 * under {@link y.G.h#Ŕ}.
 */
public final class k {
   /**
    * Provider cached at construction. It may be null, and then the edge lookups fall back to the
    * graph passed to them.
    */
   private final y.A.L labels;

   private k(y.A.L labels) {
      this.labels = labels;
   }

   /**
    * Returns the access to the edge label data registered with the given graph at this time.
    */
   public static k ā(y.A.E graph) {
      return new k(graph.Ă(y.G.h.Ŕ));
   }

   /**
    * Returns the label layouts of the edge, or <code>null</code> if it has none. With
    * <code>placedOnly</code> set, only the labels that have a preferred placement are returned.
    */
   public S_2[] ā(mA graph, J edge, boolean placedOnly) {
      final y.A.L provider = labels != null ? labels : graph.Ă(y.G.h.Ŕ);
      // A null provider and a null entry both give null, meaning no labels. The cast requires the
      // provider to hold S_2 arrays for edges.
      final S_2[] data = provider != null ? (S_2[]) provider.Ą(edge) : null;
      if (data == null || !placedOnly) {
         return data;
      }
      // Null entries and labels without a descriptor are dropped.
      final List result = new ArrayList(data.length);
      for (int i = 0; i < data.length; i++) {
         if (data[i] != null && data[i].getDescriptor() != null) {
            result.add(data[i]);
         }
      }
      // When nothing was dropped, the array from the provider itself is returned, not a copy. For
      // example, three labels that all have descriptors give back data unchanged.
      return result.size() == data.length ? data : (S_2[]) result.toArray(new S_2[result.size()]);
   }

   /**
    * Returns all label layouts of the edge, or <code>null</code> if it has none.
    */
   public S_2[] ā(mA graph, J edge) {
      return ā(graph, edge, false);
   }

   /**
    * Returns the label layouts of the node registered with its graph under {@link y.G.h#ŕ}, or
    * <code>null</code> if it has none.
    */
   public S_2[] ā(V node) {
      // A node whose getGraph() is null has no labels.
      final y.A.L provider = node.getGraph() == null ? null : node.getGraph().Ă(y.G.h.ŕ);
      return provider != null ? (S_2[]) provider.Ą(node) : null;
   }

   /**
    * Measures the labels of the edge along its whole length; see
    * {@link #ā(mA, J, byte, double[], boolean, boolean, byte, l)}.
    */
   public y.I.K ā(mA graph, J edge, byte placement, double[] extents, boolean placedOnly, boolean forward, l data) {
      return ā(graph, edge, placement, extents, placedOnly, forward, (byte) 0, data);
   }

   /**
    * Measures the labels of the edge that lie along it: the returned size has the sum of their
    * widths and the largest of their heights. <code>placement</code> keeps only the labels whose
    * preferred placement along the edge shares a bit with it (0 keeps all); <code>end</code> keeps
    * only those near the source end of the edge as it is drawn (2) or near its target end (1), or
    * all (0). The ends and sides are taken as drawn, that is swapped for an edge that runs
    * against its original direction in <code>data</code>. <code>extents</code> receives the room
    * the labels take before the edge (<code>extents[0]</code>, on the side of bit 64 when the edge
    * runs <code>forward</code>) and after it (<code>extents[1]</code>); labels on the edge count
    * half on each side.
    */
   public y.I.K ā(mA graph, J edge, byte placement, double[] extents, boolean placedOnly, boolean forward, byte end,
         l data) {
      // The extents are reset first, so they read zero even when the edge has no labels.
      extents[0] = 0.0D;
      extents[1] = 0.0D;
      final S_2[] labels = ā(graph, edge, placedOnly);
      if (labels == null) {
         return new y.I.K(0.0D, 0.0D);
      }
      final nA info = data == null ? null : data.ā(edge);
      final boolean reversed = info != null && info.Ć();
      // True when forward and not reversed, or when not forward and reversed. It picks which slot
      // a side label fills.
      final boolean beforeIsLeft = forward != reversed;
      double width = 0.0D;
      double height = 0.0D;
      for (int i = 0; i < labels.length; i++) {
         final S_2 label = labels[i];
         if (label == null) {
            continue;
         }
         final y.G.A_2 preferred = label.getDescriptor();
         if (preferred != null) {
            // Example: placement 2 keeps a label whose placement along the edge is 6 (6 & 2 = 2)
            // but drops one with 4.
            if (placement != 0 && (preferred.getPlacementAlongEdge() & placement) == 0) {
               continue;
            }
            final boolean nearSource = preferred.Ė() || preferred.ē();
            final boolean nearTarget = preferred.ğ() || preferred.ą();
            // For a reversed edge the source and target tests swap, so end refers to the ends as
            // drawn.
            final boolean nearDrawnSource = reversed ? nearTarget : nearSource;
            final boolean nearDrawnTarget = reversed ? nearSource : nearTarget;
            // Labels without a descriptor skip both filters and are always counted.
            if (end == 2 && !nearDrawnSource || end == 1 && !nearDrawnTarget) {
               continue;
            }
         }
         // Every kept label adds its ģ() to the width, and the height is the largest Ħ().
         width += label.ģ();
         height = Math.max(height, label.Ħ());
         // A label for which ć() holds, or whose ĉ() equals Ē(), counts half its height on each
         // side. For example, a height of 12 raises both extents to at least 6.
         if (preferred == null || preferred.ć() || preferred.ĉ() == preferred.Ē()) {
            extents[0] = Math.max(extents[0], 0.5D * label.Ħ());
            extents[1] = Math.max(extents[1], 0.5D * label.Ħ());
         } else if (preferred.ĉ() == beforeIsLeft) {
            extents[0] = Math.max(extents[0], label.Ħ());
         } else {
            extents[1] = Math.max(extents[1], label.Ħ());
         }
      }
      return new y.I.K(width, height);
   }
}
