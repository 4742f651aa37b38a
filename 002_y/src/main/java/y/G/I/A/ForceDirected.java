/*
 * Configures a force-directed layout on a controller. Installation registers setup, radius and
 * cleanup stages from one Forces object and wraps its chain and group forces in n, while ă() and
 * Ď() supply an edge-based attraction and an all-pairs repulsion whose exponents the public
 * accessors read and write. Each force takes one node's info H, derives 3D difference vectors from
 * the G values returned by đ() and from radii, and passes them to a result consumer. The Forces
 * object holds the shared grouping state: Setup builds it and writes per-node layout data and
 * group sizes, Radius re-derives group radii, the group force reads it, and cleanup releases it.
 * Radius and the group force add nothing until Setup has built a grouping, and again after cleanup
 * clears it.
 */
package y.G.I.A;

import y.A.F;
import y.A.J;
import y.A.P;
import y.A.V;
import y.A.W;
import y.A.X;
import y.G.S.N;
import y.G.mA;

/**
 * Controller for a force directed layout algorithm. In a force directed layout,
 * nodes are viewed as bodies with forces operating upon each other, emulating a
 * physical system.
 * Here, {@link y.G.I.A.Z Force}s acting upon graph nodes, and
 * influencing their movement during the layout process, are unified into a
 * single, multipurpose configuration interface specially designed to enable
 * easy manipulation of the properties and behaviors of these forces.
 * <br/>
 * By default, an instance of this algorithm uses and configures two fundamental
 * types of forces. One type of force models the attracting forces in a
 * spring-embedder layout, while the other type of force models repulsion forces
 * for overlap avoidance.
 *
 */
public class ForceDirected extends AA {

    /**
     * Installs this algorithm.
     */
    public void ā(z controller) {
        super.ā(controller);
        controller.setHideGroups(false);

        // One Forces instance serves every stage and force registered here, so the grouping built
        // by its setup stage is the same one the radius stage and group force read and the cleanup
        // stage releases.
        Forces forces = new Forces();
        controller.Ă(forces.setupStage());
        controller.Ą(forces.radiusStage());
        controller.ă(forces.cleanupStage());
        double minimumDistance = đ();
        // Both wrappers get the same constant arguments and the minimum distance read once from
        // đ() at install time; a later change to đ() does not reach wrappers already registered.
        controller.Ă(new n(forces.chainForce(), n.Ĵ, 0, 200, minimumDistance));
        controller.Ă(new n(forces.groupForce(), n.Ĵ, 0, 200, minimumDistance));
    }

    /**
     * Supplies a new Attraction with exponent and next exponent 1 and factor 1.
     */
    Z ă() {
        return new Attraction();
    }

    /**
     * Supplies a new Repulsion with exponent 2.
     */
    Z Ď(){
        return new Repulsion();
    }


    /**
     * Sets the exponent that defines the behavior of the repulsion forces
     * in this controller.
     *
     * @param exponent the new exponent.
     * @see #ć()
     */
    public void Ă(int exponent) {
        ((Repulsion) Ą.getForce()).setExponent(exponent);
    }

    /**
     * Sets the exponent that defines the behavior of the attracting forces
     * in this controller.
     *
     * @param exponent the new exponent.
     * @see #Ą()
     */
    public void ā(int exponent) {
        ((Attraction) ą.getForce()).setExponent(exponent);
    }

    /**
     * Returns the exponent that defines the behavior of the repulsion forces
     * in this controller.
     *
     * @return the exponent.
     * @see #Ă(int)
     */
    public int ć() {
        // The cast requires the force held by Ą to be a Repulsion; any other type makes this
        // getter and its setter throw ClassCastException. The attraction accessors have the same
        // requirement for the force held by ą.
        return ((Repulsion) Ą.getForce()).getExponent();
    }

    /**
     * Returns the exponent that defines the behavior of the attracting forces
     * in this controller.
     *
     * @return the exponent.
     * @see #ā(int)
     */
    public int Ą() {
        return ((Attraction) ą.getForce()).getExponent();
    }


    /**
     * For each incident edge, adds a vector from the node toward the opposite endpoint, scaled by
     * the edge's preferred length. exponent applies when both ends have the same parent;
     * nextExponent and factor apply when the parents differ.
     */
    static final class Attraction implements Z {
        private int exponent, nextExponent;
        /**
         * Multiplies the preferred length only for edges whose ends have different parents; for
         * exponents 1 and 2 a factor above 1 weakens those pulls.
         */
        private double factor;

