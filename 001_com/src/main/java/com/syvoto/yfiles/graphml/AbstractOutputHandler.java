package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class of output handlers that write one GraphML key for the items of a type: the key
 * definition (name, scope, type, URI and optionally the default value) and the data value of each
 * item that is not at its default.
 * @param <TKey> The type of the items the data is written for.
 * @param <TData> The type of the data values.
 */
public abstract class AbstractOutputHandler<TKey, TData> implements IOutputHandler
{
  /**
   * Namespace of the default element written into the key definition.
   */
  private static final String GRAPHML_NAMESPACE = "http://graphml.graphdrawing.org/xmlns";

  private final Class<TKey> keyClass;
  private final KeyScope scope;
  private final String name;
  private final KeyType type;

  /**
   * Used until setPrecedence replaces it.
   */
  private WritePrecedence precedence = WritePrecedence.DEFAULT;
  private String keyDefinitionUri;
  private TData defaultValue;
  /**
   * Kept apart from defaultValue because null can be a default. After setDefaultValue(null), items
   * whose value is null are treated as default.
   */
  private boolean defaultValueSet;
  /**
   * False unless enabled, so the key definition gets no default element even when a default value
   * is set.
   */
  private boolean keyDefaultWritingEnabled;

  /**
   * Creates a handler for a key.
   * @param keyClass The type of the items the data is written for.
   * @param scope The scope of the key (the <code>for</code> attribute).
   * @param name The name of the key (the <code>attr.name</code> attribute).
   * @param type The type of the values (the <code>attr.type</code> attribute).
   */
  protected AbstractOutputHandler(@Nonnull Class<TKey> keyClass, @Nonnull KeyScope scope, @Nonnull String name, @Nonnull KeyType type)
  {
    this.keyClass = keyClass;
    this.scope = scope;
    this.name = name;
    this.type = type;
  }

  /**
   * Gets the value to write for the given item.
   */
  protected abstract TData getValue(@Nonnull IWriteContext context, TKey item);

  /**
   * Writes the given value as the content of the current <code>data</code> or <code>default</code>
   * element.
   */
  protected abstract void writeValueCore(@Nonnull IWriteContext context, TData value) throws IOException;

  @Nonnull
  @Override
  public WritePrecedence getPrecedence()
  {
    return precedence;
  }

  /**
   * Sets when the data is written relative to the other data of an item.
   */
  public void setPrecedence(@Nonnull WritePrecedence precedence)
  {
    this.precedence = precedence;
  }

  /**
   * Gets the type of the values.
   */
  @Nonnull
  public KeyType getType()
  {
    return type;
  }

  /**
   * Sets the URI that identifies the meaning of the key (the <code>attr.uri</code> attribute).
   */
  public void setKeyDefinitionUri(@Nullable String keyDefinitionUri)
  {
    this.keyDefinitionUri = keyDefinitionUri;
  }

  /**
   * Sets the default value: items whose value equals it are not written.
   */
  public void setDefaultValue(@Nullable TData defaultValue)
  {
    this.defaultValue = defaultValue;
    this.defaultValueSet = true;
  }

  /**
   * Sets whether the default value is written into the key definition.
   */
  public void setKeyDefaultWritingEnabled(boolean keyDefaultWritingEnabled)
  {
    this.keyDefaultWritingEnabled = keyDefaultWritingEnabled;
  }

  @Nonnull
  @Override
  public IEnumerable<GraphMLXmlAttribute> getKeyDefinitionAttributes()
  {
    List<GraphMLXmlAttribute> attributes = new ArrayList<GraphMLXmlAttribute>();
    // Lowercased with Locale.ROOT so the result does not depend on the platform locale, e.g. NODE
    // gives "node".
    attributes.add(new GraphMLXmlAttribute(XmlName.get("for", null), scope.name().toLowerCase(Locale.ROOT)));
    attributes.add(new GraphMLXmlAttribute(XmlName.get("attr.name", null), name));
    // A type without a GraphML name writes no attr.type attribute.
    if (type.getGraphMLName() != null) {
      attributes.add(new GraphMLXmlAttribute(XmlName.get("attr.type", null), type.getGraphMLName()));
    }
    // attr.uri is written only after setKeyDefinitionUri set a non-null value.
    if (keyDefinitionUri != null) {
      attributes.add(new GraphMLXmlAttribute(XmlName.get("attr.uri", null), keyDefinitionUri));
    }
    return Bridge.wrapIterable(attributes);
  }

  @Nonnull
  @Override
  public IEnumerable<GraphMLXmlAttribute> getDataTagAttributes()
  {
    // The data elements get no attributes beyond those the writer adds itself.
    return IEnumerable.EMPTY;
  }

  /**
   * Whether the value of the current item equals the default value; always false without a
   * default value.
   */
  @Override
  public boolean isDefaultValue(@Nonnull IWriteContext context)
  {
    if (!defaultValueSet) {
      return false;
    }
    // Objects.equals also matches a null value against a null default.
    return Objects.equals(getValue(context, context.getCurrent(keyClass)), defaultValue);
  }

  /**
   * Writes the value of the current item.
   */
  @Override
  public void writeValue(@Nonnull IWriteContext context) throws SerializationNotSupportedException
  {
    writeContent(context, getValue(context, context.getCurrent(keyClass)));
  }

  /**
   * Writes the <code>default</code> element with the default value, if one was set and writing it
   * is enabled.
   */
  @Override
  public void writeKeyDefinitionContent(@Nonnull IWriteContext context) throws SerializationNotSupportedException
  {
    // Both are required: a set default that is not enabled, or enabled but never set, writes
    // nothing.
    if (defaultValueSet && keyDefaultWritingEnabled) {
      context.getWriter().writeStartElement("default", GRAPHML_NAMESPACE);
      writeContent(context, defaultValue);
      context.getWriter().writeEndElement();
    }
  }

  private void writeContent(IWriteContext context, TData value) throws SerializationNotSupportedException
  {
    try {
      writeValueCore(context, value);
    } catch (SerializationNotSupportedException e) {
      throw e;
    } catch (IOException e) {
      throw new SerializationNotSupportedException("Cannot write the value of key " + name, e);
    }
  }
}
