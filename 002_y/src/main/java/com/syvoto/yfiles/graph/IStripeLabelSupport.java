package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;

/**
 * Manages the labels of a stripe: the table uses it to add, remove and change the labels of the
 * stripe that provides it.
 */
public interface IStripeLabelSupport {
  /**
   * Creates a label with the given properties, adds it to the stripe and returns it.
   */
  @Nonnull
  ILabel addLabelCore(ILabelModelParameter layoutParameter, ILabelStyle style, String text, @Nonnull SizeD preferredSize,
      Object userTag);

  /**
   * Adds an existing label to the stripe.
   */
  void addLabelCore(ILabel label);

  /**
   * Removes a label from the stripe.
   */
  void removeLabel(ILabel label);

  /**
   * Sets the preferred size of a label of the stripe.
   */
  void setLabelPreferredSize(ILabel label, @Nonnull SizeD preferredSize);

  /**
   * Sets the text of a label of the stripe.
   */
  void setLabelText(ILabel label, String value);

  /**
   * Sets the layout parameter of a label of the stripe.
   */
  void setLabelModelParameter(ILabel label, ILabelModelParameter parameter);

  /**
   * Sets the style of a label of the stripe.
   */
  void setStyle(ILabel label, ILabelStyle value);

  /**
   * Sets the tag of a label of the stripe.
   */
  void setTag(ILabel label, Object value);
}
