package com.syvoto.A.X;

import com.syvoto.A.a.C_2;
import com.syvoto.A.a.O;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A node of the configuration tree that hands out the objects of a context, plus those
 * registered on the node itself.
 */
public class U extends X {
  private final O content;
  private final Map<Class<?>, Object> registered = new HashMap<Class<?>, Object>();

  /**
   * Creates a node that holds no objects.
   */
  public U(@NonNls @NotNull String name) {
    this(name, C_2.ā());
  }

  public U(@NonNls @NotNull String name, @NotNull O content) {
    super(name);
    this.content = content;
  }

  /**
   * Creates a node that holds the given object for the given type.
   */
  public <T> U(@NonNls @NotNull String name, @NotNull Class<T> type, T instance) {
    // The instance may be null, and then the type is left to the context.
    this(name);
    ą(type, instance);
  }

  /**
   * Registers the given object for the given type; it comes before the objects of the context.
   */
  public <T> void ą(@NotNull Class<T> type, T instance) {
    // The key is the exact class. A later call for the same class replaces the earlier object.
    registered.put(type, instance);
  }

  @Override
  public <T> T ā(@NotNull Class<T> type) {
    final Object instance = registered.get(type);
    // A type registered with null counts as not registered and falls through to the context.
    if (instance != null) {
      return type.cast(instance);
    }
    return content.ā(type);
  }
}
