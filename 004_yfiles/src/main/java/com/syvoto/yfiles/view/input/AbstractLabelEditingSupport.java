package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.LabelEventArgs;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.utils.Future;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Encapsulates core functionality for editing and adding labels.
 */
abstract class AbstractLabelEditingSupport {
  /**
   * Gets the input mode context.
   */
  protected abstract IInputModeContext getInputModeContext();

  /**
   * Gets the text editor input mode which is used for in-place editing.
   */
  protected abstract TextEditorInputMode getTextEditorInputMode();

  /**
   * Sets the text into the label.
   * @param label The label to change
   * @param text The new label text
   */
  protected abstract void setLabelText(ILabel label, String text);

  /**
   * Returns the actual layout for a label.
   * @param label The label to get the layout for
   */
  protected IOrientedRectangle getLabelLayout(ILabel label) {
    return GraphExtensions.getLayout(label);
  }

  /**
   * Called when label editing has started.
   * @param label the label for which editing has started
   */
  protected abstract void onEditingStarted(ILabel label);

  /**
   * Called when label editing has been canceled.
   * @param label the label for which editing has been canceled
   */
  protected abstract void onEditingCanceled(ILabel label);

  /**
   * Called before a new label is created by label editing.
   */
  protected abstract void onLabelAdding(LabelEditingEventArgs args);

  /**
   * This event notifies the recipient about an upcoming label edit.
   */
  protected abstract void onLabelEditing(LabelEditingEventArgs args);

  /**
   * Called after a new label has been created.
   */
  protected abstract void onLabelAdded(LabelEventArgs args);

  /**
   * Called after a label's text has been edited.
   */
  protected abstract void onLabelEdited(LabelEventArgs args);

  /**
   * This event notifies the recipient that the text of a new label is being validated. Implementors may modify the label
   * text or cancel label creation.
   */
  protected abstract void onLabelTextValidating(LabelTextValidatingEventArgs args);

  /**
   * Provides a context for text input modes.
   */
  protected abstract IInputModeContext getTextInputContext();

  /**
   * Creates a label at the given owner with the given parameters.
   * @return the new label or null
   */
  protected abstract ILabel createLabel(ILabelOwner owner, String text, SizeD preferredSize, ILabelModelParameter modelParameter, ILabelStyle style, Object tag);

  /**
   * Creates a default style for the given owner.
   */
  protected abstract ILabelStyle createDefaultStyle(ILabelOwner owner);

  /**
   * Creates a default model parameter for the given owner.
   */
  protected abstract ILabelModelParameter createDefaultLayoutParameter(ILabelOwner owner);

  /**
   * Applies the given text to the label.
   */
  abstract void applyLabelText(ILabel label, String text);

  /**
   * Gets the items that are candidates for label editing.
   */
  protected abstract Iterable<IModelItem> getCandidateItems();

  /**
   * Queries whether a given label should be edited.
   * @param label The label that should be edited.
   * @param args the result of the query process; will never be <code>null</code>.
   * @return whether the label can be edited.
   */
  final boolean queryLabelEditing(ILabel label, ObjectReference<LabelEditingEventArgs> args) {
    // let the model decide if the label should be edited
    args.value = createEditingArgs(label.getOwner(), label, false);
    // An owner that handles and cancels vetoes the edit of any of its labels, but only when the
    // label query left the args unhandled.
    if (!args.value.isHandled() && label.getOwner() != null) {
      // query the owner
      LabelEditingEventArgs ownerArgs = createEditingArgs(label.getOwner(), null, true);
      if (ownerArgs.isHandled() && ownerArgs.isCancel()) {
        args.value.setCancel(true);
        return false;
      }
    }

    // The owner's helper gets a second chance only if neither the label handlers nor the owner
    // query handled the args.
    if (!args.value.isHandled() && label.getOwner() != null) {
      // check if there is a lookup override
      IEditLabelHelper editLabelHelper = LookupExtensions.lookup(IEditLabelHelper.class, label.getOwner());
      if (editLabelHelper != null) {
        editLabelHelper.onLabelEditing(args.value);
      }
    }
    // Handled but not canceled, or never handled at all, both count as permission to edit.
    if (args.value.isHandled() && args.value.isCancel()) {
      return false;
    }
    return true;
  }

