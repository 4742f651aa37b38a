package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DeserializationNotSupportedException;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.ReflectionUtils;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension to reference a special type.
 * @deprecated This class is intended for internal use.
 */
@Deprecated
@GraphML(name = "Type")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class TypeExtension extends MarkupExtension {
  private String typeName;
  /**
   * Set only through setType; provideValue does not store the type it resolves, so each call
   * resolves the name again.
   */
  private Class type;

  /**
   * @return The full type name
   */
  @XamlHelper
  @GraphML(name = "TypeName", shareable = GraphMLSharingPolicy.NEVER)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final String getTypeName() {
    return typeName;
  }

  /**
   * @param value The full type name
   */
  @XamlHelper
  @GraphML(name = "TypeName", shareable = GraphMLSharingPolicy.NEVER)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setTypeName(String value)  {
    typeName = value;
  }

  /**
   * Used to access the deserialized type if needed
   */
  @XamlHelper
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Class getType() {
    return type;
  }

  /**
   * @param value The type
   */
  @Internal
  @XamlHelper
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Deprecated
  public final void setType(Class value)  {
    type = value;
  }

  @XamlHelper
  public TypeExtension() {
  }

  /**
   * Creates a type extension for the given class name.
   */
  @XamlHelper
  public TypeExtension(String name) {
    setTypeName(name);
  }

  /**
   * @param provider The provider
   * @return The set type, or else the type resolved from the type name
   */
  @XamlHelper
  public Object provideValue(ILookup provider) {
    // An explicitly set type takes precedence over the type name, so the name is not resolved
    // again once a type is known.
    if (getType() != null) {
      return getType();
    }

    // Resolving the name needs a parse context; when the provider has none and no type is set,
    // conversion fails.
    IParseContext context = provider.lookup(IParseContext.class);
    if (context != null && getTypeName() != null) {
      try  {
        // Use the parse context to resolve the type
        return ReflectionUtils.getTypeFromTypeString(context, getTypeName());
      } catch (DeserializationNotSupportedException e) {
        throw new IllegalArgumentException("Unable to convert Type Extension", e);
      }
    }

    // Reached when neither a type nor both a parse context and a type name are available.
    throw new IllegalArgumentException("Unable to convert Type Extension");
  }
}
