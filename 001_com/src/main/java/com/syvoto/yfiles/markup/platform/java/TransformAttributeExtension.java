/*
 * Wraps an AffineTransform so that markup can turn it into a java.awt.font.TransformAttribute, the
 * form in which font attributes carry a transform. The transform is the content property and may
 * be left null. provideValue maps both a null and an identity transform to the shared
 * TransformAttribute.IDENTITY and wraps any other transform in a new attribute.
 */
package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;

/**
 Supports converting an {@link AffineTransform} to a {@link TransformAttribute}.
 **/
@GraphML(contentProperty = "Transform")
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
@Deprecated
public class TransformAttributeExtension extends MarkupExtension {
  private AffineTransform transform;

  public TransformAttributeExtension() {
  }

  public TransformAttributeExtension(AffineTransform transform) {
    this.transform = transform;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public AffineTransform getTransform() {
    return transform;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public void setTransform(AffineTransform transform) {
    this.transform = transform;
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    // Null is handled here because TransformAttribute's constructor rejects null; an identity
    // transform gives the same result as IDENTITY, so the shared constant is reused.
    if (transform == null || transform.isIdentity()) {
      return TransformAttribute.IDENTITY;
    }
    return new TransformAttribute(transform);
  }
}
