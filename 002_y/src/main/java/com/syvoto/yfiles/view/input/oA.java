package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;

/**
 * An action that runs when the state machine ({@link YA}) takes a transition ({@link EC}).
 */
@FunctionalInterface
public interface oA {
  /**
   * Called after the machine took <code>transition</code>.
   * @param transition The transition that was taken.
   */
  void ā(EC transition);

  /**
   * The multicast delegate for {@link oA}: it stands for the method <code>functionId</code> of
   * <code>target</code>, so two wrappers of the same pair are equal.
   */
  final class A_2 extends AbstractDelegate<oA.A_2, oA> implements oA {
    /**
     * Creates a delegate for <code>method</code> that stands for the method <code>functionId</code>
     * of <code>target</code>.
     */
    public A_2(Object target, Object functionId, oA method) {
      super(target, functionId, method);
    }

    private A_2(oA.A_2[] list) {
      super(list);
    }

    @Override
    protected oA[] createHandlerArray(int length) {
      return new oA[length];
    }

    @Override
    protected oA.A_2 createDelegateImpl(oA.A_2[] list) {
      // Combining delegates builds a new wrapper over the list. It keeps this subclass, so the
      // combined delegate is still an oA.
      return new oA.A_2(list);
    }

    @Override
    public void ā(EC transition) {
      dynamicInvoke(transition);
    }

    @Override
    protected Object dynamicInvokeImpl(oA target, Object... args) {
      // ā passes the transition as the single argument, so args[0] is an EC. The action is void,
      // so null is given back.
      target.ā((EC) args[0]);
      return null;
    }
  }
}
