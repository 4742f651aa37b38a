/*
 * Gathers the items of a graph whose contains test passes for a point (x, y), and records each hit
 * both in a per-kind collection and in the combined all collection. Every constructor except the
 * copy constructor first calls initTypes, which builds the types array from up to seven kind
 * codes. It then feeds items either to addHits, which walks the graph kind by kind, or to
 * addHitsFrom, which tests the items of a supplied iterator. The view constructors take that
 * iterator from the renderer when it is an S, wrapped in y.E.y_2 with an MC, and otherwise fall
 * back to addHits. The first, has and iterator accessors read the collections afterwards, while
 * topmost and sameElements re-run or compare a finished result.
 */
package y.J;

import java.util.HashSet;
import java.util.Iterator;
import y.A.I;
import y.A.b;

public class LC {
   /**
    * Kind codes accepted by the constructors; initTypes drops any other value such as -1, and the
    * order in which codes are given sets the scan order in addHits and the priority in
    * addHitsFrom.
    */
   public static final int EDGE_PORTS = 0;
   public static final int BENDS = 1;
   public static final int EDGE_LABELS = 2;
   public static final int EDGES = 3;
   public static final int NODES = 4;
   public static final int NODE_LABELS = 5;
   public static final int NODE_PORTS = 6;

   /**
    * Requested kind codes in argument order with invalid codes removed, so its length runs from 0
    * to 7; an empty array means no kind was requested.
    */
   int[] types;
   private b edges;
   private b nodes;
   private b bends;
   private b edgeLabels;
   private b nodeLabels;
   private b edgePorts;
   private b nodePorts;
   /**
    * Receives every hit of any kind next to its per-kind collection, so its size counts hits
    * across all seven kinds; hasItems, size, first, topmost and sameElements all read it.
    */
   private b all;

   /**
    * Requests all seven kinds in the order 0, 1, 2, 3, 4, 6, 5, so node ports are scanned before
    * node labels; all four visibility flags are true, so items failing isVisible are skipped.
    */
   public LC( gA graph, double x, double y, boolean firstOnly ) {
      this.initTypes( 0, 1, 2, 3, 4, 6, 5 );
      this.addHits( graph, x, y, firstOnly, true, true, true, true );
   }

   /**
    * Searches a single kind and always stops at the first hit because firstOnly is passed as true;
    * an invalid code leaves types empty, so addHits finds nothing.
    */
   public LC( gA graph, double x, double y, int type ) {
      this.initTypes( type, -1, -1, -1, -1, -1, -1 );
      this.addHits( graph, x, y, true, true, true, true, true );
   }

   /**
    * Like the single-kind constructor, but the caller chooses whether to stop at the first hit.
    */
   public LC( gA graph, double x, double y, int type, boolean firstOnly ) {
      this.initTypes( type, -1, -1, -1, -1, -1, -1 );
      this.addHits( graph, x, y, firstOnly, true, true, true, true );
   }

   /**
    * Kinds are scanned in argument order; pass -1 for unused slots, since initTypes drops it.
    */
   public LC( gA graph, double x, double y, boolean firstOnly, int type0, int type1, int type2, int type3, int type4, int type5, int type6 ) {
      this.initTypes( type0, type1, type2, type3, type4, type5, type6 );
      this.addHits( graph, x, y, firstOnly, true, true, true, true );
   }

   /**
    * Delegates with only the first slot filled, so exactly one kind is requested if type is in
    * range 0 to 6.
    */
   public LC( U view, double x, double y, boolean firstOnly, int type ) {
      this( view, x, y, firstOnly, type, -1, -1, -1, -1, -1, -1 );
   }

