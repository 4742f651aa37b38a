/*
 * Packs parallel edge segments across a routing channel, treating it as a one-dimensional problem.
 * Callers add segments with their intervals along the channel, their room needs and their leg
 * directions. They may then set bounds on the public fields of the returned segment and call ā()
 * to assign the coordinates. ā() first orders the segments, by interval start and, when ordering
 * is on, by a topological sort of what their legs demand. It then places them greedily, either
 * upwards from start or, when only upper bounds exist, downwards from end. Results are read back
 * per edge through the map kept alongside the list.
 */
package y.G.Q.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.J;

/**
 * Assigns the segments of edges that run through one channel to tracks. Each segment spans an
 * interval along the channel; segments whose intervals overlap get coordinates across the channel
 * that lie far enough apart for their thickness, their labels and their spacing. The end legs of
 * a segment leave it towards the smaller or the larger coordinates; when ordering is on, a
 * segment whose leg would cross another segment is put on the side of that segment the leg
 * leaves to.
 */
public class h {
   private final $B grid;
   private final y.F.Q abort;
   /**
    * The insertion order gives each segment its index, which is the final tie-break when sorting.
    */
   private final List segments = new ArrayList();
   /**
    * Adding a second segment for the same edge replaces its map entry, so lookups see only the
    * latest one while both stay in the list.
    */
   private final Map segmentOf = new HashMap();
   private double start;
   /**
    * NaN until it is set, and downward placement then treats the channel end as 0.
    */
   private double end = Double.NaN;
   /**
    * Ordering is on by default; when it is off, segments keep their plain order by start.
    */
   private boolean ordered = true;

   /**
    * Creates an empty channel whose coordinates are rounded to the given grid (none if
    * <code>null</code>) and whose ordering stops once the given handler (if any) reports a stop.
    */
   public h($B grid, y.F.Q abort) {
      this.grid = grid;
      this.abort = abort;
   }

   /**
    * Sets the smallest coordinate of the channel, where segments without a lower bound start.
    */
   public void setStart(double start) {
      this.start = start;
   }

   /**
    * Sets the largest coordinate of the channel, where segments without an upper bound start when
    * the segments are stacked downwards (because the bounded ones have only upper bounds); NaN
    * counts as 0.
    */
   public void setEnd(double end) {
      this.end = end;
   }

   /**
    * Sets whether the segments are ordered so that their end legs do not cross other segments.
    */
   public void setOrdered(boolean ordered) {
      this.ordered = ordered;
   }

   /**
    * Adds the segment of the edge from <code>from</code> to <code>to</code>; the flags tell
    * whether the leg at that end leaves towards the smaller coordinates.
    */
   public C_2 ā(J edge, double thickness, double fromSpacing, double toSpacing, double from, boolean fromLow,
         double to, boolean toLow, boolean spaced, double minDistance) {
      // Without label room or margins, the kept interval is just the segment's own ends.
      return ā(edge, thickness, fromSpacing, toSpacing, 0.0D, 0.0D, from, from, fromLow, to, to, toLow, spaced,
            minDistance);
   }

   /**
    * Adds the segment of the edge with the room its labels take before (<code>before</code>) and
    * after (<code>after</code>) it across the channel.
    */
   public C_2 ā(J edge, double thickness, double fromSpacing, double toSpacing, double before, double after,
         double from, boolean fromLow, double to, boolean toLow, boolean spaced, double minDistance) {
      return ā(edge, thickness, fromSpacing, toSpacing, before, after, from, from, fromLow, to, to, toLow, spaced,
            minDistance);
   }

