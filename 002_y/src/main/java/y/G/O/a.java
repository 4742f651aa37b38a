/*
 * Sets the port of every edge end at a node from its mode: mode 0 puts all ends at the center,
 * mode 1 reads each end's port constraint and moves ends that are not strong to the middle of the
 * named side. The static helpers sort out-edges so that edges with the same group id follow each
 * other.
 */
package y.G.O;

import y.G.mA;
import y.G.w;

/**
 * The port assignment of the tree layouts. In mode 0 all edges connect at the center of the node;
 * in mode 1 an edge end with a port constraint connects at the middle of the side the constraint
 * names, and ends with strong constraints keep their current port.
 */
public class a implements DA {
   private final byte mode;

   /** Creates a port assignment of the given mode: 0 without, 1 with port constraints. */
   public a(byte mode) {
      // Only 0 and 1 are accepted.
      if (mode != 0 && mode != 1) {
         throw new IllegalArgumentException("mode must be 0 or 1: " + mode);
      }
      this.mode = mode;
   }

   /** Returns the mode: 0 without, 1 with port constraints. */
   public byte getMode() {
      return this.mode;
   }

   public void ā(mA graph, y.A.V node) {
      for (y.A.J edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
         // In mode 0 no constraint is read, so every end goes to the center.
         w constraint = this.mode == 1 ? w.ē(graph, edge) : null;
         // Ends with a strong constraint are left as they are; all others get the computed offset.
         if (constraint == null || !constraint.isStrong()) {
            graph.ă(edge, portPoint(graph, node, constraint));
         }
      }
      for (y.A.J edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
         w constraint = this.mode == 1 ? w.đ(graph, edge) : null;
         if (constraint == null || !constraint.isStrong()) {
            graph.ā(edge, portPoint(graph, node, constraint));
         }
      }
   }

   /**
    * Returns the out-edges of the node so that edges of the same group follow each other. Groups
    * keep the order of their first edge, and edges within a group keep their order; every edge
    * without a group id forms a group of its own.
    */
   public static y.A.A_2 ā(y.A.V node, y.A.L groupIds) {
      // A LinkedHashMap keeps groups in the order their first edge appears; an edge without an id
      // gets a fresh key, so it never joins another. Example: e1 (g), e2 (none), e3 (g) gives e1,
      // e3, e2.
      java.util.LinkedHashMap groups = new java.util.LinkedHashMap();
      for (y.A.J edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
         Object id = ā(edge, groupIds);
         Object key = id == null ? new Object() : id;
         java.util.List members = (java.util.List) groups.get(key);
         if (members == null) {
            members = new java.util.ArrayList();
            groups.put(key, members);
         }
         members.add(edge);
      }
      y.A.A_2 result = new y.A.A_2();
      for (java.util.Iterator it = groups.values().iterator(); it.hasNext();) {
         result.addAll((java.util.List) it.next());
      }
      return result;
   }

   /** Returns the group id of the edge, or null if it has none or there are no ids. */
   public static Object ā(y.A.J edge, y.A.L groupIds) {
      return groupIds == null ? null : groupIds.Ą(edge);
   }

   // The port offset from the node center for the given constraint; the center for none or any.
   private static y.I.O portPoint(mA graph, y.A.V node, w constraint) {
      if (constraint == null || constraint.ਝ()) {
         return new y.I.O(0.0D, 0.0D);
      }
      // Example: a node 40 wide and 20 high with a north constraint gets (0, −10).
      double width = graph.Ē(node);
      double height = graph.ę(node);
      if (constraint.ਘ()) {
         return new y.I.O(0.0D, -0.5D * height);
      } else if (constraint.ਗ()) {
         return new y.I.O(0.0D, 0.5D * height);
      } else if (constraint.ਙ()) {
         return new y.I.O(0.5D * width, 0.0D);
      } else if (constraint.ਚ()) {
         return new y.I.O(-0.5D * width, 0.0D);
      }
      // Several allowed sides name no single side, so the port stays at the center.
      return new y.I.O(0.0D, 0.0D);
   }
}
