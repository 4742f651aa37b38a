/*
 * Reassigns the nodes of an existing layering to new layers by running a constraint-based layerer,
 * keeping groups, relations and edge directions in order. doLayout records the current node,
 * in-edge and out-edge order and snapshots each layer, then builds constraints in a fixed order.
 * Group bounds come first because the edge, grid and relation steps read the topNodes, bottomNodes
 * and layerBounds fields that the group step fills. After layering, the dummy and placeholder
 * nodes are deleted, the layers are rebuilt from the definitive ranks, and the recorded orders are
 * restored. The fields hold per-call state that the helper methods share, and they are only valid
 * during doLayout.
 */
package y.G.Q.A;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds its working state in fields, so one instance must not run doLayout on two graphs at the
 * same time.
 */
class LayerOrderer
{
   /**
    * Graph of the current doLayout call; null between calls.
    */
   private y.G.mA currentGraph;
   /**
    * Old layering; each node's previous layer is read through layering.ā(node).ć() and compared
    * when constraints are chosen.
    */
   private l layering;

   /**
    * For each group, the node that marks its topmost layer: a new dummy for groups handled by
    * processChildren, or the child on the lowest layer for kept-layer groups.
    */
   private y.A.K topNodes;
   /**
    * For each group, the node that marks its bottommost layer, set in the same two places as
    * topNodes.
    */
   private y.A.K bottomNodes;

   /**
    * Flags read by isKeptLayer; a group is treated as kept when it or any ancestor is flagged.
    */
   private y.A.L keepLayers;

   /**
    * Identity mapping; every node passes through it before being handed to cp, and it is installed
    * under y.G.y_2.ą while the layerer runs.
    */
   private y.A.L nodeMapping;
   /**
    * Old layer value for each top or bottom marker node: the minimum layer for a top marker and
    * the maximum for a bottom marker.
    */
   private y.A.K layerBounds;

