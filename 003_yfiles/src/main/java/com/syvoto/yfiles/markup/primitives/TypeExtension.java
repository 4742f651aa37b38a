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
 * Markup extension for referencing types in markup. The class will provide the
 * {@link Class} object of the referenced type.
 * <p>
 * The type name is resolved using the {@link IParseContext} that is available from the lookup.
 * If a type object has already been set with {@link #setType(Class)}, that object is provided instead.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@GraphML(name = "Type")
@Deprecated
@Internal
@XamlHelper
public class TypeExtension extends MarkupExtension {
  private String typeName;
  private Class type;


  /**
   * Gets the name of the type.
   * @return the name of a type known to the parse context.
   */
  @GraphML(name = "TypeName", shareable = GraphMLSharingPolicy.NEVER)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final String getTypeName() {
    return typeName;
  }

  /**
   * Sets the name of the type.
   * @param value the name of a type known to the parse context.
   */
  @GraphML(name = "TypeName", shareable = GraphMLSharingPolicy.NEVER)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setTypeName(String value) {
    typeName = value;
  }

  /**
   * Gets the type object that is provided in preference to resolving {@link #getTypeName()}.
   * @return The type object, or <code>null</code> if none has been set.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Class getType() {
    return type;
  }

  /**
   * Sets the type object that is provided in preference to resolving {@link #getTypeName()}.
   */
  @Deprecated
  @Internal
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setType(Class value) {
    type = value;
  }

  /**
   * Default constructor.
   */
  @XamlHelper
  public TypeExtension() {
  }

  /**
   * Creates a new instance for the given type name.
   * @param typeName The name of the Type to use.
   */
  @XamlHelper
  public TypeExtension(final String typeName) {
    super();
    setTypeName(typeName);

  }

  /**
   * Returns the {@link #getType()} value if set, otherwise resolves {@link #getTypeName()} using an {@link IParseContext}.
   * @param lookup a lookup instance that holds reference to an IParseContext instance.
   * @return the resolved type
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup lookup) {
    // An explicitly set type object takes precedence over the type name, which is then ignored
    // entirely.
    if (getType() != null) {
      return getType();
    }

    IParseContext context = lookup.lookup(IParseContext.class);
    // Both an IParseContext in the lookup and a non-null type name are required; either missing
    // raises the generic error below.
    if (context != null && getTypeName() != null) {
      try {
        // The result may be null if the name does not resolve; that null is returned instead of
        // raising an error.
        return ReflectionUtils.getTypeFromTypeString(context, getTypeName());
      } catch (DeserializationNotSupportedException e) {
        // The cause is kept so that the reason resolution was unsupported is not lost.
        throw new IllegalArgumentException("Unable to convert Type Extension", e);
      }
    } else {
      throw new IllegalArgumentException("Unable to convert Type Extension");
    }
  }
}
