package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.M;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.D_2;
import com.syvoto.yfiles.graph.FA;
import com.syvoto.yfiles.graph.H;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LA;
import com.syvoto.yfiles.graph.PA;
import com.syvoto.yfiles.graph.TC;
import com.syvoto.yfiles.graph.Y;
import com.syvoto.yfiles.graph.dA;
import com.syvoto.yfiles.graph.dB;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.o;
import com.syvoto.yfiles.graph.wB;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.utils.B_2;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;
import com.syvoto.yfiles.utils.g;
import com.syvoto.yfiles.utils.r;
import com.syvoto.yfiles.utils.w;
import com.syvoto.yfiles.utils.x;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.__;
import com.syvoto.yfiles.view.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A helper object that handles dragging a stripe to a new position, either within
 * its own container or into the container of another node.
 * Drop candidates are found through the {@link ZC} of the stripe's container node
 * and feedback handles are supplied by the {@link _D} of the involved stripes.
 *
 * @see ZC
 * @see _D
 */
public class StripeDragHandler implements NB
{

  private ZC nodeProvider;
  private TC stripe;
  private o container;
  private INode stripeNode;
  private StripeReparentMode insertionMode;
  private l context;
  private __ dragSourceHandle;
  private __ dropTargetHandle;
  private W.A_2<dB> listeners;
  private PointD offset;
  private TC lastDropTarget;
  private TC stripeParent;
  private boolean useCustomSearch;

  /**
   * Gets the offset between the location where dragging started and the current location.
   */
  @Override
  public final V م()
  {
    return offset;
  }

  /**
   * Creates a new instance of StripeDragHandler.
   * @param stripe The stripe whose drag is handled by this instance.
   */
  public StripeDragHandler(@Nonnull TC stripe)
  {
    offset = new PointD();
    // The mode stays INVALID until the first drag step computes one.
    insertionMode = StripeReparentMode.INVALID;
    setStripe(stripe);
  }

  /**
   * Gets the IStripe instance whose assignment to a different container node an
   * instance handles.
   */
  @Nullable
  public final TC getStripe()
  {
    return stripe;
  }

  private void setStripe(TC value)
  {
    stripe = value;
  }

  /**
   * Initializes this instance with an IInputMode context.
   * @see NB
   */
  @Override
  public final void ā(l context)
  {
    if (getStripe() != null) {
      GC canvas = context.lookup(GC.class);
      if (canvas != null) {
        canvas.ā(getStripe());
      }
      // The context must be wrapped and stored before findContainerNode runs below, because that
      // method reads the graph from this field rather than from the parameter.
      this.context = wrapContext(context);
      this.offset = PointD.ORIGIN;
      // The parent and container are captured at drag start. They are later compared against the
      // target's owner and reported in the dB event, even after the stripe has moved.
      this.stripeParent = FA.ď(getStripe());
      this.container = getStripe().ӌ();
      this.stripeNode = findContainerNode(container);
      this.nodeProvider = lookupNodeProvider(stripeNode);
      updateDragSourceHandle(context);
    }
  }

  private static ZC lookupNodeProvider(INode node)
  {
    return node == null ? null : node.lookup(ZC.class);
  }

  private INode findContainerNode(final o owner)
  {
    // find the node that provides the given container
    if (owner == null) {
      return null;
    }

    nB graph = xA.Ă(context);
    if (graph != null) {
      // Nodes are matched by identity of their o lookup against the owner.
      return x.č(graph.Ө(),new Function<INode, Boolean>() {
        @Override
        public Boolean apply(INode node1) {
          return node1.lookup(o.class) == owner;
        }
      });
    }
    return null;
  }

  /**
   * Creates the drop target handle.
   * @return the drop target handle.
   * @param ctx the input context
   * @param container the target stripe the dragged stripe would be dropped on
   */
  @Nullable
  protected __ createDropTargetHandle(@Nonnull l ctx, @Nullable TC container)
  {
    if (container != null) {
      _D handleProvider = container.lookup(_D.class);
      if (handleProvider != null) {
        INode rootNode = findContainerNode(container.ӌ());
        com.syvoto.yfiles.view.TB dropHandle = handleProvider.ā(getContext(), rootNode, kB.DROP_TARGET);

        if (ctx.ط() != null) {
          return ctx.ط().getInputModeGroup().ā(dropHandle, s.ņ);
        }
      }
    }
    return null;
  }

  private void updateDragSourceHandle(l ctx)
  {
    // Without a container node there is no source handle, and dragSourceHandle keeps its previous
    // value.
    if (stripeNode == null) {
      return;
    }
    dragSourceHandle = createDragSourceHandle(ctx);
  }


  /**
   * Creates the source handle for the dragged stripe.
   * @param ctx the look up context
   * @return a source handle or <code>null</code>
   */
  @Nullable
  protected __ createDragSourceHandle(@Nonnull l ctx)
  {
    _D handleProvider = getStripe().lookup(_D.class);
    if (handleProvider != null) {
      com.syvoto.yfiles.view.TB sourceHandle = handleProvider.ā(getContext(), stripeNode, kB.DRAG_SOURCE);
      if (ctx.ط() != null) {
        return ctx.ط().getInputModeGroup().ā(sourceHandle, s.ņ);
      }
    }
    return null;
  }

