package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.view.KeyEventArgs;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.Mouse2DEventArgs;
import com.syvoto.yfiles.view.Mouse2DEventTypes;
import com.syvoto.yfiles.view.MouseButtons;

import java.awt.event.KeyEvent;

import javax.annotation.Nonnull;

/**
 * Decides whether an event is of a certain kind, e.g. a press of the left mouse button. Input modes
 * use recognizers to tell which events start, continue and end their gestures.
 */
@FunctionalInterface
public interface IEventRecognizer {
  /**
   * Whether the event is of the kind this recognizer stands for.
   */
  boolean isRecognized(Object sender, @Nonnull IEventArgs args);

  /** Recognizes every event. */
  IEventRecognizer ALWAYS = (sender, args) -> true;

  /** A mouse move without a button held. */
  IEventRecognizer MOUSE_MOVED = (sender, args) -> isMouse(args, Mouse2DEventTypes.MOVED);

  /** A mouse move with a button held. */
  IEventRecognizer MOUSE_DRAGGED = (sender, args) -> isMouse(args, Mouse2DEventTypes.DRAGGED);

  /** A mouse move with the left button held. */
  IEventRecognizer MOUSE_LEFT_DRAGGED = (sender, args) -> isMouse(args, Mouse2DEventTypes.DRAGGED)
      && hasButton(((Mouse2DEventArgs) args).getButtons(), MouseButtons.LEFT);

  /** A press of the left mouse button. */
  IEventRecognizer MOUSE_LEFT_PRESSED = (sender, args) -> isMouse(args, Mouse2DEventTypes.PRESSED)
      && hasButton(((Mouse2DEventArgs) args).getChangedButtons(), MouseButtons.LEFT);

  /** A release of the left mouse button. */
  IEventRecognizer MOUSE_LEFT_RELEASED = (sender, args) -> isMouse(args, Mouse2DEventTypes.RELEASED)
      && hasButton(((Mouse2DEventArgs) args).getChangedButtons(), MouseButtons.LEFT);

  /** The loss of the mouse capture while a button was held. */
  IEventRecognizer MOUSE_LOST_CAPTURE_DURING_DRAG = (sender, args) -> isMouse(args, Mouse2DEventTypes.LOST_CAPTURE);

  /** A press of the Escape key. */
  IEventRecognizer ESCAPE_PRESSED = (sender, args) -> isKey(args, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE);

  /** A press of the Shift key. */
  IEventRecognizer SHIFT_DOWN = (sender, args) -> isKey(args, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT);

  /** A release of the Shift key. */
  IEventRecognizer SHIFT_UP = (sender, args) -> isKey(args, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT);

  /** A press of the Control key. */
  IEventRecognizer CTRL_DOWN = (sender, args) -> isKey(args, KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL);

  /** A release of the Control key. */
  IEventRecognizer CTRL_UP = (sender, args) -> isKey(args, KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL);

  /** A press of the platform's menu shortcut key. */
  IEventRecognizer SHORTCUT_DOWN = (sender, args) -> args instanceof KeyEventArgs
      && ((KeyEventArgs) args).getKeyEvent().getID() == KeyEvent.KEY_PRESSED && isShortcutKey(((KeyEventArgs) args).getKeyEvent());

  /** A release of the platform's menu shortcut key. */
  IEventRecognizer SHORTCUT_UP = (sender, args) -> args instanceof KeyEventArgs
      && ((KeyEventArgs) args).getKeyEvent().getID() == KeyEvent.KEY_RELEASED && isShortcutKey(((KeyEventArgs) args).getKeyEvent());

  /** An event during which the Shift key is held. */
  IEventRecognizer SHIFT_PRESSED = (sender, args) -> hasModifier(args, ModifierKeys.SHIFT);

  /** An event during which the Control key is held. */
  IEventRecognizer CONTROL_PRESSED = (sender, args) -> hasModifier(args, ModifierKeys.CONTROL);

  /** An event during which the platform's menu shortcut key is held. */
  IEventRecognizer SHORTCUT_PRESSED = (sender, args) -> hasModifier(args, ModifierKeys.SHORTCUT);

  /**
   * Creates a recognizer that recognizes what any of the given ones recognizes.
   */
  @Nonnull
  static IEventRecognizer createOrRecognizer(@Nonnull IEventRecognizer... recognizers) {
    // Stops at the first recognizer that matches, and later ones are not asked. An empty list
    // recognizes nothing.
    return (sender, args) -> {
      // The varargs array is captured, not copied. Changing an array the caller passed in changes
      // what the recognizer does.
      for (IEventRecognizer recognizer : recognizers) {
        if (recognizer.isRecognized(sender, args)) {
          return true;
        }
      }
      return false;
    };
  }

  /**
   * Creates a recognizer that recognizes what all of the given ones recognize.
   */
  @Nonnull
  static IEventRecognizer createAndRecognizer(@Nonnull IEventRecognizer... recognizers) {
    // Stops at the first refusal. An empty list recognizes every event.
    return (sender, args) -> {
      for (IEventRecognizer recognizer : recognizers) {
        if (!recognizer.isRecognized(sender, args)) {
          return false;
        }
      }
      return true;
    };
  }

  private static boolean isMouse(IEventArgs args, Mouse2DEventTypes type) {
    // Returns false for non-mouse arguments before casting. The mouse recognizers above cast only
    // after this succeeds, because && stops early.
    return args instanceof Mouse2DEventArgs && ((Mouse2DEventArgs) args).getEventType() == type;
  }

  private static boolean hasButton(MouseButtons buttons, MouseButtons button) {
    // True only if all bits of button are held. For example, LEFT and RIGHT held with button LEFT
    // gives LEFT, so the result is true.
    return button.equals(buttons.and(button));
  }

  private static boolean isKey(IEventArgs args, int id, int keyCode) {
    if (!(args instanceof KeyEventArgs)) {
      return false;
    }
    KeyEvent e = ((KeyEventArgs) args).getKeyEvent();
    return e.getID() == id && e.getKeyCode() == keyCode;
  }

  private static boolean isShortcutKey(KeyEvent e) {
    // The shortcut key is the one whose press sets the SHORTCUT modifier: Control or Meta.
    int code = e.getKeyCode();
    // Only Control or Meta can be the shortcut key, so other keys return before the toolkit is
    // asked.
    if (code != KeyEvent.VK_CONTROL && code != KeyEvent.VK_META) {
      return false;
    }
    int mask = code == KeyEvent.VK_CONTROL ? java.awt.event.InputEvent.CTRL_DOWN_MASK : java.awt.event.InputEvent.META_DOWN_MASK;
    try {
      // Control counts only where the menu shortcut mask is CTRL_DOWN_MASK, and Meta only where it
      // is META_DOWN_MASK.
      return java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() == mask;
    } catch (java.awt.HeadlessException ex) {
      // Without a display the toolkit throws. Control is then taken as the shortcut key, and Meta
      // never is.
      return code == KeyEvent.VK_CONTROL;
    }
  }

  private static boolean hasModifier(IEventArgs args, ModifierKeys modifier) {
    ModifierKeys modifiers;
    if (args instanceof Mouse2DEventArgs) {
      modifiers = ((Mouse2DEventArgs) args).getModifiers();
    } else if (args instanceof KeyEventArgs) {
      modifiers = ((KeyEventArgs) args).getModifiers();
    } else {
      // Events that are neither mouse nor key events carry no modifiers, so they never match.
      return false;
    }
    // All bits of modifier must be held, and other held keys do not matter. Shift and Control held
    // with modifier SHIFT gives true.
    return modifier.equals(modifiers.and(modifier));
  }
}
