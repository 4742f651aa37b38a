/*
 * Holds a table stripe's shared state (style, size, insets, minimum size, tag, labels and a cached
 * layout rectangle) and renders it. getLayout runs the subclass's updateLayout only when the
 * owning table's stamps have changed, and on every call when no table or stamp source is
 * available. StripeVisualCreator builds a VisualGroup whose first child comes from the stripe
 * style and whose other children are label visuals, which it later updates in place by position.
 * StripeLabelSupport creates, attaches and edits StripeLabel instances in the stripe's label list.
 * clone copies state through a helper and re-adds copies of the labels through the label support
 * found on the clone.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.graph.styles.NodeStyleStripeStyleAdapter;
import com.syvoto.yfiles.graph.styles.VoidNodeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.ListEnumerable;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.StringExtensions;
import com.syvoto.yfiles.view.IDisposeVisualCallback;
import com.syvoto.yfiles.view.IFocusIndicatorInstaller;
import com.syvoto.yfiles.view.IHighlightIndicatorInstaller;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.ISelectionIndicatorInstaller;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.input.DefaultStripeLabelInputVisualizationHelper;
import com.syvoto.yfiles.view.input.IStripeInputVisualizationHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Base class for stripes.
 */
abstract class AbstractStripe implements IStripe, ICloneable, Cloneable{
  /**
   * Backing list for the labels. StripeLabelSupport changes it directly and clone replaces it,
   * while getLabels hands out a snapshot copy, so callers that iterate are not affected by later
   * adds or removes.
   */
  private List<ILabel> labels = new ArrayList<>();
  private IStripeStyle style = new NodeStyleStripeStyleAdapter();
  /**
   * Created lazily by getVisualCreator2 and set back to null in clone, so a copy never shares a
   * creator bound to the original stripe.
   */
  private StripeVisualCreator visualCreator;
  private double size;
  private InsetsD insets = new InsetsD();
  private double minimumSize;
  /**
   * Last seen modification count and table stamp. They start at -1, so the first getLayout call
   * with a table attached normally triggers updateLayout.
   */
  private long modificationStamp = -1;
  private long tableStamp = -1;
  /**
   * Returned directly by getLayout rather than as a copy, so callers hold the same object that
   * updateLayout writes.
   */
  protected IMutableRectangle layout = new MutableRectangle();
  private Object tag;

  @Override
  public final IStripeStyle getStyle() {
    return style;
  }

  @Deprecated
  @Internal
  public final void setStyle(IStripeStyle value) {
    style = value;
  }

  @Override
  public final double getSize() {
    return size;
  }

  public final void setSize(double value) {
    size = value;
  }

  @Override
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @Nonnull
  public final InsetsD getInsets() {
    return insets;
  }

  @Deprecated
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @Internal
  public final void setInsets(@Nonnull InsetsD value) {
    insets = value;
  }

  @Override
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final double getMinimumSize() {
    return minimumSize;
  }

  @Deprecated
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @Internal
  public final void setMinimumSize(double value) {
    minimumSize = value;
  }

  @Override
  public final ITable getTable() {
    // Resolves the table through the parent stripe, so a stripe without a parent yields null,
    // which getLayout treats as uncached.
    IStripe parentStripe = StripeExtensions.getParentStripe(this);
    return parentStripe != null ? parentStripe.getTable() : null;
  }

  @Override
  public final IRectangle getLayout() {

    // Caches the layout against two stamps. For example, if the table's counter goes from 5 to 6
    // between calls, the second call records 6 and runs updateLayout, and a third call that still
    // sees 6 returns the rectangle without recomputing it.
    ModificationCounter modificationCounter = null;
    zb tableRoot = null;
    if (getTable() != null) {
      modificationCounter = getTable().lookup(ModificationCounter.class);
      tableRoot = getTable().lookup(zb.class);
    }
    // Without a table, or without either lookup, there is nothing to key the cache on, so the
    // layout is recomputed on every call and the stamps stay untouched.
    if (tableRoot == null || modificationCounter == null) {
      updateLayout();
    } else if (tableStamp != tableRoot.b() || modificationStamp != modificationCounter.getModificationCount()) {
      tableStamp = tableRoot.b();
      modificationStamp = modificationCounter.getModificationCount();
      updateLayout();
    }
    return this.layout;
  }

