package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.D_2;
import com.syvoto.yfiles.view.A_2;
import com.syvoto.yfiles.view.AA;
import com.syvoto.yfiles.view.KeyEventArgs;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.Mouse2DEventArgs;
import com.syvoto.yfiles.view.Mouse2DEventTypes;
import com.syvoto.yfiles.view.WB;

import java.awt.event.KeyEvent;

/**
 * Decides whether an event is of a certain kind, e.g. a press of the left mouse button. Input modes
 * use these conditions to tell which events start, continue and end their gestures.
 */
public interface mC {
  /**
   * Whether the event <code>args</code>, raised by <code>context</code>, is of the kind this
   * condition stands for.
   */
  boolean ā(Object context, D_2 args);

  /** Recognizes every event. */
  mC ī = (context, args) -> true;

  /** A mouse move without a button held. */
  mC ă = (context, args) -> Events.isMouse(args, AA.MOVED);

  /** A mouse move with a button held. */
  mC ą = (context, args) -> Events.isMouse(args, AA.DRAGGED);

  /** A mouse move with the left button held. */
  mC Ĝ = (context, args) -> Events.isMouse(args, AA.DRAGGED) && Events.hasButton(((A_2) args).ť(), WB.š);

  /** A press of the left mouse button. */
  mC ā = (context, args) -> Events.isMouse(args, AA.PRESSED) && Events.hasButton(((A_2) args).ş(), WB.š);

  /** A release of the left mouse button. */
  mC Ī = (context, args) -> Events.isMouse(args, AA.RELEASED) && Events.hasButton(((A_2) args).ş(), WB.š);

  /** A press of the right mouse button. */
  mC Ę = (context, args) -> Events.isMouse(args, AA.PRESSED) && Events.hasButton(((A_2) args).ş(), WB.ţ);

  /** A click of the left mouse button. */
  mC Ħ = (context, args) -> Events.isMouse(args, AA.CLICKED) && Events.hasButton(((A_2) args).ş(), WB.š);

  /** A press of the Escape key. */
  mC Ē = (context, args) -> args instanceof KeyEventArgs
      && ((KeyEventArgs) args).getKeyEvent().getID() == KeyEvent.KEY_PRESSED
      && ((KeyEventArgs) args).getKeyEvent().getKeyCode() == KeyEvent.VK_ESCAPE;

  /** A press of the Shift key, e.g. to start a straight segment while dragging. */
  mC Ğ = (context, args) -> args instanceof KeyEventArgs
      && ((KeyEventArgs) args).getKeyEvent().getID() == KeyEvent.KEY_PRESSED
      && ((KeyEventArgs) args).getKeyEvent().getKeyCode() == KeyEvent.VK_SHIFT;

  /** The loss of the mouse capture, e.g. during a drag. */
  mC ĩ = (context, args) -> Events.isMouse(args, Mouse2DEventTypes.LOST_CAPTURE);

  /** The mouse leaving the canvas. */
  mC Ĥ = (context, args) -> Events.isMouse(args, Mouse2DEventTypes.EXITED);

  /** The second click of a double click. */
  mC č = (context, args) -> Events.isMouse(args, AA.CLICKED) && args instanceof Mouse2DEventArgs
      && ((Mouse2DEventArgs) args).getClickCount() == 2;

  /** A mouse event while the Shift key is held. */
  mC ę = (context, args) -> Events.hasModifier(args, ModifierKeys.SHIFT);

  /** A mouse event while the Alt key is held. */
  mC đ = (context, args) -> Events.hasModifier(args, ModifierKeys.ALT);

  /**
   * Creates a condition that recognizes what any of <code>conditions</code> recognizes.
   */
  static mC ā(mC[] conditions) {
    // The array is captured, not copied. Changing its entries later changes what the condition
    // recognizes, and a null array fails on the first event.
    return (context, args) -> {
      for (mC condition : conditions) {
        // The loop stops at the first condition that agrees, so the conditions after it are not
        // asked.
        if (condition.ā(context, args)) {
          return true;
        }
      }
      // An empty array also ends up here, so a combination of no conditions recognizes no event.
      return false;
    };
  }

  /**
   * Tests of the mouse events the conditions above use.
   */
  final class Events {
    private Events() {
    }

    static boolean isMouse(D_2 args, AA type) {
      // The class and the event type must both match. A non-A_2 argument is rejected before any
      // cast, and the conditions above rely on this by testing it first with &&.
      return args instanceof A_2 && ((A_2) args).Ũ() == type;
    }

    /**
     * Neither argument may be null. Ą is called on buttons, and equals is called on button.
     */
    static boolean hasButton(WB buttons, WB button) {
      return button.equals(buttons.Ą(button));
    }

    /**
     * Events that are not an A_2 fail here, so the Shift and Alt conditions never hold for them.
     */
    static boolean hasModifier(D_2 args, ModifierKeys modifier) {
      return args instanceof A_2 && modifier.equals(((A_2) args).Š().Ą(modifier));
    }
  }
}
