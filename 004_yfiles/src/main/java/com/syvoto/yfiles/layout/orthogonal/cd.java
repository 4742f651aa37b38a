/*
 * Gives edges of a planar graph upward direction codes from a node order and reorders each node's
 * edges to match. The run starts in b(PlanarInformation). It takes the graph from the planar
 * information and builds a weighted Planarization, from which it gets a node order and its
 * numbers. It can then orient edges still coded 0 and insert linking edges between consecutive
 * nodes. Finally it sorts each node's edges through in, leading, out and trailing groups. Codes
 * are read and written through the UpwardInformation given to b(UpwardInformation). The getters e,
 * d and c answer only after a run has set xb.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

class cd extends GT implements se {
   /**
    * Controls whether the linking pass clears source and sink marks from edge order numbers before
    * deciding where to link.
    */
   private boolean hc;
   /**
    * Receives the direction codes written here and answers codes through z; null after
    * construction, so b(UpwardInformation) must come before the run.
    */
   private UpwardInformation kc;
   /**
    * Collects the linking edges created between consecutive order nodes; e() returns it.
    */
   private EdgeList jc;
   /**
    * Edges that were coded 0 and then oriented by d(int[]); stays null while that pass has not
    * run.
    */
   private EdgeList fc;
   /**
    * Exposes each edge's current direction code as an int for the sorter; rebuilt on each nonempty
    * run.
    */
   private IDataProvider gc;
   /**
    * Enables the linking pass and the final source and sink check.
    */
   private boolean ec;
   /**
    * Enables orienting code-0 edges by order number.
    */
   private boolean dc;
   /**
    * Boolean edge flags; flagged edges weigh 1000 in the Planarization, and the sorter also
    * receives them.
    */
   protected IDataProvider ic;

   public cd() {
      this.hc = true;
      this.kc = null;
      this.ic = null;
      this.jc = new EdgeList();
      // Both optional passes start enabled.
      this.c(true);
      this.d(true);
      this.ic = new cd._d();
      // The weight adapter reads ic at call time, so replacing ic later also changes the weights.
      this.qb = new cd._c(this);
      // The sorter gets ic here and again at run start, so a map passed to b(IEdgeMap) before the
      // run reaches it.
      this.sb = new EdgeOrderSorter();
      ((EdgeOrderSorter)this.sb).c(this.ic);
   }

   public boolean n() {
      return this.ec;
   }

   public void c(boolean value) {
      this.ec = value;
   }

   public boolean o() {
      return this.dc;
   }

   public void d(boolean value) {
      this.dc = value;
   }

   @Override
   public EdgeList e() {
      try {
         // xb is set only at the end of b(PlanarInformation); before that the call throws, and the
         // catch rethrows the same exception.
         if (this.xb) {
            return this.jc;
         } else {
            throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
         }
      } catch (RuntimeException ex) {
         throw ex;
      }
   }

   @Override
   public Node d() {
      try {
         // Same run-first guard as e().
         if (this.xb) {
            return this.nb;
         } else {
            throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
         }
      } catch (RuntimeException ex) {
         throw ex;
      }
   }

   @Override
   public Node c() {
      try {
         // Same run-first guard as e().
         if (this.xb) {
            return this.tb;
         } else {
            throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
         }
      } catch (RuntimeException ex) {
         throw ex;
      }
   }

   @Override
   public IEdgeCursor f() {
      try {
         // Null when the orienting pass has not run, for example with o() false.
         return this.fc != null ? this.fc.edges() : null;
      } catch (RuntimeException ex) {
         throw ex;
      }
   }

   @Override
   public void b(UpwardInformation info) {
      this.kc = info;
   }

   @Override
   public void b(IEdgeMap flags) {
      this.ic = flags;
   }

   @Override
   public void b(PlanarInformation info) {
      try {
         this.ub = info;
         this.wb = info.f();
         // A graph with nodes but no edges also takes the empty branch.
         if (this.wb.nodeCount() != 0 && this.wb.edgeCount() != 0) {
            this.gc = new cd._b(this);
            this.sb.b(this.wb);
            ((EdgeOrderSorter)this.sb).b(this.gc);
            this.sb.b(this.h());
            ((EdgeOrderSorter)this.sb).c(this.ic);
            // Filled by the order step below and indexed by node index.
            int[] orderNumbers = new int[this.wb.nodeCount()];
            Planarization builder = new Planarization(this.wb, this.qb);
            NodeList order = this.b(orderNumbers, builder);
            builder.b(order, orderNumbers);
            this.vb = builder.e();
            INodeMap inEdges = this.wb.createNodeMap();
            INodeMap outEdges = this.wb.createNodeMap();

            try {
               // Runs before the optional passes; the linking pass reads and extends inEdges and
               // outEdges.
               this.b(inEdges, outEdges, order);
               // Orienting comes before g(), which copies codes to counterparts during sorting.
               if (this.dc) {
                  this.d(orderNumbers);
               }
            } catch (RuntimeException ex) {
               throw ex;
            }

            try {
               if (this.ec) {
                  this.b(inEdges, outEdges, order, orderNumbers);
               }
            } catch (RuntimeException ex) {
               throw ex;
            }

            // Copies the builder's leading and trailing collections into lists for grouping by
            // node.
            EdgeList leadingEdges = new EdgeList(builder.d().iterator());
            EdgeList trailingEdges = new EdgeList(builder.c().iterator());

            try {
               this.b(leadingEdges, trailingEdges, inEdges, outEdges, orderNumbers);
               // The maps are disposed only after the sorting step that reads them.
               this.wb.disposeNodeMap(inEdges);
               this.wb.disposeNodeMap(outEdges);
               info.n();
               // Passes on the edge kb chosen at node lb during sorting.
               info.b(info.k(this.kb));
               // The check runs after the linking edges exist, since those edges give the linked
               // nodes in- and out-degree.
               if (this.ec) {
                  this.c(orderNumbers);
               }
            } catch (RuntimeException ex) {
               throw ex;
            }

            // From here on e, d and c stop throwing.
            this.xb = true;
            this.i();
         } else {
            // a graph without nodes or edges needs no assignment
            this.vb = new EdgeList();
            // Marks the run done so the getters answer, with an empty linking list, instead of
            // throwing.
            this.xb = true;
         }

      } catch (RuntimeException ex) {
         throw ex;
      }
   }

   @Override
   protected void g() {
      // Each loop here stops after one step when this shared flag is set.
      boolean abort = SimplePlanarInformation.SimpleEdgeInfo.z;
      EdgeList edges = new EdgeList(this.wb.getEdgeCursor());
      IEdgeCursor cursor = edges.edges();

      while (cursor.ok()) {
         Edge edge = cursor.edge();
         Edge counterpart = this.ub.c(edge);

         try {
            // the counterpart gets the opposite direction
            switch(this.kc.z(edge)) {
            // Example: an edge coded 1 gives its counterpart 2; codes outside 0 to 2 leave the
            // counterpart as it is.
            case 0:
               this.kc.c(counterpart, 0);
               break;
            case 1:
               this.kc.c(counterpart, 2);
               if (!abort) {
                  break;
               }
            case 2:
               this.kc.c(counterpart, 1);
            }
         } catch (RuntimeException ex) {
            throw ex;
         }

         cursor.next();
         if (abort) {
            break;
         }
      }

   }

   /**
    * Builds, per node, the sequence in-edge entry, sorted leading edges, out-edge entry, sorted
    * trailing edges. It picks one incoming and one outgoing edge for kc and reorders the node's
    * out edges to that sequence.
    */
   @Override
   protected void b(EdgeList leadingEdges, EdgeList trailingEdges, INodeMap inEdges, INodeMap outEdges, int[] orderNumbers) {
      boolean abort = SimplePlanarInformation.SimpleEdgeInfo.z;
      INodeMap leadingByNode = this.wb.createNodeMap();
      INodeMap trailingByNode = this.wb.createNodeMap();
      // Groups the builder's leading and trailing edges by node.
      this.b(leadingEdges, leadingByNode);
      this.b(trailingEdges, trailingByNode);
      // Counterpart codes must be set before gc is read below.
      this.g();
      // Both comparators need the order numbers before sorting.
      this.yb.setOrderNumbers(orderNumbers);
      this.rb.setOrderNumbers(orderNumbers);
      INodeCursor nodeCursor = this.wb.getNodeCursor();

      while(nodeCursor.ok()) {
         Node node = nodeCursor.node();
         EdgeList orderedEdges = new EdgeList();
         Edge incoming = null;
         Edge outgoing = null;
         boolean incomingFound = false;
         EdgeList leading = (EdgeList)leadingByNode.get(node);

         try {
            if (abort) {
               return;
            }

            if (leading != null) {
               this.yb.setCurrentNode(node);
               leading.sort(this.yb);
            }
         } catch (RuntimeException ex) {
            throw ex;
         }

         EdgeList trailing = (EdgeList)trailingByNode.get(node);

         try {
            if (trailing != null) {
               this.rb.setCurrentNode(node);
               trailing.sort(this.rb);
            }
         } catch (RuntimeException ex) {
            throw ex;
         }

         Edge current = (Edge)inEdges.get(node);

         try {
            if (current != null) {
               // Edges go into the sequence oriented away from the node; when the node is the
               // target, ub.i(current) is added instead.
               if (current.source() == node) {
                  orderedEdges.add(current);
               } else {
                  orderedEdges.add(this.ub.i(current));
               }

               // The in-edge entry becomes the incoming candidate: itself for code 1, its ub.i
               // partner for code 2.
               if (this.gc.getInt(current) == 1) {
                  incoming = current;
               } else if (this.gc.getInt(current) == 2) {
                  incoming = this.ub.i(current);
               }
            }
         } catch (RuntimeException ex) {
            throw ex;
         }

         if (leading != null) {
            IEdgeCursor cursor = leading.edges();

            while(cursor.ok()) {
               current = cursor.edge();
               if (current.source() == node) {
                  orderedEdges.add(current);
               } else {
                  orderedEdges.add(this.ub.i(current));
               }

               // kb becomes the first edge added at node lb from the leading, out or trailing
               // groups; the in-edge entry never sets it.
               if (node == this.lb && this.kb == null) {
                  this.kb = (Edge)orderedEdges.last();
               }

               // With code 1 an edge enters its target; with code 2 it enters its source, so the
               // ub.i partner is kept. The first match in the leading group wins.
               if (this.gc.getInt(current) == 1) {
                  if (node == current.target() && incoming == null) {
                     incoming = current;
                  }

                  if (node == current.source() && outgoing == null) {
                     outgoing = current;
                  }
               } else if (this.gc.getInt(current) == 2) {
                  if (node == current.source() && incoming == null) {
                     incoming = this.ub.i(current);
                  }

                  if (node == current.target() && outgoing == null) {
                     outgoing = this.ub.i(current);
                  }
               }

               cursor.next();
               if (abort) {
                  break;
               }
            }
         }

         // The out-edge entry counts as outgoing only when its code agrees with its orientation at
         // this node.
         current = (Edge)outEdges.get(node);
         if (current != null) {
            if (current.source() == node) {
               orderedEdges.add(current);
               if (this.gc.getInt(current) == 1 && outgoing == null) {
                  outgoing = current;
               }
            } else {
               orderedEdges.add(this.ub.i(current));
               if (this.gc.getInt(current) == 2 && outgoing == null) {
                  outgoing = this.ub.i(current);
               }
            }

            if (node == this.lb && this.kb == null) {
               this.kb = (Edge)orderedEdges.last();
            }
         }

         if (trailing != null) {
            IEdgeCursor cursor = trailing.edges();

            while(cursor.ok()) {
               current = cursor.edge();
               if (current.source() == node) {
                  orderedEdges.add(current);
               } else {
                  orderedEdges.add(this.ub.i(current));
               }

               if (node == this.lb && this.kb == null) {
                  this.kb = (Edge)orderedEdges.last();
               }

               if (this.gc.getInt(current) == 1) {
                  if (outgoing == null && node == current.source()) {
                     outgoing = current;
                  }

                  // The first incoming edge found among the trailing edges replaces any earlier
                  // choice; outgoing still keeps its first match.
                  if (node == current.target() && !incomingFound) {
                     incoming = current;
                     incomingFound = true;
                  }
               } else if (this.gc.getInt(current) == 2) {
                  if (outgoing == null && node == current.target()) {
                     outgoing = this.ub.i(current);
                  }

                  if (node == current.source() && !incomingFound) {
                     incoming = this.ub.i(current);
                     incomingFound = true;
                  }
               }

               cursor.next();
               if (abort) {
                  break;
               }
            }
         }

         // The incoming edge is stored as its ub.i partner, or null when none was found.
         this.kc.b(node, incoming == null ? null : this.ub.i(incoming));
         this.kc.c(node, outgoing);
         // The node's out edges are reordered to follow orderedEdges.
         this.ob.setEdgeList(orderedEdges);
         node.sortOutEdges(this.ob);
         nodeCursor.next();
         if (abort) {
            break;
         }
      }

      this.wb.disposeNodeMap(leadingByNode);
      this.wb.disposeNodeMap(trailingByNode);
   }

   /**
    * Marks every node as a possible source and sink, clears marks using the order numbers of each
    * edge's ends, then adds linking edges. Each new edge is registered with ub, entered in both
    * node maps, coded 1 and added to jc.
    */
   private void b(INodeMap inEdges, INodeMap outEdges, NodeList order, int[] orderNumbers) {
      boolean abort = SimplePlanarInformation.SimpleEdgeInfo.z;
      boolean[] isSource = new boolean[this.wb.nodeCount()];
      boolean[] isSink = new boolean[this.wb.nodeCount()];

      for(int i = 0; i < this.wb.nodeCount(); ++i) {
         isSource[i] = true;
         isSink[i] = true;
         if (abort) {
            break;
         }
      }

      // With hc off no marks are cleared, so each consecutive pair whose second node lacks an
      // in-edge entry gets linked.
      if (this.hc) {
         IEdgeCursor edgeCursor = this.wb.getEdgeCursor();

         while(edgeCursor.ok()) {
            Edge edge = edgeCursor.edge();

            try {
               // Example: ends numbered 2 and 5 make the end numbered 5 no source and the end
               // numbered 2 no sink; equal numbers take the else branch.
               if (orderNumbers[edge.source().index()] < orderNumbers[edge.target().index()]) {
                  isSource[edge.target().index()] = false;
                  isSink[edge.source().index()] = false;
               } else {
                  isSource[edge.source().index()] = false;
                  isSink[edge.target().index()] = false;
               }
            } catch (RuntimeException ex) {
               throw ex;
            }

            edgeCursor.next();
            if (abort) {
               break;
            }
         }
      }

      // links consecutive nodes of the order where the first has no outgoing or the second no incoming edge
      Node previous = null;
      INodeCursor cursor = order.nodes();
      // The first node of the order only serves as previous for the second.
      Node node = cursor.node();
      cursor.next();

      while(cursor.ok()) {
         previous = node;
         node = cursor.node();

         try {
            // Example: with order a, b, c where b touches no edge, b stays both source and sink.
            // So a→b is added, and then b→c unless c already has an in-edge entry.
            if (inEdges.get(node) == null && (isSink[previous.index()] || isSource[node.index()])) {
               Edge edge = this.wb.createEdge(previous, node);
               this.ub.q(edge);
               inEdges.set(node, edge);
               outEdges.set(previous, edge);
               this.kc.c(edge, 1);
               this.jc.add(edge);
            }
         } catch (RuntimeException ex) {
            throw ex;
         }

         cursor.next();
         if (abort) {
            break;
         }
      }

   }

   /**
    * Only the node numbered 1 may lack incoming edges, and only the node numbered with the node
    * count may lack outgoing ones; the first violation throws.
    */
   public void c(int[] orderNumbers) {
      boolean abort = SimplePlanarInformation.SimpleEdgeInfo.z;
      int nodeCount = this.wb.nodeCount();
      INodeCursor nodeCursor = this.wb.getNodeCursor();

      try {
         // A single node is both source and sink, so the check is skipped.
         if (nodeCursor.size() == 1) {
            return;
         }
      } catch (RuntimeException ex) {
         throw ex;
      }

      while(nodeCursor.ok()) {
         Node node = nodeCursor.node();

         try {
            // Example: with 4 nodes, a node numbered 2 with in-degree 0 throws the source error.
            if (orderNumbers[node.index()] != 1 && node.inDegree() == 0) {
               throw new RuntimeException("Node " + node + " is an invalid source!");
            }

            if (orderNumbers[node.index()] != nodeCount && node.outDegree() == 0) {
               throw new RuntimeException("Node " + node + " is an invalid sink!");
            }
         } catch (RuntimeException ex) {
            throw ex;
         }

         nodeCursor.next();
         if (abort) {
            break;
         }
      }

   }

   /**
    * Gives each edge still coded 0 a direction from the order numbers and records it in fc, which
    * f() exposes.
    */
   private void d(int[] orderNumbers) {
      boolean abort = SimplePlanarInformation.SimpleEdgeInfo.z;
      this.fc = new EdgeList();
      IEdgeCursor edgeCursor = this.wb.getEdgeCursor();

      while(edgeCursor.ok()) {
         Edge edge = edgeCursor.edge();

         try {
            if (this.kc.z(edge) == 0) {
               this.fc.add(edge);
               // Example: ends numbered 3 and 5 give code 1, and 5 and 3 give code 2; equal
               // numbers also give 2.
               if (orderNumbers[edge.source().index()] < orderNumbers[edge.target().index()]) {
                  this.kc.c(edge, 1);
               } else {
                  this.kc.c(edge, 2);
               }
            }
         } catch (RuntimeException ex) {
            throw ex;
         }

         edgeCursor.next();
         if (abort) {
            break;
         }
      }

   }

   @Override
   public void i() {
   }

   /**
    * Answers an edge's direction code live from the owner's kc, so the sorter sees codes set
    * earlier in the same run.
    */
   private static final class _b extends DataProviderAdapter {
      private final cd ne;

      public _b(cd owner) {
         this.ne = owner;
      }

      @Override
      public int getInt(Object edge) {
         return this.ne.kc.z((Edge)edge);
      }
   }

   /**
    * Weight provider for the Planarization; it reads the owner's current ic on every call.
    */
   private static final class _c extends EdgeMapAdapter {
      private final cd ab;

      public _c(cd owner) {
         this.ab = owner;
      }

      @Override
      public int getInt(Object edge) {
         // flagged edges weigh much more than the others
         if (this.ab.ic.getBool(edge)) {
            return 1000;
         } else {
            return 1;
         }
      }
   }

   /**
    * Default flag provider: it flags no edge, so every weight is 1.
    */
   private static final class _d extends DataProviderAdapter {
      public _d() {
      }

      @Override
      public boolean getBool(Object key) {
         return false;
      }
   }
}