   public LC( U view, double x, double y, boolean firstOnly, int type0, int type1, int type2, int type3, int type4, int type5, int type6 ) {
      boolean altFlow = LA.ĵ;
      this.initTypes( type0, type1, type2, type3, type4, type5, type6 );
      // When every code was invalid there is nothing to search, and all collections stay empty.
      if (this.types.length == 0) {
         return;
      }

      // Only a client property equal to Boolean.TRUE lifts the visibility requirement; an absent
      // property or any other value keeps hit testing to visible items.
      boolean visibleOnly = !Boolean.TRUE.equals(view.getClientProperty("Graph2DView.hitTestInvisibleElements"));
      gA graph = view.getGraph();
      KC renderer = view.getRenderer();
      if (renderer instanceof S) {
         nB order;
         // Below the paint detail threshold the renderer's ā order is used, otherwise its Ă order.
         if (view.getZoom() < view.getPaintDetailThreshold()) {
            order = ((S)renderer).ā();
         } else {
            order = ((S)renderer).Ă();
            if (altFlow) {
               order = ((S)renderer).ā();
            }
         }

         // bit mask of the requested element kinds
         int mask = 0;
         // Maps each requested kind to a bit: EDGE_PORTS 4, BENDS 8, EDGE_LABELS 32, EDGES 2,
         // NODES 1, NODE_LABELS 16. For example, types {4, 3} give mask 1 | 2 = 3, which is passed
         // to the order's ā call together with the graph.
         for (int i = 0; i < this.types.length; ++i) {
            switch (this.types[i]) {
               case 0:
                  mask |= 4;
                  if (!altFlow) {
                     break;
                  }
               case 1:
                  mask |= 8;
                  if (!altFlow) {
                     break;
                  }
               case 2:
                  mask |= 32;
                  if (!altFlow) {
                     break;
                  }
               case 3:
                  mask |= 2;
                  if (!altFlow) {
                     break;
                  }
               case 4:
                  mask |= 1;
                  if (!altFlow) {
                     break;
                  }
               case 5:
                  mask |= 16;
               case 6:
            }
         }

         // The same value, 1 when only visible items count and -1 otherwise, goes to all four MC
         // arguments.
         int visibility = visibleOnly ? 1 : -1;
         // singleType is true only when exactly one kind was requested; together with firstOnly,
         // that lets addHitsFrom stop at the first item that passes its hit test instead of
         // ranking kinds.
         this.addHitsFrom(graph, new y.E.y_2(order.ā(graph, mask), new MC(graph, visibility, visibility, visibility, visibility)), x, y, firstOnly, this.types.length == 1);
      } else {
         // Renderers that are not an S use the direct graph scan, with visibleOnly applied to all
         // four visibility flags.
         this.addHits(graph, x, y, firstOnly, visibleOnly, visibleOnly, visibleOnly, visibleOnly);
      }

   }

   /**
    * Requests no kinds, so types is empty, and passes mask -1 to the renderer order. addHitsFrom
    * then tests items of every recognized class. With a renderer that is not an S, nothing is
    * added.
    */
   public LC( U view, double x, double y, boolean firstOnly ) {
      this.initTypes( -1, -1, -1, -1, -1, -1, -1 );
      gA graph = view.getGraph();
      KC renderer = view.getRenderer();
      if (renderer instanceof S) {
         nB order;
         if (view.getZoom() < view.getPaintDetailThreshold()) {
            order = ((S)renderer).ā();
         } else {
            order = ((S)renderer).Ă();
            if (LA.ĵ) {
               order = ((S)renderer).ā();
            }
         }

         boolean visibleOnly = !Boolean.TRUE.equals(view.getClientProperty("Graph2DView.hitTestInvisibleElements"));
         int visibility = visibleOnly ? 1 : -1;
         this.addHitsFrom(graph, new y.E.y_2(order.ā(graph, -1), new MC(graph, visibility, visibility, visibility, visibility)), x, y, firstOnly, true);
      }

   }

   /**
    * Tests the caller's iterator instead of a renderer order; when all codes are invalid the
    * iterator is not touched.
    */
   public LC( gA graph, Iterator iterator, double x, double y, boolean firstOnly, int type0, int type1, int type2, int type3, int type4, int type5, int type6 ) {
      this.initTypes( type0, type1, type2, type3, type4, type5, type6 );
      if( this.types.length == 0 ) {
         return;
      }

      this.addHitsFrom( graph, iterator, x, y, firstOnly, this.types.length == 1 );
   }

