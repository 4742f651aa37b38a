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
 * Allows accessing static or constant class members in XAML.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@GraphML(name = "Static")
@Deprecated
@Internal
@XamlHelper
public class StaticExtension extends MarkupExtension {
  private Property member;

  /**
   * Gets the member whose value is provided.
   */
  @GraphML(name = "Member", shareable = GraphMLSharingPolicy.NEVER, valueSerializer = StaticExtensionMemberSerializer.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Nullable
  @XamlHelper
  public final Property getMember() {
    return member;
  }

  /**
   * Sets the member whose value is provided.
   */
  @GraphML(name = "Member", shareable = GraphMLSharingPolicy.NEVER, valueSerializer = StaticExtensionMemberSerializer.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setMember(@Nullable final Property value) {
    member = value;
  }

  /**
   * Default Constructor
   */
  @XamlHelper
  public StaticExtension() {

  }

  /**
   * Creates a new instance of the StaticExtension 
   * @param member the member to use for the instance
   */
  @XamlHelper
  public StaticExtension(Property member) {
    super();
    // No check is made here; a null member is accepted and only fails later in provideValue.
    this.member = member;
  }

  /**
   * Provides the value of the given property of the object
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup lookup) {
    if (getMember() != null) {
      // The value is read with a null target, so the member must be readable without an instance.
      return member.getValue(null);
    } else {
      // Only a missing member reaches this branch, so the message always shows null.
      throw new IllegalArgumentException("Unable to parse static extension member " + getMember());
    }
  }
}
