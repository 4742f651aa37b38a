/*
 * Assigns the nodes of a graph with nested groups to the entries of a t, one group level at a
 * time, and splices each nested group's layers into the enclosing layer list. ā may add temporary
 * edges between the sides of cross-group edges and, when labelEdges is set, turns HB entries into
 * FA calls; it then calls layoutGroup from a null root. Each layoutGroup call redirects descendant
 * edges onto their group node, hides excluded elements, runs the inner wA, puts everything back,
 * then recurses into each child for which grouping.Ă is true. inEdgeRecords and outEdgeRecords are
 * replaced by each redirectGroupEdges call, so restoreGroupEdges runs before any recursion.
 */
package y.G.Q.A;

import java.util.ArrayList;
import java.util.List;
import y.A.A_2;
import y.A.F;
import y.A.I;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.V;
import y.A.W;
import y.A.X;
import y.E.D_2;
import y.E.g;
import y.E.q;
import y.E.v;
import y.G.mA;
import y.G.y_2;
import y.G.S.N;

class GroupedEdgeRouter implements wA {
   /**
    * Supplies the inner wA and the zA that each layoutGroup call uses to wrap the inner run.
    */
   private final d context;
   private final wA inner;
   /**
    * Runs inside restoreExcludedElements, but only when the list of hidden nodes is non-empty.
    */
   private final wA delegate;
   /**
    * Holds d.D_2 entries for both nodes and edges: nodes whose ĉ is 0 or 2 are hidden before the
    * inner run, and edges whose ĉ is not 1 are hidden too.
    */
   private final L nodeInfo;
   /**
    * Every hidden node put back by restoreExcludedElements is marked true here.
    */
   private final K selected;
   private final boolean reorderEdges;
   private final boolean labelEdges;
   /**
    * Passed to i and also picks which layer of a nested group layout receives the layer's plain
    * nodes: 18 the first, 34 the last, 66 the middle, any other value the first.
    */
   private final byte layoutStyle;
   private UA groupLayouter;
   /**
    * Maps each redirected edge to its original target; outEdgeRecords maps each one to its
    * original source.
    */
   private q inEdgeRecords;
   private q outEdgeRecords;

   GroupedEdgeRouter(d context, wA delegate, L nodeInfo, K selected, boolean reorderEdges, boolean labelEdges, byte layoutStyle) {
      this.context = context;
      this.inner = context.getLayerer();
      this.delegate = delegate;
      this.nodeInfo = nodeInfo;
      this.selected = selected;
      this.reorderEdges = reorderEdges;
      this.labelEdges = labelEdges;
      this.layoutStyle = layoutStyle;
   }

