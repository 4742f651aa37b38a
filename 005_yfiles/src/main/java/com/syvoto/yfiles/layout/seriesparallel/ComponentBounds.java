package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the outline of one component as four border lines, plus its nodes, edges, edge end points
 * and a plain rectangular extent. The border lines are placeholders until the first real bounds
 * arrive.
 */
class ComponentBounds
{

    /**
     * Bounds as a rectangular extent.
     */
    static class Extent
    {
        /**
         * No check keeps min at or below max. The node-layout constructor gives min <= max only
         * for non-negative sizes.
         */
        private double minX, maxX, minY, maxY;

        /**
         * Creates an extent covering the given node layout.
         */
        Extent(INodeLayout nodeLayout)
        {
            // For example, a node at (10, 20) with size 30 x 40 gives x 10..40 and y 20..60.
            this(nodeLayout.getX(), nodeLayout.getX() + nodeLayout.getWidth(),
                 nodeLayout.getY(), nodeLayout.getY() + nodeLayout.getHeight());
        }

        /**
         * Creates an extent with the given coordinates.
         */
        Extent(double minX, double maxX, double minY, double maxY)
        {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }

        /**
         * Returns a lower value of the x coordinate  for this extent.
         *
         * @return the minX
         */
        double getMinX()
        {
            return minX;
        }

        /**
         * Returns a high value of the x coordinate for this extent.
         *
         * @return the maxX
         */
        double getMaxX()
        {
            return maxX;
        }

        /**
         * Returns a lower value of the y coordinate for this extent.
         *
         * @return the minY
         */
        double getMinY()
        {
            return minY;
        }

        /**
         * Returns a high value of the y coordinate for this extent.
         *
         * @return the maxY
         */
        double getMaxY()
        {
            return maxY;
        }

        /**
         * Returns the x coordinate of the center.
         */
        double getCenterX()
        {
            return 0.5 * (minX + maxX);
        }

        /**
         * Returns the y coordinate of the center.
         */
        double getCenterY()
        {
            return 0.5 * (minY + maxY);
        }

        /**
         * Returns the width of this extent.
         */
        public double getWidth()
        {
            return maxX - minX;
        }

        /**
         * Returns the height of this extent.
         */
        public double getHeight()
        {
            return maxY - minY;
        }


        /**
         * Translates this by the specified offset.
         *
         * @param ox is the x part of the offset vector
         * @param oy is the y part of the offset vector
         */
        void translate(double ox, double oy)
        {
            minX = minX + ox;
            maxX = maxX + ox;
            minY = minY + oy;
            maxY = maxY + oy;
        }

        /**
         * Expands this Extent by the given Extent.
         *
         * @param r the Extent to merge with this one
         */
        void union(Extent r)
        {
            include(r.getMinX(), r.getMaxX(), r.getMinY(), r.getMaxY());
        }

        /**
         * Expands this Extent by the given range.
         */
        void include(double minX, double maxX, double minY, double maxY)
        {
            // This only ever grows the extent. Including a range that already lies inside leaves
            // all four values unchanged.
            this.minX = Math.min(this.minX, minX);
            this.maxX = Math.max(this.maxX, maxX);
            this.minY = Math.min(this.minY, minY);
            this.maxY = Math.max(this.maxY, maxY);
        }
    }


    /**
     * An end point of an edge.
     */
    static class EdgeEndpoint
    {
        private final Edge edge;
        private double x, y;

        /**
         * Creates an end point of the given edge at the given location.
         */
        public EdgeEndpoint(Edge edge, YPoint point)
        {
            this.edge = edge;
            x = point.getX();
            y = point.getY();
        }

        /**
         * Returns the associated edge.
         *
         * @return the edge
         */
        public Edge getEdge()
        {
            return edge;
        }

        /**
         * Returns the x coordinate.
         *
         * @return the x
         */
        public double getX()
        {
            return x;
        }

        /**
         * Sets the x coordinate.
         *
         * @param x the x to set
         */
        public void setX(double x)
        {
            this.x = x;
        }

        /**
         * Returns the y coordinate.
         *
         * @return the y
         */
        public double getY()
        {
            return y;
        }

        /**
         * Sets the y coordinate.
         *
         * @param y the y to set
         */
        public void setY(double y)
        {
            this.y = y;
        }


        /**
         * Converts the location of this end point into a YPoint.
         */
        public YPoint toPoint()
        {
            return new YPoint(x, y);
        }

