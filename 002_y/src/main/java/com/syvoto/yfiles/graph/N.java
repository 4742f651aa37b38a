package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.D_2;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link SimpleNode}: a node that belongs to no graph. Its layout is a mutable
 * rectangle ({@link D_2}) that keeps its identity: setting a layout copies the values into it.
 */
public class N extends SimpleNode {
  private final D_2 layout = new D_2();

  /**
   * Creates a node with an empty layout at the origin.
   */
  public N() {
    // The layout object is handed over once. Č later changes its values in place, so the node
    // keeps holding the same instance.
    setLayout(layout);
  }

  /**
   * Sets the layout of the node to the values of the given rectangle.
   */
  public final void Č(@Nonnull com.syvoto.yfiles.geometry.N rectangle) {
    layout.setX(rectangle.ڊ());
    layout.setY(rectangle.ڈ());
    layout.setWidth(rectangle.ڛ());
    layout.setHeight(rectangle.ڜ());
  }

  /**
   * Sets the style of the node.
   */
  public final void ĉ(@Nullable INodeStyle style) {
    setStyle(style);
  }

  /**
   * Sets the labels of the node.
   */
  public final void Ă(@Nonnull IListEnumerable<ILabel> labels) {
    setLabels(labels);
  }

  /**
   * Sets the ports of the node.
   */
  public final void ă(@Nonnull IListEnumerable<IPort> ports) {
    setPorts(ports);
  }

  @Nullable
  private ILookup lookupImplementation;

  /**
   * Returns the lookup this node currently answers requests with.
   */
  @Nonnull
  public final ILookup ҹ() {
    if (lookupImplementation != null) {
      return lookupImplementation;
    }
    // This wrapper always answers with the base lookup, even if an override is set later. A new
    // wrapper is created on each call.
    return new ILookup() {
      @Override
      public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
        return baseLookup(type);
      }
    };
  }

  /**
   * Sets the lookup this node answers requests with; <code>null</code> restores the node's own.
   */
  public final void ă(@Nullable ILookup lookup) {
    this.lookupImplementation = lookup;
  }

  @Override
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // An override answers every request on its own; requests it leaves as null do not fall back to
    // the base lookup.
    return lookupImplementation != null ? lookupImplementation.lookup(type) : baseLookup(type);
  }

  private <TLookup> TLookup baseLookup(Class<TLookup> type) {
    // super.lookup skips this class's override check, so the base lookup never reaches
    // lookupImplementation.
    return super.lookup(type);
  }
}
