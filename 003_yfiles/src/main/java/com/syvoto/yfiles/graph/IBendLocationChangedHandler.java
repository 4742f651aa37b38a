package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.Internal;

/**
 * Handler for changes of a bend's location.
 */
public interface IBendLocationChangedHandler{
  /**
   * Handling the bend location change.
   * @param sender The sender.
   * @param bend The bend that is moved.
   * @param newLocation The new location of the bend.
   */
  void onBendLocationChanged(Object sender, IBend bend, PointD newLocation);

  /**
   * Represents a multicast delegate handler for the {@link IBendLocationChangedHandler} interface.
   * 
   * @see IBendLocationChangedHandler
   */
  @Deprecated
  @Internal
  public static final class Delegate extends AbstractDelegate<IBendLocationChangedHandler.Delegate, IBendLocationChangedHandler> implements IBendLocationChangedHandler
  {
    public Delegate(Object target, Object functionId, IBendLocationChangedHandler method) {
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
    protected IBendLocationChangedHandler[] createHandlerArray(int length) {
      return new IBendLocationChangedHandler[length];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] list)
    {
      return new IBendLocationChangedHandler.Delegate(list);
    }

    @Override
    public void onBendLocationChanged(Object sender, IBend bend, PointD newLocation) {
      dynamicInvoke(sender, bend, newLocation);
    }

   @Override
    protected Object dynamicInvokeImpl(IBendLocationChangedHandler target, Object... args) {
      // The arguments come in the same order as onBendLocationChanged, so the casts assume a bend
      // and then a point.
      target.onBendLocationChanged(args[0], (IBend)args[1], (PointD)args[2]);
      return null;
    }

    public static IBendLocationChangedHandler.Delegate create(IBendLocationChangedHandler method) {
      // Both an existing delegate and null pass through unchanged, so wrapping never nests and
      // null stays null.
      if (method instanceof IBendLocationChangedHandler.Delegate || null == method) {
        return (IBendLocationChangedHandler.Delegate)method;
      } else {
        // The handler itself serves as the target, with no function id.
        return new IBendLocationChangedHandler.Delegate(method, null, method);
      }
    }
  }
}
