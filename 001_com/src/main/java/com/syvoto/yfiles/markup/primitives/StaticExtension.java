package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.Property;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nullable;

/**
 * A markup extension that provides the value of a static
 * {@link com.syvoto.yfiles.graphml.Property} member.
 * @deprecated This class is intended for internal use.
 */
@Deprecated
@GraphML(name = "Static")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class StaticExtension extends MarkupExtension {
  @XamlHelper
  public StaticExtension() {
  }

  /**
   * Used when the member is already known; the no-argument constructor leaves it null until
   * setMember is called during parsing.
   */
  @XamlHelper
  public StaticExtension(Property member) {
    this.member = member;
  }

  private Property member;

  /**
   * Gets the member represented by this extension
   * @return the member access 
   */
  @XamlHelper
  @GraphML(name = "Member", valueSerializer = StaticExtensionMemberSerializer.class, shareable = GraphMLSharingPolicy.NEVER)
  @Nullable
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Property getMember() {
    return member;
  }

  /**
   * Sets the member represented by this extension
   * @param value the member access
   */
  @XamlHelper
  @GraphML(name = "Member", valueSerializer = StaticExtensionMemberSerializer.class, shareable = GraphMLSharingPolicy.NEVER)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setMember(@Nullable Property value)  {
    member = value;
  }

  @XamlHelper
  public Object provideValue(ILookup provider) {
    // A null member means no member was set or parsed, so there is nothing to read the value from.
    if (getMember() == null) {
      throw new IllegalArgumentException("Unable to parse static extension member " + getMember());
    }

    // The null target reads the member as a static value, without an instance.
    return member.getValue(null);
  }
}
