package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * Settings for bundling edges: how strongly edges are pulled together and how much effort the
 * algorithm spends, plus the descriptor for edges without their own.
 */
public class EdgeBundling {

  /**
   * The {@link EdgeBundleDescriptor} of each edge; edges without one use the default descriptor.
   */
  public static final EdgeDpKey<EdgeBundleDescriptor> EDGE_BUNDLE_DESCRIPTOR_DPKEY =
      new EdgeDpKey<EdgeBundleDescriptor>(EdgeBundleDescriptor.class, EdgeBundling.class, "EdgeBundleDescriptorDpKey");

  /**
   * Always between 0 and 1, bounds included, because the constructors set it through the checking
   * setter.
   */
  private double bundlingStrength;
  private double bundlingQuality;
  /**
   * Each instance creates its own default descriptor, so changing it on one instance does not
   * affect the others.
   */
  private EdgeBundleDescriptor defaultBundleDescriptor = new EdgeBundleDescriptor();

  /**
   * Creates settings with strength 0.95 and quality 0.5.
   */
  public EdgeBundling() {
    this(0.95, 0.5);
  }

  /**
   * Creates settings with the given strength and quality, both between 0 and 1.
   */
  public EdgeBundling(double bundlingStrength, double bundlingQuality) {
    // The setters are called so that the constructor rejects out-of-range values in the same way
    // they do.
    setBundlingStrength(bundlingStrength);
    setBundlingQuality(bundlingQuality);
  }

  /**
   * How strongly the edges are pulled together (0 to 1).
   */
  public double getBundlingStrength() {
    return bundlingStrength;
  }

  public void setBundlingStrength(double strength) {
    if (strength < 0 || strength > 1) {
      throw new IllegalArgumentException("Bundling strength must lie between 0 and 1: " + strength);
    }
    this.bundlingStrength = strength;
  }

  /**
   * How much effort is spent on the bundling (0 to 1).
   */
  public double getBundlingQuality() {
    return bundlingQuality;
  }

  public void setBundlingQuality(double quality) {
    if (quality < 0 || quality > 1) {
      throw new IllegalArgumentException("Bundling quality must lie between 0 and 1: " + quality);
    }
    this.bundlingQuality = quality;
  }

  public EdgeBundleDescriptor getDefaultBundleDescriptor() {
    return defaultBundleDescriptor;
  }

  /**
   * Null is stored as given; the getter then returns null.
   */
  public void setDefaultBundleDescriptor(EdgeBundleDescriptor descriptor) {
    this.defaultBundleDescriptor = descriptor;
  }
}
