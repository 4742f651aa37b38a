/*
 * Answers lookup requests for a label. The style's renderer context is asked first, then fixed
 * fallbacks supply indicator installers, memento support, hit testing, label model parts and lasso
 * testing, and any other type goes to the general lookup. The constructors and setLabel set the
 * label the inherited context works on.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterProvider;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.view.IFocusIndicatorInstaller;
import com.syvoto.yfiles.view.IHighlightIndicatorInstaller;
import com.syvoto.yfiles.view.ISelectionIndicatorInstaller;
import com.syvoto.yfiles.view.OrientedRectangleIndicatorInstaller;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.EB;
import com.syvoto.yfiles.view.input.ILassoTestable;

/**
 * This class provides the lookup context for labels.
 */
class LabelLookup extends nb<ILabel> {

  /**
   * Creates a new instance without a label.
   */
  public LabelLookup() {
    this(null);
  }

  /**
   * Creates a new instance for the given label.
   * @param label The label to initialize the current context with.
   */
  public LabelLookup(ILabel label) {
    super(ILabel.class, label);
  }

  public final ILabel getLabel() {
    return kbe;
  }

  /**
   * Sets the label of this context.
   * @param label The new label to set.
   */
  public final void setLabel(ILabel label) {
    d(label);
  }

  @Override
  protected Object lookup(ILabel label, Class type, ILookup memento, ILookup general) {
    // The style is returned directly, before the renderer is consulted.
    if (type == ILabelStyle.class) {
      return label.getStyle();
    }

    ILabelStyle l = label.getStyle();
    ILookup lookup = l.getRenderer().getContext(label, l);
    // A non-null answer from the renderer context takes precedence over every fallback below, so a
    // style can override these defaults.
    Object result = lookup.lookup(type);
    if (result != null) {
      return result;
    }

    // Indicator installers are built from the oriented-rectangle template keys for selection,
    // focus and highlight.
    if (type == ISelectionIndicatorInstaller.class) {
      return new pc(OrientedRectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY);
    }

    if (type == IFocusIndicatorInstaller.class) {
      return new pc(OrientedRectangleIndicatorInstaller.FOCUS_TEMPLATE_KEY);
    }

    if (type == IHighlightIndicatorInstaller.class) {
      return new pc(OrientedRectangleIndicatorInstaller.HIGHLIGHT_TEMPLATE_KEY);
    }

    if (type == IMementoSupport.class) {
      return g.j;
    }

    if (type == IHitTestable.class) {
      return l.getRenderer().getHitTestable(label, l);
    }

    if (type == ILabelModel.class) {
      return label.getLayoutParameter().getModel();
    }

    if (type == ILabelModelParameter.class) {
      return label.getLayoutParameter();
    }

    // These requests are passed to the label model's own lookup with the same type.
    if (type == ILabelModelParameterProvider.class) {
      return label.getLayoutParameter().getModel().lookup(type);
    }

    if (type == ILabelModelParameterFinder.class) {
      return label.getLayoutParameter().getModel().lookup(type);
    }

    if (type == EB.class) {
      return label.getLayoutParameter().getModel().lookup(type);
    }

    if (type == ILassoTestable.class) {
      // Lasso tests use the label's oriented layout rectangle.
      return ILassoTestable.fromOrientedRectangle(GraphExtensions.getLayout(label));
    }

    // Types not matched above fall through to the general lookup.
    return general.lookup(type);

  }

}
