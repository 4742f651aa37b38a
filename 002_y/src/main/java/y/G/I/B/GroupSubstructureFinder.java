/*
 * Collects candidate substructures, each made of one node plus the nodes the simple adapter lists
 * for it through Ć, and wraps each set in an F built with the shared adapter ċ. ă walks every
 * graph node once, tests it with the three-argument ā, and builds the node set for each accepted
 * node with the two-argument ā; Ă then turns those sets into F objects. Ď comes from the adapter's
 * group substructure minimum size, and the scope setting decides which extra check ā applies.
 */
package y.G.I.B;

import java.util.ArrayList;
import java.util.List;

import y.G.mA;

class GroupSubstructureFinder extends m {
   GroupSubstructureFinder(y.G.I.E adapter, y.A.K callback) {
      super(adapter, callback);
      this.Ď = adapter.getGroupSubstructureMinimumSize();
   }

   List Ă(mA graph) {
      y.E.M parts = this.ă(graph);
      List result = new ArrayList();

      for(int i = 0; i < parts.ă(); ++i) {
         y.A.W part = (y.A.W)parts.Ă(i);
         result.add(new F(part, graph, this.ċ, false));
      }

      return result;
   }

   protected boolean ā(y.A.K reachedCallback, y.G.S.N simpleAdapter, y.A.V node) {
      // A node is accepted only if it passes the adapter's Ă and this finder's Ă, has at least Ď
      // children, is not flagged in the reached map (when there is one), meets the scope check,
      // and every child passes Ą. Scope 2 demands empty ć and Ą lists from the adapter, scope 1
      // demands children of degree zero, and any other scope adds neither check.
      return simpleAdapter.Ă(node) && this.Ă(node) && simpleAdapter.Ć(node).size() >= this.Ď && (reachedCallback == null || !reachedCallback.Ă(node)) && (!this.checkNoOtherLinks() || this.hasNoOtherLinks(simpleAdapter, node)) && (!this.checkLeafChildren() || this.hasOnlyLeafChildren(simpleAdapter, node)) && this.Ą(simpleAdapter, node);
   }

   protected boolean Ą(y.G.S.N simpleAdapter, y.A.V node) {
      for(y.A.F childrenCursor = simpleAdapter.Ć(node).Ƙ(); childrenCursor.ă(); childrenCursor.Ă()) {
         y.A.V child = childrenCursor.ĉ();
         // One child that passes the adapter's Ă test, or fails this finder's Ă test, rejects the
         // whole parent.
         if (simpleAdapter.Ă(child) || !this.Ă(child)) {
            return false;
         }
      }

      return true;
   }

   private boolean hasOnlyLeafChildren(y.G.S.N simpleAdapter, y.A.V node) {
      for(y.A.F childrenCursor = simpleAdapter.Ć(node).Ƙ(); childrenCursor.ă(); childrenCursor.Ă()) {
         if (childrenCursor.ĉ().degree() > 0) {
            return false;
         }
      }

      return true;
   }

   private boolean hasNoOtherLinks(y.G.S.N simpleAdapter, y.A.V node) {
      return simpleAdapter.ć(node).isEmpty() && simpleAdapter.Ą(node).isEmpty();
   }

   protected y.A.W ā(y.G.S.N simpleAdapter, y.A.V node) {
      y.A.W part = new y.A.W();
      part.add(node);

      for(y.A.F nodesCursor = simpleAdapter.Ć(node).Ƙ(); nodesCursor.ă(); nodesCursor.Ă()) {
         y.A.V child = nodesCursor.ĉ();
         part.add(child);
      }

      return part;
   }

   protected y.E.M ă(mA graph) {
      y.G.S.N simpleAdapter = new y.G.S.N(graph);
      y.E.M partitions = new y.E.M();
      y.A.K reachedCallback = (y.A.K)graph.Ă(y.G.I.E.ড);

      for(y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
         y.A.V node = nodes.ĉ();
         if (this.ā(reachedCallback, simpleAdapter, node)) {
            partitions.Ą(this.ā(simpleAdapter, node));
         }
      }

      simpleAdapter.Ă();
      return partitions;
   }

   private boolean checkNoOtherLinks() {
      return this.ċ.getGroupSubstructureScope() == 2;
   }

   private boolean checkLeafChildren() {
      return this.ċ.getGroupSubstructureScope() == 1;
   }
}
