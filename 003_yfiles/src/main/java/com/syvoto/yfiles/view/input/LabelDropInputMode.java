package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.FreeNodeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.VoidNodeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.GraphModelManager;

import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode that enables users to drag labels over the canvas and drop them onto label owners.
 * <p>
 *   The actual creation of the new label is customizable using {@link ItemDropInputMode#getItemCreator()}.
 *   The default behavior adds a copy of the dropped label, including its style, tag, size, and text to the
 *   label owner.
 * </p>
 * @see IEditLabelHelper
 * @see ILabelModelParameter
 */
public class LabelDropInputMode extends ItemDropInputMode<ILabel> {
  private ILabel previewLabel;
  private OrientedRectangle labelLayout;
  private Predicate<ILabelOwner> validLabelOwnerPredicate;
  private boolean usingBestMatchingParameter;
  private boolean autoEditingLabel;
  private Runnable pendingEditAction;

  /**
   * Creates a new instance configured to handle drag and drop operations for labels.
   * @param dataFlavor the data type this instance can process
   */
  protected LabelDropInputMode(@Nonnull DataFlavor dataFlavor) {
    super(dataFlavor);
    // Best-match computation is off by default, so the dragged label's own parameter is reused
    // unchanged.
    this.setUsingBestMatchingParameterEnabled(false);
    this.setItemCreator(new IDropCreationCallback<ILabel>() {
      public ILabel createItem(final IInputModeContext context, final IGraph graph, final ILabel droppedData, final IModelItem dropTarget, final PointD dropLocation) {
        if (droppedData == null) {
          return null;
        } else {
          ILabelOwner owner = dropTarget instanceof ILabelOwner ? (ILabelOwner)dropTarget : null;
          // The owner is null when the drop target is not an ILabelOwner, so both the parameter
          // and the label come back null.
          return LabelDropInputMode.this.createLabel(context, graph, droppedData, owner, LabelDropInputMode.this.getNewLabelModelParameter(dropTarget instanceof ILabelOwner ? (ILabelOwner)dropTarget : null, droppedData, dropLocation));
        }
      }

    });
    this.setIsValidLabelOwnerPredicate(new Predicate<ILabelOwner>() {
      public boolean test(final ILabelOwner candidate) {
        // The dragged item is read each time the predicate is tested, not when it is created, so
        // the predicate follows the current drag.
        return LabelDropInputMode.this.isValidLabelOwner(candidate, LabelDropInputMode.this.getDraggedItem());
      }
    });
  }
  /**
   * Creates a new instance configured to handle drag and drop operations for labels.
   */
  public LabelDropInputMode() {
    this(createDataFlavor(ILabel.class));
  }
  /**
   * Overridden to show a preview of the label to be created in the preview graph.
   */
  @Override
  protected void populatePreviewGraph(final IGraph graph) {
    ILabel draggedLabel = this.getDraggedItem();
    if (draggedLabel != null) {
      // The preview label hangs on an invisible node at the origin, and its FreeNodeLabelModel
      // parameter is computed relative to that node's layout, so the label appears at the
      // requested position.
      INode node = GraphExtensions.createNode(graph, PointD.ORIGIN, VoidNodeStyle.INSTANCE, null);
      previewLabel = graph.addLabel(node,
          draggedLabel.getText(),
          FreeNodeLabelModel.INSTANCE.createCanonicalParameter(RectangleExtensions.toRectD(node.getLayout()), this.getLabelLayout(PointExtensions.toPointD(this.getSnappedMousePosition())), (PointD) null),
          draggedLabel.getStyle(), draggedLabel.getPreferredSize(),
          draggedLabel.getTag());
    }
  }
  /**
   * Initializes the label layout of the label to be dropped.
   */
  @Override
  protected void onDragEntered(final DropTargetDragEvent e) {
    super.onDragEntered(e);
    // The layout is copied from the dragged label so that later recentering does not move the
    // dragged label itself.
    this.labelLayout = new OrientedRectangle(GraphExtensions.getLayout(this.getDraggedItem()));
  }
  /**
   * Retrieves the oriented rectangle of the label for the given position.
   * @param position The (center) position of the label.
   * @return An oriented rectangle that represents the position as its center, and the size and angle
   *   of the label to be dropped.
   */
  @Nonnull
  protected IOrientedRectangle getLabelLayout(@Nonnull final PointD position) {
    // This covers a call before onDragEntered has set the layout, or after cleanUp has cleared it;
    // the size and angle come from the dragged label.
    if (this.labelLayout == null) {
      this.labelLayout = new OrientedRectangle(GraphExtensions.getLayout(this.getDraggedItem()));
    }
    // The single labelLayout instance is moved and returned on every call, so a caller that keeps
    // the result sees it change on the next call.
    OrientedRectangleExtensions.setCenter(this.labelLayout, position);
    return this.labelLayout;
  }
  /**
   * Updates the position of the preview label in the preview graph during a drag.
   */
  @Override
  protected void updatePreview(final IGraph graph, @Nonnull final PointD position) {
    if (this.previewLabel != null) {
      IOrientedRectangle preferredLabelBox = this.getLabelLayout(position);
      // The parameter is recomputed against the preview node's layout so that the label box stays
      // centered on the new position.
      graph.setLabelLayoutParameter(
          this.previewLabel,
          FreeNodeLabelModel.INSTANCE.createCanonicalParameter(
              RectangleExtensions.toRectD(((INode) this.previewLabel.getOwner()).getLayout()),
              preferredLabelBox,
              (PointD) null
          )
      );
      CanvasComponent canvas = this.currentCanvasComponent();
      if (canvas != null) {
        canvas.repaint();
      }
    }
  }
  /**
   * Cleans up the elements in the preview graph and releases unused resources.
   */
  @Override
  protected void cleanUpPreview() {
    super.cleanUpPreview();
    // The preview label belongs to the preview graph that super.cleanUpPreview clears, so the
    // reference is dropped as well.
    this.previewLabel = null;
  }
  /**
   * Creates a label for the given owner, using the label properties from the specified label and the given
   * label layout parameter.
   * @param context the current input mode context.
   * @param graph the graph that the label should be added to
   * @param sourceLabel the label that is dropped
   * @param owner the owner of the new label
   * @param newLabelModelParameter the label model parameter from {@link LabelDropInputMode#getNewLabelModelParameter(ILabelOwner, ILabel, com.syvoto.yfiles.geometry.PointD)}
   * @return The newly created label.
   * @see ItemDropInputMode#getItemCreator()
   * @see LabelDropInputMode#getNewLabelModelParameter(ILabelOwner, ILabel, com.syvoto.yfiles.geometry.PointD)
   * @see IEditLabelHelper
   */
  @Nullable
  protected ILabel createLabel(@Nonnull final IInputModeContext context, @Nullable final IGraph graph, @Nonnull final ILabel sourceLabel, @Nullable final ILabelOwner owner, @Nullable final ILabelModelParameter newLabelModelParameter) {
    // Without a graph or an owner, no label is created and null is returned.
    if (graph != null) {
      if (owner == null) {
        return null;
      }

      // see whether an IEditLabelHelper is registered
      IEditLabelHelper helper = owner.lookup(IEditLabelHelper.class);
      if (helper != null) {
        // Values the helper sets replace the dropped label's values only where they are non-null;
        // a cancel creates nothing.
        LabelEditingEventArgs eventArgs = new LabelEditingEventArgs(this.getInputModeContext(), owner, sourceLabel);
        helper.onLabelAdding(eventArgs);
        if (eventArgs.isCancel()) {
          // cancelled by the helper
          return null;
        }
        ILabelModelParameter finalLayoutParameter = eventArgs.getLayoutParameter();
        ILabelStyle finalStyle = eventArgs.getStyle();
        SizeD finalPreferredSize = eventArgs.getPreferredSize();
        Object finalTag = eventArgs.getTag();
        // use the values set by the helper where present
        return graph.addLabel(owner, sourceLabel.getText(),
            finalLayoutParameter != null ? finalLayoutParameter : newLabelModelParameter,
            finalStyle != null ? finalStyle : sourceLabel.getStyle(),
            finalPreferredSize != null ? finalPreferredSize : sourceLabel.getPreferredSize(),
            finalTag != null ? finalTag : sourceLabel.getTag());
      }

      // no helper found, use the values proposed by this implementation
      return graph.addLabel(owner, sourceLabel.getText(), newLabelModelParameter, sourceLabel.getStyle(), sourceLabel.getPreferredSize(), sourceLabel.getTag());
    }
    return null;
  }
  /**
   * Gets a label model parameter for the label to be dropped.
   * @param owner the owner of the new label
   * @param draggedLabel the label that is dropped
   * @param position the position used for the label layout
   * @return Returns a best fitting {@link ILabelModelParameter} or the parameter from the
   *   {@link ILabel} instance if {@link LabelDropInputMode#isUsingBestMatchingParameterEnabled()}
   *   is `false`; `null` if there is no owner or the label's parameter does not support it.
   */
  @Nullable
  protected ILabelModelParameter getNewLabelModelParameter(@Nullable final ILabelOwner owner, @Nonnull final ILabel draggedLabel, @Nonnull final PointD position) {
    if (owner == null) {
      return null;
    }

    // copy the label information except for the layout parameter
    SimpleLabel labelSpec = new SimpleLabel(owner, draggedLabel.getText(), FreeLabelModel.INSTANCE.createDefaultParameter());
    labelSpec.setStyle(draggedLabel.getStyle());
    labelSpec.setTag(draggedLabel.getTag());
    labelSpec.setPreferredSize(draggedLabel.getPreferredSize());

    // check whether the model parameter specified by the label works for the given label owner
    if (!draggedLabel.getLayoutParameter().supports(labelSpec)) {
      return null;
    }
    // if no best match should be computed, return the label's current model parameter
    if (!this.isUsingBestMatchingParameterEnabled()) {
      return draggedLabel.getLayoutParameter();
    }

    // else try to find the best parameter of the label's model for the desired location
    ILabelModelParameterFinder finder = draggedLabel.getLayoutParameter().getModel().lookup(ILabelModelParameterFinder.class);
    if (finder != null) {
      // The finder searches the dragged label's model for the parameter closest to the box
      // centered at the given position.
      return finder.findBestParameter(labelSpec, draggedLabel.getLayoutParameter().getModel(), this.getLabelLayout(position));
    }
    // nothing else found, use the label's parameter
    return draggedLabel.getLayoutParameter();
  }
  /**
   * Gets the topmost label owner at the given position if it is accepted by
   * {@link LabelDropInputMode#getIsValidLabelOwnerPredicate()}.
   */
  @Override
  @Nullable
  protected IModelItem getDropTarget(@Nonnull final PointD position) {
    // if no label is being dragged, this mode can not create items, anyway
    if (this.getDraggedItem() == null) {
      return null;
    }

    // see whether we have an graph that takes items
    if  (GraphExtensions.getGraph(this.getInputModeContext()) == null || !isDropAccepted(this.getLastDragEventArgs())) {
      return null;
    }

    // return the candidate if it is valid
    ILabelOwner owner = this.findLabelOwnerAt(position);
    // Owners that the predicate rejects are treated as no target, and onDraggedOver then refuses
    // the drag.
    return (owner != null && this.getIsValidLabelOwnerPredicate().test(owner)) ? owner : null;
  }
  /**
   * Gets a predicate that determines whether the label can be added to a specific owner.
   * <p>
   *   The default delegates to {@link LabelDropInputMode#isValidLabelOwner(ILabelOwner, ILabel)}.
   * </p>
   */
  @Nonnull
  public final Predicate<ILabelOwner> getIsValidLabelOwnerPredicate() {
    return this.validLabelOwnerPredicate;
  }
  public final void setIsValidLabelOwnerPredicate(@Nonnull final Predicate<ILabelOwner> value) {
    this.validLabelOwnerPredicate = value;
  }
  /**
   * Gets or sets whether the {@link LabelDropInputMode} should try to compute a best matching
   * label model parameter for the position of the label instead of reusing the label's parameter.
   * <p>
   *   The default is `false`.
   * </p>
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isUsingBestMatchingParameterEnabled() {
    return this.usingBestMatchingParameter;
  }
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setUsingBestMatchingParameterEnabled(final boolean value) {
    this.usingBestMatchingParameter = value;
  }
  private ILabelOwner findLabelOwnerAt(@Nonnull final PointD position) {
    GraphModelManager canvasContextLookup = null;
    if (this.getInputModeContext() != null) {
      canvasContextLookup = this.getInputModeContext().lookup(GraphModelManager.class);
    }
    if (canvasContextLookup != null) {
      // Only the first hit that is a label owner is used; non-owner items above it, such as
      // labels, are skipped.
      IModelItem hitElem = IterableExtensions.firstOrDefault(canvasContextLookup.hitElementsAt(position), new Function<IModelItem, Boolean>() {
        public Boolean apply(IModelItem item) {
          return item instanceof ILabelOwner;
        }
      });
      return hitElem instanceof ILabelOwner ? (ILabelOwner)hitElem : null;
    }
    return null;
  }
  /**
   * Checks whether a label model parameter can be obtained for the owner via
   * {@link LabelDropInputMode#getNewLabelModelParameter(ILabelOwner, ILabel, com.syvoto.yfiles.geometry.PointD)}
   * and whether a registered {@link IEditLabelHelper} allows adding the label.
   */
  protected boolean isValidLabelOwner(@Nullable final ILabelOwner owner, @Nonnull final ILabel draggedLabel) {
    // check whether the label owner allows the new label
    if (this.getNewLabelModelParameter(owner, draggedLabel, PointExtensions.toPointD(this.getSnappedMousePosition())) == null) {
      return false;
    }

    // see whether an IEditLabelHelper is registered
    IEditLabelHelper helper = owner.lookup(IEditLabelHelper.class);
    if (helper != null) {
      LabelEditingEventArgs eventArgs = new LabelEditingEventArgs(getInputModeContext(), owner, draggedLabel);
      // The helper is consulted on every validity check during hovering, and createLabel consults
      // it again when the label is dropped.
      helper.onLabelAdding(eventArgs);
      if (eventArgs.isCancel()) {
        return false;
      }
    }
    return true;
  }
  /**
   * Remembers a deferred edit of the newly created label if automatic label editing is enabled.
   */
  @Override
  protected void onItemCreated(final ItemEventArgs<ILabel> ea) {
    super.onItemCreated(ea);
    ILabel label = ea.getItem();
    CanvasComponent currentCanvasComponent = this.currentCanvasComponent();
    // The edit is only recorded here and run after the drop completes; if any condition fails, a
    // stale edit is cleared.
    if (this.isAutoEditingLabelEnabled() && label != null && currentCanvasComponent != null) {
      pendingEditAction = new EditLabelRunnable(label, currentCanvasComponent);
    } else {
      pendingEditAction = null;
    }
  }
  /**
   * Gets whether the inserted label should be edited automatically.
   * If this property is `true`, every time the {@link ItemDropInputMode#getItemCreator() ItemCreator}
   * callback returns a new item, it is automatically edited using the edit label command.
   * The default value is `false`.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isAutoEditingLabelEnabled() {
    return this.autoEditingLabel;
  }
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setAutoEditingLabelEnabled(final boolean value) {
    this.autoEditingLabel = value;
  }
  @Override
  protected void cleanUp() {
    super.cleanUp();
    // Clearing the layout makes the next drag start from the new dragged label's layout.
    this.labelLayout = null;
  }
  @Override
  protected void onDraggedOver(final DropTargetDragEvent dtde) {
    super.onDraggedOver(dtde);
    IModelItem dropTarget = this.getDropTarget(PointExtensions.toPointD(this.getSnappedMousePosition()));
    if (dropTarget == null) {
      // no valid model item hovered - reject the drag
      dtde.acceptDrag(DnDConstants.ACTION_NONE);
    }
  }
  @Override
  protected void onDragDropped(final DropTargetDropEvent ev) {
    // Discard any edit left over from an earlier drop, so that only an edit recorded by
    // onItemCreated during this drop is run below.
    takePendingEditAction();
    super.onDragDropped(ev);
    Runnable pendingEdit = takePendingEditAction();
    if (pendingEdit != null) {
      // The edit is posted to the event queue so that it starts only after the drop event has been
      // fully handled.
      EventQueue.invokeLater(pendingEdit);
    }
  }
  /**
   * Retrieves any pending edit action and resets the pending action field to `null`.
   */
  private Runnable takePendingEditAction() {
    Runnable editAction = pendingEditAction;
    pendingEditAction = null;
    return editAction;
  }
  /**
   * Tries to retrieve the current canvas component and returns that one, or null if a successful lookup isn't possible.
   */
  private CanvasComponent currentCanvasComponent() {
    IInputModeContext context = this.getInputModeContext();
    // Without an input mode context, there is no canvas, and both the repaint and the automatic
    // edit are skipped.
    return context == null ? null : context.getCanvasComponent();
  }
  private static final class EditLabelRunnable implements Runnable {
    private final ILabel label;
    private final CanvasComponent canvas;

    EditLabelRunnable(final ILabel label, final CanvasComponent canvas) {
      this.label = label;
      this.canvas = canvas;
    }
    @Override
    public void run() {
      // The edit runs later, so the label may no longer be editable by then; canExecute guards
      // against that.
      if (ICommand.EDIT_LABEL.canExecute(label, canvas)) {
        ICommand.EDIT_LABEL.execute(label, canvas);
      }
    }
  }
}
