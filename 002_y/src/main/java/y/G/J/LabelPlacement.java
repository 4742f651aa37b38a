/*
 * Wraps one edge label as a placement candidate. When enabled, place builds a single candidate
 * from the label model at the label's current parameter; otherwise it takes the model's full
 * candidate list. A null model leaves result unchanged.
 */
package y.G.J;

import y.A.b;
import y.G.GA;
import y.G.HA;
import y.G.J_2;
import y.G.T_2;
import y.G.d;
import y.G.mA;

class LabelPlacement extends AbstractPlacement {
   J_2 label;

   public LabelPlacement(int var1, J_2 var2) {
      super(var1);
      this.mode = 1;
      this.label = var2;
   }

   public void place(mA var1) {
      d var2 = this.label.getLabelModel();
      Object var3 = this.label.getModelParameter();
      y.A.J var4 = var1.ā(this.label);
      if (this.isEnabled()) {
         if (var2 == null) {
            return;
         }

         if (var3 == null) {
            // A missing parameter falls back to the model's default, the same value restore
            // applies.
            var3 = var2.ā();
         }

         T_2 var5 = var1.Ċ(var4);
         GA var6 = var1.ć((Object) var4.source());
         GA var7 = var1.ć((Object) var4.target());
         // The box comes from the label's current box size and the data the graph gives for the
         // edge and both its end nodes.
         y.I.N var8 = var2.ā(this.label.getOrientedBox().ǎ(), var5, var6, var7, var3);
         y.G.A_2 var9 = this.label.getPreferredPlacementDescriptor();
         HA var10 = new HA(var8, var3, this.label, var9.ć());
         this.result = new b();
         this.result.add(var10);
         if (E.ჳ == 0) {
            return;
         }
      }

      if (var2 == null) {
         return;
      }

      this.result = var2.ā(this.label, var1.Ē(var4), var1.Ę(var4.source()), var1.Ę(var4.target()));
   }

   public void restore() {
      this.label.setModelParameter(this.label.getLabelModel().ā());
   }

   public String toString() {
      return this.label.toString();
   }
}
