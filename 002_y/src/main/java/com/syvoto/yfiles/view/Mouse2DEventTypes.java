package com.syvoto.yfiles.view;

/**
 * The kinds of {@link Mouse2DEventArgs mouse events} a {@link CanvasComponent} raises.
 */
public enum Mouse2DEventTypes implements AA {
  /**
   * No particular event.
   */
  NONE,
  /**
   * The mouse was moved with no button held.
   */
  MOVED,
  /**
   * The mouse was moved with a button held.
   */
  DRAGGED,
  /**
   * A button was pressed.
   */
  PRESSED,
  /**
   * A button was released.
   */
  RELEASED,
  /**
   * A button was clicked.
   */
  CLICKED,
  /**
   * The mouse entered the component.
   */
  ENTERED,
  /**
   * The mouse left the component.
   */
  EXITED,
  /**
   * The mouse wheel was turned.
   */
  WHEEL_TURNED,
  /**
   * The component lost the mouse capture, e.g. because it lost the focus during a drag.
   */
  LOST_CAPTURE
}
