package com.syvoto.A.B.F;

import java.net.URL;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label icon as the value of an icon item: the icon and the URL it was loaded from.
 */
public class y_2 extends y.D.$B {
  /**
   * The value of an item without an icon.
   */
  public static final y_2 Ć = new y_2(null, null);

  /**
   * Both arguments may be null; the shared empty value is made that way.
   */
  public y_2(@Nullable Icon icon, @Nullable URL url) {
    super(icon, url);
  }

  /**
   * Returns the icon, or <code>null</code>.
   */
  @Nullable
  public Icon Ć() {
    return getIcon();
  }

  /**
   * Returns the key under which the icon is stored: the file name of its URL, or the text of the
   * icon if it has no URL.
   */
  @NotNull
  public String Ċ() {
    // When a URL is present the key comes from it, so icons loaded from the same file share a key.
    return GA.key(Ă(), getIcon());
  }
}
