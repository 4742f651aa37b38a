/*
 * Configures markup reading and writing for the JavaFX namespace. It binds one XML namespace to a
 * set of Java packages and to style, label-model, path and paint extension classes, and it gives
 * java.awt.Font values their own serializer. The constructor runs registerNamespaces on the new
 * instance, so the mappings are in place before the instance is used. When a serializer context is
 * requested, the inherited context is wrapped in an XmlTypeRegistry and registerTypeSerializers
 * adds the Font factory to it. Both registration methods are static and take their target as a
 * parameter, so any other MarkupBase or registry can receive the same set.
 */
package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graphml.OA;
import com.syvoto.yfiles.graphml.YA;
import com.syvoto.yfiles.graphml.extensions.javafx.LinearGradientExtension;
import com.syvoto.yfiles.graphml.extensions.javafx.PenExtension;
import com.syvoto.yfiles.graphml.extensions.javafx.RadialGradientExtension;
import com.syvoto.yfiles.graphml.extensions.javafx.RotatingEdgeLabelModelExtension;
import com.syvoto.yfiles.graphml.extensions.javafx.SimpleLabelStyleExtension;
import com.syvoto.yfiles.graphml.extensions.javafx.TextFormat;
import com.syvoto.yfiles.graphml.extensions.shared.ArcEdgeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.CollapsibleNodeStyleDecoratorExtension;
import com.syvoto.yfiles.graphml.extensions.shared.DashStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.DynamicTableNodeStyle;
import com.syvoto.yfiles.markup.platform.java.FontExtension;
import com.syvoto.yfiles.graphml.extensions.shared.FontValueSerializer;
import com.syvoto.yfiles.graphml.extensions.shared.GeneralPathNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.GradientStop;
import com.syvoto.yfiles.graphml.extensions.shared.IconLabelStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.ImageNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.MemoryIconLabelStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.NodeStyleLabelStyleAdapterExtension;
import com.syvoto.yfiles.graphml.extensions.shared.PolylineEdgeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.ShapeNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.shared.ShinyPlateNodeStyleExtension;
import com.syvoto.yfiles.graphml.z;
import com.syvoto.yfiles.markup.common.Close;
import com.syvoto.yfiles.markup.common.CubicTo;
import com.syvoto.yfiles.markup.common.FreeNodePortLocationModelParameterExtension;
import com.syvoto.yfiles.markup.common.GeneralPathExtension;
import com.syvoto.yfiles.markup.common.GenericLabelModelExtension;
import com.syvoto.yfiles.markup.common.LineTo;
import com.syvoto.yfiles.markup.common.MoveTo;
import com.syvoto.yfiles.markup.common.QuadTo;
import com.syvoto.yfiles.markup.platform.java.ColorExtension;
import com.syvoto.yfiles.markup.platform.java.MemoryImageExtension;

import java.awt.Font;

class FxMarkupExtensions extends MarkupBase {
  /**
   * Holds the same namespace string that registerNamespaces spells out as a literal in every call,
   * so the two must be changed together.
   */
  static final String NAMESPACE = "http://www.syvoto.com/xml/yfiles-java-fx/1.0";

  /**
   * Registration happens during construction, and the class loader of z, not of this class, is the
   * one handed to every registerPackage call.
   */
  FxMarkupExtensions() {
    registerNamespaces(this, z.class.getClassLoader());
  }

  @Override
  protected OA createXmlSerializerContext() {
    // The superclass context is built first and passed into the new registry rather than
    // discarded. Each call builds a fresh registry and registers the Font factory on it again.
    XmlTypeRegistry context = new XmlTypeRegistry(super.createXmlSerializerContext());
    registerTypeSerializers(context);
    return context;
  }

  /**
   * Only java.awt.Font gets a factory here, keyed by that class; any other type is left to the
   * context this registry wraps.
   */
  static void registerTypeSerializers(XmlTypeRegistry context) {
    context.addSerializerFactory(Font.class, new FxMarkupExtensions.FontSerializerFactory());
  }

