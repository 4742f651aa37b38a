/*
 * Keeps one document type instance per name, creating each on first request. It also finds a
 * type's resources through a bundle named like the type.
 */
package com.syvoto.A.T;

import com.syvoto.A.I_2;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The registry of the document types.
 */
public class M {
  private final Map<String, C_2> types = new HashMap<String, C_2>();

  /**
   * Returns the shared registry.
   */
  @NotNull
  public static M ā() {
    return com.syvoto.A.a.M.ĩ().ā(M.class);
  }

  /**
   * Returns the document type of the given name, creating it on first use.
   */
  @NotNull
  public synchronized C_2 Ă(@NonNls @NotNull String name) {
    // Synchronized so that two threads asking for the same new name still get one shared instance.
    C_2 type = types.get(name);
    if (type == null) {
      type = new C_2(name);
      types.put(name, type);
    }
    return type;
  }

  /**
   * Returns the resources of the given document type: the bundle named like the type.
   */
  @NotNull
  public I_2 Ă(@NotNull C_2 type) {
    // This does not touch the map; it only uses the type's name as the bundle name.
    return com.syvoto.A.M.D_2.ā().Ă(type.getName());
  }
}
