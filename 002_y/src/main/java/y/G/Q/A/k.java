package y.G.Q.A;

import java.util.ArrayList;
import java.util.List;

import y.A.J;
import y.G.S_2;
import y.G.mA;

/**
 * Access to the edge label data of a graph, the arrays of label layouts ({@link S_2}) registered
 * under {@link y.G.h#Ŕ}.
 */
public final class k {
   private final y.A.L labels;

   private k(y.A.L labels) {
      this.labels = labels;
   }

   /**
    * Returns the access to the edge label data registered with the given graph at this time.
    */
   public static k ā(y.A.E graph) {
      return new k(graph.Ă(y.G.h.Ŕ));
   }

   /**
    * Returns the label layouts of the edge, or <code>null</code> if it has none. With
    * <code>placedOnly</code> set, only the labels that have a preferred placement are returned.
    */
   public S_2[] ā(mA graph, J edge, boolean placedOnly) {
      final y.A.L provider = labels != null ? labels : graph.Ă(y.G.h.Ŕ);
      final S_2[] data = provider != null ? (S_2[]) provider.Ą(edge) : null;
      if (data == null || !placedOnly) {
         return data;
      }
      final List result = new ArrayList(data.length);
      for (int i = 0; i < data.length; i++) {
         if (data[i] != null && data[i].ħ() != null) {
            result.add(data[i]);
         }
      }
      return result.size() == data.length ? data : (S_2[]) result.toArray(new S_2[result.size()]);
   }
}
