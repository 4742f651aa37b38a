package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.Internal;

/**
 * Handler for changes of a node's layout.
 */
public interface INodeLayoutChangedHandler {
  /**
   * Handles the layout change.
   * @param sender The sender.
   * @param node The node whose layout changed.
   * @param oldLayout The layout the node had before.
   */
  void onNodeLayoutChanged(Object sender, INode node, RectD oldLayout);

  /**
   * Represents a multicast delegate handler for the {@link INodeLayoutChangedHandler} interface.
   *
   * @see INodeLayoutChangedHandler
   */
  @Deprecated
  @Internal
  public static final class Delegate extends AbstractDelegate<INodeLayoutChangedHandler.Delegate, INodeLayoutChangedHandler> implements INodeLayoutChangedHandler
  {
    public Delegate(Object target, Object functionId, INodeLayoutChangedHandler method) {
      super(target, functionId, method);
    }

    /**
     * Used only by createDelegateImpl, which builds a combined multicast delegate from a list.
     */
    private Delegate(Delegate[] list)
    {
      super(list);
    }

    @Override
    protected INodeLayoutChangedHandler[] createHandlerArray(int length) {
      // Java cannot create an array of a generic type, so the base class gets its typed handler
      // array from here.
      return new INodeLayoutChangedHandler[length];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] list)
    {
      return new INodeLayoutChangedHandler.Delegate(list);
    }

    @Override
    public void onNodeLayoutChanged(Object sender, INode node, RectD oldLayout) {
      // The arguments go to the base class as an Object array; their order here must match the
      // unpacking in dynamicInvokeImpl.
      dynamicInvoke(sender, node, oldLayout);
    }

    @Override
    protected Object dynamicInvokeImpl(INodeLayoutChangedHandler target, Object... args) {
      // The arguments come in the same order as onNodeLayoutChanged.
      target.onNodeLayoutChanged(args[0], (INode) args[1], (RectD) args[2]);
      // The handler returns nothing; null fills the Object result the base class expects.
      return null;
    }

    public static INodeLayoutChangedHandler.Delegate create(INodeLayoutChangedHandler method) {
      // An existing delegate and null pass through unchanged, so wrapping never nests.
      if (method instanceof INodeLayoutChangedHandler.Delegate || null == method) {
        // Casting null is allowed, so create(null) returns null, not an empty delegate.
        return (INodeLayoutChangedHandler.Delegate) method;
      } else {
        // The handler is passed as both target and method, with no function id.
        return new INodeLayoutChangedHandler.Delegate(method, null, method);
      }
    }
  }
}
