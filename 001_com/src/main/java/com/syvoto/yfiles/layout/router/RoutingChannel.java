package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Routing channel that keeps the edge spans and node ranges assigned to it.
 */
class RoutingChannel extends ib {

    public RoutingChannel(double start, double end, double c, double l, boolean f) {
        super(start, end, c, l, f);
        ranges = new YList[2];
    }

    /**
     * Collection of the edge spans associated with this channel.
     */
    private YList spans;

    /**
     * Collection of node ranges associated with this channel. There are
     * separate ranges for each routing direction, indexed by the positive
     * direction indicator.
     */
    private YList[] ranges;

    /**
     * Determines whether this channel is flipped.
     */
    private boolean flipped;

    /**
     * Additional edge spans, much like spans, but clipped to the extent of
     * this channel.
     */
    private YList offsetSpans;

    private boolean hasOffsetSpans = false;

    /**
     * Inserts a new EdgeSpan for the given edge, keeping the spans sorted by
     * coordinate.
     */
    public void addSpan(Edge de, double coord, double f, double t) {
        if (coord < j() || coord > l()) {
            return;
        }

        // The bounds are ordered first so a span given in either direction clips the same way.
        double f_a = Math.min(f, t);
        double t_a = Math.max(f, t);

        // Span ends are clamped to the g()..i() extent, while the coordinate itself was checked
        // against j()..l(); the two axes of the channel are tested separately.
        if (f_a < g()) {
            f_a = g();
        }
        if (t_a > i()) {
            t_a = i();
        }

        // The list stays sorted by coord; among equal coords the order of insertion is kept, and
        // an edge gets at most one span per coordinate.
        if (spans != null) {
            boolean success = false;

            ListCell cell = spans.firstCell();
            while (cell != null && !success) {
                double tc_000 = ((EdgeSpan) cell.getInfo()).coord;
                if (tc_000 < coord) {
                    cell = spans.succCell(cell);
                    continue;
                }
                // Equal coordinate: skip past spans of other edges so the new span goes after
                // them, or stop if this edge is already present, leaving the list unchanged.
                if (tc_000 == coord) {
                    EdgeSpan span = ((EdgeSpan) cell.getInfo());
                    if (span.edge != de) {
                        cell = spans.succCell(cell);
                    } else {
                        // the edge already has a span at this coordinate
                        success = true;
                    }
                    continue;
                }

                EdgeSpan span = new EdgeSpan(de, coord, f_a, t_a);
                // insertBefore returns the new cell, which is non-null, so the loop ends only
                // through success.
                cell = spans.insertBefore(span, cell);

                success = true;
            }
            // Reached when every existing coord is smaller, or equal for other edges only: the
            // span goes to the end.
            if (!success) {
                EdgeSpan span = new EdgeSpan(de, coord, f_a, t_a);
                spans.add(span);
            }
        } else {
            spans = new YList();
            EdgeSpan span = new EdgeSpan(de, coord, f_a, t_a);
            spans.add(span);
        }
    }

    /**
     * Returns a cursor that returns all edge spans associated with this
     * channel.
     */
    public ICursor spanCursor() {
        if (spans != null) {
            return spans.cursor();
        }
        return null;
    }

    /**
     * Removes an edge span corresponding to where a node is attached to the
     * boundary of this channel.
     */
    public void removeSpanAt(double pos, boolean forward) {
        if (spans == null) {
            return;
        }

        double f = g();
        double t = i();

        boolean success = false;
        ICursor cursor = spans.cursor();
        while (cursor.ok() && !success) {
            EdgeSpan span = (EdgeSpan) cursor.current();

            // A forward span is one reaching the lower channel bound g(), a reverse one reaching
            // the upper bound i(); this compares doubles exactly, so only spans clipped to the
            // bound match.
            boolean cond0 = forward ? span.from == f : span.to == t;
            if (cond0 && pos == span.coord) {
                {

                    // Only the first match is removed; further spans at the same coordinate stay.
                    spans.removeAt(cursor);

                    success = true;
                }
                break;
            }
            cursor.next();
        }
    }

    /**
     * Removes an edge span corresponding to where a node is attached to the
     * boundary of this channel.
     */
    public void removeSpanOn(Edge e, double pos, boolean forward) {
        if (spans == null) {
            return;
        }

        double f = g();
        double t = i();

        boolean success = false;
        ICursor cursor = spans.cursor();
        while (cursor.ok() && !success) {
            EdgeSpan span = (EdgeSpan) cursor.current();

            boolean cond0 = forward ? span.from == f : span.to == t;
            if (cond0 && e == span.edge && pos == span.coord) {
                {

                    spans.removeAt(cursor);

                    success = true;
                }
                break;
            }
            cursor.next();
        }
    }

