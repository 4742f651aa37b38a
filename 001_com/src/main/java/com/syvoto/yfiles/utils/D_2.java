package com.syvoto.yfiles.utils;

/**
 * Marks a type as the argument of an event that is delivered to a {@link W} listener.
 */
public interface D_2 extends IEventArgs
{
  /**
   * An argument for events that carry no data.
   */
  D_2 ā = new D_2() {
    @Override
    public String toString() {
      // Fixed text, since the instance carries no data to print.
      return "EventArgs.Empty";
    }
  };
}