  /**
   * Begins editing a label in place.
   * @param label The label to be edited
   * @param textEdited the listener which is invoked when the text has been edited.
   * @param configurationHandler an optional configuration handler for the {@link #getTextEditorInputMode() text editor input
   * mode}.
   */
  final void beginTextEditing(final ILabel label, final IEventListener<IEventArgs> textEdited, final ITextEditorInputModeConfigurationHandler configurationHandler) {
    // abort the current edit operation
    finishEditing(true);

    getTextEditorInputMode().getTextArea().setText(label.getText());
    IOrientedRectangle layout = getLabelLayout(label);
    getTextEditorInputMode().setLocation(OrientedRectangleExtensions.getCenter(layout).toMutablePoint());
    double upX = layout.getUpX();
    double upY = layout.getUpY();
    getTextEditorInputMode().setUpVector(new MutablePoint(upX, upY));
    // An anchor of (0.5, 0.5) centers the editor on the location, which is the center of the label
    // layout, oriented along the layout's up vector.
    getTextEditorInputMode().setAnchor(new MutablePoint(0.5, 0.5));

    // invoke handler for further configuration of text mode
    if (configurationHandler != null && getInputModeContext() != null) {
      // The handler runs after location, up vector and anchor are set, so it can override any of
      // them; it is skipped when there is no input mode context.
      configurationHandler.configure(getInputModeContext(), getTextEditorInputMode(), label);
    }

    // The three listeners are held in references so that each anonymous listener can unregister
    // all three, including itself, once the session ends; a plain local variable could not be read
    // before its listener is assigned.
    final ObjectReference<IEventListener<TextEventArgs>> textEditedListener = new ObjectReference<>(null);
    final ObjectReference<IEventListener<TextEventArgs>> editingCanceledListener = new ObjectReference<>(null);
    final ObjectReference<IEventListener<TextEventArgs>> editingStartedListener = new ObjectReference<>(null);
    textEditedListener.value = new IEventListener<TextEventArgs>() {
      @Override
      public void onEvent(Object s, TextEventArgs e) {
        final TextEditorInputMode source = (TextEditorInputMode) s;
        // Removing all three listeners before calling back ends this subscription after one edit,
        // so a later session on the same text editor mode never reaches this label's callback.
        source.removeTextEditedListener(textEditedListener.value);
        source.removeEditingCanceledListener(editingCanceledListener.value);
        source.removeEditingStartedListener(editingStartedListener.value);
        if (textEdited != null) {
          textEdited.onEvent(source, e);
        }
      }
    };
    editingCanceledListener.value = new IEventListener<TextEventArgs>() {
      @Override
      public void onEvent(Object s, TextEventArgs e) {
        final TextEditorInputMode source = (TextEditorInputMode) s;
        // Canceling also removes all three listeners, so the textEdited callback never runs for a
        // canceled session.
        source.removeTextEditedListener(textEditedListener.value);
        source.removeEditingCanceledListener(editingCanceledListener.value);
        source.removeEditingStartedListener(editingStartedListener.value);
        onEditingCanceled(label);
      }
    };
    // The started listener does not unsubscribe itself; it is removed by whichever of the edited
    // or canceled listeners fires first.
    editingStartedListener.value = new IEventListener<TextEventArgs>() {
      @Override
      public void onEvent(Object s, TextEventArgs e) {
        onEditingStarted(label);
      }
    };
    getTextEditorInputMode().addTextEditedListener(textEditedListener.value);
    getTextEditorInputMode().addEditingCanceledListener(editingCanceledListener.value);
    getTextEditorInputMode().addEditingStartedListener(editingStartedListener.value);
    // Editing is switched on only after all listeners are registered, so the started event is not
    // missed.
    getTextEditorInputMode().setEditing(true);
  }