  /**
   * Package entries come first, then single element names are bound to classes. The class loader
   * parameter is used only by the package entries.
   */
  static void registerNamespaces(MarkupBase markupBase, ClassLoader classLoader) {
    // All seven packages share one namespace, so names from the styles, label-model, markup and
    // legacy packages are all qualified by that one namespace.
    markupBase.registerPackage("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "com.syvoto.yfiles.graph.styles", classLoader);
    markupBase.registerPackage("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "com.syvoto.yfiles.graph.labelmodels", classLoader);
    markupBase.registerPackage("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "com.syvoto.yfiles.markup", classLoader);
    markupBase.registerPackage("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "com.syvoto.yfiles.markup.common", classLoader);
    markupBase.registerPackage("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "com.syvoto.yfiles.markup.platform", classLoader);
    markupBase.registerPackage("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "com.syvoto.yfiles.legacy.drawing", classLoader);
    markupBase.registerPackage("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "com.syvoto.yfiles.legacy.markup.ui", classLoader);
    // Element names need not match class names. For example, NodeScaledPortLocationModel binds to
    // FreeNodePortLocationModel and Stop binds to GradientStop. Editing a string changes which
    // markup name maps to the class.
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "ArcEdgeStyle", ArcEdgeStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "Color", ColorExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "CollapsibleNodeStyleDecorator", CollapsibleNodeStyleDecoratorExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "DashStyle", DashStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "DynamicTableNodeStyle", DynamicTableNodeStyle.class);
    // Both element names are read as FontExtension; it is registered under its own name first, so
    // it is still written under that name.
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "FontExtension", FontExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "Font", FontExtension.class);
    // GeneralPathMarkup and the five segment names CubicTo, LineTo, MoveTo, QuadTo and Close cover
    // the path geometry, registered next to GeneralPathNodeStyle.
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "GeneralPathMarkup", GeneralPathExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "CubicTo", CubicTo.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "LineTo", LineTo.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "MoveTo", MoveTo.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "QuadTo", QuadTo.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "Close", Close.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "GeneralPathNodeStyle", GeneralPathNodeStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "GenericModel", GenericLabelModelExtension.class);
    // As with the font pair above, IconLabelStyle and IconLabelStyleExtension are two element
    // names for one class.
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "IconLabelStyle", IconLabelStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "IconLabelStyleExtension", IconLabelStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "ImageNodeStyle", ImageNodeStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "MemoryIconLabelStyle", MemoryIconLabelStyleExtension.class);
    // LinearGradient, RadialGradient and the Stop entry further down make up the gradient paint
    // markup.
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "LinearGradient", LinearGradientExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "MemoryImage", MemoryImageExtension.class);
    // Both NodeScaled names resolve to the FreeNodePortLocationModel classes: the model itself and
    // its parameter extension.
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "NodeScaledPortLocationModel", FreeNodePortLocationModel.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "NodeScaledParameter", FreeNodePortLocationModelParameterExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "NodeStyleLabelStyleAdapter", NodeStyleLabelStyleAdapterExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "Pen", PenExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "PolylineEdgeStyle", PolylineEdgeStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "RadialGradient", RadialGradientExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "RotatingEdgeLabelModel", RotatingEdgeLabelModelExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "ShapeNodeStyle", ShapeNodeStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "ShinyPlateNodeStyle", ShinyPlateNodeStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "SimpleLabelStyle", SimpleLabelStyleExtension.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "Stop", GradientStop.class);
    markupBase.registerType("http://www.syvoto.com/xml/yfiles-java-fx/1.0", "TextFormat", TextFormat.class);
  }

  /**
   * Ignores parameterType and returns a new FontValueSerializer on every call, so no serializer
   * instance is shared between requests.
   */
  private static final class FontSerializerFactory implements SerializerFactory {
    @Override
    public YA createSerializer(YA parameterType) {
      return new FontValueSerializer();
    }
  }
}
