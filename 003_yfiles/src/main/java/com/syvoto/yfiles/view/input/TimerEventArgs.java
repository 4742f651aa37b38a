package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

/**
 * Event arguments for the expiry of a timer of a state machine; the id tells which timer.
 */
public class TimerEventArgs implements IEventArgs {
  /**
   * Stays 0 until an id is set.
   */
  private int timerId;

  /**
   * Gets the id of the timer.
   */
  public final int getTimerId() {
    return timerId;
  }

  /**
   * Sets the id of the timer.
   */
  public final void setTimerId(int value) {
    timerId = value;
  }
}