   /**
    * Adds the segment of the edge that keeps the interval from <code>fromMargin</code> to
    * <code>toMargin</code> along the channel free, for example for labels wider than the segment.
    */
   public C_2 ā(J edge, double thickness, double fromSpacing, double toSpacing, double before, double after,
         double fromMargin, double from, boolean fromLow, double toMargin, double to, boolean toLow,
         boolean spaced, double minDistance) {
      // The index is the current list size, so indices run 0, 1, 2 in insertion order.
      C_2 segment = new C_2(this.segments.size());
      segment.Ć = Math.min(from, to);
      segment.ă = Math.max(from, to);
      // The kept interval always contains the segment, because margins can widen it but never
      // shrink it; for example, from 10 and to 30 with margins 5 and 40 give the kept interval 5
      // to 40.
      segment.Č = Math.min(segment.Ć, Math.min(fromMargin, toMargin));
      segment.ċ = Math.max(segment.ă, Math.max(fromMargin, toMargin));
      // The room on each side is half the thickness plus the label room, with negative values
      // raised to 0; for example, thickness 4 with before 6 gives 8.
      segment.Đ = 0.5D * thickness + Math.max(0.0D, before);
      segment.Ĉ = 0.5D * thickness + Math.max(0.0D, after);
      // Equal ends count as not increasing, so the segment's ā() then returns 0.
      segment.increasing = to > from;
      // The leg flags are stored by the lower and upper end along the channel rather than by from
      // and to, so reversed segments are handled the same way.
      segment.lowAtLowEnd = from <= to ? fromLow : toLow;
      segment.lowAtHighEnd = from <= to ? toLow : fromLow;
      // An unspaced segment gets spacing 0, which makes gap() return 0 against any other segment.
      segment.spacing = spaced ? Math.max(minDistance, Math.max(fromSpacing, toSpacing)) : 0.0D;
      this.segments.add(segment);
      this.segmentOf.put(edge, segment);
      return segment;
   }

   /**
    * Returns the segment of the edge, or <code>null</code> if the edge has none in this channel.
    */
   public C_2 Ĉ(J edge) {
      return (C_2)this.segmentOf.get(edge);
   }

   /**
    * Returns the coordinate assigned to the segment of the edge, NaN if it has none.
    */
   public double Ă(J edge) {
      C_2 segment = Ĉ(edge);
      return segment == null ? Double.NaN : segment.ė;
   }

   /**
    * Assigns the coordinates of all segments added so far.
    */
   public void ā() {
      List order = order();
      // The direction is downward only if no segment has a lower bound and at least one segment
      // has an upper bound.
      boolean onlyUpperBounds = false;
      for (int i = 0; i < order.size(); i++) {
         C_2 segment = (C_2)order.get(i);
         // A lower bound on any segment forces upward placement, even when upper bounds appeared
         // earlier in the order.
         if (segment.đ > -Double.MAX_VALUE) {
            onlyUpperBounds = false;
            break;
         }
         if (segment.ę < Double.MAX_VALUE) {
            onlyUpperBounds = true;
         }
      }
      if (onlyUpperBounds) {
         placeDownwards(order);
      } else {
         placeUpwards(order);
      }
   }

   /**
    * Places the segments in the given order, each one after the overlapping segments placed before
    * it and not before its lower bound.
    */
   private void placeUpwards(List order) {
      List placed = new ArrayList();
      for (int i = 0; i < order.size(); i++) {
         C_2 segment = (C_2)order.get(i);
         // An unbounded segment starts at the channel start plus its own room before; a bounded
         // segment starts at its bound.
         double low = segment.đ > -Double.MAX_VALUE ? segment.đ : this.start + segment.Đ;
         double coordinate = low + segment.ď;
         for (int j = 0; j < placed.size(); j++) {
            C_2 other = (C_2)placed.get(j);
            if (overlaps(segment, other)) {
               // The segment is pushed past each overlapping segment already placed, by that
               // segment's coordinate and room after, the shared gap, and this segment's room
               // before and ď; for example, another segment at 20 with room after 3, gap 5, room
               // before 2 and ď 0 gives at least 30.
               coordinate = Math.max(coordinate, other.ė + other.Ĉ + gap(segment, other) + segment.Đ + segment.ď);
            }
         }
         // This pass rounds with the grid's Ă and the downward pass with its ā; later segments
         // measure against the rounded value.
         segment.ė = this.grid == null ? coordinate : this.grid.Ă(coordinate);
         placed.add(segment);
      }
   }

