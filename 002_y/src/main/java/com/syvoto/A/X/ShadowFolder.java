/*
 * Mirrors the children of source into this folder. The constructor adds a shadow for each existing
 * child and then registers a listener that adds one for every later NodeAdded event. Each shadow
 * is made by the link factory, added through Ă and announced with its own NodeAdded event. ă
 * removes the listener before the superclass cleanup.
 */
package com.syvoto.A.X;

import org.jetbrains.annotations.NotNull;

/**
 * Folder that mirrors the children of a source node, including children added later,
 * using the link factory to create the mirrored entries.
 */
public class ShadowFolder extends k {
  private final X source;
  private I listener;
  private b linkFactory;

  public ShadowFolder(@NotNull H componentTreeBuilder, @NotNull X source) {
    super(componentTreeBuilder);
    this.source = source;
    for (X child : source.Ē()) {
      addShadow(child);
    }
    listener = new I() {
      public void ā(X.A_2 ev) {
        if (ev.getType() == i.NodeAdded) {
          addShadow(ev.getNode());
        }
      }
    };
    source.Ă(listener);
  }

  @NotNull
  public b getLinkFactory() {
    // Resolved lazily and cached. If Ć.ā(b.class) returns null, a new H.A_2 is used and the
    // warning is printed once, because the field then holds it.
    if (linkFactory == null) {
      linkFactory = Ć.ā(b.class);
      if (linkFactory == null) {
        linkFactory = new H.A_2();
        com.syvoto.A.I.A_2.ā().ā("WARNING: ShadowFolder without LinkFactory: " + Ć.Đ());
      }
    }
    return linkFactory;
  }

  @Override
  public void ă() {
    source.ā(listener);
    super.ă();
  }

  protected void addShadow(X child) {
    X clone = getLinkFactory().ā(this, child);
    Ă(clone);
    Ć().ā(new X.A_2(Ć(), i.NodeAdded, clone));
  }
}
