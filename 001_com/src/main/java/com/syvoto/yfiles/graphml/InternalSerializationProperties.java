package com.syvoto.yfiles.graphml;

import java.util.function.Predicate;

/**
 * Keys of write context properties that only the GraphML writer itself sets.
 */
final class InternalSerializationProperties {
  /**
   * Every key name starts with this prefix, so these keys cannot collide with public keys. When
   * unset, the sharing policy reads as AUTO, and the predicate and the replaced object read as
   * null.
   */
  private static final String PREFIX = "com.syvoto.yfiles.graphml.InternalSerializationProperties.";

  private InternalSerializationProperties() {
  }

  /**
   * Whether the object being written may be shared: {@link GraphMLSharingPolicy#AUTO} decides by
   * its type.
   */
  static final TypedKey<GraphMLSharingPolicy> SHARING_POLICY =
      new TypedKey<GraphMLSharingPolicy>(GraphMLSharingPolicy.class, PREFIX + "SharingPolicy", GraphMLSharingPolicy.AUTO);

  /**
   * Objects this predicate accepts are never shared, unless the sharing policy is
   * {@link GraphMLSharingPolicy#ALWAYS}.
   */
  static final TypedKey<Predicate<Object>> UNSHARED_PREDICATE =
      new TypedKey<Predicate<Object>>(Predicate.class, PREFIX + "UnsharedPredicate", null);

  /**
   * The original object that the object being written replaces.
   */
  static final TypedKey<Object> REPLACED_OBJECT =
      new TypedKey<Object>(Object.class, PREFIX + "ReplacedObject", null);
}
