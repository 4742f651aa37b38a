/*
 * Models a Misc element with two cells, DropOnPageScale and HideText, in the same pattern as
 * ForeignElement. Named bindings are registered at construction, and setters re-register a binding
 * for each new cell. The getters are used both directly and by the bindings to read the cell of
 * the element resolved for a given J.
 */
package com.syvoto.B.D;

class MiscElement extends DA implements com.syvoto.B.B.N {

  static final String ELEMENT_NAME = "Misc";

  private com.syvoto.B.B.H hideText;
  private com.syvoto.B.B.H dropOnPageScale;

  MiscElement()
  {
    super(ELEMENT_NAME);

    Ă("DropOnPageScale", new DropOnPageScaleBinding());
    Ă("HideText", new HideTextBinding());
  }

  C_2.N ē()
  {
    return (C_2.N)super.ē();
  }

  public void ā(com.syvoto.B.B.__ visitor) {
    if (visitor.ā(this)) {
      visitFields(visitor);
      visitor.Ă(this);
    }
  }

  /**
   * Visits dropOnPageScale before hideText, the reverse of the binding registration order in the
   * constructor.
   */
  void visitFields(com.syvoto.B.B.__ visitor) {
    ā(visitor, dropOnPageScale);
    ā(visitor, hideText);
  }

  /**
   * ĸ reports the HideText cell here, where ForeignElement reports its offset X cell.
   */
  public com.syvoto.B.B.H ĸ() {
    return Ƭ();
  }

  void setDropOnPageScale(com.syvoto.B.B.H dropOnPageScale)
  {
    Ă(dropOnPageScale, new DropOnPageScaleBinding());
    this.dropOnPageScale = dropOnPageScale;
  }

  /** Returns the DropOnPageScale cell. */
  public com.syvoto.B.B.H ƭ()
  {
    return dropOnPageScale;
  }

  void setHideText(com.syvoto.B.B.H hideText)
  {
    Ă(hideText, new HideTextBinding());
    this.hideText = hideText;
  }

  /** Returns the HideText cell. */
  public com.syvoto.B.B.H Ƭ()
  {
    return hideText;
  }

  class DropOnPageScaleBinding extends Y {
    public com.syvoto.B.B.H ā(com.syvoto.B.B.J v) {
      return MiscElement.this.ē().ā(v).ƭ();
    }

    void ā(com.syvoto.B.B.J v, com.syvoto.B.B.S cellValue) {
      ((MiscElement)MiscElement.this.ē().ā(v)).setDropOnPageScale((com.syvoto.B.B.H)cellValue);
    }
  }

  class HideTextBinding extends Y {
    public com.syvoto.B.B.H ā(com.syvoto.B.B.J v) {
      return MiscElement.this.ē().ā(v).Ƭ();
    }

    void ā(com.syvoto.B.B.J v, com.syvoto.B.B.S cellValue) {
      ((MiscElement)MiscElement.this.ē().ā(v)).setHideText((com.syvoto.B.B.H)cellValue);
    }
  }

}
