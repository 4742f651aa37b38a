package com.syvoto.A.c;

/**
 * A module of the application. The application enables a module once it has been loaded.
 */
public abstract class B_2 {
  /**
   * Enables this module: registers what it contributes to the application.
   */
  public abstract void enable();
}
