/*
 * Listener for EditableLabelEvents, with separate callbacks for a cancelled edit and an accepted
 * edit.
 */
package com.drarator.aurora.ui.view.helpers;

import java.util.EventListener;

public interface EditableLabelListener extends EventListener {
  public void editCanceled(EditableLabelEvent ev);

  public void editAccepted(EditableLabelEvent ev);
}
