package com.syvoto.yfiles.graphml.extensions.wpf;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Color;

import javax.annotation.Nonnull;

/**
 * Markup extension for a color given by its A (alpha), R, G and B components (0 to 255; A 255 is
 * opaque). By default the color is opaque black.
 */
@XamlHelper
public final class ColorExtension extends MarkupExtension {
  /**
   * Alpha starts at 255, so a color given only by R, G and B is opaque; the other components start
   * at 0.
   */
  private int a = 255;
  private int r;
  private int g;
  private int b;

  @XamlHelper
  public ColorExtension() {
  }

  @XamlHelper
  public final int getA() {
    return a;
  }

  @XamlHelper
  public final void setA(int value) {
    this.a = value;
  }

  @XamlHelper
  public final int getR() {
    return r;
  }

  @XamlHelper
  public final void setR(int value) {
    this.r = value;
  }

  @XamlHelper
  public final int getG() {
    return g;
  }

  @XamlHelper
  public final void setG(int value) {
    this.g = value;
  }

  @XamlHelper
  public final int getB() {
    return b;
  }

  @XamlHelper
  public final void setB(int value) {
    this.b = value;
  }

  /**
   * Gives the color; a component outside 0 to 255 throws an IllegalArgumentException.
   */
  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The Color constructor takes red, green, blue, alpha, which is not the A, R, G, B order of
    // the markup.
    return new Color(r, g, b, a);
  }
}