   public void ā(mA graph, t levels, l labeler) {
      N grouping = new N(graph);
      this.groupLayouter = new i(this.layoutStyle);
      // The D_2 maps an object to grouping.ă of it and keeps null as null; layoutGroup calls map.ā
      // with the current root before the inner run and map.Ĉ after it.
      v map = new v(graph, new D_2() {
         public Object Ą(Object previous) {
            return previous == null ? null : grouping.ă((V)previous);
         }
      });
      A_2 added = new A_2();
      // For each edge for which grouping.ā is false, adds a temporary edge between the two
      // endpoints' nodes below their deepest shared chain entry, so the inner run sees the
      // cross-group link at the level where both sides meet.
      if (this.reorderEdges) {
         List first = new ArrayList();
         List second = new ArrayList();
         // Iterates an A_2 that is built before any temporary edge is added, so new edges are not
         // visited.
         A_2 cached = new A_2(graph.ą());
         X edgeItr = cached.ƕ();

         while(edgeItr.ă()) {
            J editationEdge = edgeItr.ċ();
            boolean sameGroup = grouping.ā(editationEdge);
            if (!sameGroup) {
               first.clear();
               second.clear();
               V sourceNode = editationEdge.source();
               V targetNode = editationEdge.target();

               // Prepending puts the entry reached last before grouping.ā() at index 0, so both
               // lists start from the same end and can be compared by position.
               for(V nodec = grouping.ă(sourceNode); nodec != grouping.ā(); nodec = grouping.ă(nodec)) {
                  first.add(0, nodec);
               }

               for(V node = grouping.ă(targetNode); node != grouping.ā(); node = grouping.ă(node)) {
                  second.add(0, node);
               }

               int p;
               // p ends as the length of the shared prefix. For first [G1, G2] and second [G1,
               // G3], p is 1 and the shared entry is G1; with p 0, grouping.ā() is used instead.
               for(p = 0; p < first.size() && p < second.size() && first.get(p) == second.get(p); ++p) {
               }

               // temporary edge between the ancestors of both end nodes below the shared group
               V oldEdgeSource = p > 0 ? (V)first.get(p - 1) : grouping.ā();
               V newEdgeSource = grouping.Ă(sourceNode, oldEdgeSource);
               V newEdgeTarget = grouping.Ă(targetNode, oldEdgeSource);
               added.add(graph.ā(newEdgeSource, newEdgeTarget));
            }

            edgeItr.Ă();
         }
      }

      // Read only when labelEdges is set; a null types makes transferLayerConstraints do nothing,
      // and the same L is passed back to graph.ā under EB.ā after the layout.
      L types = labelEdges ? graph.Ă(EB.ā) : null;
      this.transferLayerConstraints(graph, grouping, types);
      this.layoutGroup(graph, (V)null, levels, grouping, map, labeler);
      if (types != null) {
         graph.ā(EB.ā, types);
      }

      // Each temporary edge from the reorder pass is handed to graph.Ĉ only after the whole
      // recursive layout has finished.
      X addedItr = added.ƕ();

      while(addedItr.ă()) {
         graph.Ĉ(addedItr.ċ());
         addedItr.Ă();
      }

      grouping.Ă();
   }

   /**
    * Turns the HB entries stored per node key into calls on an FA: type 2 calls ā(key), type -2
    * calls ă(key), and types -1, 1 and 0 name another node by id; any other type adds nothing.
    */
   private void transferLayerConstraints(mA graph, N grouping, L types) {
      if (types != null) {
         L labelMap = (L)types.Ą(graph);
         if (labelMap != null) {
            L parentsMap = graph.Ă(y_2.ą);
            // Indexes every node under its keyOf key so that getOtherNodeId can be resolved back
            // to a node.
            K inputGraphNodes = g.ă();
            F nodeItr = graph.Ď();

            V node;
            while(nodeItr.ă()) {
               node = nodeItr.ĉ();
               inputGraphNodes.ā(keyOf(node, parentsMap), node);
               nodeItr.Ă();
            }

            FA outgoingLayoutEdges = new FA(graph);
            nodeItr = graph.Ď();

            while(nodeItr.ă()) {
               node = nodeItr.ĉ();
               Object key = keyOf(node, parentsMap);
               y.A.b infos = (y.A.b)labelMap.Ą(key);
               if (infos != null) {
                  I elementItr = infos.Ɔ();

                  while(elementItr.ă()) {
                     IA info = (IA)elementItr.Ą();
                     if (info instanceof HB) {
                        HB imi = (HB)info;
                        if (imi.getType() == 2) {
                           outgoingLayoutEdges.ā(key);
                        } else if (imi.getType() == -2) {
                           outgoingLayoutEdges.ă(key);
                        } else {
                           V source = node;
                           V target = (V)inputGraphNodes.Ą(imi.getOtherNodeId());
                           if (target != null) {
                              Span span = findSpan(node, target, grouping);
                              // The pair is lifted only when both ends have an element below the
                              // shared one that differs from the other endpoint. For a node in
                              // group A and a target in group B that share a parent, first is A
                              // and second is B, so the constraint links A and B.
                              if (span.getFirst() != null && span.getFirst() != target && span.getSecond() != null && span.getSecond() != node) {
                                 source = span.getFirst();
                                 target = span.getSecond();
                              }
                           }

                           if (imi.getType() == -1) {
                              // The target's key is passed before the source's key in the -1, 1
                              // and 0 cases alike.
                              outgoingLayoutEdges.ā(keyOf(target, parentsMap), keyOf(source, parentsMap), imi.getDistance(), imi.ą());
                           } else if (imi.getType() == 1) {
                              outgoingLayoutEdges.Ă(keyOf(target, parentsMap), keyOf(source, parentsMap), imi.getDistance(), imi.ą());
                           } else if (imi.getType() == 0) {
                              outgoingLayoutEdges.ā(keyOf(target, parentsMap), keyOf(source, parentsMap));
                           }
                        }
                     }

                     elementItr.Ă();
                  }
               }

               nodeItr.Ă();
            }
         }
      }

   }

