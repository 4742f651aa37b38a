/*
 * Reads the bridgeStyle value from the context's handler, copies the first two elements of its Ğ()
 * array into a new array, and passes the value derived from both to context.ā together with
 * result.
 */
package com.syvoto.A.B.F;

import org.jetbrains.annotations.NotNull;

import y.D.LA;
import y.D.aA;

/**
 * Handles the bridge style stored in the display preferences.
 */
public class BridgeStyleHandler extends H {

  public void ā(@NotNull LA context, @NotNull y.D.AA result) {
    String key = ā("system", "preferences", "display", "bridgeStyle");
    aA value = (aA) context.getHandler().ĝ(key);

    Object[] style = new Object[2];
    style[0] = value.Ğ()[0];
    style[1] = value.Ğ()[1];

    context.ā(context.ā(value, style).ā(), result);
  }
}
