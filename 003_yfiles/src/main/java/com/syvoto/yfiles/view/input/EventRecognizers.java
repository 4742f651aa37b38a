package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;

import javax.annotation.Nonnull;

/**
 * Combines event recognizers and transition handlers.
 */
public final class EventRecognizers {
  private EventRecognizers() {
  }

  /**
   * Creates a recognizer that recognizes an event when all of <code>recognizers</code> do; they are
   * asked in order until one refuses.
   */
  @Nonnull
  public static IEventRecognizer and(@Nonnull IEventRecognizer... recognizers) {
    // An empty list is passed on as it is; what it recognizes is decided by createAndRecognizer.
    return IEventRecognizer.createAndRecognizer(recognizers);
  }

  /**
   * Creates a recognizer that recognizes an event when any of <code>recognizers</code> does.
   */
  @Nonnull
  public static IEventRecognizer or(@Nonnull IEventRecognizer... recognizers) {
    return IEventRecognizer.createOrRecognizer(recognizers);
  }

  /**
   * Same as {@link #or(IEventRecognizer...)}.
   */
  @Nonnull
  public static IEventRecognizer anyOf(@Nonnull IEventRecognizer... recognizers) {
    return or(recognizers);
  }

  /**
   * Creates a recognizer that recognizes an event when both <code>first</code> and
   * <code>second</code> do; <code>second</code> is only asked if <code>first</code> accepts.
   */
  @Nonnull
  public static IEventRecognizer combine(@Nonnull IEventRecognizer first, @Nonnull IEventRecognizer second) {
    // Because the and recognizer asks in order, first is asked before second.
    return and(first, second);
  }

  /**
   * Creates a handler that calls <code>first</code> and then <code>second</code>.
   */
  @Nonnull
  public static ITransitionDoneHandler.Delegate combine(@Nonnull ITransitionDoneHandler first, @Nonnull ITransitionDoneHandler second) {
    // Each handler is wrapped in a delegate so the two can be chained; calling the result calls
    // first and then second.
    return AbstractDelegate.combine(ITransitionDoneHandler.Delegate.create(first), ITransitionDoneHandler.Delegate.create(second));
  }
}
