package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.Regex;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reads and writes graphs in the GraphML format.
 */
public class GraphMLIOHandler
{
  /**
   * Matches the string values that are written as a CDATA section instead of as escaped text: values
   * that contain markup characters (<code>&lt;</code>, <code>&gt;</code> or <code>&amp;</code>),
   * unless they contain the end marker <code>]]&gt;</code> of a CDATA section.
   */
  static final Regex CDATA_PATTERN = new Regex("^(?![\\s\\S]*\\]\\]>)[\\s\\S]*[<>&]");

  /**
   * Resources that take precedence over the resources of the document, by id.
   */
  private final Map<String, Object> overridingResources = new HashMap<String, Object>();

  /**
   * Resources that are used when the document has none of the id, by id.
   */
  private final Map<String, Object> fallbackResources = new HashMap<String, Object>();

  /**
   * Registers a resource that is used for the given id instead of the document's own resource.
   */
  public void addOverridingResource(@Nonnull String id, @Nullable Object resource)
  {
    // A later call with the same id replaces the earlier resource. A null resource is stored as
    // well and still counts as registered.
    overridingResources.put(id, resource);
  }

  /**
   * Registers a resource that is used for the given id when the document defines none.
   */
  public void addFallbackResource(@Nonnull String id, @Nullable Object resource)
  {
    // Same replacement and null rules as the overriding resources. These are consulted only after
    // the document's own resources.
    fallbackResources.put(id, resource);
  }

  /**
   * Asked first while a resource is resolved, before the resources of the document: finds an
   * overriding resource of the given id.
   * @return whether one was found; it is then stored in <code>result</code>.
   */
  boolean b(@Nonnull IParseContext context, @Nonnull String resourceId, @Nonnull ObjectReference<Object> result)
  {
    // The context is not used. The result depends only on the id registered.
    return find(overridingResources, resourceId, result);
  }

  /**
   * Asked last while a resource is resolved, after the resources of the document: finds a fallback
   * resource of the given id.
   * @return whether one was found; it is then stored in <code>result</code>.
   */
  boolean c(@Nonnull IParseContext context, @Nonnull String resourceId, @Nonnull ObjectReference<Object> result)
  {
    return find(fallbackResources, resourceId, result);
  }

  private static boolean find(Map<String, Object> resources, String resourceId, ObjectReference<Object> result)
  {
    // This uses containsKey rather than a null check, so an id registered with null gives true and
    // a null result. For example, after addFallbackResource("r", null), asking for "r" finds it.
    if (!resources.containsKey(resourceId)) {
      return false;
    }
    // The result is written only on a hit. On a miss it keeps whatever value it already held.
    result.value = resources.get(resourceId);
    return true;
  }
}
