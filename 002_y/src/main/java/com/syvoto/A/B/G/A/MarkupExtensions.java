/*
 * Fills a registry with mappings from three XML namespace URIs to Java packages and to specific
 * classes bound to element names. registerAll does all the work and is static, so any registry of
 * the same base type can receive the same mappings. The constructor applies it to the new instance
 * itself. Package mappings are registered first and need a class loader. Individual names are then
 * bound to classes, grouped by namespace.
 */
package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graphml.extensions.shared.ArcEdgeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.BevelNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.CollapsibleNodeStyleDecoratorExtension;
import com.syvoto.yfiles.graphml.extensions.shared.DashStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.DefaultArrowExtension;
import com.syvoto.yfiles.graphml.extensions.shared.GeneralPathNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.GradientStop;
import com.syvoto.yfiles.graphml.extensions.shared.ImageNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.PolylineEdgeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.PortDefaultsExtension;
import com.syvoto.yfiles.graphml.extensions.shared.ShapeNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.ShinyPlateNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.SimplePortStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.SmartEdgeLabelModelExtension;
import com.syvoto.yfiles.graphml.extensions.shared.SolidColorBrushExtension;
import com.syvoto.yfiles.graphml.extensions.wpf.ColorExtension;
import com.syvoto.yfiles.graphml.extensions.wpf.LinearGradientBrushExtension;
import com.syvoto.yfiles.graphml.extensions.wpf.PenExtension;
import com.syvoto.yfiles.graphml.extensions.wpf.RadialGradientBrushExtension;
import com.syvoto.yfiles.graphml.extensions.wpf.SimpleLabelStyleExtension;
import com.syvoto.yfiles.graphml.extensions.wpf.TextDecoration;
import com.syvoto.yfiles.graphml.extensions.wpf.TextDecorationCollection;
import com.syvoto.yfiles.graphml.extensions.wpf.Typeface;
import com.syvoto.yfiles.graphml.extensions.wpf.TypefaceFormat;
import com.syvoto.yfiles.graphml.extensions.wpf.VoidPortStyleExtension;
import com.syvoto.yfiles.graphml.z;
import com.syvoto.yfiles.markup.common.FreeNodePortLocationModelParameterExtension;
import com.syvoto.yfiles.markup.common.GeneralPathExtension;
import com.syvoto.yfiles.markup.common.GenericLabelModelExtension;
import com.syvoto.yfiles.markup.platform.java.MemoryImageExtension;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.DashStyle;

class MarkupExtensions extends h {
  // the XML namespace of the common infrastructure markup extensions
  static final String COMMON_NS = "http://www.syvoto.com/xml/yfiles-common/2.0";
  // this is the XML namespace in which our WPF-based visual components reside
  static final String WPF_NS = "http://www.syvoto.com/xml/yfiles-wpf/2.0/xaml";
  // this is the XML namespace which contains the default visual components from WPF and its base library
  static final String XAML_NS = "http://schemas.microsoft.com/winfx/2006/xaml/presentation";

  /**
   * Creates a new instance and registers all mappings.
   */
  MarkupExtensions() {

    // The class loader is taken from z, so the packages registered below are looked up through the
    // loader that loaded that class.
    MarkupExtensions.registerAll(this, z.class.getClassLoader());
  }

