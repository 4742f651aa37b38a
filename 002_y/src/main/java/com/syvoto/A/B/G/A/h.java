package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.graphml.OA;
import com.syvoto.yfiles.graphml.OB;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Node;

/**
 * The markup registry in the form its subclasses and the style support use: packages and types are
 * registered by XML namespace, the serializer context is created by {@link #Ă()}, and listeners are
 * told about each XML node before it is read, so they can migrate older markup in place.
 */
class h extends MarkupBase {
  /**
   * Null until the first listener is added, so reading without listeners does no work in
   * onParsing.
   */
  @Nullable
  private W.A_2<OB> parsingListeners;

  /**
   * Maps the Java package to the XML namespace.
   */
  void Ă(@NotNull String namespace, @NotNull String packageName, @Nullable ClassLoader classLoader) {
    registerPackage(namespace, packageName, classLoader);
  }

  /**
   * Maps the element name in the XML namespace to the given type.
   */
  void Ă(@NotNull String namespace, @NotNull String name, @NotNull Class<?> type) {
    registerType(namespace, name, type);
  }

  /**
   * Creates the serializer context; subclasses wrap the inherited one to add serializers.
   */
  @NotNull
  protected OA Ă() {
    // Subclasses override this method rather than createXmlSerializerContext, and wrap what this
    // returns.
    return super.createXmlSerializerContext();
  }

  @Override
  @NotNull
  protected final OA createXmlSerializerContext() {
    // This override is final, so every context is built through Ă() and subclass additions always
    // apply.
    return Ă();
  }

  /**
   * Adds a listener that is called with each XML node before the node is read.
   */
  void ĕ(@NotNull W<OB> listener) {
    // Each call adds one more listener to the chain; all of them are told about each node.
    parsingListeners = XA.ā(parsingListeners, W.A_2.ā(listener));
  }

  /**
   * Tells the listeners that the given XML node is about to be read.
   */
  void onParsing(@NotNull Node xmlNode) {
    // Nothing happens when no listener was ever added.
    if (parsingListeners != null) {
      parsingListeners.ā(this, new OB(xmlNode));
    }
  }
}
