package com.syvoto.A.G.G;

import com.syvoto.A.X.X;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a node of the configuration tree from the parameters of its declaration, for example a
 * palette section or a property page.
 */
public interface A_2 {
  /**
   * Creates the node of the given name.
   *
   * @param parameters the parameters of the declaration, by name
   */
  @NotNull
  X ā(@NonNls @NotNull String name, @NotNull Map<String, Object> parameters);
}