  @Nonnull
  final StripeReparentMode getInsertionMode()
  {
    return insertionMode;
  }

  final void setInsertionMode(@Nonnull StripeReparentMode insertionMode) {
    this.insertionMode = insertionMode;
  }

  /**
   * Shows where the stripe would be dropped if dragging were to be finished at the
   * specified location.
   * @param context The input context.
   * @param originalLocation The location where dragging was initiated.
   * @param newLocation The current location where dragging currently points to.
   * @see NB
   */
  @Override
  public final void Ă(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation)
  {
    if (getStripe() != null) {
      offset = PointD.Ċ(newLocation, originalLocation);

      vC candidate = findDropCandidate(newLocation);
      if (candidate != null) {
        INode candidateNode = candidate.ā();
        RectD rectangle = FA.ā(candidate.ă(), candidateNode, context);
        StripeReparentMode mode = computeInsertionMode(context, newLocation, getStripe(), candidate, rectangle);

        setInsertionMode(mode);
        RectD handleBounds = getInsertionRect(rectangle, mode, candidate.ă());
        dropTargetHandle = updateTargetHandle(context, dropTargetHandle, candidate.ă(), mode, handleBounds);
        dragSourceHandle = updateSourceHandle(context, dragSourceHandle, getStripe(), mode);
      } else {
        setInsertionMode(StripeReparentMode.INVALID);
        dropTargetHandle = updateTargetHandle(context, dropTargetHandle, null, StripeReparentMode.INVALID, RectD.EMPTY);
        dragSourceHandle = updateSourceHandle(context, dragSourceHandle, getStripe(), StripeReparentMode.INVALID);
      }
    } else {
      setInsertionMode(StripeReparentMode.INVALID);
    }
  }

  /**
   * Updates the given target handle for the stripe the dragged stripe would be dropped on.
   * This method is called on every drag step.
   *
   * @param ctx the input mode context
   * @param handle the handle that should be used (e.g. to reduce the amount of created Handles)
   * @param target the stripe the dragged stripe would be dropped on
   * @param mode the current insertion mode
   * @param bounds the bounds in which the stripe will be dropped
   * @return the handle to use for the provided arguments
   */
  @Nullable
  protected __ updateTargetHandle(@Nonnull l ctx, @Nullable __ handle, @Nullable TC target, @Nonnull StripeReparentMode mode, @Nonnull RectD bounds)
  {
    // A handle is reused only while the target stays the same. A new target drops the old handle,
    // calling И() only if its Ќ() is non-null, and creates a new one. A null target yields a null
    // handle.
    if (handle == null || target != lastDropTarget) {
      if (handle != null && handle.Ќ() != null) {
        handle.И();
      }
      handle = createDropTargetHandle(ctx, target);
      if (handle != null) {
        // The first flag follows whether the mode is valid; the second is always set to true.
        handle.Ē(mode != StripeReparentMode.INVALID);
        handle.ē(true);
      }
    } else {
      handle.Ē(mode != StripeReparentMode.INVALID);
      handle.ē(true);
    }
    // This is recorded even when null, so the next step with a real target creates a fresh handle.
    lastDropTarget = target;
    return handle;
  }

  /**
   * Updates the given source handle for the dragged stripe.
   * This method is called on every drag step; this implementation returns the handle unchanged.
   *
   * @param ctx the input mode context
   * @param handle the handle that should be used (e.g. to reduce the amount of created Handles)
   * @param dragged the stripe that is dragged
   * @param mode the current insertion mode
   * @return the handle to use for the provided arguments
   */
  @Nullable
  protected __ updateSourceHandle(@Nonnull l ctx, @Nullable __ handle, @Nullable TC dragged, @Nonnull StripeReparentMode mode) {
    return handle;
  }

  final boolean isUseCustomSearch()
  {
    return useCustomSearch;
  }

  final void setUseCustomSearch(boolean value)
  {
    useCustomSearch = value;
  }