   /**
    * Places the segments from the last one of the order backwards, each one before the overlapping
    * segments placed so far and not after its upper bound.
    */
   private void placeDownwards(List order) {
      List placed = new ArrayList();
      // Mirrors the upward pass, walking the order backwards from the channel end.
      double last = Double.isNaN(this.end) ? 0.0D : this.end;
      for (int i = order.size() - 1; i >= 0; i--) {
         C_2 segment = (C_2)order.get(i);
         // A bounded segment is placed at its bound less ď, and an unbounded one keeps its room
         // after free below the end.
         double high = segment.ę < Double.MAX_VALUE ? segment.ę : last - segment.Ĉ;
         double coordinate = high - segment.ď;
         for (int j = 0; j < placed.size(); j++) {
            C_2 other = (C_2)placed.get(j);
            if (overlaps(segment, other)) {
               // For example, another segment at 50 with room before 3, gap 5, room after 2 and ď
               // 0 gives at most 40.
               coordinate = Math.min(coordinate, other.ė - other.Đ - gap(segment, other) - segment.Ĉ - segment.ď);
            }
         }
         segment.ė = this.grid == null ? coordinate : this.grid.ā(coordinate);
         placed.add(segment);
      }
   }

   private static boolean overlaps(C_2 a, C_2 b) {
      // The intervals are closed, so kept intervals that only touch, such as 0 to 10 and 10 to 20,
      // count as overlapping.
      return a.Č <= b.ċ && b.Č <= a.ċ;
   }

   private static double gap(C_2 a, C_2 b) {
      // Spacing applies only when both segments are spaced, and the larger value is then used: 4
      // and 6 give 6, while 4 and 0 give 0.
      return a.spacing > 0.0D && b.spacing > 0.0D ? Math.max(a.spacing, b.spacing) : 0.0D;
   }

   /**
    * Orders the segments by their start along the channel and, with ordering on, so that a
    * segment comes before each overlapping segment its legs leave across towards the smaller
    * coordinates (and after those they leave across towards the larger ones). Conflicting
    * demands keep the order by start.
    */
   private List order() {
      List byStart = new ArrayList(this.segments);
      Collections.sort(byStart, new Comparator() {
         public int compare(Object o1, Object o2) {
            C_2 a = (C_2)o1;
            C_2 b = (C_2)o2;
            int result = Double.compare(a.Č, b.Č);
            // Equal starts fall back to the insertion index, which keeps the sort deterministic.
            return result != 0 ? result : a.index - b.index;
         }
      });
      if (!this.ordered) {
         return byStart;
      }
      int n = byStart.size();
      int[] incoming = new int[n];
      List[] successors = new List[n];
      for (int i = 0; i < n; i++) {
         successors[i] = new ArrayList();
      }
      // The stop is checked once per outer step, so after a stop the remaining pairs add no
      // demands.
      for (int i = 0; i < n && !(this.abort != null && this.abort.ą()); i++) {
         C_2 a = (C_2)byStart.get(i);
         for (int j = i + 1; j < n; j++) {
            C_2 b = (C_2)byStart.get(j);
            if (!overlaps(a, b)) {
               continue;
            }
            // a must come before b when a's leg toward smaller coordinates lies inside b's span,
            // or when b's leg toward larger coordinates lies inside a's span. An edge is added
            // only when exactly one side demands to come first, so a conflict or no demand adds
            // nothing.
            boolean aFirst = demandsBefore(a, b) || demandsAfter(b, a);
            boolean bFirst = demandsBefore(b, a) || demandsAfter(a, b);
            if (aFirst && !bFirst) {
               successors[i].add(Integer.valueOf(j));
               incoming[j]++;
            } else if (bFirst && !aFirst) {
               successors[j].add(Integer.valueOf(i));
               incoming[i]++;
            }
         }
      }
      List result = new ArrayList(n);
      boolean[] done = new boolean[n];
      // Each round takes the lowest index in start order that has no remaining predecessors, so
      // the sort does quadratic work in the number of segments.
      while (result.size() < n) {
         int next = -1;
         for (int i = 0; i < n; i++) {
            if (!done[i] && incoming[i] == 0) {
               next = i;
               break;
            }
         }
         if (next < 0) {
            // a cycle of demands: the first segment left by start breaks it
            for (int i = 0; i < n; i++) {
               if (!done[i]) {
                  next = i;
                  break;
               }
            }
         }
         done[next] = true;
         result.add(byStart.get(next));
         for (int k = 0; k < successors[next].size(); k++) {
            incoming[((Integer)successors[next].get(k)).intValue()]--;
         }
      }
      return result;
   }

