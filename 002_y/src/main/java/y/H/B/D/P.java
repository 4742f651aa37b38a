/*
 * Writes one PortConstraint element for each edge end that has a constraint or a group id. The
 * values come from four data providers registered on the graph under keys of O_2. Ă filters items:
 * an edge with none of the four values gives null. ā returns without writing for a null item and
 * otherwise calls write once per end. write opens the element, adds its attributes and closes it.
 */
package y.H.B.D;

import java.util.Collection;

import y.G.O_2;

/**
 * Writes the port constraints and port group ids of edges, held by the data providers under the
 * keys of {@link O_2}, as <code>PortConstraint</code> elements; {@link j} reads them back.
 */
public class P extends y.H.B.A.L {
  private static final String NS = "http://www.syvoto.com/xml/graphml";
  /**
   * Indexed by bit position: bit 0 is north, bit 1 south, bit 2 east and bit 3 west.
   */
  private static final String[] SIDES = {"north", "south", "east", "west"};

  public P() {
    setScope(y.H.B.D_2.ā);
  }

  public Collection Ă() {
    Collection attributes = super.Ă();
    attributes.add(new y.H.B.A.J("yfiles.type", null, "portconstraints"));
    return attributes;
  }

  /** Returns the edge if it has a port constraint or a port group id at one of its ends, else null. */
  protected Object Ă(final y.H.B.A.E context, final Object item) {
    final y.A.E graph = context.ĉ();
    if (value(graph, O_2.ㄔ, item) != null || value(graph, O_2.ㄕ, item) != null
        || value(graph, O_2.ㄐ, item) != null || value(graph, O_2.ㄓ, item) != null) {
      return item;
    }
    return null;
  }

  protected void ā(final y.H.B.A.E context, final Object edge) throws y.H.B.A.B_2 {
    if (edge == null) {
      return;
    }
    final y.A.E graph = context.ĉ();
    write(context.ć(), "source", value(graph, O_2.ㄔ, edge), value(graph, O_2.ㄐ, edge));
    write(context.ć(), "target", value(graph, O_2.ㄕ, edge), value(graph, O_2.ㄓ, edge));
  }

  private static void write(final y.H.B.A.K writer, final String endpoint, final Object constraint,
      final Object groupId) {
    if (constraint == null && groupId == null) {
      return;
    }
    writer.ă("PortConstraint", NS).Ă("endpoint", endpoint);
    // Side and strength are written only for a y.G.w value. A constraint of any other type still
    // gives an element, with only endpoint and perhaps groupid.
    if (constraint instanceof y.G.w) {
      final y.G.w pc = (y.G.w) constraint;
      writer.Ă("side", side(pc.getSide()));
      writer.ā("strong", pc.isStrong());
    }
    if (groupId != null) {
      writer.Ă("groupid", groupId.toString());
    }
    writer.ă();
  }

  /** Returns the name of the side bits as {@link j} reads it: north, south, east, west or any. */
  private static String side(final byte bits) {
    for (int i = 0; i < SIDES.length; i++) {
      // Only a single set bit maps to a name. For example, 4 (bit 2) gives east, while 0 or a
      // combination such as 3 falls through to any.
      if (bits == 1 << i) {
        return SIDES[i];
      }
    }
    return "any";
  }

  private static Object value(final y.A.E graph, final Object key, final Object edge) {
    final y.A.L provider = graph.Ă(key);
    // A key with no provider registered on the graph counts as no value.
    return provider == null ? null : provider.Ą(edge);
  }
}