  @Nullable
  private vC searchCandidate(@Nonnull PointD newLocation, w<INode> node)
  {
    // The out-value is cleared first, so callers never see a node left over from an earlier
    // search.
    node.ą = null;
    if (getContext() == null) {
      return null;
    }

    r<?> q = null;

    // ask the hit tester service first and fall back to hit testing the canvas
    BD inputService = getContext().lookup(aD.class);
    if (inputService != null) {
      q = B_2.ā(inputService.ā(getContext(), newLocation));
    }

    CanvasComponent canvas = getContext().ط();
    if (q == null) {
      if (canvas == null) {
        return null;
      }

      q = new NodeCursorAdapter(B_2.ā(canvas.ā(getContext(), newLocation, canvas.ל(), new Predicate<__>() {
        @Override
        public boolean test(__ handle) {
          return handle.З() instanceof INode;
        }
      })));
    }

    if (q.У()) {
      INode hitNode = (INode) q.Т();
      // A hit node without its own o is replaced by its first child that has one, but only when
      // the graph contains the hit node.
      if (hitNode.lookup(o.class) != null) {
        node.ą = hitNode;
      } else {
        nB graph = xA.Ă(getContext());
        if (graph != null && graph.ċ((PA) hitNode)) {
          for (INode child : dA.ă(graph).ă(hitNode)) {
            if (child != null && child.lookup(o.class) != null) {
              node.ą = child;
              break;
            }
          }
        }
      }
    }

    if (node.ą != null) {
      ZC provider = lookupNodeProvider(node.ą);
      if (provider != null) {
        return x.č(provider.ā(getContext(), newLocation, node.ą),new Function<vC, Boolean>() {
          @Override
          public Boolean apply(vC m) {
            // A candidate is accepted when its Ă() equals ZA.ĝ or its ZA.ė entry is not ZA.ě. The
            // dragged stripe and the candidate stripe must also both be wB or both be H. Mixing
            // the two kinds never yields a candidate.
            return (ZA.ĝ.equals(m.Ă())
                || !ZA.ě.equals(m.Ă().Ą(ZA.ė)))
                    && ((getStripe() instanceof wB
                        && m.ă() instanceof wB)
                        || (getStripe() instanceof H
                            && m.ă() instanceof H));
          }
        });
      }
    }
    // This is reached only when no container node or no provider was found, so the out-value is
    // cleared for the caller.
    node.ą = null;
    return null;
  }

  /**
   * Provides information about the candidate for dragging.
   * @param newLocation The location where dragging currently points to.
   * @return the drop candidate for the given location, or <code>null</code>
   */
  @Nullable
  protected vC findDropCandidate(@Nonnull PointD newLocation)
  {
    w<INode> wrapper = new w<INode>();
    if (!isUseCustomSearch()) {
      // The default search only asks the provider of the dragged stripe's own container node. It
      // relies on ā(l) having found that provider for stripeNode.
      wrapper.ą = stripeNode;
      vC candidate = x.č(nodeProvider.ā(getContext(), newLocation, wrapper.ą),new Function<vC, Boolean>() {
        @Override
        public Boolean apply(vC input) {
          return (ZA.ĝ.equals(input.Ă())
              || !ZA.ě.equals(input.Ă().Ą(ZA.ė)))
                  && ((getStripe() instanceof wB
                      && input.ă() instanceof wB)
                      || (getStripe() instanceof H
                          && input.ă() instanceof H));
        }
      });
      if (candidate != null) {
        candidate.ā(wrapper.ą);
      }
      return candidate;
    } else {
      vC candidate = searchCandidate(newLocation, wrapper);
      if (candidate != null) {
        candidate.ā(wrapper.ą);
      }
      return candidate;
    }
  }

  /**
   * Returns the bounds in which a feedback shall be created, depending on the
   * insertion mode and the kind of the target stripe.
   * For {@link StripeReparentMode#ADD_CHILD} the insets of the target stripe are excluded, for
   * {@link StripeReparentMode#INSERT_BEFORE} and {@link StripeReparentMode#INSERT_AFTER} the first or second half
   * of the stripe bounds is used.
   *
   * @param stripeBounds The bounds of the stripe the dragged stripe would be inserted at
   * @param mode The current insertion mode
   * @param target The target stripe the dragged stripe would be inserted to
   * @return The rectangle where the handle shall be located.
   */
  @Nonnull
  protected RectD getInsertionRect(@Nonnull RectD stripeBounds, @Nonnull StripeReparentMode mode, @Nonnull TC target)
  {
    // INVALID has no case and yields an empty rectangle.
    RectD bounds = RectD.EMPTY;

    switch (mode) {
      case ADD_CHILD:
        // For ADD_CHILD, a wB drops only its left and right insets, and an H only its top and
        // bottom insets.
        InsetsD insets = target.ӂ();
        if (target instanceof wB) {
          bounds = stripeBounds.ą(InsetsD.ć(-insets.left, 0, -insets.right, 0));
        } else if (target instanceof H) {
          bounds = stripeBounds.ą(InsetsD.ć(0, -insets.top, 0, -insets.bottom));
        }
        break;
      case INSERT_BEFORE:
        if (target instanceof wB) {
          // A wB is halved along its height and an H along its width. For example, a height of 40
          // leaves a 20-high feedback rectangle.
          bounds = stripeBounds.ą(InsetsD.ć(0, 0, 0, -stripeBounds.height / 2));
        } else if (target instanceof H) {
          bounds = stripeBounds.ą(InsetsD.ć(0, 0, -stripeBounds.width / 2, 0));
        }
        break;
      case INSERT_AFTER:
        if (target instanceof wB) {
          bounds = stripeBounds.ą(InsetsD.ć(0, -stripeBounds.height / 2, 0, 0));
        } else if (target instanceof H) {
          bounds = stripeBounds.ą(InsetsD.ć(-stripeBounds.width / 2, 0, 0, 0));
        }
        break;
    }
    return bounds;
  }

