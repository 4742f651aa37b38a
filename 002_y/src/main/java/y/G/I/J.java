/*
 * Moves the nodes of a graph so that their boxes, each grown by a margin, stop overlapping, after
 * an optional core layouter has run. Each node box becomes an integer Rectangle, and compactRows
 * sweeps the nodes in comparator order against a skyline of free spans, pushing each one toward
 * larger y. negateY, together with the reversed order, reuses that sweep in the opposite
 * direction, and transpose reuses it along x. Without compacting, resolveOverlapsX first shrinks
 * horizontal overlaps so that a vertical sweep can do most of the work, and restoreExtents brings
 * the full widths back before the transposed sweep. The fields nodes, rects, fixedNodes and
 * comparator hold the state these steps share during one doLayout call.
 */
package y.G.I;

import java.awt.Rectangle;
import java.util.Comparator;

import y.A.L;
import y.A.V;
import y.A.b;
import y.G.GA;
import y.G.mA;
import y.G.y_2;
import y.I.F;
import y.I.M;

public class J implements y.G.W {
  // Data provider key for per-node minimum distances.
  public static final Object Ⴏ = "y.layout.organic.ShuffleLayouter.MINIMAL_DISTANCE_DPKEY";
  // Data provider key marking nodes that keep their position.
  public static final Object Ⴈ = "y.layout.organic.ShuffleLayouter.FIXED_NODE_DPKEY";
  
  /**
   * Optional layouter run before the overlap removal; when null, the graph is taken as it stands.
   */
  private y_2 coreLayouter;
  private double minimumNodeDistance;
  private boolean compacting;
  /**
   * One of Ⴄ, Ⴎ or Ⴃ; it decides, for each overlapping pair in resolveOverlapsX, whether the pair
   * is separated along x.
   */
  private byte overlapCriterion;
  
  /**
   * Integer boxes indexed by node index, enlarged by the margin; every sweep edits them in place.
   */
  private Rectangle[] rects;
  /**
   * Widths and x values from before resolveOverlapsX shrank the boxes; restoreExtents puts them
   * back and nulls both arrays.
   */
  private int[] savedWidths;
  private int[] savedXs;
  private V[] nodes;
  private Comparator comparator;
  
  // Overlap criterion: compare width and height of the intersection.
  public static final byte Ⴄ = 0;
  
  // Overlap criterion: compare the horizontal and vertical center offsets.
  public static final byte Ⴎ = 1;
  
  // Overlap criterion: handle contained rectangles separately, else compare the intersection.
  public static final byte Ⴃ = 2;
  
  
  /**
   * When true, each sweep runs in both directions and the two results are averaged.
   */
  private boolean alternate;
  
  /**
   * Fixed-node flags from the Ⴈ provider for the current run; fixed nodes never move in
   * compactRows and get back their original location.
   */
  private L fixedNodes;
  
