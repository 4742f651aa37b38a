/*
 * Plans the use of one channel. It keeps the pieces of registered paths as spans on two axes and
 * answers whether further segments can still be placed in the channel. Registering a path through
 * B_2 adds a span per piece to xSpans or ySpans, widens pathBounds and drops that axis' cached
 * ranges, and unregistering reverses this through per-span counts. Each side's limit starts at the
 * channel's own edge and is tightened by neighbouring planners' pathBounds whenever that side is
 * dirty, and a planner whose bound crosses its far edge marks those neighbours dirty, so planners
 * read and write each other's fields. planChannel and planWithSegments refresh one axis' limits,
 * pack the spans from both ends with sweep, turn tight spots into blocked ranges and test each
 * segment against them with fits.
 */
package y.G.C.A;

import java.util.ArrayList;

import y.E.M;

class ChannelPlanner {
   /**
    * The channel this planner serves: its side values seed limits, and its partition is searched
    * for neighbours.
    */
   private final e channel;
   /**
    * Optional grid; when null, nothing is snapped or clipped and spacing is used as given.
    */
   private final TA grid;

   /**
    * The path lists registered with this planner.
    */
   private y.A.b pathList;

   /**
    * The registrations of the path lists that have been added to this channel.
    */
   private M pending;
   /**
    * Spans of registered pieces whose Ć() is false. The list is created on first use, so null
    * means no such piece was ever registered; entries are placed by insertionNode.
    */
   private y.A.b ySpans;
   /**
    * Spans of registered pieces whose Ć() is true, created and ordered the same way as ySpans.
    */
   private y.A.b xSpans;

   /**
    * The minimal spacing, rounded up to a multiple of the grid spacing if there is a grid.
    */
   private final double spacing;


   /**
    * The ranges along the x axis, computed from the x spans.
    *
    * @see ChannelPlanner#xSpans
    */
   private y.A.b xRanges;
   /**
    * True only after computeRanges has filled xRanges; refreshTrue resets it when the spans or the
    * x limits change.
    */
   private boolean xRangesValid = false;

   /**
    * The ranges along the y axis, computed from the y spans.
    *
    * @see ChannelPlanner#ySpans
    */
   private y.A.b yRanges;
   /**
    * Same role as xRangesValid, for yRanges.
    */
   private boolean yRangesValid = false;
   /**
    * Side indices: opposite sides differ by 2 (see opposite), and the two low sides are 0 and 1
    * (see isLowSide).
    */
   private static final int MIN_X = 0;
   private static final int MIN_Y = 1;
   private static final int MAX_X = 2;
   private static final int MAX_Y = 3;
   /**
    * Per side, how far this planner's own pieces reach, padded by spacing: low sides hold the
    * largest location max plus spacing, high sides the smallest location min minus spacing.
    * Unregistering recomputes them from the remaining spans. Neighbours read this in updateLimit,
    * and the start values never narrow them.
    */
   private final double[] pathBounds;
   /**
    * The interval this channel may use, indexed by side: the channel's own side value, tightened
    * by neighbours' pathBounds in updateLimit.
    */
   private final double[] limits;
   /**
    * Per side, whether limits must be recomputed. updateLimit clears a flag only when the value
    * changed, and a neighbour's markDirty sets it again.
    */
   private final boolean[] dirty;
   /**
    * Per side, the channels lying wholly beyond that side, found once by getNeighbours; a slot
    * stays null when no channel lies there.
    */
   private M[] neighbours;


   ChannelPlanner(final e chn, final double spacing, final TA grid) {
      this.channel = chn;
      this.grid = grid;
      // Example: spacing 7 on a grid of 5 gives 5 * ceil(1.4) = 10, so spacing is a whole number
      // of grid steps whenever a grid is given.
      this.spacing = grid != null ? grid.getSpacing() * Math.ceil(spacing / grid.getSpacing()) : spacing;
      // The start values lie beyond any coordinate, so until a piece is registered no neighbour's
      // limit is narrowed by this planner.
      this.pathBounds = new double[]{
            -Double.MAX_VALUE,
            -Double.MAX_VALUE,
            Double.MAX_VALUE,
            Double.MAX_VALUE

      };
      // The slot order matches sideValue, so each limit starts at the channel's own side.
      this.limits = new double[]{
            chn.Ą(),
            chn.Ć(),
            chn.ć(),
            chn.Ĉ()
      };
      // Every side starts dirty, so the first refresh of each axis computes its limits from the
      // neighbours.
      this.dirty = new boolean[4];
      this.dirty[0] = true;
      this.dirty[1] = true;
      this.dirty[2] = true;
      this.dirty[3] = true;
   }

