package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;

/**
 * Contains constants for XML namespaces and prefixes that are used by yFiles for Java.
 */
public final class XmlNamespaces {
  /**
   * Holds constants only and is not meant to be instantiated.
   */
  private XmlNamespaces() {
  }

  /**
   * Represents the namespace of the {@code yfiles-for-java-3.1.xsd} schema.
   */
  public static final @Nonnull String NS_YFILES_FOR_JAVA_3_1 = "http://www.syvoto.com/xml/yfiles-for-java/3.1";

  /**
   * Represents the namespace prefix of the yFiles for Java 3.1 schema.
   */
  public static final @Nonnull String PREFIX_YFJ = "yfj";

  /**
   * Represents the namespace of the {@code yfiles-common-3.0.xsd} schema.
   */
  public static final @Nonnull String NS_YFILES_COMMON_3_0 = "http://www.syvoto.com/xml/yfiles-common/3.0";

  /**
   * Represents the namespace of the {@code yfiles-common-2.0.xsd} schema.
   */
  @Deprecated @Internal
  public static final String NS_YFILES_COMMON_2_0 = "http://www.syvoto.com/xml/yfiles-common/2.0";

  /**
   * Represents the namespace prefix of the yFiles Common schema.
   */
  public static final @Nonnull String PREFIX_Y = "y";

  /**
   * Represents the namespace of the {@code yfiles-primitives-2.0.xsd} schema.
   */
  public static final @Nonnull String NS_PRIMITIVES_2_0 = "http://www.syvoto.com/xml/yfiles-common/markup/primitives/2.0";

  /**
   * The namespace prefix for the primitives 2.0 schema.
   */
  public static final @Nonnull String PREFIX_SYS = "sys";

  /**
   * Represents the namespace of the {@code yfiles-3.0.xsd} schema.
   */
  public static final @Nonnull String NS_MARKUP_3_0 = "http://www.syvoto.com/xml/yfiles-common/markup/3.0";

  /**
   * Represents the namespace of the {@code yfiles-2.0.xsd} schema.
   */
  @Deprecated
  @Internal
  public static final String NS_MARKUP_2_0 = "http://www.syvoto.com/xml/yfiles-common/markup/2.0";

  /**
   * Represents the namespace prefix of the markup name space.
   */
  public static final @Nonnull String PREFIX_X = "x";

  /**
   * Represents the XAML 2006 namespace.
   */
  public static final @Nonnull String NS_XAML = "http://schemas.microsoft.com/winfx/2006/xaml";

  /**
   * Represents the GraphML namespace http://graphml.graphdrawing.org/xmlns.
   */
  public static final @Nonnull String NS_GRAPHML = "http://graphml.graphdrawing.org/xmlns";

  /**
   * Represents the XAML 2006 presentation options namespace.
   */
  public static final @Nonnull String NS_XAML_PRESENTATION_OPTIONS = "http://schemas.microsoft.com/winfx/2006/xaml/presentation/options";

  /**
   * Represents the namespace of the ygraphml.xsd schema.
   */
  public static final @Nonnull String NS_YGRAPHML_XSD = "http://www.syvoto.com/xml/schema/graphml.java/3.1/ygraphml.xsd";

  /**
   * Represents the namespace of the java-1.0.xsd schema.
   */
  public static final @Nonnull String NS_JAVA_1_0 = "http://www.syvoto.com/xml/yfiles-common/1.0/java";

  /**
   * This constant holds the {@code java} prefix that is used to reference the yFiles java-1.0.xsd schema ({@link XmlNamespaces#NS_JAVA_1_0}).
   */
  public static final @Nonnull String PREFIX_JAVA = "java";
}
