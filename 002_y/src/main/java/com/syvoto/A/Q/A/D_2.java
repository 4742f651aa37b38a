package com.syvoto.A.Q.A;

import java.awt.Component;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A component of the application window, for example the view of an editor or a tool window,
 * known by its id.
 */
public interface D_2 {
  /**
   * Returns the id of this component.
   */
  @NonNls
  @NotNull
  String Ă();

  /**
   * Returns the component shown.
   */
  @NotNull
  Component ā();
}
