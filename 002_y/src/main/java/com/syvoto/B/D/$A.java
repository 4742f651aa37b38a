/*
 * Holds one Geometry section of a Visio shape and turns its rows into a Java2D Shape. Setting a
 * flag cell or adding a row registers the path node with each cell's value node and invalidates
 * it. Ɵ() asks that node for the Shape, which it builds through buildPath. buildPath walks the
 * rows in order, tracks the current point, and appends moves, lines, circular arcs, elliptical
 * arcs and ellipses, scaling lengths by the document's scale. The three flag cells decide whether
 * the section is shown, filled and stroked.
 */
package com.syvoto.B.D;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Geometry section of a shape: the flags NoFill, NoLine, NoShow and the rows (MoveTo, LineTo,
 * ArcTo, EllipticalArcTo, Ellipse) that describe one path of the shape. The path is published
 * through a value node ({@link #getPath()}) that is reset whenever a cell it reads changes.
 */
class $A extends DA implements com.syvoto.B.B.G
{
    /** The name of the element that represents this section. */
    static final String NAME = "Geometry";

    private com.syvoto.B.B.H noFill;
    private com.syvoto.B.B.H noLine;
    private com.syvoto.B.B.H noShow;

    private final List rows = new ArrayList();

    /**
     * The node's compute step delegates to buildPath, so the geometry is built only when the node
     * asks for it.
     */
    private final com.syvoto.B.C.B_2 path = new com.syvoto.B.C.B_2()
    {
        protected Object Đ()
        {
            return buildPath();
        }
    };

    $A()
    {
        super(NAME);
    }

    public void ā(final com.syvoto.B.B.__ visitor)
    {
        // The visitor's ă decides whether to descend. The flag cells are visited before the rows,
        // null cells are skipped, and Ă closes the section after its children.
        if (visitor.ă(this)) {
            ā(visitor, noFill);
            ā(visitor, noLine);
            ā(visitor, noShow);
            ā(visitor, rows);
            visitor.Ă(this);
        }
    }

    /**
     * Uses the NoShow cell as this section's representative cell.
     */
    public com.syvoto.B.B.H ĸ()
    {
        return noShow;
    }

    /**
     * Returns the value node of the path of this section.
     */
    com.syvoto.B.C.B_2 getPath()
    {
        return path;
    }

    /** Returns the NoFill cell, or null. */
    com.syvoto.B.B.H getNoFill()
    {
        return noFill;
    }

    /** Returns the NoLine cell, or null. */
    com.syvoto.B.B.H getNoLine()
    {
        return noLine;
    }

    /** Returns the NoShow cell, or null. */
    com.syvoto.B.B.H Ɲ()
    {
        return noShow;
    }

    void setNoFill(final com.syvoto.B.B.H cell)
    {
        // link invalidates the path even for a null cell, so clearing a flag also causes a
        // rebuild.
        noFill = link(cell);
    }

    void setNoLine(final com.syvoto.B.B.H cell)
    {
        noLine = link(cell);
    }

    void setNoShow(final com.syvoto.B.B.H cell)
    {
        noShow = link(cell);
    }

    /**
     * Appends a row; its cells are linked to the path.
     */
    void addRow(final Row row)
    {
        // The section becomes the row's parent before the row joins the list.
        row.ā(this);
        rows.add(row);
        // Only the cells the row holds at this moment are linked, so a row needs its cells before
        // it is added for their changes to reach the path.
        for (final java.util.Iterator it = row.cells.values().iterator(); it.hasNext();) {
            link((com.syvoto.B.B.H) it.next());
        }
        path.invalidate();
    }

    private com.syvoto.B.B.H link(final com.syvoto.B.B.H cell)
    {
        if (cell != null) {
            // Registering the path with the cell's value node is how a change of this cell reaches
            // the section's path.
            cell.ċ().ā(path);
        }
        path.invalidate();
        return cell;
    }

    public boolean ƞ()
    {
        // A missing flag cell leaves the section shown; a flag with a non-zero value turns it off,
        // so NoShow=1 makes this false. The fill and line tests below follow the same rule.
        return noShow == null || !noShow.đ();
    }

    public boolean ƙ()
    {
        return noFill == null || !noFill.đ();
    }

    public boolean ƚ()
    {
        return noLine == null || !noLine.đ();
    }

    public Shape Ɵ()
    {
        // The cast holds because the node's compute step returns the Shape built by buildPath.
        return (Shape) path.Ć();
    }

    /**
     * Builds the path from the rows; lengths are multiplied by the drawing scale of the document.
     */
    private Shape buildPath()
    {
        // Without a document the scale is 1, so cell values are used as lengths unchanged.
        final double scale = ā() != null ? ā().Ć() : 1.0;
        final GeneralPath result = new GeneralPath();
        final GeometryUtil.ArcPaths arcs = new GeometryUtil.ArcPaths(false);
        Point2D current = null;
        for (int i = 0, n = rows.size(); i < n; i++) {
            final Row row = (Row) rows.get(i);
            final String type = row.Ą();
            final double x = scale * row.value("X");
            final double y = scale * row.value("Y");
            // An Ellipse row is appended as a separate figure and does not update the current
            // point, so a following LineTo continues from the point before the ellipse.
            if ("Ellipse".equals(type)) {
                result.append(GeometryUtil.unitCirclePath(x, y,
                        scale * row.value("A"), scale * row.value("B"),
                        scale * row.value("C"), scale * row.value("D")), false);
                continue;
            }
            // The first drawing row always starts a subpath with moveTo, whatever its type,
            // because there is no point to draw from yet.
            if (current == null || "MoveTo".equals(type)) {
                result.moveTo((float) x, (float) y);
            } else if ("ArcTo".equals(type)) {
                // A is the bow: the distance of the arc's middle from the middle of the chord.
                final double bow = scale * row.value("A");
                final double cx = current.getX();
                final double cy = current.getY();
                final double length = current.distance(x, y);
                // A zero-length chord or a zero bow becomes a straight line, which also keeps the
                // division below from dividing by a zero length.
                if (length == 0 || bow == 0) {
                    result.lineTo((float) x, (float) y);
                } else {
                    // The point on the arc is the chord's midpoint moved by the bow along the
                    // normal (y-cy, -(x-cx)) divided by length. From (0,0) to (2,0) with bow 1,
                    // length is 2 and the point is (1, -1).
                    final double ax = 0.5 * (cx + x) + bow * (y - cy) / length;
                    final double ay = 0.5 * (cy + y) - bow * (x - cx) / length;
                    result.append(arcs.arcPath(cx, cy, x, y, ax, ay, 0.0, 1.0), true);
                }
            } else if ("EllipticalArcTo".equals(type)) {
                // A, B is a point on the arc, C the angle of the major axis and D the ratio of
                // the major to the minor axis.
                final double ratio = row.value("D");
                result.append(arcs.arcPath(current.getX(), current.getY(), x, y,
                        scale * row.value("A"), scale * row.value("B"), row.value("C"),
                        ratio != 0 ? ratio : 1.0), true);
            } else {
                // Every other row type, LineTo included, draws a straight segment joined to the
                // current point.
                result.append(new Line2D.Double(current, new Point2D.Double(x, y)), true);
            }
            // Every row that reaches this line, MoveTo included, becomes the start of the next
            // segment.
            current = new Point2D.Double(x, y);
        }
        return result;
    }

    /**
     * A row of a Geometry section: its type is its element name, its values are its cells X, Y, A,
     * B, C and D.
     */
    static class Row extends x
    {
        /**
         * Cells are kept by name in the order they were set; setting a name again replaces its
         * cell.
         */
        private final Map cells = new LinkedHashMap();

        Row(final String type)
        {
            super(type);
        }

        /**
         * Sets the named cell of this row.
         */
        void setCell(final String name, final com.syvoto.B.B.H cell)
        {
            cells.put(name, cell);
        }

        /**
         * Returns the value of the named cell; a missing cell counts as 0.
         */
        double value(final String name)
        {
            final com.syvoto.B.B.H cell = (com.syvoto.B.B.H) cells.get(name);
            // A missing cell reads as 0, so an ArcTo row without an A cell draws a straight line.
            return cell != null ? cell.Ĉ() : 0.0;
        }

        public void ā(final com.syvoto.B.B.__ visitor)
        {
            if (visitor.ă(this)) {
                // The cells are passed to the visitor through a read-only view, in the order they
                // were set.
                ā(visitor, Collections.unmodifiableCollection(cells.values()));
                visitor.Ă(this);
            }
        }
    }
}
