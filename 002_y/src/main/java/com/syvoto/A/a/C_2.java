package com.syvoto.A.a;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates contexts of type {@link O}.
 */
public final class C_2 {
  /**
   * The context without any objects.
   */
  public static final O ā = new MapContext(Collections.<Class<?>, Object>emptyMap(), new Object[0]);

  private C_2() {
  }

  /**
   * Returns the context without any objects.
   */
  @NotNull
  public static O ā() {
    return ā;
  }

  /**
   * Returns a context that hands out the given object for exactly the given type.
   */
  @NotNull
  public static O ā(@NotNull Class<?> type, @Nullable Object instance) {
    // A HashMap accepts a null instance, but lookup treats null as missing, so ā(type, null) hands
    // out nothing.
    final Map<Class<?>, Object> map = new HashMap<>();
    // Only the exact type is a key. Asking for a supertype such as Object returns null.
    map.put(type, instance);
    return new MapContext(map, new Object[0]);
  }

  /**
   * Returns a context whose keys are the types and whose values are the objects handed out for
   * them. Keys that are not classes are ignored.
   */
  @NotNull
  public static O ā(@NotNull Map<?, ?> properties) {
    final Map<Class<?>, Object> map = new HashMap<>();
    for (Map.Entry<?, ?> entry : properties.entrySet()) {
      // Non-class keys are dropped without notice. Null values are kept but behave as missing.
      if (entry.getKey() instanceof Class) {
        map.put((Class<?>) entry.getKey(), entry.getValue());
      }
    }
    return new MapContext(map, new Object[0]);
  }

  /**
   * Returns a context that hands out each of the given objects for every type it is an instance
   * of. For a type that several objects match, the first of them wins; <code>null</code> elements
   * are skipped.
   */
  @NotNull
  public static O ā(@NotNull Object... instances) {
    // Cloned so that later changes to the caller's array do not change the context.
    return new MapContext(Collections.<Class<?>, Object>emptyMap(), instances.clone());
  }

  private static final class MapContext implements O {
    private final Map<Class<?>, Object> byType;
    private final Object[] instances;

    MapContext(Map<Class<?>, Object> byType, Object[] instances) {
      this.byType = byType;
      this.instances = instances;
    }

    @Override
    public <T> T ā(@NotNull Class<T> type) {
      // an explicit entry for the type comes before the instances matched by their class
      final Object registered = byType.get(type);
      // A null entry falls through to the instance scan, just like a missing one.
      if (registered != null) {
        return type.cast(registered);
      }
      // Order matters: the first matching instance wins. isInstance is false for null, which is
      // why null elements are skipped.
      for (Object instance : instances) {
        if (type.isInstance(instance)) {
          return type.cast(instance);
        }
      }
      return null;
    }
  }
}
