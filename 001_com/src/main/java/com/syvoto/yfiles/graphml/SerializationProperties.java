package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IEdge;

import java.util.Map;

/**
 * The keys of the properties that steer writing and reading GraphML, set on a write or parse
 * context (and inherited by its child contexts). Each key carries the value a context has when the
 * property is not set.
 */
public final class SerializationProperties {
  /**
   * The class name prefixes every key name so the names read clearly in messages; the keys
   * themselves still compare by identity.
   */
  private static final String PREFIX = "com.syvoto.yfiles.graphml.SerializationProperties.";

  /**
   * Not instantiable, because the class only holds keys. NAMESPACE_PREFIX_MAPPINGS is the same
   * instance as NAMESPACE_PREFIX_MAPPING, so setting either sets both. Keys whose default is null,
   * such as REPRESENTED_EDGE or the map keys, have no value until a context sets one.
   */
  private SerializationProperties() {
  }

  /**
   * The kinds of graph items that are neither written nor read. None by default.
   */
  public static final TypedKey<GraphItemTypes> DISABLE_ITEMS =
      new TypedKey<GraphItemTypes>(GraphItemTypes.class, PREFIX + "DisableItems", GraphItemTypes.NONE);

  /**
   * The kinds of graph items whose styles are neither written nor read. None by default.
   */
  public static final TypedKey<GraphItemTypes> DISABLE_STYLES =
      new TypedKey<GraphItemTypes>(GraphItemTypes.class, PREFIX + "DisableStyles", GraphItemTypes.NONE);

  /**
   * The kinds of graph items whose geometry (layout, bends) is neither written nor read. None by
   * default.
   */
  public static final TypedKey<GraphItemTypes> DISABLE_GEOMETRY =
      new TypedKey<GraphItemTypes>(GraphItemTypes.class, PREFIX + "DisableGeometry", GraphItemTypes.NONE);

  /**
   * The kinds of graph items whose tags are neither written nor read. None by default.
   */
  public static final TypedKey<GraphItemTypes> DISABLE_USER_TAGS =
      new TypedKey<GraphItemTypes>(GraphItemTypes.class, PREFIX + "DisableUserTags", GraphItemTypes.NONE);

  /**
   * The scope of the GraphML key (graphml, graph, node, edge, port) that is being written.
   */
  public static final TypedKey<KeyScope> CURRENT_KEY_SCOPE =
      new TypedKey<KeyScope>(KeyScope.class, PREFIX + "CurrentKeyScope", KeyScope.ALL);

  /**
   * The edge an item that is written belongs to, e.g. the edge whose port is written.
   */
  public static final TypedKey<IEdge> REPRESENTED_EDGE =
      new TypedKey<IEdge>(IEdge.class, PREFIX + "RepresentedEdge", null);

  /**
   * A comment written at the top of the document, or null for none.
   */
  public static final TypedKey<String> DOCUMENT_COMMENT =
      new TypedKey<String>(String.class, PREFIX + "DocumentComment", null);

  /**
   * Whether an error while reading a XAML value is ignored instead of ending the reading. False by
   * default.
   */
  public static final TypedKey<Boolean> IGNORE_XAML_DESERIALIZATION_ERRORS =
      new TypedKey<Boolean>(Boolean.class, PREFIX + "IgnoreXamlDeserializationErrors", Boolean.FALSE);

  /**
   * Whether objects that are referenced from outside of the document are kept for reuse. False by
   * default.
   */
  public static final TypedKey<Boolean> CACHE_EXTERNAL_REFERENCES =
      new TypedKey<Boolean>(Boolean.class, PREFIX + "CacheExternalReferences", Boolean.FALSE);

  /**
   * Whether the row and column defaults of tables are written. True by default.
   */
  public static final TypedKey<Boolean> WRITE_STRIPE_DEFAULTS =
      new TypedKey<Boolean>(Boolean.class, PREFIX + "WriteStripeDefaults", Boolean.TRUE);

