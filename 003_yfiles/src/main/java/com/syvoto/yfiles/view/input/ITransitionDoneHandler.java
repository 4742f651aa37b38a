package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;

/**
 * Called after a transition of a {@link StateMachine} has been taken.
 */
@FunctionalInterface
public interface ITransitionDoneHandler {
  /**
   * Called after <code>transition</code> has been taken.
   */
  void onTransitionDone(TransitionNode transition);

  /**
   * A multicast list of handlers; calling it calls each handler in the order they were added.
   */
  final class Delegate extends AbstractDelegate<ITransitionDoneHandler.Delegate, ITransitionDoneHandler> implements ITransitionDoneHandler {
    /**
     * Wraps a single handler; the base class is given the handler both as target and as method.
     */
    public Delegate(Object target, Object functionId, ITransitionDoneHandler method) {
      super(target, functionId, method);
    }

    private Delegate(ITransitionDoneHandler.Delegate[] list) {
      super(list);
    }

    @Override
    protected ITransitionDoneHandler[] createHandlerArray(int length) {
      return new ITransitionDoneHandler[length];
    }

    @Override
    protected ITransitionDoneHandler.Delegate createDelegateImpl(ITransitionDoneHandler.Delegate[] list) {
      return new ITransitionDoneHandler.Delegate(list);
    }

    /**
     * Calling the delegate runs every combined handler with the same transition.
     */
    @Override
    public void onTransitionDone(TransitionNode transition) {
      dynamicInvoke(transition);
    }

    /**
     * The single argument must be a TransitionNode; the handler returns nothing, so null is the
     * result.
     */
    @Override
    protected Object dynamicInvokeImpl(ITransitionDoneHandler target, Object... args) {
      target.onTransitionDone((TransitionNode) args[0]);
      return null;
    }

    /**
     * Wraps <code>method</code> in a delegate, or returns it if it is one already.
     */
    public static ITransitionDoneHandler.Delegate create(ITransitionDoneHandler method) {
      // Null stays null, and an existing delegate is returned as is rather than being wrapped a
      // second time.
      if (method == null || method instanceof ITransitionDoneHandler.Delegate) {
        return (ITransitionDoneHandler.Delegate) method;
      }
      // The handler serves as its own target, with no function id.
      return new ITransitionDoneHandler.Delegate(method, null, method);
    }
  }
}
