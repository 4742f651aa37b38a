package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.Z;

/**
 * The input visualization of table stripes: the resource keys under which the templates for the
 * states of a stripe are found.
 */
public class DefaultStripeInputVisualizationHelper {
  /**
   * The key of the template for the stripe a dragged stripe would be dropped on.
   */
  public static final Z DROP_TARGET_STRIPE_TEMPLATE_KEY = new Z(DefaultStripeInputVisualizationHelper.class, "DropTargetStripeTemplateKey");

  /**
   * The key of the template for a stripe that is being resized.
   */
  public static final Z RESIZE_STRIPE_TEMPLATE_KEY = new Z(DefaultStripeInputVisualizationHelper.class, "ResizeStripeTemplateKey");

  /**
   * The key of the template for a selected stripe.
   */
  public static final Z SELECTED_STRIPE_TEMPLATE_KEY = new Z(DefaultStripeInputVisualizationHelper.class, "SelectedStripeTemplateKey");

  /**
   * The key of the template for a stripe that is being dragged.
   */
  public static final Z DRAG_SOURCE_STRIPE_TEMPLATE_KEY = new Z(DefaultStripeInputVisualizationHelper.class, "DragSourceStripeTemplateKey");
}
