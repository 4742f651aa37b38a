package com.syvoto.yfiles.view;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.swing.KeyStroke;

/**
 * Reads key combinations as the resources write them: modifiers and a key joined by
 * <code>+</code>, for example <code>"Ctrl+Shift+Z"</code> or <code>"Ctrl+Subtract"</code>. A part
 * after a comma is the display text of the combination and does not change the key stroke.
 */
final class KeyStrokeParser {
  /**
   * Parses one key combination.
   * @param value the combination, optionally followed by <code>,</code> and a display text
   * @return the {@link KeyStroke} for the combination
   * @throws UnsupportedOperationException if the combination names an unknown key or modifier
   */
  @Nonnull
  public Object parse(@Nonnull String value) {
    // Only the first comma splits off the display text. For example, "Ctrl+S,Save" keeps "Ctrl+S".
    int comma = value.indexOf(',');
    // A combination that starts with the comma key itself, e.g. ",", keeps it.
    String combination = (comma > 0 ? value.substring(0, comma) : value).trim();
    if (combination.isEmpty()) {
      throw new UnsupportedOperationException("Empty key combination");
    }
    String key;
    String modifierPart;
    int length = combination.length();
    // "Ctrl++" has length 6 and '+' at index 4, so the key is Plus and the modifiers are "Ctrl".
    // For "+", Math.max keeps the modifier part empty instead of using index -1.
    if (combination.endsWith("+") && (length == 1 || combination.charAt(length - 2) == '+')) {
      // "Ctrl++" or "+": the key is the plus sign itself
      key = "Plus";
      modifierPart = combination.substring(0, Math.max(0, length - 2));
    } else {
      // "Ctrl+Shift+Z" gives separator 10, key "Z" and modifiers "Ctrl+Shift". Without a '+', the
      // separator is -1 and the whole text is the key.
      int separator = combination.lastIndexOf('+');
      key = combination.substring(separator + 1).trim();
      modifierPart = separator > 0 ? combination.substring(0, separator) : "";
    }
    int modifiers = 0;
    // Empty parts between repeated '+' signs are skipped, not reported as unknown modifiers.
    for (String part : modifierPart.split("\\+")) {
      if (!part.trim().isEmpty()) {
        modifiers |= modifier(part.trim());
      }
    }
    return KeyStroke.getKeyStroke(keyCode(key), modifiers);
  }

  private static int modifier(String name) {
    // With a fixed locale, case folding does not depend on the default locale. In a Turkish
    // locale, for example, "I" would not lower to "i".
    switch (name.toLowerCase(Locale.ENGLISH)) {
      case "ctrl":
      case "control":
        return InputEvent.CTRL_DOWN_MASK;
      case "shift":
        return InputEvent.SHIFT_DOWN_MASK;
      case "alt":
        return InputEvent.ALT_DOWN_MASK;
      case "meta":
      case "cmd":
      case "command":
      case "windows":
        return InputEvent.META_DOWN_MASK;
      default:
        throw new UnsupportedOperationException("Unknown modifier: " + name);
    }
  }

  private static int keyCode(String name) {
    // A single character maps through its character first. If it has no key code, it goes on to
    // the names below.
    if (name.length() == 1) {
      int code = KeyEvent.getExtendedKeyCodeForChar(name.charAt(0));
      if (code != KeyEvent.VK_UNDEFINED) {
        return code;
      }
    }
    switch (name.toLowerCase(Locale.ENGLISH)) {
      case "del":
        return KeyEvent.VK_DELETE;
      case "ins":
        return KeyEvent.VK_INSERT;
      case "esc":
        return KeyEvent.VK_ESCAPE;
      case "return":
        return KeyEvent.VK_ENTER;
      case "back":
      case "backspace":
        return KeyEvent.VK_BACK_SPACE;
      case "prior":
      case "pageup":
        return KeyEvent.VK_PAGE_UP;
      case "next":
      case "pagedown":
        return KeyEvent.VK_PAGE_DOWN;
      case "oemplus":
        return KeyEvent.VK_PLUS;
      case "oemminus":
        return KeyEvent.VK_MINUS;
      default:
        break;
    }
    // Other names are those of the key codes, e.g. "Subtract", "Add", "Minus", "F2", "Home" or
    // "NumPad0"; camel case names such as "CapsLock" are written with underscores there.
    Integer code = keyCodeConstant("VK_" + name.toUpperCase(Locale.ENGLISH));
    if (code == null) {
      // The second try splits camel case: "CapsLock" becomes "Caps_Lock", which gives
      // VK_CAPS_LOCK.
      code = keyCodeConstant("VK_" + name.replaceAll("([a-z])([A-Z0-9])", "$1_$2").toUpperCase(Locale.ENGLISH));
    }
    if (code == null) {
      throw new UnsupportedOperationException("Unknown key: " + name);
    }
    return code;
  }

  private static Integer keyCodeConstant(String constant) {
    try {
      Field field = KeyEvent.class.getField(constant);
      // getField finds only public fields, and only int constants count as key codes.
      if (field.getType() == int.class) {
        return field.getInt(null);
      }
    } catch (NoSuchFieldException | IllegalAccessException e) {
      // not a key code name
    }
    return null;
  }
}
