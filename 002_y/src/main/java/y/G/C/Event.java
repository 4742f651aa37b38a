/*
 * Event holds a position, a span from start to end, a kind byte and a long id, plus an optional
 * data object and forward and backward link collections that addLink fills.
 */
package y.G.C;

class Event {
  public static final byte OPEN = 8;
  public static final byte CLOSE = -8;
  private double pos;
  private double start;
  private double end;
  // OPEN or CLOSE
  private byte kind;
  private long id;
  private Object data;
  public y.A.b forward;
  public y.A.b backward;
  
  public Event(double pos, double start, double end, byte kind, long id) {
    this.pos = pos;
    this.start = start;
    this.end = end;
    this.kind = kind;
    this.id = id;
    this.forward = new y.A.b();
    this.backward = new y.A.b();
  }
  
  /**
   * Two events with the same id are equal even when pos, span or kind differ, and hashCode
   * likewise reads only the id.
   */
  public boolean equals(Object obj) {
    if (obj instanceof Event) {
      return ((Event)obj).id == this.id;
    }
    return false;
  }
  
  public int hashCode() {
    // Folds the 64-bit id into an int: id 0x100000001 gives high word 1 XOR low word 1, so the
    // hash is 0.
    return (int)(this.id ^ this.id >>> 32);
  }
  
  /**
   * Both overloads write to the same two collections, so one list may mix Event and J entries.
   */
  public void addLink(boolean forward, Event link) {
    if (forward) {
      this.forward.add(link);
    } else {
      this.backward.add(link);
    }
  }
  
  public void addLink(boolean forward, J link) {
    if (forward) {
      this.forward.add(link);
    } else {
      this.backward.add(link);
    }
  }
  
  private void addUnique(y.A.b list, J link) {
    boolean bl = Flags.flag;
    if (list.isEmpty()) {
      list.add(link);
      if (!bl) return;
    }
    boolean exists = false;
    y.A.I it = list.Ɔ();
    while (it.ă() && !exists) {
      J clink = (J)it.Ą();
      if (clink == link) {
        exists = true;
      }
      it.Ă();
      if (bl) break;
    }
    if (exists) return;
    list.add(link);
  }
  
  public void setData(Object data) {
    this.data = data;
  }
  
  public double getPos() {
    return this.pos;
  }
  
  public double getStart() {
    return this.start;
  }
  
  public double getEnd() {
    return this.end;
  }
  
  public byte getKind() {
    return this.kind;
  }
  
  public long getId() {
    return this.id;
  }
  
  public Object getData() {
    return this.data;
  }
  
  public String toString() {
    // Any kind other than 8, not only -8, prints as CLOSE.
    return new StringBuffer().append(this.kind == 8 ? "OPEN;" : "CLOSE;").append(this.pos).append(";[").append(this.start).append("..").append(this.end).append("];#").append(this.id).toString();
  }
}
