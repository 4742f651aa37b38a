package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Resolves the resources defined in a GraphML file by their id.
 */
final class ResourceResolver {
  /**
   * The {@link com.syvoto.yfiles.graphml.GraphMLIOHandler} instance that serves as parent for this resolver.
   */
  private final GraphMLIOHandler ioHandler;

  /**
   * Maps the registered XML nodes by their id.
   */
  private final Map<String, Node> nodesById;

  /**
   * Caches the deserialized shared resources by their id.
   */
  private final Map<String, Object> resourcesById = new HashMap<String, Object>();

  /**
   * Initializes a new instance of the {@link ResourceResolver} class.
   *
   * @param ioHandler The handler that is asked first and last to resolve a resource.
   */
  public ResourceResolver(@Nonnull GraphMLIOHandler ioHandler) {
    this.ioHandler = ioHandler;
    this.nodesById = new HashMap<String, Node>();
  }

  /**
   * Keeps track of additional ids. May be used to resolve ids of nodes nested in the resources node.
   */
  public final void registerNode(@Nonnull String sid, @Nullable Node node) {
    // A later registration under the same id replaces the earlier one. A null node reads as not
    // found.
    this.nodesById.put(sid, node);
  }

  /**
   * Finds the node with the given id and optionally resolves <tt>refid</tt> references.
   * @param recursive <code>true</code> to follow <tt>refid</tt> references to the ends.
   * @return The node with the given id or <code>null</code>
   */
  @Nullable
  private Node resolveNode(@Nonnull String id, boolean recursive) {
    ObjectReference<Node> result = new ObjectReference<Node>();
    MapExtensions.tryGetValue(this.nodesById, id, result);

    if (result.value == null) {
      // there is no node stored under the given id
      return null;
    }

    if (XmlExtensions.getXmlNodeType(result.value) != XmlNodeType.ELEMENT) {
      // the result is not an element
      return result.value;
    }

    Element eResult = result.value instanceof Element ? (Element) result.value : null;
    Attr refAttr = XmlExtensions.getAttributeNodeByName(eResult, XmlName.convertFrom("refid"));
    // With recursive set, the refid chain is followed to its end, and an unregistered id on the
    // chain makes the result null. Without it, the referring element itself is returned.
    if (refAttr != null && recursive) {
      String refid = refAttr.getValue();
      return resolveNode(refid, true);
    }

    return result.value;
  }

  /**
   * Tries to resolve the resource with the given id.
   * @return The resource with the given id.
   * @throws IllegalArgumentException if the resource could not be resolved.
   */
  @Nullable
  public final Object getResource(@Nonnull IParseContext context, @Nonnull String resourceId) {
    ObjectReference<Object> result = new ObjectReference<Object>();
    // The file's own resources are consulted only after this attempt fails and before the
    // handler's second attempt.
    if (this.ioHandler.b(context, resourceId, result)) {
      return result.value;
    }

    if (loadResource(context, resourceId, result)) {
      return result.value;
    }

    if (this.ioHandler.c(context, resourceId, result)) {
      return result.value;
    }

    // This is reached only when all three attempts fail. It names "refid" as the offending
    // parameter.
    throw ExceptionHelper.createIllegalArgumentException("No Resource for id " + resourceId + " found.", "refid");
  }

  private boolean loadResource(@Nonnull IParseContext context, @Nonnull String resourceId, @Nullable ObjectReference<Object> result) {
    ObjectReference<Object> resource = new ObjectReference<Object>();

    // A cached null still counts as found.
    if (MapExtensions.tryGetValue(this.resourcesById, resourceId, resource)) {
      // the resource with the given id has been loaded before
      result.value = resource.value;
      return true;
    }

    Node unknownNode = this.resolveNode(resourceId, true);
    if (unknownNode == null) {
      // the resource cannot be resolved
      result.value = null;
      return false;
    }

    Element node = unknownNode instanceof Element ? (Element) unknownNode : null;
    if (node != null) {
      // The 3.0 markup namespace takes precedence. The 2.0 one is consulted only when this gives
      // null.
      Attr sharedAttr = XmlExtensions.findAttributeNS(node, "Shared", "http://www.syvoto.com/xml/yfiles-common/markup/3.0");
      if(sharedAttr == null){
        sharedAttr = XmlExtensions.findAttributeNS(node, "Shared", "http://www.syvoto.com/xml/yfiles-common/markup/2.0");
      }

      result.value = NodeDeserializer.deserialize(Object.class, context, node);
      // Results are cached under the requested id, not the id at the chain's end, so two ids
      // pointing to one element deserialize separately. A Shared value that converts to false
      // skips the cache, and every request then deserializes a fresh object.
      if (sharedAttr == null || XmlConvert.toBoolean(sharedAttr.getValue())) {
        this.resourcesById.put(resourceId, result.value);
      }

      return true;
    } else {
      result.value = null;
      return false;
    }
  }

}
