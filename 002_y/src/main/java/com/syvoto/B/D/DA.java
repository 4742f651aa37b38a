package com.syvoto.B.D;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for sections: unlike sheets it looks children up only by direct name, with no nested search
 * and no style fields of its own.
 */
abstract class DA extends x implements com.syvoto.B.B.Y {
  private final Map children = new HashMap();
  private com.syvoto.B.B.J parent;

  DA(String type) {
    super(type);
  }

  /**
   * parent must not be null here, since its sheet is read right away; the stored parent is that
   * sheet, not the direct parent.
   */
  void ā(com.syvoto.B.B.S parent) {
    super.ā(parent);
    this.parent = parent.Ă();
  }

  public com.syvoto.B.B.J Ă() {
    return parent;
  }

  /**
   * Sections have no own style id by default, so ă falls back to d.Ğ unless a subclass overrides
   * this.
   */
  public Integer Ĺ() {
    return null;
  }

  public com.syvoto.B.B.H ĸ() {
    return null;
  }

  public com.syvoto.B.B.S ă(com.syvoto.B.B.Z master) {
    final Integer usedStyle = Ĺ();
    if (usedStyle != null) {
      return master.ā((this).ā().ā(usedStyle));
    } else {
      return master.ā((this).ā().ā(Constants.Ğ));
    }
  }

  /**
   * dupnr is only used when the named child is an indexed accessor; otherwise the element is
   * returned directly.
   */
  public com.syvoto.B.B.Z Ă(String refs, int dupnr) {
    final com.syvoto.B.B.Z element = findChild(refs);
    if (element instanceof y_2) {
      // the dup-th child is a list, select dup-th child of that list
      y_2 list = (y_2)element;
      return list.ā(dupnr);
    }
    return element;
  }

  private com.syvoto.B.B.Z findChild(String s) {
    final Map children = this.children;
    if (children.containsKey(s)) {
      return (com.syvoto.B.B.Z)children.get(s);
    } else {
      return null;
    }
  }

  void Ă(String refs, com.syvoto.B.B.Z element) {
    children.put(refs, element);
  }

  static void Ă(com.syvoto.B.B.S s, com.syvoto.B.B.Z z) {
    ((x)s).setAccessor(z);
  }

}