  /**
   * Computes the insertion mode for dropping the current stripe at the given candidate.
   * @param context The input context.
   * @param location The current mouse location.
   * @param draggedStripe The stripe which should be inserted.
   * @param candidate The drop candidate.
   * @param stripeBounds The bounds of the candidate's stripe.
   * @return The current insertion mode, or {@link StripeReparentMode#INVALID} if no
   * stripe insertion is allowed.
   */
  @Nonnull
  protected StripeReparentMode computeInsertionMode(@Nonnull l context, @Nonnull V location, @Nonnull TC draggedStripe, @Nullable vC candidate, @Nonnull RectD stripeBounds)
  {
    if (candidate != null) {
      EA handler = context.lookup(EA.class);
      if (handler == null) {
        return StripeReparentMode.INVALID;
      }

      // A missing EA, or one that rejects this stripe, makes every location invalid.
      if (!handler.ā(context, getStripe())) {
        return StripeReparentMode.INVALID;
      }

      TC target = candidate.ă();
      StripeReparentMode mode = StripeReparentMode.INVALID;
      // A candidate whose Ă() equals ZA.ĝ starts as ADD_CHILD. Any other candidate is placed
      // before or after the target, depending on the location.
      if (ZA.ĝ.equals(candidate.Ă())) {
        mode = StripeReparentMode.ADD_CHILD;
        if (HB.ƻ) {
          mode = chooseInsertionMode(target, location, stripeBounds, mode);
        }
      } else {
        mode = chooseInsertionMode(target, location, stripeBounds, mode);
      }

      TC targetParent = FA.ď(target);
      int index = computeIndex(getStripe(), target, mode, targetParent);

      // The handler decides with the exact index and mode that would be used on drop. If it
      // rejects ADD_CHILD, the same location is retried as an insert before or after.
      if (handler.Ă(context, getStripe(), candidate.ă(), index, mode)) {
        return mode;
      }

      // try to insert before or after
      if (mode == StripeReparentMode.ADD_CHILD) {
        StripeReparentMode insertionMode = chooseInsertionMode(target, location, stripeBounds, mode);
        index = computeIndex(getStripe(), target, insertionMode, targetParent);

        if (handler.Ă(context, getStripe(), candidate.ă(), index, insertionMode)) {
          return insertionMode;
        }
      }

      return StripeReparentMode.INVALID;
    } else {
      return StripeReparentMode.INVALID;
    }
  }

  @Nonnull
  private StripeReparentMode chooseInsertionMode(TC target, V location, @Nonnull RectD stripeBounds, @Nonnull StripeReparentMode mode)
  {
    if (target instanceof wB) {
      // A location equal to the reference coordinate counts as INSERT_BEFORE. A target that is
      // neither a wB nor an H keeps the mode passed in.
      mode = location.ڈ() <= b.ć(stripeBounds).y ? StripeReparentMode.INSERT_BEFORE : StripeReparentMode.INSERT_AFTER;
    } else if (target instanceof H) {
      mode = location.ڊ() <= b.ć(stripeBounds).x ? StripeReparentMode.INSERT_BEFORE : StripeReparentMode.INSERT_AFTER;
    }
    return mode;
  }

  // exposes this handler and its insertion mode and disables node reparenting
  private l wrapContext(l context)
  {
    return l.ā(context.ع(),context,new LA() {
      @Override
      public Object Ă(Object o, Class klass) {
        if (klass == TableReshapeHandler.ContextMarker.class) {
          return TableReshapeHandler.ContextMarker.ā();
        } else if (klass == StripeDragHandler.class) {
          return StripeDragHandler.this;
        } else if (klass == StripeReparentMode.class) {
          // The mode is read on each lookup, so lookups made during a drop see the mode set by the
          // latest drag step.
          return getInsertionMode();
        } else if (klass == com.syvoto.yfiles.view.input.TC.class) {
          // Every check on DenyAll returns false, and its action does nothing.
          return DenyAll.INSTANCE;
        }
        return null;
      }
    });
  }

  /**
   * A method that's invoked when a dragging operation is canceled.
   * @param context The look up context.
   * @param originalLocation The location where the dragging was started.
   * @see NB
   * @see StripeDragHandler#reparentAt(PointD)
   */
  @Override
  public final void Ć(l context, @Nonnull PointD originalLocation)
  {
    this.context = wrapContext(context);
    if (dragSourceHandle != null && dragSourceHandle.Ќ() != null) {
      dragSourceHandle.И();
    }
    if (dropTargetHandle != null && dropTargetHandle.Ќ() != null) {
      dropTargetHandle.И();
    }
    lastDropTarget = null;
    dragSourceHandle = null;
    offset = PointD.ORIGIN;
    dropTargetHandle = null;
    setStripe(null);
    reparentAt(originalLocation);
    stripeNode = null;
    container = null;
    this.context = null;
  }

  /**
   * Called when dragging has finished.
   * @param context The look up context.
   * @param originalLocation The location where the dragging was started.
   * @param newLocation The location where the stripe was dropped.
   * @see NB
   * @see StripeDragHandler#reparentAt(PointD)
   */
  @Override
  public final void ā(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation)
  {
    this.context = wrapContext(context);

    if (dragSourceHandle != null && dragSourceHandle.Ќ() != null) {
      dragSourceHandle.И();
    }
    if (dropTargetHandle != null && dropTargetHandle.Ќ() != null) {
      dropTargetHandle.И();
    }
    lastDropTarget = null;

    final l context1 = getContext();
    BC compoundEdit = new BC("Reparent Stripe","Reparent Stripe");
    compoundEdit.Ă(context1);
    // reparentAt reads the stripe, stripeNode and container, so they are cleared only after it
    // returns.
    reparentAt(newLocation);
    compoundEdit.ă(context1);
    dragSourceHandle = null;
    offset = PointD.ORIGIN;
    dropTargetHandle = null;
    stripeNode = null;
    container = null;
    setStripe(null);
    // From here getContext() returns null until the next ā(l); searchCandidate then finds nothing.
    this.context = null;
  }

