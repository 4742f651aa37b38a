package y.G.Q.A;

import java.util.Collection;
import y.A.J;
import y.A.V;
import y.G.w;

/**
 * The layering information of one edge: its type, the edge it stands for, the node it belongs
 * to, the port constraints and candidate collections of its two ends and its layout settings.
 */
public interface nA {
   double ď();

   int đ();

   double Ď();

   /**
    * The type of this edge.
    */
   byte Ē();

   V ą();

   /**
    * The edge that this information stands for.
    */
   J ć();

   /**
    * The port constraint at one end of the edge.
    */
   w Ą();

   Object ē();

   Object Ă();

   Collection Ĉ();

   /**
    * The port constraint at the other end of the edge.
    */
   w č();

   Collection ċ();

   Object Č();

   Object ĉ();

   Object Ċ();

   /**
    * Whether the edge runs against its original direction.
    */
   boolean Ć();

   boolean ă();

   /**
    * The layout settings of the edge, or <code>null</code>.
    */
   SA Đ();

   void ā(boolean flag);

   boolean ā();
}
