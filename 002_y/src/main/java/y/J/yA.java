package y.J;

/**
 * A cursor over all bends of a graph: the bends of the first edge in order, then those of the
 * next edge, and so on. The bends are taken when the cursor is created.
 */
public class yA implements KA {
  private final KA cursor;

  /** Creates a cursor over the bends the edges of the graph have now. */
  public yA(final gA graph) {
    // The bends are copied into a list here, so later additions or removals on the edges do not
    // change what the cursor visits.
    final W bends = new W();
    for (y.A.X edges = graph.ą(); edges.ă(); edges.Ă()) {
      for (KA it = graph.ę(edges.ċ()).bends(); it.ă(); it.Ă()) {
        bends.add(it.Č());
      }
    }
    // Every cursor operation below delegates to this list cursor.
    cursor = bends.Ɯ();
  }

  public QB Č() {
    return cursor.Č();
  }

  public boolean ă() {
    return cursor.ă();
  }

  public void Ă() {
    cursor.Ă();
  }

  public void ć() {
    cursor.ć();
  }

  public void ą() {
    cursor.ą();
  }

  public void ā() {
    cursor.ā();
  }

  public Object Ą() {
    return cursor.Ą();
  }

  public int Ć() {
    return cursor.Ć();
  }
}