        /**
         * Sets the location of this end point to the specified point.
         */
        public void setPoint(YPoint point)
        {
            x = point.getX();
            y = point.getY();
        }
    }

    /**
     * These are indices into borderLines. getBorderLine accepts only these, and any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    static final int LEFT_INDEX = 0;
    static final int TOP_INDEX = 1;
    static final int RIGHT_INDEX = 2;
    static final int BOTTOM_INDEX = 3;

    /**
     * Tolerance for treating a segment as horizontal or vertical, and an up vector component as
     * zero.
     */
    private static final double EPSILON = 1E-4;


    // the four border lines of this component
    private final BorderLine[] borderLines = new BorderLine[4];
    /**
     * Stays false until setBounds gets a positive size or merge takes lines from an initialized
     * instance. While false, translate does nothing at all.
     */
    private boolean initialized;

    private final NodeList nodes = new NodeList();
    private final EdgeList edges = new EdgeList();

    /**
     * Both lists hold only EdgeEndpoint objects. translate, getSourceNode and getTargetNode cast
     * every entry to EdgeEndpoint.
     */
    private final List<EdgeEndpoint> sourceEnds = new ArrayList<>();
    private final List<EdgeEndpoint> targetEnds = new ArrayList<>();

    private double weight = 0.0;

    private double offset = 0.0;

    private Extent bounds;
    private boolean flagged;

    /**
     * Starts with exactly one end point in each list for the given edge. The instance is not
     * initialized and has no extent yet.
     */
    public ComponentBounds(LayoutGraph graph, Edge edge)
    {
        this();
        this.sourceEnds.add(new EdgeEndpoint(edge, graph.getSourcePointAbs(edge)));
        this.targetEnds.add(new EdgeEndpoint(edge, graph.getTargetPointAbs(edge)));
    }

    public ComponentBounds()
    {
        // Placeholder lines over 0..1. merge and setBounds replace them rather than merge into
        // them while the instance is uninitialized.
        borderLines[LEFT_INDEX] = new BorderLine(0.0, 1.0, 0.0);
        borderLines[RIGHT_INDEX] = new BorderLine(0.0, 1.0, 1.0);
        borderLines[TOP_INDEX] = new BorderLine(0.0, 1.0, 1.0);
        borderLines[BOTTOM_INDEX] = new BorderLine(0.0, 1.0, 0.0);
        initialized = false;
    }

    /**
     * Merges this <code>ComponentBounds</code> with the specified <code>other</code>.
     * @param other The <code>ComponentBounds</code> instance to merge with this instance
     * @param consider Indicates whether all edge end points of <code>other</code> are appended to
     * the ones of this instance. Otherwise, if both instances have end points, only the source or
     * the target end points of this instance are replaced.
     */
    public void merge(ComponentBounds other, boolean consider)
    {
        // An uninitialized other contributes only its end points, not its borders or extent.
        if (other.initialized)
        {
            if (!initialized)
            {
                // The lines come from createCopy rather than being shared, so later mergeWith
                // calls on this instance do not work on other's line objects.
                borderLines[LEFT_INDEX] = other.borderLines[LEFT_INDEX].createCopy(false, false);
                borderLines[TOP_INDEX] = other.borderLines[TOP_INDEX].createCopy(false, false);
                borderLines[RIGHT_INDEX] = other.borderLines[RIGHT_INDEX].createCopy(false, false);
                borderLines[BOTTOM_INDEX] = other.borderLines[BOTTOM_INDEX].createCopy(false, false);

                final Extent r = other.bounds;
                if (r != null)
                {
                    // A new Extent is built so that translating this instance does not move
                    // other's extent.
                    bounds = new Extent(r.getMinX(), r.getMaxX(), r.getMinY(), r.getMaxY());
                }

                initialized = true;
            }
            else
            {
                // combine the border lines of both components
                borderLines[LEFT_INDEX].mergeWithMin(other.borderLines[LEFT_INDEX]);
                // Left and bottom keep the smaller values and top and right the larger ones, the
                // same sides that setMinValue and setMaxValue use in setBounds.
                borderLines[TOP_INDEX].mergeWithMax(other.borderLines[TOP_INDEX]);
                borderLines[RIGHT_INDEX].mergeWithMax(other.borderLines[RIGHT_INDEX]);
                borderLines[BOTTOM_INDEX].mergeWithMin(other.borderLines[BOTTOM_INDEX]);

                if (other.bounds != null)
                {
                    bounds.union(other.bounds);
                }
            }
        }

        // End points are appended when asked to, or when either side has none. Otherwise one end
        // of this instance is replaced.
        if (consider ||
            sourceEnds.isEmpty() && targetEnds.isEmpty() ||
            other.sourceEnds.isEmpty() && other.targetEnds.isEmpty())
        {
            sourceEnds.addAll(other.getSourceEnds());
            targetEnds.addAll(other.targetEnds);
        }
        else if (getSourceNode() == other.getTargetNode())
        {
            sourceEnds.clear();
            sourceEnds.addAll(other.getSourceEnds());
        }
        else
        {
            targetEnds.clear();
            targetEnds.addAll(other.getTargetEnds());
        }
    }

