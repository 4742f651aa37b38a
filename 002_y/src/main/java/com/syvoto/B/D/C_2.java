package com.syvoto.B.D;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for sheet elements: keeps named children, named lists of masters and optional fill, line
 * and text style ids; most section accessors throw UnsupportedOperationException unless a subclass
 * overrides them.
 */
abstract class C_2 extends x implements com.syvoto.B.B.J {
  private com.syvoto.B.B.I parent;
  /**
   * LinkedHashMap keeps insertion order, so findChild searches nested sections in the order
   * children were added and the first match wins.
   */
  private final Map children = new LinkedHashMap();
  /**
   * Keyed by master type name; only values that are a List are used by the id lookup, anything
   * else gives null.
   */
  private final Map lists = new HashMap();
  private Integer fillStyle;
  private Integer lineStyle;
  private Integer textStyle;

  /**
   * Static so the nested accessors and readers can attach a master to an element without subclass
   * access; s must be an x or the cast throws ClassCastException.
   */
  static void ā(com.syvoto.B.B.S s, com.syvoto.B.B.Z z) {
    ((x)s).setAccessor(z);
  }

  C_2(String type) {
    super(type);
  }

  /**
   * Resolves the style element for this sheet: the style id matching the master's type if one was
   * set, otherwise the default d.Ğ.
   */
  public com.syvoto.B.B.S Ă(com.syvoto.B.B.Z master) {
    final Integer usedStyle = ć(master.ā());
    if (usedStyle != null) {
      return master.ā((this).ā().ā(usedStyle));
    }
    return master.ā((this).ā().ā(Constants.Ğ));
  }

  /**
   * Returns null when no list is registered under masterTypeName, rather than falling back to the
   * single children.
   */
  public com.syvoto.B.B.Z ā(String masterTypeName, String id) {
    Object o = lists.get(masterTypeName);
    if (o instanceof List) {
      List masters = (List)o;
      return ā(masterTypeName, EA.ā(masters, id));
    }
    return null;
  }

  /**
   * When the named child is an indexed accessor, index picks the entry; for any other child the
   * index is ignored and the child itself is returned.
   */
  public com.syvoto.B.B.Z ā(String masterTypeName, int index) {
    final com.syvoto.B.B.Z master = findChild(masterTypeName);
    if (master instanceof y_2) {
      // the child is a list, select the indexed child of that list
      y_2 list = (y_2)master;
      return list.ā(index);
    }
    return master;
  }

  /**
   * Direct children win over nested ones even if a nested section holds the same name; null when
   * nothing matches.
   */
  private com.syvoto.B.B.Z findChild(String s) {
    final Map children = this.children;
    // containsKey is checked rather than a null get, so a name stored with a null value returns
    // null without searching nested sections.
    if (children.containsKey(s)) return (com.syvoto.B.B.Z)children.get(s);
    // otherwise look for the name inside the child sections
    final Collection values = this.children.values();
    for (Iterator it = values.iterator(); it.hasNext();) {
      com.syvoto.B.B.Z master = (com.syvoto.B.B.Z)it.next();
      if (master instanceof y_2) {
        // skip list children
        continue;
      }

      // the child may itself be a section that holds the named element
      com.syvoto.B.B.Y section = (com.syvoto.B.B.Y)master.ā(this);
      if (section != null) {
        // An index of -1 is passed, so a nested indexed entry is not resolved at this level.
        master = section.Ă(s, -1);
        if (master != null) {
          return master;
        }
      }
    }
    return null;
  }

  void ā(String s, com.syvoto.B.B.Z element) {
    children.put(s, element);
  }

  void ā(String s, List element) {
    lists.put(s, element);
  }

  public com.syvoto.B.B.I ħ() {
    return parent;
  }

  public com.syvoto.B.B.J Ă() {
    return this;
  }

  /**
   * A style sheet parent is kept as is; a sheet parent is replaced by its own style sheet, so
   * parent always refers to a style sheet or stays null.
   */
  void ā(com.syvoto.B.B.S parent) {
    super.ā(parent);
    if (parent instanceof com.syvoto.B.B.I) {
      this.parent = (com.syvoto.B.B.I)parent;
    } else if (parent instanceof com.syvoto.B.B.J) {
      this.parent = ((com.syvoto.B.B.J)parent).ħ();
    } else {
      // A null parent is allowed and leaves the previous style sheet reference unchanged.
      if (parent != null) {
        throw new IllegalArgumentException("Invalid parent for a sheet: " +
            parent.Ą());
      }
    }
  }

  /**
   * Type 1 selects the line style, 2 the text style, any other value the fill style; each may be
   * null when no attribute set it.
   */
  public Integer ć(int masterType) {
    Integer usedStyle;
    switch (masterType) {
      case 1:
        usedStyle = lineStyle;
        break;
      case 2:
        usedStyle = textStyle;
        break;
      default:
        usedStyle = fillStyle;
        break;
    }
    return usedStyle;
  }

  public Integer ģ() {
    return fillStyle;
  }

  void setFillStyle(Integer fillStyle) {
    this.fillStyle = fillStyle;
  }

  public Integer Ė() {
    return lineStyle;
  }

  void setLineStyle(Integer lineStyle) {
    this.lineStyle = lineStyle;
  }

  public Integer Ĝ() {
    return textStyle;
  }

  void setTextStyle(Integer textStyle) {
    this.textStyle = textStyle;
  }