   private y.A.b ensureYSpans() {
      if (this.ySpans == null) {
         this.ySpans = new y.A.b();
      }
      return this.ySpans;
   }

   private y.A.b ensureXSpans() {
      if (this.xSpans == null) {
         this.xSpans = new y.A.b();
      }
      return this.xSpans;
   }

   /**
    * Maps MIN_X to MAX_X and MIN_Y to MAX_Y and back; for example (1 + 2) % 4 = 3.
    */
   private static int opposite(final int side) {
      return (side + 2) % 4;
   }

   /**
    * Sides 0 and 1 are lower bounds: their limits grow by max, and their bounds move up.
    */
   private static boolean isLowSide(final int side) {
      return side <= 1;
   }

   private static boolean isYSide(final int side) {
      return side == 1 || side == 3;
   }

   /**
    * Computed once and then kept for the planner's life. The query box starts one spacing before
    * the channel's Ą() and Ć(), with ā() and Ă() each grown by twice the spacing.
    */
   private M[] getNeighbours() {
      if (this.neighbours == null) {
         this.neighbours = new M[4];
         final M toDo = this.listNodes(new y.I.M(
               this.channel.Ą() - this.spacing,
               this.channel.Ć() - this.spacing,
               this.channel.ā() + 2.0 * this.spacing,
               this.channel.Ă() + 2.0 * this.spacing));

         // A channel goes on every side it lies wholly beyond. A diagonal one can therefore sit on
         // two sides, and one that overlaps on both axes goes on none.
         for (int i = 0; i < toDo.ă(); i++) {
            final e xa = (e) toDo.Ă(i);
            if (this.channel != xa) {
               if (this.channel.Ą() >= xa.ć()) {
                  this.addToSide(xa, 0);
               }
               if (this.channel.ć() <= xa.Ą()) {
                  this.addToSide(xa, 2);
               }
               if (this.channel.Ć() >= xa.Ĉ()) {
                  this.addToSide(xa, 1);
               }
               if (this.channel.Ĉ() <= xa.Ć()) {
                  this.addToSide(xa, 3);
               }
            }
         }
      }
      return this.neighbours;
   }


   /**
    * Returns an M that contains the channels that
    * intersect with the given bounding box.
    *
    * @param box The area to search.
    */
   private M listNodes(final y.I.M box) {
      // Uses U's own ă query when the partition is a U; otherwise it wraps the result of the
      // partition's ā(box) in a new M.
      if (this.channel.getPartition() instanceof U) {
         return ((U) this.channel.getPartition()).ă(box);
      } else {
         return new M(this.channel.getPartition().ā(box));
      }
   }

   /**
    * Creates a side's list on first use, so sides without neighbours stay null, which updateLimit
    * and markDirty test for.
    */
   private void addToSide(final e xa, final int side) {
      M sl = this.neighbours[side];
      if (sl == null) {
         this.neighbours[side] = sl = new M();
      }
      sl.Ą(xa);
   }

   /**
    * Reads a channel's coordinate for a side index, in the same order as limits.
    */
   private double sideValue(final e node, final int side) {
      switch (side) {
         case MIN_X:
            return node.Ą();
         case MIN_Y:
            return node.Ć();
         case MAX_X:
            return node.ć();
         default:
            return node.Ĉ();
      }
   }

   public y.A.b getPathList() {
      return this.pathList;
   }

   public M getPending() {
      return this.pending;
   }

