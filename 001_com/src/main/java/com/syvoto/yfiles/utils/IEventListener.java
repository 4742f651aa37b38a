package com.syvoto.yfiles.utils;

/**
 * A listener for events whose data is of type <code>TEventArgs</code>.
 * @param <TEventArgs> The type of the event data.
 */
@FunctionalInterface
public interface IEventListener<TEventArgs>
{
  /**
   * Called when the event occurs.
   * @param source The object that raised the event.
   * @param args The event data.
   */
  void onEvent(Object source, TEventArgs args);

  /**
   * The multicast delegate for {@link IEventListener}: the form in which listeners are stored by
   * the objects that raise events.
   */
  @Internal
  final class Delegate<TEventArgs> extends AbstractDelegate<IEventListener.Delegate<TEventArgs>, IEventListener<TEventArgs>> implements IEventListener<TEventArgs>
  {
    /**
     * Creates a delegate for <code>method</code> that stands for the method <code>functionId</code>
     * of <code>target</code>.
     */
    public Delegate(Object target, Object functionId, IEventListener<TEventArgs> method) {
      super(target, functionId, method);
    }

    /**
     * Only createDelegateImpl calls this, to build the delegate that holds a list of delegates.
     */
    private Delegate(IEventListener.Delegate<TEventArgs>[] list) {
      super(list);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected IEventListener<TEventArgs>[] createHandlerArray(int length) {
      // Java cannot create a generic array, so a raw array is made and cast, hence the unchecked
      // warning.
      return new IEventListener[length];
    }

    @Override
    protected IEventListener.Delegate<TEventArgs> createDelegateImpl(IEventListener.Delegate<TEventArgs>[] list) {
      return new IEventListener.Delegate<TEventArgs>(list);
    }

    @Override
    public void onEvent(Object source, TEventArgs args) {
      // dynamicInvokeImpl reads the arguments back by position, source at 0 and args at 1, so this
      // order must be kept.
      dynamicInvoke(source, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object dynamicInvokeImpl(IEventListener<TEventArgs> target, Object... args) {
      // The cast is unchecked, so an argument of the wrong type fails where the listener uses it,
      // not here. Listeners have no result, hence null.
      target.onEvent(args[0], (TEventArgs) args[1]);
      return null;
    }

    /**
     * Wraps a listener as a delegate; the listener is its own target. A delegate and null are
     * returned unchanged.
     */
    public static <TEventArgs> IEventListener.Delegate<TEventArgs> create(IEventListener<TEventArgs> method) {
      // A delegate is passed through so it is not wrapped twice, and null stays null rather than
      // becoming a delegate.
      if (method == null || method instanceof IEventListener.Delegate) {
        return (IEventListener.Delegate<TEventArgs>) method;
      }
      // The listener serves as its own target, with no function id.
      return new IEventListener.Delegate<TEventArgs>(method, null, method);
    }
  }
}