  @Nullable
  protected final l getContext() {
    return context;
  }

  /**
   * Actually moves the stripe if a suitable candidate for the new position exists.
   * @param newLocation The new location.
   * @see StripeDragHandler#findDropCandidate(PointD)
   */
  public final void reparentAt(@Nonnull PointD newLocation)
  {
    if (getStripe() != null) {
      vC candidate = findDropCandidate(newLocation);

      if (candidate != null) {
        INode candidateNode = candidate.ā();
        RectD rectangle = FA.ā(candidate.ă(), candidateNode);
        StripeReparentMode mode = computeInsertionMode(getContext(), newLocation, getStripe(), candidate, rectangle);

        switch (mode) {
          case ADD_CHILD:
            addChildStripe(candidate.ă(), candidateNode);
            break;
          case INSERT_BEFORE:
          case INSERT_AFTER:
            reparentStripe(candidate.ă(), mode, candidateNode);
            break;
        }
      }
    }
  }

  static private void applyBounds(o group, DD origin, @Nonnull RectD originBounds, @Nonnull InsetsD originInsets, l context)
  {
    if (origin != null) {
      InsetsD parentInsets = D_2.ą(group);
      // shift the recorded origin by the change of the container's insets
      // and use the container's current size
      PointD topLeft = PointD.Ċ(originBounds.getTopLeft(),new PointD(parentInsets.left - originInsets.left, parentInsets.top - originInsets.top)) ;
      SizeD layoutSize = M.ā(group.ব());
      RectD newBounds = new RectD(topLeft,new SizeD(layoutSize.width, layoutSize.height));
      origin.Ă(context, originBounds, newBounds);
      origin.ā(context, originBounds, newBounds);
    }
  }

  private void addChildStripe(TC parent, INode node)
  {
    EA handler = context.lookup(EA.class);
    if (handler == null) {
      return;
    }

    // Snapshots must be taken before the handler moves anything, because applyMovements compares
    // each stripe's current origin with the one recorded here.
    Map<TC, StripeSnapshot> dictionary = new HashMap<TC, StripeSnapshot>();

    collectMovements(parent, dictionary, context);

    w<o> childContainer = new w<o>();
    w<DD> replacedHandle = new w<DD>();
    w<RectD> originBounds = new w<RectD>();
    w<InsetsD> originInsets = new w<InsetsD>();
    w<RectD> nodeBounds = new w<RectD>();
    w<InsetsD> nodeInsets = new w<InsetsD>();
    DD origin = prepareNodes(parent, node, childContainer, replacedHandle, originBounds, originInsets, nodeBounds, nodeInsets);

    // ADD_CHILD always inserts at index 0 of the new parent.
    handler.ā(context, getStripe(), parent, 0, StripeReparentMode.ADD_CHILD);

    // The event reports the parent and container captured when dragging started, not the ones
    // after the move.
    notifyListeners(new dB(getStripe(), stripeParent, container));
    // The second call does nothing when the target lies in the same node, because no replaced
    // handle is recorded in that case.
    applyBounds(container, origin, originBounds.ą, originInsets.ą, context);
    applyBounds(childContainer.ą, replacedHandle.ą, nodeBounds.ą, nodeInsets.ą, context);
    applyMovements(dictionary, stripeNode, getStripe(), context);
    // Growing is done last so it measures the node layouts after bounds and movements have been
    // applied.
    growParent(stripeNode, container);
    growParent(node, childContainer.ą);
  }

  /**
   * Adds a new stripe underneath the specified owner.
   * @param owner The owner which should receive a new stripe.
   * @param newParent The stripe that will be the parent of the new stripe.
   * @param index The index in which the new stripe should be inserted.
   * @param size The initial stripe size.
   * @param node The node that holds the owner
   * @param context The look up context needed to perform undoable operations
   * @return The newly created stripe.
   */
  static TC addStripe(o owner, TC newParent, int index, double size, INode node, l context)
  {
    // Unlike wrapContext, there is no drag here, so neither this handler nor an insertion mode is
    // exposed.
    context = l.ā(context.ع(),context,new LA() {
      @Override
      public Object Ă(Object o, Class klass) {
        if (klass == TableReshapeHandler.ContextMarker.class) {
          return TableReshapeHandler.ContextMarker.ā();
        } else if (klass == com.syvoto.yfiles.view.input.TC.class) {
          return DenyAll.INSTANCE;
        }
        return null;
      }
    });
    BC compoundEdit = new BC("Add Stripe", "Add Stripe");
    compoundEdit.Ă(context);

    Map<TC, StripeSnapshot> dictionary = new HashMap<TC, StripeSnapshot>();

    // The snapshot is taken before the new stripe exists, so applyMovements can detect which
    // existing stripes were pushed.
    collectNodeMovements(newParent, node, dictionary, context);

    w<RectD> originBounds = new w<RectD>();
    w<InsetsD> originInsets = new w<InsetsD>();
    DD origin = prepareStripe(owner, node, context, originBounds, originInsets);

    TC result;
    // Any newParent that is not an H is cast to wB.
    if (newParent instanceof H) {
      result = owner.ā((H)newParent, size, -1, null, null, null, index);
      if (HB.ƻ) {
        result = owner.ā((wB)newParent, size, -1, null, null, null, index);
      }
    } else {
      result = owner.ā((wB)newParent, size, -1, null, null, null, index);
    }

    applyBounds(owner, origin, originBounds.ą, originInsets.ą, context);
    applyMovements(dictionary, node, result, context);
    growParent(node, owner);
    compoundEdit.ă(context);

    return result;
  }

