package com.syvoto.yfiles.view;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A visual that consists of child visuals, painted in order, optionally with a transform applied on
 * top of the graphics' transform.
 */
public class VisualGroup implements IVisual {
  private final List<IVisual> children = new ArrayList<>();
  /**
   * Never null, because setTransform replaces null with the identity, so paint can always apply
   * it.
   */
  private AffineTransform transform = new AffineTransform();

  /**
   * Creates an empty group with the identity transform.
   */
  public VisualGroup() {
  }

  /**
   * Gets the children; the list can be changed.
   */
  @Nonnull
  public List<IVisual> getChildren() {
    return children;
  }

  /**
   * Adds a child at the end, so that it is painted last.
   */
  public void add(@Nonnull IVisual child) {
    children.add(child);
  }

  /**
   * Gets the transform applied before the children are painted.
   */
  @Nonnull
  public AffineTransform getTransform() {
    return transform;
  }

  /**
   * Sets the transform applied before the children are painted; null means the identity.
   */
  public void setTransform(@Nullable AffineTransform transform) {
    this.transform = transform != null ? transform : new AffineTransform();
  }

  /**
   * Same as {@link #setTransform(AffineTransform)}.
   */
  public final void Ă(@Nullable AffineTransform transform) {
    setTransform(transform);
  }

  /**
   * Adds a child visual, see {@link #add(IVisual)}.
   */
  public final void ă(@Nonnull IVisual child) {
    add(child);
  }

  /**
   * Paints the children with the transform of this group applied.
   */
  @Override
  public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
    // The old transform is restored in finally, so neither later painting nor an exception from a
    // child keeps this group's transform on g.
    AffineTransform old = g.getTransform();
    try {
      // g.transform concatenates with the current transform, so the group's transform works inside
      // any outer one.
      g.transform(transform);
      for (IVisual child : children) {
        // The list is open to callers, so null entries may be in it and are skipped.
        if (child != null) {
          child.paint(context, g);
        }
      }
    } finally {
      g.setTransform(old);
    }
  }

  /**
   * Tells the context that the children were removed together with this group, so that their
   * dispose callbacks run. With <code>dispose</code> set, the children are dropped, too.
   * @return the group, for use as the result of a dispose callback.
   */
  @Nullable
  public IVisual disposeChildren(@Nonnull IRenderContext context, @Nullable IVisual removedVisual, boolean dispose) {
    for (IVisual child : children) {
      if (child != null) {
        context.childVisualRemoved(child);
      }
    }
    // Children are reported either way; clearing them is the only thing dispose adds.
    if (dispose) {
      children.clear();
    }
    // Returns the visual it was given, unchanged.
    return removedVisual;
  }
}