   /**
    * ps must be non-empty, because ps[0] sets the axis for all paths. The negation means a path
    * whose isVertical() is true is tested against the y limits and yRanges, and any other path
    * against the x ones.
    */
   public boolean[] planChannel(final i[] ps, final boolean[] fixedFlags) {
      final boolean flag = r.ă ;

      final boolean[] r = new boolean[ps.length];
      boolean vertical = !ps[0].isVertical();

      // Refreshing first matters: if a limit moved, refreshTrue invalidates the cached ranges, so
      // the next lines rebuild them against the new limits.
      this.refresh(vertical);

      // Cached ranges are rebuilt only when invalid, always between the axis' current limits.
      if (vertical && !this.xRangesValid) {
         this.computeRanges(new o(this.limits[MIN_X], this.limits[MAX_X]), true);
      }
      if (!vertical && !this.yRangesValid) {
         this.computeRanges(new o(this.limits[MIN_Y], this.limits[MAX_Y]), false);
      }

      for (int i = 0; i < ps.length; i++) {
         final y.A.b list = vertical ? this.xRanges : this.yRanges;
         final boolean fixed = fixedFlags != null && fixedFlags[i];
         // Each result entry is fits' answer for the path at that index. fixedFlags may be null,
         // which means no path is fixed.
         r[i] = this.fits(ps[i], list, fixed);
         if (flag) break;
      }
      return r;
   }

   /**
    * Tests paths as planChannel does, but with extra segments counted as occupied. Here vertical
    * is isVertical() itself, yet the spans, limits and merge axis chosen agree with planChannel:
    * vertical paths use ySpans and the y limits.
    */
   boolean[] planWithSegments(final i[] paths, final boolean[] fixedFlags, final M segments) {
      final boolean flag = r.ă ;

      final boolean vertical = paths[0].isVertical();

      // The registered spans are copied, so the extra segments never enter this planner's lists;
      // when none are registered, an empty list is used.
      y.A.b rs = vertical ? this.ySpans : this.xSpans;
      if (rs != null) {
         rs = new y.A.b(rs);
      }else{
         rs = new y.A.b();
      }

      for (int i = 0; i < segments.ă(); i++) {
         final i seg = (i) segments.Ă(i);
         // Only segments whose isVertical() matches the paths are added.
         if (seg.isVertical() == vertical) {
            this.insertionNode(new Span(seg, this.grid), rs);
         }
         if (flag) break;
      }

      // s1 is built fresh on each call and never cached, so xRanges and yRanges are left
      // unchanged.
      this.refresh(!vertical);
      final o rng = vertical ? new o(this.limits[MIN_Y], this.limits[MAX_Y]) : new o(this.limits[MIN_X], this.limits[MAX_X]);

      final y.A.b s1 = new y.A.b();
      this.mergeRanges(s1, rng, rs, !vertical);

      final boolean[] sq = new boolean[paths.length];
      for (int i = 0; i < paths.length; i++) {
         final boolean fixed = fixedFlags != null && fixedFlags[i];
         sq[i] = this.fits(paths[i], s1, fixed);
         if (flag) break;
      }
      return sq;
   }

   /**
    * Clamps the segment's range, grid-clipped unless fixed, to the limits and checks it against
    * blocked ranges. Example: with ranges (0,10) and (20,30), the segment (22,28) is not decided
    * by (0,10), which ends at 10, so (20,30) decides; it strictly encloses the segment, giving
    * false. For the segment (5,25), (0,10) decides and does not enclose it, giving true.
    */
   private boolean fits(final i s, final y.A.b l, final boolean fixed) {
      final boolean flag = r.ă ;

      final boolean vertical = !s.isVertical();
      final o mr = this.grid != null && !fixed ? this.grid.Ă(s.getRange(), vertical) : s.getRange();
      // The grid returned no range, so the segment is rejected.
      if (mr == null) {
         return false;
      }
      final double min = Math.max(mr.getMin(), vertical ? this.limits[MIN_X] : this.limits[MIN_Y]);
      final double max = Math.min(mr.getMax(), vertical ? this.limits[MAX_X] : this.limits[MAX_Y]);
      // Nothing of the segment remains inside the limits.
      if (min > max) {
         return false;
      } else {
         // the first range ending above the lower bound decides
         y.A.P c = l.getFirst();
         while (c != null) {
            final o range = (o) c.getInfo();
            if (range.getMax() > min) {
               return !(range.getMin() < min && range.getMax() > max);

            }
            c = c.getNext();
            if (flag) break;
         }
      }
      // No blocked range reaches above min, so the segment fits; an empty list therefore always
      // gives true.
      return true;
   }

