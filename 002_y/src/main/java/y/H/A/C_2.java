/*
 * An immutable record of one written edge. Its ends are path ids, colon-joined as Z builds them,
 * rather than node objects, and the edge's own id is a plain int.
 */
package y.H.A;

/**
 * An edge as written: the path ids of its source and target node and the edge's own id.
 */
public class C_2 {
  private final String sourceId;
  private final String targetId;
  private final int id;

  public C_2(final String sourceId, final String targetId, final int id) {
    this.sourceId = sourceId;
    this.targetId = targetId;
    this.id = id;
  }

  /** Returns the path id of the source node. */
  public String getSourceId() {
    return sourceId;
  }

  /** Returns the path id of the target node. */
  public String getTargetId() {
    return targetId;
  }

  /** Returns the id of the edge. */
  public int ă() {
    return id;
  }
}