  /**
   * Finishes the current text editing.
   * @param abort If true, text editing mode will be aborted without changing anything, otherwise it will stop and
   * confirm.
   */
  void finishEditing(boolean abort) {
    if (getTextEditorInputMode().isEditing()) {
      if (!abort) {
        // When a stop is refused, for example because the text fails validation, the edit is
        // canceled so the mode never stays in editing.
        if (!getTextEditorInputMode().stop()) {
          // stop editing was not possible, so cancel
          getTextEditorInputMode().cancel();
        }
      } else {
        getTextEditorInputMode().cancel();
      }
    }
  }

  /**
   * Tries to add a label in place at the given owner.
   * @return A future that represents the newly created label, or no value (not <code>null</code>!), if no label was added.
   */
  Future<ILabel> addLabelInteractively(ILabelOwner candidate) {
    final LabelEditingEventArgs args = new LabelEditingEventArgs(getInputModeContext(), candidate, null);
    onLabelAdding(args);
    if (!args.isHandled()) {
      final IEditLabelHelper editLabelHelper = LookupExtensions.lookup(IEditLabelHelper.class, candidate);
      if (editLabelHelper != null) {
        editLabelHelper.onLabelAdding(args);
      }
    }
    if (args.isHandled()) {
      if (args.isCancel()) {
        // label editing has been cancelled by the model/event handler so return a "no label" result
        return new Future<>();
      }
      // Handled with no label means the handler asked for a new label built from its settings in
      // the args.
      if (args.getLabel() == null) {
        // label editing has not been cancelled and a new label should be added
        return addLabelFromArgs(args);
      }

      beginTextEditing(args.getLabel(), new IEventListener<IEventArgs>() {
        @Override
        public void onEvent(Object s, IEventArgs e) {
          final TextEditorInputMode source = (TextEditorInputMode) s;
          // get text
          final String text = source.getTextArea().getText();
          // set text
          setLabelText(args.getLabel(), text);
        }
      }, args.getTextEditorInputModeConfigurator());
      Future<ILabel> future = new Future<>();
      // The future resolves right away with the existing label, before its text is edited; the new
      // text arrives later through setLabelText.
      future.onValueDetermined(args.getLabel());
      return future;
    }
    // Fresh args are used when nothing handled the request, so values a handler set without
    // marking the args handled are dropped.
    return addLabelFromArgs(new LabelEditingEventArgs(getInputModeContext(), candidate, null));
  }

  /**
   * Tries to add a new label directly for the given candidate item.
   * @param candidate The label owner to get a label.
   * @return A future for the new label.
   */
  Future<ILabel> addLabelDirectly(ILabelOwner candidate) {
    final LabelEditingEventArgs args = new LabelEditingEventArgs(getInputModeContext(), candidate, null);
    onLabelAdding(args);
    if (!args.isHandled()) {
      final IEditLabelHelper editLabelHelper = LookupExtensions.lookup(IEditLabelHelper.class, candidate);
      if (editLabelHelper != null) {
        editLabelHelper.onLabelAdding(args);
      }
    }
    if (args.isHandled()) {
      if (args.isCancel()) {
        // label editing has been cancelled by the model/event handler so return a "no label" result
        return new Future<>();
      }
      if (args.getLabel() == null) {
        return addLabelFromArgs(args);
      }
    }
    return addLabelFromArgs(new LabelEditingEventArgs(getInputModeContext(), candidate, null));
  }