   /**
    * The non-short-circuit | updates both limits of the axis even when the first one already
    * changed; any change discards that axis' cached ranges.
    */
   private void refresh(final boolean vertical) {
      if (vertical) {
         if (this.updateLimit(MIN_X) | this.updateLimit(MAX_X)) {
            this.refreshTrue(true);
            return;
         }
      }else{
         if (this.updateLimit(MIN_Y) | this.updateLimit(MAX_Y)) {
            this.refreshTrue(false);
         }
      }
   }

   /**
    * A null list means ranges were never computed, so the valid flag is still false and there is
    * nothing to clear.
    */
   private void refreshTrue(final boolean vertical) {
      if (vertical) {
         if (this.xRanges == null) {
            return;
         }
         this.xRanges.clear();
         this.xRangesValid = false;
      }else{
         if (this.yRanges == null) {
            return;
         }
         this.yRanges.clear();
         this.yRangesValid = false;
      }
   }

   /**
    * Recomputes dirty sides only. Example for MIN_X: a channel edge of 100 with left neighbours
    * whose bounds are 110 and 95 gives max(100, 110, 95) = 110; a high side takes the minimum
    * instead. Returns true only when the stored limit changed, and only then clears dirty, so an
    * unchanged side is recomputed on the next refresh.
    */
   private boolean updateLimit(final int side) {
      final boolean flag = r.ă ;

      // the side's value may have changed
      if (this.dirty[side]) {
         // start from the channel's own side and take the path bounds of the neighbours into account
         double new_lim = sideValue(this.channel, side);

         final M nodes = this.getNeighbours()[side];

         if (nodes != null) {
            for (int i = 0; i < nodes.ă(); ++i) {
               e neighbour = (e) nodes.Ă(i);

               // Reads the neighbour's own planner, whose bound already includes its spacing
               // padding.
               double neighbour_lim = neighbour.getChannel().pathBounds[side];

               boolean smallerorness = isLowSide(side);
               if (flag) return smallerorness;
               if (smallerorness) {
                  new_lim = Math.max(new_lim, neighbour_lim);
                  if(flag)   new_lim = Math.min(new_lim, neighbour_lim);
               }else{
                  new_lim = Math.min(new_lim, neighbour_lim);
               }
               if (flag) break;
            }
         }
         if (this.limits[side] != new_lim) {
            this.limits[side] = new_lim;
            this.dirty[side] = false;
            return true;
         }
      }
      return false;
   }


   /**
    * Registers the given path list with this channel and adds the
    * registration to the list stored for the given object.
    */
   public void ā(final pA
                              pathList, final Object obj, final y.A.E dp) {
      // The path is registered even when addPending ends up recording nothing.
      final B_2 registration = new B_2(pathList);

      registration.register();
      this.addPending(registration, obj, dp);
   }

   private void addPending(B_2 registration, Object obj, y.A.E dp) {
      // Without a map under this key, the registration is recorded neither in pending nor per
      // object.
      final y.A.O mapKey = (y.A.O) dp.Ă(_A.ᅇ);
      if (mapKey == null) return;

      if (this.pending == null) this.pending = new M();

      // Each object maps to an ArrayList of its registrations, created on first use; the same
      // registration is also appended to pending.
      ArrayList neighs = (ArrayList) mapKey.Ą(obj);
      if (neighs == null) {
         neighs = new ArrayList(5);
         mapKey.ā(obj, neighs);
      }
      neighs.add(registration);

      this.pending.Ą(registration);
   }

   /**
    * Walks past spans with a smaller max, or with the same max and a min no larger, then hands s
    * to l.Ă with the first span after those, or to l.ĕ when none remains. Example: for the list
    * (0,3),(2,7),(5,7) and a new (4,7), the walk passes (0,3) and (2,7) and stops at (5,7). An
    * equal range stops after the existing ones. The returned node is what B_2 records.
    */
   private y.A.P insertionNode(final Span s, final y.A.b l) {
      final boolean flag = r.ă ;
      final o rng = s.range;
      final double min = rng.getMin();
      final double max = rng.getMax();

      o other;

      y.A.P c = l.getFirst();
      other = c != null ? ((Span) c.getInfo()).range : null;
      while (other != null) {
         if (other.getMax() < max || (other.getMax() == max && other.getMin() <= min)) {
            c = c.getNext();
            other = c != null ? ((Span) c.getInfo()).range : null;
            if (flag) break;
         } else { break; }
      }
      return c != null ? l.Ă(s, c) : l.ĕ(s);
   }

