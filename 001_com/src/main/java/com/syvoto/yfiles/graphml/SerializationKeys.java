package com.syvoto.yfiles.graphml;

import java.util.function.Predicate;

final class SerializationKeys {

  // attributes
  static final String refIdAttribute = "refid";
  static final String keyAttribute = "Key";
  static final String sharedAttribute = "Shared";

  static final String sharedDataElement = "SharedData";

  /**
   * Uses the same text as the element name, so both must change together.
   */
  static final String sharedDataKey = sharedDataElement;

  static final String graphMLReferenceElement = "GraphMLReference";

  /**
   * Name under which a thread's parse context is stored; readers must use this exact string.
   */
  static final String threadLocalParseContextKey = "yWorks.GraphML.GraphMLConstants.GraphMLThreadLocalParseContextKey";

  /**
   * Denotes the object whose reference is currently being written. If the local value is equal to the object that is
   * going to be written, the shared object itself is written instead of a reference.
   */
  static final TypedKey<Object> writingReference = new TypedKey<>(
                                                                   Object.class,
                                                                   "yWorks.yFiles.GraphML.Writer.WritingReference",
                                                                   null);

  /**
   * Determines the sharing policy for the object that is currently serialized.
   * @see SerializationHelper2
   */
  static final TypedKey<GraphMLSharingPolicy> sharedCurrentObject = new TypedKey<>(
                                                                     GraphMLSharingPolicy.class,
                                                                     "yWorks.yFiles.GraphML.Writer.SerializationProperties.SharedCurrentObject",
                                                                     GraphMLSharingPolicy.AUTO);


  /**
   * Query key that determines whether shared elements are to be written.
   */
  static final TypedKey<Boolean> writeSharedReferences = new TypedKey<>(Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.WriteSharedReferences",
      Boolean.valueOf(true));

  /**
   * Its value is null by default; it is looked up by the writer key string, not by field name.
   */
  static final TypedKey<Object> noObjectRegistration = new TypedKey<>(
                                                                       Object.class,
                                                                       "yWorks.yFiles.GraphML.Writer.NoObjectRegistration",
                                                                       null);

  /**
   * Predicate to check whether the currently parsed entity should be converted unshared.
   */
  static final TypedKey<Predicate<Object>> shouldConvertUnshared = new TypedKey<>(Predicate.class,
                  "yWorks.yFiles.GraphML.Parser.ShouldConvertUnshared",
                  null);

  private SerializationKeys() {
  }
}
