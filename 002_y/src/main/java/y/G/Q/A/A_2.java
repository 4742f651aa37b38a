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

   /** The group node that holds each node of the layers, from the last update of the structure. */
   private final java.util.Map parentOf = new java.util.HashMap();

   public A_2(y.G.mA graph) {
      this.graph = graph;
   }

   /** Saves the grouping data providers of the graph, so that they can be replaced temporarily. */
   public void Đ() {
      // A null saved here means the key was absent, and ą() then removes the key rather than
      // setting it.
      this.savedIds = this.graph.Ă(y.G.S.D_2.ą);
      this.savedParentIds = this.graph.Ă(y.G.S.D_2.Ă);
      this.savedGroups = this.graph.Ă(y.G.S.D_2.ā);
      // The flag makes ą() restore at most once per Đ(); a second call does nothing.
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

   /**
    * Recomputes which group node holds each node of the layers, before nodes are placed into the
    * layers.
    */
   public void ā(t layers) {
      updateStructure(layers);
   }

   /**
    * Recomputes which group node holds each node of the layers, after nodes were added to the
    * layers.
    */
   public void Ć(t layers) {
      updateStructure(layers);
   }

   /**
    * Reorders each layer so that the nodes held by each group node are next to each other, keeping
    * the order of the nodes as far as possible: the nodes and nested groups of a group follow each
    * other by their mean position in the layer.
    */
   public void Ą(t layers) {
      for (int i = 0; i < layers.Ă(); i++) {
         s layer = layers.Ă(i);
         y.A.W nodes = layer.Ă();
         // A layer with fewer than two nodes has nothing to reorder.
         if (nodes.size() < 2) {
            continue;
         }
         Block root = new Block();
         java.util.Map blocks = new java.util.HashMap();
         int order = 0;
         for (y.A.F it = nodes.Ƙ(); it.ă(); it.Ă(), order++) {
            // Nodes with no group node go straight into the root block.
            Block block = blockOf((y.A.V) this.parentOf.get(it.ĉ()), root, blocks);
            block.entries.add(it.ĉ());
            block.weights.add(new Double(order));
            // Every enclosing block gets the position, so a block's weight is the mean position of
            // all nodes inside it, nested ones included. Nodes at 0 and 4 in a group give weight
            // 2.
            for (Block b = block; b != null; b = b.parent) {
               b.weightSum += order;
               b.count++;
            }
         }
         y.A.W ordered = new y.A.W();
         root.appendTo(ordered);
         layer.ā(ordered);
      }
   }

   private void updateStructure(t layers) {
      // The map is cleared first, so groups from an earlier call do not linger.
      this.parentOf.clear();
      y.G.S.N grouping = new y.G.S.N(this.graph);
      try {
         for (int i = 0; i < layers.Ă(); i++) {
            for (y.A.F it = layers.Ă(i).Ă().Ƙ(); it.ă(); it.Ă()) {
               y.A.V node = it.ĉ();
               y.A.V group = grouping.ă(node);
               if (group != null) {
                  this.parentOf.put(node, group);
               }
               // the chain of groups above a group node is needed to nest the blocks
               for (y.A.V g = group; g != null && !this.parentOf.containsKey(g); g = grouping.ă(g)) {
                  y.A.V above = grouping.ă(g);
                  if (above == null) {
                     break;
                  }
                  this.parentOf.put(g, above);
               }
            }
         }
      } finally {
         // This runs even when the loop throws.
         grouping.Ă();
      }
   }

   private Block blockOf(y.A.V group, Block root, java.util.Map blocks) {
      if (group == null) {
         return root;
      }
      Block block = (Block) blocks.get(group);
      if (block == null) {
         // The parent block is made first, so nesting follows the group chain. A block enters its
         // parent in the order its first node is met.
         Block parent = blockOf((y.A.V) this.parentOf.get(group), root, blocks);
         block = new Block();
         block.parent = parent;
         blocks.put(group, block);
         parent.entries.add(block);
         // A null weight marks a nested block, whose mean weight is used when sorting.
         parent.weights.add(null);
      }
      return block;
   }

   /** The nodes and nested blocks of one group node within a layer. */
   private static final class Block {
      Block parent;
      final java.util.List entries = new java.util.ArrayList();
      /** The position of each node entry; null for a nested block. */
      final java.util.List weights = new java.util.ArrayList();
      double weightSum;
      int count;

      double weight() {
         return count == 0 ? 0 : weightSum / count;
      }

      void appendTo(final y.A.W result) {
         Integer[] index = new Integer[entries.size()];
         final double[] key = new double[entries.size()];
         for (int i = 0; i < index.length; i++) {
            index[i] = new Integer(i);
            Object weight = weights.get(i);
            key[i] = weight != null ? ((Double) weight).doubleValue() : ((Block) entries.get(i)).weight();
         }
         // Arrays.sort on objects is stable, so entries with equal keys keep their order of
         // insertion.
         java.util.Arrays.sort(index, new java.util.Comparator() {
            public int compare(Object a, Object b) {
               return Double.compare(key[((Integer) a).intValue()], key[((Integer) b).intValue()]);
            }
         });
         for (int i = 0; i < index.length; i++) {
            Object entry = entries.get(index[i].intValue());
            if (entry instanceof Block) {
               ((Block) entry).appendTo(result);
            } else {
               result.add(entry);
            }
         }
      }
   }

   /** Returns whether the node is a group node. */
   public boolean Č(y.A.V node) {
      y.A.L groups = this.graph.Ă(y.G.S.D_2.ā);
      return groups != null && groups.Ă(node);
   }
}