   /**
    * Returns the smallest range min for a low side, or the largest range max for a high side, over
    * that axis' spans. With no spans it returns MAX_VALUE or -MAX_VALUE, which adding or
    * subtracting a far smaller spacing leaves unchanged, so unregister then restores the start
    * bounds.
    */
   private double extreme(final int side) {
      final boolean flag = r.ă ;
      final boolean ySide = isYSide(side);
      final boolean smallerorness = isLowSide(side);

      double ret = smallerorness ? Double.MAX_VALUE : -Double.MAX_VALUE;

      final y.A.b list =  ySide ? this.ySpans : this.xSpans;
      if(list != null) {
         for(y.A.P c = list.getFirst(); c != null; c = c.getNext()) {
            final Span span = (Span) c.getInfo();
            if(smallerorness) {
               ret = Math.min(ret, span.range.getMin());
               if(flag) ret = Math.max(ret, span.range.getMax());
            }else{
               ret = Math.max(ret, span.range.getMax());
            }
         }
      }

      return ret;
   }

   /**
    * Non-greedy calls only move a bound outward (low sides up, high sides down), while greedy ones
    * accept any new value. Example for MIN_X, with channel edge ć() = 50 and spacing 5: a piece
    * reaching 48 gives 53, which passes 50, so the neighbours beyond MAX_X get dirty[MIN_X]. A
    * piece reaching 20 gives 25 and marks nothing.
    */
   private void updateBound(final int side, final double v2, final boolean greedy) {
      final double v1 = this.pathBounds[side];
      double v0 = v1;
      boolean changed = greedy ? (v0 != v2) : (this.isLowSide(side) ? v2 > v1 : v2 < v1);
      if(changed) {
         v0 = v2;
         this.pathBounds[side] = v0;

         final double max = this.sideValue(this.channel, opposite(side));
         // q2 flips the test for high sides: it becomes max > v1 or max > v0, where max is the
         // channel's low edge. A bound that stays inside the channel cannot pass the edges of the
         // neighbours beyond it.
         final int q2 = this.isLowSide(side) ? 1 : -1;
         final boolean changed2 = (q2 * max < q2 * v1) || (q2 * max < q2 * v0);
         if(changed2) {
            this.markDirty(side);
         }
      }
   }

   /**
    * Sets dirty[side] on the planners beyond the opposite side, which are the ones whose limit on
    * this side reads this planner's pathBounds.
    */
   private void markDirty(final int side) {
      final boolean flag = r.ă ;
      final M nodes = this.getNeighbours()[opposite(side)];
      if(nodes != null) {
         for(int i = 0; i < nodes.ă(); ++i) {
            e chl = (e) nodes.Ă(i);
            ChannelPlanner cp = chl.getChannel();
            cp.dirty[side] = true;
            if (flag) break;
         }
      }
   }

   /**
    * Reuses the existing list after clearing it, fills it through mergeRanges from the axis'
    * spans, and marks it valid.
    */
   private void computeRanges(final o rng, final boolean vertical) {
      final boolean flag = r.ă ;

      if (vertical) {
         if (this.xRanges == null) {
            this.xRanges = new y.A.b();
            if(flag) this.xRanges.clear();
         }
         else this.xRanges.clear();

         this.mergeRanges(this.xRanges, rng, this.xSpans, true);
         this.xRangesValid = true;
         if (flag) return;
         return;
      }
      if (this.yRanges == null) {
         this.yRanges = new y.A.b();
         if (flag) this.yRanges.clear();
      }
      else this.yRanges.clear();

      this.mergeRanges(this.yRanges, rng, this.ySpans, false);
      this.yRangesValid = true;
   }