  /**
   * Creates a label with the settings provided in the LabelEditingEventArgs.
   */
  Future<ILabel> addLabelFromArgs(final LabelEditingEventArgs args) {
    final ILabelOwner owner = args.getOwner();
    final ILabelModelParameter argsLayoutParameter = args.getLayoutParameter();
    final ILabelModelParameter layoutParameter = argsLayoutParameter != null
        ? argsLayoutParameter
        : createDefaultLayoutParameter(owner);
    final ILabelStyle argsStyle = args.getStyle();
    final ILabelStyle style = argsStyle != null ? argsStyle : createDefaultStyle(owner);
    final SizeD preferredSize = args.getPreferredSize();
    final Object tag = args.getTag();
    // This label is only a temporary placeholder used to size and place the editor; the real label
    // comes from createLabel once the text is committed.
    final SimpleLabel newLabel = new SimpleLabel(owner, "", layoutParameter);
    final SizeD size = preferredSize == null ? style.getRenderer().getPreferredSize(newLabel, style) : preferredSize;
    // The size is clamped to at least 10 wide and 20 high. For example, a renderer size of 4 by 12
    // becomes 10 by 20, so an empty label still gets a usable editor.
    newLabel.setPreferredSize(new SizeD(Math.max(10.0, size.width), Math.max(20.0, size.height)));

    final Future<ILabel> labelFuture = new Future<>();

    beginTextEditing(newLabel, new IEventListener<IEventArgs>() {
      @Override
      public void onEvent(Object s, IEventArgs e) {
        // get text
        final TextEditorInputMode source = (TextEditorInputMode) s;
        final String text = source.getTextArea().getText();

        // validate text
        final LabelTextValidatingEventArgs validatingArgs =
            new LabelTextValidatingEventArgs(getTextInputContext(), newLabel, text);
        onLabelTextValidating(validatingArgs);

        final String actualText = validatingArgs.getNewText();
        if (validatingArgs.isCanceling()) {
          // A canceled validation resolves the future with null, while an edit canceled in the
          // editor leaves the future with no value at all.
          labelFuture.onValueDetermined(null);
          return;
        }

        // create label
        final ILabel label = createLabel(owner, actualText, preferredSize, layoutParameter, style, tag);
        // The future is resolved before onLabelAdded, so future consumers see the label before the
        // added event fires, and a null result raises no event.
        labelFuture.onValueDetermined(label);
        if (label != null) {
          // finish
          onLabelAdded(new LabelEventArgs(label, owner));
        }
      }
    }, args.getTextEditorInputModeConfigurator());

    return labelFuture;
  }

  /**
   * Accepts the given item as a candidate for adding a new label, queries {@link #onLabelAdding(LabelEditingEventArgs)}
   * and {@link IEditLabelHelper#onLabelAdding(LabelEditingEventArgs)} and otherwise adds a new label via {@link #addLabelDirectly(ILabelOwner)}.
   * @param candidate The item to add the new label to.
   */
  Future<ILabel> addLabelOrFallback(ILabelOwner candidate) {
    LabelEditingEventArgs args = new LabelEditingEventArgs(getInputModeContext(), candidate, null);
    onLabelAdding(args);
    if (!args.isHandled()) {
      final IEditLabelHelper editLabelHelper = LookupExtensions.lookup(IEditLabelHelper.class, candidate);
      if (editLabelHelper != null) {
        editLabelHelper.onLabelAdding(args);
      }
    }
    if (args.isHandled()) {
      if (args.isCancel()) {
        // label editing has been cancelled by the model/event handler so return a "no label" result
        return new Future<>();
      }
      if (args.getLabel() == null) {
        // label editing has not been cancelled and a new label should be added
        return addLabelFromArgs(args);
      }
    }
    // Unhandled args lead to addLabelDirectly, which queries onLabelAdding and the helper a second
    // time.
    return addLabelDirectly(candidate);
  }