  private static void growParent(INode child, o ownerTag)
  {
    // Without a child node or an owner there is nothing to compare, so no size changes.
    if (child == null || ownerTag == null) return;
    // grow the last column and row if the node is larger than its container
    N ownerBounds = ownerTag.ব();
    N membershipBounds = child.getLayout();
    double widthDiff = membershipBounds.ڜ() - ownerBounds.ڜ();
    double heightDiff = membershipBounds.ڛ() - ownerBounds.ڛ();

    // Containers only grow, never shrink. For example, a child layout ڜ() of 300 against an
    // owner's 260 adds 40 to lastColumn.
    if (widthDiff > 0) {
      wB lastColumn = x.Ď(FA.Ć(ownerTag.প()));
      if (lastColumn != null) {
        ownerTag.ā((TC) lastColumn, FA.ā(lastColumn) + widthDiff);
      }
    }

    if (heightDiff > 0) {
      H lastRow = x.Ď(FA.ć(ownerTag.থ()));
      if (lastRow != null) {
        ownerTag.ā((TC) lastRow, FA.Ą(lastRow) + heightDiff);
      }
    }
  }

  private DD prepareNodes(TC parent, INode node, w<o> childContainer, w<DD> replacedHandle, @Nonnull w<RectD> originBounds, @Nonnull w<InsetsD> originInsets, @Nonnull w<RectD> nodeBounds, @Nonnull w<InsetsD> nodeInsets)
  {
    DD origin = null;

    // Every out-value gets a default first, so callers can pass them to applyBounds even when no
    // node or handle is found.
    originBounds.ą = RectD.EMPTY;
    originInsets.ą = InsetsD.れ;

    replacedHandle.ą = null;
    nodeInsets.ą = InsetsD.れ;
    nodeBounds.ą = RectD.EMPTY;

    if (container != null && stripeNode != null) {
      // this instance's current stripe node
      originInsets.ą = D_2.ą(container);
      origin = stripeNode.lookup(DD.class);
      if (origin != null) {
        origin.č(getContext());
        originBounds.ą = b.Ć(origin.ځ());
      }
    }

    childContainer.ą = null;
    // The target's container is handled separately only when it belongs to a different node. A
    // move within one node therefore adjusts that node's bounds just once.
    if (node != null && stripeNode != node) {
      childContainer.ą = parent.ӌ();
    }

    if (childContainer.ą != null) {
      nodeInsets.ą = D_2.ą(childContainer.ą);
      replacedHandle.ą = node.lookup(DD.class);
      if (replacedHandle.ą != null) {
        replacedHandle.ą.č(getContext());
        nodeBounds.ą = b.Ć(replacedHandle.ą.ځ());
      }
    }

    return origin;
  }

  private static DD prepareStripe(o owner, INode node, l context, @Nonnull w<RectD> originBounds, @Nonnull w<InsetsD> originInsets)
  {
    DD origin = null;

    originBounds.ą = RectD.EMPTY;
    originInsets.ą = InsetsD.れ;

    if (owner != null && node != null) {
      originInsets.ą = D_2.ą(owner);
      origin = node.lookup(DD.class);
      if (origin != null) {
        origin.č(context);
        originBounds.ą = b.Ć(origin.ځ());
      }
    }

    return origin;
  }


  private static void applyMovements(Map<TC, StripeSnapshot> dictionary, INode parentNode, TC parentLane, l context)
  {
    final boolean h = parentLane instanceof H;

    Map<PointD, Movement> movements = new HashMap<PointD, Movement>();
    for (TC node : dictionary.keySet()) {
      accumulateMovement(movements, dictionary, node, h, context);
      if (HB.ƻ) break;
    }

    for (PointD key : movements.keySet()) {
      Movement movement = movements.get(key);
      applyMovement(key, movement, parentNode, context);
    }
  }