   /**
    * Adds to list the blocked ranges, the places where sweep's packing leaves a span less than
    * twice the spacing between its start and end. Without spans nothing is added, so fits accepts
    * anything inside the limits.
    */
   private void mergeRanges(final y.A.b list, final o range, final y.A.b spans,
                            final boolean vertical) {
      final boolean flag = r.ă ;

      if (spans != null && !spans.isEmpty()) {
         final o rng = this.grid != null ? this.grid.Ă(range, vertical) : range;
         if (rng == null) {
            // If the grid yields no range, one range is stored that is wider than the limits by
            // spacing on each side. With a positive spacing it strictly encloses any segment
            // clamped to those limits, so fits rejects them all.
            list.add(new o(range.getMin() - this.spacing, range.getMax() + this.spacing));
            return;
         }
         this.sweep(spans, rng, vertical);

         for (y.A.P iter = spans.getFirst(); iter != null; iter = iter.getNext()) {
            final Span s = (Span) iter.getInfo();
            // Example: start 10, end 14, spacing 3. Since 4 < 6, the range from low = 11 to high =
            // 13 is blocked; a span with end - start of at least 2 * spacing adds nothing.
            if ((s.end - s.start) < 2.0 * this.spacing) {
               double low = s.end - this.spacing;
               double high = s.start + this.spacing;

               // Keeps the list ordered: ranges wholly below are skipped, the first range starting
               // at or above high marks where the new one goes, and every range in between
               // overlaps, so it is merged in and removed. Ranges that only touch at an end are
               // not merged.
               y.A.P before = null;
               y.A.P current = list.getFirst();
               while (current != null) {
                  final o rb = (o) current.getInfo();
                  if (rb.getMin() >= high) {
                     before = current;
                     break;
                  }
                  if (rb.getMax() <= low) {
                     current = current.getNext();
                     continue;
                  }
                  // overlapping range: absorb it
                  low = Math.min(low, rb.getMin());
                  high = Math.max(high, rb.getMax());
                  final y.A.P next = current;
                  current = current.getNext();
                  list.ā(next);
               }

               final o ra = new o(low, high);
               if (before != null) list.Ă(ra, before);
               else list.ĕ(ra);
            }
            if (flag) break;
         }
      }
   }

   /**
    * Fills start and end of every span. Starts are handed out from range min upward and ends from
    * range max downward: each span takes the running bound clamped into its own range, then the
    * bound moves on by spacing and snaps to the grid. Example: range [0,100], spacing 5, no grid,
    * spans A(10,50) then B(0,30). B is picked first and starts at 0, making the bound 5; A clamps
    * 5 to 10 and starts there.
    */
   private void sweep(final y.A.b spans, final o range, final boolean vertical) {
      final boolean flag = r.ă ;

      // Two separate lists are needed because minStart and maxEnd each remove what they pick.
      final M startList = new M(spans.size());
      final M endList = new M(spans.size());
      for (y.A.P c = spans.getFirst(); c != null; c = c.getNext()) {
         startList.Ą(c.getInfo());
         endList.Ą(c.getInfo());
         if (flag) break;
      }

      // assign start positions from the low end, keeping the spacing
      double bound = range.getMin();
      while (startList.ă() > 0) {
         Span s = this.minStart(startList, bound);
         double a = bound;
         if (a < s.range.getMin()) {
            a = s.range.getMin();
         }
         if (a > s.range.getMax()) {
            a = s.range.getMax();
         }
         s.start = a;
         bound = snapUp(a + this.spacing, vertical, this.grid);
         if (flag) break;
      }
      // assign end positions from the high end, keeping the spacing
      bound = range.getMax();
      while (endList.ă() > 0) {
         final Span s = this.maxEnd(endList, bound);

         double a;
         a = bound;
         if (a > s.range.getMax()) {
            a = s.range.getMax();
         }
         if (a < s.range.getMin()) {
            a = s.range.getMin();
         }
         s.end = a;
         bound = snapDown(a - this.spacing, vertical, this.grid);
         if (flag) break;
      }
   }

   /**
    * Scans in list order, keeping the smallest range min, and stops as soon as that minimum is at
    * or below bound. The pick can therefore be the first span able to take bound rather than the
    * global minimum. It is taken out with ā(index), which is what lets sweep's loop end.
    */
   private Span minStart(final M l, final double bound) {
      final boolean flag = r.ă ;

      double best = Double.MAX_VALUE;
      int index = 0;
      for (int i = 0; i < l.ă(); ++i) {
         final Span temp = (Span) l.Ă(i);
         if (temp.range.getMin() < best) {
            best = temp.range.getMin();
            index = i;

            if (best <= bound)
               break;
         }
         if (flag) break;
      }
      return (Span) l.ā(index);
   }

