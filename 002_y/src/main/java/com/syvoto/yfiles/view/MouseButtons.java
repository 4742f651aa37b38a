package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.FlagsEnum;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Mouse buttons, as flags that can be combined.
 */
public final class MouseButtons extends FlagsEnum<MouseButtons> implements WB {
  /**
   * No button.
   */
  public static final MouseButtons NONE = new MouseButtons(0, "NONE");

  /**
   * The left button.
   */
  public static final MouseButtons LEFT = new MouseButtons(1, "LEFT");

  /**
   * The right button.
   */
  public static final MouseButtons RIGHT = new MouseButtons(2, "RIGHT");

  /**
   * The middle button.
   */
  public static final MouseButtons MIDDLE = new MouseButtons(4, "MIDDLE");

  /**
   * NONE comes first so that bit pattern 0 returns the shared NONE constant. Combinations are not
   * listed.
   */
  private static final MouseButtons[] items = {NONE, LEFT, RIGHT, MIDDLE};

  private MouseButtons(int value, String name) {
    super(value, name);
  }

  @Override
  protected final MouseButtons[] getItems() {
    return items;
  }

  @Override
  protected final MouseButtons fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Gets the constant with the given bit pattern; a combination yields a new unnamed constant.
   */
  public static MouseButtons fromOrdinal(int ordinal) {
    for (MouseButtons item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // A combination such as LEFT|RIGHT (1|2 = 3) gets a new unnamed instance on every call.
    return new MouseButtons(ordinal, null);
  }

  /**
   * Gets the button whose state changed in the given AWT event, or {@link #NONE}.
   */
  public static MouseButtons changedButton(MouseEvent event) {
    // AWT numbers the buttons left 1, middle 2, right 3, but the flags here are LEFT 1, RIGHT 2,
    // MIDDLE 4. So BUTTON2 maps to MIDDLE, and NOBUTTON or any extra button gives NONE.
    switch (event.getButton()) {
      case MouseEvent.BUTTON1:
        return LEFT;
      case MouseEvent.BUTTON2:
        return MIDDLE;
      case MouseEvent.BUTTON3:
        return RIGHT;
      default:
        return NONE;
    }
  }

  /**
   * Gets the buttons held down during the given AWT event.
   */
  public static MouseButtons pressedButtons(InputEvent event) {
    int ex = event.getModifiersEx();
    int bits = 0;
    if ((ex & InputEvent.BUTTON1_DOWN_MASK) != 0) {
      bits |= LEFT.ordinal();
    }
    // BUTTON3 is the right button and BUTTON2 the middle one, matching changedButton.
    if ((ex & InputEvent.BUTTON3_DOWN_MASK) != 0) {
      bits |= RIGHT.ordinal();
    }
    if ((ex & InputEvent.BUTTON2_DOWN_MASK) != 0) {
      bits |= MIDDLE.ordinal();
    }
    return fromOrdinal(bits);
  }

  /**
   * Gets the buttons that are in both this set and <code>other</code>, a {@link MouseButtons} value.
   */
  @Override
  public final WB Ą(WB other) {
    // Throws ClassCastException if other is not a MouseButtons.
    return and((MouseButtons) other);
  }

  @Override
  public final WB ă() {
    return inverse();
  }
}
