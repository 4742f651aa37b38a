/*
 * Hooks a grid model and optional group handling into the force-directed layout it extends, all
 * through ā(z). BandLayout.Ą reads the grid blocks and adds one anchor node per band, and
 * BandLayout.ā then builds the bands and a NodeBands entry per node. RowForce, ColumnForce and
 * BandForce move band anchors and nodes, BandRouter re-spaces bands whose order is broken and
 * pushes nodes back into their cells, and BandLayout.ă writes block positions and sizes and clears
 * the run state. Model fields and Strategies.treeSet are shared between these objects, so Ą must
 * precede ā, and ComponentCohesion must fill treeSet before BoundsAdjust or NeighborPull can act.
 */
package y.G.I.A;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import y.G.ZA;
import y.G.mA;

/**
 * Force-directed layout that keeps nodes within the columns and rows of a
 * grid and, if enabled, arranges group nodes around their members.
 */
public class CA extends AA{
    /**
     * Model holds the per-run grid state and its forces, and Strategies holds the group state.
     * Both are created once per CA and reused across runs, so their contents persist until
     * BandLayout.ă or ComponentCohesion resets them. enabled decides in ā(z) whether the group
     * strategies are registered at all.
     */
    private final Model model;
    private final Strategies strategies;
    private final boolean enabled;
    
    public CA(boolean enableGroups) {
        this.enabled = enableGroups;
        this.strategies = new Strategies();
        this.model = new Model();
    }
    
    public void ā(z constraints) {
        super.ā(constraints);
        
        // The same BandLayout object is registered twice, once as the b returned by model.ă() and
        // once as the r returned by model.Ć(). Both roles therefore share its columnNodes,
        // rowNodes and fixedMap.
        constraints.Ă(model.ă());
        constraints.Ă(model.Ć());
        constraints.Ĉ(model.Ą());
                
        // model.ā() yields the RowForce, so the three wrapped forces are RowForce, ColumnForce and
        // BandForce. Each is wrapped in an n with the same n.Ĵ, 0.0 and 200.0 arguments.
        constraints.Ă(new n(model.ā(), n.Ĵ, 0.0, 200.0));
        constraints.Ă(new n(model.getColumnForce(), n.Ĵ, 0.0, 200.0));
        constraints.Ă(new n(model.getBandForce(), n.Ĵ, 0.0, 200.0));
        
        // Only with groups enabled are group nodes kept visible and ComponentCohesion,
        // BoundsAdjust and the treeSet release from strategies.Ă() registered. The parent pull
        // (Strategies.EdgeForce) and NeighborPull are then added as wrapped forces. Without this
        // branch nothing calls ComponentCohesion, so treeSet stays null.
        if (enabled) {
            constraints.setHideGroups(false);
            constraints.Ă(strategies.getRingStrategy());
            constraints.Ą(strategies.getBoundsStrategy());
            constraints.ă(strategies.Ă());
            
            constraints.Ă(new n(strategies.getParentStrategy(), n.Ĵ, 0.0, 200.0));
            constraints.Ă(new n(strategies.getNeighborStrategy(), n.Ĵ, 0.0, 200.0));
        }
    }
    
    /**
     * Supplies the edge force as a new CA.EdgeForce. It is an inner class so that its bandDistance
     * can read this instance's model.
     */
    Z ă() {
        return new EdgeForce();
    }
    
    /**
     * Supplies the node repulsion as a new NodeRepulsion, which starts with power 3.
     */
    Z Ď() {
        return new NodeRepulsion();
    }
    
    /**
     * Sets the repulsion power on the force held by the inherited Ą; the cast throws
     * ClassCastException if that force is not a NodeRepulsion. Powers 1 and 2 use closed forms,
     * and any other value goes through B_2.ā.
     */
    public void Ă(int nodeForcePower) {
        ((NodeRepulsion) Ą.getForce()).setPower(nodeForcePower);
    }
    
    /**
     * Sets defaultMode, the mode for edges whose ends have no band distance and share a parent;
     * mode 0 switches that pull off. The inherited ą must hold a CA.EdgeForce for the cast to
     * succeed.
     */
    public void ā(int edgeForcePower) {
        ((EdgeForce) ą.getForce()).setDefaultMode(edgeForcePower);
    }
    
    /**
     * Reads back the power set through Ă(int), with the same cast requirement on Ą.
     */
    public int ć() {
        return ((NodeRepulsion) Ą.getForce()).getPower();
    }
    
    public int Ą() {
        return ((EdgeForce) ą.getForce()).getDefaultMode();
    }
    
    /**
     * Pushes a node away from every other node of the layout graph, with a strength that grows as
     * the gap between their surfaces shrinks. power picks the falloff and defaults to 3.
     */
    final static class NodeRepulsion implements Z {
        private int power;
        
        NodeRepulsion() {
            this.power = 3;
        }
        
        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }
        
