package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Size constraints that are the same for every node: a minimum and a maximum size and an area the
 * node must enclose.
 */
public class p implements k {
  private final SizeD minimumSize;
  private final SizeD maximumSize;
  private final N minimumEnclosedArea;

  /**
   * Creates the constraints; a null <code>minimumEnclosedArea</code> means no area must be enclosed.
   */
  public p(@Nonnull SizeD minimumSize, @Nonnull SizeD maximumSize, @Nullable N minimumEnclosedArea) {
    // The values are stored as given. All three getters ignore their node, so every node gets the
    // same constraints.
    this.minimumSize = minimumSize;
    this.maximumSize = maximumSize;
    this.minimumEnclosedArea = minimumEnclosedArea;
  }

  @Nonnull
  @Override
  public RectD ā(INode item) {
    // A null area gives RectD.EMPTY, which k defines as no area to enclose.
    return minimumEnclosedArea != null ? b.Ć(minimumEnclosedArea) : RectD.EMPTY;
  }

  @Nonnull
  @Override
  public SizeD Ă(INode item) {
    return maximumSize;
  }

  @Nonnull
  @Override
  public SizeD ă(INode item) {
    return minimumSize;
  }
}