    /**
     * Removes the given edge span from this channel.
     */
    public void removeSpan(EdgeSpan es) {
        if (spans == null) {
            return;
        }
        boolean success = false;
        ICursor cursor = spans.cursor();
        while (cursor.ok() && !success) {
            if (((EdgeSpan) cursor.current()) == es) {
                spans.removeAt(cursor);
                success = true;
                break;
            }
            cursor.next();
        }
    }

    /**
     * Returns the EdgeSpan record representing the line segment between given
     * edge and (forward or reverse) node.
     */
    public EdgeSpan findSpanOn(Edge edge, boolean forward) {
        if (spans == null) {
            return null;
        }

        double f = g();
        double t = i();
        EdgeSpan ret = null;

        boolean success = false;
        ICursor cursor = spans.cursor();
        while (cursor.ok() && !success) {
            EdgeSpan spn = (EdgeSpan) cursor.current();

            // Returns the first matching span in coordinate order, unlike findSpanOf which keeps
            // the last.
            boolean c_000 = forward ? spn.from == f : spn.to == t;
            if (c_000 && edge == spn.edge) {
                ret = spn;
                success = true;
            }
            cursor.next();
        }

        return ret;
    }

    /**
     * Returns the last edge span of the given edge.
     */
    public EdgeSpan findSpanOf(Edge edge) {
        if (spans == null) {
            return null;
        }

        g();
        i();
        EdgeSpan ret = null;

        boolean success = false;
        ICursor cursor = spans.cursor();
        // The loop runs to the end, so with several spans of the edge the one with the largest
        // coordinate (last in list order) wins.
        while (cursor.ok()) {
            EdgeSpan span = (EdgeSpan) cursor.current();

            if (edge == span.edge) {
                ret = span;
                success = true;
            }
            cursor.next();
        }

        return ret;
    }

    /**
     * Replaces the given span with a new instance with different coordinates.
     */
    public void replaceSpan(EdgeSpan oldSpan, YPoint fp, YPoint tp) {
        if (spans == null) {
            return;
        }

        double f_000 = 0;
        double t_000 = 0;

        // d selects the axis: y values bound the span when set, x values otherwise; the result is
        // clamped to g()..i() as in addSpan.
        if (d) {
            f_000 = Math.min(fp.y, tp.y);
            t_000 = Math.max(fp.y, tp.y);
        } else {
            f_000 = Math.min(fp.x, tp.x);
            t_000 = Math.max(fp.x, tp.x);
        }

        f_000 = Math.max(f_000, g());
        t_000 = Math.min(t_000, i());

        EdgeSpan newSpan = new EdgeSpan(oldSpan.edge, oldSpan.coord, f_000, t_000);

        boolean success = false;
        ListCell cell = spans.firstCell();
        while (cell != null && !success) {
            // The new span takes the old one's list cell, so sort order by coord is unchanged; the
            // old object is no longer in the list.
            if (cell.getInfo() == oldSpan) {
                cell.setInfo(newSpan);
                success = true;
                break;
            }
            cell = spans.succCell(cell);
        }
    }

    /**
     * Moves the given span to the given coordinate, keeping the spans sorted
     * by coordinate.
     */
    public void moveSpan(EdgeSpan oldSpan, double coord) {
        if (spans == null) {
            return;
        }
        // A coordinate outside j()..l() or equal to the current one leaves the list untouched.
        if (coord < j() || coord > l()) {
            return;
        }
        if (coord == oldSpan.coord) {
            return;
        }

        boolean success = false;
        // Moving to a smaller coordinate: the span is inserted first and its old cell is found
        // afterwards, since the old cell lies after the insertion point.
        if (coord < oldSpan.coord) {
            ListCell cell = spans.firstCell();

            while (cell != null && !success) {
                double c_000 = ((EdgeSpan) cell.getInfo()).coord;
                if (c_000 < coord) {
                    cell = spans.succCell(cell);
                    continue;
                }
                // If another span of the same edge already sits at the target coordinate, nothing
                // is inserted; the search below then removes the old cell of the span from that
                // point on.
                if (c_000 == coord) {
                    EdgeSpan info = (EdgeSpan) cell.getInfo();
                    if (info.edge != oldSpan.edge) {
                        cell = spans.succCell(cell);
                    } else {
                        success = true;
                    }
                    continue;
                }
                oldSpan.setCoord(coord);
                spans.insertBefore(oldSpan, cell);
                success = true;
                break;
            }

            // search on from the insertion point for the old entry of the edge
            success = false;
            // Scanning starts at the cell the span was inserted before, so the newly inserted cell
            // itself is not removed.
            while (cell != null && !success) {
                EdgeSpan info = ((EdgeSpan) cell.getInfo());
                if (info == oldSpan) {
                    spans.removeCell(cell);
                    success = true;
                    break;
                }
                cell = spans.succCell(cell);
            }
            return;
        } else {
            // Moving to a larger coordinate: the old cell is removed first, and the new position
            // is searched for from there.
            ListCell cell = spans.firstCell();
            while (cell != null && !success) {
                EdgeSpan info = ((EdgeSpan) cell.getInfo());
                if (info == oldSpan) {
                    spans.removeCell(cell);
                    success = true;
                    break;
                }
                cell = spans.succCell(cell);
            }

            // search on from the removed cell for the new position
            success = false;
            // If the loop above ran to the end without a match, cell is null and the span is
            // appended at the end below.
            while (cell != null && !success) {
                double c_000 = ((EdgeSpan) cell.getInfo()).coord;
                if (c_000 < coord) {
                    cell = spans.succCell(cell);
                    continue;
                }
                if (c_000 == coord) {
                    EdgeSpan info = (EdgeSpan) cell.getInfo();
                    if (info.edge != oldSpan.edge) {
                        cell = spans.succCell(cell);
                        continue;
                    } else {
                        success = true;
                        break;
                    }
                }
                oldSpan.setCoord(coord);
                cell = spans.insertBefore(oldSpan, cell);
                success = true;
                break;
            }
        }
        // Also reached when no cell with a larger coordinate follows, so the span goes last; in
        // the smaller-coordinate branch this is never reached because of the return.
        if (!success) {
            oldSpan.setCoord(coord);
            spans.add(oldSpan);
        }
    }

