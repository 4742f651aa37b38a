package com.syvoto.A.W;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Loads resources of the class path by type: a loader registered for a type turns the URL of a
 * resource into an object of that type. Images are loaded as icons from the start.
 */
public class A_2 {
  /**
   * Turns a resource into an object.
   */
  public interface Loader<T> {
    @NotNull
    T load(@NotNull URL resource) throws Exception;
  }

  /**
   * Guarded by this instance's lock in register and in the lookup of ā(Class, String).
   */
  private final Map<Class<?>, Loader<?>> loaders = new HashMap<Class<?>, Loader<?>>();

  public A_2() {
    register(Icon.class, new Loader<Icon>() {
      @NotNull
      public Icon load(@NotNull URL resource) {
        return new ImageIcon(resource);
      }
    });
  }

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static A_2 ā() {
    return com.syvoto.A.a.M.ĩ().ā(A_2.class);
  }

  /**
   * Registers the loader for resources of the given type, replacing an earlier one.
   */
  public synchronized <T> void register(@NotNull Class<T> type, @NotNull Loader<? extends T> loader) {
    loaders.put(type, loader);
  }

  /**
   * Loads the resource at the given class path as an object of the given type.
   *
   * @throws MissingResourceException if there is no such resource, no loader for the type, or
   * the resource cannot be loaded
   */
  @NotNull
  public <T> T ā(@NotNull Class<T> type, @NonNls @NotNull String path) {
    final Loader<?> loader;
    // Only the lookup holds the lock. Loading runs outside it, so a slow loader does not block
    // other callers.
    synchronized (this) {
      loader = loaders.get(type);
    }
    if (loader == null) {
      throw new MissingResourceException("no loader for " + type.getName(), type.getName(), path);
    }
    // ClassLoader.getResource takes names without a leading slash, so "/icons/a.png" becomes
    // "icons/a.png".
    final String name = path.startsWith("/") ? path.substring(1) : path;
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    // A thread without a context class loader falls back to the loader of this class.
    if (classLoader == null) {
      classLoader = A_2.class.getClassLoader();
    }
    final URL url = classLoader.getResource(name);
    if (url == null) {
      throw new MissingResourceException("no resource " + path, type.getName(), path);
    }
    try {
      // A ClassCastException from cast is a RuntimeException, so the catch below reports it like
      // any failed load.
      return type.cast(loader.load(url));
    } catch (Exception e) {
      final MissingResourceException mre = new MissingResourceException("cannot load " + path, type.getName(), path);
      // initCause keeps the loader's exception, because MissingResourceException has no
      // constructor that takes a cause.
      mre.initCause(e);
      throw mre;
    }
  }
}