  public com.syvoto.B.B.D_2 Ă(int i) {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.D_2 idx) {
    throw new UnsupportedOperationException();
  }

  public int ĕ() {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.X ă(int i) {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.X idx) {
    throw new UnsupportedOperationException();
  }

  public int Ĥ() {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.d Ą(int i) {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.d idx) {
    throw new UnsupportedOperationException();
  }

  public int ĥ() {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.e ĝ() {
    throw new UnsupportedOperationException();
  }

  /**
   * Unlike the other setters, this and the N setter silently ignore the value instead of throwing.
   */
  void ā(com.syvoto.B.B.e idx) {
  }

  public com.syvoto.B.B.c ğ() {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.c idx) {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.W Ě() {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.W idx) {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.G Ć(int i) {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.G idx) {
    throw new UnsupportedOperationException();
  }

  public int ę() {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.P Ğ() {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.P q) {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.N Ę() {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.N q) {
  }

  public com.syvoto.B.B.L ė() {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.L q) {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.Q Ģ() {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.Q q) {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.E ą(int i) {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.E idx) {
    throw new UnsupportedOperationException();
  }

  public int ě() {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.a Ġ() {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.a a) {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.F ā(int i) {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.F idx) {
    throw new UnsupportedOperationException();
  }

  public int Ħ() {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.O Ĕ() {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.O o) {
    throw new UnsupportedOperationException();
  }

  public com.syvoto.B.B.R ġ() {
    throw new UnsupportedOperationException();
  }

  void ā(com.syvoto.B.B.R q) {
    throw new UnsupportedOperationException();
  }


  /**
   * Accessors that read and write the single and indexed sections of a sheet.
   */

  static class P extends y_2 {
    P(int i) {
      super(i);
    }

    P ā(int i) {
      return new P(i);
    }

    public com.syvoto.B.B.D_2 ā(com.syvoto.B.B.J e){
      return e.Ă(getIndex());
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.D_2)n);
    }
  }

  static class M extends y_2 {
    M(int i) {
      super(i);
    }

    M ā(int i) {
      return new M(i);
    }

    public com.syvoto.B.B.X ā(com.syvoto.B.B.J e){
      return e.ă(getIndex());
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.X)n);
    }
  }

  static class D_2 extends y_2 {
    D_2(int i) {
      super(i);
    }

    D_2 ā(int i) {
      return new D_2(i);
    }

    public com.syvoto.B.B.d ā(com.syvoto.B.B.J e){
      return e.Ą(getIndex());
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.d)n);
    }
  }

  /**
   * The constructor argument passed to Y differs here (0) and in E (1); the other single
   * accessors use Y's no-argument constructor.
   */
  static class B_2 extends Y {
    B_2() {
      super(0);
    }

    public com.syvoto.B.B.c ā(com.syvoto.B.B.J e){
      return e.ğ();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.c)n);
    }
  }

  static class F extends Y {
    public com.syvoto.B.B.e ā(com.syvoto.B.B.J e){
      return e.ĝ();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.e)n);
    }
  }

  static class K extends Y {
    public com.syvoto.B.B.W ā(com.syvoto.B.B.J e){
      return e.Ě();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.W)n);
    }
  }

  static class G extends y_2 {
    G(int i) {
      super(i);
    }

    G ā(int i) {
      return new G(i);
    }

    public com.syvoto.B.B.G ā(com.syvoto.B.B.J e){
      return e.Ć(getIndex());
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.G)n);
    }
  }

  static class E extends Y {
    E() {
      super(1);
    }

    public com.syvoto.B.B.P ā(com.syvoto.B.B.J e){
      return e.Ğ();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.P)n);
    }
  }

  static class N extends Y {
    public com.syvoto.B.B.N ā(com.syvoto.B.B.J e){
      return e.Ę();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.N)n);
    }
  }

  static class O extends Y {
    public com.syvoto.B.B.L ā(com.syvoto.B.B.J e){
      return e.ė();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.L)n);
    }
  }

  static class H extends Y {
    public com.syvoto.B.B.Q ā(com.syvoto.B.B.J e){
      return e.Ģ();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.Q)n);
    }
  }

  static class C_3 extends y_2 {
    C_3(int i) {
      super(i);
    }

    C_3 ā(int i) {
      return new C_3(i);
    }

    public com.syvoto.B.B.E ā(com.syvoto.B.B.J e){
      return e.ą(getIndex());
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.E)n);
    }
  }

  static class I extends Y {
    public com.syvoto.B.B.a ā(com.syvoto.B.B.J e){
      return e.Ġ();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.a)n);
    }
  }

  static class L extends y_2 {
    L(int i) {
      super(i);
    }

    L ā(int i) {
      return new L(i);
    }

    public com.syvoto.B.B.F ā(com.syvoto.B.B.J e){
      return e.ā(getIndex());
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.F)n);
    }
  }

  static class J extends Y {
    public com.syvoto.B.B.O ā(com.syvoto.B.B.J e){
      return e.Ĕ();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.O)n);
    }
  }

  static class A_2 extends Y {
    public com.syvoto.B.B.R ā(com.syvoto.B.B.J e){
      return e.ġ();
    }

    void ā(com.syvoto.B.B.J e, com.syvoto.B.B.S n) {
      ((C_2)e).ā((com.syvoto.B.B.R)n);
    }
  }

}