  boolean canAddLabel() {
    return addLabelToFirstOwner(
        IterableExtensions.<ILabelOwner>cast(
            IterableExtensions.where(
                getCandidateItems(),
                new Function<IModelItem, Boolean>() {
                  @Override
                  public Boolean apply(IModelItem p) {
                    // Only label owners that pass ownerFilter are offered; the first one accepted
                    // gets the new label.
                    return p instanceof ILabelOwner && ownerFilter.test(p);
                  }
                })));
  }

  final boolean addLabelToFirstOwner(Iterable<ILabelOwner> candidates) {
    for (ILabelOwner candidate : candidates) {
      LabelEditingEventArgs args = new LabelEditingEventArgs(getInputModeContext(), candidate, null);
      onLabelAdding(args);
      if (!args.isHandled()) {
        final IEditLabelHelper editLabelHelper = LookupExtensions.lookup(IEditLabelHelper.class, candidate);
        if (editLabelHelper != null) {
          editLabelHelper.onLabelAdding(args);
        }
      }
      if (args.isHandled()) {
        // A canceled candidate is skipped, and the loop moves on to the next owner instead of
        // giving up.
        if (args.isCancel()) {
          // label adding has been cancelled by the model/event handler so try the next candidate
          continue;
        }
        addLabelFromArgs(args);
        return true;
      }
      // The first candidate that is not canceled ends the search; true means an add was started,
      // not that a label exists yet, since text entry is still pending.
      addLabelDirectly(candidate);
      return true;
    }
    return false;
  }

  /**
   * Accepts the candidate items as candidates for label editing and queries {@link #onLabelEditing} and
   * {@link IEditLabelHelper#onLabelEditing(LabelEditingEventArgs)}
   * for editing the first {@link ILabel} with given owner for editing or vetoes edits if {@link #onLabelEditing}
   * and {@link IEditLabelHelper#onLabelEditing} cancel the edit.
   */
  boolean editSelectedLabel() {
    // The first pass prefers labels that are themselves selected candidates; owners are tried only
    // if none of those can be edited.
    for (final ILabel label : IterableExtensions
        .<ILabel>cast(IterableExtensions.where(getCandidateItems(), new Function<IModelItem, Boolean>() {
          @Override
          public Boolean apply(IModelItem p) {
            return itemFilter.test(p) && p instanceof ILabel;
          }
        }))) {
      LabelEditingEventArgs labelArgs = createEditingArgs(label.getOwner(), label, false);
      if (!labelArgs.isHandled() && label.getOwner() != null) {
        // check if there is a lookup override
        IEditLabelHelper editLabelHelper = LookupExtensions.lookup(IEditLabelHelper.class, label.getOwner());
        if (editLabelHelper != null) {
          editLabelHelper.onLabelEditing(labelArgs);
        }
      }
      if (labelArgs.isHandled() && labelArgs.isCancel()) {
        // model did not allow label editing of this label, continue with next
        continue;
      }
      // A non-canceled result without a label is passed over here and falls through to the owner
      // pass.
      if (labelArgs.getLabel() != null) {
        startEditing(labelArgs.getLabel());
        return true;
      }
    }

    for (IModelItem candidate : IterableExtensions.where(getCandidateItems(), new Function<IModelItem, Boolean>() {
      @Override
      public Boolean apply(IModelItem p) {
        return itemFilter.test(p);
      }
    })) {
      final LabelEditingEventArgs args =
          new LabelEditingEventArgs(getInputModeContext(), candidate instanceof ILabelOwner ? (ILabelOwner) candidate : null,
              null);
      // onLabelEditing is raised only for label owners, but the helper lookup runs for any
      // candidate.
      if (args.getOwner() != null) {
        onLabelEditing(args);
      }
      if (!args.isHandled()) {
        final IEditLabelHelper editLabelHelper = LookupExtensions.lookup(IEditLabelHelper.class, candidate);
        if (editLabelHelper != null) {
          editLabelHelper.onLabelEditing(args);
        }
      }
      if (args.isHandled()) {
        if (args.isCancel()) {
          // label editing has been cancelled by the model/event handler therefore take the next item
          continue;
        }
        ILabel newLabel = args.getLabel();
        if (newLabel == null) {
          // label editing has not been cancelled and a new label should be added
          return canAddLabel();
        }
        startEditing(newLabel);
        return true;
      }
      // The filter is checked again here even though the candidates were already filtered by it.
      if (candidate instanceof ILabelOwner && itemFilter.test(candidate)) {
        ILabelOwner labelOwner = (ILabelOwner) candidate;
        for (final ILabel label : labelOwner.getLabels()) {
          if (itemFilter.test(label)) {

            // Only the label handlers and the label's own helper are asked here; its owner's
            // helper is not.
            LabelEditingEventArgs labelArgs = createEditingArgs(null, label, false);
            if (labelArgs.isHandled() && labelArgs.isCancel()) {
              // model did not allow label editing of this label, continue with next
              continue;
            }
            startEditing(label);
            return true;
          }
        }
        // An owner with no editable label gets a new one, so an owner candidate always ends the
        // search.
        addLabelDirectly(labelOwner);
        return true;
      }
    }

    return false;
  }