        Attraction() {
            exponent = nextExponent = 1;
            factor = 1.0;
        }

        public int getExponent() {
            return exponent;
        }

        public void setExponent(int exponent) {
            this.exponent = exponent;
        }

        public int getNextExponent() {
            return nextExponent;
        }

        public void setNextExponent(int exponent) {
            nextExponent = exponent;
        }

        public double getFactor() {
            return factor;
        }

        public void setFactor(double factor) {
            this.factor = factor;
        }

        public G ā(H node, IA context, __ resultConsumer) {
            V v = node.getNode();
            G location = node.đ();
            H sibling = node.getParent();

            // Ć() runs once before the edge loop; the other forces here do not call it.
            resultConsumer.Ć();
            edges:
            for (X inEdges = v.edges(); inEdges.ă(); inEdges.Ă()) {
                J e = inEdges.ċ();
                V u = e.opposite(v);
                // Self-loops are skipped, since their opposite end is the node itself and gives a
                // zero vector.
                if (u != v) {
                    K ncc = context.Ć();
                    H l_a = ncc.ā(u);

                    double lambda = ncc.ā(e).getPreferredLength();
                    int exponent = this.exponent;
                    H l_sibling = l_a.getParent();
                    // Only when the parents differ is nesting checked. If either end is a group,
                    // the edge is dropped when node is an ancestor of the other end (first loop)
                    // or the other end is an ancestor of node (second loop, starting at node's
                    // parent).
                    if (sibling != l_sibling) {
                        lambda *= factor;
                        exponent = nextExponent;
                        // nodes nested in one another do not attract each other
                        if (node.isGroup() || l_a.isGroup()) {
                            for (H temp = l_a.getParent(); temp != null; temp = temp.getParent()) {
                                if (temp == node) {
                                    continue edges;
                                }
                            }
                            for (H temp = sibling; temp != null; temp = temp.getParent()) {
                                if (temp == l_a) {
                                    continue edges;
                                }
                            }
                        }
                    }

                    G otherLocation = l_a.đ();
                    double dX = otherLocation.ā() - location.ā();
                    double dY = otherLocation.Ą() - location.Ą();
                    double dZ = otherLocation.ă() - location.ă();
                    double length = Math.sqrt(dX * dX + dY * dY + dZ * dZ);
                    // Ends closer than 0.001 contribute nothing, which keeps the division by
                    // length in the default branch finite.
                    if (length < 0.001d) {
                        continue;
                    }
                    // A zero preferred length is raised to 0.001 so the divisions below stay
                    // finite.
                    if (lambda == 0) {
                        lambda = 0.001d;
                    }

                    double scale;
                    // Exponent 1 gives a vector of magnitude length/lambda: lambda 50 and an
                    // offset (30, 40, 0) give scale 0.02 and the vector (0.6, 0.8, 0). Exponent 2
                    // gives (length/lambda)²: offset (60, 80, 0) gives scale 100/2500 = 0.04 and
                    // magnitude 4. Other exponents take B_2.ā of the ratio, divided by length so
                    // the vector's magnitude equals that value.
                    switch (exponent) {
                        case 1:
                            scale = 1d / lambda;
                            break;
                        case 2:
                            scale = length / (lambda * lambda);
                            break;
                        default:
                            double ratio = length / lambda;
                            scale = B_2.ā(ratio, exponent) / length;
                    }


                    // The offset runs from node to the other end, so each edge pulls the node
                    // along it.
                    resultConsumer.ā(dX * scale, dY * scale, dZ * scale);
                }
            }
            return resultConsumer;
        }
    }


    /**
     * Pushes the node away from every other node, based on the gap between their radii and a
     * single lambda taken from the context.
     */
    static final class Repulsion implements Z {
        private int exponent;

        Repulsion() {
            exponent = 2;
        }

        public int getExponent() {
            return exponent;
        }

        public void setExponent(int exponent) {
            this.exponent = exponent;
        }

