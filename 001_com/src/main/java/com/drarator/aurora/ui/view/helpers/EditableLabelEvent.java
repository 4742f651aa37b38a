/*
 * AWT event that hands the new text of an editable label to listeners, with the event id chosen by
 * whoever fires it.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.AWTEvent;

public class EditableLabelEvent extends AWTEvent {

  private static final long serialVersionUID = -8657887298826485329L;

  public static final int ACCEPTED = 9998;
  public static final int CANCELED = 9998;

  private final String _newValue;

  public EditableLabelEvent(Object source, int id, String newValue) {
    super(source, id);
    _newValue = newValue;
  }

  public String getNewValue() {
    return _newValue;
  }
}