  private void collectMovements(TC node, Map<TC, StripeSnapshot> dictionary, l context)
  {
    final o owner = node.ӌ();

    // For a target in the dragged stripe's own container, or one without an owner, only the
    // dragged stripe's entries are recorded relative to stripeNode.
    if ((owner == container) || (owner == null)) {

      if (stripeNode == null) {
        return;
      }

      for (TC child : FA.Č(getStripe())) {
        dictionary.put(child, createSnapshot(child, stripeNode, context));
        if (HB.ƻ) return;
      }

      return;
    }

    if (stripeNode != null) {
      for (TC sibling : FA.Č(getStripe())) {
        dictionary.put(sibling, createSnapshot(sibling, stripeNode, context));
        if (HB.ƻ) return;
      }
    }

    // also record the target's stripes relative to the target's container node
    INode newNode = findContainerNode(owner);
    if (newNode != null) {
      for (TC sibling : FA.Č(node)) {
        dictionary.put(sibling, createSnapshot(sibling, newNode, context));
        if (HB.ƻ) return;
      }
    }
  }

  private static void collectNodeMovements(TC parent, INode node, Map<TC, StripeSnapshot> dictionary, l context)
  {
    for (TC sibling : FA.Č(parent)) {
      dictionary.put(sibling, createSnapshot(sibling, node, context));
      if (HB.ƻ) return;
    }
  }

  private void reparentStripe(TC target, @Nonnull StripeReparentMode mode, INode node)
  {
    EA handler = context.lookup(EA.class);
    if (handler == null) {
      return;
    }

    Map<TC, StripeSnapshot> dictionary = new HashMap<TC, StripeSnapshot>();

    collectMovements(target, dictionary, context);

    w<o> childContainer = new w<o>();
    w<RectD> originBounds = new w<RectD>();
    w<InsetsD> originInsets = new w<InsetsD>();
    w<DD> replacedHandle = new w<DD>();
    w<InsetsD> nodeInsets = new w<InsetsD>();
    w<RectD> nodeBounds = new w<RectD>();

    final DD origin = prepareNodes(target, node, childContainer, replacedHandle, originBounds, originInsets, nodeBounds, nodeInsets);

    TC parent = FA.ď(target);
    int index = computeIndex(getStripe(), target, mode, parent);

    handler.ā(context, getStripe(), parent, index, mode);

    notifyListeners(new dB(getStripe(), stripeParent, container));
    applyBounds(container, origin, originBounds.ą, originInsets.ą, context);
    applyBounds(childContainer.ą, replacedHandle.ą, nodeBounds.ą, nodeInsets.ą, context);
    applyMovements(dictionary, stripeNode, getStripe(), context);
    growParent(stripeNode, container);
    growParent(node, childContainer.ą);
  }

  /**
   * Computes the index at which the draggedStripe will be inserted with the given parameters.<br/>
   * The method considers the original index of the draggedStripe in case the target shares its parent
   * @param draggedStripe the source stripe that is dragged
   * @param target the target stripe to insert the draggedStripe
   * @param mode the insertion mode
   * @param targetParent the parent of the target stripe
   */
  private static int computeIndex(TC draggedStripe, TC target, @Nonnull StripeReparentMode mode, TC targetParent)
  {
    // The index is adjusted for the dragged stripe leaving its own slot under the same parent. For
    // example, if FA.Ă gives 1 for the dragged stripe and 3 for the target, INSERT_AFTER keeps 3
    // and INSERT_BEFORE yields 2. Under a different parent, INSERT_AFTER yields 4 and
    // INSERT_BEFORE keeps 3. ADD_CHILD always returns the target's own index unchanged.
    int index = FA.Ă(target);
    if (mode == StripeReparentMode.INSERT_AFTER) {
      if ((targetParent != FA.ď(draggedStripe))
          || index < FA.Ă(draggedStripe)) {
        index++;
      }
    }
    
    if (mode == StripeReparentMode.INSERT_BEFORE) {
      if ((targetParent == FA.ď(draggedStripe)
          && index > FA.Ă(draggedStripe))) {
        index--;
      }
      
    }

    return index;
  }

  /**
   * Issued when a dragged stripe has been moved to a new position.
   * @see StripeDragHandler#addStripeListener(W)
   */
  protected void notifyListeners(@Nonnull dB arg){
    if (listeners != null) {
      listeners.ā(this, arg);
    }
  }

  /**
   * Adds a listener for a container change.
   */
  public final void addStripeListener(@Nonnull W<dB> listener)
  {
    listeners = XA.ā(listeners, W.A_2.ā(listener));
  }

  /**
   * Removes a listener for a container change.
   */
  public final void removeStripeListener(@Nonnull W<dB> listener)
  {
    listeners = XA.ą(listeners, W.A_2.ā(listener));
  }

  /**
   * The bounds are taken relative to the reference node. The nodes and edges are those
   * StripeCollector gathers for this single stripe.
   */
  private static StripeSnapshot createSnapshot(TC stripe, INode reference, l context)
  {
    HashSet<INode> nodes = new HashSet<INode>();
    HashSet<Y> edges = new HashSet<Y>();
    ArrayList<TC> work = new ArrayList<TC>();
    work.add(stripe);
    StripeCollector.ā(context, work, nodes, edges, reference);

    StripeSnapshot snapshot = new StripeSnapshot();
    snapshot.bounds = FA.ā(stripe, reference,context);
    snapshot.node = reference;
    B_2.ā(snapshot.edges, edges);
    B_2.ā(snapshot.nodes, nodes);
    return snapshot;
  }