    /**
     * Returns the coordinate of the last edge span, or NaN if there is none.
     */
    public double lastCoordinate() {
        if (spans == null || spans.isEmpty()) {
            return Double.NaN;
        }
        return ((EdgeSpan) spans.last()).coord;
    }

    /**
     * Returns the coordinate of the first edge span, or NaN if there is none.
     */
    public double firstCoordinate() {
        if (spans == null || spans.isEmpty()) {
            return Double.NaN;
        }
        return ((EdgeSpan) spans.first()).coord;
    }

    /**
     * Counts the node ranges for a given routing direction.
     */
    public int countRanges(boolean forward) {
        // Index 0 holds the forward ranges, index 1 the reverse ones; each list is created lazily
        // and may be null.
        int index = forward ? 0 : 1;
        if (ranges[index] == null) {
            return 0;
        }
        return ranges[index].size();
    }

    /**
     * Adds a new node range for the given direction to the set of ranges of
     * this channel.
     */
    public ChannelRange addRange(double start, double length, boolean forward) {
        int index = forward ? 0 : 1;
        if (ranges[index] == null) {
            ranges[index] = new YList();
        }
        ChannelRange ret = new ChannelRange(start, length);
        ranges[index].add(ret);
        return ret;
    }

    /**
     * Removes, for each routing direction, the first node range found at the
     * given coordinate.
     */
    public void removeRangesAt(double pos) {
        int i = 0;
        while (i < 2) {
            if (ranges[i] != null) {

                ICursor cursor = ranges[i].cursor();
                while (cursor.ok()) {
                    ChannelRange cr = (ChannelRange) cursor.current();
                    if (pos == cr.pos) {
                        ranges[i].removeAt(cursor);
                        break;
                    }
                    cursor.next();
                }

            }
            i++;
        }
    }

