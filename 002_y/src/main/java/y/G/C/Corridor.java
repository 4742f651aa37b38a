/*
 * Corridor extends J with bookkeeping for one interval: two neighbour collections, outgoing and
 * incoming, a collection of edge attachments within the interval, a mark flag, an index and four
 * doubles set through setters or updateBounds. Every method taking outgoingList uses true for
 * outgoing and false for incoming. relinkTo treats a link as held on both corridors, so it walks
 * this corridor's list and edits the opposite list of each neighbour. Attachments are kept only
 * when their coord lies from getMin() to getMax().
 */
package y.G.C;

class Corridor
extends J {
  private int index;
  /**
   * Stays null until the first in-range addAttachment or insertAttachment; removals never set it
   * back to null.
   */
  protected y.A.b attachments;
  /**
   * May hold Corridor objects from addCorridor and whatever addEdges passes on, but relinkTo casts
   * every entry to Corridor.
   */
  public y.A.b outgoing = new y.A.b();
  public y.A.b incoming = new y.A.b();
  protected boolean marked;
  protected double minBound;
  protected double maxBound;
  protected double sideA;
  protected double sideB;
  public y.A.b listA;
  public y.A.b listB;
  
  public Corridor(double min, double max, double minBound, double maxBound, boolean vertical) {
    super(min, max, minBound, maxBound, vertical);
  }
  
  public void setMarked(boolean marked) {
    this.marked = marked;
  }
  
  public void setMinBound(double minBound) {
    this.minBound = minBound;
  }
  
  public void setMaxBound(double maxBound) {
    this.maxBound = maxBound;
  }
  
  public void setListA(y.A.b list) {
    this.listA = list;
  }
  
  public void setListB(y.A.b list) {
    this.listB = list;
  }
  
  public void setSideA(double a) {
    this.sideA = a;
  }
  
  public void setSideB(double b) {
    this.sideB = b;
  }
  
  public void setIndex(int index) {
    this.index = index;
  }
  
  public boolean isMarked() {
    return this.marked;
  }
  
  public double getMinBound() {
    return this.minBound;
  }
  
  public double getMaxBound() {
    return this.maxBound;
  }
  
  public double getSideA() {
    return this.sideA;
  }
  
  public double getSideB() {
    return this.sideB;
  }
  
  public int getIndex() {
    return this.index;
  }

  /**
   * The low end of the interval of this corridor, as given to the constructor.
   */
  public double getMin() {
    return this.Ć.ā();
  }

  /**
   * The high end of the interval of this corridor, as given to the constructor.
   */
  public double getMax() {
    return this.Ć.Ă();
  }
  
  public y.A.b getAttachments() {
    return this.attachments;
  }
  
  /**
   * True once the collection exists, even after every attachment has been removed, so it does not
   * mean the collection is non-empty.
   */
  public boolean hasAttachments() {
    if (this.attachments != null) return true;
    return false;
  }
  
  public void addEdges(boolean outgoingList, y.A.b edges) {
    if (outgoingList) {
      this.outgoing.ā(edges);
    } else {
      this.incoming.ā(edges);
    }
  }
  
  public void addCorridor(boolean outgoingList, Corridor c) {
    if (outgoingList) {
      this.outgoing.add(c);
    } else {
      this.incoming.add(c);
    }
  }
  
  /**
   * Matches by identity and acts only on the first match, so a corridor added twice is touched
   * once; an absent c changes nothing.
   */
  public void removeCorridor(boolean outgoingList, Corridor c) {
    boolean bl = Flags.flag;
    y.A.b list = outgoingList ? this.outgoing : this.incoming;
    y.A.I cursor = list.Ɔ();
    while (cursor.ă()) {
      Object oppc = cursor.Ą();
      if (c == oppc) {
        list.Ă(cursor);
        if (!bl) return;
      }
      cursor.Ă();
      if (bl) break;
    }
  }
  
  public void clear(boolean outgoingList) {
    y.A.b list = outgoingList ? this.outgoing : this.incoming;
    list.clear();
  }
  
  /**
   * This corridor's own list is only read here; its entries stay until clear or removeCorridor is
   * called.
   */
  public void relinkTo(boolean outgoingList, Corridor other) {
    boolean bl = Flags.flag;
    y.A.b list = outgoingList ? this.outgoing : this.incoming;
    if (other == null) {
      y.A.I cursor = list.Ɔ();
      while (cursor.ă()) {
        Corridor oppc = (Corridor)cursor.Ą();
        // A link kept in this corridor's outgoing list is looked for in the neighbour's incoming
        // list, and the other way round.
        y.A.b oppcorridors = outgoingList ? oppc.incoming : oppc.outgoing;
        y.A.I oppcursor = oppcorridors.Ɔ();
        while (oppcursor.ă()) {
          Corridor ignore = (Corridor)oppcursor.Ą();
          if (this == ignore) {
            oppcorridors.Ă(oppcursor);
          }
          oppcursor.Ă();
          if (bl) return;
          if (!bl) continue;
        }
        cursor.Ă();
        if (!bl) continue;
      }
      return;
    }
    y.A.I cursor = list.Ɔ();
    while (cursor.ă()) {
      Corridor oppc = (Corridor)cursor.Ą();
      y.A.b oppcorridors = outgoingList ? oppc.incoming : oppc.outgoing;
      y.A.P oppcursor = oppcorridors.getFirst();
      while (oppcursor != null) {
        Corridor ignore = (Corridor)oppcursor.getInfo();
        if (this == ignore) {
          // Each entry identical to this corridor is passed to ā with other; entries for other
          // corridors are skipped.
          oppcorridors.ā(oppcursor, other);
        }
        oppcursor = oppcorridors.ă(oppcursor);
        if (bl) return;
        if (!bl) continue;
      }
      cursor.Ă();
      if (!bl) continue;
    }
  }
  
  /**
   * Both interval ends are inclusive: with min 0 and max 10, coord 10 is stored and 10.5 is
   * dropped silently, leaving a null collection null.
   */
  public void addAttachment(y.A.J e, double coord, byte side, boolean source_end) {
    boolean bl = Flags.flag;
    if (coord < this.getMin()) return;
    if (coord > this.getMax()) return;
    boolean added = false;
    if (this.attachments != null) {
      added = false;
      y.A.P it = this.attachments.getFirst();
      while (it != null && !added) {
        Attachment a = (Attachment)it.getInfo();
        // Equal coords are passed over, so no duplicate check is made here, unlike
        // insertAttachment; with coords 2, 5, 9 a new 5 is placed at the entry holding 9.
        if (a.coord > coord) {
          Attachment aa = new Attachment(e, coord, side, source_end);
          it = this.attachments.Ă(aa, it);
          added = true;
        } else {
          it = this.attachments.ă(it);
        }
        if (!bl) continue;
      }
      if (added) return;
      Attachment aa = new Attachment(e, coord, side, source_end);
      this.attachments.add(aa);
      return;
    }
    this.attachments = new y.A.b();
    Attachment aa = new Attachment(e, coord, side, source_end);
    this.attachments.add(aa);
  }
  
  /**
   * Stores the given object itself and uses the same inclusive range check as addAttachment.
   */
  public void insertAttachment(Attachment a) {
    boolean bl = Flags.flag;
    if (a.coord < this.getMin()) return;
    if (a.coord > this.getMax()) {
      return;
    }
    if (this.attachments == null) {
      this.attachments = new y.A.b();
      this.attachments.add(a);
      if (!bl) return;
    }
    boolean added = false;
    y.A.P it = this.attachments.getFirst();
    while (it != null && !added) {
      Attachment newa;
      Attachment att = (Attachment)it.getInfo();
      // Smaller coords are skipped and the first greater one receives a; at an equal coord side is
      // not compared, so an entry differing only in side still counts as present.
      if (att.coord < a.coord) {
        it = this.attachments.ă(it);
        if (!bl) continue;
      }
      if (att.coord > a.coord) {
        newa = a;
        added = true;
        it = this.attachments.Ă(newa, it);
        if (!bl) continue;
      }
      // same coordinate: an identical edge end counts as already present
      if (att.edge == a.edge && att.sourceEnd == a.sourceEnd) {
        added = true;
        if (bl) {
          it = this.attachments.ă(it);
        }
      } else {
        it = this.attachments.ă(it);
      }
    }
    if (added) return;
    this.attachments.add(a);
  }
  
  /**
   * Matches edge by identity, coord by exact double equality and sourceEnd, ignoring side, and
   * takes only the first match; a coord of 3.0000001 does not match a stored 3.0.
   */
  public void removeAttachment(y.A.J e, double coord, boolean source_end) {
    boolean bl = Flags.flag;
    if (this.attachments == null) return;
    boolean removed = false;
    y.A.I it = this.attachments.Ɔ();
    while (it.ă() && !removed) {
      Attachment a = (Attachment)it.Ą();
      if (e == a.edge && coord == a.coord && source_end == a.sourceEnd) {
        this.attachments.Ă(it);
        removed = true;
      }
      it.Ă();
      if (!bl) continue;
    }
  }
  
  /**
   * Identity match only: an equal but distinct Attachment is not found.
   */
  public void removeAttachment(Attachment a) {
    boolean bl = Flags.flag;
    if (this.attachments == null) return;
    boolean removed = false;
    y.A.I it = this.attachments.Ɔ();
    while (it.ă() && !removed) {
      Attachment ca = (Attachment)it.Ą();
      if (a == ca) {
        this.attachments.Ă(it);
        removed = true;
      }
      it.Ă();
      if (!bl) continue;
    }
  }
  
  /**
   * True copies getMin() into minBound, false copies getMax() into maxBound; the other bound is
   * unchanged.
   */
  public void updateBounds(boolean outgoing) {
    if (outgoing) {
      this.minBound = this.getMin();
      if (!Flags.flag) return;
    }
    this.maxBound = this.getMax();
  }
  
  /**
   * One edge end along the corridor. Its fields are public and mutable, and changing coord of a
   * stored entry does not move it within the collection.
   */
  static class Attachment {
    public y.A.J edge;
    public double coord;
    public byte side;
    public boolean sourceEnd;
    
    Attachment(y.A.J e, double coord, byte side, boolean source_end) {
      this.edge = e;
      this.coord = coord;
      this.side = side;
      this.sourceEnd = source_end;
    }
    
    public String toString() {
      return new StringBuffer().append("[e=").append(this.edge).append("; coord=").append(this.coord).append("; side=").append(this.side).append("; sourceEnd=").append(this.sourceEnd).append("]").toString();
    }
  }
}
