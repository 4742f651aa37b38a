package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;

/**
 * Provides methods to "combine" input mode objects.
 */
final class InputCombinators {

  // Prevent initialization.
  private InputCombinators() {
  }
  
  /**
  * Returns a new <see cref="ITransitionDoneHandler"/> which will notify both handlers
  * on transition done.
  * <paramref name="first"/> is notified before <paramref name="second"/>.
  */
  static final ITransitionDoneHandler combineTransitionDoneHandlers(
      @Nonnull final ITransitionDoneHandler first, final ITransitionDoneHandler second)
  {
    // Neither handler is checked here. Both run on every completed transition, first before
    // second, and if first throws then second is not called.
    return new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(TransitionNode transition) {
        first.onTransitionDone(transition);
        second.onTransitionDone(transition);
      }
    };
  }
  
  @Nonnull
  public static final IEventRecognizer createAndRecognizer(
      @Nonnull IEventRecognizer a,
      @Nonnull IEventRecognizer b)
  {
    return IEventRecognizer.createAndRecognizer(a, b);
  }

  @Nonnull
  public static final IEventRecognizer createOrRecognizer(
      @Nonnull IEventRecognizer a,
      @Nonnull IEventRecognizer b) {
    return IEventRecognizer.createOrRecognizer(a, b);
  }

  @Nonnull
  public static final IEventRecognizer createNotRecognizer(
      @Nonnull final IEventRecognizer a)
  {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs evt) {
        // The result is recognized exactly when a is not, for the same sender and event.
        return !a.isRecognized(sender, evt);
      }
    };
  }
}
