package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.D_2;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * A {@link DispatcherTimer} whose tick listeners take {@link D_2} event arguments.
 */
@SuppressWarnings("deprecation")
public class a extends DispatcherTimer {
  private W.A_2<D_2> tickListeners;

  /**
   * Sets the time between two ticks.
   */
  public final void ā(@Nonnull Duration interval) {
    setInterval(interval);
  }

  /**
   * Whether the timer runs.
   */
  public final boolean ā() {
    return isEnabled();
  }

  /**
   * Starts the timer.
   */
  public final void Ă() {
    start();
  }

  /**
   * Stops the timer.
   */
  public final void Ą() {
    stop();
  }

  /**
   * Adds a listener that is called on every tick.
   */
  public final void Ă(@Nonnull W<D_2> listener) {
    tickListeners = XA.ā(tickListeners, W.A_2.ā(listener));
  }

  @Override
  protected void onTick(Object sender, IEventArgs args) {
    // The base class handles the tick before these listeners are called.
    super.onTick(sender, args);
    // The field is read once, so the null check and the call use the same value.
    final W.A_2<D_2> listeners = tickListeners;
    if (listeners != null) {
      // Arguments that are not D_2 are replaced by D_2.ā, so listeners always receive a D_2.
      listeners.ā(sender, args instanceof D_2 ? (D_2) args : D_2.ā);
    }
  }
}
