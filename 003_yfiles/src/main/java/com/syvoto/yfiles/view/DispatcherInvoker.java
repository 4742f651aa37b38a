/*
 * Runs an action on a dispatcher's thread and blocks the caller until it finishes, or runs it at
 * once when the calling thread already has access. The two overloads share this logic: one invokes
 * a delegate with arguments, the other a plain Runnable.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.AutoResetEvent;

final class DispatcherInvoker {

  private DispatcherInvoker() {}

  static final void invokeOnDispatcher(final Dispatcher dispatcher, final AbstractDelegate action, final Object... args) {
    if (dispatcher.checkAccess()) {
      action.dynamicInvoke(args);
    } else {
      // Starts unsignalled. It is set in the finally block, so the waiting caller is released even
      // if the action throws, but that exception is not rethrown here.
      final AutoResetEvent done = new AutoResetEvent(false);
      dispatcher.beginInvoke(new Runnable() {
        @Override
        public void run() {
          try {
            action.dynamicInvoke(args);
          } finally {
            done.set();
          }
        }
      });

      try {
        done.waitOne();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  static final void invokeOnDispatcher(final Dispatcher dispatcher, final Runnable action) {
    if (dispatcher.checkAccess()) {

      action.run();
    } else {
      final AutoResetEvent done = new AutoResetEvent(false);
      dispatcher.beginInvoke(new Runnable() {
        @Override
        public void run() {
          try {
            action.run();
          } finally {
            done.set();
          }
        }
      });

      try {
        done.waitOne();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
