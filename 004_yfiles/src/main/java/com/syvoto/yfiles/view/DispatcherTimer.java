/*
 * Wraps a Swing timer whose firings are forwarded as tick events to the listeners combined in one
 * delegate. Each firing passes a call to onTick to Dispatcher.INSTANCE.invoke. The enabled state
 * is the Swing timer's running state, so start, stop and setEnabled all act through it.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Duration;

import javax.swing.Timer;

@Deprecated
@Internal
public class DispatcherTimer {

  private javax.swing.Timer timer;
  private IEventListener.Delegate<IEventArgs> tick;

  public DispatcherTimer() {
    // The delay starts at zero milliseconds until setInterval changes it.
    this.timer = new Timer(0, new DispatcherTimer.TimerActionListener());
  }

  /**
   * Forwards the events of the Swing timer as tick events through the dispatcher.
   */
  private class TimerActionListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      // Drops firings that arrive while the Swing timer is not running.
      if(!isEnabled()) {
        return;
      }
      Dispatcher.INSTANCE.invoke(() -> onTick(DispatcherTimer.this, IEventArgs.EMPTY));
    }
  }

  @Internal
  public final void start() {
    if (!isEnabled()) {
      timer.start();
    }
  }

  @Internal
  public final void stop() {
    if (isEnabled()) {
      timer.stop();
    }
  }

  @Internal
  public final boolean isEnabled() {
    return timer.isRunning();
  }

  @Internal
  public final void setEnabled(final boolean value) {
    // Acts only when the requested state differs from the current one.
    if (isEnabled() != value) {
      if (value)
        start();
      else
        stop();
    }
  }

  @Internal
  public final Duration getInterval() {
    return Duration.ofMillis(timer.getDelay());
  }

  @Internal
  public final void setInterval(final Duration value) {
    // Sets both delays, so a 250 ms duration makes the first tick also wait 250 ms.
    int durationInMs = (int) value.toMillis();
    timer.setDelay(durationInMs);
    timer.setInitialDelay(durationInMs);
  }

  @Internal
  public final void addTickListener(IEventListener<IEventArgs> value) {
    tick = AbstractDelegate.combine(tick, IEventListener.Delegate.create(value));
  }

  @Internal
  public final void removeTickListener(IEventListener<IEventArgs> value) {
    tick = AbstractDelegate.remove(tick, IEventListener.Delegate.create(value));
  }

  protected void onTick(Object sender, IEventArgs args) {
    // Reads the field once, so the null check and the call use the same delegate.
    final IEventListener handler = this.tick;
    if (handler != null) {
      handler.onEvent(sender, args);
    }
  }

  @Internal
  public void dispose() {
    this.stop();
  }
}