  /**
   * Uses two overloads of the registry method: namespace, package name and class loader for whole
   * packages, and namespace, element name and class for single names.
   */
  static void registerAll(h registry, ClassLoader loader) {

    // Seven packages are mapped into the same WPF namespace, so type names from all of them share
    // one namespace.
    registry.Ă(WPF_NS, "com.syvoto.yfiles.graph.styles", loader);
    registry.Ă(WPF_NS, "com.syvoto.yfiles.graph.labelmodels", loader);
    registry.Ă(WPF_NS, "com.syvoto.yfiles.markup", loader);
    registry.Ă(WPF_NS, "com.syvoto.yfiles.markup.common", loader);
    registry.Ă(WPF_NS, "com.syvoto.yfiles.markup.platform", loader);
    registry.Ă(WPF_NS, "com.syvoto.yfiles.legacy.drawing", loader);
    registry.Ă(WPF_NS, "com.syvoto.yfiles.legacy.markup.ui", loader);

    // The XAML presentation namespace gets only the view package; the rest of its names are bound
    // individually below.
    registry.Ă(XAML_NS, "com.syvoto.yfiles.view", loader);

    // register common extensions
    registry.Ă(WPF_NS, "ArcEdgeStyle", ArcEdgeStyleExtension.class);
    // "Arrow" and "DefaultArrow" are two names for the same extension class.
    registry.Ă(WPF_NS, "Arrow", DefaultArrowExtension.class);
    registry.Ă(WPF_NS, "BevelNodeStyle", BevelNodeStyleExtension.class);
    registry.Ă(WPF_NS, "CollapsibleNodeStyleDecorator", CollapsibleNodeStyleDecoratorExtension.class);
    registry.Ă(WPF_NS, "DefaultArrow", DefaultArrowExtension.class);
    registry.Ă(WPF_NS, "GeneralPathMarkup", GeneralPathExtension.class);
    registry.Ă(WPF_NS, "GeneralPathNodeStyle", GeneralPathNodeStyleExtension.class);
    registry.Ă(WPF_NS, "GenericModel", GenericLabelModelExtension.class);
    registry.Ă(WPF_NS, "ImageNodeStyle", ImageNodeStyleExtension.class);
    registry.Ă(WPF_NS, "MemoryImage", MemoryImageExtension.class);
    // The element name differs from the class, and the model class itself is registered rather
    // than an extension; its parameter uses a separate extension on the next line.
    registry.Ă(WPF_NS, "NodeScaledPortLocationModel", FreeNodePortLocationModel.class);
    registry.Ă(WPF_NS, "NodeScaledParameter", FreeNodePortLocationModelParameterExtension.class);
    registry.Ă(WPF_NS, "PolylineEdgeStyle", PolylineEdgeStyleExtension.class);
    registry.Ă(WPF_NS, "ShapeNodeStyle", ShapeNodeStyleExtension.class);
    registry.Ă(WPF_NS, "ShinyPlateNodeStyle", ShinyPlateNodeStyleExtension.class);
    registry.Ă(WPF_NS, "SimpleLabelStyle", SimpleLabelStyleExtension.class);
    registry.Ă(WPF_NS, "SimplePortStyle", SimplePortStyleExtension.class);
    registry.Ă(WPF_NS, "SmartEdgeLabelModel", SmartEdgeLabelModelExtension.class);
    // Typeface and TypefaceFormat are bound directly to their own classes, without an extension
    // wrapper.
    registry.Ă(WPF_NS, "Typeface", Typeface.class);
    registry.Ă(WPF_NS, "TypefaceFormat", TypefaceFormat.class);

    // register XAML extensions
    registry.Ă(XAML_NS, "Color", ColorExtension.class);
    // Element names here need not match class names: "Brushes" resolves to Colors and "DashStyles"
    // to DashStyle.
    registry.Ă(XAML_NS, "Brushes", Colors.class);
    registry.Ă(XAML_NS, "DashStyle", DashStyleExtension.class);
    registry.Ă(XAML_NS, "DashStyles", DashStyle.class);
    registry.Ă(XAML_NS, "GradientStop", GradientStop.class);
    registry.Ă(XAML_NS, "LinearGradientBrush", LinearGradientBrushExtension.class);
    registry.Ă(XAML_NS, "Pen", PenExtension.class);
    registry.Ă(XAML_NS, "RadialGradientBrush", RadialGradientBrushExtension.class);
    registry.Ă(XAML_NS, "SolidColorBrush", SolidColorBrushExtension.class);
    registry.Ă(XAML_NS, "TextDecoration", TextDecoration.class);
    registry.Ă(XAML_NS, "TextDecorationCollection", TextDecorationCollection.class);

    // register infrastructure markup extensions
    registry.Ă(COMMON_NS, "PortDefaults", PortDefaultsExtension.class);
    registry.Ă(COMMON_NS, "VoidPortStyleExtension", VoidPortStyleExtension.class);
  }

}
