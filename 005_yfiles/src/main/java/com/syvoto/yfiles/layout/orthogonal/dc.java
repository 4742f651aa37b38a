/*
 * Adds extra structure to a quasi-orthogonal shape so that faces and nodes with requested sizes
 * keep room for them, then hands the shape to a stage pipeline that computes grid coordinates.
 * After b(QuasiOrthogonalShape) stores the shape and its graph, b() reads face flags and size data
 * from the graph's data providers. It then subdivides edges, splits faces and adds helper nodes
 * and edges through the planar information, setting per-edge values on the shape as it goes. The
 * mode from f(short) picks which stages join the pipeline, and the resulting grid points are
 * multiplied by y and written back as node centers.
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

/**
 * Layout stage that prepares the orthogonal shape for resized nodes and
 * faces and then runs the stage pipeline selected by the mode.
 */
class dc implements ee {

  // mode values accepted by f(short)
  public static final short hb = 0;
  public static final short cb = 1;
  public static final short z = 2;

  /**
   * Shape being laid out; set by b(QuasiOrthogonalShape), which must run before b().
   */
  private QuasiOrthogonalShape fb;
  private LayoutGraph db;
  /**
   * Mode used by the switch in b(); any value other than hb, cb or z adds no stages there.
   */
  private short eb = hb;
  /**
   * Passed unchanged to pipeline.b(int) in b().
   */
  private int bb = 3;

  /**
   * Grid spacing used to scale the resulting coordinates.
   */
  public int y;

  /**
   * Planar information taken from fb.s() at the start of b(); the helper c(Edge) reads it, so c
   * must not be called before that.
   */
  PlanarInformation ab;
  /**
   * Passed unchanged to pipeline.c(boolean) in b().
   */
  private boolean gb = false;

  public dc() {
  }

  @Override
  public void b(QuasiOrthogonalShape fb) {
    this.fb = fb;
    // The cast throws ClassCastException if the shape's graph is not a LayoutGraph.
    this.db = (LayoutGraph) this.fb.q();
  }

  /**
   * Sets the grid spacing.
   */
  @Override
  public void b(int y) {
    this.y = y;
  }

  /**
   * Sets the mode, one of {@link #hb}, {@link #cb} or {@link #z}.
   */
  public void f(short eb) {
    this.eb = eb;
  }

  /**
   * Returns the value handed to the stage pipeline; the default is <code>3</code>.
   */
  public int n() {
    return bb;
  }

  public void e(int bb) {
    this.bb = bb;
  }

  public boolean m() {
    return gb;
  }

  public void f(boolean gb) {
    this.gb = gb;
  }

