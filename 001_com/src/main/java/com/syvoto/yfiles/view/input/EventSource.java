package com.syvoto.yfiles.view.input;

/**
 * The kind of input that triggered an action, e.g. the opening of a context menu.
 */
public enum EventSource {
  /** The action was triggered with the mouse. */
  MOUSE,
  /** The action was triggered with the keyboard. */
  KEYBOARD
}
