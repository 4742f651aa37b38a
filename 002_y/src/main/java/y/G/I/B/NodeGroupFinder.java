/*
 * Groups the degree-one neighbours (leaves) of hub nodes. computeGroups visits each node of at
 * least the minimum degree. collectGroups then sorts that hub's qualifying leaves into buckets by
 * GroupKey, and computeGroups returns each bucket with enough leaves, with the hub appended.
 * computeGroups stores the node-data provider and edge weights in fields that collectGroups and
 * getNodeKey read, so those two only work during its call. Subclasses filter nodes and pairs
 * through acceptNode and acceptPair.
 */
package y.G.I.B;

import java.util.ArrayList;
import java.util.HashMap;

import y.G.mA;
import y.G.y_2;

public class NodeGroupFinder {
   private y.A.L nodeData;
   private y.A.L edgeWeights;
   /**
    * Shared key for nodes without data, so all such nodes form one group and GroupKey.equals never
    * calls equals on null.
    */
   private static final Object NULL_KEY = new Object();

   protected boolean acceptNode(y.A.V var1) {
      return true;
   }

   /**
    * Called with the leaf first and the hub second; by default every pair is accepted.
    */
   protected boolean acceptPair(y.A.V var1, y.A.V var2) {
      return true;
   }

   protected Object getNodeKey(y.A.V var1) {
      Object var2;
      if (this.nodeData == null) {
         var2 = null;
      } else {
         var2 = this.nodeData.Ą(var1);
      }

      var2 = var2 == null ? NULL_KEY : var2;
      return var2;
   }

   public ArrayList computeGroups(mA var1, int var2, y.A.L var3, boolean var4) {
      boolean var5 = e.Ć;
      if (var2 >= 2) {
         this.nodeData = var1.Ă(y_2.Ą);
         this.edgeWeights = var3;
         y.G.S.N var6 = new y.G.S.N(var1);
         ArrayList var7 = new ArrayList();
         y.A.F var8 = var1.Ď();

         while(var8.ă()) {
            y.A.V var9 = var8.ĉ();
            if (var5) {
               return var7;
            }

            // With var4 set, the hub skips acceptNode and the helper test.
            if (var9.degree() >= var2 && (var4 || this.acceptNode(var9) && !var6.Ă(var9))) {
               y.A.W[] var10 = this.collectGroups(var9, var6, var4);
               int var11 = 0;

               // only groups reaching the minimum child count are kept
               while(var11 < var10.length) {
                  if (var10[var11].size() >= var2) {
                     // The hub is added after the size test, so var2 counts leaves only. Example:
                     // leaves keyed A,A,A,B,B with var2 = 2 return only A (3 leaves plus hub) when
                     // var4 is false, and both groups when var4 is true.
                     var10[var11].add(var9);
                     var7.add(var10[var11]);
                  }

                  ++var11;
                  if (var5) {
                     break;
                  }
               }
            }

            var8.Ă();
            if (var5) {
               break;
            }
         }

         var6.Ă();
         return var7;
      } else {
         throw new IllegalArgumentException("Minimum child count must be greater than or equal to 2");
      }
   }

   // Groups the degree-one neighbours of the given node by their key; without the flag only the largest group is returned.
   private y.A.W[] collectGroups(y.A.V var1, y.G.S.N var2, boolean var3) {
      boolean var4 = e.Ć;
      ArrayList var5 = new ArrayList();
      HashMap var6 = new HashMap();
      // Leaves must map to the same helper value as the hub.
      y.A.V var7 = var2.ă(var1);
      y.A.X var8 = var1.edges();

      while(true) {
         if (var8.ă()) {
            y.A.J var9 = var8.ċ();
            y.A.V var10 = var9.opposite(var1);
            // A degree-one leaf has exactly one neighbour, so it can join the groups of at most
            // one hub.
            if (var10.degree() == 1 && !var2.Ă(var10) && var2.ă(var10) == var7 && this.acceptPair(var10, var1) && this.acceptNode(var10)) {
               // An edge is weighted only when var3 is set, weights were given and its value is
               // non-zero; a weight of 0 falls in the unweighted bucket.
               boolean var11 = var3 && this.edgeWeights != null && this.edgeWeights.ă(var9) != 0.0;
               Object var12 = this.getNodeKey(var10);
               GroupKey var13 = new GroupKey(var1, var9, var12, var11);
               // var5 records keys in first-seen order, which gives a result order the HashMap
               // alone would not.
               if (!var6.containsKey(var13)) {
                  var6.put(var13, new y.A.W(var10));
                  var5.add(var13);
               } else {
                  ((y.A.W)var6.get(var13)).add(var10);
                  if (var4) {
                     continue;
                  }
               }
            }

            var8.Ă();
            if (!var4) {
               continue;
            }
         }

         // The strict > keeps the earliest key on ties; every group has at least one leaf, so slot
         // 0 is always set.
         if (!var3 && var5.size() > 1) {
            y.A.W[] var14 = new y.A.W[1];
            int var15 = 0;
            int var16 = 0;

            while(true) {
               if (var16 < var5.size()) {
                  y.A.W var17 = (y.A.W)var6.get((GroupKey)var5.get(var16));
                  if (var17.size() > var15) {
                     var14[0] = var17;
                     var15 = var17.size();
                  }

                  ++var16;
                  if (!var4) {
                     continue;
                  }
               }

               return var14;
            }
         }

         // With no qualifying leaves this array is empty.
         y.A.W[] var18 = new y.A.W[var5.size()];
         int var19 = 0;

         while(var19 < var5.size()) {
            var18[var19] = (y.A.W)var6.get((GroupKey)var5.get(var19));
            ++var19;
            if (var4) {
               break;
            }
         }

         return var18;
      }
   }

   private static class GroupKey {
      private final y.A.V node;
      private final Object data;
      private final boolean weighted;
      private final boolean sourceMatch;

      GroupKey(y.A.V var1, y.A.J var2, Object var3, boolean var4) {
         this.node = var1;
         this.data = var3;
         this.weighted = var4;
         // Direction counts only for weighted edges; unweighted ones share false whichever way
         // they point.
         this.sourceMatch = var4 && var2.source() == var1;
      }

      public boolean equals(Object var1) {
         if (this == var1) {
            return true;
         } else if (var1 != null && this.getClass() == var1.getClass()) {
            GroupKey var2 = (GroupKey)var1;
            if (this.weighted != var2.weighted) {
               return false;
            } else if (this.sourceMatch != var2.sourceMatch) {
               return false;
            } else if (!this.node.equals(var2.node)) {
               return false;
            } else {
               // data is non-null here because getNodeKey maps null to NULL_KEY.
               return this.data.equals(var2.data);
            }
         } else {
            return false;
         }
      }

      public int hashCode() {
         int var1 = this.node.hashCode();
         var1 = 31 * var1 + (this.data != null ? this.data.hashCode() : 0);
         var1 = 31 * var1 + (this.weighted ? 1 : 0);
         var1 = 31 * var1 + (this.sourceMatch ? 1 : 0);
         return var1;
      }
   }
}