   public void doLayout(
         y.G.mA graph,
         t layers,
         l layering
   )
   {
      // Without a sequencer provider on the graph, the layers are left untouched.
      y.A.L sequencerDPKey = graph.Ă(d.ワ);
      if (sequencerDPKey == null) {
         return;
      }

      nodeMapping = new y.E.D_2() {
         public Object Ą(Object key)
         {
            return key;
         }
      };
      currentGraph = graph;
      this.layering = layering;

      // The sequencer is prepared with Đ() and released with ą() on both exit paths, before the
      // layerer runs.
      A_2 sequencer = (A_2)sequencerDPKey.Ą(graph);
      sequencer.Đ();
      if (!sequencer.Ď() || y.G.S.N.ā(graph)) {
         sequencer.ą();
         return;
      }

      keepLayers = graph.Ă("y.layout.hierarchic.incremental.LayerCompactor.KEEP_LAYERS_DPKEY");

      topNodes = graph.ē();
      bottomNodes = graph.ē();
      // Node indices and edge positions are stored now because adding and deleting helper nodes
      // changes them; they are restored at the end.
      y.A.K originalNodeOrder = graph.ē();
      y.A.M sourceOrder = graph.ġ();
      y.A.M targetOrder = graph.ġ();
      // Snapshot of each old layer's nodes, needed because the layer list is emptied before the
      // nodes are reinserted.
      y.A.W[] layerList = new y.A.W[layers.Ă()];
      for (int i = 0; i < layers.Ă(); i++) {
         y.A.W layer = layers.Ă(i).Ă();
         layerList[i] = layer;
         for (y.A.F it = layer.Ƙ(); it.ă(); it.Ă()) {
            y.A.V n = it.ĉ();

            originalNodeOrder.ā(n, n.index());

            // remember edge order
            int idx = 0;
            // Stores each edge's position within its source's out-list, e.g. the third out-edge
            // gets 2.
            for (y.A.J e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
               sourceOrder.ā(e, idx++);
            }
            idx = 0;
            for (y.A.J e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
               targetOrder.ā(e, idx++);
            }
         }
      }

      y.G.Q.e layerer = new y.G.Q.e();

      y.G.Q.e.B_2 cp = y.G.Q.e.Ą(graph);
      // Collects the top and bottom dummies created for groups so they can be deleted after
      // layering.
      final y.A.W zeroRanker = new y.A.W();
      layerBounds = graph.ē();

      // The current provider is wrapped so lookups fall back to the key itself when it is missing
      // or returns null; the old provider is put back once all constraints are built.
      final y.A.L restoreKey = graph.Ă(y.G.S.D_2.ą);
      y.E.D_2 mapper = new y.E.D_2() {
         public Object Ą(Object key)
         {
            return (restoreKey != null && restoreKey.Ą(key) != null) ? restoreKey.Ą(key) : key;
         }
      };
      graph.ā(y.G.S.D_2.ą, mapper);
      // Starts at the hierarchy root (null) and must run first, since the later steps look up
      // group markers and their layer bounds.
      processGroup(cp, null, zeroRanker);
      addEdgeOrderConstraints(cp);
      addEdgeConstraints(cp);
      y.A.V[] placeHolders = addGroupLinks(cp);
      addEdgeRelationConstraints(cp);
      graph.ā(y.G.S.D_2.ą, restoreKey);
      sequencer.ą();

      y.A.K layerMapping = graph.ē();
      y.A.A_2 layererEdges = new y.A.A_2();
      // The previous provider under y.G.y_2.ą is saved and put back in finally, or the key is
      // removed if there was none, even when the layerer throws.
      layerer.ĩ(true);
      y.A.L currentLabelModel = graph.Ă(y.G.y_2.ą);
      graph.ā(y.G.y_2.ą, nodeMapping);
      try {
         layerer.ā(graph, layerMapping, layererEdges);
      } finally {
         graph.ą(y.G.y_2.ą);
         if (currentLabelModel != null) {
            graph.ā(y.G.y_2.ą, currentLabelModel);
         }
      }

      // remove the edges collected by the layerer
      for (y.A.X it = layererEdges.ƕ(); it.ă(); it.Ă()) {
         graph.Ą(it.ċ());
      }
      // destroy dummy nodes
      for (y.A.F it = zeroRanker.Ƙ(); it.ă(); it.Ă()) {
         graph.ă(it.ĉ());
      }

      if (placeHolders != null) {
         for (int i = 0; i < placeHolders.length; i++) {

            graph.ă(placeHolders[i]);
         }
      }

      y.A.K definitiveRank = graph.ē();
      // Turns layerMapping into consecutive ranks in definitiveRank and returns how many layers
      // are needed.
      int layerCount = new y.G.Q.S().ā(graph, layerMapping, definitiveRank);
      int oldLayerCount = layers.Ă();
      // Always removes index 0, so all old layers go; then layerCount empty layers are inserted.
      for (int i = 0; i < oldLayerCount; i++)
         layers.ā(0);
      for (int i = 0; i < layerCount; i++)
         layers.ā((byte)0, 0);

      // Only nodes from the old snapshot are reinserted, each into the layer of its definitive
      // rank.
      for (int i = 0; i < layerList.length; i++) {
         for (y.A.F it = layerList[i].Ƙ(); it.ă(); it.Ă()) {
            y.A.V node = it.ĉ();
            layers.Ă(definitiveRank.ā(node)).ā(node);
         }
      }

      // The maps created with graph.ē() and graph.ġ() are handed back to graph.ā once their data
      // is no longer read.
      cp.Ă();
      graph.ā(layerMapping);
      graph.ā(definitiveRank);
      graph.ā(layerBounds);

      // restore the original node order
      graph.ā(new Comparator() {
         public int compare(Object a, Object b)
         {
            // Nodes are compared by their recorded original index, so the node order returns to
            // what it was before doLayout.
            return y.E.Z.ā(originalNodeOrder.ā(a), originalNodeOrder.ā(b));
         }
      });

      // Each node's out-edges and in-edges are sorted by their recorded positions, undoing any
      // reordering by the layerer.
      for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
         y.A.V node = it.ĉ();
         node.sortOutEdges(new Comparator() {
            public int compare(Object a, Object b)
            {
                return y.E.Z.ā(sourceOrder.ā(a), sourceOrder.ā(b));
            }
         });
         node.sortInEdges(new Comparator() {
            public int compare(Object a, Object b)
            {
                return y.E.Z.ā(targetOrder.ā(a), targetOrder.ā(b));
            }
         });
      }

      graph.ā(originalNodeOrder);
      graph.ā(sourceOrder);
      graph.ā(targetOrder);
      graph.ā(bottomNodes);
      graph.ā(topNodes);