  /**
   * Subclasses write the current bounds into layout. It runs from getLayout only when the cache is
   * stale or cannot be checked.
   */
  protected abstract void updateLayout();

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // The base stripe answers no lookups. StripeNodeWrapper falls back to this for types it does
    // not handle itself.
    return null;
  }

  /**
   * Presents the stripe as an INode so that label parameters which reject the stripe as owner can
   * still be evaluated. Layout and tag come from the stripe, the node has no ports and uses the
   * void node style.
   */
  private static class StripeNodeWrapper implements INode {
    private final AbstractStripe stripe;
    public StripeNodeWrapper(AbstractStripe stripe) {
      this.stripe = stripe;
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      // A request for IStripe or any subtype of it gets the wrapped stripe, and ITable is resolved
      // through the stripe's parent.
      if (IStripe.class.isAssignableFrom(type)) {
        return (TLookup) stripe;
      }
      if (type == ITagOwner.class) {
        return (TLookup) this;
      }
      if (type == ITable.class) {
        return (TLookup) stripe.getTable();
      }
      return stripe.lookup(type);
    }

    @Override
    public final Object getTag() {
      return stripe.getTag();
    }

    @Override
    public final void setTag(Object tag) {
      // ignore
    }

    @Override
    public final IListEnumerable<IPort> getPorts() {
      return IListEnumerable.EMPTY;
    }

    @Override
    public final IListEnumerable<ILabel> getLabels() {
      // Each call builds a new list in which every label reports this wrapper as its owner.
      return wrapLabels(stripe.getLabels());
    }

    private IListEnumerable<ILabel> wrapLabels(IListEnumerable<ILabel> list) {
      List<ILabel> result = new ArrayList<>(list.size());
      for (final ILabel iLabel : list) {
        result.add(new OwnerLabelWrapper(this, iLabel));
      }
      return new ListEnumerable<>(result);
    }

    @Override
    public final IRectangle getLayout() {
      return stripe.getLayout();
    }

    @Override
    public final INodeStyle getStyle() {
      return VoidNodeStyle.INSTANCE;
    }

  }
  /**
   * Forwards everything to the wrapped label except the owner, which it replaces with the owner
   * given at construction.
   */
  private static class OwnerLabelWrapper implements ILabel {
    private final ILabelOwner owner;
    private final ILabel label;

    public OwnerLabelWrapper(ILabelOwner owner, ILabel label) {
      this.owner = owner;
      this.label = label;
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      return label.lookup(type);
    }

    @Override
    public final Object getTag() {
      return label.getTag();
    }

    @Override
    public final void setTag(Object value) {
      label.setTag(value);
    }

    @Override
    public final ILabelStyle getStyle() {
      return label.getStyle();
    }

    @Override
    @Nonnull
    public final SizeD getPreferredSize() {
      return label.getPreferredSize();
    }

    @Override
    public final ILabelOwner getOwner() {
      return this.owner;
    }

    @Override
    public final String getText() {
      return label.getText();
    }

    @Override
    public final ILabelModelParameter getLayoutParameter() {
      return label.getLayoutParameter();
    }

  }
  /**
   * Child 0 of the group is the stripe style's visual and the following children are label visuals
   * in label-list order. updateVisual relies on this positional layout.
   */
  private static class StripeVisualCreator implements IVisualCreator {
    private final AbstractStripe owner;
    private StripeNodeWrapper stripeNode;

    public StripeVisualCreator(AbstractStripe owner) {
      this.owner = owner;
    }

    @Override
    public final IVisual createVisual(IRenderContext context) {
      // A fresh wrapper is made on each createVisual and reused by later label updates on this
      // creator as the substitute owner.
      stripeNode = new StripeNodeWrapper(this.owner);
      final VisualGroup result = new VisualGroup();
      result.add(this.owner.getStyle().getRenderer().getVisualCreator(this.owner, this.owner.getStyle()).createVisual(context));
      addLabelVisuals(this.owner, context, result);
      // Gives the render context a callback that routes disposal to the group's disposeChildren.
      RenderContextExtensions.registerForChildrenIfNecessary(context, result, createDisposeCallback(result, disposeChildrenId));
      return result;
    }

    /**
     * Identifies which group method the dispose callback forwards to.
     */
    final static MethodId disposeChildrenId =
            MethodId.create("com.syvoto.yfiles.view.VisualGroup#DisposeChildren(com.syvoto.yfiles.view.IRenderContext,com.syvoto.yfiles.view.IVisual,boolean)");

    static IDisposeVisualCallback createDisposeCallback(final VisualGroup group, final MethodId methodId) {
      return new IDisposeVisualCallback() {
        @Override
        public IVisual dispose(IRenderContext context, IVisual oldVisual, boolean returnVisual) {

          // Only the disposeChildren id is handled, and any other id throws
          // IllegalArgumentException.
          if (methodId == disposeChildrenId) {
            return group.disposeChildren(context, oldVisual, returnVisual);
          }
          else {
            throw new IllegalArgumentException();
          }
        }
      };
    }

    @Override
    public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
      // Anything that is not a VisualGroup cannot have the expected child layout, so the visual is
      // rebuilt from scratch.
      VisualGroup result = oldVisual instanceof VisualGroup ? (VisualGroup)oldVisual : null;
      if (result == null) {
        return createVisual(context);
      } else {
        IVisual oldInner = result.getChildren().get(0);
        IVisual newInner = this.owner.getStyle().getRenderer().getVisualCreator(this.owner, this.owner.getStyle()).updateVisual(context, oldInner);
        // When the style returns a different visual, it replaces child 0 and the old one is
        // reported to the context as removed.
        if (newInner == oldInner) {
          // same visual, so nothing to do
        } else {
          result.getChildren().set(0,newInner);
          RenderContextExtensions.childVisualRemoved(context,oldInner);
        }
        updateLabelVisuals(this.owner, context, result);
      }
      RenderContextExtensions.registerForChildrenIfNecessary(context, result, createDisposeCallback(result, disposeChildrenId));
      return result;
    }

    private void addLabelVisuals(AbstractStripe stripe, IRenderContext context, VisualGroup result) {
      for (final ILabel label : stripe.getLabels()) {
        addLabelVisual(label, context, result);
      }
    }

    private void addLabelVisual(ILabel label, IRenderContext context, VisualGroup result) {
      // A label whose parameter rejects it as it is gets wrapped with the node wrapper as owner,
      // so parameters that expect a node owner can still place it.
      label = label.getLayoutParameter().supports(label) ? label : new OwnerLabelWrapper(stripeNode, label);
      IVisual v = createLabelVisual(label, context);
      result.add(v);
    }

    private void updateLabelVisuals(AbstractStripe stripe, IRenderContext context, VisualGroup result) {
      // Counting starts at 1 to skip the style visual. For example, children [style, a, b, c] with
      // two labels update positions 1 and 2, leave count at 3, and the loop then removes c,
      // leaving three children.
      int count = 1;
      List<IVisual> visuals = result.getChildren();
      for (final ILabel label : stripe.getLabels()) {
        updateLabelVisual(label, context, visuals, count++);
      }
      while(count < visuals.size()) {
        IVisual v = visuals.get(visuals.size() - 1);
        visuals.remove(v);
        RenderContextExtensions.childVisualRemoved(context, v);
      }
    }

    private static IVisual createLabelVisual(ILabel label, IRenderContext context) {
      return label.getStyle().getRenderer().getVisualCreator(label, label.getStyle()).createVisual(context);
    }

    private void updateLabelVisual(ILabel label, IRenderContext context, List<IVisual> v, int position) {
      label = label.getLayoutParameter().supports(label) ? label : new OwnerLabelWrapper(stripeNode, label);
      IVisualCreator tmp = label.getStyle().getRenderer().getVisualCreator(label, label.getStyle());
      // Positions are visited in order from 1, so a position past the end always equals the
      // current size, and appending keeps label order. For example, with children [style] and one
      // label, position 1 appends.
      if (position < v.size()) {
        IVisual r = v.get(position);
        r = tmp.updateVisual(context, r);
        if (r != v.get(position)) {
          v.set(position, r);
        }
      } else {
        v.add(tmp.createVisual(context));
      }
    }
  }

  /**
   * Each setter returns early when the value is unchanged, comparing size and text by equality and
   * parameter, style and tag by identity. Setters throw IllegalStateException for labels that are
   * not StripeLabels.
   */
  static final class StripeLabelSupport implements IStripeLabelSupport {
    private final AbstractStripe owner;

    public StripeLabelSupport(AbstractStripe owner) {
      this.owner = owner;
    }

    @Override
    public final ILabel addLabelCore(ILabelModelParameter layoutParameter, ILabelStyle style, String text, @Nonnull SizeD preferredSize, Object userTag) {
      // The label is fully configured and checked against the parameter before it is appended, so
      // a rejected parameter leaves the list unchanged.
      StripeLabel layout = new StripeLabel(owner, layoutParameter, text);
      try {
        layout.setStyle(style);
        layout.setTag(userTag);
        layout.setPreferredSize(preferredSize);
        if (!layoutParameter.supports(layout)) {
          throw ExceptionHelper.createIllegalArgumentException("The parameter does not support this kind of label.", "layoutParameter");
        }
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      owner.labels.add(layout);
      return layout;
    }

    @Override
    public final void addLabelCore(ILabel label) {
      AbstractStripe.StripeLabelSupport.StripeLabel layout;
      try {
        layout = (label instanceof AbstractStripe.StripeLabelSupport.StripeLabel) ? (AbstractStripe.StripeLabelSupport.StripeLabel) label : null;
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      // Labels of any other type are rejected before the owner or the list changes.
      if (layout == null) {
        throw new IllegalArgumentException("Invalid label type");
      }
      layout.setOwner(owner);
      owner.labels.add(label);
    }

    @Override
    public final void removeLabel(ILabel label) {
      AbstractStripe.StripeLabelSupport.StripeLabel layout;
      try {
        layout = (label instanceof AbstractStripe.StripeLabelSupport.StripeLabel) ? (AbstractStripe.StripeLabelSupport.StripeLabel) label : null;
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      if (layout != null) {
        // The owner is cleared for any StripeLabel, even one that is not in this list, where the
        // list removal then does nothing. Other label types are only removed from the list.
        layout.setOwner(null);
      }
      owner.labels.remove(label);
    }

    @Override
    public final void setLabelPreferredSize(ILabel label, @Nonnull SizeD preferredSize) {
      try {
        if (SizeD.equals(preferredSize, label.getPreferredSize())) {
          return;
        }
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      AbstractStripe.StripeLabelSupport.StripeLabel layout;
      try {
        layout = (label instanceof AbstractStripe.StripeLabelSupport.StripeLabel) ? (AbstractStripe.StripeLabelSupport.StripeLabel) label : null;
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      if (layout != null) {
        layout.setPreferredSize(preferredSize);
      } else
        throw new IllegalStateException("Cannot set the preferred size of a label that is not bound to a table item.");
    }

    @Override
    public final void setLabelText(ILabel label, String value) {
      try {
        if (StringExtensions.equals(value, label.getText())) {
          return;
        }
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      AbstractStripe.StripeLabelSupport.StripeLabel layout;
      try {
        layout = (label instanceof AbstractStripe.StripeLabelSupport.StripeLabel) ? (AbstractStripe.StripeLabelSupport.StripeLabel) label : null;
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      if (layout != null) {
        layout.setText(value);
      } else
        throw new IllegalStateException("Cannot set the text of a label that is not bound to a table item.");
    }

    @Override
    public final void setLabelModelParameter(ILabel label, ILabelModelParameter parameter) {
      try {
        if (parameter == label.getLayoutParameter()) {
          return;
        }
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      StripeLabel layout;
      try {
        layout = (label instanceof AbstractStripe.StripeLabelSupport.StripeLabel) ? (AbstractStripe.StripeLabelSupport.StripeLabel) label : null;
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      if (layout != null) {
        layout.setLayoutParameter(parameter);
      } else
        throw new IllegalStateException("Cannot set the model parameter of a label that is not bound to a table item.");
    }

    @Override
    public final void setStyle(ILabel label, ILabelStyle value) {
      try {
        if (value == label.getStyle()) {
          return;
        }
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      AbstractStripe.StripeLabelSupport.StripeLabel layout;
      try {
        layout = (label instanceof AbstractStripe.StripeLabelSupport.StripeLabel) ? (AbstractStripe.StripeLabelSupport.StripeLabel) label : null;
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      if (layout != null) {
        layout.setStyle(value);
      } else
        throw new IllegalStateException("Cannot set the style of a label that is not bound to a table item.");
    }

    @Override
    public final void setTag(ILabel label, Object value) {
      try {
        if (value == label.getTag()) {
          return;
        }
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      AbstractStripe.StripeLabelSupport.StripeLabel layout;
      try {
        layout = (label instanceof AbstractStripe.StripeLabelSupport.StripeLabel) ? (AbstractStripe.StripeLabelSupport.StripeLabel) label : null;
      } catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      if (layout != null) {
        layout.setTag(value);
      } else
        throw new IllegalStateException("Cannot set the tag of a label that is not bound to a table item.");
    }

    /**
     * When the label belongs to a stripe inside a Table, lookups go to the table together with
     * this label. Otherwise they use SimpleLabel's lookup.
     */
    private static class StripeLabel extends SimpleLabel implements Table._s {
      public StripeLabel(ILabelOwner owner, @Nonnull ILabelModelParameter parameter, String text) {
        super(owner, text, parameter);
      }

      @Override
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        AbstractStripe stripe = getOwner() instanceof AbstractStripe ? (AbstractStripe) getOwner() : null;
        Table table = stripe != null ? stripe.getTable() instanceof Table ? (Table) stripe.getTable() : null : null;
        return table != null ? (TLookup) table.d(this,type) : super.lookup(type);
      }

      /**
       * Supplies the stripe-label input helper and returns null for the selection, focus and
       * highlight installers. All other types use SimpleLabel's lookup.
       */
      @Override
      public final Object innerLookup(Class type) {
        if (type == IStripeInputVisualizationHelper.class) {
          return new DefaultStripeLabelInputVisualizationHelper(this);
        } else if (type == ISelectionIndicatorInstaller.class) {
          return null;
        } else if (type == IFocusIndicatorInstaller.class) {
          return null;
        } else if (type == IHighlightIndicatorInstaller.class) {
          return null;
        } else {
          return super.lookup(type);
        }
      }
    }

    private static IllegalArgumentException unwrapIllegalArgument(IllegalArgumentException throwable) {
      return throwable;
    }
  }

  @Override
  public final Object getTag() {
    return tag;
  }

  @Override
  public final void setTag(Object value) {
    tag = value;
  }

  /**
   * Created on first use and cached, so repeated calls return the same creator until clone resets
   * it on the copy.
   */
  protected final IVisualCreator getVisualCreator2() {
    if (visualCreator != null) {
      return visualCreator;
    }
    return visualCreator = new StripeVisualCreator(this);
  }

  @Override
  public final IListEnumerable<ILabel> getLabels() {
    return new ListEnumerable<>(new ArrayList<>(labels));
  }

  /**
   * Object.clone copies the fields shallowly. Style, tag and label values are then replaced with
   * values produced by the helper looked up on this stripe, and the clone gets its own label list,
   * its own layout rectangle and no cached visual creator.
   */
  @Override
  public AbstractStripe clone() {
    try {
      xb helper = LookupExtensions.safeLookup(xb.class, this);
      AbstractStripe clone = (AbstractStripe)super.clone();

      clone.setStyle(helper.b(getStyle(), this));
      clone.setTag(helper.b(getTag(), this));
      clone.setInsets(getInsets());
      // Needed because super.clone shares the original's list. Without a new list, labels added
      // below would also appear in the original.
      clone.labels = new ArrayList<>();
      clone.visualCreator = null;
      // Looked up on the clone so that the re-created labels are attached to the clone rather than
      // to this stripe.
      IStripeLabelSupport labelSupport = LookupExtensions.safeLookup(IStripeLabelSupport.class, clone);

      for (ILabel label : getLabels()) {
        labelSupport.addLabelCore(helper.b(label.getLayoutParameter(), label),
                helper.b(label.getStyle(), label),
                label.getText(),
                label.getPreferredSize(),
                helper.b(label.getTag(), label));
      }
      // A separate rectangle means updateLayout on one stripe does not move the other.
      clone.layout = new MutableRectangle(layout);
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  protected IStripe cloneIfCloneable(IStripe stripe) {
    // Stripes that are not ICloneable are returned as they are and so end up shared.
    return stripe instanceof ICloneable ? (IStripe)((ICloneable) stripe).clone() : stripe;
  }
}
