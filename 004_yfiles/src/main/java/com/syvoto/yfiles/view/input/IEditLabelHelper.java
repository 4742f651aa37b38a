package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * Decides for a label owner whether and how its labels may be added or edited. It is found in the
 * lookup of the owner.
 */
public interface IEditLabelHelper {
  /**
   * Called before a label is added; may cancel it or set the properties of the new label.
   */
  void onLabelAdding(@Nonnull LabelEditingEventArgs args);

  /**
   * Called before a label is edited; may cancel it or choose another label to edit.
   */
  void onLabelEditing(@Nonnull LabelEditingEventArgs args);
}