   /**
    * Since types is empty and singleType is true, items of any recognized class are tested, and
    * with firstOnly the first passing item ends the search.
    */
   public LC( gA graph, Iterator iterator, double x, double y, boolean firstOnly ) {
      this.initTypes( -1, -1, -1, -1, -1, -1, -1 );
      this.addHitsFrom( graph, iterator, x, y, firstOnly, true );
   }

   /**
    * Leaves every collection empty for subclasses that fill them through the protected add
    * methods.
    */
   protected LC() {
      this.initTypes( -1, -1, -1, -1, -1, -1, -1 );
   }

   /**
    * Each collection is a new b filled from other's, so later additions to this object do not go
    * into other's collections; the types array is copied element by element.
    */
   protected LC( LC other ) {
      this.edgePorts = new b();
      if( !other.edgePorts.isEmpty() ) {
         this.edgePorts.addAll( other.edgePorts );
      }

      this.edges = new b();
      if( !other.edges.isEmpty() ) {
         this.edges.addAll( other.edges );
      }

      this.nodes = new b();
      if( !other.nodes.isEmpty() ) {
         this.nodes.addAll( other.nodes );
      }

      this.bends = new b();
      if( !other.bends.isEmpty() ) {
         this.bends.addAll( other.bends );
      }

      this.edgeLabels = new b();
      if( !other.edgeLabels.isEmpty() ) {
         this.edgeLabels.addAll( other.edgeLabels );
      }

      this.nodeLabels = new b();
      if( !other.nodeLabels.isEmpty() ) {
         this.nodeLabels.addAll( other.nodeLabels );
      }

      this.nodePorts = new b();
      if( !other.nodePorts.isEmpty() ) {
         this.nodePorts.addAll( other.nodePorts );
      }

      this.all = new b();
      if( !other.all.isEmpty() ) {
         this.all.addAll( other.all );
      }

      int length = other.types.length;
      this.types = new int[ length ];
      System.arraycopy( other.types, 0, this.types, 0, length );
   }

   /**
    * Each add method writes to its own kind collection and to all, which keeps all covering every
    * per-kind collection.
    */
   protected void addBend( QB bend ) {
      this.bends.add( bend );
      this.all.add( bend );
   }

   protected void addEdge( y.A.J edge ) {
      this.edges.add( edge );
      this.all.add( edge );
   }

   protected void addEdgeLabel( SA label ) {
      this.edgeLabels.add( label );
      this.all.add( label );
   }

   protected void addNode( y.A.V node ) {
      this.nodes.add( node );
      this.all.add( node );
   }

   /**
    * Records a NODE_LABELS hit.
    */
   protected void ā( aB label ) {
      this.nodeLabels.add( label );
      this.all.add( label );
   }

   protected void addEdgePort( Port port ) {
      this.edgePorts.add( port );
      this.all.add( port );
   }

   /**
    * Records a NODE_PORTS hit.
    */
   protected void ā( fA port ) {
      this.nodePorts.add( port );
      this.all.add( port );
   }

   /**
    * Both addHits and addHitsFrom decide hits only through these protected methods, so a subclass
    * can override one to change what counts as a hit for that kind.
    */
   protected boolean hitsNode( LA realizer, double x, double y ) {
      return realizer.contains( x, y );
   }

   protected boolean hitsNodeLabel( aB label, double x, double y ) {
      return label.contains( x, y );
   }

   protected boolean hitsEdge( y_2 edge, double x, double y ) {
      return edge.contains( x, y );
   }

   protected boolean hitsEdgeLabel( SA label, double x, double y ) {
      return label.contains( x, y );
   }

   protected boolean hitsBend( QB bend, double x, double y ) {
      return bend.contains( x, y );
   }

   protected boolean hitsEdgePort( Port port, double x, double y ) {
      return port.contains( x, y );
   }

   protected boolean hitsNodePort( fA port, double x, double y ) {
      return port.contains( x, y );
   }

