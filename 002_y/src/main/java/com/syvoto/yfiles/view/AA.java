package com.syvoto.yfiles.view;

/**
 * The obfuscated form of {@link Mouse2DEventTypes}: the kind of a mouse event. Every
 * {@link Mouse2DEventTypes} value is one, and the constants here are those values, so kinds can be
 * compared by identity.
 */
public interface AA {
  /**
   * {@link Mouse2DEventTypes#NONE}.
   */
  AA NONE = Mouse2DEventTypes.NONE;

  /**
   * {@link Mouse2DEventTypes#MOVED}.
   */
  AA MOVED = Mouse2DEventTypes.MOVED;

  /**
   * {@link Mouse2DEventTypes#DRAGGED}.
   */
  AA DRAGGED = Mouse2DEventTypes.DRAGGED;

  /**
   * {@link Mouse2DEventTypes#PRESSED}.
   */
  AA PRESSED = Mouse2DEventTypes.PRESSED;

  /**
   * {@link Mouse2DEventTypes#RELEASED}.
   */
  AA RELEASED = Mouse2DEventTypes.RELEASED;

  /**
   * {@link Mouse2DEventTypes#CLICKED}.
   */
  AA CLICKED = Mouse2DEventTypes.CLICKED;
}
