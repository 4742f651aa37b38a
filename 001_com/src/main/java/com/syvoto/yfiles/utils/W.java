package com.syvoto.yfiles.utils;

/**
 * The obfuscated form of {@link IEventListener}: a listener for events whose data is of type
 * <code>TEventArgs</code>.
 * @param <TEventArgs> The type of the event data.
 */
@FunctionalInterface
public interface W<TEventArgs> extends IEventListener<TEventArgs>
{
  /**
   * Called when the event occurs.
   * @param source The object that raised the event.
   * @param args The event data.
   */
  void ā(Object source, TEventArgs args);

  @Override
  default void onEvent(Object source, TEventArgs args) {
    // Routes the IEventListener call to ā, so one lambda for ā serves both interfaces.
    ā(source, args);
  }

  /**
   * The multicast delegate for {@link W}: the form in which listeners are stored by the objects that
   * raise events. Combine and remove them with {@link XA}.
   */
  @Internal
  final class A_2<TEventArgs> extends AbstractDelegate<W.A_2<TEventArgs>, W<TEventArgs>> implements W<TEventArgs>
  {
    /**
     * Creates a delegate for <code>method</code> that stands for the method <code>functionId</code>
     * of <code>target</code>.
     */
    public A_2(Object target, Object functionId, W<TEventArgs> method) {
      super(target, functionId, method);
    }

    private A_2(W.A_2<TEventArgs>[] list) {
      super(list);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected W<TEventArgs>[] createHandlerArray(int length) {
      // Generic arrays cannot be created directly, so a raw W array is made and the cast is
      // unchecked.
      return new W[length];
    }

    @Override
    protected W.A_2<TEventArgs> createDelegateImpl(W.A_2<TEventArgs>[] list) {
      return new W.A_2<TEventArgs>(list);
    }

    @Override
    public void ā(Object source, TEventArgs args) {
      dynamicInvoke(source, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object dynamicInvokeImpl(W<TEventArgs> target, Object... args) {
      // args is the array passed to dynamicInvoke by ā: index 0 holds the source, index 1 the
      // event data.
      target.ā(args[0], (TEventArgs) args[1]);
      return null;
    }

    /**
     * Gets the single listeners of this delegate, in the order they are called.
     */
    public final W<TEventArgs>[] ă() {
      return getInvocationList();
    }

    /**
     * Wraps a listener as a delegate; the listener is its own target. A delegate and null are
     * returned unchanged.
     */
    public static <TEventArgs> W.A_2<TEventArgs> ā(W<TEventArgs> method) {
      if (method == null || method instanceof W.A_2) {
        // An existing delegate comes back as is, so a chain is never nested inside a second
        // delegate.
        return (W.A_2<TEventArgs>) method;
      }
      // The listener is both target and method, with no function id.
      return new W.A_2<TEventArgs>(method, null, method);
    }
  }
}