  /**
   * Whether the preferred sizes of labels are read; without it labels get an empty preferred size.
   * True by default.
   */
  public static final TypedKey<Boolean> PARSE_LABEL_SIZE =
      new TypedKey<Boolean>(Boolean.class, PREFIX + "ParseLabelSize", Boolean.TRUE);

  /**
   * Whether the schema locations are written to the root element. True by default.
   */
  public static final TypedKey<Boolean> WRITE_SCHEMA_LOCATION =
      new TypedKey<Boolean>(Boolean.class, PREFIX + "WriteSchemaLocation", Boolean.TRUE);

  /**
   * The schema locations written to the root element, by namespace.
   */
  public static final TypedKey<Map<String, String>> SCHEMA_LOCATIONS =
      new TypedKey<Map<String, String>>(Map.class, PREFIX + "SchemaLocations", null);

  /**
   * The namespace prefixes declared on the root element, by namespace.
   */
  public static final TypedKey<Map<String, String>> NAMESPACE_PREFIXES =
      new TypedKey<Map<String, String>>(Map.class, PREFIX + "NamespacePrefixes", null);

  /**
   * The prefixes to use for XML namespaces when values are written, by namespace.
   */
  public static final TypedKey<Map<String, String>> NAMESPACE_PREFIX_MAPPING =
      new TypedKey<Map<String, String>>(Map.class, PREFIX + "NamespacePrefixMapping", null);

  /**
   * The same property as {@link #NAMESPACE_PREFIX_MAPPING}, under the name some readers use.
   */
  public static final TypedKey<Map<String, String>> NAMESPACE_PREFIX_MAPPINGS = NAMESPACE_PREFIX_MAPPING;

  /**
   * How deep in nested content the writer currently is.
   */
  public static final TypedKey<Integer> NESTING_LEVEL =
      new TypedKey<Integer>(Integer.class, PREFIX + "NestingLevel", Integer.valueOf(0));

  /**
   * The mode of the serialization the context belongs to.
   */
  public static final TypedKey<Integer> SERIALIZATION_MODE =
      new TypedKey<Integer>(Integer.class, PREFIX + "SerializationMode", Integer.valueOf(0));

  /**
   * The object that owns the shared objects written below it.
   */
  public static final TypedKey<Object> SHARING_OWNER =
      new TypedKey<Object>(Object.class, PREFIX + "SharingOwner", null);

  /**
   * The object being written together with its owner.
   */
  public static final TypedKey<OwnedObject> OWNED_OBJECT =
      new TypedKey<OwnedObject>(OwnedObject.class, PREFIX + "OwnedObject", null);

  /**
   * The default value entry of the GraphML key being written, if its default is being written.
   */
  public static final TypedKey<DefaultValueEntry> DEFAULT_VALUE_ENTRY =
      new TypedKey<DefaultValueEntry>(DefaultValueEntry.class, PREFIX + "DefaultValueEntry", null);

  /**
   * An object that is written together with the object that owns it.
   */
  public static final class OwnedObject {
    /**
     * Both fields are final and set only in the constructor, so an instance stored as a property
     * value keeps the same owner and value for every reader of the context.
     */
    private final Object owner;
    private final Object value;

    /**
     * Neither argument is checked, so either may be null.
     */
    public OwnedObject(Object owner, Object value) {
      this.owner = owner;
      this.value = value;
    }

    public Object getOwner() {
      return owner;
    }

    public Object getValue() {
      return value;
    }
  }

  /**
   * The default value of a GraphML key together with the key under which it is recorded.
   */
  public static final class DefaultValueEntry {
    /**
     * The key is held as a plain Object, so an entry can record a default under whatever object
     * the caller uses for the GraphML key.
     */
    private final Object key;
    private final Object value;

    /**
     * Neither argument is checked; a null value is kept as given.
     */
    public DefaultValueEntry(Object key, Object value) {
      this.key = key;
      this.value = value;
    }

    public Object getKey() {
      return key;
    }

    public Object getValue() {
      return value;
    }
  }
}
