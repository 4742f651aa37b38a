package y.G.Q.A;

import y.G.w;

/**
 * Edge information that can be turned around and rebuilt with another port constraint at one
 * of its ends.
 */
public interface yA extends nA {
   /**
    * Sets whether the edge runs against its original direction.
    */
   void Ă(boolean reversed);

   /**
    * Returns information like this one, but with the given port constraint at the source end
    * (<code>source</code> is <code>true</code>) or at the target end.
    */
   nA ā(boolean source, w constraint);
}