   /**
    * Scans the graph once per entry of types, in that order, so with firstOnly the earliest listed
    * kind that has any hit wins and the method returns right after that single addition. A
    * visibility flag set to true requires isVisible on the realizer, and for label kinds on the
    * label too; false accepts hidden items.
    */
   private void addHits( gA graph, double x, double yCoord, boolean firstOnly, boolean visibleNodes, boolean visibleNodeLabels, boolean visibleEdges, boolean visibleEdgeLabels ) {
      boolean altFlow = LA.ĵ;

      for(int i = 0; i < this.types.length; ++i) {
         typeSwitch:
         switch (this.types[i]) {
            // Both ports of each realizer from graph.ę are tested, the source port before the
            // target port, so with firstOnly a source hit is preferred.
            case 0:
               y.A.X edgeCursor = graph.ą();

               for(edgeCursor.ā(); edgeCursor.ă(); edgeCursor.ć()) {
                  y_2 realizer = graph.ę(edgeCursor.ċ());
                  if ((!visibleEdges || realizer.isVisible()) && this.hitsEdgePort(realizer.getSourcePort(), x, yCoord)) {
                     this.addEdgePort(realizer.getSourcePort());
                     if (firstOnly) {
                        return;
                     }
                  }

                  if ((!visibleEdges || realizer.isVisible()) && this.hitsEdgePort(realizer.getTargetPort(), x, yCoord)) {
                     this.addEdgePort(realizer.getTargetPort());
                     if (firstOnly) {
                        return;
                     }
                  }
               }
               break;
            case 1:
               // Bend visibility is judged by the realizer of bend.getEdge() and gated by
               // visibleEdges, not by a flag of its own.
               KA bendCursor = graph.ł();

               for(bendCursor.ā(); bendCursor.ă(); bendCursor.ć()) {
                  QB bend = bendCursor.Č();
                  if ((!visibleEdges || graph.ę(bend.getEdge()).isVisible()) && this.hitsBend(bend, x, yCoord)) {
                     this.addBend(bend);
                     if (firstOnly) {
                        return;
                     }
                  }
               }
               break;
            // The cursor is advanced at the end of the loop body instead of in a for header; both
            // forms visit each cursor item once.
            case 2:
               y.A.X labelEdgeCursor = graph.ą();
               labelEdgeCursor.ā();

               while(labelEdgeCursor.ă()) {

                  y_2 realizer = graph.ę(labelEdgeCursor.ċ());
                  if (!visibleEdgeLabels || realizer.isVisible()) {
                     // Labels are tried from the last index down to 0, so with firstOnly the
                     // highest-index label that passes is the one recorded.
                     for(int j = realizer.labelCount() - 1; j >= 0; --j) {

                        SA label = realizer.getLabel(j);
                        if (!visibleEdgeLabels || label.isVisible()) {
                           if (this.hitsEdgeLabel(label, x, yCoord)) {
                              this.addEdgeLabel(label);
                              if (firstOnly) {
                                 return;
                              }
                           }
                        }
                        if( altFlow )
                           break;
                     }
                  }

                  labelEdgeCursor.ć();
                  if( altFlow )
                     break;
               }
               break;
            case 3:
               y.A.X hitEdgeCursor = graph.ą();

               for(hitEdgeCursor.ā(); hitEdgeCursor.ă(); hitEdgeCursor.ć()) {
                  y_2 realizer = graph.ę(hitEdgeCursor.ċ());
                  if ((!visibleEdges || realizer.isVisible()) && this.hitsEdge(realizer, x, yCoord)) {
                     // The cursor item is recorded, not the realizer that was tested, so
                     // edgesIterator yields the same kind of object that addHitsFrom records for
                     // EDGES.
                     this.addEdge(hitEdgeCursor.ċ());
                     if (firstOnly) {
                        return;
                     }
                  }
               }
               break;
            case 4:
               // When y.J.A.A_2.Ą returns a value, nodes come in the order given by its Ĕ call;
               // otherwise they come from graph.Ď() passed through y.E.S.ā.
               y.J.A.A_2 hierarchy = y.J.A.A_2.Ą(graph);
               Iterator nodeIterator = hierarchy != null ? hierarchy.Ĕ(hierarchy.ć(graph)) : y.E.S.ā(graph.Ď());

               while(nodeIterator.hasNext()) {
                  y.A.V node = (y.A.V)nodeIterator.next();
                  LA realizer = graph.Ģ(node);
                  if ((!visibleNodes || realizer.isVisible()) && this.hitsNode(realizer, x, yCoord)) {
                     this.addNode(node);
                     if (firstOnly) {
                        return;
                     }
                  }
                  if( altFlow )
                     break;
               }
               break;
            case 5:
               y.A.F labelNodeCursor = graph.Ď();
               labelNodeCursor.ā();

               while(labelNodeCursor.ă()) {

                  LA realizer = graph.Ģ(labelNodeCursor.ĉ());
                  // Same walk as the EDGE_LABELS case, but gated by visibleNodeLabels on both the
                  // realizer and each label.
                  if (!visibleNodeLabels || realizer.isVisible()) {
                     for(int j = realizer.labelCount() - 1; j >= 0; --j) {

                        aB label = realizer.getLabel(j);
                        if (!visibleNodeLabels || label.isVisible()) {
                           if (this.hitsNodeLabel(label, x, yCoord)) {
                              this.ā(label);
                              if (firstOnly) {
                                 return;
                              }
                           }
                        }
                        if( altFlow )
                           break;
                     }
                  }

                  labelNodeCursor.ć();
                  if( altFlow )
                     break;
               }
               break;
            case 6:
               y.A.F portNodeCursor = graph.Ď();
               portNodeCursor.ā();

               while(portNodeCursor.ă()) {

                  LA realizer = graph.Ģ(portNodeCursor.ĉ());

                  // Node ports are tested with no visibility check at all, and from the highest
                  // index down.
                  for(int j = realizer.portCount() - 1; j >= 0; --j) {
                     fA port = realizer.getPort(j);
                     if (this.hitsNodePort(port, x, yCoord)) {
                        this.ā(port);
                        if (firstOnly) {
                           return;
                        }
                     }
                     if( altFlow )
                        break typeSwitch;
                  }

                  portNodeCursor.ć();
                  if( altFlow )
                     break;
               }
         }

         if( altFlow )
            return;
      }

   }