    /**
     * Returns the list of node ranges associated with the given routing
     * direction.
     */
    public YList getRanges(boolean forward) {
        // May return null when no range of this direction was ever added.
        int i0 = forward ? 0 : 1;
        return ranges[i0];
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Removes all node ranges of the given routing direction.
     */
    public void clearRanges(boolean forward) {
        int i0 = forward ? 0 : 1;
        if (ranges[i0] != null) {
            ranges[i0].clear();
        }
    }

    /**
     * Adds a copy of the given span, clipped to the extent of this channel,
     * to the offset spans, keeping them sorted by coordinate.
     */
    public void addOffsetSpan(EdgeSpan es) {
        // Unlike addSpan, the coordinate is checked against g()..i() and the ends are clipped to
        // j()..l(); spans lying wholly outside or only touching the extent are dropped.
        if (es.coord < g() || es.coord > i()) {
            return;
        }
        if (es.to <= j() || es.from >= l()) {
            return;
        }

        // Despite their names, t_a is the clipped lower end and f_a the upper; the EdgeSpan
        // constructor orders them anyway.
        double t_a = Math.max(j(), es.from);
        double f_a = Math.min(l(), es.to);

        if (offsetSpans != null) {
            boolean success = false;

            ListCell cell = offsetSpans.firstCell();
            while (cell != null && !success) {
                double tc_000 = ((EdgeSpan) cell.getInfo()).coord;
                if (tc_000 < es.coord) {
                    cell = offsetSpans.succCell(cell);
                    continue;
                }
                if (tc_000 == es.coord) {
                    EdgeSpan span = ((EdgeSpan) cell.getInfo());
                    if (span.edge != es.edge) {
                        cell = offsetSpans.succCell(cell);
                    } else {
                        // the edge already has a span at this coordinate
                        success = true;
                    }
                    continue;
                }

                EdgeSpan span = new EdgeSpan(es.edge, es.coord, t_a, f_a);
                cell = offsetSpans.insertBefore(span, cell);

                success = true;
            }
            if (!success) {
                EdgeSpan span = new EdgeSpan(es.edge, es.coord, t_a, f_a);
                offsetSpans.add(span);
            }
        } else {
            offsetSpans = new YList();

            EdgeSpan span = new EdgeSpan(es.edge, es.coord, t_a, f_a);
            offsetSpans.add(span);
            // The flag is set only when the list is first created.
            hasOffsetSpans = true;
        }
    }

    /**
     * Tells whether an offset span of another edge at the given coordinate
     * covers the given position.
     */
    public boolean hasBlockingSpan(double left, double beforerighty, Edge edge) {
        if (offsetSpans == null) {
            return false;
        }

        boolean isblocker = false;

        boolean success = false;
        ICursor cursor = offsetSpans.cursor();
        // Offset spans are sorted by coord, so the scan stops at the first span past the wanted
        // coordinate.
        while (cursor.ok() && !success) {
            EdgeSpan span = ((EdgeSpan) cursor.current());
            if (span.coord == beforerighty) {
                if (span.edge != edge) {
                    // Both ends are inclusive: a position exactly on a span end counts as covered.
                    if (left >= span.from && left <= span.to) {
                        isblocker = true;
                        success = true;
                        break;
                    }
                }
            }
            if (span.coord > beforerighty) {
                {

                    success = true;
                }
                break;
            }
            cursor.next();
        }

        return isblocker;
    }

    /**
     * Clears the offset spans.
     */
    public void clearOffsetSpans() {
        if (offsetSpans != null && hasOffsetSpans) {
            offsetSpans.clear();
        }
    }

    private int cachedBendCount = -1;

    /**
     * Counts the distinct span coordinates of this channel.
     */
    public int countBends(IDataProvider fw, IDataProvider bw) {
        // The cache is never written here, so every call recounts unless cachedBendCount is set
        // elsewhere.
        if (cachedBendCount != -1) {
            return cachedBendCount;
        }

        int ret = 0;
        // Starting below j() lets a span at the lowest allowed coordinate be counted; since spans
        // are sorted, each strictly larger coord counts once, e.g. coords 2, 2, 5 give 2.
        double currentRight = j() - 1;

        // A channel with no span added has no bends.
        if (spans == null) {
            return 0;
        }
        ICursor cursor = spans.cursor();
        while (cursor.ok()) {
            EdgeSpan span = (EdgeSpan) cursor.current();
            if (span.coord > currentRight) {
                ret++;
                currentRight = span.coord;
            }
            cursor.next();
        }

        return ret;
    }

    // ----------------------------------------------------------------
    // INNER CLASS ChannelRange
    // ----------------------------------------------------------------

    static class ChannelRange {
        ChannelRange(double currentPosition, double targetPosition) {
            pos = currentPosition;
            len = targetPosition;
        }

        /**
         * Current position of the range.
        */
        public double pos;

        /**
         * Length of the range.
        */
        public double len;

        /**
         * The node of this range.
        */
        public Node node;

        /**
         * An internal marker flag.
        */
        public boolean marked;

        @Override
        public String toString() {
            return "c=" + pos + "/l=" + len;
        }
    }

    // ----------------------------------------------------------------
    // INNER CLASS EdgeSpan
    // ----------------------------------------------------------------
    static class EdgeSpan {

        EdgeSpan(Edge edge, double t, double f1, double f2) {
            this.edge = edge;
            this.coord = t;
            // from and to are stored in order, so callers may pass the bounds either way round.
            double t1 = Math.max(f1, f2);
            from = Math.min(f1, f2);
            to = t1;
        }

        /**
         * The edge.
        */
        public final Edge edge;

        /**
         * The coordinate of the span.
        */
        public double coord;

        /**
         * The start coordinate of the span.
         *  from &lt;= to
        */
        public final double from;

        /**
         * The stop coordinate of the span.
         *  from &lt;= to
        */
        public final double to;

        final void setCoord(double value) {
            coord = value;
        }

        /**
         * The line segment associated with this span.
        */
        public LineSegment seg;

        public LineSegment getSegment() {
            return seg;
        }

        public void setSegment(LineSegment value) {
            seg = value;
        }

        @Override
        public String toString() {
            return "[e=" + edge + "; coord=" + coord + "; from=" + from + "; to=" + to + "]";
        }
    }
}
