/*
 * Turns a shape built on a layout graph into node coordinates. First it adjusts per-edge values on
 * the shape. When the graph carries node size data, it also subdivides edges and inserts extra
 * nodes and edges into the planar embedding, sizing them from that data. It then runs a
 * StageSequence whose stages depend on the strategy, and writes back each resulting node position
 * multiplied by the scale. setShape must run before route, since route reads both the shape and
 * the graph taken from it. The helper methods rely on the planarInfo field, which route assigns
 * near its start.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

class QuasiOrthogonalRouter implements RouterStep
{

    private QuasiOrthogonalShape shape;
    private LayoutGraph graph;
    /**
     * Assigned from shape.s() inside route; reverseOf reads it, so the helpers work only after
     * route has set it.
     */
    PlanarInformation planarInfo;
    /**
     * The three strategy values select which stages route adds to the StageSequence after the
     * level is set.
     */
    public final static short STRATEGY_DEFAULT = 0;
    public final static short STRATEGY_SIMPLE = 1;
    public final static short STRATEGY_COMPACT = 2;
    private short strategy = STRATEGY_DEFAULT;
    /**
     * Passed to the StageSequence before any stage is added.
     */
    private int level = 3;
    /**
     * Used as the divisor when node and face sizes are turned into integer lengths, and as the
     * factor applied to the final node coordinates.
     */
    public int scale;
    /**
     * Handed to the StageSequence through c(compact) just before it runs.
     */
    private boolean compact = false;


    public QuasiOrthogonalRouter()
    {
    }


    @Override
    public void setShape(QuasiOrthogonalShape shape)
    {
        this.shape = shape;
        // The cast requires shape.q() to return a LayoutGraph. route later walks shape.q() and
        // graph interchangeably, so they refer to the same object.
        this.graph = (LayoutGraph) shape.q();
    }


    @Override
    public void setScale(int scale)
    {
        this.scale = scale;
    }


    public void setStrategy(short newStrategy)
    {
        this.strategy = newStrategy;
    }


    public int getLevel()
    {
        return level;
    }


    public void setLevel(int level)
    {
        this.level = level;
    }


    public boolean isCompact()
    {
        return compact;
    }


    public void setCompact(boolean compact)
    {
        this.compact = compact;
    }


    @Override
    public void route()
    {
        Edge edge;

        // Walks an array fetched once, so the loop covers the edges present at this point. Each
        // edge for which shape.r is false is passed to shape.g.
        Edge[] e = graph.getEdgeArray();
        for (int i = 0; i < e.length; i++) {
            edge = e[i];
            if (!shape.r(edge)) {
                shape.g(edge);
            }
        }

        // Faces for which this provider's getBool is false are skipped in both face loops below.
        IDataProvider faceMap = graph.getDataProvider(FaceDataKeys.NODE_FACE_DP_KEY);

        planarInfo = shape
                .s();

        // simplify situation:
        for (IEdgeCursor ec = shape.q()
                .getEdgeCursor(); ec
                .ok(); ec.next()) {
            // Every edge starts with a d value of 1. The size-dependent steps below raise it only
            // for the edges they create.
            shape.d(ec.edge(), 1);
        }

        // prepare node size information
        IDataProvider nodeSizeData;
        // The whole subdivision block runs only when node size data exists; otherwise route goes
        // straight to resetting c and running the stages.
        if ((nodeSizeData = graph.getDataProvider(OrthogonalNodeSplitter.nodeSizeKey)) != null) {
            // edge bends
            for (ICursor fc = shape.o(); fc.ok(); fc.next()) {
                Face face = (Face) fc.current();
                if (!faceMap.getBool(face)) {
                    continue;
                }

                for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
                    edge = ec.edge();

                    // Only edges whose l value is exactly 1 can get a bend here.
                    if (shape.l(edge) != 1) {
                        continue;
                    }
                    if (edge.source()
                            .outDegree() <= 2) {
                        continue; // no bends from next edge
                    }

                    // The bend edge is this edge when both direction values agree on d().
                    // Otherwise it is the reverse of the previous out edge around the same source,
                    // which is an edge ending at edge.source().
                    Edge nextEdge = nextOutEdgeCyclic(edge);
                    Direction2 forNextEdge = shape.b(nextEdge);
                    Direction2 forThisEdge = shape.b(edge);

                    Edge bendEdge = edge;
                    if (forThisEdge.d() != forNextEdge.d()) {
                        bendEdge = reverseOf(prevOutEdgeCyclic(edge));
                    }

                    // bend occurs at bendEdge->source(bendEdge->target)
                    planarInfo.markAsOriginalEdge(bendEdge);
                    // Splitting bendEdge gives two halves: ne_source runs from bendEdge's source
                    // to the new node, and ne_target runs from the new node to bendEdge's target.
                    Node newNode = planarInfo.subdivideEdge(bendEdge);

                    Edge ne_source = newNode.getEdgeFrom(bendEdge.source());
                    Edge ne_target = newNode.getEdgeTo(bendEdge.target());

                    // These values are read from bendEdge after the split. The first branch uses
                    // inBend and the second uses outBend.
                    Direction2 to = shape.b(bendEdge);
                    int outBend = shape.l(bendEdge);
                    int inBend = shape.l(reverseOf(bendEdge));

                    // The branches mirror each other. When bending at edge, ne_source takes
                    // to.g(), and nextEdge's value drops to 1. Otherwise ne_target takes to.i(),
                    // and edge itself is set to 2.
                    if (bendEdge == edge) {
                        shape.b(ne_source, to.g());
                        shape.b(ne_target, to);
                        shape.m(ne_source);
                        shape.m(ne_target);
                        shape.e(ne_target, 1);
                        shape.e(ne_source, 2);
                        shape.e(reverseOf(ne_source), 3);
                        shape.e(reverseOf(ne_target), inBend);
                        shape.e(nextEdge, 1);
                    } else {
                        shape.b(ne_source, to);
                        shape.b(ne_target, to.i());
                        shape.m(ne_source);
                        shape.m(ne_target);
                        shape.e(ne_target, 1);
                        shape.e(ne_source, outBend);
                        shape.e(reverseOf(ne_source), 3);
                        shape.e(reverseOf(ne_target), 1);
                        shape.e(edge, 2);
                    }
                    // All four directed halves of the split get a d value of 1.
                    shape.d(ne_source, 1);
                    shape.d(ne_target, 1);
                    shape.d(reverseOf(ne_source), 1);
                    shape.d(reverseOf(ne_target), 1);
                }

                {
                    // add dummy edge if source or target side of same face
                    // collapsed:
                    Node[] sides = new Node[4];
                    for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
                        edge = ec.edge();

                        if (shape.l(edge) != 1) {
                            continue;
                        }

                        sides[shape.b(edge)
                                .b()] = edge.source();
                    }

                    // Faces without an int[] entry get no PortSegment. Example: nodeSize[0] = 45
                    // with scale 10 gives s1 = floor(4.5) + 1 = 5.
                    int[] nodeSize = (int[]) nodeSizeData.get(face);
                    if (nodeSize != null) {
                        int s1 = (int) (Math
                                .floor((float) nodeSize[0] / scale) + 1);
                        int s2 = (int) (Math
                                .floor((float) nodeSize[1] / scale) + 1);
                        PortSegment pseg;
                        // Two PortSegments are built from the side nodes collected above: sides[1]
                        // to sides[0] with length s1, and sides[2] to sides[1] with length s2.
                        // Each is handed to shape.b.
                        pseg = new PortSegment(sides[1], sides[0], s1, 1,
                                Direction2.d);
                        shape.b(pseg);
                        pseg = new PortSegment(sides[2], sides[1], s2, 1,
                                Direction2.f);
                        shape.b(pseg);
                    }
                }
            }

            // add dummy edge if contraction of tri-nodes
            for (ICursor fc = shape.o(); fc.ok(); fc.next()) {
                Face face2;
                if (!faceMap.getBool(face2 = (Face) fc.current())) {
                    continue;
                }

                // The edge count bounds the walk below to one pass around the face.
                int size = face2.edges()
                        .size();
                // case a:
                IEdgeCursor ec;
                // Moves the cursor to the first face edge whose l value is 1. The loop also stops
                // if the list runs out first.
                for (ec = face2.edges();; ec.next()) {
                    if (ec
                            .ok()) {
                        if (shape
                                .l(ec.edge()) == 1) {
                            break;
                        }
                          else {
                            continue;
                        }
                    }
                      else {
                        break;
                    }
                }

                // edge reached by the previously inserted shortcut edge
                Edge edgeA = null;
                // bend in and out degree
                for (int s = 0; s < size; s++) {
                    edge = ec.edge();

                    Edge fwd1 = edge;
                    // bck1 is the reverse of the out edge before fwd1's reverse, which makes it an
                    // edge ending at fwd1's target. fwd2 is the out edge after fwd1 around fwd1's
                    // source.
                    Edge bck1 = prevOutEdgeCyclic(planarInfo
                            .getReverse(fwd1));
                    bck1 = reverseOf(bck1);

                    Edge fwd2 = nextOutEdgeCyclic(fwd1);
                    Edge bck2;

                    boolean sameface = shape.b(bck1)
                            .f()
                            .d(shape
                                    .b(fwd2));

                    {
                        // When the test fails, the pending edgeA is cleared, so a chain has to
                        // restart at a degree-2 target.
                        if (!sameface) {
                            edgeA = null;

                            ec.cyclicNext();
                            continue;
                        }

                        Face pface_bck1 = planarInfo
                                .faceOf(bck1);

                        {
                            // The step applies either when no chain is pending and fwd2 ends at a
                            // degree-2 node, or when fwd2 is the edge recorded by the previous
                            // step. bck1's source must also have degree 2.
                            if (((edgeA == null) && (fwd2
                                    .target()
                                    .degree() == 2))
                                    || (edgeA == fwd2)) {
                                // case A+B at the same edge
                                if (bck1.source()
                                        .degree() != 2) {
                                    ec.cyclicNext();
                                    continue;
                                }

                                // Recorded so that, on a following step, a fwd2 equal to this edge
                                // continues the chain.
                                edgeA = reverseOf(bck1);
                                // remove bend and introduce a double bend
                                // instead
                                bck2 = graph.createEdge(fwd2.target(),
                                        bck1.source());

                                planarInfo.markAsOriginalEdge(bck2);

                                planarInfo.splitFace(pface_bck1, bck2);

                                shape.e(bck2, 1);
                                shape.e(reverseOf(bck2), 3);
                                shape.e(bck1, 1);
                                // This runs after splitFace, so the cyclic successor of bck2
                                // already sees bck2 in the order. That successor's value is
                                // lowered by 1.
                                shape.e(nextOutEdgeCyclic(bck2), shape
                                        .l(nextOutEdgeCyclic(bck2)) - 1);

                                // bck2 and its reverse copy the direction values of fwd1 and
                                // fwd1's reverse.
                                shape.b(bck2, shape.b(fwd1));
                                shape.b(reverseOf(bck2), shape
                                        .b(reverseOf(fwd1)));

                                shape.d(bck2, 1);
                                shape.d(reverseOf(bck2), 1);

                                // These three argument-less shape calls run after every insertion,
                                // before the walk moves on.
                                shape.y();
                                shape.l();
                                shape.g();
                            }
                        }
                    }

                    ec.cyclicNext();
                }
            }

            // subdivide node edges
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                // Nodes without a YDimension under the node size key are skipped in every part of
                // this loop.
                Node node = nc.node();
                YDimension dim = (YDimension) graph
                        .getDataProvider(OrthogonalNodeSplitter.nodeSizeKey)
                        .get(node);

                if (dim == null) {
                    continue;
                }

                // for all edges
                for (IEdgeCursor ec = new EdgeList(node
                        .getOutEdgeCursor((Edge) null)).edges(); ec.ok(); ec.next()) {
                    edge = ec.edge();

                    // Side, arcs and port are read before the split, because the split edge's
                    // halves must take them over.
                    Direction2 side = shape.b(edge);
                    int sourceArc = shape.l(edge);
                    int targetArc = shape.l(reverseOf(edge));
                    String targetBendPort = shape
                            .q(edge);

                    Node newNode;

                    // Inserted edges are split through their reverse. In both cases
                    // newNode.getEdgeFrom(edge.source()) finds the half next to this node.
                    if (planarInfo
                            .isInsertedEdge(edge)) {
                        // edge is an inserted edge
                        newNode = planarInfo
                                .subdivideEdge(planarInfo
                                        .getReverse(edge));
                    } else {
                        // edge is a real edge
                        newNode = planarInfo.subdivideEdge(edge);
                    }
                    Edge ne_source = newNode.getEdgeFrom(edge.source());
                    Edge ne_target = newNode.getEdgeTo(edge.target());

                    // ne_source keeps the side as text, and ne_target keeps the port string read
                    // from q.
                    shape.b(ne_source, side.toString());
                    shape.m(ne_source);

                    shape.b(ne_target, targetBendPort);
                    shape.m(ne_target);

                    // The outer ends keep the original values (targetArc and sourceArc). Both ends
                    // meeting at the new node get 2.
                    shape.e(planarInfo
                            .getReverse(ne_target), targetArc);
                    shape.e(ne_source, sourceArc);
                    shape.e(ne_target, 2);
                    shape
                            .e(planarInfo
                                    .getReverse(ne_source), 2);

                    shape.c(ne_source, 1);
                    shape.c(planarInfo.getReverse(ne_source), 1);
                    shape.c(ne_target, 1);
                    shape.c(planarInfo.getReverse(ne_target), 1);

                    double o;

                    // o is half the node's extent in scaled units plus 1: width when side.h()
                    // holds, height otherwise. Example: width 40 with scale 10 gives floor(2.0) +
                    // 1 = 3.
                    if (side.h()) {
                        // left/right
                        o = Math.floor(dim.width * 0.5 / scale) + 1;
                    } else {
                        o = Math.floor(dim.height * 0.5 / scale) + 1;
                    }

                    // Only the half touching the node gets length o; the outer half gets 1.
                    shape.d(ne_source,
                            (int) (o));
                    shape.d(planarInfo
                            .getReverse(ne_source), (int) (o));

                    shape.d(ne_target, 1);
                    shape
                            .d(planarInfo
                                    .getReverse(ne_target), 1);
                }

                // A node left with one out edge gets a new node joined by edge ne, placed in the
                // face of that out edge.
                if (node.outDegree() == 1) {
                    Edge outEdge = node.firstOutEdge();
                    Face face = planarInfo.faceOf(outEdge);
                    Direction2 dir = shape.b(outEdge);
                    Node newnode = graph.createNode();

                    Edge ne = graph.createEdge(node, newnode);

                    planarInfo.markAsOriginalEdge(ne);
                    planarInfo.insertNodeWithEdge(ne, newnode, face);

                    // ne gets 2 on its own side and 4 from the new node's side. The existing out
                    // edge is set to 2.
                    shape.e(ne, 2);
                    shape.e(reverseOf(ne), 4);
                    shape.e(outEdge, 2);

                    shape.b(ne, dir.f());

                    shape.m(ne);

                    // Half extents in scaled units. Example: height 30 with scale 10 gives
                    // floor(1.5) + 1 = 2. The height is used when dir.d() holds, the width
                    // otherwise.
                    int width = (int) (Math
                            .floor(dim.width * 0.5 / scale) + 1);
                    int height = (int) (Math
                            .floor(dim.height * 0.5 / scale) + 1);

                    if (dir.d()) {
                        shape.d(ne, height);
                        shape.d(reverseOf(ne), height);
                    } else {
                        shape.d(ne, width);
                        shape.d(reverseOf(ne), width);
                    }
                }

                // eventually add two bend edges when contracting edge from e1
                // to e2
                IEdgeCursor ec = new EdgeList(node
                        .getOutEdgeCursor((Edge) null)).edges();
                // e1 starts as the last out edge, so the first pair wraps around. Each step then
                // pairs e2 with the edge visited just before it.
                for (Edge e1 = node.lastOutEdge(); ec.ok(); ec.next()) {
                    Edge e2 = ec.edge();

                    Direction2 fwd1_side = shape.b(e2);
                    int fwd1_sourceArc = shape.l(e2);

                    String fwd1_targetBendPort = shape
                            .q(e2);

                    // The values used for ne below are read before ne and its subdivisions exist.
                    Node e2_target = e2.target();
                    Node e1_target = e1.target();

                    Face e2_face = planarInfo.faceOf(e2);

                    // equivalent to e1.reverse()
                    Edge bck1 = planarInfo.getReverse(e1);

                    // bck1 is the reverse of the out edge before e1's reverse, which is an edge
                    // ending at e1's target. fwd2 is the out edge after e2's reverse, around e2's
                    // target.
                    bck1 = reverseOf(prevOutEdgeCyclic(bck1));

                    Edge fwd2 = nextOutEdgeCyclic(reverseOf(e2));

                    int fwd2_targetArc = shape.l(fwd2);
                    int rev_e1_sourceArc = shape.l(reverseOf(e1));

                    // ne joins the targets of e1 and e2 and splits e2's face using bck1 and e2.
                    // When fwd1_sourceArc is not 1, 2 or 3, ne stays unsplit.
                    Edge ne = graph.createEdge(e1_target, e2_target);

                    planarInfo.markAsOriginalEdge(ne);

                    planarInfo.splitFace(e2_face, ne, bck1, e2);

                    if (fwd1_sourceArc == 1) {
                        // one corner: fwd2_targetArc+rev_e1_sourceArc+1
                        Node newNode = planarInfo.subdivideEdge(ne);
                        // One subdivision yields two pieces. Each reverse piece takes f of its
                        // forward piece, read after that forward piece has been set.
                        Edge ne_source = newNode.getEdgeFrom(ne.source());
                        Edge ne_target = newNode.getEdgeTo(ne.target());

                        shape.b(ne_source, fwd1_side.toString());
                        shape.m(ne_source);
                        shape.b(ne_target, fwd1_side.g().toString());
                        shape.m(ne_target);

                        shape.e(fwd2, 1);
                        shape.e(ne_source, 1);
                        shape.e(reverseOf(ne_source), 1);
                        shape.e(ne_target, 3);
                        shape.e(reverseOf(ne_target), 1);
                        shape.e(reverseOf(e1), 1);

                        shape.d(ne_source, shape.f(e1));
                        shape.d(planarInfo.getReverse(ne_source), shape
                                .f(ne_source));

                        shape.d(ne_target, shape.f(e2));
                        shape
                                .d(planarInfo
                                        .getReverse(ne_target), shape
                                        .f(ne_target));
                    }

                    if (fwd1_sourceArc == 2) {
                        // two corners: 1+1+1=3
                        EdgeList el = planarInfo.subdivideEdge(ne, 2);
                        Edge ne_source = el.popEdge();
                        Edge ne_middle = el.popEdge();
                        Edge ne_target = el.popEdge();

                        shape.b(ne_source, fwd1_side.i().toString());
                        shape.m(ne_source);
                        shape.b(ne_middle, fwd1_side.toString());
                        shape.m(ne_middle);
                        shape.b(ne_target, fwd1_side.g().toString());
                        shape.m(ne_target);

                        shape.e(fwd2, fwd2_targetArc - 1);
                        shape.e(ne_source, rev_e1_sourceArc - 1);
                        shape.e(planarInfo
                                .getReverse(ne_source), 1);
                        shape.e(ne_middle, 3);
                        shape.e(planarInfo
                                .getReverse(ne_middle), 1);
                        shape.e(ne_target, 3);
                        shape.e(planarInfo
                                .getReverse(ne_target), 1);
                        shape.e(planarInfo.getReverse(e1), 1);

                        // Full extents in scaled units, swapped when fwd1_side.h() holds. Example:
                        // width 40, height 20 and scale 10 give w = 5 and h = 3. The outer pieces
                        // then get 5/2 + 1 = 3 by integer division, and the middle piece gets 3.
                        int w = (int) (Math.floor(dim.width
                                / (float) scale) + 1);
                        int h = (int) (Math.floor(dim.height
                                / (float) scale) + 1);
                        if (fwd1_side.h()) {
                            int t = w;
                            w = h;
                            h = t;
                        }

                        shape.d(ne_source, w / 2 + 1);
                        shape.d(planarInfo
                                .getReverse(ne_source), shape
                                .f(ne_source));
                        shape.d(ne_middle, h);
                        shape.d(planarInfo
                                .getReverse(ne_middle), shape
                                .f(ne_middle));
                        shape.d(ne_target, w / 2 + 1);
                        shape
                                .d(planarInfo
                                        .getReverse(ne_target), shape
                                        .f(ne_target));
                    }

                    if (fwd1_sourceArc == 3) {
                        // three corners: 2+1+2=5
                        EdgeList el = planarInfo.subdivideEdge(ne, 3);
                        Edge ne_source = el.popEdge();
                        Edge ne_leftmiddle = el.popEdge();
                        Edge ne_rightmiddle = el.popEdge();
                        Edge ne_target = el.popEdge();

                        shape.b(ne_source, fwd1_side.f().toString());
                        shape.m(ne_source);

                        shape.b(ne_leftmiddle, fwd1_side.i().toString());
                        shape.m(ne_leftmiddle);

                        shape.b(ne_rightmiddle, fwd1_side.toString());
                        shape.m(ne_rightmiddle);

                        shape.b(ne_target, fwd1_side.g());
                        shape.m(ne_target);

                        shape.e(fwd2, 1);
                        shape.e(ne_source, 1);
                        shape
                                .e(planarInfo
                                        .getReverse(ne_source), 1);
                        shape.e(ne_leftmiddle, 3);
                        shape.e(planarInfo
                                .getReverse(ne_leftmiddle), 1);
                        shape.e(ne_rightmiddle, 3);
                        shape.e(planarInfo
                                .getReverse(ne_rightmiddle), 1);
                        shape.e(ne_target, 3);
                        shape.e(planarInfo
                                .getReverse(ne_target), 1);
                        shape.e(planarInfo.getReverse(e1), 1);

                        int w = (int) (Math.floor(dim.width
                                / (float) scale) + 1);
                        int h = (int) (Math.floor(dim.height
                                / (float) scale) + 1);
                        if (fwd1_side.h()) {
                            int t = w;
                            w = h;
                            h = t;
                        }

                        // With w = 5 and h = 3, the lengths come out as 3/2 + 1 = 2, 6, 4 and 5/2
                        // + 1 = 3 from source to target.
                        shape.d(ne_source, h / 2 + 1);
                        shape
                                .d(planarInfo
                                        .getReverse(ne_source), shape
                                        .f(ne_source));
                        shape.d(ne_leftmiddle, w + 1);
                        shape.d(planarInfo
                                .getReverse(ne_leftmiddle), shape
                                .f(ne_leftmiddle));
                        shape.d(ne_rightmiddle, h + 1);
                        shape.d(planarInfo
                                .getReverse(ne_rightmiddle),
                                shape.f(ne_rightmiddle));
                        shape.d(ne_target, w / 2 + 1);
                        shape
                                .d(planarInfo
                                        .getReverse(ne_target), shape
                                        .f(ne_target));
                    }

                    // Moves the window forward so that the next e2 is paired with this one.
                    e1 = e2;
                }
            }
        }

        for (IEdgeCursor ec = shape.q()
                .getEdgeCursor(); ec.ok(); ec.next()) {
            // Runs after every insertion above, so every edge, including the new ones, ends with c
            // equal to 1.
            shape.c(ec.edge(), 1);
        }

        // the stage sequence to perform
        StageSequence stageSequence = new StageSequence();

        // The level is set before the stages are added.
        stageSequence.b(level);

        // Each strategy adds one stage followed by BendRemovalStage. Any other strategy value adds
        // no stage here.
        switch (strategy) {
        case STRATEGY_DEFAULT:
            stageSequence.b(new EdgeOrderStage());
            stageSequence.b(new BendRemovalStage());
            break;
        case STRATEGY_SIMPLE:
            stageSequence.b(new FallbackStage());
            stageSequence.b(new BendRemovalStage());
            break;
        case STRATEGY_COMPACT:
            stageSequence.b(new VertexPlacementStage());
            stageSequence.b(new BendRemovalStage());
            break;
        }

        // node mapping for applying the drawing to the graph
        INodeMap nodeMap = graph.createNodeMap();
        // run the algorithm using the stage sequence
        stageSequence.b(shape);
        stageSequence.c(compact);
        // The sequence fills nodeMap with a YPoint for each node. The cast below relies on that.
        stageSequence.b(nodeMap);

        // apply scaling to the result
        int xs = scale;
        int ys = scale;

        for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor
                .next()) {
            final Node node = cursor.node();
            YPoint center = (YPoint) nodeMap.get(node);
            center = new YPoint(center.getX() * xs, center.getY() * ys);
            nodeMap.set(node, center);
            graph.setCenter(node, center.getX(), center.getY());
        }

        // dispose node map again
        graph.disposeNodeMap(nodeMap);
    }


    /**
     * Returns the out edge after edge around its source, wrapping to the first out edge when edge
     * is the last one.
     */
    Edge nextOutEdgeCyclic(Edge edge)
    {
        final Edge nextOutEdge = edge.nextOutEdge();
        return nextOutEdge == null ? edge.source()
                .firstOutEdge() : nextOutEdge;
    }


    /**
     * Returns the out edge before edge around its source, wrapping to the last out edge when edge
     * is the first one.
     */
    Edge prevOutEdgeCyclic(Edge edge)
    {
        final Edge prevOutEdge = edge.prevOutEdge();
        return prevOutEdge == null ? edge.source()
                .lastOutEdge() : prevOutEdge;
    }


    /**
     * Reads planarInfo, so it works only after route has assigned that field.
     */
    Edge reverseOf(Edge edge)
    {
        return planarInfo.getReverse(edge);
    }
}