   /**
    * Runs one of three phases. Without firstOnly, every item goes through addHit, and the method
    * returns when the iterator is exhausted. With firstOnly and singleType, the first item that
    * passes its hit test is recorded and ends the call. Otherwise, items are ranked by the
    * position of their kind in types. In the first two phases an item's kind is not checked
    * against types.
    */
   private void addHitsFrom( gA graph, Iterator iterator, double x, double y, boolean firstOnly, boolean singleType ) {
      boolean altFlow = LA.ĵ;
      if (!firstOnly) {
         while(true) {
            if (!iterator.hasNext()) {
               return;
            }

            this.addHit(graph, iterator.next(), x, y);
            if (altFlow) {
               break;
            }
         }
      }

      if (singleType) {
         while(true) {
            if (!iterator.hasNext()) {
               return;
            }

            Object item = iterator.next();
            if (item instanceof y.A.J) {
               if (this.hitsEdge(graph.ę((y.A.J)item), x, y)) {
                  this.addEdge((y.A.J)item);
                  return;
               }
            } else if (item instanceof y.A.V) {
               if (this.hitsNode(graph.Ģ((y.A.V)item), x, y)) {
                  this.addNode((y.A.V)item);
                  return;
               }
            } else if (item instanceof Port) {
               if (this.hitsEdgePort((Port)item, x, y)) {
                  this.addEdgePort((Port)item);
                  return;
               }
            } else if (item instanceof QB) {
               if (this.hitsBend((QB)item, x, y)) {
                  this.addBend((QB)item);
                  return;
               }
            } else if (item instanceof SA) {
               if (this.hitsEdgeLabel((SA)item, x, y)) {
                  this.addEdgeLabel((SA)item);
                  return;
               }
            } else if (item instanceof aB) {
               if (this.hitsNodeLabel((aB)item, x, y)) {
                  this.ā((aB)item);
                  return;
               }
            } else if (item instanceof fA) {
               if (this.hitsNodePort((fA)item, x, y)) {
                  this.ā((fA)item);
                  return;
               }
            }

            if (altFlow) {
               break;
            }
         }
      }

      int mask = 0;
      // position of each element kind within the requested types, indexed by kind
      int[] positions = new int[7];

      // Uses the same bits as the view constructor, plus 64 for NODE_PORTS, and stores the index
      // of kind k in types at positions[k]. Example: types {4, 5} give mask 1 | 16 = 17,
      // positions[4] = 0 and positions[5] = 1. Unrequested kinds keep position 0 but are screened
      // out by the mask test.
      for (int i = 0; i < this.types.length; ++i) {
         switch (this.types[i]) {
            case 0:
               mask |= 4;
               positions[0] = i;
               if (!altFlow) {
                  break;
               }
            case 1:
               mask |= 8;
               positions[1] = i;
               if (!altFlow) {
                  break;
               }
            case 2:
               mask |= 32;
               positions[2] = i;
               if (!altFlow) {
                  break;
               }
            case 3:
               mask |= 2;
               positions[3] = i;
               if (!altFlow) {
                  break;
               }
            case 4:
               mask |= 1;
               positions[4] = i;
               if (!altFlow) {
                  break;
               }
            case 5:
               mask |= 16;
               positions[5] = i;
               if (!altFlow) {
                  break;
               }
            case 6:
               mask |= 64;
               positions[6] = i;
         }
      }

      // first hit per requested kind, in the order of the requested types
      Object[] found = new Object[this.types.length];

      // Each item can fill only the slot of its own kind, and only while that slot is empty. Once
      // slot 0, the highest-priority kind, is filled, nothing can outrank it, so the scan stops
      // early. Example with types {4, 5}: a node label hit fills found[1] and scanning goes on,
      // then a node hit fills found[0] and ends the loop.
      while (iterator.hasNext()) {
         Object item = iterator.next();
         if ((mask & 2) != 0 && found[positions[3]] == null && item instanceof y.A.J) {
            if (this.hitsEdge(graph.ę((y.A.J)item), x, y)) {
               found[positions[3]] = item;
               if (positions[3] == 0) {
                  break;
               }
            }
         } else if ((mask & 1) != 0 && found[positions[4]] == null && item instanceof y.A.V) {
            if (this.hitsNode(graph.Ģ((y.A.V)item), x, y)) {
               found[positions[4]] = item;
               if (positions[4] == 0) {
                  break;
               }
            }
         } else if ((mask & 4) != 0 && found[positions[0]] == null && item instanceof Port) {
            if (this.hitsEdgePort((Port)item, x, y)) {
               found[positions[0]] = item;
               if (positions[0] == 0) {
                  break;
               }
            }
         } else if ((mask & 8) != 0 && found[positions[1]] == null && item instanceof QB) {
            if (this.hitsBend((QB)item, x, y)) {
               found[positions[1]] = item;
               if (positions[1] == 0) {
                  break;
               }
            }
         } else if ((mask & 32) != 0 && found[positions[2]] == null && item instanceof SA) {
            if (this.hitsEdgeLabel((SA)item, x, y)) {
               found[positions[2]] = item;
               if (positions[2] == 0) {
                  break;
               }
            }
         } else if ((mask & 16) != 0 && found[positions[5]] == null && item instanceof aB) {
            if (this.hitsNodeLabel((aB)item, x, y)) {
               found[positions[5]] = item;
               if (positions[5] == 0) {
                  break;
               }
            }
         } else if ((mask & 64) != 0 && found[positions[6]] == null && item instanceof fA && this.hitsNodePort((fA)item, x, y)) {
            found[positions[6]] = item;
            if (positions[6] == 0) {
               break;
            }
         }
      }

      // Only the lowest-index filled slot is recorded, so this phase adds at most one hit, and an
      // iterator with no hits adds nothing.
      for (int i = 0; i < found.length; ++i) {
         if (found[i] != null) {
            switch (this.types[i]) {
               case 0:
                  this.addEdgePort((Port)found[i]);
                  return;
               case 1:
                  this.addBend((QB)found[i]);
                  return;
               case 2:
                  this.addEdgeLabel((SA)found[i]);
                  return;
               case 3:
                  this.addEdge((y.A.J)found[i]);
                  return;
               case 4:
                  this.addNode((y.A.V)found[i]);
                  return;
               case 5:
                  this.ā((aB)found[i]);
                  return;
               case 6:
                  this.ā((fA)found[i]);
                  return;
            }
         }
      }
   }

