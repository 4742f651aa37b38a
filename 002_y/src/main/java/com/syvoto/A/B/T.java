/*
 * On enable, this module records itself as the static instance and runs the setup calls of several
 * singletons. When an option handler exists, it points the handler at an optionHandlers.props file
 * and wires it in as the store writer. getInstance returns the recorded instance. getSettings
 * returns the settings store keyed by this class, which S_2 reads too.
 */
package com.syvoto.A.B;

import com.syvoto.A.B.F.I;
import com.syvoto.A.Y.E;
import com.syvoto.A.Y.F;
import com.syvoto.A.g_2;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import y.D.bA;
import y.D.sA;
import y.E.k;
import y.J.y_2;

public class T extends com.syvoto.A.c.B_2 {

  public static final String ANIMATED_ZOOMING = "animatedZooming";
  public static final String MOUSE_WHEEL_BEHAVIOR = "mouseWheelBehavior";
  public static final String MORPH_DURATION = "morphDuration";
  public static final String MORPH_LAYOUTS = "morphLayouts";
  public static final String MORPH_LAYOUT_TYPE = "morphLayoutType";
  public static final String NAVIGATION_MODE_BEHAVIOR = "navigationModeBehavior";
  public static final String SHOW_MODULES_DIALOGS = "showModulesDialogs";
  public static final String RESIZE_FROM_CENTER = "resizeFromCenter";
  public static final String LAYOUT_ABORT_DELAY = "layoutAbortDelay";

  /**
   * The singleton of this module.
   */
  protected static com.syvoto.A.c.B_2 instance;

  @Override
  public void enable() {
    // A second enable throws while instance is still set.
    if (instance != null) {
      throw new IllegalStateException("Module has not been disabled!");
    }
    instance = this;
    y_2.setLabelRenderingOrderInverted(false);
    Q_2.ā();
    K_2.Ă().ā();
    I.ą().Ă();
    X.ă().Ą();
    com.syvoto.A.B.L.ViewModeManager.getInstance().registerListener();

    k optionHandler = k.Ĉ();
    if (optionHandler != null) {
      File propsFile;

      // load props file
      try {
        File optionHandlersPropsDir = g_2.ā().ĉ();
        propsFile = new File(optionHandlersPropsDir, "optionHandlers.props");
      } catch (SecurityException e) {
        // If querying the settings directory is not permitted, the file falls back to a path
        // relative to the working directory.
        propsFile = new File("optionHandlers.props");
      }
      optionHandler.ā(propsFile);

      optionHandler.setProfile("profile");

      optionHandler.ă("." + g_2.ā().getName() + "/optionHandlers.props");

      optionHandler.ā("." + g_2.ā().getName() + "/optionHandlers.props");

      sA.setStoreWriter(new bA(optionHandler));
    }
  }

  @NotNull
  public static T getInstance() {
    if (instance == null) {
      // This is thrown until enable has stored an instance.
      throw new IllegalStateException("no instance registered");
    }
    return (T) instance;
  }

  @NotNull
  public static E getSettings() {
    return F.Ă().ā(T.class);
  }

  @NotNull
  public static com.syvoto.A.I_2 getYFilesModule() {
    // The module is looked up by its fully qualified class name, given as a string.
    return com.syvoto.A.M.D_2.ā().Ă("com.syvoto.yfx.yfiles.YFiles");
  }
}