   /**
    * Mirror of minStart: scans from the end for the largest range max and stops once that maximum
    * reaches bound.
    */
   private Span maxEnd(final M l, final double bound) {
      final boolean flag = r.ă ;

      double best = -Double.MAX_VALUE;
      int index = 0;
      for (int i = l.ă() - 1; i >= 0; --i) {
         final Span temp = (Span) l.Ă(i);
         if (temp.range.getMax() > best) {
            best = temp.range.getMax();
            index = i;
            if (best >= bound)
               break;
         }
         if (flag) break;
      }
      return (Span) l.ā(index);
   }

   /**
    * Rounds up to the next grid line measured from the origin; when vertical is true the y origin
    * is used. Example: grid spacing 10, origin 3, value 17: ceil(1.4) = 2 gives 23. Without a grid
    * the value is returned unchanged.
    */
   static double snapUp(double value, boolean vertical, TA grid) {
      if(grid != null) {
         double base = vertical ? grid.getOriginY() : grid.getOriginX();
         value = grid.getSpacing() * Math.ceil((value - base) / grid.getSpacing()) + base;
      }
      return value;
   }

   /**
    * Same as snapUp but rounding down, so in the same example 17 gives 13.
    */
   static double snapDown(double value, boolean vertical, TA grid) {
      if(grid != null) {
         double base = vertical ? grid.getOriginY() : grid.getOriginX();
         value = grid.getSpacing() * Math.floor((value - base) / grid.getSpacing()) + base;
      }
      return value;
   }

   /**
    * One occupied interval on an axis. range is fixed at creation, start and end are rewritten by
    * each sweep, and count says how many registered pieces share the span.
    */
   static class Span {
      final o range;

      double start;
      double end;
      int count;
      k key;

      Span(final XA piece, final TA grid) {
         this.range = this.clipFirst(piece.getLocationRange(), grid, piece.Ć());
         this.count = 1;
      }

      Span(final i s, final TA grid) {
         this.range = this.clipFirst(s.getRange(), grid, !s.isVertical());
         this.count = 1;
      }

      /**
       * Falls back to the unclipped range when there is no grid or the grid returns null.
       */
      private o clipFirst(o orig, final TA t, final boolean vertical) {
         o result = null;
         if (t != null) {
            result = t.Ă(orig, vertical);
         }
         return result != null ? result : orig;
      }

   }

   /**
    * Links one pA to the span nodes its pieces occupy, so that unregister can undo exactly what
    * register added; nodes holds one list node per piece, in piece order.
    */
   class B_2 {
      private final pA path;
      private M nodes;
      private y.A.P node;

      B_2(final pA p) {
         this.path = p;
      }

      /**
       * A repeated ă() first unregisters. After each piece, the cached ranges of that
       * piece's axis are cleared.
       */
      void register() {
         final boolean flag = r.ă ;

         if (this.node != null) {
            this.unregister();
         }
         if (ChannelPlanner.this.pathList == null) {
            ChannelPlanner.this.pathList = new y.A.b();
         }
         final XA[] pieces = this.path.ą();
         // The path's node in pathList is kept, so unregister can remove it without a search.
         this.node = ChannelPlanner.this.pathList.ĕ(this.path);
         this.nodes = new M(pieces.length);
         for (int i = 0; i < pieces.length; i++) {
            final XA sr = pieces[i];
            this.addSpan(sr, sr.Ć() ? ChannelPlanner.this.ensureXSpans() : ChannelPlanner.this.ensureYSpans());
            final o rng = sr.getLocationRange();

            if (sr.Ć()) {
               // Pieces with Ć() true widen the x bounds: MIN_X to the location max plus spacing
               // and MAX_X to the location min minus spacing. Example: location (20,30) with
               // spacing 5 offers 35 and 15, and each is taken only if it moves that bound
               // outward.
               updateBound(MIN_X, (rng.getMax() + spacing), false);
               updateBound(MAX_X, (rng.getMin() - spacing), false);
               if (flag) {
                  updateBound(MIN_Y, (rng.getMax() + spacing), false);
                  updateBound(MAX_Y, (rng.getMin() - spacing), false);
               }
            } else {
               // The remaining pieces do the same on the y axis.
               updateBound(MIN_Y, (rng.getMax() + spacing), false);
               updateBound(MAX_Y, (rng.getMin() - spacing), false);
            }
            if (sr.Ć()) {
               refreshTrue(true);
               if (flag) refreshTrue(false);
            } else {
               refreshTrue(false);
            }
            if (flag) break;
         }
      }

