package com.syvoto.A.a;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The application wide registry of shared services. A service is created with its no-argument
 * constructor the first time it is asked for, and the same instance is handed out afterwards.
 */
public class M {
  /**
   * One registry for the whole application, created when this class is loaded.
   */
  private static final M DEFAULT = new M();

  private final Map<Class<?>, Object> services = new HashMap<>();

  /**
   * Returns the application wide registry.
   */
  @NotNull
  public static M ĩ() {
    return DEFAULT;
  }

  /**
   * Returns the shared instance of the given service type, creating it on first use.
   *
   * @throws IllegalStateException if the type cannot be instantiated
   */
  @NotNull
  public synchronized <T> T ā(@NotNull Class<T> type) {
    // The map never holds null, because newInstance either returns an object or throws, so null
    // means not yet created.
    Object service = services.get(type);
    if (service == null) {
      // Construction runs while the lock is held. Since synchronized is reentrant, a constructor
      // may fetch other services.
      try {
        final Constructor<T> constructor = type.getDeclaredConstructor();
        // Lets services keep a private constructor, as the registry is meant to be their only
        // creator.
        constructor.setAccessible(true);
        service = constructor.newInstance();
      } catch (ReflectiveOperationException e) {
        // An exception thrown by the constructor arrives as an InvocationTargetException and is
        // wrapped here as well.
        throw new IllegalStateException("cannot create service " + type.getName(), e);
      }
      services.put(type, service);
    }
    return type.cast(service);
  }
}
