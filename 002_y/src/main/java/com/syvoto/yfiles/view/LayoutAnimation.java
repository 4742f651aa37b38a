/*
 * Moves a graph toward target values held in four optional maps: node layouts, edge bend lists,
 * port location parameters and label layout parameters. ā() builds per-item objects (TA, mA, tA,
 * fA), each given the graph, the item, its target and the duration, into three BB groups: nodes
 * first, then edges together with ports, then labels. ā(double) passes the same t to all three
 * groups, and ă() calls ă on each group before replacing it. Edge endpoints are worked out ahead
 * of time from the target node layouts and port parameters by evaluating port location models on
 * scratch nodes, ports and edges, recursing through ports that sit on edges.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.$B;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.ZB;
import com.syvoto.yfiles.graph.b;
import com.syvoto.yfiles.graph.dA;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.portlocationmodels.D_2;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.qB;
import com.syvoto.yfiles.graph.styles.VoidNodeStyle;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.utils.EA;
import com.syvoto.yfiles.utils.Q;
import com.syvoto.yfiles.utils.Z;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class LayoutAnimation implements k {

    private final Duration duration;

    private BB nodeAnimations;
    private BB edgeAnimations;
    private BB labelAnimations;

    @Nonnull
    private final nB graph;
    /**
     * Any map may be null. A null map adds no animations of its kind, and in getPortLocation a
     * null nodeLayouts or portLocations map, or a missing entry, falls back to the item's current
     * layout or parameter.
     */
    @Nullable
    private ZB<INode, N> nodeLayouts;
    @Nullable
    private ZB<IEdge, V[]> edgeBends;
    @Nullable
    private ZB<IPort, D_2> portLocations;
    @Nullable
    private ZB<ILabel, ILabelModelParameter> labelLocations;
    /**
     * Scratch node and port reused by every computePortLocation call; each call passes them new
     * values again, so a result must be taken before the next call.
     */
    private final com.syvoto.yfiles.graph.N dummyNode;
    private final com.syvoto.yfiles.graph.SA dummyPort;

    private LayoutAnimation(nB graph, @Nonnull Duration duration) {
        this.duration = duration;
        this.graph = graph;

        dummyNode = new com.syvoto.yfiles.graph.N();
        // The dummy port is attached to dummyNode once, here; on each call it is only handed the
        // requested parameter through Ą.
        dummyPort = new com.syvoto.yfiles.graph.SA(dummyNode, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);

        nodeAnimations = new BB();
        edgeAnimations = new BB();
        labelAnimations = new BB();
    }


    public LayoutAnimation(@Nonnull nB graph,
                           @Nullable ZB<INode, N> nodeLayouts,
                           @Nullable ZB<IEdge, V[]> edgeBends,
                           @Nullable ZB<IPort, D_2> portLocations,
                           @Nullable ZB<ILabel, ILabelModelParameter> labelLocations,
                           @Nonnull Duration duration) {
        this(graph, duration);
        this.nodeLayouts = nodeLayouts;
        this.edgeBends = edgeBends;
        this.portLocations = portLocations;
        this.labelLocations = labelLocations;
    }

    @Override
    public void ā() {
        // collect the animations

        // collect node animations first
        addNodeAnimations();

        // collect edge animations second
        addEdgeAndPortAnimations();

        // collect label animations third
        addLabelAnimations();
    }

    @Override
    public void ā(double t) {
        // play the animations
        nodeAnimations.ā(t);
        edgeAnimations.ā(t);
        labelAnimations.ā(t);
    }

    @Override
    public void ă() {
        // reset the animations
        nodeAnimations.ă();
        edgeAnimations.ă();
        labelAnimations.ă();

        // New groups are installed after ă so that a later ā() collects into empty groups instead
        // of adding to the old ones.
        nodeAnimations = new BB();
        edgeAnimations = new BB();
        labelAnimations = new BB();
    }

    @Override
    @Nonnull
    public final Duration Ă() {
        return duration;
    }

    private void addEdgeAndPortAnimations() {
        // add animations
        if (edgeBends != null) {
            // Each item of graph.ӣ() is cast to IEdge. An edge gets an mA only when edgeBends has
            // an entry for it, and its endpoints come from the target node layouts and port
            // parameters, not from current positions.
            for (com.syvoto.yfiles.graph.ILookup item : graph.ӣ()) {
                IEdge edge = (IEdge) item;
                V[] bends = edgeBends.Ă(edge);
                {
                    IPort sourcePort = edge.getSourcePort();
                    IPort targetPort = edge.getTargetPort();


                    // get source and target points for the instance
                    if (bends != null) {
                        // Passing null starts a separate cycle check for each endpoint.
                        PointD sp = getPortLocation(sourcePort, null);
                        PointD tp = getPortLocation(targetPort, null);

                        edgeAnimations.Ă(new mA(graph, edge, bends, sp, tp, this.duration));
                    }
                }
            }
        }


        // collect port animations
        if (portLocations != null) {
            for (IPort port : graph.ө()) {

                D_2 targetLocation = portLocations.Ă(port);

                // only add a portLocation, if we find one for the current port and only when the parameters are different
                if (targetLocation != null && targetLocation != port.getLocationParameter()) {
                    // The check uses !=, so a parameter that is equal but a distinct object still
                    // yields a tA.
                    edgeAnimations.Ă(new tA(graph, port, targetLocation, this.duration));
                }
            }
        }
        // Runs after both loops, and also when neither map is set and the group is empty.
        edgeAnimations.ā();
    }


    /**
     * Resolves a port through its owner node's target layout, or through its owner edge's target
     * geometry, or via xA.Ă for any other owner. One visited set is shared by the source and
     * target recursions. Example: port P is owned by edge E, and E's source port is P itself; P is
     * added to the set, so recursing to E's source finds P and yields PointD.ORIGIN.
     */
    @Nonnull
    private PointD getPortLocation(IPort port, Collection<IPort> visitedPorts) {
        // check for cycles
        if (visitedPorts != null && visitedPorts.contains(port)) {
            return PointD.ORIGIN;
        }

        // determine owner node
        INode node = port.getOwner() instanceof INode ? (INode) port.getOwner() : null;

        // determine the port location model parameter
        D_2 locationParameter = portLocations != null ? portLocations.Ă(port) : port.Ҳ();
        if (locationParameter == null) {
            locationParameter = port.Ҳ();
        }

        // layout the port either depending on its owner node layout or by using the port owners layout
        if (node != null) {
            N nodeLayout = nodeLayouts != null ? nodeLayouts.Ă(node) : node.getLayout();
            if (nodeLayout == null) {
                nodeLayout = node.getLayout();
            }
            return computePortLocation(node, nodeLayout, port, locationParameter);
        }
        if (port.getOwner() instanceof IEdge) {
            if (visitedPorts == null) {
                visitedPorts = new EA<IPort>();
            }
            visitedPorts.add(port);

            IEdge edge = ((IEdge) port.getOwner());

            List<V> bends = null;
            if (edgeBends != null) {
                // Target bends are passed through Q.ā; if the map is absent or the result is null,
                // the edge's current bends are read through Ҭ() instead.
                bends = Q.ā(edgeBends.Ă(edge));
            }
            if (bends == null) {
                bends = new ArrayList<>();
                for (IBend bend : edge.getBends()) {
                    bends.add(bend.Ҭ());
                }
            }

            PointD sourceLocation = getPortLocation(edge.getSourcePort(), visitedPorts);
            PointD targetLocation = getPortLocation(edge.getTargetPort(), visitedPorts);
            return computeEdgePortLocation(edge, sourceLocation, targetLocation, bends, locationParameter);
        }
        return xA.Ă(port);
    }

    @Nonnull
    private PointD computePortLocation(INode node, N layout, IPort port, D_2 locationParameter) {
        // Hands the target layout, together with the real node's and port's styles and tags, to
        // the scratch pair, then asks the parameter's model, through č().ć, for the point.
        dummyNode.Č(layout);
        dummyNode.ĉ(node.getStyle());
        dummyNode.setTag(node.getTag());
        dummyPort.Ă(port.getStyle());
        dummyPort.setTag(port.getTag());
        dummyPort.Ą(locationParameter);
        return locationParameter.č().ć(dummyPort, locationParameter);
    }

    /**
     * Builds a detached edge between two bare endpoint nodes so that an edge-owned port's model
     * can be evaluated against target geometry. Each endpoint node gets VoidNodeStyle and a RectD
     * built from the endpoint's two coordinate accessors and two zeros. Its port copies the style
     * and tag of the real edge's matching port.
     */
    @Nonnull
    private static PointD computeEdgePortLocation(IEdge edge, V sourceLocation, V targetLocation, @Nonnull List<V> bends, D_2 locationParameter) {

        // create a node for the source and target endpoints
        com.syvoto.yfiles.graph.N sourceEndPointNode = new com.syvoto.yfiles.graph.N();
        sourceEndPointNode.Č(new RectD(sourceLocation.ڊ(), sourceLocation.ڈ(), 0, 0));
        sourceEndPointNode.ĉ(VoidNodeStyle.INSTANCE);
        com.syvoto.yfiles.graph.N targetEndPointNode = new com.syvoto.yfiles.graph.N();
        targetEndPointNode.Č(new RectD(targetLocation.ڊ(), targetLocation.ڈ(), 0, 0));
        targetEndPointNode.ĉ(VoidNodeStyle.INSTANCE);

        // create source and target ports and add some info
        com.syvoto.yfiles.graph.SA sourcePort = new com.syvoto.yfiles.graph.SA(sourceEndPointNode,
                FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
        sourcePort.Ă(edge.getSourcePort().getStyle());
        sourcePort.setTag(edge.getSourcePort().getTag());
        com.syvoto.yfiles.graph.SA targetPort = new com.syvoto.yfiles.graph.SA(targetEndPointNode,
                FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
        targetPort.Ă(edge.getTargetPort().getStyle());
        targetPort.setTag(edge.getTargetPort().getTag());

        // build the edge instance from the two endpoints
        sourceEndPointNode.ă(new Z(sourcePort));
        targetEndPointNode.ă(new Z(targetPort));

        $B edgeInstance = new $B(sourcePort, targetPort);
        // Bend items are created only for a non-empty list; bends keep list order with indices
        // counting up from 0, so a list [a, b] puts a at 0 and b at 1.
        if (bends.size() > 0) {
            b bendItems = new b();
            edgeInstance.ć(bendItems);

            int i = 0;
            for (V locationPoint : bends) {
                bendItems.ā(i++, new qB(edgeInstance, locationPoint));
            }
        }

        // create the dummy port with port model parameter
        com.syvoto.yfiles.graph.SA dummyPort = new com.syvoto.yfiles.graph.SA(edgeInstance, locationParameter);
        // Unlike the dummyPort field, this local port is owned by the scratch edge, so its model
        // evaluates the parameter with that edge as owner.
        return locationParameter.č().ć(dummyPort, locationParameter);
    }

    private void addNodeAnimations() {
        // add animation between old and new node locations

        if (nodeLayouts != null) {
            Iterable<INode> nodesToAnimate;
            if (graph.Ө().size() != graph.ě((INode) null).size()) {
                // nested nodes present: take the nodes from the hierarchy
                nodesToAnimate = dA.ă(graph).Ă(null);
            } else {
                nodesToAnimate = graph.Ө();
            }
            // Nodes without an entry in nodeLayouts are left out; each other node gets a TA toward
            // its new layout.
            for (INode node : nodesToAnimate) {
                N newLayout = nodeLayouts.Ă(node);
                if (newLayout != null) {
                    nodeAnimations.Ă(new TA(graph, node, newLayout, this.duration));
                }
            }
        }
        // ā runs on the node group even when nodeLayouts is null and nothing was added, as it does
        // for the other two groups.
        nodeAnimations.ā();
    }

    private void addLabelAnimations() {
        if (labelLocations != null) {
            LayoutAnimation self = this;
            // Only labels whose target parameter exists and differs by reference from the current
            // one get an fA; the loop ends early once CanvasComponent.Ἰ is set.
            for (ILabel label : self.graph.ӯ()) {
                ILabelModelParameter labelModel = labelLocations != null ? labelLocations.Ă(label) : null;
                if (labelModel != null && labelModel != label.getLayoutParameter()) {
                    self.labelAnimations.Ă(new fA(graph, label, labelModel, this.duration));
                }
                if (CanvasComponent.Ἰ) {
                    break;
                }
            }
        }

        this.labelAnimations.ā();
    }
}
