/*
 * Feeds an h registry, through its two Ă overloads, with namespace-and-package pairs and
 * namespace, name and class triples; the constructor runs registerAll on the instance itself with
 * the class loader of z. Style and view packages go into both JavaFX namespaces, while general
 * packages, the folding state types and LabelDefaults go into the common namespace. Font, gradient
 * and stop types go into the common Java namespace. Single names are either passed to both JavaFX
 * namespaces through registerClass or to the default JavaFX namespace alone.
 */
package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.graphml.FolderNodeStateExtension;
import com.syvoto.yfiles.graphml.FoldingEdgeStateExtension;
import com.syvoto.yfiles.graphml.OA;
import com.syvoto.yfiles.graphml.extensions.javafx.LinearGradientExtension;
import com.syvoto.yfiles.graphml.extensions.javafx.PenExtension;
import com.syvoto.yfiles.graphml.extensions.javafx.RadialGradientExtension;
import com.syvoto.yfiles.graphml.extensions.javafx3.DefaultLabelStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.ArcEdgeStyleExtension;
import com.syvoto.yfiles.graph.styles.ArrowEdgeStyle;
import com.syvoto.yfiles.graph.styles.ArrowNodeStyle;
import com.syvoto.yfiles.graphml.extensions.shared.BezierEdgeStyle;
import com.syvoto.yfiles.graph.styles.BridgeEdgeStyle;
import com.syvoto.yfiles.markup.platform.java.FontExtension;
import com.syvoto.yfiles.graphml.extensions.shared.GradientStop;
import com.syvoto.yfiles.graph.styles.GroupNodeStyle;
import com.syvoto.yfiles.graphml.extensions.shared.IconLabelStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.ImageNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.LabelDefaultsExtension;
import com.syvoto.yfiles.graphml.extensions.shared.MemoryIconLabelStyleExtension;
import com.syvoto.yfiles.graph.styles.RectangleNodeStyle;
import com.syvoto.yfiles.graphml.extensions.shared.ShinyPlateNodeStyleExtension;
import com.syvoto.yfiles.graphml.z;
import com.syvoto.yfiles.markup.platform.java.MemoryImageExtension;

/**
 * Subclass of h whose constructor fills itself, so a new instance comes with every pair from
 * registerAll already passed in.
 */
class ExtensionRegistry extends h
{
  /**
   * Namespace for the geometry, graphml, graph, common style, label model, port location model and
   * markup packages, and for the folding state and LabelDefaults names.
   */
  static final String COMMON_NS = "http://www.syvoto.com/xml/yfiles-common/3.0";
  /**
   * Namespace used only for the Font, FontExtension, LinearGradient, RadialGradient and Stop
   * names.
   */
  static final String COMMON_JAVA_NS = "http://www.syvoto.com/xml/yfiles-common/1.0/java";

  // XAML namespace of yFiles for JavaFX 3.0
  static final String JAVA_FX_XAML_NS = "http://www.syvoto.com/xml/yfiles-java-fx/3.0/xaml";

  // default namespace of yFiles for JavaFX 3.1
  static final String JAVA_FX_NS = "http://www.syvoto.com/xml/yfiles-for-java-fx/3.1";
  /**
   * Both JavaFX namespaces that registerClass and registerPackage loop over, XAML first, so each
   * name or package handed to those helpers goes into the registry twice.
   */
  private static final String[] JAVA_FX_NAMESPACES = new String[]{
      JAVA_FX_XAML_NS, JAVA_FX_NS
  };

  /**
   * Uses the class loader of z, so the packages below are passed together with that loader and not
   * with the caller's context loader.
   */
  ExtensionRegistry() {
    registerAll(this, z.class.getClassLoader());
  }

  /**
   * Wraps the OA returned by the superclass in a D_2 and passes the wrapper to j.Ă before
   * returning it, so callers get the wrapper rather than the original OA.
   */
  protected OA Ă() {
    final D_2 doh = new D_2(super.Ă());
    j.Ă(doh);
    return doh;
  }