   /**
    * Tests the item against the first of these classes it matches, in the order EDGES, NODES,
    * EDGE_PORTS, BENDS, EDGE_LABELS, NODE_LABELS, NODE_PORTS, and records it on a hit. An item
    * that fails the test or matches none of these classes is ignored.
    */
   private void addHit( gA graph, Object item, double x, double y ) {
      boolean altFlow = LA.ĵ;
      if (item instanceof y.A.J) {
         if (!this.hitsEdge(graph.ę((y.A.J)item), x, y)) {
            return;
         }

         this.addEdge((y.A.J)item);
         if (!altFlow) {
            return;
         }
      }

      if (item instanceof y.A.V) {
         if (!this.hitsNode(graph.Ģ((y.A.V)item), x, y)) {
            return;
         }

         this.addNode((y.A.V)item);
         if (!altFlow) {
            return;
         }
      }

      if (item instanceof Port) {
         if (!this.hitsEdgePort((Port)item, x, y)) {
            return;
         }

         this.addEdgePort((Port)item);
         if (!altFlow) {
            return;
         }
      }

      if (item instanceof QB) {
         if (!this.hitsBend((QB)item, x, y)) {
            return;
         }

         this.addBend((QB)item);
         if (!altFlow) {
            return;
         }
      }

      if (item instanceof SA) {
         if (!this.hitsEdgeLabel((SA)item, x, y)) {
            return;
         }

         this.addEdgeLabel((SA)item);
         if (!altFlow) {
            return;
         }
      }

      if (item instanceof aB) {
         if (!this.hitsNodeLabel((aB)item, x, y)) {
            return;
         }

         this.ā((aB)item);
         if (!altFlow) {
            return;
         }
      }

      if (item instanceof fA) {
         if (!this.hitsNodePort((fA)item, x, y)) {
            return;
         }

         this.ā((fA)item);
      }

   }

