/*
 * Holds four settings with defaults: orthogonal edges, node distance 20, bus distance 10 and
 * centred alignment. The setters either reject or clamp their input, so the style is always 0 or 1
 * and the two distances are never negative.
 */
package y.G.O;

/**
 * Settings for nodes that share the same parents and children: they are placed next to each other,
 * and their edges join in a common bus.
 */
public class BA {
   private byte edgeStyle = 1;
   private double minimumNodeDistance = 20.0D;
   private double minimumBusDistance = 10.0D;
   private double verticalAlignment = 0.5D;

   public BA() {
   }

   /** Returns how the edges are routed: 0 polyline, 1 orthogonal. */
   public byte getEdgeStyle() {
      return this.edgeStyle;
   }

   /** Sets how the edges are routed: 0 polyline, 1 orthogonal. */
   public void setEdgeStyle(byte edgeStyle) {
      // Any other byte throws, and the previous style stays in place.
      if (edgeStyle != 0 && edgeStyle != 1) {
         throw new IllegalArgumentException("edge style must be 0 or 1");
      }
      this.edgeStyle = edgeStyle;
   }

   /** Returns the minimum distance between the nodes. */
   public double getMinimumNodeDistance() {
      return this.minimumNodeDistance;
   }

   /** Sets the minimum distance between the nodes; negative values count as 0. */
   public void setMinimumNodeDistance(double minimumNodeDistance) {
      // A negative value is clamped rather than rejected: -5 is stored as 0.
      this.minimumNodeDistance = Math.max(0.0D, minimumNodeDistance);
   }

   /** Returns the minimum distance between the nodes and the bus of the edges. */
   public double getMinimumBusDistance() {
      return this.minimumBusDistance;
   }

   /** Sets the minimum distance between the nodes and the bus of the edges; negative values count as 0. */
   public void setMinimumBusDistance(double minimumBusDistance) {
      // The bus distance is clamped the same way as the node distance.
      this.minimumBusDistance = Math.max(0.0D, minimumBusDistance);
   }

   /** Returns the vertical alignment of nodes of different heights: 0 top, 0.5 center, 1 bottom. */
   public double getVerticalAlignment() {
      return this.verticalAlignment;
   }

   /** Sets the vertical alignment of nodes of different heights: 0 top, 0.5 center, 1 bottom. */
   public void setVerticalAlignment(double verticalAlignment) {
      // The alignment is stored without a range check, so values outside 0 to 1 are kept as given.
      this.verticalAlignment = verticalAlignment;
   }
}
