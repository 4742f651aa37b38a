package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Internal;

import java.awt.EventQueue;

/**
 * Runs actions on the thread of the user interface, the event dispatch thread.
 */
@Internal
public final class Dispatcher {
  /**
   * The dispatcher of the user interface thread.
   */
  public static final Dispatcher INSTANCE = new Dispatcher();

  /**
   * Private so INSTANCE is the only dispatcher; there is only one AWT event dispatch thread to
   * serve.
   */
  private Dispatcher() {
  }

  /**
   * Tells whether the calling thread is the thread of this dispatcher, so that it may run
   * actions directly.
   */
  public boolean checkAccess() {
    return EventQueue.isDispatchThread();
  }

  /**
   * Queues the action to run later on the thread of this dispatcher and returns at once.
   */
  public void beginInvoke(Runnable action) {
    // Returns at once even when called on the dispatch thread; the action then runs after the
    // events already queued.
    EventQueue.invokeLater(action);
  }

  /**
   * Runs the action on the thread of this dispatcher and returns when it has run; called on that
   * thread, it runs the action directly.
   */
  public void invoke(Runnable action) {
    DispatcherExtensions.invoke(this, action);
  }
}