    /**
     * Creates the boundary lines for the given rectangle.
     */
    public void setBounds(YRectangle bounds)
    {
        setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Creates the boundary lines for the given extent.
     */
    public void setBounds(double x, double y, double width, double height)
    {
        // A zero or negative width or height is ignored completely and does not initialize the
        // instance either.
        if (width > 0 && height > 0)
        {
            if (initialized)
            {
                // Once initialized, the existing lines are widened over the rectangle's span
                // instead of being replaced.
                getBorderLine(LEFT_INDEX).setMinValue(x, x + width, y);
                getBorderLine(RIGHT_INDEX).setMaxValue(x, x + width, y + height);
                getBorderLine(TOP_INDEX).setMaxValue(y, y + height, x + width);
                getBorderLine(BOTTOM_INDEX).setMinValue(y, y + height, x);
            }
            else
            {
                // create on the fly
                borderLines[LEFT_INDEX] = new BorderLine(x, x + width, y);
                borderLines[RIGHT_INDEX] = new BorderLine(x, x + width, y + height);
                borderLines[TOP_INDEX] = new BorderLine(y, y + height, x + width);
                borderLines[BOTTOM_INDEX] = new BorderLine(y, y + height, x);

                initialized = true;
            }
        }
    }

    /**
     * Sets the bounds of this instance to the given oriented rectangle.
     * @param orientedRectangle The oriented rectangle describing the new bounds of this instance
     */
    void setOrientedBounds(YOrientedRectangle orientedRectangle)
    {
        // A nearly axis-aligned rectangle is treated as its bounding box. Any other rectangle adds
        // its four sides as segments.
        if (isAxisAligned(orientedRectangle)) {
            final YRectangle bb = orientedRectangle.getBoundingBox();
            setBounds(bb.getX(), bb.getY(), bb.getWidth(), bb.getHeight());
        } else {

            YPoint[] rectPoints = YOrientedRectangle.calcPoints(orientedRectangle);
            for (int i = 0; i < rectPoints.length; i++) {
                YPoint from = rectPoints[i];
                // The modulo connects the last corner back to the first, so all four sides are
                // added.
                YPoint to = rectPoints[(i + 1) % rectPoints.length];
                addSegment(from.x, from.y, to.x, to.y);
            }

        }
    }

    /**
     * Determine whether the given oriented rectangle is axis aligned.
     */

    private static boolean isAxisAligned(YOrientedRectangle orientedRectangle) {
        double upx = orientedRectangle.getUpX();
        double upy = orientedRectangle.getUpY();
        // Holds when either component of the up vector is within EPSILON of zero. For example, (0,
        // -1) and (1, 0) both pass.
        return Math.abs(upx) < EPSILON || Math.abs(upy) < EPSILON;
    }

    /**
     * Adds a segment from (x1, y1) to (x2, y2).
     */
    public void addSegment(double x1, double y1, double x2, double y2)
    {
        // order the end points by x and by y
        double x1x, x1y, y1x, y1y, x2x, x2y, y2x, y2y;
        if (x1 < x2)
        {
            x1x = x1;
            x1y = y1;
            x2x = x2;
            x2y = y2;
        }
        else
        {
            x1x = x2;
            x1y = y2;
            x2x = x1;
            x2y = y1;
        }
        if (y1 < y2)
        {
            y1x = x1;
            y1y = y1;
            y2x = x2;
            y2y = y2;
        }
        else
        {
            y1x = x2;
            y1y = y2;
            y2x = x1;
            y2y = y1;
        }


        // segment is not vertical
        if (Math.abs(x1 - x2) > EPSILON)
        {
            if (Math.abs(y1 - y2) > EPSILON)
            {
                // sloped segment
                borderLines[LEFT_INDEX].mergeWithMin(new BorderLine(x1x, x2x, x1y, x2y));
                // A sloped segment becomes a two-valued BorderLine, so each side follows the slope
                // instead of a constant value.
                borderLines[TOP_INDEX].mergeWithMax(new BorderLine(y1y, y2y, y1x, y2x));
                borderLines[RIGHT_INDEX].mergeWithMax(new BorderLine(x1x, x2x, x1y, x2y));
                borderLines[BOTTOM_INDEX].mergeWithMin(new BorderLine(y1y, y2y, y1x, y2x));
            }
            else
            {
                // horizontal segment
                borderLines[LEFT_INDEX].setMinValue(x1x, x2x, y1y);
                // A horizontal segment has no extent in y, so its y span is padded by 0.5 on each
                // side. For example, y = 5 gives 4.5..5.5.
                borderLines[TOP_INDEX].setMaxValue(y1y - 0.5, y2y + 0.5, x2x);
                borderLines[RIGHT_INDEX].setMaxValue(x1x, x2x, y2y);
                borderLines[BOTTOM_INDEX].setMinValue(y1y - 0.5, y2y + 0.5, x1x);
            }
        }

        // vertical segment
        else if (Math.abs(y1 - y2) > EPSILON)
        {
            // A vertical segment is padded by 0.5 in x in the same way.
            borderLines[LEFT_INDEX].setMinValue(x1x - 0.5, x2x + 0.5, y1y);
            borderLines[TOP_INDEX].setMaxValue(y1y, y2y, x2x);
            borderLines[RIGHT_INDEX].setMaxValue(x1x - 0.5, x2x + 0.5, y2y);
            borderLines[BOTTOM_INDEX].setMinValue(y1y, y2y, x1x);
        }
        else
        {
            // degenerate segment
            borderLines[LEFT_INDEX].setMinValue(x1x - 0.5, x2x + 0.5, y1y);
            borderLines[TOP_INDEX].setMaxValue(y1y - 0.5, y2y + 0.5, x2x);
            borderLines[RIGHT_INDEX].setMaxValue(x1x - 0.5, x2x + 0.5, y2y);
            borderLines[BOTTOM_INDEX].setMinValue(y1y - 0.5, y2y + 0.5, x1x);
        }
    }

    /**
     * Returns a lower value of the x coordinate.
     *
     * @return the minX
     */
    public double getMinX()
    {
        // The smallest x combines the x spans of the left and right lines with the bottom line's
        // smallest value.
        return Math.min(
            borderLines[LEFT_INDEX].getMin(),
            Math.min(
                borderLines[RIGHT_INDEX].getMin(),
                borderLines[BOTTOM_INDEX].getMinValue())
        );
    }


    /**
     * Returns a lower value of the y coordinate for this extent.
     *
     * @return the minY
     */
    public double getMinY()
    {
        // The smallest y combines the y spans of the top and bottom lines with the left line's
        // smallest value.
        return Math.min(
            borderLines[LEFT_INDEX].getMinValue(),
            Math.min(
                borderLines[TOP_INDEX].getMin(),
                borderLines[BOTTOM_INDEX].getMin())
        );
    }
    /**
     * Returns a high value of the x coordinate for this extent.
     */
    public double getMaxX()
    {
        return Math.max(
            borderLines[LEFT_INDEX].getMax(),
            Math.max(
                borderLines[RIGHT_INDEX].getMax(),
                borderLines[TOP_INDEX].getMaxValue())
        );
    }

    /**
     * Returns a high value of the y coordinate for this extent.
     */
    public double getMaxY()
    {
        return Math.max(
            borderLines[TOP_INDEX].getMax(),
            Math.max(
                borderLines[RIGHT_INDEX].getMaxValue(),
                borderLines[BOTTOM_INDEX].getMax())
        );
    }

    public double getWeight()
    {
        return weight;
    }

    public void setWeight(double weight)
    {
        this.weight = weight;
    }

    public double getOffset()
    {
        return offset;
    }

    public void setOffset(double offset)
    {
        this.offset = offset;
    }

    public INodeCursor getNodeCursor()
    {
        return nodes.nodes();
    }

    public void addNode(Node node, LayoutGraph graph)
    {
        nodes.add(node);
        // The first node starts the extent from its plain layout. Each later node adds its halo
        // box.
        if (bounds == null)
        {
            bounds = new Extent(graph.getNodeLayout(node));
        }
        else
        {
            YRectangle box = NodeHalo.getHaloBox(graph, node);
            bounds.include(
                box.getX(),
                box.getX() + box.getWidth(),
                box.getY(),
                box.getY() + box.getHeight());
        }
    }

    public IEdgeCursor getEdgeCursor()
    {
        return edges.edges();
    }

    public void addEdge(Edge edge)
    {
        edges.add(edge);
    }

    public List<EdgeEndpoint> getSourceEnds()
    {
        return sourceEnds;
    }

    public List<EdgeEndpoint> getTargetEnds()
    {
        return targetEnds;
    }

    /**
     * Returns one of the four borderlines.
     *
     * @param direction one of the index constants 0,1,2,3 of this class
     */
    public BorderLine getBorderLine(int direction)
    {
        return borderLines[direction];
    }

    /**
     * Returns the left border.
     */
    public double getLeft()
    {
        return getMinX();
    }

    /**
     * Returns the top border.
     */
    public double getTop()
    {
        return getMinY();
    }

    /**
     * Returns <code>true</code> if this object is initialized.
     */
    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Adds an offset to all edges, nodes and bends within this component
     */
    public void translate(double xoffset, double yoffset)
    {
        // Does nothing when uninitialized, so neither the nodes nor the edges are moved then.
        if (initialized)
        {
            // shift the borderlines
            borderLines[LEFT_INDEX].addOffset(xoffset);
            borderLines[LEFT_INDEX].addValueOffset(yoffset);
            borderLines[TOP_INDEX].addOffset(yoffset);
            borderLines[TOP_INDEX].addValueOffset(xoffset);
            borderLines[RIGHT_INDEX].addOffset(xoffset);
            borderLines[RIGHT_INDEX].addValueOffset(yoffset);
            borderLines[BOTTOM_INDEX].addOffset(yoffset);
            borderLines[BOTTOM_INDEX].addValueOffset(xoffset);


            // move nodes and edges
            INodeCursor ntc = getNodeCursor();
            while (ntc.ok())
            {
                Node node = ntc.node();
                // Node and edge layouts are changed directly in the owning LayoutGraph, not in
                // copies held here.
                LayoutGraph g =  (LayoutGraph) node.getGraph();
                INodeLayout nl = g.getNodeLayout(node);
                nl.setLocation(nl.getX() + xoffset, nl.getY() + yoffset);
                ntc.next();
            }

            IEdgeCursor etc = getEdgeCursor();
            while (etc.ok())
            {
                Edge edge = etc.edge();
                LayoutGraph g =  (LayoutGraph) edge.getGraph();
                IEdgeLayout el = g.getEdgeLayout(edge);
                // Every point reported by the edge layout is shifted by the same offset.
                for(int i=0; i<el.pointCount(); i++)
                {
                    YPoint point = el.getPoint(i);
                    el.setPoint(i,
                        point.getX() + xoffset,
                        point.getY() + yoffset);
                }
                etc.next();
            }

            // The stored end points are shifted as well, so they stay consistent with the moved
            // edges.
            for (Iterator it = sourceEnds.iterator(); it.hasNext();)
            {
                EdgeEndpoint endpoint = (EdgeEndpoint) it.next();
                endpoint.setX(endpoint.getX() + xoffset);
                endpoint.setY(endpoint.getY() + yoffset);
            }
            for (Iterator it = targetEnds.iterator(); it.hasNext();)
            {
                EdgeEndpoint endpoint = (EdgeEndpoint) it.next();
                endpoint.setX(endpoint.getX() + xoffset);
                endpoint.setY(endpoint.getY() + yoffset);
            }

            // Expects bounds to be set, as it is after addNode or after merging from an instance
            // that has an extent.
            bounds.translate(xoffset, yoffset);
        }
    }

    public Node getSourceNode()
    {
        if (!sourceEnds.isEmpty())
        {
            // Only the first end point is used. Returns null when the list is empty.
            return sourceEnds.get(0).getEdge().source();
        }
        return null;
    }

    public Node getTargetNode()
    {
        if (!targetEnds.isEmpty())
        {
            // Only the first end point is used. Returns null when the list is empty.
            return targetEnds.get(0).getEdge().target();
        }
        return null;
    }

    public double getCenterX()
    {
        return (getMinX() + getMaxX()) * 0.5;
    }

    public double getCenterY()
    {
        return (getMinY() + getMaxY()) * 0.5;
    }

    public Extent getBounds()
    {
        return bounds;
    }

    public double getWidth()
    {
        return getMaxX() - getMinX();
    }

    public double getHeight()
    {
        return getMaxY() - getMinY();
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }
}