  private final static class DenyAll implements com.syvoto.yfiles.view.input.TC
  {
    static DenyAll INSTANCE = new DenyAll();

    @Override
    public boolean Ă(l context, INode node)
    {
      return false;
    }

    @Override
    public boolean ā(l context, INode node)
    {
      return false;
    }

    @Override
    public boolean Ă(l context, INode source, INode target)
    {
      return false;
    }

    @Override
    public void ā(l context, INode source, INode target)
    {
    }

  }

  /**
   * This holds the state of one stripe before a move: its bounds relative to node, and the nodes
   * and edges it carries.
   */
  private final static class StripeSnapshot
  {
    public final ArrayList<INode> nodes;
    public final ArrayList<Y> edges;
    public RectD bounds;
    public INode node;

    StripeSnapshot()
    {
      nodes = new ArrayList<INode>();
      edges = new ArrayList<Y>();
      bounds = new RectD();
    }
  }

  /**
   * This groups the nodes and edges that share one offset.
   */
  private final static class Movement
  {
    public final ArrayList<INode> nodes;
    public final ArrayList<Y> edges;

    Movement()
    {
      nodes = new ArrayList<INode>();
      edges = new ArrayList<Y>();
    }
  }

  private final static void applyMovement(@Nonnull PointD newOrigin, Movement movement, INode node, l context)
  {
    CompositePositionHandler<INode> makeup = new CompositePositionHandler<INode>();

    for (INode element : movement.nodes) {
      makeup.ā(node, element);
      if (HB.ƻ) break;
    }

    for (Y element : movement.edges) {
      nB graph = xA.Ă(context);
      if (graph != null) {
        // Edges no longer in the graph are skipped.
        if (graph.ċ(element)) {
          makeup.ā(node, element);
        }
      }
      if (HB.ƻ) break;
    }

    DragUndoGroup deferral = new DragUndoGroup();
    deferral.ă(context);
    makeup.ā(context);
    deferral.Ă(context);

    makeup.Ă(context, PointD.ORIGIN, PointD.đ(PointD.ORIGIN, newOrigin));
    makeup.ā(context, PointD.ORIGIN, PointD.đ(PointD.ORIGIN, newOrigin));

    deferral.Ą(context);
  }

  private static class NodeCursorAdapter implements r<INode>, Iterator<INode>
  {
    private boolean fetched;
    private boolean hasValue;
    private final r<__> source;

    NodeCursorAdapter(r<__> iterator)
    {
      source = iterator;
    }

    @Override
    public INode next()
    {
      try {
        if (!fetched) {
          fetched = true;
          hasValue = У();
        }
      }
      catch (NoSuchElementException e) {
        throw e;
      }
      try {
        if (hasValue) {
          fetched = false;
          return Т();
        }
      }
      catch (NoSuchElementException e) {
        throw e;
      }
      throw new NoSuchElementException();
    }

    /**
     * The result of У() is cached until next() consumes it, so repeated hasNext() calls do not
     * advance the source.
     */
    @Override
    public boolean hasNext()
    {
      try {
        if (!fetched) {
          fetched = true;
          hasValue = У();
        }
      }
      catch (NoSuchElementException e) {
        throw e;
      }

      return hasValue;
    }

    @Override
    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    public final Object б()
    {
      return Т();
    }

    @Override
    public INode Т()
    {
      // The cast relies on the canvas hit test in searchCandidate admitting only items whose З()
      // is an INode.
      return (INode) source.Т().З();
    }

    @Override
    public void С()
    {
      source.С();
    }

    @Override
    public boolean У()
    {
      return source.У();
    }

    @Override
    public void Р()
    {
      source.Р();
    }
  }

  private static void accumulateMovement(Map<PointD, Movement> movements, Map<TC, StripeSnapshot> dictionary, TC drag, boolean h, l context)
  {
    StripeSnapshot record = dictionary.get(drag);
    if (record == null) {
      return;
    }

    RectD oldBounds = record.bounds;
    RectD newBounds = FA.ā(drag, record.node, context);

    PointD newOrigin = newBounds.getTopLeft();
    PointD oldOrigin = oldBounds.getTopLeft();
    // A stripe whose origin did not change contributes nothing to move.
    if (PointD.ċ(newOrigin, oldOrigin)) {
      return;
    }

    // Only one axis is kept: x when parentLane is an H, otherwise y. For example, an origin moving
    // from (10,50) to (30,80) gives (20,0) for an H and (0,30) otherwise.
    PointD delta = h ? new PointD(newOrigin.x - oldOrigin.x, 0) : new PointD(0, newOrigin.y - oldOrigin.y);

    w<Movement> tuple = new w<Movement>();
    // Stripes with an equal delta share one Movement, keyed by PointD equality, so each group of
    // nodes and edges is moved in a single pass.
    if (!g.ā(movements, delta, tuple)) {
      tuple.ą = new Movement();
      movements.put(delta, tuple.ą);
    }
    B_2.ā(tuple.ą.nodes, record.nodes);
    B_2.ā(tuple.ą.edges, record.edges);
  }

}
