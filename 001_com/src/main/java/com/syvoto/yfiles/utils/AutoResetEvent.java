package com.syvoto.yfiles.utils;

/**
 * A signal that one thread waits for and another thread sets. When a waiting thread is released,
 * the signal is reset again, so each {@link #set()} releases at most one {@link #waitOne()}.
 */
public final class AutoResetEvent
{
  private boolean signaled;

  /**
   * Creates the event; with <code>initialState</code> <code>true</code> it starts signaled, so
   * the first {@link #waitOne()} returns at once.
   */
  public AutoResetEvent(boolean initialState) {
    this.signaled = initialState;
  }

  /**
   * Signals the event and releases one waiting thread, if there is one.
   */
  public synchronized void set() {
    // Setting an already signaled event changes nothing, so two sets before any wait release only
    // one waiter.
    signaled = true;
    // Wakes every waiter, but only the first to retake the lock sees the signal. The others reset
    // to waiting in the loop.
    notifyAll();
  }

  /**
   * Blocks until the event is signaled and then resets it.
   * @throws InterruptedException if the waiting thread is interrupted
   */
  public synchronized void waitOne() throws InterruptedException {
    // The loop also covers spurious wakeups and a waiter that lost the race for the signal.
    while (!signaled) {
      wait();
    }
    signaled = false;
  }
}
