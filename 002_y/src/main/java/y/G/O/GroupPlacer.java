/*
 * Wraps a placer so that a node's outgoing edges are grouped by group id before placement and
 * handed back afterwards. Placement and entry creation go straight to the wrapped group placer.
 * createPlacement returns a GroupPlacement: its createGroupNodes adds one helper node per run of
 * same-group edges and registers each helper with the fallback placer. Its finish hands those
 * edges back to the original node and passes each helper to the graph's ă call. The two calls must
 * run in that order on the same node.
 */
package y.G.O;

import y.G.O_2;
import y.G.mA;

public class GroupPlacer implements Placer {
   private final Placer groupPlacer;
   private final Placer fallback;

   /**
    * Only the group placer is required. fallback may be null, and in that case null is what each
    * helper node gets in placerMap.
    */
   public GroupPlacer(Placer groupPlacer, Placer fallback) {
      if (groupPlacer == null) {
         throw new IllegalArgumentException("Group placer must not be null!");
      } else {
         this.groupPlacer = groupPlacer;
         this.fallback = fallback;
      }
   }

   public void place(y.A.V node, y.A.O map) {
      this.groupPlacer.place(node, map);
   }

   public Settings.Entry getEntry(y.A.L secondary, y.A.L primary, mA graph, y.A.V node, byte value) {
      return this.groupPlacer.getEntry(secondary, primary, graph, node, value);
   }

   public Placement createPlacement(Settings settings, mA graph, y.A.V node) {
      return new GroupPlacer.GroupPlacement(settings, graph, node, this);
   }

   private Placer getFallback() {
      return this.fallback;
   }

   private static class GroupPlacement implements Placement {
      private final Settings settings;
      private final mA graph;
      private final y.A.V node;
      private final GroupPlacer owner;

      public GroupPlacement(Settings settings, mA graph, y.A.V node, GroupPlacer owner) {
         this.settings = settings;
         this.graph = graph;
         this.node = node;
         this.owner = owner;
      }

      /**
       * Edges are taken in the order a.ā returns them and compared only with the previous edge's
       * group. Equal ids therefore share a helper only within one consecutive run, and a null id
       * always starts a new helper. Each helper gets a 1 by 1 y.I.K value and an edge from the
       * node that carries data copied from the first edge of its run. It also gets the fallback
       * placer and a fresh data entry with value 0.
       */
      public void createGroupNodes(y.A.O placerMap, y.A.O dataMap, y.A.O otherMap) {
         if (this.node.outDegree() > 0) {
            y.A.L groupIds = this.graph.Ă(O_2.ㄐ);
            y.A.A_2 edges = a.ā(this.node, groupIds);
            Object currentGroup = null;
            y.A.V groupNode = null;
            y.A.X cursor = edges.ƕ();

            do {
               if (!cursor.ă()) {
                  return;
               }

               y.A.J edge = cursor.ċ();
               Object group = a.ā(edge, groupIds);
               if (group == null || !group.equals(currentGroup)) {
                  currentGroup = group;
                  groupNode = this.graph.ć();
                  y.A.J groupEdge = this.graph.ā(this.node, groupNode);
                  this.graph.ā(groupEdge, this.graph.ď(edge));
                  this.settings.getEdgeMapper().ā(groupEdge, y.G.w.ē(this.graph, edge));
                  this.graph.ā(groupNode, new y.I.K(1.0D, 1.0D));
                  placerMap.ā(groupNode, this.owner.getFallback());
                  dataMap.ā(groupNode, new a((byte)0));
               }

               // This call runs for every edge, whether or not a new helper was just made, with
               // the current helper as the first node argument.
               this.graph.ā(edge, groupNode, groupNode.lastOutEdge(), 0, edge.target(), edge.nextInEdge(), 1);
               this.graph.Ă(edge, y.I.O.Ă);
               cursor.Ă();
            } while (c.Ħ == 0);

         }
      }

      /**
       * Expects the state left by createGroupNodes: every successor of the node is a helper with
       * one incoming edge. Values read from that edge, plus the helper's own value added to its
       * path, are copied onto each of the helper's out-edges.
       */
      public void finish() {
         y.A.V parent = this.node;
         // The successors are copied into a list first, so the set being walked stays fixed while
         // edges are moved.
         y.A.F groupNodes = (new y.A.W(this.node.successors())).Ƙ();

         while(groupNodes.ă()) {
            y.A.V groupNode = groupNodes.ĉ();
            y.I.O sourcePoint = this.graph.ď(groupNode.firstInEdge());
            y.A.b path = this.graph.đ(groupNode.firstInEdge());
            path.add(this.graph.đ(groupNode));
            y.A.J edge = groupNode.firstOutEdge();

            while(true) {
               if (edge != null) {
                  y.A.J current = edge;
                  // The next edge is read before current is passed to the graph, so the walk does
                  // not depend on current's links after that call.
                  edge = edge.nextOutEdge();
                  this.graph.ā(current, parent, parent.lastOutEdge(), 0, current.target(), current.nextInEdge(), 1);
                  this.graph.ā(current, sourcePoint);
                  // Each edge gets its own copy of the shared path, extended with the values read
                  // from that edge's own data.
                  y.A.b points = new y.A.b(path);
                  points.ā(this.graph.đ(current).Ɔ());
                  this.graph.ā(current, points);
                  if (c.Ħ != 0) {
                     break;
                  }

                  if (c.Ħ == 0) {
                     continue;
                  }
               }

               this.graph.ă(groupNode);
               groupNodes.Ă();
               break;
            }

            if (c.Ħ != 0) {
               break;
            }
         }

      }
   }
}
