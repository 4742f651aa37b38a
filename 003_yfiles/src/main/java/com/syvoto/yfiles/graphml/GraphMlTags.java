/*
 * Defines the element and attribute names used when reading and writing GraphML. The names
 * matching the standard GraphML vocabulary are lowercase, and the extra structure elements are
 * capitalized.
 */
package com.syvoto.yfiles.graphml;

/**
 * A final class with a private constructor, so its members are only reached statically.
 */
final class GraphMlTags {

  private GraphMlTags() {
  }

  /**
   * Element names follow, including the capitalized extension elements further down.
   */
  public static final String graphmlTag = "graphml";
  public static final String graphTag = "graph";
  public static final String edgeTag = "edge";
  public static final String nodeTag = "node";
  public static final String portTag = "port";
  public static final String keyTag = "key";
  public static final String dataTag = "data";
  public static final String keyMetadataTag = "KeyMetadata";
  /**
   * Attribute names: the dotted attr.* entries carry key metadata, and sourceport/targetport refer
   * to port ids on an edge.
   */
  public static final String defaultAttr = "default";
  public static final String idAttr = "id";
  public static final String sourceAttr = "source";
  public static final String targetAttr = "target";
  public static final String sourcePortAttr = "sourceport";
  public static final String targetPortAttr = "targetport";
  public static final String nameAttr = "name";
  public static final String attrTypeAttr = "attr.type";
  public static final String attrNameAttr = "attr.name";
  public static final String attrUriAttr = "attr.uri";
  public static final String forAttr = "for";
  public static final String nodeGeometryTag = "NodeGeometry";
  public static final String nodeStyleTag = "NodeStyle";
  public static final String graphSettingsTag = "GraphSettings";
  public static final String userTagsTag = "UserTags";
  public static final String nodeLabelsTag = "NodeLabels";
  public static final String edgeStyleTag = "EdgeStyle";
  public static final String portStyleTag = "PortStyle";
  public static final String portLabelsTag = "PortLabels";
  public static final String edgeLabelsTag = "EdgeLabels";
  public static final String edgeGeometryTag = "EdgeGeometry";
  public static final String edgeReferenceTag = "EdgeReference";
  public static final String portLocationParameterTag = "PortLocationParameter";
}