   /**
    * Uses the parentsMap entry when that map exists and has a non-null value for the node;
    * otherwise the node itself is the key.
    */
   private static Object keyOf(V node, L parentsMap) {
      return parentsMap != null && parentsMap.Ą(node) != null ? parentsMap.Ą(node) : node;
   }

   /**
    * When both nodes give the same grouping.ă, only common is set. Otherwise each node's chain
    * through grouping.ă, up to null, is collected into a W. Both chains are walked in step from
    * their Ƙ start while elements are identical: the last match becomes common, and the next
    * element on each side, if any, becomes first or second.
    */
   private static Span findSpan(V node1, V node2, N grouping) {
      Span span = new Span();
      V group1 = grouping.ă(node1);
      V group2 = grouping.ă(node2);
      if (group1 == group2) {
         span.common = group1;
         return span;
      } else {
         W spine1;
         W spine2;
         for(spine1 = new W(); node1 != null; node1 = grouping.ă(node1)) {
            spine1.Ē(node1);
         }

         for(spine2 = new W(); node2 != null; node2 = grouping.ă(node2)) {
            spine2.Ē(node2);
         }

         span.common = null;
         span.first = null;
         span.second = null;

         F it1 = spine1.Ƙ();
         F it2 = spine2.Ƙ();

         while(it1.ă() && it2.ă() && it1.ĉ() == it2.ĉ()) {
            span.common = it1.ĉ();
            it1.Ă();
            it2.Ă();
         }

         if (it1.ă()) {
            span.first = it1.ĉ();
         }

         if (it2.ă()) {
            span.second = it2.ĉ();
         }

         return span;
      }
   }

   /**
    * The steps must stay in this order: edges are redirected before the backup, and hidden
    * elements are restored before backup.ā, map.Ĉ and restoreGroupEdges. The layers are then
    * scanned. A group child whose recursive call fills its sub-level is merged into groupLayout by
    * the groupLayouter. A group child with an empty sub-level stays a plain node.
    */
   private void layoutGroup(mA graph, V rootNode, t levels, N grouping, v map, l labeler) {
      this.redirectGroupEdges(graph, grouping, grouping.Ć(rootNode));
      map.ā(rootNode);
      zA backup = this.context.ā($B.ā(graph), k.ā((y.A.E)graph));
      backup.Ą(graph);
      d.E rawEdgeData = this.hideExcludedElements(graph);
      this.inner.ā(graph, levels, labeler);
      z.ā(graph, levels);
      this.restoreExcludedElements(graph, levels, labeler, rawEdgeData, grouping, rootNode);
      backup.ā(graph);
      map.Ĉ();
      this.restoreGroupEdges(graph);

      int currentIndex = 0;

      while(currentIndex < levels.Ă()) {
         s currentLayout = levels.Ă(currentIndex);
         W containedGroup = currentLayout.Ă();
         int groupStartIndex = currentIndex;
         // A fresh groupLayout per layer collects the merged layers of every nested group found in
         // that layer.
         t groupLayout = levels.ā();
         W modifiedNodes = new W();
         boolean relayouted = false;
         F it = containedGroup.Ƙ();

         while(it.ă()) {
            V child = it.ĉ();
            if (grouping.Ă(child)) {
               t subLevel = levels.ā();
               this.layoutGroup(graph, child, subLevel, grouping, map, labeler);
               if (subLevel.Ă() > 0) {
                  this.groupLayouter.ā(graph, labeler, subLevel, groupLayout);
                  relayouted = true;
               } else {
                  modifiedNodes.add(child);
               }
            } else {
               modifiedNodes.add(child);
            }

            it.Ă();
         }

         // A layer whose group children all produced empty sub-levels is left unchanged.
         if (!relayouted) {
            ++currentIndex;
            continue;
         }

         // the layer is replaced by the layers of the nested group layouts
         int layerCount = groupLayout.Ă();
         int insertIndex;
         switch (this.layoutStyle) {
            case 18:
               insertIndex = 0;
               break;
            case 34:
               // For a groupLayout of 3 layers, style 34 gives index 2, style 66 gives 3 / 2 = 1,
               // and style 18 gives 0.
               insertIndex = layerCount - 1;
               break;
            case 66:
               insertIndex = layerCount / 2;
               break;
            default:
               insertIndex = 0;
         }

         it = modifiedNodes.Ƙ();

         while(it.ă()) {
            V modifiedNode = it.ĉ();
            groupLayout.Ă(insertIndex).ā(modifiedNode);
            it.Ă();
         }

         for(int k = 0; k < layerCount; ++k) {
            s sourceLay = groupLayout.Ă(k);
            // Layer k of groupLayout is copied node by node into the s that levels.ā returns for
            // position groupStartIndex + k.
            s targetLay = levels.ā(sourceLay.ą(), groupStartIndex + k);
            F itx = sourceLay.Ă().Ƙ();

            while(itx.ă()) {
               targetLay.ā(itx.ĉ());
               itx.Ă();
            }
         }

         groupStartIndex += layerCount;
         levels.ā(groupStartIndex);
         // Scanning resumes past the spliced layers, so nested results are not processed a second
         // time.
         currentIndex = groupStartIndex;
      }

   }

