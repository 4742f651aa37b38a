/*
 * Merges one group's layers into a target sequence. It first grows the target, inserting layers of
 * matching types until the target has as many layers as the group. It then adds each group layer's
 * nodes to the target layer at the aligned offset. For center alignment the insertion side
 * alternates, so the added layers split between the top and the bottom.
 */
package y.G.Q.A;

import y.A.F;
import y.G.mA;

/**
 * Merges the layers of groups into a common sequence of layers, aligned at the top (style 18), at
 * the bottom (style 34) or at the center (style 66) of that sequence. Other styles align at the
 * top.
 */
class i implements UA {
   private final byte style;

   i(byte style) {
      this.style = style;
   }

   public void ā(mA graph, l data, t group, t target) {
      int count = group.Ă();
      // Missing layers are added at the side away from the alignment, so layers already merged
      // keep their alignment.
      int added = 0;
      // above counts the group layers still to be inserted at the top; for example, style 66 with
      // a target of 1 layer and a group of 4 gives above 1, so appends take group layers 2 and 3
      // and one insert at the top takes layer 0.
      int above = this.style == 34 ? count - target.Ă() : this.style == 66 ? (count - target.Ă()) / 2 : 0;
      while (target.Ă() < count) {
         int index;
         switch (this.style) {
            case 34:
               index = 0;
               break;
            case 66:
               index = (added % 2 == 0) ? target.Ă() : 0;
               break;
            default:
               index = target.Ă();
         }
         // Index 0 of an empty target is an append, not a layer added on top.
         boolean top = index == 0 && (this.style == 34 || added % 2 != 0);
         // Inserts at the top take their types from the group going upward from above minus 1, and
         // appends take the group layer that lines up with the new end of the target.
         byte type = group.Ă(top ? --above : target.Ă() + above).ą();
         target.ā(type, index);
         added++;
      }
      int offset;
      switch (this.style) {
         case 34:
            // When the target already had more layers than the group, the offset moves the nodes
            // to the bottom or the middle; for example, a target of 7 layers, a group of 4 and
            // style 66 give offset 1.
            offset = target.Ă() - count;
            break;
         case 66:
            offset = (target.Ă() - count) / 2;
            break;
         default:
            offset = 0;
      }
      for (int k = 0; k < count; k++) {
         s to = target.Ă(offset + k);
         // Each node of group layer k is handed to target layer offset plus k, in list order.
         for (F it = group.Ă(k).Ă().Ƙ(); it.ă(); it.Ă()) {
            to.ā(it.ĉ());
         }
      }
   }
}
