package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;

/**
 * Called when a {@link StateMachine} enters a state.
 */
@FunctionalInterface
public interface IStateEnteredHandler {
  /**
   * Called when the machine went from <code>fromState</code> to <code>toState</code>.
   */
  void onStateEntered(State fromState, State toState);

  /**
   * A multicast list of handlers; calling it calls each handler in the order they were added.
   */
  final class Delegate extends AbstractDelegate<IStateEnteredHandler.Delegate, IStateEnteredHandler> implements IStateEnteredHandler {
    public Delegate(Object target, Object functionId, IStateEnteredHandler method) {
      super(target, functionId, method);
    }

    /**
     * Used only by createDelegateImpl to build the delegate for a combined list.
     */
    private Delegate(IStateEnteredHandler.Delegate[] list) {
      super(list);
    }

    @Override
    protected IStateEnteredHandler[] createHandlerArray(int length) {
      // Needed because a generic array of the handler type cannot be created in the base class.
      return new IStateEnteredHandler[length];
    }

    @Override
    protected IStateEnteredHandler.Delegate createDelegateImpl(IStateEnteredHandler.Delegate[] list) {
      return new IStateEnteredHandler.Delegate(list);
    }

    @Override
    public void onStateEntered(State fromState, State toState) {
      dynamicInvoke(fromState, toState);
    }

    @Override
    protected Object dynamicInvokeImpl(IStateEnteredHandler target, Object... args) {
      // The arguments arrive in the order onStateEntered passes them, fromState first.
      target.onStateEntered((State) args[0], (State) args[1]);
      return null;
    }

    /**
     * Wraps <code>method</code> in a delegate, or returns it if it is one already.
     */
    public static IStateEnteredHandler.Delegate create(IStateEnteredHandler method) {
      // A null method gives null, and an existing delegate is returned as it is, so a delegate is
      // never wrapped twice.
      if (method == null || method instanceof IStateEnteredHandler.Delegate) {
        return (IStateEnteredHandler.Delegate) method;
      }
      // The method serves both as target and as the handler called, with no function id.
      return new IStateEnteredHandler.Delegate(method, null, method);
    }
  }
}