  /**
   * Nothing in this class changes it, so mirrored sweeps run whenever a fixed-node provider is
   * present.
   */
  private boolean fixedNodesEnabled = true;
  
  
  public J() {
    minimumNodeDistance = 5.0D;
    compacting = false;
    overlapCriterion = 2;
  }
  
  
  /**
   * Runs the core layouter first and then removes overlaps from its result; a graph without nodes
   * is left as the core layouter produced it.
   */
  public void Ă(mA graph) {
    if (coreLayouter != null) {
      coreLayouter.Ă(graph);
    }
    if (graph.Ĝ() > 0) {
      doLayout(graph);
    }
  }
  
  
  /**
   * Defers to the core layouter; without one, any non-null graph is accepted.
   */
  public boolean ā(mA graph) {
    if (coreLayouter != null) {
      return coreLayouter.ā(graph);
    }
    return graph != null;
  }
  
  
  public void ć(y_2 layouter) {
    coreLayouter = layouter;
  }
  
  
  public y_2 ҫ() {
    return coreLayouter;
  }
  
  
  /**
   * Accepts only 0, 1 or 2; any other value throws and leaves the current criterion unchanged.
   */
  public void Ĳ(byte criterion) {
    switch (criterion) {
      case 0:
      case 1:
      case 2:
        overlapCriterion = criterion;
        return;
    } 
    throw new IllegalArgumentException("Unknown overlap criterion: " + criterion);
  }
  
  
  public byte getOverlapCriterion() {
    return overlapCriterion;
  }
  
  
  /**
   * Zero means no margin unless the per-node provider supplies positive values.
   */
  public void Ţ(double mnd) {
    if (mnd < 0.0D) {
      throw new IllegalArgumentException("Minimum node distance must be non-negative");
    }
    minimumNodeDistance = mnd;
  }
  
  
  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }
  
  
  public void setCompacting(boolean compacting) {
    this.compacting = compacting;
  }
  
  
  public boolean isCompacting() {
    return compacting;
  }
  
  
  private void doLayout(mA graph) {
    nodes = graph.ğ();
    rects = new Rectangle[graph.Ĝ()];
    // wx keeps each node's original width and height at 2i and 2i+1, and wy its original x and y,
    // for the final write-back.
    double[] wx = new double[graph.Ĝ() * 2];
    double[] wy = new double[graph.Ĝ() * 2];
    
    fixedNodes = graph.Ă(Ⴈ);
    L minimumNodeDistances = graph.Ă(Ⴏ);
    double mnd = getMinimumNodeDistance();
    if (mnd != 0.0D || minimumNodeDistances != null) {
      double nodeDistance = mnd * 0.5D;
      for (int i = nodes.length - 1; i >= 0; i--) {
        // A positive per-node value replaces the global distance for that node, and zero or a
        // negative value falls back to it; half goes on each side, so two neighbours end up the
        // full distance apart.
        if (minimumNodeDistances != null) {
          double x = minimumNodeDistances.ă(nodes[i]);
          if (x > 0.0D) {
            nodeDistance = x * 0.5D;
          } else {
            nodeDistance = mnd * 0.5D;
          } 
        } else {
          nodeDistance = mnd * 0.5D;
        } 
        GA box = graph.ć((Object)nodes[i]);
        wx[i << 1] = box.getWidth();
        wx[(i << 1) + 1] = box.getHeight();
        wy[i << 1] = box.getX();
        wy[(i << 1) + 1] = box.getY();
        
        // Example: x 10.3, width 20 and distance 5 give a margin of 2.5, so minx is floor(7.8) =
        // 7, maxx is ceil(32.8) = 33 and the width is 26; rounding outward keeps the node and its
        // margin inside the integer box.
        int minx = (int)Math.floor(box.getX() - nodeDistance);
        int miny = (int)Math.floor(box.getY() - nodeDistance);
        int maxx = (int)Math.ceil(box.getX() + box.getWidth() + nodeDistance);
        int maxy = (int)Math.ceil(box.getY() + box.getHeight() + nodeDistance);
        rects[i] = new Rectangle(minx, miny, maxx - minx, maxy - miny);
      } 
    } else {
      for (int i = nodes.length - 1; i >= 0; i--) {
        GA box = graph.ć((Object)nodes[i]);
        wx[i << 1] = box.getWidth();
        wx[(i << 1) + 1] = box.getHeight();
        wy[i << 1] = box.getX();
        wy[(i << 1) + 1] = box.getY();
        
        int minx = (int)Math.floor(box.getX());
        int miny = (int)Math.floor(box.getY());
        int maxx = (int)Math.ceil(box.getX() + box.getWidth());
        int maxy = (int)Math.ceil(box.getY() + box.getHeight());
        rects[i] = new Rectangle(minx, miny, maxx - minx, maxy - miny);
      } 
    } 
    
    comparator = new NodeComparator();
    
    // Compacting mode sweeps only vertically, on full-size boxes, and never shrinks widths.
    if (isCompacting()) {
      if (!alternate) {
        // The comparator reads rects, so sorting has to wait until rects is filled.
        y.E.Z.ā(nodes, comparator);
        compactRows();
      } else {
        
        // Sweep from the original positions and keep that result in tempXs/tempYs, restore the
        // originals, sweep the mirrored layout in reversed order, then average the two results.
        int[] saveXs = new int[rects.length];
        int[] saveYs = new int[rects.length];
        int[] tempXs = new int[rects.length];
        int[] tempYs = new int[rects.length];
        saveCoordinates(rects, saveXs, saveYs);
        y.E.Z.ā(nodes, comparator);
        compactRows();
        saveCoordinates(rects, tempXs, tempYs);
        restoreCoordinates(saveXs, saveYs, rects);
        // After negateY the sorted order runs from the bottom, so reversing it lets compactRows
        // push the nodes upward in the real layout.
        negateY();
        reverse(nodes);
        compactRows();
        negateY();
        averageCoordinates(tempXs, tempYs, rects);
      } 
    } else if (!alternate) {
      // With horizontal overlaps shrunk first, the vertical sweep only has to separate the pairs
      // still overlapping in x.
      resolveOverlapsX();
      y.E.Z.ā(nodes, comparator);
      compactRows();
      
      // with fixed nodes, additionally compact in the mirrored direction
      boolean useMirrorCompaction = false;
      if (fixedNodesEnabled && fixedNodes != null) {
        useMirrorCompaction = true;
      }
      
      // The vertical sweep is repeated on the mirrored layout, where re-sorting alone gives the
      // bottom-up order, so no reverse is needed.
      if (useMirrorCompaction) {
        negateY();
        y.E.Z.ā(nodes, comparator);
        compactRows();
        negateY();
      } 
      
      // Full widths and x values come back while the y moves are kept; transpose then lets the
      // vertical sweep move nodes along x.
      restoreExtents();
      transpose();
      y.E.Z.ā(nodes, comparator);
      compactRows();
      
      if (useMirrorCompaction) {
        negateY();
        y.E.Z.ā(nodes, comparator);
        compactRows();
        negateY();
      } 
      
      // Back on the normal axes; with fixed nodes, one more vertical sweep runs in each direction.
      transpose();
      if (useMirrorCompaction) {
        y.E.Z.ā(nodes, comparator);
        compactRows();
        negateY();
        y.E.Z.ā(nodes, comparator);
        compactRows();
        negateY();
      } 
    } else {
      
      int[] saveXs = new int[rects.length];
      int[] saveYs = new int[rects.length];
      int[] tempXs = new int[rects.length];
      int[] tempYs = new int[rects.length];
      
      // Working at double scale lets averageCoordinates keep half units: averaging 14 and 20 gives
      // 17, which is 8.5 at the original scale.
      doubleCoordinates(rects);
      resolveOverlapsX();
      
      saveCoordinates(rects, saveXs, saveYs);
      y.E.Z.ā(nodes, comparator);
      compactRows();
      saveCoordinates(rects, tempXs, tempYs);
      restoreCoordinates(saveXs, saveYs, rects);
      negateY();
      reverse(nodes);
      compactRows();
      negateY();
      averageCoordinates(tempXs, tempYs, rects);
      
      
      // savedWidths and savedXs were taken after the first doubling, so the second doubling brings
      // every value to four times the original; the two halvings at the end undo both.
      restoreExtents();
      doubleCoordinates(rects);
      transpose();
      
      saveCoordinates(rects, saveXs, saveYs);
      y.E.Z.ā(nodes, comparator);
      compactRows();
      saveCoordinates(rects, tempXs, tempYs);
      restoreCoordinates(saveXs, saveYs, rects);
      negateY();
      reverse(nodes);
      compactRows();
      negateY();
      averageCoordinates(tempXs, tempYs, rects);
      
      transpose();
      halveCoordinates(rects);
      halveCoordinates(rects);
    } 
    
    // Sizes always return to their original values. Fixed nodes get back their original x and y,
    // and the others are placed by the center of their rectangle, which matches the node center up
    // to rounding because the margin sits equally on both sides.
    for (int i = nodes.length - 1; i >= 0; i--) {
      V n = nodes[i];
      int idx = n.index();
      graph.ā(n, wx[idx << 1], wx[(idx << 1) + 1]);
      if (isFixed(n)) {
        graph.Ă(n, wy[idx << 1], wy[(idx << 1) + 1]);
      } else {
        graph.Ą(n, rects[idx].x + rects[idx].width * 0.5D, rects[idx].y + rects[idx].height * 0.5D);
      } 
    } 
    
    // Per-run state is dropped here, so neither the arrays nor the provider are kept between runs.
    nodes = null;
    rects = null;
    fixedNodes = null;
  }
  
  
  /**
   * Swaps mirrored positions from the middle outward: for length 4 it starts at i = 1, swapping 1
   * with 2 and then 0 with 3; for an odd length the middle element is swapped with itself.
   */
  private void reverse(Object[] a) {
    for (int i = (a.length - 1) / 2; i >= 0; i--) {
      Object t = a[i];
      a[i] = a[a.length - 1 - i];
      a[a.length - 1 - i] = t;
    } 
  }
  
  /**
   * Undoes the shrinking of x and width but keeps changes to y; it must follow resolveOverlapsX,
   * because it nulls the saved arrays.
   */
  private void restoreExtents() {
    for (int i = nodes.length - 1; i >= 0; i--) {
      rects[i].width = savedWidths[i];
      rects[i].x = savedXs[i];
    } 
    savedWidths = null;
    savedXs = null;
  }
  
  private void doubleCoordinates(Rectangle[] rs) {
    for (int i = rs.length - 1; i >= 0; i--) {
      rs[i].x <<= 1;
      rs[i].y <<= 1;
      rs[i].width <<= 1;
      rs[i].height <<= 1;
    } 
  }
  
  /**
   * The arithmetic shift rounds toward negative infinity, so 3 becomes 1 and -3 becomes -2.
   */
  private void halveCoordinates(Rectangle[] rs) {
    for (int i = rs.length - 1; i >= 0; i--) {
      rs[i].x >>= 1;
      rs[i].y >>= 1;
      rs[i].width >>= 1;
      rs[i].height >>= 1;
    } 
  }
  
  
  // Shrinks horizontally overlapping rectangles; original widths and x values are kept for restoreExtents().
  private void resolveOverlapsX() {
    savedWidths = new int[rects.length];
    savedXs = new int[rects.length];
    y.E.Z.ā(nodes, comparator);
    b list = new b();
    // Each RectangleNode wraps the same Rectangle held in rects, so shrinking it in the callback
    // edits rects directly.
    for (int i = nodes.length - 1; i >= 0; i--) {
      savedWidths[i] = rects[i].width;
      savedXs[i] = rects[i].x;
      list.add(new RectangleNode(rects[i]));
    } 
    // The callback receives two RectangleNodes and acts only when their intersection has a
    // non-zero width and height.
    y.I.E.ā(list, new y.I.E.D_2() {
          public void ā(Object o1, Object o2) {
            Rectangle r1 = ((J.RectangleNode)o1).rect;
            Rectangle r2 = ((J.RectangleNode)o2).rect;
            Rectangle intersection = r1.intersection(r2);
            if (intersection.width != 0 && intersection.height != 0) {
              boolean applyX;
              // Criterion 0 separates along x when the overlap is narrower than it is tall.
              if (overlapCriterion == 0) {
                applyX = (intersection.width < intersection.height);
              } else if (overlapCriterion == 1) {
                int dx = Math.abs(r1.x - r2.x + (r1.width - r2.width) / 2);
                int dy = Math.abs(r1.y - r2.y + (r1.height - r2.height) / 2);
                applyX = (dx > dy);
              } else if (contains(r1, r2)) {
                
                int mins = Math.min(r2.y + r2.height - r1.y, r1.y + r1.height - r2.y);
                applyX = (Math.min(r2.x + r2.width - r1.x, r1.x + r1.width - r2.x) < mins);
              } else if (contains(r2, r1)) {
                
                int mins = Math.min(r1.y + r1.height - r2.y, r2.y + r2.height - r1.y);
                applyX = (Math.min(r1.x + r1.width - r2.x, r2.x + r2.width - r1.x) < mins);
              } else {
                
                applyX = (intersection.width < intersection.height);
              } 
              if (applyX) {
                
                // When r2 starts inside r1, each box gives up about half of the overlap, r1 at its
                // right end and r2 at its left. Example: r1 at x 0 width 10 and r2 at x 6 width 10
                // give halfdiff (1+10-6)/2 = 2, so r1 ends at 8 and r2 spans 8..16, touching. The
                // width check keeps both widths positive; if it fails, the pair stays overlapping.
                if (r2.x >= r1.x && r2.x < r1.x + r1.width) {
                  int halfdiff = (1 + r1.x + r1.width - r2.x) / 2;
                  if (halfdiff < r1.width && halfdiff < r2.width) {
                    r1.width -= halfdiff;
                    r2.x += halfdiff;
                    r2.width -= halfdiff;
                  } 
                } else if (r1.x >= r2.x && r1.x < r2.x + r2.width) {
                  int halfdiff = (1 + r2.x + r2.width - r1.x) / 2;
                  if (halfdiff < r1.width && halfdiff < r2.width) {
                    r2.width -= halfdiff;
                    r1.x += halfdiff;
                    r1.width -= halfdiff;
                  } 
                } 
              } 
            } 
          }
        });
  }
  
  
  /**
   * Swaps the axes so that the y-only sweep works along x; a second call restores the boxes.
   */
  private void transpose() {
    for (int i = rects.length - 1; i >= 0; i--) {
      Rectangle rect = rects[i];
      int x = rect.x;
      int top = rect.y;
      int width = rect.width;
      int height = rect.height;
      rect.x = top;
      rect.y = x;
      rect.width = height;
      rect.height = width;
    } 
  }
  
  /**
   * + binds tighter than >>, so this is the floored mean: 7 and 10 give 8, and -7 and -10 give -9.
   */
  private void averageCoordinates(int[] xs, int[] ys, Rectangle[] rs) {
    for (int i = rs.length - 1; i >= 0; i--) {
      rs[i].x = rs[i].x + xs[i] >> 1;
      rs[i].y = rs[i].y + ys[i] >> 1;
    } 
  }
  
  private void saveCoordinates(Rectangle[] rs, int[] xs, int[] ys) {
    for (int i = rs.length - 1; i >= 0; i--) {
      xs[i] = rs[i].x;
      ys[i] = rs[i].y;
    } 
  }
  
  private void restoreCoordinates(int[] xs, int[] ys, Rectangle[] rs) {
    for (int i = rs.length - 1; i >= 0; i--) {
      rs[i].x = xs[i];
      rs[i].y = ys[i];
    } 
  }
  
  /**
   * Mirrors each box at y = 0 by setting the new top to minus the old bottom: y 3 with height 4
   * becomes -7, and a second call returns 3.
   */
  private void negateY() {
    for (int i = rects.length - 1; i >= 0; i--) {
      Rectangle rect = rects[i];
      int tmp = rect.y + rect.height;
      rect.y = -tmp;
    } 
  }
  
  // Moves each node, in comparator order, so that it does not start above the
  // spans covered by the nodes handled before it; fixed nodes keep their position.
  private void compactRows() {
    Rectangle rect;
    // Bounding box of all boxes; the first span lies at its top and reaches 10 beyond each side,
    // so every node finds spans below it.
    int minx = Integer.MAX_VALUE;
    int miny = Integer.MAX_VALUE;
    int maxx = Integer.MIN_VALUE;
    int maxy = Integer.MIN_VALUE;
    for (int i = rects.length - 1; i >= 0; i--) {
      Rectangle r = rects[i];
      if (r.x < minx) {
        minx = r.x;
      }
      if (r.y < miny) {
        miny = r.y;
      }
      if (r.x + r.width > maxx) {
        maxx = r.x + r.width;
      }
      if (r.y + r.height > maxy) {
        maxy = r.y + r.height;
      }
    } 
    rect = new Rectangle(minx, miny, maxx - minx, maxy - miny);
    // Skyline of spans ordered by x that together cover the whole width without gaps; each span's
    // y is where free space begins in its x range.
    b freeSpans = new b();
    freeSpans.add(new Span(rect.y, rect.x - 10, rect.x + rect.width + 10));
    
    for (int j = 0, m = nodes.length; j < m; j++) {
      rect = rects[nodes[j].index()];
      
      int th = rect.y;
      int left = rect.x;
      int right = rect.x + rect.width;
      y.A.P sp1 = null;
      y.A.P sp2 = null;
      int maxty = miny;
      y.A.P sp = freeSpans.getFirst();
      // sp1 is the first span whose right end passes the node's left edge, sp2 is the first span
      // from there that reaches its right edge, and maxty becomes the largest y among sp1 through
      // sp2.
      for (; sp != null; sp = sp.getNext()) {
        
        Span span = (Span)sp.getInfo();
        if (left < span.x2) {
          sp1 = sp;
          maxty = Math.max(maxty, span.y);
          break;
        } 
      } 
      for (; sp != null; sp = sp.getNext()) {
        
        Span span = (Span)sp.getInfo();
        maxty = Math.max(maxty, span.y);
        if (right <= span.x2) {
          sp2 = sp;
          
          break;
        } 
      } 
      // A fixed node that would have to move stays put instead. Spans under it that lie above its
      // bottom are set to its bottom, and deeper spans keep their level.
      if (isFixed(nodes[j]) && maxty > th) {
        
        int bottom = th + rect.height;
        
        Span span1 = new Span(bottom, left, right);
        Span span2 = (Span)sp1.getInfo();
        Span span3 = (Span)sp2.getInfo();
        // A single span covers the node: nothing changes if the span is already at or past the
        // bottom; an exact fit is replaced; otherwise the span is split into a left part, the new
        // span and a right part, and zero-width parts are dropped.
        if (sp1 == sp2) {
          if (span2.y >= span1.y) {
            continue;
          }
          if (span2.x1 == left && span2.x2 == right) {
            sp1.setInfo(span1);
            continue;
          } 
          span3 = new Span(span2.y, right, span2.x2);
          span2.x2 = left;
          sp2 = freeSpans.ā(span3, sp1);
          freeSpans.ā(span1, sp1);
          if (span2.x2 == span2.x1) {
            freeSpans.ā(sp1);
          }
          if (span3.x2 == span3.x1) {
            freeSpans.ā(sp2);
          }
        } else {
          // Across several spans, the end spans are split at the node edges only where they lie
          // above the bottom, and spans in between are lowered to the bottom, merging with the
          // previous span when both end at the same y.
          Span last = span2;
          y.A.P sp3 = sp1.getNext();
          if (span2.y < span1.y) {
            last = new Span(bottom, left, span2.x2);
            freeSpans.ā(last, sp1);
            span2.x2 = left;
          } 
          if (span3.y < span1.y) {
            freeSpans.Ă(new Span(bottom, span3.x1, right), sp2);
            span3.x1 = right;
          } 
          for (sp = sp3; sp != sp2; 
            sp = sp.getNext()) {
            
            Span span = (Span)sp.getInfo();
            if (span.y > bottom) {
              last = span;
            } else {
              span.y = bottom;
              if (last.y == bottom) {
                // merge with the preceding span at the same height
                freeSpans.ā(sp);
                last.x2 = span.x2;
              } else {
                last = span;
              } 
            } 
          } 
          if (span2.x2 == span2.x1) {
            freeSpans.ā(sp1);
          }
          if (span3.x2 == span3.x1) {
            freeSpans.ā(sp2);
          }
        } 
        continue;
      } 
      // Non-fixed nodes, and fixed nodes already clear of the skyline, take the larger of their
      // own y and the skyline level under them, so they only ever move toward larger y.
      maxty = Math.max(th, maxty);
      
      int bottom = maxty + rect.height;
      rect.y = maxty;
      
      // The spans under left..right are replaced by one span at the new bottom, with the end spans
      // cut at the edges. Example: one span 0..100 at y 0 and a node 20..50 of height 10 leave
      // 0..20 at 0, 20..50 at 10 and 50..100 at 0.
      Span span = new Span(bottom, left, right);
      Span span1 = (Span)sp1.getInfo();
      Span span2 = (Span)sp2.getInfo();
      if (sp1 == sp2) {
        if (span1.x1 == left && span1.x2 == right) {
          sp1.setInfo(span);
          continue;
        } 
        span2 = new Span(span1.y, right, span1.x2);
        span1.x2 = left;
        sp2 = freeSpans.ā(span2, sp1);
        freeSpans.ā(span, sp1);
        if (span1.x2 == span1.x1) {
          freeSpans.ā(sp1);
        }
        if (span2.x2 == span2.x1) {
          freeSpans.ā(sp2);
        }
      } else {
        span1.x2 = left;
        span2.x1 = right;
        for (y.A.P sp3 = sp1.getNext(); sp3 != sp2; sp3 = sp3.getNext()) {
          freeSpans.ā(sp3);
        }
        freeSpans.ā(span, sp1);
        if (span1.x2 == span1.x1) {
          freeSpans.ā(sp1);
        }
        if (span2.x2 == span2.x1) {
          freeSpans.ā(sp2);
        }
      } 
    } 
  }
  
  /**
   * Without a fixed-node provider, no node is fixed.
   */
  private boolean isFixed(V n) {
    return (fixedNodes != null) ? fixedNodes.Ă(n) : false;
  }
  
  
  public boolean isAlternate() {
    return this.alternate;
  }

  
  public void setAlternate(boolean alternate) {
    this.alternate = alternate;
  }
  
  
  /**
   * Reads rects at compare time, so the order follows the current boxes, whether mirrored or
   * transposed.
   */
  final class NodeComparator
    implements Comparator, y.E.Z.E
  {
    public int compare(Object obj1, Object obj2) {
      V node_2 = (V)obj1;
      Rectangle r1 = rects[node_2.index()];
      V node_1 = (V)obj2;
      Rectangle r2 = rects[node_1.index()];
      
      boolean isFixed_2 = J.this.isFixed(node_2);
      boolean isFixed_1 = J.this.isFixed(node_1);
      // When exactly one of the two nodes is fixed and their x ranges overlap or touch, the fixed
      // node goes first unless the free node lies wholly above it, so the fixed box enters the
      // skyline before the free node is placed.
      if (isFixed_1 != isFixed_2 && 
        r1.x <= r2.x + r2.width && r1.x + r1.width >= r2.x) {
        if (isFixed_2) {
          return (r2.y + r2.height < r1.y) ? 1 : -1;
        }
        return (r1.y + r1.height < r2.y) ? -1 : 1;
      } 

      
      // Otherwise nodes are ordered by vertical center, and ties are broken by index with the
      // arguments swapped.
      int result = y.E.Z.ā(r1.y + r1.height * 0.5D, r2.y + r2.height * 0.5D);
      if (result != 0) {
        return result;
      }

      
      return y.E.Z.ā(node_1.index(), node_2.index());
    }
  }

  
  /**
   * One skyline entry: the x range from x1 to x2, and the y at which free space begins there.
   */
  static class Span
  {
    int y;
    int x1;
    int x2;
    
    Span(int y, int x1, int x2) {
      this.y = y;
      this.x1 = x1;
      this.x2 = x2;
    }
    
    public String toString() {
      return "y=" + this.y + " x1=" + this.x1 + " x2=" + this.x2;
    }
  }
 
  
  /**
   * Inclusive containment between boxes of positive size: equal boxes count, and empty boxes never
   * do.
   */
  static final boolean contains(Rectangle outer, Rectangle inner) {
    return (outer.width > 0 && outer.height > 0 && inner.width > 0 && inner.height > 0 && inner.x >= outer.x && inner.x + inner.width <= outer.x + outer.width && inner.y >= outer.y && inner.y + inner.height <= outer.y + outer.height);
  }
  
  
  static class RectangleNode
    implements F
  {
    public Rectangle rect;
    private M item;
    
    RectangleNode(Rectangle rect) {
      this.rect = rect;
      // The M item copies the current ints, so it keeps the geometry from before any shrinking.
      this.item = new M(rect.x, rect.y, rect.width, rect.height);
    }
    
    public M ā() {
      return this.item;
    }
  }
}