   /**
    * Returns an empty d.E when both nodeInfo and pruneInfo are null. Without nodeInfo no node
    * qualifies, so a pruneInfo alone hides nothing. A node listed in pruneInfo is never hidden.
    * Every edge of a hidden node is recorded in ă before graph.Ć removes the node.
    */
   private d.E hideExcludedElements(mA graph) {
      d.E rawEdgeData = new d.E();
      L pruneInfo = graph.Ă(y.G.Q.p.专);
      if (this.nodeInfo != null || pruneInfo != null) {
         F nit = graph.Ď();

         while(nit.ă()) {
            V child = nit.ĉ();
            d.D_2 ndi = this.nodeInfo != null ? (d.D_2)this.nodeInfo.Ą(child) : null;
            if (ndi != null && (ndi.ĉ == 0 || ndi.ĉ == 2) && (pruneInfo == null || pruneInfo.Ą(child) == null)) {
               rawEdgeData.Ą.add(child);
            }

            nit.Ă();
         }

         int i = 0;

         // The outer loop body runs only once, because both paths after the node pass return.
         while(true) {
            while(i < rawEdgeData.Ą.size()) {
               V childx = (V)rawEdgeData.Ą.get(i);
               X eit = childx.edges();

               while(eit.ă()) {
                  J edge = eit.ċ();
                  rawEdgeData.ă.add(edge);
                  graph.ĉ(edge);
                  eit.Ă();
               }

               graph.Ć(childx);
               ++i;
            }

            if (this.nodeInfo == null) {
               return rawEdgeData;
            }

            // Edges left after the node pass are hidden too when their nodeInfo entry has ĉ other
            // than 1.
            X ait = graph.ą();

            while(ait.ă()) {
               J singlea = ait.ċ();
               d.D_2 infoa = (d.D_2)this.nodeInfo.Ą(singlea);
               if (infoa != null && infoa.ĉ != 1) {
                  rawEdgeData.ă.add(singlea);
                  graph.ĉ(singlea);
               }

               ait.Ă();
            }

            return rawEdgeData;
         }
      } else {
         return rawEdgeData;
      }
   }