      // keepLayers and nodeMapping are left set; both are reassigned on the next call.
      currentGraph = null;
      this.layering = null;
      this.topNodes = null;
      bottomNodes = null;
      layerBounds = null;
   }


   /**
    * For each group with both markers, adds constraints between the group and the far end of each
    * incident edge, unless one end contains the other or both lie in kept-layer groups. The far
    * end's range [ot, ob] uses its own markers when it is a group. Disjoint ranges keep their side
    * with distance 1: group 2..4 and opposite at 6 give b=4 < ot=6, so bot is placed before ntop.
    * Overlapping ranges tie tops and bottoms with distance 0 in the observed direction: with
    * opposite at 3, t=2<3 uses cp.ā(top, ntop) and b=4>3 uses cp.Ă(bot, nbot).
    */
   private void addEdgeConstraints(y.G.Q.e.B_2 cp)
   {
      y.G.S.N nested = new y.G.S.N(currentGraph);
      y.A.M visisted = currentGraph.ġ();
      for (y.A.F r = currentGraph.Ď(); r.ă(); r.Ă()) {
         y.A.V cn = r.ĉ();
         if (nested.Ă(cn)) {
            y.A.V top = (y.A.V)topNodes.Ą(cn);
            y.A.V bot = (y.A.V)bottomNodes.Ą(cn);
            if (top != null && bot != null) {
               int t = layerBounds.ā(top);
               int b = layerBounds.ā(bot);
               for (y.A.X it = (new y.A.A_2(cn.edges())).ƕ(); it.ă(); it.Ă()) {
                  y.A.J ce = it.ċ();
                  // An edge between two groups is seen from both ends; the visited mark makes it
                  // contribute only once.
                  if (visisted.Ă(ce)) {
                     continue;
                  }
                  y.A.V opposite = ce.opposite(cn);
                  y.A.V cc = findCommonAncestor(cn, opposite, nested);
                  if (cc != cn && cc != opposite && (!isKeptLayer(nested.ă(cn), currentGraph, nested) || !isKeptLayer(nested.ă(opposite), currentGraph, nested))) {
                     y.A.V ntop = opposite;
                     y.A.V nbot = opposite;
                     int ot;
                     int ob;

                     if (nested.Ă(opposite)) {
                        y.A.V groupTop = (y.A.V)topNodes.Ą(opposite);
                        if (groupTop != null) {
                           ntop = groupTop;
                           ot = layerBounds.ā(ntop);
                        }
                        else {
                           ot = layering.ā(opposite).ć();
                        }

                        y.A.V groupBottom = (y.A.V)bottomNodes.Ą(opposite);
                        if (groupBottom != null) {
                           nbot = groupBottom;
                           ob = layerBounds.ā(nbot);
                        }
                        else {
                           ob = layering.ā(opposite).ć();
                        }
                     }
                     else {
                        ot = layering.ā(ntop).ć();
                        ob = layering.ā(nbot).ć();
                     }

                     if (b < ot) {
                        cp.ā(nodeMapping.Ą(bot), nodeMapping.Ą(ntop), 1);
                     }
                     else if (ob < t) {
                        cp.ā(nodeMapping.Ą(nbot), nodeMapping.Ą(top), 1);
                     }
                     else {
                        if (t < ot) {
                           cp.ā(nodeMapping.Ą(top), nodeMapping.Ą(ntop), 0);
                        }
                        else if (t > ot) {
                           cp.Ă(nodeMapping.Ą(top), nodeMapping.Ą(ntop), 0);
                        }

                        if (b < ob) {
                           cp.ā(nodeMapping.Ą(bot), nodeMapping.Ą(nbot), 0);
                        }
                        else if (b > ob) {
                           cp.Ă(nodeMapping.Ą(bot), nodeMapping.Ą(nbot), 0);
                        }
                     }
                  }
                  visisted.ā(ce, true);
               }
            }
         }
      }

      currentGraph.ā(visisted);
      nested.Ă();
   }

   /**
    * Counts every node on a's parent chain, including a, by node index, then walks b's chain and
    * returns the first counted node. Example: a in G1 inside G0 and b directly in G0 marks a, G1,
    * G0 and returns G0. When the chains share no node, for example two top-level nodes whose
    * parent is null, the result is null.
    */
   private static y.A.V findCommonAncestor(y.A.V a, y.A.V b, y.G.S.N hierarchyHandler)
   {
      if (a == b) {
         return a;
      }
      if (a == null || b == null) {
         return null;
      }
      int[] visisted = new int[a.getGraph().Ĝ()];
      for (y.A.V cn = a; cn != null; cn = hierarchyHandler.ă(cn)) {
         visisted[cn.index()]++;
      }
      y.A.V cn = b;
      while (cn != null) {
         if (visisted[cn.index()] > 0) {
            return cn;
         }
         cn = hierarchyHandler.ă(cn);
      }
      return null;
   }


   /**
    * Kept-layer groups keep their existing layers through placement constraints and are not
    * descended into; all other groups have their children processed.
    */
   private void processGroup(
         y.G.Q.e.B_2 cp,
         y.A.V group,
         y.A.W zeroRanker
   )
   {
      y.G.S.N hierarchyHandler = new y.G.S.N(currentGraph);

      if (isKeptLayer(group, currentGraph, hierarchyHandler)) {

         addPlacementConstraints(cp, hierarchyHandler, group);

      }
      else {
         processChildren(
               hierarchyHandler,
               group,
               cp,
               zeroRanker
         );
      }
      hierarchyHandler.Ă();
   }

   /**
    * Recurses into child groups first, so their markers and bounds exist before this group reads
    * them. A non-root group then gets new top and bottom dummies, and its children are constrained
    * to lie between them. Its bounds are the minimum and maximum old layers of its children: plain
    * children on layers 3 and 5 plus a subgroup spanning 1..4 give top 1 and bottom 5. A group
    * with no children keeps top at Integer.MAX_VALUE and bottom at 0.
    */
   private void processChildren(
         y.G.S.N hierarchyHandler,
         y.A.V group,
         y.G.Q.e.B_2 cp,
         y.A.W zeroRanker
   )
   {
      for (
            y.A.F r = hierarchyHandler.Ć(group).Ƙ();
            r.ă();
            r.Ă()
      ) {
         y.A.V c = r.ĉ();
         if (hierarchyHandler.Ă(c)) {
            processGroup(cp, c, zeroRanker);
         }

      }

      if (group != null) {
         y.A.V topDummy = currentGraph.ć();
         currentGraph.ā(topDummy, 0.0, 0.0);
         y.A.V bottomDummy = currentGraph.ć();
         currentGraph.ā(bottomDummy, 0.0, 0.0);
         topNodes.ā(group, topDummy);
         bottomNodes.ā(group, bottomDummy);
         zeroRanker.add(topDummy);
         zeroRanker.add(bottomDummy);
         int top = Integer.MAX_VALUE;
         int bot = 0;
         for (
               y.A.F r = hierarchyHandler.Ć(group).Ƙ();
               r.ă();
               r.Ă()
         ) {
            y.A.V c = r.ĉ();
            if (hierarchyHandler.Ă(c)) {
               y.A.V childTop = (y.A.V)topNodes.Ą(c);
               cp.ā(nodeMapping.Ą(topDummy), nodeMapping.Ą(childTop), 0);
               y.A.V childBottom = (y.A.V)bottomNodes.Ą(c);
               cp.Ă(nodeMapping.Ą(bottomDummy), nodeMapping.Ą(childBottom), 0);
               top = Math.min(top, layerBounds.ā(childTop));
               bot = Math.max(bot, layerBounds.ā(childBottom));
            }
            else {
               cp.ā(nodeMapping.Ą(topDummy), nodeMapping.Ą(c), 0);
               cp.Ă(nodeMapping.Ą(bottomDummy), nodeMapping.Ą(c), 0);
               top = Math.min(top, layering.ā(c).ć());
               bot = Math.max(bot, layering.ā(c).ć());
            }
         }
         // Links the group's own top and bottom dummies, with a weight scaled by currentGraph.ė().
         cp.ā(nodeMapping.Ą(topDummy), nodeMapping.Ą(bottomDummy), 0, currentGraph.ė() * 1000);

         layerBounds.ā(topDummy, top);
         layerBounds.ā(bottomDummy, bot);
      }
   }

   /**
    * Keeps a kept-layer group's old layers. Bounds are computed first so its markers exist for
    * later steps. Among the non-group nodes in gchn, the first node found on each layer becomes
    * that layer's representative, and each later node on the same layer is tied to it with the
    * two-argument cp.ā. Representatives are sorted by layer and chained with distance 1: nodes A
    * and B on layer 2 and C on layer 5 tie B to A and then put A before C.
    */
   private void addPlacementConstraints(
         y.G.Q.e.B_2 cp,
         y.G.S.N hierarchyHandler,
         y.A.V group
   )
   {

      computeLayerBounds(group, hierarchyHandler);

      y.A.W gchn = hierarchyHandler.Ĉ(group);

      HashMap layerRepresentatives = new HashMap();
      for (
            y.A.F stab = gchn.Ƙ(); stab.ă(); stab.Ă()
      ) {
         y.A.V cn = stab.ĉ();
         if (!hierarchyHandler.Ă(cn)) {
            Integer layer = new Integer(layering.ā(cn).ć());
            y.A.V lastLayerRepresentantive = (y.A.V)layerRepresentatives.get(layer);
            if (lastLayerRepresentantive != null) {
               //if a layer already has a representative then tie the node to it.
               cp.ā(nodeMapping.Ą(lastLayerRepresentantive), nodeMapping.Ą(cn));
            }
            else {
               layerRepresentatives.put(layer, cn);
            }
         }
      }

      //connect the layer representatives
      if (layerRepresentatives.size() > 0) {
         Collection c = layerRepresentatives.values();
         y.A.V[] sortBestOrder = new y.A.V[c.size()];
         sortBestOrder = (y.A.V[])c.toArray(sortBestOrder);
         y.E.Z.ā(sortBestOrder, new Comparator() {
            public int compare(Object a, Object b)
            {
               return y.E.Z.ā(layering.ā((y.A.V)a).ć(), layering.ā((y.A.V)b).ć());
            }
         });

         if (sortBestOrder.length > 1) {
            for (int i = 1; i < sortBestOrder.length; i++) {
               y.A.V current = sortBestOrder[i];
               cp.ā(
                     nodeMapping.Ą(sortBestOrder[i - 1]),
                     nodeMapping.Ą(current), 1, Math.min(1000 * currentGraph.ė(), 2147483646)
               );
            }
         }
      }
   }


   /**
    * Recursively picks, among n's children, the node with the smallest old layer as top and the
    * one with the largest as bottom; a child group contributes its own markers. The strict
    * comparisons keep the first child found when layers tie. For the root (n == null), the
    * recursion still runs for nested groups, but nothing is stored for the root itself.
    */
   private void computeLayerBounds(y.A.V n, y.G.S.N hierarchyHandler)
   {
      y.A.V top = null;
      y.A.V bot = null;
      int nB = Integer.MAX_VALUE;
      int nT = -1;
      for (y.A.F r = hierarchyHandler.Ć(n).Ƙ(); r.ă(); r.Ă()) {
         y.A.V cn = r.ĉ();
         int t, b;
         y.A.V my_top, my_bot;
         if (hierarchyHandler.Ă(cn)) {
            computeLayerBounds(cn, hierarchyHandler);
            my_top = (y.A.V)topNodes.Ą(cn);
            my_bot = (y.A.V)bottomNodes.Ą(cn);
            t = layerBounds.ā(my_top);
            b = layerBounds.ā(my_bot);
         }
         else {
            my_top = my_bot = cn;
            t = b = layering.ā(cn).ć();
         }
         if (b > nT) {
            nT = b;
            bot = my_bot;
         }
         if (t < nB) {
            nB = t;
            top = my_top;
         }
      }
      if (n != null) {
         topNodes.ā(n, top);
         bottomNodes.ā(n, bot);
         layerBounds.ā(top, nB);
         layerBounds.ā(bot, nT);
      }
   }

   /**
    * Returns the layer range for a given node (and might be a group node)
    * The range is indicated by an array with the lowest and highest layer
    * this node belongs to
    * @param n the node to get the range for
    * @param hierarchyHandler the node hierarchy helper
    * @return an int[] containing the minimum and maximum layer the node belongs to
    */
   private int[] getLayerRange(y.A.V n, y.G.S.N hierarchyHandler) {
      if (n != null) {
         if (hierarchyHandler != null && hierarchyHandler.Ă(n)) {
            Object top = topNodes.Ą(n);
            Object bot = bottomNodes.Ą(n);
            // A group without recorded markers gets null, so callers skip it.
            if (top != null && bot != null) {
               return new int[]{layerBounds.ā(top), layerBounds.ā(bot)};
            }
            return null;
         }
         // A plain node's range is its single old layer, e.g. layer 4 gives [4, 4].
         PA pa = layering.ā(n);
         if (pa != null)
            return new int[] {pa.ć(),pa.ć()};
      }
      return null;
   }

   /**
    * Creates a chain of placeholder nodes and links every node with a
    * registered cell assignment to the placeholders of its range.
    * Returns the placeholders, or null if nothing is registered.
    */
   private y.A.V[] addGroupLinks(y.G.Q.e.B_2 cp)
   {
      y.G.B.A_2 gridding = y.G.B.A_2.ā(currentGraph);
      if (gridding == null) {
         return null;
      }

      y.G.S.N hierarchyHandler = new y.G.S.N(currentGraph);

      y.A.V[] groupNodes = currentGraph.ğ();
      // One placeholder is made per boundary between consecutive entries of getRows(), and each
      // one is chained to the one before it with cp.Ă.
      int colNums = gridding.getRows().size();
      y.A.V[] placeHolder = new y.A.V[colNums-1];

      for (int i = 0; i < placeHolder.length; i++) {
         placeHolder[i] = currentGraph.ć();
         if (i > 0) {
            cp.Ă(placeHolder[i - 1], placeHolder[i]);
         }
      }

      y.A.L orig = currentGraph.Ă(y.G.B.A_2.Ą);
      for (int i = 0; i < groupNodes.length; i++) {
         y.A.V node = groupNodes[i];
         y.G.B.E c = (y.G.B.E)orig.Ą(node);
         if (c != null) {
            H hManager = H.ā(node, currentGraph);
            if (hManager.getFirst() > 0) {
               // Groups are constrained through their markers and plain nodes directly. With 4
               // entries there are 3 placeholders, and a node spanning indices 1..2 has its top
               // bound to placeholder[0] and its bottom to placeholder[2]. The placeholders are
               // passed to cp without going through nodeMapping and are deleted after layering in
               // doLayout.
               cp.Ă(hierarchyHandler.Ă(node)?topNodes.Ą(node):node, placeHolder[hManager.getFirst() - 1], 1);
            }
            if (hManager.getLast() < colNums - 1) {
               cp.ā(hierarchyHandler.Ă(node)?bottomNodes.Ą(node):node, placeHolder[hManager.getLast()], 1);
            }
         }
      }
      hierarchyHandler.Ă();
      return placeHolder;
   }

   /**
    * Turns relation entries from the register into layer constraints. Entries are keyed by
    * original nodes, so every node is first resolved through the y.G.y_2.ą provider, falling back
    * to itself. Only HB entries with a known partner range act. Type 0 keeps overlapping nodes
    * overlapping, -1 keeps the node in lower layers than the partner, 1 keeps it in higher layers,
    * and 2 and -2 constrain the node against its siblings.
    */
   private void addEdgeRelationConstraints(y.G.Q.e.B_2 cp)
   {
      y.A.L cks = currentGraph.Ă(EB.ā);
      if (cks == null) {
         return;
      }
      y.A.L relationsRegister = (y.A.L)cks.Ą(currentGraph);
      if (relationsRegister == null) {
         return;
      }

      y.A.L orig = currentGraph.Ă(y.G.y_2.ą);

      // Maps each original key back to its node in this graph, so a relation's other-node id can
      // be resolved to the partner node.
      HashMap relationPartnerMapping = new HashMap();
      if (orig != null) {
         for (y.A.F it = currentGraph.Ď(); it.ă(); it.Ă()) {
            y.A.V node = it.ĉ();
            relationPartnerMapping.put(orig.Ą(node) != null ? orig.Ą(node) : node, node);
         }
      }
      else {
         for (y.A.F it = currentGraph.Ď(); it.ă(); it.Ă()) {
            y.A.V node = it.ĉ();
            relationPartnerMapping.put(node, node);
         }
      }

      y.G.S.N hierarchyHandler = new y.G.S.N(currentGraph);

      for (y.A.F it = currentGraph.Ď(); it.ă(); it.Ă()) {
         y.A.V node = it.ĉ();
         Object originalNode = orig != null ? (orig.Ą(node) != null ? orig.Ą(node) : node) : node;
         y.A.b relations = (y.A.b)relationsRegister.Ą(originalNode);
         if (relations == null) {
            continue;
         }
         int[] nodeRange = getLayerRange(node, hierarchyHandler);
         if (nodeRange == null) {
            continue;
         }

         for (y.A.I rIt = relations.Ɔ(); rIt.ă(); rIt.Ă()) {
            Object relationObj = rIt.Ą();
            if (!(relationObj instanceof HB)) {
               continue;
            }
            HB relation = (HB)relationObj;
            y.A.V partner = (y.A.V)relationPartnerMapping.get(relation.getOtherNodeId());
            int[] partnerRange = getLayerRange(partner, hierarchyHandler);
            byte relationType = relation.getType();
            if (relationType == 0) {
               if (partnerRange == null) {
                  continue;
               }
               if (hierarchyHandler.Ă(node) && hierarchyHandler.Ă(partner)) {
                  addOverlapConstraints(node, nodeRange, partner, partnerRange, cp);
                  continue;
               }
               if (hierarchyHandler.Ă(node)) {
                  addSingleConstraint(node, nodeRange, partner, partnerRange[0], cp);
                  continue;
               }
               if (hierarchyHandler.Ă(partner)) {
                  addSingleConstraint(partner, partnerRange, node, nodeRange[0], cp);
                  continue;
               }
               // Two plain nodes are only tied together when they share their old layer.
               if (nodeRange[0] != partnerRange[0]) {
                  continue;
               }
               //both nodes on the same layer this means that they overlap
               cp.ā(partner, node);
               continue;
            }
            else if (relationType == -1) {
               if (partnerRange == null) {
                  continue;
               }
               if (hierarchyHandler.Ă(node) && hierarchyHandler.Ă(partner)) {
                  // Uses the node's bottom layer and the partner's top layer. A constraint is
                  // added only when the node lies wholly in lower layers, and the current gap is
                  // passed as the distance: node 1..2 and partner at 5 give distance 3.
                  int eTop = nodeRange[1];
                  int eBottom = partnerRange[0];
                  y.A.V cTop = (y.A.V)bottomNodes.Ą(node);
                  y.A.V cBottom = (y.A.V)topNodes.Ą(partner);
                  if (eTop < eBottom && cTop != null && cBottom != null) {
                     cp.Ă(cBottom, cTop, eBottom - eTop, relation.ą());
                  }
                  continue;
               }
               if (hierarchyHandler.Ă(node)) {
                  int eTop = nodeRange[1];
                  int eBottom = partnerRange[0];
                  y.A.V cTop = (y.A.V)bottomNodes.Ą(node);
                  if (eTop < eBottom && cTop != null) {
                     cp.Ă(partner, cTop, eBottom - eTop, relation.ą());
                  }
                  continue;
               }
               if (hierarchyHandler.Ă(partner)) {
                  int eTop = nodeRange[0];
                  int eBottom = partnerRange[0];
                  y.A.V cTop = (y.A.V)topNodes.Ą(partner);
                  if (eTop < eBottom && cTop != null) {
                     cp.Ă(cTop, node, eBottom - eTop, relation.ą());
                  }
                  continue;
               }
               int eTop = nodeRange[0];
               int eBottom = partnerRange[0];
               if (eTop < eBottom) {
                  cp.Ă(partner, node, eBottom - eTop, relation.ą());
               }
               continue;
            }
            else if (relationType == 1) {
               if (partnerRange == null) {
                  continue;
               }
               if (hierarchyHandler.Ă(node) && hierarchyHandler.Ă(partner)) {
                  // Mirror of type -1: the node's top layer must lie below the partner's bottom
                  // layer. Node at 6 and partner group 2..4 give distance 2.
                  int eTop = nodeRange[0];
                  int eBottom = partnerRange[1];
                  y.A.V cTop = (y.A.V)topNodes.Ą(node);
                  y.A.V cBottom = (y.A.V)bottomNodes.Ą(partner);
                  if (eTop > eBottom && cTop != null && cBottom != null) {
                     cp.ā(cBottom, cTop, eTop - eBottom, relation.ą());
                  }
                  continue;
               }
               if (hierarchyHandler.Ă(node)) {
                  int eTop = nodeRange[0];
                  int eBottom = partnerRange[0];
                  y.A.V cTop = (y.A.V)topNodes.Ą(node);
                  if (eTop > eBottom && cTop != null) {
                     cp.ā(partner, cTop, eTop - eBottom, relation.ą());
                  }
                  continue;
               }
               if (hierarchyHandler.Ă(partner)) {
                  int eTop = nodeRange[0];
                  int eBottom = partnerRange[1];
                  y.A.V cBottom = (y.A.V)bottomNodes.Ą(partner);
                  if (eTop > eBottom && cBottom != null) {
                     cp.ā(cBottom, node, eTop - eBottom, relation.ą());
                  }
                  continue;
               }
               int eTop = nodeRange[0];
               int eBottom = partnerRange[0];
               if (eTop > eBottom) {
                  cp.ā(partner, node, eTop - eBottom, relation.ą());
               }
               continue;
            }
            else if (relationType == 2 ||
                     relationType == -2) {
               addDirectionalConstraints(node, nodeRange, relationType, cp, hierarchyHandler, relationsRegister, orig);
            }
         }
      }

      hierarchyHandler.Ă();

   }

   /**
    * Acts only when the two groups' ranges share a layer, e.g. 2..4 and 3..6. Each group's top is
    * then constrained against the other's bottom with distance 0, so their spans continue to
    * overlap.
    */
   private void addOverlapConstraints(y.A.V nodeA, int[] nodeRange, y.A.V nodeB, int[] partnerRange, y.G.Q.e.B_2 cp) {
      int nodeTop = nodeRange[0];
      int nodeBottom = nodeRange[1];
      int partnerTop = partnerRange[0];
      if (nodeTop <= partnerRange[1] && nodeBottom >= partnerTop) {
         y.A.V nodeATop = (y.A.V)topNodes.Ą(nodeA);
         y.A.V nodeBTop = (y.A.V)topNodes.Ą(nodeB);
         y.A.V nodeABottom = (y.A.V)bottomNodes.Ą(nodeA);
         y.A.V nodeBBottom = (y.A.V)bottomNodes.Ą(nodeB);
         cp.Ă(nodeBBottom, nodeATop, 0);
         cp.ā(nodeBTop, nodeABottom, 0);
      }
   }

   /**
    * Acts only when the plain node's layer lies inside the group's range; the node is then held
    * between the group's bottom and top markers.
    */
   private void addSingleConstraint(y.A.V insertedNode, int[] insertedNodeRange, y.A.V originalNode, int spread, y.G.Q.e.B_2 cp) {
      if (spread >= insertedNodeRange[0] &&
          spread <= insertedNodeRange[1]) {
         cp.ā(originalNode, bottomNodes.Ą(insertedNode), 0);
         cp.Ă(originalNode, topNodes.Ą(insertedNode), 0);
      }
   }

   /**
    * For type 2 the node's bottom marker is used, and the constraint is made only against siblings
    * lying wholly below it (siblingRange[0] > nodeRange[1]), linked to the sibling's top. For -2
    * the node's top marker is used against siblings wholly above it. Example type 2: node 1..2 and
    * a sibling at 4 add cp.Ă(sibling, nodeBottom, 0). Siblings with a relation of the same type
    * are skipped.
    */
   private void addDirectionalConstraints(y.A.V node, int[] nodeRange, byte directionType, y.G.Q.e.B_2 cp, y.G.S.N hierarchyHandler, y.A.L relationsRegister, y.A.L orig) {
      boolean isAbove = directionType == 2;
      y.A.V constrainNode = node;
      if (hierarchyHandler.Ă(node)) {
         constrainNode = isAbove ? (y.A.V)bottomNodes.Ą(node) : (y.A.V)topNodes.Ą(node);
      }

      for (y.A.F it = hierarchyHandler.Ć(hierarchyHandler.ă(node)).Ƙ(); it.ă(); it.Ă()) {
         y.A.V sibling = it.ĉ();
         if (sibling != node) {
            if (!hasConstraintOfType(sibling, orig, relationsRegister, directionType)) {
               int[] siblingRange = getLayerRange(sibling, hierarchyHandler);
               if (siblingRange == null) {
                  continue;
               }
               y.A.V siblingConstrainNode = sibling;
               if (hierarchyHandler.Ă(siblingConstrainNode)) {
                  siblingConstrainNode = isAbove ? (y.A.V)topNodes.Ą(sibling) : (y.A.V)bottomNodes.Ą(sibling);
               }
               if (isAbove ? siblingRange[0] > nodeRange[1] : siblingRange[1] < nodeRange[0]) {
                  if (isAbove) {
                     cp.Ă(siblingConstrainNode, constrainNode, 0);
                  }
                  else {
                     cp.ā(siblingConstrainNode, constrainNode, 0);
                  }
               }
            }
         }
      }
   }

   /**
    * Looks up relations under the node's original key, resolved as in addEdgeRelationConstraints,
    * and returns true at the first one whose type equals directionType.
    */
   private boolean hasConstraintOfType(y.A.V node, y.A.L orig, y.A.L relationsRegister, byte directionType) {
      y.A.b relations = (y.A.b)relationsRegister.Ą(orig != null ? (orig.Ą(node) != null ? orig.Ą(node) : node) : node);
      if (relations != null) {
         for (Iterator it = relations.iterator(); it.hasNext(); ) {
            HB relation = (HB)it.next();
            byte relationType = relation.getType();
            if (relationType == directionType) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Keeps each edge's direction between plain nodes that have an old layer; edges touching a
    * group are skipped. Source above target gives distance 1, target above source gives distance 1
    * reversed, and the same layer uses the two-argument tie. Example: s=2, t=5 puts nodeU before
    * nodeV. Edges within one group get a weight of 100 times ė(); edges between different parents
    * get none.
    */
   private void addEdgeOrderConstraints(y.G.Q.e.B_2 cp)
   {
      y.G.S.N hierarchyHandler = new y.G.S.N(currentGraph);

      for (y.A.X it = currentGraph.ą(); it.ă(); it.Ă()) {
         y.A.J ce = it.ċ();
         y.A.V src = ce.source();
         y.A.V tgt = ce.target();
         PA srcp = layering.ā(src);
         PA tgtp = layering.ā(tgt);
         if (srcp == null || tgtp == null) {
            continue;
         }
         if (hierarchyHandler.Ă(src) || hierarchyHandler.Ă(tgt)) {
            continue;
         }
         int s = srcp.ć();
         int t = tgtp.ć();
         y.A.V parentOfSrc = hierarchyHandler.ă(src);
         y.A.V parentOfTgt = hierarchyHandler.ă(tgt);
         Object nodeU = nodeMapping.Ą(src);
         Object nodeV = nodeMapping.Ą(tgt);
         //src and tgt node share the same parent group
         if (parentOfSrc == parentOfTgt && !isKeptLayer(parentOfSrc, currentGraph, hierarchyHandler)) {
            if (s < t) {
               cp.ā(nodeU, nodeV, 1, 100 * currentGraph.ė());
            }
            else if (t < s) {
               cp.ā(nodeV, nodeU, 1);
            }
            else {
               cp.ā(nodeU, nodeV);
            }
         }
         // Edges within a single kept-layer group are skipped by both branches. Edges across
         // parents are skipped only when both parents are kept-layer.
         if (parentOfSrc != parentOfTgt) {
            if (isKeptLayer(parentOfSrc, currentGraph, hierarchyHandler) && isKeptLayer(parentOfTgt, currentGraph, hierarchyHandler)) continue;
            if (s < t) {
               cp.ā(nodeU, nodeV, 1);
            }
            else if (t < s) {
               cp.ā(nodeV, nodeU, 1);
            }
            else {
               cp.ā(nodeU, nodeV);
            }
         }
      }
      hierarchyHandler.Ă();
   }

   /**
    * A null group stands for the root, whose flag is stored under the graph itself; otherwise the
    * flag of the group or any ancestor counts. Without keepLayers nothing is kept.
    */
   private boolean isKeptLayer(y.A.V group, y.A.E graph, y.G.S.N hierarchyHandler) {
      if (keepLayers == null)
         return false;
      if (group == null)
         return keepLayers.Ă(graph);
      return keepLayers.Ă(group) || isKeptLayer(hierarchyHandler.ă(group), graph, hierarchyHandler);
   }
}
