/*
 * Base for one placement candidate with a fixed index. Subclasses compute result in place and
 * reset their state in restore. enabled starts false and changes only through setEnabled.
 */
package y.G.J;

import y.A.b;
import y.G.mA;

abstract class AbstractPlacement {
   public static final int MODE_NONE = 0;
   public static final int MODE_DEFAULT = 1;
   protected b result;
   protected int mode;
   private int index;
   private boolean enabled;

   public AbstractPlacement(int var1) {
      this.index = var1;
      this.enabled = false;
   }

   public int getIndex() {
      return this.index;
   }

   public b getResult() {
      return this.result;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean var1) {
      this.enabled = var1;
   }

   void setResult(b var1) {
      this.result = var1;
   }

   public abstract void place(mA var1);

   public abstract void restore();
}
