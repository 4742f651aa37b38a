/*
 * Keeps a wheel mode under T.MOUSE_WHEEL_BEHAVIOR and installs a matching FC listener on an
 * editor's view component. ā() registers WHEEL_ZOOM_AT_MOUSE as the default value. ā(editor)
 * removes every FC already installed, reads the stored value, and adds a new FC unless the value
 * is WHEEL_NONE.
 */
package com.syvoto.A.B;

import com.syvoto.A.a.M;

import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.FC;

/**
 * The mouse wheel setting of the graph editors: whether turning the wheel zooms at the mouse, zooms
 * around the center of the view or does nothing.
 */
public class K_2 {
  /** Setting value: the wheel zooms and keeps the point under the mouse in place. */
  @NonNls public static final String WHEEL_ZOOM_AT_MOUSE = "zoomAtMouse";
  /** Setting value: the wheel zooms around the center of the view. */
  @NonNls public static final String WHEEL_ZOOM_AT_CENTER = "zoomAtCenter";
  /** Setting value: the wheel does not change the view. */
  @NonNls public static final String WHEEL_NONE = "none";

  /**
   * The singleton of this class.
   *
   * @return the singleton of this class.
   */
  @NotNull
  public static K_2 Ă() {
    return M.ĩ().ā(K_2.class);
  }

  /**
   * Registers the default of the mouse wheel setting.
   */
  public void ā() {
    T.getSettings().Ă(T.MOUSE_WHEEL_BEHAVIOR, WHEEL_ZOOM_AT_MOUSE);
  }

  /**
   * Applies the mouse wheel setting to the view of the given editor.
   */
  public void ā(@NotNull final com.syvoto.A.B.J.B_2<?> editor) {
    final JComponent canvas = editor.getView().ċ();
    // A zoom listener installed before is removed first, so applying twice never zooms twice.
    for (MouseWheelListener listener : canvas.getMouseWheelListeners()) {
      if (listener instanceof FC) {
        canvas.removeMouseWheelListener(listener);
      }
    }
    // Falls back to zooming at the mouse when no value is stored.
    final String behavior = T.getSettings().ă(T.MOUSE_WHEEL_BEHAVIOR, WHEEL_ZOOM_AT_MOUSE);
    if (WHEEL_NONE.equals(behavior)) {
      return;
    }
    final FC zoomer = new FC();
    // Only the exact center value turns off keeping the mouse point, so any unknown value, such as
    // "foo", behaves like zoomAtMouse.
    zoomer.setKeepMousePoint(!WHEEL_ZOOM_AT_CENTER.equals(behavior));
    canvas.addMouseWheelListener(zoomer);
  }
}
