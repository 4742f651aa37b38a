package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.FlagsEnum;

import java.awt.Toolkit;
import java.awt.event.InputEvent;

/**
 * The modifier keys that are held down during an input event, as flags that can be combined.
 * <p>
 * {@link #SHORTCUT} is set in addition to the key it stands for when the platform's menu shortcut
 * key is held (Control on most systems, Command on macOS).
 * </p>
 */
public final class ModifierKeys extends FlagsEnum<ModifierKeys> implements Y {
  /**
   * No modifier.
   */
  public static final ModifierKeys NONE = new ModifierKeys(0, "NONE");

  /**
   * The Shift key.
   */
  public static final ModifierKeys SHIFT = new ModifierKeys(1, "SHIFT");

  /**
   * The Control key.
   */
  public static final ModifierKeys CONTROL = new ModifierKeys(2, "CONTROL");

  /**
   * The Alt key.
   */
  public static final ModifierKeys ALT = new ModifierKeys(4, "ALT");

  /**
   * The Meta (Command, Windows) key.
   */
  public static final ModifierKeys META = new ModifierKeys(8, "META");

  /**
   * The platform's menu shortcut key.
   */
  public static final ModifierKeys SHORTCUT = new ModifierKeys(16, "SHORTCUT");

  /**
   * NONE comes first so that bit pattern 0 returns the shared NONE constant. Only single flags are
   * listed, so a combination is never found here.
   */
  private static final ModifierKeys[] items = {NONE, SHIFT, CONTROL, ALT, META, SHORTCUT};

  private ModifierKeys(int value, String name) {
    super(value, name);
  }

  @Override
  protected final ModifierKeys[] getItems() {
    return items;
  }

  @Override
  protected final ModifierKeys fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Gets the constant with the given bit pattern; a combination yields a new unnamed constant.
   */
  public static ModifierKeys fromOrdinal(int ordinal) {
    for (ModifierKeys item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // A combination such as SHIFT|CONTROL (1|2 = 3) gets a fresh unnamed instance on every call,
    // so two results for the same keys are not the same object.
    return new ModifierKeys(ordinal, null);
  }

  /**
   * Gets the modifiers held down during the given AWT event.
   */
  public static ModifierKeys fromInputEvent(InputEvent event) {
    int ex = event.getModifiersEx();
    int bits = 0;
    if ((ex & InputEvent.SHIFT_DOWN_MASK) != 0) {
      bits |= SHIFT.ordinal();
    }
    if ((ex & InputEvent.CTRL_DOWN_MASK) != 0) {
      bits |= CONTROL.ordinal();
    }
    if ((ex & InputEvent.ALT_DOWN_MASK) != 0) {
      bits |= ALT.ordinal();
    }
    if ((ex & InputEvent.META_DOWN_MASK) != 0) {
      bits |= META.ordinal();
    }
    // SHORTCUT is added on top of the key it stands for. Where the shortcut key is Control,
    // holding Control gives CONTROL|SHORTCUT = 2|16 = 18.
    if ((ex & shortcutMask()) != 0) {
      bits |= SHORTCUT.ordinal();
    }
    return fromOrdinal(bits);
  }

  private static int shortcutMask() {
    try {
      return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    } catch (java.awt.HeadlessException e) {
      // Without a display there is no platform shortcut key; Control is the usual one.
      return InputEvent.CTRL_DOWN_MASK;
    }
  }

  /**
   * Gets the modifiers that are in both this set and <code>other</code>, a {@link ModifierKeys} value.
   */
  @Override
  public final Y Ą(Y other) {
    // Throws ClassCastException if other is not a ModifierKeys.
    return and((ModifierKeys) other);
  }
}
