package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event arguments for the query whether and how a label may be added or edited. Handlers can
 * cancel the operation, choose the label to edit, or set the properties of a new label.
 */
public class LabelEditingEventArgs extends InputModeEventArgs {
  /**
   * Every field except owner and label starts at null or false; handlers fill them in and the
   * caller reads them back after the handlers have run.
   */
  private ILabelOwner owner;
  private ILabel label;
  private boolean cancel;
  private boolean handled;
  /**
   * These four describe only a label that is added; null leaves each choice to the default.
   */
  private ILabelModelParameter layoutParameter;
  private ILabelStyle style;
  private SizeD preferredSize;
  private Object tag;
  /**
   * Null leaves the text editor as it is configured.
   */
  private ITextEditorInputModeConfigurationHandler textEditorInputModeConfigurator;

  /**
   * Creates the arguments for adding a label to <code>owner</code> (<code>label</code> is null) or
   * editing <code>label</code>.
   */
  public LabelEditingEventArgs(@Nonnull IInputModeContext context, @Nullable ILabelOwner owner, @Nullable ILabel label) {
    super(context);
    this.owner = owner;
    // A null label means a label is added to owner; a non-null one means that label is edited.
    this.label = label;
  }

  /**
   * Gets the owner of the label.
   */
  @Nullable
  public final ILabelOwner getOwner() {
    return owner;
  }

  /**
   * Sets the owner a new label is added to.
   */
  public final void setOwner(@Nullable ILabelOwner value) {
    owner = value;
  }

  /**
   * Gets the label to edit, or null to add a new one.
   */
  @Nullable
  public final ILabel getLabel() {
    return label;
  }

  /**
   * Sets the label to edit.
   */
  public final void setLabel(@Nullable ILabel value) {
    // Lets a handler have another label edited than the one asked about; nothing here keeps owner
    // in step with the new label.
    label = value;
  }

  /**
   * Whether the operation is cancelled.
   */
  public final boolean isCancel() {
    return cancel;
  }

  /**
   * Sets whether the operation is cancelled.
   */
  public final void setCancel(boolean value) {
    // Setting false undoes an earlier cancel, so the last handler to set it decides.
    cancel = value;
  }

  /**
   * Whether a handler has dealt with the query; later handlers then leave it alone.
   */
  public final boolean isHandled() {
    return handled;
  }

  /**
   * Marks the query as dealt with.
   */
  public final void setHandled(boolean value) {
    // Independent of cancel: a query can be handled without being cancelled, and cancelled without
    // being handled.
    handled = value;
  }

  /**
   * Gets the layout parameter of a new label, or null for the default.
   */
  @Nullable
  public final ILabelModelParameter getLayoutParameter() {
    return layoutParameter;
  }

  /**
   * Sets the layout parameter of a new label.
   */
  public final void setLayoutParameter(@Nullable ILabelModelParameter value) {
    layoutParameter = value;
  }

  /**
   * Gets the style of a new label, or null for the default.
   */
  @Nullable
  public final ILabelStyle getStyle() {
    return style;
  }

  /**
   * Sets the style of a new label.
   */
  public final void setStyle(@Nullable ILabelStyle value) {
    style = value;
  }

  /**
   * Gets the preferred size of a new label, or null to let its style decide.
   */
  @Nullable
  public final SizeD getPreferredSize() {
    return preferredSize;
  }

  /**
   * Sets the preferred size of a new label.
   */
  public final void setPreferredSize(@Nullable SizeD value) {
    preferredSize = value;
  }

  /**
   * Gets the tag of a new label.
   */
  @Nullable
  public final Object getTag() {
    return tag;
  }

  /**
   * Sets the tag of a new label.
   */
  public final void setTag(@Nullable Object value) {
    tag = value;
  }

  /**
   * Gets the handler that configures the text editor for the operation, or null.
   */
  @Nullable
  public final ITextEditorInputModeConfigurationHandler getTextEditorInputModeConfigurator() {
    return textEditorInputModeConfigurator;
  }

  /**
   * Sets the handler that configures the text editor for the operation.
   */
  public final void setTextEditorInputModeConfigurator(@Nullable ITextEditorInputModeConfigurationHandler value) {
    textEditorInputModeConfigurator = value;
  }
}