   public boolean hasItems() {
      return !this.all.isEmpty();
   }

   /**
    * True only for two or more hits counted over all kinds together.
    */
   public boolean isMultiple() {
      return this.size() > 1;
   }

   /**
    * Counts hits in all, so an item recorded twice counts twice.
    */
   int size() {
      return this.all.size();
   }

   /**
    * Each iterator comes from Ɔ on the matching collection; types does not limit which collections
    * can hold items.
    */
   public I allItems() {
      return this.all.Ɔ();
   }

   public I nodesIterator() {
      return this.nodes.Ɔ();
   }

   public I bendsIterator() {
      return this.bends.Ɔ();
   }

   public I edgesIterator() {
      return this.edges.Ɔ();
   }

   public I edgePortsIterator() {
      return this.edgePorts.Ɔ();
   }

   public I nodeLabelsIterator() {
      return this.nodeLabels.Ɔ();
   }

   public I edgeLabelsIterator() {
      return this.edgeLabels.Ɔ();
   }

   public I nodePortsIterator() {
      return this.nodePorts.Ɔ();
   }

   public Object first() {
      // Returns null when nothing was recorded instead of calling Ƌ on an empty collection.
      return this.all.isEmpty() ? null : this.all.Ƌ();
   }

   public y.A.V firstNode() {
      // Same null-on-empty rule per kind; the cast matches the type that the corresponding add
      // method stores.
      return this.nodes.isEmpty() ? null : (y.A.V)this.nodes.Ƌ();
   }