  /**
   * Static and taking any h, so another registry instance can be filled with the same pairs;
   * packages are passed first, then the individual names.
   */
  static void registerAll(h extensionRegistry, ClassLoader classLoader) {
    // register packages in all JavaFX namespaces
    registerPackage(extensionRegistry, "com.syvoto.yfiles.graph.styles", classLoader);
    registerPackage(extensionRegistry, "com.syvoto.yfiles.view", classLoader);

    // These packages are passed only under the common namespace, not under either JavaFX
    // namespace.
    extensionRegistry.Ă(COMMON_NS, "com.syvoto.yfiles.geometry", classLoader);
    extensionRegistry.Ă(COMMON_NS, "com.syvoto.yfiles.graphml", classLoader);
    extensionRegistry.Ă(COMMON_NS, "com.syvoto.yfiles.graph", classLoader);
    extensionRegistry.Ă(COMMON_NS, "com.syvoto.yfiles.graph.styles.common", classLoader);
    extensionRegistry.Ă(COMMON_NS, "com.syvoto.yfiles.graph.labelmodels", classLoader);
    extensionRegistry.Ă(COMMON_NS, "com.syvoto.yfiles.graph.portlocationmodels", classLoader);
    extensionRegistry.Ă(COMMON_NS, "com.syvoto.yfiles.markup.common", classLoader);
    extensionRegistry.Ă(COMMON_NS, "com.syvoto.yfiles.markup.platform", classLoader);

    // for legacy support
    extensionRegistry.Ă("http://www.syvoto.com/xml/yfiles-common/2.0", "com.syvoto.yfiles.graph.labelmodels", classLoader);
    // Only the label model and port location model packages are passed under the older common
    // namespace; no single names are.
    extensionRegistry.Ă("http://www.syvoto.com/xml/yfiles-common/2.0", "com.syvoto.yfiles.graph.portlocationmodels", classLoader);

    // register styles and extensions by name
    registerClass(extensionRegistry,
                  "ArcEdgeStyle",
                  ArcEdgeStyleExtension.class);
    // Unlike the registerClass calls, ArrowEdgeStyle, ArrowNodeStyle, BezierEdgeStyle,
    // BridgeEdgeStyle, GroupNodeStyle and RectangleNodeStyle are passed only under the default
    // JavaFX namespace, not the XAML one.
    extensionRegistry.Ă(JAVA_FX_NS,
                "ArrowEdgeStyle", ArrowEdgeStyle.class);
    extensionRegistry.Ă(JAVA_FX_NS,
                "ArrowNodeStyle", ArrowNodeStyle.class);
    extensionRegistry.Ă(JAVA_FX_NS,
                "BezierEdgeStyle", BezierEdgeStyle.class);
    extensionRegistry.Ă(JAVA_FX_NS,
                "BridgeEdgeStyle", BridgeEdgeStyle.class);
    registerClass(extensionRegistry,
                  "DefaultLabelStyle",
                  DefaultLabelStyleExtension.class);
    extensionRegistry.Ă(JAVA_FX_NS,
                "GroupNodeStyle", GroupNodeStyle.class);
    registerClass(extensionRegistry,
                  "IconLabelStyle",
                  IconLabelStyleExtension.class);
    // IconLabelStyleExtension is passed under two names, IconLabelStyle and
    // IconLabelStyleExtension, both in both JavaFX namespaces.
    registerClass(extensionRegistry,
                  "IconLabelStyleExtension",
                  IconLabelStyleExtension.class);
    registerClass(extensionRegistry,
                  "ImageNodeStyleExtension",
                  ImageNodeStyleExtension.class);
    registerClass(extensionRegistry,
                  "MemoryIconLabelStyle",
                  MemoryIconLabelStyleExtension.class);
    registerClass(extensionRegistry,
                  "MemoryImageExtension",
                  MemoryImageExtension.class);
    registerClass(extensionRegistry,
                  "Pen",
                  PenExtension.class);
    extensionRegistry.Ă(JAVA_FX_NS,
                "RectangleNodeStyle", RectangleNodeStyle.class);
    registerClass(extensionRegistry,
                  "ShinyPlateNodeStyle",
                  ShinyPlateNodeStyleExtension.class);

    // folding state types
    extensionRegistry.Ă(COMMON_NS, "FoldingEdgeState", FoldingEdgeStateExtension.class);
    // Folding state types are passed under the common namespace, not the JavaFX ones.
    extensionRegistry.Ă(COMMON_NS, "FolderNodeState", FolderNodeStateExtension.class);

    extensionRegistry.Ă(COMMON_NS,
                "LabelDefaults", LabelDefaultsExtension.class);

    // Font is mapped to FontExtension, which is registered under its own name first, so it is
    // still written under that name.
    extensionRegistry.Ă(COMMON_JAVA_NS,
                "FontExtension", FontExtension.class);
    extensionRegistry.Ă(COMMON_JAVA_NS,
                "Font", FontExtension.class);
    extensionRegistry.Ă(COMMON_JAVA_NS,
                "LinearGradient", LinearGradientExtension.class);
    extensionRegistry.Ă(COMMON_JAVA_NS,
                "RadialGradient", RadialGradientExtension.class);
    // Stop maps to GradientStop, a class without the Extension suffix, next to the two gradient
    // extensions that use it.
    extensionRegistry.Ă(COMMON_JAVA_NS,
                "Stop", GradientStop.class);
  }

  /**
   * Passes one name and class under each namespace in JAVA_FX_NAMESPACES, in array order.
   */
  private static void registerClass(h extensionRegistry, String name, Class<?> type) {
    for (final String NS : JAVA_FX_NAMESPACES) {
      extensionRegistry.Ă(NS, name, type);
    }
  }

  /**
   * Passes one package name and class loader under each namespace in JAVA_FX_NAMESPACES, in array
   * order.
   */
  private static void registerPackage(h extensionRegistry, String packageName, ClassLoader classLoader) {
    for (final String NS : JAVA_FX_NAMESPACES) {
      extensionRegistry.Ă(NS, packageName, classLoader);
    }
  }
}