        public G ā(H node, IA context, __ resultConsumer) {
            V v = node.getNode();
            G location = node.đ();

            K ncc = context.Ć();
            double radius = node.getRadius();
            H l_a, temp;

            // Every node of the graph is visited, so one call costs time linear in the node count.
            nodes:
            for (F it = ncc.getGraph().Ď(); it.ă(); it.Ă()) {
                V u = it.ĉ();
                if (u != v) {
                    l_a = ncc.ā(u);
                    // Nodes whose info reports Đ() exert no push on this node.
                    if (l_a.Đ()) {
                        continue;
                    }

                    // nodes nested in one another do not repel each other
                    if (node.isGroup()) {
                        for (temp = l_a.getParent(); temp != null; temp = temp.getParent()) {
                            if (temp == node) {
                                continue nodes;
                            }
                        }
                    }

                    // Mirrors the check above: when the other node is a group, it does not repel
                    // node if it is one of node's ancestors.
                    if (l_a.isGroup()) {
                        for (temp = node.getParent(); temp != null; temp = temp.getParent()) {
                            if (temp == l_a) {
                                continue nodes;
                            }
                        }
                    }


                    G otherLocation = l_a.đ();
                    // The offset runs from the other node to node, the opposite of Attraction, so
                    // the vector pushes node away.
                    double dX = location.ā() - otherLocation.ā();
                    double dY = location.Ą() - otherLocation.Ą();
                    double dZ = location.ă() - otherLocation.ă();
                    double length = Math.sqrt(dX * dX + dY * dY + dZ * dZ);

                    // Only exact coincidence is skipped, because there is no direction to push
                    // along.
                    if (length == 0d) {
                        continue;
                    }

                    // distance between the node borders, at least 0.001
                    double distance = Math.max(length - (radius + l_a.getRadius()), 0.001d);
                    // lambda comes from the context rather than from an edge, so one value applies
                    // to every pair.
                    double lambda = context.ā();
                    double scale;
                    // Magnitude is lambda/distance for exponent 1 and (lambda/distance)² for
                    // exponent 2. With lambda 40, node at the origin with radius 10 and the other
                    // at (50, 0, 0) with radius 20: length 50, distance 20, scale 1600/(400·50) =
                    // 0.08, vector (-4, 0, 0).
                    switch (exponent) {
                        case 1:
                            scale = lambda / (distance * length);
                            break;
                        case 2:
                            scale = (lambda * lambda) / (distance * distance * length);
                            break;
                        default:
                            double ratio = lambda / distance;
                            scale = B_2.ā(ratio, exponent) / length;
                    }

                    resultConsumer.ā(dX * scale, dY * scale, dZ * scale);
                }
            }
            return resultConsumer;
        }
    }

    /**
     * Forces and layout stages for grouped graphs.
     * The {@link Setup} and {@link Radius} stage implementations determine for each group node the size
     * values of its group.
     */
    static final class Forces {

        /**
         * Set by Setup and read by Radius and Group. It is null when the graph fails N.ă or after
         * cleanup; then Radius and Group add nothing.
         */
        N grouping;
        /**
         * The grouping.Ĉ list for grouping.ā(), walked last to first by Setup and Radius. Setup
         * assigns it together with grouping, so Radius only reads it once both are set.
         */
        W rootGroup;
        r radius, setup;
        Z group, chain;

        public Forces() {
            radius = new Radius();
            setup = new Setup();
            group = new Group();
            chain = new Chain();
        }

        public r radiusStage() {
            return radius;
        }

        public r setupStage() {
            return setup;
        }

        public Z chainForce() {
            return chain;
        }

        public Z groupForce() {
            return group;
        }

        /**
         * Each call returns a new stage object, but all of them share this instance's grouping.
         * The stage calls grouping.Ă() and clears the field, so Radius and Group stay idle until
         * Setup builds a new grouping.
         */
        public r cleanupStage() {
            return new r() {
                public void ā(IA context, s result) {
                    if (grouping != null) {
                        grouping.Ă();
                        grouping = null;
                    }
                }
            };
        }

        /**
         * Sets up the grouping, then computes the extent a group node consumes with all its children
         * and writes the appropriate size values to the node layout data structure.
         */
        final class Setup implements r {

            public Setup() {
            }

