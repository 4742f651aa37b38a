/*
 * Holds a layer constraint between the storing node and another node known by its id, with fixed
 * kind, id and distance, plus a priority that can be read and set through the ą and ā pair.
 */
package y.G.Q.A;

/**
 * A layer constraint stored at a node that refers to another node by its id: the kind of the
 * constraint (for example 0 for the same layer, 2 and -2 for the top and the bottom layer), the
 * id of the other node and the layer distance the constraint asks for.
 */
public class HB implements IA {
   private final byte type;
   private final Object otherNodeId;
   private final int distance;
   /**
    * This is the only field that can change after construction; it stays 0 until ā(int) sets it.
    */
   private int priority;

   /**
    * Creates the constraint of the given kind towards the node with the given id.
    */
   public HB(byte type, Object otherNodeId, int distance) {
      this.type = type;
      this.otherNodeId = otherNodeId;
      this.distance = distance;
   }

   /**
    * The kind of the constraint.
    */
   public byte getType() {
      return this.type;
   }

   /**
    * The id of the node at the other end of the constraint.
    */
   public Object getOtherNodeId() {
      return this.otherNodeId;
   }

   /**
    * The layer distance the constraint asks for.
    */
   public int getDistance() {
      return this.distance;
   }

   public int ą() {
      return this.priority;
   }

   public void ā(int priority) {
      this.priority = priority;
   }
}
