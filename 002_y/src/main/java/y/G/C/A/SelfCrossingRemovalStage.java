/*
 * Layout stage that runs the wrapped core layout and then shortens edge paths that cross
 * themselves. For each edge not marked under IGNORED_EDGES_KEY, tryRemoveCrossing repeats while it
 * reports further crossings. Each pass trims the path ends inside the source and target boxes,
 * finds crossings between numbered segments with a sweep, cuts out the loop between the
 * farthest-apart crossing pair and writes the shorter path back. Edges whose layoutInfo entry has
 * Ď() equal to 1 then go through insertBendAtCrossing, which cuts one loop between two segments
 * picked by _A.Ĉ and _A.ĉ. The nested classes A_2, B_2 and C_2 carry segment indices and the
 * chosen crossing from the sweep to the rewrite.
 */
package y.G.C.A;

import y.A.J;
import y.A.L;
import y.A.X;
import y.A.b;
import y.G.mA;
import y.G.nA;
import y.I.E;
import y.I.E.D_2;
import y.I.G;
import y.I.H;
import y.I.I;
import y.I.M;
import y.I.O;
import y.I.R;

/**
 * Removes self-crossings from edge routings.
 */
class SelfCrossingRemovalStage extends y.G.XA {
    /**
     * Data provider key for a per-edge BA whose Ċ() and ă() values are the base offsets for the
     * first and last segments in tryRemoveCrossing.
     */
    public static final Object LAYOUT_DESCRIPTOR_KEY = "y.layout.router.polyline.SelfCrossingRemovalStage.LAYOUT_DESCRIPTOR_DPKEY";
    /**
     * Data provider key marking edges that Ă(mA) leaves as the core layout produced them.
     */
    public static final Object IGNORED_EDGES_KEY = "y.layout.router.polyline.SelfCrossingRemovalStage.IGNORED_EDGES_DPKEY";

    /**
     * Queried per edge; only edges whose Ċ(edge).Ď() is 1 reach insertBendAtCrossing.
     */
    private final h layoutInfo;

