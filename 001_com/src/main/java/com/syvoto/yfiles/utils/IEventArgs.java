package com.syvoto.yfiles.utils;

/**
 * Marks a type as the argument of an event that is delivered to an {@link IEventListener}.
 */
public interface IEventArgs
{
  /**
   * An argument for events that carry no data.
   */
  IEventArgs EMPTY = new IEventArgs() {
    @Override
    public String toString() {
      // Fixed text, since this shared instance carries no data to show.
      return "EventArgs.Empty";
    }
  };
}