      /**
       * Either joins an existing span or creates one, and in both cases adds exactly one node per
       * piece, which keeps nodes aligned with piece order.
       */
      private void addSpan(final XA s, final y.A.b l) {
         final boolean flag = r.ă ;

         // pieces with the same key share one span
         final k next = s.getGroup();

         if (next != null) {

            for (y.A.P c = l.getFirst(); c != null; c = c.getNext()) {
               final Span temp = (Span) c.getInfo();
               // Keys are compared by identity. A shared span counts its pieces, and Ă()
               // removes it only when the count reaches zero.
               if (temp.key == next) {
                  ++temp.count;
                  this.nodes.Ą(c);
                  return;
               }
               if (flag) break;
            }
         }

         // The new span's range is grid-clipped with the piece's Ć() as the axis flag.
         final Span ra = new Span(s, ChannelPlanner.this.grid);
         final y.A.P c = ChannelPlanner.this.insertionNode(ra, l);
         this.nodes.Ą(c);
      }

      public pA getOwner() {
         return this.path;
      }

      /**
       * No-op if the path is not registered. nodes is indexed by piece position, so path.ą() must
       * return the same pieces in the same order as at ă().
       */
      void unregister() {
         final boolean flag = r.ă ;

         if (this.node == null) {
            return;
         }

         ChannelPlanner.this.pathList.ā(this.node);

         this.node = null;

         final XA[] paths = this.path.ą();
         for (int i = 0; i < paths.length; ++i) {
            final XA sr = paths[i];
            // Each piece's node is looked up at the same index that register used.
            final y.A.P sn = (y.A.P) this.nodes.Ă(i);
            final Span span = (Span) sn.getInfo();
            --span.count;
            if(flag) return;

            // Only a span with no pieces left is removed. Its axis' ranges are invalidated, and
            // both bounds of that axis are recomputed greedily from the remaining spans. Example:
            // with x spans (10,20) and (30,40) left and spacing 5, MAX_X becomes 10 - 5 = 5 and
            // MIN_X becomes 40 + 5 = 45.
            if (span.count == 0) {
               if (sr.Ć()) {
                  ChannelPlanner.this.xSpans.ā(sn);
                  refreshTrue(true);

                  double v2 = ChannelPlanner.this.extreme(MIN_X) - spacing;
                  updateBound(MAX_X, v2, true);
                  v2 = ChannelPlanner.this.extreme(MAX_X) + spacing;
                  updateBound(MIN_X, v2, true);
                  if (flag) {
                     ChannelPlanner.this.ySpans.ā(sn);
                     refreshTrue(false);

                     v2 = ChannelPlanner.this.extreme(MIN_Y) - spacing;
                     updateBound(MAX_Y, v2, true);
                     v2 = ChannelPlanner.this.extreme(MAX_Y) + spacing;
                     updateBound(MIN_Y, v2, true);
                  }
               } else {
                  ChannelPlanner.this.ySpans.ā(sn);
                  refreshTrue(false);

                  double v1 = ChannelPlanner.this.extreme(MIN_Y) - spacing;
                  updateBound(MAX_Y, v1, true);
                  v1 = ChannelPlanner.this.extreme(MAX_Y) + spacing;
                  updateBound(MIN_Y, v1, true);
                  if (flag) {
                     ChannelPlanner.this.xSpans.ā(sn);
                     refreshTrue(true);

                     v1 = ChannelPlanner.this.extreme(MIN_X) - spacing;
                     updateBound(MAX_X, v1, true);
                     v1 = ChannelPlanner.this.extreme(MAX_X) + spacing;
                     updateBound(MIN_X, v1, true);
                  }
               }
            }
            if (flag) break;
         }
         // With nodes dropped and node already null, the registration can be registered afresh.
         this.nodes = null;
      }

   }

}
