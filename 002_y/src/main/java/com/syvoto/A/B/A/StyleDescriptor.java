package com.syvoto.A.B.A;

import org.jetbrains.annotations.NotNull;

/**
 * Bundles an element class with the mapper, style and factory used for it. The fields are
 * protected and non-final, so subclasses may replace them.
 */
public class StyleDescriptor {

  protected Class<?> elementClass;
  protected L mapper;
  protected ElementStyle style;
  protected W factory;

  public StyleDescriptor(@NotNull Class<?> elementClass,
          @NotNull L mapper,
          @NotNull ElementStyle style,
          @NotNull W factory) {
    this.elementClass = elementClass;
    this.mapper = mapper;
    this.style = style;
    this.factory = factory;
  }

  /**
   * Returns the class of the element that is being styled.
   *
   * @return the class of the element that is being styled.
   */
  @NotNull
  public Class<?> getElementClass() {
    return elementClass;
  }

  /**
   * Returns the mapper used to map elements.
   *
   * @return the mapper used to map elements
   */
  @NotNull
  public L getMapper() {
    return mapper;
  }

  /**
   * Returns the style of this descriptor.
   *
   * @return the style of this descriptor
   */
  @NotNull
  public ElementStyle getStyle() {
    return style;
  }

  /**
   * Returns the factory of this descriptor.
   *
   * @return the factory of this descriptor
   */
  @NotNull
  public W getFactory() {
    return factory;
  }
}