            public void ā(IA context, s result) {
                // Both fields are cleared first, so a graph that fails the N.ă check keeps no
                // grouping from an earlier run.
                grouping = null; rootGroup = null;
                mA graph = result.getGraph();
                if (!N.ă(graph)) {
                    return;
                }

                N grouping = new N(graph);
                Forces.this.grouping = grouping;

                for (F it = graph.Ď(); it.ă(); it.Ă()) {
                    V current = it.ĉ();
                    s.A_2 layout = result.Ă(current);
                    if (grouping.Ă(current)) {
                        layout.Ă(true);
                    }

                    // Nodes whose grouping.ă value is grouping.ā() are left without a layout.ā
                    // link; grouping.ā() is also the node whose Ĉ list is walked below.
                    if (grouping.ă(current) != grouping.ā()) {
                        layout.ā(result.ā(grouping.ă(current)));
                    }
                }

                rootGroup = grouping.Ĉ(grouping.ā());

                // The mean of context.Ă() and context.ā(); for example, 20 and 40 give 30.
                double avgMinDistance = (context.Ă() * 0.5 + context.ā() * 0.5);

                for (P n = rootGroup.getLast(); n != null; n = n.getPrev()) {
                    V current = (V) n.getInfo();
                    if (grouping.Ă(current)) {
                        // Groups whose info reports Đ() keep their current sizes.
                        if (result.ā(current).Đ()) {
                            continue;
                        }

                        W members = grouping.Ć(current);
                        double preferredChildSize = 0d;
                        double maxX = -Double.MAX_VALUE;
                        double maxY = -Double.MAX_VALUE;
                        double maxZ = -Double.MAX_VALUE;
                        double minX = Double.MAX_VALUE;
                        double minY = Double.MAX_VALUE;
                        double minZ = Double.MAX_VALUE;

                        // For each member, the loop adds 3r² to the sum and grows an axis-aligned
                        // box around the member's sphere of radius r centred at (Ą(), ĉ(), ď()).
                        for (P it = members.getFirst(); it != null; it = it.getNext()) {
                            H info = result.ā((V) it.getInfo());
                            double cs = info.getRadius();
                            preferredChildSize += (cs * cs * 3);

                            double x = info.Ą();
                            double y = info.ĉ();
                            double z = info.ď();
                            double r = info.getRadius();

                            minX = Math.min(minX, x - r);
                            maxX = Math.max(maxX, x + r);
                            minY = Math.min(minY, y - r);
                            maxY = Math.max(maxY, y + r);
                            minZ = Math.min(minZ, z - r);
                            maxZ = Math.max(maxZ, z + r);
                        }

                        // Example with two members of radius 10 and avgMinDistance 30: the sum is
                        // 600, sqrt(600/3) ≈ 14.14, plus 27 ≈ 41.14; times sqrt(2) ≈ 58.18; halved
                        // plus 30 ≈ 59.09; ą then receives 0.9 of that, ≈ 53.18. With no members
                        // the value is avgMinDistance·0.9 before scaling.
                        preferredChildSize = Math.sqrt(preferredChildSize / (double) (members.size() + 1));
                        preferredChildSize += avgMinDistance * 0.9;
                        double preferredSize = Math.sqrt(preferredChildSize * preferredChildSize * members.size());
                        preferredSize = preferredSize * 0.5 + avgMinDistance;
                        s.A_2 layout = result.Ă(current);
                        layout.ą(preferredSize * 0.9);
                        // Ą receives half the widest box extent, never below 50. With no members
                        // the bounds stay at ±Double.MAX_VALUE, the extent overflows to negative
                        // infinity, and 50 is used.
                        layout.Ą(Math.max(50, Math.max(Math.max((maxX - minX) / 2, (maxY - minY) / 2), (maxZ - minZ) / 2)));
                    }
                }
            }
        }

        /**
         * Update the node group radius values.
         */
        final class Radius implements r {

            public Radius() {
            }

            public void ā(IA context, s result) {
                N grouping = Forces.this.grouping;
                if (grouping == null) {
                    return;
                }

                // Uses the same walk and skips as Setup, but only the bounding box is recomputed,
                // from the members' current positions and radii.
                for (P n = rootGroup.getLast(); n != null; n = n.getPrev()) {
                    V current = (V) n.getInfo();
                    if (grouping.Ă(current)) {
                        if (result.ā(current).Đ()) {
                            continue;
                        }

                        W members = grouping.Ć(current);

                        double maxX = -Double.MAX_VALUE;
                        double maxY = -Double.MAX_VALUE;
                        double maxZ = -Double.MAX_VALUE;
                        double minX = Double.MAX_VALUE;
                        double minY = Double.MAX_VALUE;
                        double minZ = Double.MAX_VALUE;

                        for (P it = members.getFirst(); it != null; it = it.getNext()) {
                            H info = result.ā((V) it.getInfo());

                            double x = info.Ą();
                            double y = info.ĉ();
                            double z = info.ď();
                            double r = info.getRadius();

                            minX = Math.min(minX, x - r);
                            maxX = Math.max(maxX, x + r);
                            minY = Math.min(minY, y - r);
                            maxY = Math.max(maxY, y + r);
                            minZ = Math.min(minZ, z - r);
                            maxZ = Math.max(maxZ, z + r);
                        }

                        s.A_2 layout = result.Ă(current);
                        double preferredSize = Math.max(50, Math.max(Math.max((maxX - minX) / 2, (maxY - minY) / 2), (maxZ - minZ) / 2));
                        // The new radius blends 40% of the old radius with 60% of the box size, so
                        // a single pass moves it only part of the way: old 100 and box size 50
                        // give 70.
                        layout.Ą(layout.getRadius() * 0.4 + preferredSize * 0.6);
                    }
                }
            }
        }