  private LabelEditingEventArgs createEditingArgs(ILabelOwner owner, ILabel label, boolean lookForOnLabelEditing) {
    // Either owner or label must be non-null; with owner null, the label supplies it.
    final ILabelOwner myOwner = owner != null ? owner : label.getOwner();
    LabelEditingEventArgs labelArgs = new LabelEditingEventArgs(getInputModeContext(), myOwner, label);
    onLabelEditing(labelArgs);
    if (!labelArgs.isHandled()) {
      // check if there is a lookup override
      IEditLabelHelper editLabelHelper =
          LookupExtensions.lookup(IEditLabelHelper.class, lookForOnLabelEditing ? myOwner : label);
      if (editLabelHelper != null) {
        editLabelHelper.onLabelEditing(labelArgs);
      }
    }
    return labelArgs;
  }

  /**
   * Initiates label editing for the given {@link ILabel}.
   * @param label The label to edit.
   */
  void startEditing(final ILabel label) {
    LabelEditingEventArgs labelArgs = createEditingArgs(label.getOwner(), label, false);

    if (!labelArgs.isHandled() && label.getOwner() != null) {
      // let the owner decide which TextEditorInputMode configuration should be used for the label
      LabelEditingEventArgs ownerArgs = createEditingArgs(label.getOwner(), null, true);
      // Only the owner's editor configuration is taken over; its cancel flag and label are
      // ignored, so an owner veto does not stop a direct startEditing.
      if (ownerArgs.isHandled() && ownerArgs.getTextEditorInputModeConfigurator() != null) {
        // configure the TextEditorInputMode to edit the label
        labelArgs.setTextEditorInputModeConfigurator(ownerArgs.getTextEditorInputModeConfigurator());
      }
    }

    // The owner's helper can still change the label args when neither the label handlers nor the
    // owner query handled them.
    if (!labelArgs.isHandled() && label.getOwner() != null) {
      // check if there is a lookup override
      IEditLabelHelper editLabelHelper = LookupExtensions.lookup(IEditLabelHelper.class, label.getOwner());
      if (editLabelHelper != null) {
        editLabelHelper.onLabelEditing(labelArgs);
      }
    }

    beginTextEditing(label, new IEventListener<IEventArgs>() {
      @Override
      public void onEvent(Object s, IEventArgs e) {
        // get text
        TextEditorInputMode source = (TextEditorInputMode) s;
        String text = source.getTextArea().getText();
        // set text
        setLabelText(label, text);
      }
    }, labelArgs.getTextEditorInputModeConfigurator());
  }

