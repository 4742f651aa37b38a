package com.syvoto.A.N;

import org.jetbrains.annotations.NotNull;

/**
 * Listens for changes of the configurations of a view.
 */
public interface C_2<C> {
  /**
   * The parameter is the nested change type B_2 below, not the package's configuration interface
   * of the same name.
   */
  void ā(@NotNull B_2<C> event);

  /**
   * The kinds of change.
   */
  enum A_2 {
    CONFIGURATION_ADDED, CONFIGURATION_REMOVED, CONFIGURATION_CHANGED, CURRENT_CONFIGURATION
  }

  /**
   * A change of a configuration.
   */
  interface B_2<C> {
    /**
     * Returns the kind of change.
     */
    @NotNull
    A_2 ā();

    /**
     * Returns the configuration that changed.
     */
    @NotNull
    C Ă();
  }
}