        public y.G.I.A.G ā(H node, IA context, __ neighborhood) {
            // Row and column border nodes neither feel nor cause repulsion: they get the vector
            // back unchanged here and are skipped as node2 below.
            if (isFolderNode(node)) {
                return neighborhood;
            }
            
            y.A.V n = node.getNode();
            y.G.I.A.G pos = node.đ();
            
            K graph = context.Ć();
            double r = node.getRadius();
            
            y.A.V n2;
            double dx, dy, dz;
            y.G.I.A.G pos2;
            
            // Visits every node of the graph for each node handled, so one pass over all nodes
            // costs time quadratic in the node count.
            for (y.A.F nc = graph.getGraph().Ď(); nc.ă(); nc.Ă()) {
                n2 = nc.ĉ();
                
                if (n2 == n) continue;
                
                // A partner is skipped when it has Đ() set, when it is a border node, or when
                // either node is a group whose parent chain (see isGroupCrossEdge) contains the
                // other. As a result, a group never pushes its own descendants.
                H node2 = graph.ā(n2);
                
                // Pairs where either node is an ancestor of the other that passes Ĕ() are skipped.
                if (node2.Đ() || isFolderNode(node2) || isGroupCrossEdge(node, node2) || isGroupCrossEdge(node2, node)) {
                    continue;
                }
                
                pos2 = node2.đ();
                dx = pos.ā() - pos2.ā();
                dy = pos.Ą() - pos2.Ą();
                dz = pos.ă() - pos2.ă();
                double I = Math.sqrt(dx * dx + dy * dy + dz * dz);
                
                if (I != 0) {
                    double d = Math.max(I - (r + node2.getRadius()), 0.001d);
                    double nodeForce = context.ā();
                    double force;
                    switch (this.power) {
                        case 1:
                            force = nodeForce / (d * I);
                            break;
                        case 2:
                            force = (nodeForce*nodeForce) / (d * d * I);
                            break;
                        default:
                            force = B_2.ā(nodeForce / d, this.power) / I;
                    }
                    
                    // The vector is pos − pos2, so the push points from node2 towards node.
                    neighborhood.ā(dx * force, dy * force, dz * force);
                }
            }
            
            return neighborhood;
        }
    }
    
    /**
     * Pulls a node towards the other end of each of its edges. The mode picks the falloff, and 0
     * means no pull. Edges between nodes in different bands, or under different parents, use their
     * own mode and a changed target length.
     */
    final class EdgeForce implements Z {
        private int defaultMode;
        private int crossMode;
        private int sameMode;
        private double crossFactor;
        /**
         * Extra target length added per unit of band distance between the two ends of an edge.
         */
        private static final int LIMIT = 100;
        
        EdgeForce() {
            this.defaultMode = 2;
            this.crossMode = 1;
            this.sameMode = 1;
            this.crossFactor = 1.0d;
        }
        
        public int getDefaultMode() {
            return defaultMode;
        }

        public void setDefaultMode(final int defaultMode) {
            this.defaultMode = defaultMode;
        }

        public int getCrossMode() {
            return crossMode;
        }

        public void setCrossMode(final int crossGroupForcePower) {
            this.crossMode = crossGroupForcePower;
        }
        
        public int getSameMode() {
            return sameMode;
        }

        public void setSameMode(final int sameGroupForcePower) {
            this.sameMode = sameGroupForcePower;
        }

        public double getCrossFactor() {
            return crossFactor;
        }

        public void setCrossFactor(final double crossEdgeFactor) {
            this.crossFactor = crossEdgeFactor;
        }
        
        /**
         * Number of columns and rows separating the band ranges of two nodes.
         */
        private double bandDistance(H n1, H n2) {
            // With no bands this run, or with no NodeBands entry for either node, the distance is
            // 0 and the edge is treated as lying within one band.
            if (model.columns == null) {
                return 0;
            }
            
            Model.NodeBands xd = model.bandsOf(n1);
            Model.NodeBands yd = model.bandsOf(n2);
            
            int L, T;
            if (xd == null || yd == null) {
                return 0;
            }
            
            // L counts cell columns between the two nodes. A node covering cell columns a..b has
            // leftColumn a and rightColumn b+1. For cells in columns 2 and 4, the second branch
            // gives 4 − 3 + 1 = 2; adjacent columns give 1, and overlapping column ranges give 0.
            if (xd.getLeftColumn().getIndex() >= yd.getRightColumn().getIndex()) {
                L = xd.getLeftColumn().getIndex() - yd.getRightColumn().getIndex() + 1;
            } else if (yd.getLeftColumn().getIndex() >= xd.getRightColumn().getIndex()) {
                L = yd.getLeftColumn().getIndex() - xd.getRightColumn().getIndex() + 1;
            } else {
                L = 0;
            }
            
            // T does the same for rows, comparing top and bottom row bands.
            if (xd.getTopRow().getIndex() >= yd.getBottomRow().getIndex()) {
                T = xd.getTopRow().getIndex() - yd.getBottomRow().getIndex() + 1; 
            } else if (yd.getTopRow().getIndex() >= xd.getBottomRow().getIndex()) {
                T = yd.getTopRow().getIndex() - xd.getBottomRow().getIndex() + 1; 
            } else {
                T = 0;
            }
            
            // When only one axis is non-zero, its count is returned directly. When both are
            // non-zero they combine as a diagonal, e.g. L = 3 and T = 4 give 5.
            if (T == 0) {
                return L;
            } else if (L == 0) {
                return T;
            } else {
                return Math.sqrt(L*L + T*T);
            }
        }

        public y.G.I.A.G ā(H node, IA context, __ neighborhood) {
            final y.A.V n = node.getNode();
            y.G.I.A.G pos = node.đ();

            neighborhood.Ć();
            
            for (y.A.X ec = n.edges(); ec.ă(); ec.Ă()) {
                y.A.J e = ec.ċ();
                final y.A.V n2 = e.opposite(n);
                // Self-loops are skipped, and so are edges between a group and a node inside it,
                // the same pairs NodeRepulsion excludes.
                if (n2 != n) {
                    K graph = context.Ć();
                    H node2 = graph.ā(n2);
                    if (isGroupCrossEdge(node, node2) || isGroupCrossEdge(node2, node)) {
                        continue;
                    }
                    
                    double edgeLength = graph.ā(e).getPreferredLength();
                    int curMode = defaultMode;
                    
                    // Ends in different bands get a longer target, LIMIT per unit of band
                    // distance, and use sameMode. Ends in the same band but under different
                    // parents scale the target by crossFactor and use crossMode. All other edges
                    // keep the preferred length and defaultMode. Example: preferred length 50 and
                    // band distance 2 give a target of 250.
                    double D = bandDistance(node, node2);
                    if (D > 0) {
                        edgeLength += D * LIMIT;
                        curMode = sameMode;
                    } else if (node.getParent() != node2.getParent()) {
                        edgeLength *= crossFactor;
                        curMode = crossMode;
                    } 
                    
                    // Mode 0 disables the pull for this edge. Ends closer than 0.001 are skipped,
                    // and a zero target length is raised to 0.001 so the divisions below stay
                    // finite.
                    if (curMode != 0) {
                        y.G.I.A.G pos2 = node2.đ();
                        double dx = pos2.ā() - pos.ā();
                        double dy = pos2.Ą() - pos.Ą();
                        double dz = pos2.ă() - pos.ă();
                        double I = Math.sqrt(dx * dx + dy * dy + dz * dz);

                        if (I < 0.001d) {
                            continue;
                        }

                        if (edgeLength == 0) {
                            edgeLength = 0.001d;
                        }
                            
                        double force;
                        
                        switch(curMode) {
                            case 1: 
                                force =  1 / (edgeLength); 
                                break;
                            case 2: 
                                force = I / (edgeLength * edgeLength);
                                break;
                            default:
                                force = B_2.ā(I / edgeLength, curMode) / I;
                        }

                        neighborhood.ā(dx * force, dy * force, dz * force);
                    }
                }
            }
            
            return neighborhood;
        }
    }
    
    /**
     * Holds the group strategies and the treeSet and rootNodes they share. ComponentCohesion fills
     * both fields, BoundsAdjust and NeighborPull read them and return early while treeSet is null,
     * and the r from Ă() releases treeSet. parentStrategy is the nested Strategies.EdgeForce, not
     * CA.EdgeForce, because the nested name shadows the outer one inside this class.
     */
    final static class Strategies {
        private r boundsStrategy;
        private r ringStrategy;
        private Z neighborStrategy;
        private EdgeForce parentStrategy;
        private y.G.S.N treeSet;
        private y.A.W rootNodes;
        
        public Strategies() {
            this.boundsStrategy = new BoundsAdjust();
            this.ringStrategy = new ComponentCohesion();
            this.neighborStrategy = new NeighborPull();
            this.parentStrategy = new EdgeForce();
        }
        
        public r getBoundsStrategy() {
            return boundsStrategy;
        }
        
        public r getRingStrategy() {
            return ringStrategy;
        }
        
        public Z getNeighborStrategy() {
            return neighborStrategy;
        }

        public EdgeForce getParentStrategy() {
            return parentStrategy;
        }
        
        /**
         * Each call builds a new r that, if a treeSet exists, calls its Ă() and drops the
         * reference. After that, NeighborPull and BoundsAdjust stop acting until ComponentCohesion
         * runs again. rootNodes is left untouched.
         */
        public r Ă() {
            return new r() {
                public void ā(IA context, s graph) {
                    if (treeSet != null) {
                        treeSet.Ă();
                        treeSet = null;
                    }
                }
            };
        }
        
        /**
         * Rebuilds treeSet from the graph, then sets a ring weight and a fixed radius on the spec
         * of each qualifying root group.
         */
        final class ComponentCohesion implements r {
            public void ā(IA context, s graph) {
                // Both fields are cleared first, so when y.G.S.N.ă rejects the graph the other
                // strategies see null and do nothing.
                treeSet = null;
                rootNodes = null;

                mA _g = graph.getGraph();

                if (!y.G.S.N.ă(_g)) {
                    return;
                }

                treeSet = new y.G.S.N(_g);
                y.A.V n;

                for (y.A.F nc = _g.Ď(); nc.ă(); nc.Ă()) {
                    n = nc.ĉ();
                    s.A_2 node = graph.Ă(n);
                    if (treeSet.Ă(n)) {
                        node.Ă(true);
                    }

                    if (treeSet.ă(n) != treeSet.ā()) {
                        node.ā(graph.ā(treeSet.ă(n)));
                    }
                }

                rootNodes = treeSet.Ĉ(treeSet.ā());

                double ringNodeWeight, groupWeight;
                double totalSurface;
                y.A.V gn;
                double currentRadius, surfaceRadius, surfaceWeight, looseFactor, orthoRadiusFixed = 0;
                double minX, minY, minZ, maxX, maxY, maxZ;

                // avgNodeRadius is the mean of context.Ă() and context.ā(); it serves as the base
                // radius for every group in the loop below.
                double avgNodeRadius = 0.5 * context.Ă() + 0.5*context.ā();
                y.A.P elements;

                // top-level groups, visited from the last one
                for (y.A.P rc = rootNodes.getLast(); rc != null; rc = rc.getPrev()) {
                    gn = (y.A.V) rc.getInfo();

                    // Roots failing treeSet.Ă, or whose layout node has Đ() set, get no weight or
                    // radius.
                    if (!treeSet.Ă(gn)) {
                        continue;
                    } else if (graph.ā(gn).Đ()) {
                        continue;
                    }

                    totalSurface = 0;
                    y.A.W members = treeSet.Ć(gn);

                    minX = minY = minZ = Double.MAX_VALUE;
                    maxX = maxY = maxZ = -Double.MAX_VALUE;
                    // Sums 3·radius² over the members and grows a bounding box around their
                    // spheres. An empty member list leaves the box at ±Double.MAX_VALUE, so the
                    // half-extents become −Infinity and the fixed radius falls back to 50.
                    for (elements = members.getFirst(); elements != null;
                        elements = elements.getNext()) {
                        y.A.V n2 = (y.A.V) elements.getInfo();
                        H node = graph.ā(n2);
                        double nodeWidth = node.getRadius();
                        totalSurface += (nodeWidth * nodeWidth) * 3;
                        double xc = node.Ą();
                        double yc = node.ĉ();
                        double zc = node.ď();
                        double offset = node.getRadius();
                        minX = Math.min(minX, xc - offset);
                        maxX = Math.max(maxX, xc + offset);
                        minY = Math.min(minY, yc - offset);
                        maxY = Math.max(maxY, yc + offset);
                        minZ = Math.min(minZ, zc - offset);
                        maxZ = Math.max(maxZ, zc + offset);
                    }

                    currentRadius = avgNodeRadius;

                    // Example with 3 members of radius 10 and avgNodeRadius 20: totalSurface = 900
                    // and surfaceRadius = sqrt(900/4) + 18 = 33. Then surfaceWeight = 33·sqrt(3) ≈
                    // 57.2, groupWeight ≈ 48.6, and the ring weight is 0.9 × 48.6 ≈ 43.7. The +1
                    // in the divisor keeps it non-zero for an empty group.
                    surfaceRadius = Math.sqrt(totalSurface / (members.size() + 1)) + currentRadius * 0.9;
                    surfaceWeight = Math.sqrt((surfaceRadius * surfaceRadius) * members.size());
                    groupWeight = currentRadius + surfaceWeight * 0.5;

                    looseFactor = 0.9;
                    // The fixed radius is half the largest box extent, but at least 50: members
                    // spanning 120 along one axis and less along the others give 60.
                    orthoRadiusFixed = Math.max(50, Math.max(Math.max((maxX - minX) / 2, (maxY - minY) / 2), (maxZ - minZ) / 2));

                    ringNodeWeight = looseFactor * groupWeight;
                    s.A_2 spec = graph.Ă(gn);
                    spec.ą(ringNodeWeight);
                    spec.Ą(orthoRadiusFixed);
                }
            }
        }
        
        /**
         * Moves each qualifying root group's radius part of the way towards the half-extent of its
         * members' box. It uses the treeSet and rootNodes left by ComponentCohesion.
         */
        final class BoundsAdjust implements r {
            public void ā(IA context, s graph) {
                y.G.S.N treeSet = Strategies.this.treeSet;
                
                // Returns when ComponentCohesion built no tree or the release strategy already
                // dropped it; rootNodes is read only after this check.
                if (treeSet == null) {
                    return;
                }
                
                y.A.V n;
                y.A.P elements;
                double groupRadiusFixed;
                double minX, minY, minZ, maxX, maxY, maxZ;

                for (y.A.P rc = rootNodes.getLast(); rc != null; rc = rc.getPrev()) {
                    n = (y.A.V) rc.getInfo();

                    if (!treeSet.Ă(n)) {
                        continue;
                    } else if (graph.ā(n).Đ()) {
                        continue;
                    }

                    minX = minY = minZ = Double.MAX_VALUE;
                    maxX = maxY = maxZ = -Double.MAX_VALUE;

                    y.A.W _nc = treeSet.Ć(n);
                    for (elements = _nc.getFirst(); elements != null; elements = elements.getNext()) {
                        y.A.V n2 = (y.A.V) elements.getInfo();
                        H node = graph.ā(n2);
                        double xc = node.Ą();
                        double yc = node.ĉ();
                        double zc = node.ď();
                        double offset = node.getRadius();
                        minX = Math.min(minX, xc - offset);
                        maxX = Math.max(maxX, xc + offset);
                        minY = Math.min(minY, yc - offset);
                        maxY = Math.max(maxY, yc + offset);
                        minZ = Math.min(minZ, zc - offset);
                        maxZ = Math.max(maxZ, zc + offset);
                    }

                    double currentRadius;
                    s.A_2 spec = graph.Ă(n);
                    // Same box rule as ComponentCohesion, including the floor of 50. Example: box
                    // half-extent 100 and a spec radius of 50 give 0.6 × 100 + 0.4 × 50 = 80.
                    groupRadiusFixed = Math.max(50.0, Math.max(Math.max((maxX - minX) / 2.0, (maxY - minY) / 2.0), (maxZ - minZ) / 2.0));

                    currentRadius = 0.6*groupRadiusFixed + 0.4*spec.getRadius();

                    spec.Ą(currentRadius);
                }
            }
        }
        
        /**
         * Pulls a tree node towards each node of treeSet.Ć(n), scaled by the node's own radius.
         * power defaults to 1.
         */
        final class NeighborPull implements Z {
            private int power;
            
            NeighborPull() {
                this.power = 1;
            }
            
            public int getPower() {
                return power;
            }

            public void setPower(final int neighborForcePower) {
                this.power = neighborForcePower;
            }
            
            public y.G.I.A.G ā(H node, IA context, __ neighborhood) {
                y.A.V n = node.getNode();

                // Only nodes for which treeSet.Ă holds are pulled. Every other node, and every
                // node while treeSet is null, gets the vector back unchanged.
                if (treeSet != null && treeSet.Ă(n)) {
                    y.G.I.A.G npos = node.đ();

                    K graph = context.Ć();
                    y.G.I.A.G pos2;
                    double I, dx, dy, dz;
                    
                    // The node radius acts as a target length, so the pull length is I/radius for
                    // power 1 and (I/radius)^2 for power 2, and larger nodes are pulled less.
                    // Example: radius 40, member at distance 120 and power 1 give force 1/40 and a
                    // pull of 3. A zero radius is raised to 0.001, and members closer than 0.001
                    // are skipped.
                    double curForce = node.getRadius();
                    
                    for (y.A.P nc = treeSet.Ć(n).getFirst(); nc != null; nc = nc.getNext()) {

                        pos2 = graph.ā((y.A.V) nc.getInfo()).đ();
                        dx = pos2.ā() - npos.ā();
                        dy = pos2.Ą() - npos.Ą();
                        dz = pos2.ă() - npos.ă();

                        I = Math.sqrt(dx * dx + dy * dy + dz * dz);

                        if (I < 0.001d) {
                            continue;
                        }

                        if (curForce == 0) {
                            curForce = 0.001d;
                        }
                        
                        double force;
                        
                        switch (power) {
                            case 1: 
                                force =  1 / (curForce); 
                                break;
                            case 2: 
                                force = I / (curForce * curForce);
                                break;
                            default:
                                force = B_2.ā(I / curForce, power) / I;
                        }

                        neighborhood.ā(dx * force, dy * force, dz * force);
                    }
                }
                return neighborhood;
            }
        }
        
        /**
         * Pulls a node towards its parent once it is more than half the parent's preferred radius
         * away. power defaults to 1.
         */
        final static class EdgeForce implements Z {
            private int power;
            
            EdgeForce() {
                this.power = 1;
            }
            
            public int getPower() {
                return power;
            }

            public void setPower(int power) {
                this.power = power;
            }
            
            public y.G.I.A.G ā(H node, IA context, __ neighborhood) {
                H parent = node.getParent();
                // Top-level nodes, and nodes whose parent has Đ() set, feel nothing.
                if (parent == null || parent.Đ()) {
                    return neighborhood;
                }
                
                y.G.I.A.G curLoc = node.đ();
                y.G.I.A.G parentLoc = parent.đ();

                double dx, dy, dz, I, D;

                dx = parentLoc.ā() - curLoc.ā();
                dy = parentLoc.Ą() - curLoc.Ą();
                dz = parentLoc.ă() - curLoc.ă();
                I = Math.sqrt(dx * dx + dy * dy + dz * dz);

                // D is the overshoot beyond half the preferred radius, and inside that distance
                // the node is left alone. pCur is that half radius, with 0.001 as a floor so the
                // divisions stay finite.
                D = I - 0.5 * parent.getPreferredRadius();
                if (D < 0.001) {
                    return neighborhood;
                }

                double pCur = 0.5 * parent.getPreferredRadius();
                if (pCur == 0) {
                    pCur = 0.001;
                }

                double force;
                
                // The pull length is D/pCur for power 1 and (D/pCur)^2 for power 2. Example:
                // preferred radius 100, distance 150 and power 1 give D = 100, pCur = 50 and a
                // pull of 2.
                switch (power) {
                    case 1:
                        force = D / (pCur * I);
                        break;
                    case 2:
                        force = D * D / (pCur * pCur * I);
                        break;
                    default:
                        force = B_2.ā(D / pCur, power) / I;
                }
                
                // A parent grown beyond its preferred radius pulls harder, by the square root of
                // the ratio: radius 400 against a preferred 100 doubles the force. The result is
                // added with Ă, not ā as the other forces here do.
                if (parent.getRadius() > parent.getPreferredRadius()) {
                    force *= Math.sqrt(parent.getRadius() / parent.getPreferredRadius());
                }
                
                neighborhood.Ă(dx * force, dy * force, dz * force);

                return neighborhood;
            }
        }
    }
    
    /**
     * Owns the grid for one layout run: blocks from y.G.B.A_2, one band per block boundary, and a
     * NodeBands entry per node. graph is non-null only from a successful BandLayout.Ą until
     * BandLayout.ă, which also nulls the band and block arrays.
     */
    final static class Model {
        private y.G.B.A_2 graph;
        
        private final ColumnForce columnForce;
        private final RowForce rowForce;
        private final BandForce bandForce;
        private RowBand[] rows;
        private ColumnBand[] columns;
        private y.G.B.B_2[] colBlocks;
        private y.G.B.D_2[] rowBlocks;
        private HashMap nodeBands;
        private final BandLayout layout;
        private final BandRouter router;
        /**
         * margin is the largest radius among nodes whose region fails rq.Ă(), and it is reset to 0
         * in BandLayout.ā. It widens every block through columnWidth and rowHeight.
         */
        private double margin;

        public Model() {
            this.router = new BandRouter();
            this.columnForce = new ColumnForce();
            this.rowForce = new RowForce();
            this.layout = new BandLayout();
            this.bandForce = new BandForce();
        }
        
        public r Ą() {
            return this.router;
        }

        public r Ć() {
            return this.layout;
        }

        public b ă() {
            return this.layout;
        }

        public Z ā() {
            return this.rowForce;
        }

        public BandForce getBandForce() {
            return this.bandForce;
        }

        public ColumnForce getColumnForce() {
            return this.columnForce;
        }

        /**
         * Indices outside the array give null, so band 0 has no block before it and the last band
         * has none after it; band i sits between block i−1 and block i.
         */
        private y.G.B.B_2 colBlock(int i) {
            if (i < 0 || i >= this.colBlocks.length) {
                return null;
            } else {
                return this.colBlocks[i];
            }
        }    

        private y.G.B.D_2 rowBlock(int i) {
            if (i < 0 || i >= this.rowBlocks.length) {
                return null;
            } else {
                return this.rowBlocks[i];
            }
        }    
        
        /**
         * horizontal = true asks for a row height and false for a column width, matching the
         * assignRows flag in BandRouter.
         */
        private double bandSize(int i, boolean horizontal) {
            if (horizontal) {
                return rowHeight(i);
            } else {
                return columnWidth(i);
            }
        }   

        /**
         * A block is at least its minimum width and at least its two insets plus twice the margin.
         * Example: minimum 80, insets 10 and 10 and margin 40 give max(80, 100) = 100. A missing
         * block counts as 0.
         */
        private double columnWidth(int col) {
            y.G.B.B_2 cb = colBlock(col);

            if (cb == null) {
                return 0;
            } else {
                return Math.max(cb.getMinimumWidth(), cb.getLeftInset() + cb.getRightInset() + 2 * margin);
            }
        }    

        private double rowHeight(int row) {
            y.G.B.D_2 rb = rowBlock(row);

            if (rb == null) {
                return 0;
            } else {
                return Math.max(rb.getMinimumHeight(), rb.getTopInset() + rb.getBottomInset() + 2 * margin);
            }
        }    
 
        /**
         * Returns null for a node with no entry. nodeBands must already exist, so this works only
         * after BandLayout.ā.
         */
        NodeBands bandsOf(H n) {
            return (NodeBands)nodeBands.get(n);
        }
        
        /**
         * Valid means every band lies within its [lower, upper] range and each band is at least
         * max(both insets of the block between, that block's minimum width) past the previous one.
         * Example: bands at 0 and 70 around a block of minimum width 80 fail. The margin used by
         * columnWidth plays no part here, and columns must already be built.
         */
        private boolean columnsValid() {
            Band i1 = columns[0];

            if (!i1.ć()) {
                return false;
            }

            double min;

            for (int i = 1; i < this.columns.length; i++) {
                ColumnBand i2 = this.columns[i];

                min = Math.max(i2.Ĉ() + i1.Ć(), colBlocks[i-1].getMinimumWidth());

                if (!i2.ć() || i2.ĉ() < i1.ĉ() + min) {
                    return false;
                }
                i1 = i2;
            }

            return true;
        }
        
        /**
         * Same test on the rows, using minimum heights and the top and bottom insets.
         */
        private boolean rowsValid() {
            RowBand j1 = rows[0];

            if (!j1.ć()) {
                return false;
            }

            double max;

            for (int j = 1; j < this.rows.length; j++) {
                RowBand j2 = rows[j];

                max = Math.max(j2.Ĉ() + j1.Ć(), rowBlocks[j-1].getMinimumHeight());

                if (!j2.ć() || j2.ĉ() < j1.ĉ() + max) {
                    return false;
                }
                
                j1 = j2;
            }

            return true;
        }
        
        /**
         * A column boundary whose position is read from and written to its anchor spec through Ą
         * and ă. Ĉ is the right inset of the block before it, and Ć is the left inset of the block
         * after it.
         */
        static final class ColumnBand extends Band {
            final y.G.B.B_2 leftBlock;
            final y.G.B.B_2 rightBlock;
            
            private ColumnBand(s.A_2 anchor, int index, y.G.B.B_2 leftBlock, y.G.B.B_2 rightBlock) {
                super(anchor, index);
                
                this.rightBlock = rightBlock;
                this.leftBlock = leftBlock;
            }

            public double ĉ() {
                return getAnchor().Ą();
            }

            public void ā(double pos) {
                getAnchor().ă(pos);
            }

            public double Ĉ() {
                return leftBlock == null? 0 : leftBlock.getRightInset();
            }

            public double Ć() {
                return rightBlock == null? 0 : rightBlock.getLeftInset();
            }

            /**
             * Only nodes with inertia 1.0 bound the band. One lying before it raises lower to its
             * n.ć() plus the inset before the band; one lying after it lowers upper to its n.ă()
             * minus the inset after. Every registered node joins inbound or outbound, which
             * BandForce and BandRouter later walk.
             */
            public void ā(H n) {
                if (isGroupNode(n)) {
                    lower = Math.max(lower, n.ć() + this.Ĉ());
                } 
                inbound.add(n);
            }

            public void Ă(H n) {
                if (isGroupNode(n)) {
                    upper = Math.min(upper, n.ă() - this.Ć());
                }
                outbound.add(n);
            }
        }
        
        /**
         * Row counterpart of ColumnBand: its position goes through anchor.ĉ and anchor.ā, its
         * insets come from the bottom of the block above and the top of the block below, and its
         * bounds come from n.Ď() and n.Ć() of inertia-1.0 nodes.
         */
        final static class RowBand extends Band {
            private final y.G.B.D_2 topBlock;
            private final y.G.B.D_2 bottomBlock;
            
            private RowBand(s.A_2 anchor, int index, y.G.B.D_2 topBlock, y.G.B.D_2 bottomBlock) {
                super(anchor, index);
                
                this.topBlock = topBlock;
                this.bottomBlock = bottomBlock;
            }

            public double ĉ() {
                return anchor.ĉ();
            }

            public void ā(double pos) {
                anchor.ā(pos);
            }

            public double Ĉ() {
                return topBlock == null? 0 : topBlock.getBottomInset();
            }

            public double Ć() {
                return bottomBlock == null? 0 : bottomBlock.getTopInset();
            }

            public void ā(H n) {
                if (isGroupNode(n)) {
                    lower = Math.max(lower, n.Ď() + this.Ĉ());
                }
                inbound.add(n);
            }

            public void Ă(H n) {
                if (isGroupNode(n)) {
                    upper = Math.min(upper, n.Ć() - this.Ć());
                }
                outbound.add(n);
            }
        }
        
        /**
         * Shared state of a column or row boundary: the anchor carrying its position, the nodes on
         * either side, and the [lower, upper] range that inertia-1.0 nodes impose. Bounds start at
         * ±Double.MAX_VALUE, so a band with no such node registered is unconstrained and ć() is
         * true for any finite position.
         */
        static abstract class Band {
            protected final s.A_2 anchor;
            protected final y.A.b inbound;
            protected final y.A.b outbound;
            protected int index;
            protected double lower;
            protected double upper;
            
            Band(s.A_2 anchor, int index) {
                this.anchor = anchor;
                this.index = index;

                this.lower = -Double.MAX_VALUE;
                this.inbound = new y.A.b();
                this.upper = Double.MAX_VALUE;
                this.outbound = new y.A.b();
            }
            
            /**
             * This band's index position.
             */
            public int getIndex() {
                return index;
            }
            
            /**
             * Retrieves the current position of this band.
             */
            public abstract double ĉ();
            
            /**
             * Sets the position of this band.
             */
            public abstract void ā(double offset);
            
            /**
             * Returns whether the current position lies within [lower, upper].
             */ 
            public boolean ć() {
                double offset = ĉ();
                return offset >= lower && offset <= upper;
            }
            
            /**
             * Retrieves the anchor node of this band.
             */
            public s.A_2 getAnchor() {
                return anchor;
            }
            
            /**
             * Retrieves the current position of this band clamped to [lower, upper].
             */
            public double ă() {
                double offset = ĉ();
                // Example: lower 10, upper 50 and a position of 70 give 50.
                if (offset < lower) {
                    return lower;
                } else if (offset > upper) {
                    return upper;
                } else {
                    return offset;
                }
            }
            
            /**
             * The distance hint of the block before this band.
             */
            public abstract double Ĉ();
            
            /**
             * The distance hint of the block after this band.
             */
            public abstract double Ć();
            
            /**
             * Retrieves the nodes that lie before this band.
             */
            public y.A.b getInbound() {
                return inbound;
            }
            
            /**
             * Retrieves the nodes that lie after this band.
             */
            public y.A.b getOutbound() {
                return outbound;
            }
            
            /**
             * Registers a node that lies before this band; group nodes raise
             * the lower bound of this band.
             */
            public abstract void ā(H n);
            
            /**
             * Registers a node that lies after this band; group nodes lower
             * the upper bound of this band.
             */
            public abstract void Ă(H n);
        }
        
        /**
         * Records which bands enclose a node. Kind ĉ is a column anchor and kind Ć a row anchor,
         * each pointing at its own band twice. Kind ć is an ordinary node, which gets all four
         * bands and registers itself on them.
         */
        final class NodeBands {
            public final static byte ĉ = 0;
            public final static byte Ć = 1;
            public final static byte ć = 2;
            
            private ColumnBand leftColumn;
            private ColumnBand rightColumn;
            private RowBand topRow;
            private RowBand bottomRow;
            private final byte kind;
            private final H node;
            
            NodeBands(H n, ColumnBand left, ColumnBand right) {
                this.leftColumn = left;
                this.rightColumn = right;
                this.node = n;
                this.topRow = this.bottomRow = null;
                this.kind = ĉ;
            }
            
            NodeBands(H n, RowBand top, RowBand bottom) {
                this.topRow = top;
                this.bottomRow = bottom;
                this.node = n;
                this.leftColumn = this.rightColumn = null;
                this.kind = Ć;
            }
            
            NodeBands(H n, y.G.B.E rq) {
                this.node = n;
                this.kind = ć;
                
                // With a region, the node spans from the band before its first cell to the band
                // after its last cell on each axis. Example: cells in columns 1 and 3 and row 2
                // give leftColumn 1, rightColumn 4, topRow 2 and bottomRow 3. rq.ă() must supply
                // at least one entry, since the indices start at the int extremes.
                if (rq != null) {
                    int left, right, top, bottom;
                    left = top = Integer.MAX_VALUE;
                    right = bottom = Integer.MIN_VALUE;
                    
                    for (Iterator it = rq.ă().iterator(); it.hasNext(); ) {
                        y.G.B.E.A_2 ra = (y.G.B.E.A_2)it.next();
                        
                        int col = ra.getColumn().getIndex();
                        left = Math.min(left, col);
                        right = Math.max(right, col);
                        
                        int row = ra.getRow().getIndex();
                        top = Math.min(top, row);
                        bottom = Math.max(bottom, row);
                    }

                    this.leftColumn = columns[left];
                    this.rightColumn = columns[right + 1];
                    this.topRow = rows[top];
                    this.bottomRow = rows[bottom + 1];
                    
                    // A region that fails rq.Ă() widens the shared margin to this node's radius,
                    // which enlarges every block through columnWidth and rowHeight.
                    if (!rq.Ă()) {
                        margin = Math.max(margin, n.getRadius());
                    }
                    
                } else {
                    // Without a region the node spans the whole grid, from the first to the last
                    // band of each axis.
                    this.leftColumn = columns[0];
                    this.rightColumn = columns[columns.length - 1];
                    this.topRow = rows[0];
                    this.bottomRow = rows[rows.length - 1];
                }
                
                // The node lies after its left and top bands and before its right and bottom
                // bands; BandForce and the router read this back from outbound and inbound.
                this.leftColumn.Ă(n);
                this.rightColumn.ā(n);
                this.topRow.Ă(n);
                this.bottomRow.ā(n);
            }
            
            public boolean Ą() {
                return this.kind == ĉ;
            }
            
            public boolean ă() {
                return this.kind == Ć;
            }
            
            public H getNode() {
                return this.node;
            }

            public RowBand getBottomRow() {
                return this.bottomRow;
            }
            
            public ColumnBand getLeftColumn() {
                return this.leftColumn;
            }

            public ColumnBand getRightColumn() {
                return this.rightColumn;
            }

            public RowBand getTopRow() {
                return this.topRow;
            }
        }
        
        /**
         * Keeps ordinary nodes between their bands, and border anchors between the nodes
         * registered on them. power defaults to 3, and BAND_GAP adds nothing to the insets used as
         * gaps.
         */
        final class BandForce implements Z {
            private static final double BAND_GAP = 0d;
            private int power;
            
            BandForce() {
                this.power = 3;
            }
            
            public int getPower() {
                return power;
            }

            public void setPower(final int power) {
                this.power = power;
            }

            /**
             * Force on coordinate p against a boundary at q: bottomright = false means p belongs
             * after q, true means before q. On the wrong side, p == q included, the result is
             * B_2.ā(|p−q| + _d + gap, power), signed to push p back across. Otherwise p is pushed
             * away from q with strength gap/D for power 1, D being |p−q| − _d floored at 0.001.
             * Example: p = 100, q = 60, _d = 10, gap = 5 and power 1 give 40 × 5/(30 × 40) = 1/6.
             */
            private double force(double p, double q, double _d, double gap, boolean bottomright) {
                double r = (p - q);
                boolean neg = bottomright ? (r >= 0 ) : (r <= 0);
                r = Math.abs(r);
                
                if (neg) {
                    double force = B_2.ā(r + _d + gap, power);
                    return bottomright ? -force : force;
                } else {
                    double D = Math.max(r - _d, 0.001d);
                    double fac;
                    switch (power) {
                        case 1: 
                            fac = gap / (D * r); 
                            break;
                        case 2: 
                            fac = (gap * gap) / (D * D * r);
                            break;
                        default: 
                            fac = B_2.ā(gap / D, power) / r;
                    }
                    
                    return (p - q) * fac;
                }
            }

            public y.G.I.A.G ā(H node, IA context, __ neighborhood) {
                // Nothing happens without a grid this run, and isGroup() nodes are exempt.
                if (graph == null || node.isGroup()) {
                    return neighborhood;
                }
                
                double x = node.Ą();
                double y = node.ĉ();
                double fx, fy;
                
                // A row anchor is pushed by the nodes before it (inbound) and after it (outbound),
                // using the row's own insets as gaps. The sum, named fx here, goes into the second
                // component only. Column anchors do the same with Ą() and feed the first
                // component.
                if (node.isRowBorder()) {
                    RowBand row = bandsOf(node).getTopRow();
                    fx = 0;
                    double top, bottom;
                    
                    top = row.Ĉ() + BAND_GAP;
                    for (y.A.I itrs = row.getInbound().Ɔ(); itrs.ă(); itrs.Ă()) {
                        H n = (H)itrs.Ą();
                        fx += force(y, n.ĉ(), n.getRadius(), top, false);
                    }
                    bottom = row.Ć() + BAND_GAP;
                    
                    for (y.A.I itrs = row.getOutbound().Ɔ(); itrs.ă(); itrs.Ă()) {
                        H n = (H)itrs.Ą();
                        fx += force(y, n.ĉ(), n.getRadius(), bottom, true);
                    }
                    
                    neighborhood.Ă(0, fx, 0);
                    
                } else if (node.isColumnBorder()) {
                    ColumnBand col = bandsOf(node).getLeftColumn();
                    fy = 0;
                    double top, bottom;
                    
                    top = col.Ĉ() + BAND_GAP;
                    for (y.A.I itrs = col.getInbound().Ɔ(); itrs.ă(); itrs.Ă()) {
                        H n = (H)itrs.Ą();
                        fy += force(x, n.Ą(), n.getRadius(), top, false);
                    }
                    
                    bottom = col.Ć() + BAND_GAP;
                    for (y.A.I itrs = col.getOutbound().Ɔ(); itrs.ă(); itrs.Ă()) {
                        H n = (H)itrs.Ą();
                        fy += force(x, n.Ą(), n.getRadius(), bottom, true);
                    }
                    
                    neighborhood.Ă(fy, 0, 0);
                    
                } else {
                    // An ordinary node is kept after its left column and top row, using the inset
                    // of the block after each, and before its right column and bottom row, using
                    // the inset of the block before each. bandsOf(node) must return an entry;
                    // BandLayout.ā makes one for every node not caught by isFolderNode.
                    fx = 0;
                    fx += force(x, bandsOf(node).getLeftColumn().ĉ(), node.getRadius(), bandsOf(node).getLeftColumn().Ć() + BAND_GAP, false);
                    fx += force(x, bandsOf(node).getRightColumn().ĉ(), node.getRadius(), bandsOf(node).getRightColumn().Ĉ() + BAND_GAP, true);
                    
                    fy = 0;
                    fy += force(y, bandsOf(node).getTopRow().ĉ(), node.getRadius(), bandsOf(node).getTopRow().Ć() + BAND_GAP, false);
                    fy += force(y, bandsOf(node).getBottomRow().ĉ(), node.getRadius(), bandsOf(node).getBottomRow().Ĉ() + BAND_GAP, true);
                    
                    neighborhood.Ă(fx, fy, 0);
                }
                
                return neighborhood;
            }
        }
        
        /**
         * Repels each border anchor from the neighbouring bands on its axis, so bands keep at
         * least their block size apart and never less than MIN_GAP. power defaults to 3.
         */
        final class ColumnForce implements Z {
            private static final double MIN_GAP = 30.0D;
            private int power;
            
            ColumnForce() {
                this.power = 3;
            }
            
            public int getPower() {
                return power;
            }

            public void setPower(final int power) {
                this.power = power;
            }

            /**
             * Like BandForce.force without a gap. The wrong side gives B_2.ā(|p−q| + _d, power),
             * pushing back; otherwise p is pushed away with strength _d/len for power 1. Since p
             * == q falls in the first branch, len is never 0 below. Example: p = 100, q = 40, _d =
             * 80 and power 1 give 60 × 80/3600 ≈ 1.33.
             */
            private double force(double p, double q, double _d, boolean bottomright) {
                double r = (p - q);
                boolean neg = bottomright ? (r >= 0 ) : (r <= 0);
                double len = Math.abs(r);
                
                if (neg) {
                    double force = B_2.ā(len + _d, power);
                    return bottomright ? -force : force;
                } else {
                    double fac;
                    switch (power) {
                        case 1: fac = _d / (len*len); break;
                        case 2: fac =  (_d * _d) / (len*len*len); break;
                        default: fac = B_2.ā(_d / len, power) / len;
                    }
                    return (p - q) * fac;
                }
            }
            
            /**
             * The band before uses the width of block col − 1 between them, and the band after
             * uses the width of block col. The first and last bands have only one neighbour.
             * Example: a block of width 20 still keeps its bands 30 apart because of MIN_GAP.
             */
            private double horizontal(H n) {
                int col = bandsOf(n).getLeftColumn().getIndex();
                double dvalue = 0.0D;
                if (col > 0) {
                    dvalue += force(n.Ą(), columns[col - 1].ĉ(), Math.max(MIN_GAP, columnWidth(col - 1)), false);
                }
                
                if (col + 1 < columns.length) {
                    dvalue += force(n.Ą(), columns[col + 1].ĉ(), Math.max(MIN_GAP, columnWidth(col)), true);
                }
                
                return dvalue;
            }
            
            private double vertical(H n) {
                int row = bandsOf(n).getTopRow().getIndex();
                double dvalue = 0.0D;
                if (row > 0) {
                    dvalue += force(n.ĉ(), rows[row - 1].ĉ(), Math.max(MIN_GAP, rowHeight(row - 1)), false);
                }
                
                if (row + 1 < rows.length) {
                    dvalue += force(n.ĉ(), rows[row + 1].ĉ(), Math.max(MIN_GAP, rowHeight(row)), true);
                }
                
                return dvalue;
            }
            
            /**
             * A node flagged as both column and row border moves only along the column axis,
             * because of the early return.
             */
            public y.G.I.A.G ā(H n, IA context, __ curvector) {
                if (n.isColumnBorder()) {
                    curvector.Ă(this.horizontal(n), 0.0D, 0.0D);
                    return curvector;
                }
                
                if (n.isRowBorder()) {
                    curvector.Ă(0.0D, this.vertical(n), 0.0D);
                }
                
                return curvector;
            }
        }
        
        /**
         * Pulls each border anchor towards its neighbouring bands, against ColumnForce's push. The
         * pull scales with distance over the block size, which counts as at least MIN_DISTANCE.
         * power defaults to 2, and model.ā() returns this object.
         */
        final class RowForce implements Z {
            private static final double MIN_DISTANCE = 300D;
            private int power;
            
            RowForce() {
                this.power = 2;
            }
            
            public int getPower() {
                return power;
            }

            public void setPower(int power) {
                this.power = power;
            }
            
            /**
             * Attraction of p towards q, with 0 for points closer than 0.001. The pull is |q−p|/D
             * for power 1 and (|q−p|/D)^2 for power 2. Example: p = 0, q = 600, block size 100 and
             * power 2 give D = 300 and a result of 600 × 600/90000 = 4.
             */
            private double force(double p, double q, double _d) {
                double r = (q - p);
                r = Math.abs(r);
                
                if (r < 0.001) {
                    return 0;
                }
                
                double D = Math.max(MIN_DISTANCE, _d);
                switch (power) {
                    case 1: return (1/D) * (q - p);
                    case 2: return (r/(D*D)) * (q - p);
                    default: return (B_2.ā(r / D, power) / r) * (q - p);
                }
            }
            
            /**
             * Same neighbour choice as ColumnForce.horizontal, but with raw block widths, which
             * force() raises to at least MIN_DISTANCE.
             */
            private double horizontal(H n) {
                int col = bandsOf(n).getLeftColumn().getIndex();
                double dvalue = 0.0D;
                if (col > 0) {
                    dvalue += force(n.Ą(), columns[col - 1].ĉ(), columnWidth(col - 1));
                }
                
                if (col + 1 < columns.length) {
                    dvalue += force(n.Ą(), columns[col + 1].ĉ(), columnWidth(col));
                }
                
                return dvalue;
            }
            
            private double vertical(H n) {
                int row = bandsOf(n).getTopRow().getIndex();
                double dvalue = 0.0D;
                if (row > 0) {
                    dvalue += force(n.ĉ(), rows[row - 1].ĉ(), rowHeight(row - 1));
                }
                
                if (row + 1 < rows.length) {
                    dvalue += force(n.ĉ(), rows[row + 1].ĉ(), rowHeight(row));
                }
                
                return dvalue;
            }
            
            public y.G.I.A.G ā(H n, IA context, __ curvector) {
                if (n.isColumnBorder()) {
                    curvector.Ă(this.horizontal(n), 0.0D, 0.0D);
                    return curvector;
                }
                
                if (n.isRowBorder()) {
                    curvector.Ă(0.0D, this.vertical(n), 0.0D);
                }
                
                return curvector;
            }
        }
        
        /**
         * Sets up and tears down the grid around each run. Ą reads the blocks and adds anchor
         * nodes, ā builds bands and node entries, and ă writes results back to the blocks and
         * clears everything. columnNodes, rowNodes and fixedMap live only between Ą and ă.
         */
        final class BandLayout implements r, b {
            private y.A.V[] columnNodes;
            private y.A.V[] rowNodes;
            private boolean hasFixed;
            private y.A.K fixedMap;
            
            BandLayout() {
            }
            
            public void Ą(mA graph) {
                Model.this.graph = y.G.B.A_2.ā(graph);
                
                // A null from y.G.B.A_2.ā leaves Model.graph null, and every later step of this
                // run then returns early.
                if (Model.this.graph == null) {
                    return;
                }
                
                int numnodes = Model.this.graph.getColumns().size();
                colBlocks = new y.G.B.B_2[numnodes];
                
                // Blocks are stored at their own getIndex(), which must run from 0 to size − 1
                // without gaps or duplicates; otherwise slots stay null or the store throws.
                for (y.A.I itrs = Model.this.graph.getColumns().Ɔ(); itrs.ă(); itrs.Ă()) {
                    y.G.B.B_2 cb = (y.G.B.B_2) itrs.Ą();
                    colBlocks[cb.getIndex()] = cb;
                }
                
                numnodes = Model.this.graph.getRows().size();
                rowBlocks = new y.G.B.D_2[numnodes];
                
                for (y.A.I itrs = Model.this.graph.getRows().Ɔ(); itrs.ă(); itrs.Ă()) {
                    y.G.B.D_2 cb = (y.G.B.D_2)itrs.Ą();
                    rowBlocks[cb.getIndex()] = cb;
                }
                
                // one anchor node per band, bands lie between and around the blocks
                columnNodes = new y.A.V[colBlocks.length + 1];
                
                // graph.ć() supplies one node per band anchor, and ā(IA, s) looks these same nodes
                // up again to build the bands.
                for (int i = 0; i < columnNodes.length; i++) {
                    columnNodes[i] = graph.ć();
                }
                
                rowNodes = new y.A.V[rowBlocks.length + 1];
                
                for (int i = 0; i < rowNodes.length; i++) {
                    rowNodes[i] = graph.ć();
                }
            }
            
            public void ă(mA p_G) {
                if (Model.this.graph == null) {
                    return;
                }
                
                // Writes each column block's position and width from the clamped positions of its
                // two bands. A block narrower than its minimum pushes the next band out to
                // position + minimum width, if that stays below the next band's upper bound, and
                // the next block then starts there. Example: bands at 0 and 60 around a block of
                // minimum 80 move the second band to 80.
                for (int i = 0; i < colBlocks.length; i++) {
                    y.G.B.B_2 cb = colBlocks[i];
                    cb.setComputedPosition(columns[i].ă());
                    
                    double min = columns[i + 1].ă() - columns[i].ă();
                    cb.setComputedWidth(Math.max(0,  min));
                    
                    double width = cb.getMinimumWidth();
                    int cmp = min < width ? -1 : (min == width ? 0 : 1);
                    
                    if (cmp < 0) {
                        double _min = columns[i].ă() + cb.getMinimumWidth(); 
                        if (_min < columns[i + 1].upper) {
                            columns[i + 1].ā(_min);
                            cb.setComputedWidth(Math.max(0, cb.getMinimumWidth()));
                        }
                    }
                }
                
                for (int i = 0; i < rowBlocks.length; i++) {
                    y.G.B.D_2 cb = rowBlocks[i];
                    cb.setComputedPosition(rows[i].ă());
                    
                    double max = rows[i + 1].ă() - rows[i].ă();
                    cb.setComputedHeight(Math.max(0, max));
                    
                    double height = cb.getMinimumHeight();
                    int cmp = max < height ? -1 : (max == height ? 0 : 1);
                    
                    if (cmp < 0) {
                        double _min = rows[i].ă() + cb.getMinimumHeight(); 
                        if (_min < rows[i + 1].upper) {
                            rows[i + 1].ā(_min);
                            cb.setComputedHeight(Math.max(0, cb.getMinimumHeight()));
                        }
                    }
                }
                
                // The band anchors are handed to p_G.ă before ZA.ā computes the rectangle r from
                // p_G.
                for (int i = 0; i < columnNodes.length; i++) {
                    p_G.ă(columnNodes[i]);
                }
                
                for (int i = 0; i < rowNodes.length; i++) {
                    p_G.ă(rowNodes[i]);
                }
                
                double xmin, ymin;
                        
                Rectangle2D r = ZA.ā(p_G, p_G.Ď(), p_G.ą(), true);

                // The outer blocks stretch to cover r plus their outer insets. Example: a first
                // block ending at 200 with minimum width 100, r.getMinX() = 50 and left inset 20
                // starts at min(30, 100) = 30 with width 170. The last block keeps its start and
                // widens to r.getMaxX() plus its right inset, at least its minimum. There must be
                // at least one column and one row block here.
                y.G.B.B_2 cb = colBlocks[0];
                double minmax = cb.getComputedPosition() + cb.getComputedWidth();
                xmin = Math.min(r.getMinX() - cb.getLeftInset(), minmax - cb.getMinimumWidth());
                cb.setComputedPosition(xmin);
                cb.setComputedWidth(Math.max(0, minmax - xmin));
                
                cb = colBlocks[colBlocks.length - 1];
                double maxmin = r.getMaxX() + cb.getRightInset() - cb.getComputedPosition();
                xmin = Math.max(cb.getMinimumWidth(), maxmin);
                cb.setComputedWidth(xmin);
                
                y.G.B.D_2 rb = rowBlocks[0];
                minmax = rb.getComputedPosition() + rb.getComputedHeight();
                ymin = Math.min(r.getMinY() - rb.getTopInset(), minmax - rb.getMinimumHeight());
                rb.setComputedPosition(ymin);
                rb.setComputedHeight(Math.max(0, minmax - ymin));
                
                rb = rowBlocks[rowBlocks.length - 1];
                maxmin = r.getMaxY() + rb.getBottomInset() - rb.getComputedPosition();
                ymin = Math.max(rb.getMinimumHeight(), maxmin);
                rb.setComputedHeight(ymin);
                
                // After c.ā all per-run state is dropped, so a new run needs BandLayout.Ą again
                // before ā(IA, s) finds a grid.
                c.ā(p_G, hasFixed, null, null);
                rowNodes = null;
                columnNodes = null;
                Model.this.graph = null;
                Model.this.columns = null;
                Model.this.rows = null;
                Model.this.colBlocks = null;
                Model.this.rowBlocks = null;
                fixedMap = null;
            }
            
            public void ā(IA context, s graph) {
                if (Model.this.graph != null) {
                    // State is built in dependency order, with the map and band arrays first,
                    // because the NodeBands region constructor indexes columns and rows and
                    // registers nodes on them. Each band gets the blocks on either side through
                    // colBlock(i − 1) and colBlock(i), and its anchor is entered with a band-pair
                    // NodeBands.
                    Model.this.nodeBands = new HashMap();
                    Model.this.columns = new ColumnBand[columnNodes.length];
                    
                    for (int i = 0; i < columnNodes.length; i++) {
                        y.A.V n = columnNodes[i];
                        s.A_2 anchor = graph.Ă(n);
                        anchor.Ĝ();
                        ColumnBand pc = new ColumnBand(anchor, i,  colBlock(i - 1), colBlock(i));
                        Model.this.columns[i] = pc;
                        Model.this.nodeBands.put(anchor, new NodeBands(anchor, pc, pc));
                    }
                    
                    Model.this.rows = new RowBand[rowNodes.length];
                    
                    for (int i = 0; i < rowNodes.length; i++) {
                        y.A.V n = rowNodes[i];
                        s.A_2 anchor = graph.Ă(n);
                        anchor.Ę();
                        RowBand pr = new RowBand(anchor, i, rowBlock(i - 1), rowBlock(i));
                        Model.this.rows[i] = pr;
                        Model.this.nodeBands.put(anchor, new NodeBands(anchor, pr, pr));
                    }
                    
                    // margin restarts at 0, so only this run's region nodes widen the blocks.
                    Model.this.margin = 0;
                    mA _g = graph.getGraph();
                    // gm gives each node its grid region under the key y.G.B.A_2.Ą, and a null
                    // region yields a NodeBands spanning the whole grid. fixedMap records per node
                    // whether it has inertia 1.0, and hasFixed turns true once such a node is
                    // seen; ă passes it to c.ā.
                    y.A.L gm = _g.Ă(y.G.B.A_2.Ą);
                    fixedMap = y.E.g.ă();
                    
                    for (y.A.F rc = _g.Ď(); rc.ă(); rc.Ă()) {
                        y.A.V n = rc.ĉ();
                        s.A_2 anchor = graph.Ă(n);
                        boolean isMapped = isGroupNode(anchor);
                        fixedMap.ā(n, isMapped);
                        hasFixed = hasFixed || isMapped;
                        
                        // Nodes caught by isFolderNode get no region entry.
                        if (!isFolderNode(anchor)) {
                            y.G.B.E rq = (y.G.B.E)gm.Ą(n);
                            Model.this.nodeBands.put(anchor, new NodeBands(anchor, rq));
                        }
                    }
                }
            }
        }
        
        /**
         * Re-spaces bands whose order or bounds are broken, using a constraint network of group
         * nodes and band anchors. It then moves ordinary nodes back inside their cells.
         */
        final class BandRouter implements r {
            /**
             * Tags each network node: type Ă for a group node and Ą for a band anchor. Split
             * helper nodes get no tag.
             */
            class NodeRef {
                public final static byte Ă = 0;
                public final static byte Ą = 1;
                private final s.A_2 anchor;
                private final byte type;
                
                NodeRef(s.A_2 anchor, byte type) {
                    this.anchor = anchor;
                    this.type = type;
                }
                
                public s.A_2 getAnchor() {
                    return anchor;
                }
                
                public boolean Ă() {
                    return type == Ă;
                }
            }
            
            BandRouter() {
            }
                
            /**
             * Lays bands out back to back from offsets: band i is placed at offset, and offset
             * then grows by the size of block i. Example: start 0 with widths 100 and 150 puts the
             * bands at 0, 100 and 250; the last band adds 0 because no block follows it. Each
             * anchor node is also moved in graph through graph.Ą.
             */
            private void placeBands(mA graph, boolean assignRows, double offsets) {
                double offset = offsets;
                Band[] bands = assignRows ? rows : columns;
                for (int i = 0; i < bands.length; i++) {
                    Band b = bands[i];
                    b.ā(offset);
                    if (assignRows) {
                        graph.Ą(b.getAnchor().getNode(), 0.0, offset);
                    } else {
                        graph.Ą(b.getAnchor().getNode(), offset, 0.0);
                    }
                    offset += bandSize(i, assignRows);
                }
            }

            private void assign(mA graph, y.A.b nodes, boolean assignRows) {
                // Without group nodes nothing constrains the bands, so they are packed from 0.
                if (nodes.isEmpty()) {
                    placeBands(graph, assignRows, 0);
                    return;
                }
                
                // network of group nodes (chained by position) and bands (chained by size)
                y.A.E xe = new y.A.E();
                
                y.A.M ew = y.E.g.Ă();
                y.A.K dnodes = y.E.g.ă();
                HashMap acnodes = new HashMap();
                
                // Group nodes are sorted by their coordinate on the axis being assigned, and
                // consecutive ones are chained with their current distance, rounded up, as edge
                // weight in ew. The network thereby records their present order and spacing. The
                // sort changes the caller's list in place.
                nodes.sort(new Comparator() {
                    public int compare(Object o1, Object o2) {
                        H n1 = (H)o1; 
                        H n2 = (H)o2; 
                        return assignRows? y.E.Z.ā(n1.ĉ(), n2.ĉ()) : y.E.Z.ā(n1.Ą(), n2.Ą());
                    }
                });
                
                H lastn = null; 
                y.A.V lastdn = null;
                
                for (y.A.I itrs = nodes.Ɔ(); itrs.ă(); itrs.Ă()) {
                    s.A_2 anchor = (s.A_2)itrs.Ą();
                    final y.A.V dn = xe.ć();
                    dnodes.ā(dn, new NodeRef(anchor, NodeRef.Ă));
                    acnodes.put(anchor, dn);
                    if (lastdn != null) {
                        y.A.J e = xe.ā(lastdn, dn);
                        
                        final int minSpace = (assignRows? 
                            (int)Math.ceil(anchor.ĉ() - lastn.ĉ()) : 
                            (int)Math.ceil(anchor.Ą() - lastn.Ą()));
                        
                        ew.ā(e, minSpace);
                    }
                    
                    lastn = anchor;
                    lastdn = dn;
                }
                
                // Band anchors are chained with the rounded-up size of the block between them, and
                // width sums those sizes. An inertia-1.0 node lying before a band adds an edge
                // group → band weighted by the band's inset before plus the node radius. One lying
                // after it adds band → group with the inset after plus the radius.
                int width = 0;
                y.A.V lastBand = null;
                Band[] bands = assignRows ? rows : columns;
                
                for (int i = 0; i < bands.length; i++) {
                    Band br = bands[i];
                    y.A.V dn = xe.ć();
                    dnodes.ā(dn, new NodeRef(br.getAnchor(), NodeRef.Ą));
                    acnodes.put(br.getAnchor(), dn);
                   
                    if (i > 0) {
                        y.A.J e = xe.ā(lastBand, dn);
                        
                        int minSpace = (int)Math.ceil(bandSize(i - 1, assignRows));
                        ew.ā(e, minSpace);
                        width += minSpace;
                    }
                    
                    for (y.A.I itrs = br.getInbound().Ɔ(); itrs.ă(); itrs.Ă()) {
                        H anchor = (H)itrs.Ą();
                        boolean sticky = isGroupNode(anchor);
                        
                        if (!sticky) {
                            continue;
                        }
                        
                        final y.A.V el = (y.A.V)acnodes.get(anchor);
                        int dst = (int)Math.ceil(br.Ĉ() + anchor.getRadius());
                        ew.ā(xe.ā(el, dn), dst);
                    }
                    
                    for (y.A.I itrs = br.getOutbound().Ɔ(); itrs.ă(); itrs.Ă()) {
                        H anchor = (H)itrs.Ą();
                        boolean sticky = isGroupNode(anchor);
                        
                        if (!sticky) {
                            continue;
                        }
                        
                        final y.A.V er = (y.A.V)acnodes.get(anchor);
                        int dst = (int)Math.ceil(br.Ć() + anchor.getRadius());
                        ew.ā(xe.ā(dn, er), dst);
                    }
            
                    lastBand = dn;
                }
                
                // breakCycles may delete group–band edge sets, telling group nodes apart by
                // NodeRef type Ă.
                breakCycles(xe, new y.E.D_2() {
                    public boolean Ă(Object o) {
                        return ((NodeRef) dnodes.Ą(o)).Ă();
                    }
                });
                
                // When y.F.U.ą accepts the network, group-to-group edges get twice the total band
                // size as ys weight. Every edge touching a band is split through splitEdge and its
                // own weights are zeroed, so the two new edges carry its ew weight and a ys weight
                // of 1.
                if (y.F.U.ą(xe)) {
                    y.A.M ys = y.E.g.Ă();
                    width = (2 * width);

                    y.A.J[] edges = xe.Đ();
                    for (int i = 0; i < edges.length; i++) {
                        y.A.J e = edges[i];
                        final NodeRef sip = (NodeRef) dnodes.Ą(e.source());
                        final NodeRef sit = (NodeRef) dnodes.Ą(e.target());
                        if (sip.Ă() && sit.Ă()) {
                            ys.ā(e, width);
                        } else {
                            splitEdge(xe, e, ew, ys);
                            ew.ā(e, 0);
                            ys.ā(e, 0);
                        }
                    }

                    // dists receives one integer per network node from y.F.O.ā. offset is chosen
                    // so that the last group in sort order keeps its current coordinate. Each band
                    // anchor is then set to its dists value plus offset on the assigned axis;
                    // untagged split nodes and group nodes are not moved.
                    final y.A.K dists = y.E.g.ă();
                    
                    y.F.O.ā(xe, dists, ys, ew);
                    
                    // the last group node keeps its position, the bands follow it
                    NodeRef ref = (NodeRef)dnodes.Ą(lastdn);
                    double refPos = (assignRows? ref.getAnchor().ĉ() : ref.getAnchor().Ą());
                    double offset = refPos - dists.ā(lastdn);
                    
                    for (y.A.F nc = xe.Ď(); nc.ă(); nc.Ă()) {
                        y.A.V el = nc.ĉ();
                        NodeRef er = (NodeRef) dnodes.Ą(el);
                                        
                        if (er == null || er.Ă()) {
                            continue;
                        }

                        int d = dists.ā(el);
                        
                        if (assignRows) {
                            er.getAnchor().ā(d + offset);
                        } else {
                            er.getAnchor().ă(d + offset);
                        }
                    }
                } else {
                    // If y.F.U.ą rejects the network, the bands are packed from a coordinate, Ć()
                    // or ă(), of nodes.Ƌ().
                    H graphNode = (H)nodes.Ƌ();
                    placeBands(graph, assignRows, assignRows? graphNode.Ć() : graphNode.ă());
                }    
            }

            /**
             * Replaces e by two edges into a new node n: source → n carries e's ew weight and ys
             * 0, and target → n carries ew 0 and ys 1. The caller then zeroes e's own weights.
             */
            private void splitEdge(y.A.E graph, y.A.J e, y.A.M ew, y.A.M ys) {
                y.A.V n =  graph.ć();
                y.A.J lf = graph.ā(e.source(), n);
                ew.ā(lf, ew.ā(e));
                ys.ā(lf, 0);
                y.A.J lt = graph.ā(e.target(), n);
                ew.ā(lt, 0);
                ys.ā(lt, 1);
            }

            public void ā(IA context, s spec) {
                if (Model.this.graph == null) {
                    return;
                }
                
                mA graph = 
                    context.Ć().getGraph();
                
                // Columns are checked and re-spaced before rows, both with the same groups list,
                // which assign re-sorts. Nodes are clamped into their cells afterwards, whether or
                // not any band moved.
                y.A.b groups = collectGroups(spec);
                
                if (!columnsValid()) {
                    assign(graph, groups, false);
                }

                if (!rowsValid()) {
                    assign(graph, groups, true);
                }
                
                ă(spec);
            }

            private y.A.b collectGroups(s graph) {
                y.A.b groups = new y.A.b();
                mA graphstruct = graph.getGraph();
                for (y.A.F nc = graphstruct.Ď(); nc.ă(); nc.Ă()) {
                    s.A_2 anchor = graph.Ă(nc.ĉ());
                    if (isGroupNode(anchor)) {
                        groups.add(anchor);
                    }
                }
                
                return groups;
            }
            
            /**
             * Moves each ordinary node back inside its cell, where x1 and x2 are the inner edges
             * of its left and right bands after the insets. A node sticking out on the low side
             * moves to min(centre, x1 + radius), and one sticking out on the high side to
             * max(centre, x2 − radius). Example: x1 = 100, x2 = 300, radius 20 and a node at 110
             * move it to 120. With x2 = 130 the centre 115 wins, so a node wider than its cell
             * ends up centred. Rows work the same way.
             */
            public void ă(s graph) {
                mA graphstruct = graph.getGraph();
                for (y.A.F nc = graphstruct.Ď(); nc.ă(); nc.Ă()) {
                    s.A_2 anchor = graph.Ă(nc.ĉ());
                    
                    if (anchor.isGroup() || isFolderNode(anchor) || isGroupNode(anchor)) {
                        continue;
                    }
                    
                    NodeBands xd = bandsOf(anchor);
                    
                    double x1 = xd.getLeftColumn().ĉ() + xd.getLeftColumn().Ć();
                    double x2 = xd.getRightColumn().ĉ() - xd.getRightColumn().Ĉ();
                    double xc = (x2 + x1)/2.0;
                    
                    if (x1 > anchor.Ą() - anchor.getRadius()) {
                        anchor.ă(Math.min(xc, x1 + anchor.getRadius()));
                    } else if (x2 < anchor.Ą() + anchor.getRadius()) {
                        anchor.ă(Math.max(xc, x2 - anchor.getRadius()));
                    }
                    
                    double y1 = xd.getTopRow().ĉ() + xd.getTopRow().Ć();
                    double y2 = xd.getBottomRow().ĉ() - xd.getBottomRow().Ĉ();
                    double yc = (y2 + y1)/2.0;
                    
                    if (y1 > anchor.ĉ() - anchor.getRadius()) {
                        anchor.ā(Math.min(yc, y1 + anchor.getRadius()));
                    } else if (y2 < anchor.ĉ() + anchor.getRadius()) {
                        anchor.ā(Math.max(yc, y2 - anchor.getRadius()));
                    }
                }
            }
            
            /**
             * Hides edges until the network is acyclic, then restores them and
             * removes those sets that would close a cycle again.
             */
            private void breakCycles(final y.A.E graph, final y.A.L xm) {
                // Nothing is done when y.F.y_2.Ă already accepts the graph.
                if (y.F.y_2.Ă(graph)) {
                    return;
                }

                final y.A.K cl = 
                    y.E.g.ă();
                final y.A.W cn = new y.A.W();
                final y.E.a step = new y.E.a(graph);

                for (;;) {
                    y.A.A_2 cycle =
                        y.F.KA.ā(graph, true);
                    
                    if (cycle.isEmpty()) {
                        break;
                    }

                    // In each cycle, the first edge from a node for which xm holds (a group node
                    // in assign) to one for which it does not is hidden. Every in-edge of that
                    // node coming from a node failing xm is hidden with it. The node goes into cn
                    // and its hidden edges into cl. Only the inner loop stops there, so the cycle
                    // search repeats on the reduced graph.
                    for (y.A.X ec = cycle.ƕ(); ec.ă(); ec.Ă()) {
                        y.A.J e = ec.ċ();
                        y.A.V n = e.source();
                        if (xm.Ă(n) && !xm.Ă(e.target())) {
                            cn.add(n);
                            y.A.A_2 gnodes = new y.A.A_2();
                            cl.ā(n, gnodes);
                            gnodes.add(e);
                            step.ă(e);

                            for (y.A.X ic = n.inEdges(); ic.ă(); ic.Ă()) {
                                y.A.J in = ic.ċ();
                                if (!xm.Ă(in.source())) {
                                    gnodes.add(in);
                                    step.ă(in);
                                }
                            }
                            break;
                        }
                    }
                }

                // Sets are restored one node at a time in the order they were hidden. A set after
                // which y.F.y_2.Ă rejects the graph is deleted with graph.Ĉ, so later sets are
                // tested against the graph without it.
                y.A.F nc = cn.Ƙ();
                while (nc.ă()) {
                    y.A.A_2 gnodes = (y.A.A_2) cl.Ą(nc.ĉ());
                    step.Ă(gnodes);

                    if (!y.F.y_2.Ă(graph)) {
                        for (y.A.X ec = gnodes.ƕ(); ec.ă(); ec.Ă()) {
                            graph.Ĉ(ec.ċ());
                        }
                    }
                    nc.Ă();
                }
            }
        }
    }
    
    /**
     * Group-ness here means inertia exactly 1.0, not isGroup(). These are the nodes that bound
     * bands and make up the router network.
     */
    private static boolean isGroupNode(H n) {
        return n.getInertia() == 1.0;
    }
    
    /**
     * Nodes flagged as row or column border; they are left out of repulsion, cell clamping and
     * region entries.
     */
    private static boolean isFolderNode(H n) {
        return n.isColumnBorder() || n.isRowBorder();
    }
    
    /**
     * True when n1 is a group and appears in n2's parent chain, e.g. when n2's parent p has parent
     * n1. The walk starts at n2's parent, so n2 itself is never compared, and callers test both
     * orders.
     */
    private static boolean isGroupCrossEdge(H n1, H n2) {
        if (!n1.isGroup()) {
            return false;
        }
        
        H gn2;
        
        for (gn2 = n2.getParent(); gn2 != null && gn2 != n1; gn2 = gn2.getParent());
        
        return gn2 != null;
    }
}