  /**
   * Searches the given label owner for a {@link ILabel} which should be edited.
   * @param candidate The label owner to narrow down the search. A label owner can own multiple labels,
   * the given predicate is used to infer which {@link ILabel} should be edited.
   * @param predicate The predicate which decides whether a label can be edited.
   * @param args An out variable for the label editing args.
   * @return The result code.
   */
  final FailureCode findEditableLabel(ILabelOwner candidate, Predicate<ILabel> predicate, ObjectReference<LabelEditingEventArgs> args) {
    // first, query the owner
    LabelEditingEventArgs labelArgs = createEditingArgs(candidate, null, true);
    if (labelArgs.isHandled()) {
      if (labelArgs.isCancel()) {
        args.value = null;
        // An owner veto ends the search before its existing labels are inspected.
        return FailureCode.FORBIDDEN_BY_HELPER;
      } else if (labelArgs.getLabel() != null) {
        // A label suggested by the owner is queried once more as a label, and its result is
        // checked against the predicate.
        LabelEditingEventArgs suggestedLabelArgs = createEditingArgs(candidate, labelArgs.getLabel(), false);
        if (suggestedLabelArgs.isHandled()) {
          if (suggestedLabelArgs.isCancel()) {
            args.value = null;
            return FailureCode.FORBIDDEN_BY_HELPER;
          } else if (predicate.test(suggestedLabelArgs.getLabel())) {
            args.value = suggestedLabelArgs;
            return FailureCode.SUCCESS;
          } else {
            args.value = null;
            return FailureCode.NO_LABEL_FOUND;
          }
        } else if (predicate.test(labelArgs.getLabel())) {
          args.value = labelArgs;
          return FailureCode.SUCCESS;
        } else {
          args.value = null;
          return FailureCode.NO_LABEL_FOUND;
        }
      } else if (labelArgs.getOwner() != null) {
        // an owner but no label was provided, so no label to edit was found
        args.value = labelArgs;
        return FailureCode.NO_LABEL_FOUND;
      }
    }

    // then inspect the existing labels of the owner
    for (final ILabel label : candidate.getLabels()) {
      // Each existing label is queried in turn, and the first one that passes the predicate wins.
      labelArgs = createEditingArgs(null, label, false);
      if (labelArgs.isHandled()) {
        if (labelArgs.isCancel()) {
          args.value = null;
          continue;
        } else if (labelArgs.getLabel() != null) {
          // A handled result that suggests a different label wins if that label passes; if not,
          // the loop checks the original label next.
          if (predicate.test(labelArgs.getLabel())) {
            args.value = labelArgs;
            return FailureCode.SUCCESS;
          }
        }
      }
      if (predicate.test(label)) {
        // The args are marked handled so callers treat the found label as confirmed even when no
        // handler acted on it.
        labelArgs.setHandled(true);
        args.value = labelArgs;
        return FailureCode.SUCCESS;
      }
    }

    args.value = null;
    return FailureCode.NO_LABEL_FOUND;
  }

  Predicate<IModelItem> itemFilter;

  Predicate<ILabel> labelFilter;

  Predicate<IModelItem> ownerFilter;

  /**
   * Codes that describe the result of {@link #findEditableLabel(ILabelOwner, Predicate, ObjectReference)}.
   */
  public static enum FailureCode {
    /**
     * Indicates that no appropriate label was found to be edited.
     */
    NO_LABEL_FOUND(0),

    /**
     * Indicates that the task was stopped by a helper.
     */
    FORBIDDEN_BY_HELPER(1),

    /**
     * Indicates that a label was found for editing.
     */
    SUCCESS(2);

    private final int code;

    private FailureCode(final int code) {
      this.code = code;
    }

    public int value() {
      return code;
    }

    /**
     * The lookup goes by the stored code value, not by Java's ordinal, although the two agree for
     * these constants.
     */
    public final static FailureCode fromOrdinal(final int code) {
      for (FailureCode candidate : FailureCode.values()) {
        try {
          if (code == candidate.code) {
            return candidate;
          }
        } catch (final IllegalArgumentException e) {
          throw e;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + code);
    }
  }
}
