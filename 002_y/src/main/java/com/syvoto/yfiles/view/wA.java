package com.syvoto.yfiles.view;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A group of visuals that are painted in order under a common transform, as the obfuscated code
 * refers to it; see {@link VisualGroup} for the readable form. The children may be any
 * {@link K}, also ones that are no {@link IVisual}.
 */
public class wA implements IVisual {
  private final List<K> children = new ArrayList<>();
  private AffineTransform transform = new AffineTransform();

  /**
   * Gets the children, in painting order. The list is live: changes to it change the group.
   */
  @Nonnull
  public final List<K> Ƃ() {
    return children;
  }

  /**
   * Adds a child to the end of the painting order.
   */
  public final void ă(@Nonnull K child) {
    children.add(child);
  }

  /**
   * Sets the transform that is applied before the children are painted; <code>null</code> means
   * the identity.
   */
  public final void Ă(@Nullable AffineTransform transform) {
    // Null is replaced with a new identity, so paint never passes null to g.transform.
    this.transform = transform != null ? transform : new AffineTransform();
  }

  /**
   * Paints the children, skipping empty slots, with the group's transform appended to that of
   * <code>g</code>.
   */
  @Override
  public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
    // The old transform is restored in finally, so g is left as it was for later painting even if
    // a child throws.
    AffineTransform old = g.getTransform();
    try {
      g.transform(transform);
      for (K child : children) {
        // The list is live and callers may put null into it; such slots are skipped.
        if (child != null) {
          child.ā(context, g);
        }
      }
    } finally {
      g.setTransform(old);
    }
  }
}