   /** Whether a leg of a that leaves towards the smaller coordinates lies within the span of b. */
   private static boolean demandsBefore(C_2 a, C_2 b) {
      // Because within() tests strict containment, a leg lying exactly at one of b's ends does not
      // count.
      return (a.lowAtLowEnd && within(a.Ć, b)) || (a.lowAtHighEnd && within(a.ă, b));
   }

   /** Whether a leg of a that leaves towards the larger coordinates lies within the span of b. */
   private static boolean demandsAfter(C_2 a, C_2 b) {
      return (!a.lowAtLowEnd && within(a.Ć, b)) || (!a.lowAtHighEnd && within(a.ă, b));
   }

   private static boolean within(double position, C_2 segment) {
      // The test uses the segment's own ends, not its kept interval.
      return position > segment.Ć && position < segment.ă;
   }

   /**
    * The segment of one edge in a channel. The coordinates along the channel are the ends of the
    * segment ({@link #Ć}, {@link #ă}) and the ends of the interval it keeps free ({@link #Č},
    * {@link #ċ}); across the channel it gets the coordinate {@link #ė}, within the bounds
    * {@link #đ} and {@link #ę}, and needs the room {@link #Đ} before and {@link #Ĉ} after it.
    */
   public static class C_2 {
      /** The coordinate assigned across the channel; NaN until the channel is assigned. */
      public double ė = Double.NaN;
      /** The smallest coordinate the segment may get. */
      public double đ = -Double.MAX_VALUE;
      /** The largest coordinate the segment may get. */
      public double ę = Double.MAX_VALUE;
      /** Extra distance kept between the segment and the ones (or the channel side) before it. */
      public double ď;
      /** The room the segment needs before its coordinate. */
      public double Đ;
      /** The room the segment needs after its coordinate. */
      public double Ĉ;
      /** The smaller end of the segment along the channel. */
      public double Ć;
      /** The larger end of the segment along the channel. */
      public double ă;
      /** The smaller end of the interval the segment keeps free along the channel. */
      public double Č;
      /** The larger end of the interval the segment keeps free along the channel. */
      public double ċ;

      /**
       * The insertion index, used as the final tie-break of the order by start.
       */
      private final int index;
      private boolean increasing;
      /**
       * These flags are stored by the lower and upper end along the channel, and true means the
       * leg leaves toward the smaller coordinates.
       */
      private boolean lowAtLowEnd;
      private boolean lowAtHighEnd;
      /**
       * Spacing is 0 for unspaced segments, as described at gap().
       */
      private double spacing;

      C_2(int index) {
         this.index = index;
      }

      /**
       * The direction of the segment: 2 when it runs from its start towards the larger
       * coordinates, 0 otherwise.
       */
      public int ā() {
         // Only 2 or 0 is ever returned.
         return this.increasing ? 2 : 0;
      }
   }
}
