/*
 * Carries a URL through markup in its string form, the spec. create turns a URL into that string
 * using the ValueSerializer registered for URL in the write context. provideValue does the
 * reverse: it gets the parse context from the service provider and hands the spec to the URL
 * serializer for that context. Writing and reading go through the same serializer lookup, so the
 * string format is whatever that serializer defines.
 */
package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLParseValueSerializerContext;
import com.syvoto.yfiles.graphml.GraphMLWriteValueSerializerContext;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.net.URL;

/**
 Provides an {@link URL} serializable to XAML.
 */
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
@Deprecated
public class URLExtension extends MarkupExtension {

  private String spec;

  /**
   * Helper method that creates an instance that provides the given url.
   * @param url the URL instance that provideValue will provide, or null.
   * @param context a context for writing.
   */
  public static URLExtension create(URL url, IWriteContext context) {
    URLExtension result = new URLExtension();

    GraphMLWriteValueSerializerContext writeContext = new GraphMLWriteValueSerializerContext(context);
    ValueSerializer urlSerializer = ValueSerializer.getSerializerFor(URL.class, writeContext);

    // Only the spec is stored; the returned instance keeps no reference to the URL object itself.
    result.spec = urlSerializer.convertToString(url, writeContext);
    return result;
  }

  /**
   * Written as an attribute in every case, so the spec always appears inline on the element.
   */
  @GraphML(writeAsAttribute = XamlAttributeWritePolicy.ALWAYS)
  public String getSpec() {
    return spec;
  }

  @GraphML(writeAsAttribute = XamlAttributeWritePolicy.ALWAYS)
  public void setSpec(String spec) {
    this.spec = spec;
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    // The parse context found here decides which URL serializer is chosen and how the spec is
    // interpreted.
    IParseContext context = serviceProvider.lookup(IParseContext.class);
    GraphMLParseValueSerializerContext parseContext = new GraphMLParseValueSerializerContext(context);
    ValueSerializer urlSerializer = ValueSerializer.getSerializerFor(URL.class, parseContext);
    return urlSerializer.convertFromString(spec, parseContext);
  }

}
