package y.G.Q.A;

/**
 * The grouping information of the hierarchic layout, handed to its parts through a data provider
 * of the graph: which nodes are group nodes, and whether the graph has a grouping at all. While a
 * part changes the grouping data providers of the graph, {@link #Đ()} saves them and {@link #ą()}
 * puts them back.
 */
public class A_2 {
   private final y.G.mA graph;
   private y.A.L savedIds;
   private y.A.L savedParentIds;
   private y.A.L savedGroups;
   private boolean prepared;

   public A_2(y.G.mA graph) {
      this.graph = graph;
   }

   /** Saves the grouping data providers of the graph, so that they can be replaced temporarily. */
   public void Đ() {
      this.savedIds = this.graph.Ă(y.G.S.D_2.ą);
      this.savedParentIds = this.graph.Ă(y.G.S.D_2.Ă);
      this.savedGroups = this.graph.Ă(y.G.S.D_2.ā);
      this.prepared = true;
   }

   /** Returns whether the graph has the data providers that describe a grouping. */
   public boolean Ď() {
      return y.G.S.N.ă(this.graph);
   }

   /** Puts back the grouping data providers saved by {@link #Đ()}; nothing happens without. */
   public void ą() {
      if (!this.prepared) {
         return;
      }
      restore(y.G.S.D_2.ą, this.savedIds);
      restore(y.G.S.D_2.Ă, this.savedParentIds);
      restore(y.G.S.D_2.ā, this.savedGroups);
      this.prepared = false;
   }

   private void restore(Object key, y.A.L provider) {
      if (provider == null) {
         this.graph.ą(key);
      } else {
         this.graph.ā(key, provider);
      }
   }

   /**
    * Returns whether the nodes of the graph are assigned to levels, under the key {@link
    * y.G.Q.p#丑}.
    */
   public boolean č() {
      return this.graph.Ă(y.G.Q.p.丑) != null;
   }

   /** Returns whether the node is a group node. */
   public boolean Č(y.A.V node) {
      y.A.L groups = this.graph.Ă(y.G.S.D_2.ā);
      return groups != null && groups.Ă(node);
   }
}
