/*
 * Gathers, for one node, the edges whose owner entry in tm equals owner: outgoing ones into
 * fromSet and incoming ones into toSet, each matched entry in tm then being given null. inverse
 * selects whether tm.Ă or tm.ą supplies the entry. Beyond that it keeps per-edge QA data, a
 * segment, and an other node and edge for later steps.
 */
package y.G.C.A;

/**
 * Collects the outgoing and incoming edges of a node that are assigned to a given owner.
 */
class qA {
  private final Object owner;
  private final y.A.V node;
  private final y.A.A_2 graph;
  private y.A.M data;
  private y.A.M fromSet;
  private y.A.M toSet;
  private a segment;
  private boolean checked;
  private y.A.V other;
  private y.A.J edge;
  private boolean inverse;

  qA(y.A.V node, y.A.A_2 graph,
      boolean valid, boolean inverse, Object owner, h tm) {
    this.node = node;
    this.owner = owner;
    this.graph = graph;
    this.checked = valid;
    this.inverse = inverse;

    fromSet = y.E.g.Ă();
    toSet = y.E.g.Ă();

    // Every graph edge is checked. owner must be non-null because equals is called on it, and a
    // self-loop at node can land in both sets.
    for (y.A.X ecur = graph.ƕ(); ecur.ă(); ecur.Ă()) {
      final y.A.J crt = ecur.ċ();
      if (crt.source() == node
          && ((inverse && owner.equals(tm.Ă(crt, true)))
              || (!inverse && owner.equals(tm.ą(crt, true))))) {
        fromSet.ā(crt, true);
        if (inverse) {
          tm.Ă(crt, null, true);
        if(r.flag) {
          tm.ā(crt, (Object)null, true);
        }
        } else {
          tm.ā(crt, (Object)null, true);
        }
      }
      if (crt.target() == node
          && ((inverse && owner.equals(tm.Ă(crt, false)))
              || (!inverse && owner.equals(tm.ą(crt, false))))) {
        toSet.ā(crt, true);
        if (inverse) {
          tm.Ă(crt, null, false);
        if(r.flag) {
          tm.ā(crt, (Object)null, false);
        }
        } else {
          tm.ā(crt, (Object)null, false);
        }
      }
    }
  }

  Object getOwner() {
    return owner;
  }

  boolean isInverse() {
    return inverse;
  }

  y.A.V getNode() {
    return node;
  }

  y.A.A_2 getGraph() {
    return graph;
  }

  boolean containsFrom(y.A.J e) {
    return fromSet.Ă(e);
  }

  boolean containsTo(y.A.J e) {
    return toSet.Ă(e);
  }

  void swap(y.A.J e) {
    boolean fr = fromSet.Ă(e);
    boolean to = toSet.Ă(e);

    // Both memberships are read before writing: an edge only in fromSet ends up only in toSet, and
    // one in both stays in both.
    toSet.ā(e, fr);
    fromSet.ā(e, to);
  }

  y.A.V getOther() {
    return other;
  }

  boolean hasOther() {
    return other != null;
  }

  void setOther(y.A.V newOther) {
    other = newOther;
  }


  y.A.J getEdge() {
    return edge;
  }

  void setEdge(y.A.J newEdge) {
    edge = newEdge;
  }

  boolean isChecked() {
    return checked;
  }

  /**
   * The map is created on first use; Ą(y.A.J) returns null before any putData.
   */
  void putData(y.A.J e, QA data) {
    if (this.data == null) {
      this.data = y.E.g.Ă();
    }
    this.data.ā(e, data);
  }

  QA getData(y.A.J e) {
    QA result = null;
    if (data != null) {
      result = (QA) data.Ą(e);
    }
    return result;
  }

  void setSegment(a segment) {
    this.segment = segment;
  }

  a getSegment() {
    return segment;
  }
}
