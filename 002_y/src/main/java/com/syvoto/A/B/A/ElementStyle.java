package com.syvoto.A.B.A;

import org.jetbrains.annotations.NotNull;

import y.J.gA;

/**
 * Describes one named style that can be applied to graph items. The string constants are the style
 * names that Ă() is meant to return, so each must stay distinct from the others.
 */
public interface ElementStyle extends H.A_2 {

  /**
   * Name of the arrow source style.
   */
  String ARROW_SOURCE = "arrowSource";

  /**
   * Name of the arrow target style.
   */
  String ARROW_TARGET = "arrowTarget";

  /**
   * Name of the element border color style.
   */
  String BORDER_STYLE_COLOR = "borderStyleColor";

  /**
   * Name of the element border line type style.
   */
  String BORDER_STYLE_LINE_TYPE = "borderStyleLineType";

  /**
   * Name of the element border type style.
   */
  String BORDER_STYLE_TYPE = "borderStyleType";

  /**
   * Name of the element border width style.
   */
  String BORDER_STYLE_WIDTH = "borderStyleWidth";

  /**
   * Name of the element fill color style.
   */
  String FILL_COLOR = "fillColor";

  /**
   * Name of the second element fill color style.
   */
  String FILL_COLOR_2 = "fillColor2";

  /**
   * Name of the element fill transparency style.
   */
  String FILL_TRANSPARENT = "fillTransparent";

  /**
   * Name of the element x coordinate style.
   */
  String GEOMETRY_X = "geometryX";

  /**
   * Name of the element y coordinate style.
   */
  String GEOMETRY_Y = "geometryY";

  /**
   * Name of the node center x style.
   */
  String GEOMETRY_CENTER_X = "geometryCenterX";

  /**
   * Name of the node center y style.
   */
  String GEOMETRY_CENTER_Y = "geometryCenterY";

  /**
   * Name of the node width style.
   */
  String GEOMETRY_WIDTH = "geometryWidth";

  /**
   * Name of the node height style.
   */
  String GEOMETRY_HEIGHT = "geometryHeight";

  /**
   * Name of the label text style.
   */
  String LABEL_TEXT = "labelText";

  /**
   * Name of the label background color style.
   */
  String LABEL_BACKGROUND_COLOR = "labelBackgroundColor";

  /**
   * Name of the label border color style.
   */
  String LABEL_BORDER_COLOR = "labelBorderColor";

  /**
   * Name of the label text color style.
   */
  String LABEL_TEXT_COLOR = "labelTextColor";

  /**
   * Name of the label font size style.
   */
  String LABEL_FONT_SIZE = "labelFontSize";

  /**
   * Name of the label font style style.
   */
  String LABEL_FONT_STYLE = "labelFontStyle";

  /**
   * Name of the label icon style.
   */
  String LABEL_ICON = "labelIcon";

  /**
   * Name of the edge line color style.
   */
  String LINE_COLOR = "lineColor";

  /**
   * Name of the edge line type style.
   */
  String LINE_TYPE = "lineType";

  /**
   * Name of the edge line type style.
   */
  String LINE_LINE_TYPE = "lineLineType";

  /**
   * Name of the edge line width style.
   */
  String LINE_WIDTH = "lineWidth";

  /**
   * Name of the url style.
   */
  String URL = "url";

  /**
   * Name of the template style.
   */
  String TEMPLATE = "template";

  /**
   * Name of the template file style.
   */
  String TEMPLATE_FILE = "templateFile";

  /**
   * Name of the tooltip style.
   */
  String TOOLTIP = "tooltip";

  /**
   * Returns the name of this style.
   *
   * @return the name of this style
   */
  @NotNull
  String getName();

  /**
   * Returns the type of graph elements this style works on.
   *
   * @return the type of graph elements this style works on
   */
  @NotNull
  com.syvoto.A.a.O.A_2 getType();

  /**
   * Class of the values this style works with. ā(gA, Object, Object) receives its value as a plain Object, so this
   * is the declared type to check values against.
   */
  @NotNull
  Class<?> getValueType();

  /**
   * Class of the items this style is applied to. ā(gA, Object, Object) receives its item as a plain Object, so
   * callers match items against this class.
   */
  @NotNull
  Class<?> getElementType();

  /**
   * Applies this style to the specified item.
   *
   * @param graph the graph of the item
   * @param item  the element to apply this style to
   * @param value the value to apply to item
   */
  void ā(gA graph, Object item, Object value);

  /**
   * Tests whether this style can map the specified element.
   *
   * @param element the element to map
   * @return {@code true} iff this style can map the specified element
   */
  @Override
  boolean ā(H element);
}
