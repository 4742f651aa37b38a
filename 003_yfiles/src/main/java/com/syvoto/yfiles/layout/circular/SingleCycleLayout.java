/*
 * Places every node of a graph on one circle centered at the origin, either with a fixed radius
 * and equal angular steps or with a radius found automatically, where each node's arc grows with
 * its diagonal plus the minimum node distance. applyLayoutCore stores the graph in a field that
 * the placement helpers share, asks the active node sequencer for the circular order, records that
 * order as the peripheral sequence, and then runs one of the two placement paths. The sequencer is
 * either one supplied by the caller or a built-in one cached in a field: a clustered sequencer
 * that groups nodes by k-means over an organic layout of a copy, a from-sketch sequencer that
 * sorts nodes by angle around the current center, or the class c. In automatic mode the radius
 * starts at the larger of a circumference estimate and a base radius, then grows by five percent
 * per try until neighboring nodes on the circle keep the minimum distance.
 */
package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.DistanceMetric;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodeSequencer;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.organic.ClusteringPolicy;
import com.syvoto.yfiles.layout.organic.OrganicLayout;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SingleCycleLayout extends MultiStageLayout {
    /**
     * Growth factor per retry in the automatic radius search; the loop in doLayoutRadiusAutomatic
     * writes the same 1.05 as a literal.
     */
    private static final double radiusGrowth = 1.05D;
    /**
     * Loop flag of the circular helpers; set once and never changed, so their loops run over all
     * elements.
     */
    static final boolean earlyExit = false;
    /**
     * Graph of the current run, set by applyLayoutCore and read by the placement helpers,
     * getNodeDiameter and the clustered sequencer's constructor.
     */
    private LayoutGraph graph;
    /**
     * Sequencer supplied by the caller; getNodeSequencer returns it only while
     * customSequencerEnabled is true.
     */
    private INodeSequencer customSequencer;
    private double fixedRadius;
    private int minimumNodeDistance;
    private boolean automaticRadiusEnabled;
    /**
     * Radius of the last layout: the fixed radius, or the grown radius from the automatic search.
     * An empty graph in automatic mode leaves it unchanged.
     */
    private double lastAppliedRadius;
    private double minimumRadius;
    /**
     * Largest node diagonal seen by calculateExtents, without the minimum node distance added.
     */
    private double maxExtent;
    /**
     * Per-node arc weights, index-aligned with the node array in placeNodes; each is the node's
     * diagonal plus the minimum node distance.
     */
    private double[] extents;
    /**
     * Sum of all extents; the automatic search treats it as the circumference of its starting
     * radius.
     */
    private double sumExtents;
    private boolean fromSketchMode = false;
    /**
     * Subtracted from each node's angle by the from-sketch sequencer before it sorts.
     */
    private double angleOffset = 0.0D;
    private boolean customSequencerEnabled;
    /**
     * Cached built-in sequencer; null makes getNodeSequencer build a new one. It is cleared by the
     * flag setters, by setNodeSequencer(null) and by every run with clustering enabled.
     */
    private INodeSequencer nodeSequencer;
    /**
     * Angle in radians, passed straight to cos and sin, at which the first node of the sequence is
     * centered.
     */
    private double initialAngle;
    /**
     * Node order of the last run, copied from the sequencer's cursor.
     */
    private NodeList peripheralSequence;
    private boolean clusteringSequencerEnabled;

    @Deprecated
    @Internal
    public LayoutGraph getGraph() {
        return this.graph;
    }

    @Deprecated
    @Internal
    public double getMaxExtent() {
        return this.maxExtent;
    }

    @Deprecated
    @Internal
    public double getSumExtents() {
        return this.sumExtents;
    }

    @Deprecated
    @Internal
    public NodeList getPeripheralSequence() {
        return this.peripheralSequence;
    }

    @Deprecated
    @Internal
    public void setPeripheralSequence(NodeList peripheralSequence) {
        this.peripheralSequence = peripheralSequence;
    }

    public double getInitialAngle() {
        return this.initialAngle;
    }

    public void setInitialAngle(double initialAngle) {
        this.initialAngle = initialAngle;
    }

    double getAngleOffset() {
        return this.angleOffset;
    }

    void setAngleOffset(double angleOffset) {
        this.angleOffset = angleOffset;
    }

    public boolean isFromSketchModeEnabled() {
        return this.fromSketchMode;
    }

    public void setFromSketchModeEnabled(boolean fromSketchMode) {
        this.fromSketchMode = fromSketchMode;
        // Clearing the cache makes the next getNodeSequencer call build a sequencer that matches
        // the new flag.
        this.nodeSequencer = null;
    }

    boolean isClusteringSequencerEnabled() {
        return this.clusteringSequencerEnabled;
    }

    void setClusteringSequencerEnabled(boolean enabled) {
        this.clusteringSequencerEnabled = enabled;
        this.nodeSequencer = null;
    }

    public SingleCycleLayout() {
        this.customSequencerEnabled = false;
        this.initialAngle = 0.0D;
        this.clusteringSequencerEnabled = false;
        this.fixedRadius = 200.0D;
        this.minimumNodeDistance = 30;
        this.automaticRadiusEnabled = true;
        this.minimumRadius = 5.0D;
    }

    public int getMinimumNodeDistance() {
        return this.minimumNodeDistance;
    }

    public void setMinimumNodeDistance(int distance) {
        if (distance < 0) {
            throw new IllegalArgumentException("Negative minimum node distance: " + distance);
        } else {
            this.minimumNodeDistance = distance;
        }
    }

    public double getFixedRadius() {
        return this.fixedRadius;
    }

    public void setFixedRadius(double radius) {
        if (radius < 0.0D) {
            throw new IllegalArgumentException("Negative fixed radius: " + radius);
        } else {
            this.fixedRadius = radius;
        }
    }

    public double getMinimumRadius() {
        return this.minimumRadius;
    }

    public void setMinimumRadius(double radius) {
        if (radius < 0.0D) {
            throw new IllegalArgumentException("Negative minimum radius: " + radius);
        } else {
            this.minimumRadius = radius;
        }
    }

    public boolean isAutomaticRadiusEnabled() {
        return this.automaticRadiusEnabled;
    }

    public void setAutomaticRadiusEnabled(boolean enabled) {
        this.automaticRadiusEnabled = enabled;
    }

    @Nullable
    public INodeSequencer getNodeSequencer() {
        if (this.customSequencerEnabled) {
            return this.customSequencer;
        }

        // A custom sequencer wins, then clustering, then from sketch, then the default. The
        // built-in choice is cached until a flag change or a clustered layout run clears it.
        if (this.nodeSequencer == null) {
            if (this.clusteringSequencerEnabled) {
                try {
                    // The clustered sequencer keeps the graph field as it stands now, so it is
                    // tied to the graph of the current run.
                    this.nodeSequencer = new ClusteredNodeSequencer(this.graph, (byte) DistanceMetric.EUCLIDEAN_SQUARED.value());
                } catch (IllegalArgumentException illegal1) {
                    throw passThrough(illegal1);
                }
            } else if (this.fromSketchMode) {
                this.nodeSequencer = new SingleCycleLayout.FromSketchNodeSequencer(this);
            } else {
                this.nodeSequencer = new c();
            }
        }

        return this.nodeSequencer;
    }

    public void setNodeSequencer(@Nullable INodeSequencer nodeSequencer) {
        // Null switches back to the built-in choice and drops its cache. A non-null sequencer is
        // stored beside the cached built-in one, which stays as it is.
        if (nodeSequencer == null) {
            this.customSequencerEnabled = false;
            this.nodeSequencer = null;
            return;
        }

        this.customSequencer = nodeSequencer;
        this.customSequencerEnabled = true;
    }

    public double getLastAppliedRadius() {
        return this.lastAppliedRadius;
    }

    @Override
    public void setOrientationLayoutEnabled(boolean enabled) {
        super.setOrientationLayoutEnabled(enabled);
    }

    @Override
    public void setSelfLoopRouterEnabled(boolean enabled) {
        super.setSelfLoopRouterEnabled(enabled);
    }

    @Override
    public void applyLayoutCore(@Nonnull LayoutGraph graph) {
        // Set first, because getNodeSequencer and every placement helper read this field.
        this.graph = graph;
        if (this.clusteringSequencerEnabled) {
            // A clustered sequencer keeps its graph and its sorted nodes from the first use, so it
            // is dropped on each run and rebuilt for this graph.
            this.nodeSequencer = null;
        }
        LayoutGraphUtilities.resetPaths(graph, true);
        INodeSequencer sequencer = this.getNodeSequencer();
        try {
            // These are exactly the flags under which getNodeSequencer yields a
            // FromSketchNodeSequencer, so the cast holds. Its center is the middle of the bounding
            // box of all current node positions, so the new order follows the existing drawing.
            if (!this.customSequencerEnabled && this.fromSketchMode && !this.clusteringSequencerEnabled) {
                Rectangle2D center = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
                ((SingleCycleLayout.FromSketchNodeSequencer) sequencer)
                        .setEstimatedCenter(new YPoint(center.getCenterX(), center.getCenterY()));
            }
        } catch (IllegalArgumentException illegal) {
            throw passThrough(illegal);
        }

        // The same cursor is handed on below; each consumer calls toFirst before it iterates, so
        // copying it into the peripheral sequence does not use it up for them.
        INodeCursor nodes = sequencer.nodes(graph);
        this.setPeripheralSequence(new NodeList(nodes));

        try {
            if (this.isAutomaticRadiusEnabled()) {
                // Returns before any radius is computed, so lastAppliedRadius keeps the value of
                // the previous run.
                if (graph.isEmpty()) {
                    return;
                }

                double base = this.computeBaseRadius(nodes);
                this.lastAppliedRadius = this.doLayoutRadiusAutomatic(nodes, base);
                return;
            }

            // In fixed mode the radius is recorded even for an empty graph; doLayoutRadiusFixed
            // then runs no iteration.
            this.lastAppliedRadius = this.fixedRadius;
            this.doLayoutRadiusFixed(nodes, 0.0D);
        } catch (IllegalArgumentException illegal1) {
            throw passThrough(illegal1);
        }
    }

    /**
     * Orders the nodes with the given sequencer, or with the current one when the argument is
     * null. It hands initialAngle, that order and a per-node cluster provider to e, which is then
     * applied to this.graph.
     */
    void applySequencer(INodeSequencer sequencer, double initialAngle) {
        if (sequencer == null) {
            sequencer = this.getNodeSequencer();
        }

        if (sequencer instanceof SingleCycleLayout.ClusteredNodeSequencer) {
            SingleCycleLayout.ClusteredNodeSequencer clusteredNodeSequencer = (SingleCycleLayout.ClusteredNodeSequencer) sequencer;
            // Java evaluates the arguments left to right, so nodes() runs first and fills
            // clusterMap on its first call before the map is passed.
            e orientationAdjuster = new e(initialAngle,
                    clusteredNodeSequencer.nodes(this.graph), clusteredNodeSequencer.clusterMap);
            orientationAdjuster.applyLayout(this.graph);
            return;
        }

        // Sequencers without clusters get a provider that answers 0 for every node in place of
        // cluster indices.
        e orientationAdjuster = new e(initialAngle, sequencer.nodes(this.graph),
                DataProviders.createConstantDataProvider(0));
        orientationAdjuster.applyLayout(this.graph);
    }

    @Deprecated
    @Internal
    public double doLayoutRadiusAutomatic(INodeCursor nc, double baseRadius) {
        Node[] nodes = toNodeArray(nc);
        double deltaAngle = Geom.toRadians(360.0D / nodes.length);
        this.calculateExtents(nc);
        double averageExtent = this.sumExtents / nodes.length;
        // Divides by 2π, giving the radius whose circumference equals the sum of extents. Example:
        // three 30x40 nodes with distance 30 have extents of 80 each and a sum of 240, so 240/2π ≈
        // 38.2, which is raised to the base radius of 50.
        double requiredRadius = this.sumExtents / 6.283185307179586D;
        if (requiredRadius < baseRadius) {
            requiredRadius = baseRadius;
        }

        // Equals (2π/n)/(sum/n) = 2π/sum, so the arcs add up to one full turn. In the example
        // above each node gets 2π·80/240, a third of the circle.
        double anglePerExtent = deltaAngle / averageExtent;

        // grow the radius until all neighboring nodes keep the minimum distance
        while (!this.placeNodes(nodes, requiredRadius, anglePerExtent)) {
            requiredRadius = requiredRadius * 1.05D;
        }

        return requiredRadius;
    }

    /**
     * Resets the cursor, then copies nodes into an array sized by the cursor's size.
     */
    private static Node[] toNodeArray(INodeCursor nc) {
        int nodeIndex = 0;
        nc.toFirst();

        Node[] nodes;
        for (nodes = new Node[nc.size()]; nc.ok(); nc.next()) {
            nodes[nodeIndex++] = nc.node();
        }

        return nodes;
    }

    // places the nodes on the circle, each taking an arc proportional to its extent;
    // returns false if two neighbors end up closer than the minimum node distance
    private boolean placeNodes(Node[] nodes, double radius, double deltaAngle) {
        // Starting half an arc before initialAngle puts the first node's center exactly at
        // initialAngle.
        double alpha = this.initialAngle;
        if (this.extents.length > 0) {
            alpha -= deltaAngle * this.extents[0] / 2.0D;
        }

        for (int i = 0; i < nodes.length; ++i) {
            double stepLength = deltaAngle * this.extents[i];
            // Advancing half the arc before placing the node and half after keeps each node in the
            // middle of its own arc.
            alpha += stepLength / 2.0D;
            double x = Math.cos(alpha) * radius;
            double y = Math.sin(alpha) * radius;
            alpha += stepLength / 2.0D;
            this.graph.setCenter(nodes[i], x, y);
            // Checks only the pair just placed. On the first failure it returns at once, leaving
            // the remaining nodes at older positions until the caller retries with a larger
            // radius.
            if (i > 0 && nodeGap(this.graph, nodes[i], nodes[i - 1]) < this.minimumNodeDistance) {
                return false;
            }
        }

        try {
            if (nodes.length > 1) {
                // Closes the circle: the last and the first node are neighbors too.
                if (nodeGap(this.graph, nodes[0], nodes[nodes.length - 1]) < this.minimumNodeDistance) {
                    return false;
                }
            }

            return true;
        } catch (IllegalArgumentException illegal) {
            throw passThrough(illegal);
        }
    }

    /**
     * Returns 0 for overlapping boxes; otherwise it combines the per-axis gaps into a Euclidean
     * distance. Example: boxes 15 apart horizontally and overlapping vertically give sqrt(15² +
     * 0²) = 15.
     */
    private static double nodeGap(LayoutGraph g, Node node, Node neighbor) {
        YRectangle firstNodeBB = g.getBoundingBox(node);
        YRectangle secondNodeBB = g.getBoundingBox(neighbor);

        try {
            if (YRectangle.intersects(firstNodeBB, secondNodeBB)) {
                return 0.0D;
            }

            double yGap = axisGap(firstNodeBB, secondNodeBB, false);
            double xGap = axisGap(firstNodeBB, secondNodeBB, true);
            return Math.sqrt(yGap * yGap + xGap * xGap);
        } catch (IllegalArgumentException illegal) {
            throw passThrough(illegal);
        }
    }

    /**
     * Reads the horizontal or the vertical interval of both boxes, depending on useX, and measures
     * the space between them.
     */
    private static double axisGap(YRectangle a, YRectangle b, boolean useX) {
        double min1;
        if (useX) {
            min1 = a.getX();
        } else {
            min1 = a.getY();
        }

        double max1;
        if (useX) {
            max1 = a.getX() + a.getWidth();
        } else {
            max1 = a.getY() + a.getHeight();
        }

        double min2;
        if (useX) {
            min2 = b.getX();
        } else {
            min2 = b.getY();
        }

        double max2;
        if (useX) {
            max2 = b.getX() + b.getWidth();
        } else {
            max2 = b.getY() + b.getHeight();
        }

        return intervalGap(min1, max1, min2, max2);
    }

    /**
     * Returns 0 when the intervals overlap or touch. The first branch yields a negative value, and
     * nodeGap only uses its square, so only the magnitude counts. Example: [0,10] and [25,40] give
     * 25 − 10 = 15.
     */
    private static double intervalGap(double min1, double max1, double min2, double max2) {
        try {
            if (max2 < min1) {
                return max2 - min1;
            } else if (max1 < min2) {
                return min2 - max1;
            } else {
                return 0.0D;
            }
        } catch (IllegalArgumentException illegal) {
            throw passThrough(illegal);
        }
    }

    @Deprecated
    @Internal
    public void doLayoutRadiusFixed(INodeCursor nc, double zero) {
        // Steps are equal whatever the node sizes: 360/n degrees converted to radians. Four nodes
        // sit at initialAngle plus 0, π/2, π and 3π/2.
        double alpha = Geom.toRadians(360.0D / nc.size());
        double phi = this.initialAngle;
        nc.toFirst();

        while (nc.ok()) {
            double x = Math.cos(phi) * this.fixedRadius;
            double y = Math.sin(phi) * this.fixedRadius;

            try {
                // When called before any run, it takes the graph from the node itself, cast to
                // LayoutGraph.
                if (this.graph == null) {
                    this.graph = (LayoutGraph) nc.node().getGraph();
                }
            } catch (IllegalArgumentException illegal2) {
                throw passThrough(illegal2);
            }

            this.graph.setCenter(nc.node(), x, y);
            phi += alpha;
            nc.next();
        }

    }

    /**
     * Length of the bounding-box diagonal, which is the diameter of a circle covering the box; a
     * 30x40 node gives 50.
     */
    double getNodeDiameter(Node node) {
        double w = this.graph.getWidth(node);
        double h = this.graph.getHeight(node);
        return Math.sqrt(w * w + h * h);
    }

    private double computeBaseRadius(INodeCursor nc) {
        // A single node has no neighbor to clear, so only the radius derived from its extent
        // applies.
        if (nc.size() == 1) {
            return 0.0D;
        }

        // The result is at least minimumRadius and at least the largest node diagonal.
        double baseRadius = this.minimumRadius;
        nc.toFirst();

        for (; nc.ok(); nc.next()) {
            baseRadius = Math.max(baseRadius, this.getNodeDiameter(nc.node()));
        }

        return baseRadius;
    }

    @Deprecated
    @Internal
    public void calculateExtents(INodeCursor nc) {
        // Resets all three totals so that repeated runs do not accumulate. Example: diagonals 50
        // and 20 with distance 30 give extents 80 and 50, a sum of 130 and a maxExtent of 50.
        this.sumExtents = 0.0D;
        this.extents = new double[nc.size()];
        this.maxExtent = 0.0D;
        nc.toFirst();

        for (int i = 0; i < this.extents.length; ++i) {
            double dia = this.getNodeDiameter(nc.node());
            this.extents[i] = dia + this.minimumNodeDistance;
            this.maxExtent = Math.max(this.maxExtent, dia);
            this.sumExtents += this.extents[i];
            nc.next();
        }

    }

    /**
     * Returns its argument unchanged so that callers can write throw passThrough(e).
     */
    private static IllegalArgumentException passThrough(IllegalArgumentException exception) {
        return exception;
    }

    @Deprecated
    @Internal
    public static class FromSketchNodeSequencer implements INodeSequencer {
        private YPoint estimatedCenter;
        private final SingleCycleLayout layout;

        public YPoint getEstimatedCenter() {
            return this.estimatedCenter;
        }

        public void setEstimatedCenter(YPoint estimatedCenter) {
            this.estimatedCenter = estimatedCenter;
        }

        @Override
        public INodeCursor nodes(Graph graph) {
            if (!(graph instanceof LayoutGraph)) {
                throw new IllegalArgumentException("This sequencer only works for LayoutGraphs");
            } else {
                LayoutGraph lg = (LayoutGraph) graph;
                NodeList result = new NodeList(lg.getNodeCursor());
                INodeMap angles = lg.createNodeMap();
                double cx = this.estimatedCenter.getX();
                double cy = this.estimatedCenter.getY();

                // order the nodes by their angle around the estimated center
                for (INodeCursor nc = lg.getNodeCursor(); nc.ok(); nc.next()) {
                    Node n = nc.node();
                    double x = lg.getCenterX(n) - cx;
                    double y = lg.getCenterY(n) - cy;
                    // Takes the atan2 angle of the node's center relative to the estimated center,
                    // subtracts the layout's angleOffset and passes the result through
                    // CircularLayout.ib before storing it.
                    double angle = CircularLayout.ib(Math.atan2(y, x) - this.layout.angleOffset);

                    try {
                        angles.setDouble(n, angle);
                    } catch (IllegalArgumentException illegal) {
                        throw passThrough(illegal);
                    }
                }

                // Sorts ascending by the stored value, then frees the temporary node map.
                result.sort(Comparators.createDoubleDataComparator(angles));
                lg.disposeNodeMap(angles);
                return result.nodes();
            }
        }

        public FromSketchNodeSequencer(SingleCycleLayout layout) {
            this.layout = layout;
            this.estimatedCenter = new YPoint();
        }

        private static IllegalArgumentException passThrough(IllegalArgumentException exception) {
            return exception;
        }
    }

    /**
     * Orders nodes cluster by cluster, using k-means over the positions from an organic layout of
     * a copy of the graph. clusterMap is created once in the constructor and is shared with
     * applySequencer.
     */
    static class ClusteredNodeSequencer implements INodeSequencer {
        private byte metric;
        INodeMap clusterMap;
        private NodeList sortedNodes;
        private Map<Object, Object> clusters;
        private LayoutGraph graph;
        private double clusteringQuality = 0.5D;

        ClusteredNodeSequencer(LayoutGraph g, byte metric) {
            this.metric = metric;
            this.clusterMap = Maps.createHashedNodeMap();
            this.graph = g;
        }

        ClusteredNodeSequencer(LayoutGraph g, byte metric, double clusteringQuality) {
            this(g, metric);
            this.clusteringQuality = clusteringQuality;
        }

        @Override
        public INodeCursor nodes(Graph graph) {
            if (this.sortedNodes == null) {
                this.sortedNodes = this.buildSortedNodes();
            }

            return this.sortedNodes.nodes();
        }

        INodeMap getClusterMap() {
            return this.clusterMap;
        }

        private NodeList buildSortedNodes() {
            this.clusters = this.clusterNodes();
            NodeList nodes = new NodeList();
            // The TreeMap keys are Integer cluster indices, so clusters come out in ascending
            // index order. Each cluster's nodes are sorted by DegreeComparator and then appended.
            Iterator iter = this.clusters.keySet().iterator();

            while (iter.hasNext()) {
                ArrayList nl = (ArrayList) this.clusters.get(iter.next());
                Comparators.sort(nl, new SingleCycleLayout.ClusteredNodeSequencer.DegreeComparator());
                nodes.addAll(nl);
            }

            return nodes;
        }

        private Map<Object, Object> clusterNodes() {
            INodeMap nodeData = Maps.createHashedNodeMap();
            // The organic layout runs on a copy, so the coordinates of the real graph stay
            // untouched; deterministic mode gives the same positions for the same input.
            CopiedLayoutGraph oLayoutGraph = new CopiedLayoutGraph(this.graph);
            OrganicLayout organicLayout = new OrganicLayout();
            organicLayout.setDeterministicModeEnabled(true);
            organicLayout.setClusteringPolicy(ClusteringPolicy.LOUVAIN_MODULARITY);
            organicLayout.setClusteringQuality(this.clusteringQuality);
            organicLayout.applyLayout(oLayoutGraph);

            // use the node positions of the organic layout as input for k-means
            for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next()) {
                nodeData.set(nc.node(), oLayoutGraph.getCenter(oLayoutGraph.getCopiedNode(nc.node())));
            }

            int maxIterations;
            // Low clustering quality, 0.2 or less, caps k-means at 20 iterations instead of 100.
            if (this.clusteringQuality <= 0.2) {
                maxIterations = 20;
            } else {
                maxIterations = 100;
            }

            // Converts the stored byte back to a DistanceMetric and asks for 10 clusters, with a
            // ten-slot centroid array.
            Groups.kMeansClustering(this.graph, this.clusterMap, nodeData,
                    DistanceMetric.fromOrdinal(this.metric), 10, maxIterations, new YPoint[10]);
            this.clusters = new TreeMap<>();

            for (INodeCursor cur = this.graph.getNodeCursor(); cur.ok(); cur.next()) {
                Node curNode = cur.node();
                // The cluster index written by k-means is boxed to serve as the TreeMap key.
                Integer cluster = this.clusterMap.getInt(curNode);
                if (this.clusters.get(cluster) == null) {
                    this.clusters.put(cluster, new ArrayList());
                }

                ((ArrayList) this.clusters.get(cluster)).add(curNode);
            }

            return this.clusters;
        }

        // ascending in-degree, then descending out-degree
        private static final class DegreeComparator implements Comparator<Object> {
            @Override
            public final int compare(Object o1, Object o2) {
                Node n1 = (Node) o1;
                Node n2 = (Node) o2;
                if (n1.inDegree() < n2.inDegree()) {
                    return -1;
                }

                if (n1.inDegree() > n2.inDegree()) {
                    return 1;
                }

                if (n1.outDegree() < n2.outDegree()) {
                    return 1;
                }

                return n1.outDegree() > n2.outDegree() ? -1 : 0;
            }
        }
    }
}