        /**
         * Pulls a group node towards its member nodes, scaled by the group node's radius.
         */
        final class Group implements Z {

            public Group() {
            }

            /**
             * Only group nodes of a live grouping act here; any other node gets the consumer back
             * untouched.
             */
            public G ā(H node, IA context, __ resultConsumer) {
                V v = node.getNode();

                N grouping = Forces.this.grouping;
                if (grouping != null && grouping.Ă(v)) {
                    G location = node.đ();

                    K ncc = context.Ć();
                    double r_u = node.getRadius();

                    V u;
                    double dX, dY, dZ, scale, length;

                    for (P it = grouping.Ć(v).getFirst(); it != null; it = it.getNext()) {
                        u = (V) it.getInfo();

                        G otherLocation = ncc.ā(u).đ();
                        dX = otherLocation.ā() - location.ā();
                        dY = otherLocation.Ą() - location.Ą();
                        dZ = otherLocation.ă() - location.ă();
                        length = Math.sqrt(dX * dX + dY * dY + dZ * dZ);
                        if (length < 0.001d) {
                            continue;
                        }

                        // A zero group radius is raised to 0.001 before it is used as a divisor.
                        if (r_u == 0) {
                            r_u = 0.001d;
                        }

                        // The constant selects the first branch, so each member pulls with
                        // magnitude length/r_u. For example, r_u 25 and a member 50 away give 2,
                        // so a larger group radius weakens the pull.
                        switch (1) {
                            case 1:
                                scale = 1d / r_u;
                                break;
                            case 2:
                                scale = length / (r_u * r_u);
                                break;
                            default:
                                double ratio = length / r_u;
                                scale = B_2.ā(ratio, 1) / length;
                        }

                        resultConsumer.ā(dX * scale, dY * scale, dZ * scale);
                    }
                }

                return resultConsumer;
            }
        }

        /**
         * Pulls a node towards the node returned by its ċ() method while it lies
         * farther away than half of that node's ą() value.
         */
        static final class Chain implements Z {

            public Chain() {
            }

            public G ā(H node, IA context, __ resultConsumer) {
                // The pull target is node's parent. Nothing is added for a node without a parent
                // or for a parent whose Đ() holds.
                H successor = node.getParent();
                if (successor == null || successor.Đ()) {
                    return resultConsumer;
                }

                G location = node.đ();
                G successorLocation = successor.đ();
                double dX = successorLocation.ā() - location.ā();
                double dY = successorLocation.Ą() - location.Ą();
                double dZ = successorLocation.ă() - location.ă();
                double length = Math.sqrt(dX * dX + dY * dY + dZ * dZ);
                // How far node lies beyond half the parent's preferred radius; within that
                // distance the method adds nothing.
                double lambda = length - successor.getPreferredRadius() * 0.5;

                if (lambda < 0.001d) {
                    return resultConsumer;
                }

                double r = successor.getPreferredRadius() * 0.5;
                if (r == 0) {
                    r = 0.001d;
                }

                double scale;
                // The constant selects the first branch, giving magnitude lambda/r. With preferred
                // radius 40, r is 20; at length 50, lambda is 30 and the magnitude is 1.5.
                switch (1) {
                    case 1:
                        scale = lambda / (r * length);
                        break;
                    case 2:
                        scale = lambda * lambda / (r * r * length);
                        break;
                    default:
                        double ratio = lambda / r;
                        scale = B_2.ā(ratio, 1) / length;
                }

                // A parent larger than its preferred radius strengthens the pull by the square
                // root of the ratio: radius 160 against preferred 40 doubles it, so 1.5 becomes 3.
                if (successor.getRadius() > successor.getPreferredRadius()) {
                    scale *= Math.sqrt(successor.getRadius() / successor.getPreferredRadius());
                }

                // Unlike the other forces here, this vector goes to resultConsumer.Ă rather than
                // ā.
                resultConsumer.Ă(dX * scale, dY * scale, dZ * scale);
                return resultConsumer;
            }
        }
    }
}