   /**
    * Only hidden nodes whose grouping.ă is the group being laid out are put back, so each node
    * returns at its own group level.
    */
   private void restoreExcludedElements(mA graph, t levels, l labeler, d.E additionalEdgeData, N grouping, V group) {
      for (V node : (List<V>)additionalEdgeData.Ą) {
         if (grouping.ă(node) == group) {
            graph.ć(node);
            this.selected.ā(node, true);
         }
      }

      int i;
      J edge;
      // An edge is put back only once both endpoints are in the graph. It is then removed from the
      // list, and i is decremented to revisit the index that the removal shifted. Edges still
      // missing an endpoint stay in the list.
      for(i = 0; i < additionalEdgeData.ă.size(); ++i) {
         edge = (J)additionalEdgeData.ă.get(i);
         if (edge != null && graph.Ċ(edge.source()) && graph.Ċ(edge.target())) {
            graph.ā(edge);
            additionalEdgeData.ă.remove(i);
            --i;
         }
      }

      if (additionalEdgeData.Ą.size() > 0) {
         this.delegate.ā(graph, levels, labeler);
      }

      for(i = 0; i < additionalEdgeData.ā.size(); ++i) {
         edge = (J)additionalEdgeData.ā.get(i);
         if (graph.Ċ(edge.source()) && graph.Ċ(edge.target())) {
            graph.ā(edge);
            additionalEdgeData.ā.remove(i);
            --i;
         }
      }

   }

   /**
    * For each group child, the in- and out-edges of all its descendants are reattached to the
    * child itself. An edge already ending (or starting) at the child is skipped so that it does
    * not get recorded.
    */
   private void redirectGroupEdges(mA graph, N grouping, W children) {
      this.inEdgeRecords = new q();
      this.outEdgeRecords = new q();
      F nit = children.Ƙ();

      while(nit.ă()) {
         V child = nit.ĉ();
         if (grouping.Ă(child)) {
            W nestedChildren = new W();
            this.collectDescendants(grouping, child, nestedChildren);
            A_2 incomming = new A_2();
            A_2 outgoing = new A_2();
            F groupedChildren = nestedChildren.Ƙ();

            while(groupedChildren.ă()) {
               V nestedChild = groupedChildren.ĉ();
               incomming.ā(nestedChild.inEdges());
               outgoing.ā(nestedChild.outEdges());
               groupedChildren.Ă();
            }

            // edges of nested nodes are attached to the group node for the time of the layout
            X eit = incomming.ƕ();

            while(eit.ă()) {
               J edge = eit.ċ();
               if (edge.source() != child) {
                  this.inEdgeRecords.ā(edge, edge.target());
                  graph.Ă(edge, edge.source(), child);
               }

               eit.Ă();
            }

            eit = outgoing.ƕ();

            while(eit.ă()) {
               J edgex = eit.ċ();
               if (edgex.target() != child) {
                  this.outEdgeRecords.ā(edgex, edgex.source());
                  graph.Ă(edgex, child, edgex.target());
               }

               eit.Ă();
            }
         }

         nit.Ă();
      }

   }

   /**
    * Depth-first: each group is added before its own descendants. Recursion depth equals the
    * nesting depth below the given group.
    */
   private void collectDescendants(N grouping, V group, W out) {
      W children = grouping.Ć(group);
      F it = children.Ƙ();

      while(it.ă()) {
         V child = it.ĉ();
         out.add(child);
         if (grouping.Ă(child)) {
            this.collectDescendants(grouping, child, out);
         }

         it.Ă();
      }

   }

   /**
    * Sources are restored first and targets second. An edge recorded in both maps therefore ends
    * up with both original endpoints, because the target pass reads the already restored source.
    */
   private void restoreGroupEdges(mA graph) {
      A_2 nodes = new A_2(graph.ą());
      X itx = nodes.ƕ();

      V target;
      while(itx.ă()) {
         J ds = itx.ċ();
         V sony = (V)this.outEdgeRecords.ă(ds);
         if (sony != null) {
            graph.Ă(ds, sony, ds.target());
         }

         itx.Ă();
      }

      itx = nodes.ƕ();

      while(itx.ă()) {
         J dst = itx.ċ();
         target = (V)this.inEdgeRecords.ă(dst);
         if (target != null) {
            graph.Ă(dst, dst.source(), target);
         }

         itx.Ă();
      }

   }

   /**
    * Result of findSpan. When the chains share no element, common stays null, and first and second
    * are the starts of each chain.
    */
   private static class Span {
      private V common;
      private V first;
      private V second;

      public V getCommon() {
         return this.common;
      }

      public V getFirst() {
         return this.first;
      }

      public V getSecond() {
         return this.second;
      }
   }
}