   public QB firstBend() {
      return this.bends.isEmpty() ? null : (QB)this.bends.Ƌ();
   }

   public y.A.J firstEdge() {
      return this.edges.isEmpty() ? null : (y.A.J)this.edges.Ƌ();
   }

   public aB firstNodeLabel() {
      return this.nodeLabels.isEmpty() ? null : (aB)this.nodeLabels.Ƌ();
   }

   public SA firstEdgeLabel() {
      return this.edgeLabels.isEmpty() ? null : (SA)this.edgeLabels.Ƌ();
   }

   public Port firstEdgePort() {
      return this.edgePorts.isEmpty() ? null : (Port)this.edgePorts.Ƌ();
   }

   public fA firstNodePort() {
      return this.nodePorts.isEmpty() ? null : (fA)this.nodePorts.Ƌ();
   }

   /**
    * Each has method is the per-kind counterpart of hasItems.
    */
   public boolean hasNodePorts() {
      return !this.nodePorts.isEmpty();
   }

   public boolean hasEdgePorts() {
      return !this.edgePorts.isEmpty();
   }

   public boolean hasEdgeLabels() {
      return !this.edgeLabels.isEmpty();
   }

   public boolean hasNodeLabels() {
      return !this.nodeLabels.isEmpty();
   }

   public boolean hasNodes() {
      return !this.nodes.isEmpty();
   }

   public boolean hasEdges() {
      return !this.edges.isEmpty();
   }

   public boolean hasBends() {
      return !this.bends.isEmpty();
   }

   /**
    * With two or more hits, builds a new LC through the iterator constructor with firstOnly false.
    * It retests at (x, y), against graph, every item of all after skipping the iterator's first
    * one, then retests the item from first() last through addHit. The result has an empty types
    * array. With at most one hit the same object is returned, not a copy.
    */
   public LC topmost( gA graph, double x, double y ) {
      if( this.size() > 1 ) {
         Object firstItem = this.first();
         Iterator rest = this.all.iterator();
         rest.next();
         LC result = new LC( graph, rest, x, y, false );
         result.addHit( graph, firstItem, x, y );
         return result;
      } else {
         return this;
      }
   }

   /**
    * Compares all in both directions with HashSet differences, so order and repeats are ignored.
    * Example: {A, B} against {B, A, A} gives true, while {A} against {A, B} fails the second check
    * and gives false. A null argument gives false.
    */
   public boolean sameElements( LC other ) {
      if( other == null ) {
         return false;
      } else {
         HashSet difference = new HashSet( this.all );
         difference.removeAll( other.all );
         if( !difference.isEmpty() )
            return false;
         difference = new HashSet( other.all );
         difference.removeAll( this.all );
         return difference.isEmpty();
      }
   }

   /**
    * Creates fresh collections, then copies the codes 0 to 6 into types in argument order and
    * drops anything else. A first pass counts the valid codes so the array is sized exactly, and a
    * second pass fills it. Example: (3, -1, 4, -1, -1, -1, -1) gives types {3, 4}, and all -1
    * gives an empty array.
    */
   private void initTypes( int type0, int type1, int type2, int type3, int type4, int type5, int type6 ) {
      boolean altFlow = LA.ĵ;
      this.edgePorts = new b();
      this.edges = new b();
      this.nodes = new b();
      this.bends = new b();
      this.edgeLabels = new b();
      this.nodeLabels = new b();
      this.nodePorts = new b();
      this.all = new b();
      int count = 0;
      int[] requested = new int[]{ type0, type1, type2, type3, type4, type5, type6 };

      for(int i = 0; i < requested.length; ++i) {
         switch (requested[i]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
               ++count;
         }

         if (altFlow) {
            break;
         }
      }

      this.types = new int[count];
      count = 0;
      int i = 0;

      while(i < requested.length) {
         switch (requested[i]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
               this.types[count++] = requested[i];
         }

         ++i;
         if (altFlow) {
            break;
         }
      }

   }
}