  /**
   * Performs the layout calculation and directly modifies the layout graph.
   */
  @Override
  public void b() {
    // Loops over an array taken once, so edges added to the graph later are not visited here.
    final Edge[] edges = db.getEdgeArray();

    for (int i = 0; i < edges.length; ++i) {
      Edge e = edges[i];
      if (!fb.r(e)) {
        fb.c(e);
      }
    }

    final IDataProvider dpFM = db.getDataProvider(FaceDataKeys.NODE_FACE_DP_KEY);

    ab = fb.s();

    // Sets value 1 through fb.d on every edge of the shape's graph before any sizes are applied.
    for (IEdgeCursor ec = fb.q().getEdgeCursor(); ec.ok(); ec
    .next()) {
      fb.d(ec.edge(), 1);
    }

    final IDataProvider dataProvider = db.getDataProvider(OrthogonalNodeSplitter.nodeSizeKey);

    // All size work below runs only when the graph has a provider under nodeSizeKey; without one,
    // only the edge resets and the pipeline run.
    if (dataProvider != null) {
      for (ICursor fc = fb.o(); fc.ok(); fc.next()) {
        Face f = (Face) fc.current();

        // Only faces flagged true in the face provider are processed.
        boolean removeFace = dpFM.getBool(f);
        if (removeFace) {
          for (IEdgeCursor fec = f.edges(); fec.ok(); fec.next()) {
            Edge e = fec.edge();
            int type = fb.l(e);
            // Only type-1 edges whose source has more than two out edges are split.
            if (type == 1 && e.source().outDegree() > 2) {
              Edge nextEdge = b(e);

              qe nextFlags = fb.b(nextEdge);
              fb.b(e);

              Edge edge = e;
              // When e and the next out edge differ in the d() flag, the split moves to c(d(e)),
              // the reverse of the previous out edge at e's source, instead of e itself.
              if (fb.b(e).d() != nextFlags.d()) {
                edge = c(d(e));
              }

              // -- split the edge by an auxiliary node
              ab.markAsOriginalEdge(edge);
              Node n = ab.subdivideEdge(edge);

              // Both halves are found by endpoint, so succ runs from the edge's source to n and
              // pred from n to its target.
              Edge succ = n.getEdgeFrom(edge.source());
              Edge pred = n.getEdgeTo(edge.target());

              qe dirFlags = fb.b(edge);
              int predType = fb.l(edge);
              int succType = fb.l(c(edge));
              // The types given to the halves and their reverses depend on which edge was split;
              // the branch that split e also sets nextEdge to 1, and the other branch sets e to 2.
              if (edge == e) {
                fb.b(succ, dirFlags.g());
                fb.b(pred, dirFlags);
                fb.m(succ);
                fb.m(pred);

                fb.e(pred, 1);
                fb.e(succ, 2);
                fb.e(c(succ), 3);
                fb.e(c(pred), succType);

                fb.e(nextEdge, 1);
              } else {
                fb.b(succ, dirFlags);
                fb.b(pred, dirFlags.i());
                fb.m(succ);
                fb.m(pred);

                fb.e(pred, 1);
                fb.e(succ, predType);
                fb.e(c(succ), 3);
                fb.e(c(pred), 1);

                fb.e(e, 2);
              }
              fb.d(succ, 1);
              fb.d(pred, 1);
              fb.d(c(succ), 1);
              fb.d(c(pred), 1);
            }
          }

          // collect the source nodes of type 1 edges by their index
          Node[] nodes = new Node[4];
          for (IEdgeCursor fec = f.edges(); fec.ok(); fec.next()) {
            Edge e = fec.edge();
            int type = fb.l(e);
            if (type == 1) {
              int index = fb.b(e).b();
              nodes[index] = e.source();
            }
          }

          int[] dim = (int[]) dataProvider.get(f);
          if (dim != null) {
            // Sizes are turned into grid counts with floor(size / y) + 1, so y must be positive;
            // for example dim[0] = 25 and y = 10 give 2 + 1 = 3.
            int length = (int) Math.floor(((float) dim[0]) / y) + 1;
            int width = (int) Math.floor(((float) dim[1]) / y) + 1;
            // The first constraint links nodes[1] and nodes[0] with the length and flag qe.d; the
            // second links nodes[2] and nodes[1] with the width and flag qe.f.
            tf lengthConstraint = new tf(
            nodes[1], nodes[0], length, 1, qe.d);
            fb.b(lengthConstraint);
            tf heightConstraint = new tf(
            nodes[2], nodes[1], width, 1, qe.f);
            fb.b(heightConstraint);
          }
        }
      }

      for (ICursor fc = fb.o(); fc.ok(); fc.next()) {
        Face f = (Face) fc.current();

        boolean removeFace = dpFM.getBool(f);
        if (removeFace) {
          IEdgeCursor fec = f.edges();
          // The size is read before the loop because support edges added below split faces and
          // change what the cursor sees.
          int faceSize = fec.size();
          // move the cursor to the first edge of type 1
          for (; fec.ok(); fec.next()) {
            Edge e = fec.edge();
            int type = fb.l(e);
            if (type == 1) {
              break;
            }
          }

          // add helper edges
          Edge stopEdge = null;
          // Visits faceSize edges, starting at the first type-1 edge found above and wrapping
          // through cyclicNext.
          for (int i = 0; i < faceSize; ++i) {
            Edge nextEdge = fec.edge();

            Edge helperEdgeDown = ab.getReverse(nextEdge);
            Edge helperEdgeAux = c(d(helperEdgeDown));
            Edge helperEdgeUp = b(nextEdge);

            // Compares the f() flag of helperEdgeAux with the flags of helperEdgeUp to decide
            // whether to continue along the outline; any other case clears stopEdge.
            boolean nextIsOutline = fb.b(helperEdgeAux).f().d(fb.b(helperEdgeUp));

            if (nextIsOutline) {
              Face newFace = ab.faceOf(helperEdgeAux);
              // A support edge is added only where both the up end and the aux start have degree
              // 2, and the up end counts only when no stop edge is pending or it is the stop edge
              // set by the previous pass.
              if (((stopEdge == null && helperEdgeUp.target().degree() == 2)
              || (stopEdge == helperEdgeUp))
              && helperEdgeAux.source().degree() == 2) {
                stopEdge = c(helperEdgeAux);
                // add "support edge"
                Edge supportEdge = db.createEdge(helperEdgeUp
                .target(), helperEdgeAux.source());
                // set its parameters
                ab.markAsOriginalEdge(supportEdge);
                ab.splitFace(newFace, supportEdge);
                fb.e(supportEdge, 1);
                fb.e(c(supportEdge), 3);
                fb.e(helperEdgeAux, 1);
                Edge nextHelp = b(supportEdge);
                int helpType = fb.l(nextHelp);
                fb.e(nextHelp, helpType - 1);
                // The support edge and its reverse take the flags of nextEdge and of its reverse.
                fb.b(supportEdge, fb.b(nextEdge));
                fb.b(c(supportEdge), fb.b(c(nextEdge)));
                fb.d(supportEdge, 1);
                fb.d(c(supportEdge), 1);
                fb.y();
                fb.l();
                fb.g();
              }
            }
            else {
              stopEdge = null;
            }
            fec.cyclicNext();
          }
        }
      }

      // -- transpose node sizes into constraints on the planar edges
      for (INodeCursor nc = db.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        // Nodes without a size entry are left unchanged.
        Object resize = db.getDataProvider(OrthogonalNodeSplitter.nodeSizeKey).get(n);
        if (resize != null) {
          YDimension d = (YDimension) resize;
          {
            // The out edges are copied into a list first because the loop subdivides them, which
            // changes n's adjacency.
            EdgeList outEdges = new EdgeList(n.getOutEdgeCursor((Edge) null));
            for (IEdgeCursor ec = outEdges.edges(); ec.ok(); ec.next()) {
              Edge e = ec.edge();
              qe dirFlags = fb.b(e);
              double length;
              int fromType = fb.l(e);
              int toType = fb.l(c(e));
              String fromRoute = fb.q(e);

              // -- create auxiliary node by splitting the edge
              Edge _pedge = (ab.isInsertedEdge(e)) ? ab
              .getReverse(e) : e;
              Node n2 = ab.subdivideEdge(_pedge);
              Edge fromEdge = n2.getEdgeFrom(e.source());
              Edge toEdge = n2.getEdgeTo(e.target());

              fb.b(fromEdge, dirFlags.toString());
              fb.m(fromEdge);

              fb.b(toEdge, fromRoute);
              fb.m(toEdge);

              fb.e(ab.getReverse(toEdge), toType);
              fb.e(fromEdge, fromType);
              fb.e(toEdge, 2);
              fb.e(ab.getReverse(fromEdge), 2);

              fb.c(fromEdge, 1.0d);
              fb.c(ab.getReverse(fromEdge), 1.0d);
              fb.c(toEdge, 1.0d);
              fb.c(ab.getReverse(toEdge), 1.0d);

              // half of the node size in grid units
              if (dirFlags.h()) {
                length = Math
                .floor((0.5d * d.width) / (float) y) + 1;
              } else {
                length = Math
                .floor((0.5d * d.height) / (float) y) + 1;
              }

              fb.d(fromEdge, (int) length);
              fb.d(ab.getReverse(fromEdge), (int) length);
              fb.d(toEdge, 1);
              fb.d(ab.getReverse(toEdge), 1);
            }
          }
          // A node with exactly one out edge gets an extra neighbour, and its edge takes half the
          // height when the flags report d(), otherwise half the width.
          if (n.outDegree() == 1) {
            // add attached node for the resized node
            Edge typeEdge = n.firstOutEdge();
            Face f = ab.faceOf(typeEdge);
            qe dirFlags = fb.b(typeEdge);
            Node aux = db.createNode();
            Edge e = db.createEdge(n, aux);
            ab.markAsOriginalEdge(e);
            ab.insertNodeWithEdge(e, aux, f);
            fb.e(e, 2);
            fb.e(c(e), 4);
            fb.e(typeEdge, 2);
            fb.b(e, dirFlags.f());
            fb.m(e);

            int length = (int) Math
            .floor((0.5d * d.width) / (float) y) + 1;
            int height = (int) Math
            .floor((0.5d * d.height) / (float) y) + 1;
            if (dirFlags.d()) {
              fb.d(e, height);
              fb.d(c(e), height);
            } else {
              fb.d(e, length);
              fb.d(c(e), length);
            }
          }

          // -- connect the targets of consecutive out edges
          {
            // Starts from the last out edge so that the first pass connects the last target to the
            // first one; typeEdge then follows cedge, closing a cycle around n.
            Edge typeEdge = n.lastOutEdge();
            EdgeList outEdges = new EdgeList(n
            .getOutEdgeCursor((Edge) null));
            for (IEdgeCursor ec = outEdges.edges(); ec.ok(); ec.next()) {
              Edge cedge = ec.edge();
              qe fl = fb.b(cedge);
              int curshape = fb.l(cedge);
              fb.q(cedge);
              Node cheader = cedge.target();
              Node pheader = typeEdge.target();
              Face f = ab.faceOf(cedge);

              ab.getReverse(typeEdge);
              Edge atNext = c(d(c(typeEdge)));

              Edge helpEdge = b(c(cedge));
              int helpType = fb.l(helpEdge);
              Edge returnEdge = c(typeEdge);
              int returnType = fb.l(returnEdge);

              Edge connectEdge = db.createEdge(pheader, cheader);
              ab.markAsOriginalEdge(connectEdge);
              ab.splitFace(f, connectEdge, atNext, cedge);

              // The connecting edge is split into two, three or four pieces by the type of cedge;
              // types other than 1, 2 or 3 leave it unsplit and set no values on it.
              if (curshape == 1) {
                Node splitNode = ab.subdivideEdge(connectEdge);
                Edge fromEdge = splitNode.getEdgeFrom(connectEdge.source());
                Edge toEdge = splitNode.getEdgeTo(connectEdge.target());
                fb.b(fromEdge, fl.toString());
                fb.m(fromEdge);
                fb.b(toEdge, fl.g().toString());
                fb.m(toEdge);
                fb.e(helpEdge, 1);
                fb.e(fromEdge, 1);
                fb.e(c(fromEdge), 1);
                fb.e(toEdge, 3);
                fb.e(c(toEdge), 1);
                fb.e(c(typeEdge), 1);
                fb.d(fromEdge, fb.f(typeEdge));
                fb.d(ab.getReverse(fromEdge), fb.f(fromEdge));
                fb.d(toEdge, fb.f(cedge));
                fb.d(ab.getReverse(toEdge), fb.f(toEdge));
              } else if (curshape == 2) {
                EdgeList parts = ab.subdivideEdge(connectEdge, 2);
                Edge first = parts.popEdge();
                Edge second = parts.popEdge();
                Edge third = parts.popEdge();
                fb.b(first, fl.i().toString());
                fb.m(first);
                fb.b(second, fl.toString());
                fb.m(second);
                fb.b(third, fl.g().toString());
                fb.m(third);
                fb.e(helpEdge, helpType - 1);
                fb.e(first, returnType - 1);
                fb.e(ab.getReverse(first), 1);
                fb.e(second, 3);
                fb.e(ab.getReverse(second), 1);
                fb.e(third, 3);
                fb.e(ab.getReverse(third), 1);
                fb.e(ab.getReverse(typeEdge), 1);
                // With width 40, height 20 and y = 10, length is 5 and height 3; when the flags
                // report h() they are swapped, so the first piece gets 3 / 2 + 1 = 2.
                int length = (int) Math.floor(d.width / (float) y) + 1;
                int height = (int) Math.floor(d.height / (float) y) + 1;
                if (fl.h()) {
                  int tmp = length;
                  length = height;
                  height = tmp;
                }
                // Each reverse piece copies the value just set on its forward piece through fb.f.
                fb.d(first, length / 2 + 1);
                fb.d(ab.getReverse(first), fb.f(first));
                fb.d(second, height);
                fb.d(ab.getReverse(second), fb.f(second));
                fb.d(third, length / 2 + 1);
                fb.d(ab.getReverse(third), fb.f(third));
              } else if (curshape == 3) {
                EdgeList parts = ab.subdivideEdge(connectEdge, 3);
                Edge first = parts.popEdge();
                Edge second = parts.popEdge();
                Edge third = parts.popEdge();
                Edge fourth = parts.popEdge();
                fb.b(first, fl.f().toString());
                fb.m(first);
                fb.b(second, fl.i().toString());
                fb.m(second);
                fb.b(third, fl.toString());
                fb.m(third);
                fb.b(fourth, fl.g());
                fb.m(fourth);
                fb.e(helpEdge, 1);
                fb.e(first, 1);
                fb.e(ab.getReverse(first), 1);
                fb.e(second, 3);
                fb.e(ab.getReverse(second), 1);
                fb.e(third, 3);
                fb.e(ab.getReverse(third), 1);
                fb.e(fourth, 3);
                fb.e(ab.getReverse(fourth), 1);
                fb.e(ab.getReverse(typeEdge), 1);
                int length = (int) Math.floor(d.width / (float) y) + 1;
                int height = (int) Math.floor(d.height / (float) y) + 1;
                if (fl.h()) {
                  int tmp = length;
                  length = height;
                  height = tmp;
                }
                fb.d(first, height / 2 + 1);
                fb.d(ab.getReverse(first), fb.f(first));
                fb.d(second, length + 1);
                fb.d(ab.getReverse(second), fb.f(second));
                fb.d(third, height + 1);
                fb.d(ab.getReverse(third), fb.f(third));
                fb.d(fourth, length / 2 + 1);
                fb.d(ab.getReverse(fourth), fb.f(fourth));
              }
              typeEdge = cedge;
            }
          }
        }
      }
    }

    // Sets 1.0 through fb.c on every edge, including those created above, before the pipeline
    // runs.
    for (IEdgeCursor ec = fb.q().getEdgeCursor(); ec.ok(); ec
    .next()) {
      fb.c(ec.edge(), 1.0d);
    }

    // Every mode that adds stages ends with a gb stage; only the first stage differs.
    rc pipeline = new rc();
    pipeline.b(bb);
    switch (eb) {
      case hb:
        pipeline.b(new pe());
        pipeline.b(new gb());
        break;

      case cb:
        pipeline.b(new cg());
        pipeline.b(new gb());
        break;

      case z:
        pipeline.b(new af());
        pipeline.b(new gb());
        break;

      default:
        break;
    }

    // The map must hold a YPoint for each node once the pipeline has run, since the loop below
    // reads one for every node.
    INodeMap nodeMap = db.createNodeMap();

    pipeline.b(fb);
    pipeline.c(gb);
    pipeline.b(nodeMap);
    // scale grid coordinates to the final layout
    int finalWidth = y;
    int finalHeight = y;

    for (INodeCursor nc = db.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();

      YPoint p = (YPoint) nodeMap.get(n);
      YPoint point = new YPoint(p.getX() * finalWidth, p.getY()
      * finalHeight);
      // The map is updated as well as the centers, though it is disposed right after the loop.
      nodeMap.set(n, point);

      db.setCenter(n, point.getX(), point.getY());
    }

    db.disposeNodeMap(nodeMap);
  }

  // returns the next out edge at the source, cyclic
  Edge b(Edge e) {
    // Wraps at the end of the list: for the last out edge nextOutEdge is null, so the first out
    // edge is returned.
    Edge res = e.nextOutEdge();
    return (res == null) ? e.source().firstOutEdge() : res;
  }

  // returns the previous out edge at the source, cyclic
  Edge d(Edge e) {
    // Wraps at the start: for the first out edge the last out edge is returned.
    Edge res = e.prevOutEdge();
    return (res == null) ? e.source().lastOutEdge() : res;
  }

  // reverse edge as given by the planar information
  Edge c(Edge e) {
    return ab.getReverse(e);
  }

}
