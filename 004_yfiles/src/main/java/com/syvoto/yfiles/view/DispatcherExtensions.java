package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.AutoResetEvent;

/**
 * Provides extension methods for the {@link Dispatcher} class to perform synchronous calls.
 * <p>
 * Warning: Calling synchronous method from the UI thread can lead to deadlocks. Only use when you
 * think you know what you are doing.
 * </p>
 */
@Deprecated
@Internal
public final class DispatcherExtensions {

  private DispatcherExtensions() {
    // prevent instantiation
  }

  @Deprecated
  @Internal
  public static final void invoke(final Dispatcher dispatcher, final AbstractDelegate delegate, final Object... args) {
    // Off the dispatcher thread the call is queued and this thread blocks until it has run; on it
    // the delegate runs directly, since blocking there would never complete.
    if (!dispatcher.checkAccess()) {
      final AutoResetEvent event = new AutoResetEvent(false);
      dispatcher.beginInvoke(new Runnable() {
        public void run() {
          try {
            delegate.dynamicInvoke(args);
          } finally {
            // Signalled in finally so the waiting thread is released even when the delegate
            // throws.
            event.set();
          }
        }
      });
      try {
        event.waitOne();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } else {
      delegate.dynamicInvoke(args);
    }
  }

  @Deprecated
  @Internal
  public static final void invoke(final Dispatcher dispatcher, final Runnable runnable) {
    // Same blocking scheme as the delegate overload, for a plain Runnable.
    if (!dispatcher.checkAccess()) {
      final AutoResetEvent event = new AutoResetEvent(false);
      dispatcher.beginInvoke(new Runnable() {
        public void run() {
          try {
            runnable.run();
          } finally {
            event.set();
          }
        }
      });
      try {
        event.waitOne();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } else {
      runnable.run();
    }
  }
}