    SelfCrossingRemovalStage(h layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    /**
     * Accepts any graph when there is no core layouter; otherwise defers to the core.
     */
    public boolean ā(mA graph) {
        return ҫ() != null ? ҫ().ā(graph) : true;
    }

    public void Ă(mA graph) {
        boolean direction = r.ă;

        if (ҫ() != null) {
            ҫ().Ă(graph);
        }

        L dIgnored = graph.Ă(SelfCrossingRemovalStage.IGNORED_EDGES_KEY);
        for (X nca = graph.ą(); nca.ă(); nca.Ă()) {
            J mV = nca.ċ();
            if (dIgnored == null || !dIgnored.Ă(mV)) {
                // Repeats while the last pass found more than one crossing; a pass that found
                // exactly one still rewrites the path but ends the loop.
                while (tryRemoveCrossing(mV, graph)) {
                }
                if (layoutInfo.Ċ(mV).Ď() == 1) {
                    insertBendAtCrossing(mV, graph);
                }
            }
            if (direction) {
                break;
            }
        }
    }

    /**
     * Slides a four-point window over the path and takes segments i→i+1 and i+2→i+3, which have
     * one segment between them. If _A.Ĉ picks one and _A.ĉ the other, and each crosses the other's
     * span strictly inside, points i+1 and i+2 are replaced by the crossing and the method stops
     * after this first cut. Example: (0,0),(0,10),(5,5),(-5,5) crosses at (0,5) and becomes
     * (0,0),(0,5),(-5,5).
     */
    private void insertBendAtCrossing(J edge, mA graph) {
        boolean direction = r.ă;
        O[] bends = graph.ĕ(edge).Ć();
        for (int i = 0; i <= bends.length - 4; i++) {
            I firstSegment = new I(bends[i], bends[i + 1]);
            I segA = new I(bends[i + 2], bends[i + 3]);

            I vSegment = _A.Ĉ(firstSegment) ? firstSegment : _A.Ĉ(segA) ? segA : null;
            I hSegment = _A.ĉ(firstSegment) ? firstSegment : _A.ĉ(segA) ? segA : null;
            if (vSegment != null && hSegment != null) {
                double minSx = Math.min(vSegment.getSource().Ą, vSegment.getTarget().Ą);
                double maxSx = Math.max(vSegment.getSource().Ą, vSegment.getTarget().Ą);
                double vx = vSegment.getSource().ā;
                double minSy = Math.min(hSegment.getSource().ā, hSegment.getTarget().ā);
                double maxSy = Math.max(hSegment.getSource().ā, hSegment.getTarget().ā);
                double hy = hSegment.getSource().Ą;

                // Strict comparisons: touching at an end of either span does not count as a
                // crossing.
                if ((minSx < hy && maxSx > hy) && (minSy < vx && maxSy > vx)) {
                    b cl = new b();
                    for (int si = 0; si <= i; si++) {
                        cl.add(bends[si]);
                        if (direction)
                            break;
                    }
                    cl.add(new O(vx, hy));
                    for (int si = i + 3; si < bends.length; si++) {
                        cl.add(bends[si]);
                        if (direction)
                            break;
                    }

                    graph.Ă(edge, cl);
                    return;
                }
            }
            if (direction) {
                break;
            }
        }
    }


    /**
     * Returns true only when the sweep found more than one crossing. With exactly one crossing the
     * path is still rewritten but false is returned, and with none the path is left unchanged.
     */
    private boolean tryRemoveCrossing(J mV, mA graph) {
        final boolean direction = r.ă;
        Object[] bends = graph.č(mV).toArray();
        if (bends.length < 5) {
            return false; // too few points to form a self-crossing
        }

        int leftMostIr = 0;
        int rightMostIr = bends.length - 1;
        O leftIrBend = null;
        O rightIrBend = null;
        O potIrBend = null;


        M sbox = graph.Ď(mV.source());
        O scenter = sbox.ǃ();
        O sul = new O(sbox.ǁ() + sbox.ƿ(), sbox.ǂ());
        O sur = new O(sbox.ǁ(), sbox.ǂ() + sbox.ǀ());
        O slr = new O(sbox.ǁ() + sbox.ƿ(), sbox.ǂ() + sbox.ǀ());

        // Skips leading points strictly inside the source box. At the first outside point, the
        // segment from the last inside point is clipped against the box outline, and the clip
        // point becomes leftIrBend unless p.ā(newBend) is within 1e-06. If the first point is
        // already outside, potIrBend is null and no clip point is made.
        while (leftMostIr < bends.length) {
            O p = (O) bends[leftMostIr];
            if (ā(sbox, p.ā(), p.Ă())) {
                potIrBend = p;
                leftMostIr++;
            } else {
                O newBend = ā(potIrBend, p, scenter, sul, sur, slr);
                if (newBend != null && p.ā(newBend) > 1e-06) {
                    leftIrBend = newBend;
                }
                break;
            }
        }

        M tbox = graph.Ď(mV.target());
        O tcenter = tbox.ǃ();
        O tul = new O(tbox.ǁ() + tbox.ƿ(), tbox.ǂ());
        O tur = new O(tbox.ǁ(), tbox.ǂ() + tbox.ǀ());
        O tlr = new O(tbox.ǁ() + tbox.ƿ(), tbox.ǂ() + tbox.ǀ());

        potIrBend = null;
        // Trims from the end against the target box in the same way, never moving below
        // leftMostIr; when every point lay inside the source box this loop does not run.
        while (rightMostIr >= leftMostIr) {
            O p = (O) bends[rightMostIr];
            if (ā(tbox, p.ā(), p.Ă())) {
                potIrBend = p;
                rightMostIr--;
            } else {
                O newBend = ā(potIrBend, p, tcenter, tul, tur, tlr);
                if (newBend != null && p.ā(newBend) > 1e-06) {
                    rightIrBend = newBend;
                }
                break;
            }
        }


        // Trimmed path: optional source clip point, the remaining outside points, then the
        // optional target clip point.
        b reducedBends = new b();
        if (leftIrBend != null) {
            reducedBends.add(leftIrBend);
        }
        for (int i = leftMostIr; i <= rightMostIr; i++) {
            reducedBends.add(bends[i]);
            if (direction)
                break;
        }
        if (rightIrBend != null) {
            reducedBends.add(rightIrBend);
        }


        R route = new R(reducedBends);

        boolean noIntersectionRemains = true;
        // Point count minus one is the segment count, which is also the index of the last segment
        // when segments are numbered from 1.
        int lastBendIdx = route.Ċ() - 1;
        if (lastBendIdx >= 4) { // need at least 5 bends for 4 segments

            L layoutDescriptors = graph.Ă(LAYOUT_DESCRIPTOR_KEY);
            BA firstDescriptor = layoutDescriptors == null ? null : (BA) layoutDescriptors.Ą(mV);
            b sloppyRoute = new b();

            // Segment k runs from point k-1 to point k of route, which lets the rewrite map
            // indices back to points.
            int segIdx = 1;
            for (G sCIt = route.Ą(); sCIt.ă(); sCIt.Ă()) {
                final I segment = sCIt.Ę();
                boolean needsSlack = false;
                // The first segment's start is moved by an offset made of the descriptor's Ċ()
                // plus one nA field of the source, picked by the sign of ƶ() beyond ±1e-06 and
                // otherwise by whether Ƹ() exceeds 1e-06. When the offset is not below Ʋ() the
                // segment is left out of the sweep; an offset of zero keeps it whole.
                if (segIdx == 1 && firstDescriptor != null) {
                    double offset = firstDescriptor.Ċ();
                    nA fst = nA.Ă(graph, mV.source());
                    if (segment.ƶ() > 1e-06) {
                        offset += fst.Ą;
                        if (direction)
                            break;
                    } else if (segment.ƶ() < -1e-06) {
                        offset += fst.ą;
                        if (direction)
                            break;
                    } else {
                        if (segment.Ƹ() > 1e-06) {
                            offset += fst.Ă;
                            if (direction)
                                break;
                        } else {
                            offset += fst.Ć;
                        }
                    }

                    if (offset < segment.Ʋ()) {
                        if (offset == 0) {
                            sloppyRoute.add(new A_2(segment, segIdx));
                        } else {
                            H shift = segment.ƹ();
                            shift.ă();
                            shift.ā(offset);
                            O target = H.ā(segment.getSource(), shift);

                            sloppyRoute.add(new A_2(target, segment.getTarget(), segIdx));
                        }

                        if (direction)
                            break;
                    }
                    needsSlack = true;
                }
                // Mirrors the first-segment case for the last segment: the offset is ă() plus a
                // target nA field, with the field choice mirrored, and the segment's end point is
                // replaced instead of its start.
                if (segIdx == lastBendIdx && firstDescriptor != null) {
                    double offset = firstDescriptor.ă();
                    nA lst = nA.Ă(graph, mV.target());
                    if (segment.ƶ() > 1e-06) {
                        offset += lst.ą;
                        if (direction)
                            break;
                    } else if (segment.ƶ() < -1e-06) {
                        offset += lst.Ą;
                        if (direction)
                            break;
                    } else {
                        if (segment.Ƹ() > 1e-06) {
                            offset += lst.Ć;
                            if (direction)
                                break;
                        } else {
                            offset += lst.Ă;
                        }
                    }

                    if (offset < segment.Ʋ()) {
                        if (offset == 0) {
                            sloppyRoute.add(new A_2(segment, segIdx));
                        } else {
                            H shift = new H(segment.getSource(), segment.getTarget());
                            shift.ă();
                            shift.ā(offset);
                            O target = H.ā(segment.getTarget(), shift);

                            sloppyRoute.add(new A_2(segment.getSource(), target, segIdx));
                        }

                        if (direction)
                            break;
                    }
                    needsSlack = true;
                }
                // Segments outside both end cases enter the sweep unchanged, with their index.
                if (!needsSlack) {
                    sloppyRoute.add(new A_2(segment, segIdx));
                }

                segIdx++;
            }

            final B_2 cp = new B_2();
            // The sweep reports candidate segment pairs to cp, which keeps the crossing with the
            // largest index gap.
            E.ā(sloppyRoute, cp);
            noIntersectionRemains = !cp.multiple;

            C_2 crossPair = cp.best;
            if (crossPair != null) {
                // Rebuilds the whole path from five parts: points trimmed inside the source box,
                // trimmed-path points before the lower segment index except a leading clip point,
                // the crossing point, points from the higher index on except a trailing clip
                // point, and points trimmed inside the target box. Example: a crossing between
                // segments 2 and 6 keeps points 0 and 1, then the crossing, then point 6 onward,
                // which drops the loop through points 2 to 5.
                O[] bendArray = route.Ć();
                b newBends = new b();
                for (int aI = 0; aI < leftMostIr; aI++) {
                    newBends.add(bends[aI]);
                    if (direction)
                        break;
                }

                for (int aIr = 0; aIr < crossPair.Ă(); aIr++) {
                    if (aIr == 0 && leftIrBend != null && leftIrBend.equals(bendArray[aIr])) {
                        continue;
                    }
                    newBends.add(bendArray[aIr]);
                    if (direction)
                        break;
                }
                newBends.add(crossPair.point);

                for (int aIr = crossPair.ā(); aIr < bendArray.length; aIr++) {
                    if (aIr == bendArray.length - 1 && rightIrBend != null && rightIrBend.equals(bendArray[aIr])) {
                        break;
                    }
                    newBends.add(bendArray[aIr]);
                    if (direction)
                        break;
                }

                for (int aIr = rightMostIr + 1; aIr < bends.length; aIr++) {
                    newBends.add(bends[aIr]);
                    if (direction)
                        break;
                }
                graph.Ă(mV, newBends);
            }
        }

        return !noIntersectionRemains;
    }

    /**
     * Strict containment, so a point on the border counts as outside. Example: for box
     * (0,0,10,10), (5,5) is inside and (0,5) is not.
     */
    private static boolean ā(M box, double px, double py) {
        return px > box.ǁ() && px - box.ǁ() < box.ƿ() && py > box.ǂ() && py - box.ǂ() < box.ǀ();
    }

    /**
     * Clips segment prevBend→bend against the sides scenter→sul, sul→slr, slr→sur and sur→scenter,
     * in that order, and returns the first intersection. Returns null if either point is missing
     * or no side is hit.
     */
    private O ā(O prevBend, O bend, O scenter, O sul, O sur, O slr) {
        if (prevBend != null && bend != null) {
            O target = intersect(prevBend, bend, scenter, sul);
            if (target == null) {
                target = intersect(prevBend, bend, sul, slr);
            }
            if (target == null) {
                target = intersect(prevBend, bend, slr, sur);
            }
            if (target == null) {
                target = intersect(prevBend, bend, sur, scenter);
            }
            return target;
        }
        return null;
    }

    /**
     * Callers treat a null result from I.Ă as no intersection.
     */
    private static O intersect(O p1, O p2, O p3, O p4) {
        return I.Ă(new I(p1, p2), new I(p3, p4));
    }

    /**
     * Chosen crossing: the two indexed segments, their intersection point and the index distance
     * between them.
     */
    private static class C_2 {
        final A_2 first;
        final A_2 second;
        final O point;
        final int gap;

        private C_2(A_2 first, A_2 second, O point, int gap) {
            this.first = first;
            this.second = second;
            this.point = point;
            this.gap = gap;
        }

        /**
         * Lower segment index; the rewrite keeps trimmed-path points before it.
         */
        public int Ă() {
            return Math.min(first.index, second.index);
        }

        /**
         * Higher segment index; the rewrite resumes at the point with this index.
         */
        public int ā() {
            return Math.max(first.index, second.index);
        }
    }

    /**
     * Segment that remembers its 1-based position in the trimmed route, so a crossing can be
     * mapped back to point indices.
     */
    private static class A_2 extends I {
        final int index;

        private A_2(I segment, int index) {
            this(segment.getSource(), segment.getTarget(), index);
        }

        private A_2(O source, O target, int index) {
            super(source, target);
            this.index = index;
        }
    }

    /**
     * Sweep callback collecting crossings: multiple becomes true once a second crossing is seen,
     * and best keeps the pair with the largest index gap, the earlier one on ties. Example:
     * crossings at segment pairs (2,5) then (1,6) give gaps 3 and 5, so best is (1,6) and multiple
     * is true.
     */
    private static class B_2 implements D_2 {
        private C_2 best = null;
        private boolean multiple = false;

        public void ā(Object o1, Object o2) {
            A_2 first = (A_2) o1;
            A_2 second = (A_2) o2;
            O crossing = I.Ă(first, second);
            if (crossing != null) {
                int gap = Math.abs(second.index - first.index);

                if (best != null) {
                    multiple = true;
                }
                if (best == null || gap > best.gap) {
                    best = new C_2(first, second, crossing, gap);
                }
            }
        }
    }
}
