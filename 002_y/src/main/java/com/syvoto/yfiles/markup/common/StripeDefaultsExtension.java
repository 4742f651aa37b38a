/*
 * Holds the values of a set of stripe defaults as properties that GraphML markup reads and writes,
 * each getter and setter sharing one GraphML name. The properties can be filled in any order. They
 * are only used together in provideValue, which copies them onto a new StripeDefaults. An
 * extension left untouched yields defaults with size 100, minimum size 10 and style sharing on.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.StripeDefaults;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;

/**
 * Serialization support for {@link StripeDefaults} instances, created by
 * {@link StripeDefaultsConverter}.
 */
@Deprecated
@GraphML(name = "StripeDefaults")
@Internal
@XamlHelper
public class StripeDefaultsExtension extends MarkupExtension {
  /**
   * Starts non-null, but the setter accepts null, which provideValue handles.
   */
  private InsetsD insets = new InsetsD();
  private double size = 100.0;
  private double minimumSize = 10.0;
  private ILabelDefaults labels;
  private IStripeStyle style;
  private boolean shareStyleInstance = true;

  /**
   * Creates an extension with the values of new {@link StripeDefaults}.
   */
  @XamlHelper
  public StripeDefaultsExtension() {
  }

  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  public final InsetsD getInsets() {
    return insets;
  }

  /**
   * A null value is allowed here, and provideValue then leaves the insets that the new defaults
   * already have.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  public final void setInsets(InsetsD value) {
    this.insets = value;
  }

  @GraphML(name = "Size")
  public final double getSize() {
    return size;
  }

  /**
   * No range check: the value reaches StripeDefaults exactly as given.
   */
  @GraphML(name = "Size")
  public final void setSize(double value) {
    this.size = value;
  }

  @GraphML(name = "MinimumSize")
  public final double getMinimumSize() {
    return minimumSize;
  }

  /**
   * Nothing here checks this against the size; both go to the new defaults as stored.
   */
  @GraphML(name = "MinimumSize")
  public final void setMinimumSize(double value) {
    this.minimumSize = value;
  }

  @GraphML(name = "Labels")
  public final ILabelDefaults getLabels() {
    return labels;
  }

  @GraphML(name = "Labels")
  public final void setLabels(ILabelDefaults value) {
    this.labels = value;
  }

  @GraphML(name = "Style")
  public final IStripeStyle getStyle() {
    return style;
  }

  @GraphML(name = "Style")
  public final void setStyle(IStripeStyle value) {
    this.style = value;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "ShareStyleInstance")
  public final boolean isShareStyleInstance() {
    return shareStyleInstance;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "ShareStyleInstance")
  public final void setShareStyleInstance(boolean value) {
    this.shareStyleInstance = value;
  }

  /**
   * Creates new {@link StripeDefaults} with the values of this extension. Labels and style that
   * are not set keep the values of new defaults.
   */
  @Override
  @XamlHelper
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    StripeDefaults defaults = new StripeDefaults();
    // Skips a null left by the setter, so the new defaults keep their own insets.
    if (insets != null) {
      defaults.setInsets(insets);
    }
    // Size and minimum size are always copied, so the field values 100 and 10 apply even when the
    // markup gives neither.
    defaults.setSize(size);
    defaults.setMinimumSize(minimumSize);
    if (labels != null) {
      defaults.setLabels(labels);
    }
    if (style != null) {
      defaults.setStyle(style);
    }
    // Copied unconditionally, like the sizes, because a boolean has no unset state to skip.
    defaults.setStyleInstanceSharingEnabled(shareStyleInstance);
    return defaults;
  }
}
