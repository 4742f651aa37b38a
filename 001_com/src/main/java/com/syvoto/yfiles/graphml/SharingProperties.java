package com.syvoto.yfiles.graphml;

/**
 * The keys of the write context properties that steer the sharing of objects: objects that are
 * referenced more than once are written once into the SharedData block and referenced from
 * their other uses.
 */
public final class SharingProperties {
  /**
   * The class name prefixes the key names so they stay apart from other keys in messages; lookups
   * compare keys by identity.
   */
  private static final String PREFIX = "com.syvoto.yfiles.graphml.SharingProperties.";

  private SharingProperties() {
  }

  /**
   * Whether shared objects are written once and referenced. True by default.
   */
  public static final TypedKey<Boolean> SHARING_ENABLED =
      new TypedKey<Boolean>(Boolean.class, PREFIX + "SharingEnabled", Boolean.TRUE);

  /**
   * The shared object whose entry in the SharedData block is being written, or null.
   */
  public static final TypedKey<Object> SHARED_SUBJECT =
      new TypedKey<Object>(Object.class, PREFIX + "SharedSubject", null);
}
